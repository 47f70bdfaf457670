/*
 * Empty base type for options passed to getChoiceList.
 */
package com.fennolix.choosers;

public class ChoiceOptionBase
{
}

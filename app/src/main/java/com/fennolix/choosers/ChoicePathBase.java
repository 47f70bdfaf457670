/*
 * Empty base type for the path passed to getChoiceList.
 */
package com.fennolix.choosers;

public class ChoicePathBase
{
}

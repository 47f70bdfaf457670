/*
 * Empty base type for items in ChoiceServer's choice lists.
 */
package com.fennolix.choosers;

public class ChoiceItemBase
{
}

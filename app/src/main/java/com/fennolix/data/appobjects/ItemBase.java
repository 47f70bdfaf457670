/*
 * Empty subclass of AppObjectBase that adds no members of its own.
 */
package com.fennolix.data.appobjects;

public class ItemBase extends AppObjectBase {

}

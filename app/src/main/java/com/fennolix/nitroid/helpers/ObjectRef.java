/*
 * Holds an object, its ID, and one of the OBJ_TYPE codes; ObjectType is 0 until set.
 */
package com.fennolix.nitroid.helpers;

public class ObjectRef {
	public
		String ObjectID = null;
	public static final int OBJ_TYPE_EMAIL = 1;
	public static final int OBJ_TYPE_CALENDAR = 2;
	public static final int OBJ_TYPE_CONTACT = 3;
	public static final int OBJ_TYPE_TASK = 4;
	public static final int OBJ_TYPE_NOTE = 5;

	public int ObjectType = 0;
	public Object Object = null;

	
	public ObjectRef()
	{
	}
}

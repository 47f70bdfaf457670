package com.fennolix.exchange;

import org.xmlpull.v1.XmlPullParser;

/**
 * Objects that are able to be serialized for the web service should implement this interface.
 *
 */
public interface IWSSerializable 
{
	/**
	 * Serialize this object into xml.
	 * @param sb The string builder which xml will be written into
	 * @param TagName The tag name to be used to enclose this object
	 * @param YesIAttemptToDeserialize if the user wants a deserializer
	 * @return true if serialization succeeded
	 */
	public boolean serialize(StringBuilder sb, String TagName, boolean YesIAttemptToDeserialize);
	
	/**
	 * Serialize any elements this object requires.
	 */
	public void serializeElements(StringBuilder sb);
	
	/**
	 * Serialize any attributes this object requires
	 */
	public void serializeAttributes(StringBuilder sb);
	
	/**
	 * De-serialize this object from an xml stream
	 * @param xpp The parser
	 * @param endTag the tag that ends this object
	 * @return true iff everything went OK
	 */
	public boolean deserialize(XmlPullParser xpp, String endTag);

	/**
	 * De-serialize this object from an xml stream
	 * @param xpp The xml stream
	 * @param endTag the tag that ends this object
	 * @param IsRootTag true if this object is at the root tag
	 * @param DoesntShowEmptyValues true if empty values are left out of the stream
	 * @return true iff everything went OK
	 */
	boolean deserialize(XmlPullParser xpp, String endTag, boolean IsRootTag, boolean DoesntShowEmptyValues);
	
}

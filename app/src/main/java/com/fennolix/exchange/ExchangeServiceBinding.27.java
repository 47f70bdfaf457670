package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase{

	/**
	 * Adds no fields to WellKnownResponseObjectType, so both serialize methods only delegate. As a
	 * non-static inner class it can only be created through an ExchangeServiceBinding instance.
	 */
	public class AcceptItemType extends WellKnownResponseObjectType implements IWSSerializable
	{
		public AcceptItemType()
		{
			super();
		}
		public void serializeAttributes(StringBuilder xml) {
			super.serializeAttributes(xml);
		}//Sub SerializeAttributes
		
		public void serializeElements(StringBuilder xml) {
			super.serializeElements(xml);
		}//Sub SerializeElements
		
		/**
		 * Returns true once the element is consumed or needs no further reading. Returns false on
		 * a parser exception or when the base type's deserialize fails. Apart from finding the
		 * element, all field reading is left to the base type.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttribsOnly, boolean bElementsOnly) 
		{
			String TagName;
			int tagType;
			boolean ok = true;

			// Skipped when only attributes are wanted, because the pull parser exposes attributes
			// only while it still sits on the opening tag.
			if (!bAttribsOnly) {
				try {
					// First, let's navigate to this tag
					if (xpp.getName().equals(ParentNodeName)) {
						xpp.getName();
						
						// Steps past text and other events until the first child element. Meeting
						// the parent's end tag first means the element has no children, which
						// counts as success.
						while (true) {
							tagType = xpp.next();
							TagName = xpp.getName();
							if ((tagType == XmlPullParser.END_TAG) && ParentNodeName.equals(TagName))
								return ok;
							
							if (tagType == XmlPullParser.START_TAG)
								break;
								
						}
					}
				}
				catch (Exception e) {
					// Any failure while locating the element, including a name lookup on a non-tag
					// event, ends here as false.
					return false;
				}
			}
			
			// The base type is called only when exactly one flag selects a part. With both flags
			// false, none of its attributes or elements are read here.
			if (bAttribsOnly) {
				// ok is still true at this point, so !ok returns false.
				if (!super.deserialize(xpp, ParentNodeName, bAttribsOnly, false))
					return !ok;
			}
			else if (bElementsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return !ok;
			}

			// Done when reading attributes only, or when the parser rests on the parent's empty
			// start tag or on its end tag.
			try {
				// Let's look for our element
				if (bAttribsOnly || ((xpp.getEventType() == XmlPullParser.START_TAG) && xpp.isEmptyElementTag()
					&& (xpp.getName().equals(ParentNodeName)))
					|| ((xpp.getEventType() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {
					// We're done now
					return ok;
				}
				
				// The values are discarded. Reaching this point leaves ok true unless one of these
				// calls throws.
				xpp.getName();
				xpp.getDepth();
			}
			catch (XmlPullParserException e) {
				ok = false;
			} catch (IOException e) {
				ok = false;
			}
			
			return ok;
		}
	}	
	
	/**
	 * Same shape as AcceptItemType over WellKnownResponseObjectType, with no fields of its own.
	 */
	public class TentativelyAcceptItemType extends WellKnownResponseObjectType implements IWSSerializable
	{
		public TentativelyAcceptItemType()
		{
			super();
		}
		
		public void serializeAttributes(StringBuilder xml) {
			super.serializeAttributes(xml);
		}//Sub SerializeAttributes
		
		public void serializeElements(StringBuilder xml) {
			super.serializeElements(xml);
		}//Sub SerializeElements
		
		/**
		 * Same parsing steps as AcceptItemType.deserialize, including false from a failed base
		 * call. Keep the copies in step.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttribsOnly, boolean bElementsOnly) 
		{
			String TagName;
			int tagType;
			boolean ok = true;

			if (!bAttribsOnly) {
				try {
					// First, let's navigate to this tag
					if (xpp.getName().equals(ParentNodeName)) {
						xpp.getName();
						
						while (true) {
							tagType = xpp.next();
							TagName = xpp.getName();
							if ((tagType == XmlPullParser.END_TAG) && ParentNodeName.equals(TagName))
								return ok;
							
							if (tagType == XmlPullParser.START_TAG)
								break;
								
						}
					}
				}
				catch (Exception e) {
					return false;
				}
			}
			
			if (bAttribsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, bAttribsOnly, false))
					return !ok;
			}
			else if (bElementsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return !ok;
			}

			try {
				// Let's look for our element
				if (bAttribsOnly || ((xpp.getEventType() == XmlPullParser.START_TAG) && xpp.isEmptyElementTag()
					&& (xpp.getName().equals(ParentNodeName)))
					|| ((xpp.getEventType() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {
					// We're done now
					return ok;
				}
				
				xpp.getName();
				xpp.getDepth();
			}
			catch (XmlPullParserException e) {
				ok = false;
			} catch (IOException e) {
				ok = false;
			}
			
			return ok;

		}	
		
	}
	
	
	/**
	 * Adds no fields to ReferenceItemResponseType. Serialization and parsing pass through to it.
	 */
	public class SuppressReadReceiptType extends ReferenceItemResponseType implements IWSSerializable
	{
		public SuppressReadReceiptType()
		{
			super();
		}
		
		public void serializeAttributes(StringBuilder xml) {
			super.serializeAttributes(xml);
		}//Sub SerializeAttributes
		
		public void serializeElements(StringBuilder xml) {
			super.serializeElements(xml);
		}//Sub SerializeElements
		
		/**
		 * Same parsing steps as AcceptItemType.deserialize, with ReferenceItemResponseType reading
		 * the content.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttribsOnly, boolean bElementsOnly) 
		{
			String TagName;
			int tagType;
			boolean ok = true;

			if (!bAttribsOnly) {
				try {
					// First, let's navigate to this tag
					if (xpp.getName().equals(ParentNodeName)) {
						xpp.getName();
						
						while (true) {
							tagType = xpp.next();
							TagName = xpp.getName();
							if ((tagType == XmlPullParser.END_TAG) && ParentNodeName.equals(TagName))
								return ok;
							
							if (tagType == XmlPullParser.START_TAG)
								break;
								
						}
					}
				}
				catch (Exception e) {
					return false;
				}
			}
			
			if (bAttribsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, bAttribsOnly, false))
					return !ok;
			}
			else if (bElementsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return !ok;
			}

			try {
				// Let's look for our element
				if (bAttribsOnly || ((xpp.getEventType() == XmlPullParser.START_TAG) && xpp.isEmptyElementTag()
					&& (xpp.getName().equals(ParentNodeName)))
					|| ((xpp.getEventType() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {
					// We're done now
					return ok;
				}
				
				xpp.getName();
				xpp.getDepth();
			}
			catch (XmlPullParserException e) {
				ok = false;
			} catch (IOException e) {
				ok = false;
			}
			
			return ok;
		}
		
	}
	
	/**
	 * Adds no fields to SmartResponseType. Only the type differs between this class and the other
	 * SmartResponseType subclasses here.
	 */
	public class ReplyToItemType extends SmartResponseType implements IWSSerializable
	{
		public ReplyToItemType()
		{
			super();
		}
		
		public void serializeAttributes(StringBuilder xml) {
			super.serializeAttributes(xml);
		}//Sub SerializeAttributes
		
		public void serializeElements(StringBuilder xml) {
			super.serializeElements(xml);
		}//Sub SerializeElements
		
		
		/**
		 * Same parsing steps as AcceptItemType.deserialize, with SmartResponseType reading the
		 * content.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttribsOnly, boolean bElementsOnly) 
		{
			String TagName;
			int tagType;
			boolean ok = true;

			if (!bAttribsOnly) {
				try {
					// First, let's navigate to this tag
					if (xpp.getName().equals(ParentNodeName)) {
						xpp.getName();
						
						while (true) {
							tagType = xpp.next();
							TagName = xpp.getName();
							if ((tagType == XmlPullParser.END_TAG) && ParentNodeName.equals(TagName))
								return ok;
							
							if (tagType == XmlPullParser.START_TAG)
								break;
								
						}
					}
				}
				catch (Exception e) {
					return false;
				}
			}
			
			if (bAttribsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, bAttribsOnly, false))
					return !ok;
			}
			else if (bElementsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return !ok;
			}

			try {
				// Let's look for our element
				if (bAttribsOnly || ((xpp.getEventType() == XmlPullParser.START_TAG) && xpp.isEmptyElementTag()
					&& (xpp.getName().equals(ParentNodeName)))
					|| ((xpp.getEventType() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {
					// We're done now
					return ok;
				}
				
				xpp.getName();
				xpp.getDepth();
			}
			catch (XmlPullParserException e) {
				ok = false;
			} catch (IOException e) {
				ok = false;
			}
			
			return ok;
		}
		
	}
	
	/**
	 * Adds no fields to SmartResponseType. Serialization and parsing pass through to it.
	 */
	public class ForwardItemType extends SmartResponseType implements IWSSerializable
	{
		public ForwardItemType()
		{
			super();
		}
		
		public void serializeAttributes(StringBuilder xml) {
			super.serializeAttributes(xml);
		}//Sub SerializeAttributes
		
		public void serializeElements(StringBuilder xml) {
			super.serializeElements(xml);
		}//Sub SerializeElements
		
		/**
		 * Same parsing steps as AcceptItemType.deserialize. A parent end tag met before any child
		 * returns true.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttribsOnly, boolean bElementsOnly) 
		{
			String TagName;
			int tagType;
			boolean ok = true;

			if (!bAttribsOnly) {
				try {
					// First, let's navigate to this tag
					if (xpp.getName().equals(ParentNodeName)) {
						xpp.getName();
						
						while (true) {
							tagType = xpp.next();
							TagName = xpp.getName();
							if ((tagType == XmlPullParser.END_TAG) && ParentNodeName.equals(TagName))
								return ok;
							
							if (tagType == XmlPullParser.START_TAG)
								break;
								
						}
					}
				}
				catch (Exception e) {
					return false;
				}
			}
			
			if (bAttribsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, bAttribsOnly, false))
					return !ok;
			}
			else if (bElementsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return !ok;
			}

			try {
				// Let's look for our element
				if (bAttribsOnly || ((xpp.getEventType() == XmlPullParser.START_TAG) && xpp.isEmptyElementTag()
					&& (xpp.getName().equals(ParentNodeName)))
					|| ((xpp.getEventType() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {
					// We're done now
					return ok;
				}
				
				xpp.getName();
				xpp.getDepth();
			}
			catch (XmlPullParserException e) {
				ok = false;
			} catch (IOException e) {
				ok = false;
			}
			
			return ok;
		}
		
	}
	
	/**
	 * Adds no fields to SmartResponseType. Serialization and parsing pass through to it.
	 */
	public class CancelCalendarItemType extends SmartResponseType implements IWSSerializable
	{
		public CancelCalendarItemType()
		{
			super();
		}
		
		public void serializeAttributes(StringBuilder xml) {
			super.serializeAttributes(xml);
		}//Sub SerializeAttributes
		
		public void serializeElements(StringBuilder xml) {
			super.serializeElements(xml);
		}//Sub SerializeElements
		
		/**
		 * Same parsing steps as AcceptItemType.deserialize. With both flags false,
		 * SmartResponseType is never asked to read anything.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttribsOnly, boolean bElementsOnly) 
		{
			String TagName;
			int tagType;
			boolean ok = true;

			if (!bAttribsOnly) {
				try {
					// First, let's navigate to this tag
					if (xpp.getName().equals(ParentNodeName)) {
						xpp.getName();
						
						while (true) {
							tagType = xpp.next();
							TagName = xpp.getName();
							if ((tagType == XmlPullParser.END_TAG) && ParentNodeName.equals(TagName))
								return ok;
							
							if (tagType == XmlPullParser.START_TAG)
								break;
								
						}
					}
				}
				catch (Exception e) {
					return false;
				}
			}
			
			if (bAttribsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, bAttribsOnly, false))
					return !ok;
			}
			else if (bElementsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return !ok;
			}

			try {
				// Let's look for our element
				if (bAttribsOnly || ((xpp.getEventType() == XmlPullParser.START_TAG) && xpp.isEmptyElementTag()
					&& (xpp.getName().equals(ParentNodeName)))
					|| ((xpp.getEventType() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {
					// We're done now
					return ok;
				}
				
				xpp.getName();
				xpp.getDepth();
			}
			catch (XmlPullParserException e) {
				ok = false;
			} catch (IOException e) {
				ok = false;
			}
			
			return ok;
		}
		
	}
	
	/**
	 * Adds no fields to SmartResponseType. Serialization and parsing pass through to it.
	 */
	public class ReplyAllToItemType extends SmartResponseType implements IWSSerializable
	{
		public ReplyAllToItemType()
		{
			super();
		}
		
		public void serializeAttributes(StringBuilder xml) {
			super.serializeAttributes(xml);
		}//Sub SerializeAttributes
		
		public void serializeElements(StringBuilder xml) {
			super.serializeElements(xml);
		}//Sub SerializeElements
		
		/**
		 * Same parsing steps as AcceptItemType.deserialize. Parser exceptions turn into a false
		 * return instead of propagating.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttribsOnly, boolean bElementsOnly) 
		{
			String TagName;
			int tagType;
			boolean ok = true;

			if (!bAttribsOnly) {
				try {
					// First, let's navigate to this tag
					if (xpp.getName().equals(ParentNodeName)) {
						xpp.getName();
						
						while (true) {
							tagType = xpp.next();
							TagName = xpp.getName();
							if ((tagType == XmlPullParser.END_TAG) && ParentNodeName.equals(TagName))
								return ok;
							
							if (tagType == XmlPullParser.START_TAG)
								break;
								
						}
					}
				}
				catch (Exception e) {
					return false;
				}
			}
			
			if (bAttribsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, bAttribsOnly, false))
					return !ok;
			}
			else if (bElementsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return !ok;
			}

			try {
				// Let's look for our element
				if (bAttribsOnly || ((xpp.getEventType() == XmlPullParser.START_TAG) && xpp.isEmptyElementTag()
					&& (xpp.getName().equals(ParentNodeName)))
					|| ((xpp.getEventType() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName)))) {
					// We're done now
					return ok;
				}
				
				xpp.getName();
				xpp.getDepth();
			}
			catch (XmlPullParserException e) {
				ok = false;
			} catch (IOException e) {
				ok = false;
			}
			
			return ok;
		}
		
	}
	
}

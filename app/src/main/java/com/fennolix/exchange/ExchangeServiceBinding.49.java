package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds request and response types that write themselves as XML text into a StringBuilder and read
 * themselves back from an XmlPullParser. Element names carry the m: prefix where written.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{
	/** Enumeration ExternalAudience specifies which audience to reply to. */
	public enum ExternalAudience
	{
		/** No external reply. */
		None,

		/** External reply to known audiences. */
		Known,

		/** External reply to all audiences. */
		All; 
	}	


	/**
	 * Request for the SyncFolderItems operation.
	 **/
	public class SyncFolderItemsType extends BaseRequestType implements IWSSerializable
	{
		/**  The synchronization state. */
		public String SyncState ;

		/**  The property set definition to use for the items being synchronized. */
		public ItemResponseShapeType ItemShape ;

		/**  The maximum number of returned changes. */
		public int MaxChangesReturned ;

		/**  The ID of the folder to synchronize. */
		public TargetFolderIdType SyncFolderId ;

		/**  The item IDs to ignore. */
		public ItemIdType[] Ignore ;

		public SyncFolderItemsType()
		{
			super();
		}

	    public void serializeAttributes(StringBuilder sb)
	    {
	        super.serializeAttributes(sb);
	    }

	    /**
	     * Elements are written in this fixed order after the base elements. MaxChangesReturned is
	     * always written, even when it is 0.
	     */
	    public void serializeElements(StringBuilder sb)
	    { 
	        super.serializeElements(sb);
	        if (ItemShape!=null)
	           ItemShape.serialize(sb,"m:ItemShape",false);

	        if (SyncFolderId!=null)
	           SyncFolderId.serialize(sb,"m:SyncFolderId",false);

			if (this.SyncState!=null)
				sb.append("<m:SyncState>").append(this.SyncState).append("</m:SyncState>");
			if (this.Ignore!=null && this.Ignore!=null)
			{
				sb.append("<m:Ignore>");
				for (int i=0;i<this.Ignore.length;i++)
				{
					// Only entries whose runtime class is exactly ItemIdType are written, so
					// subclass instances are silently dropped. A null entry throws
					// NullPointerException here. The Ignore wrapper is still emitted when the
					// array is empty.
					if (this.Ignore[i].getClass().equals(ItemIdType.class))
						this.Ignore[i].serialize(sb,"ItemId",false);
				}
				sb.append("</m:Ignore>");
			}
			sb.append("<m:MaxChangesReturned>").append(this.MaxChangesReturned).append("</m:MaxChangesReturned>");
	    }

	    /**
	     * Without bAttributesOnly, a parser on the ParentNodeName start tag is first advanced to
	     * the first child start tag. The method returns true straight away if the parent closes
	     * first. With neither flag set, the base class is not called at all. Only one of the two
	     * flags is honoured, with bAttributesOnly taking precedence.
	     */
	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly,boolean bElementsOnly)
	    { 
	    	boolean bReturn=false;
	    	try
			{
	    		if(!bAttributesOnly  && xpp.getName().equals(ParentNodeName))
	    		{
	    			String TagName=xpp.getName();
					int eventType;
					do
					{
						eventType =xpp.next();
						TagName=xpp.getName();
						if (eventType==XmlPullParser.END_TAG && TagName==ParentNodeName) 
							return true;
					} while (eventType!=XmlPullParser.START_TAG);
	    		}
		    }
		    catch(Exception e)
		    {
		    	// Any exception while positioning on the first child reports failure without
		    	// reading anything.
		    	return false;
		    }
    		if (bAttributesOnly)
    		{
    			// Attribute-only mode delegates entirely to the base class and reads no child
    			// elements.
    			if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
    		}
    		else if (bElementsOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return false;
    		}
	    	if (!bAttributesOnly)
	    	{
	    		ArrayList<ItemIdType> ignoreList= new ArrayList<ItemIdType>();
	    		try
				{
    				// An empty parent element, or a parser already on the parent's end tag, skips
    				// the read loop. Ignore still ends up null.
    				if (!((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
    						(xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) 
    				{
		    			do
						{
		    				String CurrentTag=xpp.getName();
							int nDepth=xpp.getDepth();	    			
			    			if (xpp.getName().equals("ItemShape"))
			    			{
			    				ItemResponseShapeType ItemShapeValue= new ItemResponseShapeType();
			    				ItemShapeValue.ParentTag = "ItemShape";
			    				// Each child reader is handed the parser positioned on its own
			    				// start tag.
			    				ItemShapeValue.deserialize(xpp,xpp.getName()); 
			    				this.ItemShape = ItemShapeValue; 
			    			}	    			
			    			else if (xpp.getName().equals("SyncFolderId"))
			    			{
			    				TargetFolderIdType SyncFolderIdValue= new TargetFolderIdType();
			    				SyncFolderIdValue.ParentTag = "SyncFolderId";
			    				SyncFolderIdValue.deserialize(xpp,xpp.getName()); 
			    				this.SyncFolderId = SyncFolderIdValue; 
			    			}	  

			    			else if (xpp.getName().equals("SyncState"))
			    			{
				    			String stemp=null;
								// Conversion goes through reflection on the public field named
								// SyncState, so renaming that field breaks this lookup. Any
								// failure is swallowed and leaves SyncState unchanged.
								try{stemp=xpp.nextText();this.SyncState=(String)WebServiceProxyBase.convertObject(stemp, (this.getClass().getField("SyncState")).getType());}catch(Exception e){}
			    			}
			    			else
			    			{
			    				// ignored item IDs come either wrapped in an Ignore element or as bare ItemId elements
				    			if (xpp.getName().equals("Ignore"))
				    			{
				    				 // Walks the children of Ignore until the end tag, collecting
				    				 // ItemId start tags. The final next() steps past the end tag
				    				 // of Ignore itself.
				    				 String IgnoreTag=xpp.getName();
		    							xpp.next();
		    							while( !xpp.getName().equals(IgnoreTag) && xpp.getEventType()!=XmlPullParser.END_TAG)
		    							{
		    								if (xpp.getName().equals("ItemId") && xpp.getEventType()==XmlPullParser.START_TAG)
		    								{
		    									ItemIdType itemValue= new ItemIdType();
		    									itemValue.ParentTag = "ItemId";
						    					itemValue.deserialize(xpp,xpp.getName()); 
						    					ignoreList.add(itemValue);	
		    								}
		    								xpp.next();
		    							}
		    							xpp.next();
				    			}
				    			
				    			// This is a fresh if, not an else-if. After an Ignore block has
				    			// been consumed, the event following its end tag is tested at once
				    			// against ItemId and MaxChangesReturned. Anything else falls to
				    			// the break and ends the loop.
				    			if (xpp.getName().equals("ItemId"))
				    			{
				    				ItemIdType itemValue= new ItemIdType();
				    				itemValue.ParentTag = "ItemId";
				    				itemValue.deserialize(xpp,xpp.getName()); 
			    					ignoreList.add(itemValue);	
				    			}	  

				    			else if (xpp.getName().equals("MaxChangesReturned"))
				    			{
				    				String stemp =null;
										// A missing or non-numeric value is swallowed and leaves
										// MaxChangesReturned at its previous value, 0 for a new
										// instance.
										try{stemp=xpp.nextText();this.MaxChangesReturned=Integer.parseInt(stemp);}catch(Exception e){}
				    			}		
				    			else
			    					break;
			    			}

			    			// A child deserializer may stop on the next sibling's start tag
			    			// instead of its own end tag. When the tag name or depth has changed,
			    			// the loop restarts without advancing so that sibling is not skipped.
			    			if (xpp.getEventType()==XmlPullParser.START_TAG)
			    			{
			    				if (CurrentTag!=xpp.getName() || nDepth!=xpp.getDepth()) 
			    					continue;
			    			}			    			
		    				// Otherwise step one event. Reaching the parent's end tag finishes the
		    				// element.
		    				if (xpp.next()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
		    					break;

						} while (true);
    				}
	    			// No collected IDs yields null rather than an empty array, so
	    			// serializeElements then omits Ignore entirely.
	    			if (ignoreList.size()>0)
	    			{
	    				this.Ignore= new ItemIdType[ignoreList.size()];
	    				for (int i=0;i<ignoreList.size();i++)
	    					this.Ignore[i] = (ItemIdType)ignoreList.get(i);
	    			}
	    			else
	    				this.Ignore=null;
	    			// Success is reported even when individual scalar conversions failed above,
	    			// because those failures are swallowed.
	    			bReturn=true;
				}
				catch(XmlPullParserException xmlex){bReturn=false;} 
				catch (IOException e) {bReturn=false;}
	    	}
	    	else
	    		bReturn=true;
		    return bReturn;
	    }	
	}	

	/**
	 * The SyncFolderItems operation response.
	 **/
	public class SyncFolderItemsResponseType extends BaseResponseMessageType implements IWSSerializable
	{
		public SyncFolderItemsResponseType()
		{
			super();
		}

	    public void serializeAttributes(StringBuilder sb)
	    {
	        super.serializeAttributes(sb);
	    }

	    public void serializeElements(StringBuilder sb)
	    { 
	        super.serializeElements(sb);
	    }

	    /**
	     * This type reads no child elements of its own. Its content comes only from the base class
	     * in elements-only mode. bReturn starts true, so only a parser exception turns the result
	     * false.
	     */
	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly,boolean bElementsOnly)
	    { 
	    	boolean bReturn=true;
	    	try
			{
	    		if(!bAttributesOnly  && xpp.getName().equals(ParentNodeName))
	    		{
					int eventType;
		    		String TagName=xpp.getName();
					do
			    	{
						eventType =xpp.next();
						TagName=xpp.getName();
		    			if ( eventType==XmlPullParser.END_TAG && TagName==ParentNodeName) 
		    				return true;
		    		} while (eventType!=XmlPullParser.START_TAG);
	    		}
		    }
		    catch(Exception e)
		    {
		    	return false;
		    }	    	
    		if (bAttributesOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
    		}
    		else if (bElementsOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return false;
    		}
	    	try
			{
		    	// These calls only query the parser and do not move it.
		    	if (!bAttributesOnly && !((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
		    						(xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) 
		    	{
		    		// this type has no child elements of its own to read
		    		xpp.getName();
		    		xpp.getDepth();
		    	}
		    }
		    catch(XmlPullParserException e)
		    {
		    	bReturn =false;
		    }
		    return bReturn;
	    }	
	}	


	/**
	 * Subscribe to Push or Pull notification.
	 **/
	public class SubscribeType extends BaseRequestType implements IWSSerializable
	{
		/** Get/Set The folder ids and event type to subscribe to. */
		public BaseSubscriptionRequestType Item ;

		public SubscribeType()
		{
			super();
		}

	    public void serializeAttributes(StringBuilder sb)
	    {
	        super.serializeAttributes(sb);
	    }

	    public void serializeElements(StringBuilder sb)
	    { 
	        super.serializeElements(sb);
	        if (Item!=null)
	        {
		        // Only the exact classes PushSubscriptionRequestType and
		        // PullSubscriptionRequestType produce output. Any other subtype in Item writes
		        // nothing.
		        if (this.Item.getClass().equals(PushSubscriptionRequestType.class))
		        	this.Item.serialize(sb,"m:PushSubscriptionRequest",false);
		        if (this.Item.getClass().equals(PullSubscriptionRequestType.class))
		        	this.Item.serialize(sb,"m:PullSubscriptionRequest",false);
	        }
	    }

	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly,boolean bElementsOnly)
	    { 
	    	boolean bReturn=false;
	    	try
			{
	    		if(!bAttributesOnly  && xpp.getName().equals(ParentNodeName))
	    		{
		    		String TagName=xpp.getName();
					int eventType;
					do
					{
						eventType =xpp.next();
						TagName=xpp.getName();
						if (eventType==XmlPullParser.END_TAG && TagName==ParentNodeName) 
							return true;
					} while (eventType!=XmlPullParser.START_TAG);
	    		}
		    }
		    catch(Exception e)
		    {
		    	return false;
		    }
    		if (bAttributesOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
    		}
    		else if (bElementsOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return false;
    		}
	    	if (!bAttributesOnly)
	    	{
	    		try
	    		{
    				// An empty parent element returns success with Item left unchanged.
    				if ((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
    						(xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) 
    					return true;
	    			do
	    			{
		    			String CurrentTag=xpp.getName();
						int nDepth=xpp.getDepth();		    				
		    			if (xpp.getName().equals("PushSubscriptionRequest"))
		    			{
		    				PushSubscriptionRequestType p= new PushSubscriptionRequestType();
		    				p.ParentTag = "PushSubscriptionRequest";
		    				p.deserialize(xpp,xpp.getName()); 
		    				// When both request kinds appear, the one read last replaces the
		    				// earlier one.
		    				this.Item = p;	
		    			}
		    			else if (xpp.getName().equals("PullSubscriptionRequest"))
		    			{
		    				PullSubscriptionRequestType p= new PullSubscriptionRequestType();
		    				p.ParentTag = "PullSubscriptionRequest";
		    				p.deserialize(xpp,xpp.getName()); 
		    				this.Item = p;	
		    			}
		    			else
	    					break;

		    			// Restart without advancing when the child deserializer left the parser on
		    			// a different start tag or depth.
		    			if (xpp.getEventType()==XmlPullParser.START_TAG)
		    			{
		    				if (CurrentTag!=xpp.getName() || nDepth!=xpp.getDepth()) 
		    					continue;
		    			}			    			
	    				if (xpp.next()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
	    					break;

	    			} while (true);
	    			bReturn=true;
	    		}
				catch(XmlPullParserException xmlex){bReturn=false;} 
				catch (IOException e) {bReturn=false;}
	    	}
	    	else
	    		bReturn=true;
		    return bReturn;
	    }	

	}		

	/**
	 * Response to the Subscribe operation.
	 **/
	public class SubscribeResponseType extends BaseResponseMessageType implements IWSSerializable
	{
		public SubscribeResponseType()
		{
			super();
		}

	    public void serializeAttributes(StringBuilder sb)
	    {
	        super.serializeAttributes(sb);
	    }

	    public void serializeElements(StringBuilder sb)
	    { 
	        super.serializeElements(sb);
	    }

	    /**
	     * Same contract as SyncFolderItemsResponseType: no child elements of its own, and the
	     * result starts true.
	     */
	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly,boolean bElementsOnly)
	    { 
	    	boolean bReturn=true;
	    	try
			{
	    		if(!bAttributesOnly  && xpp.getName().equals(ParentNodeName))
	    		{
					int eventType;
		    		String TagName=xpp.getName();
					do
			    	{
						eventType =xpp.next();
						TagName=xpp.getName();
		    			if ( eventType==XmlPullParser.END_TAG && TagName==ParentNodeName) 
		    				return true;
		    		} while (eventType!=XmlPullParser.START_TAG);
	    		}
		    }
		    catch(Exception e)
		    {
		    	return false;
		    }
    		if (bAttributesOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
    		}
    		else if (bElementsOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return false;
    		}
	    	try
			{
		    	// Queries only; the parser position is unchanged.
		    	if (!bAttributesOnly && !((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
		    				(xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) 
		    	{
		    		// this type has no child elements of its own to read
		    		xpp.getName();
		    		xpp.getDepth();
		    	}
		    }
		    catch(XmlPullParserException e)
		    {
		    	bReturn =false;
		    }
		    return bReturn;
	    }	
	}		


	public class GetUserOofSettingsRequest extends BaseRequestType implements IWSSerializable
	{
		/** Get/Set - The user whose settings are being requested. */
		public EmailAddress Mailbox ;

		public GetUserOofSettingsRequest()
		{
			super();
		}

	    public void serializeAttributes(StringBuilder sb)
	    {
	        super.serializeAttributes(sb);
	    }

	    public void serializeElements(StringBuilder sb)
	    { 
	        super.serializeElements(sb);
	        // Mailbox is written without the m: prefix, unlike the elements in the other request
	        // types here.
	        if (Mailbox!=null)
	           Mailbox.serialize(sb,"Mailbox",false);
	    }

	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly,boolean bElementsOnly)
	    { 
	    	boolean bReturn=false;
	    	try
			{
	    		if(!bAttributesOnly  && xpp.getName().equals(ParentNodeName))
	    		{
		    		String TagName=xpp.getName();
					int eventType;
					do
					{
						eventType =xpp.next();
						TagName=xpp.getName();
						if (eventType==XmlPullParser.END_TAG && TagName==ParentNodeName) 
							return true;
					} while (eventType!=XmlPullParser.START_TAG);
	    		}
		    }
		    catch(Exception e)
		    {
		    	return false;
		    }
    		if (bAttributesOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
    		}
    		else if (bElementsOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return false;
    		}
	    	if (!bAttributesOnly)
	    	{
	    		try
	    		{
    				// An empty parent element returns success with Mailbox left unchanged.
    				if ((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
    						(xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) 
    					return true;
	    			do
	    			{
		    			String CurrentTag=xpp.getName();
						int nDepth=xpp.getDepth();		    				
		    			// Any child other than Mailbox ends the loop, and the rest of the element
		    			// stays unread.
		    			if (xpp.getName().equals("Mailbox"))
		    			{
		    				EmailAddress p= new EmailAddress();
		    				p.ParentTag = "Mailbox";
		    				p.deserialize(xpp,xpp.getName()); 
		    				this.Mailbox = p;	
		    			}
		    			else
	    					break;

		    			// Same resume rule as the other loops: a changed tag or depth means the
		    			// parser already sits on the next sibling.
		    			if (xpp.getEventType()==XmlPullParser.START_TAG)
		    			{
		    				if (CurrentTag!=xpp.getName() || nDepth!=xpp.getDepth()) 
		    					continue;
		    			}			    			
	    				if (xpp.next()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
	    					break;

	    			} while (true);
	    			bReturn=true;
	    		}
				catch(XmlPullParserException xmlex){bReturn=false;} 
				catch (IOException e) {bReturn=false;}
	    	}
	    	else
	    		bReturn=true;
		    return bReturn;
	    }	

	}		

	/**
	 * Response to a GetUserOofSettings request.
	 **/
	public class GetUserOofSettingsResponse extends WSTypeBase implements IWSSerializable
	{
		/** Get/Set The service response. */
		public ResponseMessageType ResponseMessage ;

		/** Get/Set The settings for the selected user. */
		public UserOofSettings OofSettings ;

		/** Get/Set Allow external message reply. */
		public ExternalAudience AllowExternalOof ;

		/** Get/Set Whether AllowExternalOof is specified. */
		public boolean AllowExternalOofSpecified ;

		public GetUserOofSettingsResponse()
		{
			super();
		}

	    public void serializeAttributes(StringBuilder sb)
	    {
	        super.serializeAttributes(sb);
	    }

	    public void serializeElements(StringBuilder sb)
	    { 
	        super.serializeElements(sb);
	        if (ResponseMessage!=null)
	           ResponseMessage.serialize(sb,"m:ResponseMessage",false);
	        if (OofSettings!=null)
	           OofSettings.serialize(sb,"OofSettings",false);
			// The value is written only when AllowExternalOofSpecified is set. Its text is the
			// enum constant name.
			if (this.AllowExternalOof!=null && this.AllowExternalOofSpecified)
				sb.append("<m:AllowExternalOof>").append(this.AllowExternalOof).append("</m:AllowExternalOof>");

	    }

	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly,boolean bElementsOnly)
	    { 
	    	boolean bReturn=false;
	    	try
			{
	    		if(!bAttributesOnly  && xpp.getName().equals(ParentNodeName))
	    		{
		    		String TagName=xpp.getName();
					int eventType;
					do
					{
						eventType =xpp.next();
						TagName=xpp.getName();
						if (eventType==XmlPullParser.END_TAG && TagName==ParentNodeName) 
							return true;
					} while (eventType!=XmlPullParser.START_TAG);
	    		}
		    }
		    catch(Exception e)
		    {
		    	return false;
		    }
    		if (bAttributesOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
    		}
    		else if (bElementsOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return false;
    		}
	    	if (!bAttributesOnly)
	    	{
	    		try
	    		{
    				// An empty parent returns success and leaves every field as it was.
    				if ((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
    						(xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) 
    					return true;
	    			do
	    			{
		    			String CurrentTag=xpp.getName();
						int nDepth=xpp.getDepth();		    				
		    			// Children may appear in any order. Each one read replaces the previous
		    			// value of its field, and an unknown child ends the loop.
		    			if (xpp.getName().equals("ResponseMessage"))
		    			{
		    				ResponseMessageType responseMsgValue= new ResponseMessageType();
		    				responseMsgValue.ParentTag = "ResponseMessage";
		    				responseMsgValue.deserialize(xpp,xpp.getName()); 
		    				this.ResponseMessage = responseMsgValue; 
		    			}	    			
		    			else if (xpp.getName().equals("OofSettings"))
		    			{
		    				UserOofSettings OofSettingsValue= new UserOofSettings();
		    				OofSettingsValue.ParentTag = "OofSettings";
		    				OofSettingsValue.deserialize(xpp,xpp.getName()); 
		    				this.OofSettings = OofSettingsValue; 
		    			}	  

		    			else if (xpp.getName().equals("AllowExternalOof"))
		    			{
			    			String stemp=null;
							// Only the value is set here; AllowExternalOofSpecified keeps whatever
							// it held. Conversion failures are swallowed and leave
							// AllowExternalOof unchanged.
							try{stemp=xpp.nextText();this.AllowExternalOof=(ExternalAudience)WebServiceProxyBase.convertObject(stemp, (this.getClass().getField("AllowExternalOof")).getType());}catch(Exception e){}
		    			}
		    			else 
		    					break;
						// Restart without advancing when the child reader already moved onto
						// another start tag.
						if (xpp.getEventType()==XmlPullParser.START_TAG)
						{
							if (CurrentTag!=xpp.getName() || nDepth!=xpp.getDepth()) 
								continue;
						}			    			
						if (xpp.next()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							break;
	    			} while (true);
	    			bReturn=true;
	    		}
				catch(XmlPullParserException xmlex){bReturn=false;} 
				catch (IOException e) {bReturn=false;}
	    	}
	    	else
	    		bReturn=true;
		    return bReturn;
	    }	
	}		

	public class SetUserOofSettingsRequest extends BaseRequestType implements IWSSerializable
	{
		/** Get/set The user whose settings are being set. */
		public EmailAddress Mailbox ;

		/** Get/set The settings for the current user. */
		public UserOofSettings UserOofSettings ;

		public SetUserOofSettingsRequest()
		{
			super();
		}

	    public void serializeAttributes(StringBuilder sb)
	    {
	        super.serializeAttributes(sb);
	    }

	    /**
	     * Mailbox and UserOofSettings are written unprefixed, in this order.
	     */
	    public void serializeElements(StringBuilder sb)
	    { 
	        super.serializeElements(sb);
	        if (Mailbox!=null)
	           Mailbox.serialize(sb,"Mailbox",false);

	        if (UserOofSettings!=null)
	           UserOofSettings.serialize(sb,"UserOofSettings",false);
	    }

	    public boolean deserialize(XmlPullParser xpp,String ParentNodeName,boolean bAttributesOnly,boolean bElementsOnly)
	    { 
	    	boolean bReturn=false;
	    	try
			{
	    		if(!bAttributesOnly  && xpp.getName().equals(ParentNodeName))
	    		{
		    		String TagName=xpp.getName();
					int eventType;
					do
					{
						eventType =xpp.next();
						TagName=xpp.getName();
						if (eventType==XmlPullParser.END_TAG && TagName==ParentNodeName) 
							return true;
					} while (eventType!=XmlPullParser.START_TAG);
	    		}
		    }
		    catch(Exception e)
		    {
		    	return false;
		    }
    		if (bAttributesOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
    		}
    		else if (bElementsOnly)
    		{
    			if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return false;
    		}
	    	if (!bAttributesOnly)
	    	{
	    		try
	    		{
    				// An empty parent returns success with both fields unchanged.
    				if ((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
    						(xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) 
    					return true;
	    			do
	    			{
		    			String CurrentTag=xpp.getName();
						int nDepth=xpp.getDepth();		    				
		    			// A repeated Mailbox or UserOofSettings replaces the earlier value, and
		    			// any other child stops reading.
		    			if (xpp.getName().equals("Mailbox"))
		    			{
		    				EmailAddress p= new EmailAddress();
		    				p.ParentTag = "Mailbox";
		    				p.deserialize(xpp,xpp.getName()); 
		    				this.Mailbox = p;	
		    			}				
		    			else if (xpp.getName().equals("UserOofSettings"))
		    			{
		    				UserOofSettings p= new UserOofSettings();
		    				p.ParentTag = "UserOofSettings";
		    				p.deserialize(xpp,xpp.getName()); 
		    				this.UserOofSettings = p;	
		    			}
		    			else
	    					break;

		    			// Restart without advancing when a child reader left the parser on a new
		    			// start tag or depth.
		    			if (xpp.getEventType()==XmlPullParser.START_TAG)
		    			{
		    				if (CurrentTag!=xpp.getName() || nDepth!=xpp.getDepth()) 
		    					continue;
		    			}			    			
	    				if (xpp.next()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
	    					break;

	    			} while (true);
	    			bReturn=true;
	    		}
				catch(XmlPullParserException xmlex){bReturn=false;} 
				catch (IOException e) {bReturn=false;}
	    	}
	    	else
	    		bReturn=true;
		    return bReturn;
	    }	

	}		
}

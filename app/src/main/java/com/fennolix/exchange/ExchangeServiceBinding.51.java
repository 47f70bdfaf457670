package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// This file is an excerpt of the larger ExchangeServiceBinding class. It holds a few
// request and response message types with their serialization and XML parsing code.
// Members used here but declared in other parts:
//   public class RequestAttachmentIdType extends BaseItemIdType implements IWSSerializable
//   public class AttachmentResponseShapeType extends WSTypeBase implements IWSSerializable
//   public class ItemResponseShapeType extends WSTypeBase implements IWSSerializable
//   public class RecurringMasterItemIdType extends BaseItemIdType implements IWSSerializable
//   public class OccurrenceItemIdType extends BaseItemIdType implements IWSSerializable
//   public class BaseItemIdType extends WSTypeBase implements IWSSerializable
//   public class BaseRequestType extends WSTypeBase implements IWSSerializable
//   public class ItemIdType extends BaseItemIdType implements IWSSerializable
//   public class BaseResponseMessageType extends WSTypeBase implements IWSSerializable
public class ExchangeServiceBinding extends WebServiceProxyBase
{
    

	/**
	 * Carries no fields of its own. Its content is written and read entirely by
	 * BaseResponseMessageType.
	 */
	public class MoveItemResponseType extends com.fennolix.exchange.ExchangeServiceBinding.BaseResponseMessageType  implements IWSSerializable
	{
	
	    public MoveItemResponseType()
	    {
	    }
	
	    
	    @Override
		public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    }
	
	    
	    @Override
		public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);
	    }

	    /**
	     * Unlike the request types, the result starts true, so an empty element or a call that
	     * reads nothing succeeds.
	     */
	    @Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	        String TagName;
	        boolean bRetvalue;
	        bRetvalue = true;
			if (bAttributesOnly == false)
			{
			    try
			    {
			        if (xpp.getName().equals(ParentNodeName))
			        {
			            
			            xpp.getName();
			            do 
			                {
			                int eventType = xpp.next();
			                TagName = xpp.getName();
			                if ((eventType == XmlPullParser.END_TAG) && (TagName == ParentNodeName))
			                {
			                    return bRetvalue;
			                }
			            }
			            while(xpp.getEventType() != XmlPullParser.START_TAG);
			        }
			    }
			    catch (java.lang.Exception e)
			    {
			        return false;
			    }
	
			}
			if (bAttributesOnly == true)
			{
			    // Attributes-only calls go straight to the base type. Elements-only calls reach
			    // the base type after the parser has been moved onto the first child, and with
			    // both flags false the base type is never called.
			    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
			    {
			        return false;
			    }
			}
	
			else if ((bElementsOnly == true) && (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false))
			{
			    return false;
			}
			
			try
			{
			    if (bAttributesOnly == false)
			    {
					if ((xpp.getEventType() != XmlPullParser.START_TAG || xpp.isEmptyElementTag() != true || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
					{
						xpp.getName();
						xpp.getDepth();
					}
			    }
			}
			catch (XmlPullParserException e)
			{
			    bRetvalue = false;
			}
			catch (IOException e)
			{
			    bRetvalue = false;
			}
	
	        return bRetvalue;
	    }
	
	}

	
	/**
	 * Request to fetch items by id. ItemIds may mix ItemIdType, RecurringMasterItemIdType and
	 * OccurrenceItemIdType entries.
	 */
	public class GetItemType extends com.fennolix.exchange.ExchangeServiceBinding.BaseRequestType  implements IWSSerializable
	{
	
	    
	    public com.fennolix.exchange.ExchangeServiceBinding.BaseItemIdType[] ItemIds;

	    
	    public com.fennolix.exchange.ExchangeServiceBinding.ItemResponseShapeType ItemShape;

	    public GetItemType()
	    {
	    }
	
	    
	    @Override
		public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    }
	
	    
	    @Override
		public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);
	    	// ItemShape is written before ItemIds, the same order in which deserialize can read
	    	// both.
	    	if (ItemShape != null)
	        {
	            ItemShape.serialize(sb, "m:ItemShape", false);
	        }
	
	        if (ItemIds != null)
	        {
	            if (ItemIds != null)
	            {
	            	// An empty array still writes an empty <m:ItemIds></m:ItemIds> pair; only null
	            	// omits the wrapper. The id elements inside are named without the m: prefix.
	            	sb.append("<m:ItemIds>");
	                for (int i = 0; i < ItemIds.length; i++)
	                {
                        // The exact runtime class picks the element name. An entry of any other
                        // class, including a subclass of these three, writes nothing. Entries must
                        // not be null, since getClass() is called on each.
                        if (ItemIds[i].getClass().equals(ItemIdType.class))
                        {
                            ItemIds[i].serialize(sb, "ItemId", false);
                        }
                        if (ItemIds[i].getClass().equals(RecurringMasterItemIdType.class))
                        {
                            ItemIds[i].serialize(sb, "RecurringMasterItemId", false);
                        }
                        if (ItemIds[i].getClass().equals(OccurrenceItemIdType.class))
                        {
                            ItemIds[i].serialize(sb, "OccurrenceItemId", false);
                        }
	                }
	                
	                sb.append("</m:ItemIds>");
	            }
	        }
	
	    }

	    /**
	     * Returns true when the element is read or empty. Returns false on a parse or I/O error,
	     * when the parser starts on a non-tag event, or when the base type fails.
	     */
	    @Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	        String TagName;
	        boolean bRetvalue;
	        bRetvalue = false;
			try
			{
			    if (bAttributesOnly == false)
			    {
			        // When the parser is still on the parent element, move forward to its first
			        // child start tag. If the matching end tag comes first, the element has no
			        // children and the method returns true at once.
			        if (xpp.getName().equals(ParentNodeName))
			        {
			            
			            xpp.getName();
			            do 
			                {
			                int eventType = xpp.next();
			                TagName = xpp.getName();
			                if ((eventType == XmlPullParser.END_TAG) && (TagName == ParentNodeName))
			                {
			                    return true;
			                }
			            }
			            while(xpp.getEventType() != XmlPullParser.START_TAG);
			        }
			    }
			}
			catch (java.lang.Exception e)
			{
			    // getName() is null on text and other non-tag events, so starting on one throws
			    // here. This catch turns that, and any other exception, into a false result.
			    return bRetvalue;
			}
			// An attributes-only call reads just the base attributes; nothing of this type is
			// read.
			if (bAttributesOnly == true)
			{
			    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
			    {
			        return false;
			    }
			}
	
			else if ((bElementsOnly == true) && (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false))
			{
			    return false;
			}
			if (bAttributesOnly == false)
			{
				{
				    ArrayList array;
				    array = new ArrayList();
				    try
				    {
						String sCurrTag;
						int nDepth;
						// Read children unless the parser sits on an empty parent element (<X/>)
						// or on the parent's end tag. The event type is tested first because
						// isEmptyElementTag is only valid on a start tag.
						if ((xpp.getEventType() != XmlPullParser.START_TAG || xpp.isEmptyElementTag() != true || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
						{
							while (true) {
								
								sCurrTag = xpp.getName();
			                    nDepth = xpp.getDepth();
								// An ItemShape that follows ItemIds is not read. After the ItemIds
								// branch, the same pass checks only for the bare id tags, and any
								// other tag, ItemShape included, ends the loop.
								if (xpp.getName().equals("ItemShape"))
								{
							        
							        ItemResponseShapeType ItemShapevaluetobedeserialized;
							        ItemShapevaluetobedeserialized = new ItemResponseShapeType();
							        ItemShapevaluetobedeserialized.ParentTag = "ItemShape";
							        ItemShapevaluetobedeserialized.deserialize(xpp, xpp.getName());
							        ItemShape = ItemShapevaluetobedeserialized;
								}
								else
								{
								if (xpp.getName().equals("ItemIds"))
								{
							        
							        
				                    sCurrTag = xpp.getName();
				                    xpp.next();
				                    // This loop stops at the first end tag it lands on or at any
				                    // tag named ItemIds. Each id deserializer therefore has to
				                    // leave the parser where one next() reaches the following
				                    // sibling or the closing ItemIds tag.
				                    while (!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
				                    {
				                        
										if (xpp.getName().equals("RecurringMasterItemId") && (xpp.getEventType() == XmlPullParser.START_TAG))
										{
									        
									        RecurringMasterItemIdType ItemIdsvaluetobedeserialized;
									        ItemIdsvaluetobedeserialized = new RecurringMasterItemIdType();
									        ItemIdsvaluetobedeserialized.ParentTag = "RecurringMasterItemId";
									        ItemIdsvaluetobedeserialized.deserialize(xpp, xpp.getName());
									        array.add(ItemIdsvaluetobedeserialized);
										}
										if (xpp.getName().equals("ItemId") && (xpp.getEventType() == XmlPullParser.START_TAG))
										{
									        
									        ItemIdType ItemIdsvaluetobedeserialized;
									        ItemIdsvaluetobedeserialized = new ItemIdType();
									        ItemIdsvaluetobedeserialized.ParentTag = "ItemId";
									        ItemIdsvaluetobedeserialized.deserialize(xpp, xpp.getName());
									        array.add(ItemIdsvaluetobedeserialized);
										}
										if (xpp.getName().equals("OccurrenceItemId") && (xpp.getEventType() == XmlPullParser.START_TAG))
										{
									        
									        OccurrenceItemIdType ItemIdsvaluetobedeserialized;
									        ItemIdsvaluetobedeserialized = new OccurrenceItemIdType();
									        ItemIdsvaluetobedeserialized.ParentTag = "OccurrenceItemId";
									        ItemIdsvaluetobedeserialized.deserialize(xpp, xpp.getName());
									        array.add(ItemIdsvaluetobedeserialized);
										}
				                        xpp.next();
				                    } 
				                    // Step past the closing ItemIds tag so the checks below see
				                    // the element that follows the wrapper.
				                    xpp.next();
				                    
								}
								// Id elements may also appear directly under the request without
								// an ItemIds wrapper. They join the same list in document order.
								if (xpp.getName().equals("RecurringMasterItemId"))
								{
							        
							        RecurringMasterItemIdType ItemIdsvaluetobedeserialized;
							        ItemIdsvaluetobedeserialized = new RecurringMasterItemIdType();
							        ItemIdsvaluetobedeserialized.ParentTag = "RecurringMasterItemId";
							        ItemIdsvaluetobedeserialized.deserialize(xpp, xpp.getName());
							        array.add(ItemIdsvaluetobedeserialized);
								}
								else if (xpp.getName().equals("ItemId"))
								{
							        
							        ItemIdType ItemIdsvaluetobedeserialized;
							        ItemIdsvaluetobedeserialized = new ItemIdType();
							        ItemIdsvaluetobedeserialized.ParentTag = "ItemId";
							        ItemIdsvaluetobedeserialized.deserialize(xpp, xpp.getName());
							        array.add(ItemIdsvaluetobedeserialized);
								}
								else if (xpp.getName().equals("OccurrenceItemId"))
								{
							        
							        OccurrenceItemIdType ItemIdsvaluetobedeserialized;
							        ItemIdsvaluetobedeserialized = new OccurrenceItemIdType();
							        ItemIdsvaluetobedeserialized.ParentTag = "OccurrenceItemId";
							        ItemIdsvaluetobedeserialized.deserialize(xpp, xpp.getName());
							        array.add(ItemIdsvaluetobedeserialized);
								}
								else
								{
									// Any other tag ends parsing and leaves the parser on that
									// tag. The ids collected so far are still stored below, and
									// the method returns true.
									break;
								}
								}
			                    // Advance only when the parser is not on a new start tag, or is
			                    // still on the tag this pass began with at the same depth. A child
			                    // deserializer that has already moved onto the next sibling's
			                    // start tag is therefore not skipped. Reaching the parent's end
			                    // tag ends the loop.
			                    if (xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))
			                    {
			                        int eventType = xpp.next();
			                        if (eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
			                        {
			                        	break;
			                        }
			                    }
								
							}							
						}
						
	            
				    // An empty or absent id list leaves ItemIds null, never a zero-length array,
				    // so serializing the result writes no ItemIds wrapper.
				    if (array.size() > 0)
				    {
				        // Copy out of the raw ArrayList into a typed array. Every entry added
				        // above is one of the BaseItemIdType subclasses, so the cast holds.
				        ItemIds = new BaseItemIdType[array.size()];
				        for (int i = 0; i < array.size(); i++)
				        {
				            ItemIds[i] = ((BaseItemIdType)(array.get(i)));
				        }
				    }
				    else {
				    	ItemIds = null;
				    }
				        
				    }
				    catch (XmlPullParserException e)
				    {
				        // A parse or I/O error returns false before ItemIds is assigned, so the
				        // field keeps whatever it held before this call.
				        return bRetvalue;
				    }
				    catch (IOException e)
				    {
				        return bRetvalue;
				    }
					
				}
	
			}
			bRetvalue = true;
	        return bRetvalue;
	    }
	
	}

	
	/**
	 * Carries no fields of its own. Its content is written and read entirely by
	 * BaseResponseMessageType.
	 */
	public class GetItemResponseType extends com.fennolix.exchange.ExchangeServiceBinding.BaseResponseMessageType  implements IWSSerializable
	{
	
	    public GetItemResponseType()
	    {
	    }
	
	    
	    @Override
		public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    }
	
	    
	    @Override
		public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);
	    }

	    @Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	        String TagName;
	        boolean bRetvalue;
	        bRetvalue = true;
			if (bAttributesOnly == false)
			{
			    try
			    {
			        if (xpp.getName().equals(ParentNodeName))
			        {
			            
			            xpp.getName();
			            do 
			                {
			                int eventType = xpp.next();
			                TagName = xpp.getName();
			                if ((eventType == XmlPullParser.END_TAG) && (TagName == ParentNodeName))
			                {
			                    return bRetvalue;
			                }
			            }
			            while(xpp.getEventType() != XmlPullParser.START_TAG);
			        }
			    }
			    catch (java.lang.Exception e)
			    {
			        return false;
			    }
	
			}
			if (bAttributesOnly == true)
			{
			    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
			    {
			        return false;
			    }
			}
	
			else if ((bElementsOnly == true) && (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false))
			{
			    return false;
			}
			
			try
			{
			    if (bAttributesOnly == false)
			    {
					if ((xpp.getEventType() != XmlPullParser.START_TAG || xpp.isEmptyElementTag() != true || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
					{
						xpp.getName();
						xpp.getDepth();
					}
			    }
			}
			catch (XmlPullParserException e)
			{
			    bRetvalue = false;
			}
			catch (IOException e)
			{
			    bRetvalue = false;
			}
	
	        return bRetvalue;
	    }
	
	}

	
	/**
	 * Request for events on a subscription. Both fields are optional, and a null field writes no
	 * element.
	 */
	public class GetEventsType extends com.fennolix.exchange.ExchangeServiceBinding.BaseRequestType  implements IWSSerializable
	{
	
	    
	    public String SubscriptionId;

	    
	    public String Watermark;

	    public GetEventsType()
	    {
	    }
	
	    
	    @Override
		public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    }
	
	    
	    @Override
		public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);
	    	if (SubscriptionId != null)
	        {
	            sb.append("<m:SubscriptionId>").append(SubscriptionId).append("</m:SubscriptionId>");
	        }
	
	        if (Watermark != null)
	        {
	            sb.append("<m:Watermark>").append(Watermark).append("</m:Watermark>");
	        }
	
	    }

	    @Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	        String TagName;
	        boolean bRetvalue;
	        bRetvalue = false;
			try
			{
			    if (bAttributesOnly == false)
			    {
			        if (xpp.getName().equals(ParentNodeName))
			        {
			            
			            xpp.getName();
			            do 
			                {
			                int eventType = xpp.next();
			                TagName = xpp.getName();
			                if ((eventType == XmlPullParser.END_TAG) && (TagName == ParentNodeName))
			                {
			                    return true;
			                }
			            }
			            while(xpp.getEventType() != XmlPullParser.START_TAG);
			        }
			    }
			}
			catch (java.lang.Exception e)
			{
			    return bRetvalue;
			}
			if (bAttributesOnly == true)
			{
			    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
			    {
			        return false;
			    }
			}
	
			else if ((bElementsOnly == true) && (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false))
			{
			    return false;
			}
			if (bAttributesOnly == false)
			{
			    try
			    {
					String sCurrTag;
					int nDepth;
					if ((xpp.getEventType() != XmlPullParser.START_TAG || xpp.isEmptyElementTag() != true || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
					{
						while (true) {
		                    sCurrTag = xpp.getName();
		                    nDepth = xpp.getDepth();
							
									if (xpp.getName().equals("SubscriptionId"))
									{
					                    
					                    
										
							            try 
							                {
							            	// nextText() reads the element's text and leaves the
							            	// parser on its end tag, so the check below always
							            	// calls next().
							            	String valstr = xpp.nextText();
					                        // The target type is taken from the public field by
					                        // reflection. Any failure here, including a conversion
					                        // error or a child element inside the text, is
					                        // swallowed, and SubscriptionId keeps its previous
					                        // value.
					                        Object obj = WebServiceProxyBase.convertObject(valstr, getClass().getField("SubscriptionId").getType());
					                        SubscriptionId = ((String)obj);
							            }
							            catch (java.lang.Exception e) {
							            
							            }
									}
									else if (xpp.getName().equals("Watermark"))
									{
					                    
					                    
										
						                try 
						                    {
											String valstr = xpp.nextText();
					                        // Same rule as for SubscriptionId: on any failure
					                        // Watermark keeps its previous value.
					                        Object obj = WebServiceProxyBase.convertObject(valstr, getClass().getField("Watermark").getType());
					                        Watermark = ((String)obj);
						                }
						                catch (java.lang.Exception e) {
						                
						                }
									}
									else
									{
										// An unknown tag stops reading and leaves the parser on
										// it; true is still returned.
										break;
									}
									if (xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))
									{
									    int eventType = xpp.next();
									    if (eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
									    {
									    	break;
									    }
									}
			}		
						
					}
					// Reached only when the loop ends without a parse or I/O error. Such an error
					// returns false, but fields read before it stay set.
					bRetvalue = true;
				}
			    catch (XmlPullParserException e)
			    {
			        bRetvalue = false;
			    }
			    catch (IOException e)
			    {
			        bRetvalue = false;
			    }
			}
			else
			{
			    // An attributes-only call succeeds once the base attributes are read.
			    bRetvalue = true;
			}
			
	        return bRetvalue;
	    }
	
	}

	
	/**
	 * Carries no fields of its own. Its content is written and read entirely by
	 * BaseResponseMessageType.
	 */
	public class GetEventsResponseType extends com.fennolix.exchange.ExchangeServiceBinding.BaseResponseMessageType  implements IWSSerializable
	{
	
	    public GetEventsResponseType()
	    {
	    }
	
	    
	    @Override
		public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    }
	
	    
	    @Override
		public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);
	    }

	    @Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	        String TagName;
	        boolean bRetvalue;
	        bRetvalue = true;
			if (bAttributesOnly == false)
			{
			    try
			    {
			        if (xpp.getName().equals(ParentNodeName))
			        {
			            
			            xpp.getName();
			            do 
			                {
			                int eventType = xpp.next();
			                TagName = xpp.getName();
			                if ((eventType == XmlPullParser.END_TAG) && (TagName == ParentNodeName))
			                {
			                    return bRetvalue;
			                }
			            }
			            while(xpp.getEventType() != XmlPullParser.START_TAG);
			        }
			    }
			    catch (java.lang.Exception e)
			    {
			        return false;
			    }
	
			}
			if (bAttributesOnly == true)
			{
			    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
			    {
			        return false;
			    }
			}
	
			else if ((bElementsOnly == true) && (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false))
			{
			    return false;
			}
			
			try
			{
			    if (bAttributesOnly == false)
			    {
					if ((xpp.getEventType() != XmlPullParser.START_TAG || xpp.isEmptyElementTag() != true || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
					{
						xpp.getName();
						xpp.getDepth();
					}
			    }
			}
			catch (XmlPullParserException e)
			{
			    bRetvalue = false;
			}
			catch (IOException e)
			{
			    bRetvalue = false;
			}
	
	        return bRetvalue;
	    }
	
	}

	
	/**
	 * Request for attachments by id. Only entries whose class is exactly RequestAttachmentIdType
	 * are written.
	 */
	public class GetAttachmentType extends com.fennolix.exchange.ExchangeServiceBinding.BaseRequestType  implements IWSSerializable
	{
	
	    
	    public RequestAttachmentIdType[] AttachmentIds;

	    
	    public AttachmentResponseShapeType AttachmentShape;

	    public GetAttachmentType()
	    {
	    }
	
	    
	    @Override
		public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    }
	
	    
	    @Override
		public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);
	    	if (AttachmentShape != null)
	        {
	            AttachmentShape.serialize(sb, "m:AttachmentShape", false);
	        }
	
	        if (AttachmentIds != null)
	        {
	            if (AttachmentIds != null)
	            {
	            	// An empty array still writes an empty wrapper pair; only null omits it.
	            	sb.append("<m:AttachmentIds>");
	                for (int i = 0; i < AttachmentIds.length; i++)
	                {
                        // Exact class match, so subclasses of RequestAttachmentIdType write
                        // nothing. Entries must not be null.
                        if (AttachmentIds[i].getClass().equals(RequestAttachmentIdType.class))
                        {
                            AttachmentIds[i].serialize(sb, "AttachmentId", false);
                        }
	                }
	                
	                sb.append("</m:AttachmentIds>");
	            }
	        }
	
	    }

	    @Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	        String TagName;
	        boolean bRetvalue;
	        bRetvalue = false;
			try
			{
			    if (bAttributesOnly == false)
			    {
			        if (xpp.getName().equals(ParentNodeName))
			        {
			            
			            xpp.getName();
			            do 
			                {
			                int eventType = xpp.next();
			                TagName = xpp.getName();
			                if ((eventType == XmlPullParser.END_TAG) && (TagName == ParentNodeName))
			                {
			                    return true;
			                }
			            }
			            while(xpp.getEventType() != XmlPullParser.START_TAG);
			        }
			    }
			}
			catch (java.lang.Exception e)
			{
			    return bRetvalue;
			}
			if (bAttributesOnly == true)
			{
			    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
			    {
			        return false;
			    }
			}
	
			else if ((bElementsOnly == true) && (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false))
			{
			    return false;
			}
			if (bAttributesOnly == false)
			{
				{
				    ArrayList array;
				    array = new ArrayList();
				    try
				    {
						String sCurrTag;
						int nDepth;
						if ((xpp.getEventType() != XmlPullParser.START_TAG || xpp.isEmptyElementTag() != true || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
						{
							while (true) {
								
								sCurrTag = xpp.getName();
			                    nDepth = xpp.getDepth();
								// As in GetItemType, an AttachmentShape that follows AttachmentIds
								// is not read. The pass after the wrapper looks only for bare
								// AttachmentId tags.
								if (xpp.getName().equals("AttachmentShape"))
								{
							        
							        AttachmentResponseShapeType AttachmentShapevaluetobedeserialized;
							        AttachmentShapevaluetobedeserialized = new AttachmentResponseShapeType();
							        AttachmentShapevaluetobedeserialized.ParentTag = "AttachmentShape";
							        AttachmentShapevaluetobedeserialized.deserialize(xpp, xpp.getName());
							        AttachmentShape = AttachmentShapevaluetobedeserialized;
								}
								else
								{
								if (xpp.getName().equals("AttachmentIds"))
								{
							        
							        
				                    sCurrTag = xpp.getName();
				                    xpp.next();
				                    while (!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
				                    {
				                        
										if (xpp.getName().equals("AttachmentId") && (xpp.getEventType() == XmlPullParser.START_TAG))
										{
									        
									        RequestAttachmentIdType AttachmentIdsvaluetobedeserialized;
									        AttachmentIdsvaluetobedeserialized = new RequestAttachmentIdType();
									        AttachmentIdsvaluetobedeserialized.ParentTag = "AttachmentId";
									        AttachmentIdsvaluetobedeserialized.deserialize(xpp, xpp.getName());
									        array.add(AttachmentIdsvaluetobedeserialized);
										}
				                        xpp.next();
				                    } 
				                    xpp.next();
				                    
								}
								// AttachmentId elements outside an AttachmentIds wrapper are
								// accepted too and join the same list.
								if (xpp.getName().equals("AttachmentId"))
								{
							        
							        RequestAttachmentIdType AttachmentIdsvaluetobedeserialized;
							        AttachmentIdsvaluetobedeserialized = new RequestAttachmentIdType();
							        AttachmentIdsvaluetobedeserialized.ParentTag = "AttachmentId";
							        AttachmentIdsvaluetobedeserialized.deserialize(xpp, xpp.getName());
							        array.add(AttachmentIdsvaluetobedeserialized);
								}
								else
								{
									break;
								}
								}
			                    if (xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))
			                    {
			                        int eventType = xpp.next();
			                        if (eventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
			                        {
			                        	break;
			                        }
			                    }
								
							}							
						}
						
	            
				    // No ids leaves AttachmentIds null rather than a zero-length array.
				    if (array.size() > 0)
				    {
				        AttachmentIds = new RequestAttachmentIdType[array.size()];
				        for (int i = 0; i < array.size(); i++)
				        {
				            AttachmentIds[i] = ((RequestAttachmentIdType)(array.get(i)));
				        }
				    }
				    else {
				    	AttachmentIds = null;
				    }
				        
				    }
				    catch (XmlPullParserException e)
				    {
				        // A parse or I/O error returns false before AttachmentIds is assigned, so
				        // it keeps its earlier value.
				        return bRetvalue;
				    }
				    catch (IOException e)
				    {
				        return bRetvalue;
				    }
					
				}
	
			}
			bRetvalue = true;
	        return bRetvalue;
	    }
	
	}

	
	/**
	 * Carries no fields of its own. Its content is written and read entirely by
	 * BaseResponseMessageType.
	 */
	public class GetAttachmentResponseType extends com.fennolix.exchange.ExchangeServiceBinding.BaseResponseMessageType  implements IWSSerializable
	{
	
	    public GetAttachmentResponseType()
	    {
	    }
	
	    
	    @Override
		public void serializeAttributes(StringBuilder sb)
	    {
	    	super.serializeAttributes(sb);
	    }
	
	    
	    @Override
		public void serializeElements(StringBuilder sb)
	    {
	    	super.serializeElements(sb);
	    }

	    @Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	    {
	        String TagName;
	        boolean bRetvalue;
	        bRetvalue = true;
			if (bAttributesOnly == false)
			{
			    try
			    {
			        if (xpp.getName().equals(ParentNodeName))
			        {
			            
			            xpp.getName();
			            do 
			                {
			                int eventType = xpp.next();
			                TagName = xpp.getName();
			                if ((eventType == XmlPullParser.END_TAG) && (TagName == ParentNodeName))
			                {
			                    return bRetvalue;
			                }
			            }
			            while(xpp.getEventType() != XmlPullParser.START_TAG);
			        }
			    }
			    catch (java.lang.Exception e)
			    {
			        return false;
			    }
	
			}
			if (bAttributesOnly == true)
			{
			    if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
			    {
			        return false;
			    }
			}
	
			else if ((bElementsOnly == true) && (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false))
			{
			    return false;
			}
			
			try
			{
			    if (bAttributesOnly == false)
			    {
					if ((xpp.getEventType() != XmlPullParser.START_TAG || xpp.isEmptyElementTag() != true || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
					{
						xpp.getName();
						xpp.getDepth();
					}
			    }
			}
			catch (XmlPullParserException e)
			{
			    bRetvalue = false;
			}
			catch (IOException e)
			{
			    bRetvalue = false;
			}
	
	        return bRetvalue;
	    }

	}

}

package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each request and response type below is a non-static inner class, so creating one needs an
 * enclosing ExchangeServiceBinding instance.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
    {
	//////////////////////////////////////////////////////////
	// Type GetFolderType
	//////////////////////////////////////////////////////////
	public class GetFolderType extends BaseRequestType implements IWSSerializable {
	  public GetFolderType() {};
	  /**
	   * Request body for GetFolder. Both fields are optional; a null field is left out of the XML
	   * entirely.
	   */
	  public FolderResponseShapeType          FolderShape;
	  public BaseFolderIdType[]        FolderIds;

	  ///////////////////////////////////////////////
	  // Method SerializeAttributes
	  ///////////////////////////////////////////////
	  @Override
	  public void serializeAttributes(StringBuilder sb) {
	    //serialize BaseRequestType
	    super.serializeAttributes(sb);
	  };

	  ///////////////////////////////////////////////
	  // Method Serialize
	  ///////////////////////////////////////////////
        @Override
	  public void serializeElements(StringBuilder sb) {
	    super.serializeElements(sb);
	    //serialize element FolderShape
	    if (FolderShape  !=null)  FolderShape.serialize(sb,"m:FolderShape",false);
	    //serialize array FolderIds
	    if ((FolderIds != null)&&(FolderIds !=null))  {
	      // A zero-length array still writes an empty m:FolderIds wrapper; only a null array omits
	      // it.
	      sb.append("<m:FolderIds>");
	      for (int i=0; i<FolderIds.length; i++) {
	        // Matching is on the exact runtime class, so an element of any other BaseFolderIdType
	        // subclass is skipped without error.
	        if (FolderIds[i].getClass().equals(FolderIdType.class)) FolderIds[i].serialize(sb,"FolderId",false);
	        if (FolderIds[i].getClass().equals(DistinguishedFolderIdType.class)) FolderIds[i].serialize(sb,"DistinguishedFolderId",false);

    	    };
	      sb.append("</m:FolderIds>");
	    }
	};

	  ///////////////////////////////////////////////
	  // Method Deserialize
	  ///////////////////////////////////////////////
        @Override
	  public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)   {
	    try {
	      if (!bAttributesOnly) {
	        // When the parser sits on the parent's own tag, advance to its first child start tag.
	        // Otherwise parsing continues from the current event.
	        if ((xpp.getName().equals(ParentNodeName))) {
	          String _name = xpp.getName();
	          while (true) {
	            int tagType = xpp.next();
	            String TagName = xpp.getName();
	            // 3 is XmlPullParser.END_TAG. Reaching it here means the parent has no child
	            // elements, so there is nothing further to read.
	            if ((tagType == 3) && (TagName == ParentNodeName)) return true;
	            if ((tagType ==   XmlPullParser.START_TAG)) break;
	          }
	        }
	      }
	    } catch (Exception e) {
	      // Any failure while finding the first child reports false, and no field is changed.
	      return false;
	    }

	    //deserialize BaseRequestType
	    if (bAttributesOnly) {
	      if (!super.deserialize(xpp, ParentNodeName,bAttributesOnly,false)) return false;
	    }
	    else
	    {
	      //deserialize BaseRequestType
	      if (bElementsOnly) {
	        if (!super.deserialize(xpp, ParentNodeName,false,bElementsOnly)) return false;
	      }
	    }

	    try {
	      //deserialize elements
	      if (!bAttributesOnly) {
	        ArrayList FolderIdsarray = new ArrayList();
	        // The element loop is skipped when the parent is an empty element or the parser is
	        // already on the parent's end tag. FolderIds then ends up null.
	        if (!(((xpp.getEventType() ==   XmlPullParser.START_TAG) && (xpp.isEmptyElementTag()) && (xpp.getName().equals(ParentNodeName)))||
	          ((xpp.getEventType() == XmlPullParser.END_TAG) &&( xpp.getName().equals(ParentNodeName))))) {
		      String sCurrTag;
		      int nDepth;
		      while (true) {
		        sCurrTag = xpp.getName();
		        nDepth = xpp.getDepth();
                // Each pass handles the element under the cursor. A tag this type does not know
                // ends the loop rather than being skipped.
                if (xpp.getName().equals("FolderShape")) {
                    //deserialize element FolderShape
                    FolderResponseShapeType FolderShapevalue = new FolderResponseShapeType();
                    FolderShapevalue.ParentTag ="FolderShape";
                    FolderShapevalue.deserialize(xpp, xpp.getName());
                    FolderShape = FolderShapevalue;
                } else {
                  // Wrapped form. Children are read until the first end tag or a tag named like
                  // the wrapper, whichever comes first.
                  if (xpp.getName().equals("FolderIds")) {
                    //deserialize array FolderIds
                    sCurrTag = xpp.getName();
                    xpp.next();
                    while ((!xpp.getName().equals(sCurrTag)) && (xpp.getEventType() !=   XmlPullParser.END_TAG)) {
                        if ((xpp.getName().equals("FolderId"))&&(xpp.getEventType() ==   XmlPullParser.START_TAG)) {
                            FolderIdType FolderIdsvalue = new FolderIdType();
                            FolderIdsvalue.ParentTag ="FolderId";
                            FolderIdsvalue.deserialize(xpp, xpp.getName());
                            FolderIdsarray.add(FolderIdsvalue);
                        }
                        //deserialize array FolderIds
                        if ((xpp.getName().equals("DistinguishedFolderId"))&&(xpp.getEventType() ==   XmlPullParser.START_TAG)) {
                            DistinguishedFolderIdType FolderIdsvalue = new DistinguishedFolderIdType();
                            FolderIdsvalue.ParentTag ="DistinguishedFolderId";
                            FolderIdsvalue.deserialize(xpp, xpp.getName());
                            FolderIdsarray.add(FolderIdsvalue);
                        }
                        xpp.next();

                    }
                    // Steps past the wrapper's end tag. The event reached is then checked below as
                    // a possible bare id.
                    xpp.next();
                  }
                  // Ids are also accepted directly under the parent without the wrapper. After the
                  // wrapper, any tag that is not an id ends the loop, so FolderShape is read only
                  // if it comes before FolderIds.
                  if (xpp.getName().equals("FolderId")) {
                    //deserialize array FolderIds
                    FolderIdType FolderIdsvalue = new FolderIdType();
                    FolderIdsvalue.ParentTag ="FolderId";
                    FolderIdsvalue.deserialize(xpp, xpp.getName());
                    FolderIdsarray.add(FolderIdsvalue);
                  } else if (xpp.getName().equals("DistinguishedFolderId")) {
                    //deserialize array FolderIds
                    DistinguishedFolderIdType FolderIdsvalue = new DistinguishedFolderIdType();
                    FolderIdsvalue.ParentTag ="DistinguishedFolderId";
                    FolderIdsvalue.deserialize(xpp, xpp.getName());
                    FolderIdsarray.add(FolderIdsvalue);
                  } else break;
                }
		        // stay on a new start tag, otherwise advance until the parent's end tag
		        if ((xpp.getEventType() ==   XmlPullParser.START_TAG) && ((sCurrTag!=xpp.getName()) || (nDepth!=xpp.getDepth()))) continue;
		        if ((xpp.next() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName))) break;
	          } //while
	        }
	        // An empty list leaves FolderIds null rather than a zero-length array, so an empty
	        // m:FolderIds wrapper reads back as null and is not written again.
	        if (FolderIdsarray.size()>0) {
	          FolderIds = new BaseFolderIdType[FolderIdsarray.size()] ;
	          for (int i = 0; i < FolderIdsarray.size(); i++)
	            FolderIds[i] = (BaseFolderIdType)FolderIdsarray.get(i);
	        } else {
	          FolderIds = null;
	        }
	      }
	      return true;
	    } catch (   XmlPullParserException  e){
        	return false;
		  } catch (IOException e) {
		        	return false;
		  }

	  }
	}


	//////////////////////////////////////////////////////////
	// Type BaseResponseMessageType
	//////////////////////////////////////////////////////////
	public class BaseResponseMessageType extends WSTypeBase implements IWSSerializable {
	  public BaseResponseMessageType() {};
	  /**
	   * Stays null unless a ResponseMessages element is read; serialization then leaves it out.
	   */
	  public ArrayOfResponseMessagesType          ResponseMessages;


	  ///////////////////////////////////////////////
	  // Method SerializeAttributes
	  ///////////////////////////////////////////////
        @Override
	  public void serializeAttributes(StringBuilder sb) {
	    //serialize WSTypeBase
	    super.serializeAttributes(sb);
	  };

	  ///////////////////////////////////////////////
	  // Method Serialize
	  ///////////////////////////////////////////////
        @Override
	  public void serializeElements(StringBuilder sb) {
	    super.serializeElements(sb);
	    //serialize element ResponseMessages
	    if (ResponseMessages  !=null)  ResponseMessages.serialize(sb,"m:ResponseMessages",false);
	};

	  ///////////////////////////////////////////////
	  // Method Deserialize
	  ///////////////////////////////////////////////
        @Override
	  public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)   {
	    try {
	      if (!bAttributesOnly) {
	        if ((xpp.getName().equals(ParentNodeName))) {
	          String _name = xpp.getName();
	          while (true) {
	            int tagType = xpp.next();
	            String TagName = xpp.getName();
	            if ((tagType == 3) && (TagName == ParentNodeName)) return true;
	            if ((tagType ==   XmlPullParser.START_TAG)) break;
	          }
	        }
	      }
	    } catch (Exception e) {
	      return false;
	    }

	    //deserialize WSTypeBase
	    if (bAttributesOnly) {
	      if (!super.deserialize(xpp, ParentNodeName,bAttributesOnly,false)) return false;
	    }
	    else
	    {
	      //deserialize WSTypeBase
	      if (bElementsOnly) {
	        if (!super.deserialize(xpp, ParentNodeName,false,bElementsOnly)) return false;
	      }
	    }

	    try {
	      //deserialize elements
	      if (!bAttributesOnly) {
	        if (!(((xpp.getEventType() ==   XmlPullParser.START_TAG) && (xpp.isEmptyElementTag()) && (xpp.getName().equals(ParentNodeName)))||
	          ((xpp.getEventType() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName))))) {
		      String sCurrTag;
		      int nDepth;
		      while (true) {
		        sCurrTag = xpp.getName();
		        nDepth = xpp.getDepth();
                // ResponseMessages is the only element this type knows. Any other tag ends the
                // loop.
                if (xpp.getName().equals("ResponseMessages")) {
                    //deserialize element ResponseMessages
                    ArrayOfResponseMessagesType ResponseMessagesvalue = new ArrayOfResponseMessagesType();
                    ResponseMessagesvalue.ParentTag ="ResponseMessages";
                    ResponseMessagesvalue.deserialize(xpp, xpp.getName());
                    ResponseMessages = ResponseMessagesvalue;
                }else break;
		        // stay on a new start tag, otherwise advance until the parent's end tag
		        if ((xpp.getEventType() ==   XmlPullParser.START_TAG) && ((sCurrTag!=xpp.getName()) || (nDepth!=xpp.getDepth()))) continue;
		        if ((xpp.next() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName))) break;
	          } //while
	        }
	      }
	      // Also reached when the parent had no child elements, in which case ResponseMessages
	      // keeps its previous value.
	      return true;
	    } catch (   XmlPullParserException  e){
        	return false;
		  } catch (IOException e) {
		        	return false;
		  }

	  }
	}


	//////////////////////////////////////////////////////////
	// Type GetFolderResponseType
	//////////////////////////////////////////////////////////
	public class GetFolderResponseType extends BaseResponseMessageType implements IWSSerializable {
	  public GetFolderResponseType() {};


	  ///////////////////////////////////////////////
	  // Method SerializeAttributes
	  ///////////////////////////////////////////////
        @Override
	  public void serializeAttributes(StringBuilder sb) {
	    //serialize BaseResponseMessageType
	    super.serializeAttributes(sb);
	  };

	  ///////////////////////////////////////////////
	  // Method Serialize
	  ///////////////////////////////////////////////
        @Override
	  public void serializeElements(StringBuilder sb) {
	    super.serializeElements(sb);
	};

	  ///////////////////////////////////////////////
	  // Method Deserialize
	  ///////////////////////////////////////////////
        @Override
	  public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)   {
	    try {
	      if (!bAttributesOnly) {
	        if ((xpp.getName().equals(ParentNodeName))) {
	          String _name = xpp.getName();
	          while (true) {
	            int tagType = xpp.next();
	            String TagName = xpp.getName();
	            if ((tagType == 3) && (TagName == ParentNodeName)) return true;
	            if ((tagType ==   XmlPullParser.START_TAG)) break;
	          }
	        }
	      }
	    } catch (Exception e) {
	      return false;
	    }

	    //deserialize BaseResponseMessageType
	    if (bAttributesOnly) {
	      if (!super.deserialize(xpp, ParentNodeName,bAttributesOnly,false)) return false;
	    }
	    else
	    {
	      //deserialize BaseResponseMessageType
	      if (bElementsOnly) {
	        if (!super.deserialize(xpp, ParentNodeName,false,bElementsOnly)) return false;
	      }
	    }

	    // This type adds no elements of its own. ResponseMessages is read by the base type only
	    // when bElementsOnly is set; with both flags false, it is not read at all.
	    try {
	      //no own elements to deserialize
	      if (!bAttributesOnly) {
	        // An empty element or the parent's end tag means there is no content left to read.
	        if (((xpp.getEventType() ==   XmlPullParser.START_TAG) && (xpp.isEmptyElementTag()) && (xpp.getName().equals(ParentNodeName)))||
	          ((xpp.getEventType() == XmlPullParser.END_TAG) && ( xpp.getName().equals(ParentNodeName)))) return true;
		    String sCurrTag = xpp.getName();
		    int nDepth = xpp.getDepth();
	      }
	      return true;
	    } catch (   XmlPullParserException  e){
        	return false;
		  }

	  }
	}

	//////////////////////////////////////////////////////////
	// Type BaseMoveCopyItemType
	//////////////////////////////////////////////////////////
	public class BaseMoveCopyItemType extends BaseRequestType implements IWSSerializable {
	  public BaseMoveCopyItemType() {};
	  /**
	   * Target folder and the items to move or copy. Each item id is written as ItemId,
	   * RecurringMasterItemId or OccurrenceItemId under m:ItemIds.
	   */
	  public TargetFolderIdType ToFolderId;
	  public BaseItemIdType[] ItemIds;

	  ///////////////////////////////////////////////
	  // Method SerializeAttributes
	  ///////////////////////////////////////////////
        @Override
	  public void serializeAttributes(StringBuilder sb) {
	    //serialize BaseRequestType
	    super.serializeAttributes(sb);
	  };

	  ///////////////////////////////////////////////
	  // Method Serialize
	  ///////////////////////////////////////////////
        @Override
	  public void serializeElements(StringBuilder sb) {
	    super.serializeElements(sb);
	    //serialize element ToFolderId
	    if (ToFolderId  !=null)  ToFolderId.serialize(sb,"m:ToFolderId",false);
	    //serialize array ItemIds
	    if (ItemIds != null) {
	      if (ItemIds != null) {
	        // A zero-length array still writes an empty m:ItemIds wrapper.
	        sb.append("<m:ItemIds>");
	        for (int i=0; i<ItemIds.length; i++) {
	          // Exact runtime class match. An element of any other BaseItemIdType subclass is left
	          // out without error.
	          if (ItemIds[i].getClass().equals(ItemIdType.class)) ItemIds[i].serialize(sb,"ItemId",false);
	          if (ItemIds[i].getClass().equals(RecurringMasterItemIdType.class)) ItemIds[i].serialize(sb,"RecurringMasterItemId",false);
	          if (ItemIds[i].getClass().equals(OccurrenceItemIdType.class)) ItemIds[i].serialize(sb,"OccurrenceItemId",false);

	    	    };
	        sb.append("</m:ItemIds>");
	      }
	    }
	};

	  ///////////////////////////////////////////////
	  // Method Deserialize
	  ///////////////////////////////////////////////
        @Override
	  public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)   {
	    try {
	      if (!bAttributesOnly) {
	        if ((xpp.getName().equals(ParentNodeName))) {
	          String _name = xpp.getName();
	          while (true) {
	            int tagType = xpp.next();
	            String TagName = xpp.getName();
	            if ((tagType == 3) && (TagName == ParentNodeName)) return true;
	            if ((tagType ==   XmlPullParser.START_TAG)) break;
	          }
	        }
	      }
	    } catch (Exception e) {
	      return false;
	    }

	    //deserialize BaseRequestType
	    if (bAttributesOnly) {
	      if (!super.deserialize(xpp, ParentNodeName,bAttributesOnly,false)) return false;
	    }
	    else
	    {
	      //deserialize BaseRequestType
	      if (bElementsOnly) {
	        if (!super.deserialize(xpp, ParentNodeName,false,bElementsOnly)) return false;
	      }
	    }

	    try {
	      //deserialize elements
	      if (!bAttributesOnly) {
	        // Collects ids from the wrapper and from bare id elements alike, in document order.
	        ArrayList ItemIdsarray = new ArrayList();
	        if (!(((xpp.getEventType() ==   XmlPullParser.START_TAG) && (xpp.isEmptyElementTag()) && (xpp.getName().equals(ParentNodeName)))||
	          ((xpp.getEventType() == XmlPullParser.END_TAG) && ( xpp.getName().equals(ParentNodeName))))) {
		      String sCurrTag;
		      int nDepth;
		      while (true) {
		        sCurrTag = xpp.getName();
		        nDepth = xpp.getDepth();
                if (xpp.getName().equals("ToFolderId")) {
                    //deserialize element ToFolderId
                    TargetFolderIdType ToFolderIdvalue = new TargetFolderIdType();
                    ToFolderIdvalue.ParentTag ="ToFolderId";
                    ToFolderIdvalue.deserialize(xpp, xpp.getName());
                    ToFolderId= ToFolderIdvalue;
                } else {
                  if (xpp.getName().equals("ItemIds"))	 {
                    //deserialize array ItemIds
                    sCurrTag = xpp.getName();
                    xpp.next();
                    // Stops at the first end tag or at a tag named ItemIds. Each of the three id
                    // kinds is tested in turn on the same event.
                    while ((!xpp.getName().equals(sCurrTag)) && (xpp.getEventType() !=   XmlPullParser.END_TAG)) {
                        if ((xpp.getName().equals("RecurringMasterItemId"))&&(xpp.getEventType() ==   XmlPullParser.START_TAG)) {
                            RecurringMasterItemIdType ItemIdsvalue = new RecurringMasterItemIdType();
    	            		ItemIdsvalue.ParentTag ="RecurringMasterItemId";
                            ItemIdsvalue.deserialize(xpp, xpp.getName());
                            ItemIdsarray.add(ItemIdsvalue);
                        }
                        if ((xpp.getName().equals("ItemId"))&&(xpp.getEventType() ==   XmlPullParser.START_TAG)) {
	            		ItemIdType ItemIdsvalue = new ItemIdType();
	            		ItemIdsvalue.ParentTag ="ItemId";
	            		ItemIdsvalue.deserialize(xpp, xpp.getName());
	            		ItemIdsarray.add(ItemIdsvalue);
	            	}
	            	if ((xpp.getName().equals("OccurrenceItemId"))&&(xpp.getEventType() ==   XmlPullParser.START_TAG)) {
	            		OccurrenceItemIdType ItemIdsvalue = new OccurrenceItemIdType();
	            		ItemIdsvalue.ParentTag ="OccurrenceItemId";
	            		ItemIdsvalue.deserialize(xpp, xpp.getName());
	            		ItemIdsarray.add(ItemIdsvalue);
	            	}
	            	xpp.next();

	              }
	              // Steps past the wrapper's end tag onto whatever follows it.
	              xpp.next();
	              }
	              // Bare ids directly under the parent are accepted too. After the wrapper, a tag
	              // that is not one of the three id kinds ends the loop.
	              if (xpp.getName().equals("RecurringMasterItemId"))	 {
	            	//deserialize array ItemIds
	            	RecurringMasterItemIdType ItemIdsvalue = new RecurringMasterItemIdType();
	                ItemIdsvalue.ParentTag ="RecurringMasterItemId";
	            	ItemIdsvalue.deserialize(xpp, xpp.getName());
	            	ItemIdsarray.add(ItemIdsvalue);
	              } else if (xpp.getName().equals("ItemId"))	 {
	            	//deserialize array ItemIds
	            	ItemIdType ItemIdsvalue = new ItemIdType();
	            	ItemIdsvalue.ParentTag ="ItemId";
	            	ItemIdsvalue.deserialize(xpp, xpp.getName());
	            	ItemIdsarray.add(ItemIdsvalue);
	              } else if (xpp.getName().equals("OccurrenceItemId"))	 {
	            	//deserialize array ItemIds
	            	OccurrenceItemIdType ItemIdsvalue = new OccurrenceItemIdType();
	            	ItemIdsvalue.ParentTag ="OccurrenceItemId";
	            	ItemIdsvalue.deserialize(xpp, xpp.getName());
	            	ItemIdsarray.add(ItemIdsvalue);
	              } else break;
                }
		        // stay on a new start tag, otherwise advance until the parent's end tag
		        if ((xpp.getEventType() ==   XmlPullParser.START_TAG) && ((sCurrTag!=xpp.getName()) || (nDepth!=xpp.getDepth()))) continue;
		        if ((xpp.next() == XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName))) break;
	          } //while
	        }
	        // No ids read leaves ItemIds null, so a later serialize writes no m:ItemIds wrapper.
	        if (ItemIdsarray.size()>0) {
	          ItemIds = new BaseItemIdType[ItemIdsarray.size()] ;
	          for (int i = 0; i < ItemIdsarray.size(); i++)
	            ItemIds[i] = (BaseItemIdType)ItemIdsarray.get(i);
	        } else {
	          ItemIds = null;
	        }
	      }
	      return true;
	    } catch (   XmlPullParserException  e){
        	// Parser errors report false. ToFolderId may already be replaced by then, while
        	// ItemIds keeps its earlier value.
        	return false;
		  } catch (IOException e) {
		        	return false;
		  }

	  }
	}

}

package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase
{
 // Tags ===============================================================================================
 public class AttachmentIdType extends RequestAttachmentIdType implements IWSSerializable
     {
      public String RootItemId;
      public String RootItemChangeKey;

      public AttachmentIdType()
      {
       super();
      }

      /**
       * Base attributes are written first; each own attribute is written only when it is non-null,
       * so unset ids are left out.
       */
      public void serializeAttributes(StringBuilder sb)
      {
       super.serializeAttributes(sb);
       if(RootItemId!=null) sb.append(" RootItemId").append("=").append("'").append(RootItemId).append("'");
       if(RootItemChangeKey!=null) sb.append(" RootItemChangeKey").append("=").append("'").append(RootItemChangeKey).append("'");
       }

      public void serializeElements(StringBuilder sb)
      {
       super.serializeElements(sb);
      }

      /**
       * Returns false when the parser throws while advancing. With bAttributesOnly set, the parser
       * is not moved before attributes are read.
       */
      public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
      {
       try
       {
        if(!bAttributesOnly)
        {
          // Advances only when positioned on the parent element; returns true at once if the
          // parent's end tag comes before any child start tag.
          if(xpp.getName().equals(ParentNodeName))
           {
            String name=xpp.getName();
            // advance to the first child start tag, or stop at the element's end tag
            do
             {
              int next = xpp.next();
              String TagName = xpp.getName();
              if(next == XmlPullParser.END_TAG && TagName == ParentNodeName) return true;
             }
            while(xpp.getEventType() != XmlPullParser.START_TAG);
           }
        }
       }
       catch(Exception e) { return false; }
       
       if(!bElementsOnly)
       {
        // Any failure in the attribute lookup or conversion is ignored, and the field keeps its
        // previous value.
        try { String attvalstr=xpp.getAttributeValue(null, "RootItemId"); RootItemId=(String)(WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("RootItemId").getType())); } catch(Exception error){}
        try { String attvalstr=xpp.getAttributeValue(null, "RootItemChangeKey"); RootItemChangeKey=(String)(WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("RootItemChangeKey").getType())); } catch(Exception error){}
       }     
       // The base class is parsed only when one flag is set. With both flags false, only this
       // class's attributes are read.
       if(bAttributesOnly)
       {
        // Passes false for elements-only so the base reads just its attributes.
        if(!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
       }
       else if(bElementsOnly)
       {
        if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
       }           
              
       if(!bAttributesOnly)
       {
        try
        {
         if (false) throw new IOException();
         // An empty parent element or its end tag means nothing is left to read.
         if(xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) return true; 
         if(xpp.getEventType()==XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) return true;
         String name=xpp.getName();
         int depth=xpp.getDepth();
         return true;
        }
        catch(XmlPullParserException e) { return false; }
        catch(IOException e) { return false; }  
       }
       else
       {
        return true;
       }       
      }
     }
 
 /**  <complexType name="ArrayOfResponseMessagesType">

  */
 public class ArrayOfResponseMessagesType extends WSTypeBase implements IWSSerializable
     {
      public ResponseMessageType Items[];

      public ArrayOfResponseMessagesType()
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
       
       // With a null array, only the base content is written.
       if(Items==null) return;
       
       if(Items!=null)
        {
         for(int Itemsind=0; Itemsind<Items.length; Itemsind++) 
         {
          // Matching uses the exact runtime class, so a subclass not listed here writes nothing.
          // Each class maps to one element name.
          if(Items[Itemsind].getClass().equals(SendNotificationResponseMessageType.class)) Items[Itemsind].serialize(sb, "SendNotificationResponseMessage", false);
          if(Items[Itemsind].getClass().equals(AttachmentInfoResponseMessageType.class)) Items[Itemsind].serialize(sb, "GetAttachmentResponseMessage", false);
          if(Items[Itemsind].getClass().equals(ItemInfoResponseMessageType.class)) Items[Itemsind].serialize(sb, "GetItemResponseMessage", false);          
          if(Items[Itemsind].getClass().equals(GetEventsResponseMessageType.class)) Items[Itemsind].serialize(sb, "GetEventsResponseMessage", false);
          if(Items[Itemsind].getClass().equals(SubscribeResponseMessageType.class)) Items[Itemsind].serialize(sb, "SubscribeResponseMessage", false);
          if(Items[Itemsind].getClass().equals(UpdateItemResponseMessageType.class)) Items[Itemsind].serialize(sb, "UpdateItemResponseMessage", false);
          if(Items[Itemsind].getClass().equals(DeleteAttachmentResponseMessageType.class)) Items[Itemsind].serialize(sb, "DeleteAttachmentResponseMessage", false);
          if(Items[Itemsind].getClass().equals(ResolveNamesResponseMessageType.class)) Items[Itemsind].serialize(sb, "ResolveNamesResponseMessage", false);
          if(Items[Itemsind].getClass().equals(SyncFolderItemsResponseMessageType.class)) Items[Itemsind].serialize(sb, "SyncFolderItemsResponseMessage", false);
          // A plain ResponseMessageType is always written as DeleteItemResponseMessage.
          if(Items[Itemsind].getClass().equals(ResponseMessageType.class)) Items[Itemsind].serialize(sb, "DeleteItemResponseMessage", false);
          if(Items[Itemsind].getClass().equals(ExpandDLResponseMessageType.class)) Items[Itemsind].serialize(sb, "ExpandDLResponseMessage", false);
          if(Items[Itemsind].getClass().equals(FindFolderResponseMessageType.class)) Items[Itemsind].serialize(sb, "FindFolderResponseMessage", false);
          if(Items[Itemsind].getClass().equals(FolderInfoResponseMessageType.class)) Items[Itemsind].serialize(sb, "MoveFolderResponseMessage", false);
          if(Items[Itemsind].getClass().equals(SyncFolderHierarchyResponseMessageType.class)) Items[Itemsind].serialize(sb, "SyncFolderHierarchyResponseMessage", false);
          if(Items[Itemsind].getClass().equals(FindItemResponseMessageType.class)) Items[Itemsind].serialize(sb, "FindItemResponseMessage", false);     
          if(Items[Itemsind].getClass().equals(ConvertIdResponseMessageType.class)) Items[Itemsind].serialize(sb, "ConvertIdResponseMessage", false);          
         }         
        }
      }       
     }     
}

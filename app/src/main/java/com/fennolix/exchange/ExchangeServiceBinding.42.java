package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Binding class whose nested types write themselves as XML text into a StringBuilder and read
 * themselves back from an XmlPullParser. Each type writes attributes and child elements in
 * separate methods.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{

   /**
    * Constant names are turned into text for the Id attribute through mapEnumNames and read back
    * through convertObject. Renaming one changes what is written and what is accepted.
    */
   public enum DistinguishedFolderIdNameType
   {
      calendar,
      contacts,
      deleteditems,
      drafts,
      inbox,
      journal,
      notes,
      outbox,
      sentitems,
      tasks,
      msgfolderroot,
      publicfoldersroot,
      root,
      junkemail,
      searchfolders,
      voicemail
   }

   /**
    * The single constant is written by its name inside StandardGroupBy.
    */
   public enum StandardGroupByType
   {
      ConversationTopic
   }

   public enum BodyTypeResponseType
   {
      Best,
      HTML,
      Text
   }

   /**
    * Inner, non-static class, so an instance needs an enclosing ExchangeServiceBinding, as in
    * binding.new AttachmentResponseShapeType().
    */
   public class AttachmentResponseShapeType extends WSTypeBase implements IWSSerializable
   {
      public boolean IncludeMimeContent;
      public boolean IncludeMimeContentSpecified;
      public BodyTypeResponseType BodyType;
      public boolean BodyTypeSpecified;
      public BasePathToElementType AdditionalProperties[];

      public void serializeAttributes(StringBuilder sb)
      {
         super.serializeAttributes(sb);
      }

      public void serializeElements(StringBuilder sb)
      {
         super.serializeElements(sb);
         // Written only when the Specified flag is set, so false is sent explicitly as "false"
         // rather than left out.
         if (IncludeMimeContentSpecified) sb.append("<IncludeMimeContent>").append(IncludeMimeContent).append("</IncludeMimeContent>");
         // Needs both a value and the Specified flag. The enum constant name is written as is
         // (Best, HTML or Text), so renaming a constant changes the XML.
         if (BodyType!=null && BodyTypeSpecified) sb.append("<BodyType>").append(BodyType).append("</BodyType>");
         if (AdditionalProperties!=null)
            if (AdditionalProperties!=null)
            {
               sb.append("<AdditionalProperties>");
               for (int i=0;i<AdditionalProperties.length;i++)
               {
                  // The tag name is chosen by exact runtime class, not by instanceof, so an
                  // element of any other subclass writes nothing. A null element throws
                  // NullPointerException.
                  if (AdditionalProperties[i].getClass().equals(BasePathToElementType.class))
                     AdditionalProperties[i].serialize(sb, "Path", false);
                  if (AdditionalProperties[i].getClass().equals(PathToIndexedFieldType.class))
                     AdditionalProperties[i].serialize(sb, "IndexedFieldURI", false);
                  if (AdditionalProperties[i].getClass().equals(PathToExtendedFieldType.class))
                     AdditionalProperties[i].serialize(sb, "ExtendedFieldURI", false);
                  if (AdditionalProperties[i].getClass().equals(PathToUnindexedFieldType.class))
                     AdditionalProperties[i].serialize(sb, "FieldURI", false);
               }
               sb.append("</AdditionalProperties>");
            }
      }

      /**
       * Returns true when the parent has no children or its known children were read, and false
       * when moving the parser throws.
       */
      public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
      {
         boolean bResult = false;
         try
         {
            // move to the first child element, or finish at the parent's end tag
            if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
               while (true)
               {
                  String sCurrTag = xpp.getName();
                  int nTag = xpp.next();
                  String TagName = xpp.getName();
                  if (nTag==XmlPullParser.END_TAG && TagName==ParentNodeName)
                     return true;
                  if (nTag==XmlPullParser.START_TAG)
                     break;
               }
         }
         catch (Exception e)
         {
            return bResult;
         }
         // Base-class content is read only when exactly one flag is set. With both flags false,
         // only this class's own children are read.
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
         if (bAttributesOnly)
            bResult = true;
         else
         {
            ArrayList AdditionalPropertiesarray = new ArrayList();
            try
            {
               // Skips the child loop when the parser sits on the parent's empty start tag or on
               // its end tag.
               if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                  if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))
                  {
                     while(true)
                     {
                        String sCurrTag = xpp.getName();
                        int nCurrCurrDepth = xpp.getDepth();
                        if (xpp.getName().equals("IncludeMimeContent")) {
                           try
                           { String valstr = xpp.nextText();
                              // parseBoolean never throws. Any text other than "true", in any
                              // letter case, becomes false.
                              IncludeMimeContent = Boolean.parseBoolean(valstr);
                           }
                           catch (Exception e) {} }
                        else if (xpp.getName().equals("BodyType")) {
                           try
                           { String valstr = xpp.nextText();
                              // The target type is taken by reflection from the public field
                              // BodyType, so renaming the field makes this throw. The exception is
                              // swallowed and BodyType keeps its previous value.
                              BodyType = (BodyTypeResponseType)convertObject(valstr, getClass().getField("BodyType").getType());
                           }
                           catch (Exception e) {} }
                        else
                        {
                           // Path children may come wrapped in AdditionalProperties or as bare
                           // elements directly under the parent. Both go into the same list.
                           if (xpp.getName().equals("AdditionalProperties"))
                           {
                              sCurrTag = xpp.getName();
                              xpp.next();
                              while (true)
                              {
                                 // Any end tag stops this inner loop. Each path reader below must
                                 // therefore leave the parser on its own element before the next
                                 // call moves on.
                                 if (xpp.getName().equals(sCurrTag) || xpp.getEventType() == XmlPullParser.END_TAG)
                                    break;
                                 if (xpp.getName().equals("IndexedFieldURI") && xpp.getEventType() == XmlPullParser.START_TAG)
                                 {
                                    PathToIndexedFieldType AdditionalPropertiesvalue = new PathToIndexedFieldType();
                                    AdditionalPropertiesvalue.ParentTag = "IndexedFieldURI";
                                    AdditionalPropertiesvalue.deserialize(xpp, xpp.getName());
                                    AdditionalPropertiesarray.add(AdditionalPropertiesvalue);
                                 }
                                 if (xpp.getName().equals("ExtendedFieldURI") && xpp.getEventType() == XmlPullParser.START_TAG)
                                 {
                                    PathToExtendedFieldType AdditionalPropertiesvalue = new PathToExtendedFieldType();
                                    AdditionalPropertiesvalue.ParentTag = "ExtendedFieldURI";
                                    AdditionalPropertiesvalue.deserialize(xpp, xpp.getName());
                                    AdditionalPropertiesarray.add(AdditionalPropertiesvalue);
                                 }
                                 if (xpp.getName().equals("Path") && xpp.getEventType() == XmlPullParser.START_TAG)
                                 {
                                    BasePathToElementType AdditionalPropertiesvalue = new BasePathToElementType();
                                    AdditionalPropertiesvalue.ParentTag = "Path";
                                    AdditionalPropertiesvalue.deserialize(xpp, xpp.getName());
                                    AdditionalPropertiesarray.add(AdditionalPropertiesvalue);
                                 }
                                 if (xpp.getName().equals("FieldURI") && xpp.getEventType() == XmlPullParser.START_TAG)
                                 {
                                    PathToUnindexedFieldType AdditionalPropertiesvalue = new PathToUnindexedFieldType();
                                    AdditionalPropertiesvalue.ParentTag = "FieldURI";
                                    AdditionalPropertiesvalue.deserialize(xpp, xpp.getName());
                                    AdditionalPropertiesarray.add(AdditionalPropertiesvalue);
                                 }
                                 xpp.next();
                              }
                              // Steps past the AdditionalProperties end tag. The element that
                              // follows is then tested against the bare path names below, and any
                              // other name ends the outer loop.
                              xpp.next();
                           }
                           if (xpp.getName().equals("IndexedFieldURI"))
                           {
                              PathToIndexedFieldType AdditionalPropertiesvalue = new PathToIndexedFieldType();
                              AdditionalPropertiesvalue.ParentTag = "IndexedFieldURI";
                              AdditionalPropertiesvalue.deserialize(xpp, xpp.getName());
                              AdditionalPropertiesarray.add(AdditionalPropertiesvalue);
                           }
                           else if (xpp.getName().equals("ExtendedFieldURI"))
                           {
                              PathToExtendedFieldType AdditionalPropertiesvalue = new PathToExtendedFieldType();
                              AdditionalPropertiesvalue.ParentTag = "ExtendedFieldURI";
                              AdditionalPropertiesvalue.deserialize(xpp, xpp.getName());
                              AdditionalPropertiesarray.add(AdditionalPropertiesvalue);
                           }
                           else if (xpp.getName().equals("Path"))
                           {
                              BasePathToElementType AdditionalPropertiesvalue = new BasePathToElementType();
                              AdditionalPropertiesvalue.ParentTag = "Path";
                              AdditionalPropertiesvalue.deserialize(xpp, xpp.getName());
                              AdditionalPropertiesarray.add(AdditionalPropertiesvalue);
                           }
                           else if (xpp.getName().equals("FieldURI"))
                           {
                              PathToUnindexedFieldType AdditionalPropertiesvalue = new PathToUnindexedFieldType();
                              AdditionalPropertiesvalue.ParentTag = "FieldURI";
                              AdditionalPropertiesvalue.deserialize(xpp, xpp.getName());
                              AdditionalPropertiesarray.add(AdditionalPropertiesvalue);
                           }
                           else break;
                        }
                        // Advance only when the child reader left the parser off a start tag, or
                        // on the same start tag at the same depth. Otherwise the parser already
                        // sits on the next sibling's start tag, and calling next would skip that
                        // sibling.
                        if (xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nCurrCurrDepth == xpp.getDepth()))
                        {
                           // Stepping onto the parent's end tag ends the loop. Any other event,
                           // including text between children, loops again and is matched by name.
                           if (xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))
                           {
                           // maybe more elements…
                           continue;
                           }
                           else break;
                        }
                     }
                  }
               // An empty list leaves the field null rather than a zero-length array, so
               // serializeElements then writes no AdditionalProperties element at all.
               if (AdditionalPropertiesarray.size()>0)
                  AdditionalProperties=new BasePathToElementType[AdditionalPropertiesarray.size()];
               else AdditionalProperties=null;
               // Copies in the order read, so wrapped and bare path elements keep their document
               // order.
               for (int i =0; i < AdditionalPropertiesarray.size(); i ++)
               {
                  AdditionalProperties[i] = (BasePathToElementType) AdditionalPropertiesarray.get(i);
               }
               // Reached only when the parser raised no error. A parse error returns false and
               // leaves AdditionalProperties as it was, while fields read before the error stay
               // set.
               bResult = true;
            }
            catch (XmlPullParserException e)
            {
            }
            catch (IOException e)
            {
            }
         }
         return bResult;
      }
   }

   public class FolderIdType extends BaseFolderIdType implements IWSSerializable
   {
      public String Id;
      public String ChangeKey;

      public void serializeAttributes(StringBuilder sb)
      {
         super.serializeAttributes(sb);
         // Id and ChangeKey are each written only when non-null, single-quoted, with Id first.
         if (Id != null) sb.append(" Id").append("='").append(Id).append("'");
         if (ChangeKey != null) sb.append(" ChangeKey").append("='").append(ChangeKey).append("'");
      }

      public void serializeElements(StringBuilder sb)
      {
         super.serializeElements(sb);
      }

      public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
      {
         boolean bResult = false;
         try
         {
            // move to the first child element, or finish at the parent's end tag
            if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
               while (true)
               {
                  String sCurrTag = xpp.getName();
                  int nTag = xpp.next();
                  String TagName = xpp.getName();
                  if (nTag==XmlPullParser.END_TAG && TagName==ParentNodeName)
                     return true;
                  if (nTag==XmlPullParser.START_TAG)
                     break;
               }
         }
         catch (Exception e)
         {
            return bResult;
         }
         // Attributes are read unless only elements are requested, so a call with both flags false
         // reads them too.
         if (!bElementsOnly)
         {
            try
            { String attvalstr = xpp.getAttributeValue(null, "Id");
               // Uses reflection on the public field Id. If the field is renamed this throws, the
               // exception is swallowed and Id keeps its previous value.
               Id = (String)convertObject(attvalstr, getClass().getField("Id").getType());
            }
            catch (Exception e) {}
            try
            { String attvalstr = xpp.getAttributeValue(null, "ChangeKey");
               ChangeKey = (String)convertObject(attvalstr, getClass().getField("ChangeKey").getType());
            }
            catch (Exception e) {}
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
         if (bAttributesOnly)
            bResult = true;
         else
         {
            try
            {
               if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                  if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))
                  {
                     // this type has no child elements of its own to read
                     xpp.getName();
                     xpp.getDepth();
                  }
               // True whenever no XmlPullParserException occurs. The block above does not move the
               // parser.
               bResult = true;
            }
            catch (XmlPullParserException e)
            {
            }
         }
         return bResult;
      }
   }

   public class DistinguishedFolderIdType extends BaseFolderIdType implements IWSSerializable
   {
      public DistinguishedFolderIdNameType Id;
      public String ChangeKey;
      public EmailAddressType Mailbox;

      public void serializeAttributes(StringBuilder sb)
      {
         super.serializeAttributes(sb);
         // Id passes through mapEnumNames before being written, unlike ChangeKey, which is written
         // as is.
         if (Id != null) sb.append(" Id").append("='").append(mapEnumNames(Id.toString())).append("'");
         if (ChangeKey != null) sb.append(" ChangeKey").append("='").append(ChangeKey).append("'");
      }

      public void serializeElements(StringBuilder sb)
      {
         super.serializeElements(sb);
         if (Mailbox!=null)
            Mailbox.serialize(sb, "Mailbox", false);
      }

      public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
      {
         boolean bResult = false;
         try
         {
            // move to the first child element, or finish at the parent's end tag
            if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
               while (true)
               {
                  String sCurrTag = xpp.getName();
                  int nTag = xpp.next();
                  String TagName = xpp.getName();
                  if (nTag==XmlPullParser.END_TAG && TagName==ParentNodeName)
                     return true;
                  if (nTag==XmlPullParser.START_TAG)
                     break;
               }
         }
         catch (Exception e)
         {
            return bResult;
         }
         if (!bElementsOnly)
         {
            try
            { String attvalstr = xpp.getAttributeValue(null, "Id");
               // convertObject receives the enum type of field Id. Any exception is swallowed and
               // Id keeps its previous value.
               Id = (DistinguishedFolderIdNameType)convertObject(attvalstr, getClass().getField("Id").getType());
            }
            catch (Exception e) {}
            try
            { String attvalstr = xpp.getAttributeValue(null, "ChangeKey");
               ChangeKey = (String)convertObject(attvalstr, getClass().getField("ChangeKey").getType());
            }
            catch (Exception e) {}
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
         if (bAttributesOnly)
            bResult = true;
         else
         {
            try
            {
               if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                  if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))
                  {
                     while(true)
                     {
                        String sCurrTag = xpp.getName();
                        int nCurrCurrDepth = xpp.getDepth();
                        // Mailbox is the only known child, and the first element with any other
                        // name ends the loop.
                        if (xpp.getName().equals("Mailbox"))
                        {
                           EmailAddressType Mailboxvalue = new EmailAddressType();
                           Mailboxvalue.ParentTag = "Mailbox";
                                 Mailboxvalue.deserialize(xpp, xpp.getName());
                           // A repeated Mailbox element replaces the earlier one, so only the last
                           // is kept.
                           Mailbox = Mailboxvalue;
                        }
                        else break;
                        if (xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nCurrCurrDepth == xpp.getDepth()))
                        {
                           if (xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))
                           {
                           // maybe more elements…
                           continue;
                           }
                           else break;
                        }
                     }
                  }
               bResult = true;
            }
            catch (XmlPullParserException e)
            {
            }
            catch (IOException e)
            {
            }
         }
         return bResult;
      }
   }

   public class GroupByType extends BaseGroupByType implements IWSSerializable
   {
      public BasePathToElementType Item;
      public AggregateOnType AggregateOn;

      public void serializeAttributes(StringBuilder sb)
      {
         super.serializeAttributes(sb);
      }

      public void serializeElements(StringBuilder sb)
      {
         super.serializeElements(sb);
         if (Item != null)
         {
            // Unlike AdditionalProperties, a plain BasePathToElementType Item matches none of
            // these classes and writes nothing.
            if (Item.getClass().equals(PathToIndexedFieldType.class))
               Item.serialize(sb, "IndexedFieldURI", false);
            if (Item.getClass().equals(PathToExtendedFieldType.class))
               Item.serialize(sb, "ExtendedFieldURI", false);
            if (Item.getClass().equals(PathToUnindexedFieldType.class))
               Item.serialize(sb, "FieldURI", false);
         }
         // AggregateOn always comes after the Item element in the output.
         if (AggregateOn!=null)
            AggregateOn.serialize(sb, "AggregateOn", false);
      }

      public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
      {
         boolean bResult = false;
         try
         {
            // move to the first child element, or finish at the parent's end tag
            if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
               while (true)
               {
                  String sCurrTag = xpp.getName();
                  int nTag = xpp.next();
                  String TagName = xpp.getName();
                  if (nTag==XmlPullParser.END_TAG && TagName==ParentNodeName)
                     return true;
                  if (nTag==XmlPullParser.START_TAG)
                     break;
               }
         }
         catch (Exception e)
         {
            return bResult;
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
         if (bAttributesOnly)
            bResult = true;
         else
         {
            try
            {
               if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                  if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))
                  {
                     while(true)
                     {
                        String sCurrTag = xpp.getName();
                        int nCurrCurrDepth = xpp.getDepth();
                        // Every path element overwrites Item, so when several appear the last one
                        // read wins.
                        if (xpp.getName().equals("IndexedFieldURI"))
                        {
                           PathToIndexedFieldType Itemvalue = new PathToIndexedFieldType();
                           Itemvalue.ParentTag = "IndexedFieldURI";
                                 Itemvalue.deserialize(xpp, xpp.getName());
                           Item = Itemvalue;
                        }
                        else if (xpp.getName().equals("ExtendedFieldURI"))
                        {
                           PathToExtendedFieldType Itemvalue = new PathToExtendedFieldType();
                           Itemvalue.ParentTag = "ExtendedFieldURI";
                                 Itemvalue.deserialize(xpp, xpp.getName());
                           Item = Itemvalue;
                        }
                        else if (xpp.getName().equals("FieldURI"))
                        {
                           PathToUnindexedFieldType Itemvalue = new PathToUnindexedFieldType();
                           Itemvalue.ParentTag = "FieldURI";
                                 Itemvalue.deserialize(xpp, xpp.getName());
                           Item = Itemvalue;
                        }
                        else if (xpp.getName().equals("AggregateOn"))
                        {
                           AggregateOnType AggregateOnvalue = new AggregateOnType();
                           AggregateOnvalue.ParentTag = "AggregateOn";
                                 AggregateOnvalue.deserialize(xpp, xpp.getName());
                           AggregateOn = AggregateOnvalue;
                        }
                        else break;
                        if (xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nCurrCurrDepth == xpp.getDepth()))
                        {
                           if (xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))
                           {
                           // maybe more elements…
                           continue;
                           }
                           else break;
                        }
                     }
                  }
               bResult = true;
            }
            catch (XmlPullParserException e)
            {
            }
            catch (IOException e)
            {
            }
         }
         return bResult;
      }
   }

   public class DistinguishedGroupByType extends BaseGroupByType implements IWSSerializable
   {
      public StandardGroupByType StandardGroupBy;

      public void serializeAttributes(StringBuilder sb)
      {
         super.serializeAttributes(sb);
      }

      public void serializeElements(StringBuilder sb)
      {
         super.serializeElements(sb);
         // Written as the enum constant name, ConversationTopic being the only one.
         if (StandardGroupBy != null) sb.append("<StandardGroupBy>").append(StandardGroupBy).append("</StandardGroupBy>");
      }

      public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
      {
         boolean bResult = false;
         try
         {
            // move to the first child element, or finish at the parent's end tag
            if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
               while (true)
               {
                  String sCurrTag = xpp.getName();
                  int nTag = xpp.next();
                  String TagName = xpp.getName();
                  if (nTag==XmlPullParser.END_TAG && TagName==ParentNodeName)
                     return true;
                  if (nTag==XmlPullParser.START_TAG)
                     break;
               }
         }
         catch (Exception e)
         {
            return bResult;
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
         if (bAttributesOnly)
            bResult = true;
         else
         {
            try
            {
               if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName))
                  if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))
                  {
                     while(true)
                     {
                        String sCurrTag = xpp.getName();
                        int nCurrCurrDepth = xpp.getDepth();
                        if (xpp.getName().equals("StandardGroupBy")) {
                           try
                           { String valstr = xpp.nextText();
                              // Any exception from reading or converting is swallowed and
                              // StandardGroupBy keeps its previous value.
                              StandardGroupBy = (StandardGroupByType)convertObject(valstr, getClass().getField("StandardGroupBy").getType());
                           }
                           catch (Exception e) {} }
                        else break;
                        if (xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nCurrCurrDepth == xpp.getDepth()))
                        {
                           if (xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))
                           {
                           // maybe more elements…
                           continue;
                           }
                           else break;
                        }
                     }
                  }
               bResult = true;
            }
            catch (XmlPullParserException e)
            {
            }
            catch (IOException e)
            {
            }
         }
         return bResult;
      }
   }
}

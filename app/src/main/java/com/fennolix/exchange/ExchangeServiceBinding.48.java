package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**  
* Exchange Web Services proxy together with its request and response types.
*/
public class ExchangeServiceBinding extends WebServiceProxyBase {


    /** How deep a folder search goes.*/
    public enum FolderQueryTraversalType  { Shallow, Deep, SoftDeleted, }

    /** 
    *  Specifies the options available for sending meeting updates for a calendar item update operation.
    */
    public enum CalendarItemUpdateOperationType  { 
        /**
         * Constant names go out through toString() and mapEnumNames, so renaming a constant
         * changes the text sent.
         */
        SendToNone, 
        SendOnlyToAll, 
        SendOnlyToChanged, 
        SendToAllAndSaveCopy, 
        SendToChangedAndSaveCopy, }

    /** Specifies how changes to the target object are handled during an update operation.*/
    public enum ConflictResolutionType  { 
        /**
         * The constant name is what serializeAttributes writes, so renaming one changes the
         * attribute value sent.
         */
        NeverOverwrite, 
        AutoResolve, 
        AlwaysOverwrite, }

    /** Specifies how the item in an update operation is saved and/or sent.*/
    public enum MessageDispositionType  { 
        /** The item is saved but not sent.*/
        SaveOnly, 
        /** The item is sent but is not saved.*/
        SendOnly, 

        /** The item is saved and sent.*/
        SendAndSaveCopy, } 

    /**
     * FindFolder request. It adds a Traversal attribute and the FolderShape, paging view,
     * Restriction and ParentFolderIds elements to the base request fields.
     */
    public class FindFolderType extends BaseRequestType  implements IWSSerializable {

        /** The traversal type.*/
        public FolderQueryTraversalType Traversal;

        /** The shape of the returned folders.*/
        public FolderResponseShapeType FolderShape;

        /**
         * Paging view. Only IndexedPageViewType and FractionalPageViewType instances are written.
         */
        public BasePagingType Item;
        public RestrictionType Restriction;

        /** The folders to search in.*/
        public BaseFolderIdType[] ParentFolderIds;

        /**
         * Base attributes go first so they lead the attribute list in the start tag.
         */
        @Override
        public void serializeAttributes(StringBuilder sb) {
            //serialize base attributes
            super.serializeAttributes(sb);
            
            // Written only when set, so a null Traversal leaves the attribute out.
            if (Traversal !=null)
                sb.append(" Traversal").append("='").append(mapEnumNames(Traversal.toString())).append("'");
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            //serialize base type
            super.serializeElements(sb);
            // Emission order is the base elements, then FolderShape, paging view, Restriction and
            // ParentFolderIds. Moving a block changes the element sequence sent.
            if (FolderShape !=null) {
                //FolderResponseShapeType
                FolderShape.serialize(sb,"m:FolderShape",false);
            }
            if (Item != null) {
                // The paging view is chosen by exact runtime class, and the element name tells the
                // server which kind it is. A subclass of either view type, or any other
                // BasePagingType, writes nothing.
                if (Item.getClass().equals(IndexedPageViewType.class))
                    Item.serialize(sb,"m:IndexedPageFolderView",false);
                if (Item.getClass().equals(FractionalPageViewType.class))
                    Item.serialize(sb,"m:FractionalPageFolderView",false);
            }
            if (Restriction !=null) {
                //RestrictionType
                Restriction.serialize(sb,"m:Restriction",false);
            }
            // The wrapper is written for any non-null array, so a zero-length array gives an empty
            // ParentFolderIds element. Every entry must be non-null, because getClass() is called
            // on it.
            if (ParentFolderIds !=null && ParentFolderIds !=null) {
                //array of BaseFolderIdType
                sb.append("<m:ParentFolderIds>");
                for (int i = 0; i < ParentFolderIds.length; i++) {
                    // This is an exact class match. An id of any other class is skipped silently
                    // while the wrapper is still written.
                    if (ParentFolderIds[i].getClass().equals(FolderIdType.class))
                        ParentFolderIds[i].serialize(sb,"FolderId",false);
                    if (ParentFolderIds[i].getClass().equals(DistinguishedFolderIdType.class))
                        ParentFolderIds[i].serialize(sb,"DistinguishedFolderId",false);
                }
                sb.append("</m:ParentFolderIds>");
            }
        }

        /**
         * Reads this element in parts chosen by the flags: bAttributesOnly reads attributes only,
         * bElementsOnly reads child elements only. The base class is consulted only when one of
         * the two flags is set. Returns false on a parse failure; fields read before the failure
         * keep their values.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            //make sure we are on the correct tag
            try {
                //if this is called from a parent tag, the current tag is still the parent, so skip
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    // Moves from this element's start tag to its first child start tag. If the
                    // element closes first it has no children, and the method returns true before
                    // any attribute below is read.
                    int tagType; //skip stuff until this tag is closed
                    while (true) {
                         tagType = xpp.next();
                         String TagName = xpp.getName();
                         if (tagType == XmlPullParser.END_TAG && TagName==ParentNodeName)
                             return true; //we skipped until the end
                         else if (tagType == XmlPullParser.START_TAG)
                             break; //we skipped to another tag (should happen) so continue
                     }
                }
            }
            catch (Exception e) {
                // Any exception while positioning fails the whole read, including a call on a null
                // tag name.
                return false;
            }
            //1. deserialize all attributes
            if (!bElementsOnly) {
                // Attributes are read from whatever start tag the parser is on now. This element's
                // own attributes therefore need a call with bAttributesOnly set, made while still
                // on its start tag.
                try {
                    String attvalstr = xpp.getAttributeValue(null,"Traversal");
                    // The field is looked up by name through reflection. Renaming Traversal makes
                    // getField throw, the empty catch swallows it, and the attribute is then
                    // ignored. A missing attribute hands a null string to convertObject, and any
                    // failure leaves Traversal as it was.
                    Traversal = (FolderQueryTraversalType) convertObject(attvalstr,getClass().getField("Traversal").getType());
                } catch (Exception e2) {
                }
            }
            //2. deserialize base attributes
            if (bAttributesOnly) {
                // Base attributes come from the same start tag, and reading attributes does not
                // move the parser, so the order against step 1 does not matter.
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,bAttributesOnly,false);
                if (!bBaseDeserialized)
                    return false;
            }
            else if (bElementsOnly) {
                // Base elements are read first. They must leave the parser on the first element
                // this type owns, since the loop below starts from the current position.
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,false,bElementsOnly);
                if (!bBaseDeserialized)
                    return false;
            }

            //3. deserialize elements
            if (!bAttributesOnly) {
                try {
                    // Collects folder ids from both the wrapped and the bare form across all
                    // passes. The array is built only once the loop ends.
                    ArrayList ParentFolderIdsarray = new ArrayList ();

                    //if this is an empty tag, skip
                    if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ;
                    else {
                        //if this is our end tag, skip
                        if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) ;
                        else {
                            //read until your end tag
                            while (true) {
                                // sCurrTag and nDepth record where this pass started. The check
                                // after the branches uses them to tell whether the child reader
                                // already moved onto the next sibling's start tag. If it did, the
                                // parser must not be advanced again, or that sibling would be
                                // skipped.
                                String sCurrTag = xpp.getName();
                                int nDepth = xpp.getDepth();
                                if (xpp.getName().equals("FolderShape")) {
                                    FolderResponseShapeType FolderShapevalue = new FolderResponseShapeType();
                                    FolderShapevalue.ParentTag = "FolderShape";
                                    FolderShapevalue.deserialize(xpp,xpp.getName());
                                    FolderShape = FolderShapevalue;
                                }
                                else if (xpp.getName().equals("IndexedPageFolderView")) {
                                    IndexedPageViewType Itemvalue = new IndexedPageViewType();
                                    Itemvalue.ParentTag = "IndexedPageFolderView";
                                    // The child reader is given its own tag name. It may stop on
                                    // its end tag or on the next sibling start tag, and the check
                                    // after the branches handles both.
                                    Itemvalue.deserialize(xpp,xpp.getName());
                                    Item = Itemvalue;
                                }
                                else if (xpp.getName().equals("FractionalPageFolderView")) {
                                    FractionalPageViewType Itemvalue = new FractionalPageViewType();
                                    Itemvalue.ParentTag = "FractionalPageFolderView";
                                    Itemvalue.deserialize(xpp,xpp.getName());
                                    Item = Itemvalue;
                                }
                                else if (xpp.getName().equals("Restriction")) {
                                    RestrictionType Restrictionvalue = new RestrictionType();
                                    Restrictionvalue.ParentTag = "Restriction";
                                    Restrictionvalue.deserialize(xpp,xpp.getName());
                                    Restriction = Restrictionvalue;
                                }
                                else {
                                    //array of BaseFolderIdType
                                    if (xpp.getName().equals("ParentFolderIds")) {
                                        //loop through array until final tag
                                        sCurrTag = xpp.getName();
                                        // Steps past the wrapper start tag. Events with other
                                        // names inside the wrapper are skipped one at a time by
                                        // the next() at the end of the inner loop.
                                        xpp.next();
                                        // Any end tag stops the scan, so each id reader must leave
                                        // the parser on its own end tag and not inside its
                                        // children.
                                        while (!(xpp.getName().equals(sCurrTag)) && xpp.getEventType() != XmlPullParser.END_TAG) {
                                            if (xpp.getName().equals("FolderId") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                                FolderIdType ParentFolderIdsvalue = new FolderIdType();
                                                ParentFolderIdsvalue.ParentTag = "FolderId";
                                                ParentFolderIdsvalue.deserialize(xpp,xpp.getName());
                                                ParentFolderIdsarray.add(ParentFolderIdsvalue);
                                            }
                                            if (xpp.getName().equals("DistinguishedFolderId") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                                DistinguishedFolderIdType ParentFolderIdsvalue = new DistinguishedFolderIdType();
                                                ParentFolderIdsvalue.ParentTag = "DistinguishedFolderId";
                                                ParentFolderIdsvalue.deserialize(xpp,xpp.getName());
                                                ParentFolderIdsarray.add(ParentFolderIdsvalue);
                                            }
                                            xpp.next();
                                        }
                                        // Steps past the wrapper end tag so the bare-item check
                                        // below sees the following sibling.
                                        xpp.next();
                                    }
                                    //array items may also appear without the wrapper tag
                                    if (xpp.getName().equals("FolderId")) {
                                        //read until end tag
                                        FolderIdType ParentFolderIdsvalue = new FolderIdType();
                                        ParentFolderIdsvalue.ParentTag = "FolderId";
                                        ParentFolderIdsvalue.deserialize(xpp,xpp.getName());
                                        ParentFolderIdsarray.add(ParentFolderIdsvalue);
                                    }
                                    else {
                                        // An element that is neither a known field nor a folder id
                                        // ends the loop, leaving the parser on that tag for the
                                        // caller.
                                        if (xpp.getName().equals("DistinguishedFolderId")) {
                                            //read until end tag
                                            DistinguishedFolderIdType ParentFolderIdsvalue = new DistinguishedFolderIdType();
                                            ParentFolderIdsvalue.ParentTag = "DistinguishedFolderId";
                                            ParentFolderIdsvalue.deserialize(xpp,xpp.getName());
                                            ParentFolderIdsarray.add(ParentFolderIdsvalue);
                                        }
                                        else
                                            break;
                                    }
                                }

                                //already on the start tag of another element, read it on the next pass
                                if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                    continue;

                                //skip the End Tag to the next start tag, or the parent end tag
                                xpp.next();

                                //if the parent tag is closed, break out of here
                                if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) 
                                    break;
                            }
                        }
                    }

                    // With no ids found the field becomes null, not an empty array. Serializing
                    // the object again then writes no ParentFolderIds wrapper at all.
                    if (ParentFolderIdsarray.size() > 0) {
                        ParentFolderIds = new BaseFolderIdType[ParentFolderIdsarray.size()];
                        for (int i = 0; i < ParentFolderIdsarray.size(); i++) {
                            ParentFolderIds[i] = (BaseFolderIdType)(ParentFolderIdsarray.get(i));
                        }
                    }
                    else
                        ParentFolderIds = null;
                } catch (XmlPullParserException e1) {
                    // A parse failure returns false, but fields already set by earlier passes keep
                    // their values.
                    return false;
                } catch (IOException e2) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Response with no fields of its own; everything comes from BaseResponseMessageType.
     */
    public class FindFolderResponseType extends BaseResponseMessageType  implements IWSSerializable {

        @Override
        public void serializeAttributes(StringBuilder sb) {
            //serialize base tag
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            //serialize base type
            super.serializeElements(sb);
        }

        /**
         * Only positions the parser and delegates to the base class. On a childless element it
         * returns true before the base is read.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            //make sure we are on the correct tag
            try {
                //if this is called from a parent tag, the current tag is still the parent, so skip
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    int tagType; //skip stuff until this tag is closed
                    while (true) {
                         tagType = xpp.next();
                         String TagName = xpp.getName();
                         if (tagType == XmlPullParser.END_TAG && TagName==ParentNodeName)
                             return true; //we skipped until the end
                         else if (tagType == XmlPullParser.START_TAG)
                             break; //we skipped to another tag (should happen) so continue
                     }
                }
            }
            catch (Exception e) {
                return false;
            }
            //1. no attributes of its own

            //2. deserialize base attributes
            if (bAttributesOnly) {
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,bAttributesOnly,false);
                if (!bBaseDeserialized)
                    return false;
            }
            else if (bElementsOnly) {
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,false,bElementsOnly);
                if (!bBaseDeserialized)
                    return false;
            }

            //3. deserialize elements
            if (!bAttributesOnly) {
                try {
                    //if this is an empty tag, skip
                    if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ;
                    else {
                        //if this is our end tag, skip
                        if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) ;
                        else {
                            //this type has no elements of its own to read
                            String sCurrTag = xpp.getName();
                            int nDepth = xpp.getDepth();
                        }
                    }
                } catch (XmlPullParserException e1) {
                   return false;
                }
            }
            return true;
        }
    }

    /**
     * UpdateItem request. It has three optional enum attributes and the SavedItemFolderId and
     * ItemChanges elements.
     */
    public class UpdateItemType extends BaseRequestType  implements IWSSerializable {

        public ItemChangeType[] ItemChanges;

        /** Folder the saved item goes to.*/
        public TargetFolderIdType SavedItemFolderId;

        /** Specifies how changes to the target object are handled during an update operation.*/
        public ConflictResolutionType ConflictResolution;

        /** Specifies how the item in an update operation is saved and/or sent.*/
        public MessageDispositionType MessageDisposition;
        /**
         * serializeAttributes does not read this flag. MessageDisposition is written whenever it
         * is non-null.
         */
        public boolean MessageDispositionSpecified;

        /** Defines when meeting update messages are sent during an update operation on a calendar item.*/
        public CalendarItemUpdateOperationType SendMeetingInvitationsOrCancellations;
        /**
         * serializeAttributes does not read this flag either. The attribute is written whenever
         * SendMeetingInvitationsOrCancellations is non-null.
         */
        public boolean SendMeetingInvitationsOrCancellationsSpecified;

        @Override
        public void serializeAttributes(StringBuilder sb) {
            //serialize base attributes
            super.serializeAttributes(sb);
            
            // Each attribute is written only when its field is non-null.
            if (ConflictResolution !=null)
                sb.append(" ConflictResolution").append("='").append(mapEnumNames(ConflictResolution.toString())).append("'");
            if (MessageDisposition !=null)
                sb.append(" MessageDisposition").append("='").append(mapEnumNames(MessageDisposition.toString())).append("'");
            if (SendMeetingInvitationsOrCancellations !=null)
                sb.append(" SendMeetingInvitationsOrCancellations").append("='").append(mapEnumNames(SendMeetingInvitationsOrCancellations.toString())).append("'");
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            //serialize base type
            super.serializeElements(sb);
            // SavedItemFolderId goes before ItemChanges in the emitted body.
            if (SavedItemFolderId !=null) {
                //TargetFolderIdType
                SavedItemFolderId.serialize(sb,"m:SavedItemFolderId",false);
            }
            // The wrapper is written for any non-null array, empty or not, and each entry must be
            // non-null.
            if (ItemChanges !=null && ItemChanges !=null) {
                //array of ItemChangeType
                sb.append("<m:ItemChanges>");
                for (int i = 0; i < ItemChanges.length; i++) {
                    // Only entries whose class is exactly ItemChangeType are written; subclasses
                    // are dropped.
                    if (ItemChanges[i].getClass().equals(ItemChangeType.class))
                        ItemChanges[i].serialize(sb,"ItemChange",false);
                }
                sb.append("</m:ItemChanges>");
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            //make sure we are on the correct tag
            try {
                //if this is called from a parent tag, the current tag is still the parent, so skip
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    int tagType; //skip stuff until this tag is closed
                    while (true) {
                         tagType = xpp.next();
                         String TagName = xpp.getName();
                         if (tagType == XmlPullParser.END_TAG && TagName==ParentNodeName)
                             return true; //we skipped until the end
                         else if (tagType == XmlPullParser.START_TAG)
                             break; //we skipped to another tag (should happen) so continue
                     }
                }
            }
            catch (Exception e) {
                return false;
            }
            //1. deserialize all attributes
            if (!bElementsOnly) {
                try {
                    String attvalstr = xpp.getAttributeValue(null,"ConflictResolution");
                    // The field is found by name through reflection. A renamed field throws, the
                    // exception is swallowed and the attribute is ignored.
                    ConflictResolution = (ConflictResolutionType) convertObject(attvalstr,getClass().getField("ConflictResolution").getType());
                } catch (Exception e2) {
                }
                try {
                    String attvalstr = xpp.getAttributeValue(null,"MessageDisposition");
                    MessageDisposition = (MessageDispositionType) convertObject(attvalstr,getClass().getField("MessageDisposition").getType());
                } catch (Exception e2) {
                }
                try {
                    String attvalstr = xpp.getAttributeValue(null,"SendMeetingInvitationsOrCancellations");
                    SendMeetingInvitationsOrCancellations = (CalendarItemUpdateOperationType) convertObject(attvalstr,getClass().getField("SendMeetingInvitationsOrCancellations").getType());
                } catch (Exception e2) {
                }
            }
            //2. deserialize base attributes
            if (bAttributesOnly) {
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,bAttributesOnly,false);
                if (!bBaseDeserialized)
                    return false;
            }
            else if (bElementsOnly) {
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,false,bElementsOnly);
                if (!bBaseDeserialized)
                    return false;
            }

            //3. deserialize elements
            if (!bAttributesOnly) {
                try {
                    ArrayList ItemChangesarray = new ArrayList ();

                    //if this is an empty tag, skip
                    if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ;
                    else {
                        //if this is our end tag, skip
                        if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) ;
                        else {
                            //read until your end tag
                            while (true) {
                                String sCurrTag = xpp.getName();
                                int nDepth = xpp.getDepth();
                                if (xpp.getName().equals("SavedItemFolderId")) {
                                    TargetFolderIdType SavedItemFolderIdvalue = new TargetFolderIdType();
                                    SavedItemFolderIdvalue.ParentTag = "SavedItemFolderId";
                                    SavedItemFolderIdvalue.deserialize(xpp,xpp.getName());
                                    SavedItemFolderId = SavedItemFolderIdvalue;
                                }
                                else {
                                    //array of ItemChangeType
                                    if (xpp.getName().equals("ItemChanges")) {
                                        //loop through array until final tag
                                        sCurrTag = xpp.getName();
                                        xpp.next();
                                        // Same scan as for folder ids: it stops at the first end
                                        // tag, so each ItemChange reader must leave the parser on
                                        // its own end tag.
                                        while (!(xpp.getName().equals(sCurrTag)) && xpp.getEventType() != XmlPullParser.END_TAG) {
                                            if (xpp.getName().equals("ItemChange") && xpp.getEventType() == XmlPullParser.START_TAG) {
                                                ItemChangeType ItemChangesvalue = new ItemChangeType();
                                                ItemChangesvalue.ParentTag = "ItemChange";
                                                ItemChangesvalue.deserialize(xpp,xpp.getName());
                                                ItemChangesarray.add(ItemChangesvalue);
                                            }
                                            xpp.next();
                                        }
                                        xpp.next();
                                    }
                                    //array items may also appear without the wrapper tag
                                    if (xpp.getName().equals("ItemChange")) {
                                        //read until end tag
                                        ItemChangeType ItemChangesvalue = new ItemChangeType();
                                        ItemChangesvalue.ParentTag = "ItemChange";
                                        ItemChangesvalue.deserialize(xpp,xpp.getName());
                                        ItemChangesarray.add(ItemChangesvalue);
                                    }
                                    else
                                        break;
                                }

                                //already on the start tag of another element, read it on the next pass
                                if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                    continue;

                                //skip the End Tag to the next start tag, or the parent end tag
                                xpp.next();

                                //if the parent tag is closed, break out of here
                                if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) 
                                    break;
                            }
                        }
                    }

                    // When no changes are found, ItemChanges is left null rather than empty.
                    if (ItemChangesarray.size() > 0) {
                        ItemChanges = new ItemChangeType[ItemChangesarray.size()];
                        for (int i = 0; i < ItemChangesarray.size(); i++) {
                            ItemChanges[i] = (ItemChangeType)(ItemChangesarray.get(i));
                        }
                    }
                    else
                        ItemChanges = null;
                } catch (XmlPullParserException e1) {
                    return false;
                } catch (IOException e2) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Like FindFolderResponseType, this adds nothing to its base.
     */
    public class UpdateItemResponseType extends BaseResponseMessageType  implements IWSSerializable {

        @Override
        public void serializeAttributes(StringBuilder sb) {
            //serialize base tag
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            //serialize base type
            super.serializeElements(sb);
        }

        /**
         * Only positions the parser and delegates to the base class. On a childless element it
         * returns true before the base is read.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            //make sure we are on the correct tag
            try {
                //if this is called from a parent tag, the current tag is still the parent, so skip
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    int tagType; //skip stuff until this tag is closed
                    while (true) {
                         tagType = xpp.next();
                         String TagName = xpp.getName();
                         if (tagType == XmlPullParser.END_TAG && TagName==ParentNodeName)
                             return true; //we skipped until the end
                         else if (tagType == XmlPullParser.START_TAG)
                             break; //we skipped to another tag (should happen) so continue
                     }
                }
            }
            catch (Exception e) {
                return false;
            }
            //1. no attributes of its own

            //2. deserialize base attributes
            if (bAttributesOnly) {
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,bAttributesOnly,false);
                if (!bBaseDeserialized)
                    return false;
            }
            else if (bElementsOnly) {
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,false,bElementsOnly);
                if (!bBaseDeserialized)
                    return false;
            }

            //3. deserialize elements
            if (!bAttributesOnly) {
                try {
                    //if this is an empty tag, skip
                    if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ;
                    else {
                        //if this is our end tag, skip
                        if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) ;
                        else {
                            //this type has no elements of its own to read
                            String sCurrTag = xpp.getName();
                            int nDepth = xpp.getDepth();
                        }
                    }
                } catch (XmlPullParserException e1) {
                   return false;
                }
            }
            return true;
        }
    }

    /**
     * Unsubscribe request carrying a single SubscriptionId element and no attributes of its own.
     */
    public class UnsubscribeType extends BaseRequestType  implements IWSSerializable {

        public String SubscriptionId;

        @Override
        public void serializeAttributes(StringBuilder sb) {
            //serialize base attributes
            super.serializeAttributes(sb);
            
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            //serialize base type
            super.serializeElements(sb);
            // The ampersand is replaced first so the ampersands added for the angle brackets are
            // not escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes need no
            // escaping inside element text.
            if (SubscriptionId !=null) {
                //string, escaped for XML
                sb.append("<m:SubscriptionId>").append(SubscriptionId.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</m:SubscriptionId>");
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            //make sure we are on the correct tag
            try {
                //if this is called from a parent tag, the current tag is still the parent, so skip
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    int tagType; //skip stuff until this tag is closed
                    while (true) {
                         tagType = xpp.next();
                         String TagName = xpp.getName();
                         if (tagType == XmlPullParser.END_TAG && TagName==ParentNodeName)
                             return true; //we skipped until the end
                         else if (tagType == XmlPullParser.START_TAG)
                             break; //we skipped to another tag (should happen) so continue
                     }
                }
            }
            catch (Exception e) {
                return false;
            }
            //1. no attributes of its own

            //2. deserialize base attributes
            if (bAttributesOnly) {
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,bAttributesOnly,false);
                if (!bBaseDeserialized)
                    return false;
            }
            else if (bElementsOnly) {
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,false,bElementsOnly);
                if (!bBaseDeserialized)
                    return false;
            }

            //3. deserialize elements
            if (!bAttributesOnly) {
                try {
                    //if this is an empty tag, skip
                    if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ;
                    else {
                        //if this is our end tag, skip
                        if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) ;
                        else {
                            //read until your end tag
                            while (true) {
                                String sCurrTag = xpp.getName();
                                int nDepth = xpp.getDepth();
                                // Any other element ends the loop and is left for the caller.
                                if (xpp.getName().equals("SubscriptionId")) {
                                    try {
                                        // nextText() reads the text and leaves the parser on the
                                        // SubscriptionId end tag, so the next() below moves to the
                                        // sibling or to the parent end tag. An empty element
                                        // yields an empty string, and a conversion failure leaves
                                        // SubscriptionId unchanged.
                                        String valstr = xpp.nextText();
                                        SubscriptionId = (String) convertObject(valstr,getClass().getField("SubscriptionId").getType());
                                    } catch (Exception e) {
                                    }
                                }
                                else
                                    break;

                                //already on the start tag of another element, read it on the next pass
                                if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
                                    continue;

                                //skip the End Tag to the next start tag, or the parent end tag
                                xpp.next();

                                //if the parent tag is closed, break out of here
                                if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) 
                                    break;
                            }
                        }
                    }
                } catch (XmlPullParserException e1) {
                   return false;
                } catch (IOException e2) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Like FindFolderResponseType, this adds nothing to its base.
     */
    public class UnsubscribeResponseType extends BaseResponseMessageType  implements IWSSerializable {

        @Override
        public void serializeAttributes(StringBuilder sb) {
            //serialize base tag
            super.serializeAttributes(sb);
        }

        @Override
        public void serializeElements(StringBuilder sb) {
            //serialize base type
            super.serializeElements(sb);
        }

        /**
         * Only positions the parser and delegates to the base class. On a childless element it
         * returns true before the base is read.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
            //make sure we are on the correct tag
            try {
                //if this is called from a parent tag, the current tag is still the parent, so skip
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
                    int tagType; //skip stuff until this tag is closed
                    while (true) {
                         tagType = xpp.next();
                         String TagName = xpp.getName();
                         if (tagType == XmlPullParser.END_TAG && TagName==ParentNodeName)
                             return true; //we skipped until the end
                         else if (tagType == XmlPullParser.START_TAG)
                             break; //we skipped to another tag (should happen) so continue
                     }
                }
            }
            catch (Exception e) {
                return false;
            }
            //1. no attributes of its own

            //2. deserialize base attributes
            if (bAttributesOnly) {
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,bAttributesOnly,false);
                if (!bBaseDeserialized)
                    return false;
            }
            else if (bElementsOnly) {
                boolean bBaseDeserialized = super.deserialize(xpp,ParentNodeName,false,bElementsOnly);
                if (!bBaseDeserialized)
                    return false;
            }

            //3. deserialize elements
            if (!bAttributesOnly) {
                try {
                    //if this is an empty tag, skip
                    if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ;
                    else {
                        //if this is our end tag, skip
                        if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) ;
                        else {
                            //this type has no elements of its own to read
                            String sCurrTag = xpp.getName();
                            int nDepth = xpp.getDepth();
                        }
                    }
                } catch (XmlPullParserException e1) {
                   return false;
                }
            }
            return true;
        }
    }

}

package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The types below are inner (non-static) classes, so each instance needs an enclosing binding.
 * SearchParametersType uses it for mapEnumNames.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {
    public enum SearchFolderTraversalType {
        Shallow,
        Deep,
    }
    /**
     * Traversal is written as an XML attribute, and Restriction and BaseFolderIds as child
     * elements, in that order.
     */
    public class SearchParametersType extends WSTypeBase implements IWSSerializable
    {
        public RestrictionType Restriction;
        public BaseFolderIdType[] BaseFolderIds;
        public SearchFolderTraversalType Traversal;
        public boolean TraversalSpecified;

        public SearchParametersType()
        {
        }

        @Override
        public void serializeAttributes(StringBuilder sb)
        {
            super.serializeAttributes(sb);
            // The attribute is emitted whenever Traversal is non-null. TraversalSpecified is not
            // consulted, so set Traversal to null to omit the attribute.
            if(Traversal!=null)
                sb.append(" Traversal").append("='").append(ExchangeServiceBinding.this.mapEnumNames(Traversal.toString())).append("'");
        }

        @Override
        public void serializeElements(StringBuilder sb)
        {
            super.serializeElements(sb);
            if(Restriction!=null)
                Restriction.serialize(sb, "Restriction",false);
            // Each entry is written according to its exact runtime class. Only FolderIdType and
            // DistinguishedFolderIdType produce output, any other subclass of BaseFolderIdType is
            // skipped, and the wrapper is still written even if it ends up empty. Entries must be
            // non-null, since getClass() is called on each one.
            if(BaseFolderIds!=null) {
                if (BaseFolderIds != null) {
                    sb.append("<BaseFolderIds>");
                    for (int i = 0; i < BaseFolderIds.length; i++) {
                        if(BaseFolderIds[i].getClass().equals(FolderIdType.class))
                            BaseFolderIds[i].serialize(sb, "FolderId",false);
                        if(BaseFolderIds[i].getClass().equals(DistinguishedFolderIdType.class))
                            BaseFolderIds[i].serialize(sb, "DistinguishedFolderId",false);
                    }
                    sb.append("</BaseFolderIds>");
                }
            }
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            boolean result = false;
            try {
                try {
                    // Advance from the parent start tag to its first child start tag, skipping any
                    // events in between. Reaching the parent's end tag first means the element has
                    // no children, and nothing is assigned.
                    if (!bAttributesOnly) {
                        if (xpp.getName().equals(ParentNodeName)) {
                            String CurrTag = xpp.getName();
                            int tagType;
                            while (true) {
                                tagType = xpp.next();
                                String TagName = xpp.getName();
                                if (tagType == XmlPullParser.END_TAG) {
                                    if (TagName == ParentNodeName) {
                                        return true;
                                    }
                                }
                                if (tagType == XmlPullParser.START_TAG) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while advancing, including one from a missing tag name, makes
                    // the whole call return false.
                    return false;
                }
                {
                    if (!bElementsOnly) {
                        try {
                            // In attributes-only mode the parser has not moved, so the attribute
                            // is read from the parent tag. A lookup or conversion exception is
                            // ignored, and Traversal keeps its earlier value.
                            String attvalstr = xpp.getAttributeValue(null, "Traversal");
                            Traversal = (SearchFolderTraversalType) convertObject(attvalstr, this.getClass().getField("Traversal").getType());
                        }catch (Exception ex){}
                    }
                    // The base class is consulted only in the two single-purpose modes. With both
                    // flags false, its attributes and elements are not read.
                    if(bAttributesOnly)
                    {
                        boolean b = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                        if(!b){
                            return false;
                        }
                    }
                    else if(bElementsOnly == true)
                    {
                        boolean b = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                        if(!b){
                            return false;
                        }
                    }
                    // Folder ids are collected from both the wrapped form and from bare FolderId
                    // or DistinguishedFolderId children, in document order.
                    ArrayList BaseFolderIdsarray = new ArrayList();
                    if (bAttributesOnly == false) {
                        // There is nothing to read when the parent is a self-closing tag or the
                        // parser already sits on the parent's end tag.
                        if (!((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() == true) && xpp.getName().equals(ParentNodeName))) {
                            if ((xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName))) {
                                do {
                                    String sCurrTag = xpp.getName();
                                    // The tag name and depth are recorded before dispatch so the
                                    // check after dispatch can tell whether a nested deserializer
                                    // already stopped on the next sibling.
                                    int nDepth = xpp.getDepth();
                                    if (xpp.getName().equals("Restriction")) {
                                        RestrictionType Restrictionvalue = new RestrictionType();
                                        Restrictionvalue.ParentTag = "Restriction";
                                        Restrictionvalue.deserialize(xpp, xpp.getName());
                                        Restriction = Restrictionvalue;
                                    } else {
                                        if(xpp.getName().equals("BaseFolderIds"))
                                        {
                                            String LocalTag = xpp.getName();
                                            //BaseFolderIds
                                            xpp.next();
                                            // Scans the wrapper's children until an end tag, or a
                                            // tag with the wrapper's name, is current. The next()
                                            // after the loop steps past that tag.
                                            while(true)
                                            {
                                                if( xpp.getName().equals(LocalTag)||xpp.getEventType()==xpp.END_TAG)
                                                    break;

                                                if(xpp.getName().equals("FolderId") && xpp.getEventType()==xpp.START_TAG) {
                                                    FolderIdType BaseFolderIdsvalue = new FolderIdType();
                                                    BaseFolderIdsvalue.ParentTag = "FolderId";
                                                    BaseFolderIdsvalue.deserialize(xpp, xpp.getName());
                                                    BaseFolderIdsarray.add(BaseFolderIdsvalue);
                                                }
                                                if(xpp.getName().equals("DistinguishedFolderId") && xpp.getEventType()==xpp.START_TAG) {
                                                    DistinguishedFolderIdType BaseFolderIdsvalue = new DistinguishedFolderIdType();
                                                    BaseFolderIdsvalue.ParentTag = "DistinguishedFolderId";
                                                    BaseFolderIdsvalue.deserialize(xpp, xpp.getName());
                                                    BaseFolderIdsarray.add(BaseFolderIdsvalue);
                                                }

                                                xpp.next();
                                            }
                                            xpp.next();

                                        }
                                        // The same two kinds are also accepted directly under the
                                        // parent, without the BaseFolderIds wrapper. Any other
                                        // child name ends the loop, leaving the remaining siblings
                                        // unread, and the result is still true.
                                        if(xpp.getName().equals("FolderId")) {
                                            FolderIdType BaseFolderIdsvalue = new FolderIdType();
                                            BaseFolderIdsvalue.ParentTag = "FolderId";
                                            BaseFolderIdsvalue.deserialize(xpp, xpp.getName());
                                            BaseFolderIdsarray.add(BaseFolderIdsvalue);
                                        }
                                        else if(xpp.getName().equals("DistinguishedFolderId")) {
                                            DistinguishedFolderIdType BaseFolderIdsvalue = new DistinguishedFolderIdType();
                                            BaseFolderIdsvalue.ParentTag = "DistinguishedFolderId";
                                            BaseFolderIdsvalue.deserialize(xpp, xpp.getName());
                                            BaseFolderIdsarray.add(BaseFolderIdsvalue);
                                        }
                                        else
                                            break;
                                    }
                                    // The child parser already moved on to another start tag; handle it without advancing
                                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                                        if (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()) {
                                            continue;
                                        }
                                    }
                                    // Reading stops once the token after the current child is the
                                    // parent's end tag.
                                    if(xpp.next() == xpp.END_TAG && xpp.getName().equals(ParentNodeName)) {
                                        break;
                                    }
                                } while (true);
                            }
                        }
                        // An empty collection leaves BaseFolderIds null rather than a zero-length
                        // array. For example, two FolderId children and one DistinguishedFolderId
                        // give an array of length 3, in document order.
                        if(BaseFolderIdsarray.size() > 0)
                        {
                            BaseFolderIds = new BaseFolderIdType[BaseFolderIdsarray.size()];
                            for(int i=0;i<BaseFolderIdsarray.size();i++)
                                BaseFolderIds[i] = (BaseFolderIdType) BaseFolderIdsarray.get(i);
                        }
                        else
                            BaseFolderIds = null;
                        result = true;
                    } else
                        result = true;
                }}
            catch (XmlPullParserException e)
            {
            }
            catch (IOException e)
            {
            }
            // A false result here means a parse or I/O error was swallowed. Fields assigned before
            // the error keep their new values.
            return result;
        }
    }
    /**
     * Boolean and int elements are written only when their matching Specified flag is set, and
     * strings only when non-null. The element order is fixed.
     */
    public class ManagedFolderInformationType extends WSTypeBase implements IWSSerializable
    {
        public boolean CanDelete;
        public boolean CanDeleteSpecified;
        public boolean CanRenameOrMove;
        public boolean CanRenameOrMoveSpecified;
        public boolean MustDisplayComment;
        public boolean MustDisplayCommentSpecified;
        public boolean HasQuota;
        public boolean HasQuotaSpecified;
        public boolean IsManagedFoldersRoot;
        public boolean IsManagedFoldersRootSpecified;
        public String ManagedFolderId;
        public String Comment;
        public int StorageQuota;
        public boolean StorageQuotaSpecified;
        public int FolderSize;
        public boolean FolderSizeSpecified;
        public String HomePage;

        public ManagedFolderInformationType()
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
            // Booleans are appended as true or false and ints in decimal; for example, a
            // StorageQuota of 1024 gives <StorageQuota>1024</StorageQuota>.
            super.serializeElements(sb);
            if(CanDeleteSpecified)
                sb.append("<CanDelete>").append(CanDelete).append("</CanDelete>");
            if(CanRenameOrMoveSpecified)
                sb.append("<CanRenameOrMove>").append(CanRenameOrMove).append("</CanRenameOrMove>");
            if(MustDisplayCommentSpecified)
                sb.append("<MustDisplayComment>").append(MustDisplayComment).append("</MustDisplayComment>");
            if(HasQuotaSpecified)
                sb.append("<HasQuota>").append(HasQuota).append("</HasQuota>");
            if(IsManagedFoldersRootSpecified)
                sb.append("<IsManagedFoldersRoot>").append(IsManagedFoldersRoot).append("</IsManagedFoldersRoot>");
            if(ManagedFolderId!=null)
                sb.append("<ManagedFolderId>").append(ManagedFolderId).append("</ManagedFolderId>");
            if(Comment!=null)
                sb.append("<Comment>").append(Comment).append("</Comment>");
            if(StorageQuotaSpecified)
                sb.append("<StorageQuota>").append(StorageQuota).append("</StorageQuota>");
            if(FolderSizeSpecified)
                sb.append("<FolderSize>").append(FolderSize).append("</FolderSize>");
            if(HomePage!=null)
                sb.append("<HomePage>").append(HomePage).append("</HomePage>");
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            boolean result = false;
            try {
                try {
                    if (!bAttributesOnly) {
                        if (xpp.getName().equals(ParentNodeName)) {
                            String CurrTag = xpp.getName();
                            int tagType;
                            while (true) {
                                tagType = xpp.next();
                                String TagName = xpp.getName();
                                if (tagType == XmlPullParser.END_TAG) {
                                    if (TagName == ParentNodeName) {
                                        return true;
                                    }
                                }
                                if (tagType == XmlPullParser.START_TAG) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
                {
                    if (bAttributesOnly) {
                        boolean b = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                        if (b == false) {
                            return false;
                        }
                    } else if (bElementsOnly == true) {
                        boolean b = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                        if (b == false) {
                            return false;
                        }
                    }

                    if (bAttributesOnly == false) {
                        if (!((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() == true) && xpp.getName().equals(ParentNodeName))) {
                            if ((xpp.getEventType() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName))) {
                                do {
                                    String sCurrTag = xpp.getName();
                                    int nDepth = xpp.getDepth();
                                    // Children are matched by name. The first unrecognised name
                                    // ends the loop with the rest unread, yet the result is still
                                    // true.
                                    if (xpp.getName().equals("CanDelete")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            // Boolean.parseBoolean yields true only for "true" in
                                            // any letter case, so "1" or "yes" give false.
                                            CanDelete = Boolean.parseBoolean(valstr);
                                        } catch (Exception ex) {
                                        }
                                    } else if (xpp.getName().equals("CanRenameOrMove")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            CanRenameOrMove = Boolean.parseBoolean(valstr);
                                        } catch (Exception ex) {
                                        }
                                    } else if (xpp.getName().equals("MustDisplayComment")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            MustDisplayComment = Boolean.parseBoolean(valstr);
                                        } catch (Exception ex) {
                                        }
                                    } else if (xpp.getName().equals("HasQuota")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            HasQuota = Boolean.parseBoolean(valstr);
                                        } catch (Exception ex) {
                                        }
                                    } else if (xpp.getName().equals("IsManagedFoldersRoot")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            IsManagedFoldersRoot = Boolean.parseBoolean(valstr);
                                        } catch (Exception ex) {
                                        }
                                    } else if (xpp.getName().equals("ManagedFolderId")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            // convertObject receives the declared field type. A
                                            // failure leaves the field unchanged.
                                            ManagedFolderId = (String) convertObject(valstr, this.getClass().getField("ManagedFolderId").getType());
                                        } catch (Exception ex) {
                                        }
                                    } else if (xpp.getName().equals("Comment")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            Comment = (String) convertObject(valstr, this.getClass().getField("Comment").getType());
                                        } catch (Exception ex) {
                                        }
                                    } else if (xpp.getName().equals("StorageQuota")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            // A value that is empty, fractional or beyond the int
                                            // range, such as 3000000000, throws here, and the
                                            // field keeps its previous value.
                                            StorageQuota = Integer.parseInt(valstr);
                                        } catch (Exception ex) {
                                        }
                                    } else if (xpp.getName().equals("FolderSize")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            FolderSize = Integer.parseInt(valstr);
                                        } catch (Exception ex) {
                                        }
                                    } else if (xpp.getName().equals("HomePage")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            HomePage = (String) convertObject(valstr, this.getClass().getField("HomePage").getType());
                                        } catch (Exception ex) {
                                        }
                                    } else
                                        break;

                                    // The child parser already moved on to another start tag; handle it without advancing
                                    if (xpp.getEventType() == xpp.START_TAG) {
                                        // Scalar fields are read with nextText, which leaves the
                                        // parser on that field's end tag, so for them this check
                                        // falls through to next().
                                        if (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()) {
                                            continue;
                                        }
                                    }
                                    if (xpp.next() == xpp.END_TAG && xpp.getName().equals(ParentNodeName)) {
                                        break;
                                    }
                                } while (true);
                            }
                        }
                        result = true;
                    } else
                        result = true;
                }} catch (XmlPullParserException e) {
            } catch (IOException e) {
            }
            return result;
        }
    }
    public class SyncFolderItemsReadFlagType extends WSTypeBase implements IWSSerializable
    {
        public ItemIdType ItemId;
        public boolean IsRead;

        public SyncFolderItemsReadFlagType()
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
            if(ItemId!=null)
                ItemId.serialize(sb, "ItemId",false);
            // IsRead has no Specified flag, so it is always written, defaulting to false, even
            // when ItemId is null.
            sb.append("<IsRead>").append(IsRead).append("</IsRead>");
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            boolean result = false;
            try {
                try {
                    if (!bAttributesOnly) {
                        if (xpp.getName().equals(ParentNodeName)) {
                            String CurrTag = xpp.getName();
                            int tagType;
                            while (true) {
                                tagType = xpp.next();
                                String TagName = xpp.getName();
                                if (tagType == XmlPullParser.END_TAG) {
                                    if (TagName == ParentNodeName) {
                                        return true;
                                    }
                                }
                                if (tagType == XmlPullParser.START_TAG) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
                {
                    if (bAttributesOnly) {
                        boolean b = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                        if (b == false) {
                            return false;
                        }
                    } else if (bElementsOnly == true) {
                        boolean b = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                        if (b == false) {
                            return false;
                        }
                    }

                    if (bAttributesOnly == false) {
                        if (!((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() == true) && xpp.getName().equals(ParentNodeName))) {
                            if ((xpp.getEventType() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName))) {
                                do {
                                    String sCurrTag = xpp.getName();
                                    int nDepth = xpp.getDepth();
                                    if (xpp.getName().equals("ItemId")) {
                                        ItemIdType ItemIdvalue = new ItemIdType();
                                        ItemIdvalue.ParentTag = "ItemId";
                                        ItemIdvalue.deserialize(xpp, xpp.getName());
                                        ItemId = ItemIdvalue;
                                    } else if (xpp.getName().equals("IsRead")) {
                                        try {
                                            String valstr = xpp.nextText();
                                            IsRead = Boolean.parseBoolean(valstr);
                                        } catch (Exception ex) {
                                        }
                                    } else
                                        break;

                                    // The child parser already moved on to another start tag; handle it without advancing
                                    if (xpp.getEventType() == xpp.START_TAG) {
                                        if (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()) {
                                            continue;
                                        }
                                    }
                                    if (xpp.next() == xpp.END_TAG && xpp.getName().equals(ParentNodeName)) {
                                        break;
                                    }
                                } while (true);
                            }
                        }
                        result = true;
                    } else
                        result = true;
                }} catch (XmlPullParserException e) {
            } catch (IOException e) {
            }
            return result;
        }
    }
    public class SyncFolderItemsDeleteType extends WSTypeBase implements IWSSerializable
    {
        public ItemIdType ItemId;

        public SyncFolderItemsDeleteType()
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
            // With ItemId null, the element serializes to no content at all.
            if(ItemId!=null)
                ItemId.serialize(sb, "ItemId",false);
        }

        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            boolean result = false;
            try {
                try {
                    if (!bAttributesOnly) {
                        if (xpp.getName().equals(ParentNodeName)) {
                            String CurrTag = xpp.getName();
                            int tagType;
                            while (true) {
                                tagType = xpp.next();
                                String TagName = xpp.getName();
                                if (tagType == XmlPullParser.END_TAG) {
                                    if (TagName == ParentNodeName) {
                                        return true;
                                    }
                                }
                                if (tagType == XmlPullParser.START_TAG) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
                {
                    if (bAttributesOnly) {
                        boolean b = super.deserialize(xpp, ParentNodeName, bAttributesOnly, false);
                        if (b == false) {
                            return false;
                        }
                    } else if (bElementsOnly == true) {
                        boolean b = super.deserialize(xpp, ParentNodeName, false, bElementsOnly);
                        if (b == false) {
                            return false;
                        }
                    }

                    if (bAttributesOnly == false) {
                        if (!((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() == true) && xpp.getName().equals(ParentNodeName))) {
                            if ((xpp.getEventType() != xpp.END_TAG || !xpp.getName().equals(ParentNodeName))) {
                                do {
                                    String sCurrTag = xpp.getName();
                                    int nDepth = xpp.getDepth();
                                    // Only ItemId is recognised; any other child stops the loop.
                                    if (xpp.getName().equals("ItemId")) {
                                        ItemIdType ItemIdvalue = new ItemIdType();
                                        ItemIdvalue.ParentTag = "ItemId";
                                        ItemIdvalue.deserialize(xpp, xpp.getName());
                                        ItemId = ItemIdvalue;
                                    } else
                                        break;

                                    // The child parser already moved on to another start tag; handle it without advancing
                                    if (xpp.getEventType() == xpp.START_TAG) {
                                        if (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()) {
                                            continue;
                                        }
                                    }
                                    if (xpp.next() == xpp.END_TAG && xpp.getName().equals(ParentNodeName)) {
                                        break;
                                    }
                                } while (true);
                            }
                        }
                        result = true;
                    } else
                        result = true;
                }} catch (XmlPullParserException e) {
            } catch (IOException e) {
            }
            return result;
        }
    }
}

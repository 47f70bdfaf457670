package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Request and response types are non-static inner classes, so creating one needs an
 * ExchangeServiceBinding instance to qualify it.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {
	
    /**
     * Enum constant names are written as attribute text through mapEnumNames and read back by
     * convertObject, so renaming a constant changes what is sent and what can be parsed.
     */
    public enum ItemQueryTraversalType  {
        Shallow,
        SoftDeleted,
    }
    public enum AffectedTaskOccurrencesType  {
        AllOccurrences,
        SpecifiedOccurrenceOnly,
    }
    public enum DisposalType  {
        HardDelete,
        SoftDelete,
        MoveToDeletedItems,
    }
    public enum CalendarItemCreateOrDeleteOperationType  {
        SendToNone,
        SendOnlyToAll,
        SendToAllAndSaveCopy,
    }

    /**
     * Every field is optional: a null field is left out of the output entirely.
     */
    public class FindItemType extends BaseRequestType implements IWSSerializable{

        public FindItemType(){}

        public ItemResponseShapeType ItemShape;
        public BasePagingType Item;
        public BaseGroupByType Item1;
        public RestrictionType Restriction;
        public FieldOrderType[] SortOrder;
        public BaseFolderIdType[] ParentFolderIds;
        public ItemQueryTraversalType Traversal;

        /**
         * Base class attributes come first, then Traversal as " Traversal='<mapped name>'" only
         * when it is set.
         */
        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        if(this.Traversal != null)
        {
                sb.append(" Traversal").append("='").append(mapEnumNames(Traversal.toString())).append("'");
        }

        }

        /**
         * Child elements are written in this fixed sequence: base elements, ItemShape, the paging
         * view, the grouping, Restriction, SortOrder, ParentFolderIds.
         */
        public void serializeElements(StringBuilder sb){
            super.serializeElements(sb);
        if(this.ItemShape != null)
        {
            this.ItemShape.serialize(sb, "m:ItemShape", false);
        }

        if(this.Item != null)
        {
                // The element name is chosen by exact class, so a subclass of one of these view
                // types matches no branch and writes nothing.
                if (this.Item.getClass().equals(FractionalPageViewType.class))
                {
                    this.Item.serialize(sb, "m:FractionalPageItemView", false);
                }
                if (this.Item.getClass().equals(IndexedPageViewType.class))
                {
                    this.Item.serialize(sb, "m:IndexedPageItemView", false);
                }
                if (this.Item.getClass().equals(ContactsViewType.class))
                {
                    this.Item.serialize(sb, "m:ContactsView", false);
                }
                if (this.Item.getClass().equals(CalendarViewType.class))
                {
                    this.Item.serialize(sb, "m:CalendarView", false);
                }
        }

        // Same exact-class rule as the paging view: only DistinguishedGroupByType and GroupByType
        // produce output.
        if(Item1 != null)
        {
                if (Item1.getClass().equals(DistinguishedGroupByType.class))
                {
                    Item1.serialize(sb, "m:DistinguishedGroupBy", false);
                }
                if (Item1.getClass().equals(GroupByType.class))
                {
                    Item1.serialize(sb, "m:GroupBy", false);
                }
        }

        if(this.Restriction != null)
        {
            this.Restriction.serialize(sb, "m:Restriction", false);
        }

        if(this.SortOrder != null && SortOrder != null)
        {
                // The wrapper is written even for an empty array, giving
                // "<m:SortOrder></m:SortOrder>"; entries inside carry no prefix.
                sb.append("<m:SortOrder>");
                for(int i = 0; i < SortOrder.length; i++)
                {
                        // A null entry throws NullPointerException here; an entry of any other
                        // class is skipped while the wrapper stays.
                        if(SortOrder[i].getClass().equals(FieldOrderType.class))
                        {
                            SortOrder[i].serialize(sb, "FieldOrder", false);
                        }


                }
                sb.append("</m:SortOrder>");
        }

        if(this.ParentFolderIds != null && ParentFolderIds != null)
        {
                // Only FolderIdType and DistinguishedFolderIdType entries are written; other
                // BaseFolderIdType classes are skipped inside the wrapper.
                sb.append("<m:ParentFolderIds>");
                for(int i = 0; i < ParentFolderIds.length; i++)
                {
                        if (ParentFolderIds[i].getClass().equals(FolderIdType.class))
                        {
                            ParentFolderIds[i].serialize(sb, "FolderId", false);
                        }
                        if (ParentFolderIds[i].getClass().equals(DistinguishedFolderIdType.class))
                        {
                            ParentFolderIds[i].serialize(sb, "DistinguishedFolderId", false);
                        }


                }
                sb.append("</m:ParentFolderIds>");
        }

        }

        /**
         * Expects the parser on the start tag named ParentNodeName. bAttributesOnly reads only
         * attributes, bElementsOnly skips this type's attributes; returns false on a parser error,
         * true otherwise.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly){
            try
            {
            // Move to the first child element; an element closed right away has nothing more to read
            if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
            {
                    String sParentName = ParentNodeName;
                    int nType;
                    do
                    {
                            nType = xpp.next();
                            String TagName = xpp.getName();

                            if (nType == XmlPullParser.END_TAG && TagName == sParentName)
                            {
                                    return true;
                            }
                    }
                    while (nType != XmlPullParser.START_TAG);
            }
            }
            catch (Exception ex)
            {
                    // Any exception while stepping to the first child fails the whole read before
                    // any field is touched.
                    return false;
            }

            // Each attribute is read in its own try, so a failed conversion is ignored and does
            // not stop the element read.
            if(!bElementsOnly)
            {
            try {
                    String attvalstr = xpp.getAttributeValue(null, "Traversal");
                    // The field is found by name through reflection; renaming Traversal makes
                    // getField throw, and that exception is swallowed, so the attribute would
                    // silently stop being read.
                    Traversal = (ItemQueryTraversalType)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("Traversal").getType());		

            } catch (Exception expatt) { }
            }
            // When neither flag is set the base class is not asked to read anything here.
            if(bAttributesOnly)
            {
                    if(!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    {
                            return false;
                    }
            }
            else if(bElementsOnly)
            {
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    {
                            return false;
                    }
            }
            if(!bAttributesOnly)
            {
                     // Repeated children are gathered in these lists and copied into the typed
                     // arrays once the loop ends.
                     ArrayList SortOrderarray = new ArrayList();
                     ArrayList ParentFolderIdsarray = new ArrayList();
                    try
                    {
                            // An empty element, or a parser already on the closing tag, has no
                            // children; the arrays below then become null.
                            if ((xpp.getEventType() == XmlPullParser.START_TAG
                                            && xpp.isEmptyElementTag()
                                            && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) 
                            {
                            }
                            else
                            {
                                    String sCurrTag;
                                    int nDepth;
                                    // When the parser already sits on a start tag other than the
                                    // one just read (by name or depth), the next pass reads it
                                    // without advancing. Otherwise the loop advances one event and
                                    // stops at the end tag named ParentNodeName.
                                    do 
                                    {
                                            // The tag name and depth are recorded so the loop
                                            // condition can tell whether the child reader moved
                                            // the parser.
                                            sCurrTag = xpp.getName();
                                            nDepth = xpp.getDepth(); 
                                        // Single-valued fields take the last occurrence: a second
                                        // ItemShape replaces the first, and any later view element
                                        // replaces Item.
                                        if(xpp.getName().equals("ItemShape"))
                                        {
                                            ItemResponseShapeType ItemShapevalue = new ItemResponseShapeType();
                                            ItemShapevalue.ParentTag = "ItemShape";
                                            ItemShapevalue.deserialize(xpp, xpp.getName());
                                            ItemShape = ItemShapevalue;
                                        }
                                        else if(xpp.getName().equals("ContactsView"))
                                        {
                                            ContactsViewType Itemvalue = new ContactsViewType();
                                            Itemvalue.ParentTag = "ContactsView";
                                            Itemvalue.deserialize(xpp, xpp.getName());
                                            Item = Itemvalue;
                                        }
                                        else if(xpp.getName().equals("CalendarView"))
                                        {
                                            CalendarViewType Itemvalue = new CalendarViewType();
                                            Itemvalue.ParentTag = "CalendarView";
                                            Itemvalue.deserialize(xpp, xpp.getName());
                                            Item = Itemvalue;
                                        }
                                        else if(xpp.getName().equals("FractionalPageItemView"))
                                        {
                                            FractionalPageViewType Itemvalue = new FractionalPageViewType();
                                            Itemvalue.ParentTag = "FractionalPageItemView";
                                            Itemvalue.deserialize(xpp, xpp.getName());
                                            Item = Itemvalue;
                                        }
                                        else if(xpp.getName().equals("IndexedPageItemView"))
                                        {
                                            IndexedPageViewType Itemvalue = new IndexedPageViewType();
                                            Itemvalue.ParentTag = "IndexedPageItemView";
                                            Itemvalue.deserialize(xpp, xpp.getName());
                                            Item = Itemvalue;
                                        }
                                        else if(xpp.getName().equals("DistinguishedGroupBy"))
                                        {
                                            DistinguishedGroupByType Item1value = new DistinguishedGroupByType();
                                            Item1value.ParentTag = "DistinguishedGroupBy";
                                            Item1value.deserialize(xpp, xpp.getName());
                                            Item1 = Item1value;
                                        }
                                        else if(xpp.getName().equals("GroupBy"))
                                        {
                                            GroupByType Item1value = new GroupByType();
                                            Item1value.ParentTag = "GroupBy";
                                            Item1value.deserialize(xpp, xpp.getName());
                                            Item1 = Item1value;
                                        }
                                        else if(xpp.getName().equals("Restriction"))
                                        {
                                            RestrictionType Restrictionvalue = new RestrictionType();
                                            Restrictionvalue.ParentTag = "Restriction";
                                            Restrictionvalue.deserialize(xpp, xpp.getName());
                                            Restriction = Restrictionvalue;
                                        }
                                        else
                                        {
                                        // A SortOrder wrapper is read to its end. Afterwards the
                                        // parser sits on the event after its end tag, and the
                                        // checks below run on that event in this same pass.
                                        if (xpp.getName().equals("SortOrder"))
                                        {
                                            sCurrTag = xpp.getName(); 
                                            xpp.next();
                                        
                                            // The inner loop stops at the wrapper's name or at the
                                            // first end tag it meets after a next().
                                            while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
                                            {
                                                if (xpp.getName().equals("FieldOrder") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                {
                                                    FieldOrderType SortOrdervalue = new FieldOrderType();
                                                    SortOrdervalue.ParentTag = "FieldOrder";
                                                    SortOrdervalue.deserialize(xpp, xpp.getName());
                                                    SortOrderarray.add(SortOrdervalue);
                                                }
            
                                            xpp.next();
                                            }
                                            // Steps past the wrapper's end tag.
                                            xpp.next();
                                        }
                                        // A bare FieldOrder directly under the parent is also
                                        // accepted and added to the same list as wrapped ones.
                                        if(xpp.getName().equals("FieldOrder"))
                                        {
                                            FieldOrderType SortOrdervalue = new FieldOrderType();
                                            SortOrdervalue.ParentTag = "FieldOrder";
                                            SortOrdervalue.deserialize(xpp, xpp.getName());
                                            SortOrderarray.add(SortOrdervalue);
                                        }
                                        else
                                        {
                                        // ParentFolderIds follows the same wrapper-or-bare pattern
                                        // as SortOrder; both folder id kinds go into one list in
                                        // document order.
                                        if (xpp.getName().equals("ParentFolderIds"))
                                        {
                                            sCurrTag = xpp.getName(); 
                                            xpp.next();
                                        
                                            while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
                                            {
                                                if (xpp.getName().equals("FolderId") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                {
                                                    FolderIdType ParentFolderIdsvalue = new FolderIdType();
                                                    ParentFolderIdsvalue.ParentTag = "FolderId";
                                                    ParentFolderIdsvalue.deserialize(xpp, xpp.getName());
                                                    ParentFolderIdsarray.add(ParentFolderIdsvalue);
                                                }
                                                if (xpp.getName().equals("DistinguishedFolderId") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                {
                                                    DistinguishedFolderIdType ParentFolderIdsvalue = new DistinguishedFolderIdType();
                                                    ParentFolderIdsvalue.ParentTag = "DistinguishedFolderId";
                                                    ParentFolderIdsvalue.deserialize(xpp, xpp.getName());
                                                    ParentFolderIdsarray.add(ParentFolderIdsvalue);
                                                }
            
                                            xpp.next();
                                            }
                                            xpp.next();
                                        }
                                        if(xpp.getName().equals("FolderId"))
                                        {
                                            FolderIdType ParentFolderIdsvalue = new FolderIdType();
                                            ParentFolderIdsvalue.ParentTag = "FolderId";
                                            ParentFolderIdsvalue.deserialize(xpp, xpp.getName());
                                            ParentFolderIdsarray.add(ParentFolderIdsvalue);
                                        }
                                        else if(xpp.getName().equals("DistinguishedFolderId"))
                                        {
                                            DistinguishedFolderIdType ParentFolderIdsvalue = new DistinguishedFolderIdType();
                                            ParentFolderIdsvalue.ParentTag = "DistinguishedFolderId";
                                            ParentFolderIdsvalue.deserialize(xpp, xpp.getName());
                                            ParentFolderIdsarray.add(ParentFolderIdsvalue);
                                        }
                                        else
                                        {
                                            // An unknown child element ends the reading of children
                                            break;
                                        }
                                        }
                                        }
                                    
                                                    }
                                    while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !(xpp.getName().equals(ParentNodeName)));
                            }
                             // An empty list sets the field to null, so an absent wrapper and an
                             // empty one both read back as null and are then left out when
                             // serializing. Any earlier value is overwritten.
                             if (SortOrderarray.size() > 0)
                                 {
                                        SortOrder = new FieldOrderType[SortOrderarray.size()];
                                        for (int i = 0; i < SortOrderarray.size(); i++){
                                                SortOrder[i] = (FieldOrderType)SortOrderarray.get(i);
                                        }
                                 }
                                else SortOrder = null;
                            if (ParentFolderIdsarray.size() > 0)
                                 {
                                        ParentFolderIds = new BaseFolderIdType[ParentFolderIdsarray.size()];
                                        for (int i = 0; i < ParentFolderIdsarray.size(); i++){
                                                ParentFolderIds[i] = (BaseFolderIdType)ParentFolderIdsarray.get(i);
                                        }
                                 }
                                else ParentFolderIds = null;
                    }
                    catch (XmlPullParserException eCur)
                    {
                            // Fields already assigned before a parser error keep their values even
                            // though false is returned.
                            return false;
                    }
                    catch(IOException e)
                    {
                            return false;
                    }

            }
            return true;
                    }

    }



    /**
     * Adds no fields of its own; serialization and parsing defer to BaseResponseMessageType.
     */
    public class FindItemResponseType extends BaseResponseMessageType implements IWSSerializable {

        public FindItemResponseType(){}


        public void serializeAttributes(StringBuilder sb){
            super.serializeAttributes(sb);
        }

        public void serializeElements(StringBuilder sb){
            super.serializeElements(sb);
        }

        /**
         * Same flag handling as the request types: when neither flag is set, the base class is not
         * called.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly){
            if(!bAttributesOnly)
            {
                    try
                    {
                        // Move to the first child element; an element closed right away has nothing more to read
                        if(xpp.getName().equals(ParentNodeName))
                        {
                                String sParentName = ParentNodeName;
                                int nType;
                                do
                                {
                                        nType = xpp.next();
                                        String TagName = xpp.getName();

                                        if (nType == XmlPullParser.END_TAG && TagName == sParentName)
                                        {
                                                return true;
                                        }
                                }
                                while (nType != XmlPullParser.START_TAG);
                        }

                            

                    }
                    catch(Exception eCur)
                    {
                            return false;
                    }
    }
    // Attribute reading is left entirely to the base class.
    if(bAttributesOnly)
    {
            if(!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
            {
                    return false;
            }
    }
    else if(bElementsOnly)
    {
            if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
            {
                    return false;
            }
    }
    if(!bAttributesOnly)
            {
                    try
                    {
                if (xpp.getEventType() == XmlPullParser.START_TAG
                                && xpp.isEmptyElementTag()
                                && xpp.getName().equals(ParentNodeName) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
                {

                }
                else
                        {
                                // This type has no child elements of its own to read
                                String sCurrTag = xpp.getName();
                                int nDepth = xpp.getDepth(); 
                        }
                    }
                catch (XmlPullParserException eCur)
                    {
                            return false;
                    }

            }
            // A type with no own children reports success as long as the parser raised no error.
            return true;
    

    }


    }



    /**
     * Identifies the items to delete and how; all fields are optional and are omitted when null.
     */
    public class DeleteItemType extends BaseRequestType implements IWSSerializable{

        public DeleteItemType(){}

        public BaseItemIdType[] ItemIds;
        public DisposalType DeleteType;
        public CalendarItemCreateOrDeleteOperationType SendMeetingCancellations;
        public boolean SendMeetingCancellationsSpecified;
        public AffectedTaskOccurrencesType AffectedTaskOccurrences;
        public boolean AffectedTaskOccurrencesSpecified;

        /**
         * Each enum attribute is written whenever its field is non-null; the matching Specified
         * flags are not read here.
         */
        public void serializeAttributes(StringBuilder sb){
                super.serializeAttributes(sb);
        if(this.DeleteType != null)
        {
                sb.append(" DeleteType").append("='").append(mapEnumNames(DeleteType.toString())).append("'");
        }

        if(this.SendMeetingCancellations != null)
        {
                sb.append(" SendMeetingCancellations").append("='").append(mapEnumNames(SendMeetingCancellations.toString())).append("'");
        }

        if(this.AffectedTaskOccurrences != null)
        {
                sb.append(" AffectedTaskOccurrences").append("='").append(mapEnumNames(AffectedTaskOccurrences.toString())).append("'");
        }

        }

        public void serializeElements(StringBuilder sb){
            super.serializeElements(sb);
        // ItemIdType, RecurringMasterItemIdType and OccurrenceItemIdType are matched by exact
        // class. Entries carry no prefix inside the m: wrapper; a null entry throws
        // NullPointerException.
        if(this.ItemIds != null && ItemIds != null)
        {
                sb.append("<m:ItemIds>");
                for(int i = 0; i < ItemIds.length; i++)
                {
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

        /**
         * Follows the same contract as FindItemType.deserialize: parser on the ParentNodeName
         * start tag, false only on a parser error.
         */
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly){
            try
            {
            // Move to the first child element; an element closed right away has nothing more to read
            if(!bAttributesOnly && xpp.getName().equals(ParentNodeName))
            {
                    String sParentName = ParentNodeName;
                    int nType;
                    do
                    {
                            nType = xpp.next();
                            String TagName = xpp.getName();

                            if (nType == XmlPullParser.END_TAG && TagName == sParentName)
                            {
                                    return true;
                            }
                    }
                    while (nType != XmlPullParser.START_TAG);
            }
            }
            catch (Exception ex)
            {
                    return false;
            }

            // The three attributes are converted independently; one failing leaves the others
            // unaffected.
            if(!bElementsOnly)
            {
            try {
                    String attvalstr = xpp.getAttributeValue(null, "DeleteType");
                    // Fields are looked up by name through reflection, so renaming DeleteType,
                    // SendMeetingCancellations or AffectedTaskOccurrences silently stops that
                    // attribute being read.
                    DeleteType = (DisposalType)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("DeleteType").getType());		

            } catch (Exception expatt) { }
            try {
                    String attvalstr = xpp.getAttributeValue(null, "SendMeetingCancellations");
                    SendMeetingCancellations = (CalendarItemCreateOrDeleteOperationType)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("SendMeetingCancellations").getType());		

            } catch (Exception expatt) { }
            try {
                    String attvalstr = xpp.getAttributeValue(null, "AffectedTaskOccurrences");
                    AffectedTaskOccurrences = (AffectedTaskOccurrencesType)WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("AffectedTaskOccurrences").getType());		

            } catch (Exception expatt) { }
            }
            if(bAttributesOnly)
            {
                    if(!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
                    {
                            return false;
                    }
            }
            else if(bElementsOnly)
            {
                    if(!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
                    {
                            return false;
                    }
            }
            if(!bAttributesOnly)
            {
                     // Ids of all three kinds are collected in document order into one list.
                     ArrayList ItemIdsarray = new ArrayList();
                    try
                    {
                            if ((xpp.getEventType() == XmlPullParser.START_TAG
                                            && xpp.isEmptyElementTag()
                                            && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) 
                            {
                            }
                            else
                            {
                                    String sCurrTag;
                                    int nDepth;
                                    do 
                                    {
                                            sCurrTag = xpp.getName();
                                            nDepth = xpp.getDepth(); 
                                        // An ItemIds wrapper is read to its end, then the checks
                                        // below run on the event that follows it in the same pass.
                                        if (xpp.getName().equals("ItemIds"))
                                        {
                                            sCurrTag = xpp.getName(); 
                                            xpp.next();
                                        
                                            // Stops at the wrapper's name or at the first end tag
                                            // met after a next().
                                            while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
                                            {
                                                if (xpp.getName().equals("RecurringMasterItemId") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                {
                                                    RecurringMasterItemIdType ItemIdsvalue = new RecurringMasterItemIdType();
                                                    ItemIdsvalue.ParentTag = "RecurringMasterItemId";
                                                    ItemIdsvalue.deserialize(xpp, xpp.getName());
                                                    ItemIdsarray.add(ItemIdsvalue);
                                                }
                                                if (xpp.getName().equals("ItemId") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                {
                                                    ItemIdType ItemIdsvalue = new ItemIdType();
                                                    ItemIdsvalue.ParentTag = "ItemId";
                                                    ItemIdsvalue.deserialize(xpp, xpp.getName());
                                                    ItemIdsarray.add(ItemIdsvalue);
                                                }
                                                if (xpp.getName().equals("OccurrenceItemId") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                {
                                                    OccurrenceItemIdType ItemIdsvalue = new OccurrenceItemIdType();
                                                    ItemIdsvalue.ParentTag = "OccurrenceItemId";
                                                    ItemIdsvalue.deserialize(xpp, xpp.getName());
                                                    ItemIdsarray.add(ItemIdsvalue);
                                                }
            
                                            xpp.next();
                                            }
                                            xpp.next();
                                        }
                                        // Bare id elements directly under the parent are accepted
                                        // as well and join the same list.
                                        if(xpp.getName().equals("RecurringMasterItemId"))
                                        {
                                            RecurringMasterItemIdType ItemIdsvalue = new RecurringMasterItemIdType();
                                            ItemIdsvalue.ParentTag = "RecurringMasterItemId";
                                            ItemIdsvalue.deserialize(xpp, xpp.getName());
                                            ItemIdsarray.add(ItemIdsvalue);
                                        }
                                        else if(xpp.getName().equals("ItemId"))
                                        {
                                            ItemIdType ItemIdsvalue = new ItemIdType();
                                            ItemIdsvalue.ParentTag = "ItemId";
                                            ItemIdsvalue.deserialize(xpp, xpp.getName());
                                            ItemIdsarray.add(ItemIdsvalue);
                                        }
                                        else if(xpp.getName().equals("OccurrenceItemId"))
                                        {
                                            OccurrenceItemIdType ItemIdsvalue = new OccurrenceItemIdType();
                                            ItemIdsvalue.ParentTag = "OccurrenceItemId";
                                            ItemIdsvalue.deserialize(xpp, xpp.getName());
                                            ItemIdsarray.add(ItemIdsvalue);
                                        }
                                        else
                                        {
                                            // An unknown child element ends the reading of children
                                            break;
                                        }
                                    
                                                    }
                                    while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !(xpp.getName().equals(ParentNodeName)));
                            }
                             // No ids found sets ItemIds to null, replacing any earlier value;
                             // serializing then omits the ItemIds wrapper.
                             if (ItemIdsarray.size() > 0)
                                 {
                                        ItemIds = new BaseItemIdType[ItemIdsarray.size()];
                                        for (int i = 0; i < ItemIdsarray.size(); i++){
                                                ItemIds[i] = (BaseItemIdType)ItemIdsarray.get(i);
                                        }
                                 }
                                else ItemIds = null;
                    }
                    catch (XmlPullParserException eCur)
                    {
                            // Fields set before the error keep their values even though false is
                            // returned.
                            return false;
                    }
                    catch(IOException e)
                    {
                            return false;
                    }

            }
            return true;
                    }
    }
}

package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//
// Nested permission, user identity, grouping and recurrence types of the
// ExchangeServiceBinding class, with their XML serialization and deserialization code.
//
public class ExchangeServiceBinding extends WebServiceProxyBase
{

    // SOAP Serializable Type Definitions

    public class PermissionType extends BasePermissionType implements IWSSerializable
    {
        /**
         * Folder permission element: the inherited base permission fields followed by ReadItems
         * and PermissionLevel, written and read in that order.
         */
        public PermissionReadAccessType ReadItems;
        /**
         * This flag gates ReadItems on output only. deserialize fills ReadItems but never sets
         * this flag, so a read-then-write round trip drops ReadItems unless the caller sets it.
         */
        public boolean ReadItemsSpecified;
        public PermissionLevelType PermissionLevel;
        
        public PermissionType()
        {
            super();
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
            // Both checks are needed: a null value or an unset flag omits the element. Enum text
            // is the constant name, e.g. <ReadItems>FullDetails</ReadItems>.
            if (this.ReadItems != null && this.ReadItemsSpecified == true)
                sb.append("<").append("ReadItems").append(">").append(this.ReadItems).append("</").append("ReadItems").append(">");
            // There is no Specified flag here, so any non-null level is written, e.g.
            // <PermissionLevel>Reviewer</PermissionLevel>.
            if (this.PermissionLevel != null)
                sb.append("<").append("PermissionLevel").append(">").append(this.PermissionLevel).append("</").append("PermissionLevel").append(">");
        }
    
        /**
         * Reads this element's children from the pull parser. Returns true when the walk ends
         * normally, even if children were skipped or a value failed to convert. Returns false only
         * on a parser error or a failed base-class read.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                // Step off the parent's own start tag to its first child start tag, so the
                // dispatch loop begins on a child. A null current name, as on a text event, throws
                // here and makes the whole read fail.
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                {
                    String TagName;
                    xpp.getName();
                    int eventType;
                    do
                    {
                        eventType = xpp.next();
                        TagName = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    }
                    while (eventType != XmlPullParser.START_TAG);
                }
            }
            catch (Exception ex)
            {
                return false;
            }
            // Base-class elements are read only when one of the flags is set. With both false,
            // only this class's own elements are handled, and an inherited element such as UserId
            // ends the loop at the break. serializeElements writes base elements first, so the
            // base read runs before this class's loop.
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                {
                    return false;
                }
            }
            else if (bElementsOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                {
                        return false;
                }
            }
            try
            {
                // Skip the loop when the parser sits on the parent's self-closing start tag, or
                // already on its end tag, since nothing is left to read. isEmptyElementTag is only
                // valid on a start tag, so the event type must be tested first.
                if (bAttributesOnly == false && (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                {
                    String sCurrTag;
                    int nDepth;
                    // Loop rule: if the parser is still on a start tag other than the one just
                    // handled, go round again without advancing. Otherwise advance one event and
                    // stop at the parent's end tag. Each pass must leave the parser on the child
                    // it finished or on the next one.
                    do
                    {
                        sCurrTag = xpp.getName();
                        // The name and depth of the element being handled let the loop condition
                        // tell whether a nested read already moved the parser onto the next
                        // sibling.
                        nDepth = xpp.getDepth();
                        if (xpp.getName().equals("ReadItems"))
                        {
                            // A failure to read or convert the text is swallowed. ReadItems keeps
                            // its previous value and the walk continues.
                            try
                            {
                                // nextText leaves the parser on this child's end tag, which the
                                // loop condition then steps past.
                                String valstr = xpp.nextText();
                                // The field is found by its public name through reflection.
                                // Renaming the field makes the lookup throw, and the value is then
                                // left unset without any error.
                                PermissionReadAccessType rt = (PermissionReadAccessType)convertObject(valstr,this.getClass().getField("ReadItems").getType());
                                this.ReadItems = rt;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("PermissionLevel"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                PermissionLevelType et = (PermissionLevelType)convertObject(valstr,this.getClass().getField("PermissionLevel").getType());
                                this.PermissionLevel = et;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else
                        {
                            // An unrecognised child ends the walk and leaves the parser on that
                            // tag for the caller. The method still returns true.
                            break;
                        }
                    }
                    while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                }
                return true;
            }
            catch (XmlPullParserException ex)
            {
            }
            catch (IOException ex)
            {
            }
            return false;
        }
    }

    /**
     * Calendar variant of PermissionType: the same base fields, followed by calendar-specific read
     * access and level values.
     */
    public class CalendarPermissionType extends BasePermissionType implements IWSSerializable
    {
        public CalendarPermissionReadAccessType ReadItems;
        /**
         * As with PermissionType, deserialize never sets this flag.
         */
        public boolean ReadItemsSpecified;
        public CalendarPermissionLevelType CalendarPermissionLevel;
        
        public CalendarPermissionType()
        {
            super();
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
            // Written only when set and flagged, e.g. <ReadItems>TimeOnly</ReadItems>.
            if (this.ReadItems != null && this.ReadItemsSpecified == true)
                sb.append("<").append("ReadItems").append(">").append(this.ReadItems).append("</").append("ReadItems").append(">");
            if (this.CalendarPermissionLevel != null)
                sb.append("<").append("CalendarPermissionLevel").append(">").append(this.CalendarPermissionLevel).append("</").append("CalendarPermissionLevel").append(">");
        }
    
        /**
         * Same walk as PermissionType.deserialize, with the same flag and loop rules. Only the
         * element names and enum types differ.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                {
                    String TagName;
                    xpp.getName();
                    int eventType;
                    do
                    {
                        eventType = xpp.next();
                        TagName = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    }
                    while (eventType != XmlPullParser.START_TAG);
                }
            }
            catch (Exception ex)
            {
                return false;
            }
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                {
                    return false;
                }
            }
            else if (bElementsOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                {
                        return false;
                }
            }
            try
            {
                if (bAttributesOnly == false && (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                {
                    String sCurrTag;
                    int nDepth;
                    do
                    {
                        sCurrTag = xpp.getName();
                        nDepth = xpp.getDepth();
                        if (xpp.getName().equals("ReadItems"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                CalendarPermissionReadAccessType rt = (CalendarPermissionReadAccessType)convertObject(valstr,this.getClass().getField("ReadItems").getType());
                                this.ReadItems = rt;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("CalendarPermissionLevel"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                // Reflection lookup by field name; renaming
                                // CalendarPermissionLevel leaves it unset without error.
                                CalendarPermissionLevelType et = (CalendarPermissionLevelType)convertObject(valstr,this.getClass().getField("CalendarPermissionLevel").getType());
                                this.CalendarPermissionLevel = et;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                }
                return true;
            }
            catch (XmlPullParserException ex)
            {
            }
            catch (IOException ex)
            {
            }
            return false;
        }
    }

    /**
     * One group of a grouped item result: the group's index text and the items in it.
     */
    public class GroupedItemsType extends WSTypeBase implements IWSSerializable
    {
        /**
         * Kept as the raw element text; no numeric parsing happens here.
         */
        public String GroupIndex;
        public ArrayOfRealItemsType Items;
        
        public GroupedItemsType()
        {
            super();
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
            // An empty string still produces an element; only null omits it.
            if (this.GroupIndex != null)
                sb.append("<").append("GroupIndex").append(">").append(this.GroupIndex).append("</").append("GroupIndex").append(">");
            if (this.Items != null)
            {
                // Items writes its own Items wrapper and children through its serialize method.
                this.Items.serialize(sb, "Items",false);
            }
        }
    
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                {
                    String TagName;
                    xpp.getName();
                    int eventType;
                    do
                    {
                        eventType = xpp.next();
                        TagName = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    }
                    while (eventType != XmlPullParser.START_TAG);
                }
            }
            catch (Exception ex)
            {
                return false;
            }
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                {
                    return false;
                }
            }
            else if (bElementsOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                {
                        return false;
                }
            }
            try
            {
                if (bAttributesOnly == false && (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                {
                    String sCurrTag;
                    int nDepth;
                    do
                    {
                        sCurrTag = xpp.getName();
                        nDepth = xpp.getDepth();
                        if (xpp.getName().equals("GroupIndex"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                String st = (String)convertObject(valstr,this.getClass().getField("GroupIndex").getType());
                                this.GroupIndex = st;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("Items"))
                        {
                            // Nested complex read. After it returns, the loop condition re-enters
                            // without advancing if the parser was left on a different start tag.
                            ArrayOfRealItemsType cmplx = new ArrayOfRealItemsType();
                            cmplx.ParentTag = "Items";
                            cmplx.deserialize(xpp, xpp.getName());
                            this.Items = cmplx;
                        }
                        else
                        {
                            break;
                        }
                    }
                    while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                }
                return true;
            }
            catch (XmlPullParserException ex)
            {
            }
            catch (IOException ex)
            {
            }
            return false;
        }
    }

    /**
     * Identifies a user by SID, primary SMTP address, display name or a distinguished user. Each
     * part is optional and written only when present.
     */
    public class UserIdType extends WSTypeBase implements IWSSerializable
    {
        public String SID;
        public String PrimarySmtpAddress;
        public String DisplayName;
        public DistinguishedUserType DistinguishedUser;
        public boolean DistinguishedUserSpecified;
        
        public UserIdType()
        {
            super();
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
            // Elements are written in the fixed order SID, PrimarySmtpAddress, DisplayName,
            // DistinguishedUser. The reader dispatches by name on each pass, so it takes them in
            // any order.
            if (this.SID != null)
                sb.append("<").append("SID").append(">").append(this.SID).append("</").append("SID").append(">");
            if (this.PrimarySmtpAddress != null)
                sb.append("<").append("PrimarySmtpAddress").append(">").append(this.PrimarySmtpAddress).append("</").append("PrimarySmtpAddress").append(">");
            if (this.DisplayName != null)
                sb.append("<").append("DisplayName").append(">").append(this.DisplayName).append("</").append("DisplayName").append(">");
            // DistinguishedUser also needs its Specified flag, e.g.
            // <DistinguishedUser>Anonymous</DistinguishedUser>. deserialize never sets that flag.
            if (this.DistinguishedUser != null && this.DistinguishedUserSpecified == true)
                sb.append("<").append("DistinguishedUser").append(">").append(this.DistinguishedUser).append("</").append("DistinguishedUser").append(">");
        }
    
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                {
                    String TagName;
                    xpp.getName();
                    int eventType;
                    do
                    {
                        eventType = xpp.next();
                        TagName = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    }
                    while (eventType != XmlPullParser.START_TAG);
                }
            }
            catch (Exception ex)
            {
                return false;
            }
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                {
                    return false;
                }
            }
            else if (bElementsOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                {
                        return false;
                }
            }
            try
            {
                if (bAttributesOnly == false && (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                {
                    String sCurrTag;
                    int nDepth;
                    do
                    {
                        sCurrTag = xpp.getName();
                        nDepth = xpp.getDepth();
                        if (xpp.getName().equals("SID"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                String st = (String)convertObject(valstr,this.getClass().getField("SID").getType());
                                this.SID = st;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("PrimarySmtpAddress"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                String st = (String)convertObject(valstr,this.getClass().getField("PrimarySmtpAddress").getType());
                                this.PrimarySmtpAddress = st;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("DisplayName"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                String st = (String)convertObject(valstr,this.getClass().getField("DisplayName").getType());
                                this.DisplayName = st;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("DistinguishedUser"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                // A text that does not convert leaves DistinguishedUser unchanged
                                // and the walk continues.
                                DistinguishedUserType ut = (DistinguishedUserType)convertObject(valstr,this.getClass().getField("DistinguishedUser").getType());
                                this.DistinguishedUser = ut;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                }
                return true;
            }
            catch (XmlPullParserException ex)
            {
            }
            catch (IOException ex)
            {
            }
            return false;
        }
    }

    /**
     * Fields shared by folder and calendar permissions. Each primitive boolean has a Specified
     * partner because a boolean cannot be null to mark absence.
     */
    public class BasePermissionType extends WSTypeBase implements IWSSerializable
    {
        public UserIdType UserId;
        public boolean CanCreateItems;
        public boolean CanCreateItemsSpecified;
        public boolean CanCreateSubFolders;
        public boolean CanCreateSubFoldersSpecified;
        public boolean IsFolderOwner;
        public boolean IsFolderOwnerSpecified;
        public boolean IsFolderVisible;
        public boolean IsFolderVisibleSpecified;
        public boolean IsFolderContact;
        public boolean IsFolderContactSpecified;
        public PermissionActionType EditItems;
        public boolean EditItemsSpecified;
        public PermissionActionType DeleteItems;
        public boolean DeleteItemsSpecified;
        
        public BasePermissionType()
        {
            super();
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
            // UserId is written first, ahead of the flags, and subclasses append their own
            // elements after all of these.
            if (this.UserId != null)
            {
                this.UserId.serialize(sb, "UserId",false);
            }
            // Only the flag controls output: an unflagged value is omitted whether it is true or
            // false, and a flagged false is written as <CanCreateItems>false</CanCreateItems>.
            if (this.CanCreateItemsSpecified == true)
                sb.append("<").append("CanCreateItems").append(">").append(this.CanCreateItems).append("</").append("CanCreateItems").append(">");
            if (this.CanCreateSubFoldersSpecified == true)
                sb.append("<").append("CanCreateSubFolders").append(">").append(this.CanCreateSubFolders).append("</").append("CanCreateSubFolders").append(">");
            if (this.IsFolderOwnerSpecified == true)
                sb.append("<").append("IsFolderOwner").append(">").append(this.IsFolderOwner).append("</").append("IsFolderOwner").append(">");
            if (this.IsFolderVisibleSpecified == true)
                sb.append("<").append("IsFolderVisible").append(">").append(this.IsFolderVisible).append("</").append("IsFolderVisible").append(">");
            if (this.IsFolderContactSpecified == true)
                sb.append("<").append("IsFolderContact").append(">").append(this.IsFolderContact).append("</").append("IsFolderContact").append(">");
            if (this.EditItems != null && this.EditItemsSpecified == true)
                sb.append("<").append("EditItems").append(">").append(this.EditItems).append("</").append("EditItems").append(">");
            if (this.DeleteItems != null && this.DeleteItemsSpecified == true)
                sb.append("<").append("DeleteItems").append(">").append(this.DeleteItems).append("</").append("DeleteItems").append(">");
        }
    
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
        {
            try
            {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                {
                    String TagName;
                    xpp.getName();
                    int eventType;
                    do
                    {
                        eventType = xpp.next();
                        TagName = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    }
                    while (eventType != XmlPullParser.START_TAG);
                }
            }
            catch (Exception ex)
            {
                return false;
            }
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                {
                    return false;
                }
            }
            else if (bElementsOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                {
                        return false;
                }
            }
            try
            {
                if (bAttributesOnly == false && (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                {
                    String sCurrTag;
                    int nDepth;
                    do
                    {
                        sCurrTag = xpp.getName();
                        nDepth = xpp.getDepth();
                        // UserId is read through its own deserialize, which begins by stepping
                        // onto its first child.
                        if (xpp.getName().equals("UserId"))
                        {
                            UserIdType cmplx = new UserIdType();
                            cmplx.ParentTag = "UserId";
                            cmplx.deserialize(xpp, xpp.getName());
                            this.UserId = cmplx;
                        }
                        else if (xpp.getName().equals("CanCreateItems"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                // parseBoolean gives true only for "true" in any letter case. "1",
                                // "yes" or empty text all give false. The matching Specified flag
                                // is not set here.
                                boolean bt = Boolean.parseBoolean(valstr);
                                this.CanCreateItems = bt;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("CanCreateSubFolders"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                boolean bt = Boolean.parseBoolean(valstr);
                                this.CanCreateSubFolders = bt;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("IsFolderOwner"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                boolean bt = Boolean.parseBoolean(valstr);
                                this.IsFolderOwner = bt;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("IsFolderVisible"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                boolean bt = Boolean.parseBoolean(valstr);
                                this.IsFolderVisible = bt;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("IsFolderContact"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                boolean bt = Boolean.parseBoolean(valstr);
                                this.IsFolderContact = bt;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("EditItems"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                // EditItems and DeleteItems share one enum type but are looked up
                                // by their own field names.
                                PermissionActionType at = (PermissionActionType)convertObject(valstr,this.getClass().getField("EditItems").getType());
                                this.EditItems = at;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else if (xpp.getName().equals("DeleteItems"))
                        {
                            try
                            {
                                String valstr = xpp.nextText();
                                PermissionActionType at = (PermissionActionType)convertObject(valstr,this.getClass().getField("DeleteItems").getType());
                                this.DeleteItems = at;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    while ((xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
                }
                return true;
            }
            catch (XmlPullParserException ex)
            {
            }
            catch (IOException ex)
            {
            }
            return false;
        }
    }

    /**
     * serializeElements writes these constant names verbatim as element text, so renaming a
     * constant changes what is sent.
     */
    public enum CalendarPermissionLevelType
    {
        None,
        Owner,
        PublishingEditor,
        Editor,
        PublishingAuthor,
        Author,
        NoneditingAuthor,
        Reviewer,
        Contributor,
        FreeBusyTimeOnly,
        FreeBusyTimeAndSubjectAndLocation,
        
        Custom
    }

    /**
     * Written by name as DistinguishedUser text, only when its Specified flag is set.
     */
    public enum DistinguishedUserType
    {
        Default,
        Anonymous
    }

    /**
     * The same list as CalendarPermissionLevelType without the two free/busy levels. Names are
     * written verbatim as PermissionLevel text.
     */
    public enum PermissionLevelType
    {
        None,
        Owner,
        PublishingEditor,
        Editor,
        PublishingAuthor,
        Author,
        NoneditingAuthor,
        Reviewer,
        Contributor,
        
        Custom
    }

    public enum PermissionReadAccessType
    {
        None,
        FullDetails
    }

    /**
     * Calendar read access adds two partial levels between None and FullDetails.
     */
    public enum CalendarPermissionReadAccessType
    {
        None,
        TimeOnly,
        TimeAndSubjectAndLocation,
        FullDetails
    }

    /**
     * Used for both EditItems and DeleteItems; names are written verbatim.
     */
    public enum PermissionActionType
    {
        None,
        Owned,
        All
    }

    public enum SearchFolderTraversalType
    {
        Shallow,
        Deep
    }

    public enum DayOfWeekIndexType
    {
        First,
        Second,
        Third,
        Fourth,
        
        Last
    }

    /**
     * Adds no fields of its own. Reading and writing pass straight to the base recurrence pattern
     * type.
     */
    public class RegeneratingPatternBaseType extends IntervalRecurrencePatternBaseType implements IWSSerializable
    {
        
        public RegeneratingPatternBaseType()
        {
            super();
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
            try
            {
                if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
                {
                    String TagName;
                    xpp.getName();
                    int eventType;
                    do
                    {
                        eventType = xpp.next();
                        TagName = xpp.getName();
                        if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                            return true;
                    }
                    while (eventType != XmlPullParser.START_TAG);
                }
            }
            catch (Exception ex)
            {
                return false;
            }
            // As in the other types, the base is read only when one of the flags is set. With both
            // false, this method reads nothing after stepping to the first child.
            if (bAttributesOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
                {
                    return false;
                }
            }
            else if (bElementsOnly)
            {
                if (super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
                {
                        return false;
                }
            }
            try
            {
                // This type has no elements of its own to read
                if (bAttributesOnly == false && (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) && (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)))
                {
                    xpp.getName();
                    xpp.getDepth();
                }
                return true;
            }
            catch (XmlPullParserException ex)
            {
            }
            return false;
        }
    }


}

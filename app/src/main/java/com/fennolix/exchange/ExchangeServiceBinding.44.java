package com.fennolix.exchange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase {

    /**
     * Holds no fields of its own and passes every call through to WSTypeBase. As a non-static
     * inner class, an instance can only be created through an enclosing ExchangeServiceBinding.
     */
    public class BaseItemIdType extends WSTypeBase implements IWSSerializable {

        @Override
        public void serializeAttributes(StringBuilder rStringBuilder) {
            super.serializeAttributes(rStringBuilder);
        }

        @Override
        public void serializeElements(StringBuilder rStringBuilder) {
            super.serializeElements(rStringBuilder);
        }

        public boolean deserialize(XmlPullParser father, String ParentNodeName, boolean bAttributesOnly,
                boolean bElementsOnly) {
            // Element parsing starts at the element's opening tag. Any parser exception while
            // advancing makes the whole call return false.
            if (!bAttributesOnly) {
                try {
                    if (father.getName().equals(ParentNodeName)) //The ID of the complex object tag
                    {
                        // advance to the first child element; an element without children ends here
                        while (true) {
                            int eventType = father.next();
                            String TagName = father.getName();
                            if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
                                return true;
                            } else if (eventType == XmlPullParser.START_TAG) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            // Only one base-class pass runs per call, attributes or elements, with the other flag
            // forced off. If neither flag is set, the base class is not called at all.
            if (bAttributesOnly) {
                boolean bSuccess = super.deserialize(father, ParentNodeName, bAttributesOnly, false);
                if (bSuccess == false) {
                    return false;
                }
            } else if (bElementsOnly) {
                boolean bSuccess = super.deserialize(father, ParentNodeName, false, bElementsOnly);
                if (bSuccess == false) {
                    return false;
                }
            }

            try {
                if (!bAttributesOnly) {
                    if (!(father.getEventType() == XmlPullParser.START_TAG && father.isEmptyElementTag() && father.getName().equals(ParentNodeName))) {
                        if (father.getEventType() == XmlPullParser.END_TAG && father.getName().equals(ParentNodeName)) {
                        } else {
                            father.getDepth();
                        }
                    }
                }

                // Attribute reads that fail leave their fields unchanged and still lead here, so
                // true does not mean every field was filled.
                return true;
            } catch (XmlPullParserException e) {

            } catch (IOException e) {

            }
            // Reached only when the parser throws during the final position check.
            return false;
        }

    }

    /**
     * Adds the RecurringMasterId, ChangeKey and InstanceIndex attributes to the base item id.
     */
    public class OccurrenceItemIdType extends BaseItemIdType implements IWSSerializable {

        public String RecurringMasterId;
        public String ChangeKey;
        public int InstanceIndex;

        @Override
        public void serializeAttributes(StringBuilder rStringBuilder) {
            super.serializeAttributes(rStringBuilder);

            // Null string fields are left out of the output, so no attribute is written for them
            // at all.
            if (RecurringMasterId != null) {
                rStringBuilder.append(" RecurringMasterId").append("='").append(RecurringMasterId).append("'");
            }
            if (ChangeKey != null) {
                rStringBuilder.append(" ChangeKey").append("='").append(ChangeKey).append("'");
            }
            // InstanceIndex is a primitive int, so it is always written, even when it was never
            // set. For example, 0 gives " InstanceIndex='0'" and 3 gives " InstanceIndex='3'".
            rStringBuilder.append(" InstanceIndex").append("='").append(InstanceIndex).append("'");
        }

        @Override
        public void serializeElements(StringBuilder rStringBuilder) {
            super.serializeElements(rStringBuilder);
        }

        public boolean deserialize(XmlPullParser father, String ParentNodeName, boolean bAttributesOnly,
                boolean bElementsOnly) {
            if (!bAttributesOnly) {
                try {
                    if (father.getName().equals(ParentNodeName)) //The ID of the complex object tag
                    {
                        // advance to the first child element; an element without children ends here
                        while (true) {
                            int eventType = father.next();
                            String TagName = father.getName();
                            if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
                                return true;
                            } else if (eventType == XmlPullParser.START_TAG) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            // Each attribute has its own try block, so one bad or missing value does not stop the
            // others from being read.
            if (!bElementsOnly) {
                try {
                    String attvalstr = father.getAttributeValue(null, "RecurringMasterId");
                    // getField only finds public fields, so this lookup depends on
                    // RecurringMasterId staying public. The declared field type tells
                    // convertObject which type to convert to. If the conversion or the cast fails,
                    // the field keeps its previous value.
                    Object attvalobj = WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("RecurringMasterId").getType());
                    this.RecurringMasterId = (String) attvalobj;
                } catch (Exception ee) {
                }

                try {
                    String attvalstr = father.getAttributeValue(null, "ChangeKey");
                    Object attvalobj = WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("ChangeKey").getType());
                    this.ChangeKey = (String) attvalobj;
                } catch (Exception ee) {
                }

                // A missing attribute gives null, which makes parseInt throw
                // NumberFormatException. Values such as "abc" or "3000000000", which is outside
                // the int range, throw the same way. In each case InstanceIndex keeps its previous
                // value, which is 0 on a new object.
                try {
                    String attvalstr = father.getAttributeValue(null, "InstanceIndex");
                    int i32 = Integer.parseInt(attvalstr);
                    this.InstanceIndex = i32;
                } catch (Exception ee) {
                }
            }

            if (bAttributesOnly) {
                boolean bSuccess = super.deserialize(father, ParentNodeName, bAttributesOnly, false);
                if (bSuccess == false) {
                    return false;
                }
            } else if (bElementsOnly) {
                boolean bSuccess = super.deserialize(father, ParentNodeName, false, bElementsOnly);
                if (bSuccess == false) {
                    return false;
                }
            }

            try {
                if (!bAttributesOnly) {
                    if (!(father.getEventType() == XmlPullParser.START_TAG && father.isEmptyElementTag() && father.getName().equals(ParentNodeName))) {
                        if (father.getEventType() == XmlPullParser.END_TAG && father.getName().equals(ParentNodeName)) {
                        } else {
                            father.getDepth();
                        }
                    }
                }

                return true;
            } catch (XmlPullParserException e) {

            } catch (IOException e) {

            }
            return false;
        }
    }

    /**
     * Adds the OccurrenceId and ChangeKey attributes to the base item id. It follows the same read
     * and write rules as OccurrenceItemIdType, but has no numeric field.
     */
    public class RecurringMasterItemIdType extends BaseItemIdType implements IWSSerializable {

        public String OccurrenceId;
        public String ChangeKey;

        @Override
        public void serializeAttributes(StringBuilder rStringBuilder) {
            super.serializeAttributes(rStringBuilder);

            if (OccurrenceId != null) {
                rStringBuilder.append(" OccurrenceId").append("='").append(OccurrenceId).append("'");
            }
            if (ChangeKey != null) {
                rStringBuilder.append(" ChangeKey").append("='").append(ChangeKey).append("'");
            }
        }

        @Override
        public void serializeElements(StringBuilder rStringBuilder) {
            super.serializeElements(rStringBuilder);
        }

        public boolean deserialize(XmlPullParser father, String ParentNodeName, boolean bAttributesOnly,
                boolean bElementsOnly) {
            if (!bAttributesOnly) {
                try {
                    if (father.getName().equals(ParentNodeName)) //The ID of the complex object tag
                    {
                        // advance to the first child element; an element without children ends here
                        while (true) {
                            int eventType = father.next();
                            String TagName = father.getName();
                            if (eventType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
                                return true;
                            } else if (eventType == XmlPullParser.START_TAG) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            // Attributes are read unless the caller asked for elements only. A missing attribute
            // is passed to convertObject as null.
            if (!bElementsOnly) {
                try {
                    String attvalstr = father.getAttributeValue(null, "OccurrenceId");
                    Object attvalobj = WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("OccurrenceId").getType());
                    this.OccurrenceId = (String) attvalobj;
                } catch (Exception ee) {
                }

                try {
                    String attvalstr = father.getAttributeValue(null, "ChangeKey");
                    Object attvalobj = WebServiceProxyBase.convertObject(attvalstr, this.getClass().getField("ChangeKey").getType());
                    this.ChangeKey = (String) attvalobj;
                } catch (Exception ee) {
                }
            }

            if (bAttributesOnly) {
                boolean bSuccess = super.deserialize(father, ParentNodeName, bAttributesOnly, false);
                if (bSuccess == false) {
                    return false;
                }
            } else if (bElementsOnly) {
                boolean bSuccess = super.deserialize(father, ParentNodeName, false, bElementsOnly);
                if (bSuccess == false) {
                    return false;
                }
            }

            try {
                if (!bAttributesOnly) {
                    if (!(father.getEventType() == XmlPullParser.START_TAG && father.isEmptyElementTag() && father.getName().equals(ParentNodeName))) {
                        if (father.getEventType() == XmlPullParser.END_TAG && father.getName().equals(ParentNodeName)) {
                        } else {
                            father.getDepth();
                        }
                    }
                }

                return true;
            } catch (XmlPullParserException e) {

            } catch (IOException e) {

            }
            return false;
        }
    }

    public enum MessageDispositionType {

        SaveOnly,
        SendOnly,
        SendAndSaveCopy,
    }

    
    public enum CalendarItemCreateOrDeleteOperationType {

        SendToNone,
        SendOnlyToAll,
        SendToAllAndSaveCopy,
    }

    public enum DisposalType {

        HardDelete,
        SoftDelete,
        MoveToDeletedItems,
    }

  

    public enum AffectedTaskOccurrencesType {

        AllOccurrences,
        SpecifiedOccurrenceOnly,
    }

  
}

package com.fennolix.exchange;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The nested types are inner classes, so each instance needs an enclosing ExchangeServiceBinding.
 * AlternateIdBaseType relies on that to reach mapEnumNames.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {
	public enum BodyTypeType {
		HTML, Text
	}

	/**
	 * Carries only the Format attribute and writes no elements of its own.
	 */
	public class AlternateIdBaseType extends WSTypeBase implements IWSSerializable {
		public IdFormatType Format;

		public AlternateIdBaseType() {
			super();
		}

		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
			// The enum name goes through mapEnumNames before being written. A null Format leaves
			// the attribute out.
			if (Format != null) {
				sb.append(" ").append("Format").append("='")
						.append(ExchangeServiceBinding.this.mapEnumNames(Format.toString())).append("'");
			}

		}

		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
		}
		
		/**
		 * The flags split the read between class levels. Attributes-only reads own attributes and
		 * then base attributes without moving the parser. Elements-only skips own attributes. When
		 * both are false, the parser is first moved into the element body.
		 */
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName,
				boolean bAttributesOnly, boolean bElementsOnly) {
			try {
				// This steps from the parent's start tag to its first child start tag. If the
				// parent's end tag comes first, the element has no children and the read is
				// complete.
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
					String CurrentNodeName = xpp.getName();
					int tagType;
					while (true) {
						tagType = xpp.next();
						String TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG
								&& TagName == ParentNodeName) {
							return true;
						}
						if (tagType == XmlPullParser.START_TAG) {
							break;
						}
					}
				}
			} catch (Exception e) {
				return false;
			}

			// A missing, unconvertible or unreachable attribute is swallowed by the catch, and
			// Format keeps its previous value.
			if (!bElementsOnly) {
				// deserialize attributes
				try {
					String attvalstr = xpp.getAttributeValue(null,
							"Format");
					this.Format = (IdFormatType) WebServiceProxyBase
							.convertObject(attvalstr,
									getClass().getField("Format").getType());
				} catch (Exception e) {
				}
			}

			if (bAttributesOnly) {
				// deserialize attributes of base classes only
				if (!super.deserialize(xpp, ParentNodeName,
						bAttributesOnly, false))
					return false;
			} else if (bElementsOnly) {
				// deserialize elements of base classes only
				if (!super.deserialize(xpp, ParentNodeName, false,
						bElementsOnly))
					return false;
			}
			if (!bAttributesOnly) {
				try {
					// The base read may already have consumed the last child. The parser then sits
					// on the parent's end tag or an empty parent tag, and there is nothing left
					// here.
					if ((xpp.getEventType() == XmlPullParser.START_TAG
							&& xpp.isEmptyElementTag() && xpp.getName()
								.equals(ParentNodeName))
							|| (xpp.getEventType() == XmlPullParser.END_TAG && xpp
								.getName().equals(ParentNodeName))) {
						return true;
					}

					// no elements of its own to read
					xpp.getName();
					xpp.getDepth();
				} catch (XmlPullParserException e) {
					return false;
				}
			}

			return true;

		}

	}

	/**
	 * Adds two optional attributes after the base class attributes. Each is omitted when null.
	 */
	public class RootItemIdType extends BaseItemIdType implements IWSSerializable {
		public String RootItemId;
		public String RootItemChangeKey;

		public RootItemIdType() {
			super();
		}
		
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
			if (RootItemId != null) {
				sb.append(" ").append("RootItemId").append("='")
						.append(RootItemId).append("'");
			}
			if (RootItemChangeKey != null) {
				sb.append(" ").append("RootItemChangeKey").append("='")
						.append(RootItemChangeKey).append("'");
			}

		}

		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
		}
		
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName,
				boolean bAttributesOnly, boolean bElementsOnly) {
			try {
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
					String CurrentNodeName = xpp.getName();
					int tagType;
					while (true) {
						tagType = xpp.next();
						String TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG
								&& TagName == ParentNodeName) {
							return true;
						}
						if (tagType == XmlPullParser.START_TAG) {
							break;
						}
					}
				}
			} catch (Exception e) {
				return false;
			}

			// Each attribute is read in its own try, so a failure on RootItemId does not stop
			// RootItemChangeKey from being read.
			if (!bElementsOnly) {
				// deserialize attributes
				try {
					String attvalstr = xpp.getAttributeValue(null,
							"RootItemId");
					this.RootItemId = (String) WebServiceProxyBase
							.convertObject(attvalstr,
									getClass().getField("RootItemId").getType());
				} catch (Exception e) {
				}
				try {
					String attvalstr = xpp.getAttributeValue(null,
							"RootItemChangeKey");
					this.RootItemChangeKey = (String) WebServiceProxyBase
							.convertObject(attvalstr,
									getClass().getField("RootItemChangeKey").getType());
				} catch (Exception e) {
				}
			}

			if (bAttributesOnly) {
				// deserialize attributes of base classes only
				if (!super.deserialize(xpp, ParentNodeName,
						bAttributesOnly, false))
					return false;
			} else if (bElementsOnly) {
				// deserialize elements of base classes only
				if (!super.deserialize(xpp, ParentNodeName, false,
						bElementsOnly))
					return false;
			}
			if (!bAttributesOnly) {
				try {
					if ((xpp.getEventType() == XmlPullParser.START_TAG
							&& xpp.isEmptyElementTag() && xpp.getName()
								.equals(ParentNodeName))
							|| (xpp.getEventType() == XmlPullParser.END_TAG && xpp
								.getName().equals(ParentNodeName))) {
						return true;
					}

					// no elements of its own to read
					xpp.getName();
					xpp.getDepth();
				} catch (XmlPullParserException e) {
					return false;
				}
			}

			return true;

		}

	}

	/**
	 * When used as the Format attribute, these names are passed through mapEnumNames rather than
	 * written raw.
	 */
	public enum IdFormatType {
		EwsLegacyId, EwsId, EntryId, HexEntryId, StoreId, OwaId
	}

	
	/**
	 * Reads values either wrapped in an Items element or as bare Value children.
	 */
	public class NonEmptyArrayOfPropertyValuesType extends WSTypeBase implements IWSSerializable {
		public String[] Items;

		public NonEmptyArrayOfPropertyValuesType() {
			super();
		}

		@Override
		public void serializeAttributes (StringBuilder sb) {
			super.serializeAttributes(sb);
		}

		@Override
		public void serializeElements (StringBuilder sb) {
			super.serializeElements(sb);
			if (Items != null) {
				// A null Items writes nothing. A zero-length array writes an empty Items element.
				sb.append("<Items>");
				for (int i=0;i <Items.length; i++){
					if (Items[i].getClass().equals(String.class))
						sb.append("<Value>").append(Items[i]).append("</Value>");
				}
				sb.append("</Items>");
			}	
		}

		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName ,boolean bAttributesOnly,boolean bElementsOnly)
		{
		try {
			if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
			{
				String CurrentNodeName = xpp.getName();
				int tagType;
				while (true) {
					tagType = xpp.next();
					String TagName = xpp.getName();
					if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
						return true;
					if (tagType == XmlPullParser.START_TAG)
						break;
				}
			}
		} catch (Exception e){return false;}

			if (bAttributesOnly){
				//deserialize attributes of base classes only
				if (!super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
					return false;
					}
			else if (bElementsOnly){
			//deserialize elements of base classes only
			if (!super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
				return false;
			}
			if(!bAttributesOnly){
			ArrayList Itemsarray = new ArrayList();
			try {
			if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName) ||
						xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
							// An empty parent clears Items to null instead of leaving earlier
							// contents.
							Items = null;
							return true;
						}

			while (true)
			{
				String sCurrTag = xpp.getName();
				int nDepth = xpp.getDepth();
		
					// Wrapped form: collect every Value until the first end tag that is not
					// closing a Value, which is the Items end tag. Then step past it.
					if (xpp.getName().equals("Items")){
					sCurrTag = xpp.getName();
						xpp.next();
						while (!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
						{
							if (xpp.getName().equals("Value")){
								try{
									String valstr = xpp.nextText();
									Itemsarray.add((String) WebServiceProxyBase.convertObject(valstr, getClass().getField("Items").getType()));
									}catch (Exception e){}
								}
							xpp.next();
							}
						xpp.next();
						}
			
			
					// Bare form: a Value directly under the parent. Any other element ends this
					// class's part of the read.
					if (xpp.getName().equals("Value")){
								try{
								String valstr = xpp.nextText();
								Itemsarray.add((String) WebServiceProxyBase.convertObject(valstr, getClass().getField("Items").getType()));
								}catch (Exception e){}
								}
					else break;
				
				
			if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
				// the parser has already moved on to another element
				continue;
			if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
				break;
			}
				// No values collected gives null, not an empty array. So after a read, a non-null
				// Items always holds at least one entry.
				if (Itemsarray.size()>0){
				Items = new String[Itemsarray.size()];
				for (int i=0;i < Itemsarray.size(); i++)
					Items[i] =(String) Itemsarray.get(i);
				} else 	Items = null;
			} catch (XmlPullParserException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
			}

		return true;

			} 

	

	}


	
		
	/**
	 * Holds only StartDate. Subclasses append their own range elements after it.
	 */
	public class RecurrenceRangeBaseType extends WSTypeBase implements IWSSerializable {
		public Date StartDate;

		public RecurrenceRangeBaseType() {
			super();
		}
		
		@Override
		public void serializeAttributes (StringBuilder sb) {
			super.serializeAttributes(sb);
		}

		@Override
		public void serializeElements (StringBuilder sb) {
			super.serializeElements(sb);
			if (StartDate != null) {
				// The date is written through ExchangeDateFormats but read back through
				// convertObject. A round trip only works if both accept the same text form.
				sb.append("<StartDate>").append(ExchangeDateFormats.convertToExchangeDate(StartDate)).append("</StartDate>");
			}
		}

		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName ,boolean bAttributesOnly,boolean bElementsOnly)
		{
		try {
			if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
			{
				String CurrentNodeName = xpp.getName();
				int tagType;
				while (true) {
					tagType = xpp.next();
					String TagName = xpp.getName();
					if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
						return true;
					if (tagType == XmlPullParser.START_TAG)
						break;
				}
			}
		} catch (Exception e){return false;}

			if (bAttributesOnly){
				//deserialize attributes of base classes only
				if (!super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
					return false;
					}
			else if (bElementsOnly){
			//deserialize elements of base classes only
			if (!super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
				return false;
			}
			if(!bAttributesOnly){
			try {
			if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName) ||
						xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							return true;

			while (true)
			{
				String sCurrTag = xpp.getName();
				int nDepth = xpp.getDepth();
		
					// An unrecognised element ends the loop and leaves the parser on it, so a
					// subclass can continue from that tag.
					if (xpp.getName().equals("StartDate")){
								try{
								String valstr = xpp.nextText();
								StartDate = (Date) WebServiceProxyBase.convertObject(valstr, getClass().getField("StartDate").getType());
								}catch (Exception e){}
								}
					else break;
				
				
			// After nextText the parser is on an end tag, so it must be advanced. If it is already
			// on another start tag, advancing would skip that element.
			if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
				// the parser has already moved on to another element
				continue;
			// Reaching the parent's end tag ends the read. Any other event loops back to inspect
			// the new position.
			if (xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
				break;
			}
			} catch (XmlPullParserException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
			}

		return true;

			} 

	

	}

	
	
	/**
	 * Adds ReferenceItemId after all MessageType elements, in both writing and reading.
	 */
	public class ResponseObjectCoreType extends MessageType implements
			IWSSerializable {
		public ItemIdType ReferenceItemId;

		public ResponseObjectCoreType() {
			super();
		}

		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);

			
		}

		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
			if (ReferenceItemId != null) {
				// Written as a child element named ReferenceItemId, with its own attributes and
				// children.
				ReferenceItemId.serialize(sb, "ReferenceItemId", false);
				
			}
		}

		
		
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName,
				boolean bAttributesOnly, boolean bElementsOnly) {
			try {
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
					String CurrentNodeName = xpp.getName();
					int tagType;
					while (true) {
						tagType = xpp.next();
						String TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG
								&& TagName == ParentNodeName) {
							return true;
						}
						if (tagType == XmlPullParser.START_TAG) {
							break;
						}
					}
				}
			} catch (Exception e) {
				return false;
			}

			if (bAttributesOnly) {
				// deserialize attributes of base classes only
				if (!super.deserialize(xpp, ParentNodeName,
						bAttributesOnly, false))
					return false;
			} else if (bElementsOnly) {
				// deserialize elements of base classes only
				if (!super.deserialize(xpp, ParentNodeName, false,
						bElementsOnly))
					return false;
			}
			if (!bAttributesOnly) {
				try {
					if ((xpp.getEventType() == XmlPullParser.START_TAG
							&& xpp.isEmptyElementTag() && xpp.getName()
								.equals(ParentNodeName))
							|| (xpp.getEventType() == XmlPullParser.END_TAG && xpp
								.getName().equals(ParentNodeName))) {
						return true;
					}

					while (true) {
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
													
						if (xpp.getName().equals("ReferenceItemId")) {

								// ParentTag is set before the nested read. The nested read's
								// result is not checked, so ReferenceItemId is assigned even when
								// that read fails partway.
								ItemIdType ReferenceItemIdvalue = new ItemIdType();
								ReferenceItemIdvalue.ParentTag = "ReferenceItemId";
								ReferenceItemIdvalue.deserialize(xpp,
										xpp.getName());
								ReferenceItemId = ReferenceItemIdvalue;
								}
						else {
							break;
						}

						// A nested object read can stop on the next sibling's start tag. Looping
						// straight back keeps that sibling from being skipped.
						if (xpp.getEventType() == XmlPullParser.START_TAG
								&& (sCurrTag != xpp.getName()
								|| nDepth != xpp.getDepth())) {
							// the parser has already moved on to another element
							continue;
						}
						if (xpp.next() == XmlPullParser.END_TAG
								&& xpp.getName().equals(ParentNodeName)) {
							break;
						}
					}
				} catch (XmlPullParserException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
			}

			return true;

		}

	}

	
	
	/**
	 * Ordinals are zero-based, so January is 0 and December is 11. Values are written with
	 * toString, so the constant names are the text sent.
	 */
	public enum MonthNamesType {
		January, February, March, April, May, June, July, August, September, October, November, December
	}
	
	
	/**
	 * Has no fields of its own. It only passes reads and writes through to WSTypeBase.
	 */
	public class RecurrencePatternBaseType extends WSTypeBase implements IWSSerializable {

		public RecurrencePatternBaseType() {
			super();
		}
		
		@Override
		public void serializeAttributes (StringBuilder sb) {
			super.serializeAttributes(sb);
		}

		@Override
		public void serializeElements (StringBuilder sb) {
			super.serializeElements(sb);
			
		}

		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName ,boolean bAttributesOnly,boolean bElementsOnly)
		{
			try {
			if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
			{
				String CurrentNodeName = xpp.getName();
				int tagType;
				while (true) {
					tagType = xpp.next();
					String TagName = xpp.getName();
					if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
						return true;
					if (tagType == XmlPullParser.START_TAG)
						break;
				}
			}
			} catch (Exception e){return false;}

			if (bAttributesOnly){
				//deserialize attributes of base classes only
				if (!super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
					return false;
					}
			else if (bElementsOnly){
			//deserialize elements of base classes only
			if (!super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
				return false;
			}
				// Only ends the read early on an empty or closed parent. Otherwise the parser is
				// left where the base read put it.
				try{
				if (!bAttributesOnly)
				{
					if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName) ||
							xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
								return true;

					// no elements of its own to read
					xpp.getName();
					xpp.getDepth();
				}
			} catch (XmlPullParserException e) {
				return false;
			}

		return true;

			} 

	}
	
	
	
	
	
	
	
	
	/**
	 * Writes DayOfMonth before Month, after any base pattern elements.
	 */
	public class AbsoluteYearlyRecurrencePatternType extends RecurrencePatternBaseType implements
			IWSSerializable {
		public int DayOfMonth;
		public MonthNamesType Month;

		public AbsoluteYearlyRecurrencePatternType() {
			super();
		}

		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);

			
		}

		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
			
				// DayOfMonth is an int and cannot be null, so it is always written. An unset value
				// goes out as 0.
				sb.append("<").append("DayOfMonth").append('>')
						.append(DayOfMonth).append("</").append("DayOfMonth")
						.append('>');
			
			if (Month != null) {
				// Month is written with the plain enum name, not through mapEnumNames.
				sb.append("<").append("Month").append('>')
						.append(Month).append("</").append("Month")
						.append('>');
			}
		}

		
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName,
				boolean bAttributesOnly, boolean bElementsOnly) {
			try {
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
					String CurrentNodeName = xpp.getName();
					int tagType;
					while (true) {
						tagType = xpp.next();
						String TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG
								&& TagName == ParentNodeName) {
							return true;
						}
						if (tagType == XmlPullParser.START_TAG) {
							break;
						}
					}
				}
			} catch (Exception e) {
				return false;
			}

			if (bAttributesOnly) {
				// deserialize attributes of base classes only
				if (!super.deserialize(xpp, ParentNodeName,
						bAttributesOnly, false))
					return false;
			} else if (bElementsOnly) {
				// deserialize elements of base classes only
				if (!super.deserialize(xpp, ParentNodeName, false,
						bElementsOnly))
					return false;
			}
			if (!bAttributesOnly) {
				try {
					if ((xpp.getEventType() == XmlPullParser.START_TAG
							&& xpp.isEmptyElementTag() && xpp.getName()
								.equals(ParentNodeName))
							|| (xpp.getEventType() == XmlPullParser.END_TAG && xpp
								.getName().equals(ParentNodeName))) {
						return true;
					}

					// The two elements are accepted in either order. If one repeats, the last
					// occurrence wins.
					while (true) {
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
													
						if (xpp.getName().equals("DayOfMonth")) {
							try {
								String valstr = xpp.nextText();
								// Non-numeric text or a value outside int range is swallowed, and
								// DayOfMonth keeps its previous value.
								this.DayOfMonth = Integer.parseInt(valstr);
							} catch (Exception e) {
							}
						} else if (xpp.getName().equals("Month")) {
							try {
								String valstr = xpp.nextText();
								Month = (MonthNamesType) WebServiceProxyBase
										.convertObject(valstr, getClass()
												.getField("Month").getType());
							} catch (Exception e) {
							}
						} else {
							break;
						}
						
						if (xpp.getEventType() == XmlPullParser.START_TAG
								&& (sCurrTag != xpp.getName()
								|| nDepth != xpp.getDepth())) {
							// the parser has already moved on to another element
							continue;
						}
						if (xpp.next() == XmlPullParser.END_TAG
								&& xpp.getName().equals(ParentNodeName)) {
							break;
						}
					}
				} catch (XmlPullParserException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
			}

			return true;

		}

	}
	
	
	
	/**
	 * DaysOfWeek is held as one string and written exactly as stored, after the interval base
	 * elements.
	 */
	public class WeeklyRecurrencePatternType extends IntervalRecurrencePatternBaseType implements
			IWSSerializable {
		public String DaysOfWeek;

		public WeeklyRecurrencePatternType() {
			super();
		}

		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);

			
		}

		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
			if (DaysOfWeek != null) {
				sb.append("<").append("DaysOfWeek").append('>')
						.append(DaysOfWeek).append("</").append("DaysOfWeek")
						.append('>');
			}
		}

		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName,
				boolean bAttributesOnly, boolean bElementsOnly) {
			try {
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) {
					String CurrentNodeName = xpp.getName();
					int tagType;
					while (true) {
						tagType = xpp.next();
						String TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG
								&& TagName == ParentNodeName) {
							return true;
						}
						if (tagType == XmlPullParser.START_TAG) {
							break;
						}
					}
				}
			} catch (Exception e) {
				return false;
			}

			if (bAttributesOnly) {
				// deserialize attributes of base classes only
				if (!super.deserialize(xpp, ParentNodeName,
						bAttributesOnly, false))
					return false;
			} else if (bElementsOnly) {
				// deserialize elements of base classes only
				if (!super.deserialize(xpp, ParentNodeName, false,
						bElementsOnly))
					return false;
			}
			if (!bAttributesOnly) {
				try {
					if ((xpp.getEventType() == XmlPullParser.START_TAG
							&& xpp.isEmptyElementTag() && xpp.getName()
								.equals(ParentNodeName))
							|| (xpp.getEventType() == XmlPullParser.END_TAG && xpp
								.getName().equals(ParentNodeName))) {
						return true;
					}

					while (true) {
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
													
						// A failed conversion leaves DaysOfWeek unchanged. Any other element ends
						// this class's part of the read.
						if (xpp.getName().equals("DaysOfWeek")) {
							try{
							String valstr = xpp.nextText();
							this.DaysOfWeek = (String) WebServiceProxyBase.convertObject(valstr, getClass().getField("DaysOfWeek").getType());
							}catch (Exception e){}
							}
						else {
							break;
						}
						
						if (xpp.getEventType() == XmlPullParser.START_TAG
								&& (sCurrTag != xpp.getName()
								|| nDepth != xpp.getDepth())) {
							// the parser has already moved on to another element
							continue;
						}
						if (xpp.next() == XmlPullParser.END_TAG
								&& xpp.getName().equals(ParentNodeName)) {
							break;
						}
					}
				} catch (XmlPullParserException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
			}

			return true;

		}

	}
}

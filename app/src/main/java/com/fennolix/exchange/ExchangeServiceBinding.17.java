package com.fennolix.exchange;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase {
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Complex types
	////////////////////////////////////////////////////////////////////////////////////////////////

	public class OccurrenceInfoType extends WSTypeBase implements IWSSerializable
	{

		public Date End;

		public ItemIdType ItemId;

		public Date OriginalStart;

		public Date Start;

		public OccurrenceInfoType()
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

			if (ItemId != null) ItemId.serialize(sb, "ItemId", false);

			// Children are written in this order: ItemId, Start, End, OriginalStart. Null fields
			// are left out rather than written empty.
			if (Start != null) sb.append("<Start>").append(ExchangeDateFormats.convertToExchangeDate(Start)).append("</Start>");
			if (End != null) sb.append("<End>").append(ExchangeDateFormats.convertToExchangeDate(End)).append("</End>");
			if (OriginalStart != null) sb.append("<OriginalStart>").append(ExchangeDateFormats.convertToExchangeDate(OriginalStart)).append("</OriginalStart>");
		}

		@SuppressWarnings({ "unchecked" })
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{

			boolean result = false;
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					String TagName = "";
					
					// This skips from the parent's start tag to its first child start tag.
					// Reaching the parent's own end tag first means the element has no children,
					// so it returns true with every field left null.
					while (true)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
						{

							return true;
						}
						else if (tagType == XmlPullParser.START_TAG) break;
					}
				}
			}
			catch (Exception exx)
			{
				return false;
			}

			// With bAttributesOnly the base class reads only attributes. With bElementsOnly it
			// reads its own elements before the children below. When both are false the base class
			// is not called.
			if (bAttributesOnly)
			{

				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			}
			else
			{

				if (bElementsOnly)
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
			}

			if (!bAttributesOnly)
			{
				try
				{
					// Children are read only if the parser is not on a self-closing parent tag and
					// not already on the parent's end tag. Both of those mean there is nothing
					// left to read.
					if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					{
						String sCurrTag;
						int nDepth;
						do
						{
							sCurrTag = xpp.getName();
							nDepth = xpp.getDepth();

							// ItemIdType reads the whole ItemId element itself and leaves the
							// parser where the loop condition can continue from.
							if (xpp.getName().equals("ItemId"))
							{
								ItemIdType ItemIdvalue = new ItemIdType();
								ItemIdvalue.ParentTag = "ItemId";
								ItemIdvalue.deserialize(xpp, xpp.getName());
								ItemId = ItemIdvalue;
							}

							else if (xpp.getName().equals("Start"))
							{
								try
								{

									String valstr = xpp.nextText();
									// The target type comes from the public field named "Start"
									// through reflection. Renaming the field makes getField throw,
									// and the catch below leaves Start null without any error.
									Start = (java.util.Date) convertObject(valstr, this.getClass().getField("Start").getType());
								}
								catch (Exception convex)
								{
								}
							}

							else if (xpp.getName().equals("End"))
							{
								try
								{

									String valstr = xpp.nextText();
									End = (java.util.Date) convertObject(valstr, this.getClass().getField("End").getType());
								}
								catch (Exception convex)
								{
								}
							}

							else if (xpp.getName().equals("OriginalStart"))
							{
								try
								{

									String valstr = xpp.nextText();
									OriginalStart = (java.util.Date) convertObject(valstr, this.getClass().getField("OriginalStart").getType());
								}
								catch (Exception convex)
								{
								}
							}
							else
								break;


						} while (!(xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
					}
				}
				catch (XmlPullParserException e1)
				{
					// result is never set to true, so any XML or I/O error while reading children
					// returns false. Fields already assigned stay assigned.
					return result;
				}
				catch (IOException e1)
				{
					return result;
				}

			}

			return true;
		}

	}

	/**
	 * Constant names are written unchanged as the text of the ResponseType element, so renaming a
	 * constant changes the XML that is sent.
	 */
	public enum ResponseTypeType
	{
		Unknown,
		Organizer,
		Tentative,

		Accept,
		Decline,
		NoResponseReceived

	}

	/**
	 * This holds an attendee's mailbox with an optional response type and last response time. Each
	 * optional value has its own Specified flag.
	 */
	public class AttendeeType extends WSTypeBase implements IWSSerializable
	{

		public Date LastResponseTime;

		public boolean LastResponseTimeSpecified;

		public EmailAddressType Mailbox;

		public ResponseTypeType ResponseType;

		public boolean ResponseTypeSpecified;

		public AttendeeType()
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

			if (Mailbox != null) Mailbox.serialize(sb, "Mailbox", false);
			// An element is written only when its value is non-null and its Specified flag is
			// true. Setting the value alone produces no output.
			if (ResponseType != null && ResponseTypeSpecified) sb.append("<ResponseType>").append(ResponseType.toString()).append("</ResponseType>");
			if (LastResponseTime != null && LastResponseTimeSpecified) sb.append("<LastResponseTime>").append(ExchangeDateFormats.convertToExchangeDate(LastResponseTime)).append("</LastResponseTime>");
		}

		@SuppressWarnings({ "unchecked" })
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{

			boolean result = false;
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					String TagName = "";
					
					while (true)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
						{

							return true;
						}
						else if (tagType == XmlPullParser.START_TAG) break;
					}
				}
			}
			catch (Exception exx)
			{
				return false;
			}

			if (bAttributesOnly)
			{

				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			}
			else
			{

				if (bElementsOnly)
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
			}

			if (!bAttributesOnly)
			{
				try
				{
					if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					{
						String sCurrTag;
						int nDepth;
						do
						{
							sCurrTag = xpp.getName();
							nDepth = xpp.getDepth();

							if (xpp.getName().equals("Mailbox"))
							{
								EmailAddressType Mailboxvalue = new EmailAddressType();
								Mailboxvalue.ParentTag = "Mailbox";
								Mailboxvalue.deserialize(xpp, xpp.getName());
								Mailbox = Mailboxvalue;
							}

							else if (xpp.getName().equals("ResponseType"))
							{
								try
								{

									String valstr = xpp.nextText();
									// Parsing sets ResponseType and LastResponseTime but never
									// their Specified flags. A parsed attendee that is serialized
									// again omits both unless the flags are set.
									ResponseType = (ResponseTypeType) convertObject(valstr, this.getClass().getField("ResponseType").getType());
								}
								catch (Exception convex)
								{
								}
							}

							else if (xpp.getName().equals("LastResponseTime"))
							{
								try
								{

									String valstr = xpp.nextText();
									LastResponseTime = (java.util.Date) convertObject(valstr, this.getClass().getField("LastResponseTime").getType());
								}
								catch (Exception convex)
								{
								}
							}
							else
								break;


						} while (!(xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
					}
				}
				catch (XmlPullParserException e1)
				{
					return result;
				}
				catch (IOException e1)
				{
					return result;
				}

			}

			return true;
		}

	}

	/**
	 * This wraps a single EmailAddressType, which is read from and written to a "Mailbox" child
	 * element.
	 */
	public class SingleRecipientType extends WSTypeBase implements IWSSerializable
	{

		public EmailAddressType Item;

		public SingleRecipientType()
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

			if (Item != null)
				if (Item.getClass().equals(EmailAddressType.class)) Item.serialize(sb, "Mailbox", false);
		}

		@SuppressWarnings({ "unchecked" })
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{

			boolean result = false;
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					String TagName = "";
					

					while (true)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
						{

							return true;
						}
						else if (tagType == XmlPullParser.START_TAG) break;
					}
				}
			}
			catch (Exception exx)
			{
				return false;
			}

			if (bAttributesOnly)
			{

				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			}
			else
			{

				if (bElementsOnly)
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
			}

			if (!bAttributesOnly)
			{
				try
				{
					if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					{
						String sCurrTag;
						int nDepth;
						do
						{
							sCurrTag = xpp.getName();
							nDepth = xpp.getDepth();

							if (xpp.getName().equals("Mailbox"))
							{
								EmailAddressType Itemvalue = new EmailAddressType();
								Itemvalue.ParentTag = "Mailbox";
								Itemvalue.deserialize(xpp, xpp.getName());
								Item = Itemvalue;
							}
							else
								break;


						} while (!(xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
					}
				}
				catch (XmlPullParserException e1)
				{
					return result;
				}
				catch (IOException e1)
				{
					return result;
				}

			}

			return true;
		}

	}
	

	/**
	 * This pairs a recurrence pattern (Item) with a recurrence range (Item1). Each one is stored
	 * as whichever concrete subtype matches its element name.
	 */
	public class RecurrenceType extends WSTypeBase implements IWSSerializable
	{

		public RecurrencePatternBaseType Item;

		public RecurrenceRangeBaseType Item1;

		public RecurrenceType()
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

			if (Item != null)
			{
				// The element name is chosen by the exact runtime class. A pattern type not listed
				// here, including a subclass, produces no element.
				if (Item.getClass().equals(WeeklyRecurrencePatternType.class)) Item.serialize(sb, "WeeklyRecurrence", false);
				if (Item.getClass().equals(RelativeMonthlyRecurrencePatternType.class)) Item.serialize(sb, "RelativeMonthlyRecurrence", false);
				if (Item.getClass().equals(AbsoluteMonthlyRecurrencePatternType.class)) Item.serialize(sb, "AbsoluteMonthlyRecurrence", false);
				if (Item.getClass().equals(RelativeYearlyRecurrencePatternType.class)) Item.serialize(sb, "RelativeYearlyRecurrence", false);
				if (Item.getClass().equals(DailyRecurrencePatternType.class)) Item.serialize(sb, "DailyRecurrence", false);
				if (Item.getClass().equals(AbsoluteYearlyRecurrencePatternType.class)) Item.serialize(sb, "AbsoluteYearlyRecurrence", false);
			}
			if (Item1 != null)
			{
				// The range in Item1 is written after the pattern in Item. A range class not
				// listed is left out.
				if (Item1.getClass().equals(NoEndRecurrenceRangeType.class)) Item1.serialize(sb, "NoEndRecurrence", false);
				if (Item1.getClass().equals(NumberedRecurrenceRangeType.class)) Item1.serialize(sb, "NumberedRecurrence", false);
				if (Item1.getClass().equals(EndDateRecurrenceRangeType.class)) Item1.serialize(sb, "EndDateRecurrence", false);
			}
		}

		@SuppressWarnings({ "unchecked" })
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{

			boolean result = false;
			try
			{
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					String TagName = "";
					

					while (true)
					{
						int tagType = xpp.next();
						TagName = xpp.getName();
						if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName)
						{

							return true;
						}
						else if (tagType == XmlPullParser.START_TAG) break;
					}
				}
			}
			catch (Exception exx)
			{
				return false;
			}

			if (bAttributesOnly)
			{

				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			}
			else
			{

				if (bElementsOnly)
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
			}

			if (!bAttributesOnly)
			{
				try
				{
					if (!(xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					{
						String sCurrTag;
						int nDepth;
						do
						{
							sCurrTag = xpp.getName();
							nDepth = xpp.getDepth();

							// Pattern elements fill Item and range elements fill Item1. If the
							// same slot occurs twice, the later element replaces the earlier one.
							if (xpp.getName().equals("AbsoluteMonthlyRecurrence"))
							{
								AbsoluteMonthlyRecurrencePatternType Itemvalue = new AbsoluteMonthlyRecurrencePatternType();
								Itemvalue.ParentTag = "AbsoluteMonthlyRecurrence";
								Itemvalue.deserialize(xpp, xpp.getName());
								Item = Itemvalue;
							}

							else if (xpp.getName().equals("DailyRecurrence"))
							{
								DailyRecurrencePatternType Itemvalue = new DailyRecurrencePatternType();
								Itemvalue.ParentTag = "DailyRecurrence";
								Itemvalue.deserialize(xpp, xpp.getName());
								Item = Itemvalue;
							}

							else if (xpp.getName().equals("AbsoluteYearlyRecurrence"))
							{
								AbsoluteYearlyRecurrencePatternType Itemvalue = new AbsoluteYearlyRecurrencePatternType();
								Itemvalue.ParentTag = "AbsoluteYearlyRecurrence";
								Itemvalue.deserialize(xpp, xpp.getName());
								Item = Itemvalue;
							}

							else if (xpp.getName().equals("WeeklyRecurrence"))
							{
								WeeklyRecurrencePatternType Itemvalue = new WeeklyRecurrencePatternType();
								Itemvalue.ParentTag = "WeeklyRecurrence";
								Itemvalue.deserialize(xpp, xpp.getName());
								Item = Itemvalue;
							}

							else if (xpp.getName().equals("RelativeMonthlyRecurrence"))
							{
								RelativeMonthlyRecurrencePatternType Itemvalue = new RelativeMonthlyRecurrencePatternType();
								Itemvalue.ParentTag = "RelativeMonthlyRecurrence";
								Itemvalue.deserialize(xpp, xpp.getName());
								Item = Itemvalue;
							}

							else if (xpp.getName().equals("RelativeYearlyRecurrence"))
							{
								RelativeYearlyRecurrencePatternType Itemvalue = new RelativeYearlyRecurrencePatternType();
								Itemvalue.ParentTag = "RelativeYearlyRecurrence";
								Itemvalue.deserialize(xpp, xpp.getName());
								Item = Itemvalue;
							}

							else if (xpp.getName().equals("NumberedRecurrence"))
							{
								NumberedRecurrenceRangeType Item1value = new NumberedRecurrenceRangeType();
								Item1value.ParentTag = "NumberedRecurrence";
								Item1value.deserialize(xpp, xpp.getName());
								Item1 = Item1value;
							}

							else if (xpp.getName().equals("NoEndRecurrence"))
							{
								NoEndRecurrenceRangeType Item1value = new NoEndRecurrenceRangeType();
								Item1value.ParentTag = "NoEndRecurrence";
								Item1value.deserialize(xpp, xpp.getName());
								Item1 = Item1value;
							}

							else if (xpp.getName().equals("EndDateRecurrence"))
							{
								EndDateRecurrenceRangeType Item1value = new EndDateRecurrenceRangeType();
								Item1value.ParentTag = "EndDateRecurrence";
								Item1value.deserialize(xpp, xpp.getName());
								Item1 = Item1value;
							}
							else
								break;


						} while (!(xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth())) || xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));
					}
				}
				catch (XmlPullParserException e1)
				{
					return result;
				}
				catch (IOException e1)
				{
					return result;
				}

			}

			return true;
		}

	}

	public enum TaskStatusType
	{
		NotStarted,
		InProgress,
		Completed,

		WaitingOnOthers,
		Deferred,

	}

	public enum CalendarItemTypeType
	{
		Single,
		Occurrence,
		Exception,

		RecurringMaster

	}

	public enum LegacyFreeBusyType
	{
		Free,
		Tentative,
		Busy,

		OOF,
		NoData,

	}


 
}

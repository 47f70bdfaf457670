package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The nested types are inner (non-static) classes, so each instance needs an enclosing binding,
 * e.g. binding.new ResolutionType().
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {
	/**
	 * Declaration order fixes ordinal(): Sunday is 0 and Saturday is 6, and Day, Weekday and
	 * WeekendDay follow at 7 to 9. Inserting or reordering values shifts every later ordinal.
	 */
	public enum DayOfWeekType 
	{
		Sunday,
		Monday,
		Tuesday,
		Wednesday,
		Thursday,
		Friday,
		Saturday,
		Day,
		Weekday,
		WeekendDay,
	}
	/**
	 * Recurrence pattern that adds a repeat interval to the base pattern fields.
	 */
	public class IntervalRecurrencePatternBaseType  extends RecurrencePatternBaseType implements IWSSerializable 
	{
		public int Interval;
		
		public IntervalRecurrencePatternBaseType ()
		{
			super();
		}
		
		@Override
		public void serializeAttributes (StringBuilder sb)
		{
			super.serializeAttributes (sb);
		}
		
		@Override
		public void serializeElements (StringBuilder sb) 
		{
			// Base elements are written before Interval, so base fields always come first in the
			// output. Interval is always written, even when it is 0, since an int cannot be
			// absent.
			super.serializeElements (sb);
			sb.append("<Interval>" ).append(Interval).append("</Interval>" );
		}
		
		/**
		 * Reads this type from the parser. The other deserialize methods here follow the same
		 * steps: reach the first child, let the base class read its part, then match known
		 * children by name until the parent end tag or an unknown element.
		 */
		@Override
		public boolean deserialize (XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int evt;
			try
			{
				// When elements are wanted and the parser sits on the parent start tag, step to
				// the first child start tag. If the parent closes first, there are no children and
				// the method returns true having read nothing.
				if (bAttributesOnly==false && xpp.getName().equals(ParentNodeName))
				{
					String sCurrTag = xpp.getName();
					while (true)
					{
						evt = xpp.next();
						String TagName = xpp.getName();
						if (evt == XmlPullParser.END_TAG && TagName== ParentNodeName)
							return true;
						if (evt == XmlPullParser.START_TAG) 
							break;
					}
				}
			}
			catch (Exception e)
			{
				return false;
			}
			// Attributes and elements are handed to the base class in separate calls. With both
			// flags false, the base class is not called here at all.
			if (bAttributesOnly==true)
			{
				if (super.deserialize (xpp, ParentNodeName, bAttributesOnly, false)==false)
					return false;
			}
			else if (bElementsOnly==true)
			{
				if (super.deserialize (xpp, ParentNodeName, false, bElementsOnly)==false)
					return false;
			}
			try
			{
				if (bAttributesOnly==false)
				{
					boolean bEndElementEncountered = false;
					// An empty parent such as <X/>, or a parser already on the parent end tag,
					// means there is nothing to read.
					if ((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || ((xpp.getEventType()==XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName))))
						bEndElementEncountered = true;
					while (bEndElementEncountered==false && xpp!=null)
					{
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
						// Children are matched by name. The first unrecognised name ends the loop
						// and leaves the parser on that element.
						if (xpp.getName().equals("Interval"))
						{
							try
							{
								// Text that is not an integer is ignored, and Interval keeps its
								// previous value, which is 0 on a new object.
								String valstr = xpp.nextText();
								Interval = Integer.parseInt(valstr);
							}
							catch (Exception e)
							{
							}
						}
						else
							break;
						
						// If reading a child left the parser on another start tag or at another
						// depth, the parser is already on the next sibling. Advancing again would
						// skip that sibling.
						if (xpp.getEventType()==XmlPullParser.START_TAG  && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
							continue;
						evt = xpp.next();
						if (evt == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							bEndElementEncountered = true;
					}
				}
				// Parser errors return false instead. Fields set before the error keep their new
				// values.
				return true;
			}
			catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
			return false;
		}
		
	}
	/**
	 * January is ordinal 0, so December.ordinal() is 11; add one wherever a calendar month number
	 * is needed.
	 */
	public enum MonthNamesType 
	{
		January,
		February,
		March,
		April,
		May,
		June,
		July,
		August,
		September,
		October,
		November,
		December,
	}
	public enum IdFormatType 
	{
		EwsLegacyId,
		EwsId,
		EntryId,
		HexEntryId,
		StoreId,
		OwaId,
	}
	/**
	 * Holds a list of GroupedItemsType entries.
	 */
	public class ArrayOfGroupedItemsType extends WSTypeBase implements IWSSerializable 
	{
		public GroupedItemsType[] Items;
		
		public ArrayOfGroupedItemsType ()
		{
			super();
		}
		
		@Override
		public void serializeAttributes (StringBuilder sb)
		{
			super.serializeAttributes (sb);
		}
		
		@Override
		public void serializeElements (StringBuilder sb) 
		{
			super.serializeElements (sb);
			if (Items != null)
			{
				if (Items != null)
				{
					for (int ii=0;ii<Items.length;ii++)
					{
						// Only entries whose runtime class is exactly GroupedItemsType are
						// written, so subclass instances are skipped. Entries are written bare,
						// with no Items wrapper around them.
						if (Items[ii].getClass().equals(GroupedItemsType.class))
							Items[ii].serialize(sb,"GroupedItems", false);
					}
				}
			}
		}
		
		@Override
		public boolean deserialize (XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int evt;
			try
			{
				if (bAttributesOnly==false && xpp.getName().equals(ParentNodeName))
				{
					String sCurrTag = xpp.getName();
					while (true)
					{
						evt = xpp.next();
						String TagName = xpp.getName();
						if (evt == XmlPullParser.END_TAG && TagName== ParentNodeName)
							return true;
						if (evt == XmlPullParser.START_TAG) 
							break;
					}
				}
			}
			catch (Exception e)
			{
				return false;
			}
			if (bAttributesOnly==true)
			{
				if (super.deserialize (xpp, ParentNodeName, bAttributesOnly, false)==false)
					return false;
			}
			else if (bElementsOnly==true)
			{
				if (super.deserialize (xpp, ParentNodeName, false, bElementsOnly)==false)
					return false;
			}
			try
			{
				if (bAttributesOnly==false)
				{
					boolean bEndElementEncountered = false;
					// Entries are collected here and copied into the array at the end. If there
					// are none, Items is left null rather than set to an empty array.
					ArrayList Itemsarray = new ArrayList(); 
					if ((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || ((xpp.getEventType()==XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName))))
						bEndElementEncountered = true;
					while (bEndElementEncountered==false && xpp!=null)
					{
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
							// A wrapped <Items> list and bare <GroupedItems> siblings are both
							// accepted. All entries go into one list in document order.
							if (xpp.getName().equals("Items"))
							{
								sCurrTag = xpp.getName();
								xpp.next();
								while (true)
								{
									// The wrapper scan stops at the first end tag or at a tag
									// named like the wrapper. The next() after the loop then steps
									// past it.
									if(xpp.getName().equals(sCurrTag) || xpp.getEventType()==XmlPullParser.END_TAG)
										break;
									if(xpp.getName().equals("GroupedItems") && xpp.getEventType()==XmlPullParser.START_TAG)
									{
										GroupedItemsType Itemsvalue = new GroupedItemsType();
										Itemsvalue.ParentTag = "GroupedItems";
										Itemsvalue.deserialize(xpp, xpp.getName());
										Itemsarray.add (Itemsvalue);
									}
									xpp.next();
								}
								xpp.next();
							}
						
							if (xpp.getName().equals("GroupedItems"))
							{
								GroupedItemsType Itemsvalue = new GroupedItemsType();
								Itemsvalue.ParentTag = "GroupedItems";
								Itemsvalue.deserialize(xpp, xpp.getName());
								Itemsarray.add (Itemsvalue);
							}
							else
								break;
						
						if (xpp.getEventType()==XmlPullParser.START_TAG  && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
							continue;
						evt = xpp.next();
						if (evt == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							bEndElementEncountered = true;
					}
					if (Itemsarray.size()>0)
					{
						Items = new GroupedItemsType[Itemsarray.size()];
						for (int ii=0;ii<Itemsarray.size();ii++)
						{
							Items[ii] = (GroupedItemsType)Itemsarray.get(ii);
						}
					}
					else
						Items = null;
				}
				return true;
			}
			catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
			return false;
		}
		
	}
	public class ResolutionType extends WSTypeBase implements IWSSerializable 
	{
		public EmailAddressType Mailbox;
		public ContactItemType Contact;
		
		public ResolutionType ()
		{
			super();
		}
		
		@Override
		public void serializeAttributes (StringBuilder sb)
		{
			super.serializeAttributes (sb);
		}
		
		@Override
		public void serializeElements (StringBuilder sb) 
		{
			super.serializeElements (sb);
			// Both members are optional, and a null member writes no element.
			if (Mailbox!=null)
				Mailbox.serialize(sb,"Mailbox", false);
			if (Contact!=null)
				Contact.serialize(sb,"Contact", false);
		}
		
		@Override
		public boolean deserialize (XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int evt;
			try
			{
				if (bAttributesOnly==false && xpp.getName().equals(ParentNodeName))
				{
					String sCurrTag = xpp.getName();
					while (true)
					{
						evt = xpp.next();
						String TagName = xpp.getName();
						if (evt == XmlPullParser.END_TAG && TagName== ParentNodeName)
							return true;
						if (evt == XmlPullParser.START_TAG) 
							break;
					}
				}
			}
			catch (Exception e)
			{
				return false;
			}
			if (bAttributesOnly==true)
			{
				if (super.deserialize (xpp, ParentNodeName, bAttributesOnly, false)==false)
					return false;
			}
			else if (bElementsOnly==true)
			{
				if (super.deserialize (xpp, ParentNodeName, false, bElementsOnly)==false)
					return false;
			}
			try
			{
				if (bAttributesOnly==false)
				{
					boolean bEndElementEncountered = false;
					if ((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || ((xpp.getEventType()==XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName))))
						bEndElementEncountered = true;
					while (bEndElementEncountered==false && xpp!=null)
					{
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
						// A repeated Mailbox or Contact replaces the earlier one, so the last
						// occurrence wins.
						if (xpp.getName().equals("Mailbox"))
						{
							EmailAddressType Mailboxvalue = new EmailAddressType();
							Mailboxvalue.ParentTag = "Mailbox";
							Mailboxvalue.deserialize(xpp, xpp.getName());
							Mailbox = Mailboxvalue;
						}
						else 
						if (xpp.getName().equals("Contact"))
						{
							ContactItemType Contactvalue = new ContactItemType();
							Contactvalue.ParentTag = "Contact";
							Contactvalue.deserialize(xpp, xpp.getName());
							Contact = Contactvalue;
						}
						else
							break;
						
						if (xpp.getEventType()==XmlPullParser.START_TAG  && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
							continue;
						evt = xpp.next();
						if (evt == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							bEndElementEncountered = true;
					}
				}
				return true;
			}
			catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
			return false;
		}
		
	}
	public class CalendarPermissionSetType extends WSTypeBase implements IWSSerializable 
	{
		public CalendarPermissionType[] CalendarPermissions;
		public String[] UnknownEntries;
		
		public CalendarPermissionSetType ()
		{
			super();
		}
		
		@Override
		public void serializeAttributes (StringBuilder sb)
		{
			super.serializeAttributes (sb);
		}
		
		@Override
		public void serializeElements (StringBuilder sb) 
		{
			super.serializeElements (sb);
			if (CalendarPermissions != null)
			{
				if (CalendarPermissions != null)
				{
					// Permissions go inside a CalendarPermissions wrapper, with one
					// CalendarPermission element per entry.
					sb.append("<CalendarPermissions>");
					for (int ii=0;ii<CalendarPermissions.length;ii++)
					{
						if (CalendarPermissions[ii].getClass().equals(CalendarPermissionType.class))
							CalendarPermissions[ii].serialize(sb,"CalendarPermission", false);
					}
					sb.append("</CalendarPermissions>");
				}
			}
			if (UnknownEntries != null)
			{
				sb.append("<UnknownEntries>");
				for (int ii=0;ii<UnknownEntries.length;ii++)
				{
					if (UnknownEntries[ii].getClass().equals(String.class))
						sb.append("<UnknownEntry>").append(UnknownEntries[ii]).append("</UnknownEntry>");
				}
				sb.append("</UnknownEntries>");
			}
		}
		
		@Override
		public boolean deserialize (XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int evt;
			try
			{
				if (bAttributesOnly==false && xpp.getName().equals(ParentNodeName))
				{
					String sCurrTag = xpp.getName();
					while (true)
					{
						evt = xpp.next();
						String TagName = xpp.getName();
						if (evt == XmlPullParser.END_TAG && TagName== ParentNodeName)
							return true;
						if (evt == XmlPullParser.START_TAG) 
							break;
					}
				}
			}
			catch (Exception e)
			{
				return false;
			}
			if (bAttributesOnly==true)
			{
				if (super.deserialize (xpp, ParentNodeName, bAttributesOnly, false)==false)
					return false;
			}
			else if (bElementsOnly==true)
			{
				if (super.deserialize (xpp, ParentNodeName, false, bElementsOnly)==false)
					return false;
			}
			try
			{
				if (bAttributesOnly==false)
				{
					boolean bEndElementEncountered = false;
					// Each list is collected separately and is null at the end if no entry was
					// read. An empty array written as <CalendarPermissions></CalendarPermissions>
					// therefore reads back as null.
					ArrayList CalendarPermissionsarray = new ArrayList(); 
					ArrayList UnknownEntriesarray = new ArrayList(); 
					if ((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || ((xpp.getEventType()==XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName))))
						bEndElementEncountered = true;
					while (bEndElementEncountered==false && xpp!=null)
					{
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
							if (xpp.getName().equals("CalendarPermissions"))
							{
								sCurrTag = xpp.getName();
								xpp.next();
								while (true)
								{
									if(xpp.getName().equals(sCurrTag) || xpp.getEventType()==XmlPullParser.END_TAG)
										break;
									if(xpp.getName().equals("CalendarPermission") && xpp.getEventType()==XmlPullParser.START_TAG)
									{
										CalendarPermissionType CalendarPermissionsvalue = new CalendarPermissionType();
										CalendarPermissionsvalue.ParentTag = "CalendarPermission";
										CalendarPermissionsvalue.deserialize(xpp, xpp.getName());
										CalendarPermissionsarray.add (CalendarPermissionsvalue);
									}
									xpp.next();
								}
								xpp.next();
							}
						
							// Bare CalendarPermission elements are accepted as well as the wrapped
							// form, and both add to the same list.
							if (xpp.getName().equals("CalendarPermission"))
							{
								CalendarPermissionType CalendarPermissionsvalue = new CalendarPermissionType();
								CalendarPermissionsvalue.ParentTag = "CalendarPermission";
								CalendarPermissionsvalue.deserialize(xpp, xpp.getName());
								CalendarPermissionsarray.add (CalendarPermissionsvalue);
							}
							else
							{
								// UnknownEntries is checked only when the current element is not a
								// CalendarPermission, so permissions must come before unknown
								// entries.
								if (xpp.getName().equals("UnknownEntries"))
								{
									sCurrTag = xpp.getName();
									xpp.next();
									while (true)
									{
										if(xpp.getName().equals(sCurrTag) || xpp.getEventType()==XmlPullParser.END_TAG)
											break;
										if(xpp.getName().equals("UnknownEntry"))
										{
											try
											{
												String valstr = xpp.nextText();
												// The target type is looked up by field name. If the
												// field is renamed, getField throws, the exception
												// is swallowed, and the entry is dropped without
												// notice.
												Object valobj = WebServiceProxyBase.convertObject (valstr, getClass().getField("UnknownEntries").getType());
												UnknownEntriesarray.add ((String)valobj);
											}
											catch (Exception e)
											{
											}
										}
										xpp.next();
									}
									xpp.next();
								}
								if (xpp.getName().equals("UnknownEntry"))
								{
									try
									{
										String valstr = xpp.nextText();
										Object valobj = WebServiceProxyBase.convertObject(valstr, getClass().getField("UnknownEntries").getType());
										UnknownEntriesarray.add ((String)valobj);
									}
									catch (Exception e)
									{
									}
								}
								else
									break;
							}
						
						if (xpp.getEventType()==XmlPullParser.START_TAG  && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
							continue;
						evt = xpp.next();
						if (evt == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							bEndElementEncountered = true;
					}
					if (CalendarPermissionsarray.size()>0)
					{
						CalendarPermissions = new CalendarPermissionType[CalendarPermissionsarray.size()];
						for (int ii=0;ii<CalendarPermissionsarray.size();ii++)
						{
							CalendarPermissions[ii] = (CalendarPermissionType)CalendarPermissionsarray.get(ii);
						}
					}
					else
						CalendarPermissions = null;
					if (UnknownEntriesarray.size()>0)
					{
						UnknownEntries = new String[UnknownEntriesarray.size()];
						for (int ii=0;ii<UnknownEntriesarray.size();ii++)
						{
							UnknownEntries[ii] = (String)UnknownEntriesarray.get(ii);
						}
					}
					else
						UnknownEntries = null;
				}
				return true;
			}
			catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
			return false;
		}
		
	}
	/**
	 * Same layout as CalendarPermissionSetType, with a Permissions wrapper holding Permission
	 * elements, plus a list of unknown entries.
	 */
	public class PermissionSetType extends WSTypeBase implements IWSSerializable 
	{
		public PermissionType[] Permissions;
		public String[] UnknownEntries;
		
		public PermissionSetType ()
		{
			super();
		}
		
		@Override
		public void serializeAttributes (StringBuilder sb)
		{
			super.serializeAttributes (sb);
		}
		
		@Override
		public void serializeElements (StringBuilder sb) 
		{
			super.serializeElements (sb);
			if (Permissions != null)
			{
				if (Permissions != null)
				{
					sb.append("<Permissions>");
					for (int ii=0;ii<Permissions.length;ii++)
					{
						// Only entries whose runtime class is exactly PermissionType are written,
						// so subclass instances are skipped.
						if (Permissions[ii].getClass().equals(PermissionType.class))
							Permissions[ii].serialize(sb,"Permission", false);
					}
					sb.append("</Permissions>");
				}
			}
			if (UnknownEntries != null)
			{
				sb.append("<UnknownEntries>");
				for (int ii=0;ii<UnknownEntries.length;ii++)
				{
					if (UnknownEntries[ii].getClass().equals(String.class))
						sb.append("<UnknownEntry>").append(UnknownEntries[ii]).append("</UnknownEntry>");
				}
				sb.append("</UnknownEntries>");
			}
		}
		
		@Override
		public boolean deserialize (XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{
			int evt;
			try
			{
				if (bAttributesOnly==false && xpp.getName().equals(ParentNodeName))
				{
					String sCurrTag = xpp.getName();
					while (true)
					{
						evt = xpp.next();
						String TagName = xpp.getName();
						if (evt == XmlPullParser.END_TAG && TagName== ParentNodeName)
							return true;
						if (evt == XmlPullParser.START_TAG) 
							break;
					}
				}
			}
			catch (Exception e)
			{
				return false;
			}
			if (bAttributesOnly==true)
			{
				if (super.deserialize (xpp, ParentNodeName, bAttributesOnly, false)==false)
					return false;
			}
			else if (bElementsOnly==true)
			{
				if (super.deserialize (xpp, ParentNodeName, false, bElementsOnly)==false)
					return false;
			}
			try
			{
				if (bAttributesOnly==false)
				{
					boolean bEndElementEncountered = false;
					ArrayList Permissionsarray = new ArrayList(); 
					ArrayList UnknownEntriesarray = new ArrayList(); 
					if ((xpp.getEventType()==XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || ((xpp.getEventType()==XmlPullParser.END_TAG) && (xpp.getName().equals(ParentNodeName))))
						bEndElementEncountered = true;
					while (bEndElementEncountered==false && xpp!=null)
					{
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
							if (xpp.getName().equals("Permissions"))
							{
								sCurrTag = xpp.getName();
								xpp.next();
								while (true)
								{
									if(xpp.getName().equals(sCurrTag) || xpp.getEventType()==XmlPullParser.END_TAG)
										break;
									if(xpp.getName().equals("Permission") && xpp.getEventType()==XmlPullParser.START_TAG)
									{
										PermissionType Permissionsvalue = new PermissionType();
										Permissionsvalue.ParentTag = "Permission";
										Permissionsvalue.deserialize(xpp, xpp.getName());
										Permissionsarray.add (Permissionsvalue);
									}
									xpp.next();
								}
								xpp.next();
							}
						
							// Bare Permission elements are accepted as well as the wrapped form.
							// Unknown entries are read only after them, in the else branch.
							if (xpp.getName().equals("Permission"))
							{
								PermissionType Permissionsvalue = new PermissionType();
								Permissionsvalue.ParentTag = "Permission";
								Permissionsvalue.deserialize(xpp, xpp.getName());
								Permissionsarray.add (Permissionsvalue);
							}
							else
							{
								if (xpp.getName().equals("UnknownEntries"))
								{
									sCurrTag = xpp.getName();
									xpp.next();
									while (true)
									{
										if(xpp.getName().equals(sCurrTag) || xpp.getEventType()==XmlPullParser.END_TAG)
											break;
										if(xpp.getName().equals("UnknownEntry"))
										{
											try
											{
												String valstr = xpp.nextText();
												// This lookup depends on the field keeping the name
												// UnknownEntries. Any failure is swallowed and the
												// entry is skipped.
												Object valobj = WebServiceProxyBase.convertObject (valstr, getClass().getField("UnknownEntries").getType());
												UnknownEntriesarray.add ((String)valobj);
											}
											catch (Exception e)
											{
											}
										}
										xpp.next();
									}
									xpp.next();
								}
								if (xpp.getName().equals("UnknownEntry"))
								{
									try
									{
										String valstr = xpp.nextText();
										Object valobj = WebServiceProxyBase.convertObject(valstr, getClass().getField("UnknownEntries").getType());
										UnknownEntriesarray.add ((String)valobj);
									}
									catch (Exception e)
									{
									}
								}
								else
									break;
							}
						
						if (xpp.getEventType()==XmlPullParser.START_TAG  && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
							continue;
						evt = xpp.next();
						if (evt == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							bEndElementEncountered = true;
					}
					// An empty list leaves the field null, so callers must check for null rather
					// than for a zero length.
					if (Permissionsarray.size()>0)
					{
						Permissions = new PermissionType[Permissionsarray.size()];
						for (int ii=0;ii<Permissionsarray.size();ii++)
						{
							Permissions[ii] = (PermissionType)Permissionsarray.get(ii);
						}
					}
					else
						Permissions = null;
					if (UnknownEntriesarray.size()>0)
					{
						UnknownEntries = new String[UnknownEntriesarray.size()];
						for (int ii=0;ii<UnknownEntriesarray.size();ii++)
						{
							UnknownEntries[ii] = (String)UnknownEntriesarray.get(ii);
						}
					}
					else
						UnknownEntries = null;
				}
				return true;
			}
			catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
			return false;
		}
		
	}
}

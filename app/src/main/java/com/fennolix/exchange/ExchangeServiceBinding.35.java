package com.fennolix.exchange;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Type bindings for the Exchange web service calls. The nested item types are non-static inner
 * classes, so each instance needs an enclosing ExchangeServiceBinding.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase  {

	/**
	 * Constant names are written as element text via toString and read back through convertObject,
	 * so they must match the wire values exactly. Renaming one changes the XML.
	 */
	public enum TaskStatusType {
		NotStarted,
		InProgress,
		Completed,
		WaitingOnOthers,
		Deferred,
	}

	public enum TaskDelegateStateType {
		NoMatch,
		OwnNew,
		Owned,
		Accepted,
		Declined,
		Max,
	}
	public enum ImportanceChoicesType {
		Low,
		Normal,
		High,
	}

	public enum SensitivityChoicesType {
		Normal,
		Personal,
		Private,
		Confidential,
	}

	/**
	 * Each primitive field that has a matching Specified flag needs that flag set, since the flag
	 * is what tells a set value from the default.
	 */
	public class ItemType extends  WSTypeBase implements IWSSerializable {

		public AttachmentType[]  Attachments;
		public BodyType  Body;
		public String[]  Categories;
		public String  Culture;
		public Date  DateTimeCreated;
		public boolean  DateTimeCreatedSpecified;
		public Date  DateTimeReceived;
		public boolean  DateTimeReceivedSpecified;
		public Date  DateTimeSent;
		public boolean  DateTimeSentSpecified;
		public String  DisplayCc;
		public String  DisplayTo;
		public EffectiveRightsType  EffectiveRights;
		public ExtendedPropertyType[]  ExtendedProperty;
		public boolean  HasAttachments;
		public boolean  HasAttachmentsSpecified;
		public ImportanceChoicesType  Importance;
		public boolean  ImportanceSpecified;
		public String  InReplyTo;
		public InternetHeaderType[] InternetMessageHeaders;
		public boolean  IsDraft;
		public boolean  IsDraftSpecified;
		public boolean  IsFromMe;
		public boolean  IsFromMeSpecified;
		public boolean  IsResend;
		public boolean  IsResendSpecified;
		public boolean  IsSubmitted;
		public boolean  IsSubmittedSpecified;
		public boolean  IsUnmodified;
		public boolean  IsUnmodifiedSpecified;
		public String  ItemClass;
		public ItemIdType  ItemId;
		public String  LastModifiedName;
		public Date  LastModifiedTime;
		public boolean  LastModifiedTimeSpecified;
		public MimeContentType  MimeContent;
		public FolderIdType  ParentFolderId;
		public Date ReminderDueBy;
		public boolean  ReminderDueBySpecified;
		public boolean  ReminderIsSet;
		public boolean  ReminderIsSetSpecified;
		public String  ReminderMinutesBeforeStart;
		public ResponseObjectType[]  ResponseObjects;
		public SensitivityChoicesType  Sensitivity;
		public boolean  SensitivitySpecified;
		public int  Size;
		public boolean  SizeSpecified;
		public String  Subject;

		@Override
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

	}

	/**
	 * Task item: adds the task fields to ItemType, along with their element output and parsing.
	 */
	public class TaskType extends ItemType implements IWSSerializable {
		public int  ActualWork;
		public boolean  ActualWorkSpecified;
		public Date AssignedTime;
		public boolean  AssignedTimeSpecified;
		public String  BillingInformation;
		public int  ChangeCount;
		public boolean  ChangeCountSpecified;
		public String[]  Companies;
		public Date CompleteDate;
		public boolean  CompleteDateSpecified;
		public String[]  Contacts;
		public TaskDelegateStateType  DelegationState;
		public boolean  DelegationStateSpecified;
		public String  Delegator;
		public Date DueDate;
		public boolean  DueDateSpecified;
		public int  IsAssignmentEditable;
		public boolean  IsAssignmentEditableSpecified;
		public boolean  IsComplete;
		public boolean  IsCompleteSpecified;
		public boolean  IsRecurring;
		public boolean  IsRecurringSpecified;
		public boolean  IsTeamTask;
		public boolean  IsTeamTaskSpecified;
		public String  Mileage;
		public String  Owner;
		public double  PercentComplete;
		public boolean  PercentCompleteSpecified;
		public TaskRecurrenceType  Recurrence;
		public Date StartDate;
		public boolean  StartDateSpecified;
		public TaskStatusType  Status;
		public String  StatusDescription;
		public boolean  StatusSpecified;
		public int  TotalWork;
		public boolean  TotalWorkSpecified;

		@Override
		public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}

		/**
		 * Appends the task child elements after the base ItemType elements, in this fixed order.
		 * Primitive fields are written only when their Specified flag is set. Dates and enums need
		 * both a non-null value and the flag. Strings are written whenever they are non-null.
		 */
		@Override
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if (this.ActualWorkSpecified)
			{
				sb.append("<ActualWork>")
						.append(this.ActualWork)
						.append("</ActualWork>");
			}
			if ((this.AssignedTime != null) && this.AssignedTimeSpecified)
			{
				sb.append("<AssignedTime>")
						.append(ExchangeDateFormats.convertToExchangeDate(this.AssignedTime))
						.append("</AssignedTime>");
			}
			if (this.BillingInformation != null)
			{
				sb.append("<BillingInformation>")
						.append(this.BillingInformation)
						.append("</BillingInformation>");
			}
			if (this.ChangeCountSpecified)
			{
				sb.append("<ChangeCount>")
						.append(this.ChangeCount)
						.append("</ChangeCount>");
			}
			if (this.Companies != null)
			{
				sb.append("<Companies>");
				for (int i = 0; i < this.Companies.length; i++)
				{
					// Each entry must be non-null because getClass is called on it; a null entry
					// throws NullPointerException out of serializeElements.
					if (this.Companies[i].getClass().equals(String.class))
					{
						sb.append("<String>")
								.append(this.Companies[i])
								.append("</String>");
					}
				}
				sb.append("</Companies>");
			}
			if ((this.CompleteDate != null) && this.CompleteDateSpecified)
			{
				sb.append("<CompleteDate>")
						.append(ExchangeDateFormats.convertToExchangeDate(this.CompleteDate))
						.append("</CompleteDate>");
			}
			if (this.Contacts != null)
			{
				sb.append("<Contacts>");
				for (int i = 0; i < this.Contacts.length; i++)
				{
					if (this.Contacts[i].getClass().equals(String.class))
					{
						sb.append("<String>")
								.append(this.Contacts[i])
								.append("</String>");
					}
				}
				sb.append("</Contacts>");
			}
			if ((this.DelegationState != null) && this.DelegationStateSpecified)
			{
				sb.append("<DelegationState>")
						.append(this.DelegationState)
						.append("</DelegationState>");
			}
			if (this.Delegator != null)
			{
				sb.append("<Delegator>")
						.append(this.Delegator)
						.append("</Delegator>");
			}
			if ((this.DueDate != null) && this.DueDateSpecified)
			{
				sb.append("<DueDate>")
						.append(ExchangeDateFormats.convertToExchangeDate(this.DueDate))
						.append("</DueDate>");
			}
			if (this.IsAssignmentEditableSpecified)
			{
				sb.append("<IsAssignmentEditable>")
						.append(this.IsAssignmentEditable)
						.append("</IsAssignmentEditable>");
			}
			if (this.IsCompleteSpecified)
			{
				sb.append("<IsComplete>")
						.append(this.IsComplete)
						.append("</IsComplete>");
			}
			if (this.IsRecurringSpecified)
			{
				sb.append("<IsRecurring>")
						.append(this.IsRecurring)
						.append("</IsRecurring>");
			}
			if (this.IsTeamTaskSpecified)
			{
				sb.append("<IsTeamTask>")
						.append(this.IsTeamTask)
						.append("</IsTeamTask>");
			}
			if (this.Mileage != null)
			{
				sb.append("<Mileage>")
						.append(this.Mileage)
						.append("</Mileage>");
			}
			if (this.Owner != null)
			{
				sb.append("<Owner>")
						.append(this.Owner)
						.append("</Owner>");
			}
			if (this.PercentCompleteSpecified)
			{
				sb.append("<PercentComplete>")
						.append(this.PercentComplete)
						.append("</PercentComplete>");
			}
			if (this.Recurrence != null)
			{
				this.Recurrence.serialize(sb, "Recurrence", false);
			}
			if ((this.StartDate != null) && this.StartDateSpecified)
			{
				sb.append("<StartDate>")
						.append(ExchangeDateFormats.convertToExchangeDate(this.StartDate))
						.append("</StartDate>");
			}
			if ((this.Status != null) && this.StatusSpecified)
			{
				sb.append("<Status>")
						.append(this.Status)
						.append("</Status>");
			}
			if (this.StatusDescription != null)
			{
				sb.append("<StatusDescription>")
						.append(this.StatusDescription)
						.append("</StatusDescription>");
			}
			if (this.TotalWorkSpecified)
			{
				sb.append("<TotalWork>")
						.append(this.TotalWork)
						.append("</TotalWork>");
			}
		}

		/**
		 * Reads a task element starting from its start tag. With bAttributesOnly set, only the
		 * base attribute pass runs. Otherwise child elements are accepted in any order. Returns
		 * false only on parser errors; a bad value in a single field is skipped.
		 */
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly,boolean bElementsOnly)
		{
			String TagName;

			try
			{
				// Step into the element, or stop if it closes right away
				if (!bAttributesOnly && xpp.getName().equals(ParentNodeName))
				{
					TagName = xpp.getName();
					while (true)
					{
						int eventType = xpp.next();
						TagName = xpp.getName();
						// An end tag for ParentNodeName before any child start tag means the
						// element has no children, so there is nothing more to read.
						if ((eventType == XmlPullParser.END_TAG) && (TagName == ParentNodeName))
						{
							return true;
						}
						else if (eventType == XmlPullParser.START_TAG)
							break;
					}
				}
			}
			catch (Exception e)
			{
				// Any parser error while stepping in reports failure before any field is set.
				return false;
			}

			// Base ItemType fields are read only when one of the flags is set; with both flags
			// false, only the task elements below are parsed. The attribute pass sends
			// bElementsOnly as false so the base class skips its elements.
			if (bAttributesOnly)
			{
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
					return false;
			}
			else if (bElementsOnly)
			{
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, bElementsOnly))
					return false;
			}

			if (!bAttributesOnly)
			{
				// Entries are gathered across the whole loop because String items arrive one at a
				// time. They become arrays after the loop.
				ArrayList Companiesarray = new ArrayList<>();
				ArrayList Contactsarray = new ArrayList<>();

				try
				{
					// Skip the element loop if the element is empty or already closed
					if (!((xpp.getEventType() == XmlPullParser.START_TAG) && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
							&& !((xpp.getEventType() == XmlPullParser.END_TAG) && xpp.getName().equals(ParentNodeName)))
					{
						// Any element name not handled in this chain ends the loop at once, so
						// later elements stay unread and the method still returns true.
						do
						{
							String sCurrTag = xpp.getName();
							int nDepth = xpp.getDepth();

							// Allow for elements not in order - find them
							if (xpp.getName().equals("ActualWork"))
							{
								// A value that fails to parse leaves the field unchanged. No
								// branch here sets the matching Specified flag, so a parsed task
								// written back by serializeElements leaves out ActualWork,
								// ChangeCount and the other flagged primitives unless the caller
								// sets the flags.
								try
								{
									String valstr = xpp.nextText();
									this.ActualWork = Integer.parseInt(valstr);
								}
								catch (Exception ex)
								{
								}
							}
							else if (xpp.getName().equals("AssignedTime"))
							{
								try
								{
									String valstr = xpp.nextText();
									this.AssignedTime = (Date) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("AssignedTime").getType());
								}
								catch (Exception ex)
								{
								}
							}
							else if (xpp.getName().equals("BillingInformation"))
							{
								try
								{
									String valstr = xpp.nextText();
									this.BillingInformation = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("BillingInformation").getType());
								}
								catch (Exception ex)
								{
								}
							}
							else if (xpp.getName().equals("ChangeCount"))
							{
								try
								{
									String valstr = xpp.nextText();
									this.ChangeCount = Integer.parseInt(valstr);
								}
								catch (Exception ex)
								{
								}
							}
							else
							{
								// After the Companies list is read, the parser already sits on the
								// next sibling, which falls through to the checks below in the
								// same pass. A bare String element at this level is also added to
								// Companies.
								if (xpp.getName().equals("Companies"))
								{
									sCurrTag = xpp.getName();
									xpp.next();
									while (true)
									{
										// Stops on the closing Companies tag or on any other end
										// tag; an empty Companies element stops on the first
										// check.
										if (xpp.getName().equals(sCurrTag))
											break;
										if (xpp.getEventType() == XmlPullParser.END_TAG)
											break;

										if (xpp.getName().equals("String"))
										{
											try
											{
												String valstr = xpp.nextText();
												Companiesarray.add((String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Companies").getType()));
											}
											catch (Exception ex)
											{
											}
										}
										xpp.next();
									}
									// Steps past the closing Companies tag to the next sibling.
									xpp.next();
								}
								if (xpp.getName().equals("String"))
								{
									try
									{
										String valstr = xpp.nextText();
										Companiesarray.add((String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Companies").getType()));
									}
									catch (Exception ex)
									{
									}
								}
								else if (xpp.getName().equals("CompleteDate"))
								{
									try
									{
										String valstr = xpp.nextText();
										this.CompleteDate = (Date) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("CompleteDate").getType());
									}
									catch (Exception ex)
									{
									}
								}
								else
								{
									// As with Companies, the sibling after the Contacts list falls
									// through to the checks below, and a String element right
									// after the list is added to Contacts.
									if (xpp.getName().equals("Contacts"))
									{
										sCurrTag = xpp.getName();
										xpp.next();
										while (true)
										{
											if (xpp.getName().equals(sCurrTag))
												break;
											if (xpp.getEventType() == XmlPullParser.END_TAG)
												break;

											if (xpp.getName().equals("String"))
											{
												try
												{
													String valstr = xpp.nextText();
													Contactsarray.add((String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Contacts").getType()));
												}
												catch (Exception ex)
												{
												}
											}
											xpp.next();
										}
										xpp.next();
									}
									if (xpp.getName().equals("String"))
									{
										try
										{
											String valstr = xpp.nextText();
											Contactsarray.add((String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Contacts").getType()));
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("DelegationState"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.DelegationState = (TaskDelegateStateType) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("DelegationState").getType());
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("Delegator"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.Delegator = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Delegator").getType());
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("DueDate"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.DueDate = (Date) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("DueDate").getType());
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("IsAssignmentEditable"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.IsAssignmentEditable = Integer.parseInt(valstr);
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("IsComplete"))
									{
										try
										{
											String valstr = xpp.nextText();
											// Boolean.parseBoolean never throws; any text other
											// than true, in any letter case, gives false.
											this.IsComplete = Boolean.parseBoolean(valstr);
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("IsRecurring"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.IsRecurring = Boolean.parseBoolean(valstr);
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("IsTeamTask"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.IsTeamTask = Boolean.parseBoolean(valstr);
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("Mileage"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.Mileage = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Mileage").getType());
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("Owner"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.Owner = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Owner").getType());
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("PercentComplete"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.PercentComplete = Double.parseDouble(valstr);
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("Recurrence"))
									{
										// The recurrence reads its own subtree starting from the
										// current tag. Its result is not checked, and it is
										// assigned either way.
										TaskRecurrenceType Recurrencevalue = new TaskRecurrenceType();
										Recurrencevalue.ParentTag = "Recurrence";
										Recurrencevalue.deserialize(xpp, xpp.getName());
										this.Recurrence = Recurrencevalue;
									}
									else if (xpp.getName().equals("StartDate"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.StartDate = (Date) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("StartDate").getType());
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("Status"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.Status = (TaskStatusType) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("Status").getType());
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("StatusDescription"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.StatusDescription = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("StatusDescription").getType());
										}
										catch (Exception ex)
										{
										}
									}
									else if (xpp.getName().equals("TotalWork"))
									{
										try
										{
											String valstr = xpp.nextText();
											this.TotalWork = Integer.parseInt(valstr);
										}
										catch (Exception ex)
										{
										}
									}
									else
										break;
								}
							}
							
							// Make sure we have not moved to a new tag before moving on.
							if ((xpp.getEventType() == XmlPullParser.START_TAG) && ((sCurrTag != xpp.getName()) || (nDepth != xpp.getDepth())))
							{
								// Moved to a new tag
							}
							else
								xpp.next();
							
							// The loop ends only at the end tag named ParentNodeName or on an
							// unhandled element, and the parser is left there.
							if ((xpp.getEventType() != XmlPullParser.END_TAG) || !xpp.getName().equals(ParentNodeName))
								continue;
							break ;
						}
						while (true);
					}
					// Companies and Contacts are always replaced here. With no String entries they
					// become null, which drops any earlier value.
					if (Companiesarray.size() > 0)
					{
						this.Companies = new String[Companiesarray.size()];
						for (int i = 0; i < Companiesarray.size(); i++)
							this.Companies[i] = (String)Companiesarray.get(i);
					} else
						this.Companies = null;

					if (Contactsarray.size() > 0)
					{
						this.Contacts = new String[Contactsarray.size()];
						for (int i = 0; i < Contactsarray.size(); i++)
							this.Contacts[i] = (String)Contactsarray.get(i);
					} else
						this.Contacts = null;
				}
				catch (XmlPullParserException e)
				{
					return false;
				}
				catch (IOException e)
				{
					return false;
				}
			}
			return true;
		}

	}
}

package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Declares the enums CalendarItemType uses and the item type itself, which is filled from an
 * XmlPullParser.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {

	/* Enums declaration */
	public enum ResponseTypeType {
		Unknown,
		Organizer,
		Tentative,
		Accept,
		Decline,
		NoResponseReceived,
	};

	public enum CalendarItemTypeType {
		Single,
		Occurrence,
		Exception,
		RecurringMaster,
	};

	public enum LegacyFreeBusyType {
		Free,
		Tentative,
		Busy,
		OOF,
		NoData,
	};
	/* Classes declaration */

	public class CalendarItemType extends ItemType implements IWSSerializable {

		public String UID;

		public Date RecurrenceId;

		public Date DateTimeStamp;

		public Date Start;

		public Date End;

		public Date OriginalStart;

		public boolean IsAllDayEvent;

		public LegacyFreeBusyType LegacyFreeBusyStatus;

		public String Location;

		public String When;

		public boolean IsMeeting;

		public boolean IsCancelled;

		public boolean IsRecurring;

		public boolean MeetingRequestWasSent;

		public boolean IsResponseRequested;

		public CalendarItemTypeType CalendarItemType1;

		public ResponseTypeType MyResponseType;

		public SingleRecipientType Organizer;

		/* xmltag of RequiredAttendees */
		public AttendeeType[] RequiredAttendees;
		/* xmltag of OptionalAttendees */
		public AttendeeType[] OptionalAttendees;
		/* xmltag of Resources */
		public AttendeeType[] Resources;

		public int ConflictingMeetingCount;

		public int AdjacentMeetingCount;

		public NonEmptyArrayOfAllItemsType ConflictingMeetings;

		public NonEmptyArrayOfAllItemsType AdjacentMeetings;

		public String Duration;

		public String TimeZone;

		public Date AppointmentReplyTime;

		public int AppointmentSequenceNumber;

		public int AppointmentState;

		public RecurrenceType Recurrence;

		public OccurrenceInfoType FirstOccurrence;

		public OccurrenceInfoType LastOccurrence;

		public OccurrenceInfoType[] ModifiedOccurrences;

		public DeletedOccurrenceInfoType[] DeletedOccurrences;

		public TimeZoneType MeetingTimeZone;

		public int ConferenceType;

		public boolean AllowNewTimeProposal;

		public boolean IsOnlineMeeting;

		public String NetShowUrl;
		
		public String MeetingWorkspaceUrl;

		/**
		 * Reads one calendar item from xpp. With bAttributesOnly set, only the base class reads,
		 * and only attributes. Otherwise the base class reads its elements only when bElementsOnly
		 * is set, and this method then reads the elements declared here. The result is false when
		 * the base class fails or the parser throws one of the caught exceptions.
		 */
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName,
				boolean bAttributesOnly, boolean bElementsOnly) {
			boolean bSuccess = false;
			try {
				/*
				 * do the really bad quick fix for responses where [not all]
				 * sub-elements are wrapped in a parent which has its name equal
				 * to the ParentNodeNamename.
				 */
				if (!bAttributesOnly) // Do it only for the elements
				{
					// When xpp is not on a tag named ParentNodeName, nothing is skipped and the
					// loop starts on the current tag.
					if (xpp.getName().equals(ParentNodeName)) {
						xpp.getName();
						int nEventType;
						// Skip ahead to the first child start tag
						do {
							nEventType = xpp.next();
							String TagName = xpp.getName();
							// An end tag named ParentNodeName before any start tag means the
							// element has no children. True is returned before the base class
							// runs, and every field keeps its earlier value.
							if ((nEventType == XmlPullParser.END_TAG)
									&& (TagName == ParentNodeName))
								return true; // Reached our own end tag, so we
												// are done and we should leave
						} while (nEventType != XmlPullParser.START_TAG);
					}
				}
			} catch (Exception e) {
				// Any failure while skipping ahead returns false before the base class or any
				// field is touched.
				return bSuccess;
			}
			if (!bAttributesOnly) {
				// With both flags false the base class is never called, so inherited elements are
				// not read here.
				if (bElementsOnly
						&& !super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
					return false;
			} else {
				// Passing false for bElementsOnly keeps the base class to attributes only.
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly,
						false))
					return false;
			}

			// Repeated children are gathered in these lists and copied into the array fields only
			// after the loop ends. A list with no entries sets its field to null, never to an
			// empty array.
			if (!bAttributesOnly) {
				/* For handling multiple Attendees(Required/Optional/Others) and occurrences */
				ArrayList RequiredAttendeesarray = new ArrayList();
				ArrayList OptionalAttendeesarray = new ArrayList();
				ArrayList Resourcesarray = new ArrayList();
				ArrayList ModifiedOccurrencesarray = new ArrayList();
				ArrayList DeletedOccurrencesarray = new ArrayList();

				// isEmptyElementTag is valid only on a start tag, so the event type test must come
				// first. For an empty element, or a parser already on its end tag, no child is
				// read, bSuccess still becomes true and all five array fields are set to null.
				try {
					// Read the child elements unless this is an empty element
					// or we already stand on our own end tag
					if (!((xpp.getEventType() == XmlPullParser.START_TAG
							&& xpp.isEmptyElementTag() && xpp.getName().equals(
							ParentNodeName))
							|| (xpp.getEventType() == XmlPullParser.END_TAG && xpp
									.getName().equals(ParentNodeName)))) {
						String sCurrTag;
						int nDepth;
						// Each pass handles the tag under the parser, and sCurrTag and nDepth
						// record where the pass began. If a branch leaves the parser on a start
						// tag other than the one it began on, or at another depth, the loop
						// condition repeats without calling next(), so that tag is handled too.
						// Otherwise next() is called, and the loop ends on the end tag named
						// ParentNodeName.
						do {
							sCurrTag = xpp.getName();
							nDepth = xpp.getDepth();
							// Any tag not named in this chain reaches the final break. The loop
							// then stops with the parser on that tag, later children stay unread,
							// and the method still returns true.
							if (xpp.getName().equals("UID")) {
								try {
									// nextText returns the element's text and leaves the parser on
									// its end tag, which the loop condition then steps past. On
									// any failure the field keeps its earlier value.
									String valstr = xpp.nextText();
									// convertObject gets the target type through reflection on the
									// public field's name. If a field is renamed but this string
									// is not, every conversion throws, the exception is ignored,
									// and the field is never set.
									UID = (String) convertObject(valstr,
											this.getClass().getField("UID")
													.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("RecurrenceId")) {
								try {
									String valstr = xpp.nextText();
									RecurrenceId = (Date) convertObject(valstr,
											this.getClass()
													.getField("RecurrenceId")
													.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("DateTimeStamp")) {
								try {
									String valstr = xpp.nextText();
									DateTimeStamp = (Date) convertObject(
											valstr,
											this.getClass()
													.getField("DateTimeStamp")
													.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("Start")) {
								try {
									String valstr = xpp.nextText();
									Start = (Date) convertObject(valstr, this
											.getClass().getField("Start")
											.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("End")) {
								try {
									String valstr = xpp.nextText();
									End = (Date) convertObject(valstr, this
											.getClass().getField("End")
											.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("OriginalStart")) {
								try {
									String valstr = xpp.nextText();
									OriginalStart = (Date) convertObject(
											valstr,
											this.getClass()
													.getField("OriginalStart")
													.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("IsAllDayEvent")) {
								try {
									String valstr = xpp.nextText();
									// parseBoolean yields true only for "true" in any letter case.
									// Any other text, "1" included, gives false.
									IsAllDayEvent = Boolean.parseBoolean(valstr);
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals(
									"LegacyFreeBusyStatus")) {
								try {
									String valstr = xpp.nextText();
									LegacyFreeBusyStatus = (LegacyFreeBusyType) convertObject(
											valstr,
											this.getClass()
													.getField("LegacyFreeBusyStatus")
													.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("Location")) {
								try {
									String valstr = xpp.nextText();
									Location = (String) convertObject(valstr,
											this.getClass()
													.getField("Location")
													.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("When")) {
								try {
									String valstr = xpp.nextText();
									When = (String) convertObject(valstr, this
											.getClass().getField("When")
											.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("IsMeeting")) {
								try {
									String valstr = xpp.nextText();
									IsMeeting = Boolean.parseBoolean(valstr);
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("IsCancelled")) {
								try {
									String valstr = xpp.nextText();
									IsCancelled = Boolean.parseBoolean(valstr);
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("IsRecurring")) {
								try {
									String valstr = xpp.nextText();
									IsRecurring = Boolean.parseBoolean(valstr);
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals(
									"MeetingRequestWasSent")) {
								try {
									String valstr = xpp.nextText();
									MeetingRequestWasSent = Boolean
											.parseBoolean(valstr);
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals(
									"IsResponseRequested")) {
								try {
									String valstr = xpp.nextText();
									IsResponseRequested = Boolean
											.parseBoolean(valstr);
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("CalendarItemType")) {
								try {
									String valstr = xpp.nextText();
									// The tag is CalendarItemType but the value goes into the
									// field CalendarItemType1. The getField string must name the
									// field, not the tag.
									CalendarItemType1 = (CalendarItemTypeType) convertObject(
											valstr,
											this.getClass()
													.getField("CalendarItemType1")
													.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("MyResponseType")) {
								try {
									String valstr = xpp.nextText();
									MyResponseType = (ResponseTypeType) convertObject(
											valstr,
											this.getClass()
													.getField("MyResponseType")
													.getType());
								} catch (Exception ignored) {
								}
							} else if (xpp.getName().equals("Organizer")) {
								SingleRecipientType Organizervalue = new SingleRecipientType();
								Organizervalue.ParentTag = "Organizer";
								// The child's result is ignored, so Organizer is replaced even
								// when the child fails to parse.
								Organizervalue.deserialize(xpp, xpp.getName());
								Organizer = Organizervalue;
							} else {

								/* Target variable RequiredAttendees */
								if (xpp.getName().equals("RequiredAttendees")) {
									// sCurrTag takes the wrapper's name, so the loop condition
									// treats whatever tag follows the wrapper as new and handles
									// it without another next().
									sCurrTag = xpp.getName();
									// This moves off the wrapper's start tag. The inner loop
									// collects only Attendee start tags, passes over other start
									// tags, and stops at the first end tag it meets.
									xpp.next();
									// stop at the wrapper's name or at any end tag
									while ((!xpp.getName().equals(sCurrTag))
											&& !(xpp.getEventType() == XmlPullParser.END_TAG)) {
										if (xpp.getName().equals("Attendee")
												&& xpp.getEventType() == XmlPullParser.START_TAG) {
											AttendeeType RequiredAttendeesvalue = new AttendeeType();
											RequiredAttendeesvalue.ParentTag = "Attendee";
											RequiredAttendeesvalue.deserialize(xpp,
													xpp.getName());
											RequiredAttendeesarray
													.add(RequiredAttendeesvalue);
										}
										// This steps past the end tag the child left the parser
										// on, or past a start tag that was not collected.
										xpp.next();
									}
									// step past the end of the array
									xpp.next();
								}
								// An Attendee outside a wrapper is always added to
								// RequiredAttendees here. The Attendee tests further down match
								// only a tag the parser reached right after consuming an
								// OptionalAttendees or Resources wrapper, because otherwise the
								// name is the one already tested here.
								if (xpp.getName().equals("Attendee")) {
									AttendeeType RequiredAttendeesvalue = new AttendeeType();
									RequiredAttendeesvalue.ParentTag = "Attendee";
									RequiredAttendeesvalue.deserialize(xpp,
											xpp.getName());
									RequiredAttendeesarray
											.add(RequiredAttendeesvalue);
								} else {

									/* Target variable OptionalAttendees */
									if (xpp.getName()
											.equals("OptionalAttendees")) {
										sCurrTag = xpp.getName();
										xpp.next();
										// stop at the wrapper's name or at any end tag
										while ((!xpp.getName().equals(sCurrTag))
												&& !(xpp.getEventType() == XmlPullParser.END_TAG)) {
											if (xpp.getName().equals("Attendee")
													&& xpp.getEventType() == XmlPullParser.START_TAG) {
												AttendeeType OptionalAttendeesvalue = new AttendeeType();
												OptionalAttendeesvalue.ParentTag = "Attendee";
												OptionalAttendeesvalue.deserialize(xpp,
														xpp.getName());
												OptionalAttendeesarray
														.add(OptionalAttendeesvalue);
											}
											xpp.next();
										}
										// step past the end of the array
										xpp.next();
									}
									// The name can only be Attendee here right after an
									// OptionalAttendees wrapper was consumed.
									if (xpp.getName().equals("Attendee")) {
										AttendeeType OptionalAttendeesvalue = new AttendeeType();
										OptionalAttendeesvalue.ParentTag = "Attendee";
										OptionalAttendeesvalue.deserialize(xpp,
												xpp.getName());
										OptionalAttendeesarray
												.add(OptionalAttendeesvalue);
									} else {

										/* Target variable Resources */
										if (xpp.getName().equals("Resources")) {
											sCurrTag = xpp.getName();
											xpp.next();
											// stop at the wrapper's name or at any end tag
											while ((!xpp.getName().equals(sCurrTag))
													&& !(xpp.getEventType() == XmlPullParser.END_TAG)) {
												if (xpp.getName().equals("Attendee")
														&& xpp.getEventType() == XmlPullParser.START_TAG) {
													AttendeeType Resourcesvalue = new AttendeeType();
													Resourcesvalue.ParentTag = "Attendee";
													Resourcesvalue.deserialize(xpp,
															xpp.getName());
													Resourcesarray.add(Resourcesvalue);
												}
												xpp.next();
											}
											// step past the end of the array
											xpp.next();
										}
										// The name can only be Attendee here right after a
										// Resources wrapper was consumed.
										if (xpp.getName().equals("Attendee")) {
											AttendeeType Resourcesvalue = new AttendeeType();
											Resourcesvalue.ParentTag = "Attendee";
											Resourcesvalue.deserialize(xpp, xpp.getName());
											Resourcesarray.add(Resourcesvalue);
										} else if (xpp.getName().equals(
												"ConflictingMeetingCount")) {
											try {
												// Empty, non-numeric or out-of-int-range text throws
												// NumberFormatException. It is ignored, so the count
												// keeps its earlier value, 0 on a new object.
												ConflictingMeetingCount = Integer
														.parseInt(xpp.nextText());
											} catch (Exception ignored) {
											}
										} else if (xpp.getName().equals(
												"AdjacentMeetingCount")) {
											try {
												AdjacentMeetingCount = Integer
														.parseInt(xpp.nextText());
											} catch (Exception ignored) {
											}
										} else if (xpp.getName().equals(
												"ConflictingMeetings")) {
											// As with Organizer, the field is replaced whatever
											// the child's deserialize returns.
											NonEmptyArrayOfAllItemsType ConflictingMeetingsvalue = new NonEmptyArrayOfAllItemsType();
											ConflictingMeetingsvalue.ParentTag = "ConflictingMeetings";
											ConflictingMeetingsvalue.deserialize(xpp,
													xpp.getName());
											ConflictingMeetings = ConflictingMeetingsvalue;
										} else if (xpp.getName().equals("AdjacentMeetings")) {
											NonEmptyArrayOfAllItemsType AdjacentMeetingsvalue = new NonEmptyArrayOfAllItemsType();
											AdjacentMeetingsvalue.ParentTag = "AdjacentMeetings";
											AdjacentMeetingsvalue.deserialize(xpp,
													xpp.getName());
											AdjacentMeetings = AdjacentMeetingsvalue;
										} else if (xpp.getName().equals("Duration")) {
											try {
												String valstr = xpp.nextText();
												Duration = (String) convertObject(valstr,
														this.getClass()
																.getField("Duration")
																.getType());
											} catch (Exception ignored) {
											}
										} else if (xpp.getName().equals("TimeZone")) {
											try {
												String valstr = xpp.nextText();
												TimeZone = (String) convertObject(valstr,
														this.getClass()
																.getField("TimeZone")
																.getType());
											} catch (Exception ignored) {
											}
										} else if (xpp.getName().equals(
												"AppointmentReplyTime")) {
											try {
												String valstr = xpp.nextText();
												AppointmentReplyTime = (Date) convertObject(
														valstr,
														this.getClass()
																.getField(
																		"AppointmentReplyTime")
																.getType());
											} catch (Exception ignored) {
											}
										} else if (xpp.getName().equals(
												"AppointmentSequenceNumber")) {
											try {
												AppointmentSequenceNumber = Integer
														.parseInt(xpp.nextText());
											} catch (Exception ignored) {
											}
										} else if (xpp.getName().equals("AppointmentState")) {
											try {
												AppointmentState = Integer.parseInt(xpp
														.nextText());
											} catch (Exception ignored) {
											}
										} else if (xpp.getName().equals("Recurrence")) {
											RecurrenceType Recurrencevalue = new RecurrenceType();
											Recurrencevalue.ParentTag = "Recurrence";
											Recurrencevalue.deserialize(xpp, xpp.getName());
											Recurrence = Recurrencevalue;
										} else if (xpp.getName().equals("FirstOccurrence")) {
											OccurrenceInfoType FirstOccurrencevalue = new OccurrenceInfoType();
											FirstOccurrencevalue.ParentTag = "FirstOccurrence";
											FirstOccurrencevalue.deserialize(xpp,
													xpp.getName());
											FirstOccurrence = FirstOccurrencevalue;
										} else if (xpp.getName().equals("LastOccurrence")) {
											OccurrenceInfoType LastOccurrencevalue = new OccurrenceInfoType();
											LastOccurrencevalue.ParentTag = "LastOccurrence";
											LastOccurrencevalue.deserialize(xpp,
													xpp.getName());
											LastOccurrence = LastOccurrencevalue;
										} else {

											/* Target variable ModifiedOccurrences */
											if (xpp.getName().equals("ModifiedOccurrences")) {
												sCurrTag = xpp.getName();
												xpp.next();
												// stop at the wrapper's name or at any end tag
												while ((!xpp.getName().equals(sCurrTag))
														&& !(xpp.getEventType() == XmlPullParser.END_TAG)) {
													if (xpp.getName().equals("Occurrence")
															&& xpp.getEventType() == XmlPullParser.START_TAG) {
														OccurrenceInfoType ModifiedOccurrencesvalue = new OccurrenceInfoType();
														ModifiedOccurrencesvalue.ParentTag = "Occurrence";
														ModifiedOccurrencesvalue.deserialize(
																xpp, xpp.getName());
														ModifiedOccurrencesarray
																.add(ModifiedOccurrencesvalue);
													}
													xpp.next();
												}
												// step past the end of the array
												xpp.next();
											}
											// An Occurrence outside a wrapper goes to
											// ModifiedOccurrences. The name can only be Occurrence
											// here when it was so before the wrapper test, or
											// right after a wrapper was consumed.
											if (xpp.getName().equals("Occurrence")) {
												OccurrenceInfoType ModifiedOccurrencesvalue = new OccurrenceInfoType();
												ModifiedOccurrencesvalue.ParentTag = "Occurrence";
												ModifiedOccurrencesvalue.deserialize(xpp,
														xpp.getName());
												ModifiedOccurrencesarray
														.add(ModifiedOccurrencesvalue);
											} else {

												/* Target variable DeletedOccurrences */
												if (xpp.getName().equals("DeletedOccurrences")) {
													sCurrTag = xpp.getName();
													xpp.next();
													// stop at the wrapper's name or at any end tag
													while ((!xpp.getName().equals(sCurrTag))
															&& !(xpp.getEventType() == XmlPullParser.END_TAG)) {
														if (xpp.getName()
																.equals("DeletedOccurrence")
																&& xpp.getEventType() == XmlPullParser.START_TAG) {
															DeletedOccurrenceInfoType DeletedOccurrencesvalue = new DeletedOccurrenceInfoType();
															DeletedOccurrencesvalue.ParentTag = "DeletedOccurrence";
															DeletedOccurrencesvalue.deserialize(
																	xpp, xpp.getName());
															DeletedOccurrencesarray
																	.add(DeletedOccurrencesvalue);
														}
														xpp.next();
													}
													// step past the end of the array
													xpp.next();
												}
												// A DeletedOccurrence outside a wrapper goes to
												// DeletedOccurrences, on the same terms as
												// Occurrence above.
												if (xpp.getName().equals("DeletedOccurrence")) {
													DeletedOccurrenceInfoType DeletedOccurrencesvalue = new DeletedOccurrenceInfoType();
													DeletedOccurrencesvalue.ParentTag = "DeletedOccurrence";
													DeletedOccurrencesvalue.deserialize(xpp,
															xpp.getName());
													DeletedOccurrencesarray
															.add(DeletedOccurrencesvalue);
												} else if (xpp.getName().equals("MeetingTimeZone")) {
													TimeZoneType MeetingTimeZonevalue = new TimeZoneType();
													MeetingTimeZonevalue.ParentTag = "MeetingTimeZone";
													MeetingTimeZonevalue.deserialize(xpp, xpp
															.getName());
													MeetingTimeZone = MeetingTimeZonevalue;
												} else if (xpp.getName().equals("ConferenceType")) {
													try {
														ConferenceType = Integer.parseInt(xpp
																.nextText());
													} catch (Exception ignored) {
													}
												} else if (xpp.getName()
														.equals("AllowNewTimeProposal")) {
													try {
														AllowNewTimeProposal = Boolean
																.parseBoolean(xpp.nextText());
													} catch (Exception ignored) {
													}
												} else if (xpp.getName().equals("IsOnlineMeeting")) {
													try {
														IsOnlineMeeting = Boolean.parseBoolean(xpp
																.nextText());
													} catch (Exception ignored) {
													}
												} else if (xpp.getName().equals(
														"MeetingWorkspaceUrl")) {
													try {
														String valstr = xpp.nextText();
														MeetingWorkspaceUrl = (String) convertObject(
																valstr, this.getClass()
																		.getField(
																				"MeetingWorkspaceUrl")
																		.getType());
													} catch (Exception ignored) {
													}
												} else if (xpp.getName().equals("NetShowUrl")) {
													try {
														String valstr = xpp.nextText();
														NetShowUrl = (String) convertObject(valstr,
																this.getClass()
																		.getField("NetShowUrl")
																		.getType());
													} catch (Exception ignored) {
													}
												} else
													break;
											}
										}
									}
								}
							}
						} while (((xpp.getEventType() == XmlPullParser.START_TAG) && ((sCurrTag != xpp
								.getName()) || (nDepth != xpp.getDepth())))
								|| (xpp.next() != XmlPullParser.END_TAG) || !xpp
										.getName().equals(ParentNodeName));
					}
					/* For array of Attendees[] */
					if (RequiredAttendeesarray.size() > 0) {
						// The array fields are rebuilt on every successful call, so a response
						// without these children clears values left from an earlier call.
						RequiredAttendees = new AttendeeType[RequiredAttendeesarray
								.size()];
						// member to member copy from the arraylist to our native array
						for (int i = 0; i < RequiredAttendeesarray.size(); i++)
							RequiredAttendees[i] = (AttendeeType) RequiredAttendeesarray
									.get(i);
					} else {
						RequiredAttendees = null;
					}
					if (OptionalAttendeesarray.size() > 0) {
						OptionalAttendees = new AttendeeType[OptionalAttendeesarray
								.size()];
						// member to member copy from the arraylist to our native array
						for (int i = 0; i < OptionalAttendeesarray.size(); i++)
							OptionalAttendees[i] = (AttendeeType) OptionalAttendeesarray
									.get(i);
					} else {
						OptionalAttendees = null;
					}
					if (Resourcesarray.size() > 0) {
						Resources = new AttendeeType[Resourcesarray.size()];
						// member to member copy from the arraylist to our native array
						for (int i = 0; i < Resourcesarray.size(); i++)
							Resources[i] = (AttendeeType) Resourcesarray.get(i);
					} else {
						Resources = null;
					}
					/*
					 * For array of ModifiedOccurrences
					 */

					if (ModifiedOccurrencesarray.size() > 0) {
						ModifiedOccurrences = new OccurrenceInfoType[ModifiedOccurrencesarray
								.size()];
						// member to member copy from the arraylist to our native array
						for (int i = 0; i < ModifiedOccurrencesarray.size(); i++)
							ModifiedOccurrences[i] = (OccurrenceInfoType) ModifiedOccurrencesarray
									.get(i);
					} else {
						ModifiedOccurrences = null;
					}
					/*
					 * For array of DeletedOccurrences
					 */
					if (DeletedOccurrencesarray.size() > 0) {
						DeletedOccurrences = new DeletedOccurrenceInfoType[DeletedOccurrencesarray
								.size()];
						// member to member copy from the arraylist to our native array
						for (int i = 0; i < DeletedOccurrencesarray.size(); i++)
							DeletedOccurrences[i] = (DeletedOccurrenceInfoType) DeletedOccurrencesarray
									.get(i);
					} else {
						DeletedOccurrences = null;
					}
					// Only XmlPullParserException and IOException are caught below. For those,
					// false is returned and the array fields keep their earlier values. Any
					// runtime exception leaves the method.
					bSuccess = true;
				} catch (XmlPullParserException e) {

				} catch (IOException e) {

				}
			} else {
				// Reading attributes only succeeds once the base class has succeeded.
				bSuccess = true;
			}
			return bSuccess;
		}
	}
}

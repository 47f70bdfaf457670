package com.fennolix.exchange;

import android.util.Log;

import com.fennolix.activesync.ActiveSyncServiceProvider121;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Task;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import java.util.ArrayList;
import java.util.Calendar;

public class Exchange2007SP1ServiceProvider extends ActiveSyncServiceProvider121 {
	ExchangeServiceBinding mProxy = null;

	/**
	 * Fetches full items for the given IDs in one GetItem call and sorts them into mail, contacts
	 * and tasks by exact runtime class. Exceptions are logged and swallowed, so items collected
	 * before a failure stay in the output lists.
	 */
	private void getChangedEmailsBatch(StatusBarUpdater uiUpdater, ArrayList<String> brandNewMails, ArrayList<String> addedChangedMailIDs,
			ArrayList<MailMessage> addedChangedMail, ArrayList<Contact> addedChangedContacts, ArrayList<Task> addedChangedTasks) {

		try {
			boolean bNeedCalendarRefresh = false;

			// A null or empty ID list sends no request and leaves every output list untouched.
			if (addedChangedMailIDs != null && addedChangedMailIDs.size() != 0) {
				ExchangeServiceBinding.DistinguishedFolderIdType dfid = mProxy.new DistinguishedFolderIdType();
				ExchangeServiceBinding.GetItemType git = mProxy.new GetItemType();
				git.ItemIds = new ExchangeServiceBinding.BaseItemIdType[addedChangedMailIDs.size()];
				ExchangeServiceBinding.ItemIdType biid;
				int i;
				for (i = 0; i < addedChangedMailIDs.size(); i++) {
					biid = mProxy.new ItemIdType();
					biid.Id = addedChangedMailIDs.get(i);
					git.ItemIds[i] = biid;
				}

				ExchangeServiceBinding.ItemResponseShapeType irst = mProxy.new ItemResponseShapeType();
				git.ItemShape = irst;
				// AllProperties with MIME excluded returns the parsed body and fields without the
				// raw message. The body comes back as HTML or text according to the account
				// setting.
				irst.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.AllProperties;
				if(mAccountParams.isHTMLEmailEnabled())
					irst.BodyType = ExchangeServiceBinding.BodyTypeResponseType.HTML;
				else
					irst.BodyType = ExchangeServiceBinding.BodyTypeResponseType.Text;

				irst.BodyTypeSpecified = true;
				irst.IncludeMimeContent = false;
				irst.IncludeMimeContentSpecified = true;

				CallLogger.Log("Downloading updates (" + git.ItemIds.length + ")...");
				ExchangeServiceBinding.GetItemResponseType fir = mProxy.GetItem(git);

				if (fir != null) {

					if (fir.ResponseMessages.Items.length > 0) {
						for (i = 0; i < fir.ResponseMessages.Items.length; i++) {
							ExchangeServiceBinding.ItemInfoResponseMessageType iirt =
								(ExchangeServiceBinding.ItemInfoResponseMessageType) fir.ResponseMessages.Items[i];

							if (iirt.Items != null && iirt.Items.Items != null && iirt.Items.Items.length > 0) {
								ExchangeServiceBinding.ArrayOfRealItemsType aort = iirt.Items;
								for (int imsg = 0; imsg < aort.Items.length; imsg++) {
									// getClass().equals matches the exact type only, so a subclass
									// of MessageType falls to the "Unknown" branch rather than
									// being treated as plain mail.
									if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.MeetingRequestMessageType.class)) {
										MailMessage mms =
											extractMeetingRequestMessage(
													(ExchangeServiceBinding.MeetingRequestMessageType) aort.Items[imsg]);

										// A message already read on the server is dropped from the
										// caller's brand-new list, so it is still stored but not
										// counted as new.
										if (mms.IsSeen)
											removeMessageWithID(brandNewMails, mms.MessageID);

										if (mms != null) {
											CallLogger.Log("Found meeting request message ");
											addedChangedMail.add(mms);
										}
									} else
										if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.MeetingResponseMessageType.class)) {
											MailMessage mms =
												extractMeetingResponseMessage(
														(ExchangeServiceBinding.MeetingResponseMessageType) aort.Items[imsg]);

											if (mms.IsSeen)
												removeMessageWithID(brandNewMails, mms.MessageID);

											if (mms != null) {
												CallLogger.Log("Found meeting message ");
												addedChangedMail.add(mms);
											}
										} else
											if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.MessageType.class)) {
												MailMessage mms =
													extractMailMessage(
															(ExchangeServiceBinding.MessageType) aort.Items[imsg]);

												if (mms.IsSeen)
													removeMessageWithID(brandNewMails, mms.MessageID);

												if (mms != null) {
													CallLogger.Log("Found message ");
													addedChangedMail.add(mms);
												}
											} else
												if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.ContactItemType.class)) {
													ExchangeServiceBinding.ContactItemType citype = (ExchangeServiceBinding.ContactItemType) aort.Items[imsg];
													Contact cnt = extractContact(citype);
													if (cnt != null) {
														CallLogger.Log("Found contact ");
														addedChangedContacts.add(cnt);
													}
												} else
													if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.TaskType.class)) {
														ExchangeServiceBinding.TaskType citype = (ExchangeServiceBinding.TaskType) aort.Items[imsg];
														Task tsk = extractTask(citype);
														if (tsk != null) {
															CallLogger.Log("Found task ");
															addedChangedTasks.add(tsk);
														}
													} else
														if (aort.Items[imsg].getClass().equals(ExchangeServiceBinding.CalendarItemType.class)) {
															ExchangeServiceBinding.CalendarItemType citype = (ExchangeServiceBinding.CalendarItemType) aort.Items[imsg];
															// Calendar items without a start time are skipped
															// entirely.
															if (citype.Start != null) {
																CallLogger.Log("Found calendar event ");

																//Check if this is today, if so, flag that we need an update.
																Calendar calToday = Calendar.getInstance();
																Calendar calEvent = Calendar.getInstance();
																calEvent.setTime(citype.Start);

																// Recurring masters are never saved here. Only
																// single occurrences and exceptions are handled.
																if (citype.CalendarItemType1 != ExchangeServiceBinding.CalendarItemTypeType.RecurringMaster) {

																	// An event starting today is not saved on its own.
																	// It sets a flag so that today's calendar is
																	// refreshed once after the batch. Events on other
																	// days are saved directly.
																	if (calEvent.get(Calendar.YEAR) == calToday.get(Calendar.YEAR) &&
																			calEvent.get(Calendar.MONTH) == calToday.get(Calendar.MONTH) &&
																			calEvent.get(Calendar.DAY_OF_MONTH) == calToday.get(Calendar.DAY_OF_MONTH)) {
																		bNeedCalendarRefresh = true;
																	}
																	else {

																		Event evt = extractEvent(citype);
																		SaveEvent(mAccountParams.AccountID, evt, true, false, null);
																	}
																}
															}
														} else {
															CallLogger.Log("Unknown event type:" + aort.Items[imsg].getClass());
														}
								}
							}
						}
					}

					// Runs at most once per batch, however many of today's events were found.
					if (bNeedCalendarRefresh) {
						String smsg = "Downloading calendar updates ...";
						CallLogger.Log(smsg);
						UIHelpers.UpdateUI(uiUpdater, null, smsg);

						StringBuilder sbError = new StringBuilder();
						// Refreshes one day starting at today's date. Errors gather in sbError,
						// which is not read afterwards.
						refreshCalendar(uiUpdater, StoopidHelpers.getTodayDateOnly(), 1, sbError);
					}
				}
			}
		} catch (Throwable e) {
			CallLogger.Log("Exception getting changed item bodies :" + e.getMessage());
		}

	}

	/**
	 * Maps an Exchange task onto the app's Task, turning the enum fields into the numeric codes
	 * used below.
	 */
	private Task extractTask(ExchangeServiceBinding.TaskType citype) {
		Task tsk = new Task();
		tsk.TaskChangeKey = citype.ItemId.ChangeKey;
		tsk.TaskID = citype.ItemId.Id;
		tsk.Subject = citype.Subject;
		tsk.Body = MailMessage.StripXML(citype.Body.Value);
		tsk.CompletedDate = citype.CompleteDate;
		tsk.StartDate = citype.StartDate;

		if (citype.Categories != null && citype.Categories.length > 0) {
			for (int i = 0; i < citype.Categories.length; i++) {
				tsk.addCategory(citype.Categories[i]);
			}
		}

		tsk.DueDate = citype.DueDate;

		tsk.ReminderAt = citype.ReminderDueBy;

		// ReminderStatus codes: 2 means no reminder, 12 means the reminder time has passed, 1
		// means it is still pending.
		if (StoopidHelpers.isNullOrEmpty(tsk.ReminderAt)) {
			tsk.ReminderStatus = 2;
		} else {
			if (tsk.ReminderAt.getTime() < Calendar.getInstance().getTimeInMillis()) {
				// This reminder has gone off.
				tsk.ReminderStatus = 12;
			} else {
				tsk.ReminderStatus = 1;
			}
		}

		// Low maps to 0 and High to 2. Normal and any other value map to 1.
		if (citype.Importance == ExchangeServiceBinding.ImportanceChoicesType.Low)
			tsk.Importance = 0;
		else if (citype.Importance == ExchangeServiceBinding.ImportanceChoicesType.High)
			tsk.Importance = 2;
		else
			tsk.Importance = 1;

		// Personal maps to 1, Private to 2 and Confidential to 3. Normal and anything else map to
		// 0.
		if (citype.Sensitivity == ExchangeServiceBinding.SensitivityChoicesType.Personal)
			tsk.Sensitivity = 1;
		else if (citype.Sensitivity == ExchangeServiceBinding.SensitivityChoicesType.Private)
			tsk.Sensitivity = 2;
		else if (citype.Sensitivity == ExchangeServiceBinding.SensitivityChoicesType.Confidential)
			tsk.Sensitivity = 3;
		else
			tsk.Sensitivity = 0;

		tsk.IsComplete = citype.IsComplete;

		return tsk;
	}

	@Override
	public boolean fetchAllTasks(StringBuilder sbError) {
		try {
			if (!initializeForCall(sbError)) {
				return false;
			}
			else {

				ExchangeServiceBinding.FindItemType fit = mProxy.new FindItemType();
				fit.ParentFolderIds = new ExchangeServiceBinding.BaseFolderIdType[1];
				ExchangeServiceBinding.DistinguishedFolderIdType dfid = mProxy.new DistinguishedFolderIdType();
				dfid.Id = ExchangeServiceBinding.DistinguishedFolderIdNameType.tasks;
				fit.ParentFolderIds[0] = dfid;
				fit.Traversal = ExchangeServiceBinding.ItemQueryTraversalType.Shallow;

				ExchangeServiceBinding.ItemResponseShapeType irst = mProxy.new ItemResponseShapeType();
				// The listing asks only for IDs. Bodies and properties are fetched per page
				// through getChangedEmailsBatch.
				irst.BaseShape = ExchangeServiceBinding.DefaultShapeNamesType.IdOnly;
				irst.IncludeMimeContent = false;
				irst.IncludeMimeContentSpecified = true;
				fit.ItemShape = irst;

				ExchangeServiceBinding.IndexedPageViewType ipv = mProxy.new IndexedPageViewType();
				fit.Item = ipv;
				ipv.BasePoint = ExchangeServiceBinding.IndexBasePointType.Beginning;
				ipv.Offset = 0;
				ipv.MaxEntriesReturned = 10;
				ipv.MaxEntriesReturnedSpecified = true;

				boolean bEndLoop = false;
				// Local tasks are cleared once, just before the first server task is handled. If
				// the server returns no tasks, or the first request fails, the existing local
				// tasks are kept.
				boolean bNeedsClearing = true;
				int nTasksSeen = 0;
				int nTotalTasks = 0;
				while (!bEndLoop) {

					ArrayList<String> taskIDs = new ArrayList<String>();

					ExchangeServiceBinding.FindItemResponseType firt = mProxy.FindItem(fit);
					if (firt != null && firt.ResponseMessages != null && firt.ResponseMessages.Items != null &&
							firt.ResponseMessages.Items.length > 0) {

						for (int i = 0; i < firt.ResponseMessages.Items.length; i++) {
							ExchangeServiceBinding.FindItemResponseMessageType firmt = (ExchangeServiceBinding.FindItemResponseMessageType) firt.ResponseMessages.Items[i];

							if (firmt.RootFolder != null &&
									firmt.RootFolder.Item != null) {

								// Used only for the progress text, for example "Got 20 tasks of
								// 35".
								nTotalTasks = firmt.RootFolder.TotalItemsInView;

								ExchangeServiceBinding.ArrayOfRealItemsType aort = (ExchangeServiceBinding.ArrayOfRealItemsType) firmt.RootFolder.Item;
								ExchangeServiceBinding.ItemType[] Items = aort.Items;
								if (Items != null) {

									for (int itm = 0; itm < Items.length; itm++) {
										ExchangeServiceBinding.ItemType realitm = Items[itm];

										// Only TaskType items are collected. Other item kinds in
										// the tasks folder are ignored.
										if (realitm.getClass().equals(ExchangeServiceBinding.TaskType.class)) {
											if (bNeedsClearing) {
												clearAllTasks(mAccountParams.AccountID);
												bNeedsClearing = false;

												//Refresh both current view, any Tasks view that might be open, and main screen.
												RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Tasks);
												RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.MainScreen);
												RefreshManager.performRefresh();
											}
											taskIDs.add(realitm.ItemId.Id);
										}
									}
								}
							}

							if (taskIDs.size() > 0) {
								ArrayList<String> brandNewMails = new ArrayList<String>();
								ArrayList<MailMessage> addedChangedMail = new ArrayList<MailMessage>();
								ArrayList<Contact> addedChangedContacts = new ArrayList<Contact>();
								ArrayList<Task> addedChangedTasks = new ArrayList<Task>();

								// The mail and contact lists are discarded. Passing a null updater
								// keeps this path from driving the status bar.
								getChangedEmailsBatch(null, brandNewMails, taskIDs, addedChangedMail,
										addedChangedContacts, addedChangedTasks);
								nTasksSeen += addedChangedTasks.size();

								for (int ic = 0; ic < addedChangedTasks.size(); ic++) {
									SaveTask(addedChangedTasks.get(ic));
								}

								UIHelpers.UpdateUI(null, null, String.format(
										"Got %d tasks of %d", nTasksSeen, nTotalTasks));
							}

							// Stops when the server reports that the page held the last item, or
							// gives no next offset.
							if (firmt.RootFolder.IncludesLastItemInRange || firmt.RootFolder.IndexedPagingOffset < 1) {
								bEndLoop = true;
								break;
							}

							// Each page is a new view from the beginning at the server's next
							// offset. For example, after items 0 to 9 the offset is 10.
							ipv = mProxy.new IndexedPageViewType();
							fit.Item = ipv;
							ipv.BasePoint = ExchangeServiceBinding.IndexBasePointType.Beginning;
							ipv.Offset = firmt.RootFolder.IndexedPagingOffset;
							UIHelpers.UpdateUI(null, null, String.format(
									"Downloaded %d of %d", firmt.RootFolder.IndexedPagingOffset, firmt.RootFolder.TotalItemsInView));

							ipv.MaxEntriesReturned = 10;
							ipv.MaxEntriesReturnedSpecified = true;
						}
					} else {
						// An empty or missing response ends paging. The refresh below still runs
						// and the method still returns true.
						UIHelpers.UpdateUI(null, "Error", "Failed fetching tasks.");
						bEndLoop = true;
					}
				}

				RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Tasks);
				RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.MainScreen);
				RefreshManager.performRefresh();

				UIHelpers.UpdateUI(null, null, "Done fetching tasks.");

				return true;
			}
		} catch (Exception ex) {
			String err = ex.getMessage() + "-> Error synchronizing";
			sbError.append(err);
			Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
			UIHelpers.UpdateUI(null, "Error", err);
			return false;
		}
	}

	/**
	 * Removes only the first matching ID. A null list is tolerated.
	 */
	private void removeMessageWithID(ArrayList<String> brandNewMails, String messageID) {
		for (int i = 0; brandNewMails != null && i < brandNewMails.size(); i++) {
			if (brandNewMails.get(i).equals(messageID)) {
				brandNewMails.remove(i);
				break;
			}
		}
	}

	/**
	 * Fills the fields shared by every message kind. IsSeen always starts as false and the sender
	 * is fixed text.
	 */
	private MailMessage extractGenericMessage(ExchangeServiceBinding.ItemType msg) {
		MailMessage mms = new MailMessage();
		mms.MessageID = msg.ItemId.Id;
		mms.MessageChangeKey = msg.ItemId.ChangeKey;
		if (msg.Body != null) {
			mms.setBody(msg.Body.Value);
			mms.BodyFormat = msg.Body.BodyType1.toString();
		}
		mms.IsSeen = false;
		mms.Subject = msg.Subject;
		mms.ReceivedOn = msg.DateTimeReceived;
		mms.FolderID = msg.ParentFolderId.Id;
		mms.StrFrom = "Exchange Server";

		if (msg.Attachments != null && msg.Attachments.length > 0) {
			mms.AttachmentList = "";
			for (int iatt = 0; iatt < msg.Attachments.length; iatt++) {
				ExchangeServiceBinding.AttachmentType att = msg.Attachments[iatt];
				// Only file attachments without a ContentId or ContentLocation are listed, so
				// inline content is left out. Each entry is written as "id<TAB>name<newline>".
				if (att.ContentId == null && att.ContentLocation == null &&
						att.ParentTag.equalsIgnoreCase("FileAttachment")) {

					// A malformed attachment is skipped without affecting the count or the other
					// entries.
					try {
						mms.AttachmentList += String.format("%s\t%s\n", att.AttachmentId.Id, att.Name);
						mms.AttachmentCount++;
					} catch (Exception ex) {
					}
				}
			}
		}

		try {
			mms.StrTo = msg.DisplayTo;
		} catch (Exception ex) {
		}

		try {
			mms.StrCC = msg.DisplayCc;
		} catch (Exception ex) {
		}

		UIHelpers.UpdateUI(null, null, "Message: " + mms.Subject);
		return mms;
	}

	/**
	 * MessageType 1 marks a meeting response. AttendeeStatus codes: Accept 0, Decline 1, Tentative
	 * 2, NoResponseReceived 3, Organizer 4. Any other response leaves the value set by
	 * extractMailMessage.
	 */
	private MailMessage extractMeetingResponseMessage(ExchangeServiceBinding.MeetingResponseMessageType meetingMessageType) {
		MailMessage msg = extractMailMessage(meetingMessageType);
		msg.MessageType = 1;
		msg.MeetingStatus = "CONFIRMED";
		msg.MeetingID = meetingMessageType.UID;

		if (meetingMessageType.ResponseType == ExchangeServiceBinding.ResponseTypeType.Accept) {
			msg.AttendeeStatus = 0;
		}

		if (meetingMessageType.ResponseType == ExchangeServiceBinding.ResponseTypeType.Decline) {
			msg.AttendeeStatus = 1;
		}

		if (meetingMessageType.ResponseType == ExchangeServiceBinding.ResponseTypeType.Tentative) {
			msg.AttendeeStatus = 2;
		}

		if (meetingMessageType.ResponseType == ExchangeServiceBinding.ResponseTypeType.NoResponseReceived) {
			msg.AttendeeStatus = 3;
		}

		if (meetingMessageType.ResponseType == ExchangeServiceBinding.ResponseTypeType.Organizer) {
			msg.AttendeeStatus = 4;
		}

		return msg;
	}

	/**
	 * MessageType 3 marks a meeting request, and 17 marks a cancelled one. AttendeeStatus copies
	 * the server's AppointmentState unchanged.
	 */
	private MailMessage extractMeetingRequestMessage(ExchangeServiceBinding.MeetingRequestMessageType meetingRequestMessageType) {
		MailMessage msg = extractMailMessage(meetingRequestMessageType);
		msg.MessageType = 3;
		msg.MeetingStatus = "CONFIRMED";
		if (meetingRequestMessageType.IsCancelled) {
			msg.MessageType = 17;
		}

		msg.AttendeeStatus = meetingRequestMessageType.AppointmentState;
		msg.MeetingID = meetingRequestMessageType.UID;

		return msg;
	}
}

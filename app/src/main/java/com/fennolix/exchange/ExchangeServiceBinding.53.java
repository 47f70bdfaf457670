package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The nested types are inner classes, so each instance needs an enclosing ExchangeServiceBinding.
 * They reach mapEnumNames through that instance.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {
	
	/**
	 * The constant name, as returned by toString, is what mapEnumNames receives when writing. It
	 * is also what convertObject gets matched against when reading, so renaming a constant changes
	 * both.
	 */
	public enum CalendarItemCreateOrDeleteOperationType {
		SendToNone,
		SendOnlyToAll,
		SendToAllAndSaveCopy
	}
	public enum MessageDispositionType {
		SaveOnly,
		SendOnly,
		SendAndSaveCopy
	}
	/**
	 * This type adds nothing to its base class. Reading it only positions the parser and delegates
	 * for attributes-only or elements-only calls.
	 */
	public class DeleteItemResponseType extends BaseResponseMessageType implements IWSSerializable {

		public DeleteItemResponseType() {
			super();
		}
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
		}
		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
		}
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean ok = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						// move to the first child element; an element without children ends here
						int tagType;
						do {
							tagType = xpp.next();
							String TagName = xpp.getName();
							// When the parent's end tag comes before any child start tag, this
							// returns true without calling the base class.
							if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (tagType != XmlPullParser.START_TAG);
					}
				}
			} catch (Exception e) {
				// Any parser failure while moving to the first child makes the whole read fail.
				return false;
			}
			if (bAttributesOnly==true) {
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			} else {
				if (bElementsOnly==true) {
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
				}
			}
			try {
				if (!bAttributesOnly) {
					if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) {
						if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)) {
							// this type has no child elements of its own to read
						}
					}
				}
				ok = true;
			} catch (XmlPullParserException e) {
			}
			return ok;
		}

	}
	public class CreateItemType extends BaseRequestType implements IWSSerializable {
		public TargetFolderIdType SavedItemFolderId;
		public NonEmptyArrayOfAllItemsType Items;
		public MessageDispositionType MessageDisposition;
		/**
		 * These flags are not consulted when serialising. A non-null enum field alone decides
		 * whether its attribute appears.
		 */
		public boolean MessageDispositionSpecified;
		public CalendarItemCreateOrDeleteOperationType SendMeetingInvitations;
		public boolean SendMeetingInvitationsSpecified;

		public CreateItemType() {
			super();
		}
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
			// An attribute is written only when the field is non-null. The
			// MessageDispositionSpecified and SendMeetingInvitationsSpecified flags are neither
			// read nor written by this class. Values go inside single quotes.
			if (MessageDisposition != null) { sb.append(" MessageDisposition").append("='").append(ExchangeServiceBinding.this.mapEnumNames(MessageDisposition.toString())).append("'");};
			if (SendMeetingInvitations != null) { sb.append(" SendMeetingInvitations").append("='").append(ExchangeServiceBinding.this.mapEnumNames(SendMeetingInvitations.toString())).append("'");};
		}
		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
			// SavedItemFolderId is written before Items, and both use the m: prefix. A null field
			// omits its element.
			if (SavedItemFolderId != null) {
				SavedItemFolderId.serialize(sb,"m:SavedItemFolderId",false);
			}
			if (Items != null) {
				Items.serialize(sb,"m:Items",false);
			}
		}
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean ok = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						// move to the first child element; an element without children ends here
						int tagType;
						do {
							tagType = xpp.next();
							String TagName = xpp.getName();
							if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (tagType != XmlPullParser.START_TAG);
					}
				}
				// Attributes are read from the current tag, which after the skip above may already
				// be the first child rather than the parent.
				if (!bElementsOnly) {
					try {
						String attvalstr = xpp.getAttributeValue(null,"MessageDisposition");
						// getField only finds public fields, so these fields must stay public and
						// keep these exact names. Otherwise the lookup throws, the catch swallows
						// it and the field keeps its previous value. Each attribute has its own
						// try, so a missing or unconvertible one does not stop the other from
						// being read.
						MessageDisposition =(MessageDispositionType) convertObject(attvalstr, this.getClass().getField("MessageDisposition").getType());
					} catch (Exception e) {};
					try {
						String attvalstr = xpp.getAttributeValue(null,"SendMeetingInvitations");
						SendMeetingInvitations =(CalendarItemCreateOrDeleteOperationType) convertObject(attvalstr, this.getClass().getField("SendMeetingInvitations").getType());
					} catch (Exception e) {};
				}
			} catch (Exception e) {
				return false;
			}
			// The base class is called only for attributes-only or elements-only calls. With both
			// flags false, it reads nothing here.
			if (bAttributesOnly==true) {
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			} else {
				if (bElementsOnly==true) {
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
				}
			}
			if (!bAttributesOnly) {
				try {
					if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) {
						if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)) {
							// Known children are read in any order. The first unrecognised element
							// ends the loop and leaves the parser on it. Reaching the parent's end
							// tag also ends it.
							while (true) {
								String sCurrTag = xpp.getName();
								int nDepth = xpp.getDepth();
								if (xpp.getName().equals("SavedItemFolderId")) {
									TargetFolderIdType SavedItemFolderIdvalue = new TargetFolderIdType(  );
									SavedItemFolderIdvalue.ParentTag = "SavedItemFolderId";
									SavedItemFolderIdvalue.deserialize(xpp, xpp.getName());
									SavedItemFolderId = SavedItemFolderIdvalue;

								} else {
									if (xpp.getName().equals("Items")) {
										NonEmptyArrayOfAllItemsType Itemsvalue = new NonEmptyArrayOfAllItemsType(  );
										Itemsvalue.ParentTag = "Items";
										Itemsvalue.deserialize(xpp, xpp.getName());
										Items = Itemsvalue;

									} else {
									   break;
									}
								}
								// Advance only when the child reader left the parser off a start
								// tag, or still on the same tag at the same depth. If it already
								// stopped on the next sibling's start tag, calling next here would
								// skip that sibling.
								if (xpp.getEventType() != XmlPullParser.START_TAG || sCurrTag == xpp.getName() && nDepth == xpp.getDepth()) {
									if (xpp.next() == XmlPullParser.END_TAG) {
										if (xpp.getName().equals(ParentNodeName)) {
											break;
										}
									}
								}
							}
						}
					}
					// This is reached only when the loop ended without a parser or I/O exception.
					// Otherwise the result is false, and fields already assigned stay set.
					ok = true;
				} catch (XmlPullParserException e) {
				} catch (IOException e) {
				}
			} else {
				ok = true;
			}
			return ok;
		}

	}
	public class CreateItemResponseType extends BaseResponseMessageType implements IWSSerializable {

		public CreateItemResponseType() {
			super();
		}
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
		}
		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
		}
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean ok = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						// move to the first child element; an element without children ends here
						int tagType;
						do {
							tagType = xpp.next();
							String TagName = xpp.getName();
							if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (tagType != XmlPullParser.START_TAG);
					}
				}
			} catch (Exception e) {
				return false;
			}
			if (bAttributesOnly==true) {
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			} else {
				if (bElementsOnly==true) {
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
				}
			}
			try {
				if (!bAttributesOnly) {
					if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) {
						if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)) {
							// this type has no child elements of its own to read
						}
					}
				}
				ok = true;
			} catch (XmlPullParserException e) {
			}
			return ok;
		}

	}
	public class CreateAttachmentType extends BaseRequestType implements IWSSerializable {
		public ItemIdType ParentItemId;
		public AttachmentType[] Attachments;

		public CreateAttachmentType() {
			super();
		}
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
		}
		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
			if (ParentItemId != null) {
				ParentItemId.serialize(sb,"m:ParentItemId",false);
			}
			if (Attachments != null && Attachments != null) {
				sb.append("<m:Attachments>");
				for (int i = 0; i < Attachments.length; i++) {
					// Each entry is matched by its exact runtime class, so a subclass of either
					// type writes nothing. Entries must not be null. The wrapper carries the m:
					// prefix but the child names do not.
					if (Attachments[i].getClass().equals(FileAttachmentType.class))  Attachments[i].serialize(sb,"FileAttachment",false);
					if (Attachments[i].getClass().equals(ItemAttachmentType.class))  Attachments[i].serialize(sb,"ItemAttachment",false);
				}
				sb.append("</m:Attachments>");
			}
		}
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean ok = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						// move to the first child element; an element without children ends here
						int tagType;
						do {
							tagType = xpp.next();
							String TagName = xpp.getName();
							if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (tagType != XmlPullParser.START_TAG);
					}
				}
			} catch (Exception e) {
				return false;
			}
			if (bAttributesOnly==true) {
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			} else {
				if (bElementsOnly==true) {
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
				}
			}
			if (!bAttributesOnly) {
				// Attachments are gathered in document order and turned into the array only after
				// the loop.
				ArrayList  Attachmentsarray= new ArrayList();
				try {
					if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) {
						if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						} else {
							while (true) {
								String sCurrTag = xpp.getName();
								int nDepth = xpp.getDepth();
								if (xpp.getName().equals("ParentItemId")) {
									ItemIdType ParentItemIdvalue = new ItemIdType(  );
									ParentItemIdvalue.ParentTag = "ParentItemId";
									ParentItemIdvalue.deserialize(xpp, xpp.getName());
									ParentItemId = ParentItemIdvalue;

								} else {
									if (xpp.getName().equals("Attachments")) {
										String sCurrTag1 = xpp.getName();
										xpp.next();
										while (true) {
											// The inner loop stops on the wrapper's own name or on
											// any end tag. After each attachment it steps one
											// token forward.
											if (xpp.getName().equals(sCurrTag1)  || xpp.getEventType() == XmlPullParser.END_TAG) { break; }
											if (xpp.getName().equals("FileAttachment") && xpp.getEventType() == XmlPullParser.START_TAG) {
												FileAttachmentType  Attachmentsvalue= new FileAttachmentType(  );
												Attachmentsvalue.ParentTag = "FileAttachment";
												Attachmentsvalue.deserialize(xpp, xpp.getName());
												Attachmentsarray.add(Attachmentsvalue);
											}
											if (xpp.getName().equals("ItemAttachment") && xpp.getEventType() == XmlPullParser.START_TAG) {
												ItemAttachmentType  Attachmentsvalue= new ItemAttachmentType(  );
												Attachmentsvalue.ParentTag = "ItemAttachment";
												Attachmentsvalue.deserialize(xpp, xpp.getName());
												Attachmentsarray.add(Attachmentsvalue);
											}
											xpp.next();
										}
										// This steps past the wrapper, then falls into the checks
										// below on whatever follows it. Anything other than a bare
										// attachment element there ends the outer loop.
										xpp.next();
									}
									// A FileAttachment or ItemAttachment placed directly under the
									// parent, without the wrapper, is also collected.
									if (xpp.getName().equals("FileAttachment")) {
										FileAttachmentType   Attachmentsvalue= new FileAttachmentType(  );
										Attachmentsvalue.ParentTag = "FileAttachment";
										Attachmentsvalue.deserialize(xpp, xpp.getName());
										Attachmentsarray.add(Attachmentsvalue);
									} else {
										if (xpp.getName().equals("ItemAttachment")) {
											ItemAttachmentType   Attachmentsvalue= new ItemAttachmentType(  );
											Attachmentsvalue.ParentTag = "ItemAttachment";
											Attachmentsvalue.deserialize(xpp, xpp.getName());
											Attachmentsarray.add(Attachmentsvalue);
										} else {
										   break;
										}
									}
								}
								if (xpp.getEventType() != XmlPullParser.START_TAG || sCurrTag == xpp.getName() && nDepth == xpp.getDepth()) {
									if (xpp.next() == XmlPullParser.END_TAG) {
										if (xpp.getName().equals(ParentNodeName)) {
											break;
										}
									}
								}
							}
						}
					}
					// No attachments found leaves null, not an empty array. For example, two
					// FileAttachment elements followed by one ItemAttachment give an array of
					// length 3 in document order.
					if (Attachmentsarray.size() > 0) {
						Attachments=(AttachmentType[]) new AttachmentType[Attachmentsarray.size()];
						for( int i =0; i < Attachmentsarray.size(); i++) {
							Attachments[i] =(AttachmentType) Attachmentsarray.get(i);
						}
					}
					else {
						Attachments = null;
					}
					ok = true;
				} catch (XmlPullParserException e) {
				} catch (IOException e) {
				}
			} else {
				ok = true;
			}
			return ok;
		}

	}
	public class CreateAttachmentResponseType extends BaseResponseMessageType implements IWSSerializable {

		public CreateAttachmentResponseType() {
			super();
		}
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
		}
		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
		}
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean ok = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						// move to the first child element; an element without children ends here
						int tagType;
						do {
							tagType = xpp.next();
							String TagName = xpp.getName();
							if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (tagType != XmlPullParser.START_TAG);
					}
				}
			} catch (Exception e) {
				return false;
			}
			if (bAttributesOnly==true) {
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			} else {
				if (bElementsOnly==true) {
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
				}
			}
			try {
				if (!bAttributesOnly) {
					if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) {
						if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)) {
							// this type has no child elements of its own to read
						}
					}
				}
				ok = true;
			} catch (XmlPullParserException e) {
			}
			return ok;
		}

	}
	/**
	 * All request content comes from BaseMoveCopyItemType. This class only forwards to it.
	 */
	public class CopyItemType extends BaseMoveCopyItemType implements IWSSerializable {

		public CopyItemType() {
			super();
		}
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
		}
		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
		}
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean ok = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						// move to the first child element; an element without children ends here
						int tagType;
						do {
							tagType = xpp.next();
							String TagName = xpp.getName();
							if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (tagType != XmlPullParser.START_TAG);
					}
				}
			} catch (Exception e) {
				return false;
			}
			if (bAttributesOnly==true) {
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			} else {
				if (bElementsOnly==true) {
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
				}
			}
			try {
				if (!bAttributesOnly) {
					if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) {
						if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)) {
							// this type has no child elements of its own to read
						}
					}
				}
				ok = true;
			} catch (XmlPullParserException e) {
			}
			return ok;
		}

	}
	public class CopyItemResponseType extends BaseResponseMessageType implements IWSSerializable {

		public CopyItemResponseType() {
			super();
		}
		@Override
		public void serializeAttributes(StringBuilder sb) {
			super.serializeAttributes(sb);
		}
		@Override
		public void serializeElements(StringBuilder sb) {
			super.serializeElements(sb);
		}
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean ok = false;
			try {
				if (!bAttributesOnly) {
					if (xpp.getName().equals(ParentNodeName)) {
						// move to the first child element; an element without children ends here
						int tagType;
						do {
							tagType = xpp.next();
							String TagName = xpp.getName();
							if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) {
								return true;
							}
						} while (tagType != XmlPullParser.START_TAG);
					}
				}
			} catch (Exception e) {
				return false;
			}
			if (bAttributesOnly==true) {
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) return false;
			} else {
				if (bElementsOnly==true) {
					if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) return false;
				}
			}
			try {
				if (!bAttributesOnly) {
					if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.isEmptyElementTag() || !xpp.getName().equals(ParentNodeName)) {
						if (xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName)) {
							// this type has no child elements of its own to read
						}
					}
				}
				ok = true;
			} catch (XmlPullParserException e) {
			}
			return ok;
		}

	}



}

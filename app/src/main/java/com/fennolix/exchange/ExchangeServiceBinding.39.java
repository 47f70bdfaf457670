package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends WebServiceProxyBase {
	/**
	 * Holds the response messages of one reply, each read into a type chosen by its element name.
	 */
	public class ArrayOfResponseMessagesType extends WSTypeBase implements IWSSerializable {
		/**
		 * Stays null when no known message element was read, so callers must check for null rather
		 * than for a zero-length array.
		 */
		public ResponseMessageType[] Items;

		/**
		 * Returns false if the opening skip throws, if the base class rejects the attributes or
		 * elements, or if the parser throws while items are read. In the last case Items keeps
		 * whatever value it had before.
		 */
		@Override
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {
			boolean bSuccess = false;

			try {	
				// skip to the actual parent we are looking for
				if (!bAttributesOnly) { 
					// The parser is moved only when it already stands on the parent element.
					// Otherwise reading starts from wherever the caller left it.
					if (xpp.getName().equals(ParentNodeName)) {
						String sCurrTag = xpp.getName();
	
						// skip to the current tag
						int eventType = 0; 
						// Moves forward to the first child start tag. Reaching the parent's end
						// tag first means the element has no children, so it returns true without
						// touching Items.
						do {
							eventType = xpp.next();
							String nodeName = xpp.getName();
							// This compares the names with ==, not equals, so it matches only when
							// the parser hands back the same String instance as ParentNodeName.
							if ((eventType == XmlPullParser.END_TAG && nodeName == ParentNodeName)) {
								return true;
							}
						} while ((eventType != XmlPullParser.START_TAG));
					}
				}
			} catch (Exception e) {
				// Any exception during the skip counts as a failure, because bSuccess is still
				// false here.
				return bSuccess;
			}
			// Only one of the two flags is passed on to the base class. When neither flag is set,
			// the base class is not called at all.
			if (bAttributesOnly) {
				if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false)) {
					return false;
				}
			}
			else if (bElementsOnly) {
				if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly)) {
					return false;
				}
			}
			// With bAttributesOnly set, no child elements are read and the method succeeds once
			// the base class has.
			if (!bAttributesOnly) { 
				ArrayList<WSTypeBase> list = new ArrayList<WSTypeBase>();

				try {
					// an empty or already closed parent element has no items
					if (!((xpp.getEventType() == XmlPullParser.START_TAG) && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName))
							&& !((xpp.getEventType() == XmlPullParser.END_TAG) && xpp.getName().equals(ParentNodeName))) {

						// Now read the items
						String sCurrTag = "";
						int nDepth = 0;
						// The loop goes round again while the parser stands on a start tag whose
						// name or depth differs from those saved for this pass, which is where an
						// item's deserialize leaves it at the next sibling. Otherwise it advances
						// one event and stops only at the parent's end tag. Because of
						// short-circuiting, next() runs only when the first clause is false, so
						// reordering the operands changes how far the parser moves.
						do {
							sCurrTag = xpp.getName();
							// The name and depth are saved together, so a child that happens to
							// share the parent's tag name at another depth is not mistaken for the
							// point where reading started.
							nDepth = xpp.getDepth();
							// Messages may come wrapped in an Items element. Its children are read
							// here, and the element dispatch below then sees whatever follows the
							// wrapper.
							if (xpp.getName().equals("Items")) {
								sCurrTag = xpp.getName();
								xpp.next(); // next tag
								// The wrapper is left at the first end tag or at any element named
								// Items, whichever comes first.
								while (!xpp.getName().equals(sCurrTag) && !(xpp.getEventType() == XmlPullParser.END_TAG)) {
									if (xpp.getName().equals("SyncFolderHierarchyResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										// ParentTag keeps the element name. This matters because
										// several names share one class, and the class alone
										// cannot tell them apart.
										SyncFolderHierarchyResponseMessageType item = new SyncFolderHierarchyResponseMessageType();
										item.ParentTag = "SyncFolderHierarchyResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("SendItemResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										ResponseMessageType item = new ResponseMessageType();
										item.ParentTag = "SendItemResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("ConvertIdResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										ConvertIdResponseMessageType item = new ConvertIdResponseMessageType();
										item.ParentTag = "ConvertIdResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("FindItemResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										FindItemResponseMessageType item = new FindItemResponseMessageType();
										item.ParentTag = "FindItemResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("FindFolderResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										FindFolderResponseMessageType item = new FindFolderResponseMessageType();
										item.ParentTag = "FindFolderResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("ExpandDLResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										ExpandDLResponseMessageType item = new ExpandDLResponseMessageType();
										item.ParentTag = "ExpandDLResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("DeleteAttachmentResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										DeleteAttachmentResponseMessageType item = new DeleteAttachmentResponseMessageType();
										item.ParentTag = "DeleteAttachmentResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("MoveItemResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										// Move, create, get and copy item responses all use
										// ItemInfoResponseMessageType. The move, create,
										// create-managed, get, update and copy folder responses
										// all use FolderInfoResponseMessageType.
										ItemInfoResponseMessageType item = new ItemInfoResponseMessageType();
										item.ParentTag = "MoveItemResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("MoveFolderResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
										item.ParentTag = "MoveFolderResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("UpdateItemResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										UpdateItemResponseMessageType item = new UpdateItemResponseMessageType();
										item.ParentTag = "UpdateItemResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("ResolveNamesResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										ResolveNamesResponseMessageType item = new ResolveNamesResponseMessageType();
										item.ParentTag = "ResolveNamesResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("GetEventsResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										GetEventsResponseMessageType item = new GetEventsResponseMessageType();
										item.ParentTag = "GetEventsResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("CreateFolderResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
										item.ParentTag = "CreateFolderResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("CreateManagedFolderResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
										item.ParentTag = "CreateManagedFolderResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("CreateItemResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										ItemInfoResponseMessageType item = new ItemInfoResponseMessageType();
										item.ParentTag = "CreateItemResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("SendNotificationResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										SendNotificationResponseMessageType item = new SendNotificationResponseMessageType();
										item.ParentTag = "SendNotificationResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("GetItemResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										ItemInfoResponseMessageType item = new ItemInfoResponseMessageType();
										item.ParentTag = "GetItemResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("CopyItemResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										ItemInfoResponseMessageType item = new ItemInfoResponseMessageType();
										item.ParentTag = "CopyItemResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("DeleteFolderResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										// Send item, delete folder, delete item and unsubscribe
										// carry no extra payload here and are read as the plain
										// ResponseMessageType.
										ResponseMessageType item = new ResponseMessageType();
										item.ParentTag = "DeleteFolderResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("GetFolderResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
										item.ParentTag = "GetFolderResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("GetAttachmentResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										AttachmentInfoResponseMessageType item = new AttachmentInfoResponseMessageType();
										item.ParentTag = "GetAttachmentResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("UnsubscribeResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										ResponseMessageType item = new ResponseMessageType();
										item.ParentTag = "UnsubscribeResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("DeleteItemResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										ResponseMessageType item = new ResponseMessageType();
										item.ParentTag = "DeleteItemResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("UpdateFolderResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
										item.ParentTag = "UpdateFolderResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("CreateAttachmentResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										AttachmentInfoResponseMessageType item = new AttachmentInfoResponseMessageType();
										item.ParentTag = "CreateAttachmentResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("CopyFolderResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
										item.ParentTag = "CopyFolderResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("SubscribeResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										SubscribeResponseMessageType item = new SubscribeResponseMessageType();
										item.ParentTag = "SubscribeResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									if (xpp.getName().equals("SyncFolderItemsResponseMessage") && (xpp.getEventType() == XmlPullParser.START_TAG)) {
										SyncFolderItemsResponseMessageType item = new SyncFolderItemsResponseMessageType();
										item.ParentTag = "SyncFolderItemsResponseMessage";
										item.deserialize(xpp, xpp.getName());
										list.add(item);
									}
									// This advances by one event whether or not a child was read.
									// It is how unknown children and text inside the wrapper get
									// skipped.
									xpp.next(); // next tag
								}
								// Steps past the event that ended the wrapper loop, so the
								// dispatch below starts after it.
								xpp.next(); // next tag
							}
							// The same name-to-type table as inside the wrapper, applied to
							// messages that appear directly under the parent. Any name added to
							// one table needs adding to the other.
							if (xpp.getName().equals("SyncFolderHierarchyResponseMessage")) {
								SyncFolderHierarchyResponseMessageType item = new SyncFolderHierarchyResponseMessageType();
								item.ParentTag = "SyncFolderHierarchyResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("SendItemResponseMessage")) {
								ResponseMessageType item = new ResponseMessageType();
								item.ParentTag = "SendItemResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("ConvertIdResponseMessage")) {
								ConvertIdResponseMessageType item = new ConvertIdResponseMessageType();
								item.ParentTag = "ConvertIdResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("FindItemResponseMessage")) {
								FindItemResponseMessageType item = new FindItemResponseMessageType();
								item.ParentTag = "FindItemResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("FindFolderResponseMessage")) {
								FindFolderResponseMessageType item = new FindFolderResponseMessageType();
								item.ParentTag = "FindFolderResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("ExpandDLResponseMessage")) {
								ExpandDLResponseMessageType item = new ExpandDLResponseMessageType();
								item.ParentTag = "ExpandDLResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("DeleteAttachmentResponseMessage")) {
								DeleteAttachmentResponseMessageType item = new DeleteAttachmentResponseMessageType();
								item.ParentTag = "DeleteAttachmentResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("MoveItemResponseMessage")) {
								ItemInfoResponseMessageType item = new ItemInfoResponseMessageType();
								item.ParentTag = "MoveItemResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("MoveFolderResponseMessage")) {
								FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
								item.ParentTag = "MoveFolderResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("UpdateItemResponseMessage")) {
								UpdateItemResponseMessageType item = new UpdateItemResponseMessageType();
								item.ParentTag = "UpdateItemResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("ResolveNamesResponseMessage")) {
								ResolveNamesResponseMessageType item = new ResolveNamesResponseMessageType();
								item.ParentTag = "ResolveNamesResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("GetEventsResponseMessage")) {
								GetEventsResponseMessageType item = new GetEventsResponseMessageType();
								item.ParentTag = "GetEventsResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("CreateFolderResponseMessage")) {
								FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
								item.ParentTag = "CreateFolderResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("CreateManagedFolderResponseMessage")) {
								FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
								item.ParentTag = "CreateManagedFolderResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}								
							else if (xpp.getName().equals("CreateItemResponseMessage")) {
								ItemInfoResponseMessageType item = new ItemInfoResponseMessageType();
								item.ParentTag = "CreateItemResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("SendNotificationResponseMessage")) {
								SendNotificationResponseMessageType item = new SendNotificationResponseMessageType();
								item.ParentTag = "SendNotificationResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("GetItemResponseMessage")) {
								ItemInfoResponseMessageType item = new ItemInfoResponseMessageType();
								item.ParentTag = "GetItemResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("CopyItemResponseMessage")) {
								ItemInfoResponseMessageType item = new ItemInfoResponseMessageType();
								item.ParentTag = "CopyItemResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("DeleteFolderResponseMessage")) {
								ResponseMessageType item = new ResponseMessageType();
								item.ParentTag = "DeleteFolderResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("GetFolderResponseMessage")) {
								FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
								item.ParentTag = "GetFolderResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("GetAttachmentResponseMessage")) {
								AttachmentInfoResponseMessageType item = new AttachmentInfoResponseMessageType();
								item.ParentTag = "GetAttachmentResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("UnsubscribeResponseMessage")) {
								ResponseMessageType item = new ResponseMessageType();
								item.ParentTag = "UnsubscribeResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("DeleteItemResponseMessage")) {
								ResponseMessageType item = new ResponseMessageType();
								item.ParentTag = "DeleteItemResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("UpdateFolderResponseMessage")) {
								FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
								item.ParentTag = "UpdateFolderResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("CreateAttachmentResponseMessage")) {
								AttachmentInfoResponseMessageType item = new AttachmentInfoResponseMessageType();
								item.ParentTag = "CreateAttachmentResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("CopyFolderResponseMessage")) {
								FolderInfoResponseMessageType item = new FolderInfoResponseMessageType();
								item.ParentTag = "CopyFolderResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("SubscribeResponseMessage")) {
								SubscribeResponseMessageType item = new SubscribeResponseMessageType();
								item.ParentTag = "SubscribeResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else if (xpp.getName().equals("SyncFolderItemsResponseMessage")) {
								SyncFolderItemsResponseMessageType item = new SyncFolderItemsResponseMessageType();
								item.ParentTag = "SyncFolderItemsResponseMessage";
								item.deserialize(xpp, xpp.getName());
								list.add(item);
							}
							else {
								// unknown element: stop reading items
								break;
							}
						} while ((xpp.getEventType() == XmlPullParser.START_TAG) && ((sCurrTag != xpp.getName()) || (nDepth != xpp.getDepth()))
								|| xpp.next() != XmlPullParser.END_TAG || !xpp.getName().equals(ParentNodeName));

					}
					// Items is rebuilt on every element read. An empty result replaces any earlier
					// array with null.
					if (list.size() > 0) {
						this.Items = new ResponseMessageType[list.size()];
						for (int i = 0; i < list.size(); i++) {
							// The list is typed as WSTypeBase, so every class added in the
							// dispatch must extend ResponseMessageType or this cast throws.
							this.Items[i] = (ResponseMessageType) list.get(i);
						}
					}
					else {
						this.Items = null;
					}
					// This is reached only after the loop and the copy have finished. A parser or
					// I/O exception skips it and the method returns false.
					bSuccess = true;
				} catch (XmlPullParserException e) {
				} catch (IOException e) {
				}
			}
			else {
				// The attribute-only path has nothing more to read once the base class has
				// succeeded.
				bSuccess = true;
			}
			return bSuccess;
		}

	}
}

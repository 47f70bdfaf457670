package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePageHelper;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Decodes a WBXML response. The loop keeps the path of open tags ("Sync/Collections/Collection")
 * and hands each value to processResponseNode, each closing tag (and each tag without content) to
 * processEndTag; values of streamable fields go to the opaque hooks in chunks instead.
 */
public class ActiveSyncResponseBase
{
	static final int CHUNK_SIZE = 8192;

	protected CodePageHelper mHelper = null;

	/**
	 * Progress and error text of the request this answers.
	 */
	protected StringBuilder mSbProgress = new StringBuilder();

	/**
	 * The response for a request: the class follows the command, and the additional data the caller
	 * gave (folders, security config, message, attachment "id\npath", free/busy list, OOF settings).
	 */
	@SuppressWarnings("unchecked")
	public static ActiveSyncResponseBase getResponseObject(ActiveSyncRequestBase req, Object additionalData)
	{
		switch (req.getCommand())
		{
			case 0:
			{
				ASResponseSync rs = new ASResponseSync();
				if (additionalData instanceof ArrayList)
					rs.setFolderArray((ArrayList) additionalData);
				return rs;
			}
			case 1:
			case 2:
			case 3:
				return new ASResponseSendMail();
			case 9:
			{
				ASResponseFolderSync rs = new ASResponseFolderSync();
				// FolderSync always gets a list, an empty one when the caller passed none.
				rs.setFolderArray(additionalData instanceof ArrayList ? (ArrayList) additionalData : new ArrayList());
				return rs;
			}
			case 14:
			{
				ASResponseGetEstimate rs = new ASResponseGetEstimate();
				if (additionalData instanceof ArrayList)
					rs.setFolderArray((ArrayList) additionalData);
				return rs;
			}
			case 15:
				return new ASResponseMeetingRequest();
			case 16:
				return new ASResponseSearch();
			case 17:
				return new ASResponseSettings((OofSettings) additionalData);
			case 18:
				return new ASResponsePing();
			case 19:
				if (req instanceof ASRequestRemoveRightsManagement)
					return new ASResponseRemoveRights();
				if (additionalData instanceof MailMessage)
					return new ASResponseItemFetch((MailMessage) additionalData);
				if (additionalData instanceof StringBuilder)
					return new ASResponseFetchMIME((StringBuilder) additionalData);
				if (additionalData instanceof ASAttachmentFetch141)
				{
					ASAttachmentFetch141 af = (ASAttachmentFetch141) additionalData;
					// rights-protected attachments are always stored encrypted
					return new ASResponseAttachmentFetch(af.path, af.IRMFlags != 0);
				}
				if (additionalData instanceof String)
					return new ASResponseAttachmentFetch((String) additionalData, false);
				// An ItemOperations answer with unrecognised data is still parsed, but nothing is
				// kept.
				return new ActiveSyncResponseBase();
			case 20:
				return new ASResponseProvision((SecurityConfig) additionalData);
			case 21:
				return new ASResponseResolveRecipients((ArrayList<FreeBusyData>) additionalData);
			case 22:
				return new ASResponseValidateCert();
			default:
				return new ActiveSyncResponseBase();
		}
	}

	/**
	 * Decodes the body of a response; false if it could not be read.
	 */
	public boolean parse(InputStream is, StringBuilder sbProgress) throws XmlPullParserException, IOException
	{
		// A given builder replaces the own one, so the subclasses' error text lands in the
		// caller's builder.
		if (sbProgress != null)
			mSbProgress = sbProgress;
		WBXMLPullParser pp = new WBXMLPullParser(is);
		return parseResponse(pp);
	}

	protected boolean parseResponse(WBXMLPullParser pp) throws XmlPullParserException, IOException
	{
		return parseResponse(pp, (byte) 0);
	}

	protected boolean parseResponse(WBXMLPullParser pp, byte defaultCodePage)
			throws XmlPullParserException, IOException
	{
		// A new helper per parse means the path always starts empty, at the given code page.
		mHelper = new CodePageHelper(defaultCodePage);
		int t;
		while ((t = pp.nextToken()) != WBXMLPullParser.END_DOCUMENT)
		{
			switch (t)
			{
				case WBXMLPullParser.SWITCH_PAGE:
					mHelper.setCodePage((byte) pp.readByte());
					break;
				case WBXMLPullParser.END:
					// processEndTag sees the path while the ending tag is still on it, and the tag
					// is popped only afterwards.
					processEndTag(mHelper.getCurrentStack(), mSbProgress);
					mHelper.popTag();
					break;
				case WBXMLPullParser.STR_I:
				{
					String stack = mHelper.getCurrentStack();
					if (isStreamableField(stack))
					{
						startOpaqueProcessing(stack);
						byte[] buf = new byte[CHUNK_SIZE];
						do
						{
							// A streamable inline string is read in chunks until the parser
							// reaches its terminator, so a large value is never held whole.
							int n = pp.readInlineChunk(buf);
							if (n > 0)
								processOpaqueBytes(stack, buf, n);
						}
						while (!pp.mInlineEnded);
						endOpaqueProcessing(stack);
					}
					else
						processResponseNode(stack, pp.readInlineString());
					break;
				}
				case WBXMLPullParser.STR_T:
					processResponseNode(mHelper.getCurrentStack(), pp.readTableString());
					break;
				case WBXMLPullParser.OPAQUE:
				{
					String stack = mHelper.getCurrentStack();
					if (isStreamableField(stack))
					{
						// Opaque data is length-prefixed. Reads are capped to that length so the
						// next token is not consumed.
						int left = pp.readInt();
						startOpaqueProcessing(stack);
						byte[] buf = new byte[CHUNK_SIZE];
						while (left > 0)
						{
							int n = pp.read(buf, 0, Math.min(left, buf.length));
							// A stream that ends before the announced length is an error, not a
							// short value.
							if (n < 0)
								throw new XmlPullParserException("Unexpected end of opaque data");
							processOpaqueBytes(stack, buf, n);
							left -= n;
						}
						endOpaqueProcessing(stack);
					}
					else
						processResponseNode(stack, new String(pp.readOpaque(), "UTF-8"));
					break;
				}
				case WBXMLPullParser.ENTITY:
					processResponseNode(mHelper.getCurrentStack(), String.valueOf((char) pp.readInt()));
					break;
				default:
					// Tokens whose low six bits are below 5 are global tokens, and bit 7 marks
					// attributes. Neither is handled here.
					if ((t & 0x3F) < 5 || (t & 0x80) != 0)
						throw new XmlPullParserException("Unsupported WBXML token " + t);
					// a tag without content (e.g. <AppliesToInternal/>) is an empty value, and it
					// has no end token, so it is closed right away
					String name = mHelper.pushTag((byte) t);
					// A non-null name is a tag without content. Its path is built here from the
					// current path plus that name.
					if (name != null)
					{
						String stack = mHelper.getCurrentStack();
						String path = stack.length() > 0 ? stack + "/" + name : name;
						processResponseNode(path, "");
						processEndTag(path, mSbProgress);
					}
					break;
			}
		}
		return true;
	}

	/**
	 * A value: the path of the element holding it, and the text.
	 */
	protected void processResponseNode(String currentStack, String sstring)
	{
	}

	/**
	 * An element ends (or is empty); currentStack is its path.
	 */
	protected void processEndTag(String currentStack, StringBuilder sbProgress)
	{
	}

	/**
	 * Whether the value at this path is delivered in chunks to the opaque hooks.
	 */
	protected boolean isStreamableField(String currentStack)
	{
		return false;
	}

	protected void startOpaqueProcessing(String currentStack) throws IOException
	{
	}

	protected void processOpaqueBytes(String currentStack, byte[] buffer, int iread) throws IOException
	{
	}

	protected void endOpaqueProcessing(String currentStack) throws IOException
	{
	}
}

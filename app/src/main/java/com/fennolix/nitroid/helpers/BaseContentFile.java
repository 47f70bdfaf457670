package com.fennolix.nitroid.helpers;

import android.content.Intent;
import android.net.Uri;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.nitroid.MainApp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A vCard or iCalendar file as a list of content lines. The statics read the file an intent
 * points at (a file path or a content URI) and turn it into a Contact or an Event.
 */
public class BaseContentFile
{
	protected ArrayList<ContentLine> mContents = new ArrayList<ContentLine>();

	// The first line of the property, or null.
	public ContentLine getCommand(String name)
	{
		ArrayList<ContentLine> cmds = getCommands(name);
		return cmds.size() > 0 ? cmds.get(0) : null;
	}

	// All lines of the property; a group prefix ("item1.EMAIL") is ignored.
	public ArrayList<ContentLine> getCommands(String name)
	{
		ArrayList<ContentLine> res = new ArrayList<ContentLine>();
		for (ContentLine cl : mContents)
		{
			String cmd = cl.mCommand;
			if (cmd == null)
				continue;
			// The last dot strips the group, so "item1.EMAIL" matches "EMAIL".
			int dot = cmd.lastIndexOf('.');
			if (dot >= 0)
				cmd = cmd.substring(dot + 1);
			if (cmd.equalsIgnoreCase(name))
				res.add(cl);
		}
		return res;
	}

	// Reads the whole file behind the intent's data as UTF-8 text; null when it can't be read.
	protected static String readIntentData(Intent intent)
	{
		Uri uri = intent.getData();
		if (uri == null)
			return null;
		InputStream in = null;
		try
		{
			// A URI without a scheme is read as a plain file path.
			if (uri.getScheme() == null || uri.getScheme().equals("file"))
				in = new FileInputStream(uri.getPath());
			else
				in = MainApp.Instance.getContentResolver().openInputStream(uri);
			return new String(StoopidHelpers.readInputStream(in), "UTF-8");
		}
		catch (Exception ex)
		{
			CallLogger.Log("Exception reading " + uri + ": " + ex.getMessage());
			return null;
		}
		finally
		{
			// Close errors are ignored; the text is already read or the read has failed.
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Splits vCard text into content lines: folded lines (and quoted-printable soft line breaks)
	 * are joined, the name and its parameters
	 * are split on ';', the value on unescaped ';' with the \n \, \; \\ escapes resolved.
	 */
	public static ArrayList<ContentLine> parseContentLines(String text)
	{
		ArrayList<ContentLine> lines = new ArrayList<ContentLine>();
		if (text == null)
			return lines;
		// join folded lines; a quoted-printable value also continues after a line ending in '='
		ArrayList<String> logical = new ArrayList<String>();
		for (String raw : text.replace("\r\n", "\n").split("\n"))
		{
			int last = logical.size() - 1;
			String prev = last >= 0 ? logical.get(last) : null;
			// A soft break counts only when the previous logical line ends in '=' and mentions
			// QUOTED-PRINTABLE anywhere, in any case.
			boolean bSoftBreak = prev != null && prev.endsWith("=") && prev.toUpperCase().contains("QUOTED-PRINTABLE");
			if (prev != null && (raw.startsWith(" ") || raw.startsWith("\t") || bSoftBreak))
			{
				if (bSoftBreak)
					prev = prev.substring(0, prev.length() - 1);
				// A folded line loses one leading space or tab. A soft-break continuation is kept
				// whole: "NOTE;ENCODING=QUOTED-PRINTABLE:ab=" then "cd" gives "...:abcd".
				logical.set(last, prev + ((raw.startsWith(" ") || raw.startsWith("\t")) ? raw.substring(1) : raw));
			}
			else
				logical.add(raw);
		}
		for (String line : logical)
		{
			if (line.trim().length() == 0)
				continue;
			// the value starts at the first colon outside a quoted parameter
			int colon = -1;
			boolean bQuoted = false;
			for (int i = 0; i < line.length(); i++)
			{
				char c = line.charAt(i);
				// Quotes toggle, so in X;P="a:b":v the value starts after the third colon.
				if (c == '"')
					bQuoted = !bQuoted;
				else if (c == ':' && !bQuoted)
				{
					colon = i;
					break;
				}
			}
			// A line without a colon outside quotes is dropped.
			if (colon < 0)
				continue;
			ArrayList<String> cmdParts = new ArrayList<String>();
			for (String p : line.substring(0, colon).split(";"))
				cmdParts.add(p);
			ArrayList<String> valParts = new ArrayList<String>();
			StringBuilder cur = new StringBuilder();
			String val = line.substring(colon + 1);
			for (int i = 0; i < val.length(); i++)
			{
				char c = val.charAt(i);
				// \n and \N become a newline and any other escaped character stands for itself. A
				// backslash at the very end is kept.
				if (c == '\\' && i + 1 < val.length())
				{
					char n = val.charAt(++i);
					cur.append((n == 'n' || n == 'N') ? '\n' : n);
				}
				else if (c == ';')
				{
					valParts.add(cur.toString());
					cur.setLength(0);
				}
				else
					cur.append(c);
			}
			// The last part is always added, so a value without ';' gives one part and an empty
			// value one empty part.
			valParts.add(cur.toString());
			lines.add(new ContentLine(cmdParts, valParts));
		}
		return lines;
	}

	public static Contact parseContactData(Intent intent)
	{
		String text = readIntentData(intent);
		if (text == null)
			return null;
		return new vCardData(parseContentLines(text)).getContact();
	}

	public static Event parseCalendarData(Intent intent)
	{
		String text = readIntentData(intent);
		if (text == null)
			return null;
		// Calendar text goes to vCalendarData whole, not through parseContentLines.
		return new vCalendarData(text).getEvent();
	}
}

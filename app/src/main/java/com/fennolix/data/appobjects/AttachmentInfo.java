package com.fennolix.data.appobjects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennolix.nitroid.helpers.CallLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One attachment of a mail. A mail keeps its attachments in MailMessage.AttachmentList, one
 * line per attachment: id, name, size, content id and cached path separated by tabs (a line
 * with no tab is the path of a file attached to an outgoing mail).
 */
public class AttachmentInfo
{
	public String AttachmentID;
	public String AttachmentName;
	public String AttachmentUniqueName;
	public int Size = 0;
	public String ContentID;
	public String cachedPath;
	public boolean isDownloaded = false;
	public String statusString;
	public int IconResource = 0;
	// -1 none, 0 download failed, 1 download failed and retried, 2 not allowed by the policies
	public int AttachmentDownloadError = -1;

	public void setAttachmentDownloadError(int err)
	{
		AttachmentDownloadError = err;
	}

	/**
	 * Tabs and newlines separate the fields and lines of the attachment list, so they become
	 * spaces here; a name holding a tab would otherwise shift every later field when parsed.
	 */
	private static String field(String s)
	{
		return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ');
	}

	public static String makeAttachmentString(ArrayList<AttachmentInfo> atts)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; atts != null && i < atts.size(); i++)
		{
			AttachmentInfo ai = atts.get(i);
			if (sb.length() > 0)
				sb.append("\n");
			sb.append(field(ai.AttachmentID)).append("\t").append(field(ai.AttachmentName)).append("\t").append(ai.Size).append("\t")
					.append(field(ai.ContentID)).append("\t").append(field(ai.cachedPath));
		}
		return sb.toString();
	}

	/**
	 * Parses an attachment list (see the class comment).
	 */
	public static ArrayList<AttachmentInfo> parseAttachmentString(String list)
	{
		ArrayList<AttachmentInfo> atts = new ArrayList<AttachmentInfo>();
		if (list == null)
			return atts;
		for (String line : list.split("\n"))
		{
			if (line.trim().length() == 0)
				continue;
			// The -1 limit keeps trailing empty fields, so "id\tname\t0\t\t" still gives five
			// slots; empty content id and path are then skipped by the length checks below.
			String[] f = line.split("\t", -1);
			AttachmentInfo ai = new AttachmentInfo();
			ai.AttachmentID = f[0];
			// A line with one field is the path of an outgoing file; its name, size and downloaded
			// state come from the file on disk.
			if (f.length == 1)
			{
				File fl = new File(f[0]);
				ai.AttachmentName = fl.getName();
				ai.AttachmentUniqueName = fl.getName();
				ai.cachedPath = f[0];
				ai.Size = (int) fl.length();
				ai.isDownloaded = fl.exists();
			}
			else
			{
				// An empty name falls back to the id.
				ai.AttachmentName = f[1].length() > 0 ? f[1] : f[0];
				ai.AttachmentUniqueName = new File(ai.AttachmentName).getName();
				if (f.length > 2)
				{
					try
					{
						// A size that does not parse leaves Size at 0.
						ai.Size = Integer.parseInt(f[2]);
					}
					catch (Exception e)
					{
					}
				}
				if (f.length > 3 && f[3].length() > 0)
					ai.ContentID = f[3];
				if (f.length > 4 && f[4].length() > 0)
				{
					ai.cachedPath = f[4];
					ai.isDownloaded = new File(f[4]).exists();
				}
			}
			atts.add(ai);
		}
		return atts;
	}

	public static boolean AttachmentArrayContainsFile(ArrayList<AttachmentInfo> atts, String fname)
	{
		for (int i = 0; atts != null && i < atts.size(); i++)
		{
			AttachmentInfo ai = atts.get(i);
			if (fname != null && (fname.equals(ai.AttachmentName) || fname.equals(ai.AttachmentID)))
				return true;
		}
		return false;
	}

	/**
	 * 1 document, 2 image, 3 PDF, 4 video, 5 audio, 6 archive, 7 mail, 8 web page, 0 other.
	 */
	public int getAttachmentType()
	{
		// Falls back from the name to the id, then to "", so a name without a dot gives no
		// extension and type 0.
		String n = (AttachmentName != null ? AttachmentName : AttachmentID == null ? "" : AttachmentID).toLowerCase();
		int dot = n.lastIndexOf('.');
		String ext = dot >= 0 ? n.substring(dot + 1) : "";
		if (ext.matches("doc|docx|xls|xlsx|ppt|pptx|txt|rtf|odt|ods|odp|csv"))
			return 1;
		if (ext.matches("jpg|jpeg|png|gif|bmp|webp"))
			return 2;
		if (ext.equals("pdf"))
			return 3;
		if (ext.matches("mp4|3gp|avi|mov|wmv|mkv"))
			return 4;
		if (ext.matches("mp3|wav|ogg|m4a|amr|wma|aac"))
			return 5;
		if (ext.matches("zip|rar|7z|gz|tar"))
			return 6;
		if (ext.matches("eml|msg"))
			return 7;
		if (ext.matches("htm|html"))
			return 8;
		return 0;
	}

	/**
	 * A small picture of a downloaded image attachment; null for other attachments.
	 */
	public Bitmap getAttachmentPreview()
	{
		if (getAttachmentType() != 2 || cachedPath == null || !isDownloaded)
			return null;
		try
		{
			String path = SecurityConfig.stageData(cachedPath, false);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first decode reads only the image's width and height, not its pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int scale = 1;
			// Halves until both sides fit in 96 pixels; a 1000x600 image gets scale 16 and decodes
			// at about 62x37.
			while (opts.outWidth / scale > 96 || opts.outHeight / scale > 96)
				scale *= 2;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			return BitmapFactory.decodeFile(path, opts);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Saves a readable copy of the downloaded attachment in a folder the user chose.
	 */
	public boolean copyToPath(String folder)
	{
		try
		{
			String src = SecurityConfig.stageData(cachedPath, false);
			File dest = new File(folder, AttachmentName != null ? AttachmentName : new File(cachedPath).getName());
			InputStream is = new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(dest);
			byte[] buff = new byte[8192];
			int n;
			while ((n = is.read(buff)) > 0)
				fos.write(buff, 0, n);
			fos.close();
			is.close();
			return true;
		}
		catch (Exception e)
		{
			CallLogger.Log("Exception copying attachment to " + folder, e);
			return false;
		}
	}
}

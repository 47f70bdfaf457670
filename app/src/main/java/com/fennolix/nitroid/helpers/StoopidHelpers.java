package com.fennolix.nitroid.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.MainApp;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers used all over the app: strings and XML, dates, device queries, MIME and
 * quoted-printable, e-mail and phone numbers, the local key wrap, logging and files.
 */
public class StoopidHelpers
{
	public static final long DAY_MILLIS = 86400000L;

	// ------------------------------------------------------------------ strings

	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	// A date read from the database as 0 counts as no date.
	public static boolean isNullOrEmpty(Date d)
	{
		return d == null || d.getTime() == 0;
	}

	public static boolean isDifferent(String s1, String s2)
	{
		// Two nulls count as equal; null and "" count as different.
		if (s1 == null)
			return s2 != null;
		return !s1.equals(s2);
	}

	public static boolean isYes(String s)
	{
		if (s == null)
			return false;
		s = s.trim();
		// "2", "no" and any other text give false.
		return s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("true") || s.equals("1");
	}

	public static boolean getBool(String s)
	{
		return isYes(s);
	}

	public static int getIntOrDefault(String s, int def)
	{
		if (s == null)
			return def;
		try
		{
			// Surrounding white space is allowed. Text such as "12abc", or a number outside int
			// range, gives def.
			return Integer.parseInt(s.trim());
		}
		catch (Exception ex)
		{
			return def;
		}
	}

	// Escapes the five XML special characters; null gives an empty string.
	public static String EncodeXML(String s)
	{
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Upper-cases the first letter of every word.
	public static String Capitalize(String s)
	{
		if (isNullOrEmpty(s))
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		boolean bStart = true;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			sb.append(bStart ? Character.toUpperCase(c) : c);
			// The first character and every character after white space are upper-cased; nothing
			// is lower-cased. Example: "o'neil x-y" becomes "O'neil X-y".
			bStart = Character.isWhitespace(c);
		}
		return sb.toString();
	}

	// The letter a name is filed under in the filter bar; "#" for anything that is not a letter.
	public static String getFirstFilterChar(String s)
	{
		// Null or "" gives a space, while an all-blank string gives "#".
		if (isNullOrEmpty(s))
			return " ";
		char c = Character.toUpperCase(s.trim().length() > 0 ? s.trim().charAt(0) : ' ');
		if (Character.isLetter(c))
			return String.valueOf(c);
		return "#";
	}

	// A sort code from the first three characters (upper-cased), so codes order like the names.
	public static int hashit(String s)
	{
		// Three characters are packed into 24 bits, each capped at 0xFF. Missing characters count
		// as 0, so shorter names sort first. Example: "ab" gives 0x414200.
		int code = 0;
		for (int i = 0; i < 3; i++)
		{
			int c = 0;
			if (s != null && i < s.length())
				c = Math.min(Character.toUpperCase(s.charAt(i)), 0xFF);
			code = (code << 8) | c;
		}
		return code;
	}

	public static CharSequence[] getCharSequenceArray(List<CharSequence> lst)
	{
		return lst.toArray(new CharSequence[lst.size()]);
	}

	public static boolean checkBinaryPrefix(byte[] buff, byte[] prefix)
	{
		if (buff == null || prefix == null || buff.length < prefix.length)
			return false;
		for (int i = 0; i < prefix.length; i++)
			if (buff[i] != prefix[i])
				return false;
		return true;
	}

	public static Method getMethod(Class<?> cls, String name)
	{
		try
		{
			// Returns the first public method, inherited ones included, with this name. Overloads
			// are not told apart. Null when there is none.
			for (Method m : cls.getMethods())
				if (m.getName().equals(name))
					return m;
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	// Base64 of the MD5 digest.
	public static String getMD5(byte[] buff)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A failure gives "", never null.
			return Base64.encode(md.digest(buff));
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	public static String getMD5(String s)
	{
		try
		{
			return getMD5(s.getBytes("UTF-8"));
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	// ------------------------------------------------------------------ HTML and links

	// Wraps an HTML body in an html/body pair with the account body style, unless it is a
	// complete document already.
	public static String HTMLWrap(String format, String body, String style)
	{
		if (body == null)
			body = "";
		// The body is returned unchanged when the format is not HTML (case-insensitive) or when it
		// contains "<html" anywhere.
		if (format == null || !format.equalsIgnoreCase("HTML") || body.toLowerCase(Locale.US).contains("<html"))
			return body;
		return "<html><body" + (isNullOrEmpty(style) ? "" : " style=\"" + style + "\"") + ">" + body + "</body></html>";
	}

	// Percent-encodes the characters of a URL that may not appear in one as they are.
	public static String httpEscape(String url)
	{
		if (url == null)
			return null;
		StringBuilder sb = new StringBuilder();
		try
		{
			for (int i = 0; i < url.length(); i++)
			{
				char c = url.charAt(i);
				// Reserved and unreserved URI characters and '%' pass through, so an already
				// escaped URL is not escaped twice. A space becomes %20.
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0)
					sb.append(c);
				else
				{
					byte[] b = String.valueOf(c).getBytes("UTF-8");
					for (byte x : b)
						sb.append(String.format("%%%02X", x & 0xFF));
				}
			}
		}
		catch (Exception ex)
		{
			return url;
		}
		return sb.toString();
	}

	// A file name made safe as the last segment of a URL.
	public static String cleanupURL(String name)
	{
		if (name == null)
			return null;
		try
		{
			// URLEncoder writes a space as '+', which reads as a literal plus in a path. Example:
			// "my file.txt" becomes "my%20file.txt".
			return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		}
		catch (Exception ex)
		{
			return name;
		}
	}

	// A file name made safe inside a quoted MIME header parameter.
	public static String cleanupURLEAS(String name)
	{
		if (name == null)
			return null;
		// Quotes and line breaks are neutralized so the name cannot end the quoted value or the
		// header line.
		return name.replace("\"", "'").replace("\r", "").replace("\n", "");
	}

	/**
	 * Group 1 matches web addresses, group 2 e-mail addresses, group 3 phone numbers. A phone
	 * match is at least 7 characters: a digit, five or more digits or separators, and a digit.
	 */
	static final Pattern LINK_PATTERN = Pattern.compile(
			"((?:https?|ftp)://[^\\s<>\"]+|www\\.[^\\s<>\"]+)"
			+ "|([A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,})"
			+ "|(\\+?\\(?\\d[\\d\\- ().]{5,}\\d)");

	// Wraps web addresses, e-mail addresses and phone numbers in links. Markup and the text of
	// existing links are left alone.
	public static String linkifyString(String s)
	{
		if (isNullOrEmpty(s))
			return s;
		StringBuilder sb = new StringBuilder(s.length() + 64);
		int pos = 0;
		// While bInLink is set, text inside an existing <a> element is copied without linkifying.
		// A '<' with no closing '>' copies the rest unchanged.
		boolean bInLink = false;
		while (pos < s.length())
		{
			int lt = s.indexOf('<', pos);
			String text = (lt < 0) ? s.substring(pos) : s.substring(pos, lt);
			sb.append(bInLink ? text : linkifyText(text));
			if (lt < 0)
				break;
			int gt = s.indexOf('>', lt);
			if (gt < 0)
			{
				sb.append(s.substring(lt));
				break;
			}
			String tag = s.substring(lt, gt + 1);
			String ltag = tag.toLowerCase(Locale.US);
			if (ltag.startsWith("<a ") || ltag.equals("<a>"))
				bInLink = true;
			else if (ltag.startsWith("</a"))
				bInLink = false;
			sb.append(tag);
			pos = gt + 1;
		}
		return sb.toString();
	}

	private static String linkifyText(String text)
	{
		Matcher m = LINK_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String found = m.group();
			String trail = "";
			// sentence punctuation after an address is not part of it
			while (found.length() > 0 && ".,;:!?)".indexOf(found.charAt(found.length() - 1)) >= 0 && m.group(3) == null)
			{
				trail = found.charAt(found.length() - 1) + trail;
				found = found.substring(0, found.length() - 1);
			}
			String href;
			if (m.group(1) != null)
				href = found.toLowerCase(Locale.US).startsWith("www.") ? "http://" + found : found;
			else if (m.group(2) != null)
				href = "mailto:" + found;
			else
				href = "tel:" + found.replaceAll("[\\s().\\-]", "");
			// quoteReplacement keeps '$' and '\' in an address from being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + href + "\">" + found + "</a>" + trail));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	static final Pattern TEL_LINK = Pattern.compile("<a href=\"tel:([^\"]*)\">(.*?)</a>", Pattern.CASE_INSENSITIVE);

	// Phone links on numbers too short to dial are taken out again; with bNormalize the dialled
	// number is normalized.
	public static String fixupPhoneHighlights(String s, boolean bNormalize)
	{
		if (isNullOrEmpty(s))
			return s;
		Matcher m = TEL_LINK.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String num = m.group(1);
			String digits = num.replaceAll("[^0-9]", "");
			String rep;
			// A number with fewer than 7 digits, e.g. "12-34-56", loses its link and keeps its
			// text.
			if (digits.length() < 7)
				rep = m.group(2);
			else
				rep = "<a href=\"tel:" + (bNormalize ? normalizePhoneNumber(num) : num) + "\">" + m.group(2) + "</a>";
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	static final Pattern ANGLE_LINK = Pattern.compile("<(?:https?://|tel:|mailto:)[^>\\s]*>", Pattern.CASE_INSENSITIVE);
	static final Pattern CID_REF = Pattern.compile("\\[cid:[^\\]]*\\]", Pattern.CASE_INSENSITIVE);

	// Plain-text bodies from Outlook carry link targets in angle brackets after the text and
	// [cid:...] markers for inline images; both are taken out before the text is linkified.
	public static String removeTelAndHTTPTagsReplaceCID(String s)
	{
		if (isNullOrEmpty(s))
			return s;
		// The angle-bracket target is removed together with its brackets; the link text before it
		// stays.
		s = ANGLE_LINK.matcher(s).replaceAll("");
		return CID_REF.matcher(s).replaceAll("");
	}

	/**
	 * Rewrites every content line of the given property (an iCalendar line up to sEnd): the
	 * parameters are replaced by newParams (dropped when null) and the value by newValue (kept
	 * when null). bCaseSensitive decides how the property name is matched.
	 */
	public static String replaceTag(String src, String tag, String sEnd, boolean bCaseSensitive, String newParams, String newValue)
	{
		if (src == null || isNullOrEmpty(tag) || isNullOrEmpty(sEnd))
			return src;
		StringBuilder sb = new StringBuilder(src.length());
		int pos = 0;
		while (pos < src.length())
		{
			int e = src.indexOf(sEnd, pos);
			String line = (e < 0) ? src.substring(pos) : src.substring(pos, e);
			// The name must be followed by ';' or ':', so a property whose name only begins with
			// tag is left alone.
			boolean bMatch = line.length() > tag.length() && line.regionMatches(!bCaseSensitive, 0, tag, 0, tag.length())
					&& (line.charAt(tag.length()) == ';' || line.charAt(tag.length()) == ':');
			if (bMatch)
			{
				// the value starts at the first colon outside quotes
				boolean bQuoted = false;
				int colon = -1;
				// Colons inside quoted parameter values are skipped. A line with no value colon
				// gets the value "".
				for (int i = tag.length(); i < line.length(); i++)
				{
					char c = line.charAt(i);
					if (c == '"')
						bQuoted = !bQuoted;
					else if (c == ':' && !bQuoted)
					{
						colon = i;
						break;
					}
				}
				String value = colon < 0 ? "" : line.substring(colon + 1);
				// Example: "SUMMARY;LANGUAGE=en:Hi" with newParams and newValue both null becomes
				// "SUMMARY:Hi".
				line = line.substring(0, tag.length()) + (newParams == null ? "" : ";" + newParams) + ":" + (newValue == null ? value : newValue);
			}
			sb.append(line);
			if (e < 0)
				break;
			sb.append(sEnd);
			pos = e + sEnd.length();
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ dates

	// Local midnight of the day that holds the given time.
	public static long getMorningTime(long t)
	{
		// The day is taken in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(t);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static long getNextDayMorningTime(long t)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getMorningTime(t));
		// A calendar day is added rather than DAY_MILLIS, so the result is still local midnight on
		// 23- and 25-hour days.
		cal.add(Calendar.DATE, 1);
		return cal.getTimeInMillis();
	}

	public static boolean isMorning(Date dt)
	{
		return dt != null && getMorningTime(dt.getTime()) == dt.getTime();
	}

	public static Date getTodayDateOnly()
	{
		return new Date(getMorningTime(System.currentTimeMillis()));
	}

	public static Date getTomorrowDateOnly()
	{
		return new Date(getNextDayMorningTime(System.currentTimeMillis()));
	}

	public static boolean isDifferentDate(Date d1, Date d2)
	{
		// Two nulls are the same date; a single null counts as different.
		if (d1 == null || d2 == null)
			return d1 != d2;
		return getMorningTime(d1.getTime()) != getMorningTime(d2.getTime());
	}

	// True when cal falls in [calStart, calEnd).
	public static boolean isInRange(Calendar calStart, Calendar calEnd, Calendar cal)
	{
		long t = cal.getTimeInMillis();
		return t >= calStart.getTimeInMillis() && t < calEnd.getTimeInMillis();
	}

	public static boolean datesSpanNow(Date from, Date to)
	{
		long now = System.currentTimeMillis();
		// Both ends are inclusive. Either date null gives false.
		return from != null && to != null && from.getTime() <= now && now <= to.getTime();
	}

	// Minutes from dtLater back to dtEarlier (a reminder's lead time before the start).
	public static long getDateDiffMinutes(Date dtStart, Date dtReminder)
	{
		if (dtStart == null || dtReminder == null)
			return 0;
		// The result is positive when the reminder is before the start, and truncated toward zero:
		// 90.5 minutes give 90.
		return (dtStart.getTime() - dtReminder.getTime()) / 60000L;
	}

	/**
	 * Shifts a local time so that its local wall-clock reading is the GMT reading of the same
	 * instant: the date formats that write a literal 'Z' format in the local zone.
	 */
	public static long toGMT(long t)
	{
		// The offset is taken at t, so daylight saving counts. Example: at UTC+2, an instant read
		// as 12:00 local becomes one read as 10:00 local.
		return t - TimeZone.getDefault().getOffset(t);
	}

	public static Date toGMT(Date dt)
	{
		if (dt == null)
			return null;
		return new Date(toGMT(dt.getTime()));
	}

	public static String getISO8601Time(Date dt)
	{
		// This formats in GMT itself, so a toGMT-shifted date would be shifted twice. Null dt
		// throws.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		return fmt.format(dt);
	}

	// ------------------------------------------------------------------ UI

	public static void setContentViewWithCatch(Activity act, int layout)
	{
		try
		{
			// The retry is not caught; a second failure propagates to the caller.
			act.setContentView(layout);
		}
		catch (OutOfMemoryError | InflateException oom)
		{
			// free what can be freed and try once more (images in a layout can exhaust memory)
			System.gc();
			act.setContentView(layout);
		}
	}

	public static void setContentViewWithCatch(Dialog dlg, int layout)
	{
		try
		{
			dlg.setContentView(layout);
		}
		catch (OutOfMemoryError | InflateException oom)
		{
			System.gc();
			dlg.setContentView(layout);
		}
	}

	public static View inflateWithCatch(Context ctx, int layout, ViewGroup root)
	{
		LayoutInflater inf = LayoutInflater.from(ctx);
		try
		{
			return inf.inflate(layout, root);
		}
		catch (OutOfMemoryError | InflateException oom)
		{
			System.gc();
			return inf.inflate(layout, root);
		}
	}

	public static View inflateWithCatch(Context ctx, int layout, ViewGroup root, boolean bAttach)
	{
		LayoutInflater inf = LayoutInflater.from(ctx);
		try
		{
			return inf.inflate(layout, root, bAttach);
		}
		catch (OutOfMemoryError | InflateException oom)
		{
			System.gc();
			return inf.inflate(layout, root, bAttach);
		}
	}

	public static void showMessage(Context ctx, String title, String msg)
	{
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	public static boolean isVertical(Activity act)
	{
		return isVertical(act, null, null);
	}

	// Portrait when the screen is taller than wide; the wrappers get the screen size.
	public static boolean isVertical(Activity act, IntWrapper iwHorz, IntWrapper iwVert)
	{
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (iwHorz != null)
			iwHorz.Value = dm.widthPixels;
		if (iwVert != null)
			iwVert.Value = dm.heightPixels;
		// A square screen counts as not vertical.
		return dm.heightPixels > dm.widthPixels;
	}

	public static void vibrateShort()
	{
		try
		{
			Vibrator vib = (Vibrator) MainApp.Instance.getSystemService(Context.VIBRATOR_SERVICE);
			if (vib != null)
				vib.vibrate(50);
		}
		catch (Exception ex)
		{
		}
	}

	public static Bitmap getCircularBitmap(Bitmap bm)
	{
		if (bm == null)
			return null;
		int size = Math.min(bm.getWidth(), bm.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		// The oval is drawn first, then SRC_IN keeps the bitmap only where the oval is. The
		// centred square of the shorter side is used: 200x100 takes x 50..150.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bm.getWidth() - size) / 2;
		int top = (bm.getHeight() - size) / 2;
		canvas.drawBitmap(bm, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	// Loads an image scaled down by powers of two until its larger side is at most maxDim.
	public static Bitmap getScaledDownBitmap(int maxDim, ContentResolver cr, Uri uri)
	{
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream is = cr.openInputStream(uri);
			// The first pass reads only the bounds. It consumes the stream, so a new one is opened
			// for the real decode.
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			int scale = 1;
			// inSampleSize works in powers of two. Example: 3000 px with maxDim 1024 gives scale
			// 4, so 750 px.
			while (Math.max(opts.outWidth, opts.outHeight) / scale > maxDim)
				scale *= 2;
			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			opts2.inSampleSize = scale;
			is = cr.openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(is, null, opts2);
			is.close();
			return bm;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static void PreventScreenShots(Window wnd)
	{
		wnd.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}

	// ------------------------------------------------------------------ device

	public static boolean isKindle()
	{
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) || (Build.MODEL != null && Build.MODEL.startsWith("Kindle"));
	}

	public static boolean isNook()
	{
		return (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("BarnesAndNoble"))
				|| (Build.MODEL != null && Build.MODEL.toUpperCase(Locale.US).contains("NOOK"));
	}

	public static boolean isDell()
	{
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).startsWith("dell");
	}

	public static boolean isSony()
	{
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).startsWith("sony");
	}

	// The dual-screen Sony Tablet P.
	public static boolean isSonyP()
	{
		return isAnySonyDevice() && Build.MODEL != null && Build.MODEL.equalsIgnoreCase("Sony Tablet P");
	}

	public static boolean isAnySonyDevice()
	{
		return isSony() || (Build.BRAND != null && Build.BRAND.toLowerCase(Locale.US).contains("sony"));
	}

	public static boolean isSiemens(String hostName)
	{
		return hostName != null && hostName.toLowerCase(Locale.US).contains("siemens");
	}

	public static boolean hasPhone()
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) MainApp.Instance.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public static boolean hasSIM()
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) MainApp.Instance.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public static boolean hasQWERTYKeyboard()
	{
		Configuration cfg = MainApp.Instance.getResources().getConfiguration();
		return cfg.keyboard == Configuration.KEYBOARD_QWERTY;
	}

	public static void smsNumber(String number, Context ctx)
	{
		try
		{
			// The number is URI-encoded so '#', ',' and spaces stay part of it.
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
			ctx.startActivity(i);
		}
		catch (Exception ex)
		{
		}
	}

	public static Cursor doPlatformQuery(Context ctx, Uri uri, String[] projection, String selection, String[] args, String sortOrder)
	{
		try
		{
			// Callers must handle null, which also stands for a failed query.
			return ctx.getContentResolver().query(uri, projection, selection, args, sortOrder);
		}
		catch (Exception ex)
		{
			Log.d("WND-DBG", "Query failed on " + uri + ": " + ex.getMessage());
			return null;
		}
	}

	// ------------------------------------------------------------------ screen capture

	static FileObserver mScreencapObserver = null;

	public static synchronized void endScreencapListener()
	{
		if (mScreencapObserver != null)
		{
			mScreencapObserver.stopWatching();
			mScreencapObserver = null;
		}
	}

	// bProtected: the screen showed content whose rights forbid extraction.
	public static void endScreencapListener(boolean bProtected)
	{
		endScreencapListener();
	}

	// ------------------------------------------------------------------ mail and phone

	// The host (with its port, if any) of a server name or URL.
	public static String getHostNameOnly(String url)
	{
		if (url == null)
			return null;
		String s = url.trim();
		int idx = s.indexOf("://");
		if (idx >= 0)
			s = s.substring(idx + 3);
		idx = s.indexOf('/');
		if (idx >= 0)
			s = s.substring(0, idx);
		idx = s.indexOf('?');
		if (idx >= 0)
			s = s.substring(0, idx);
		return s;
	}

	public static String getDomainForEmail(String email)
	{
		if (email == null)
			return null;
		// This splits at the first '@', and a trailing '@' gives "". getLastDomainFromEmail splits
		// at the last one and gives null there.
		int idx = email.indexOf('@');
		if (idx < 0)
			return null;
		return email.substring(idx + 1).trim();
	}

	public static String getLastDomainFromEmail(String email)
	{
		if (email == null)
			return null;
		int idx = email.lastIndexOf('@');
		if (idx < 0 || idx == email.length() - 1)
			return null;
		return email.substring(idx + 1).trim();
	}

	// Microsoft consumer accounts (the Outlook.com service).
	public static boolean isPersonalAccount(String email)
	{
		String dom = getLastDomainFromEmail(email);
		if (dom == null)
			return false;
		dom = dom.toLowerCase(Locale.US);
		return dom.equals("msn.com") || dom.equals("outlook.com") || dom.equals("live.com") || dom.equals("hotmail.com");
	}

	// Keeps what a dialler needs: digits, a leading +, and * # , ; .
	public static String normalizePhoneNumber(String phone)
	{
		if (phone == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < phone.length(); i++)
		{
			char c = phone.charAt(i);
			// '+' is kept only as the very first kept character. Example: "+1 (555) 010-9999"
			// gives "+15550109999".
			if (Character.isDigit(c) || c == '*' || c == '#' || c == ',' || c == ';')
				sb.append(c);
			else if (c == '+' && sb.length() == 0)
				sb.append(c);
		}
		return sb.toString();
	}

	// Notification settings are kept as "sound path or speech text|vibration pattern".
	public static String getSpeechOrURL(String url)
	{
		if (url == null)
			return null;
		int idx = url.indexOf('|');
		String s = (idx < 0) ? url : url.substring(0, idx);
		// An empty speech part gives null. Example: "|100,200" gives null here and "100,200" from
		// getVibPattern.
		return s.length() == 0 ? null : s;
	}

	public static String getVibPattern(String url)
	{
		if (url == null)
			return null;
		int idx = url.indexOf('|');
		if (idx < 0 || idx == url.length() - 1)
			return null;
		return url.substring(idx + 1);
	}

	// "on,off,on..." in ms becomes a Vibrator pattern, which starts with an off time.
	public static long[] getVibrationArray(String pattern)
	{
		if (isNullOrEmpty(pattern))
			return null;
		ArrayList<Long> vals = new ArrayList<Long>();
		// The leading 0 is the off time before the first buzz. Example: "100,200" gives
		// {0,100,200}. Empty entries are skipped; any non-number makes the whole result null.
		vals.add(0L);
		for (String s : pattern.split(","))
		{
			s = s.trim();
			if (s.length() == 0)
				continue;
			try
			{
				vals.add(Long.parseLong(s));
			}
			catch (NumberFormatException ex)
			{
				return null;
			}
		}
		long[] arr = new long[vals.size()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = vals.get(i);
		return arr;
	}

	// ------------------------------------------------------------------ MIME

	// Quoted-printable of the UTF-8 bytes, with soft breaks keeping lines under 76 characters.
	public static String makeQuotedPrintable(String s)
	{
		if (s == null)
			return null;
		byte[] b;
		try
		{
			b = s.getBytes("UTF-8");
		}
		catch (Exception ex)
		{
			b = s.getBytes();
		}
		StringBuilder sb = new StringBuilder();
		int lineLen = 0;
		for (int i = 0; i < b.length; i++)
		{
			int c = b[i] & 0xFF;
			// CRLF and a bare LF both become a CRLF hard break. A lone CR is encoded as =0D.
			if (c == '\r' && i + 1 < b.length && b[i + 1] == '\n')
			{
				sb.append("\r\n");
				i++;
				lineLen = 0;
				continue;
			}
			if (c == '\n')
			{
				sb.append("\r\n");
				lineLen = 0;
				continue;
			}
			String enc;
			boolean bEolNext = (i + 1 >= b.length) || b[i + 1] == '\r' || b[i + 1] == '\n';
			// A space or tab just before a line end is encoded, because trailing white space may
			// be stripped in transport. '=' is always encoded as =3D.
			if ((c >= 33 && c <= 126 && c != '=') || ((c == ' ' || c == '\t') && !bEolNext))
				enc = String.valueOf((char) c);
			else
				enc = String.format("=%02X", c);
			// The limit is 75 so the '=' of the soft break still fits in 76. An escape is never
			// split across the break.
			if (lineLen + enc.length() > 75)
			{
				sb.append("=\r\n");
				lineLen = 0;
			}
			sb.append(enc);
			lineLen += enc.length();
		}
		return sb.toString();
	}

	private static int hexVal(char c)
	{
		return Character.digit(c, 16);
	}

	/**
	 * Decodes quoted-printable text: soft line breaks are joined and each run of =XX escapes is
	 * turned back into bytes read in the given charset (UTF-8 when none or unknown).
	 */
	public static String unFixMIME(String src, String charset)
	{
		if (src == null)
			return null;
		String cs = isNullOrEmpty(charset) ? "UTF-8" : charset;
		try
		{
			"".getBytes(cs);
		}
		catch (Exception ex)
		{
			cs = "UTF-8";
		}
		StringBuilder sb = new StringBuilder(src.length());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < src.length())
		{
			char c = src.charAt(i);
			if (c == '=')
			{
				// "=\r\n" and "=\n" are soft breaks and are removed.
				if (i + 2 < src.length() + 0 && src.charAt(i + 1) == '\r' && src.charAt(i + 2) == '\n')
				{
					i += 3;
					continue;
				}
				if (i + 1 < src.length() && src.charAt(i + 1) == '\n')
				{
					i += 2;
					continue;
				}
				// An '=' that is not followed by two hex digits is kept as a literal character.
				if (i + 2 < src.length() && hexVal(src.charAt(i + 1)) >= 0 && hexVal(src.charAt(i + 2)) >= 0)
				{
					bytes.write(hexVal(src.charAt(i + 1)) * 16 + hexVal(src.charAt(i + 2)));
					i += 3;
					continue;
				}
			}
			// Consecutive escapes are collected first so multi-byte characters decode together.
			// "=C3=A9" gives é in UTF-8, where single bytes would give two replacement characters.
			flushBytes(bytes, sb, cs);
			sb.append(c);
			i++;
		}
		flushBytes(bytes, sb, cs);
		return sb.toString();
	}

	private static void flushBytes(ByteArrayOutputStream bytes, StringBuilder sb, String cs)
	{
		if (bytes.size() == 0)
			return;
		try
		{
			sb.append(new String(bytes.toByteArray(), cs));
		}
		catch (Exception ex)
		{
			sb.append(new String(bytes.toByteArray()));
		}
		bytes.reset();
	}

	public static String decodeQP(String s)
	{
		return unFixMIME(s, "UTF-8");
	}

	static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=");

	// Decodes the RFC 2047 encoded words of a header value; white space between two encoded
	// words is dropped.
	public static String extractEncoded(String s)
	{
		if (s == null || !s.contains("=?"))
			return s;
		Matcher m = ENCODED_WORD.matcher(s);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		boolean bPrevEncoded = false;
		while (m.find())
		{
			String between = s.substring(last, m.start());
			if (!(bPrevEncoded && between.trim().length() == 0))
				sb.append(between);
			String charset = m.group(1);
			int star = charset.indexOf('*');
			// An RFC 2231 language suffix such as "UTF-8*en" is cut off before the charset lookup.
			if (star >= 0)
				charset = charset.substring(0, star);
			String text = m.group(3);
			try
			{
				byte[] raw;
				if (m.group(2).equalsIgnoreCase("B"))
					raw = Base64.decode(text);
				else
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					for (int i = 0; i < text.length(); i++)
					{
						char c = text.charAt(i);
						// In Q encoding '_' stands for a space.
						if (c == '_')
							bos.write(' ');
						else if (c == '=' && i + 2 < text.length() && hexVal(text.charAt(i + 1)) >= 0 && hexVal(text.charAt(i + 2)) >= 0)
						{
							bos.write(hexVal(text.charAt(i + 1)) * 16 + hexVal(text.charAt(i + 2)));
							i += 2;
						}
						else
							bos.write(c);
					}
					raw = bos.toByteArray();
				}
				sb.append(new String(raw, charset));
			}
			catch (Exception ex)
			{
				// A word that cannot be decoded (unknown charset, bad base64) is kept as written.
				sb.append(m.group());
			}
			last = m.end();
			bPrevEncoded = true;
		}
		sb.append(s.substring(last));
		return sb.toString();
	}

	public static String decodeMIMEFName(String s)
	{
		return extractEncoded(s);
	}

	/**
	 * A header value for a MIME header whose name takes prefixLen characters: ASCII text is kept,
	 * anything else becomes UTF-8 base64 encoded words folded onto continuation lines.
	 */
	public static String encodeMIMEHeader(String s, int prefixLen)
	{
		if (s == null)
			return "";
		boolean bAscii = true;
		// Control characters, tab included, count as non-ASCII and force encoding.
		for (int i = 0; i < s.length() && bAscii; i++)
			bAscii = s.charAt(i) >= 32 && s.charAt(i) < 127;
		if (bAscii)
			return s;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length())
		{
			// take as many characters as fit on the line in one encoded word
			int j = i;
			int nBytes = 0;
			while (j < s.length())
			{
				int cp = s.codePointAt(j);
				// This is the UTF-8 byte count of the code point.
				int n = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
				int max = (sb.length() == 0) ? 76 - prefixLen : 75;
				// The base64 length is ceil(bytes/3)*4, plus 12 for "=?UTF-8?B?" and "?=". The
				// first line allows 76-prefixLen; continuation lines allow 75, after their leading
				// space. With prefixLen 9, a word carries at most 41 bytes. j > i keeps at least
				// one code point per word, and words split only between code points.
				if ((nBytes + n + 2) / 3 * 4 + 12 > max && j > i)
					break;
				nBytes += n;
				j += Character.charCount(cp);
			}
			String word;
			try
			{
				word = "=?UTF-8?B?" + Base64.encode(s.substring(i, j).getBytes("UTF-8")) + "?=";
			}
			catch (Exception ex)
			{
				word = s.substring(i, j);
			}
			if (sb.length() > 0)
				sb.append("\r\n ");
			sb.append(word);
			i = j;
		}
		return sb.toString();
	}

	// The file name of a Content-Disposition value (filename= or RFC 2231 filename*=).
	public static String extractFileNameFromContentDisposition(String dispo)
	{
		if (dispo == null)
			return null;
		Matcher m = Pattern.compile("filename\\*=([^';]*)'[^']*'([^;]*)", Pattern.CASE_INSENSITIVE).matcher(dispo);
		if (m.find())
		{
			try
			{
				// '+' is protected as %2B because URLDecoder would turn it into a space. Example:
				// "UTF-8''a%20b+c.txt" gives "a b+c.txt".
				return URLDecoder.decode(m.group(2).trim().replace("+", "%2B"), isNullOrEmpty(m.group(1)) ? "UTF-8" : m.group(1));
			}
			catch (Exception ex)
			{
				return m.group(2).trim();
			}
		}
		// filename* is tried first. A quoted value is taken without its quotes, an unquoted one up
		// to ';' and trimmed; an empty name gives null.
		m = Pattern.compile("filename\\s*=\\s*(\"([^\"]*)\"|([^;]*))", Pattern.CASE_INSENSITIVE).matcher(dispo);
		if (m.find())
		{
			String s = m.group(2) != null ? m.group(2) : m.group(3).trim();
			return s.length() == 0 ? null : s;
		}
		return null;
	}

	// Files a form writes for attachment get a unique prefix in front of the name the mail shows.
	static final String FATT_PREFIX = "FATT_";

	public static String makeFATTFile(String name)
	{
		return FATT_PREFIX + System.currentTimeMillis() + "_" + name;
	}

	public static String extractFATTFile(String fname)
	{
		if (fname == null || !fname.startsWith(FATT_PREFIX))
			return fname;
		// Only the first '_' after the prefix ends the time, so the name may contain underscores.
		// Example: "FATT_123_my_doc.pdf" gives "my_doc.pdf".
		int idx = fname.indexOf('_', FATT_PREFIX.length());
		return idx < 0 ? fname : fname.substring(idx + 1);
	}

	public static boolean isSMIMEEncryptedFile(String name)
	{
		return name != null && name.toLowerCase(Locale.US).endsWith(".p7m");
	}

	public static boolean isSMIMESignatureFile(String name)
	{
		return name != null && name.toLowerCase(Locale.US).endsWith(".p7s");
	}

	public static boolean isSMIMEFile(String name)
	{
		return isSMIMEEncryptedFile(name) || isSMIMESignatureFile(name);
	}

	// The e-mail (rfc822Name) subject alternative names, lower case and comma separated.
	public static String getEmailAddressFromCertAlternativeNames(X509Certificate cert)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			Collection<List<?>> names = cert.getSubjectAlternativeNames();
			if (names != null)
			{
				for (List<?> nm : names)
				{
					// Subject alternative name type 1 is rfc822Name in X.509.
					if (nm.size() >= 2 && Integer.valueOf(1).equals(nm.get(0)) && nm.get(1) != null)
					{
						if (sb.length() > 0)
							sb.append(",");
						sb.append(nm.get(1).toString().toLowerCase(Locale.US));
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
		return sb.toString();
	}

	public static X509Certificate convertCertToJava(javax.security.cert.X509Certificate cert)
	{
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// The legacy certificate is converted through its encoded bytes; any failure gives
			// null.
			return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	// ------------------------------------------------------------------ key wrap

	static final byte[] WRAP_SALT = { 0x54, 0x44, 0x2d, 0x4b, 0x57, 0x52, 0x41, 0x50 };

	// The device-bound secret the key files are wrapped with.
	private static String getWrapPhrase()
	{
		String id = null;
		try
		{
			id = Settings.Secure.getString(MainApp.Instance.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception ex)
		{
		}
		// The phrase depends on ANDROID_ID, so data wrapped under one id does not unwrap after the
		// id changes or on another device.
		return MainApp.Instance.getPackageName() + "/" + (id == null ? "" : id);
	}

	private static SecretKeySpec getWrapKey(byte[] salt) throws Exception
	{
		// Changing the iteration count, key length, algorithm, phrase or salt makes existing key
		// files unreadable.
		KeySpec ks = new PBEKeySpec(getWrapPhrase().toCharArray(), salt, 1000, 256);
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		return new SecretKeySpec(f.generateSecret(ks).getEncoded(), "AES");
	}

	/**
	 * Wraps key material for storage in the key files: AES/CBC under a key derived (PBKDF2) from
	 * the device-bound secret and the salt, given as Base64. The result is the 16-byte IV followed
	 * by the cipher text; null when it can't be made.
	 */
	public static byte[] encrypt(String plain, String salt64)
	{
		if (plain == null)
			return null;
		try
		{
			// A null or empty salt64 selects WRAP_SALT; decrypt must be given the same salt64.
			byte[] salt = isNullOrEmpty(salt64) ? WRAP_SALT : Base64.decode(salt64);
			byte[] iv = new byte[16];
			// A fresh random IV per call makes two wraps of the same text differ.
			new SecureRandom().nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, getWrapKey(salt), new IvParameterSpec(iv));
			byte[] enc = c.doFinal(plain.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(enc, 0, out, iv.length, enc.length);
			return out;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static byte[] encrypt(String plain)
	{
		return encrypt(plain, null);
	}

	// Unwraps what encrypt made with the same salt; null when the data doesn't unwrap.
	public static String decrypt(byte[] wrapped, String salt64)
	{
		// The first 16 bytes are the IV; data no longer than that holds no cipher text.
		if (wrapped == null || wrapped.length <= 16)
			return null;
		try
		{
			byte[] salt = isNullOrEmpty(salt64) ? WRAP_SALT : Base64.decode(salt64);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, getWrapKey(salt), new IvParameterSpec(wrapped, 0, 16));
			// A wrong key or salt normally fails the padding check and gives null.
			return new String(c.doFinal(wrapped, 16, wrapped.length - 16), "UTF-8");
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static String decrypt(byte[] wrapped)
	{
		return decrypt(wrapped, null);
	}

	// ------------------------------------------------------------------ files

	public static boolean deleteDirectory(File dir)
	{
		// A missing directory counts as deleted.
		if (dir == null || !dir.exists())
			return true;
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory())
					deleteDirectory(f);
				else
					f.delete();
			}
		}
		// The result covers only the directory itself. A child left behind keeps it non-empty, so
		// this delete fails.
		return dir.delete();
	}

	public static byte[] readInputStream(InputStream in)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			byte[] buff = new byte[8192];
			int n;
			// A read error ends the loop quietly and returns the bytes read so far. The stream is
			// not closed here.
			while ((n = in.read(buff)) >= 0)
				bos.write(buff, 0, n);
		}
		catch (Exception ex)
		{
		}
		return bos.toByteArray();
	}

	// The same file under the other name of the external storage: /sdcard and the mount point
	// the device reports.
	public static String getVenusFallBackPath(String path)
	{
		if (path == null)
			return null;
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Example: with external storage at /storage/emulated/0, "/sdcard/a.txt" maps to
		// "/storage/emulated/0/a.txt" and back. Other paths are returned unchanged.
		if (path.startsWith("/sdcard/") && !ext.equals("/sdcard"))
			return ext + path.substring("/sdcard".length());
		if (path.startsWith(ext + "/") && !ext.equals("/sdcard"))
			return "/sdcard" + path.substring(ext.length());
		return path;
	}

	// ------------------------------------------------------------------ account, policy and security

	public static boolean isSiemens(AccountParameters ap)
	{
		return ap != null && (isSiemens(ap.ServerName) || isSiemens(ap.ASServerName) || isSiemens(getDomainForEmail(ap.EmailAddress)));
	}

	// Restricted (Siemens) deployments get their updates from their own administrators.
	public static boolean updatesEnabled(AccountParameters ap)
	{
		return !isSiemens(ap);
	}

	public static String getDateTimeString(AccountParameters ap, Date dt)
	{
		if (dt == null)
			return "";
		return android.text.format.DateFormat.format(Constants.getDFMT_DATETIME_YEAR(), dt).toString();
	}

	// The system's background-data switch counts only when the account is set to honour it.
	public static boolean isBackgroundDataOK(boolean bBackgroundData)
	{
		AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
		if (ap != null && ap.getHonorBGData())
			return bBackgroundData;
		// Without the account, background data always counts as allowed.
		return true;
	}

	public static boolean canSign()
	{
		return SMIMECerts.getActiveSigningCert() != null;
	}

	public static boolean canEncrypt()
	{
		return SMIMECerts.getActiveEncryptionCert() != null;
	}

	// Screen content may not leave the app when the policy forbids copying data out.
	public static boolean preventScreenshots()
	{
		return PolicyManager.polDisableCopyPaste();
	}

	// Removes the screenshots taken while the app is in front, where screen capture is forbidden.
	public static synchronized void startScreencapListener()
	{
		// The observer is started at most once, and only while the policy forbids copying.
		if (mScreencapObserver != null || !preventScreenshots())
			return;
		final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
		// The static field keeps the observer referenced; a collected FileObserver stops
		// delivering events.
		mScreencapObserver = new FileObserver(dir.getAbsolutePath(), FileObserver.CLOSE_WRITE)
		{
			@Override
			public void onEvent(int event, String path)
			{
				// path is relative to the watched folder; every file finished there while watching
				// is deleted.
				if (path != null)
					new File(dir, path).delete();
			}
		};
		mScreencapObserver.startWatching();
	}

	public static void startBGWipe(final String reason)
	{
		// The wipe runs on its own thread, so the caller is not blocked.
		new Thread()
		{
			public void run()
			{
				BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
				if (bsp != null)
					bsp.remoteWipeData(reason, false, false, false);
			}
		}.start();
	}

	// ------------------------------------------------------------------ logging

	// Written to the log file even when logging is off.
	public static void emergencyLog(String s)
	{
		CallLogger.Log(true, s);
	}

	public static void emergencyLogStack(String s)
	{
		CallLogger.Log(true, s + "\n" + Log.getStackTraceString(new Exception("stack")));
	}

	public static void logStack(String s)
	{
		CallLogger.Log(s + "\n" + Log.getStackTraceString(new Exception("stack")));
	}

	public static String getDiagnosticsString()
	{
		return CallLogger.getAccounting(MainApp.Instance)
				+ "\n############# LOG:\n" + CallLogger.getCurrentLog("/data/data/com.fennolix.droid20.nitroid/ocr.ap")
				+ "\n" + CallLogger.getANRLog();
	}
}

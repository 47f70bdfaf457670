package com.fennolix.nitroid.helpers;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Tokenizer for address fields: like the comma tokenizer, but recipients are separated by ';'.
 */
public class SemiColonTokenizer implements MultiAutoCompleteTextView.Tokenizer
{
	/**
	 * Scans back to just after the previous ';' (or to the text start), then skips leading spaces,
	 * never past cursor. Example: "a@x; b" with cursor 6 gives 5.
	 */
	public int findTokenStart(CharSequence text, int cursor)
	{
		int i = cursor;
		while (i > 0 && text.charAt(i - 1) != ';')
			i--;
		while (i < cursor && text.charAt(i) == ' ')
			i++;
		return i;
	}

	/**
	 * Returns the index of the next ';' at or after cursor, or the text length.
	 */
	public int findTokenEnd(CharSequence text, int cursor)
	{
		int i = cursor;
		int len = text.length();
		while (i < len)
		{
			if (text.charAt(i) == ';')
				return i;
			i++;
		}
		return len;
	}

	public CharSequence terminateToken(CharSequence text)
	{
		int i = text.length();
		while (i > 0 && text.charAt(i - 1) == ' ')
			i--;
		// Text already ending in ';' (trailing spaces ignored) is returned as is, so no second
		// separator is added.
		if (i > 0 && text.charAt(i - 1) == ';')
			return text;
		if (text instanceof Spanned)
		{
			SpannableString sp = new SpannableString(text + "; ");
			// The spans of the original text are copied onto the longer text.
			TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
			return sp;
		}
		return text + "; ";
	}
}

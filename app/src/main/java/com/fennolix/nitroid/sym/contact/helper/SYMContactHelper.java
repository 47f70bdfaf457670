package com.fennolix.nitroid.sym.contact.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Contact photo helpers of the SYM lists.
 */
public class SYMContactHelper
{
	/**
	 * Decodes a contact's stored photo, subsampled so that its shorter side stays at least
	 * imageSize pixels. Returns null when there is no photo or it cannot be decoded.
	 */
	public static Bitmap loadContactPhoto(Context context, byte[] photo, int imageSize)
	{
		if (photo == null || photo.length == 0)
			return null;
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the size. A fresh Options for the second pass makes it
			// decode the pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(photo, 0, photo.length, opts);
			int sample = 1;
			int shorter = Math.min(opts.outWidth, opts.outHeight);
			// Doubles the sample while the result keeps a shorter side of at least imageSize: a
			// 1000x800 photo at 96 gives 8 (125x100). An imageSize of 0 or less keeps 1.
			while (imageSize > 0 && shorter / (sample * 2) >= imageSize)
			{
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(photo, 0, photo.length, opts);
		} catch (Exception e)
		{
			return null;
		}
	}
}

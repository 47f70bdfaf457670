package com.fennolix.nitroid.sym.utiity.uiview.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's in-memory cache of contact photos, keyed by contact id, sized to an eighth of the
 * memory the VM may use.
 */
public enum ImageCache
{
	INSTANCE;

	private final LruCache<String, Bitmap> mMemoryCache;

	ImageCache()
	{
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		mMemoryCache = new LruCache<String, Bitmap>(Math.max(1024, maxKb / 8))
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key)
	{
		return key == null ? null : mMemoryCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap)
	{
		if (key != null && bitmap != null)
		{
			mMemoryCache.put(key, bitmap);
		}
	}

	public void removeBitmapFromCache(String key)
	{
		if (key != null)
		{
			mMemoryCache.remove(key);
		}
	}
}

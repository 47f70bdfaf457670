// Stand-in for the secure launcher companion app (package com.fennolix.securelauncher, service
// com.fennolix.securelauncher.aidl.LauncherService) that LauncherHelper streams an attachment to.
// It reassembles each streamed file by its transfer id; doLaunch hands the finished file over
// (kept in mLaunched) instead of opening it in a viewer.
package com.fennolix.securelauncher.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class LauncherService extends Service
{
	private static final Map<String, ByteArrayOutputStream> mTransfers = new HashMap<String, ByteArrayOutputStream>();
	private static final Map<String, String> mTypes = new HashMap<String, String>();
	private static final Map<String, Long> mLengths = new HashMap<String, Long>();
	public static final Map<String, byte[]> mLaunched = new HashMap<String, byte[]>();

	private final ILauncherService.Stub mBinder = new ILauncherService.Stub()
	{
		@Override
		public synchronized LauncherResponse startLaunch(String path, String type, String uid, long length)
		{
			mTransfers.put(uid, new ByteArrayOutputStream());
			mTypes.put(uid, type);
			mLengths.put(uid, length);
			return new LauncherResponse(LauncherResponse.SUCCESS, path);
		}

		@Override
		public synchronized LauncherResponse streamFile(String uid, int count, byte[] buffer)
		{
			ByteArrayOutputStream bos = mTransfers.get(uid);
			if (bos == null)
				return new LauncherResponse(LauncherResponse.FAILURE_NOT_FOUND, uid);
			bos.write(buffer, 0, count);
			return new LauncherResponse(LauncherResponse.SUCCESS, uid);
		}

		@Override
		public synchronized LauncherResponse doLaunch(String uid)
		{
			ByteArrayOutputStream bos = mTransfers.remove(uid);
			Long length = mLengths.remove(uid);
			String type = mTypes.remove(uid);
			if (bos == null)
				return new LauncherResponse(LauncherResponse.FAILURE_NOT_FOUND, uid);
			if (length == null || bos.size() != length)
				return new LauncherResponse(LauncherResponse.FAILURE_GENERAL, "Incomplete file");
			mLaunched.put(uid, bos.toByteArray());
			return new LauncherResponse(LauncherResponse.SUCCESS, type);
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
}

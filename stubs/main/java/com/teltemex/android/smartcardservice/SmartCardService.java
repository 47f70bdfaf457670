// Stand-in for the smart-card service app (package com.teltemex.android.smartcardservice) that the
// card SDK's SmartCard binds to reach the microSD card. It stands for the device with no card
// inserted: no card is found, and every card call answers the "no card" error.
package com.teltemex.android.smartcardservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teltemex.android.ISmartCard;
import com.teltemex.android.ISmartCardStatusCallback;

public class SmartCardService extends Service
{
	private static final int ERROR_NO_CARD = -1;

	private final ISmartCard.Stub mBinder = new ISmartCard.Stub()
	{
		@Override
		public int apdu(byte[] commandBuffer, byte[] responseBuffer) { return ERROR_NO_CARD; }
		@Override
		public int open(int cardID) { return ERROR_NO_CARD; }
		@Override
		public int close() { return 0; }
		@Override
		public int create(int objectID, int size) { return ERROR_NO_CARD; }
		@Override
		public int delete(int objectID) { return ERROR_NO_CARD; }
		@Override
		public int read(int objectID, byte[] buffer) { return ERROR_NO_CARD; }
		@Override
		public int write(int objectID, byte[] buffer) { return ERROR_NO_CARD; }
		@Override
		public int encrypt(int objectID, byte[] input, byte[] output) { return ERROR_NO_CARD; }
		@Override
		public int decrypt(int objectID, byte[] input, byte[] output) { return ERROR_NO_CARD; }
		@Override
		public int sign(int objectID, byte[] input, byte[] output) { return ERROR_NO_CARD; }
		@Override
		public int verify(int pinID, byte[] pin) { return ERROR_NO_CARD; }
		@Override
		public int[] find(int matchMaskObjectID, int matchObjectID) { return new int[0]; }
		@Override
		public int[] enumerateCards() { return new int[0]; }
		@Override
		public String getReturncodeText(int returnCode) { return returnCode == ERROR_NO_CARD ? "No card inserted" : "Error " + returnCode; }
		@Override
		public void registerStatusChangedCallback(ISmartCardStatusCallback callback) { }
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
}

package com.fennolix.crypto.ew;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fennolix.data.appobjects.EmailKeys;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * windroid.GET_ENC_CERTIFICATES: the recipients of an encrypted mail that have no certificate
 * (extra windroid.extra.EMAIL). Their certificates are looked up at the trust service and kept,
 * or the mail goes to them through the digital courier; either way the result is 105 (send),
 * with the courier's extras when it is used. 104 sends the mail unencrypted.
 */
public class EWGetCertificates extends Activity {

	public static final int RESULT_SEND_UNENCRYPTED = 104;
	public static final int RESULT_SEND = 105;

	ArrayList<String> mEmails = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ew_getcertificates);

		// Without the extra the list is empty, and either lookup then returns 105 at once.
		mEmails = getIntent().getStringArrayListExtra("windroid.extra.EMAIL");
		if (mEmails == null)
			mEmails = new ArrayList<String>();
		showEmails();

		findViewById(R.id.btnLookupCertificates).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LookupTask(false).execute();
			}
		});
		findViewById(R.id.btnSendByCourier).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LookupTask(true).execute();
			}
		});
		findViewById(R.id.btnSendUnencrypted).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_SEND_UNENCRYPTED);
				finish();
			}
		});
		findViewById(R.id.btnCancelCertificates).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});
	}

	void showEmails() {
		((TextView) findViewById(R.id.txtRecipients)).setText(TextUtils.join("\n", mEmails));
	}

	/**
	 * Looks the recipients up (or sets up the digital courier for them) and keeps the
	 * certificates found. Its result is the reply to the caller, or null while a recipient
	 * still has no certificate.
	 */
	class LookupTask extends AsyncTask<Void, Void, Intent> {
		final boolean mCourier;

		LookupTask(boolean courier) {
			mCourier = courier;
		}

		@Override
		protected Intent doInBackground(Void... params) {
			String sender = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail").EmailAddress;
			Hashtable<String, byte[]> certs = new Hashtable<String, byte[]>();
			ArrayList<String> removes = new ArrayList<String>();
			ArrayList<String> addbcc = new ArrayList<String>();
			StringBuilder suffix = new StringBuilder();
			// lookupDC takes the courier's recipients out of mEmails itself
			if (mCourier)
				EWProcessor.lookupDC(sender, mEmails, removes, addbcc, certs, suffix);
			else
				EWProcessor.getCertificates(sender, mEmails, certs);

			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			// Only the addresses that came back with a certificate are stored. mEmails.remove
			// matches the string exactly, so an address listed in a different case stays.
			for (String email : certs.keySet()) {
				try {
					// kept as the mail view keeps a sender's certificate: a key store, under the address
					X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
							.generateCertificate(new ByteArrayInputStream(certs.get(email)));
					KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
					ks.load(null);
					// The alias is the lower-cased address, while updateKey gets the address as
					// returned.
					ks.setCertificateEntry(email.toLowerCase(), cert);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The store is written with an empty password, so readers must load it with an
					// empty char array too.
					ks.store(baos, new char[0]);
					EmailKeys.updateKey(db, email, baos.toByteArray(), true, cert.getNotBefore(), cert.getNotAfter());
					mEmails.remove(email);
				} catch (Exception e) {
					CallLogger.Log("Unable to read the certificate of " + email, e);
				}
			}
			BaseServiceProvider.cleanupDatabases();
			// A recipient still without a certificate keeps the screen open with the shortened
			// list.
			if (!mEmails.isEmpty())
				return null;

			Intent data = new Intent();
			// Only the courier route adds extras. A plain lookup returns an empty Intent.
			if (mCourier) {
				data.putStringArrayListExtra("windroid.extra.DC_MESSAGE_ADD_BCC", addbcc);
				data.putStringArrayListExtra("windroid.extra.DC_MESSAGE_REMOVE_EMAILS", removes);
				data.putExtra("windroid.extra.DC_MESSAGE_SUFFIX", suffix.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(Intent data) {
			if (data == null) {
				showEmails();
				return;
			}
			setResult(RESULT_SEND, data);
			finish();
		}
	}
}

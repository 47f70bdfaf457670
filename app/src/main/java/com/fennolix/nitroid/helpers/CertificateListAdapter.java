/*
 * Turns a list of SMIMECerts into display rows: getView reuses or inflates a cert_row layout, then
 * fills in the certificate name, a comma-joined list of the uses it is active for, a from/to
 * validity line coloured by isValid(), and a certificate icon.
 */
package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.droid20.nitroid.R;

import java.util.ArrayList;

public class CertificateListAdapter extends ArrayAdapter<SMIMECerts>
{
	public CertificateListAdapter(final Context context, final int rid, int resource, ArrayList<SMIMECerts> objects) {
		super(context, rid, resource, objects);
	}
	
	public static final int DARK_RED = Color.rgb(208,0,0);
	
	@Override
    public View getView(final int position, View convertView, final ViewGroup parent)
	{
		SMIMECerts cert = getItem(position);
		
		LinearLayout layout;
		// A recycled view is reused only when it passes this id check; otherwise a fresh row is
		// inflated with no parent.
		if(convertView == null || convertView.getId() != R.layout.cert_row)
		{
			layout = (LinearLayout) StoopidHelpers.inflateWithCatch(getContext(), R.layout.cert_row, null);
		}
		else
			layout = (LinearLayout)convertView;
		
		TextView txtCertName = (TextView)layout.findViewById(R.id.txtCertName);
		txtCertName.setText(cert.CertName);
		
		TextView txtDescription = (TextView)layout.findViewById(R.id.txtDescription);
		
		// Labels are joined with a comma only when something already precedes them, so a
		// certificate active for signing and encryption shows "<signing>,<encryption>" with no
		// leading comma.
		String sDesc = "";
		if(cert.IsActiveForClientCert == true)
			sDesc = sDesc + getContext().getString(R.string.authentication);
		
		if(cert.IsActiveForSigning == true)
		{
			if(sDesc.length() > 0)
				sDesc = sDesc + ",";

			sDesc = sDesc + getContext().getString(R.string.signing);
		}
		
		if(cert.IsActiveForEncryption == true)
		{
			if(sDesc.length() > 0)
				sDesc = sDesc + ",";

			sDesc = sDesc + getContext().getString(R.string.encryption);
		}
		
		// With no active use, the row shows a hint about long-pressing for options instead of an
		// empty description.
		if(sDesc.length() == 0)
			sDesc = getContext().getString(R.string.not_active_long_press_for_options);

		txtDescription.setText(sDesc);
		

		// Each date is appended only when it is non-null, so a certificate with neither date shows
		// just the label.
		String sValidity = getContext().getString(R.string.validity_);
		
		if(cert.ValidFrom != null)
			sValidity = sValidity + " "+getContext().getString(R.string.from_)+" "+DateFormat.format("dd MMM yyyy", cert.ValidFrom)+ " ";
		
		if(cert.ValidTo != null)
			sValidity = sValidity + " "+getContext().getString(R.string.to_)+" "+DateFormat.format("dd MMM yyyy", cert.ValidTo);
		
		TextView txtValidity = (TextView)layout.findViewById(R.id.txtValidity);
		txtValidity.setText(sValidity);
		
		// The colour is set in both branches because a recycled row would otherwise keep the red
		// text from an invalid certificate.
		if(cert.isValid() == false)
			txtValidity.setTextColor(Color.RED);
		else
			txtValidity.setTextColor(Color.BLACK);
		
		ImageView imgCert = (ImageView)layout.findViewById(R.id.imgCert);
		imgCert.setImageResource((sDesc.length() > 0) ? R.drawable.cert_active : R.drawable.cert_inactive);

	    return layout;
	}
}

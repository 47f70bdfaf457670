/*
 * Shows an alert with a title, a message and up to three optional buttons, and forwards button
 * taps to a listener. A caller fills the fields through one of the setData overloads before the
 * fragment is shown. onCreateDialog then builds the AlertDialog from those fields, adding only the
 * buttons whose label is non-null. The strings and the cancelable flag go into the saved state and
 * are read back when the fragment is recreated, so the same texts reappear after a configuration
 * change.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class SYMAlertDialogFragment extends DialogFragment{
    
    private String mTitle = null;
    private String mMessage =   null;
    private String mPositiveBtn =   null;
    private String mNegativeBtn =   null;
    /**
     * The two shorter setData overloads never touch this field, so a neutral label from an earlier
     * seven-argument call stays in place.
     */
    private String mNeutralBtn = null;
    /**
     * Passed to setCancelable, so with the default false the back key cannot close the dialog;
     * only a button can.
     */
    private boolean isCancelable =  false;
    private SYMAlertDialogFragmentListener mCallBack = null;
    public SYMAlertDialogFragment() 
    {
        
    }
    
    /**
     * Clears any listener set earlier, so each button here only closes the dialog.
     */
    public void setData(String title, String message, String positiveBtn , String negativeBtn , boolean isCancelable)
    {
        this.mCallBack = null;
        this.mTitle = title;
        this.mMessage = message;
        this.mPositiveBtn = positiveBtn;
        this.mNegativeBtn = negativeBtn;
        this.isCancelable = isCancelable;
    }
    
    public void setData(String title, String message, String positiveBtn , String negativeBtn , boolean isCancelable,
                                                    SYMAlertDialogFragmentListener callBack)
    {
        this.mCallBack = callBack;
        this.mTitle = title;
        this.mMessage = message;
        this.mPositiveBtn = positiveBtn;
        this.mNegativeBtn = negativeBtn;
        this.isCancelable = isCancelable;
    }
    
    /**
     * The only overload that sets a neutral label; passing null for any label leaves that button
     * out.
     */
    public void setData(String title, String message, String positiveBtn , String negativeBtn , String neutralBtn , boolean isCancelable,
            SYMAlertDialogFragmentListener callBack)
    {
        this.mCallBack = callBack;
        this.mTitle = title;
        this.mMessage = message;
        this.mPositiveBtn = positiveBtn;
        this.mNegativeBtn = negativeBtn;
        this.mNeutralBtn = neutralBtn;
        this.isCancelable = isCancelable;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        // A non-null bundle means the fragment was recreated, and the saved values replace
        // whatever the fields hold, using the keys written in onSaveInstanceState.
        if(savedInstanceState != null)
        {
            mTitle = savedInstanceState.getString("title");
            mMessage = savedInstanceState.getString("message");
            mPositiveBtn = savedInstanceState.getString("positiveBtn");
            mNegativeBtn = savedInstanceState.getString("negativeBtn");
            mNeutralBtn = savedInstanceState.getString("neutralBtn");
            isCancelable = savedInstanceState.getBoolean("isCancelable");
        }
        AlertDialog.Builder bldr = new AlertDialog.Builder(getActivity());
        bldr.setTitle(mTitle);
        bldr.setMessage(mMessage);
        // The listener is read at click time, so a null listener makes the button only close the
        // dialog. For example, setData(t, m, "OK", null, false) gives a single positive button.
        if(mPositiveBtn != null)
        {
            bldr.setPositiveButton(mPositiveBtn, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mCallBack != null)
                        mCallBack.onPositiveBtnClicked();
                }
            });
        }
        if(mNegativeBtn != null)
            bldr.setNegativeButton(mNegativeBtn, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mCallBack != null)
                        mCallBack.onNegativeBtnClicked();
                }
            });
        
        if(mNeutralBtn != null)
            bldr.setNeutralButton(mNeutralBtn, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mCallBack != null)
                        mCallBack.onNeutralBtnClicked();
                }
            });
        bldr.setCancelable(isCancelable);
       return bldr.create();
    }    

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys must match the ones read in onCreateDialog. The listener is not written here
        // and lives only in the field.
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("message", mMessage);
        outState.putString("positiveBtn", mPositiveBtn);
        outState.putString("negativeBtn", mNegativeBtn);
        outState.putString("neutralBtn", mNeutralBtn);
        outState.putBoolean("isCancelable", isCancelable);
    }

    /**
     * An implementer gets one call per tap, and each method matches one button; the AlertDialog
     * then closes itself.
     */
    public static interface SYMAlertDialogFragmentListener
    {
        void onPositiveBtnClicked();
        void onNegativeBtnClicked();
        void onNeutralBtnClicked();
    }
}

/*
 * Offers a list of items to pick one from, reports the picked index to a listener and then closes.
 * All data comes in through the four-argument constructor and none of it is saved, which is why
 * onCreate closes a fragment that was recreated without items. The back key cannot close the list;
 * only a pick or the optional negative button does.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class SYMAlertSingleChoiceDialogFragment extends DialogFragment{
    private String mTitle = null;
    private String mNegativeBtn =   null;
    private SYMAlertSingleChoiceDialogFragmentListener mCallBack = null;
    private CharSequence [] mItems = null;
    /**
     * Required by Android to recreate the fragment after rotation or process restore.
     */
    public SYMAlertSingleChoiceDialogFragment()
    {
    }
    public SYMAlertSingleChoiceDialogFragment(String title, String negativeBtn, CharSequence [] items ,
                                           SYMAlertSingleChoiceDialogFragmentListener callBack) 
    {
        this.mCallBack = callBack;
        this.mTitle = title;
        this.mNegativeBtn = negativeBtn;
        this.mItems = items;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated by Android, the fragment has no items to offer, so it closes at once.
        if (mItems == null)
        {
            setShowsDialog(false);
            dismiss();
        }
    }

    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        AlertDialog.Builder bldr = new AlertDialog.Builder(getActivity());
        bldr.setTitle(mTitle);
        
        // A starting checked index of -1 leaves no row checked. On a tap the listener gets the row
        // index, for example 2 for the third item, and the dialog is then dismissed even when
        // there is no listener.
        bldr.setSingleChoiceItems(mItems, -1, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mCallBack != null)
                    mCallBack.onClick(dialog, which);
                dialog.dismiss();
            }
        });
        
        if(mNegativeBtn != null)
            bldr.setNegativeButton(mNegativeBtn, null);
        
        
        bldr.setCancelable(false);
       return bldr.create();
    } 
    
    /**
     * which is the zero-based index of the tapped row, and dialog is the list dialog, which is
     * dismissed right after the call.
     */
    public static interface SYMAlertSingleChoiceDialogFragmentListener
    {        
        void onClick(DialogInterface dialog, int which);
    }
}

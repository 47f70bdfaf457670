/*
 * Shows the stored quick replies from the database in a ListView and lets the user add, edit,
 * delete and reorder them. Adding and editing share one text-entry dialog with id 12, and
 * mEditingResponse tells the two apart: addReply clears it and editItem sets it before showDialog,
 * then onPrepareDialog and the dialog's dismiss listener read it. Deletes and moves come from a
 * long-press context menu that is built only when LicenseHelpers.IsLite() is false. Every change
 * is written to the database first, and then refreshReplies rebuilds the adapter from the stored
 * rows.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennolix.data.appobjects.QuickResponse;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.QuickReplyList;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public  class ViewQuickReplies extends BaseActivity {

    static final int REQ_ADD_REPLY = 1;

    QuickReplyList mReplyList = null;
    /**
     * Null means the dialog creates a new reply, and non-null means it overwrites this reply's
     * text; it must be set before showDialog(12) because the dialog listeners read it.
     */
    QuickResponse mEditingResponse = null;

    @Override
    protected void doOnCreate() {
    }

    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        StoopidHelpers.setContentViewWithCatch(this,R.layout.quickreply);

        // Registering the list lets a long-press on a row call onCreateContextMenu with that row's
        // AdapterContextMenuInfo.
        registerForContextMenu( (ListView) findViewById(R.id.lstReplies));

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addReply();
            }
        });
    }

    protected void addReply() {
       // Clearing this makes the reused dialog open empty and makes its dismiss handler insert a
       // new row instead of overwriting the last reply that was edited.
       mEditingResponse = null;

        // The dialog is built once by onCreateDialog and then reused, so onPrepareDialog runs on
        // every show to reset it.
        showDialog(12);
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume so it matches the database after any change.
        refreshReplies();
    }

    public void refreshReplies() {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(this,true);
        QuickResponse qr = new QuickResponse();

        ArrayList<QuickResponse> Replies = qr.loadAll(db);
        // A null result is treated as an empty list so the adapter always gets a list.
        if ( Replies == null )
            Replies = new ArrayList<QuickResponse>();

        // A new adapter is built on each refresh, so the positions used by the click and menu
        // handlers index this latest load.
        mReplyList = new QuickReplyList(this, R.layout.quickreply_selector_row,R.id.Response,Replies);

        ListView lstsendto = (ListView)findViewById(R.id.lstReplies);

        lstsendto.setAdapter(mReplyList);
        lstsendto.setClickable(true);
        lstsendto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,View view, int pos, long id) {
                editItem(pos);
            }
        });
    }


    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        try {
            // If menuInfo is not an AdapterContextMenuInfo, the cast throws, the exception is
            // ignored and no items are added.
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            onContextMenuRequested(menu, acmi.position, acmi.id);
        }
        catch ( Exception ex ) {

        }
    }

    protected void onContextMenuRequested(Menu mnu, int pos, long itemid) {
        // In the lite build nothing is added here, so none of the edit, delete or move actions are
        // offered.
        if ( !LicenseHelpers.IsLite()  ) {
            // Each string resource id serves as both the item id and its title, which lets
            // onContextItemSelected match on the same constants.
            mnu.add(Menu.NONE, R.string.cmenu_rules_edit, 1, R.string.cmenu_rules_edit);
            mnu.add(Menu.NONE, R.string.cmenu_rules_delete, 1, R.string.cmenu_rules_delete);
            mnu.add(Menu.NONE, R.string.cmenu_rules_movetop, 1, R.string.cmenu_rules_movetop);
            mnu.add(Menu.NONE, R.string.cmenu_rules_movebottom, 1, R.string.cmenu_rules_movebottom);
            mnu.add(Menu.NONE, R.string.cmenu_rules_moveup, 1, R.string.cmenu_rules_moveup);
            mnu.add(Menu.NONE, R.string.cmenu_rules_movedown, 1, R.string.cmenu_rules_movedown);
        }
    }

    public boolean onContextItemSelected (MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (item.getItemId() == R.string.cmenu_rules_edit) {
                editItem(acmi.position);
            } else if (item.getItemId() == R.string.cmenu_rules_delete) {
                deleteItem(acmi.position);
            } else if (item.getItemId() == R.string.cmenu_rules_moveup) {
                moveItem(acmi.position, true);
            } else if (item.getItemId() == R.string.cmenu_rules_movedown) {
                moveItem(acmi.position, false);
            } else if (item.getItemId() == R.string.cmenu_rules_movetop) {
                moveToEnd(acmi.position, true);
            } else if (item.getItemId() == R.string.cmenu_rules_movebottom) {
                moveToEnd(acmi.position, false);
            }
        }
        catch ( Exception ex ) {

        }

        // True is returned for every item, including unknown ids and failed casts, so the
        // selection always counts as handled.
        return true;
    }

    private void moveToEnd( int pos, boolean bUp) {
        QuickResponse rl = mReplyList.getItem(pos);
        if ( rl != null ) {
            SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);
            // moveReply is called again and again until it returns false, so the reply keeps
            // stepping toward the top or bottom one place at a time.
            while ( QuickResponse.moveReply(db,rl, bUp)) {}
            // The list is refreshed once, after all the steps are done.
            refreshReplies();
        }
    }

    private void moveItem( long pos,boolean bUp) {
        QuickResponse rl = mReplyList.getItem((int) pos);
        if ( rl != null ) {
            SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);
            QuickResponse.moveReply(db,rl, bUp);
            refreshReplies();
        }
    }

    private void deleteItem(long pos) {
        // The field is final so the Yes listener can capture it; the reply is deleted only when
        // Yes is pressed, and No just closes the dialog.
        final QuickResponse rl = mReplyList.getItem((int) pos);
        if ( rl != null ) {

            AlertDialog.Builder bldr = new AlertDialog.Builder(this);
            bldr.setTitle(R.string.delete_);
            bldr.setMessage(this.getString(R.string.are_you_sure_you_want_to_delete_this_response_));
            bldr.setPositiveButton(R.string.yes, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteReply(rl);
                }
            });
            bldr.setNegativeButton(R.string.no,null);
            bldr.show();

        }
    }

    protected void deleteReply(QuickResponse rl) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);
        QuickResponse.deleteReply(db,rl);
        refreshReplies();
    }

    private void editItem(long pos) {
        // A null item leaves mEditingResponse null and no dialog is shown.
        mEditingResponse = mReplyList.getItem((int) pos);
        if ( mEditingResponse != null ) {
           showDialog(12);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 12:
                dialog = new DlgGetString(this,"Quick Reply",null);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dlg) {
        switch (id) {
            case 12: {
                DlgGetString rem = (DlgGetString) dlg;
                ((DlgGetString) dlg).clearData();
                rem.Cancelled = false;
                if ( mEditingResponse != null ) {
                    rem.setData(mEditingResponse.Response);
                }
                // Cancelling also dismisses the dialog, so this flag is how the dismiss handler
                // tells a cancel apart from an accepted entry.
                rem.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dlg) {
                        ((DlgGetString) dlg).Cancelled = true;
                    }
                });
                rem.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dlg) {
                        if ( !((DlgGetString) dlg).Cancelled ) {
                            String str = ((DlgGetString) dlg).mEnteredText;
                            SQLiteDatabase sdb = BaseServiceProvider.getAppDatabase();

                            // Null or empty text is dropped, so nothing is saved and the list is
                            // not refreshed.
                            if ( !StoopidHelpers.isNullOrEmpty(str) ) {
                                if ( mEditingResponse != null ) {
                                    mEditingResponse.Response = str;
                                    mEditingResponse.save(sdb,null);
                                }
                                else
                                    QuickResponse.newResponse(sdb,str,getMaxID());
                                refreshReplies();
                            }
                        }
                    }
                });
            } break;
        }
        super.onPrepareDialog(id,dlg);
    }

    /**
     * Returns the largest ResponseID in the list, with 1 as the floor; for example, IDs 3, 7 and 5
     * give 7, and an empty list gives 1.
     */
    protected int getMaxID() {
        int cnt = mReplyList.getCount();

        int nMax = 1;
        for ( int i=0;i<cnt;i++) {
            QuickResponse qr = mReplyList.getItem(i);
            if ( qr.ResponseID > nMax )
                nMax = qr.ResponseID;
        }
        return nMax;
    }

}

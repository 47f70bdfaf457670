/*
 * Shows stored form definitions in a list and lets the user delete one through a long-press menu
 * after a confirmation. onResume rebuilds the adapter from FormDefinitionInfo.getFormList each
 * time the activity returns to the foreground, and deleteForm rebuilds it again after removing a
 * row. The delete item is withheld in the lite edition.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennolix.data.appobjects.FormDefinitionInfo;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.FormList;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class ViewForms extends BaseActivity {

    FormList mFormList = null;

    protected void doOnCreate() {
    }

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        StoopidHelpers.setContentViewWithCatch(this, R.layout.viewforms);
        // The list is registered for context menus before any adapter is set; the adapter arrives
        // in onResume.
        registerForContextMenu((ListView) findViewById(R.id.lstForms));
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ViewForms.this.finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshForms();
    }

    public void refreshForms() {
        // Called only for its effect before the form list is read; the returned database is not
        // used.
        BaseServiceProvider.getDatabase(this, true);
        FormDefinitionInfo fdi = new FormDefinitionInfo();
        ArrayList<FormDefinitionInfo> forms = fdi.getFormList();
        // A null result becomes an empty list, so the adapter always gets a list.
        if (forms == null) forms = new ArrayList<FormDefinitionInfo>();
        mFormList = new FormList(this, R.layout.quickreply_selector_row, R.id.Response, forms);
        ListView lstsendto = (ListView) this.findViewById(R.id.lstForms);
        lstsendto.setAdapter(mFormList);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            onContextMenuRequested(menu, acmi.position, acmi.id);
        } catch (Exception ex) {

        }
    }

    protected void onContextMenuRequested(Menu mnu, int pos, long itemid) {
        if (LicenseHelpers.IsLite()) return;
        // The item id reuses the string resource id, so onContextItemSelected can match it.
        mnu.add(0, R.string.cmenu_rules_delete, 1, R.string.cmenu_rules_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Only the delete item has an action; true is returned for any item.
            if (item.getItemId() == R.string.cmenu_rules_delete)
                deleteItem(acmi.position);
        } catch (Exception ex) {

        }
        return true;
    }

    private void deleteItem(long pos) {
        // The position indexes the current FormList adapter, which is rebuilt after each refresh.
        final FormDefinitionInfo rl = mFormList.getItem((int) pos);
        if (rl != null) {
            // Deletion happens only on Yes; the final local lets the listener capture the chosen
            // form.
            AlertDialog.Builder bldr = new AlertDialog.Builder(this);
            bldr.setTitle(R.string.delete_);
            bldr.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_form_));
            bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteForm(rl);
                }
            });
            bldr.setNegativeButton(R.string.no, null);
            bldr.show();
        }
    }

    protected void deleteForm(FormDefinitionInfo rl) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
        // Deletes the row whose _id matches, then rebuilds the list so the form disappears.
        rl.deleteWhere(db, "_id=" + rl._id, null);
        refreshForms();
    }

}

/*
 * Lists the stored rules from the database in a ListView and hands creating and editing off to a
 * separate activity started with an edit-rule action. When that action carries an item-id extra
 * set to a RuleID, it targets that rule; without the extra, it is for adding one. Delete (after a
 * Yes/No confirmation) and one-step move up or down come from a long-press context menu that is
 * offered only when LicenseHelpers.IsLite() is false. refreshRules reloads the list on every
 * resume, so edits made in the other activity show up on return, and it runs again after each
 * delete or move.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennolix.data.appobjects.Rule;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.RuleList;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public  class ViewRules extends BaseActivity {

    static final int REQ_ADD_RULE = 1;

    int mCurrentFirstVisibleItem = 0;
    int mSelection = -1;
    int mSelectionOffset = 0;
    RuleList mRuleList = null;

    @Override
    protected void doOnCreate() {
    }

    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        StoopidHelpers.setContentViewWithCatch(this,R.layout.viewrules);

        // These view-state fields are reset each time the activity is created.
        mSelection = -1;
        mCurrentFirstVisibleItem = 0;
        mSelectionOffset = 0;
        // Registering the list lets a long-press on a row reach onCreateContextMenu with that
        // row's position.
        registerForContextMenu( (ListView) findViewById(R.id.lstRules));

        findViewById(R.id.btnRuleClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnRuleAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addRule();
            }
        });
    }

    protected void addRule() {
        Intent data = new Intent();
        // No item-id extra is added, so the edit activity gets no RuleID to open.
        data.setAction("windroid.EDIT_RULE");
        startActivity(data);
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
        // Reloading here picks up rules added or changed in the edit activity once the user
        // returns.
        refreshRules();
    }

    public void refreshRules() {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(this,true);
        ArrayList<Rule> Rules = Rule.getAllRules(true, db);
        // A new adapter is built on each refresh, so positions passed by the click and menu
        // handlers index this latest load.
        mRuleList = new RuleList(this, R.layout.rule_selector_row,R.id.RuleName,Rules);

        ListView lstsendto = (ListView)findViewById(R.id.lstRules);

        lstsendto.setAdapter(mRuleList);
        lstsendto.setClickable(true);
        lstsendto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,View view, int pos, long id) {
                Rule rl = mRuleList.getItem(pos);
                Intent data = new Intent();
                // The RuleID, not the list position, is passed so the edit activity can look up
                // the rule itself; editItem does the same thing from the context menu.
                data.putExtra("windroid.extra.ITEM_ID", rl.RuleID);
                data.setAction("windroid.EDIT_RULE");
                startActivity(data);
            }
        });
    }


    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        try {
            // A failed cast is ignored and leaves the menu empty.
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            onContextMenuRequested(menu, acmi.position, acmi.id);
        }
        catch ( Exception ex ) {

        }
    }

    protected void onContextMenuRequested(Menu mnu, int pos, long itemid) {
        // In the lite build no items are added; unlike the quick replies menu, this one has no
        // move-to-top or move-to-bottom.
        if ( !LicenseHelpers.IsLite()  ) {
            mnu.add(Menu.NONE, R.string.cmenu_rules_edit, 1, R.string.cmenu_rules_edit);
            mnu.add(Menu.NONE, R.string.cmenu_rules_delete, 1, R.string.cmenu_rules_delete);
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
            }
        }
        catch ( Exception ex ) {

        }
        // True is returned for every item, even when the cast or action throws, so the selection
        // always counts as handled.
        return true;
    }

    private void moveItem( long pos,boolean bUp) {
        Rule rl = mRuleList.getItem((int) pos);
        if ( rl != null ) {
            SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);
            // One call moves the rule by a single step, and the list is then rebuilt to show the
            // new order.
            Rule.moveRule(db,rl,bUp);
            refreshRules();
        }
    }

    private void deleteItem(long pos) {
        // The field is final so the Yes listener can capture it; the rule is deleted only when Yes
        // is pressed.
        final Rule rl = mRuleList.getItem((int) pos);
        if ( rl != null ) {

            AlertDialog.Builder bldr = new AlertDialog.Builder(this);
            bldr.setTitle(R.string.delete_);
            bldr.setMessage(this.getString(R.string.are_you_sure_you_want_to_delete_this_rule_));
            bldr.setPositiveButton(R.string.yes, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteRule(rl);
                }
            });
            bldr.setNegativeButton(R.string.no,null);
            bldr.show();

        }
    }

    protected void deleteRule(Rule rl) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);
        Rule.deleteRule(db,rl);
        refreshRules();
    }

    private void editItem(long pos) {
        Rule rl = mRuleList.getItem((int) pos);
        if ( rl != null ) {
            Intent data = new Intent();
            data.putExtra("windroid.extra.ITEM_ID", rl.RuleID);
            data.setAction("windroid.EDIT_RULE");
            startActivity(data);
        }
    }

}

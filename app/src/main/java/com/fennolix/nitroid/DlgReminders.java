/*
 * Lists calendar events with active reminders in a dialog and lets the user open, dismiss or
 * delete them one at a time, or dismiss them all. The caller fills ActiveReminders before showing;
 * each onStart rebuilds the rows from it and then calls
 * AppointmentReminderSvc.clearAppointmentReminder. Single-event actions update the database and
 * ActiveReminders and rebuild the rows, and the dialog cancels itself once the list is empty.
 * Opening an event goes through an Intent action, and snoozing hands the event to the owning
 * CalendarViewBase.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.daemon.AppointmentReminderSvc;
import com.fennolix.data.appobjects.Event;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.calendar.CalendarViewBase;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class DlgReminders extends Dialog {
    public boolean Cancelled = false;

    /**
     * Must be set by the caller before show(); the dialog removes entries from this list directly
     * as events are dismissed or deleted.
     */
    public ArrayList<Event> ActiveReminders = null;
    protected CalendarViewBase mParent = null;

    public DlgReminders(CalendarViewBase par) {
        super(par);
        mParent = par;
        StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_reminders);
        setCancelable(true);
        setTitle(R.string.reminders);
        setButtonHandlers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupListRows();
        AppointmentReminderSvc.clearAppointmentReminder(getContext());
    }

    private void setupListRows() {
        if (ActiveReminders == null || ActiveReminders.size() == 0) {
            // With nothing to show, the dialog closes itself; this is also how it ends after the
            // last single reminder is dismissed or deleted.
            cancel();
        } else {
            final ListView lst = (ListView) findViewById(R.id.lstReminders);

            // The adapter is built over ActiveReminders itself, so each rebuild after a removal
            // shows the current list.
            ArrayAdapter<Event> arrad = new ArrayAdapter<Event>(getContext(), R.layout.row_reminder, R.id.txtReminderTitle, ActiveReminders) {
                public View getView(final int position, View convertView, ViewGroup parent) {
                    try {
                        convertView = super.getView(position, convertView, parent);
                        TextView txt = (TextView) convertView.findViewById(R.id.txtReminderTitle);

                        Event evt = ActiveReminders.get(position);

                        txt.setText(evt.toString());

                        txt = (TextView) convertView.findViewById(R.id.txtReminderDueBy);
                        txt.setText(evt.getTimeToStr());

                        // Only past events change icons: the overdue icon is shown and the
                        // coming-up icon is hidden. Other events keep the layout's icon settings.
                        if (evt.IsPast()) {

                            ImageView v = (ImageView) convertView.findViewById(R.id.imgReminderStatusOverdue);
                            v.setVisibility(View.VISIBLE);

                            v = (ImageView) convertView.findViewById(R.id.imgReminderStatusComingUp);
                            v.setVisibility(View.GONE);

                        }
                    } catch (Exception ex) {
                    }

                    return convertView;
                }
            };

            lst.setAdapter(arrad);

            // Registering the list sends long-presses to onCreateContextMenu below.
            registerForContextMenu(lst);

            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Event evt = ActiveReminders.get(position);
                    openEvent(evt);
                }

            });
        }
    }

    protected void dismissReminder(Event evt) {
        String error = "";

        SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(), false);
        try {
            // The reminder is marked dismissed and its time cleared before saving. The event
            // leaves the list only if save does not throw.
            evt.ReminderStatus = Event.REMINDER_DISMISSED;
            evt.ReminderAt = null; 
            evt.save(db, error);
            ActiveReminders.remove(evt);
            setupListRows();
        } catch (Exception ex) {
            Log.e("WND-DBG", "Exception restoring events:" + ex.getMessage());
        }
    }

    private void setButtonHandlers() {
        Button btnDismissAll = (Button) findViewById(R.id.btnDismissAll);

        btnDismissAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event.cancelActiveReminders works on the database as a whole, not on
                // ActiveReminders, and dismiss() follows even if it failed.
                cancelActiveReminders();
                dismiss();
            }
        });

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    private void cancelActiveReminders() {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(), false);
        try {
            Event.cancelActiveReminders(db);
        } catch (Exception ex) {
            Log.e("WND-DBG", "Exception restoring events:" + ex.getMessage());
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {

            // Menu info of any other type fails the cast and falls to the catch, which leaves the
            // menu empty.
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            onContextMenuRequested(menu, acmi.position, acmi.id);
        } catch (Exception ex) {
        }
    }

    /**
     * Position of the row whose context menu was built last; -1 before any.
     */
    int mSelectedEventPos = -1;

    protected void onContextMenuRequested(Menu mnu, int pos, long itemid) {

        // Lite licenses get no context menu items.
        if (LicenseHelpers.IsLite())
            return;

        if (pos >= 0) {
            mSelectedEventPos = pos;
            Event evt = ActiveReminders.get(pos);

            if (evt == null)
                return;

            try {
                // Each item uses its string resource id as both item id and title, and
                // onMenuItemSelected compares against those ids. Open and Dismiss share order 1;
                // Delete has order 3.
                mnu.add(0, R.string.cmenu_appt_open, 1, R.string.cmenu_appt_open);
                mnu.add(0, R.string.cmenu_appt_dismiss, 1, R.string.cmenu_appt_dismiss);

                mnu.add(0, R.string.cmenu_appt_delete, 3, R.string.cmenu_appt_delete);

            } catch (Exception ex) {
            }
        }

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        try {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            Event evt = ActiveReminders.get(acmi.position);

            if (evt == null)
                return false;

            if (item.getItemId() == R.string.cmenu_appt_open) {

                openEvent(evt);

            } else if (item.getItemId() == R.string.cmenu_appt_snooze) {

                snoozeEvent(evt);

            } else if (item.getItemId() == R.string.cmenu_appt_delete) {

                deleteEvent(evt);

            } else if (item.getItemId() == R.string.cmenu_appt_dismiss) {

                dismissReminder(evt);
            }
        } catch (Exception ex) {

        }

        // Unmatched item ids and swallowed exceptions also return true; only a null event returns
        // false.
        return true;
    }


    private void openEvent(Event evt) {
        Intent data = new Intent();
        // The event id goes as a long under windroid.extra.ITEM_ID with the windroid.SHOW_EVENT
        // action, so an activity must be registered for that action.
        data.putExtra("windroid.extra.ITEM_ID", (long) evt._id);
        data.setAction("windroid.SHOW_EVENT");
        getContext().startActivity(data);
    }

    private void deleteEvent(Event evt) {

        // The row is removed and the list rebuilt before the database delete, so the event leaves
        // the dialog even if the delete fails.
        ActiveReminders.remove(evt);
        setupListRows();

        SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(), false);
        try {
            String error = "";
            // The where clause is built from the id, e.g. an event with _id 42 gives "_id=42".
            evt.deleteWhere(db, "_id=" + evt._id, error);
        } catch (Exception err) {
            Log.e("WND-DBG", "Exception deleting event:" + err.getMessage());
        }
    }

    private void snoozeEvent(Event evt) {
        // The dialog closes before the parent's snooze dialog is shown.
        this.dismiss();
        mParent.snoozeDialog(evt);
    }

}

/*
 * Adapts a mixed list of objects into rows for a "today" style ListView. String items become
 * separator headers, Addressee items become contact rows, and MailMessage, Event, Task and Note
 * items share one generic item row. getView first picks or recycles a layout by comparing the
 * view's tag with one of three tag constants, then binds fields according to the item's exact
 * class. isEnabled makes header rows unclickable. Contact photos are loaded off the UI thread
 * through this adapter's thread pool and a shared memory cache, and a per-view tag stops a late
 * result from landing on a row that has since been rebound.
 */
package com.fennolix.nitroid.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.sym.contact.helper.SYMCircularContactView;
import com.fennolix.nitroid.sym.contact.helper.SYMContactHelper;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.AsyncTaskEx;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.AsyncTaskThreadPool;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.ImageCache;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TodayList extends ArrayAdapter<Object> {
    /**
     * Tags record which layout a view was inflated from. getView compares them by reference, which
     * matches because setTag always stores these same constant objects.
     */
    private final static String TAG_ROW = "ROW";
    private final static String TAG_SEPARATOR ="SEP";
    private final static String TAG_CNTROW = "CNTROW";
    Bitmap mBlankImage = null;
    /**
     * When true, mail rows show the sender on the first line and the subject on the second; when
     * false the two are swapped.
     */
    boolean bHighlightSender = false;
    /**
     * Used as the theme source for the themed colours applied in getView.
     */
    Activity mParentActivity = null;
    /**
     * Runs the contact-photo tasks that getView queues for contact rows whose photo is not yet in
     * the memory cache.
     */
    public final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);
    /**
     * Pixel size read once in the constructor. It is used both as the size for loading a photo and
     * as the width and height of the square thumbnail cut from it.
     */
    private int CONTACT_PHOTO_IMAGE_SIZE;

    /**
     * The item list goes to ArrayAdapter, which supplies getItem. The two resource ids are only
     * passed on, because getView inflates its own layouts.
     */
    public TodayList(Activity par,
                     int parentViewID,
                     int textViewResourceId,
                     ArrayList<Object> homeItems,
                     boolean highSender)
    {
        super(par, parentViewID, textViewResourceId, homeItems);
        this.bHighlightSender = highSender;
        this.mParentActivity = par;
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        this.CONTACT_PHOTO_IMAGE_SIZE = par.getResources().getDimensionPixelSize(R.dimen.sym_contact_icon_size);
    }
    @Override
    public boolean isEnabled(int position) {
        // Exact class equality is used, so only String items, which are the section headers,
        // become non-clickable.
        Object obj = getItem(position);
        return !obj.getClass().equals(String.class);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes the ListView ask isEnabled for each position instead of assuming
        // every row is clickable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        Object obj = null;
        // Binding happens in two passes. The first ensures the row uses the right layout; the
        // second fills it according to the item's class.
        obj = getItem(position);

        View row = convertView;

        // check to see if the reused view is null or not, if is not
        // null then reuse it
        if (obj.getClass().equals(Addressee.class))
        {
            // The ListView may pass in a view recycled from a different row type. It is reused
            // only when its tag shows the same layout; otherwise a fresh one is inflated.
            if ((row == null)|| row.getTag() != TAG_CNTROW) {
                row = StoopidHelpers.inflateWithCatch(getContext(), R.layout.today_contactrow, parent, false);
                row.setTag(TAG_CNTROW);
            }
        }
        else if (obj.getClass().equals(String.class))
        {
            if ((row == null)|| row.getTag() != TAG_SEPARATOR) {
                row = StoopidHelpers.inflateWithCatch(getContext(), R.layout.agenda_separator_row, parent, false);
                row.setTag(TAG_SEPARATOR);
            }
        }
        else if (!obj.getClass().equals(String.class) && !obj.getClass().equals(Addressee.class)) {
            // Every item that is neither a String nor an Addressee gets the generic row, including
            // classes that the second pass never binds.
            if ((row == null)|| row.getTag() != TAG_ROW) {
                row = StoopidHelpers.inflateWithCatch(getContext(), R.layout.today_row, parent, false);
                row.setTag(TAG_ROW);
            }
            // Mail, event, task and note rows share this layout, so styling left behind by the
            // previous item has to be reset before binding.
            TextView tvSubj = (TextView)row.findViewById(R.id.txtSubject);
            tvSubj.setPaintFlags(tvSubj.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (obj.getClass().equals(String.class))
        {
            TextView tv;
            tv = (TextView)row.findViewById(R.id.txtHeader);
            tv.setText((String)obj);
        }
        else if (obj.getClass().equals(MailMessage.class))
        {
            try
            {
                TextView tv;
                LinearLayout layCat = (LinearLayout)row.findViewById(R.id.layCatTab);
                layCat.setBackgroundColor(Color.argb(0, 0, 0, 0));
                MailMessage msg = (MailMessage)obj;
                // A null drawable means the item has no category. The tab is made transparent so a
                // recycled row does not keep the previous item's colour.
                Drawable iCatdrw = CategoryManager.getCategoryDrawable(msg.CatIDs);
                if (iCatdrw!=null)
                    layCat.setBackgroundDrawable(iCatdrw);
                else
                    layCat.setBackgroundColor(Color.argb(0, 0, 0, 0));

                tv = (TextView)row.findViewById(R.id.txtSubject);
                // With bHighlightSender set, the subject line shows StrFrom and txtDetail shows
                // Subject; otherwise the subject line shows Subject and txtDetail shows StrFrom.
                if (bHighlightSender)
                    tv.setText(msg.StrFrom);
                else
                    tv.setText(msg.Subject);
                if (!msg.IsSeen)
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                else
                    tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                // A zero EmailColor is treated as unset. The themed ListLine1Color is used
                // instead, or black if the theme has no value for it.
                if (msg.EmailColor!=0)
                    tv.setTextColor(msg.EmailColor);
                else
                    tv.setTextColor(UIHelpers.getThemedColor(mParentActivity, R.attr.ListLine1Color, Color.BLACK));

                tv = (TextView)row.findViewById(R.id.txtDetail);
                if (bHighlightSender)
                    tv.setText(msg.Subject);
                else
                    tv.setText(msg.StrFrom);
                tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                TextView tvDetail2 = (TextView)row.findViewById(R.id.txtDetail2);
                Folder fld = null;
                // A failed folder lookup is swallowed and leaves fld null, so the row shows an
                // empty folder label instead of failing.
                try
                {
                    fld = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), msg.FolderID);
                }
                catch(Exception e)
                {

                }
                tvDetail2.setText(fld!=null ? fld.Name : "");
                ImageView iv = (ImageView)row.findViewById(R.id.imgItemType);
                if (iv!=null)
                {
                    // Icon priority: recall report, then delivery notification, then ordinary mail
                    // by read state, encryption and importance. Meeting cancels, meeting requests
                    // and calendar messages all fall to the calendar icon.
                    if (MailMessage.IsRecallReport(msg.MessageType))
                        iv.setImageResource(R.drawable.recall_report);
                    else if (MailMessage.IsDeliveryNotification(msg.MessageType))
                        iv.setImageResource(R.drawable.delivery_not);
                    else
                    {
                        if (!MailMessage.IsMeetingCancel(msg.MessageType) &&
                                !MailMessage.IsMeetingRequest(msg.MessageType) &&
                                !MailMessage.IsCalendarMessage(msg.MessageType))
                        {

                            if (!msg.IsSeen)
                            {
                                // Encryption takes precedence over importance, and the same secure
                                // icon is used whether the message is read or not.
                                if (msg.getEncrypted())
                                    iv.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymZHomeSecureIcon, R.drawable.z_home_secure));
                                else
                                {
                                    // Importance 2 selects the icon from the SymZHomeEmailImpIcon
                                    // attribute. Every other value uses the plain envelope icon.
                                    if (msg.Importance == 2)
                                        iv.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymZHomeEmailImpIcon, R.drawable.z_home_email_imp));
                                    else
                                        iv.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymZHomeEmailIcon, R.drawable.z_home_email));
                                }
                            }
                            else
                            {
                                if (msg.getEncrypted())
                                    iv.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymZHomeSecureIcon, R.drawable.z_home_secure));
                                else
                                {
                                    if (msg.Importance == 2)
                                        iv.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymZHomeEmailReadImpIcon, R.drawable.z_home_email_read_imp));
                                    else
                                        iv.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymZHomeEmailReadIcon, R.drawable.z_home_email_read));
                                }
                            }
                        }
                        else
                        {
                            iv.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymZHomeCalendarIcon, R.drawable.z_home_calendar));
                        }
                    }
                }
            }
            catch(Throwable e)
            {
                throw(e);
            }
        }
        else if (obj.getClass().equals(Event.class))
        {
            try
            {
                LinearLayout layCat = (LinearLayout)row.findViewById(R.id.layCatTab);
                Event evt = (Event)obj;
                Drawable iCatdrw = CategoryManager.getCategoryDrawable(evt.CatIDs);
                if (iCatdrw!=null)
                    layCat.setBackgroundDrawable(iCatdrw);
                else
                    layCat.setBackgroundColor(Color.argb(0, 0, 0, 0));
                TextView tv;
                tv = (TextView)row.findViewById(R.id.txtSubject);
                tv.setText(evt.Subject);

                // Events that are not yet past are bold on both the subject and the timing line,
                // so the two lines always share the same weight.
                if (!evt.IsPast())
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                else
                    tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);


                // Event rows always take the themed line colour. This overwrites any per-message
                // colour a recycled mail row may have set.
                tv.setTextColor(UIHelpers.getThemedColor(mParentActivity, R.attr.ListLine1Color, Color.BLACK));
                tv = (TextView)row.findViewById(R.id.txtDetail);
                tv.setText(evt.getTimingStringShort());
                if (!evt.IsPast())
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                else
                    tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                ImageView iv = (ImageView)row.findViewById(R.id.imgItemType);

                if (iv!=null)
                {
                    // Start time wins over reminder state. For example, an event that started at
                    // 9:00, viewed at 10:00, shows the task-complete icon whatever its
                    // ReminderStatus. Otherwise a pending reminder shows a bell, no reminder shows
                    // the calendar icon, and any other status shows a red bell.
                    if ((evt.StartDateTime != null) && (Calendar.getInstance().getTimeInMillis() > evt.StartDateTime.getTime()))
                        iv.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymZHomeTaskCompleteIcon, R.drawable.z_home_task_complete));
                    else if (evt.ReminderStatus == Event.REMINDER_PENDING || evt.ReminderStatus == Event.REMINDER_NONE)
                    {
                        if (evt.ReminderStatus == Event.REMINDER_PENDING)
                            iv.setImageResource(UIHelpers.getThemedResource(mParentActivity, R.attr.SymReminderIconHomeAgenda, R.drawable.bell));
                        else
                            iv.setImageResource(R.drawable.calendar_msg);
                    }
                    else
                        iv.setImageResource(R.drawable.bell_red);
                }
                TextView tvDetail2 = (TextView)row.findViewById(R.id.txtDetail2);
                // Cleared because a recycled mail row may still show a folder name here.
                tvDetail2.setText("");
            }
            catch(Throwable e)
            {
                throw(e);
            }
        }
        else if (obj.getClass().equals(Task.class))
        {
            try
            {
                LinearLayout layCat = (LinearLayout)row.findViewById(R.id.layCatTab);
                Task tsk = (Task)obj;
                Drawable iCatdrw = CategoryManager.getCategoryDrawable(tsk.CatIDs);
                if (iCatdrw!=null)
                    layCat.setBackgroundDrawable(iCatdrw);
                else
                    layCat.setBackgroundColor(Color.argb(0, 0, 0, 0));

                TextView tv;
                tv = (TextView)row.findViewById(R.id.txtSubject);
                tv.setText(tsk.Subject);
                boolean bOverdue = tsk.isOverDue();
                // Three mutually exclusive looks. Complete tasks get the default typeface, the
                // event colour and a strike-through. Overdue tasks get italic in the overdue
                // colour, falling back to the light red resource. All other tasks are bold and
                // coloured by importance.
                if (tsk.IsComplete)
                {
                    tv.setTypeface(Typeface.DEFAULT);
                    tv.setTextColor(UIHelpers.getThemedColor(mParentActivity, R.attr.HomeTaskEventColor, Color.BLACK));
                    // The strike-through flag is added here. It is cleared for every today_row
                    // before binding, so a recycled row does not keep it.
                    tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                else if (bOverdue)
                {
                    tv.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                    tv.setTextColor(UIHelpers.getThemedColor(mParentActivity, R.attr.HomeOverdueColor, MainApp.Instance.getResources().getColor(R.color.ltred)));
                }
                else
                {
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    // The position of the default case does not affect matching. Importance 0
                    // falls back to gray, 2 falls back to blue, and every other value, including
                    // 1, uses the task/event colour.
                    switch(tsk.Importance)
                    {
                        case 0:
                            tv.setTextColor(UIHelpers.getThemedColor(mParentActivity, R.attr.HomeLowImportanceColor, Color.GRAY));
                            break;
                        default:
                            tv.setTextColor(UIHelpers.getThemedColor(mParentActivity, R.attr.HomeTaskEventColor, Color.BLACK));
                            break;
                        case 2:
                            tv.setTextColor(UIHelpers.getThemedColor(mParentActivity, R.attr.HomeHighImportanceColor, Color.BLUE));
                            break;
                    }
                }
                tv = (TextView)row.findViewById(R.id.txtDetail);
                // An empty or null abstract is shown as a single space rather than as an empty
                // string.
                if (StoopidHelpers.isNullOrEmpty(tsk.BodyAbstract))
                    tv.setText(" ");
                else
                    tv.setText(tsk.BodyAbstract);
                tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                ImageView iv = (ImageView)row.findViewById(R.id.imgItemType);
                if (iv!=null)
                {
                    // Only importance 0, 1 and 2 set an icon. For any other value the ImageView
                    // keeps whatever image it already had.
                    switch(tsk.Importance)
                    {
                        case 0:
                            iv.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymZHomeImpLowIcon, R.drawable.z_home_importance_low));
                            break;
                        case 1:
                            iv.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymZHomeNewIcon, R.drawable.z_home_new));
                            break;
                        case 2:
                            iv.setImageResource(R.drawable.z_home_importance_high);
                            break;
                    }
                }
                TextView tvDetail2 = (TextView)row.findViewById(R.id.txtDetail2);
                tvDetail2.setText("");
            }
            catch(Throwable e)
            {
                throw(e);
            }
        }
        else if (obj.getClass().equals(Addressee.class))
        {
            try
            {
                final Addressee addr = (Addressee) obj;
                Contact cnt = null;

                // If no stored contact has this address, a temporary Contact is built from the
                // addressee's name and email. Its category, phones and photo are then whatever the
                // Contact constructor leaves.
                cnt = Contact.getContactForEmail(BaseServiceProvider.getAppDatabase(), addr.Email);
                if (cnt == null)
                {
                    cnt = new Contact();
                    cnt.FileAs = addr.Name;
                    cnt.Email1 = addr.Email;
                }

                LinearLayout layCat = (LinearLayout)row.findViewById(R.id.layCatTab);
                Drawable iCatdrw = CategoryManager.getCategoryDrawable(cnt.CatIDs);
                if (iCatdrw!=null)
                    layCat.setBackgroundDrawable(iCatdrw);
                else
                    layCat.setBackgroundColor(Color.argb(0, 0, 0, 0));

                TextView tv = (TextView)row.findViewById(R.id.fullName);
                // The name falls back from FullName to FileAs to Organization, and ends up empty
                // if all three are blank. For example, a contact with only Organization set shows
                // the organization here and also on the Company line.
                String displayName = "";
                if (!StoopidHelpers.isNullOrEmpty(cnt.FullName))
                    displayName = cnt.FullName;
                else if (!StoopidHelpers.isNullOrEmpty(cnt.FileAs))
                    displayName = cnt.FileAs;
                else if (!StoopidHelpers.isNullOrEmpty(cnt.Organization))
                    displayName = cnt.Organization;
                tv.setText(displayName);

                TextView tv1 = (TextView) row.findViewById(R.id.emailAddress);
                // The first non-empty address among Email1, Email2 and Email3 is shown; a single
                // space is shown if all are empty.
                if (StoopidHelpers.isNullOrEmpty(cnt.Email1))
                {
                    if (StoopidHelpers.isNullOrEmpty(cnt.Email2))
                    {
                        if (StoopidHelpers.isNullOrEmpty(cnt.Email3))
                            tv1.setText(" ");
                        else
                            tv1.setText(cnt.Email3);
                    }
                    else
                        tv1.setText(cnt.Email2);
                }
                else
                    tv1.setText(cnt.Email1);

                tv1 = (TextView)row.findViewById(R.id.Company);
                if (!StoopidHelpers.isNullOrEmpty(cnt.Organization))
                    tv1.setText(cnt.Organization);
                else
                    tv1.setText("");

                tv1 = (TextView)row.findViewById(R.id.PhoneNo);
                String str = null;
                // The first non-empty value among WPhone, MPhone and HPhone is shown, or an empty
                // string if none is set.
                str = cnt.WPhone;
                if (StoopidHelpers.isNullOrEmpty(str))
                    str = cnt.MPhone;
                if (StoopidHelpers.isNullOrEmpty(str))
                    str = cnt.HPhone;
                if (!StoopidHelpers.isNullOrEmpty(str))
                    tv1.setText(str);
                else
                    tv1.setText("");

                final SYMCircularContactView iv = (SYMCircularContactView)row.findViewById(R.id.imgPhoto);
                if (iv!=null)
                {
                    // The final copy lets the anonymous task capture the contact. Storing it in
                    // the view's tag marks which contact the view currently belongs to, and
                    // onPostExecute checks that mark.
                    final Contact contact = cnt;
                    iv.setTag(R.id.imgPhoto, contact);
                    Bitmap cachedBitmap = null;
                    // The cache is keyed by the decimal string of _id. Contacts whose _id is -1
                    // are never looked up or stored.
                    if (contact._id != -1)
                        cachedBitmap = ImageCache.INSTANCE.getBitmapFromMemCache(Integer.toString(contact._id));
                    if (null != cachedBitmap)
                    {
                        iv.setImageBitmap(cachedBitmap);
                    }
                    else
                    {
                        // Until a photo arrives, a blank-person icon is shown when there is no
                        // usable name. Otherwise the trimmed name's first letter is shown
                        // upper-cased in the default locale on grey, e.g. "  delta" becomes "D".
                        if (TextUtils.isEmpty(displayName) || displayName.trim().length() == 0)
                            iv.setImageResource(R.drawable.ic_action_blankperson, MainApp.Instance.getResources().getColor(R.color.sym_grey));
                        else
                            iv.setTextAndBackgroundColor(TextUtils.isEmpty(displayName) ? "" : displayName.trim().substring(0,1).toUpperCase(Locale.getDefault()), MainApp.Instance.getResources().getColor(R.color.sym_grey));

                        // A task is queued only on a cache miss. The placeholder stays visible
                        // until the task finishes, and stays for good if no photo can be loaded.
                        AsyncTaskEx<Void, Void, Bitmap> updateTask = new AsyncTaskEx<Void, Void, Bitmap>() {


                            /**
                             * {@inheritDoc}
                             */
                            @Override
                            public Bitmap doInBackground(final Void... params) {
                                Bitmap result = null;
                                // If the task is cancelled before it starts work, no photo is
                                // loaded and null is returned.
                                if (!isCancelled()) {
                                    Bitmap b = SYMContactHelper.loadContactPhoto(MainApp.Instance, contact.Photo, CONTACT_PHOTO_IMAGE_SIZE);
                                    // extractThumbnail scales and centre-crops the loaded photo to
                                    // a square of CONTACT_PHOTO_IMAGE_SIZE pixels on each side.
                                    if (null != b) result = ThumbnailUtils.extractThumbnail(b, CONTACT_PHOTO_IMAGE_SIZE, CONTACT_PHOTO_IMAGE_SIZE);
                                }
                                return result;
                            }

                            /**
                             * {@inheritDoc}
                             */
                            @Override
                            public void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                if (result != null) {
                                    // The bitmap is cached even when the row has moved on, so the
                                    // next bind of this contact hits the cache and does not queue
                                    // another load.
                                    if (contact._id != -1)
                                        ImageCache.INSTANCE.addBitmapToCache(Integer.toString(contact._id), result);
                                    // The reference comparison checks that the view is still bound
                                    // to this contact. A row rebound to another item before the
                                    // load finished holds a different object in its tag, so it
                                    // keeps its newer image.
                                    if (iv.getTag(R.id.imgPhoto) == contact)
                                        iv.setImageBitmap(result);

                                }
                            }
                        };
                        // The task runs on this adapter's pool. Rapid scrolling can queue several
                        // tasks, and each one updates only the view still tagged with its own
                        // contact.
                        mAsyncTaskThreadPool.executeAsyncTask(updateTask);
                    }
                }

            }
            catch(Throwable e)
            {
                throw(e);
            }
        }
        else if (obj.getClass().equals(Note.class))
        {
            try
            {
                LinearLayout layCat = (LinearLayout)row.findViewById(R.id.layCatTab);

                // Note rows use the category tab, the title as subject and the body as detail. An
                // empty body becomes a single space, and the icon is fixed.
                Note note = (Note)obj;
                Drawable iCatdrw = CategoryManager.getCategoryDrawable(note.CatIDs);
                if (iCatdrw!=null)
                    layCat.setBackgroundDrawable(iCatdrw);
                else
                    layCat.setBackgroundColor(Color.argb(0, 0, 0, 0));

                TextView tv;
                tv = (TextView)row.findViewById(R.id.txtSubject);
                tv.setText(note.Title);
                tv = (TextView)row.findViewById(R.id.txtDetail);
                if (StoopidHelpers.isNullOrEmpty(note.Body))
                    tv.setText(" ");
                else
                    tv.setText(note.Body);
                tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                ImageView iv = (ImageView)row.findViewById(R.id.imgItemType);
                if (iv!=null)
                    iv.setImageResource(R.drawable.file_text);

                TextView tvDetail2 = (TextView)row.findViewById(R.id.txtDetail2);
                // Cleared because a recycled mail row may still show a folder name here.
                tvDetail2.setText("");

            }
            catch(Throwable e)
            {
                throw(e);
            }
        }
        // For a class that matches none of the binding branches, the generic row is returned with
        // whatever content it already held.
        return row;
    }
}

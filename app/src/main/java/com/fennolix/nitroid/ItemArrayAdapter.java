/*
 * Renders a ListView of ObjectRef items that can be emails, events, contacts, tasks or notes,
 * choosing the row layout from each item's ObjectType (1 email, 2 event, 3 contact, 4 task, 5
 * note). getView asks getCursorForObjectType for that item's database row, passes the cursor to
 * the matching bind method, and closes the cursor as soon as binding returns. Each bind method
 * inflates a row when none is recycled, caches child views in a holder stored as the view tag, and
 * resets every visible part so a reused row keeps nothing from its last item. Email rows share
 * selection state with the parent fragment through its static mSelectionIDs table, contact photos
 * load on mAsyncTaskThreadPool, and the ViewAdapter methods pass through to the wrapped ListView.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.calendar.DayView;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.EventAgendaList;
import com.fennolix.nitroid.helpers.ObjectRef;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.contact.helper.SYMCircularContactView;
import com.fennolix.nitroid.sym.contact.helper.SYMContactHelper;
import com.fennolix.nitroid.sym.email.SYMEmailConversationListFragment;
import com.fennolix.nitroid.sym.email.SYMEmailListFragment;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;
import com.fennolix.nitroid.sym.email.SymEmailViewHolder;
import com.fennolix.nitroid.sym.notes.SYMNotesViewActivity;
import com.fennolix.nitroid.sym.task.SYMTasksViewActivity;
import com.fennolix.nitroid.sym.utiity.SYMFlipAnimation;
import com.fennolix.nitroid.sym.utiity.SYMShowContactImageTask;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMMenuDirections;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenu;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenuLayout;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenuListView;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenuView;
import com.fennolix.nitroid.sym.utiity.swipemenu.ViewAdapter;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCategoryView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.AsyncTaskEx;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.AsyncTaskThreadPool;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.ImageCache;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class ItemArrayAdapter extends ArrayAdapter<ObjectRef> implements ViewAdapter
{

    /**
     * Column order matters: bindNoteFields reads by index, with 0 _id, 1 Title, 3 LastUpdate and 4
     * CatIDs. Inserting or reordering a name here shifts those indexes, and the binder then reads
     * the wrong columns without any error.
     */
    public static String[] noteprojection =
            {
                    "_id", "Title", "Body", "LastUpdate", "CatIDs", "NoteID"
            };

    /**
     * Email row columns by index, as read in bindEmailFields: 0 _id, 1 Subject, 2 StrFrom, 3
     * ReceivedOn, 4 IsSeen, 5 AttachmentCount, 6 MessageType, 7 Importance, 8 IsSentItem, 9 StrTo,
     * 11 FlagStatus, 12 IsReplied, 13 IsForwarded, 14 MessageFlags, 15 EmailColor, 16 IRMFlags, 17
     * CatIDs and 18 Summary. Index 10 is fetched but never read by the binder. Any change to this
     * order must be matched in both email projections and in the binder.
     */
    public static String[] emailprojection =
            {"_id", "Subject", "StrFrom", "ReceivedOn", "IsSeen",
                    "AttachmentCount", "MessageType", "Importance", "IsSentItem",
                    "StrTo", "TruncatedBodySize", "FlagStatus", "IsReplied",
                    "IsForwarded", "MessageFlags", "EmailColor", "IRMFlags",
                    "CatIDs", "Summary"};
    /**
     * Same first 18 columns as emailprojection, so indexes 0 to 17 mean the same thing in both.
     * Index 18 (Summary) is absent, which is why bindEmailFields reads it inside a try block and,
     * when the read fails, leaves the summary null and hides it.
     */
    public static String[] emailprojection_nosummary =
            {"_id", "Subject", "StrFrom", "ReceivedOn", "IsSeen",
                    "AttachmentCount", "MessageType", "Importance", "IsSentItem",
                    "StrTo", "TruncatedBodySize", "FlagStatus", "IsReplied",
                    "IsForwarded", "MessageFlags", "EmailColor", "IRMFlags",
                    "CatIDs"};

    /**
     * Task columns by index, as read in bindTaskFields: 0 _id, 1 Subject, 2 Body, 3 DueDate, 4
     * IsComplete, 5 Importance, 6 CatIDs, 7 ReminderStatus and 8 ReminderAt.
     */
    public static String[] taskprojection =
            {"_id", "Subject", "Body", "DueDate", "IsComplete",
                    "Importance", "CatIDs", "ReminderStatus", "ReminderAt"};


    /**
     * Event columns by index: 0 _id, 1 Subject, 2 CatIDs, 3 StartDateTime, 4 DurationMins, 5
     * EndDateTime, 6 Location, 7 ReminderAt, 8 ReminderStatus, 9 FBStatus and 10 IsAllDay. The
     * two-argument bindEventFields reads these positions directly, and the three-argument one
     * hands the whole row to Event.loadFromRow.
     */
    public static String[] eventprojection =
            {"_id", "Subject", "CatIDs", "StartDateTime",
                    "DurationMins", "EndDateTime",
                    "Location", "ReminderAt", "ReminderStatus",
                    "FBStatus", "IsAllDay"};

    /**
     * Contact columns by index, as read in bindContactFields: 0 _id, 1 FullName, 2 to 4 the work,
     * mobile and home phones, 5 to 7 the three emails, 8 Organization, 9 CatIDs, 10 Photo (a
     * blob), 11 ContactID, 12 FirstName and 13 LastName.
     */
    public static String[] contactprojection =
            {"_id", "FullName", "WPhone", "MPhone",
                    "HPhone", "Email1", "Email2", "Email3",
                    "Organization",
                    "CatIDs", "Photo", "ContactID",
                    "FirstName", "LastName"
            };


    /**
     * Keeps every display flag at its field default: no selectors, no summary and no highlighting.
     * It also reads the contact icon dimension in pixels, which bindContactFields uses as the
     * decode size and the square thumbnail size for contact photos.
     */
    public ItemArrayAdapter(Activity parentAct, int tvresource, ArrayList<ObjectRef> items, ListView listView)
    {
        super(parentAct, tvresource, items);
        parentActivity = parentAct;
        mDataBase = BaseServiceProvider.getDatabase(parentActivity, true);
        mListView = listView;

        CONTACT_PHOTO_IMAGE_SIZE = parentActivity.getResources().getDimensionPixelSize(R.dimen.sym_contact_icon_size);

    }

    /**
     * Used for inflating rows, reading resources and looking up themed colours and drawables in
     * every binder.
     */
    Activity parentActivity = null;
    /**
     * The five flags below are set only by the second constructor. getView passes them through to
     * bindEmailFields, and only email rows use them.
     */
    boolean bHighlightSender = false;
    boolean bHighlightUnread = false;
    boolean bShowSelectors = false;
    boolean bCheckBoxOnRightSide = false;
    boolean bShowSummary = false;
    boolean bShowSelectorAsCircle = true;
    /**
     * Line count for the email summary TextView. It is applied in initializeViewHolder only when
     * bShowSummary is set.
     */
    int showSummayMaxLine = 1;

    /**
     * Constructor for email lists. Besides the flags passed in, it reads the user's choices for a
     * circular selector and for how many summary lines to show.
     */
    public ItemArrayAdapter(Activity parentAct, int tvresource, ArrayList<ObjectRef> items, boolean bSummary, boolean bSelectors,
                            boolean bRightSideCheckBox, boolean highSender, boolean bhighlightunread, ListView listView)
    {
        super(parentAct, tvresource, items);
        parentActivity = parentAct;
        bHighlightSender = highSender;
        bShowSelectors = bSelectors;
        bShowSelectorAsCircle = SYMUtils.isEmailSelectorAsCircle(parentAct);
        bHighlightUnread = bhighlightunread;
        bShowSummary = bSummary;
        // The stored summary line count is clamped to 1 through 2, so a value of 0 becomes 1 and a
        // value of 5 becomes 2. When bSummary is false the field keeps its default of 1.
        if(bShowSummary) {
            showSummayMaxLine = SYMUtils.fetchShowEmailSummaryMaxLines(parentAct);
            if(showSummayMaxLine <= 0){
                showSummayMaxLine = 1;
            }else if(showSummayMaxLine > 2){
                showSummayMaxLine = 2;
            }
        }

        bCheckBoxOnRightSide = bRightSideCheckBox;
        mDataBase = BaseServiceProvider.getDatabase(parentActivity, true);
        mListView = listView;
    }

    /**
     * Database handle used by the binders for direct lookups (Note.getNoteForID,
     * Contact.getContactForID) in addition to the content-URI query that getView makes.
     */
    SQLiteDatabase mDataBase = null;
    /**
     * Must be non-null: getContext and every ViewAdapter method dereference it, and the binders
     * cast getContext() to a specific activity type.
     */
    private ListView mListView = null;
    /**
     * Runs the contact photo decode tasks that bindContactFields queues. It is one pool shared by
     * all rows of this adapter.
     */
    public final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1,2, 10);
    /**
     * Compared with each email's _id to exempt that row from the unread-highlight colours. While
     * it stays -1, no real row matches it, so every unread row can be highlighted.
     */
    protected long iSelectedID = -1;
    /**
     * Decides which fragment's static selection table setSelections reads and which fragment the
     * email checkbox listeners call. While it is null, no email row counts as selected and clicks
     * toggle nothing.
     */
    SYMBaseFragment mParentFragment;

    public void setParentFragment(SYMBaseFragment parentFragment){
        mParentFragment = parentFragment;
    }

    /**
     * Produces one row. It looks up the item's database row, binds it with the binder for its
     * ObjectType and always closes the cursor afterwards. For an ObjectType outside 1 to 5 the
     * recycled convertView is returned untouched, and an exception in a binder is logged while the
     * row built so far is still returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ObjectRef item = getItem(position);
        try
        {
            // Returns null when the item has no ObjectID, when no row matches, or when the query
            // throws. Each binder turns a null cursor into an empty placeholder View, except the
            // contact binder, which can fall back to item.Object.
            Cursor crs = getCursorForObjectType(parentActivity, item, bShowSummary);
            try
            {
                if (item.ObjectType == 1)
                {
                    // The parentFragment argument is passed as null here. The email click
                    // listeners and setSelections rely on the mParentFragment field instead.
                    row = bindEmailFields(null, row, crs, bShowSummary, bShowSelectors, bCheckBoxOnRightSide, bHighlightSender, bHighlightUnread, parent);
                }
                else if (item.ObjectType == 4)
                {
                    row = bindTaskFields(row, crs, parent);
                }
                else if (item.ObjectType == 2)
                {
                    row = bindEventFields(row, crs, parent);
                }
                else if (item.ObjectType == 3)
                {
                    // Contacts can render without a database row: when the query finds nothing,
                    // the ObjectRef's own Object (a Contact, if it is one) is bound instead. A
                    // value that is neither a Cursor nor a Contact leaves the row with an empty
                    // name.
                    row = bindContactFields(row, (crs != null) ? crs : item.Object, position, parent);
                }
                else if (item.ObjectType == 5)
                {
                    row = bindNoteFields(row, crs, parent);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                CallLogger.Log("Exception :" + e.getMessage());
            }
            finally
            {
                // The cursor is closed right after binding, so no binder may keep it for later
                // work. bindContactFields copies the photo bytes into a final local before queuing
                // its async task for this reason.
                if (crs != null)
                {
                    crs.deactivate();
                    crs.close();
                }
            }
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }

        return row;
    }


    /**
     * Caches the note row's child views. The id is stored in mTag but is not read back anywhere in
     * this adapter.
     */
    private NotesViewHolder initializeNotesViewHolder(View view, long id)
    {
        NotesViewHolder viewHolder = new NotesViewHolder();

        viewHolder.mSubject = (SYMRobotoTextView) view.findViewById(R.id.Subject);
        viewHolder.mSubSubject = (SYMRobotoTextView) view.findViewById(R.id.SubSubject);
        viewHolder.mDueDate = (SYMRobotoTextView) view.findViewById(R.id.DueDate);
        viewHolder.mCategoryView = (LinearLayout) view.findViewById(R.id.categoryView);

        viewHolder.mTag = id;

        return viewHolder;

    }

    /**
     * Inflates noterow against the parent without attaching it and tags it with a fresh holder. A
     * null cursor gives the holder an id of -1.
     */
    private View newNotesView(Context context, Cursor cursor, ViewGroup parent)
    {
        View contentView = StoopidHelpers.inflateWithCatch(parentActivity, R.layout.noterow, parent, false);

        long id = (cursor != null) ? cursor.getLong(0) : -1;

        NotesViewHolder viewHolder = initializeNotesViewHolder(contentView, id);
        View view = contentView;
        view.setTag(viewHolder);

        return view;
    }

    /**
     * Fills a note row. The preview text comes from the Note object's Body when that is non-blank,
     * otherwise from the decrypted Title column. The first non-blank line goes into the subject,
     * the next into the sub-subject, and the LastUpdate column supplies the date text.
     */
    private View bindNoteFields(View view, Cursor cursor, ViewGroup parent)
    {
        if (view == null)
        {
            view = newNotesView(parentActivity, cursor, parent);
        }

        // With no cursor, even a freshly inflated or recycled row is replaced by an empty View, so
        // a note that cannot be found shows as a blank entry.
        if ((view != null) && (cursor != null))
        {
            NotesViewHolder viewHolder = (NotesViewHolder) view.getTag();
            int id = cursor.getInt(0);
            if (viewHolder == null)
            {
                viewHolder = initializeNotesViewHolder(view, id);
                view.setTag(viewHolder);
            }

            // Column 3 of noteprojection is LastUpdate, shown in the due-date field. A value of 0
            // or less leaves the field empty.
            long due = cursor.getLong(3);
            String sCats = cursor.getString(4);

            {
                String str = "";
                if (due > 0)
                    str = SYMUtils.getDateString(due);

                viewHolder.mDueDate.setText(str);
            }

            Note note = null;
            {
                String str = "";
                try
                {
                    // This lookup goes through mDataBase by _id, separately from the cursor. Any
                    // failure is swallowed and note stays null, which also turns off the selection
                    // highlight below.
                    note = Note.getNoteForID(mDataBase,id);
                    if(note != null && note.Body != null)
                    {
                       str = note.Body;
                    }
                }catch (Exception e){
                    // Ignore Exception
                }

                // The Body text is used as returned by Note.getNoteForID, while the Title fallback
                // passes through SecurityConfig.decrypt. A null title becomes an empty string
                // first, so decrypt is never given null here.
                if (str == null || str.trim().length() <= 0)
                {
                    str = cursor.getString(1);
                    if (str == null)
                        str = "";
                    str = SecurityConfig.decrypt(str);
                }

                {
                    // Both lines are cleared and the second one is hidden first, so a reused row
                    // never shows a previous note's text when this note has less.
                    viewHolder.mSubject.setText("");
                    viewHolder.mSubSubject.setText("");

                    viewHolder.mSubSubject.setVisibility(View.GONE);

                    if (str != null && str.trim().length() > 0)
                    {
                        // Blank lines are skipped. For example, "\n  Shopping\n\nmilk\neggs" puts
                        // "Shopping" in the subject, shows "milk" as the sub-subject, stops the
                        // loop and ignores "eggs".
                        String[] tokens = str.split("\n");
                        if (tokens != null)
                        {
                            boolean isFirstLineSet = false;
                            for (String token:tokens)
                            {
                                if (token != null && token.trim().length() > 0)
                                {
                                    if (isFirstLineSet)
                                    {
                                        viewHolder.mSubSubject.setText(token.trim());
                                        viewHolder.mSubSubject.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    else
                                    {
                                        viewHolder.mSubject.setText(token.trim());
                                        isFirstLineSet = true;
                                    }
                                }
                            }

                        }
                    }

                }
            }


            {

                // The category strip is emptied and hidden before anything is added, because a
                // recycled row may still hold chips from its last note.
                LinearLayout categoryViewLayout = viewHolder.mCategoryView;
                categoryViewLayout.setVisibility(View.GONE);
                categoryViewLayout.removeAllViews();

                ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();

                if (sCats != null && sCats.trim().length() > 0)
                {
                    // getTop3Categories receives the empty list as its second argument and its
                    // return value replaces it. A null return simply leaves the strip hidden.
                    categories = CategoryManager.getTop3Categories(sCats, categories);
                }

                if (categories != null && categories.size() > 0)
                {
                    SYMCategoryView categoryView = new SYMCategoryView(parentActivity, categories);
                    categoryViewLayout.addView(categoryView);
                    categoryViewLayout.setVisibility(View.VISIBLE);
                }
            }

            View baseContentView = view.findViewById(R.id.sym_mail_list_item);
            // getContext() returns the ListView's context, so a note list must sit in a
            // SYMNotesViewActivity or this cast throws. getSelectedNoteId() must not return null,
            // because equals is called on it.
            if(note != null && ((SYMNotesViewActivity)getContext()).getSelectedNoteId().equals(note.NoteID))
            {
                UIHelpers.setThemedViewBackground(parentActivity, baseContentView, R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
            }
            else
            {
                UIHelpers.setThemedViewBackground(parentActivity,baseContentView,R.attr.TaskRowResource, -1);
            }
            cursor.getLong(0);
        }
        else
        {
            view = new View(parentActivity);
        }
        return view;
    }

    /**
     * Looks up the single database row for obj by its ObjectID, with the column set and id column
     * chosen by ObjectType. It returns the cursor already moved to its first row, or null. The
     * caller owns a non-null result and must close it.
     */
    public static Cursor getCursorForObjectType(Activity act, ObjectRef obj, boolean bShowSummary)
    {
        Cursor crs = null;
        if (obj.ObjectID != null)
        {
            String query = null;
            Uri uri = null;
            String[] projection = null;
            // The id is bound as a selection argument rather than pasted into the query text, and
            // the same value fills the one placeholder in every query below.
            String[] args = {obj.ObjectID};
            try
            {
                switch (obj.ObjectType)
                {
                    case 1:
                        projection = emailprojection;
                        // Email rows leave out the Summary column unless summaries are shown. That
                        // is why bindEmailFields reads index 18 defensively.
                        if(!bShowSummary)
                            projection = emailprojection_nosummary;

                        query = "MessageID=?";
                        uri = EmailColumns.CONTENT_URI;
                        break;
                    case 4:
                        projection = taskprojection;
                        query = "TaskID=?";
                        uri = TaskColumns.CONTENT_URI;
                        break;
                    case 2:
                        projection = eventprojection;
                        query = "EventID=?";
                        uri = EventColumns.CONTENT_URI;
                        break;
                    case 3:
                        projection = contactprojection;
                        query = "ContactID=?";
                        uri = ContactColumns.CONTENT_URI;
                        break;
                    case 5:
                        projection = noteprojection;
                        query = "NoteID=?";
                        uri = NoteColumns.CONTENT_URI;
                        break;
                    // Any other type leaves uri, projection and query null. Whatever the platform
                    // query then does, an exception ends in the empty catch and the method returns
                    // null.
                    default:
                        break;
                }

                crs = StoopidHelpers.doPlatformQuery(act, uri, projection, query, args, null);

                if (crs != null)
                {
                    // An empty result is closed at once and reported as null, so callers see "no
                    // such row" and "query failed" the same way.
                    if (!crs.moveToFirst())
                    {
                        crs.deactivate();
                        crs.close();

                        crs = null;
                    }
                }

            }
            catch (Exception e)
            {
            }
        }

        return crs;
    }

    /**
     * Caches the child views of a task row. mTag holds the _id read when the holder was made and
     * is not read back anywhere in this adapter.
     */
    class TaskViewHolder
    {
        public SYMRobotoTextView mSubject = null;
        public SYMRobotoTextView mSummary = null;
        public SYMRobotoTextView mDueDate = null;
        public ImageView mReminder = null;
        public ImageView mTaskIcon = null;
        public LinearLayout mCategoryView = null;
        public RelativeLayout mTaskIconBg = null;
        public long mTag = -1;
    }

    /**
     * Looks up each view of a sym_taskrow layout once, so later binds of a reused row skip the
     * findViewById calls.
     */
    private TaskViewHolder initializeTaskViewHolder(View view, long id)
    {
        TaskViewHolder viewHolder = new TaskViewHolder();

        viewHolder.mSubject = (SYMRobotoTextView) view.findViewById(R.id.Subject);
        viewHolder.mDueDate = (SYMRobotoTextView) view.findViewById(R.id.DueDate);
        viewHolder.mSummary = (SYMRobotoTextView) view.findViewById(R.id.bodySummary);
        viewHolder.mReminder = (ImageView) view.findViewById(R.id.imgTaskReminder);
        viewHolder.mCategoryView = (LinearLayout) view.findViewById(R.id.categoryView);
        viewHolder.mTaskIconBg = (RelativeLayout) view.findViewById(R.id.mainIconBgLayout);
        viewHolder.mTaskIcon = (ImageView) view.findViewById(R.id.taskIcon);
        viewHolder.mTag = id;

        return viewHolder;

    }

    /**
     * Inflates sym_taskrow without attaching it to the parent and tags it with its holder. A null
     * cursor gives the holder an id of -1.
     */
    private View newTaskView(Context context, Cursor cursor, ViewGroup parent)
    {
        View contentView = StoopidHelpers.inflateWithCatch(parentActivity, R.layout.sym_taskrow, parent, false);

        long id = (cursor != null) ? cursor.getLong(0) : -1;

        TaskViewHolder viewHolder = initializeTaskViewHolder(contentView, id);
        View view = contentView;
        view.setTag(viewHolder);

        return view;

    }

    /**
     * Fills a task row: reminder bell, due date and its colour, the subject with a colour chosen
     * by completion, importance and overdue state, category chips, a shortened body preview, the
     * swipe action label and the selection background.
     */
    private View bindTaskFields(View view, Cursor cursor, ViewGroup parent)
    {
        if (view == null)
        {
            view = newTaskView(parentActivity, cursor, parent);
        }
        if ((view != null) && (cursor != null))
        {
            TaskViewHolder viewHolder = (TaskViewHolder) view.getTag();
            long id = cursor.getLong(0);
            if (viewHolder == null)
            {
                viewHolder = initializeTaskViewHolder(view, id);
                view.setTag(viewHolder);
            }


            long due = cursor.getLong(3);
            int importance = cursor.getInt(5);
            // Task.isOverDue receives the raw DueDate value, and its result colours both the due
            // date and, for unfinished tasks, the subject.
            boolean bOverdue = Task.isOverDue(due);
            int isComplete = cursor.getInt(4);
            String sCats = cursor.getString(6);

            boolean isReminderSet = false;

            {
                // The bell shows only when ReminderStatus is above 0 and ReminderAt is above 0.
                // For example, status 1 with ReminderAt 0 leaves the bell hidden.
                int reminderStatus = cursor.getInt(7);

                if (reminderStatus > 0)
                {
                    long reminderAt = cursor.getLong(8);

                    if (reminderAt > 0)
                        isReminderSet = true;
                    else
                        isReminderSet = false;
                }
            }

            {
                viewHolder.mReminder.setVisibility(isReminderSet ? View.VISIBLE : View.GONE);
            }

            {
                // An overdue date is shown in red. Otherwise the themed task date colour is used,
                // with sym_grey as the fallback.
                viewHolder.mDueDate.setTextColor(bOverdue ? parentActivity.getResources().getColor(R.color.red) : UIHelpers.getThemedColor(parentActivity, R.attr.SymTaskListDateColor_Default, parentActivity.getResources().getColor(R.color.sym_grey)));

                String str = "";
                if (due > 0)
                    str = SYMUtils.getDateString(due);

                viewHolder.mDueDate.setText(str);
            }

            {
                String str = cursor.getString(1);
                if (str == null)
                    str = "";

                SYMRobotoTextView tv = viewHolder.mSubject;
                str = SecurityConfig.decrypt(str);
                tv.setText(str);

                // A completed task always uses the default subject colour and the complete icon
                // and drops the ring background, even when it is overdue.
                if (isComplete > 0)
                {
                    tv.setTextColor(UIHelpers.getThemedColor(parentActivity,R.attr.SYMTaskListItemSubjectDefaultColor,Color.BLACK));
                    viewHolder.mTaskIcon.setImageResource(UIHelpers.getThemedResource(parentActivity,R.attr.SymTaskCompleteIcon, R.drawable.icon_task_complete));
                    viewHolder.mTaskIconBg.setBackground(null);
                }
                else
                {
                    viewHolder.mTaskIcon.setImageResource(UIHelpers.getThemedResource(parentActivity,R.attr.SymTaskStatusIcon, R.drawable.icon_task_status));
                    // Importance 0 gets the faded grey ring and the low-importance colour, 2 gets
                    // the red ring and the high-importance colour, and any other value, 1
                    // included, gets the plain grey ring and the default colour.
                    switch (importance)
                    {
                        case 0:
                            viewHolder.mTaskIconBg.setBackgroundResource(R.drawable.sym_bg_ring_medium_grey_alpha);
                            tv.setTextColor(UIHelpers.getThemedColor(parentActivity,R.attr.SYMTaskListItemSubjectLowImpColor,Color.BLACK));
                            break;

                        case 2:
                            viewHolder.mTaskIconBg.setBackgroundResource(R.drawable.sym_bg_ring_red);
                            tv.setTextColor(UIHelpers.getThemedColor(parentActivity,R.attr.SYMTaskListItemSubjectHighImpColor,Color.BLACK));
                            break;

                        default:
                            viewHolder.mTaskIconBg.setBackgroundResource(R.drawable.sym_bg_ring_medium_grey);
                            tv.setTextColor(UIHelpers.getThemedColor(parentActivity,R.attr.SYMTaskListItemSubjectDefaultColor,Color.BLACK));
                            break;
                    }

                    // Applied after the importance switch, so being overdue overrides the
                    // importance colour for any unfinished task.
                    if (bOverdue)
                    {
                        tv.setTextColor(UIHelpers.getThemedColor(parentActivity,R.attr.SYMTaskListItemSubjectOverDueColor,Color.BLACK));
                    }
                }
            }



            {

                LinearLayout categoryViewLayout = viewHolder.mCategoryView;
                categoryViewLayout.setVisibility(View.GONE);
                categoryViewLayout.removeAllViews();

                ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();

                if (sCats != null && sCats.trim().length() > 0)
                {
                    categories = CategoryManager.getTop3Categories(sCats, categories);
                }
                
                if (categories != null && categories.size() > 0)
                {
                    SYMCategoryView categoryView = new SYMCategoryView(parentActivity, categories);
                    categoryViewLayout.addView(categoryView);
                    categoryViewLayout.setVisibility(View.VISIBLE);
                }
            }

            {
                String str = cursor.getString(2);
                if (str == null)
                    str = "";

                SYMRobotoTextView tv = viewHolder.mSummary;
                str = SecurityConfig.decrypt(str);

                try
                {
                    // The body is cut to 100 characters only when it is longer than 102. For
                    // example, a 102-character body is kept whole while a 103-character one
                    // becomes its first 100 characters.
                    int iMaxLength = 100;
                    if (str.length() > (iMaxLength + 2))
                    {
                        str = str.substring(0, iMaxLength);
                    }
                }
                catch (Exception e)
                {

                }

                // The preview is trimmed and ends with one space, and an empty body becomes a
                // single space, so the summary view always receives at least one character.
                if (str != null && str.length() > 0)
                    tv.setText(str.trim() + " ");
                else
                    tv.setText(" ");
            }


            // The swipe menu button acts as a toggle: a completed task offers "Incomplete" with
            // the incomplete-action icon, and an open task offers "complete". The lookups are
            // null-checked because the row layout may not contain the menu.
            TextView btnRightMenuTitle = (TextView) view.findViewById(R.id.btnRightMenuTitle);
            if(btnRightMenuTitle != null){
                boolean isMarked = isComplete == 0 ? false : true;
                btnRightMenuTitle.setText(isMarked ? parentActivity.getResources().getString(R.string.Incomplete) : parentActivity.getResources().getString(R.string.complete));
                ImageView iconView = (ImageView) view.findViewById(R.id.btnRightMenuIcon);
                if(iconView != null){
                    iconView.setImageResource(isMarked ? R.drawable.icon_task_incomplete_action : R.drawable.icon_task_complete_action);
                }
            }


            View baseContentView = view.findViewById(R.id.sym_task_list_item);
            // getContext() must be a SYMTasksViewActivity here. The row whose _id equals that
            // activity's selected task id gets the selected background, and every other row gets
            // the normal themed one.
            if(((SYMTasksViewActivity) getContext()).getSelectedTaskId() == id)
            {
                UIHelpers.setThemedViewBackground(parentActivity, baseContentView, R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
            }
            else
            {
                UIHelpers.setThemedViewBackground(parentActivity,baseContentView,R.attr.TaskRowResource, -1);
            }
        }
        else
        {
            { view = new View(parentActivity); }
        }
        return view;

    }


    /**
     * Builds the email row holder and wires the selection listeners. The checkbox tags set here
     * are plain Integer ids, but both listeners cast the tag to Object[], so bindEmailFields must
     * replace the tags before any click arrives.
     */
    private SymEmailViewHolder initializeViewHolder(View view, int id)
    {
        SymEmailViewHolder viewHolder = new SymEmailViewHolder();

        viewHolder.mPhotoCatLayoutLeft = (RelativeLayout) view.findViewById(R.id.photoCatLayoutLeft);
        viewHolder.mPhotoCatLayoutRight = (RelativeLayout) view.findViewById(R.id.photoCatLayoutRight);

        viewHolder.mSubject = (SYMRobotoTextView) view.findViewById(R.id.subject);
        viewHolder.mFromWho = (SYMRobotoTextView) view.findViewById(R.id.EmailFromWho);
        viewHolder.mTimeStamp = (SYMRobotoTextView) view.findViewById(R.id.EmailTimeStamp);
        viewHolder.mSummary = (SYMRobotoTextView) view.findViewById(R.id.EmailBodySummary);
        // Multi-line summaries apply only when the adapter was built with summaries on. The line
        // count comes from the constructor's clamped value.
        if(bShowSummary){
            viewHolder.mSummary.setSingleLine(false);
            viewHolder.mSummary.setMaxLines(showSummayMaxLine);
        }

        viewHolder.mAttachment = (ImageView) view.findViewById(R.id.attachment);
        viewHolder.mFlag = (ImageView) view.findViewById(R.id.flag);
        viewHolder.mPriority = (ImageView) view.findViewById(R.id.priority);
        viewHolder.mCalendar = (ImageView) view.findViewById(R.id.calendar);
        viewHolder.mEncrypted = (ImageView) view.findViewById(R.id.encryption);
        viewHolder.mForward = (ImageView) view.findViewById(R.id.forward);
        viewHolder.mReplied = (ImageView) view.findViewById(R.id.replied);
        viewHolder.mSignature = (ImageView) view.findViewById(R.id.signature);
        viewHolder.mTask = (ImageView) view.findViewById(R.id.task);
        viewHolder.mConversationCount = (SYMRobotoTextView) view.findViewById(R.id.conversationsCountView);
        viewHolder.mConversationIcon = (ImageView) view.findViewById(R.id.hasConversationView);
        viewHolder.mCategoryViewLeft = (LinearLayout) view.findViewById(R.id.categoryViewLeft);
        viewHolder.mCategoryViewRight = (LinearLayout) view.findViewById(R.id.categoryViewRight);
        viewHolder.mCategoryLayout = (LinearLayout) view.findViewById(R.id.categoryView);

        viewHolder.mPhotoLeft = (ImageView) view.findViewById(R.id.photoImgBtnLeft);
        viewHolder.mPhotoRight = (ImageView) view.findViewById(R.id.photoImgBtnRight);

        viewHolder.mCheckImgLeft = (RelativeLayout)view.findViewById(R.id.checkImgBtnLeft);
        viewHolder.mCheckImgRight = (RelativeLayout)view.findViewById(R.id.checkImgBtnRight);

        viewHolder.mContactInitialsLeft = (SYMRobotoTextView)view.findViewById(R.id.contactInitialsViewLeft);
        viewHolder.mContactInitialsRight = (SYMRobotoTextView)view.findViewById(R.id.contactInitialsViewRight);

        viewHolder.mCheckBoxSelectorLeft = (ImageView)view.findViewById(R.id.chkBoxLeft);
        viewHolder.mCheckBoxSelectorLeft.setTag(id);

        viewHolder.mCheckBoxSelectorRight = (ImageView)view.findViewById(R.id.chkBoxRight);
        viewHolder.mCheckBoxSelectorRight.setTag(id);

        viewHolder.mCheckImgLeft.setTag(id);
        viewHolder.mCheckImgRight.setTag(id);

        viewHolder.mTag = id;

        viewHolder.mPhotoLayoutLeft = (RelativeLayout) view.findViewById(R.id.photoLayoutLeft);
        viewHolder.mPhotoLayoutRight = (RelativeLayout) view.findViewById(R.id.photoLayoutRight);
        viewHolder.mPhotoCheckBoxLayoutLeft = (RelativeLayout) view.findViewById(R.id.photoCheckBoxLayoutLeft);
        viewHolder.mPhotoCheckBoxLayoutRight= (RelativeLayout) view.findViewById(R.id.photoCheckBoxLayoutRight);

        // Shared by both photo or checkbox layouts and both square checkboxes. It toggles the row
        // id in whichever email fragment is the parent, redraws just this row through
        // updateSelection if the toggle reports true, and then always asks the fragment to start
        // multi-select.
        View.OnClickListener photoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Object[] photoTag = (Object[]) v.getTag();
                // photoTag[0] is the row _id and photoTag[1] is the row's root view, both set by
                // bindEmailFields when it binds the row.
                Integer id = (Integer) photoTag[0];
                boolean status = true;

                if(mParentFragment instanceof SYMEmailListFragment){
                    status = ((SYMEmailListFragment) mParentFragment).toggleSelectedID(id);
                }else if(mParentFragment instanceof SYMEmailConversationListFragment){
                    status = ((SYMEmailConversationListFragment) mParentFragment).toggleSelectedID(id);
                }
                if(status){
                    updateSelection((View) photoTag[1], id);
                }


                if(mParentFragment instanceof SYMEmailListFragment){
                    ((SYMEmailListFragment) mParentFragment).startEmailMultiselect();
                }else if(mParentFragment instanceof SYMEmailConversationListFragment){
                    ((SYMEmailConversationListFragment) mParentFragment).startEmailMultiselect();
                }
            }
        };

        viewHolder.mPhotoCheckBoxLayoutLeft.setOnClickListener(photoClickListener);
        viewHolder.mPhotoCheckBoxLayoutRight.setOnClickListener(photoClickListener);
        viewHolder.mCheckBoxSelectorLeft.setOnClickListener(photoClickListener);
        viewHolder.mCheckBoxSelectorRight.setOnClickListener(photoClickListener);

        // A long press on a selector marks the fragment as long-clicked and selects every item.
        // Returning true consumes the event, so the normal click toggle does not also run.
        View.OnLongClickListener photoLongclickLstener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Object[] photoTag = (Object[]) v.getTag();
                setSelections((Integer) photoTag[0]);

                if(mParentFragment instanceof SYMEmailListFragment){
                    ((SYMEmailListFragment) mParentFragment).bAdapterViewLongclicked = true;
                    ((SYMEmailListFragment) mParentFragment).selectAll();
                }else if(mParentFragment instanceof SYMEmailConversationListFragment){
                    ((SYMEmailConversationListFragment) mParentFragment).bAdapterViewLongclicked = true;
                    ((SYMEmailConversationListFragment) mParentFragment).selectAll();
                }
                return true;
            }
        };

        viewHolder.mPhotoCheckBoxLayoutLeft.setOnLongClickListener(photoLongclickLstener);
        viewHolder.mPhotoCheckBoxLayoutRight.setOnLongClickListener(photoLongclickLstener);
        viewHolder.mCheckBoxSelectorLeft.setOnLongClickListener(photoLongclickLstener);
        viewHolder.mCheckBoxSelectorRight.setOnLongClickListener(photoLongclickLstener);

        return viewHolder;
    }

    /**
     * Pixel size for contact photo decoding and thumbnails. Only the first constructor assigns it.
     */
    private int CONTACT_PHOTO_IMAGE_SIZE;

    /**
     * Inflates an email row and builds its holder. A null cursor returns null, and bindEmailFields
     * then falls back to an empty View.
     */
    View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = null;
        if (cursor == null)
        {
            return null;
        }
        else
        {
            view = StoopidHelpers.inflateWithCatch(parentActivity, R.layout.sym_email_list_row, parent, false);
        }

        int id = cursor.getInt(0);

        SymEmailViewHolder viewHolder = initializeViewHolder(view, id);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Fills an email row from an emailprojection cursor. It shows or hides the selector columns,
     * writes subject and sender (swapped when bHighlightSender), sets the read or unread style,
     * status icons and categories, starts an initials or photo lookup for the sender, shows an
     * optional summary, and picks the background from the checked, selected, read or unread state.
     */
    View bindEmailFields(SYMBaseFragment parentFragment, View view, Cursor cursor, boolean bShowSummary, boolean bSelector, boolean bCheckBoxOnRightSide, boolean bHighlightSender, boolean bHighlightUnread, ViewGroup parent)
    {
        if (view == null)
        {
            view = newView(parentActivity, cursor, parent);
        }

        if ((view != null) && (cursor != null))
        {
            SymEmailViewHolder viewHolder = (SymEmailViewHolder) view.getTag();
            if (viewHolder == null)
            {
                viewHolder = initializeViewHolder(view, cursor.getInt(0));
                view.setTag(viewHolder);
            }

            // The holder's id is refreshed on every bind because a recycled row's holder still
            // carries the id of the email it last showed.
            int itemId = cursor.getInt(0);
            viewHolder.mTag = itemId;

            // With selectors on, only the column on the chosen side is visible. Inside that
            // column, a circular selector shows the photo and checkbox layout and a square
            // selector shows the checkbox image instead. With selectors off, both columns are
            // hidden.
            if(bSelector)
            {
                if(bCheckBoxOnRightSide)
                {
                    viewHolder.mPhotoCatLayoutLeft.setVisibility(View.GONE);
                    viewHolder.mPhotoCatLayoutRight.setVisibility(View.VISIBLE);
                    if(bShowSelectorAsCircle)
                    {
                        viewHolder.mPhotoCheckBoxLayoutRight.setVisibility(View.VISIBLE);
                        viewHolder.mCheckBoxSelectorRight.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.mPhotoCheckBoxLayoutRight.setVisibility(View.GONE);
                        viewHolder.mCheckBoxSelectorRight.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    viewHolder.mPhotoCatLayoutLeft.setVisibility(View.VISIBLE);
                    viewHolder.mPhotoCatLayoutRight.setVisibility(View.GONE);
                    if(bShowSelectorAsCircle)
                    {
                        viewHolder.mPhotoCheckBoxLayoutLeft.setVisibility(View.VISIBLE);
                        viewHolder.mCheckBoxSelectorLeft.setVisibility(View.GONE);

                    }
                    else
                    {
                        viewHolder.mPhotoCheckBoxLayoutLeft.setVisibility(View.GONE);
                        viewHolder.mCheckBoxSelectorLeft.setVisibility(View.VISIBLE);
                    }
                }
            }
            else
            {
                viewHolder.mPhotoCatLayoutLeft.setVisibility(View.GONE);
                viewHolder.mPhotoCatLayoutRight.setVisibility(View.GONE);
            }

            // These Object[] {id, row} tags are what the click and long-click listeners and the
            // later setSelections lookup read. They must be set before the row is shown.
            // Clickability follows disableClick and enableClick.
            viewHolder.mCheckBoxSelectorRight.setClickable(isClickable);
            viewHolder.mCheckBoxSelectorRight.setTag(new Object[]{cursor.getInt(0),view});
            viewHolder.mCheckBoxSelectorLeft.setClickable(isClickable);
            viewHolder.mCheckBoxSelectorLeft.setTag(new Object[]{cursor.getInt(0),view});
            viewHolder.mPhotoCheckBoxLayoutLeft.setClickable(isClickable);
            viewHolder.mPhotoCheckBoxLayoutLeft.setTag(new Object[]{itemId, view});
            viewHolder.mPhotoCheckBoxLayoutRight.setClickable(isClickable);
            viewHolder.mPhotoCheckBoxLayoutRight.setTag(new Object[]{itemId, view});

            // MessageFlags (index 14) and IRMFlags (index 16) drive the protection icons and
            // decide whether a summary may be shown.
            int messageFlags = cursor.getInt(14);
            long IRMFlags = 0;
            try
            {
                // If IRMFlags cannot be read, it stays 0, so the row is treated as not
                // IRM-protected.
                IRMFlags = cursor.getLong(16);
            }
            catch (Exception e)
            {
            }

            {
                SYMRobotoTextView tv = viewHolder.mSubject;
                String sSub = cursor.getString(1);
                // With bHighlightSender the subject goes into the sender view, and further down
                // the sender goes into the subject view, so the two text fields swap roles.
                if (bHighlightSender)
                    tv = viewHolder.mFromWho;

                if (sSub != null)
                    tv.setText(SecurityConfig.decrypt(sSub));
                else
                    tv.setText("");
            }

            /*
             * Set Category.
             */
            final int iSeen = cursor.getInt(4);
            // tv stays the subject view whichever way the text was swapped, so the bold weight and
            // colour below always land on the subject view.
            SYMRobotoTextView tv = viewHolder.mSubject;
            final String CatIDs = cursor.getString(17);
            viewHolder.mCategoryViewLeft.removeAllViews();
            viewHolder.mCategoryViewLeft.setVisibility(View.GONE);
            viewHolder.mCategoryViewRight.removeAllViews();
            viewHolder.mCategoryViewRight.setVisibility(View.GONE);
            viewHolder.mCategoryLayout.removeAllViews();
            viewHolder.mCategoryLayout.setVisibility(View.GONE);

            // All three category containers are emptied and hidden first. Only the middle
            // container is filled, with style 1.
            if(CatIDs  != null && CatIDs.length() > 0)
            {
                ArrayList<CategoryInfo> categories = CategoryManager.getTop3Categories(CatIDs, null);
                if(categories != null && categories.size() >0)
                {
                    viewHolder.mCategoryLayout.setVisibility(View.VISIBLE);
                    SYMCategoryView categoryView = new SYMCategoryView(parentActivity, categories);
                    categoryView.setStyle((byte) 1);
                    viewHolder.mCategoryLayout.addView(categoryView);
                }
            }


            final long iid = cursor.getLong(0);

            // Any non-zero IsSeen counts as read, and the swipe menu then offers "Unmark". An
            // unread email offers "Mark".
            boolean isMarked = iSeen == 0 ? false : true;
            TextView btnRightMenuTitle = (TextView) view.findViewById(R.id.btnRightMenuTitle);
            if(btnRightMenuTitle != null){
                btnRightMenuTitle.setText(isMarked ? parentActivity.getResources().getString(R.string.Unmark) : parentActivity.getResources().getString(R.string.Mark));
            }

            // Unread rows get bold subject and time text and the unread colour set, and read rows
            // get normal weight and the read colours. Both branches set every text colour, so
            // nothing carries over from a recycled row.
            if (iSeen == 0)
            {
                viewHolder.mTimeStamp.setTypeface(viewHolder.mTimeStamp.mTypeFace, Typeface.BOLD);
                tv.setTypeface(tv.mTypeFace, Typeface.BOLD);

                UIHelpers.setThemedSYMRobotoTextColor(parentActivity,tv, R.attr.SYMEmailLine1Color_default, Color.BLACK);


                UIHelpers.setThemedSYMRobotoTextColor(parentActivity,viewHolder.mSummary, R.attr.EmailDescColor_UnRead, Color.BLACK);
                UIHelpers.setThemedSYMRobotoTextColor(parentActivity,viewHolder.mTimeStamp, R.attr.EmailTimeColor_UnRead, parentActivity.getResources().getColor(R.color.email_time));
                UIHelpers.setThemedSYMRobotoTextColor(parentActivity,viewHolder.mFromWho, R.attr.EmailFromColor_UnRead, Color.BLACK);

                // The extra unread highlight applies only when bHighlightUnread is on and this row
                // is not iSelectedID. It replaces the themed summary, sender and time colours with
                // fixed grey and email_time.
                if (iid != iSelectedID)
                {
                    if (bHighlightUnread)
                    {
                        UIHelpers.setThemedSYMRobotoTextColor(parentActivity,tv, R.attr.SYMEmailHighlightUnread, Color.BLACK);
                        viewHolder.mSummary.setTextColor(Color.GRAY);
                        viewHolder.mFromWho.setTextColor(Color.GRAY);
                        viewHolder.mTimeStamp.setTextColor(parentActivity.getResources().getColor(R.color.email_time));
                    }
                }
            }
            else
            {
                viewHolder.mTimeStamp.setTypeface(viewHolder.mTimeStamp.mTypeFace, Typeface.NORMAL);
                tv.setTypeface(tv.mTypeFace, Typeface.NORMAL);
                UIHelpers.setThemedSYMRobotoTextColor(parentActivity,tv, R.attr.SYMEmailLine1Color_read, Color.BLACK);

                UIHelpers.setThemedSYMRobotoTextColor(parentActivity,viewHolder.mSummary, R.attr.EmailDescColor_Read, Color.BLACK);
                UIHelpers.setThemedSYMRobotoTextColor(parentActivity,viewHolder.mTimeStamp, R.attr.EmailTimeColor_Read, parentActivity.getResources().getColor(R.color.text_gray));
                UIHelpers.setThemedSYMRobotoTextColor(parentActivity,viewHolder.mFromWho, R.attr.EmailFromColor_Read, Color.BLACK);
            }

            {
                // A non-zero EmailColor overrides the subject colour. It runs after the read and
                // unread styling so that it wins.
                int iColor = cursor.getInt(15);

                if (iColor != 0)
                {
                    tv.setTextColor(iColor);
                }
            }

            {
                viewHolder.mAttachment.setVisibility(View.GONE);
                if (cursor.getInt(5) > 0)
                {
                    viewHolder.mAttachment.setVisibility(View.VISIBLE);
                }
            }

            {
                // FlagStatus 2 shows the active flag. Any other value of 1 or more shows the
                // themed completed-flag icon, and 0 or less hides the flag.
                viewHolder.mFlag.setVisibility(View.GONE);
                int flag = cursor.getInt(11);
                if (flag >= 1)
                {
                    viewHolder.mFlag.setVisibility(View.VISIBLE);
                    viewHolder.mFlag.setBackgroundResource(flag == 2 ? R.drawable.notification_flag : UIHelpers.getThemedResource(parentActivity,R.attr.SymFlagCompleteIcon, R.drawable.notification_flag_complete));
                }
            }

            {
                // The priority marker shows only for Importance 2.
                viewHolder.mPriority.setVisibility(View.GONE);
                int imp = cursor.getInt(7);
                if (imp == 2)
                {
                    viewHolder.mPriority.setVisibility(View.VISIBLE);
                }
            }

            {
                // Every status icon is hidden first, so each bind starts clean and at most the
                // icons chosen below become visible.
                viewHolder.mCalendar.setVisibility(View.GONE);
                viewHolder.mEncrypted.setVisibility(View.GONE);
                viewHolder.mReplied.setVisibility(View.GONE);
                viewHolder.mForward.setVisibility(View.GONE);
                viewHolder.mTask.setVisibility(View.GONE);
                viewHolder.mSignature.setVisibility(View.GONE);
                viewHolder.mConversationCount.setVisibility(View.GONE);
                viewHolder.mConversationIcon.setVisibility(View.GONE);

                // Meeting requests and cancellations, but not declines, show only the calendar
                // icon. All other mail goes on to the protection and reply checks.
                int msgType = cursor.getInt(6);
                if (MailMessage.IsMeetingDecline(msgType) == false
                        && (MailMessage.IsMeetingCancel(msgType) == true || MailMessage.IsMeetingRequest(msgType) == true))
                {
                    viewHolder.mCalendar.setVisibility(View.VISIBLE);
                }
                else
                {
                    int iSentItem = cursor.getInt(8);
                    int isForwarded = cursor.getInt(13);
                    int isReplied = cursor.getInt(12);

                    // Protection, signature and reply icons appear only on received items
                    // (IsSentItem 0). A sent item shows none of them.
                    if (iSentItem == 0)
                    {
                        if (MailMessage.isSMIMEEncrypted(messageFlags) || MailMessage.isIRMProtected(IRMFlags))
                        {
                            viewHolder.mEncrypted.setVisibility(View.VISIBLE);
                        }

                        if (MailMessage.isSMIMESigned(messageFlags))
                        {
                            viewHolder.mSignature.setVisibility(View.VISIBLE);
                        }

                        // Replied takes precedence over forwarded: a message with both IsReplied
                        // and IsForwarded non-zero shows only the replied icon.
                        if (isReplied != 0)
                        {
                            viewHolder.mReplied.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            if (isForwarded != 0)
                            {
                                viewHolder.mForward.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                if (MailMessage.isSMIMESigned(messageFlags) || MailMessage.isSMIMEEncrypted(messageFlags) || MailMessage.isIRMProtected(IRMFlags))
                {
                }
            }

            // Everything in the photo and checkbox area is hidden first. The selection state then
            // decides whether the check image or the photo layouts come back.
            boolean isChecked;
            {
                viewHolder.mCheckImgLeft.setVisibility(View.GONE);
                viewHolder.mPhotoLayoutLeft.setVisibility(View.GONE);
                viewHolder.mContactInitialsLeft.setVisibility(View.GONE);
                viewHolder.mPhotoLeft.setVisibility(View.GONE);

                viewHolder.mCheckImgRight.setVisibility(View.GONE);
                viewHolder.mPhotoLayoutRight.setVisibility(View.GONE);
                viewHolder.mContactInitialsRight.setVisibility(View.GONE);
                viewHolder.mPhotoRight.setVisibility(View.GONE);

                // The id comes from the tag set earlier in this bind, so the lookup matches this
                // email rather than a stale recycled id.
                isChecked = setSelections((Integer)((Object[])viewHolder.mPhotoCheckBoxLayoutLeft.getTag())[0]);
                if(isChecked)
                {
                    viewHolder.mCheckBoxSelectorLeft.setImageResource(UIHelpers.getThemedResource(parentActivity,R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked));
                    viewHolder.mCheckBoxSelectorRight.setImageResource(UIHelpers.getThemedResource(parentActivity,R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked));
                    viewHolder.mCheckImgLeft.setVisibility(View.VISIBLE);
                    viewHolder.mCheckImgRight.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.mCheckBoxSelectorLeft.setImageResource(UIHelpers.getThemedResource(parentActivity,R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
                    viewHolder.mCheckBoxSelectorRight.setImageResource(UIHelpers.getThemedResource(parentActivity,R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
                    viewHolder.mPhotoLayoutLeft.setVisibility(View.VISIBLE);
                    viewHolder.mPhotoLayoutRight.setVisibility(View.VISIBLE);
                }

                tv = viewHolder.mTimeStamp;

                // ReceivedOn (index 3) is formatted with SYMUtils.getEmailDateString.
                tv.setText(SYMUtils.getEmailDateString(cursor.getLong(3)));


                tv = viewHolder.mFromWho;
                if (bHighlightSender)
                    tv = viewHolder.mSubject;


                String sAddress;
                CharSequence displayFrom = null;
                // For received mail the decrypted From address is shown. For sent mail (IsSentItem
                // non-zero) the To address is shown instead. The raw column text is kept in
                // sAddress for the photo lookup.
                if (cursor.getInt(8) == 0)
                {
                    String sFrom = cursor.getString(2);
                    sAddress  = sFrom;
                    displayFrom = SYMUtils.emailFormatFromWho(SecurityConfig.decrypt(sFrom));
                    tv.setText(displayFrom);
                }
                else
                {
                    String sTo = cursor.getString(9);
                    sAddress = sTo;
                    displayFrom = SYMUtils.emailFormatToWho(SecurityConfig.decrypt(sTo));
                    tv.setText(displayFrom);
                }

                //Load Contact photo here
                try
                {
                    // Only the first parsed address is used for the initials and the photo. If
                    // parsing gives nothing, fromAddress stays null and the initials stay empty.
                    ArrayList<Addressee> ads = Addressee.ParseAddresses(SecurityConfig.decrypt(sAddress));

                    Addressee fromAddress = null;
                    if (ads != null && ads.size() > 0)
                    {
                        fromAddress = ads.get(0);
                    }

                    String initials = "";
                    if (fromAddress != null)
                    {
                        // Initials are looked up in a cache keyed by email first. On a miss, the
                        // contact found by email supplies them through getContactInitials, and
                        // they are cached under that email.
                        initials = SYMShowContactImageTask.getInitialsFromCache(fromAddress.Email);
                        if (initials == null)
                        {
                            SQLiteDatabase db = BaseServiceProvider.getDatabase(parentActivity, true);
                            Contact ct = Contact.getContactForEmail(db,fromAddress.Email);
                            if(ct != null){
                                long contactId = ct._id;
                            }

                            initials = getContactInitials(ct);
                            if(initials != null && initials.trim().length() > 0)
                            {
                                 SYMShowContactImageTask.populateInitalsForContactinCache(fromAddress != null?fromAddress.Email:null,initials);
                            }else if(displayFrom != null && displayFrom.toString().length() > 0)
                            {
                                initials = Character.toString(displayFrom.charAt(0));
                                SYMShowContactImageTask.populateInitalsForContactinCache(displayFrom.toString(),initials);
                            }
                        }
                        // Upper-casing is applied only when an address was parsed. An empty
                        // initials string is left unchanged.
                        initials = initials.toUpperCase();
                    }
                    viewHolder.mContactInitialsLeft.setText(initials);
                    viewHolder.mContactInitialsRight.setText(initials);


                    Bitmap img = null;
                    if (fromAddress != null)
                    {
                        img = SYMShowContactImageTask.getImage(fromAddress.Email);
                    }

                    // A cached bitmap goes straight into both photo views and their tags are
                    // cleared. Otherwise the initials are shown, the photo views are cleared and
                    // tagged with the sender's email, and a SYMShowContactImageTask is started.
                    if (img != null)
                    {
                        viewHolder.mPhotoLeft.setImageBitmap(img);
                        viewHolder.mPhotoRight.setImageBitmap(img);
                        viewHolder.mPhotoLeft.setTag(null);
                        viewHolder.mPhotoRight.setTag(null);
                    }
                    else
                    {
                        viewHolder.mContactInitialsLeft.setVisibility(View.VISIBLE);
                        viewHolder.mContactInitialsRight.setVisibility(View.VISIBLE);

                        viewHolder.mPhotoLeft.setImageBitmap(null);
                        viewHolder.mPhotoRight.setImageBitmap(null);
                        viewHolder.mPhotoLeft.setTag(fromAddress != null?fromAddress.Email:null);
                        viewHolder.mPhotoRight.setTag(fromAddress != null?fromAddress.Email:null);
                        // The task receives the views of one side only, chosen by
                        // bCheckBoxOnRightSide, along with the email (empty when none was parsed)
                        // and the initials.
                        SYMShowContactImageTask contactImageTask = new SYMShowContactImageTask(parentActivity,bCheckBoxOnRightSide?viewHolder.mContactInitialsLeft:viewHolder.mContactInitialsRight, bCheckBoxOnRightSide?viewHolder.mPhotoLeft:viewHolder.mPhotoRight,fromAddress != null?fromAddress.Email:"",initials);
                        contactImageTask.execute(bCheckBoxOnRightSide?viewHolder.mPhotoLeft:viewHolder.mPhotoRight);
                    }

                    // A checked row keeps the check image. An unchecked row with a cached photo
                    // hides the initials on both sides and shows the photos.
                    if (isChecked)
                    {
                        viewHolder.mCheckImgLeft.setVisibility(View.VISIBLE);
                        viewHolder.mCheckImgRight.setVisibility(View.VISIBLE);
                    }
                    else if(img != null)
                    {
                        viewHolder.mContactInitialsLeft.setVisibility(View.GONE);
                        viewHolder.mContactInitialsLeft.setText("");
                        viewHolder.mPhotoLeft.setVisibility(View.VISIBLE);

                        viewHolder.mContactInitialsRight.setVisibility(View.GONE);
                        viewHolder.mContactInitialsRight.setText("");
                        viewHolder.mPhotoRight.setVisibility(View.VISIBLE);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            {
                String sSummary = null;
                try
                {
                    // Index 18 exists only in emailprojection. With the no-summary projection the
                    // read fails, sSummary stays null and the summary view is hidden.
                    sSummary = cursor.getString(18);
                }
                catch (Exception e)
                {
                }

                {
                    tv = viewHolder.mSummary;

                    if (!StoopidHelpers.isNullOrEmpty(sSummary))
                    {
                        // A non-empty summary is shown only when summaries are on and the message
                        // is neither S/MIME signed nor encrypted, or S/MIME updated. An
                        // IRM-protected message shows the protected-message text instead of its
                        // summary.
                        if (bShowSummary && ((MailMessage.isSMIMESigned(messageFlags) || MailMessage.isSMIMEEncrypted(messageFlags)) == false
                                || MailMessage.isSMIMEUpdated(messageFlags)))
                        {
                            tv.setVisibility(View.VISIBLE);
                            if (MailMessage.isIRMProtected(IRMFlags)) {
                                    tv.setText(R.string._protected_message_);
                            } else {
                                tv.setText(SecurityConfig.decrypt(sSummary));
                            }
                        }
                        else
                        {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        tv.setVisibility(View.GONE);
                    }


                }
            }


            View baseContentView = view.findViewById(R.id.sym_mail_list_item);
            // The read state is stored on the content view as a Boolean. updateSelection reads it
            // back to restore the right read or unread background when a row is unchecked.
            baseContentView.setTag(iSeen != 0);



            // The swipe menu layout behind the row is given the themed row colour when the row is
            // checked and sym_cyan_orange otherwise.
            View swipeView = (RelativeLayout) view.findViewById(R.id.swipeMenuLayout);
            if(swipeView != null)
              swipeView.setBackgroundColor(isChecked ?
                      UIHelpers.getThemedColor(parentActivity,R.attr.TaskRowResource, -1) :
                      parentActivity.getResources().getColor(R.color.sym_cyan_orange));

            if(isChecked)
            {
                UIHelpers.setThemedViewBackground(parentActivity,baseContentView,R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
            }
            else
            {
                UIHelpers.setThemedViewBackground(parentActivity,baseContentView,
                        iSeen == 0 ? R.attr.SYMEmailListUnReadBackgroundColor :  R.attr.SYMEmailListReadBackgroundColor
                         , -1);
            }

            // getContext() must be a SYMEmailViewActivity. The email currently open there gets the
            // selected background too, unless it is already checked and has that background.
            if(((SYMEmailViewActivity)getContext()).getSelectedEmailId() == viewHolder.mTag)
            {
                if(!isChecked){
                    UIHelpers.setThemedViewBackground(parentActivity,baseContentView,R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
                }
            }


        }
        else
        {
            {
                view = new View(parentActivity);
            }
        }
        return view;
    }

    /**
     * Finds the _id of the first contact whose Email1 matches the first address parsed from the
     * encrypted from string. The query argument is the encrypted email, so it is compared with the
     * stored Email1 value. Returns -1 when nothing matches. from must parse to at least one
     * address, because get(0) is called unchecked.
     */
    private long getContactId(Activity activity, String from)
    {
        long id = -1;
        String[] projection = new String[]
                {"_id", "Photo"};
        String sQuery = "Email1 LIKE ? ";

        ArrayList<Addressee> ads = Addressee.ParseAddresses(SecurityConfig.decrypt(from));
        Addressee fromAddress = ads.get(0);


        String[] sQueryParams = {SecurityConfig.encrypt(fromAddress.Email)};

        Cursor contactCursor = StoopidHelpers.doPlatformQuery(activity, ContactColumns.CONTENT_URI, projection, sQuery, sQueryParams, null);

        if (contactCursor != null && contactCursor.moveToFirst())
        {
            id = contactCursor.getInt(0);
        }

        return id;
    }

    /**
     * Builds a Contact holding only the name, email and organization fields of the row whose _id
     * matches id, or returns null when there is no such row. The other Contact fields keep their
     * defaults.
     */
    private Contact getContactFromId(Activity activity, long id)
    {
        Contact contact = null;
        String[] projection = new String[]
                {
                        "FullName", "FirstName", "LastName", "Email1", "Email2", "Email3", "Organization"
                };
        String sQuery = "_id LIKE ? ";

        String[] sQueryParams = {Long.toString(id)};

        Cursor contactCursor = StoopidHelpers.doPlatformQuery(activity, ContactColumns.CONTENT_URI, projection, sQuery, sQueryParams, null);

        if (contactCursor != null && contactCursor.moveToFirst())
        {
            contact = new Contact();

            contact._id = (int) id;
            contact.FullName = contactCursor.getString(0);
            contact.FirstName = contactCursor.getString(1);
            contact.LastName = contactCursor.getString(2);
            contact.Email1 = contactCursor.getString(3);
            contact.Email2 = contactCursor.getString(4);
            contact.Email3 = contactCursor.getString(5);
            contact.Organization = contactCursor.getString(6);
        }

        return contact;
    }


    /**
     * A non-blank FullName gives one initial, its first character. Otherwise the first and last
     * name initials are joined. If both are blank, the first character of the first non-blank
     * email is used. For example, a blank FullName with "ada" and "lovelace" gives "AL". A null
     * contact gives null, and a contact with none of these gives "".
     */
    private String getContactInitials(Contact contact)
    {
        String s;
        if (contact == null)
            s = null;
        else
        {
            StringBuffer name = new StringBuffer();

            if (contact.FullName != null && contact.FullName.trim().length() > 0)
            {
                name.append(contact.FullName.trim().charAt(0));
            }
            else
            {
                if (contact.FirstName != null && contact.FirstName.trim().length() > 0)
                {
                    name.append(contact.FirstName.trim().charAt(0));
                }

                if (contact.LastName != null && contact.LastName.trim().length() > 0)
                {
                    name.append(contact.LastName.trim().charAt(0));
                }

                if (name.length() <= 0)
                {
                    if (contact.Email1 != null && contact.Email1.trim().length() > 0)
                    {
                        name.append(contact.Email1.trim().charAt(0));
                    }
                    else if (contact.Email2 != null && contact.Email2.trim().length() > 0)
                    {
                        name.append(contact.Email2.trim().charAt(0));
                    }
                    else if (contact.Email3 != null && contact.Email3.trim().length() > 0)
                    {
                        name.append(contact.Email3.trim().charAt(0));
                    }
                }
            }

            s = name.toString().toUpperCase();
        }
        return s;
    }

    /**
     * Read-only lookup despite the name: reports whether id is a key in the parent fragment's
     * static selection table. It returns false when no matching fragment is set or when the table
     * is null or empty.
     */
    private boolean setSelections(int id)
    {
        Hashtable<Integer,Integer> selectionIDs = null;
        if(mParentFragment instanceof  SYMEmailListFragment){
            selectionIDs = SYMEmailListFragment.mSelectionIDs;
        }else if(mParentFragment instanceof  SYMEmailConversationListFragment){
            selectionIDs = SYMEmailConversationListFragment.mSelectionIDs;
        }
        return (selectionIDs != null && selectionIDs.size() > 0 && selectionIDs.containsKey(id)) ;
    }

    /**
     * Redraws one email row after its selection toggles, without rebinding the whole list. It sets
     * the checkbox icons, the swipe colour and the background, then plays a flip animation between
     * the photo and the check image on both sides.
     */
    public  void updateSelection(View parentView, int id)
    {
        boolean isChecked = setSelections(id);
        View baseView = parentView;
        boolean isSeen = true;
        View swipeView = null;
        // When given the whole row (a FrameLayout), it finds the content view and the swipe layout
        // and takes the read state from the Boolean tag that bindEmailFields left. For any other
        // view, the view itself is used and the row is treated as read.
        if(parentView instanceof FrameLayout){
            baseView = (RelativeLayout) parentView.findViewById(R.id.sym_mail_list_item);
            swipeView = (RelativeLayout) parentView.findViewById(R.id.swipeMenuLayout);
            if(baseView.getTag() instanceof  Boolean){
                isSeen = (Boolean) baseView.getTag();
            }
        }

        if(swipeView != null){
            swipeView.setBackgroundColor(isChecked ?
                    UIHelpers.getThemedColor(parentActivity,R.attr.TaskRowResource, -1) :
                    parentActivity.getResources().getColor(R.color.sym_cyan_orange));
        }

        ImageView chkBoxLeft = (ImageView)baseView.findViewById(R.id.chkBoxLeft);
        ImageView chkBoxRight = (ImageView)baseView.findViewById(R.id.chkBoxRight);
        if(isChecked)
        {
            chkBoxLeft.setImageResource(UIHelpers.getThemedResource(parentActivity,R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked));
            chkBoxRight.setImageResource(UIHelpers.getThemedResource(parentActivity,R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked));
            UIHelpers.setThemedViewBackground(parentActivity,baseView,R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
        }
        else
        {
            chkBoxLeft.setImageResource(UIHelpers.getThemedResource(parentActivity,R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
            chkBoxRight.setImageResource(UIHelpers.getThemedResource(parentActivity,R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));

            // An unchecked row goes back to the read or unread background, so the Boolean tag
            // written in bindEmailFields must be up to date.
            UIHelpers.setThemedViewBackground(parentActivity,baseView,isSeen ?
                    R.attr.SYMEmailListReadBackgroundColor : R.attr.SYMEmailListUnReadBackgroundColor, -1);
        }

        View iconViewLeft = (RelativeLayout)baseView.findViewById(R.id.photoCheckBoxLayoutLeft);
        View photoMainLayoutLeft = iconViewLeft.findViewById(R.id.photoLayoutLeft);

        // Before the flip back from the check image, the initials and photo are made visible
        // again, since bindEmailFields hid them while the row was checked.
        if(!isChecked)
        {
            photoMainLayoutLeft.findViewById(R.id.contactInitialsViewLeft).setVisibility(View.VISIBLE);
            photoMainLayoutLeft.findViewById(R.id.photoImgBtnLeft).setVisibility(View.VISIBLE);
        }
        updateChecks(iconViewLeft, photoMainLayoutLeft, iconViewLeft.findViewById(R.id.checkImgBtnLeft), isChecked);

        View iconViewRight = (RelativeLayout)baseView.findViewById(R.id.photoCheckBoxLayoutRight);
        View photoMainLayoutRight = iconViewRight.findViewById(R.id.photoLayoutRight);
        if(!isChecked)
        {
            photoMainLayoutRight.findViewById(R.id.contactInitialsViewRight).setVisibility(View.VISIBLE);
            photoMainLayoutRight.findViewById(R.id.photoImgBtnRight).setVisibility(View.VISIBLE);
        }
        updateChecks(iconViewRight,photoMainLayoutRight, iconViewRight.findViewById(R.id.checkImgBtnRight), isChecked);


    }

    /**
     * Flips from firstView (the photo layout) to secondView (the check image) when checking, and
     * plays the reversed flip when unchecking. The animation runs on the shared parent.
     */
    private void updateChecks(View parentView, View firstView, View secondView, boolean isChecked){

            SYMFlipAnimation flipAnimation = new SYMFlipAnimation(firstView, secondView);
            if (!isChecked)
            {
                flipAnimation.reverse();
            }
            parentView.startAnimation(flipAnimation);

    }



    /*
     * Event view holder.
     */

    class EventRowHolder
    {
        public SYMRobotoTextView startTime;
        public SYMRobotoTextView endTime;
        public SYMRobotoTextView allDay;
        public SYMRobotoTextView eventTitle;
        public SYMRobotoTextView eventLocation;
        public View rightRuleLine;
        public View leftRuleLine;
        public View eventSeparatorVerticalBar;
        public ImageView recurringIcon;
        public LinearLayout categoryView;
    }

    /**
     * Caches the child views of sym_day_event_row. The id argument is not stored in this holder.
     */
    private EventRowHolder initializeEventViewHolder(View view, int id)
    {
        EventRowHolder viewHolder = new EventRowHolder();

        viewHolder.startTime = (SYMRobotoTextView) view.findViewById(R.id.eventStartTime);
        viewHolder.endTime = (SYMRobotoTextView) view.findViewById(R.id.eventEndTime);
        viewHolder.allDay = (SYMRobotoTextView) view.findViewById(R.id.eventAllDay);
        viewHolder.eventTitle = (SYMRobotoTextView) view.findViewById(R.id.eventTitle);
        viewHolder.eventLocation = (SYMRobotoTextView) view.findViewById(R.id.eventLocation);
        viewHolder.rightRuleLine = view.findViewById(R.id.eventRightSeparator);
        viewHolder.leftRuleLine = view.findViewById(R.id.eventLeftSeparator);
        viewHolder.eventSeparatorVerticalBar = view.findViewById(R.id.eventBar);
        viewHolder.recurringIcon = (ImageView) view.findViewById(R.id.isRecurringMeetingIcon);
        viewHolder.categoryView = (LinearLayout) view.findViewById(R.id.categoryView);

        return viewHolder;
    }

    /**
     * Needs a cursor and, because of the cast below, a parent that is a SYMSwipeableMenuListView.
     * The holder is set on the swipe wrapper, while the inner content view keeps its own tag.
     */
    View newEventCellView(Context context, Cursor cursor, ViewGroup parent)
    {
        if (cursor == null)
        {
            return null;
        }

        View contentView = StoopidHelpers.inflateWithCatch(getContext(), R.layout.sym_day_event_row, null);
        // The content view's tag is the Integer 2, matching the event ObjectType. It differs from
        // the wrapper's tag, which holds the EventRowHolder.
        contentView.setTag(Integer.valueOf(2));

        int id = cursor.getInt(0);

        EventRowHolder viewHolder = initializeEventViewHolder(contentView, id);
        SYMSwipeableMenuLayout mainView = (SYMSwipeableMenuLayout) addSwipeMenu(contentView, parent, context, 0);
        mainView.setTag(viewHolder);

        return mainView;
    }

    /**
     * Wraps contentView in a SYMSwipeableMenuLayout with left and right menu views built from the
     * list's menus. A side without a menu gets a new empty SYMSwipeableMenu. Both menu views
     * receive id. When the parent is not a SYMSwipeableMenuListView, contentView is returned
     * unwrapped.
     */
    public View addSwipeMenu(View contentView, ViewGroup parent, Context context, Object id)
    {
        View result = contentView;
        if (parent instanceof SYMSwipeableMenuListView)
        {
            SYMSwipeableMenuListView listView = (SYMSwipeableMenuListView) parent;
            SYMSwipeableMenu rmenu = listView.getRightMenu();
            SYMSwipeableMenuView rmenuView = null;
            SYMSwipeableMenuView lmenuView = null;
            SYMSwipeableMenu lmenu = listView.getLeftMenu();
            // Menu taps are passed on to onMenuItemClickListener when it is set and are otherwise
            // ignored.
            SYMSwipeableMenuView.OnSwipeItemClickListener itemClickListner = new SYMSwipeableMenuView.OnSwipeItemClickListener()
            {
                @Override
                public void onItemClick(View view, int tag, Object data)
                {
                    if (onMenuItemClickListener != null)
                    {
                        onMenuItemClickListener.onMenuItemClick(view, tag, data);
                    }
                }
            };
            if (lmenu != null)
            {
                // The list's own menu objects are reused for each row, with their docking side set
                // here every time a row is wrapped.
                lmenu.setDockingStyle(SYMMenuDirections.LEFT);
                lmenuView = new SYMSwipeableMenuView(lmenu, id);
                lmenuView.setOnSwipeItemClickListener(itemClickListner);
            }
            else
            {
                SYMSwipeableMenu newLeftMenu = new SYMSwipeableMenu(context);
                lmenuView = new SYMSwipeableMenuView(newLeftMenu, id);
                lmenuView.setOnSwipeItemClickListener(itemClickListner);
            }

            if (rmenu != null) {
                rmenu.setDockingStyle(SYMMenuDirections.RIGHT);
                rmenuView = new SYMSwipeableMenuView(rmenu, listView, id);
                rmenuView.setOnSwipeItemClickListener(itemClickListner);
            } else {

                SYMSwipeableMenu newRightMenu = new SYMSwipeableMenu(context);
                rmenuView = new SYMSwipeableMenuView(newRightMenu, listView, id);
                rmenuView.setOnSwipeItemClickListener(itemClickListner);
            }
            result = new SYMSwipeableMenuLayout(contentView, rmenuView, lmenuView, listView.getCloseInterpolator(), listView.getOpenInterpolator());
        }
        return result;
    }

    /**
     * Target for swipe menu taps forwarded by addSwipeMenu. It is read each time a tap arrives,
     * not when the menu is built.
     */
    private SYMSwipeableMenuListView.OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Fills an event row from an eventprojection cursor through an Event object: recurrence icon,
     * all-day label or start and end times, title and location with strike-through when cancelled,
     * free/busy colouring and category chips.
     */
    View bindEventFields(View cellView, Cursor cursor, ViewGroup parent)
    {

        if (cellView == null)
        {
            cellView = newEventCellView(parentActivity, cursor, parent);
        }

        if ((cellView != null) && (cursor != null))
        {
            EventRowHolder holder = (EventRowHolder) cellView.getTag();
            if (holder == null)
            {
                holder = initializeEventViewHolder(cellView, cursor.getInt(0));
                cellView.setTag(holder);
            }
            Event evt = new Event();
            // Event.loadFromRow reads the cursor row, so the projection order must match what it
            // expects.
            evt.loadFromRow(cursor);

            // The recurrence icon shows for an occurrence that has a RecurrenceParent and for an
            // event flagged IsRecurrence.
            holder.recurringIcon.setVisibility((evt.RecurrenceParent == null && !evt.IsRecurrence) ? View.GONE : View.VISIBLE);
            holder.eventSeparatorVerticalBar.setVisibility(View.VISIBLE);

            holder.eventLocation.setVisibility(View.VISIBLE);

            // For an all-day event the start time is removed but the end time is only made
            // INVISIBLE, so it still takes up its space in the layout.
            if (evt.IsAllDay == true)
            {
                holder.allDay.setVisibility(View.VISIBLE);
                holder.startTime.setVisibility(View.GONE);
                holder.endTime.setVisibility(View.INVISIBLE);
                holder.allDay.setText(parent.getResources().getString(R.string.all_day_cap));
            }
            else
            {
                holder.allDay.setVisibility(View.GONE);
                holder.startTime.setVisibility(View.VISIBLE);
                holder.endTime.setVisibility(View.VISIBLE);

                if (evt.StartDateTime != null)
                {
                    // Times are formatted with Constants.getDFMT_TIME(). A null start or end time
                    // leaves an empty string.
                    String str = DateFormat.format(Constants.getDFMT_TIME(), evt.StartDateTime).toString();
                    holder.startTime.setText(str);
                }
                else
                {
                    holder.startTime.setText("");
                }

                if (evt.EndDateTime != null)
                {
                    String str = DateFormat.format(Constants.getDFMT_TIME(), evt.EndDateTime).toString();
                    holder.endTime.setText(str);
                }
                else
                {
                    holder.endTime.setText("");
                }
            }

            if (evt.Subject != null)
                holder.eventTitle.setText(SecurityConfig.decrypt(evt.Subject));
            else
                holder.eventTitle.setText("");

            // The strike-through flag is added or removed on every bind, because a recycled row
            // keeps the paint flags it was last given.
            if(evt.isCancelled()){
                holder.eventTitle.setPaintFlags(holder.eventTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.eventLocation.setPaintFlags(holder.eventLocation.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                holder.eventTitle.setPaintFlags(holder.eventTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.eventLocation.setPaintFlags(holder.eventLocation.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (evt.Location != null)
                holder.eventLocation.setText(SecurityConfig.decrypt(evt.Location));
            else
                holder.eventLocation.setText("");

            // FBStatus uses the same values as the two-argument overload's DayView tab colours: 0
            // free, 1 tentative, 3 out of office, any other value busy. Each case sets the bar,
            // title and location colours.
            switch (evt.FBStatus)
            {
                case 0:
                {
                    holder.eventSeparatorVerticalBar.setBackground(parent.getResources().getDrawable(R.drawable.border));
                    holder.eventTitle.setTextColor(UIHelpers.getThemedColor(parentActivity,R.attr.SymFreeEventTitleTextColor, parent.getResources().getColor(R.color.black)));
                    holder.eventLocation.setTextColor(parent.getResources().getColor(R.color.sym_medium_grey));
                }
                break;

                case 1:
                {
                    holder.eventSeparatorVerticalBar.setBackgroundResource(R.color.sym_grey);
                    holder.eventTitle.setTextColor(parent.getResources().getColor(R.color.sym_medium_grey));
                    holder.eventLocation.setTextColor(parent.getResources().getColor(R.color.sym_grey));
                }
                break;

                case 3:
                {
                    holder.eventSeparatorVerticalBar.setBackgroundResource(R.color.sym_light_purple);
                    holder.eventTitle.setTextColor(parent.getResources().getColor(R.color.sym_grey));
                    holder.eventLocation.setTextColor(parent.getResources().getColor(R.color.sym_grey));
                }
                break;

                default:
                {
                    holder.eventSeparatorVerticalBar.setBackgroundResource(R.color.sym_cyan_blue);
                    holder.eventTitle.setTextColor(UIHelpers.getThemedColor(parentActivity,R.attr.SymFreeEventTitleTextColor, parent.getResources().getColor(R.color.black)));
                    holder.eventLocation.setTextColor(parent.getResources().getColor(R.color.sym_medium_grey));
                }
            }


            /*
             *  Category filter for events.
             */
            {

                // Event category chips use alignment 1. The strip is cleared first, as in the
                // other binders.
                LinearLayout categoryViewLayout = holder.categoryView;
                categoryViewLayout.setVisibility(View.GONE);
                categoryViewLayout.removeAllViews();

                ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();

                if (evt.CatIDs != null && evt.CatIDs.trim().length() > 0)
                {
                    categories = CategoryManager.getTop3Categories(evt.CatIDs, categories);
                }

                if (categories != null && categories.size() > 0)
                {
                    SYMCategoryView categoryView = new SYMCategoryView(getContext(), categories);
                    categoryView.setAlignment((byte) 1);
                    categoryViewLayout.addView(categoryView);
                    categoryViewLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            cellView = new View(parentActivity);
        }
        return cellView;
    }

    /**
     * Older agenda-row binder working on the layCatTab, layAgendaTab, imgPast and txt* views,
     * reading eventprojection columns by index. It requires every view it looks up to exist in row
     * except layCat, which alone is null-checked.
     */
    private void bindEventFields(View row, Cursor cursor)
    {
        LinearLayout layCat = (LinearLayout) row.findViewById(R.id.layCatTab);
        Drawable iCatdrw = CategoryManager.getCategoryDrawable(cursor.getString(2));
        if (layCat != null)
        {
            if (iCatdrw != null)
                layCat.setBackgroundDrawable(iCatdrw);
            else
                layCat.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }

        LinearLayout layTab = (LinearLayout) row.findViewById(R.id.layAgendaTab);
        // FBStatus (index 9) chooses the tab colour: 0 free, 1 tentative, 3 out of office, any
        // other value busy.
        switch (cursor.getInt(9))
        {
            case 0:
                layTab.setBackgroundColor(DayView.STAB_COLOR_FREE);
                break;

            case 1:
                layTab.setBackgroundColor(DayView.STAB_COLOR_TENTATIVE);
                break;

            case 3:
                layTab.setBackgroundColor(DayView.STAB_COLOR_OOF);
                break;

            default:
                layTab.setBackgroundColor(DayView.STAB_COLOR_BUSY);
                break;
        }
        ImageView iv = (ImageView) row.findViewById(R.id.imgPast);
        long millis = cursor.getLong(3);
        Date StartDateTime = new Date(millis);
        millis = cursor.getLong(5);
        Date EndDateTime = new Date(millis);

        int ReminderStatus = cursor.getInt(8);

        // An event that has already started shows the completed icon. A future event with
        // ReminderStatus 1 or 2 hides the icon, and any other status shows the red bell.
        if ((StartDateTime != null) && Calendar.getInstance().getTimeInMillis() > StartDateTime.getTime())
            iv.setImageResource(R.drawable.z_task_complete);
        else if (ReminderStatus == 2 || ReminderStatus == 1)
            iv.setVisibility(View.GONE);
        else
            iv.setImageResource(R.drawable.bell_red);

        ImageView iv1 = (ImageView) row.findViewById(R.id.imgPrivate);
        iv1.setVisibility(View.GONE);
        ImageView iv2 = (ImageView) row.findViewById(R.id.imgRepeat);
        iv2.setVisibility(View.GONE);


        boolean IsAllDay;
        // Only IsAllDay equal to 1 counts as all-day. Event.getWidgetTimingString builds the
        // timing text from that flag and the two dates.
        if (cursor.getInt(10) == 1)
            IsAllDay = true;
        else
            IsAllDay = false;
        TextView txttime = (TextView) row.findViewById(R.id.txtTiming);
        txttime.setText(Event.getWidgetTimingString(IsAllDay, StartDateTime, EndDateTime));

        String subject = cursor.getString(1);
        TextView txtsub = (TextView) row.findViewById(R.id.txtSubject);
        if (subject != null)
            txtsub.setText(SecurityConfig.decrypt(subject));
        else
            txtsub.setText("");

        String Location = cursor.getString(6);
        TextView txtloc = (TextView) row.findViewById(R.id.txtLocation);
        if (Location != null)
            txtloc.setText(SecurityConfig.decrypt(Location));
        else
            txtloc.setText("");

        // Events whose start is past get DARK_RED text on all three lines. Others use the themed
        // list colours.
        if (Event.IsPast(StartDateTime) == true)
        {
            txtsub.setTextColor(EventAgendaList.DARK_RED);
            txtloc.setTextColor(EventAgendaList.DARK_RED);
            txttime.setTextColor(EventAgendaList.DARK_RED);
        }
        else
        {
            txtsub.setTextColor(UIHelpers.getThemedColor(getContext(),R.attr.ListLine1Color, Color.BLACK));
            txtloc.setTextColor(UIHelpers.getThemedColor(getContext(),R.attr.ListLine2Color, Color.BLACK));
            txttime.setTextColor(UIHelpers.getThemedColor(getContext(),R.attr.ListCategoryColor, Color.BLACK));
        }
    }

    /**
     * Clearing the flag alone changes nothing on screen. notifyDataSetChanged makes the list
     * rebind its visible email rows, and bindEmailFields applies setClickable(false) to their
     * selectors.
     */
    public void disableClick(){
        isClickable  = false;
        notifyDataSetChanged();
    }

    public void enableClick(){
        isClickable = true;
        notifyDataSetChanged();
    }

    /**
     * Read in bindEmailFields for the four selector views, so it takes effect only when rows are
     * bound.
     */
    private boolean isClickable = true;

    /**
     * Returns the ListView's context instead of the one passed to the constructor. Every activity
     * cast in the binders depends on this.
     */
    @Override
    public Context getContext()
    {
        return mListView.getContext();
    }

    @Override
    public int getWidth()
    {
        return mListView.getWidth();
    }

    @Override
    public int getChildCount()
    {
        return mListView.getChildCount();
    }

    @Override
    public void getLocationOnScreen(int[] locations)
    {
        mListView.getLocationOnScreen(locations);
    }

    @Override
    public View getChildAt(int index)
    {
        return mListView.getChildAt(index);
    }

    @Override
    public int getChildPosition(View child)
    {
        return mListView.getPositionForView(child);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
        mListView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void onTouchEvent(MotionEvent ev)
    {
        mListView.onTouchEvent(ev);
    }

    /**
     * Returns the given listener unchanged and adds no scroll handling of its own.
     */
    @Override
    public AbsListView.OnScrollListener makeScrollListener(AbsListView.OnScrollListener onScrollListener)
    {
        return onScrollListener;
    }

    /**
     * A direction of -1 shows the left swipe menu and hides the right one. Any other value does
     * the opposite. Menus missing from view are skipped.
     */
    public void updateSwipableView(View view, int direction)
    {
        if (direction == -1)
        {
            View rightMenu = view.findViewById(R.id.rightSwipeMenu);
            if (rightMenu != null)
            {
                rightMenu.setVisibility(View.GONE);
            }
            View leftMenu = view.findViewById(R.id.leftSwipeMenu);
            if (leftMenu != null)
            {
                leftMenu.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            View rightMenu = view.findViewById(R.id.rightSwipeMenu);
            if (rightMenu != null)
            {
                rightMenu.setVisibility(View.VISIBLE);
            }
            View leftMenu = view.findViewById(R.id.leftSwipeMenu);
            if (leftMenu != null)
            {
                leftMenu.setVisibility(View.GONE);
            }
        }
    }

    /*
     * Contact view holder.
     */

    class ContactsViewHolder
    {
        public TextView contactName;

        public SYMCircularContactView mContactPhotoView;
        public TextView mSwipeRightMenuTextView;
        public ImageView mSwipeRightMenuImageView;
        /**
         * Holds the pending photo load for this row, so a later bind can cancel it before starting
         * one for the new contact.
         */
        public AsyncTaskEx<Void, Void, Bitmap> updateTask;

        public LinearLayout categoryView;
    }

    class NotesViewHolder
    {
        /**
         * The second non-blank line of a note. It is hidden whenever the note has fewer than two
         * such lines.
         */
        public SYMRobotoTextView mSubSubject;
        public SYMRobotoTextView mSubject = null;
        public SYMRobotoTextView mDueDate = null;
        public LinearLayout mCategoryView = null;
        public long mTag = -1;
    }

    /**
     * Caches the contact row views. The swipe menu title and icon may be missing from the layout,
     * and bindContactFields null-checks both.
     */
    private ContactsViewHolder initContactsViewHolder(View view)
    {
        ContactsViewHolder holder = new ContactsViewHolder();
        holder.categoryView = (LinearLayout) view.findViewById(R.id.categoryView);
        holder.contactName = (TextView) view.findViewById(R.id.contactName);
        holder.mContactPhotoView = (SYMCircularContactView) view.findViewById(R.id.photoLayout);
        holder.mSwipeRightMenuTextView = (TextView) view.findViewById(R.id.btnRightMenuTitle);
        holder.mSwipeRightMenuImageView = (ImageView) view.findViewById(R.id.btnRightMenuIcon);
        return holder;
    }

    /**
     * Inflates sym_searched_contact_row without attaching it to the parent and tags it with a new
     * holder.
     */
    private View newContactsView(ViewGroup parent)
    {
        View contentView = StoopidHelpers.inflateWithCatch(parentActivity, R.layout.sym_searched_contact_row, parent, false);
        ContactsViewHolder viewHolder = initContactsViewHolder(contentView);
        View view = contentView;
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Joins the non-null first, middle and last names with single spaces. When first and last are
     * both null it returns the middle name, otherwise the company, otherwise null. For example
     * ("Ada", null, "Lovelace", "Org") gives "Ada Lovelace", and ("", null, null, "Org") gives
     * "Org" because the joined text is blank.
     */
    private String getFullName(String F, String M, String L, String Comp)
    {
        if (L == null && F == null)
        {
            if (M == null)
            {
                if (Comp != null)
                    return Comp;
                else
                    return null;
            }
            return M;
        }

        String s = "";
        if (F != null)
            s = F;

        if (M != null)
        {
            if (s.length() > 0)
                s += " ";

            s += M;
        }

        if (L != null)
        {
            if (s.length() > 0)
                s += " ";

            s += L;
        }

        if (s.trim().length() <= 0)
        {
            if (Comp != null)
                s = Comp;
        }

        return s;
    }

    /**
     * Fills a contact row from either a contactprojection cursor or a Contact object. It sets the
     * name, category chips, the dial or mail swipe action, a cached or placeholder photo with a
     * background load, and the selection background.
     */
    private View bindContactFields(View view, Object item, int position, ViewGroup parent)
    {
        if (view == null)
        {
            view = newContactsView(parent);
        }

        if ((view != null) && (item != null))
        {
            ContactsViewHolder holder = (ContactsViewHolder) view.getTag();
            if (holder == null)
            {
                holder = initContactsViewHolder(view);
                view.setTag(holder);
            }
            String displayName = null;
            String categoryIds = null;
            boolean hasPhoneNo = false;
            byte[] photo = null;
            int id = -1;

            if (item instanceof Cursor)
            {
                Cursor cursor = (Cursor) item;
                displayName = cursor.getString(1);
                categoryIds = cursor.getString(9);
                String str = cursor.getString(2);
                if (str == null)
                {
                    str = cursor.getString(3);
                }
                if (str == null)
                {
                    str = cursor.getString(4);
                }

                // The phone check takes the first non-blank of WPhone, MPhone and HPhone (indexes
                // 2 to 4). Whitespace-only numbers count as missing.
                String phoneStr = cursor.getString(2);
                if(phoneStr == null || phoneStr.trim().length() <= 0){
                    phoneStr = cursor.getString(3);
                }
                if(phoneStr == null || phoneStr.trim().length() <= 0){
                    phoneStr = cursor.getString(4);
                }
                hasPhoneNo = (phoneStr != null && phoneStr.trim().length() > 0);
                photo = cursor.getBlob(10);
                id = cursor.getInt(0);

                // A blank FullName falls back to first and last name (indexes 12 and 13) with the
                // organization (index 8) as the last choice. An exception there is printed and the
                // name stays blank.
                if (displayName == null || displayName.trim().length() <= 0)
                {
                    try
                    {
                        displayName = getFullName(cursor.getString(12), null, cursor.getString(13), cursor.getString(8));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if (item instanceof Contact)
            {
                Contact contact = (Contact) item;
                displayName = contact.FullName;
                if (displayName == null || displayName.trim().length() <= 0)
                {
                    // The Contact path also passes the middle initial, which the cursor path has
                    // no column for.
                    displayName = getFullName(contact.FirstName, contact.MI, contact.LastName, contact.Organization);
                }

                categoryIds = contact.CatIDs;
                hasPhoneNo = contact.hasPhoneNo();
                photo = contact.Photo;
                id = contact._id;
            }

            TextView tv = holder.contactName;
            if (displayName != null && displayName.trim().length() > 0)
            {
                // The name is decrypted only when non-blank, and the decrypted text is what the
                // placeholder initial below is taken from.
                displayName = SecurityConfig.decrypt(displayName);
                tv.setText(displayName);
            }
            else
                tv.setText("");

            /*
             * Set category.
             */
            {
                LinearLayout categoryViewLayout = holder.categoryView;
                categoryViewLayout.setVisibility(View.GONE);
                categoryViewLayout.removeAllViews();

                ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();

                if (categoryIds != null && categoryIds.trim().length() > 0)
                {
                    categories = CategoryManager.getTop3Categories(categoryIds, categories);
                }

                if (categories != null && categories.size() > 0)
                {
                    SYMCategoryView categoryView = new SYMCategoryView(parentActivity, categories);
                    categoryView.setAlignment((byte) 1);
                    categoryViewLayout.addView(categoryView);
                    categoryViewLayout.setVisibility(View.VISIBLE);
                }
            }




            // The recycled row's previous photo task is cancelled first, so an older load is not
            // left running for the wrong contact.
            if(holder.updateTask != null && !holder.updateTask.isCancelled()){
                holder.updateTask.cancel(true);
            }

            if(holder.mSwipeRightMenuTextView != null){
                // A contact with any phone number offers "dial now" in the swipe menu, and one
                // without offers "send mail", with the matching icon.
                holder.mSwipeRightMenuTextView.setText(hasPhoneNo ? parentActivity.getResources().getString(R.string.dial_now) : parentActivity.getResources().getString(R.string.send_mail));
            }

            if(holder.mSwipeRightMenuImageView != null){
                holder.mSwipeRightMenuImageView.setBackground(null);
                holder.mSwipeRightMenuImageView.setImageResource(hasPhoneNo ? R.drawable.actionb_dial : R.drawable.actionb_mark);
            }

            {

                // The id and the photo bytes are copied into finals before the task is built.
                // getView closes the cursor as soon as this method returns, so the task must not
                // read from it.
                final long CONTACT_ID = id;
                final byte[] CONTACT_PHOTO = photo;
                // The memory cache is keyed by the contact _id as a decimal string. Rows without
                // an id (-1) never use the cache.
                Bitmap photoImg = (CONTACT_ID == -1) ? null :
                        ImageCache.INSTANCE.getBitmapFromMemCache(Long.toString(CONTACT_ID));

                if(photoImg != null){
                    holder.mContactPhotoView.setImageBitmap(photoImg);
                }else
                {
                    // Until the photo loads, a blank name shows the generic person icon, and any
                    // other name shows its first character, upper-cased in the default locale, on
                    // grey.
                    if (TextUtils.isEmpty(displayName)) {
                        holder.mContactPhotoView.setImageResource(R.drawable.ic_action_blankperson,parentActivity.getResources().getColor(R.color.sym_grey));
                    } else {
                        String label = TextUtils.isEmpty(displayName) ? "" : displayName.trim().substring(0, 1).toUpperCase(Locale.getDefault());
                        holder.mContactPhotoView.setTextAndBackgroundColor(label,parentActivity.getResources().getColor(R.color.sym_grey));
                    }

                    final ContactsViewHolder viewHolder = holder;
                    holder.updateTask =
                            new AsyncTaskEx<Void, Void, Bitmap>() {
                                @Override
                                public Bitmap doInBackground(Void... params) {
                                    Bitmap loadedPhoto = null;
                                    if (!isCancelled())
                                    {
                                        // Decodes the stored photo bytes at
                                        // CONTACT_PHOTO_IMAGE_SIZE and crops the result to a
                                        // square thumbnail of that size. A null decode leaves the
                                        // result null, so the placeholder stays.
                                        Bitmap photoBitmap =
                                                SYMContactHelper.loadContactPhoto(
                                                        parentActivity, CONTACT_PHOTO, CONTACT_PHOTO_IMAGE_SIZE);

                                        if(photoBitmap != null){
                                            loadedPhoto = ThumbnailUtils.extractThumbnail(photoBitmap,CONTACT_PHOTO_IMAGE_SIZE,CONTACT_PHOTO_IMAGE_SIZE);
                                        }

                                    }
                                    return loadedPhoto;
                                }

                                @Override
                                public void onPostExecute(Bitmap result) {
                                    super.onPostExecute(result);
                                    if(result != null){
                                        // A loaded photo is cached only for a real id, then set on
                                        // the holder captured when the task was created.
                                        if(CONTACT_ID != -1) {
                                            ImageCache.INSTANCE.addBitmapToCache(Long.toString(CONTACT_ID), result);
                                        }
                                        viewHolder.mContactPhotoView.setImageBitmap(result);
                                    }

                                }
                            };
                    // Tasks are queued on the adapter's shared pool rather than started
                    // individually.
                    mAsyncTaskThreadPool.executeAsyncTask(holder.updateTask);
                }
            }

            View baseContentView = view.findViewById(R.id.sym_searched_contact_list_item);
            // Loads the full Contact by _id to get its ContactID, which is compared with the
            // selected id held by the SYMContactsViewActivity. A missing contact, or a null
            // selected id, means the row keeps the normal background.
            Contact item1 = Contact.getContactForID(mDataBase,id);
            if(item1 != null && ((SYMContactsViewActivity)getContext()).getSelectedContactId().equals(item1.ContactID))
            {
                UIHelpers.setThemedViewBackground(parentActivity, baseContentView, R.attr.SYMListItemSelectedBG, R.drawable.sym_list_item_selected_symantec);
            }else
            {
                UIHelpers.setThemedViewBackground(parentActivity, baseContentView, R.attr.SYMContactListItemBackgroundColor, -1);
            }

        }
        else
        {
            view = new View(parentActivity);
        }
        return view;
    }

}

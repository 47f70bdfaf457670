/*
 * Turns a list of Contact objects into list rows grouped under alphabet section headers. Each row
 * has a swipeable body, a right-hand action menu, category chips and a contact photo. setData
 * derives one section name per contact from the field chosen by sortBy and hands the names to an
 * alphabet indexer. getView inflates a row only when none is recycled, then always rebinds it
 * through fillValues, which shows a cached photo or a grey initial and otherwise loads the photo
 * on mAsyncTaskThreadPool, caching it by contact _id. getContext and the ViewAdapter methods read
 * mListView, so only the four-argument constructor prepares the adapter for binding and swiping.
 */
package com.fennolix.nitroid.sym.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.contact.helper.SYMCircularContactView;
import com.fennolix.nitroid.sym.contact.helper.SYMContactHelper;
import com.fennolix.nitroid.sym.utiity.swipemenu.ViewAdapter;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCategoryView;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.AsyncTaskEx;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.AsyncTaskThreadPool;
import com.fennolix.nitroid.sym.utiity.uiview.imageloader.ImageCache;
import com.fennolix.nitroid.sym.utiity.uiview.pinnedheaderlist.SearchablePinnedHeaderListViewAdapter;
import com.fennolix.nitroid.sym.utiity.uiview.pinnedheaderlist.StringArrayAlphabetIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SYMContactsListAdapter extends        SearchablePinnedHeaderListViewAdapter<Contact> implements ViewAdapter
{
    /**
     * Shared by every row of this adapter; each photo load started in fillValues is queued here.
     */
    public final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);
    private LayoutInflater mInflater;
    private ListView mListView;
    private Context mContext;

    /**
     * Sort code read by generateContactNames for section names and by fillValues for the
     * display-name order, so both must agree for headers to match the names shown.
     */
    public byte sortBy=0;
    /**
     * Pixel size of the row icon, used both as the size requested from loadContactPhoto and as the
     * square thumbnail size.
     */
    private int CONTACT_PHOTO_IMAGE_SIZE;
    private boolean isClickable = true;

    /**
     * Unfiltered list handed back by getOriginalList; replaced wholesale by setData.
     */
    private ArrayList<Contact> mContacts;
    public SYMContactsListAdapter(Context context, ArrayList<Contact> contactsList) {
        setData(contactsList);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        CONTACT_PHOTO_IMAGE_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.sym_contact_icon_size);
    }

    public SYMContactsListAdapter(Context context, ArrayList<Contact> contactsList, byte currSortOrder, ListView lView) {
        // sortBy is assigned before setData because generateContactNames reads it to pick the
        // field that names the sections.
        sortBy = currSortOrder;
        setData(contactsList);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mListView=lView;
        CONTACT_PHOTO_IMAGE_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.sym_contact_icon_size);
    }

    @Override
    public CharSequence getSectionTitle(int sectionIndex) {
        // The cast relies on the sections coming from the StringArrayAlphabetIndexer installed in
        // setData.
        StringArrayAlphabetIndexer.AlphaBetSection section = (StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex];
        return section.getName();
    }

    /**
     * The names array is built in the same order as contacts, one entry per contact, so the
     * indexer's positions line up with adapter positions; a null list yields an empty array.
     */
    public void setData(ArrayList<Contact> contacts) {
        mContacts = contacts;
        String [] contactsNames=generateContactNames(contacts);
        setSectionIndexer(new StringArrayAlphabetIndexer(contactsNames, true));
    }

    /**
     * Entries may be null when the chosen field is null, and only the name fields are trimmed. For
     * example, sortBy 9 with LastName " Lee " gives "Lee", while sortBy 1 or 2 adds
     * PrimaryCategory unchanged.
     */
    private String[] generateContactNames(List<Contact> contactList)
    {
        ArrayList<String> contactNames=new ArrayList<String>();
        if(contactList!=null)
        {
            for (Contact contact : contactList) {
                // section names follow the field the list is sorted by
                switch (sortBy)
                {
                    case 3:
                    case 4:
                        contactNames.add(contact.Organization != null ? contact.Organization.trim() : null);
                        break;
                    case 7:
                    case 8:
                        contactNames.add(contact.FirstName != null ? contact.FirstName.trim() : null);
                        break;
                    case 9:
                    case 10:
                        contactNames.add(contact.LastName != null ? contact.LastName.trim() : null);
                        break;
                    case 1:
                    case 2:
                        contactNames.add(contact.PrimaryCategory);
                        break;
                    default:
                        contactNames.add(contact.FullName != null ? contact.FullName.trim() : null);

                }

            }

        }
        return contactNames.toArray(new String[contactNames.size()]);
    }

    private View initView(final ViewGroup parent, int position) {
        // Inner row content, later placed inside the swipeable area of the outer row.
        final View v = mInflater.inflate(
                R.layout.sym_contact_mainview_row, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.categoryView = (LinearLayout) v.findViewById(R.id.categoryView);
        holder.contactName = (TextView) v.findViewById(R.id.contactName);

        holder.mContactPhotoView = (SYMCircularContactView) v.findViewById(R.id.photoLayout);
        holder.rightBtnTextView=(TextView)v.findViewById(R.id.btnRightMenuTitle);
        holder.rightBtnImageView=(ImageView)v.findViewById(R.id.btnRightMenuIcon);

        // The inner view carries the string tag while the ViewHolder goes on the outer root, so
        // getTag on the returned view gives the holder that fillValues casts.
        v.setTag("mTouchView");
        final View vRoot = mInflater.inflate(R.layout.sym_contact_row, parent, false);
        RelativeLayout mainSwippableArea=(RelativeLayout)vRoot.findViewById(R.id.mainSwippableArea);
        // Clears whatever the outer layout already had in the swipe area, so the inner row is its
        // only child.
        mainSwippableArea.removeAllViews();
        mainSwippableArea.addView(v);
        holder.headerView = (TextView)vRoot.findViewById(R.id.header_text);
        vRoot.setTag(holder);


        return vRoot;
    }

    @Override
    public boolean doFilter(Contact elmt, CharSequence constraint) {
        boolean ret= true;

        // An empty constraint lets every contact through. Otherwise FullName is decrypted and
        // matched as a case-insensitive substring in the default locale, e.g. "Ann Lee" matches
        // "lee", and a null or blank name is filtered out.
        if(! TextUtils.isEmpty(constraint)){
            String name =  elmt.FullName;
            if (name != null && name.trim().length() > 0) {
                name = SecurityConfig.decrypt(name);
            }
            ret= !(TextUtils.isEmpty(name) || !name.toLowerCase(Locale.getDefault()).
                    contains(constraint.toString().toLowerCase(Locale.getDefault())));
        }

        return ret;
    }

    @Override
    public ArrayList<Contact> getOriginalList() {
        return mContacts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows skip inflation but are still refilled below, so every field set in
        // fillValues must be reset there.
        if (convertView == null) {
            convertView = generateView(position, parent);
        }
        fillValues(position, convertView);
        return convertView;
    }

    public  View generateView(int position, ViewGroup parent){
        final View convertView = initView(parent, position);

        return convertView;
    }
    /**
     * Joins the non-null parts with single spaces and falls back to Comp. F "Ann", M null, L "Lee"
     * gives "Ann Lee"; F "" and L "" give an empty result, which becomes Comp if Comp is non-null.
     * With F and L both null, M is used, else Comp, which may be null.
     */
    private String getFullName(String F,String M,String L,String Comp)
    {
        String fullName=null;
        if(L!=null || F!=null)
        {
            fullName="";
            if(F!=null) fullName=F;

            if(M!=null)
            {
                if(fullName.length()>0) fullName+=" ";
                fullName+=M;
            }

            if(L!=null)
            {
                if(fullName.length()>0) fullName+=" ";
                fullName+=L;
            }

            if(fullName.trim().length()<=0)
            {
                if(Comp!=null) fullName=Comp;
            }
        }
        else
        {
            fullName=(M!=null) ? M : Comp;
        }

        return fullName;
    }

    public void fillValues(final int position, final View convertView) {
        View mainRowLayout = convertView.findViewById(R.id.mainContactRowLayout);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final Contact contact = getItem(position);
        // The context comes from mListView and must be a SYMContactsViewActivity for these casts
        // to succeed.
        Activity parentAct = (SYMContactsViewActivity) getContext();
        SYMContactsViewActivity mSelectedContact=(SYMContactsViewActivity)getContext();

        // Highlights the row whose ContactID equals the activity's selected id; equals is called
        // on the selected id, so that id must be non-null.
        if (mSelectedContact.getSelectedContactId().equals(contact.ContactID))
        {
            UIHelpers.setThemedViewBackground(parentAct,mainRowLayout,R.attr.SYMListItemSelectedBG,R.drawable.sym_list_item_selected_symantec);
        }
        else
        {
            UIHelpers.setThemedViewBackground(parentAct,mainRowLayout,R.attr.SYMContactListItemBackgroundColor,-1);

        }

        String fullName=null;
        // Cases 9 and 10 put the last name first, e.g. "Lee Ann". Cases 0, 5 and 6 prefer the
        // decrypted FullName when it is non-blank. All other codes build first-middle-last.
        switch(sortBy)
        {

            case 9:
            case 10:
                fullName=getFullName(contact.LastName,contact.MI,contact.FirstName,contact.Organization);
                break;
            case 0:
            case 5:
            case 6:
                if (contact.FullName != null && contact.FullName.trim().length() > 0) {
                    fullName=SecurityConfig.decrypt(contact.FullName);
                }
                else {
                    fullName=getFullName(contact.FirstName,contact.MI,contact.LastName,contact.Organization);
                }
                break;

            default:
                fullName=getFullName(contact.FirstName,contact.MI,contact.LastName,contact.Organization);
                break;
        }

        holder.contactName.setText(fullName);

        final LinearLayout categoryViewLayout = holder.categoryView;
        // Recycled rows may still hold chips from another contact, so the layout is hidden and
        // emptied before rebuilding.
        categoryViewLayout.setVisibility(View.GONE);
        categoryViewLayout.removeAllViews();

        String catIds=contact.CatIDs;
        ArrayList<CategoryInfo> categories =new ArrayList<CategoryInfo>();

        if(catIds!=null && catIds.trim().length()>0)
        {
            categories = CategoryManager.getTop3Categories(catIds, categories);
        }

        // getTop3Categories may return null, hence the null check before showing any chips.
        if(categories!=null && categories.size()>0) {
            SYMCategoryView categoryView = new SYMCategoryView(mContext,categories);
            categoryView.setAlignment((byte) 1);
            categoryViewLayout.addView(categoryView);
            categoryViewLayout.setVisibility(View.VISIBLE);
        }

        // The holder's previous load belongs to whatever contact this row showed before, so it is
        // cancelled before a new one is started.
        if (holder.updateTask != null && ! holder.updateTask.isCancelled())
            holder.updateTask.cancel(true);

        // The swipe menu offers dialling when the contact has a phone number and mail otherwise.
        boolean hasPhones = contact.hasPhoneNo();

        if(holder.rightBtnTextView!=null)
        {
            holder.rightBtnTextView.setText(hasPhones ? mContext.getResources().getString(R.string.dial_now) : mContext.getResources().getString(R.string.send_mail));
        }

        if(holder.rightBtnImageView!=null)
        {
            // Clears any background left on the recycled image view before setting the new icon.
            holder.rightBtnImageView.setBackground(null);
            holder.rightBtnImageView.setImageResource(hasPhones ?  R.drawable.actionb_dial : R.drawable.actionb_mark);
        }

        Bitmap cachedImage = null;
        // Contacts with _id -1 have no cache key: the cache is neither read here nor written in
        // onPostExecute, so their photo is loaded again on every bind.
        if(contact._id==-1)
        {
            cachedImage=null;
        }
        else
        {
            cachedImage = ImageCache.INSTANCE.getBitmapFromMemCache(Integer
                    .toString(contact._id));
        }
        if (cachedImage != null) {
            holder.mContactPhotoView.setImageBitmap(cachedImage);
        }
        else
        {
            // The placeholder stays visible until the background load delivers a photo, and stays
            // for good if the contact has none.
            if (TextUtils.isEmpty(fullName) || fullName.trim().length() == 0) {

                holder.mContactPhotoView.setImageResource(R.drawable.ic_action_blankperson, mContext.getResources().getColor(R.color.sym_grey));
            } else {
                // Reuses fullName for the initial: "  bob" becomes "B".
                fullName = (TextUtils.isEmpty(fullName)) ? "" : fullName.trim().substring(0,1).toUpperCase(Locale.getDefault());
                holder.mContactPhotoView.setTextAndBackgroundColor(fullName, mContext.getResources().getColor(R.color.sym_grey));
            }

            // The load runs off the UI thread and, when a bitmap is found, center-crops it to a
            // square of CONTACT_PHOTO_IMAGE_SIZE; a null result leaves the placeholder untouched.
            holder.updateTask = new AsyncTaskEx<Void, Void, Bitmap>() {
                @Override
                public Bitmap doInBackground(Void... params) {
                    Bitmap photo = null;
                    // Skips the photo load entirely if the task was cancelled before it began
                    // running.
                    if (!isCancelled()) {

                        Bitmap bitmap = SYMContactHelper.loadContactPhoto(mContext, contact.Photo, CONTACT_PHOTO_IMAGE_SIZE);
                        if (bitmap != null) {
                            photo = ThumbnailUtils.extractThumbnail(
                                    bitmap, CONTACT_PHOTO_IMAGE_SIZE, CONTACT_PHOTO_IMAGE_SIZE);
                        }

                    }
                    return photo;
                }

                @Override
                public void onPostExecute(Bitmap photo) {
                    super.onPostExecute(photo);
                    if (photo != null) {
                        if(contact._id!=-1)
                        {
                            // Cached under the same _id string that the lookup above uses.
                            ImageCache.INSTANCE.addBitmapToCache(Integer.toString(contact._id), photo);
                        }

                        holder.mContactPhotoView.setImageBitmap(photo);
                    }
                }

            };
            mAsyncTaskThreadPool.executeAsyncTask(holder.updateTask);
        }

        bindSectionHeader(holder.headerView, null, position);
    }


    /**
     * Rebinds the visible rows so they reflect the new click state.
     */
    public void disableClick() {
        isClickable= false;
        this.notifyDataSetChanged();
    }

    public void enableClick() {
        isClickable=true;
        this.notifyDataSetChanged();

    }

    public interface OnItemClickListener{
        void onItemClick(View view);
    }

    public interface OnSwipeListener {
        void onSwipeRight(View view);
        void onSwipeLeft(View view);
    }

    /**
     * Holds the views of one row; updateTask is kept so the next bind of this row can cancel its
     * unfinished load.
     */
    class ViewHolder
    {
        public TextView contactName;
        public SYMCircularContactView mContactPhotoView;
        public LinearLayout categoryView;
        public TextView headerView;
        public TextView rightBtnTextView;
        public ImageView rightBtnImageView;
        public AsyncTaskEx<Void, Void, Bitmap> updateTask;

    }

    @Override
    public Context getContext() {
        // Reads the ListView's context, so it needs mListView to be set by the four-argument
        // constructor.
        return  mListView.getContext();
    }

    @Override
    public int getWidth() {
        return mListView.getWidth();
    }

    @Override
    public int getChildCount() {
        return mListView.getChildCount();
    }

    @Override
    public void getLocationOnScreen(int[] outLocation) {
        mListView.getLocationOnScreen(outLocation);
    }

    @Override
    public View getChildAt(int index) {
        return mListView.getChildAt(index);
    }

    /**
     * Returns the adapter position of a child row as reported by the ListView.
     */
    @Override
    public int getChildPosition(View view) {
        return mListView.getPositionForView(view);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mListView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void onTouchEvent(MotionEvent ev) {
        mListView.onTouchEvent(ev);
    }

    @Override
    public AbsListView.OnScrollListener makeScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // Hands the listener back unchanged; no extra scroll handling is added.
        return (onScrollListener);
    }

    /**
     * Always shows exactly one of the two swipe menus and hides the other.
     */
    public void updateSwipableView(View swipeView, int currentState)
    {
        // -1 shows the left menu, any other direction shows the right menu
        if(currentState==-1) {
            swipeView.findViewById(R.id.rightSwipeMenu).setVisibility(View.GONE);
            swipeView.findViewById(R.id.leftSwipeMenu).setVisibility(View.VISIBLE);
        }
        else {
            swipeView.findViewById(R.id.rightSwipeMenu).setVisibility(View.VISIBLE);
            swipeView.findViewById(R.id.leftSwipeMenu).setVisibility(View.GONE);
        }

    }

}

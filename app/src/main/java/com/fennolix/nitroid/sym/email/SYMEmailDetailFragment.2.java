package com.fennolix.nitroid.sym.email;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.CustomWebView;
import com.fennolix.nitroid.calendar.SliderViewBase;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Jerker;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.utiity.SYMOnSwipeTouchListner;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCustomLinearLayout;
import com.fennolix.nitroid.sym.utiity.uiview.SYMInteractiveScrollView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;
import java.util.ArrayList;

/**
 * Detail pane for one mail message. It also handles meeting requests and cancellations, dial-in
 * numbers, signature validation and the To/CC/BCC lists.
 */
public class SYMEmailDetailFragment extends SYMBaseFragment implements GestureDetector.OnGestureListener, Jerker.JerkHandler, URLClickHandler {

    private boolean isChildEvent = false;
    /**
     * Static, so the expanded or collapsed attendee state is shared by every instance of this
     * fragment. It is also saved to the account parameters when toggled.
     */
    protected static boolean mbShowParties = false;

    GestureDetector mGestureDetector = null;
    MailMessage mCurrentMessage = null;
    protected CustomWebView mCustomWebView = null;
    private Event mEvent;

    private View emailDetailViewLayoutParent = null;
    private SYMRobotoTextView mRemoveEvent = null;
    private GridView mAppliedCategoriesGridView = null;
    private SYMAppliedFiltersAdapter mAppliedFiltersAdapter = null;
    private RelativeLayout mDialInView;
    private RelativeLayout mDialInButton;
    private ArrayList<String> SelectedPhoneNumberArr;
    private View mValidateSignatureMainView = null;
    private View mValidateSignatureViewSeparator = null;
    private TextView mValidateSignatureStatus = null;
    private TextView mBtnValidateSignature = null;
    private ImageView mPriorityFlag;
    private ImageView mFlagFlag;
    private ImageView mCalenderFlag;
    private ImageView mEncryptionFlag;
    private ImageView mIRMFlag;
    private ImageView mSignatureFlag;
    private ImageView mRepliedFlag;
    private ImageView mForwardFlag;

    private LinearLayout mAppliedCategoriesLayout = null;
    private LinearLayout mCalendarViewLayout = null;
    private SYMRobotoTextView mFromTV;
    private SYMRobotoTextView mSubjectTV;
    private SYMRobotoTextView mTimeStampTV;
    private ImageView mConflictIcon;


    private SYMCustomLinearLayout mToFieldLayout = null;
    private RelativeLayout mToLayout = null;
    private SYMCustomLinearLayout mCCFieldLayout = null;
    private RelativeLayout mCCLayout = null;
    private SYMCustomLinearLayout mBCCFieldLayout = null;
    private RelativeLayout mBCCLayout = null;
    private ImageView mExpandeCollapseAttendeesIV;

    ArrayList<Addressee> tos;
    ArrayList<Addressee> ccs;
    ArrayList<Addressee> bccs;

    /**
     * Giving a view a click listener makes it clickable, so taps on it are consumed there and do
     * nothing.
     */
    private View.OnClickListener mDoNothingClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    private RelativeLayout mValidateSignStatusIcon = null;
    private SYMCertValidation mCertValidationController = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the whole message layout. Every view lookup below searches this root, so it
        // must run first.
        emailDetailViewLayoutParent = inflater.inflate(R.layout.viewmessage, container, false);

        mToolbar = (Toolbar) emailDetailViewLayoutParent.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        // The toolbar and back-arrow icon are set in both cases. Only single-pane mode shows the
        // up arrow, because in dual pane the list stays visible beside this pane.
        if (!((SYMEmailViewActivity) getActivity()).isDualPane) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }


        // Each toolbar action is identified by its drawable id, which is also used as the button's
        // view tag.
        ArrayList<Integer> buttonIds = new ArrayList<Integer>();
        buttonIds.add(R.drawable.appb_delete);
        buttonIds.add(R.drawable.appb_speak);
        buttonIds.add(R.drawable.icon_action);
        buttonIds.add(R.drawable.appb_edit);
        setupToolBarActions(buttonIds);
        // The edit action is created along with the others and then hidden. Because the lookup is
        // by tag, it must come after setupToolBarActions.
        emailDetailViewLayoutParent.findViewWithTag(R.drawable.appb_edit).setVisibility(View.GONE);

        //<editor-fold desc="Signature Validation controls">

        mValidateSignatureViewSeparator = emailDetailViewLayoutParent.findViewById(R.id.signatureDevider);
        mValidateSignatureMainView = emailDetailViewLayoutParent.findViewById(R.id.signatureValidationView);
        mValidateSignatureStatus = (TextView) mValidateSignatureMainView.findViewById(R.id.validationStatusTV);
        mValidateSignStatusIcon = (RelativeLayout) mValidateSignatureMainView.findViewById(R.id.signatureIconLayout);
        mBtnValidateSignature = (TextView) mValidateSignatureMainView.findViewById(R.id.btnValidate);

        //</editor-fold>
        //<editor-fold desc="Dial In / Phone Selection Controls">

        mDialInView = (RelativeLayout) emailDetailViewLayoutParent.findViewById(R.id.dialInMainView);
        ListView lstView = (ListView) emailDetailViewLayoutParent.findViewById(R.id.lstDialInNumbers);
        // A swipe either way on the number list or the dial-in panel closes the panel and drops
        // the current selection.
        lstView.setOnTouchListener(new SYMOnSwipeTouchListner(getActivity()) {
            @Override
            public void onSwipeRight() {
                showHideDialInView(true);
                SelectedPhoneNumberArr.clear();
                SelectedPhoneNumberArr = null;
            }

            @Override
            public void onSwipeLeft() {
                showHideDialInView(true);
                SelectedPhoneNumberArr.clear();
                SelectedPhoneNumberArr = null;
            }
        });

        mDialInView.setOnTouchListener(new SYMOnSwipeTouchListner(getActivity()) {
            @Override
            public void onSwipeRight() {
                showHideDialInView(true);
                SelectedPhoneNumberArr.clear();
                SelectedPhoneNumberArr = null;
            }

            @Override
            public void onSwipeLeft() {
                showHideDialInView(true);
                SelectedPhoneNumberArr.clear();
                SelectedPhoneNumberArr = null;
            }
        });
        mDialInButton = (RelativeLayout) emailDetailViewLayoutParent.findViewById(R.id.btnDialInCall);
        mDialInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a dialable string from the selected numbers. The first is followed by
                // ",;", middle ones by "#;" and the last by "#". For ["555","123","456"] this
                // gives "555,;123#;456#". With a single entry only "555,;" is produced.
                if (SelectedPhoneNumberArr != null && SelectedPhoneNumberArr.size() > 0) {
                    String numberToDial = "";
                    int ctr = 0;
                    for (String s : SelectedPhoneNumberArr) {
                        if (ctr == 0) {
                            numberToDial = (s) + ",;";
                        } else if (ctr == SelectedPhoneNumberArr.size() - 1) {
                            numberToDial = numberToDial + (s) + "#";
                        } else {
                            numberToDial = numberToDial + (s) + "#;";
                        }
                        ctr++;
                    }
                    String sURL = "tel:" + (numberToDial);
                    // "#" must be percent-encoded, or Uri.parse would treat everything after it as
                    // a URI fragment. A comma in a tel: URI acts as a dialing pause, so any
                    // encoded comma is turned back into a literal one.
                    sURL = sURL.replace("#", "%23");
                    sURL = sURL.replace("%2C", ",");
                    sURL = sURL.replace("%20", ""); // Replace spaces if they are there
                    CallLogger.Log("Dialing URL : " + sURL);
                    // ACTION_CALL places the call directly rather than opening the dialer.
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(sURL));

                    startActivity(i);

                    // After dialing, the panel closes and the selection is cleared. The
                    // selected-phone display is refreshed before the list is released.
                    showHideDialInView(true);
                    SelectedPhoneNumberArr.clear();
                    updateSelectedPhone();
                    SelectedPhoneNumberArr = null;
                }
            }
        });
        //</editor-fold>
        mBtnValidateSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a certificate controller has been set. The status is shown
                // as 1 immediately, without waiting for the validation result.
                if (mCertValidationController != null) {
                    mCertValidationController.startCertificateValidation();
                    updateSignatureValidationStatus((byte) 1);
                }
            }
        });

        mSubjectTV = (SYMRobotoTextView) emailDetailViewLayoutParent.findViewById(R.id.subjectTV);
        mFromTV = (SYMRobotoTextView) emailDetailViewLayoutParent.findViewById(R.id.fromTV);
        // A long press on the sender shows the matching contact if one exists for that email.
        // Otherwise it opens contact creation prefilled with the sender's email and name. Launch
        // failures are ignored.
        mFromTV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The sender Addressee is stored as the view's tag. With no tag, both handlers do
                // nothing.
                Addressee addr = (Addressee) v.getTag();
                if (addr != null) {
                    Contact cnt = Contact.getContactForEmail(BaseServiceProvider.getAppDatabase(), addr.Email);
                    if (cnt != null) {
                        try {
                            Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
                            intent.setAction("windroid.SHOW_CONTACT");
                            intent.putExtra("windroid.extra.ITEM_ID", (long) cnt._id);
                            getActivity().startActivity(intent);

                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
                            intent.setAction("windroid.EDIT_CONTACT");
                            intent.putExtra("windroid.extra.CONTACT_EMAIL", addr.Email);
                            intent.putExtra("windroid.extra.CONTACT_NAME", addr.Name);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                }
                return true;
            }
        });
        mFromTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Addressee addr = (Addressee) v.getTag();
                if (addr != null) {
                    SYMAlertConfirmationDialog.showMessage((SYMBaseHostActivity) getActivity(), null, addr.Email);
                }
            }
        });
        mTimeStampTV = (SYMRobotoTextView) emailDetailViewLayoutParent.findViewById(R.id.receivedOnTV);
        mPriorityFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.priority);
        mFlagFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.flag);
        mCalenderFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.calendar);
        mEncryptionFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.encryption);
        mIRMFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.irmImageView);
        mSignatureFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.signature);
        mRepliedFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.replied);
        mForwardFlag = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.forward);
        mConflictIcon = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.isConflictMettingIcon);
        mRemoveEvent = (SYMRobotoTextView) emailDetailViewLayoutParent.findViewById(R.id.removeEventButton);
        mRemoveEvent.setText(R.string.remove_from_calender);
        mRemoveEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.print("Delete event");

                // Only meeting-cancellation messages react to this button. The message itself is
                // deleted even when no calendar event was found.
                if (mCurrentMessage != null && MailMessage.IsMeetingCancel(mCurrentMessage.MessageType)) {
                    if (mEvent != null) {
                        // A non-recurring event, or one not opened as a child occurrence, is
                        // deleted entirely. Otherwise only this occurrence is removed from the
                        // series.
                        if ((mEvent.RecurrenceParent == null && !mEvent.IsRecurrence) || !isChildEvent) {
                            SYMEmailDetailFragment.deleteEvent(mEvent);
                        } else {
                            SliderViewBase.deleteEventOcurrence(mEvent);
                        }
                    }
                    deleteMessage(mCurrentMessage, getActivity());
                }


            }
        });

        mConflictIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMessage != null) {
                    showCalendarForEvent(mCurrentMessage);
                }
            }
        });


        emailDetailViewLayoutParent.findViewById(R.id.bottomBtnBar).setOnClickListener(mDoNothingClickListener);
        emailDetailViewLayoutParent.findViewById(R.id.mainLayoutHeader).setOnClickListener(mDoNothingClickListener);

        mExpandeCollapseAttendeesIV = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.expandcollapseToFields);
        mExpandeCollapseAttendeesIV.setBackgroundResource(R.drawable.sym_circular_ripple_effect);
        // The initial icon follows the shared static flag, and the tag mirrors that flag.
        mExpandeCollapseAttendeesIV.setImageResource(mbShowParties ? UIHelpers.getThemedResource(getActivity(), R.attr.SymDrawableCollapseBtn, R.drawable.icon_collapse) : UIHelpers.getThemedResource(getActivity(), R.attr.SymDrawableExpandBtn, R.drawable.icon_expand));
        mExpandeCollapseAttendeesIV.setTag(mbShowParties);

        // The To/CC section starts hidden and is shown later by the attendee view logic.
        emailDetailViewLayoutParent.findViewById(R.id.toccLayout).setVisibility(View.GONE);

        if (mExpandeCollapseAttendeesIV != null) {
            mExpandeCollapseAttendeesIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleShowPartiesButtonStatus();
                    updateAttendeesView();
                }
            });
        }
        // The three response buttons share one listener. The byte tag (0 decline, 1 accept, 2
        // tentative) tells the listener which response was chosen.
        ImageView btn = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.BtnDecline);
        btn.setTag((byte) 0);
        btn.setOnClickListener(mMeetingRespondeListener);

        ImageView btn1 = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.BtnAccepted);
        btn1.setTag((byte) 1);
        btn1.setOnClickListener(mMeetingRespondeListener);

        ImageView btn2 = (ImageView) emailDetailViewLayoutParent.findViewById(R.id.BtnTentative);
        btn2.setTag((byte) 2);
        btn2.setOnClickListener(mMeetingRespondeListener);

        mAppliedCategoriesGridView = (GridView) emailDetailViewLayoutParent.findViewById(R.id.categoriesGridview);
        // Created with no categories. The grid is filled when a message is shown.
        mAppliedFiltersAdapter = new SYMAppliedFiltersAdapter(getActivity(), this, null);
        mAppliedCategoriesGridView.setAdapter(mAppliedFiltersAdapter);
        mAppliedCategoriesLayout = (LinearLayout) emailDetailViewLayoutParent.findViewById(R.id.appliedCategoriesLayout);

        mToFieldLayout = (SYMCustomLinearLayout) emailDetailViewLayoutParent.findViewById(R.id.toFieldsLayout);
        // On every size change, the addressee chips are cleared and rebuilt in the background for
        // the new size. The same applies to the CC and BCC layouts below.
        mToFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {
            @Override
            public void onSizeChanged() {
                mToFieldLayout.removeAllViews();
                new UpdateAddresseeTask(tos).execute(mToFieldLayout);
            }
        });
        mToLayout = (RelativeLayout) emailDetailViewLayoutParent.findViewById(R.id.toLayout);

        mCCFieldLayout = (SYMCustomLinearLayout) emailDetailViewLayoutParent.findViewById(R.id.ccFieldsLayout);
        mCCFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {
            @Override
            public void onSizeChanged() {
                mCCFieldLayout.removeAllViews();
                new UpdateAddresseeTask(ccs).execute(mCCFieldLayout);
            }
        });

        mCCLayout = (RelativeLayout) emailDetailViewLayoutParent.findViewById(R.id.ccLayout);

        mBCCFieldLayout = (SYMCustomLinearLayout) emailDetailViewLayoutParent.findViewById(R.id.bccFieldsLayout);
        mBCCFieldLayout.setOnSizeChangedListener(new SYMCustomLinearLayout.SYMSizeChanged() {
            @Override
            public void onSizeChanged() {
                mBCCFieldLayout.removeAllViews();
                new UpdateAddresseeTask(bccs).execute(mBCCFieldLayout);
            }
        });
        mBCCLayout = (RelativeLayout) emailDetailViewLayoutParent.findViewById(R.id.bccLayout);

        SYMInteractiveScrollView mainHeaderScroller = (SYMInteractiveScrollView) emailDetailViewLayoutParent.findViewById(R.id.mainLayoutHeaderScroller);
        if (mainHeaderScroller != null) {
            mainHeaderScroller.setOnBottomReachedListener(new SYMInteractiveScrollView.OnBottomReachedListener() {

                @Override
                public void onBottomReached() {
                    if (mCustomWebView != null) {
                        try {
                            final View title = emailDetailViewLayoutParent.findViewById(R.id.layHeader);
                            int scrollHeight = title.getHeight();
                            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            // Display.getHeight is the full display height in pixels. Here it is
                            // compared against the header's pixel height.
                            int height = display.getHeight();
                            // When the header is taller than half the screen, reaching the bottom
                            // of its scroller slides it up out of view. fillAfter keeps the end
                            // position, and the header becomes GONE when the animation ends.
                            // Otherwise a hidden header is made visible and slid back in.
                            if (scrollHeight > height / 2) {
                                TranslateAnimation anim = new TranslateAnimation(0, 0, title.getScrollY(), -title.getHeight());
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        title.setVisibility(View.GONE);
                                    }
                                });
                                anim.setDuration(300L);
                                anim.setFillAfter(true);
                                title.startAnimation(anim);
                            } else {
                                if (title.getVisibility() != View.VISIBLE) {
                                    title.setVisibility(View.VISIBLE);
                                    TranslateAnimation anim = new TranslateAnimation(0, 0, title.getScrollY() - title.getHeight(), title.getScrollY());
                                    anim.setDuration(300L);
                                    anim.setFillAfter(true);
                                    title.startAnimation(anim);
                                }
                            }
                        } catch (Exception ee) {

                        }
                    }
                }
            });
        }


        mCalendarViewLayout = (LinearLayout) emailDetailViewLayoutParent.findViewById(R.id.calendarViewLayout);
        mCalendarViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMessage != null) {
                    showCalendarForEvent(mCurrentMessage);
                }
            }
        });

        // The fragment is its own gesture listener. The HTML view must be created before
        // setListeners attaches handlers.
        mGestureDetector = new GestureDetector(this);
        createHTMLView();
        setListeners();


        return emailDetailViewLayoutParent;
    }

    /**
     * Flips the shared attendee-visibility flag and saves it.
     */
    protected void toggleShowPartiesButtonStatus() {
        mbShowParties = !mbShowParties;
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        // The parameters are reloaded before saving so that the write starts from the values
        // stored in the database. If saving fails, the in-memory flag stays toggled.
        try {
            ((BaseActivity) getActivity()).mAccountParams.reload(db);
            ((BaseActivity) getActivity()).mAccountParams.setShowPartiesEmail(mbShowParties);
            String error = "";
            ((BaseActivity) getActivity()).mAccountParams.save(db, error);
        } catch (Exception e) {

        }
        updateAttendeesView();
    }
}

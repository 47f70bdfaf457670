/*
 * Displays one calendar event loaded from the local database, lets the user act on it, and turns
 * phone numbers in its notes into taps that place calls. onResume reads the launching intent,
 * loads the event and calls refreshView, which fills every widget and renders the notes through
 * updateBody into a WebView. Links in that page come back through shouldOverrideUrlLoading. There,
 * SelectedPhoneNumber carries a two-step dial: first a number, then an optional PIN. Menu actions
 * and dialogs start other screens through "windroid." intents, or change the event through
 * deleteEvent, setReminderTime and the Categorizer. Each of these then calls refreshView again.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fennolix.activesync.ASResponseSync;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.calendar.SliderViewBase;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.GlobalPolicies;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.settings.DlgSnoozeSettings;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fennolix.nitroid.helpers.StoopidHelpers.isKindle;
import static com.fennolix.nitroid.helpers.StoopidHelpers.isNullOrEmpty;
import static com.fennolix.nitroid.helpers.StoopidHelpers.isYes;
import static com.fennolix.nitroid.helpers.StoopidHelpers.linkifyString;

/**
 * Implements URLClickHandler so this activity can be handed to the WebViewClient that renders the
 * event notes.
 */
public class ShowEvent extends BaseActivity implements URLClickHandler{

  SimpleCursorAdapter mAdapter=null;
  /**
   * Event on screen; set in onResume or onNewIntent. Most methods below dereference it without a
   * null check, so they rely on a successful load first.
   */
  private Event mEvent=null;
  /**
   * Keeps populateAttendees from rebuilding the attendee rows on every toggle; clearAttendees
   * resets it when the event is redrawn.
   */
  private boolean mbAttendeesLoaded=false;
  /**
   * Dial-mode state: null means no number has been picked yet; non-null means a number was tapped
   * and the next tapped link is treated as a PIN to append.
   */
  private String SelectedPhoneNumber=null;
  /**
   * Static, so its value is shared by every instance; refreshView overwrites it from the account
   * setting each time the view is drawn.
   */
  private static boolean mbShowAttendees=false;

  @Override public void onCreate(Bundle SavedInstanceState)
  {
    super.onCreate(SavedInstanceState);
    StoopidHelpers.setContentViewWithCatch(this, R.layout.showevent);
  }
  
  @Override protected void onNewIntent(Intent intent)
  {
      String uid=intent.getStringExtra("windroid.extra.OBJECT_ID");
      intent.getStringExtra("windroid.extra.CANCELEVENT");
      String evtGID=intent.getStringExtra("windroid.extra.EVENT_GUID");
      long iitem=intent.getLongExtra("windroid.extra.ITEM_ID",-1);
      // Lookup priority is OBJECT_ID, then EVENT_GUID, then ITEM_ID. super.onNewIntent is only
      // reached when at least one of them is present.
      if(!isNullOrEmpty(evtGID) || !isNullOrEmpty(uid) || iitem!=-1)
      {
          SQLiteDatabase db=BaseServiceProvider.getDatabase(this, true);
          if(!isNullOrEmpty(uid))
              mEvent=Event.getEventForID(db, uid);
          else if(!isNullOrEmpty(evtGID))
              mEvent=Event.getEventForGUID(db,evtGID);
          else
              mEvent=Event.getEventForID(db, iitem);
          super.onNewIntent(intent);
      }
  }

  @Override public void onStart()
  {
    super.onStart();
  }
    
  @Override public void onResume() 
  {
    super.onResume();
    Intent intent=getIntent();
    if(intent!=null)
    {
      String uid=intent.getStringExtra("windroid.extra.OBJECT_ID");
      long iitem=intent.getLongExtra("windroid.extra.ITEM_ID", -1);
      String dodelete=intent.getStringExtra("windroid.extra.CANCELEVENT");
      String evtGID=intent.getStringExtra("windroid.extra.EVENT_GUID");
      // Unlike onNewIntent, the GUID is passed through Event.convertGuidToUID before the lookup.
      evtGID=Event.convertGuidToUID(evtGID);
      if(!isNullOrEmpty(evtGID) || !isNullOrEmpty(uid) || iitem!=-1)
      {
        SQLiteDatabase db=BaseServiceProvider.getDatabase(this, true);
        if(!isNullOrEmpty(uid))
          mEvent=Event.getEventForID(db, uid);
        else if(!isNullOrEmpty(evtGID))
          mEvent=Event.getEventForGUID(db, evtGID);
        else
          mEvent=Event.getEventForID(db, iitem);
        // An identifier that matches no stored event closes the screen instead of showing empty
        // fields.
        if(mEvent==null)
          finish();
        else
        {
          // The delete confirmation is a dialog, so refreshView still runs and fills the screen
          // behind it.
          if(isYes(dodelete)==true)
            delEventAfterConfirm();
          refreshView();
        }
      }
    }
  }
  
  private void refreshView()
  {
    TextView txt=(TextView)findViewById(R.id.txtSubjectAppointment);
    txt.setText(mEvent.Subject);
    txt=(TextView)findViewById(R.id.txtFromTo);
    txt.setText(mEvent.getWidgetTimingString());
    txt=(TextView)findViewById(R.id.txtCatBlock);
    String scat=CategoryManager.getCategoryString(mEvent.CatIDs);
    txt.setText(scat);

    // Cancel leaves dial mode: it hides the dial panel, forgets the picked number and re-renders
    // the notes without PIN links.
    TextView tv=(TextView)findViewById(R.id.txtCancel);
    tv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View arg0) {
        findViewById(R.id.layDialMode).setVisibility(View.GONE);
        SelectedPhoneNumber=null;
        updateBody(false);
      }
    });
    
    if(mEvent.Location!=null && mEvent.Location.length()>0)
    {
      ImageView btn=(ImageView)findViewById(R.id.btnMapLocation);
      // The location is stored as the button tag; the click listener in setupMappingListener reads
      // it back to build the map query.
      btn.setTag(mEvent.Location);
      setupMappingListener(btn);
    }
    // The map button is shown only off Kindle and when a location exists; the policy check after
    // it can still hide it.
    findViewById(R.id.btnMapLocation).setVisibility((isKindle()==false && mEvent.Location!=null && mEvent.Location.length()>0)?View.VISIBLE:View.GONE);
    if(GlobalPolicies.DisableLinks==true)
      findViewById(R.id.btnMapLocation).setVisibility(View.GONE);

    ImageView btn=(ImageView)findViewById(R.id.btnRedial);
    // Redial is offered only when ErrorMessage is non-empty. shouldOverrideUrlLoading and
    // updateSelectedPhone store the last dialed tel: URL in that field and save it, and this
    // button calls it again.
    if(mEvent.ErrorMessage!=null && mEvent.ErrorMessage.length()>0)
    {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View arg0) {  
          Intent i=new Intent ("android.intent.action.CALL", Uri.parse(mEvent.ErrorMessage));
          startActivity(i);
        }
      });
    }
    else
      btn.setVisibility(View.GONE);
    
    txt=(TextView)findViewById(R.id.txtOrganizer);
    if(mEvent.Organizers!=null && mEvent.Organizers.length()>0)
    {
      txt.setText(mEvent.Organizers.replace(";", "\n"));
      txt.setVisibility(View.VISIBLE);
    }
    else
      txt.setVisibility(View.GONE);
    
    // The attendee section's initial open or closed state comes from the "Exchange Mail" account's
    // saved setting.
    AccountParameters ap=BaseServiceProvider.getAccountInfo(this,"Exchange Mail");
    mbShowAttendees=ap.showPartiesEvent();
    // The rows are cleared and the loaded flag reset first, so updateAttendees rebuilds them from
    // the current event fields and does not keep rows from a previous draw.
    clearAttendees();
    updateAttendees(mbShowAttendees);
    updateBody(false);
    
    Button btnReminder=(Button)this.findViewById(R.id.btnReminder);
    btnReminder.setText(mEvent.getReminderDescription());
    btnReminder.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {popupReminder();}});
    
    // Captured so the anonymous listener can hand this activity, rather than the listener, to the
    // Categorizer.
    final ShowEvent event=this;
    LinearLayout tit=(LinearLayout)findViewById(R.id.layCatBar);
    BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
    // When the account's provider has no category support, the bar's click handler is removed so
    // tapping it does nothing.
    if(bsp.supportsCategories()==false)
      tit.setOnClickListener(null);
    else
    {
        tit.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Categorizer catz=new Categorizer();
            catz.setCategories(mEvent, mEvent.CatIDs, null, event);
          }
        });
    }
    
    Button btnAtt=(Button)findViewById(R.id.btnShowAttendees);
    btnAtt.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toggleAttendees();
      }
    });
  }
  
  /**
   * bPINS is false for a normal draw and true once a first phone number has been picked, so that
   * shorter digit runs such as PINs also become tappable.
   */
  private void updateBody(boolean bPINS)
  {
    // The notes bar is hidden only when body, location and subject are all empty; any one of them
    // is enough to render the page.
    if(isNullOrEmpty(mEvent.Body) && isNullOrEmpty(mEvent.Location) && isNullOrEmpty(mEvent.Subject)==true)
      ((LinearLayout)findViewById(R.id.barEventNotes)).setVisibility(View.GONE);
    else
    {
      WebView wv=(WebView)findViewById(R.id.htmlEventBody);
      wv.setWebViewClient(getWebClient());
      wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      String mime="text/html";
      String LinkifiedBody=linkifyString(mEvent.Body);
      String LinkifiedLocation=linkifyString(mEvent.Location);
      String LinkifiedSubject=linkifyString(mEvent.Subject);
      // The null check lets the replace and contains calls below run even when linkifyString gives
      // nothing back for a missing body.
      if(isNullOrEmpty(LinkifiedBody)==true)
        LinkifiedBody="";
      String sFixedUp=LinkifiedBody.replace("\n","<br/>\n");
      // A body that already holds an HTML document is loaded with only its newlines converted. It
      // gets no What/Where/Notes header and no phone-number links.
      if(sFixedUp.contains("<html")==false)
      {
        String sBody="";
        if(isNullOrEmpty(LinkifiedSubject)==false)
          sBody="<b>"+getString(R.string.what_)+"</b> "+LinkifiedSubject.replace("\n","<br/>\n");
        if(isNullOrEmpty(LinkifiedLocation)==false)
        {
          if(sBody.length()>0)
            sBody+="<br/>\n";
          sBody+="<b>"+getString(R.string.where_)+"</b> <i>"+LinkifiedLocation.replace("\n","<br/>\n")+"</i>\n";
        }
        if(sBody.length()>0)
          sBody+="<br/>\n";
        sBody+="<b>"+getString(R.string.notes_)+"</b><br/>\n"+sFixedUp;
        // A subject "Sync", location "Room 4" and body "Call (555) 123-4567" give the what_ label,
        // then the where_ label with the location in italics, then the notes_ label with the body.
        // The phone number is wrapped in a tdphone: link.
        sFixedUp="<html><body>\n"+processForConfDialing(sBody, bPINS)+"</body></html>\n";
      }
      // The page is given a fixed base URL so relative references and link taps are resolved
      // against it and not left with no origin.
      wv.loadDataWithBaseURL("http://www.vendor.example/fake",sFixedUp,mime,"utf-8",null);
    }
  }

  /**
   * Wraps phone-like text in tdphone: anchors for shouldOverrideUrlLoading. Before the phone
   * pattern runs, URLs are swapped for letter-only placeholders so that digits inside them are not
   * turned into dial links. They are put back afterwards.
   */
  private String processForConfDialing(String sBody, boolean bPINS)
  {
    HashMap<String,String> Mangled = new HashMap<String, String>();
    String s=MangleLinks(sBody,Mangled);
    // This pattern starts with one or more of '(', '+', ')' or digits, continues with at least six
    // digits or separators (dash, space, comma, semicolon, '#', '*', dot, parentheses), and ends
    // with a digit or '#', '*', ',' or ';'. For example, "(555) 123-4567" matches as a whole.
    String r="[\\(\\+[0-9]\\)]+[0-9\\- \\,;#\\*\\.\\(\\)]{6,}[0-9#\\*,;]+";
    // In PIN mode a second alternative also matches any run of four or more digits, dashes, spaces
    // or dots, such as "9876" or "12 34".
    if(bPINS==true)
      r="([\\(\\+[0-9]\\)]+[0-9\\- \\,;#\\*\\.\\(\\)]{6,}[0-9#\\*,;]+)|([0-9\\- \\.]{4,}+)";
    Pattern pattern=Pattern.compile(r,Pattern.CASE_INSENSITIVE);
    // $0 is used twice, so the whole match is both the link target after "tdphone:" and the
    // visible text.
    String s1=pattern.matcher(s).replaceAll("<a href=\"tdphone:$0\">$0</a>");
    // Restores each original URL in place of its placeholder, so real links survive unchanged in
    // the final HTML.
    for(String key : Mangled.keySet())
    {
      s1=s1.replace(key, Mangled.get(key));
    }
    return(s1);
  }
  
  /**
   * Loops until no URL is left in the text. Each pass replaces only the first match with a fresh
   * placeholder and records placeholder to URL in Mangled, so the caller can undo the swap.
   */
  private String MangleLinks(String sBody, HashMap<String,String> Mangled)
  {
    Pattern pattern=Pattern.compile("\\b(https?|ftp|file):/[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",Pattern.CASE_INSENSITIVE);
    for(;;)
    {
      Matcher matcher=pattern.matcher(sBody);
      // the count keeps placeholders unique when several links are replaced within the same millisecond
      String uid=makeMangledUID()+Mangled.size()+"__";
      // The placeholder is built before the search, so the last one is created but never used when
      // no URL remains.
      if(matcher.find()==false)
        break;
      String matched=matcher.group();
      sBody=matcher.replaceFirst(uid);
      Mangled.put(uid,matched);
    }
    return(sBody);
  }
  
  /**
   * Turns the current time in milliseconds into letters: each decimal digit d, least significant
   * first, becomes 'a'+d. For example, 1234 gives "edcb" and the method returns "__edcb__". The
   * result holds only letters a–j and underscores, so the phone pattern cannot match inside it.
   */
  private String makeMangledUID()
  {
    long time=Calendar.getInstance().getTimeInMillis();
    String s="";
    while(time>0)
    {
      int i=(int)(time%10);
      time=time/10;
      char ch='a';
      ch+=(char)i;
      s+=ch;
    }
    return("__"+s+"__");
  }
  
  /**
   * Must run before populateAttendees whenever the event may have changed; otherwise the loaded
   * flag would keep the old rows.
   */
  private void clearAttendees() {
    mbAttendeesLoaded=false;
    LinearLayout attlist=(LinearLayout)findViewById(R.id.layAttendeeList);
    attlist.removeAllViews();
  }

  private WebViewClient getWebClient() {
    return(CustomWebView.GetWebViewClient(this,this));
  }

  /**
   * "%20" is removed so a number with encoded spaces reaches the dialer as plain digits.
   */
  protected void loadPhoneURL(String url) {
    Intent i=new Intent ("android.intent.action.CALL", Uri.parse(url.replace("%20", "")));
    startActivity(i);
  }
  
  /**
   * Flips the shared flag and saves it to mAccountParams. A failed reload or save is ignored, so
   * the section still opens or closes on screen even if the choice is not stored.
   */
  protected void toggleAttendees() {
    mbShowAttendees=!mbShowAttendees;
    SQLiteDatabase db=BaseServiceProvider.getDatabase(this, false);
    try
    {
        mAccountParams.reload(db);
        mAccountParams.setShowPartiesEvent(mbShowAttendees);
        String error="";
        mAccountParams.save(db, error);
    }
    catch(Exception e)
    {
    }
    updateAttendees(mbShowAttendees);
  }

  private void updateAttendees(boolean bshow) {
    LinearLayout layt=(LinearLayout)findViewById(R.id.layAttendees);
    // The whole section is hidden only when attendees, optionals, resources and organizers are all
    // empty.
    if((mEvent.Attendees==null || mEvent.Attendees.length()==0)
        &&(mEvent.Optionals==null || mEvent.Optionals.length()==0)
        && (mEvent.Resources==null || mEvent.Resources.length()==0)
        && (mEvent.Organizers==null || mEvent.Organizers.length()==0)
        )
      layt.setVisibility(View.GONE);
    else
    {
      layt.setVisibility(View.VISIBLE);
      LinearLayout attlist=(LinearLayout)findViewById(R.id.layAttendeeList);
      attlist.setVisibility(bshow==true?View.VISIBLE:View.GONE);
      Button btnShow=(Button)findViewById(R.id.btnShowAttendees);
      // Rows are built only when the section is opened, which also limits contact lookups to when
      // they are needed.
      if(bshow==true)
      {
              btnShow.setText(R.string.hide_parties);
              populateAttendees(mEvent.Organizers, mEvent.Attendees,mEvent.Optionals,mEvent.Resources);
      }
      else
              btnShow.setText(R.string.show_parties);
    }
  }

  private void populateAttendees(String org, String attendees, String opt, String res) 
  {
    // Each list is parsed and matched to local contacts before any row is drawn, because
    // addContactItems picks each row's button from the tdContact match.
    if(mbAttendeesLoaded==false)
    {
      CallLogger.Log("Populating attendees");
      ArrayList<Addressee> requireds = Addressee.ParseAddresses(attendees);
      ArrayList<Addressee> optionals = Addressee.ParseAddresses(opt);
      ArrayList<Addressee> resources = Addressee.ParseAddresses(res);
      ArrayList<Addressee> organizer = Addressee.ParseAddresses(org);
      
      loadContacts(requireds);
      loadContacts(optionals);
      loadContacts(resources);
      loadContacts(organizer);
      LinearLayout attlist=(LinearLayout)findViewById(R.id.layAttendeeList);
      attlist.removeAllViews();
      // Groups are drawn in the order organizer, required, optional, resources; an empty group
      // gets no header.
      addContactItems(organizer,getString(R.string.organizer));
      addContactItems(requireds,getString(R.string.required));
      addContactItems(optionals,getString(R.string.optional));
      addContactItems(resources,getString(R.string.resources));
      mbAttendeesLoaded=true;
    }
  }

  private void addContactItems(ArrayList<Addressee> atts, String title) 
  {
    if(atts!=null && atts.size()!=0)
    {
      LinearLayout attlist=(LinearLayout)findViewById(R.id.layAttendeeList);
      View hdr = StoopidHelpers.inflateWithCatch(this,R.layout.attendee_separator_row, null);
      TextView tv=(TextView)hdr.findViewById(R.id.txtHeader);
      tv.setText(title);
      attlist.addView(hdr);
      for(int i=0;i<atts.size();i++)
      {
        final Addressee ad=atts.get(i);
        View row= StoopidHelpers.inflateWithCatch(this,R.layout.attendee_selector_row, null);
        TextView tv1=(TextView)row.findViewById(R.id.ContactName);
        tv1.setText(ad.Name);
        TextView tv2=(TextView)row.findViewById(R.id.ContactEmail);
        tv2.setText(ad.Email);
        attlist.addView(row);
        final ImageButton iv=(ImageButton)row.findViewById(R.id.BtnAddOrView);
        // The Addressee is stored as the button tag, and the listeners read it back from the
        // clicked view rather than from the loop variable.
        iv.setTag(ad);
        final Context event=this;
        // A matched contact gets an open button that shows it by its _id. An unmatched address
        // gets an add button that opens the contact editor with the email and name filled in.
        // Errors from starting either screen are ignored.
        if(ad.tdContact!=null)
        {
          setBitmap(iv,R.drawable.open_contact);
          iv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              try
              {
                Addressee ad=(Addressee)v.getTag();
                Intent intent=new Intent("windroid.SHOW_CONTACT");
                intent.putExtra("windroid.extra.ITEM_ID", (long)(ad.tdContact._id));
                event.startActivity(intent);
              }
              catch(Exception e)
              {
              }
            }
          });
        }
        else
        {
          setBitmap(iv,R.drawable.ic_action_addcontact);
          iv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              try
              {
                Addressee ad=(Addressee)v.getTag();
                Intent intent=new Intent("windroid.EDIT_CONTACT");
                intent.putExtra("windroid.extra.CONTACT_EMAIL",ad.Email);
                intent.putExtra("windroid.extra.CONTACT_NAME",ad.Name);
                event.startActivity(intent);
              }
              catch(Exception e)
              {
              }
            }
          });
        }
      }
    }
  }
  
  /**
   * A resource that fails to decode leaves the button's current image in place, and the error is
   * not reported.
   */
  private void setBitmap(ImageButton iv, int id)
  {
    try
    {
      Bitmap bm=BitmapFactory.decodeResource(getResources(), id);
      iv.setImageBitmap(bm);
    }
    catch(Exception e)
    {
    }
  }

  private void loadContacts(ArrayList<Addressee> atts) 
  {
    if(atts!=null)
    {
      SQLiteDatabase db=BaseServiceProvider.getDatabase(this, true);
      for(int i=0;i<atts.size();i++)
      {
        Addressee ad=atts.get(i);
        // Addresses without an email are not looked up, so their tdContact keeps its previous
        // value.
        if(isNullOrEmpty(ad.Email)==false)
        {
          Contact ct=Contact.getContactForEmail(db, ad.Email);
          ad.tdContact=ct;
        }
      }
    }
  }
  
  protected void popupReminder()
  {
    // 17 is the managed-dialog id; onCreateDialog builds the snooze dialog for it once, and
    // onPrepareDialog resets it before each showing.
    showDialog(17);
  }

  private void setupMappingListener(ImageView btn) 
  {
    View.OnClickListener ocl=new View.OnClickListener() {
      @Override public void onClick(View v) {
        String Address=(String)v.getTag();
        if(Address!=null)
        {
          try
          {
            Intent i=new Intent("android.intent.action.VIEW",getGeoURI(Address));
            startActivity(i);
          }
          catch(Exception e)
          {
          }
        }
      }
      // Builds a geo query by replacing each whitespace character with '+'. For example, "1 Main
      // St" becomes "geo:0,0?q=1+Main+St". No other characters are encoded.
      private Uri getGeoURI(String address) 
      {
        String s="geo:0,0?q=";
        for(int i=0;i<address.length();i++)
        {
          char ch=address.charAt(i);
          if(Character.isWhitespace(ch))
            s+="+";
          else
            s+=ch;
        }
        return(Uri.parse(s));
      }
    };
    btn.setOnClickListener(ocl);
  }

  @Override public void onPause()
  {
    WebView wv=(WebView)findViewById(R.id.htmlEventBody);
    // Detaching the client stops page callbacks from reaching this activity while it is paused;
    // updateBody attaches a new one on the next draw.
    wv.setWebViewClient(null);
    super.onPause();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    boolean bres=super.onCreateOptionsMenu(menu);
    // Lite builds get only the base menu, and the method returns whatever the base class decided.
    if(LicenseHelpers.IsLite()==false)
    {
      getMenuInflater().inflate(R.menu.showevent, menu);
      // Proposing a new time is removed for organizers, and forwarding the series is removed for
      // events with no recurrence parent.
      if(mEvent.IsOrganizer==true)
        menu.removeItem(R.id.mnuEvtPropose);
      if(mEvent.RecurrenceParent==null)
        menu.removeItem(R.id.mnuEvtForwardSeries);
      BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
      if(bsp.supportsCategories()==false)
        menu.findItem(R.id.mnuCategorize).setEnabled(false);
      return(true);
    }
    return(bres);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    // The base class gets the first chance at each item; the method returns true whether or not
    // anything here handled it.
    if(super.onOptionsItemSelected(item)==false)
    {
      if(item.getItemId()==R.id.mnuEvtReply)
        replyEvent(false);
      else if(item.getItemId()==R.id.mnuEvtReplyAll)
        replyEvent(true);
      else if(item.getItemId()==R.id.mnuEditEvent)
      {
        // Only a plain event, neither a recurrence nor an occurrence with a parent, goes straight
        // to the editor; otherwise the user chooses between this occurrence and the series.
        if(mEvent.IsRecurrence==false && mEvent.RecurrenceParent==null)
           editEvent(false);
        else
          askEditSeries();
      }
      else if(item.getItemId()==R.id.mnuDeleteEvent)
        delEventAfterConfirm();
      else if(item.getItemId()==R.id.mnuEvtPropose)
        proposeNewTime();
      else if(item.getItemId()==R.id.mnuEvtForward)
        forwardEvent(false);
      else if(item.getItemId()==R.id.mnuEvtForwardSeries)
        forwardEvent(true);
      else if(item.getItemId()==R.id.mnuCategorize)
      {
        Categorizer catz=new Categorizer();
        catz.setCategories(mEvent, mEvent.CatIDs, null, this);
      }
    }
    return(true);
  }
  
  private void editEvent(boolean bSeries) {
    Intent data=new Intent();
    data.putExtra("windroid.extra.ITEM_ID",(long)mEvent._id);
    data.setAction("windroid.EDIT_EVENT");
    if(bSeries==true)
      data.putExtra("windroid.extra.EDIT_SERIES",true);
    startActivity(data);
  }

  private void askEditSeries()
  {
    if(mEvent!=null)
    {
      String tit=getString(R.string.edit_event);
      String msg=getString(R.string.would_you_like_to_edit_this_occurrence_or_the_series_);
      AlertDialog.Builder bldr=new AlertDialog.Builder(this);
      bldr.setTitle(tit);
      bldr.setMessage(msg);
      bldr.setPositiveButton(R.string.series,new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          editEvent(true);
        }
      });
      bldr.setNeutralButton(R.string.this_event,new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          editEvent(false);
        }
        });
      bldr.setNegativeButton(R.string.cancel,null);
      bldr.show();
    }
  }

  private void forwardEvent(boolean bseries)
  {
    // A series forward needs a recurrence parent; the parent is then loaded, and a missing parent
    // ends the forward silently.
    if(mEvent!=null && !(bseries && mEvent.RecurrenceParent==null))
    {
      Event evt=mEvent;
      if(bseries)
      {
        SQLiteDatabase db=BaseServiceProvider.getDatabase(this, false);
        Event evtparent=Event.getEventForID(db, mEvent.RecurrenceParent);
        if(bseries && evtparent==null)
          return;
        evt=evtparent;
      }
      // The iCal text uses the PUBLISH method with the account's email and the event's organizers,
      // and is handed to the mail composer as an attachment.
      String ical=evt.getiCal(mAccountParams.EmailAddress, evt.Organizers, "PUBLISH");
      Intent data=new Intent();
      data.setAction("windroid.SEND_MAIL");
      data.putExtra("windroid.extra.ICALATTACHMENT",ical);
      data.putExtra("windroid.extra.SUBJECT","FW: "+evt.Subject);
      startActivity(data);
    }
  }

  private void proposeNewTime() 
  {
    // A recurring event with no parent is skipped. An occurrence whose parent id differs from its
    // own EventID sends the proposal against the parent instead.
    if(mEvent!=null && !(mEvent.IsRecurrence==true && mEvent.RecurrenceParent==null))
    {
      Event evt=mEvent;
      if(mEvent.IsRecurrence==true && mEvent.RecurrenceParent!=null && mEvent.RecurrenceParent.equals(mEvent.EventID)==false)
      {
        SQLiteDatabase db=BaseServiceProvider.getDatabase(this, false);
        Event evtparent=Event.getEventForID(db, mEvent.RecurrenceParent);
        if(evtparent==null)
          return;
        evt=evtparent;
      }
      Intent data=new Intent();
      data.setAction("windroid.EDIT_EVENT");
      data.putExtra("windroid.extra.ITEM_ID",(long)evt._id);
      data.putExtra("windroid.extra.PROPOSAL_MODE",true);
      startActivity(data);
    }
  }

  private void replyEvent(boolean b)
  {
    if(mEvent!=null)
    {
      Intent data=new Intent();
      data.setAction("windroid.SEND_MAIL");
      if(isNullOrEmpty(mEvent.Organizers)==false)
        data.putExtra("windroid.extra.TO_ADDRESS", mEvent.Organizers);
      if(b)
      {
        // Reply-all copies attendees and optionals into CC, joined with ';'. For example,
        // Attendees "a@x;b@x" and Optionals "c@x" give "a@x;b@x;c@x". Organizers always go in To
        // when present.
        String others=mEvent.Attendees;
        if(isNullOrEmpty(others))
          others=mEvent.Optionals;
        else if(isNullOrEmpty(mEvent.Optionals)==false)
          others+=";"+mEvent.Optionals;
        if(isNullOrEmpty(others)==false)
          data.putExtra("windroid.extra.CC_ADDRESS",others);
      }
      if(isNullOrEmpty(mEvent.Subject)==false)
        data.putExtra("windroid.extra.SUBJECT", "RE: "+mEvent.Subject);
      String sEventBody=mEvent.getEventBody();
      if(isNullOrEmpty(sEventBody)==false)
        data.putExtra("windroid.extra.BODY", sEventBody);
      startActivity(data);
    }
  }

  private void delEventAfterConfirm() 
  {
    if(mEvent!=null)
    {
      String tit=getString(R.string.delete_event);
      String msg=getString(R.string.are_you_sure_you_want_to_delete_this_event_);
      // For an occurrence in a series the wording changes, and the buttons set below replace the
      // plain Yes button.
      if(mEvent.RecurrenceParent!=null)
      {
        tit=getString(R.string.delete_event);
        msg=getString(R.string.would_you_like_to_delete_just_this_event_or_the_series_);
      }
      AlertDialog.Builder bldr=new AlertDialog.Builder(this);
      bldr.setTitle(tit);
      bldr.setMessage(msg);
      bldr.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          deleteEvent(mEvent);
          Intent data=getIntent();
          data.putExtra("windroid.extra.CANCELEVENT_DONE", "true");
          setResult(RESULT_OK,data);
          finish();
        }
      });
      if(mEvent.RecurrenceParent!=null)
      {
        // Calling setPositiveButton again replaces the Yes handler, so a series member offers
        // series, this event and no.
        bldr.setPositiveButton(R.string.series,new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            deleteEvent(mEvent);
            Intent data=getIntent();
            data.putExtra("windroid.extra.CANCELEVENT_DONE", "true");
            setResult(RESULT_OK,data);
            finish();
          }
        });
        bldr.setNeutralButton(R.string.this_event,new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // "This event" removes only the occurrence through SliderViewBase. Every confirming
            // path marks CANCELEVENT_DONE on the launching intent and returns RESULT_OK before
            // closing.
            SliderViewBase.deleteEventOcurrence(mEvent);
            Intent data=getIntent();
            data.putExtra("windroid.extra.CANCELEVENT_DONE", "true");
            setResult(RESULT_OK,data);
            finish();
          }
        });
      }
      bldr.setNegativeButton(R.string.no,null);
      bldr.show();
    }
  }
  
  /**
   * Static and bound to MainApp.Instance, so it can be called without this screen. It saves a new
   * record that refers to the original by EventID and change key, or by its recurrence parent for
   * an occurrence. It also queues a sync request, then removes the local rows. Any failure is only
   * logged, and a refresh is started in every case.
   */
  public static void deleteEvent(Event mEvent) 
  {
    SQLiteDatabase db=BaseServiceProvider.getDatabase(MainApp.Instance, false);
    try
    {
      Event evt=new Event();
      evt.Operation=3;
      evt._id=-1;
      evt.OriginalEventID=mEvent.EventID;
      evt.FolderID=mEvent.FolderID;
      evt.OriginalEventChangeKey=mEvent.EventChangeKey;
      // The new record gets its own random id with dashes removed, so it never collides with the
      // event it refers to.
      evt.EventID=UUID.randomUUID().toString().replace("-", "");
      evt.Direction=2;
      evt.Status=2;
      evt.Subject=mEvent.Subject;
      evt.StartDateTime=mEvent.StartDateTime;
      evt.EndDateTime=mEvent.EndDateTime;
      evt.Attendees=mEvent.Attendees;
      evt.Optionals=mEvent.Optionals;
      evt.Resources=mEvent.Resources;
      evt.IsOrganizer=mEvent.IsOrganizer;
      if(mEvent.RecurrenceParent!=null)
          evt.OriginalEventID=mEvent.RecurrenceParent;
      // The sync request is built from the original event, not the new record; a null result means
      // no message is saved.
      MailMessage msg=ASResponseSync.enqueueRequest(mEvent, true, 0, null, db);
      if(msg!=null)
        msg.save(db, null);
      String error="";
      evt.save(db, error);
      // Rows are removed by local _id, by EventID and by RecurrenceParent, so the series' stored
      // occurrences go too when a parent is deleted.
      mEvent.deleteWhere(db, "_id="+mEvent._id, error);
      mEvent.deleteWhere(db, "EventID='"+mEvent.EventID+"'", error);
      mEvent.deleteWhere(db, "RecurrenceParent='"+mEvent.EventID+"'", error);
    }
    catch(Exception e)
    {
      Log.e("WND-DBG","Exception deleting message:"+e.getMessage());
    }
    StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);
  }
  
  @Override public Dialog onCreateDialog(int dlgid)
  {
    Dialog dlg;
    switch(dlgid)
    {
      case 17:
        dlg = new DlgSnoozeSettings(this);
        break;
      default:
        dlg=super.onCreateDialog(dlgid);
    }
    return(dlg);
  }

  @Override public void onPrepareDialog(int dlgid, Dialog dlg)
  {
    switch(dlgid)
    {
      case 17:
      {
        dlg.setTitle(R.string.reminder);
        DlgSnoozeSettings rem=((DlgSnoozeSettings)dlg);
        // The dialog starts at the minutes left until the current reminder and in reminder mode,
        // and Cancelled is reset because the same dialog instance is reused.
        rem.SnoozeMinutes=getEventReminderTime();
        rem.Cancelled=false;
        rem.ReminderSetting=true;
        rem.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override public void onCancel(DialogInterface dlg) {
            ((DlgSnoozeSettings)dlg).Cancelled=true;
          }
        });
        // A cancelled dialog is also dismissed, so the dismiss listener checks the flag set by the
        // cancel listener and applies the time only when the user confirmed.
        rem.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override public void onDismiss(DialogInterface dlg) {
            if(((DlgSnoozeSettings)dlg).Cancelled==false)
              setReminderTime(((DlgSnoozeSettings)dlg).SnoozeMinutes);
          }
        });
        break;
      }
      default:
      super.onPrepareDialog(dlgid,dlg);
    }
  }

  /**
   * After the event is snoozed, the alarms are rebuilt and the view redrawn so the reminder button
   * shows the new description.
   */
  protected void setReminderTime(int snoozeMinutes) 
  {
    mEvent.snooze(this, snoozeMinutes);
    BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
    bsp.RefreshAppointmentAlarms();
    refreshView();
  }

  private int getEventReminderTime() 
  {
    if(mEvent!=null && mEvent.ReminderAt!=null)
    {
      // Only pending, snoozed or status-13 reminders count. Minutes are truncated: a reminder
      // 150,000 ms ahead gives 2. Any reminder less than a minute away, already past, or in
      // another state gives 0.
      if(mEvent.ReminderStatus==Event.REMINDER_PENDING || mEvent.ReminderStatus==13 || mEvent.ReminderStatus==Event.REMINDER_SNOOZED)
      {
        long remtime=mEvent.ReminderAt.getTime();
        long now=Calendar.getInstance().getTimeInMillis();
        long nmins=(remtime-now)/60000;
        if(nmins>0)
          return((int)nmins);
      }
    }
    return(0);
  }

  @Override public void doRefreshView() 
  {
    refreshView();
  }

  /**
   * Only tdphone: links are handled here; any other scheme returns false and is loaded in the
   * usual way.
   */
  @Override public boolean shouldOverrideUrlLoading(WebView view, String url) 
  {
    boolean bhandled=false;
    Uri uriToLaunch=Uri.parse(url);
    if(uriToLaunch.getScheme()!=null && uriToLaunch.getScheme().equalsIgnoreCase("tdphone"))  
    {
      int ndxColon=url.indexOf(':');
      if(ndxColon<=0)
        return(false);
      String phoneNum=url.substring(ndxColon+1).replace(" ", "").replace("%20", "");
      // First tap: a number that already contains '#' carries its own codes and is dialed at once.
      // Otherwise dial mode opens, the number is shown, and the notes are redrawn with PIN links.
      if(isNullOrEmpty(this.SelectedPhoneNumber))
      {
        SelectedPhoneNumber=phoneNum;
        if(SelectedPhoneNumber.contains("#"))
        {
          // The number is URI-encoded with spaces removed, '#' becomes %23 and encoded commas are
          // turned back into ',' so they act as dial pauses.
          String sURL=("tel:"+Uri.encode(SelectedPhoneNumber.replace(" ",""))).replace("#", "%23").replace("%2C",",").replace("%20","");
          CallLogger.Log("Dialing URL : "+sURL);
          Intent i=new Intent ("android.intent.action.CALL", Uri.parse(sURL));
          startActivity(i);
          bhandled=true;
        }
        else
        {
          findViewById(R.id.layDialMode).setVisibility(View.VISIBLE);
          updateSelectedPhone();
          updateBody(true); // set up pins for dialing...
          bhandled=true;
        }
      }
      else
      {
        // Second tap: the tapped text becomes a PIN joined as ";PIN#". For example, 5551234 with
        // 9876 becomes "tel:5551234;9876%23". With "don't dial" checked, the PIN is appended and
        // the screen waits for more taps.
        CheckBox cbMore=(CheckBox)findViewById(R.id.chkDontDial);
        if(cbMore.isChecked()==true)
        {
          SelectedPhoneNumber=SelectedPhoneNumber.replace(" ","")+";"+uriToLaunch.getSchemeSpecificPart().trim().replace(" ","")+"#";
          updateSelectedPhone();
        }
        else
        {
          String sURL=("tel:"+SelectedPhoneNumber.replace(" ","")+";"+uriToLaunch.getSchemeSpecificPart().trim().replace(" ","")+"#").replace("#", "%23").replace("%2C",",").replace("%20","");
          CallLogger.Log("Dialing URL : "+sURL);
          Intent i=new Intent ("android.intent.action.CALL", Uri.parse(sURL));
          startActivity(i);
          findViewById(R.id.layDialMode).setVisibility(View.GONE);
          SelectedPhoneNumber=null;
          // The dialed URL is saved on the event so the redial button in refreshView can place the
          // same call later.
          mEvent.ErrorMessage=sURL;
          mEvent.save(BaseServiceProvider.getAppDatabase(), null);
          ((TextView)findViewById(R.id.txtDialingNumber)).setText("");
        }
        bhandled=true;
      }
    }
    return(bhandled);
  }
  
  /**
   * Shows the accumulated number. Once one is set, tapping it dials that number as built so far,
   * leaves dial mode and saves the URL for redial.
   */
  private void updateSelectedPhone()
  {
    TextView tvSel=(TextView)findViewById(R.id.txtDialingNumber);
    tvSel.setText(SelectedPhoneNumber);
    if(isNullOrEmpty(SelectedPhoneNumber))
      tvSel.setOnClickListener(null);
    else
    {
      tvSel.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          String sURL=("tel:"+Uri.encode(SelectedPhoneNumber.replace(" ",""))).replace("#", "%23").replace("%2C",",").replace("%20","");
          CallLogger.Log("Dialing URL : "+sURL);
          Intent i=new Intent ("android.intent.action.CALL", Uri.parse(sURL));
          startActivity(i);
          findViewById(R.id.layDialMode).setVisibility(View.GONE);
          mEvent.ErrorMessage=sURL;
          SelectedPhoneNumber=null;
          ((TextView)findViewById(R.id.txtDialingNumber)).setText("");
          mEvent.save(BaseServiceProvider.getAppDatabase(), null);
        }
      });
    }
  }
  

}

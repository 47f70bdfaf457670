/*
 * Renders one page of a home screen whose layout comes from a HomePage record. The fragment stores
 * only the page's sequence number in its arguments and reloads the record from the app database
 * each time it is needed. If the layout has a list, it fills it with mixed items (mail, notes,
 * events, tasks, addressees) through a TodayList adapter, opens the matching screen on a tap, and
 * builds a type-specific context menu. A chosen menu item is handed to the NitroidMain activity
 * together with the static ActiveMenuObject recorded when the menu was built. If the layout has a
 * config button, the page shows version and licensing text and the button launches home
 * management.
 */
package com.fennolix.nitroid.helpers;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.HomePage;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.ConversationView;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.NitroidMain;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class HomePageFragment extends Fragment
{
    static final String ARG_PAGE_KEY = "HOMEPAGE_KEY";

    /**
     * Storing only the sequence rather than the page object lets a fragment recreated from its
     * arguments look the page up again.
     */
    public static final HomePageFragment newInstance(HomePage page)
    {
      HomePageFragment f = new HomePageFragment();
      Bundle bdl = new Bundle(1);
  
      bdl.putInt(ARG_PAGE_KEY, page.HomePageSequence);
      f.setArguments(bdl);
      return f;
    }
    
    /**
     * Returns null without arguments; otherwise whatever HomePage.getPage yields for the stored
     * sequence. A missing key reads as 0.
     */
    protected HomePage getPage() 
    {
    	HomePage page;
    	
    	Bundle args = getArguments();
    	if(args==null)
    	{
    		page = null;
    	}
    	else
    	{
	      int PageSeq = args.getInt(ARG_PAGE_KEY);
	      page = HomePage.getPage(BaseServiceProvider.getAppDatabase(), PageSeq);
    	}
      return page;
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
      HomePage Page = getPage();
      
      // A null view means the fragment shows nothing.
      if(Page==null)
      	return null;
      
      // register this fragment with the adapter
      HomePageAdapter.fragmentAdded(this);
      
      
      // Each page supplies its own layout, so the list and the config button are each optional and
      // are checked for null below.
      ViewGroup rootView = (ViewGroup) inflater.inflate(Page.getFragmentID(), container, false);
      ListView lst = (ListView) rootView.findViewById(R.id.lstToday);
      if(lst != null)
      {
	      SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
	      AccountParameters mAccountParams = BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");
	  	  // Reloaded from the database so the highlight-sender flag reflects the stored settings.
	  	  mAccountParams.reload(db);
	  	  
	      // Create a todo list adapter
	      ArrayList<Object> HomeItems = new ArrayList<Object>();
	      
	      // Fills the passed list in place.
	      Page.getHomeItems(HomeItems);
	  	                  	
	      TodayList mTodayList =  new TodayList(getActivity(), R.layout.today_row, R.id.txtSubject, HomeItems, mAccountParams.isHighlightSender());
	      
	      lst.setClickable(true);
	      lst.setFocusable(true);
	      lst.setEnabled(true);
	      
	      lst.setAdapter(mTodayList);
	      // Enables long-press menus on the list; undone in onDestroyView.
	      registerForContextMenu(lst);
	      lst.setOnItemClickListener(mHomeListClicklistener);
	      // Kept for the context-menu lookup in onContextMenuRequested and for unregistering in
	      // onDestroyView.
	      mList = lst;
      }
      
      
      Button btnConfig = (Button) rootView.findViewById(R.id.btnConfig);
      if(btnConfig!=null)
      {
	      TextView txtVersion = (TextView) rootView.findViewById(R.id.txtVersionInfo);
	      // If the package info cannot be read, the exception is ignored and the version text
	      // stays as the layout set it.
	      try
	      {
		      PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		      String currentVersion = pi.versionName;
		      txtVersion.setText(getString(R.string.version_) + " " + currentVersion);
	      }
	      catch(Exception exc)
	      {
	      	
	      }
	      
	      TextView lnk = (TextView) rootView.findViewById(R.id.txtLicenseInfo);
	      String sDev = "";
	      // The suffix is added only when mLastGood is set and policy requires device encryption,
	      // giving the licensing message followed by a new line reading "Encryption Enabled".
	      if(SecurityConfig.mLastGood!=null && PolicyManager.polDeviceEncryptionRequired())
	      	sDev = "\nEncryption Enabled";
	      lnk.setText(LicenseHelpers.getLicensingMessage() + sDev);
	
	      btnConfig.setOnClickListener(new View.OnClickListener() 
	      {
	        public void onClick(View v) 
	        {
	          final Intent data = new Intent();
	          data.addCategory(Intent.CATEGORY_DEFAULT);
	          data.setAction("windroid.MANAGE_HOMES");
	          // Started through the activity, so result code 1031 is delivered to the activity's
	          // onActivityResult.
	          getActivity().startActivityForResult(data, 1031);
	        }
	      });
      }
      
      return rootView;
    }
    
    @Override
    public void onDestroyView()
    {
    	ListView lst = mList;
    	if(mList!=null)
    		unregisterForContextMenu(lst);
    	super.onDestroyView();
    }

    /**
     * Rebuilds the list adapter from the page's current items on an existing view. It returns with
     * no change when the page or view is missing, and logs errors rather than throwing. Unlike
     * onCreateView, it does not reload the account parameters first.
     */
    public void refreshView()
    {
    	try
    	{
  	    View rootView = getView();
  		  
  	    // Create a todo list adapter
  	    ArrayList<Object> HomeItems = new ArrayList<Object>();
  	    
    	  HomePage pg = this.getPage();
    	  if(pg == null || rootView == null)
    		  return;
    	    
    	  pg.getHomeItems(HomeItems);
    	  
    	  AccountParameters mAccountParams = BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");
    	  TodayList mTodayList =  new TodayList(getActivity(), R.layout.today_row, R.id.txtSubject, HomeItems, mAccountParams.isHighlightSender());
    	  
    	  try
    	  {
    		  ListView lst = (ListView) rootView.findViewById(R.id.lstToday);
    		  if(lst!=null)
    			  lst.setAdapter(mTodayList);
    	  }
    	  catch(Exception exc)
    	  {
    		  Log.d("WND-DBG", "Exceptopn " + exc.getMessage()); 
    	  }

    	}
    	catch(Exception exc)
    	{
    		Log.d("WND-DBG", "Exceptopn " + exc.getMessage());
    	}
    }
    
    /**
     * Stays null when the page layout has no list.
     */
    ListView mList = null;
    /**
     * Static and shared by every instance, so it uses only the clicked view's context and
     * MainApp.Instance. Items are dispatched by exact class equality, so an item of any other
     * class, including a subclass, does nothing.
     */
    protected static AdapterView.OnItemClickListener mHomeListClicklistener = new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int pos, long itemid) 
      {
        Object itm = parent.getItemAtPosition(pos);
        if(itm!=null)
        {
          // Not null - map to type; for now type being class is ok
      
          if(itm.getClass().equals(MailMessage.class))
          {
            MailMessage msg = (MailMessage) itm;
            final AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
            // Conversation mode replaces the single-message screen. Otherwise the new-message
            // notification is cleared only for unseen mail before opening the message.
            if(ap.openAsConversation())
            {
              ConversationView.startConversationView(view.getContext(), msg, ap);
            }
            else
            {
              if(msg.IsSeen==false)
              {
                // Clear global notification
                StartupReceiver.removeNewMessage(view.getContext(), msg.MessageID);
              }
              
              Intent data = new Intent();
              // The cast stores the id as a long extra.
              data.putExtra("windroid.extra.ITEM_ID", (long) msg._id);
              data.setAction("windroid.VIEW_MESSAGE");
              view.getContext().startActivity(data);
            }
          }
          else if(itm.getClass().equals(Note.class))
          {
            Note note = (Note) itm;
            final Intent data = new Intent();
            data.putExtra("windroid.extra.ITEM_ID", (long) note._id);
            data.setAction("windroid.SHOW_NOTE");
            view.getContext().startActivity(data);
          }
          else if(itm.getClass().equals(Event.class))
          {
            Event evt = (Event) itm;
            Intent data = new Intent();
            data.putExtra("windroid.extra.ITEM_ID", (long) evt._id);
            data.setAction("windroid.SHOW_EVENT");
            view.getContext().startActivity(data);
          } 
          else if(itm.getClass().equals(Task.class))
          {
            Task evt = (Task) itm;
            Intent data = new Intent();
            data.putExtra("windroid.extra.ITEM_ID", (long) evt._id);
            data.setAction("windroid.SHOW_TASK");
            view.getContext().startActivity(data);
          }
          else if(itm.getClass().equals(Addressee.class))
          {
            Addressee addr = (Addressee) itm;
            // find the local referenced contact
            Contact cnt = Contact.getContactForEmail(BaseServiceProvider.getAppDatabase(), addr.Email);
            // A known contact is shown; otherwise the edit screen opens pre-filled with the
            // address and name. Launch failures are ignored in both branches.
            if(cnt!=null)
            {
              try
              {
                Intent intent = new Intent("windroid.SHOW_CONTACT");
                intent.putExtra("windroid.extra.ITEM_ID", (long) cnt._id);
                view.getContext().startActivity(intent);
              }
              catch(Exception exc)
              {
                        
              }
            }
            else
            {
              try
              {
                // Launch edit
                Intent intent = new Intent("windroid.EDIT_CONTACT");
                intent.putExtra("windroid.extra.CONTACT_EMAIL", addr.Email);
                intent.putExtra("windroid.extra.CONTACT_NAME", addr.Name);
                view.getContext().startActivity(intent);        
              }
              catch(Exception exc)
              {
                
              }
            }
          }
        }
      }
    };

    @Override 
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
      try
      {
        // If menuInfo is not adapter info, the cast throws, the exception is caught, and the menu
        // stays empty.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        onContextMenuRequested(menu, acmi.position, acmi.id);
      }
      catch(Exception exc)
      {
        
      }
    }
    
    /**
     * Static, so shared across instances. It holds the item the most recent menu was built for and
     * is read by onContextItemSelected.
     */
    private static Object ActiveMenuObject = null;
    protected void onContextMenuRequested(Menu mnu, int pos, long itemid)
    {        
      // No entries are added for Lite licensing, a page without a list, or a negative id. Only
      // mail, tasks and events get entries, but ActiveMenuObject is still set for any other item
      // type.
      if(mList!=null && LicenseHelpers.IsLite()==false && itemid>=0)
      {
        final Object obj = mList.getAdapter().getItem(pos);
        ActiveMenuObject = obj;
        if(obj.getClass().equals(MailMessage.class))
        {
          onContextMenuRequestedEmail(mnu, (MailMessage) obj);
        }
        else if(obj.getClass().equals(Task.class))
        {
          onContextMenuRequestedTask(mnu, (Task) obj);
        }
        else if(obj.getClass().equals(Event.class))
        {
          onContextMenuRequestedEvent(mnu, (Event) obj);
        }
      }
    }
    
    private void onContextMenuRequestedTask(Menu mnu, Task obj)
    {
      // Each item id equals its title string resource, so selection handlers match on R.string
      // values; the third argument sets display order.
      mnu.add(0, R.string.cmenu_task_complete, 1, R.string.cmenu_task_complete);
      mnu.add(0, R.string.cmenu_task_edit, 2, R.string.cmenu_task_edit);
      mnu.add(0, R.string.cmenu_task_delete, 3, R.string.cmenu_task_delete);
      mnu.add(0, R.string.new_task, 4, R.string.new_task);
    }
    
    private void onContextMenuRequestedEvent(Menu mnu, Event obj)
    {
      mnu.add(0, R.string.new_event, 1, R.string.new_event);
      if(obj!=null)
      {
        mnu.add(0, R.string.cmenu_event_edit, 2, R.string.cmenu_event_edit);
        // The edit-series entry appears only for recurring events or occurrences that have a
        // recurrence parent.
        if(obj!=null && (obj.IsRecurrence || obj.RecurrenceParent!=null))
          mnu.add(0, R.string.cmenu_event_edit_series, 3, R.string.cmenu_event_edit_series);
        mnu.add(0, R.string.make_a_copy, 4, R.string.make_a_copy);
      }
    }
    
    protected void onContextMenuRequestedEmail(Menu mnu, MailMessage msg)
    {
      mnu.add(0, R.string.cmenu_email_speak, 0, R.string.cmenu_email_speak);
      mnu.add(0, R.string.cmenu_email_mark_read, 1, R.string.cmenu_email_mark_read);
      mnu.add(0, R.string.cmenu_email_delete, 2, R.string.cmenu_email_delete);
      mnu.add(0, R.string.cmenu_email_move, 3, R.string.cmenu_email_move);
      // Creating a task or event from mail is offered only when policy allows copy-paste and the
      // message permits extraction (or no message is given).
      if(PolicyManager.polDisableCopyPaste()==false && (msg==null || msg.IRMCanExtract()))
      {
        mnu.add(0, R.string.menu_email_newtask, 4, R.string.menu_email_newtask);
        mnu.add(0, R.string.menu_email_newevent, 5, R.string.menu_email_newevent);
      }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	boolean bReturn = false;
    	try
    	{
    		// If the activity is NitroidMain it owns us, so let it handle the click
	    	if(ActiveMenuObject!=null && this.getActivity()!=null && this.getActivity().getClass().equals(NitroidMain.class))
	    	{
	    	  NitroidMain nm = (NitroidMain) this.getActivity();	
		      
		      final Object obj = ActiveMenuObject;
		      if(obj.getClass().equals(MailMessage.class))
		      {
		        bReturn = nm.onContextItemSelectedEmail(item, (MailMessage) obj);
		      }
		      else if(obj.getClass().equals(Task.class))
		      {
		        bReturn = nm.onContextItemSelectedTask(item, (Task) obj);
		      }
		      else if(obj.getClass().equals(Event.class))
		      {
		        bReturn = nm.onContextItemSelectedEvent(item, (Event) obj);
		      }
	    	}
    	}
    	catch(Exception exc)
    	{
    		
    	}
      // Also false when any handler throws.
      return bReturn;
    }
}

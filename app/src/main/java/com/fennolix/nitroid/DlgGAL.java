/*
 * Searches an address directory through the service provider for the "Exchange Mail" account and
 * lets the user pick one result. The user types text, optionally picks which field to search, and
 * presses Find. findInGal shows a progress dialog, runs findInGalBG on a worker thread that fills
 * mContacts, and then posts updateContacts to the UI thread to sort and list the results. Tapping
 * a row sets mSelectedContact and dismisses the dialog, so callers read mSelectedContact
 * afterwards; it stays null if nothing was tapped. The chosen search field is kept in a static, so
 * it carries over to later instances.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.GALContactList;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class DlgGAL extends Dialog
{

    public boolean Cancelled = false;

    /**
     * mgalFields and mgalFieldIDs are parallel arrays. Spinner position i shows mgalFields[i] and
     * sends mgalFieldIDs[i] to the search; for example, position 1 sends "DN".
     */
    protected static String mgalFields[] =new String[] { MainApp.Instance.getString(R.string.alias), MainApp.Instance.getString(R.string.display_name),
                                                         MainApp.Instance.getString(R.string.first_name), MainApp.Instance.getString(R.string.last_name)
                                                       };
    protected static String mgalFieldIDs[] =new String[] {"AN","DN","FN","LN"};
    /**
     * Written by the worker thread in findInGalBG and read on the UI thread once updateContacts is
     * posted.
     */
    ArrayList<Contact> mContacts=null;
    public Contact mSelectedContact=null;
    /**
     * Static, so the field choice lasts across dialog instances in the same process. It indexes
     * both mgal arrays.
     */
    protected static int mLastSelection=0;

    public DlgGAL(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_gal);
        setCancelable(true);
        setSpinnerHandler();
        setButtonHandlers();
        setStringHandlers();
    }
    private void setStringHandlers()
    {
        final Button btnFind=(Button)findViewById(R.id.btnFind);
        final Button btnClear=(Button)findViewById(R.id.btnClear);

        final EditText et=(EditText)findViewById(R.id.txtGalSearch);
        et.requestFocus();
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Find and Clear are enabled only while the search text is not empty.
                boolean  bEnable=et.getText().toString().length()>0;
                btnFind.setEnabled(bEnable);
                btnClear.setEnabled(bEnable);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
            }
        });

    }
    private void setButtonHandlers()
    {
        Button btnFind=(Button)findViewById(R.id.btnFind);
        btnFind.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DlgGAL.this.findInGal();
            }
        });

        Button btnClear=(Button)findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Emptying the text fires the watcher, which disables both Find and Clear.
                DlgGAL.this.clearAll();
            }
        });
    }
	protected  void onStart()
	{
        super.onStart();
    }

    public void clearAll()
    {
        EditText et=(EditText)findViewById(R.id.txtGalSearch);
        et.setText("");
    }

    protected void findInGal()
    {
        // The final true makes the progress dialog indeterminate. It stays up until the worker
        // thread dismisses it.
        final ProgressDialog refreshProgress= ProgressDialog.show(this.getContext(), this.getContext().getString(R.string.please_wait), this.getContext().getString(R.string.searching_the_global_address_book), true);
        // A Handler built with no arguments binds to the looper of the calling thread, which is
        // the UI thread here because findInGal runs from a click.
        final Handler uiThreadCallback = new Handler();
        final Runnable runInUIThread = new Runnable() {
            @Override
            public void run()
            {
                DlgGAL.this.updateContacts();
            }

        };
        Thread refresher = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    DlgGAL.this.findInGalBG();
                } catch (Exception e)
                {

                }
                // The progress dialog closes and the refresh is posted even when the search
                // throws, because the exception is caught just above.
                if(refreshProgress!=null)
                    refreshProgress.dismiss();
                // updateContacts touches views, so it runs on the UI thread through the handler
                // rather than on this worker thread.
                uiThreadCallback.post(runInUIThread);
                BaseServiceProvider.cleanupDatabases();
            }
        };
        refresher.start();

    }

    protected void findInGalBG()
    {
        try
        {
            // The provider is looked up by account name. If it is null, no search runs and
            // mContacts keeps its previous results.
            BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(this.getContext(),"Exchange Mail");
            if(bsp!=null)
            {
                StringBuilder sbError=new StringBuilder();
                // The field code comes from mLastSelection and the text from the search box. The
                // result replaces mContacts, and a null result makes updateContacts clear the
                // list.
                mContacts=bsp.SearchAddresses(mgalFieldIDs[mLastSelection],((EditText)findViewById(R.id.txtGalSearch)).getText().toString(),sbError);
                if (mContacts==null)
                {

                }
                if(bsp!=null)
                {
                    // The provider's connection is released right after the search.
                    bsp.releaseConnection();
                    BaseServiceProvider.cleanupDatabases();
                }
            }
        }
        catch(Exception ex)
        {
        }
    }

    private void setSpinnerHandler()
    {
        final  Spinner  spn = (Spinner)findViewById(R.id.spn_Field);
        BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(this.getContext(),"Exchange Mail");
        // If the provider cannot search by field, the spinner is hidden, but findInGalBG still
        // sends the code at mLastSelection. When no provider is found, the spinner is shown.
        if(bsp!=null && !bsp.searchesFields())
        {
            spn.setVisibility(View.GONE);
        }
        else
        {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, mgalFields);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn.setAdapter(spinnerArrayAdapter);
            // Restores the field chosen the last time any instance of this dialog was used.
            spn.setSelection(mLastSelection);
            spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long itemid) {
                    mLastSelection=pos;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    mLastSelection=0;
                }
            });
        }
    }

    protected void updateContacts()
    {
        ListView lst=(ListView)findViewById(R.id.lstContacts);
        if(mContacts==null)
            lst.setAdapter(null);
        else
        {
            // The sorted list is stored back into mContacts, so row positions in the adapter match
            // the indexes used by the click handler.
            mContacts = Contact.sortContactList(mContacts);

            GALContactList arr = new GALContactList(this.getContext(),R.layout.contactrow, R.id.fullName,mContacts);
            lst.setAdapter(arr);
            // The selection is reset each time a new result set is shown.
            mSelectedContact=null;
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                    public void onItemClick(AdapterView<?> parent,View view,int position,long itemid)
                    {
                        try
                        {
                            // The row position indexes mContacts directly, and dismissing hands
                            // the chosen contact to the caller.
                            mSelectedContact=mContacts.get(position);
                            DlgGAL.this.dismiss();
                        }
                        catch(Exception ex)
                        {

                        }
                    }
            });

        }
    }

    /**
     * Null or empty text leaves the field and buttons unchanged. Otherwise it fills the field and
     * enables Find and Clear.
     */
    public void setInitialText(String text)
    {
        final Button btnFind=(Button)findViewById(R.id.btnFind);
        final Button btnClear=(Button)findViewById(R.id.btnClear);
        final EditText et=(EditText)findViewById(R.id.txtGalSearch);
        if(!StoopidHelpers.isNullOrEmpty(text))
        {
            et.setText(text);
            btnFind.setEnabled(true);
            btnClear.setEnabled(true);
        }
    }
}

/*
 * Shows one contact's details on the large-screen layout and offers edit, delete, categorize,
 * share, appointment and search actions for it. onResume finds the contact by database item ID,
 * from a serialized Contact extra, or by parsing the file named in the intent data, and passes it
 * to loadContact. loadContact stores it in mContact, which the refresh and action methods read,
 * and wires the buttons. refreshContact then fills the header views and updateContactCards builds
 * the grouped card list shown in the grid. Deleting saves a deletion record for the contact,
 * removes the local row, starts a refresh and asks the big parent, when set, to reload its
 * contacts.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.BaseContentFile;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.vCardData;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * mBigParent comes from BaseActivity and is null-checked before use in delContact; doRefreshView
 * redraws through refreshContact.
 */
public class BigShowContact extends BaseActivity
{
	protected static final int DLG_GET_SMS = 1;

	// Cursors and adapters
	protected SimpleCursorAdapter mAdapter = null;
	protected Contact mContact = null;

	/**
	 * Set to true in onResume for serialized or file-parsed contacts, but loadContact sets it back
	 * to false whenever it loads a non-null contact.
	 */
	protected boolean bIsFromGal = false;

	protected String  mSMSPhone = null;

	@Override
	public void onCreate(Bundle SavedInstanceState)
	{
		super.onCreate(SavedInstanceState);

		// Set content
		// --------------------------
		StoopidHelpers.setContentViewWithCatch(this, R.layout.big_showcontact);
	}

	@Override
	public void setBigParent(BigNitroidMain bigNitroidMain)
	{
		super.setBigParent(bigNitroidMain);

		// On the big screen the photo is drawn here with the parent as context, and refreshContact
		// skips it; otherwise refreshContact draws it with this activity as context.
		if(getIntent().getBooleanExtra("windroid.extra.IS_BIGSCREEN",false))
		{
			ShowContact.updateContactPhoto(bigNitroidMain, (ImageView) findViewById(R.id.imgPhoto), mContact);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Intent intent = getIntent();
		if (intent != null)
		{
			// -1 is the default when no ID extra is present, which selects the other two sources
			// below.
			long itemID = intent.getLongExtra("windroid.extra.ITEM_ID", -1);

			if (itemID != -1)
			{
				// Open by ID
				SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
				mContact = Contact.getContactForID(db, itemID);

			}
			else
			{
				// Open by object attached
				Serializable ser = intent.getSerializableExtra("windroid.extra.CONTACT_OBJECT");
				// The exact class comparison rejects subclasses of Contact, so only a plain
				// Contact object is accepted and cast.
				if ((ser != null) && (ser.getClass() != null) && ser.getClass().equals(Contact.class))
				{
					mContact = (Contact) ser;

					// FullName is rebuilt from the name parts and organization, replacing whatever
					// value the serialized object carried.
					mContact.FullName = EditContact.getFullName(mContact.LastName, mContact.MI,
							mContact.FirstName, mContact.Organization);
					bIsFromGal = true;
				}
				else if ((intent.getData() != null) && (intent.getData().getPath() != null))
				{
					mContact = BaseContentFile.parseContactData(intent);
					if (mContact == null)
					{
						finish();
					}
					else
					{
						bIsFromGal = true;
					}
				}
				else
				{
					// finish() does not end this method, so loadContact still runs below; it
					// returns at once when mContact is null, but a contact left from an earlier
					// resume would be redrawn.
					finish();
				}

			}

			// Runs on every resume, so a contact opened by ID is read from the database again each
			// time the activity comes back to the foreground.
			loadContact(mContact);

		}
	}

	private void refreshContact()
	{
		TextView txt = (TextView) findViewById(R.id.fullName);
		txt.setText(mContact.FullName);

		// compose company title
		txt = (TextView) findViewById(R.id.CompanyTitle);
		// Title and Organization are joined with ", " only when both are present: Title "Manager"
		// and Organization "Sales" give "Manager, Sales", while only one of them gives just that
		// value.
		String txtTitle = "";
		if (mContact.Title != null)
			txtTitle = mContact.Title;

		if (mContact.Organization != null && mContact.Organization.length() > 0)
		{
			if (txtTitle.length() > 0)
				txtTitle += ", ";

			txtTitle += mContact.Organization;
		}

		// The title view is hidden when there is nothing to show, and made visible again otherwise.
		if (StoopidHelpers.isNullOrEmpty(txtTitle))
			txt.setVisibility(View.GONE);
		else
		{
			txt.setVisibility(View.VISIBLE);
			txt.setText(txtTitle);
		}

		txt = (TextView)findViewById(R.id.txtCatBlock);
		// Category names come from the contact's CatIDs, and the block is hidden when the
		// resulting string is empty.
		String scat = CategoryManager.getCategoryString(mContact.CatIDs);
		if(!StoopidHelpers.isNullOrEmpty(scat))
		{
			txt.setVisibility(View.VISIBLE);
			txt.setText(scat);
		}
		else
		{
			txt.setVisibility(View.GONE);
		}

		if(!getIntent().getBooleanExtra("windroid.extra.IS_BIGSCREEN",false))
		{
			ShowContact.updateContactPhoto(this, (ImageView) findViewById(R.id.imgPhoto), mContact);
		}
		updateContactCards();
	}

	private void updateContactCards()
	{
		// Each section flag starts false; addBlockIfNotAdded inserts a header row only the first
		// time a section gets an entry and returns true, so later entries in that section add no
		// second header. A contact with only a mobile number and a first email gives four rows:
		// phone header, mobile row, email header, email row. The order of the checks fixes the
		// section order.
		ArrayList<ContactInfoBlock> cibs = new ArrayList<ContactInfoBlock>();
		boolean bPhoneBlockAdded = false;
		boolean bEmailBlockAdded =false;
		boolean bIMBlockAdded = false;
		boolean bAddressBlockAdded = false;
		boolean bInfoBlockAdded = false;
		boolean bNoteBlockAdded = false;

		if(!StoopidHelpers.isNullOrEmpty(mContact.WPhone))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));

			// The first argument is an integer type code handed to ContactInfoBlock; several
			// fields share a code, as work, second work and company main phone all use 3.
			ContactInfoBlock cib = new ContactInfoBlock(3,mContact.WPhone,getString(R.string.work));
			cibs.add(cib);

		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.WPhone2))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(3,mContact.WPhone2,getString(R.string.work_2));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.MPhone))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(4,mContact.MPhone,getString(R.string.mobile));
			cibs.add(cib);
		}


		if(!StoopidHelpers.isNullOrEmpty(mContact.HPhone))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(2,mContact.HPhone,getString(R.string.home_phone));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.HPhone2))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(2,mContact.HPhone2,getString(R.string.home_phone_2));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.CarPhone))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(6,mContact.CarPhone,getString(R.string.car_phone));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.RadioPhone))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(7,mContact.RadioPhone,getString(R.string.radio_phone));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.Pager))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(5,mContact.Pager,getString(R.string.pager));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.WFax))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(19,mContact.WFax,getString(R.string.work_fax));
			cibs.add(cib);
		}


		if(!StoopidHelpers.isNullOrEmpty(mContact.CompanyMainPhone))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(3,mContact.CompanyMainPhone,getString(R.string.main_phone));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.HFax))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(20,mContact.HFax,getString(R.string.home_fax));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.OFax))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(21,mContact.OFax,getString(R.string.other_fax));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.AssistPhone))
		{
			bPhoneBlockAdded = addBlockIfNotAdded(cibs, bPhoneBlockAdded,getString(R.string.phone));
			ContactInfoBlock cib = new ContactInfoBlock(8,mContact.AssistPhone,getString(R.string.assistant_phone));
			cibs.add(cib);
		}

		// IMs
		if(!StoopidHelpers.isNullOrEmpty(mContact.IM1))
		{
			bIMBlockAdded = addBlockIfNotAdded(cibs, bIMBlockAdded,getString(R.string.im));
			// IM labels are literal strings rather than resources, unlike the other sections.
			ContactInfoBlock cib = new ContactInfoBlock(13,mContact.IM1,"IM 1");
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.IM2))
		{
			bIMBlockAdded = addBlockIfNotAdded(cibs, bIMBlockAdded,getString(R.string.im));
			ContactInfoBlock cib = new ContactInfoBlock(14,mContact.IM2,"IM 2");
			cibs.add(cib);
		}


		if(!StoopidHelpers.isNullOrEmpty(mContact.IM3))
		{
			bIMBlockAdded = addBlockIfNotAdded(cibs, bIMBlockAdded,getString(R.string.im));
			ContactInfoBlock cib = new ContactInfoBlock(15,mContact.IM3,"IM 3");
			cibs.add(cib);
		}

		// Email addresses
		if(!StoopidHelpers.isNullOrEmpty(mContact.Email1))
		{
			// The section header and the first email's label both use R.string.email.
			bEmailBlockAdded = addBlockIfNotAdded(cibs, bEmailBlockAdded, getString(R.string.email));

			ContactInfoBlock cib = new ContactInfoBlock(10,mContact.Email1,getString(R.string.email));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.Email2))
		{
			bEmailBlockAdded = addBlockIfNotAdded(cibs, bEmailBlockAdded,getString(R.string.email));

			ContactInfoBlock cib = new ContactInfoBlock(11,mContact.Email2,getString(R.string.email_2));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.Email3))
		{
			bEmailBlockAdded = addBlockIfNotAdded(cibs, bEmailBlockAdded,getString(R.string.email));

			ContactInfoBlock cib = new ContactInfoBlock(12,mContact.Email3,getString(R.string.email_3));
			cibs.add(cib);
		}

		// ADDRESSES
		if(!StoopidHelpers.isNullOrEmpty(mContact.HAddress))
		{
			bAddressBlockAdded = addBlockIfNotAdded(cibs, bAddressBlockAdded, getString(R.string.address));
			ContactInfoBlock cib = new ContactInfoBlock(16,mContact.HAddress,getString(R.string.home_address));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.WAddress))
		{
			bAddressBlockAdded = addBlockIfNotAdded(cibs, bAddressBlockAdded, getString(R.string.address));
			ContactInfoBlock cib = new ContactInfoBlock(17,mContact.WAddress,getString(R.string.work_address));
			cibs.add(cib);
		}

		if(!StoopidHelpers.isNullOrEmpty(mContact.OAddress))
		{
			bAddressBlockAdded = addBlockIfNotAdded(cibs, bAddressBlockAdded, getString(R.string.address));
			ContactInfoBlock cib = new ContactInfoBlock(18,mContact.OAddress,getString(R.string.other_address));
			cibs.add(cib);
		}

		// getAdditionalInfo appends into the builder; any non-empty result becomes one entry with
		// an empty label under the more-information header.
		StringBuilder Additional = new StringBuilder();
		ShowContact.getAdditionalInfo(mContact, Additional);
		String add = Additional.toString();
		if(!StoopidHelpers.isNullOrEmpty(add))
		{
			bInfoBlockAdded = addBlockIfNotAdded(cibs, bInfoBlockAdded,
					getString(R.string.more_information));

			ContactInfoBlock cib = new ContactInfoBlock(22,add,"");
			cibs.add(cib);
		}

		// The note is trimmed only for the emptiness test, so a whitespace-only note adds no
		// block, while the block itself shows the untrimmed mContact.Note.
		String nt = mContact.Note;
		if(nt != null)
			nt = nt.trim();

		if(!StoopidHelpers.isNullOrEmpty(nt))
		{
			bNoteBlockAdded = addBlockIfNotAdded(cibs, bNoteBlockAdded,
					getString(R.string.notes));

			ContactInfoBlock cib = new ContactInfoBlock(23,mContact.Note,"");
			cibs.add(cib);
		}

	    GridView gridview = (GridView) findViewById(R.id.cntGrid);

	    // A new adapter over a freshly built list is set on every refresh, replacing the previous
	    // one.
	    gridview.setAdapter(new ContactInfoCardAdapter(this,R.id.txtInfoSubType,cibs));

	}

	/**
	 * Always returns true so the caller can store the result straight into its section flag.
	 */
	private boolean addBlockIfNotAdded(ArrayList<ContactInfoBlock> cibs,
			boolean bBlockAdded,
			String name)
	{
		if(!bBlockAdded)
		{
			// section header
			ContactInfoBlock cib = new ContactInfoBlock(0,name);
			cibs.add(cib);
		}

		return true;
	}

	void delContactAfterConfirm()
	{
		// With no contact loaded, no dialog is shown and nothing is deleted.
		if (mContact != null)
		{
			AlertDialog.Builder bldr = new AlertDialog.Builder(this);
			bldr.setTitle(R.string.delete_);
			bldr.setMessage(R.string.are_you_sure_you_want_to_delete_this_contact_);
			// Deletion happens only on Yes; the No button has no listener and just closes the
			// dialog.
			bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					delContact();
				}
			});
			bldr.setNegativeButton(R.string.no, null);
			bldr.show();
		}
	}

	// delete contact by inserting deletion record in contact table
	protected void delContact()
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
		try
		{
			// The new row carries the shown contact's identity as OriginalContactID plus its
			// folder, phone book and change key, so the deletion refers to that contact while the
			// row itself gets _id -1 and its own Operation, Direction and Status codes.
			Contact cnt = new Contact();
			cnt.Operation = 3;
			cnt._id = -1;
			cnt.OriginalContactID = mContact.ContactID;
			cnt.FolderID = mContact.FolderID;
			cnt.PhoneBookID = mContact.PhoneBookID;
			cnt.OriginalContactChangeKey = mContact.ContactChangeKey;
			// The current time in milliseconds, as a decimal string, serves as the new row's
			// ContactID.
			cnt.ContactID = "" + Calendar.getInstance().getTime().getTime(); // temporary contact id
			cnt.Direction = 2;
			cnt.Status = 2;
			String error = "";
			cnt.save(db, error);

			// The local row is removed by _id only after the record saves; any exception skips the
			// remaining steps in the try block and is logged, not rethrown.
			mContact.deleteWhere(db, "_id=" + mContact._id, error);
		}
		catch (Exception e)
		{
			Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
		}
		// The refresh and the parent refresh run even when the try block failed.
		StartupReceiver.startRefreshing(this, null, true, false, false);

		// refresh big parent
		if (mBigParent != null)
		{
			mBigParent.refreshContacts();
		}
	}

	void doMakeAppt()
	{
		makeAppt(this,mContact);
	}

	void doEdit()
	{
		Intent data = new Intent();
		data.putExtra("windroid.extra.ITEM_ID", (long) mContact._id);
		data.setAction("windroid.EDIT_CONTACT");
		this.startActivity(data);
	}

	void doCategorize()
	{

		Categorizer catz = new Categorizer();
		catz.setCategories(mContact, mContact.CatIDs, null, this);
	}

	/**
	 * Static so other screens can start an appointment for any contact without this activity's
	 * state.
	 */
	public static void makeAppt(Activity ctx,Contact ct)
	{
		Intent data = new Intent();

		String sAttName;
		// Without a full name the attendee is just the email address; otherwise it takes the form
		// FullName<email>, with no space before the bracket.
		if (StoopidHelpers.isNullOrEmpty(ct.FullName))
		{
			sAttName = ct.getEmailAddress();
		}
		else
		{
			sAttName = ct.FullName + "<" + ct.getEmailAddress() + ">";
		}

		data.putExtra("windroid.extra.ATTENDEES", sAttName);
		data.setAction("windroid.EDIT_EVENT");

		ctx.startActivity(data);
	}

	void shareContact()
	{
		// When serialization gives null or an empty string, no mail screen is opened.
		String vcf = vCardData.getSerializedCard(mContact);

		if (!StoopidHelpers.isNullOrEmpty(vcf))
		{
			Intent data = new Intent();

			data.setAction("windroid.SEND_MAIL");
			// FileAs names the vCard attachment and, prefixed with "FW: ", forms the subject.
			data.putExtra("windroid.extra.VCFATTACHMENT_NAME", mContact.FileAs);
			data.putExtra("windroid.extra.VCFATTACHMENT", vcf);
			data.putExtra("windroid.extra.SUBJECT", "FW: " + mContact.FileAs);

			this.startActivity(data);
		}
	}

	@Override
	public void doRefreshView()
	{
		refreshContact();
	}

	/**
	 * A null argument returns early, leaving the previous mContact and button listeners unchanged.
	 */
	public void loadContact(Contact ct)
	{
		if(ct != null)
		{
			mContact = ct;
			refreshContact();
		}
		else
		{
			return;
		}


		bIsFromGal = false;

		// button for edit
		ImageButton btnEdit = (ImageButton) findViewById(R.id.BtnEditContact);
		// The click handlers read the mContact field when clicked rather than the argument, so
		// they act on whatever contact is current at that time.
		btnEdit.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				doEdit();
			}
		});

		// button for new appointment
		ImageButton btnAppt = (ImageButton) findViewById(R.id.BtnAddAppt);
		// The appointment button is hidden when the contact has no email, since makeAppt builds
		// the attendee from that address; nothing here makes it visible again.
		if (!mContact.hasEmailAddress())
		{
			btnAppt.setVisibility(View.GONE);
		}
		else
		{
			final BigShowContact contact = this;
			btnAppt.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					makeAppt((Activity) contact, mContact);
				}
			});
		}

		// buttons for finding emails and events
		ImageButton btnFindEmails = (ImageButton) findViewById(R.id.BtnFindEmails);
		ImageButton btnFindEvents = (ImageButton) findViewById(R.id.BtnFindEvents);

		// When the device-encryption policy is required, both search buttons are hidden and get no
		// listeners.
		if (PolicyManager.polDeviceEncryptionRequired())
		{
			btnFindEmails.setVisibility(View.GONE);
			btnFindEvents.setVisibility(View.GONE);
		}
		else
		{
			final BigShowContact contact = this;
			btnFindEmails.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					ShowContact.findEmails((Activity) contact, mContact);
				}
			});
			btnFindEvents.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					ShowContact.findEvents((Activity) contact, mContact);
				}
			});
		}
	}

	/**
	 * Returns null until onResume or loadContact has set a contact.
	 */
	public Contact getContact()
	{
		return mContact;
	}

}

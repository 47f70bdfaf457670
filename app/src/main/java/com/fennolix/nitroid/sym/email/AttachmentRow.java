/*
 * Builds one attachment row from its inflated children. Once inflation finishes, the download,
 * action and alternate icons are looked up and each is tagged with an action code. One click
 * handler is attached to those icons and to the row itself. A click turns the clicked view's tag
 * into an action code for the registered listener, so retagging an icon, as setRemoveAction does,
 * changes what that icon reports.
 */
package com.fennolix.nitroid.sym.email;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.UIHelpers;

public class AttachmentRow extends RelativeLayout {
	
	/**
	 * Position the owner sets through setIndex, so a listener can tell rows apart; it stays null
	 * until set.
	 */
	private Integer index;
	public ImageView mAttachmentIconAction;
	public ImageView mAttachmentIconAlternateAction;
	public ImageView mAttachmentIconDownload;
	public TextView mAttachmentName;
	public TextView mAttachmentSize;
	
	public boolean mCanShowError;
	/**
	 * Action codes handed to the listener. The icons carry theirs as Integer tags, and PREVIEW is
	 * what a click on any view without an Integer tag reports.
	 */
	public static final int ATTACHMENT_ACTION_DOWNLOAD = 101;
	public static final int ATTACHMENT_ACTION_PREVIEW = 102;
	public static final int ATTACHMENT_ACTION_SAVE = 103;
	public static final int ATTACHMENT_ACTION_CONTEXTUALACTION = 104;
	public static final int ATTACHMENT_ACTION_SET_SIGNATURE = 105;
	public static final int ATTACHMENT_ACTION_IMPORT_CERTIFICATE = 106;
	public static final int ATTACHMENT_ACTION_REMOVE = 107;
	
	protected SYMAttachmentActionListner mAttachmentActionListner;
	
	public interface SYMAttachmentActionListner {
		public void onAttachmentAction(AttachmentRow attachmentRow, int actionType);
	}
	
	public void setIndex(Integer tag) {
		this.index = tag;
	}
	
	public Integer getIndex() {
		return this.index;
	}
	
	public void setmAttachmentActionListner(
			SYMAttachmentActionListner mAttachmentActionListner) {
		this.mAttachmentActionListner = mAttachmentActionListner;
	}
	
	/**
	 * This must run before setRemoveAction or any click, because it fills the icon fields; if an
	 * id is missing from the layout, the following setTag call throws.
	 */
	public void initializeChildViews() {
		try {
			mAttachmentName = (TextView) findViewById(R.id.sym_attachment_row_name);
			mAttachmentSize = (TextView) findViewById(R.id.sym_attachment_row_size);
			mAttachmentIconDownload = (ImageView) findViewById(R.id.sym_attachment_row_img_download);
			mAttachmentIconDownload.setTag(ATTACHMENT_ACTION_DOWNLOAD);
			mAttachmentIconAction = (ImageView) findViewById(R.id.sym_attachment_row_img_action);
			// The action icon starts out as save; setRemoveAction later replaces both its image
			// and its tag.
			mAttachmentIconAction.setImageResource(R.drawable.but_save);
			mAttachmentIconAction.setTag(ATTACHMENT_ACTION_SAVE);
			mAttachmentIconAlternateAction = (ImageView) findViewById(R.id.sym_attachment_row_img_cert);
			mAttachmentIconAlternateAction.setTag(ATTACHMENT_ACTION_CONTEXTUALACTION);

			
			View.OnClickListener attachmentRowOnClickListner = new OnClickListener() {

				@Override
			    public void onClick(View v) 
				{
					handleAttachmentRowClick(v);
			    }
			};
			
			// No Integer tag is set on the row itself here, so a tap outside the three icons
			// reaches the listener as PREVIEW.
			this.setOnClickListener(attachmentRowOnClickListner);
			mAttachmentIconDownload.setOnClickListener(attachmentRowOnClickListner);
			mAttachmentIconAction.setOnClickListener(attachmentRowOnClickListner);
			mAttachmentIconAlternateAction.setOnClickListener(attachmentRowOnClickListner);
		} finally {
		}
	}
	
	public void setRemoveAction(){

		mAttachmentIconAction.setImageResource(UIHelpers.getThemedResource( this.getContext(), R.attr.SymCancelGreyIcon, R.drawable.icon_cancel_grey));
		// From now on a tap on this icon reports 107 (REMOVE) instead of 103 (SAVE).
		mAttachmentIconAction.setTag(ATTACHMENT_ACTION_REMOVE);
	}
	
    public AttachmentRow(Context context) {
        super(context);
     
    }

    public AttachmentRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        }

    public AttachmentRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        }

    public AttachmentRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * The child views exist only once inflation is done, so the lookups happen here rather than in
     * the constructors.
     */
    @Override
    protected void onFinishInflate() {
         
         initializeChildViews();
    }
    
    private void handleAttachmentRowClick(View v){
    	
    	// With no listener registered, clicks are silently dropped.
    	if(mAttachmentActionListner == null)
    		return;
    	
    	Object tag = v.getTag();

    	// For example, a tap on the download icon, whose tag is 101, reaches the listener as
    	// ATTACHMENT_ACTION_DOWNLOAD.
    	if(tag instanceof Integer){
			int id = ((Integer) tag);

    		mAttachmentActionListner.onAttachmentAction(this, id);
    		
    	}else
    		mAttachmentActionListner.onAttachmentAction(this, ATTACHMENT_ACTION_PREVIEW);
    }
}

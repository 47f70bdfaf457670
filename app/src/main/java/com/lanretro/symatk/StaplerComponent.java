package com.lanretro.symatk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanretro.liveupdate.component.BaseComponent;
import com.lanretro.starmobile.stapler.LiveUpdatePackage;
import com.lanretro.util.Logger;

/**
 * Adapts a stapler LiveUpdatePackage to the live update BaseComponent: the constructor copies the
 * package's product, version, sequence number and language into the base, using the product for
 * id, name and description. onUpdate accepts update details only for that product, passes the
 * patch folder to StaplerPatcher, and records the new sequence number once the patcher has
 * accepted the patch.
 */
class StaplerComponent extends BaseComponent {
	private LiveUpdatePackage liveUpdatePackage;	
    public StaplerComponent(Context ctx, LiveUpdatePackage lup) {
    	liveUpdatePackage = lup;
    	
		super.setTag(1,604800000L); // 1 week    	
		
    	// A null package leaves the base fields unset apart from the tag.
    	if (liveUpdatePackage != null) {
    		long seqNo = liveUpdatePackage.getSequenceNumber();
    		Logger.debug("LiveUpdate",
    				"Initialise the seqNumber of " + liveUpdatePackage.getProduct()
					+ " as:\t" + String.valueOf(seqNo));
    		super.setProductId(liveUpdatePackage.getProduct());
    		super.setVersion(liveUpdatePackage.getVersion());
    		super.setSequenceNo(liveUpdatePackage.getSequenceNumber());
    		super.setLanguage(liveUpdatePackage.getLanguage());
    		super.setProductName(liveUpdatePackage.getProduct());
    		super.setDescription(liveUpdatePackage.getProduct());
    	}
    }
    
    // Applies the downloaded patch of this product and stores the new sequence number.
    @Override
    public boolean onUpdate(Context ctx, Bundle details) {
    	boolean retValue = false;
    	String productId = details.getString("info_product_id");
    	long seqNo = details.getLong("info_sequence_no");
    	String patchFolder = details.getString("info_patch_folder");
    	// A missing or different product id returns false without touching the patcher or the
    	// stored sequence number.
    	if (productId != null && productId.equals(liveUpdatePackage.getProduct())) {
    		if (!TextUtils.isEmpty(patchFolder)) {
				// The folder is normalized to end in a slash, e.g. "cache/patch" becomes
				// "cache/patch/"; an empty or null folder returns false.
				if (!patchFolder.endsWith("/")) {
					patchFolder += "/";
				}
			} else {
				return false;
			}
			// On patcher failure the folder is left in place and the old sequence number kept.
			if (!StaplerPatcher.getInstance().onPatchDownloaded(liveUpdatePackage, seqNo, patchFolder)) {
				return false;
			}
    		
    		retValue = true;
    		// By this point the patcher has copied the folder's files into its own lutemp folder,
    		// so the folder is passed to removeDir before the sequence number advances.
    		DownloaderUtils.removeDir(patchFolder);
    		super.setSequenceNo(seqNo);
    		Logger.debug("LiveUpdate",
    				"Update the seqNumber of " + liveUpdatePackage.getProduct()
					+ " to :\t" + String.valueOf(seqNo));
    	}
		return retValue;
	}
}

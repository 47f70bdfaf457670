package com.lanretro.liveupdate.component;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * Base class for an updatable component. Identity is product ID, language and version; sequence
 * number, name, description and tags play no part in equality.
 */
public abstract class BaseComponent {
	public static final String INFO_STRING_VALUE_PRODUCT_ID = "info_product_id";
	public static final String INFO_LONG_VALUE_SEQUENCE_NO = "info_sequence_no";
	public static final String INFO_BOOLEAN_VALUE_IS_SDCARD_FOLDER = "info_is_sdcard_folder";
	public static final String INFO_STRING_VALUE_PATCH_FOLDER = "info_patch_folder";

	private long sequenceNo;
	private String productId;
	private String productName;
	private String version;
	/**
	 * Defaults to "English", so components that never set a language still compare equal on that
	 * field.
	 */
	private String language = "English";
	private String description;
	private SparseArray tags;
	/**
	 * Starts true, so a new component counts as needing an upgrade until
	 * setComponentNeedUgr(false) is called.
	 */
	private boolean needUpgrade = true;
	
	/**
	 * Compares this component with another component. This method returns
	 * <code>true</code> only if obj is a component object and the object's
	 * product ID, language, and version are the same as this product's
	 * product ID, language, and version.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (o == this) {
			equal = true;
		} else if (o != null && o instanceof BaseComponent) {
			BaseComponent compRight = (BaseComponent) o;
			// A null field on this side makes the result false even when the other side is also
			// null, so a component with a null ID is equal only to itself.
			if (productId != null && productId.equals(compRight.productId) && 
					language != null && language.equals(compRight.language) && 
					version != null && version.equals(compRight.version)) {
				equal = true;
			}
		}

		return equal;
	}

	/**
	 * Gets the description of the component.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Gets the language of the component.
	 */
	public String getLanguage() {
		return language;
	}
	
	/**
	 * Gets the product Id of the component.
	 */
	public String getProductId() {
		return productId;
	}
	
	/**
	 * Gets the product Name of the component. Product name is a generic name for all
	 * content components that belong to a single product. 
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * Gets the sequence number of the component. It will be used to compare to 
	 * another component. One component is considered as newer if its sequence number 
	 * is greater than that of the other component. 
	 */
	public long getSequenceNo() {
		return sequenceNo;
	}

	/**
	 * Gets a tag of the component. A tag serves a container of extra user data that can 
	 * be added to a component (an object). 
	 */
	public Object getTag(int key) {
		return tags != null ? tags.get(key) : null;
	}
	
	/**
	 * Gets the version string of the component.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Returns the object's hash code. 
	 */
	@Override
	public int hashCode() {
		// Null fields hash as 0 so hashCode matches equals. XOR means swapping the same string
		// between fields gives the same hash, which is allowed for hash codes.
		int h0 = productId == null ? 0 : productId.hashCode();
		int h1 = language == null ? 0 : language.hashCode();
		int h2 = version == null ? 0 : version.hashCode();
		return h0 ^ h1 ^ h2;
	}
	
	/**
	 * Gets the need upgrade of the component
	 */
	public boolean isComponentNeedUpgrade() {
		return needUpgrade;
	}

	/**
	 * Update the component
	 */
	public abstract boolean onUpdate(Context context, Bundle bundle);
	
	public void setComponentNeedUgr(boolean value) {
		this.needUpgrade = value;
	}

	/**
	 *Sets the component description. 
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the component language.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * Sets the product Id of the component.
	 */
	public void setProductId(String name) {
		this.productId = name;
	}
	
	/**
	 * Sets the product Name of the component. Product name is a generic name for all
	 * content components that belong to a single product. 
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Sets the component sequence number. 
	 */
	public void setSequenceNo(long sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	/**
	 * Sets a tag for the component. A tag serves a container of extra user data that can 
	 * be added to an object. 
	 */
	public void setTag(int key, Object data) {
		// The tag array is created only on the first setTag, so components without tags carry no
		// array and getTag returns null.
		if (tags == null)
			tags = new SparseArray();
		
		tags.put(key, data);
	}

	/**
	 *Sets the component version. 
	 */
	public void setVersion(String version) {
		this.version = version;
	}
}

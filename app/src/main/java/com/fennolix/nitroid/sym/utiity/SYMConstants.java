/*
 * Holds shared string constants: an attribute name, the res-auto namespace for app-defined view
 * attributes, and a nested group of key names.
 */
package com.fennolix.nitroid.sym.utiity;

public class SYMConstants 
{
    public static final String ATTR_FONT_FAMILY = "font_family";
    public static String RESOURCE_ATTR_SCHEMA = "http://schemas.android.com/apk/res-auto";
    
    
    
    public static interface INTENT_IDS
    {
        public static final String DIAGNOSTIC_FILENAME = "Diagnostic_fileName"; //$NON-NLS-1$
        public static final String PARAM_CAT_IDS        = "CategoryIds";
        public static final String KEY_CODE        = "KeyCode";
        
        
    }
}

package com.fennolix.nitroid.sym.settings;

import com.fennolix.nitroid.sym.SYMBaseHostActivity;

/**
 * SYMSettingsViewActivity
 *
 */
public class SYMSettingsViewActivity extends SYMBaseHostActivity {
}

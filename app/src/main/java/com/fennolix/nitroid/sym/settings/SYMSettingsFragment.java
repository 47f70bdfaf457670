package com.fennolix.nitroid.sym.settings;

import com.fennolix.nitroid.sym.SYMBaseFragment;

/**
 * SYMSettingsFragment
 *
 */

public class SYMSettingsFragment extends SYMBaseFragment {
}

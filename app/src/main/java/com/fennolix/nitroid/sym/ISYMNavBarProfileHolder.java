/*
 * Callbacks that the owner of a profile navigation bar implements, for adding, editing,
 * configuring, selecting and switching profiles.
 */
package com.fennolix.nitroid.sym;

import com.fennolix.libraries.data.DBProfile;

public interface ISYMNavBarProfileHolder {
    void onAddProfileClicked();
    void onCurrentProfileEditClicked(DBProfile profile);
    void onConfigureProfileClicked(DBProfile profile);
    void onProfileSelected(DBProfile newProfile);
    void onProfileSwitched();
}

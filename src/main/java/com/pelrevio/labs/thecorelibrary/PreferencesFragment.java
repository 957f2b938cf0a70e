package com.pelrevio.labs.thecorelibrary;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Shows the app's settings; each one is stored in the default shared preferences under its key.
 */
public class PreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys come from this resource, and the drawer test looks several of them up by name.
        addPreferencesFromResource(R.xml.preferences);
    }
}

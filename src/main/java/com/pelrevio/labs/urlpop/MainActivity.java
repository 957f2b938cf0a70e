/*
 * Builds the navigation drawer, with the home list as the main section and preferences as a bottom
 * section.
 */
package com.pelrevio.labs.urlpop;

import android.os.Bundle;

import com.pelrevio.labs.thecorelibrary.BaseMaterialDrawer;
import com.pelrevio.labs.thecorelibrary.PreferencesFragment;

public class MainActivity extends BaseMaterialDrawer {

    @Override
    public void init(Bundle savedInstanceState) {
        // The Home section is added before the base init runs, and the settings section as a
        // bottom section after it.
        addSection(newSectionWithRealColor(getResources().getString(
                        R.string.drawer_home), R.drawable.ic_action_home,
                new FragmentHome()).setSectionColor(getResources().getColor(
                R.color.drawer_section_color_home)));
        super.init(savedInstanceState);
        addBottomSection(newSectionWithRealColor(getResources().getString(
                        R.string.settings), R.drawable.ic_action_settings,
                new PreferencesFragment()).setSectionColor(getResources()
                .getColor(R.color.pink)));
    }
}

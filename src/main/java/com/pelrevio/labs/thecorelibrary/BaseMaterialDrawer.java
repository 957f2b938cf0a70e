package com.pelrevio.labs.thecorelibrary;

import android.os.Bundle;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

/**
 * Base of the app's navigation drawer; subclasses add their sections around this init.
 */
public abstract class BaseMaterialDrawer extends MaterialNavigationDrawer {

    /**
     * Empty here, so an override need not call super.
     */
    @Override
    public void init(Bundle savedInstanceState) {
    }
}

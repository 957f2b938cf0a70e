/*
 * Gives the analytics base application its tracking property ID from a string resource.
 */
package com.pelrevio.labs.urlpop;

import com.pelrevio.labs.thecorelibrary.AnalyticsApplication;

public class LocalApplication extends AnalyticsApplication{

    @Override
    protected String getPropertyID() {
        return getString(R.string.admob_app_tracking_id);
    }

}

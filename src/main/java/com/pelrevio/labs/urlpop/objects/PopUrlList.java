/*
 * Wraps the PopUrl entries in one object, the shape the service loads from stored preferences.
 */
package com.pelrevio.labs.urlpop.objects;

import java.util.ArrayList;
import java.util.List;

public class PopUrlList {
    List<PopUrl> popUrls = new ArrayList<PopUrl>();     

    public List<PopUrl> getPopUrls() {
        return popUrls;
    }

    public void setPopUrls( List<PopUrl> popUrls ) {
        this.popUrls = popUrls;
    }
}

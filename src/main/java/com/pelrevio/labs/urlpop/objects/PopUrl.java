/*
 * Holds one list entry: a label and the URL it stands for. Both can be changed after creation, and
 * neither is checked, so either may be empty or null.
 */
package com.pelrevio.labs.urlpop.objects;

/**
 * One saved URL with the label shown for it.
 */
public class PopUrl {
    private String label;
    private String url;

    public PopUrl(String label, String url) {
        this.label = label;
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

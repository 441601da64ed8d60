package com.valletix.android.ui;

/**
 * Holds the sections type of the lists' fast scrolling, which the platform's list fast scroller
 * reads from the adapter.
 */
public class FastScrollView {

    public interface SectionIndexer extends android.widget.SectionIndexer {
    }
}

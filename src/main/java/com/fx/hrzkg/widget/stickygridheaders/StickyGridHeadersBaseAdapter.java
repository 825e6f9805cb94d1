package com.fx.hrzkg.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter for a sticky-header grid with <b>more than one different headers</b>.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    /**
     * Get the number of headers that needs to be generated.
     */
    int getNumHeaders();

    /**
     * Get the number of Items associated with the given header id.
     * 
     * @param header the id of the header for which the children need to be counted
     */
    int getCountForHeader(int header);

    /**
     * Get the header View based on the header id.
     * 
     * @param header the id of the header
     * @param convertView convertView to load/inflate data into
     * @param parent the parent ViewGroup
     */
    View getHeaderView(int header, View convertView, ViewGroup parent);

}

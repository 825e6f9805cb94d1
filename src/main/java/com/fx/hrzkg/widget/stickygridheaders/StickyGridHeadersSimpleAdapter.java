package com.fx.hrzkg.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter for a sticky-header grid <b>with only one header type</b>.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
	/**
     * Get the header id based on the position of the main dataset.
     * 
     * @param position Position of item to create the header for.
     */
    long getHeaderId(int position);

    /**
     * Get the header View based on the position of the main dataset.
     * 
     * @param position Position of the item to create the header for.
     * @param convertView convertView to load/inflate data into
     * @param parent the parent ViewGroup
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}

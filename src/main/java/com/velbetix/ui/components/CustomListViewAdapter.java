/*
 * Base adapter for sectioned lists that also asks for more data at the end of the list. The final
 * getView builds the row through getAmazingView, tells bindSectionHeader whether the row opens its
 * section, and on the last row requests the next page once per row count.
 */
package com.velbetix.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter for a list split into sections, each section starting with a header inside its first
 * row. Subclasses build the rows in getAmazingView and fill or hide the header in
 * bindSectionHeader; the sections come from the SectionIndexer methods.
 */
public abstract class CustomListViewAdapter extends BaseAdapter implements SectionIndexer {

    // 已请求过的页数，第一页随列表一起给出
    private int mPage = 1;
    // 请求下一页时的行数，同一个行数只请求一次
    private int mRequestedCount = -1;

    /**
     * Called once the last row of the current rows is shown, with the number of the page to load
     * next (2 for the first request).
     */
    protected abstract void onNextPageRequested(int page);

    /**
     * displaySectionHeader is true when the row is the first of its section.
     */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /**
     * Fills a section header pinned above the list for the row at position; alpha is the header's
     * opacity, 0 to 255.
     */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        int section = getSectionForPosition(position);
        // A row opens its section when that section's first position is the row itself. For
        // example, with sections starting at 0 and 5, row 5 maps to section 1, whose start is 5,
        // so the flag is true; row 6 gives false.
        bindSectionHeader(view, position, getPositionForSection(section) == position);

        // Example: with 20 rows, showing row 19 records a count of 20 and requests page 2. Showing
        // row 19 again before new data arrives asks for nothing. At 40 rows, row 39 asks for page
        // 3. A page that adds no rows leaves the count at 20, so no further request follows.
        if (position == getCount() - 1 && mRequestedCount != getCount()) {
            mRequestedCount = getCount();
            mPage++;
            onNextPageRequested(mPage);
        }
        return view;
    }
}

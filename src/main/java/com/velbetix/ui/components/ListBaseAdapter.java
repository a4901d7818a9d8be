/*
 * Generic adapter base that holds the Activity, the backing list and an ImageFetcher for
 * subclasses; counts and items come straight from the list.
 */
package com.velbetix.ui.components;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.velbetix.stack.utils.ImageFetcher;

import java.util.List;

/**
 * Base of the list adapters that show one row per item of a list; subclasses only build the row
 * in getView and may override the counting methods when a row does not map to one item.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected Activity mActivity;
    /**
     * Must not be null, since getCount reads its size.
     */
    protected List<T> mList;
    protected ImageFetcher mImageFetcher;

    /**
     * The list is kept, not copied, so changes to it show after notifyDataSetChanged.
     */
    public ListBaseAdapter(Activity activity, List<T> list, ImageFetcher imageFetcher) {
        mActivity = activity;
        mList = list;
        mImageFetcher = imageFetcher;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }
}

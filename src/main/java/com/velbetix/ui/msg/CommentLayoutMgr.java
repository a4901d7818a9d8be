/*
 * Inflates the comment list layout once in the constructor and returns that same ListView from
 * getLayout; it sets no adapter. The cast needs the layout's root to be a ListView.
 */
package com.velbetix.ui.msg;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.bop42.velbetix.R;

public class CommentLayoutMgr {
    Context ctx;
    ListView mListView;

    public CommentLayoutMgr(Context ctx){
        this.ctx = ctx;
        init();
    }

    private void init(){
        mListView = (ListView) View.inflate(ctx, R.layout.layout_listcomment, null);
    }

    public View getLayout(){
        return mListView;
    }
}

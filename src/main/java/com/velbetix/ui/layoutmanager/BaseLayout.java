/*
 * Abstract base for objects that produce a View. It keeps the Context and ImageFetcher given at
 * construction, plus a team id set later through setTeamId, and subclasses return their view from
 * getLayout. teamId stays null until setTeamId is called.
 */
package com.velbetix.ui.layoutmanager;

import android.content.Context;
import android.view.View;

import com.velbetix.stack.utils.ImageFetcher;

public abstract class BaseLayout {
    public Context ctx;
    public ImageFetcher mImageFetcher;
    public String teamId;

    public BaseLayout(Context ctx, ImageFetcher mImageFetcher) {
        this.ctx = ctx;
        this.mImageFetcher = mImageFetcher;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public abstract View getLayout();

}

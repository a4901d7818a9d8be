/*
 * Holds the engine singleton and its two services in static fields, and starts or stops the
 * subclass's background service through the application context. initialize() must run before
 * getFileBasedCacheService or getVelbetixConfigurationService, which return null until then.
 * Calling initialize() again replaces both services with new objects. mStarted records only the
 * outcome of the last start or stop made here, not whether the service is still running.
 */
package com.velbetix.stack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velbetix.stack.services.IVelbetixFileBasedCacheService;
import com.velbetix.stack.services.impl.VelbetixConfigurationService;
import com.velbetix.stack.services.impl.VelbetixFileBasedCacheService;
import com.velbetix.stack.utils.DebugLog;

/**
 * Base of the application engine. initialize() creates the engine-wide services once; the
 * subclass creates the single instance in sInstance and names its background service.
 */
public abstract class VelbetixEngine {
    private static final String TAG = VelbetixEngine.class.getSimpleName();

    protected static VelbetixEngine sInstance;

    /**
     * Static, so every engine instance hands out the same service objects.
     */
    private static IVelbetixFileBasedCacheService sFileBasedCacheService;
    private static VelbetixConfigurationService sConfigurationService;

    private boolean mStarted;
    private Activity mMainActivity;

    public static void initialize() {
        DebugLog.d(TAG, "initialize()");
        sFileBasedCacheService = new VelbetixFileBasedCacheService();
        sConfigurationService = new VelbetixConfigurationService();
    }

    /**
     * The instance the subclass created, or null before it did.
     */
    public static VelbetixEngine getInstance() {
        return sInstance;
    }

    public abstract Class<? extends VelbetixNativeService> getNativeServiceClass();

    /**
     * Starts the native service. Returns whether the service was found and started.
     */
    public boolean start() {
        Context context = VelbetixApplication.getContext();
        // startService returns null when no such service is found, for example when it is not
        // declared in the manifest, and mStarted is then false.
        mStarted = context.startService(new Intent(context, getNativeServiceClass())) != null;
        DebugLog.d(TAG, "start(): " + mStarted);
        return mStarted;
    }

    /**
     * Stops the native service. Returns whether it was running.
     */
    public boolean stop() {
        Context context = VelbetixApplication.getContext();
        // Cleared before stopping, so isStarted reports false even if the stop finds nothing
        // running.
        mStarted = false;
        boolean stopped = context.stopService(new Intent(context, getNativeServiceClass()));
        DebugLog.d(TAG, "stop(): " + stopped);
        return stopped;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public IVelbetixFileBasedCacheService getFileBasedCacheService() {
        return sFileBasedCacheService;
    }

    public VelbetixConfigurationService getVelbetixConfigurationService() {
        return sConfigurationService;
    }

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    public Activity getMainActivity() {
        return mMainActivity;
    }
}

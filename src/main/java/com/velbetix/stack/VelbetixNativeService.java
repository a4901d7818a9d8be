/*
 * Subclasses supply the service's work. onBind returns null, which refuses binding, so clients can
 * only start or stop the service.
 */
package com.velbetix.stack;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the engine's background service, started by VelbetixEngine.start(). It is started, not
 * bound.
 */
public abstract class VelbetixNativeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

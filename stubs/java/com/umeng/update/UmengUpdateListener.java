/* Stand-in for the Umeng update SDK (com.umeng.update): hears the result of an update check.
 * Status 0: an update (with its response), 1: no update, 2: no Wi-Fi, 3: time out. */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

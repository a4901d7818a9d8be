/* Stand-in for the Umeng update SDK (com.umeng.update): the details of an available update. The
 * stand-in never finds one, so it is never made. */
package com.umeng.update;

public class UpdateResponse {
}

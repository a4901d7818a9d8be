/* Stand-in for the UpYun SDK's UpYunException (com.upyun.api.utils): raised by the upload call
 * (Uploader) when the file can't be read or the storage service can't be reached. The app only
 * catches it around UpyunClient.uploadFile. */
package com.upyun.api.utils;

public class UpYunException extends Exception {

    private static final long serialVersionUID = 1L;

    public UpYunException(String message, Throwable cause) {
        super(message, cause);
    }
}

/* Stand-in for the Facebook Android SDK 3.x (sign-in service): the user a me-request answers. */
package com.facebook.model;

public interface GraphUser extends GraphObject {

    String getId();

    String getUsername();
}

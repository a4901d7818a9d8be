/*
 * Declares an empty public class with no fields or methods.
 */
package com.velbetix.ui.layoutmanager.live;

public class EventLayout{
}

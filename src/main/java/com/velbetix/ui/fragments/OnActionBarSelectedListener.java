package com.velbetix.ui.fragments;

/**
 * Called with the id of the action bar item that was selected (MainActivity's ACTIONBAR_* and
 * FAV_ACTION_* values).
 */
public interface OnActionBarSelectedListener {
	public void onActionBarSelected(int id);
}

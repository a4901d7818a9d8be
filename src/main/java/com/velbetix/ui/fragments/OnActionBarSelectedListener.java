package com.velbetix.ui.fragments;

/**
 * Called with the index of the action bar item that was selected.
 */
public interface OnActionBarSelectedListener {
	public void onActionBarSelected(int position);
}

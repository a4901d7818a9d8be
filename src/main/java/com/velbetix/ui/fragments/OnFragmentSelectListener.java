package com.velbetix.ui.fragments;

/**
 * Called with the index of the fragment that was selected.
 */
public interface OnFragmentSelectListener {
	public void onFragmentSelected(int position);
}

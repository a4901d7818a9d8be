package com.velbetix.ui.fragments;

/**
 * Called with the id of the fragment that was selected (WelcomeActivity's *_FRAGMENT and
 * MAIN_ACTIVITY values).
 */
public interface OnFragmentSelectListener {
	public void onFragmentSelected(int id);
}

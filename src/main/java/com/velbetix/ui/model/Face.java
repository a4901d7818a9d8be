/*
 * Pairs a name with an int resource id, both set by the constructor.
 */
package com.velbetix.ui.model;

public class Face {

	public String name; 
	public int resId;

	public Face(String name, int resId) {
		this.name = name;
		this.resId = resId;
	}

}

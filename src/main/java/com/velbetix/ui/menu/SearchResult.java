/*
 * Holds one team from a keyword search, as parseSearchResult builds them.
 */
package com.velbetix.ui.menu;

public class SearchResult {

	public String team_id;
	public String tla_name;

}

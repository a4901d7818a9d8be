/*
 * Plain data holder for a banner: type, image URL, link URL and game.
 */
package com.velbetix.ui.gambling;

import com.velbetix.ui.model.Game;

public class Banner {
	int bannerType;
	String imageUrl;
	String linkUrl;
	Game game;
}

/*
 * Data holder for a purchasable item: id, name, cost and amount.
 */
package com.velbetix.ui.gambling;

/** 购买道具*/

public class BuyItem {
	String objectId;
	String productName;
	int cNYCost;
	int amount;
}

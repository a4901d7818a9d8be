/*
 * Holds one player's data as public strings filled from the player list reply; cleanEmptyField
 * puts placeholder text into missing values, and the two getters build the displayed names.
 */
package com.velbetix.ui.team;

import org.apache.commons.lang3.StringUtils;

public class Player {
	public Player() {
		age = "";
		position = "";
		countryName = "";
	}

	public String playerID, lastName, firstName;
	public String number;
	public String position;
	public String age;
	public String countryName;
	public String injuryStatus;
	public String goals;
	public String yellowCards;
	public String redCards;
	public String playerCNName;
	public String playerCNAlias;
	// english position description
	public String positionENName;

	public String portrait;

	public String sPortrait;

	/**
	 * Uses playerCNName when it is set, and otherwise joins first and last name with a space.
	 */
	public String getNonEmptyFullName() {
		return StringUtils.isEmpty(playerCNName) ? firstName + " " + lastName
				: playerCNName;
	}

	public String getEnglishName() {
		return firstName + " " + lastName;
	}

	/**
	 * Changes this object in place. An age of "0" counts as missing, and missing names become
	 * empty strings rather than the placeholder.
	 */
	public void cleanEmptyField() {
		if (StringUtils.isEmpty(this.countryName))
			this.countryName = "不详";

		if (StringUtils.isEmpty(this.position))
			this.position = "不详";

		if (StringUtils.isEmpty(this.age) || "0".equals(this.age))
			this.age = "不详";

		if (StringUtils.isEmpty(this.firstName))
			this.firstName = "";

		if (StringUtils.isEmpty(this.lastName))
			this.lastName = "";
	}

}

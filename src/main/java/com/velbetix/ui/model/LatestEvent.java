/*
 * Holds one match event parsed from JSON and supplies display names for the player and the related
 * player. removeHalfEvent filters second-half start and end markers out of an event list in place.
 */
package com.velbetix.ui.model;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LatestEvent {
	public static final int EVENT_END = 13;
	public static final int EVENT_HALF_START = 21;
	public static final int EVENT_REPLACE = 22;

	public String cNDescription;
	public String playerCNAlias;
	public String offensivePlayerID;
	public String teamCNAlias;
	public String firstName;
	public String teamCNName;
	public String teamENAlias;
	public String seconds;
	public String eventText;
	public String relCNName;
	public String playerNumber;
	public String relsReplacedPlayerID;
	public String relCNAlias;
	public String playerCNName;
	public int halfID;
	public String relPlayerNumber;
	public String relFirstName;
	public String minutes;
	public String lastName;
	public String relLastName;
	public String teamENName;
	public int teamID;

	public String getFullTimeString() {
		return minutes;
	}


	/**
	 * Uses playerCNName when it has at most 5 characters, otherwise playerCNAlias, which may be
	 * null.
	 */
	public String getFormattedPlayerName() {
		if (playerCNName != null && playerCNName.length() <= 5) {
			return playerCNName;
		}
		return playerCNAlias;
	}

	/**
	 * Same rule as getFormattedPlayerName, applied to relCNName and relCNAlias.
	 */
	public String getFormattedRelName() {
		if (relCNName != null && relCNName.length() <= 5) {
			return relCNName;
		}
		return relCNAlias;
	}

	public boolean isReplacePlayer() {
		return eventNumber == EVENT_REPLACE;
	}

	public int eventNumber;

	public static LatestEvent latestEventFromJson(JSONObject jsonLatestEvent) {
		return UncapitalJsonAdapter.fromJson(jsonLatestEvent.toString(), LatestEvent.class);
	}

	/**
	 * Removes from the given list, and returns that same list, every event with halfID 2 whose
	 * eventNumber is EVENT_HALF_START or EVENT_END; the list must support Iterator.remove. An
	 * event can match only one of the two tests, so remove is never called twice for one element.
	 */
	public static List<LatestEvent> removeHalfEvent(List<LatestEvent> latestEvents) {
		Iterator<LatestEvent> it = latestEvents.iterator();
		while (it.hasNext()) {
			LatestEvent event = it.next();
			if (event.eventNumber == EVENT_HALF_START && event.halfID == 2) {
				it.remove();
			}
			if (event.eventNumber == EVENT_END && event.halfID == 2) {
				it.remove();
			}
		}
		return latestEvents;
	}
}

/*
 * Parses and queries a team lineup split into position groups, where each Formation holds a key
 * such as GoalKeeper or First0 to First3 and that group's players. listFromJson builds the groups
 * from a JSON array, formationSize counts the groups whose key is in VALID_KEYS, and
 * getForwardPlayers picks the group shown as forwards.
 */
package com.velbetix.ui.model;

import com.upyun.api.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Formation {
    public static final String JSON_KEY_VISIT = "VPlayer";
    public static final String JSON_KEY_HOME = "HPlayer";
    public static final String[] VALID_KEYS = {"GoalKeeper", "First0", "First1", "First2", "First3"};

    public String key;
    public List<Value> values;

    public class Value {

        public String firstName;
        public String lastName;
        public String teamID;
        public String formation;
        public int age;
        public String playerID;
        public String isHome;
        public String portrait;
        public String countryName;
        public String playerCNAlias;
        public String playerCNName;
        public String starter;
        public String playerNumber;
        public String positionCNName;

        /**
         * Prefers playerCNName when it is shorter than 6 characters, otherwise playerCNAlias, else
         * an empty string; a 6-character name therefore falls through to the alias.
         */
        public String getFormattedName() {
            if (playerCNName != null && playerCNName.length() < 6) {
                return playerCNName;
            } else if (playerCNAlias != null) {
                return playerCNAlias;
            }
            return "";
        }
    }

    public boolean isGoalKeeper() {
        // key must not be null here, or equals throws NullPointerException.
        return key.equals("GoalKeeper");
    }

    /**
     * A null key returns false, since equals on each VALID_KEYS entry never matches null.
     */
    public static boolean isValidKey(String key) {
        for (int i = 0; i < VALID_KEYS.length; ++i) {
            if (VALID_KEYS[i].equals(key)) {
                return true;
            }
        }
        return false;
    }

    public static int formationSize(List<Formation> formations) {
        int count = 0;
        for (Formation f : formations) {
            if (isValidKey(f.key)) {
                count++;
            }
        }
        return count;
    }

    public static List<Formation> listFromJson(JSONObject jObj, String key) {
        List<Formation> formations = new ArrayList<Formation>();
        try {
            JSONArray jArray = jObj.getJSONArray(key);
            for (int i = 0; i < jArray.length(); ++i) {
                // The adapter fills the scalar fields first, then values is set from the object's
                // Value array by JsonUtil, replacing whatever the adapter put there.
                Formation formation = UncapitalJsonAdapter.fromJson(jArray.getJSONObject(i).toString(), Formation.class);
                formation.values = JsonUtil.listFromJson(Value.class, jArray.getJSONObject(i), "Value");
                formations.add(formation);
            }
        } catch (JSONException e) {
            // On a JSON error the groups parsed so far are returned, which may be an empty list.
            e.printStackTrace();
        }
        return formations;
    }

    /**
     * Prefers First3, then First2, else the first group; an empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public static Formation getForwardPlayers(List<Formation> formations) {
        for (Formation f : formations) {
            if (f.key.equals("First3")) {
                return f;
            }
        }
        for (Formation f : formations) {
            if (f.key.equals("First2")) {
                return f;
            }
        }
        return formations.get(0);
    }
}

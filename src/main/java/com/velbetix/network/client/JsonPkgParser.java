/*
 * Turns JSON text from the server into the app's football, team, league, transfer, banner, credit,
 * user and activity model objects, with one public static entry point per response shape. Most
 * entry points build an org.json tree, walk down fixed keys such as season, round and match, and
 * hand each inner object to an item parser that copies present keys field by field through
 * isValueNotNull. Failure handling differs by method: some return null, some return an empty or
 * partly filled list or object, and item parsers return null or a partial item for a bad element.
 * Several keys may hold either an array or a single object, so the code tries getJSONArray first
 * and falls back to getJSONObject in the catch. No state is kept between calls; image URLs come
 * from appending ids or JSON paths to Configuration.url prefixes or VelbetixHttpClient fields, and
 * one activity method creates a cache folder on disk.
 */
package com.velbetix.network.client;

import android.util.Log;

import com.google.gson.Gson;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.ui.menu.SearchResult;
import com.velbetix.ui.model.ActivityComment;
import com.velbetix.ui.model.BannerData;
import com.velbetix.ui.model.Credit;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;
import com.velbetix.ui.model.UserTimeLine;
import com.velbetix.ui.model.selectteam.Country;
import com.velbetix.ui.model.selectteam.League;
import com.velbetix.ui.model.selectteam.Teamv2;
import com.velbetix.ui.model.statistics.CompetitionByGroup;
import com.velbetix.ui.model.statistics.CompetitionRank;
import com.velbetix.ui.model.statistics.HeadToHeadMatch;
import com.velbetix.ui.model.statistics.LiveEvent;
import com.velbetix.ui.model.statistics.LivePlayerPosition;
import com.velbetix.ui.model.statistics.LiveSkillData;
import com.velbetix.ui.model.statistics.PlayerCarrer;
import com.velbetix.ui.model.statistics.PlayersV2;
import com.velbetix.ui.model.statistics.ScheduleV2;
import com.velbetix.ui.model.statistics.TablePerson;
import com.velbetix.ui.model.statistics.TableStatics;
import com.velbetix.ui.model.statistics.TeamDetailInfo;
import com.velbetix.ui.model.statistics.TeamStatistics;
import com.velbetix.ui.model.statistics.Transfers;
import com.velbetix.ui.model.statistics.Trophies;
import com.velbetix.ui.model.statistics.Trophy;
import com.velbetix.ui.model.statistics.Venues;
import com.velbetix.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON数据
 */

public class JsonPkgParser {

	/**
	 * Parses one player object from its JSON text. Each key is copied only when present, so absent
	 * keys keep the model's initial values. Any exception, including malformed text, yields null
	 * instead of a partly filled player.
	 */
	public static com.velbetix.ui.model.statistics.PlayersV2 parsePlayersV2Item(
			String jsonStr) {
		com.velbetix.ui.model.statistics.PlayersV2 item = null;
		// The player is filled here and handed to item only after every step succeeds, so a throw
		// partway through leaves item null.
		com.velbetix.ui.model.statistics.PlayersV2 mPlayersV2 = new com.velbetix.ui.model.statistics.PlayersV2();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			if (isValueNotNull("height", jobj)) {
				mPlayersV2.height = jobj.getString("height");
			}
			if (isValueNotNull("weight", jobj)) {
				mPlayersV2.weight = jobj.getString("weight");
			}
			if (isValueNotNull("foot", jobj)) {
				mPlayersV2.foot = jobj.getString("foot");
			}
			if (isValueNotNull("status", jobj)) {
				mPlayersV2.status = jobj.getString("status");
			}
			if (isValueNotNull("slogourl", jobj)) {
				// The server's slogourl is a path under the player image prefix, so it is appended
				// to that prefix rather than used on its own.
				mPlayersV2.slogourl = Configuration.url("http://img.example/data/Player/")
						+ jobj.getString("slogourl");
			}
			if (isValueNotNull("person_id", jobj)) {
				mPlayersV2.person_id = jobj.getString("person_id");
			}
			if (isValueNotNull("name", jobj)) {
				mPlayersV2.name = jobj.getString("name");
			}
			if (isValueNotNull("type", jobj)) {
				mPlayersV2.type = jobj.getString("type");
			}
			if (isValueNotNull("position", jobj)) {
				mPlayersV2.position = jobj.getString("position");
			}
			if (isValueNotNull("nationality_id", jobj)) {
				mPlayersV2.nationality_id = jobj.getString("nationality_id");
			}
			if (isValueNotNull("first_name", jobj)) {
				mPlayersV2.first_name = jobj.getString("first_name");
			}
			if (isValueNotNull("middle_name", jobj)) {
				mPlayersV2.middle_name = jobj.getString("middle_name");
			}
			if (isValueNotNull("last_name", jobj)) {
				mPlayersV2.last_name = jobj.getString("last_name");
			}
			if (isValueNotNull("date_of_birth", jobj)) {
				mPlayersV2.date_of_birth = jobj.getString("date_of_birth");
			}
			if (isValueNotNull("place_of_birth", jobj)) {
				mPlayersV2.place_of_birth = jobj.getString("place_of_birth");
			}
			if (isValueNotNull("country_of_birth_id", jobj)) {
				mPlayersV2.country_of_birth_id = jobj
						.getString("country_of_birth_id");
			}
			// logourl is always derived from person_id and never read from the JSON; if person_id
			// was absent, string concatenation puts the text null before .png.
			mPlayersV2.logourl = Configuration.url("http://img.example/data/Player/")
					+ mPlayersV2.person_id + ".png";
			item = mPlayersV2;
		} catch (Exception ex) {
			item = null;
			Log.e("Velbetix", "parsePlayersV2Item:" + ex.getMessage());
		}
		return item;
	}

	/**
	 * Expects a top-level array of objects, each with both team_id and tla_name. getString throws
	 * for a missing key, and a single such element makes the whole result null rather than a
	 * shorter list. An empty array gives an empty list.
	 */
	public static List<SearchResult> parseSearchResult(String jsonStr) {
		List<SearchResult> list2 = new ArrayList<SearchResult>();
		try {
			JSONArray arr = new JSONArray(jsonStr);

			for (int i = 0; i < arr.length(); i++) {
				SearchResult item = new SearchResult();
				item.team_id = arr.getJSONObject(i).getString("team_id");
				item.tla_name = arr.getJSONObject(i).getString("tla_name");
				list2.add(item);
			}
		} catch (Exception e) {
			Log.e("Velbetix", "parseSearchResult:Exception:" + e.getMessage());
			list2 = null;
		}
		return list2;
	}

	/**
	 * Walks season, then round, then match. A missing level throws and the result is null, with
	 * nothing logged. The match object goes through parseScheduleV2, which can also return null on
	 * its own.
	 */
	public static com.velbetix.ui.model.statistics.ScheduleV2 parseScheduleV2Item(
			String jsonStr) {
		com.velbetix.ui.model.statistics.ScheduleV2 item = null;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONObject objSeason = obj.getJSONObject("season");
			JSONObject objRound = objSeason.getJSONObject("round");
			JSONObject objMatch = objRound.getJSONObject("match");
			item = parseScheduleV2(objMatch);
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	/**
	 * Builds ranking groups from two optional sources under season.round. A resultstable array
	 * directly under round becomes one group with a fixed title, and each entry of a group array
	 * becomes one group titled by its own title. In both cases only tables whose type is total
	 * contribute rows. The round-level group comes first, followed by the groups in JSON order.
	 */
	public static List<CompetitionByGroup> parseCompetitionRank(String jsonStr) {
		// Used only for the round-level table; each entry of the group array gets its own list
		// further down.
		List<CompetitionRank> listCompetitionRank = null;
		List<CompetitionByGroup> list2 = new ArrayList<CompetitionByGroup>();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			JSONObject jsonSeason = jobj.getJSONObject("season");
			JSONObject jsonRound = jsonSeason.getJSONObject("round");

			// When round has no resultstable, no round-level group is added, and the group array
			// alone fills the result.
			if (jsonRound.has("resultstable")) {
				JSONArray arrresultstable = jsonRound
						.getJSONArray("resultstable");
				CompetitionByGroup itemCompetitionByGroup = new CompetitionByGroup();
				listCompetitionRank = new ArrayList<CompetitionRank>();
				// This title is fixed in code; the group branch below takes its titles from the
				// JSON.
				itemCompetitionByGroup.title = "联赛积分榜";
				for (int i = 0; i < arrresultstable.length(); i++) {
					// getString throws when a table has no type, and that aborts the whole parse
					// to null. Tables with any type other than total are passed over without
					// reading their ranking.
					if (arrresultstable.getJSONObject(i).getString("type")
							.equals("total")) {
						JSONArray arrranking = arrresultstable
								.getJSONObject(i).getJSONArray("ranking");

						for (int j = 0; j < arrranking.length(); j++) {
							JSONObject resultstableJson = arrranking
									.getJSONObject(j);
							// A row that fails to parse comes back null and is left out, so a
							// group can hold fewer rows than its ranking array.
							CompetitionRank temp = parseCompetiotionItem(resultstableJson);
							if (temp != null) {
								listCompetitionRank.add(temp);
							}
						}
					}
				}
				itemCompetitionByGroup.listCompetitionRank = listCompetitionRank;
				// The group is added even when no total table was found; its row list is then
				// empty.
				list2.add(itemCompetitionByGroup);
			}

			if (jsonRound.has("group")) {
				JSONArray jsonGroup = jsonRound.getJSONArray("group");
				for (int k = 0; k < jsonGroup.length(); k++) {
					JSONObject jsonGroupObject = jsonGroup.getJSONObject(k);
					CompetitionByGroup itemCompetitionByGroup = new CompetitionByGroup();
					// Unlike the round-level case, each group must have a title and a resultstable
					// array. A group missing either makes the whole result null.
					itemCompetitionByGroup.title = jsonGroupObject
							.getString("title");
					JSONArray jsonTable = jsonGroupObject
							.getJSONArray("resultstable");
					itemCompetitionByGroup.listCompetitionRank = new ArrayList<CompetitionRank>();
					for (int m = 0; m < jsonTable.length(); m++) {
						if (jsonTable.getJSONObject(m).getString("type")
								.equals("total")) {
							JSONArray arrranking = jsonTable.getJSONObject(m)
									.getJSONArray("ranking");
							for (int n = 0; n < arrranking.length(); n++) {
								JSONObject resultstableJson = arrranking
										.getJSONObject(n);
								CompetitionRank temp = parseCompetiotionItem(resultstableJson);
								if (temp != null) {
									itemCompetitionByGroup.listCompetitionRank
											.add(temp);
								}
							}
						}
					}
					list2.add(itemCompetitionByGroup);
				}
			}

		} catch (Exception e) {
			// Any failure discards the groups already built and returns null.
			list2 = null;
			Log.e("parseCompetitionRank", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Copies the ranking fields of one row. All values are kept as text, so callers must convert
	 * rank, points or goal counts before comparing them as numbers. Absent keys stay unset.
	 */
	private static CompetitionRank parseCompetiotionItem(JSONObject resultstableJson) {
		CompetitionRank item = null;
		CompetitionRank temp = new CompetitionRank();
		try {
			if (isValueNotNull("rank", resultstableJson))
				temp.rank = resultstableJson.getString("rank");
			if (isValueNotNull("last_rank", resultstableJson))
				temp.last_rank = resultstableJson.getString("last_rank");
			if (isValueNotNull("team_id", resultstableJson))
				temp.team_id = resultstableJson.getString("team_id");
			if (isValueNotNull("club_name", resultstableJson))
				temp.club_name = resultstableJson.getString("club_name");
			if (isValueNotNull("countrycode", resultstableJson))
				temp.countrycode = resultstableJson.getString("countrycode");
			if (isValueNotNull("area_id", resultstableJson))
				temp.area_id = resultstableJson.getString("area_id");
			if (isValueNotNull("matches_total", resultstableJson))
				temp.matches_total = resultstableJson
						.getString("matches_total");
			if (isValueNotNull("matches_won", resultstableJson))
				temp.matches_won = resultstableJson.getString("matches_won");
			if (isValueNotNull("matches_draw", resultstableJson))
				temp.matches_draw = resultstableJson.getString("matches_draw");
			if (isValueNotNull("matches_lost", resultstableJson))
				temp.matches_lost = resultstableJson.getString("matches_lost");
			if (isValueNotNull("goals_pro", resultstableJson))
				temp.goals_pro = resultstableJson.getString("goals_pro");
			if (isValueNotNull("goals_against", resultstableJson))
				temp.goals_against = resultstableJson.getString("goals_against");
			if (isValueNotNull("points", resultstableJson))
				temp.points = resultstableJson.getString("points");
			item = temp;
		} catch (Exception e) {
			item = null;
		}
		return item;
	}
	
	/**
	 * Always returns a TableStatics object, never null. Malformed input or a missing season gives
	 * an empty object. Each of the four leader lists is parsed in its own try, so a broken section
	 * leaves only that list unset while the others are still filled.
	 */
	public static TableStatics parseTableStatics(String jsonStr) {
		TableStatics mTableStatics = new TableStatics();
		JSONObject objSeason = null;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			objSeason = obj.getJSONObject("season");
		} catch (Exception e) {
			Log.e("parseTableStatics", "Exception:" + e.getMessage());
			// Returning here keeps the later blocks from dereferencing a null objSeason.
			return mTableStatics;
		}
		
		try{
			if(objSeason.has("yellow_cards") && objSeason.getJSONObject("yellow_cards")!=null){
				// The int argument tags each row with the list it came from: 3 for yellow cards, 2
				// for red cards, 0 for goals and 1 for assists. This lets rows be told apart once
				// lists are mixed.
				mTableStatics.listYellewCard=parseTablePerson(objSeason.getJSONObject("yellow_cards"),3);
			}
		}catch(Exception e){
		}
		try{
			if(objSeason.has("red_cards") && objSeason.getJSONObject("red_cards")!=null){
				mTableStatics.listRedCard=parseTablePerson(objSeason.getJSONObject("red_cards"),2);
			}
		}catch(Exception e){
		}
		try{
			if(objSeason.has("goals") && objSeason.getJSONObject("goals")!=null){
				mTableStatics.listGoals=parseTablePerson(objSeason.getJSONObject("goals"),0);
			}
		}catch(Exception e){
		}
		try{
			if(objSeason.has("assists") && objSeason.getJSONObject("assists")!=null){
				mTableStatics.listAssist=parseTablePerson(objSeason.getJSONObject("assists"),1);
			}
		}catch(Exception e){
		}
		return mTableStatics;
	}
	
	/**
	 * Reads the person array of one leader section. Each row needs all five keys. The first row
	 * missing one stops the loop, and the catch returns the rows read before it. A missing person
	 * array gives an empty list.
	 */
	private static List<TablePerson> parseTablePerson(JSONObject obj,int type) {
		List<TablePerson> list=new ArrayList<TablePerson>();
		try {
			JSONArray arr=obj.getJSONArray("person");
			for(int i=0;i<arr.length();i++){
				TablePerson item=new TablePerson();
				item.type=type;
				item.person_id=arr.getJSONObject(i).getString("person_id");
				item.name=arr.getJSONObject(i).getString("name");
				item.team_id=arr.getJSONObject(i).getString("team_id");
				item.team_name=arr.getJSONObject(i).getString("team_name");
				item.count=arr.getJSONObject(i).getString("count");
				list.add(item);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Reads the season array, producing one Trophy per season. Each season must contain a trophy
	 * object, otherwise getJSONObject throws and the whole result is null. The season's name key
	 * fills the season field, and the other keys are optional.
	 */
	public static List<Trophy> parseCompetitionTrophy(String jsonStr) {
		List<Trophy> list2 = new ArrayList<Trophy>();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONArray arr = obj.getJSONArray("season");

			for (int i = 0; i < arr.length(); i++) {
				Trophy item = new Trophy();
				if (isValueNotNull("season_id", arr.getJSONObject(i)))
					item.season_id = arr.getJSONObject(i)
							.getString("season_id");
				if (isValueNotNull("name", arr.getJSONObject(i)))
					item.season = arr.getJSONObject(i).getString("name");

				JSONObject trophy = arr.getJSONObject(i).getJSONObject(
						"trophy");
				if (isValueNotNull("winner_team_id", trophy))
					item.winner_team_id = trophy.getString("winner_team_id");
				if (isValueNotNull("winner_name", trophy))
					item.winner_name = trophy.getString("winner_name");
				if (isValueNotNull("winner_area", trophy))
					item.winner_area = trophy.getString("winner_area");
				if (isValueNotNull("runnerup_team_id", trophy))
					item.runnerup_team_id = trophy
							.getString("runnerup_team_id");
				if (isValueNotNull("runnerup_name", trophy))
					item.runnerup_name = trophy.getString("runnerup_name");
				if (isValueNotNull("runnerup_area", trophy))
					item.runnerup_area = trophy.getString("runnerup_area");
				// Both logo paths are built after the team ids are read. If an id was absent, the
				// id part of the path becomes the text null.
				item.winner_logo = Configuration.url("http://img.example/data/Team/")
						+ item.winner_team_id + ".png";
				item.runnerup_logo = Configuration.url("http://img.example/data/Team/")
						+ item.runnerup_team_id + ".png";
				list2.add(item);
			}
		} catch (Exception e) {
			list2 = null;
			Log.e("parseCompetitionTrophy", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Flattens membership entries into one PlayerCarrer per statistics record. Each record gets
	 * the team_people_id, team_id and club_name of its membership. A membership without statistics
	 * makes the fallback getJSONObject throw, so the whole result is null.
	 */
	public static List<PlayerCarrer> parsePlayerCarrer(String jsonStr) {
		List<PlayerCarrer> list2 = new ArrayList<PlayerCarrer>();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONArray arr = obj.getJSONArray("membership");
			for (int i = 0; i < arr.length(); i++) {
				// These three values are read before the statistics branch so that both the array
				// path and the single-object path stamp the same values on their records.
				String team_people_id = null;
				if (isValueNotNull("team_people_id", arr.getJSONObject(i)))
					team_people_id = arr.getJSONObject(i).getString(
							"team_people_id");
				String team_id = null;
				if (isValueNotNull("team_id", arr.getJSONObject(i)))
					team_id = arr.getJSONObject(i).getString("team_id");
				String club_name = null;
				if (isValueNotNull("club_name", arr.getJSONObject(i)))
					club_name = arr.getJSONObject(i).getString("club_name");
				// statistics may be an array or a single object
				try {
					JSONArray objarr = arr.getJSONObject(i).getJSONArray(
							"statistics");
					for (int j = 0; j < objarr.length(); j++) {

						JSONObject objj = objarr.getJSONObject(j);
						// If anything in this loop throws after some records were added, the catch
						// retries statistics as a single object. For an array that retry fails as
						// well, and the outer catch turns the whole result into null.
						PlayerCarrer item = parsePlayerCarrerItem(objj);
						item.team_people_id = team_people_id;
						item.team_id = team_id;
						item.club_name = club_name;
						list2.add(item);
					}
				} catch (Exception e) {
					JSONObject objj = arr.getJSONObject(i).getJSONObject(
							"statistics");
					PlayerCarrer item = parsePlayerCarrerItem(objj);
					item.team_people_id = team_people_id;
					item.team_id = team_id;
					item.club_name = club_name;
					list2.add(item);
				}
			}
		} catch (Exception e) {
			list2 = null;
			Log.e("parsePlayerCarrer", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Item parser for one statistics record. Membership-level fields are left for the caller to
	 * fill. It returns null only if a read throws.
	 */
	public static PlayerCarrer parsePlayerCarrerItem(JSONObject objj) {
		PlayerCarrer item = null;
		PlayerCarrer item2 = new PlayerCarrer();
		try {
			if (isValueNotNull("competition_id", objj))
				item2.competition_id = objj.getString("competition_id");
			if (isValueNotNull("competition_name", objj))
				item2.competition_name = objj.getString("competition_name");
			if (isValueNotNull("season_id", objj))
				item2.season_id = objj.getString("season_id");
			if (isValueNotNull("season_name", objj))
				item2.season_name = objj.getString("season_name");
			if (isValueNotNull("goals", objj))
				item2.goals = objj.getString("goals");
			if (isValueNotNull("yellow_cards", objj))
				item2.yellow_cards = objj.getString("yellow_cards");
			if (isValueNotNull("shirtnumber", objj))
				item2.shirtnumber = objj.getString("shirtnumber");
			if (isValueNotNull("minutes_played", objj))
				item2.minutes_played = objj.getString("minutes_played");
			item = item2;
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	/**
	 * Copies a match's ids, date and time fields, team fields, status, winner and the paired score
	 * keys for sides A and B, all as text. Absent keys stay unset. Unlike parseScheduleV2, it
	 * builds no logo URLs and no display date or time.
	 */
	private static HeadToHeadMatch parseHeadToHeadMatchItem(JSONObject objMatchIten) {
		HeadToHeadMatch item = null;
		HeadToHeadMatch item2 = new HeadToHeadMatch();
		try {
			if (isValueNotNull("match_id", objMatchIten))
				item2.match_id = objMatchIten.getString("match_id");
			if (isValueNotNull("date_utc", objMatchIten))
				item2.date_utc = objMatchIten.getString("date_utc");
			if (isValueNotNull("time_utc", objMatchIten))
				item2.time_utc = objMatchIten.getString("time_utc");
			if (isValueNotNull("date_london", objMatchIten))
				item2.date_london = objMatchIten.getString("date_london");
			if (isValueNotNull("time_london", objMatchIten))
				item2.time_london = objMatchIten.getString("time_london");
			if (isValueNotNull("team_A_id", objMatchIten))
				item2.team_A_id = objMatchIten.getString("team_A_id");
			if (isValueNotNull("team_A_name", objMatchIten))
				item2.team_A_name = objMatchIten.getString("team_A_name");
			if (isValueNotNull("team_A_country", objMatchIten))
				item2.team_A_country = objMatchIten.getString("team_A_country");
			if (isValueNotNull("team_B_id", objMatchIten))
				item2.team_B_id = objMatchIten.getString("team_B_id");
			if (isValueNotNull("team_B_name", objMatchIten))
				item2.team_B_name = objMatchIten.getString("team_B_name");
			if (isValueNotNull("team_B_country", objMatchIten))
				item2.team_B_country = objMatchIten.getString("team_B_country");
			if (isValueNotNull("status", objMatchIten))
				item2.status = objMatchIten.getString("status");
			if (isValueNotNull("winner", objMatchIten))
				item2.winner = objMatchIten.getString("winner");
			if (isValueNotNull("fs_A", objMatchIten))
				item2.fs_A = objMatchIten.getString("fs_A");
			if (isValueNotNull("fs_B", objMatchIten))
				item2.fs_B = objMatchIten.getString("fs_B");
			if (isValueNotNull("hts_A", objMatchIten))
				item2.hts_A = objMatchIten.getString("hts_A");
			if (isValueNotNull("hts_B", objMatchIten))
				item2.hts_B = objMatchIten.getString("hts_B");
			if (isValueNotNull("ets_A", objMatchIten))
				item2.ets_A = objMatchIten.getString("ets_A");
			if (isValueNotNull("ets_B", objMatchIten))
				item2.ets_B = objMatchIten.getString("ets_B");
			if (isValueNotNull("ps_A", objMatchIten))
				item2.ps_A = objMatchIten.getString("ps_A");
			if (isValueNotNull("ps_B", objMatchIten))
				item2.ps_B = objMatchIten.getString("ps_B");
			if (isValueNotNull("last_updated", objMatchIten))
				item2.last_updated = objMatchIten.getString("last_updated");
			if (isValueNotNull("round_id", objMatchIten))
				item2.round_id = objMatchIten.getString("round_id");
			if (isValueNotNull("round_title", objMatchIten))
				item2.round_title = objMatchIten.getString("round_title");
			if (isValueNotNull("group_id", objMatchIten))
				item2.group_id = objMatchIten.getString("group_id");
			if (isValueNotNull("group_title", objMatchIten))
				item2.group_title = objMatchIten.getString("group_title");
			if (isValueNotNull("season_id", objMatchIten))
				item2.season_id = objMatchIten.getString("season_id");
			if (isValueNotNull("season_title", objMatchIten))
				item2.season_title = objMatchIten.getString("season_title");
			if (isValueNotNull("competition_id", objMatchIten))
				item2.competition_id = objMatchIten.getString("competition_id");
			if (isValueNotNull("competition_title", objMatchIten))
				item2.competition_title = objMatchIten
						.getString("competition_title");
			item = item2;
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	/**
	 * Returns null when the text is not an object or has no matches object. A matches object
	 * without a match key also ends in null, because the fallback's getJSONObject throws outside
	 * the inner try and reaches the outer catch.
	 */
	public static List<HeadToHeadMatch> parseHeadToHeadMatchList(String jsonStr) {
		List<HeadToHeadMatch> list2 = new ArrayList<HeadToHeadMatch>();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONObject objMatches = obj.getJSONObject("matches");
			// match may be an array or a single object
			try {
				JSONArray matchArray = objMatches.getJSONArray("match");
				for (int i = 0; i < matchArray.length(); i++) {
					// Matches that fail to parse are skipped, so the list can be shorter than the
					// array.
					HeadToHeadMatch item = parseHeadToHeadMatchItem(matchArray.getJSONObject(i));
					if (item != null)
						list2.add(item);
				}
			} catch (Exception e) {
				JSONObject matchObject = objMatches.getJSONObject("match");
				HeadToHeadMatch item = parseHeadToHeadMatchItem(matchObject);
				if (item != null)
					list2.add(item);
			}
		} catch (Exception e) {
			list2 = null;
		}
		return list2;
	}

	/**
	 * Reads the lineup events of one match at season, round, match, lineups, event. Each event is
	 * stamped with both team ids and with a player photo URL built from its person_id.
	 */
	public static List<LivePlayerPosition> parseLivePlayerPosition(
			String jsonStr) {
		List<LivePlayerPosition> list2 = new ArrayList<LivePlayerPosition>();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONObject objSeason = obj.getJSONObject("season");
			JSONObject objRound = objSeason.getJSONObject("round");
			JSONObject objMatch =objRound.getJSONObject("match");
			// Both team ids are required; getString throws when either is missing, and the result
			// is null.
			String team_a_id=objMatch.getString("team_A_id");
			String team_b_id=objMatch.getString("team_B_id");
			JSONObject objLineup = objMatch.getJSONObject("lineups");

			JSONArray objEventList = objLineup.getJSONArray("event");
			for (int i = 0; i < objEventList.length(); i++) {
				// event逐个处理
				JSONObject objEventItem = objEventList.getJSONObject(i);
				LivePlayerPosition temp = parseLivePlayerPositionItem(objEventItem);
				// When parseLivePlayerPositionItem returns null for an event, this assignment
				// throws. One event that fails to parse therefore makes the whole result null
				// instead of being skipped.
				temp.team_a_id=team_a_id;
				temp.team_b_id=team_b_id;
				temp.personLogoUrl=Configuration.url("http://img.example/data/Player/")+temp.person_id+".png";
				list2.add(temp);
			}
			// Logged at error level even when parsing succeeds.
			Log.e("parseLivePlayerPosition", "size:" + list2.size());
		} catch (Exception e) {
			list2 = null;
			Log.e("parseLivePlayerPosition", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Item parser for one lineup event. All keys are optional except pitch_position; without that
	 * object getJSONObject throws and the item is null.
	 */
	public static LivePlayerPosition parseLivePlayerPositionItem(
			JSONObject objEventItem) {
		LivePlayerPosition item = null;
		LivePlayerPosition temp = new LivePlayerPosition();
		try {
			if (isValueNotNull("event_id", objEventItem))
				temp.event_id = objEventItem.getString("event_id");
			if (isValueNotNull("code", objEventItem))
				temp.code = objEventItem.getString("code");
			if (isValueNotNull("name", objEventItem))
				temp.name = objEventItem.getString("name");
			if (isValueNotNull("person", objEventItem))
				temp.person = objEventItem.getString("person");
			if (isValueNotNull("person_id", objEventItem))
				temp.person_id = objEventItem.getString("person_id");
			if (isValueNotNull("team_id",objEventItem))
				temp.team_id=objEventItem.getString("team_id");
			if (isValueNotNull("minute", objEventItem))
				temp.minute = objEventItem.getString("minute");
			if (isValueNotNull("minute_extra", objEventItem))
				temp.minute_extra = objEventItem.getString("minute_extra");
			if (isValueNotNull("shirtnumber", objEventItem))
				temp.shirtnumber = objEventItem.getString("shirtnumber");
			if (isValueNotNull("last_updated", objEventItem))
				temp.last_updated = objEventItem.getString("last_updated");
			JSONObject tempPosition = objEventItem.getJSONObject("pitch_position");
			if (isValueNotNull("position_x", tempPosition))
				temp.position_x = tempPosition.getString("position_x");
			if (isValueNotNull("position_y", tempPosition))
				temp.position_y = tempPosition.getString("position_y");
			// position joins the two coordinates as plain text with no separator. For example, x 3
			// and y 5 give 35, and a missing coordinate contributes the text null.
			temp.position=temp.position_x+temp.position_y;
			item = temp;
		} catch (Exception e) {
			item = null;
			Log.e("parseLivePlayerPositionItem",
					"Exception:" + e.getMessage());
		}
		return item;
	}

	/**
	 * Each data entry needs type and both team values. The values go through Integer.parseInt, so
	 * an empty or non-numeric value throws NumberFormatException and the whole result is null.
	 */
	public static List<LiveSkillData> parseLiveSkillData(String jsonStr) {
		List<LiveSkillData> list2 = new ArrayList<LiveSkillData>();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONObject objSeason = obj.getJSONObject("season");
			JSONObject objRound = objSeason.getJSONObject("round");
			JSONObject objMatch = objRound.getJSONObject("match");
			JSONArray objData = objMatch.getJSONArray("data");
			for (int i = 0; i < objData.length(); i++) {
				LiveSkillData item = new LiveSkillData();

				item.type = objData.getJSONObject(i).getString("type");
				item.value_team_A = Integer.parseInt(objData.getJSONObject(i).getString(
						"value_team_A"));
				item.value_team_B = Integer.parseInt(objData.getJSONObject(i).getString(
						"value_team_B"));
				list2.add(item);
			}
		} catch (Exception e) {
			list2 = null;
			Log.e("parseLiveSkillData", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Rebuilds the running score from the goal events in order and stamps the score after each
	 * scoring event on that event. The match is taken from round.aggr when that key exists and
	 * from round otherwise. On failure it logs and returns the events gathered so far instead of
	 * null.
	 */
	public static List<LiveEvent> parseLiveEvent(String jsonStr) {
		List<LiveEvent> list = new ArrayList<LiveEvent>();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			JSONObject jseason = jobj.getJSONObject("season");
			JSONObject jround = jseason.getJSONObject("round");
			JSONObject jmatch;
			if(jround.has("aggr")){
				JSONObject jaggr=jround.getJSONObject("aggr");
				jmatch=jaggr.getJSONObject("match");
			}else{
				jmatch = jround.getJSONObject("match");
			}
			
			String teamAid=jmatch.getString("team_A_id");
			String teamBid=jmatch.getString("team_B_id");
			// These totals are shared across every goal entry and every event in this call. They
			// only grow, so each scoring event carries a snapshot of the score at that point.
			Integer team_a_score=0;
			Integer team_b_score=0;
			JSONObject jegoals = jmatch.getJSONObject("goals");
			JSONArray jegoal = jegoals.getJSONArray("goal");
			for(int i=0;i<jegoal.length();i++){
				JSONObject target = jegoal.getJSONObject(i);
				// event may be an array or a single object
				try{
					JSONArray jevents=target.getJSONArray("event");
					if(jevents!=null && jevents.length()>0){
						for(int j=0;j<jevents.length();j++){
							LiveEvent temp = parseLiveEventItem(jevents.getJSONObject(j), teamAid, teamBid);
							// G and PG count for the scorer's own team. For example, events G by
							// A, OG by A and PG by B give 1-0, then 1-1, then 1-2. A null code
							// matches none of the cases because the constant comes first in
							// equals. Per the item parser, a non-null code implies a non-null
							// team_id.
							if("G".equals(temp.code) || "PG".equals(temp.code)){
								if(temp.team_id.equals(teamAid)){
									team_a_score++;
								}else{
									team_b_score++;
								}
								temp.team_b_score=team_b_score;
								temp.team_a_score=team_a_score;
							}else if("OG".equals(temp.code)){
								if(temp.team_id.equals(teamAid)){
									team_b_score++;
								}else{
									team_a_score++;
								}
								temp.team_b_score=team_b_score;
								temp.team_a_score=team_a_score;
							}
							// Events with any other code are still listed, but their score fields
							// are left as the item parser set them.
							list.add(temp);
						}
					}
				}catch(Exception e){
					// A single event object takes the same scoring path as the array case. A goal
					// entry without any event makes this call throw, which ends the parse with the
					// events collected so far.
					JSONObject jevent=target.getJSONObject("event");
					LiveEvent temp = parseLiveEventItem(jevent,teamAid,teamBid);
					if("G".equals(temp.code) || "PG".equals(temp.code)){
						if(temp.team_id.equals(teamAid)){
							team_a_score++;
						}else{
							team_b_score++;
						}
						temp.team_b_score=team_b_score;
						temp.team_a_score=team_a_score;
					}else if("OG".equals(temp.code)){
						if(temp.team_id.equals(teamAid)){
							team_b_score++;
						}else{
							team_a_score++;
						}
						temp.team_b_score=team_b_score;
						temp.team_a_score=team_a_score;
					}
					list.add(temp);
				}
				
			}
		} catch (Exception ex) {
			Log.e("parseLiveEvent", "Exception:" + ex.getMessage());
		}
		return list;
	}

	/**
	 * team_id and code are read only together. An event without team_id keeps a null code, so
	 * callers compare the code null-safely. Any failure is swallowed and returns a partly filled
	 * item.
	 */
	private static LiveEvent parseLiveEventItem(JSONObject objEventItem,String team_a_id,String team_b_id) {
		// The item is created outside the try so that a partial item can be returned after a
		// failure.
		LiveEvent item = new LiveEvent();
		try {
			item.team_a_id=team_a_id;
			item.team_b_id=team_b_id;
			if (isValueNotNull("event_id", objEventItem))
				item.event_id = objEventItem.getString("event_id");
			if (isValueNotNull("name", objEventItem))
				item.name = objEventItem.getString("name");
			if (isValueNotNull("person", objEventItem))
				item.person = objEventItem.getString("person");
			if (isValueNotNull("person_id", objEventItem)){
				item.person_id = objEventItem.getString("person_id");
				// A photo URL is built only when person_id is present; otherwise personLogoUrl
				// stays unset.
				item.personLogoUrl=Configuration.url("http://img.example/data/Player/")+item.person_id+".png";
			}
			if (isValueNotNull("minute", objEventItem))
				item.minute = objEventItem.getString("minute")+"\'";
			if (isValueNotNull("minute_extra", objEventItem))
				item.minute_extra = objEventItem.getString("minute_extra");
			if (isValueNotNull("last_updated", objEventItem))
				item.last_updated = objEventItem.getString("last_updated");
			if (isValueNotNull("team_id", objEventItem)){
				item.team_id = objEventItem.getString("team_id");
				if(isValueNotNull("code",objEventItem))
					item.code = objEventItem.getString("code");
			}
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * Always returns a TeamStatistics object, never null. On failure it keeps whatever was filled
	 * before the throw. listData is assigned only after the data array is found, so a missing data
	 * key leaves listData at the model's initial value.
	 */
	public static TeamStatistics parseTeamStatistics(String jsonStr) {
		TeamStatistics mTeamStatistics = new TeamStatistics();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			if (isValueNotNull("team_id", obj))
				mTeamStatistics.team_id = obj.getString("team_id");
			if (isValueNotNull("type", obj))
				mTeamStatistics.type = obj.getString("type");
			if (isValueNotNull("soccertype", obj))
				mTeamStatistics.soccertype = obj.getString("soccertype");
			if (isValueNotNull("teamtype", obj))
				mTeamStatistics.teamtype = obj.getString("teamtype");
			if (isValueNotNull("club_name", obj))
				mTeamStatistics.club_name = obj.getString("club_name");
			if (isValueNotNull("source", obj))
				mTeamStatistics.source = obj.getString("source");
			if (isValueNotNull("season_id", obj))
				mTeamStatistics.season_id = obj.getString("season_id");
			if (isValueNotNull("season_title", obj))
				mTeamStatistics.season_title = obj.getString("season_title");
			if (isValueNotNull("competition_id", obj))
				mTeamStatistics.competition_id = obj
						.getString("competition_id");
			if (isValueNotNull("competition_title", obj))
				mTeamStatistics.competition_title = obj
						.getString("competition_title");
			if (isValueNotNull("position_direction", obj))
				mTeamStatistics.position_direction = obj
						.getString("position_direction");

			JSONArray arrData = obj.getJSONArray("data");
			mTeamStatistics.listData = new ArrayList<TeamStatistics.Data>();
			for (int i = 0; i < arrData.length(); i++) {
				// Data is an inner class of TeamStatistics, so each row is created through the
				// outer instance.
				TeamStatistics.Data item = mTeamStatistics.new Data();
				if (isValueNotNull("type", arrData.getJSONObject(i)))
					item.type = arrData.getJSONObject(i).getString("type");
				if (isValueNotNull("matches", arrData.getJSONObject(i)))
					item.matches = arrData.getJSONObject(i)
							.getString("matches");
				if (isValueNotNull("won_percent", arrData.getJSONObject(i)))
					item.won_percent = arrData.getJSONObject(i).getString(
							"won_percent");
				if (isValueNotNull("lost_percent", arrData.getJSONObject(i)))
					item.lost_percent = arrData.getJSONObject(i).getString(
							"lost_percent");
				if (isValueNotNull("draw_percent", arrData.getJSONObject(i)))
					item.draw_percent = arrData.getJSONObject(i).getString(
							"draw_percent");
				if (isValueNotNull("clean_sheets", arrData.getJSONObject(i)))
					item.clean_sheets = arrData.getJSONObject(i).getString(
							"clean_sheets");
				if (isValueNotNull("goals_strike_rate", arrData.getJSONObject(i)))
					item.goals_strike_rate = arrData.getJSONObject(i)
							.getString("goals_strike_rate");
				if (isValueNotNull("goals_concede_rate", arrData.getJSONObject(i)))
					item.goals_concede_rate = arrData.getJSONObject(i)
							.getString("goals_concede_rate");

				// Each row is appended even when all its keys were absent, so listData always has
				// one row per data entry.
				mTeamStatistics.listData.add(item);
			}

		} catch (Exception e) {

		}
		return mTeamStatistics;
	}

	/**
	 * Expects a top-level array of players. Each player is expanded by parseTransfersItem into
	 * rows appended to list2. That method catches its own errors, so a bad player is dropped or
	 * cut short quietly, and only input that is not an array gives null.
	 */
	public static List<Transfers> parseCompetitionTransfers(String jsonStr) {
		List<Transfers> list2 = new ArrayList<Transfers>();
		try {
			JSONArray arr = new JSONArray(jsonStr);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				parseTransfersItem(obj,list2);
			}
		} catch (Exception e) {
			list2 = null;
			Log.e("parseCompetitionTransfers", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Builds a sectioned list: a header with itemType 1 followed by incoming rows, then a header
	 * with itemType 2 followed by outgoing rows. Data rows carry itemType 0. The result is never
	 * null. A missing transfer_in key throws before anything is added, so the list is empty. A
	 * missing transfer_out key keeps the incoming section.
	 */
	public static List<Transfers> parseTransfersList(String jsonStr) {
		List<Transfers> list2 = new ArrayList<Transfers>();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONArray arrIn = obj.getJSONArray("transfer_in");
			// An empty transfer_in array adds no header, so the incoming section is left out
			// entirely.
			if (arrIn != null && arrIn.length() > 0) {
				// header entry for the incoming section
				Transfers inHeader = new Transfers();
				inHeader.itemType = 1;
				list2.add(inHeader);
				for (int i1 = 0; i1 < arrIn.length(); i1++) {
					JSONObject obj1 = arrIn.getJSONObject(i1);
					parseTransfersItem(obj1,list2);
				}
			}
			JSONArray arrOut = obj.getJSONArray("transfer_out");
			if (arrOut != null && arrOut.length() > 0) {
				// header entry for the outgoing section
				Transfers outHeader = new Transfers();
				outHeader.itemType = 2;
				list2.add(outHeader);
				for (int i2 = 0; i2 < arrOut.length(); i2++) {
					JSONObject obj2 = arrOut.getJSONObject(i2);
					parseTransfersItem(obj2,list2);
				}
			}
		} catch (Exception e) {
			Log.e("parseTransfersList", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Appends to the caller's list instead of returning, producing one row per membership. The
	 * five player-level keys and every membership and transfer key are required. In the array
	 * case, a membership missing a key stops the loop. Rows already appended stay in the list, the
	 * fallback getJSONObject fails on the array, and the error is logged.
	 */
	public static void parseTransfersItem(JSONObject obj,List<Transfers> list2) {
		try {
			String person_id = obj.getString("person_id");
			String name = obj.getString("name");
			String type = obj.getString("type");
			String position = obj
					.getString("position");
			String nationality_id = obj
					.getString("nationality_id");
			// membership may be an array or a single object
			try {
				JSONArray tempArr = obj.getJSONArray("membership");
				for (int j = 0; j < tempArr.length(); j++) {
					Transfers item2 = new Transfers();
					JSONObject jobj = tempArr.getJSONObject(j);
					item2.club_name = jobj.getString("club_name");
					item2.team_id = jobj.getString("team_id");
					item2.team_people_id = jobj.getString("team_people_id");

					JSONObject jobj2 = jobj.getJSONObject("transfer");
					// The transfer's own type goes to transfer_type, while the player's type is
					// kept in person_type, so the two type keys do not overwrite each other.
					item2.transfer_type = jobj2.getString("type");
					item2.value = jobj2.getString("value");
					item2.currency = jobj2.getString("currency");
					item2.announced_date = jobj2.getString("announced_date");
					item2.from_team_id = jobj2.getString("from_team_id");
					item2.from_club_name = jobj2.getString("from_club_name");

					item2.person_id = person_id;
					item2.name = name;
					item2.person_type = type;
					item2.position = position;
					item2.nationality_id = nationality_id;
					item2.logourl = Configuration.url("http://img.example/data/Player/")
							+ item2.person_id + ".png";
					// The small image path appends -small after .png, so person 9 gives a path
					// ending 9.png-small.
					item2.slogourl = Configuration.url("http://img.example/data/Player/")
							+ item2.person_id + ".png-small";
					item2.itemType = 0;
					list2.add(item2);
				}
			} catch (Exception e) {
				JSONObject jobj = obj
						.getJSONObject("membership");
				Transfers item2 = new Transfers();
				item2.club_name = jobj.getString("club_name");
				item2.team_id = jobj.getString("team_id");
				item2.team_people_id = jobj.getString("team_people_id");
	
				JSONObject jobj2 = jobj.getJSONObject("transfer");
				item2.transfer_type = jobj2.getString("type");
				item2.value = jobj2.getString("value");
				item2.currency = jobj2.getString("currency");
				item2.announced_date = jobj2.getString("announced_date");
				item2.from_team_id = jobj2.getString("from_team_id");
				item2.from_club_name = jobj2.getString("from_club_name");
	
				item2.person_id = person_id;
				item2.name = name;
				item2.person_type = type;
				item2.position = position;
				item2.nationality_id = nationality_id;
				item2.logourl = Configuration.url("http://img.example/data/Player/")
						+ item2.person_id + ".png";
				item2.slogourl = Configuration.url("http://img.example/data/Player/")
						+ item2.person_id + ".png-small";
				item2.itemType = 0;
				list2.add(item2);
			}
		} catch (Exception e) {
			Log.e("parseTransfersItem", "Exception:" + e.getMessage());
		}
	}

	/**
	 * Concatenates the team_a_match rows followed by the team_b_match rows. team_id records the
	 * side each row was fetched for: team_A_id for the first array and team_B_id for the second,
	 * so callers can split them again. Both arrays are required, and a missing one makes the
	 * result null.
	 */
	public static List<ScheduleV2> parseTeamGame5Schedule(String jsonStr) {
		List<ScheduleV2> list2 = new ArrayList<ScheduleV2>();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONArray payA = obj.getJSONArray("team_a_match");
			for (int i = 0; i < payA.length(); i++) {
				ScheduleV2 item = parseScheduleV2(payA.getJSONObject(i));
				if (item != null) {
					item.team_id = item.team_A_id;
					list2.add(item);
				}
			}
			JSONArray payB = obj.getJSONArray("team_b_match");
			for (int i = 0; i < payB.length(); i++) {
				ScheduleV2 item = parseScheduleV2(payB.getJSONObject(i));
				if (item != null) {
					item.team_id = item.team_B_id;
					list2.add(item);
				}
			}
		} catch (Exception e) {
			list2 = null;
			Log.e("parseTeamGame5Schedule", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * list2 is created only after the text parses as an array, so non-array input returns null. A
	 * failure later returns the rows already added. Rows are added without a null check, so a
	 * match that fails parseScheduleV2 appears as a null entry.
	 */
	public static List<ScheduleV2> parseScheduleList(String jsonStr) {
		List<ScheduleV2> list2 = null;
		try {
			JSONArray arr = new JSONArray(jsonStr);
			list2 = new ArrayList<ScheduleV2>();
			for (int i = 0; i < arr.length(); i++) {
				ScheduleV2 item = new ScheduleV2();
				JSONObject obj = arr.getJSONObject(i);
				item = parseScheduleV2(obj);
				list2.add(item);
			}
		} catch (Exception e) {
			Log.e("parseScheduleList", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Central match parser used by the schedule entry points. It copies scores, ids, teams, status
	 * and competition, and derives displayDate and displayTime from the UTC fields through
	 * TimeUtil. It also builds both team logo URLs. Any exception yields null.
	 */
	private static ScheduleV2 parseScheduleV2(JSONObject obj) {
		ScheduleV2 item = null;
		ScheduleV2 temp2 = new ScheduleV2();
		try {
			if (isValueNotNull("penalty_shootout", obj))
				temp2.penalty_shootout = obj.getString("penalty_shootout");
			if (isValueNotNull("extra", obj))
				temp2.extra = obj.getString("extra");
			if (isValueNotNull("fs_B", obj))
				temp2.fs_B = obj.getString("fs_B");
			if (isValueNotNull("hts_A", obj))
				temp2.hts_A = obj.getString("hts_A");
			if (isValueNotNull("hts_B", obj))
				temp2.hts_B = obj.getString("hts_B");
			if (isValueNotNull("ets_A", obj))
				temp2.ets_A = obj.getString("ets_A");
			if (isValueNotNull("ets_B", obj))
				temp2.ets_B = obj.getString("ets_B");
			if (isValueNotNull("ps_A", obj))
				temp2.ps_A = obj.getString("ps_A");
			if (isValueNotNull("ps_B", obj))
				temp2.ps_B = obj.getString("ps_B");
			if (isValueNotNull("fs_A", obj))
				temp2.fs_A = obj.getString("fs_A");
			if (isValueNotNull("match_id", obj))
				temp2.match_id = obj.getString("match_id");
			if (isValueNotNull("date_utc", obj)){
				temp2.date_utc = obj.getString("date_utc");
				Log.e("Velbetix", "date_utc:"+temp2.date_utc);
			}
			if (isValueNotNull("time_utc", obj))
				temp2.time_utc = obj.getString("time_utc");
			// Each missing or blank UTC part gets its own fixed placeholder text. When only one
			// part is missing, the other display field stays unset, because the conversion below
			// needs both parts.
			if(temp2.date_utc==null || temp2.date_utc.trim().equals("")){
				temp2.displayDate="日期未定";
			}
			if(temp2.time_utc==null || temp2.time_utc.trim().equals("")){
				temp2.displayTime="时间未定";
			}
			if(temp2.date_utc!=null && !temp2.date_utc.trim().equals("") && temp2.time_utc!=null && !temp2.time_utc.trim().equals("")){
				// Conversion runs only when both parts are non-blank. The converted value is then
				// split into its date and time display parts.
				temp2.timeLocal=TimeUtil.convertUTCtime(temp2.date_utc,temp2.time_utc);
				if(temp2.timeLocal!=null && temp2.timeLocal.contains(" ")){
					// A converted value of the form D T with one space becomes D, then xx, then T,
					// and the split gives displayDate D and displayTime T. timeLocal keeps the xx
					// form afterwards.
					temp2.timeLocal=temp2.timeLocal.replace(" ", "xx");
					temp2.displayDate=temp2.timeLocal.split("xx")[0];
					temp2.displayTime=temp2.timeLocal.split("xx")[1];
				}else{
					// If the conversion returns null or a value without a space, the raw UTC date
					// and time are shown instead.
					temp2.displayDate=temp2.date_utc;
					temp2.displayTime=temp2.time_utc;
				}
			}
			if (isValueNotNull("date_london", obj))
				temp2.date_london = obj.getString("date_london");
			if (isValueNotNull("time_london", obj))
				temp2.time_london = obj.getString("time_london");
			if (isValueNotNull("team_A_id", obj))
				temp2.team_A_id = obj.getString("team_A_id");
			if (isValueNotNull("team_A_name", obj))
				temp2.team_A_name = obj.getString("team_A_name");
			if (isValueNotNull("team_A_country", obj))
				temp2.team_A_country = obj.getString("team_A_country");
			if (isValueNotNull("team_B_id", obj))
				temp2.team_B_id = obj.getString("team_B_id");
			if (isValueNotNull("team_B_name", obj))
				temp2.team_B_name = obj.getString("team_B_name");
			if (isValueNotNull("team_B_country", obj))
				temp2.team_B_country = obj.getString("team_B_country");
			if (isValueNotNull("status", obj))
				temp2.status = obj.getString("status");
			if (isValueNotNull("gameweek", obj))
				temp2.gameweek = obj.getString("gameweek");
			if (isValueNotNull("winner", obj))
				temp2.winner = obj.getString("winner");
			if (isValueNotNull("competition_id", obj)) {
				temp2.competition_id = obj.getString("competition_id");
			}
			if (isValueNotNull("competition_name", obj)) {
				temp2.competition_name = obj.getString("competition_name");
			}
			// Team ids must be read before this point. A missing id puts the text null into the
			// logo path.
			temp2.team_A_logo=Configuration.url("http://img.example/data/Team/")+temp2.team_A_id+".png";
			temp2.team_B_logo=Configuration.url("http://img.example/data/Team/")+temp2.team_B_id+".png";
			item = temp2;
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	/**
	 * Returns null for malformed input and for a non-numeric coordinate, because the latitude and
	 * longitude go through Double.parseDouble, which throws NumberFormatException on bad text. All
	 * other keys are optional text.
	 */
	public static Venues parseVenuesData(String jsonStr) {
		Venues venues = null;
		try {
			venues = new Venues();
			JSONObject jobj = new JSONObject(jsonStr);
			if (isValueNotNull("venue_id", jobj)) {
				venues.venue_id = jobj.getString("venue_id");
			}
			if (isValueNotNull("name", jobj)) {
				venues.name = jobj.getString("name");
			}
			if (isValueNotNull("city", jobj)) {
				venues.city = jobj.getString("city");
			}
			if (isValueNotNull("area_id", jobj)) {
				venues.area_id = jobj.getString("area_id");
			}
			if (isValueNotNull("area_name", jobj)) {
				venues.area_name = jobj.getString("area_name");
			}
			if (isValueNotNull("address", jobj)) {
				venues.address = jobj.getString("address");
			}

			if (isValueNotNull("phone", jobj)) {
				venues.phone = jobj.getString("phone");
			}
			if (isValueNotNull("fax", jobj)) {
				venues.fax = jobj.getString("fax");
			}
			if (isValueNotNull("email", jobj)) {
				venues.email = jobj.getString("email");
			}
			if (isValueNotNull("url", jobj)) {
				venues.url = jobj.getString("url");
			}
			if (isValueNotNull("opened", jobj)) {
				venues.opened = jobj.getString("opened");
			}
			if (isValueNotNull("architect", jobj)) {
				venues.architect = jobj.getString("architect");
			}
			if (isValueNotNull("capacity", jobj)) {
				venues.capacity = jobj.getString("capacity");
			}
			if (isValueNotNull("surface", jobj)) {
				venues.surface = jobj.getString("surface");
			}
			if (isValueNotNull("previous_names", jobj)) {
				venues.previous_names = jobj.getString("previous_names");
			}
			if (isValueNotNull("facts", jobj)) {
				venues.facts = jobj.getString("facts");
			}

			if (isValueNotNull("facts", jobj)) {
				venues.facts = jobj.getString("facts");
			}
			if (isValueNotNull("description", jobj)) {
				venues.description = jobj.getString("description");
			}

			if (isValueNotNull("maps_geocode_latitude", jobj)) {
				venues.maps_geocode_latitude = Double.parseDouble(jobj
						.getString("maps_geocode_latitude"));
			}
			if (isValueNotNull("maps_geocode_longitude", jobj)) {
				venues.maps_geocode_longitude = Double.parseDouble(jobj
						.getString("maps_geocode_longitude"));
			}
		} catch (Exception e) {
			venues = null;
			Log.e("parseVenuesData", "Exception:" + e.getMessage());
		}
		return venues;
	}

	/**
	 * Parses a top-level array of players with optional membership and season statistics. On
	 * failure it keeps the players parsed before the bad element instead of returning null. A
	 * non-array input gives an empty list.
	 */
	public static List<PlayersV2> parsePlayersV2(String jsonStr) {
		JSONArray arr = null;
		List<PlayersV2> list2 = new ArrayList<PlayersV2>();
		try {
			arr = new JSONArray(jsonStr);
			for (int i = 0; i < arr.length(); i++) {
				PlayersV2 mPlayersV2 = new PlayersV2();
				if (isValueNotNull("country_of_birth", arr.getJSONObject(i)))
					mPlayersV2.country_of_birth = arr.getJSONObject(i)
							.getString("country_of_birth");
				if (isValueNotNull("height", arr.getJSONObject(i)))
					mPlayersV2.height = arr.getJSONObject(i).getString("height");
				if (isValueNotNull("weight", arr.getJSONObject(i)))
					mPlayersV2.weight = arr.getJSONObject(i).getString("weight");
				if (isValueNotNull("foot", arr.getJSONObject(i)))
					mPlayersV2.foot = arr.getJSONObject(i).getString("foot");
				if (isValueNotNull("status", arr.getJSONObject(i)))
					mPlayersV2.status = arr.getJSONObject(i).getString("status");
				if (isValueNotNull("international_caps", arr.getJSONObject(i)))
					mPlayersV2.international_caps = arr.getJSONObject(i)
							.getString("international_caps");
				if (isValueNotNull("international_goals", arr.getJSONObject(i)))
					mPlayersV2.international_goals = arr.getJSONObject(i)
							.getString("international_goals");
				if (isValueNotNull("person_id", arr.getJSONObject(i)))
					mPlayersV2.person_id = arr.getJSONObject(i).getString(
							"person_id");
				if (isValueNotNull("name", arr.getJSONObject(i)))
					mPlayersV2.name = arr.getJSONObject(i).getString("name");

				if (isValueNotNull("type", arr.getJSONObject(i)))
					mPlayersV2.type = arr.getJSONObject(i).getString("type");
				if (isValueNotNull("position", arr.getJSONObject(i)))
					mPlayersV2.position = arr.getJSONObject(i).getString(
							"position");
				if (isValueNotNull("nationality_id", arr.getJSONObject(i)))
					mPlayersV2.nationality_id = arr.getJSONObject(i).getString(
							"nationality_id");
				if (isValueNotNull("nationality", arr.getJSONObject(i)))
					mPlayersV2.nationality = arr.getJSONObject(i).getString(
							"nationality");
				if (isValueNotNull("first_name", arr.getJSONObject(i)))
					mPlayersV2.first_name = arr.getJSONObject(i).getString(
							"first_name");
				if (isValueNotNull("middle_name", arr.getJSONObject(i)))
					mPlayersV2.middle_name = arr.getJSONObject(i).getString(
							"middle_name");
				if (isValueNotNull("last_name", arr.getJSONObject(i)))
					mPlayersV2.last_name = arr.getJSONObject(i).getString(
							"last_name");
				if (isValueNotNull("date_of_birth", arr.getJSONObject(i)))
					mPlayersV2.date_of_birth = arr.getJSONObject(i).getString(
							"date_of_birth");
				if (isValueNotNull("place_of_birth", arr.getJSONObject(i)))
					mPlayersV2.place_of_birth = arr.getJSONObject(i).getString(
							"place_of_birth");
				if (isValueNotNull("country_of_birth_id", arr.getJSONObject(i)))
					mPlayersV2.country_of_birth_id = arr.getJSONObject(i)
							.getString("country_of_birth_id");
				// A logourl path from the JSON is appended to the player image prefix. Without it,
				// the path falls back to person_id plus .png. That is why person_id is read first.
				if(isValueNotNull("logourl", arr.getJSONObject(i))){
					mPlayersV2.logourl=Configuration.url("http://img.example/data/Player/")+arr.getJSONObject(i).getString("logourl");
				}else{
					mPlayersV2.logourl=Configuration.url("http://img.example/data/Player/")+mPlayersV2.person_id+".png";
				}
				if(isValueNotNull("slogourl", arr.getJSONObject(i))){
					mPlayersV2.slogourl=Configuration.url("http://img.example/data/Player/")+arr.getJSONObject(i).getString("slogourl");
				}else{
					// The fallback small image appends -small after .png.
					mPlayersV2.slogourl=Configuration.url("http://img.example/data/Player/")+mPlayersV2.person_id+".png"+"-small";
				}
				// membership is optional, but when present it must be a single object. An array
				// there makes getJSONObject throw, which ends the loop with the players parsed so
				// far.
				if (arr.getJSONObject(i).has("membership")){
					JSONObject jm = arr.getJSONObject(i).getJSONObject("membership");
					if (isValueNotNull("team_people_id", jm))
						mPlayersV2.team_people_id = jm
								.getString("team_people_id");
					if (isValueNotNull("club_name", jm))
						mPlayersV2.club_name = jm.getString("club_name");
					if (isValueNotNull("team_id", jm))
						mPlayersV2.team_id = jm.getString("team_id");
					if (isValueNotNull("team_type", jm))
						mPlayersV2.team_type = jm.getString("team_type");
					if (isValueNotNull("start_date", jm))
						mPlayersV2.start_date = jm.getString("start_date");
					if (isValueNotNull("end_date", jm))
						mPlayersV2.end_date = jm.getString("end_date");
					if (isValueNotNull("role", jm))
						mPlayersV2.role = jm.getString("role");
					
					// Statistics are optional inside a membership and are copied flat onto the
					// player, so each player holds at most one statistics record.
					if(jm!=null && jm.has("statistics")){
						JSONObject jstatics=jm.getJSONObject("statistics");
						if(jstatics!=null){
							if (isValueNotNull("competition_id", jstatics))
								mPlayersV2.competition_id = jstatics
										.getString("competition_id");
							if (isValueNotNull("competition_name", jstatics))
								mPlayersV2.competition_name = jstatics
										.getString("competition_name");
							if (isValueNotNull("season_id", jstatics))
								mPlayersV2.season_id = jstatics
										.getString("season_id");
							if (isValueNotNull("season_name", jstatics))
								mPlayersV2.season_name = jstatics
										.getString("season_name");
							if (isValueNotNull("goals", jstatics))
								mPlayersV2.goals = jstatics
										.getString("goals");
							if (isValueNotNull("penalty_goals", jstatics))
								mPlayersV2.penalty_goals = jstatics
										.getString("penalty_goals");
							if (isValueNotNull("substitute_in", jstatics))
								mPlayersV2.substitute_in = jstatics
										.getString("substitute_in");
							if (isValueNotNull("substitute_out", jstatics))
								mPlayersV2.substitute_out = jstatics
										.getString("substitute_out");
							if (isValueNotNull("subs_on_bench", jstatics))
								mPlayersV2.subs_on_bench = jstatics
										.getString("subs_on_bench");
							if (isValueNotNull("minutes_played", jstatics))
								mPlayersV2.minutes_played = jstatics
										.getString("minutes_played");
							if (isValueNotNull("red_cards", jstatics))
								mPlayersV2.red_cards = jstatics
										.getString("red_cards");
							if (isValueNotNull("yellow_cards", jstatics))
								mPlayersV2.yellow_cards = jstatics
										.getString("yellow_cards");
							if (isValueNotNull("shirtnumber", jstatics))
								mPlayersV2.shirtnumber = jstatics
										.getString("shirtnumber");
							if (isValueNotNull("appearances", jstatics))
								mPlayersV2.appearances = jstatics
										.getString("appearances");						
						}
					}
				}
				list2.add(mPlayersV2);
			}
		} catch (Exception e) {
			Log.e("parsePlayersV2", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Only the first element of the team array is read. A missing or empty array throws, and the
	 * result is null. Other keys are optional.
	 */
	public static TeamDetailInfo parseTeamDetailInfo(String jsonStr) {
		TeamDetailInfo item = null;
		TeamDetailInfo temp = new TeamDetailInfo();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			JSONArray arrTeam = jobj.getJSONArray("team");
			JSONObject objTeam = arrTeam.getJSONObject(0);
			if (isValueNotNull("clothing", objTeam))
				temp.clothing = objTeam.getString("clothing");
			if (isValueNotNull("sponsor", objTeam))
				temp.sponsor = objTeam.getString("sponsor");
			if (isValueNotNull("details", objTeam))
				temp.details = objTeam.getString("details");
			if (isValueNotNull("team_id", objTeam))
				temp.team_id = objTeam.getString("team_id");
			// team_id is read above this point because the fallback logo path is built from it;
			// otherwise the path would contain the text null.
			if (isValueNotNull("logourl", objTeam))
				temp.logourl = Configuration.url("http://img.example/data/Team/")
						+ objTeam.getString("logourl");
			else
				temp.logourl = Configuration.url("http://img.example/data/Team/") + temp.team_id
						+ ".png";

			// Without a slogourl key, the small logo is whichever logourl was chosen plus -small,
			// so a path ending 7.png becomes 7.png-small.
			if (isValueNotNull("slogourl", objTeam))
				temp.slogourl = Configuration.url("http://img.example/data/Team/")
						+ objTeam.getString("slogourl");
			else
				temp.slogourl = temp.logourl + "-small";

			if (isValueNotNull("postal_zip", objTeam))
				temp.postal_zip = objTeam.getString("postal_zip");
			if (isValueNotNull("telephone", objTeam))
				temp.telephone = objTeam.getString("telephone");
			if (isValueNotNull("fax", objTeam))
				temp.fax = objTeam.getString("fax");
			if (isValueNotNull("url", objTeam))
				temp.url = objTeam.getString("url");
			if (isValueNotNull("email", objTeam))
				temp.email = objTeam.getString("email");
			if (isValueNotNull("founded", objTeam))
				temp.founded = objTeam.getString("founded");
			if (isValueNotNull("club_colors", objTeam))
				temp.club_colors = objTeam.getString("club_colors");
			if (isValueNotNull("address_extra", objTeam))
				temp.address_extra = objTeam.getString("address_extra");
			if (isValueNotNull("address_zip", objTeam))
				temp.address_zip = objTeam.getString("address_zip");
			if (isValueNotNull("postal_address", objTeam))
				temp.postal_address = objTeam.getString("postal_address");
			if (isValueNotNull("postal_number", objTeam))
				temp.postal_number = objTeam.getString("postal_number");
			if (isValueNotNull("postal_extra", objTeam))
				temp.postal_extra = objTeam.getString("postal_extra");

			if (isValueNotNull("team_id", objTeam))
				temp.team_id = objTeam.getString("team_id");
			if (isValueNotNull("type", objTeam))
				temp.type = objTeam.getString("type");
			if (isValueNotNull("soccertype", objTeam))
				temp.soccertype = objTeam.getString("soccertype");
			if (isValueNotNull("teamtype", objTeam))
				temp.teamtype = objTeam.getString("teamtype");
			if (isValueNotNull("club_name", objTeam))
				temp.club_name = objTeam.getString("club_name");
			if (isValueNotNull("area_id", objTeam))
				temp.area_id = objTeam.getString("area_id");
			if (isValueNotNull("official_name", objTeam))
				temp.official_name = objTeam.getString("official_name");
			if (isValueNotNull("short_name", objTeam))
				temp.short_name = objTeam.getString("short_name");
			if (isValueNotNull("tla_name", objTeam))
				temp.tla_name = objTeam.getString("tla_name");
			if (isValueNotNull("city", objTeam))
				temp.city = objTeam.getString("city");
			if (isValueNotNull("country", objTeam))
				temp.country = objTeam.getString("country");
			if (isValueNotNull("address", objTeam))
				temp.address = objTeam.getString("address");

			item = temp;
		} catch (Exception e) {
			item = null;
			Log.e("parseTeamDetailInfo", "Exception:" + e.getMessage());
		}
		return item;
	}

	/**
	 * Parses a top-level array of trophy counts, with all values kept as text. On failure it
	 * returns the entries parsed before the bad element, and non-array input gives an empty list.
	 */
	public static List<Trophies> parseTrophiesData(String jsonStr) {
		List<Trophies> list2 = new ArrayList<Trophies>();
		try {
			JSONArray arr = new JSONArray(jsonStr);
			for (int j = 0; j < arr.length(); j++) {
				Trophies item = new Trophies();
				if (isValueNotNull("competition_id", arr.getJSONObject(j))) {
					item.competition_id = arr.getJSONObject(j).getString(
							"competition_id");
				}
				if (isValueNotNull("name", arr.getJSONObject(j))) {
					item.name = arr.getJSONObject(j).getString("name");
				}
				if (isValueNotNull("teamtype", arr.getJSONObject(j))) {
					item.teamtype = arr.getJSONObject(j).getString(
							"teamtype");
				}
				if (isValueNotNull("competition_id", arr.getJSONObject(j))) {
					item.competition_id = arr.getJSONObject(j).getString(
							"competition_id");
				}
				if (isValueNotNull("type", arr.getJSONObject(j))) {
					item.type = arr.getJSONObject(j).getString("type");
				}
				if (isValueNotNull("area_id", arr.getJSONObject(j))) {
					item.area_id = arr.getJSONObject(j).getString(
							"area_id");
				}
				if (isValueNotNull("area_name", arr.getJSONObject(j))) {
					item.area_name = arr.getJSONObject(j).getString(
							"area_name");
				}
				if (isValueNotNull("last_updated", arr.getJSONObject(j))) {
					item.last_updated = arr.getJSONObject(j).getString(
							"last_updated");
				}
				if (isValueNotNull("winner_count", arr.getJSONObject(j))) {
					item.winner_count = arr.getJSONObject(j).getString(
							"winner_count");
				}
				if (isValueNotNull("runnerup_count", arr.getJSONObject(j))) {
					item.runnerup_count = arr.getJSONObject(j).getString(
							"runnerup_count");
				}
				list2.add(item);
			}
		} catch (Exception e) {
			Log.e("parseTrophiesData", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Parses a top-level array of teams. Any failure returns null, whereas parseTeamv2Data keeps
	 * the teams parsed so far. The club_name key fills teamname.
	 */
	public static List<Teamv2> parseHotTeamv2Data(String jsonStr) {
		List<Teamv2> list2 = new ArrayList<Teamv2>();
		try {
			JSONArray arr = new JSONArray(jsonStr);
			for (int j = 0; j < arr.length(); j++) {
				Teamv2 item = new Teamv2();
				if (isValueNotNull("team_id", arr.getJSONObject(j))) {
					item.team_id = arr.getJSONObject(j)
							.getString("team_id");
				}
				if (isValueNotNull("type", arr.getJSONObject(j))) {
					item.type = arr.getJSONObject(j).getString("type");
				}
				if (isValueNotNull("teamtype", arr.getJSONObject(j))) {
					item.teamtype = arr.getJSONObject(j).getString(
							"teamtype");
				}
				if (isValueNotNull("club_name", arr.getJSONObject(j))) {
					item.teamname = arr.getJSONObject(j).getString(
							"club_name");
				}
				if (isValueNotNull("logourl", arr.getJSONObject(j))) {
					item.logourl = Configuration.url("http://img.example/data/Team/")
							+ arr.getJSONObject(j).getString("logourl");
				} else {
					// team_id is read earlier in the same loop pass, so the fallback logo path
					// uses it.
					item.logourl = Configuration.url("http://img.example/data/Team/") + item.team_id
							+ ".png";
				}
				if (isValueNotNull("slogourl", arr.getJSONObject(j))) {
					item.slogourl = Configuration.url("http://img.example/data/Team/")
							+ arr.getJSONObject(j).getString("slogourl");
				} else {
					item.slogourl = item.logourl + "-small";
				}
				list2.add(item);
			}
		} catch (Exception e) {
			list2 = null;
		}
		return list2;
	}

	/**
	 * Same as parseHotTeamv2Data but also reads soccertype. On failure it logs and returns the
	 * teams parsed before the bad element instead of null.
	 */
	public static List<Teamv2> parseTeamv2Data(String jsonStr) {
		List<Teamv2> list2 = new ArrayList<Teamv2>();
		try {
			JSONArray arr = new JSONArray(jsonStr);
			for (int j = 0; j < arr.length(); j++) {
				Teamv2 item = new Teamv2();
				if (isValueNotNull("team_id", arr.getJSONObject(j))) {
					item.team_id = arr.getJSONObject(j)
							.getString("team_id");
				}
				if (isValueNotNull("type", arr.getJSONObject(j))) {
					item.type = arr.getJSONObject(j).getString("type");
				}
				if (isValueNotNull("soccertype", arr.getJSONObject(j))) {
					item.soccertype = arr.getJSONObject(j).getString(
							"soccertype");
				}
				if (isValueNotNull("teamtype", arr.getJSONObject(j))) {
					item.teamtype = arr.getJSONObject(j).getString(
							"teamtype");
				}
				if (isValueNotNull("club_name", arr.getJSONObject(j))) {
					item.teamname = arr.getJSONObject(j).getString(
							"club_name");
				}
				if (isValueNotNull("logourl", arr.getJSONObject(j))) {
					item.logourl = Configuration.url("http://img.example/data/Team/")
							+ arr.getJSONObject(j).getString("logourl");
				} else {
					item.logourl = Configuration.url("http://img.example/data/Team/") + item.team_id
							+ ".png";
				}
				if (isValueNotNull("slogourl", arr.getJSONObject(j))) {
					item.slogourl = Configuration.url("http://img.example/data/Team/")
							+ arr.getJSONObject(j).getString("slogourl");
				} else {
					item.slogourl = item.logourl + "-small";
				}
				list2.add(item);
			}
		} catch (Exception e) {
			Log.e("parseTeamv2Data", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Parses a top-level array of leagues. Each logo is built from the competition_id, so an
	 * absent id puts the text null into the path. On failure it returns the leagues parsed before
	 * the bad element.
	 */
	public static List<League> parseHotLeagueData(String jsonStr) {

		List<League> list2 = new ArrayList<League>();
		try {
			JSONArray arr = new JSONArray(jsonStr);
			for (int j = 0; j < arr.length(); j++) {
				League item = new League();
				if (isValueNotNull("competition_id", arr.getJSONObject(j))) {
					item.competition_id = arr.getJSONObject(j).getString(
							"competition_id");
				}
				if (isValueNotNull("name", arr.getJSONObject(j))) {
					item.name = arr.getJSONObject(j).getString("name");
				}
				if (isValueNotNull("area_id", arr.getJSONObject(j))) {
					item.area_id = arr.getJSONObject(j).getString(
							"area_id");
				}
				if (isValueNotNull("area_name", arr.getJSONObject(j))) {
					item.area_name = arr.getJSONObject(j).getString(
							"area_name");
				}
				if (isValueNotNull("countrycode", arr.getJSONObject(j))) {
					item.countrycode = arr.getJSONObject(j).getString(
							"countrycode");
				}
				item.logo = Configuration.url("http://img.example/data/Competition/")
						+ item.competition_id + ".png";
				list2.add(item);
			}
		} catch (Exception e) {
			Log.e("parseLeagueData", "Exception:" + e.getMessage());
		}
		return list2;
	}

	/**
	 * Accepts either an array of leagues or a single league object. When the text is not an array,
	 * it is retried as one object, and if that also fails the result is null. A null item from
	 * parseLeagueItem is kept in the array branch but dropped in the single-object branch.
	 */
	public static List<League> parseLeagueData(String jsonStr) {
		List<League> list2 = new ArrayList<League>();
		try {
			JSONArray arr = new JSONArray(jsonStr);
			for (int j = 0; j < arr.length(); j++) {
				League item = parseLeagueItem(arr.getJSONObject(j));
				list2.add(item);
			}
		} catch (Exception e2) {
			// not an array: try a single league object
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				League item = parseLeagueItem(jobj);
				if (item != null)
					list2.add(item);
			} catch (Exception e) {
				list2 = null;
			}

		}
		return list2;
	}

	/**
	 * Item parser for one league. The logo is built after competition_id is read. Null is returned
	 * only if a read throws.
	 */
	public static League parseLeagueItem(JSONObject jobj) {
		League item = null;
		League temp2 = new League();
		try {
			if (isValueNotNull("competition_id", jobj)) {
				temp2.competition_id = jobj.getString("competition_id");
			}
			if (isValueNotNull("name", jobj)) {
				temp2.name = jobj.getString("name");
			}
			if (isValueNotNull("area_id", jobj)) {
				temp2.area_id = jobj.getString("area_id");
			}
			if (isValueNotNull("area_name", jobj)) {
				temp2.area_name = jobj.getString("area_name");
			}
			if (isValueNotNull("countrycode", jobj)) {
				temp2.countrycode = jobj.getString("countrycode");
			}
			temp2.logo = Configuration.url("http://img.example/data/Competition/")
					+ temp2.competition_id + ".png";
			item = temp2;
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	/**
	 * The area key holds groups, and each group holds its own area array of countries; the result
	 * flattens every group into one list. With addHot, a pseudo-country named hotTitle, with
	 * area_id and countrycode set to -1, is inserted before each group's countries so callers can
	 * tell it apart by that id. On failure the entries gathered so far are returned.
	 */
	public static List<Country> parseCountryData(String jsonStr, boolean addHot,
			String hotTitle) {

		List<Country> child = new ArrayList<Country>();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			JSONArray jastAll = jobj.getJSONArray("area");

			for (int i = 0; i < jastAll.length(); i++) {
				if (addHot) {
					Country itemHot = new Country();
					itemHot.name = hotTitle;
					itemHot.area_id = "-1";
					itemHot.countrycode = "-1";
					child.add(itemHot);
				}
				JSONArray areaArray = jastAll.getJSONObject(i).getJSONArray(
						"area");
				for (int j = 0; j < areaArray.length(); j++) {
					Country item = new Country();
					if (isValueNotNull("area_id", areaArray.getJSONObject(j))) {
						item.area_id = areaArray.getJSONObject(j).getString(
								"area_id");
					}
					if (isValueNotNull("countrycode", areaArray.getJSONObject(j))) {
						item.countrycode = areaArray.getJSONObject(j)
								.getString("countrycode");
					}
					if (isValueNotNull("name", areaArray.getJSONObject(j))) {
						item.name = areaArray.getJSONObject(j).getString("name");
					}
					// The flag image comes from VelbetixHttpClient.Url_country plus the area_id.
					item.logo = VelbetixHttpClient.Url_country + item.area_id
							+ ".png";
					child.add(item);
				}
			}

		} catch (Exception e) {
			Log.e("parseCountryData", "Exception:" + e.getMessage());
		}
		return child;
	}

	/**
	 * Each element must be a JSON object; the cast throws otherwise, and the whole result is null.
	 * category is required as an int, and any failure returns null.
	 */
	public static List<BannerData> parseBannerData(String banner_data) {
		List<BannerData> list2 = new ArrayList<BannerData>();
		try {
			JSONArray arr = new JSONArray(banner_data);
			for (int i = 0; i < arr.length(); i++) {
				BannerData mBannerData = new BannerData();
				JSONObject jj = (JSONObject) arr.get(i);
				if (isValueNotNull("related_match_Id", jj)) {
					mBannerData.related_match_Id = jj
							.getString("related_match_Id");
					// related_match_Id is stored twice, as text and as an int. getInt throws for a
					// value that cannot be read as an int, which makes the whole result null.
					mBannerData.RelatedScheduleId = jj.getInt("related_match_Id");
				}
				if (isValueNotNull("objectId", jj)) {
					mBannerData.objectId = jj.getString("objectId");
				}
				if (isValueNotNull("image", jj)) {
					mBannerData.image = jj.getString("image");
				}
				if (isValueNotNull("banner_title", jj)) {
					mBannerData.banner_title = jj.getString("banner_title");
				}
				if (isValueNotNull("updated_at", jj)) {
					mBannerData.updated_at = jj.getString("updated_at");
				}
				if (isValueNotNull("created_at", jj)) {
					mBannerData.created_at = jj.getString("created_at");
				}
				mBannerData.category = jj.getInt("category");
				list2.add(mBannerData);
			}
		} catch (Exception ex) {
			list2 = null;
		}
		return list2;
	}

	/**
	 * userOrder and the userStats object with CreditValue and WinningRate are all required. A
	 * missing key or an unconvertible value gives null.
	 */
	public static Credit parseCreditData(String result) {
		Credit credit = null;

		try {
			JSONObject jo = new JSONObject(result);
			Credit creditTemp = new Credit();
			creditTemp.userOrder = jo.getInt("userOrder");
			JSONObject userStats = jo.getJSONObject("userStats");
			creditTemp.CreditValue = userStats.getLong("CreditValue");
			creditTemp.WinningRate = userStats.getDouble("WinningRate");
			credit = creditTemp;
		} catch (Exception ex) {
			credit = null;
		}
		return credit;
	}

	/**
	 * Only elements that have a LogoUrl contribute, mapped through Configuration.teamLogoUrl, so
	 * the list can be shorter than the array. Each logo is logged at error level. Any failure,
	 * including a non-object element, returns null.
	 */
	public static List<String> parseTeamLogos(String jsonStr) {
		List<String> list2 = new ArrayList<String>();
		try {
			JSONArray jso = new JSONArray(jsonStr);
			if (jso != null && jso.length() > 0) {
				for (int i = 0; i < jso.length(); i++) {
					JSONObject jj = (JSONObject) jso.get(i);
					if (jj.has("LogoUrl")) {
						Log.e("LogoUrl", " " + jj.getString("LogoUrl"));
						list2.add(Configuration.teamLogoUrl(jj
								.getString("LogoUrl")));
					}
				}
			}
		} catch (Exception ex) {
			list2 = null;
		}
		return list2;
	}

	/**
	 * Copies a single user's fields and returns null on any failure. facebookId and weiboId are
	 * guarded only by has and read with getLong, so a value that cannot be read as a long discards
	 * the whole user.
	 */
	public static User parseGetUserByObjectId(String result) {
		User user = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			User tempItem = new User();

			if (isValueNotNull("CreditsId", jsonObject)) {
				tempItem.CreditsId = jsonObject.getString("CreditsId");
			}
			if (isValueNotNull("PowerLevel", jsonObject)) {
				tempItem.PowerLevel = jsonObject.getString("PowerLevel");
			}
			if (isValueNotNull("channel", jsonObject)) {
				tempItem.channel = jsonObject.getString("channel");
			}
			if (isValueNotNull("createdAt", jsonObject)) {
				tempItem.createdAt = jsonObject.getString("createdAt");
			}
			if (isValueNotNull("displayName", jsonObject)) {
				tempItem.displayName = jsonObject.getString("displayName");
			}
			if (isValueNotNull("email", jsonObject)) {
				tempItem.email = jsonObject.getString("email");
			}
			if (isValueNotNull("PowerLevel", jsonObject)) {
				tempItem.PowerLevel = jsonObject.getString("PowerLevel");
			}
			if (jsonObject.has("facebookId")) {
				tempItem.facebookId = jsonObject.getLong("facebookId");
			}
			if (jsonObject.has("facebookToken")) {
				tempItem.facebookToken = jsonObject.getString("facebookToken");
			}
			if (isValueNotNull("gender", jsonObject)) {
				tempItem.gender = jsonObject.getString("gender");
			}
			if (isValueNotNull("newsChannel", jsonObject)) {
				tempItem.newsChannel = jsonObject.getString("newsChannel");
			}
			if (isValueNotNull("PowerLevel", jsonObject)) {
				tempItem.PowerLevel = jsonObject.getString("PowerLevel");
			}
			if (isValueNotNull("objectId", jsonObject)) {
				tempItem.objectId = jsonObject.getString("objectId");
			}
			// user_id is read after objectId, so it wins when both keys are present.
			if (isValueNotNull("user_id", jsonObject)) {
				tempItem.objectId = jsonObject.getString("user_id");
			}
			if (isValueNotNull("password", jsonObject)) {
				tempItem.password = jsonObject.getString("password");
			}
			if (isValueNotNull("phone", jsonObject)) {
				tempItem.phone = jsonObject.getString("phone");
			}
			if (isValueNotNull("profilePicture", jsonObject)) {
				tempItem.profilePicture = jsonObject.getString("profilePicture");
			}
			if (isValueNotNull("updatedAt", jsonObject)) {
				tempItem.updatedAt = jsonObject.getString("updatedAt");
			}
			if (isValueNotNull("username", jsonObject)) {
				tempItem.username = jsonObject.getString("username");
			}
			if (jsonObject.has("weiboId")) {
				tempItem.weiboId = jsonObject.getLong("weiboId");
			}
			if (isValueNotNull("weiboToken", jsonObject)) {
				tempItem.weiboToken = jsonObject.getString("weiboToken");
			}
			user = tempItem;
		} catch (Exception ex) {
			user = null;
		}
		return user;
	}

	/**
	 * Returns a User even when a JSONException occurs, keeping the fields set before the throw. In
	 * this method objectId is read after user_id, so objectId wins when both keys are present.
	 */
	public static User parseLoginResultPkg(String result) {

		User tempItem=new User();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (isValueNotNull("username", jsonObject))
				tempItem.username = jsonObject.getString("username");
			
			if (isValueNotNull("token", jsonObject))
				tempItem.token = jsonObject.getString("token");
			
			if (isValueNotNull("user_id", jsonObject))
				tempItem.objectId = jsonObject.getString("user_id");

			if (isValueNotNull("CreditsId", jsonObject)) {
				tempItem.CreditsId = jsonObject.getString("CreditsId");
			}
			if (isValueNotNull("PowerLevel", jsonObject)) {
				tempItem.PowerLevel = jsonObject.getString("PowerLevel");
			}
			if (isValueNotNull("channel", jsonObject)) {
				tempItem.channel = jsonObject.getString("channel");
			}
			if (isValueNotNull("createdAt", jsonObject)) {
				tempItem.createdAt = jsonObject.getString("createdAt");
			}
			if (isValueNotNull("displayName", jsonObject)) {
				tempItem.displayName = jsonObject.getString("displayName");
			}
			if (isValueNotNull("email", jsonObject)) {
				tempItem.email = jsonObject.getString("email");
			}
			if (isValueNotNull("PowerLevel", jsonObject)) {
				tempItem.PowerLevel = jsonObject.getString("PowerLevel");
			}
			if (jsonObject.has("facebookId")) {
				tempItem.facebookId = jsonObject.getLong("facebookId");
			}
			if (jsonObject.has("facebookToken")) {
				tempItem.facebookToken = jsonObject.getString("facebookToken");
			}
			if (isValueNotNull("gender", jsonObject)) {
				tempItem.gender = jsonObject.getString("gender");
			}
			if (isValueNotNull("newsChannel", jsonObject)) {
				tempItem.newsChannel = jsonObject.getString("newsChannel");
			}
			if (isValueNotNull("PowerLevel", jsonObject)) {
				tempItem.PowerLevel = jsonObject.getString("PowerLevel");
			}
			if (isValueNotNull("objectId", jsonObject)) {
				tempItem.objectId = jsonObject.getString("objectId");
			}
			if (isValueNotNull("password", jsonObject)) {
				tempItem.password = jsonObject.getString("password");
			}
			if (isValueNotNull("phone", jsonObject)) {
				tempItem.phone = jsonObject.getString("phone");
			}
			if (isValueNotNull("profilePicture", jsonObject)) {
				tempItem.profilePicture = jsonObject.getString("profilePicture");
			}
			if (isValueNotNull("updatedAt", jsonObject)) {
				tempItem.updatedAt = jsonObject.getString("updatedAt");
			}
			if (jsonObject.has("weiboId")) {
				tempItem.weiboId = jsonObject.getLong("weiboId");
			}
			if (isValueNotNull("weiboToken", jsonObject)) {
				tempItem.weiboToken = jsonObject.getString("weiboToken");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempItem;
	}

	/**
	 * A parse failure of the whole input returns an empty list.
	 * Users that fail individually are skipped.
	 */
	public static List<User> parseGetFollowingResultPkg(String result) {
		JSONArray jsonArray = null;
		List<User> list = new ArrayList<User>();
		try {
			jsonArray = new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return list;
		}
		// Each user is parsed in its own try, so one bad element drops only that user.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				User tempItem = new User();

				if (isValueNotNull("CreditsId", jsonObject)) {
					tempItem.CreditsId = jsonObject.getString("CreditsId");
				}
				if (isValueNotNull("PowerLevel", jsonObject)) {
					tempItem.PowerLevel = jsonObject.getString("PowerLevel");
				}
				if (isValueNotNull("channel", jsonObject)) {
					tempItem.channel = jsonObject.getString("channel");
				}
				if (isValueNotNull("PowerLevel", jsonObject)) {
					tempItem.PowerLevel = jsonObject.getString("PowerLevel");
				}
				if (isValueNotNull("createdAt", jsonObject)) {
					tempItem.createdAt = jsonObject.getString("createdAt");
				}
				if (isValueNotNull("displayName", jsonObject)) {
					tempItem.displayName = jsonObject.getString("displayName");
				}
				if (isValueNotNull("email", jsonObject)) {
					tempItem.email = jsonObject.getString("email");
				}

				if (jsonObject.has("emailVerified")) {
					tempItem.emailVerified = jsonObject
							.getBoolean("emailVerified");
				}
				if (jsonObject.has("facebookId")) {
					tempItem.facebookId = jsonObject.getLong("facebookId");
				}
				if (isValueNotNull("facebookToken", jsonObject)) {
					tempItem.facebookToken = jsonObject
							.getString("facebookToken");
				}
				if (isValueNotNull("gender", jsonObject)) {
					tempItem.gender = jsonObject.getString("gender");
				}
				if (isValueNotNull("newsChannel", jsonObject)) {
					tempItem.newsChannel = jsonObject.getString("newsChannel");
				}
				if (isValueNotNull("objectId", jsonObject)) {
					tempItem.objectId = jsonObject.getString("objectId");
				}
				if (isValueNotNull("user_id", jsonObject)) {
					// user_id is read after objectId, so it wins when both keys are present.
					tempItem.objectId = jsonObject.getString("user_id");
				}
				if (isValueNotNull("password", jsonObject)) {
					tempItem.password = jsonObject.getString("password");
				}
				if (isValueNotNull("phone", jsonObject)) {
					tempItem.phone = jsonObject.getString("phone");
				}
				if (isValueNotNull("profilePicture", jsonObject)) {
					tempItem.profilePicture = jsonObject
							.getString("profilePicture");
				}
				if (isValueNotNull("updatedAt", jsonObject)) {
					tempItem.updatedAt = jsonObject.getString("updatedAt");
				}
				if (isValueNotNull("username", jsonObject)) {
					tempItem.username = jsonObject.getString("username");
				}
				if (jsonObject.has("weiboId")) {
					tempItem.weiboId = jsonObject.getLong("weiboId");
				}
				if (isValueNotNull("weiboToken", jsonObject)) {
					tempItem.weiboToken = jsonObject.getString("weiboToken");
				}
				if (isValueNotNull("profilePicture", jsonObject)) {
					tempItem.profilePicture = jsonObject.getString("profilePicture");
				}
				// use the cached profile photo if one exists
				File file = new File(VelbetixHttpClient.User_PHOTO_CACHE_PATH+ File.separator+ tempItem.objectId + ".jpg");
				if (file != null && file.exists()) {
					tempItem.loacalProfilePicPath = file.getAbsolutePath();
				}
				// Every user in this result is marked as followed.
				tempItem.isFollowing = true;
				list.add(tempItem);
			} catch (Exception ex) {

			}
		}
		return list;
	}

	/**
	 * The activity photo cache folder is created before parsing, even when the text later fails to
	 * parse. Activities that parseUserActivity rejects are skipped, and a JSONException makes the
	 * result null.
	 */
	public static List<UserActivity> parseGetUserActivityResult(String result) {
		File activityPhotoFolder=new File(VelbetixHttpClient.ACTIVITY_PHOTO_CACHE_PATH);
		if(!activityPhotoFolder.exists())
			activityPhotoFolder.mkdirs();
		
		JSONArray jsonArray = null;
		List<UserActivity> list = new ArrayList<UserActivity>();
		try {
			jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				UserActivity tempItem = new UserActivity();
				tempItem = parseUserActivity(jsonArray.getJSONObject(i));
				if(tempItem!=null)
					list.add(tempItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list =null;
		}
		return list;
	}

	/**
	 * Reads the news_list array. Items are added without a null check, so an activity that fails
	 * to parse appears as a null entry. Any failure returns null.
	 */
	public static List<UserActivity> parseUserActivityList(String result) {
		List<UserActivity> list2=new ArrayList<UserActivity>();
		try{
			JSONObject obj=new JSONObject(result);
			JSONArray arr=obj.getJSONArray("news_list");
			for(int i=0;i<arr.length();i++){
				UserActivity item=parseUserActivity(arr.getJSONObject(i));
				list2.add(item);
			}	
		}catch(Exception e){
			list2=null;
		}
		return list2;
	}
	
	/**
	 * Copies one activity using has rather than isValueNotNull. The typed reads (getInt,
	 * getBoolean, getJSONArray) throw on values of the wrong kind, and any such throw returns
	 * null. Timestamps are trimmed for display.
	 */
	private static UserActivity parseUserActivity(JSONObject jsonObject) {
		UserActivity item=null;
		try {
			UserActivity item2 = new UserActivity();
			if (jsonObject.has("activity_content")) {
				item2.activity_content = jsonObject.getString("activity_content");
			}
			if (jsonObject.has("activity_matchid")) {
				item2.activity_matchid = jsonObject.getString("activity_matchid");
			}
			if (jsonObject.has("activity_teamid")) {
				item2.activity_teamid = jsonObject.getString("activity_teamid");
			}
			if (jsonObject.has("comment_amount")) {
				item2.comment_amount = jsonObject.getInt("comment_amount");
			}
			if (jsonObject.has("create_at")) {
				item2.create_at = jsonObject.getString("create_at");
				// turn an ISO timestamp into "yyyy-MM-dd HH:mm:ss"
				if (item2.create_at.contains(".") && item2.create_at.contains("T")) {
					// Replacing one character with one character keeps the length, so lastIndexOf
					// on the unreplaced text still marks the same spot. Everything from the last
					// dot onward is dropped; for example, dTt.f becomes d t.
					item2.create_at = item2.create_at.replace("T", " ").substring(0,
							item2.create_at.lastIndexOf("."));
				}
			}
			if (jsonObject.has("from_userid")) {
				item2.from_userid = jsonObject.getString("from_userid");
			}
			if (jsonObject.has("from_username")) {
				item2.from_username = jsonObject.getString("from_username");
			}
			if (jsonObject.has("like_amount")) {
				item2.like_amount = jsonObject.getInt("like_amount");
			}
			if (jsonObject.has("like_users")) {
				JSONArray like_usersTemp = jsonObject.getJSONArray("like_users");
				// like_users is sized to the JSON array, so an empty array gives a zero-length
				// array rather than null.
				item2.like_users = new String[like_usersTemp.length()];
				for (int j = 0; j < like_usersTemp.length(); j++) {
					item2.like_users[j] = like_usersTemp.getString(j);
				}
			}
			if (jsonObject.has("liked")) {
				item2.liked = jsonObject.getBoolean("liked");
			}
			if (jsonObject.has("link_url")) {
				item2.link_url = jsonObject.getString("link_url");
			}
			if (jsonObject.has("news_channel")) {
				item2.news_channel = jsonObject.getString("news_channel");
			}
			if (jsonObject.has("id")) {
				item2.id = jsonObject.getString("id");
			}
			if (jsonObject.has("photo_url")) {
				item2.photo_url = jsonObject.getString("photo_url");
			}
			if (jsonObject.has("profile_picture")) {
				item2.profile_picture = jsonObject.getString("profile_picture");
			}
			if (jsonObject.has("to_user_id")) {
				item2.to_user_id = jsonObject.getString("to_user_id");
			}
			if (jsonObject.has("to_user_name")) {
				item2.to_user_name = jsonObject.getString("to_user_name");
			}
			if (jsonObject.has("type")) {
				item2.type = jsonObject.getInt("type");
			}
			if (jsonObject.has("update_at")) {
				item2.update_at = jsonObject.getString("update_at");
				// update_at is trimmed the same way as create_at.
				if (item2.update_at.contains(".") && item2.update_at.contains("T")) {
					item2.update_at = item2.update_at.replace("T", " ").substring(0,
							item2.update_at.lastIndexOf("."));
				}
			}
			if (jsonObject.has("withPhoto")) {
				item2.withPhoto = jsonObject.getBoolean("withPhoto");
			}
			item=item2;
		}catch(Exception ex){
			item=null;
			Log.e("parseUserActivity", "Exception:" + ex.getMessage());
		}
		return item;
	}

	/**
	 * Both lists are created up front, so callers get empty lists when normalActivity or
	 * topNewsActivity is absent. Activities that fail to parse are skipped. Any other failure
	 * returns null, not a partly filled timeline.
	 */
	public static UserTimeLine parseGetUserTimeLine(String result) {
		UserTimeLine item=new UserTimeLine();
		item.listNormalActivity=new ArrayList<UserActivity>();
		item.listTopNews=new ArrayList<UserActivity>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray;
			int i;
			if (jsonObject.has("normalActivity")) {
				jsonArray = jsonObject.getJSONArray("normalActivity");
				for (i = 0; i < jsonArray.length(); i++) {
					UserActivity itemNormalActivity = parseUserActivity(jsonArray.getJSONObject(i));
					if(itemNormalActivity!=null)
						item.listNormalActivity.add(itemNormalActivity);
				}
			}
			if (jsonObject.has("topNewsActivity")) {
				jsonArray = jsonObject.getJSONArray("topNewsActivity");
				for (i = 0; i < jsonArray.length(); i++) {
					UserActivity itemActivity = parseUserActivity(jsonArray.getJSONObject(i));
					if(itemActivity!=null)
						item.listTopNews.add(itemActivity);
				}
			}		
		} catch (Exception e) {
			item=null;
		}
		return item;
	}

	/**
	 * Fills the caller's User in place and returns nothing. On a JSONException the fields set
	 * before the throw remain. user_id is read after objectId and wins when both are present, and
	 * token is guarded only by has.
	 */
	public static void parseSocialLoginResult(String result,
			User socialLoginTempItem) {

		try {
			JSONObject jsonObject = new JSONObject(result);

			if (isValueNotNull("CreditsId", jsonObject)) {
				socialLoginTempItem.CreditsId = jsonObject
						.getString("CreditsId");
			}
			if (isValueNotNull("PowerLevel", jsonObject)) {
				socialLoginTempItem.PowerLevel = jsonObject
						.getString("PowerLevel");
			}
			if (isValueNotNull("channel", jsonObject)) {
				socialLoginTempItem.channel = jsonObject.getString("channel");
			}
			if (isValueNotNull("createdAt", jsonObject)) {
				socialLoginTempItem.createdAt = jsonObject
						.getString("createdAt");
			}
			if (isValueNotNull("displayName", jsonObject)) {
				socialLoginTempItem.displayName = jsonObject
						.getString("displayName");
			}
			if (isValueNotNull("email", jsonObject)) {
				socialLoginTempItem.email = jsonObject.getString("email");
			}

			if (jsonObject.has("emailVerified")) {
				socialLoginTempItem.emailVerified = jsonObject
						.getBoolean("emailVerified");
			}
			if (jsonObject.has("facebookId")) {
				socialLoginTempItem.facebookId = jsonObject
						.getLong("facebookId");
			}
			if (isValueNotNull("facebookToken", jsonObject)) {
				socialLoginTempItem.facebookToken = jsonObject
						.getString("facebookToken");
			}
			if (isValueNotNull("gender", jsonObject)) {
				socialLoginTempItem.gender = jsonObject.getString("gender");
			}
			if (isValueNotNull("newsChannel", jsonObject)) {
				socialLoginTempItem.newsChannel = jsonObject
						.getString("newsChannel");
			}
			if (isValueNotNull("objectId", jsonObject)) {
				socialLoginTempItem.objectId = jsonObject.getString("objectId");
			}
			if (isValueNotNull("user_id", jsonObject)) {
				socialLoginTempItem.objectId = jsonObject.getString("user_id");
			}
			if (isValueNotNull("password", jsonObject)) {
				socialLoginTempItem.password = jsonObject.getString("password");
			}
			if (isValueNotNull("phone", jsonObject)) {
				socialLoginTempItem.phone = jsonObject.getString("phone");
			}
			if (isValueNotNull("profilePicture", jsonObject)) {
				socialLoginTempItem.profilePicture = jsonObject
						.getString("profilePicture");
			}
			if (isValueNotNull("updatedAt", jsonObject)) {
				socialLoginTempItem.updatedAt = jsonObject
						.getString("updatedAt");
			}
			if (isValueNotNull("username", jsonObject)) {
				socialLoginTempItem.username = jsonObject.getString("username");
			}
			if (jsonObject.has("weiboId")) {
				socialLoginTempItem.weiboId = jsonObject.getLong("weiboId");
			}
			if (jsonObject.has("token")) {
				socialLoginTempItem.token = jsonObject.getString("token");
			}

			if (isValueNotNull("weiboToken", jsonObject)) {
				socialLoginTempItem.weiboToken = jsonObject
						.getString("weiboToken");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Any JSONException from getString is passed to the caller's catch, so a guarded field can
	 * still end the caller's parse. Each guarded field is read twice, once here and once by the
	 * caller.
	 */
	private static boolean isValueNotNull(String param, JSONObject jsonObject)
			throws JSONException {
		return jsonObject.has(param) && jsonObject.getString(param) != null;
	}

	/**
	 * Gson maps the activityComment array to ActivityComment objects by field name. A missing key
	 * gives an empty list and a JSONException gives null. A Gson parse failure is an unchecked
	 * exception, which this catch does not handle, so it reaches the caller.
	 */
	public static List<ActivityComment> parseActivityComment(String result) {
		List<ActivityComment> list2=new ArrayList<ActivityComment>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.has("activityComment")) {
				Gson gson = new Gson();
				ActivityComment[] comments = gson.fromJson(jsonObject.getJSONArray(
						"activityComment").toString(), ActivityComment[].class);
				if (comments != null && comments.length > 0) {
					for (int i = 0; i < comments.length; i++) {
						list2.add(comments[i]);
					}
				}
			}
		} catch (JSONException e) {
				e.printStackTrace();
			list2=null;
		}
		return list2;
	}

}

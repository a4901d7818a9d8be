/*
 * Holds one match in two field layouts: capitalized fields matching Game's data, and a block of
 * snake_case text fields for team A and team B, plus an attached Game and its user activities.
 */
package com.velbetix.ui.model;

import java.util.List;

public class Schedule {
	public int ScheduleID; 
	public String Status;     
	public int HomeTeamID; 
	/**
	 * Scores and match week are ints here, while the snake_case block below keeps every value as a
	 * String.
	 */
	public int HomeOutcomeScore;   
	public int VisitOutcomeScore;  
	public int MatchWeek;  
	public int VisitTeamID;
	public String HomeENName;  
	public String VisitENName; 
	public String HomeCNName;  
	public String HomeCNAlias; 
	public String HomeENAlias; 
	public String VisitCNName; 
	public String VisitCNAlias;    
	public String VisitENAlias;
	public String LeagueENName;    
	public String LeagueENAlias;   
	public String LeagueCNName;    
	public String LeagueCNAlias;   
	public String MatchScoreText;  
	public String MatchType;       
	public String VisitSLogo;      
	public String HomeSLogo;       
	public String MatchGTM8Time;   
	public String VisitLogo;       
	public String StatusENName;    
	public String HomeLogo;        
	public String MatchTypeENName; 
	public int StatusID;   
	public int HomeShootoutGoals;  
	public int VisitShootoutGoals; 
	
	/*ving data*/
	
	public String match_id;
	public String team_A_id;
	public String team_B_id;
	public String competition_id;
	public String competition_name;
	public String status;
	public String date_utc;
	public String time_utc;
	public String date_london;
	public String time_london;
	public String gameweek;
	public String team_A_name;
	public String team_B_name;
	public String team_A_country;
	public String team_B_country;
	public String team_A_logo;
	public String team_B_logo;
	public String winner;
	public String last_updated;
	public String hts_A;
	public String fs_A;
	public String ets_A;
	public String ps_A;
	public String hts_B;
	public String fs_B;
	public String ets_B;
	public String ps_B;
	public String penalty_shootout; 
	public String extra;
	
	/**
	 * game and activityList are not filled by anything in this class and stay null until a caller
	 * sets them.
	 */
	public Game game;
	
    public List<UserActivity> activityList;
}

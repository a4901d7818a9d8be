package com.velbetix.ui.gambling;

import com.velbetix.ui.model.Game;

/**
 * Fields are filled by name from one entry of the server's quiz list; game is set separately from
 * its nested "schedule" object.
 */
public class Bet {
	
	/** 投注赛事*/
	Game game;
	
	int quizType;
	/**0: 主胜; 1: 平; 2: 客胜*/
	int userResult;
	String userResultStr;
	/**1:赢;0:没有输赢；-1:输*/
	int winOrLost;
	
	/** 输赢数, 0 表示未开奖*/
	int winOrLostValue;
	
	
	/** 赔率*/
	float userResultOdd;
	/** 投注数*/
	int userPayout;
}

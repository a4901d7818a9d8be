/*
 * Data holder for a user's credit record: balance, identity, win counts, state and winning rate.
 */
package com.velbetix.ui.gambling;

/** 信用积分*/
public class Credit {
	String id;
	/**当前积分余额*/
	String creditValue;
	String userId;
	String userName;
	/**显示名*/
	String displayName;
	int totalCount;
	/**中大奖数*/
	int creditWinningValue;
	int creditState;
	String creditPaidValue;
	
	float winningRate;
	

}

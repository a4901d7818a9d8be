/*
 * Plain holder for one user's credit record; the two credit amounts are long, the winning rate is
 * a double, and the rest are text or int.
 */
package com.velbetix.ui.model;

public class Credit {
	
	public String Id;
	public String UserId;
	public String UserName;
	public String DisplayName ;
	public long CreditValue ;
	public long CreditPaidValue ;
	public int    CreditState ;
	public double WinningRate ;
	public int    TotalCount ;
	public String createdAt ;
	public String updatedAt ;
	public int    userOrder ;
}

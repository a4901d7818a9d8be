/*
 * Opens a team screen. launche packs the team ID and name into an Intent, and onCreate reads them
 * back. It then fills the content frame with a MyTeamFragment2 for that team and the action-bar
 * frame with a header built from the team's logo URL, the default logo drawable and the team name.
 */
package com.velbetix.ui.myteam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bop42.velbetix.R;
import com.velbetix.ui.fragments.DynamacImgActionBar;
import com.velbetix.util.StringUtil;

public class ActivityMyTeam extends FragmentActivity {

	String team_name;
	String team_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// These keys must match the ones written in launche; if an extra is absent, getStringExtra
		// leaves the field null.
		team_name = getIntent().getStringExtra("team_name");
		team_id = getIntent().getStringExtra("team_id");
		final int DEFAULT_IMAGE_ID = R.drawable.teams_logo_default;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		String url = StringUtil.getTeamLogoUrl(team_id);
		MyTeamFragment2 mFavoriteFragment2 = new MyTeamFragment2(team_id);
		fragmentTransaction.replace(R.id.main_content_frame,
				mFavoriteFragment2);
		fragmentTransaction.replace(R.id.main_actionbar_frame,
				new DynamacImgActionBar(url, DEFAULT_IMAGE_ID, team_name));
		// Both replacements go into one transaction, so the content and the header are swapped in
		// together.
		fragmentTransaction.commit();

	}

	public static void launche(Context ctx, String team_id, String team_name) {
		Intent it = new Intent();
		it.putExtra("team_id", team_id);
		it.putExtra("team_name", team_name);
		it.setClass(ctx, ActivityMyTeam.class);
		ctx.startActivity(it);

	}
}

/*
 * Binds player leaderboard entries to rows showing place, player name and portrait, team name and
 * logo, and one statistic value. The list, the ImageFetcher and the typed getItem come from
 * ListBaseAdapter; this class adds row inflation, binding and click handling. Rows are recycled
 * through a ViewHolder in the plain tag. The bound PlayerRanking is kept under a keyed tag, so a
 * click opens PlayerActivity for the entry currently displayed and starts it for a result back to
 * the hosting Activity.
 */
package com.velbetix.ui.toplist;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.components.ListBaseAdapter;
import com.velbetix.ui.model.PlayerRanking;
import com.velbetix.ui.player.PlayerActivity;

import java.util.List;

/**
 * Adapter for player ranking list view
 */
public class PlayerRankingAdapter extends ListBaseAdapter<PlayerRanking> {
	
	private final String TAG = PlayerRankingAdapter.class.getSimpleName();
	/**
	 * Needed as an Activity for startActivityForResult in the click handler, and also used to
	 * inflate rows.
	 */
	private Activity mActivity;

	public PlayerRankingAdapter(Activity context, List<PlayerRanking> listPlayerRankingList, ImageFetcher imageFetcher) {
		super(context, listPlayerRankingList, imageFetcher);
		mActivity = context;
	}
	
	static class ViewHolder {
		TextView place, playerName, teamName, stats;
		ImageView playerLogo, teamLogo;
	}
	
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		View rowView = view;
		PlayerRanking playerRanking = getItem(i);
		
        // reuse views
        if (view == null) {
        	ViewHolder viewHolder = new ViewHolder();
            rowView = LayoutInflater.from(mActivity).inflate(R.layout.toplist_player_row, null);
            viewHolder.place = (TextView) rowView.findViewById(R.id.textview_player_place);
            viewHolder.playerName = (TextView) rowView.findViewById(R.id.textview_player_name);
            viewHolder.playerLogo = (ImageView) rowView.findViewById(R.id.imageview_player_logo);
            viewHolder.teamName = (TextView) rowView.findViewById(R.id.textview_player_in_team_name);
            viewHolder.teamLogo = (ImageView) rowView.findViewById(R.id.imageview_player_in_team_logo);
            viewHolder.stats = (TextView) rowView.findViewById(R.id.textview_player_stats);
            rowView.setTag(viewHolder);
        }
        
        // 用不同的background区分奇数行和偶数行
        if (i % 2 == 0) {
            // Both parities set a background so a recycled row drops its previous shade; even
            // positions use the ROW_EVEN_BG colour resource.
            rowView.setBackgroundResource(R.color.ROW_EVEN_BG);
        } else {
            rowView.setBackgroundResource(R.color.WHITE);
        }
        
        ViewHolder viewHolder = (ViewHolder)rowView.getTag();
        viewHolder.stats.setText(playerRanking.statsValue);
        // mImageFetcher is inherited from ListBaseAdapter; the team logo uses the three-argument
        // overload with a null third argument, while the portrait below uses the two-argument
        // form.
        mImageFetcher.loadImage(Configuration.teamLogoUrl(playerRanking.sLogoUrl), viewHolder.teamLogo, null);
        viewHolder.teamName.setText(playerRanking.teamCNAlias);
        // Rows display getNonEmptyName, but the click passes getNonEmptyFullName, so the row and
        // PlayerActivity may show different forms of the name.
        viewHolder.playerName.setText(playerRanking.getNonEmptyName());
        viewHolder.place.setText(playerRanking.ranking);
        mImageFetcher.loadImage(Configuration.playerLogoUrl(playerRanking.sPortrait), viewHolder.playerLogo);
        Log.d(TAG, Configuration.playerLogoUrl(playerRanking.sPortrait));
        
        // Rewritten on every bind since the row may be recycled from another position; the click
        // handler reads this tag, not the local variable.
        rowView.setTag(R.id.textview_player_place, playerRanking);
        rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayerRanking playerRanking = (PlayerRanking)v.getTag(R.id.textview_player_place);
				// PlayerActivity receives the extras playerId, playerName and playerPortrait; the
				// portrait sent is the portrait field, whereas the row image above is built from
				// sPortrait.
				Intent intent = new Intent(mActivity, PlayerActivity.class);
				intent.putExtra("playerId", playerRanking.playerID);
				intent.putExtra("playerName", playerRanking.getNonEmptyFullName());
				intent.putExtra("playerPortrait", playerRanking.portrait);
				// The result comes back to mActivity's onActivityResult with
				// PlayerActivity.ACT_CODE as the request code.
				mActivity.startActivityForResult(intent, PlayerActivity.ACT_CODE);
			}
		});
        
		return rowView;
	}

}

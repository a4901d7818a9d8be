/*
 * Shows the venue details of a team: name, opening year, photo, address, country, city, phone, fax
 * and email. Setting a new team id starts loadVenue, which fetches and parses the venue on a
 * worker thread and sends the result to the handler. The handler acts only on message 1, storing
 * the venue in mVenues and calling displayData on the main thread. The loading text shown by init
 * stays visible until the first successful result.
 */
package com.velbetix.ui.layoutmanager.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.Venues;
import com.velbetix.stack.utils.Configuration;

/**
 * 球队场馆信息
 * 
 */
public class TeamInfoLayout extends BaseLayout {
	
	TextView name;//场馆名称
	TextView opened;//建馆时间
	ImageView img_venue;//场馆照片
	TextView txt_address;//地址
	TextView value_txt_country;//国家
	TextView value_txt_city;//城市
	TextView value_txt_phone;//电话
	TextView value_txt_email;//邮箱
	TextView value_txt_fax;//传真
	ScrollView layout_scroll;//总体布局
	RelativeLayout layout_main;
	TextView loading;
	/**
	 * Written only by the handler, just before displayData reads it.
	 */
	private  Venues mVenues;
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mVenues = (Venues) msg.obj;
				displayData();
				break;

			default:
				break;
			}
		}
	};
	public TeamInfoLayout(Context ctx, ImageFetcher mImageFetcher) {
		super(ctx, mImageFetcher);
		init();
	}
	@Override
	public void setTeamId(String teamID) {
		// Only a changed id triggers a load; teamID must not be null, since equals is called on
		// it.
		if(!teamID.equals(teamId)){
			super.setTeamId(teamID);
			loadVenue(teamID);
		}
	}
	/**
	 * The parameter shadows the inherited field and is final so the anonymous thread can capture
	 * it.
	 */
	private void loadVenue(final String teamId){
		// 加载场馆信息
		new Thread() {
			@Override
			public void run() {
				// E.g. team "42" and language "en" give base + "42,team,en".
				String url = VelbetixHttpClient.Url_get_venues + teamId+",team,"+ VelbetixApp.LANGUAGE;
				String reult = VelbetixHttpClient.getDataFromUrl(null, url);
				// The result goes to the main thread in the message and is copied to mVenues there,
				// so displayData never runs on the worker thread.
				Message msg = new Message();
				msg.obj = JsonPkgParser.parseVenuesData(reult);
				// A null parse result becomes message -1, which the handler's default case
				// ignores, so the loading text stays up.
				if(msg.obj==null)
					msg.what = -1;
				else
					msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 显示场馆信息
	 */
	private void displayData(){
		// The loading text is hidden and the details are shown before the fields are filled.
		loading.setVisibility(View.GONE);
		layout_scroll.setVisibility(View.VISIBLE);
		txt_address.setText(mVenues.address);
		value_txt_country.setText(mVenues.area_name);
		value_txt_city.setText(mVenues.city);
		value_txt_phone.setText(mVenues.phone);
		value_txt_fax.setText(mVenues.fax);
		value_txt_email.setText(mVenues.email);
		name.setText(mVenues.name);
		opened.setText("建于"+mVenues.opened);
		try{
			// The photo URL is the configured base plus the team id and ".jpg", e.g. "42" gives
			// base + "42.jpg"; any exception from the load is dropped so the text fields stay
			// filled.
			mImageFetcher.loadImage(Configuration.url("http://venue-images.example/VelbetixSWData/Venue/")+teamId+".jpg", img_venue,R.drawable.myteams_teamnews_img_default);
		}catch (Exception e) {}
		
	}
	private void init(){
		// Runs from the constructor, so every view reference is bound before the handler can call
		// displayData.
		layout_main = (RelativeLayout) View.inflate(ctx, R.layout.mt_teaminfo, null);
		TextView title = (TextView) layout_main.findViewById(R.id.title);
		title.setText(ctx.getString(R.string.mt_title_teaminfo));
		layout_scroll = (ScrollView) layout_main.findViewById(R.id.layout_scroll);
		loading = (TextView) layout_main.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		img_venue = (ImageView) layout_main.findViewById(R.id.img_venue);
		img_venue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		txt_address = (TextView) layout_main.findViewById(R.id.value_txt_address);
		value_txt_country = (TextView) layout_main.findViewById(R.id.value_txt_country);
		value_txt_city = (TextView) layout_main.findViewById(R.id.value_txt_city);
		value_txt_phone = (TextView) layout_main.findViewById(R.id.value_txt_phone);
		value_txt_fax = (TextView) layout_main.findViewById(R.id.value_txt_fax);
		value_txt_email = (TextView) layout_main.findViewById(R.id.value_txt_email);
		name = (TextView) layout_main.findViewById(R.id.name);
		opened = (TextView) layout_main.findViewById(R.id.opened);
	}
	public View getLayout() {
		return layout_main;
	}
}

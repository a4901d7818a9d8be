/*
 * Builds a popup picker of face images that opens at the bottom of the screen and spreads them
 * over four GridView pages inside a ScrollLayout, with a PageIndicatorView that tracks the current
 * page. The constructor inflates the popup, creates the four grids and fills each one through its
 * initFace method with Face entries (a name plus a drawable id). It then adds the grids to the
 * scroll layout in order 1 to 4. The scroll layout reports page changes through the shared
 * handler, which moves the indicator. Tapping a cell passes that face's name and resource id to
 * the listener given at construction.
 */
package com.velbetix.ui.layoutmanager;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bop42.velbetix.R;
import com.velbetix.ui.components.PageIndicatorView;
import com.velbetix.ui.components.ScrollLayout;
import com.velbetix.ui.model.Face;

import java.util.ArrayList;
import java.util.List;

public class FaceLayoutManager {
	/**
	 * Each page has its own list, grid and adapter. The adapter keeps a reference to this same
	 * list object, so the list's size is the number of cells on that page.
	 */
	private List<Face> listFace1;
	private GridView mGridView1;
	private GridViewAdapter adapter1;

	private List<Face> listFace2;
	private GridView mGridView2;
	private GridViewAdapter adapter2;

	private List<Face> listFace3;
	private GridView mGridView3;
	private GridViewAdapter adapter3;
	
	private List<Face> listFace4;
	private GridView mGridView4;
	private GridViewAdapter adapter4;
	
	
	/**
	 * Changed only by the handler, when the scroll layout posts a page change.
	 */
	private PageIndicatorView mPageIndicatorView;
	
	/**
	 * Passed as the y offset to showAtLocation with Gravity.BOTTOM, so the popup sits this many
	 * pixels above the bottom edge.
	 */
	private int bottomOffset;

	private Context ctx;

	private PopupWindow mPopupWindow;
	
	/**
	 * Called from every cell's click with no null check, so it must be non-null before any tap.
	 */
	private OnFaceItemClickListener lilstener;
	
	/**
	 * The second argument is the face's drawable resource id; the adapter passes Face.resId here.
	 */
	public interface OnFaceItemClickListener {
		void onItemClick(String faceName,int resId);
	}

	/**
	 * Field initializers run before this body, so handler already exists when it is given to the
	 * scroll layout.
	 */
	public FaceLayoutManager(Context ctx,OnFaceItemClickListener lilstener,int bottomOffset) {
		this.ctx = ctx;
		this.lilstener = lilstener;
		this.bottomOffset = bottomOffset;
		View popupView = View.inflate(ctx, R.layout.layout_popupface, null);
		ScrollLayout scrollLayout = (ScrollLayout)popupView.findViewById(R.id.layoutScroll);
		scrollLayout.setHandler(handler);
		// The width fills the parent, but the height is a fixed 344 pixels whatever the screen
		// density.
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, 344);
		mPageIndicatorView = (PageIndicatorView)popupView.findViewById(R.id.indicator);
		mGridView1 = (GridView) View.inflate(ctx, R.layout.layout_face_grid, null);
		mGridView2 = (GridView) View.inflate(ctx, R.layout.layout_face_grid, null);
		mGridView3 = (GridView) View.inflate(ctx, R.layout.layout_face_grid, null);
		mGridView4 = (GridView) View.inflate(ctx, R.layout.layout_face_grid, null);
		// These must run after the four grids are inflated, because each one sets an adapter on
		// its grid.
		initFace1();
		initFace2();
		initFace3();
		initFace4();
		// The children are added in the same order as the lists are numbered, so grid 1 is the
		// first child of the scroll layout.
		scrollLayout.addView(mGridView1);
		scrollLayout.addView(mGridView2);
		scrollLayout.addView(mGridView3);
		scrollLayout.addView(mGridView4);
		// Setting a background drawable, together with setOutsideTouchable, lets a touch outside
		// the popup dismiss it on older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 添加pop窗口关闭事件
		mPopupWindow.setOutsideTouchable(true);
		
	}
	
	public void showPopupWindow(View parent){
		// Positions the popup relative to the window that contains parent: x is 0, and y is
		// measured upward from the bottom.
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, bottomOffset);
	}
	
	public void dissmissPopupWindow(){
		mPopupWindow.dismiss();
	}
	
	public boolean isShowing(){
		return mPopupWindow.isShowing();
	}
	
	// Keeps the page indicator in sync with the scroll layout's current screen
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only code 501 is handled, and its obj must be an Integer screen index. A null obj
			// fails on unboxing and any other type fails on the cast. All other codes are ignored.
			switch (msg.what) {
			case 501:
				int screen = (Integer)msg.obj;
				mPageIndicatorView.setCurrentPage(screen);
				break;

			default:
				break;
			}
		};
	};

	
	/**
	 * The last page holds just four faces, so its grid is mostly empty, while each of the other
	 * pages holds 24.
	 */
	private void initFace4() {
		listFace4 = new ArrayList<Face>();
		String temp = "bath";
		listFace4.add(new Face(temp, R.drawable.bath));
		temp = "chips";
		listFace4.add(new Face(temp, R.drawable.chips));
		temp = "corner";
		listFace4.add(new Face(temp, R.drawable.corner));
		temp = "popcorn";
		listFace4.add(new Face(temp, R.drawable.popcorn));
		
		// The adapter reads the list live, so any later change to listFace4 shows up after
		// notifyDataSetChanged.
		adapter4 = new GridViewAdapter(listFace4);
		mGridView4.setAdapter(adapter4);
		adapter4.notifyDataSetChanged();
	}
	
	/**
	 * This page has 24 entries: seven match items, then seven shirt colours, then the digits zero
	 * to nine in ascending order.
	 */
	private void initFace3() {
		listFace3 = new ArrayList<Face>();
		String temp = "begin";
		listFace3.add(new Face(temp, R.drawable.begin));
		temp = "congratulations";
		listFace3.add(new Face(temp, R.drawable.congratulations));
		temp = "cup";
		listFace3.add(new Face(temp, R.drawable.cup));
		temp = "door";
		listFace3.add(new Face(temp, R.drawable.door));
		temp = "pitch";
		listFace3.add(new Face(temp, R.drawable.pitch));
		temp = "replace";
		listFace3.add(new Face(temp, R.drawable.replace));
		temp = "throw_ins";
		listFace3.add(new Face(temp, R.drawable.throw_ins));
		
		temp = "black_shirt";
		listFace3.add(new Face(temp, R.drawable.black_shirt));
		temp = "blue_shirt";
		listFace3.add(new Face(temp, R.drawable.blue_shirt));
		temp = "green_shirt";
		listFace3.add(new Face(temp, R.drawable.green_shirt));
		temp = "orange_shirt";
		listFace3.add(new Face(temp, R.drawable.orange_shirt));
		temp = "red_shirt";
		listFace3.add(new Face(temp, R.drawable.red_shirt));
		temp = "white_shirt";
		listFace3.add(new Face(temp, R.drawable.white_shirt));
		temp = "yellow_shirt";
		listFace3.add(new Face(temp, R.drawable.yellow_shirt));
		
		temp = "zero";
		listFace3.add(new Face(temp, R.drawable.zero));
		temp = "one";
		listFace3.add(new Face(temp, R.drawable.one));
		temp = "two";
		listFace3.add(new Face(temp, R.drawable.two));
		temp = "three";
		listFace3.add(new Face(temp, R.drawable.three));
		temp = "four";
		listFace3.add(new Face(temp, R.drawable.four));
		temp = "five";
		listFace3.add(new Face(temp, R.drawable.five));
		temp = "six";
		listFace3.add(new Face(temp, R.drawable.six));
		temp = "seven";
		listFace3.add(new Face(temp, R.drawable.seven));
		temp = "eight";
		listFace3.add(new Face(temp, R.drawable.eight));
		temp = "nine";
		listFace3.add(new Face(temp, R.drawable.nine));

		adapter3 = new GridViewAdapter(listFace3);
		mGridView3.setAdapter(adapter3);
		adapter3.notifyDataSetChanged();
	}
	
	/**
	 * This page has 24 entries in three groups of eight. Their order here is their order in the
	 * grid.
	 */
	private void initFace1() {
		listFace1 = new ArrayList<Face>();
		String temp = "cool";
		listFace1.add(new Face(temp, R.drawable.cool));
		temp = "cowboy";
		listFace1.add(new Face(temp, R.drawable.cowboy));
		temp = "cry";
		listFace1.add(new Face(temp, R.drawable.cry));
		temp = "dizzy";
		listFace1.add(new Face(temp, R.drawable.dizzy));
		temp = "gagtooth";
		listFace1.add(new Face(temp, R.drawable.gagtooth));
		temp = "grimace";
		listFace1.add(new Face(temp, R.drawable.grimace));
		temp = "haha";
		listFace1.add(new Face(temp, R.drawable.haha));
		temp = "happy";
		listFace1.add(new Face(temp, R.drawable.happy));
		
		temp = "jiong";
		listFace1.add(new Face(temp, R.drawable.jiong));
		temp = "kiss";
		listFace1.add(new Face(temp, R.drawable.kiss));
		temp = "pitiful";
		listFace1.add(new Face(temp, R.drawable.pitiful));
		temp = "sexy";
		listFace1.add(new Face(temp, R.drawable.sexy));
		temp = "shutup";
		listFace1.add(new Face(temp, R.drawable.shutup));
		temp = "sleep";
		listFace1.add(new Face(temp, R.drawable.sleep));
		temp = "smile";
		listFace1.add(new Face(temp, R.drawable.smile));
		temp = "smile_cry";
		listFace1.add(new Face(temp, R.drawable.smile_cry));
		
		temp = "smiled";
		listFace1.add(new Face(temp, R.drawable.smiled));
		temp = "spit";
		listFace1.add(new Face(temp, R.drawable.spit));
		temp = "struggle";
		listFace1.add(new Face(temp, R.drawable.struggle));
		temp = "sweat";
		listFace1.add(new Face(temp, R.drawable.sweat));
		temp = "titter";
		listFace1.add(new Face(temp, R.drawable.titter));
		temp = "tongue";
		listFace1.add(new Face(temp, R.drawable.tongue));
		temp = "touch";
		listFace1.add(new Face(temp, R.drawable.touch));
		temp = "weep";
		listFace1.add(new Face(temp, R.drawable.weep));

		adapter1 = new GridViewAdapter(listFace1);
		mGridView1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
	}

	/**
	 * This page has 24 entries. The name "fierce" is added twice with the same drawable, and each
	 * copy becomes its own cell that reports the same values.
	 */
	private void initFace2() {
		listFace2 = new ArrayList<Face>();
		String temp = "anger";
		listFace2.add(new Face(temp, R.drawable.anger));
		temp = "blackface";
		listFace2.add(new Face(temp, R.drawable.blackface));
		temp = "fierce";
		listFace2.add(new Face(temp, R.drawable.fierce));
		temp = "fury";
		listFace2.add(new Face(temp, R.drawable.fury));
		temp = "gasmask";
		listFace2.add(new Face(temp, R.drawable.gasmask));
		temp = "pain";
		listFace2.add(new Face(temp, R.drawable.pain));
		temp = "fuck";
		listFace2.add(new Face(temp, R.drawable.fuck));
		temp = "gun";
		listFace2.add(new Face(temp, R.drawable.gun));
		
		temp = "iloveu";
		listFace2.add(new Face(temp, R.drawable.iloveu));
		temp = "suck";
		listFace2.add(new Face(temp, R.drawable.suck));
		
		temp = "beer";
		listFace2.add(new Face(temp, R.drawable.beer));
		temp = "beers";
		listFace2.add(new Face(temp, R.drawable.beers));
		temp = "cocacola";
		listFace2.add(new Face(temp, R.drawable.cocacola));
		temp = "goal";
		listFace2.add(new Face(temp, R.drawable.goal));
		temp = "hamburger";
		listFace2.add(new Face(temp, R.drawable.hamburger));
		temp = "hotdog";
		listFace2.add(new Face(temp, R.drawable.hotdog));
		temp = "love";
		listFace2.add(new Face(temp, R.drawable.love));
		temp = "miss";
		listFace2.add(new Face(temp, R.drawable.miss));
		
		temp = "shit";
		listFace2.add(new Face(temp, R.drawable.shit));
		temp = "fierce";
		listFace2.add(new Face(temp, R.drawable.fierce));
		temp = "football";
		listFace2.add(new Face(temp, R.drawable.football));
		temp = "nice_football";
		listFace2.add(new Face(temp, R.drawable.nice_football));
		temp = "red_card";
		listFace2.add(new Face(temp, R.drawable.red_card));
		temp = "yellow_card";
		listFace2.add(new Face(temp, R.drawable.yellow_card));

		adapter2 = new GridViewAdapter(listFace2);
		mGridView2.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
	}

	/**
	 * Serves one page's list to its GridView, one ImageView per Face.
	 */
	class GridViewAdapter extends BaseAdapter {

		private List<Face> listFace;

		public GridViewAdapter(List<Face> listFace) {
			this.listFace = listFace;
		}

		@Override
		public int getCount() {
			return listFace.size();
		}

		@Override
		public Object getItem(int position) {
			return listFace.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because the lists are fixed once built.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so cells are never
			// reused. A page of 24 creates 24 views each time the grid lays out.
			ImageView img = (ImageView) View.inflate(ctx, R.layout.item_face,
					null);
			img.setImageResource(listFace.get(position).resId);
			// The final position is captured so the click looks up the Face that was shown in this
			// cell.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the name and drawable id of the tapped face. For example, the first
					// cell of page 1 gives "cool" and R.drawable.cool.
					lilstener.onItemClick(listFace.get(position).name,listFace.get(position).resId);
				}
			});
			return img;
		}

	}
}

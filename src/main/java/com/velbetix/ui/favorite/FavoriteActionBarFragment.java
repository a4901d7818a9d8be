/*
 * Action bar fragment whose two buttons, games and news, act as exclusive tabs. onAttach requires
 * the host activity to implement OnActionBarSelectedListener. onCreateView selects games, so the
 * host is told once as soon as the view is built. Clicking the button that isn't selected restyles
 * both buttons and reports MainActivity.ACTIONBAR_GAMES or ACTIONBAR_NEWS.
 */
package com.velbetix.ui.favorite;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bop42.velbetix.R;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.fragments.OnActionBarSelectedListener;

public class FavoriteActionBarFragment extends Fragment {
    /**
     * This host activity is cast in onAttach, and setSelected reports every tab change to it.
     */
    OnActionBarSelectedListener mCallback;
    Button btn_games;
    Button btn_news;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favorite_actionbar, container, false);
        
        btn_games = (Button) v.findViewById(R.id.btn_actionbar_tab_games);
        btn_news = (Button) v.findViewById(R.id.btn_actionbar_tab_news);
        
        btn_games.setOnClickListener(clickListener);
        btn_news.setOnClickListener(clickListener);
        
        setSelected(btn_games);
        return v;
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the already selected button does nothing, so the host isn't told twice
            // about the same tab.
            if (!v.isSelected()) {
                setSelected(v);
            }
        }
    };
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnActionBarSelectedListener) activity;
        } catch (ClassCastException e) {
            // A host that doesn't implement the listener fails at attach time, before any button
            // can use mCallback.
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Resets both buttons to the default background, text color and selected state, then marks v.
     * The switch on v's id sends the matching tab constant, and any other id sends nothing.
     */
    private void setSelected(View v) {
        btn_games.setBackgroundResource(R.drawable.ic_bg_actionbar_tab);
        btn_news.setBackgroundResource(R.drawable.ic_bg_actionbar_tab);
        v.setBackgroundResource(R.drawable.ic_bg_actionbar_tab_pressed);
        
        btn_games.setTextColor(getResources().getColor(R.color.actionbar_tab_text_default_color));
        btn_news.setTextColor(getResources().getColor(R.color.actionbar_tab_text_default_color));
        ((Button) v).setTextColor(getResources().getColor(R.color.actionbar_tab_text_pressed_color));
        
        btn_games.setSelected(false);
        btn_news.setSelected(false);
        v.setSelected(true);

        switch (v.getId()) {
            case R.id.btn_actionbar_tab_games:
                mCallback.onActionBarSelected(MainActivity.ACTIONBAR_GAMES);
                break;
            case R.id.btn_actionbar_tab_news:
                mCallback.onActionBarSelected(MainActivity.ACTIONBAR_NEWS);
                break;
            default:
                break;
        }
    }
}

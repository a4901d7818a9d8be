/*
 * Flattens a list of sections, each pairing a section key with its games, into one positional list
 * for a sectioned list view with pinned headers. getCount, getItem, getSectionForPosition and
 * getPositionForSection all walk the sections in order and add up their sizes, so they must agree
 * on mScheduleList. Rows are inflated once and then reused through a view holder kept in the row's
 * tag. Section headers turn the known keys into localized titles. A static helper also performs a
 * blocking HTTP GET and returns the body as text.
 */
package com.velbetix.ui.favorite;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.components.CustomListViewAdapter;
import com.velbetix.ui.helper.ScheduleRowHelper;
import com.velbetix.ui.model.Game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ScheduleListAdapter extends CustomListViewAdapter {

    private static final String TAG = ScheduleListAdapter.class.getSimpleName();

    /**
     * Refers only to the holder of the row bound most recently; it is reassigned on each
     * getAmazingView call.
     */
    private ScheduleRowHelper.ViewHolderSchedule mHolder;

    /**
     * Maps the four known section keys to localized titles, filled once when the class loads.
     * Engine's main activity must already be set at that point.
     */
    private static HashMap<String, String> scheduleNames = new HashMap<String, String>();
    public ImageFetcher mImageFetcher;
    public List<Pair<String, List<Game>>> mScheduleList;
    private MainActivity mMainActivity;
    /**
     * Computed once from the activity and passed to every row bind.
     */
    String templateRound;
    private FavoriteFragment mFragment;

    private AsyncTask<Integer, Void, List<Pair<String, List<Game>>>> backgroundTask;
    static {
        Resources resource = Engine.getInstance().getMainActivity().getResources();
        scheduleNames.put("currentScheduleList", resource.getString(R.string.gamefeeds_schedule_current));
        scheduleNames.put("futureScheduleList", resource.getString(R.string.gamefeeds_schedule_future));
        scheduleNames.put("otherScheduleList", resource.getString(R.string.gamefeeds_schedule_other));
        scheduleNames.put("passedScheduleList", resource.getString(R.string.gamefeeds_schedule_passed));
    }

    /**
     * Keeps the given list itself, not a copy, so every position lookup reads its current
     * contents.
     */
    public ScheduleListAdapter(ImageFetcher imageFetcher, List<Pair<String, List<Game>>> scheduleList, MainActivity mainActivity, FavoriteFragment fragment) {
        mImageFetcher = imageFetcher;
        mScheduleList = scheduleList;
        mMainActivity = mainActivity;
        templateRound = ScheduleRowHelper.templateRound(mainActivity);
        mFragment = fragment;
    }

    /**
     * Blocking network call, so it cannot run on Android's main thread. Returns null when the
     * request fails. Otherwise the body is decoded as UTF-8 and each line gets "\n" appended, so
     * the result always ends with a newline.
     */
    public static String fetchUrlContent(String uri) {
        Log.d(TAG, "fetch url" + uri);
        InputStream inputStream = null;
        String result = null;
        try {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(uri);

            httpget.setHeader("Content-type", "application/json");
            // Execute request
            HttpResponse response = httpclient.execute(httpget);
            // Receive response
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();

        } catch (Exception e) {
            Log.e(TAG, "Error in http connection " + e.toString());
            // result is still null here.
            return result;
        }


        // convert response to string
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            result = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream after reading, whether or not reading succeeded.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onNextPageRequested(int page) {
        Log.d(TAG, "Got onNextPageRequested page=" + page);

    }

    @Override
    protected void bindSectionHeader(View aView, int position, boolean displaySectionHeader) {
        // The base class decides whether this row starts a section; the title comes from the
        // section that holds the position.
        if (displaySectionHeader) {
            aView.findViewById(R.id.item_section_header).setVisibility(View.VISIBLE);
            TextView lSectionTitle = (TextView) aView.findViewById(R.id.item_section_header);
            renderSectionHeaderView(lSectionTitle, position);
        } else {
            aView.findViewById(R.id.item_section_header).setVisibility(View.GONE);
        }

    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        final Game game;

        game = getItem(position);

        // A fresh row is inflated with a new holder; a recycled row reuses the holder stored in
        // its default tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mMainActivity);
            convertView = inflater.inflate(R.layout.favorite_schedule_row, null);
            mHolder = new ScheduleRowHelper.ViewHolderSchedule();
            ScheduleRowHelper.initViewHolder(convertView, mHolder);
            convertView.setTag(mHolder);

        } else {
            mHolder = (ScheduleRowHelper.ViewHolderSchedule) convertView.getTag();
        }

        ScheduleRowHelper.initRowData(game, mHolder, mImageFetcher, templateRound);

        // The game is stored under a separate tag id so it does not replace the holder kept with
        // setTag(Object).
        convertView.setTag(R.id.textview_schedule_result, game);

        // set onclick listener
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Game game = (Game) v.getTag(R.id.textview_schedule_result);
            }
        });
        return convertView;
    }

    private void renderSectionHeaderView(TextView aSectionTitle, int position) {
        // The key is the first element of the section's pair.
        String key = getSections()[getSectionForPosition(position)];
        aSectionTitle.setText(sectionTitleFromKey(key));
    }

    /**
     * Any key other than the four known ones is returned unchanged and shown as is.
     */
    private String sectionTitleFromKey(String key) {
        Resources resource = Engine.getInstance().getMainActivity().getResources();
        if ("currentScheduleList".equals(key)) {
            key = resource.getString(R.string.gamefeeds_schedule_current);
        } else if ("futureScheduleList".equals(key)) {
            key = resource.getString(R.string.gamefeeds_schedule_future);
        } else if ("otherScheduleList".equals(key)) {
            key = resource.getString(R.string.gamefeeds_schedule_other);
        } else if ("passedScheduleList".equals(key)) {
            key = resource.getString(R.string.gamefeeds_schedule_passed);
        }
        return key;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Looks up the section of the row at the given position.
        renderSectionHeaderView((TextView) header, position);
    }

    @Override
    public int getCount() {
        // Total rows is the sum of the section sizes; sections of 3 and 2 games give 5.
        int res = 0;
        for (int i = 0; i < mScheduleList.size(); i++) {
            res += mScheduleList.get(i).second.size();
        }
        return res;
    }

    @Override
    public Game getItem(int position) {
        // c holds the first position of section i. With sizes [3,2] and position 4: section 0
        // covers 0 to 2, so c becomes 3; section 1 covers 3 to 4 and returns its game at index 1.
        // A position past the end returns null.
        int c = 0;
        for (int i = 0; i < mScheduleList.size(); i++) {
            if (position >= c && position < c + mScheduleList.get(i).second.size()) {
                return mScheduleList.get(i).second.get(position - c);
            }
            c += mScheduleList.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps the section into 0 to size-1. With [3,2], section 5 becomes 1 and returns 3. On
        // an empty list the section becomes -1, the loop never runs and 0 is returned.
        if (section < 0)
            section = 0;
        if (section >= mScheduleList.size())
            section = mScheduleList.size() - 1;
        int c = 0;
        for (int i = 0; i < mScheduleList.size(); i++) {
            if (section == i) {
                return c;
            }
            c += mScheduleList.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uses the same walk as getItem; with [3,2], position 2 gives 0 and position 3 gives 1. A
        // position past the end gives -1.
        int c = 0;
        for (int i = 0; i < mScheduleList.size(); i++) {
            if (position >= c && position < c + mScheduleList.get(i).second.size()) {
                return i;
            }
            c += mScheduleList.get(i).second.size();
        }
        return -1;
    }

    @Override
    public String[] getSections() {
        // Keys are in list order, so index i matches the section numbers used by the methods
        // above.
        String[] res = new String[mScheduleList.size()];
        for (int i = 0; i < mScheduleList.size(); i++) {
            res[i] = mScheduleList.get(i).first;
        }
        return res;
    }

}

/*
 * Turns face codes in a message into inline images. setData scans the text with FACE_PATTERN,
 * looks up each name in FACES and covers every known code with an ImageSpan sized to the
 * TextView's line height. The static name table is filled once at class loading, shared by all
 * instances and only read afterwards. Each instance binds a single TextView and the Context whose
 * resources supply the drawables.
 */
package com.velbetix.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.bop42.velbetix.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a message in a TextView with its face codes drawn as images. A face is written in the
 * text as "[name]", name being one of the faces FaceLayoutManager offers (e.g. "[smile]");
 * brackets around any other word stay as text.
 */
public class CustomComposingManager {

    private static final String TAG = CustomComposingManager.class.getSimpleName();

    /**
     * \w matches ASCII letters, digits and underscore, so names like smile_cry match. A code
     * containing spaces or other signs, such as "[red card]", never reaches the lookup.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[(\\w+)\\]");

    // 表情名与图片，与 FaceLayoutManager 中的表情相同
    private static final HashMap<String, Integer> FACES = new HashMap<String, Integer>();
    static {
        // 第1页
        FACES.put("cool", R.drawable.cool);
        // The lookup is case-sensitive, so "[Smile]" finds no entry and stays as text.
        FACES.put("cowboy", R.drawable.cowboy);
        FACES.put("cry", R.drawable.cry);
        FACES.put("dizzy", R.drawable.dizzy);
        FACES.put("gagtooth", R.drawable.gagtooth);
        FACES.put("grimace", R.drawable.grimace);
        FACES.put("haha", R.drawable.haha);
        FACES.put("happy", R.drawable.happy);
        FACES.put("jiong", R.drawable.jiong);
        FACES.put("kiss", R.drawable.kiss);
        FACES.put("pitiful", R.drawable.pitiful);
        FACES.put("sexy", R.drawable.sexy);
        FACES.put("shutup", R.drawable.shutup);
        FACES.put("sleep", R.drawable.sleep);
        FACES.put("smile", R.drawable.smile);
        FACES.put("smile_cry", R.drawable.smile_cry);
        FACES.put("smiled", R.drawable.smiled);
        FACES.put("spit", R.drawable.spit);
        FACES.put("struggle", R.drawable.struggle);
        FACES.put("sweat", R.drawable.sweat);
        FACES.put("titter", R.drawable.titter);
        FACES.put("tongue", R.drawable.tongue);
        FACES.put("touch", R.drawable.touch);
        FACES.put("weep", R.drawable.weep);
        // 第2页
        FACES.put("anger", R.drawable.anger);
        FACES.put("blackface", R.drawable.blackface);
        FACES.put("fierce", R.drawable.fierce);
        FACES.put("fury", R.drawable.fury);
        FACES.put("gasmask", R.drawable.gasmask);
        FACES.put("pain", R.drawable.pain);
        FACES.put("fuck", R.drawable.fuck);
        FACES.put("gun", R.drawable.gun);
        FACES.put("iloveu", R.drawable.iloveu);
        FACES.put("suck", R.drawable.suck);
        FACES.put("beer", R.drawable.beer);
        FACES.put("beers", R.drawable.beers);
        FACES.put("cocacola", R.drawable.cocacola);
        FACES.put("goal", R.drawable.goal);
        FACES.put("hamburger", R.drawable.hamburger);
        FACES.put("hotdog", R.drawable.hotdog);
        FACES.put("love", R.drawable.love);
        FACES.put("miss", R.drawable.miss);
        FACES.put("shit", R.drawable.shit);
        FACES.put("football", R.drawable.football);
        FACES.put("nice_football", R.drawable.nice_football);
        FACES.put("red_card", R.drawable.red_card);
        FACES.put("yellow_card", R.drawable.yellow_card);
        // 第3页
        FACES.put("begin", R.drawable.begin);
        FACES.put("congratulations", R.drawable.congratulations);
        FACES.put("cup", R.drawable.cup);
        FACES.put("door", R.drawable.door);
        FACES.put("pitch", R.drawable.pitch);
        FACES.put("replace", R.drawable.replace);
        FACES.put("throw_ins", R.drawable.throw_ins);
        FACES.put("black_shirt", R.drawable.black_shirt);
        FACES.put("blue_shirt", R.drawable.blue_shirt);
        FACES.put("green_shirt", R.drawable.green_shirt);
        FACES.put("orange_shirt", R.drawable.orange_shirt);
        FACES.put("red_shirt", R.drawable.red_shirt);
        FACES.put("white_shirt", R.drawable.white_shirt);
        FACES.put("yellow_shirt", R.drawable.yellow_shirt);
        FACES.put("zero", R.drawable.zero);
        FACES.put("one", R.drawable.one);
        FACES.put("two", R.drawable.two);
        FACES.put("three", R.drawable.three);
        FACES.put("four", R.drawable.four);
        FACES.put("five", R.drawable.five);
        FACES.put("six", R.drawable.six);
        FACES.put("seven", R.drawable.seven);
        FACES.put("eight", R.drawable.eight);
        FACES.put("nine", R.drawable.nine);
        // 第4页
        FACES.put("bath", R.drawable.bath);
        FACES.put("chips", R.drawable.chips);
        FACES.put("corner", R.drawable.corner);
        FACES.put("popcorn", R.drawable.popcorn);
    }

    /**
     * The target view: its line height sizes the images and it receives the finished spanned text.
     */
    private TextView mTextView;
    private Context mContext;

    public CustomComposingManager(TextView textView, Context context) {
        mTextView = textView;
        mContext = context;
    }

    /**
     * Sets the text of the TextView; each face image is as high as a line of its text.
     */
    public void setData(String data) {
        // data must not be null. Spans only cover characters, so the string itself still holds the
        // codes.
        SpannableString text = new SpannableString(data);
        // Read once, before the loop, from the view's current font and spacing; a later change of
        // text size does not resize images already set.
        int size = mTextView.getLineHeight();
        Matcher matcher = FACE_PATTERN.matcher(data);
        // Each find resumes after the previous match. For example, in "[[smile]]" the attempt at
        // index 0 fails on the second bracket, and the match is "[smile]" from index 1, leaving
        // the outer brackets as text.
        while (matcher.find()) {
            Integer resId = FACES.get(matcher.group(1));
            // Unknown names such as "[foo]" keep their characters and get no span.
            if (resId == null) {
                continue;
            }
            // A new Drawable is fetched for each match, so every span keeps its own bounds.
            Drawable drawable = mContext.getResources().getDrawable(resId);
            // The image is square, as wide as it is high, e.g. 40 by 40 px for a 40 px line.
            drawable.setBounds(0, 0, size, size);
            // The span runs from the start to the end of the match, brackets included, so the
            // image stands in for the whole code; ALIGN_BOTTOM sets it on the line's bottom.
            text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
                    matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTextView.setText(text);
    }
}

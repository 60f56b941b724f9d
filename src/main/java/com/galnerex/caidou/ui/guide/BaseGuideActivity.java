/*
 * A guide screen: subclasses supply the page views, which are shown in a ViewPager. A tap on the
 * last page stores the flag in the "guide" preferences and opens the home screen. isGuideShown
 * reads the same flag, and AppHomeActivity checks it to decide whether to send the user here.
 */
package com.galnerex.caidou.ui.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galnerex.caidou.nav.ActivityHelper;
import com.galnerex.caidou.ui.AppHomeActivity;
import com.ixnevel.corelib.core.base.BaseActivity;

import java.util.ArrayList;

/** Pages the guide views; a tap on the last page marks the guide seen and opens the home. */
public abstract class BaseGuideActivity extends BaseActivity {
    private static final String PREFS = "guide";
    private static final String KEY_SHOWN = "shown";

    public static boolean isGuideShown(Context context) {
        return context.getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_SHOWN, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must not be empty: with no pages, get(pages.size() - 1) throws
        // IndexOutOfBoundsException.
        final ArrayList<View> pages = createGuideViews();
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page views themselves are the keys that instantiateItem returns, so checking
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A view can have only one parent; destroyItem removes the page, so it can be
                // added again when the user swipes back.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Only the last page reacts to a tap; the earlier pages are passed by swiping.
        pages.get(pages.size() - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes to disk in the background but updates the in-memory value at
                // once, so isGuideShown returns true right away.
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_SHOWN, true).apply();
                ActivityHelper.startActivityAndFinish(BaseGuideActivity.this, AppHomeActivity.class, null);
            }
        });
        setContentView(pager);
    }

    protected abstract ArrayList<View> createGuideViews();
}

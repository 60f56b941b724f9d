/*
 * The home screen has two tabs, each a HomeWorkFragment that loads the URL H5UrlBuilder builds for
 * its index. initViews reuses fragments the FragmentManager restored by tag and creates only the
 * missing ones, in one transaction that also shows the current tab. Later tab clicks run their own
 * show/hide transactions. The activity listens to StateUpdateManager to hide or show the tab row,
 * and redirectIfNeeded sends users who haven't seen the guide to it.
 */
package com.galnerex.caidou.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.example.ui.widget.tabview.TabView;
import com.galnerex.caidou.nav.ActivityHelper;
import com.galnerex.caidou.ui.guide.BaseGuideActivity;
import com.galnerex.edu21.R;
import com.ixnevel.corelib.manager.StateUpdateManager;
import com.ixnevel.h5.ui.HomeWorkFragment;
import com.ixnevel.h5.util.H5UrlBuilder;

public class AppHomeActivity extends BaseHomeActivity implements StateUpdateManager.StateUpdateListener {
    /**
     * TAGS and TITLES go together by index and must stay the same length; the index is also the
     * tab position and the argument to buildUrl.
     */
    private static final String[] TAGS = {"homework", "practice"};
    private static final int[] TITLES = {R.string.txt_tab_homework, R.string.txt_tab_practice};

    private final Fragment[] fragments = new Fragment[TAGS.length];

    @Override
    protected void initViews() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            tabView.addTab(TITLES[i]);
            // After the activity is recreated, the fragments already exist under their tags;
            // adding them again would put two of each in the container.
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
            if (fragments[i] == null) {
                Bundle args = new Bundle();
                args.putString("URL", H5UrlBuilder.buildUrl(i));
                fragments[i] = new HomeWorkFragment();
                fragments[i].setArguments(args);
                transaction.add(R.id.fragment_container, fragments[i], TAGS[i]);
            }
        }
        tabView.setOnTabSelectedListener(new TabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                showTab(getSupportFragmentManager().beginTransaction(), index);
            }
        });
        // The first showTab reuses the transaction that added the fragments, so the adds and the
        // show/hide are committed together.
        showTab(transaction, position);
        StateUpdateManager.getInstance().addListener(this);
    }

    private void showTab(FragmentTransaction transaction, int index) {
        // The index is stored in position, which initViews reads to choose the tab shown first.
        position = index;
        tabView.selectTab(index);
        // All fragments stay added; hiding every one but the chosen one keeps a single page
        // visible and keeps each page's state.
        for (int i = 0; i < TAGS.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    @Override
    protected boolean redirectIfNeeded() {
        // Returns false to let the home screen go on. It returns true after the guide is started
        // and this activity is finished.
        if (BaseGuideActivity.isGuideShown(this)) {
            return false;
        }
        ActivityHelper.startActivityAndFinish(this, GuideActivity.class, null);
        return true;
    }

    @Override
    public void onStateUpdate(boolean isShow) {
        tabView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps StateUpdateManager from calling or holding a destroyed
        // activity.
        StateUpdateManager.getInstance().removeListener(this);
    }
}

/*
 * A horizontal row of equal-width text tabs. Each tab gets its index from the order of addTab
 * calls. A click first highlights the tab and then tells the listener. selectTab only recolors the
 * tabs and never calls the listener, so code can set the highlight without causing a loop.
 */
package com.example.ui.widget.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnerex.edu21.R;

public class TabView extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private OnTabSelectedListener listener;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(int titleId) {
        // The child count before the add is the new tab's index: 0 for the first tab, 1 for the
        // second.
        final int position = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(titleId);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(16);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
                if (listener != null) {
                    listener.onTabSelected(position);
                }
            }
        });
        // Zero width with a weight of 1 splits the row evenly, so three tabs take a third each.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Casts every child to TextView, so only tabs added by addTab may be children. An index that
     * matches no tab leaves all tabs in the normal color.
     */
    public void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(
                i == position ? R.color.colorPrimary : R.color.colorTabNormal));
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}

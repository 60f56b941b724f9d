/*
 * Shows a single text tip in a popup near an anchor view, reusing one static PopupWindow slot so
 * that showing a new tip closes the old one. The work is posted to the anchor, so it runs after
 * the anchor's pending layout, when its height is known.
 */
package com.example.ui.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.edu21.R;

/** The add-class tip: one popup, shown above its anchor once the anchor is on screen. */
public class TipPopupManager {
    private static final TipPopupManager instance = new TipPopupManager();
    private PopupWindow popup;

    public static TipPopupManager getInstance() {
        return instance;
    }

    public void showAbove(final Activity activity, final View anchor, final int yOff) {
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // Skips the tip when the activity is closing or the anchor is hidden, since a
                // popup can't be shown there.
                if (activity.isFinishing() || !anchor.isShown()) {
                    return;
                }
                // Only one tip is on screen at a time: the last popup is closed before a new one
                // replaces it.
                if (popup != null) {
                    popup.dismiss();
                }
                TextView tip = new TextView(activity);
                tip.setText(R.string.txt_add_class_tip);
                tip.setTextColor(Color.WHITE);
                tip.setBackgroundColor(0xCC333333);
                // The padding is 8 dp converted to pixels, so it looks the same on every screen
                // density.
                int padding = DensityUtil.dp2px(activity, 8);
                tip.setPadding(padding, padding, padding, padding);
                popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                // showAsDropDown places the popup's top at the anchor's bottom plus the y offset.
                // Subtracting the anchor's height and yOff moves it up, so with a height of 48 px
                // and a yOff of 10 the offset is -58 and the popup's top sits 10 px above the
                // anchor's top.
                popup.showAsDropDown(anchor, 0, -anchor.getHeight() - yOff);
            }
        });
    }
}

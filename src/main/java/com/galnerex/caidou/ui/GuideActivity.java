/*
 * Supplies the guide screen with three pages. createGuideViews inflates the same guide layout
 * three times and fills each copy with its own logo, title and description through bindGuidePage.
 * It then returns the pages in the order 1, 2, 3.
 */
package com.galnerex.caidou.ui;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.caidou.ui.guide.BaseGuideActivity;
import com.galnerex.edu21.R;

import java.util.ArrayList;

public class GuideActivity extends BaseGuideActivity {

    public GuideActivity() {
    }

    @Override
    protected ArrayList<View> createGuideViews() {
        // Each page is a separate inflation, so binding one page does not change the views of
        // another.
        View page1 = LayoutInflater.from(this).inflate(R.layout.guide_layout_1, null);
        View page2 = LayoutInflater.from(this).inflate(R.layout.guide_layout_1, null);
        View page3 = LayoutInflater.from(this).inflate(R.layout.guide_layout_1, null);
        bindGuidePage(page1, R.drawable.ic_guide_logo_1, R.string.txt_guide_title_1,
            R.string.txt_guide_title_desc_1);
        bindGuidePage(page2, R.drawable.ic_guide_logo_2, R.string.txt_guide_title_2,
            R.string.txt_guide_title_desc_2);
        bindGuidePage(page3, R.drawable.ic_guide_logo_3, R.string.txt_guide_title_3,
            R.string.txt_guide_title_desc_3);
        ArrayList<View> pageList = new ArrayList<>();
        pageList.add(page1);
        pageList.add(page2);
        pageList.add(page3);
        return pageList;
    }

    private void bindGuidePage(View page, @DrawableRes int logo, @StringRes int title,
                               @StringRes int desc) {
        // The page must contain the logo, title and description views; setText here takes string
        // resource ids, not literal text.
        ImageView logoView = page.findViewById(R.id.id_guide_iv_logo);
        TextView titleView = page.findViewById(R.id.id_guide_txt_title);
        TextView descView = page.findViewById(R.id.id_guide_txt_title_desc);
        logoView.setImageResource(logo);
        titleView.setText(title);
        descView.setText(desc);
    }
}

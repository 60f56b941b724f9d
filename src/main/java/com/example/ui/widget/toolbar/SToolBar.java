/*
 * A RelativeLayout that XML layouts can use under this class name, with no behavior added.
 */
package com.example.ui.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SToolBar extends RelativeLayout {

    public SToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A dialog that shows the loading layout with a given message. It is not cancelable, so the back
 * key and touches outside do not close it; the caller must dismiss it.
 */
package com.example.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galnerex.edu21.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int style, String message) {
        super(context, style);
        setContentView(R.layout.loading_layout);
        ((TextView) findViewById(R.id.tv_loading)).setText(message);
        setCancelable(false);
    }
}

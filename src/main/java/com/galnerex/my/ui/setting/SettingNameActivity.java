/*
 * A screen for editing the display name. Save trims the input and shows a toast if nothing is
 * left; otherwise it stores the name through UserInfo and closes the screen.
 */
package com.galnerex.my.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galnerex.common.manager.UserInfo;
import com.galnerex.edu21.R;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.utils.ToastUtils;

public class SettingNameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_name);
        final EditText nameView = findViewById(R.id.et_name);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, and "  Ann " is saved as
                // "Ann".
                String name = nameView.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(getString(R.string.txt_name_empty));
                    return;
                }
                UserInfo.getInstance().setName(name);
                // The screen closes only after a name is saved; empty input keeps it open.
                finish();
            }
        });
    }
}

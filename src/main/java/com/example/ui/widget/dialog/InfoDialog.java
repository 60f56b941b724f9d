/*
 * Builds an AlertDialog whose message is the content and the note joined by a line break, with at
 * most one positive button. Content and note start as empty strings, so if neither is set the
 * message is a single line break.
 */
package com.example.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class InfoDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;
        private String content = "";
        private String note = "";

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setNote(String note) {
            this.note = note;
            return this;
        }

        public Builder setButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialog create() {
            // For example, content "Saved" and note "Tap to go on" give two lines. A null passed
            // to setContent or setNote shows up as the text "null", because string concatenation
            // does that.
            return builder.setMessage(content + "\n" + note).create();
        }
    }
}

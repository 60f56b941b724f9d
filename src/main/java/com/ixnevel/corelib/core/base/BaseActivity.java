/*
 * Base activity for the app's screens. On creation it colours the status bar with the primary
 * colour, unless a subclass turns that off. Once creation has fully finished, it narrows the
 * subclass's permission list to the ones not yet granted and asks for all of them in one request.
 * Subclasses shape both steps only through the two overridable hooks.
 */
package com.ixnevel.corelib.core.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.galnerex.edu21.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tints the status bar when isStateColor(), and asks for the permissions of getNeedPermissions()
 * that are not granted yet.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isStateColor()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * After the fragments' own requests (made as their views are created): Android takes one
     * request at a time.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String permission : getNeedPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // A subclass's onRequestPermissionsResult receives request code 1. Nothing is asked
            // when every listed permission is already held.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    protected String[] getNeedPermissions() {
        // The default is no permissions, so onPostCreate requests nothing.
        return new String[0];
    }

    protected boolean isStateColor() {
        // The default is true; a subclass returns false to keep the theme's own status bar colour.
        return true;
    }
}

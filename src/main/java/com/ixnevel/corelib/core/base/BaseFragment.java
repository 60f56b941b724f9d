/*
 * Base fragment whose view comes from a subclass's layout id. onCreateView inflates that layout
 * and keeps it as the root, then calls setupViews and onViewReady in that order, so findViewById
 * works inside both. Event bus registration runs from onCreate to onDestroy rather than for the
 * view's lifetime, so the fragment stays subscribed while its view is destroyed and recreated.
 */
package com.ixnevel.corelib.core.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ui.widget.dialog.LoadingDialog;
import com.ixnevel.corelib.core.EventBusManager;

/**
 * Inflates getFragmentLayoutId(), then runs setupViews() and onViewReady(). Listens on the event
 * bus from onCreate until onDestroy.
 */
public abstract class BaseFragment extends Fragment implements EventBusManager.SubscriberListener {
    protected Activity mActivity;
    protected LoadingDialog loadingProgressDialog;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from getActivity on attach; this class never clears it.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusManager.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getFragmentLayoutId(), container, false);
        setupViews();
        onViewReady();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().unRegister(this);
    }

    protected View findViewById(int id) {
        // Searches only the inflated root. It works from setupViews onward but throws a
        // NullPointerException if called before onCreateView has run.
        return rootView.findViewById(id);
    }

    protected abstract int getFragmentLayoutId();

    protected abstract void setupViews();

    protected abstract void onViewReady();
}

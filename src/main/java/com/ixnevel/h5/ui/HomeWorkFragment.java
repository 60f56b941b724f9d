/*
 * Hosts a web homework or practice page in a WebView and serves the native requests that page
 * makes: audio playback, resource downloads, recording and speech evaluation. Page calls arrive
 * through the shared WebNativeBridge, which forwards to whichever instance registered last.
 * Answers go back by loading "javascript:<callback>(<json>)" into the WebView, using callback
 * names saved from the earlier request. setupViews creates the services, and refreshContent
 * chooses between the add-class layout, the no-network layout or a freshly built WebView.
 * Evaluation is guarded by a watchdog, message 101 on timeoutHandler, which allows one retry
 * (retryCount) before failure is reported to the page.
 */
package com.ixnevel.h5.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.speech.SpeechError;
import com.alibaba.android.arouter.facade.Postcard;
import com.example.ui.util.DensityUtil;
import com.example.ui.util.StringUtil;
import com.example.ui.util.TipPopupManager;
import com.example.ui.widget.dialog.DialogUtil;
import com.example.ui.widget.dialog.LoadingDialog;
import com.example.ui.widget.progress.HorizontalProgressBar;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.DownLoadeManagerNew;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.manager.StateUpdateManager;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.MobileUtil;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.ixnevel.corelib.utils.XSSoundErrorUtils;
import com.ixnevel.corelib.utils.net.XSNetWorkStateReceiver;
import com.ixnevel.corelib.widget.XSWebView;
import com.ixnevel.h5.R;
import com.ixnevel.h5.listener.H5EventListener;
import com.ixnevel.h5.listener.NativeCallListener;
import com.ixnevel.h5.manager.AudioPlayerManager;
import com.ixnevel.h5.manager.SpeechEvaluator;
import com.ixnevel.h5.manager.WebNativeBridge;
import com.ixnevel.h5.util.H5UrlBuilder;
import com.galnerex.caidou.nav.ActivityHelper;
import com.galnerex.common.ModuleRouter;
import com.galnerex.common.callback.NavigationCallback;
import com.galnerex.common.manager.ServiceManager;
import com.galnerex.common.manager.StorageManager;
import com.galnerex.common.manager.UserInfo;
import com.xs.utils.AiUtil;
import com.xs.utils.NetWorkUtil;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object receives download, HTTP, bridge, event-bus and evaluator callbacks. Handlers that
 * touch the WebView wrap that work in runOnUiThread or UIThreadUtil.ensureRunOnMainThread, because
 * WebView calls must be made on the main thread.
 */
public class HomeWorkFragment extends BaseFragment implements DownLoadeManagerNew.OnDownLoadCallback,
        RequestUtil.OnHttpCallBack, NativeCallListener, H5EventListener,
        SpeechEvaluator.ResultListener, SpeechEvaluator.StateListener {

    /**
     * These static flags are shared by every instance and consumed in onResume. This one refreshes
     * only pages that are not practice pages, but it is cleared on any page with a non-empty url.
     */
    public static boolean needRefreshOnResume = false;
    /**
     * Consumed and cleared only by an instance whose url contains "homework". A practice page
     * leaves it set for that instance.
     */
    public static boolean needRefreshHomework = false;
    /**
     * Consumed and cleared only by an instance whose url contains "practice".
     */
    public static boolean needRefreshPractice = false;
    /**
     * The value 0 means the current evaluation has not been retried. After one restart it is 1,
     * and the next error or timeout reports failure instead of retrying again.
     */
    public int retryCount = 0;
    /**
     * Read from the "URL" argument. The substrings "practice", "homework" and "homerecord" decide
     * which behaviours apply, and event 60000100 may replace the value.
     */
    protected String url;
    /**
     * horizontalProgress, loadingView and webView are replaced on every createWebView.
     * HomeWorkWebViewClient reads them directly to hide the progress bar and loading view after a
     * load.
     */
    HorizontalProgressBar horizontalProgress;
    View loadingView;
    XSWebView webView;
    AudioPlayerManager audioPlayer;
    SpeechEvaluator speechEvaluator;
    /**
     * h5Param and jsCallback are saved by onRecordStart. They are reused after a batch download so
     * the page gets the same call it would have had if the files were already local.
     */
    String h5Param;
    public String audioDir;
    String jsCallback = "";
    /**
     * Set by onPlayAudio and read by onDurationReady.
     */
    String durationCallback = "";
    /**
     * Set by onEvaluateStart. While it is empty, notifyResult sends nothing to the page.
     */
    String resultCallback = "";
    private RelativeLayout refreshLayout;
    private LinearLayout webViewContainer;
    private RelativeLayout addClassLayout;
    private WebNativeBridge webNativeBridge;
    /**
     * A boxed flag that is assigned only in refreshContent, from whether url contains "practice".
     */
    private Boolean isPractice;
    private TextView addClassTextView;
    private DownLoadeManagerNew downloadManager;
    protected RelativeLayout noNetworkLayout;
    protected TextView refreshTextView;
    protected ProgressBar progressBar;

    protected SToolBar toolBar;


    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_home_work;
    }


    @Override
    protected void setupViews() {
        // Needs the fragment to have arguments. A missing "URL" key leaves url null, and the later
        // contains() calls depend on it being set.
        url = getArguments().getString("URL");
        addClassLayout = (RelativeLayout) findViewById(R.id.rv_add_class);
        noNetworkLayout = (RelativeLayout) findViewById(R.id.rv_no_network);
        addClassTextView = (TextView) findViewById(R.id.tv_addclass);
        webViewContainer = (LinearLayout) findViewById(R.id.id_web_view_line);
        refreshLayout = (RelativeLayout) findViewById(R.id.rv_refresh_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_view);
        refreshTextView = (TextView) findViewById(R.id.text_fresh_homework);
        toolBar = (SToolBar) findViewById(R.id.id_home_work_tool_bar);
        // Retry button: hides the no-network layout and shows the spinner, then onViewReady hides
        // the spinner again and reruns refreshContent.
        refreshTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                onViewReady();
            }
        });

        webNativeBridge = WebNativeBridge.getInstance();
        // The bridge is shared: the page on screen gets the calls.
        if (!isHidden()) webNativeBridge.setListener(this);
        // Downloaded audio is stored here and later looked up by its last URL path segment.
        audioDir = StorageManager.getAudioDir(mActivity);

        initServices();

        // Recording permission is asked for only when the audio service is enabled. The answer
        // comes back through handlePermissionResult under request code 256.
        if (ServiceManager.getInstance().isAudioEnabled() && lacksRecordPermission()) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 256);
        }

        // Built here so the show and dismiss calls in the download, hide and destroy paths always
        // have an instance. Those paths therefore need setupViews to have run first.
        loadingProgressDialog = new LoadingDialog(mActivity, R.style.CustomDialog, "下载中");
    }

    /**
     * 未授予录音权限时返回 true
     */
    private boolean lacksRecordPermission() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Reloads the current url into the existing WebView. Before the first createWebView, webView
     * is null and this does nothing.
     */
    private void reloadWebView() {
        if (null != webView) {
            webView.loadUrl(url);
        }
    }

    /**
     * 初始化服务模块
     */
    private void initServices() {
        // Each call creates a new evaluator with this fragment as both state and result listener.
        // The audio player is a shared singleton, so this fragment must take itself off it again
        // on hide and destroy.
        speechEvaluator = new SpeechEvaluator(mActivity);
        speechEvaluator.addStateListener(this);
        speechEvaluator.addResultListener(this);
        speechEvaluator.init();

        audioPlayer = AudioPlayerManager.getInstance();
        audioPlayer.addListener(this);
        // Download progress is reported back to this fragment through the OnDownLoadCallback
        // methods below.
        downloadManager = new DownLoadeManagerNew(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    /**
     * 处理权限请求结果
     *
     * @param requestCode  请求码
     * @param grantResults 请求授权结果
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // Only request code 256 is handled. An empty grantResults array, as happens when the
        // request is interrupted, shows nothing, and so does a grant. Only a denial of the first
        // permission opens the explanation dialog.
        if (requestCode == 256) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                DialogUtil.showRecordPermissionDialog(getActivity(), Manifest.permission.RECORD_AUDIO);
            }
        }
    }

    /**
     * Does nothing until the layouts are bound. It assumes progressBar is bound whenever
     * noNetworkLayout is.
     */
    protected void showLoading() {
        if (noNetworkLayout != null) {
            noNetworkLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The spinner from showLoading is hidden before refreshing, so on a successful refresh it only
     * shows for a moment.
     */
    protected void onViewReady() {
        progressBar.setVisibility(View.GONE);
        refreshContent();
        // Sets this fragment into the mOnHttpCallBack field of the RequestUtil instance, so
        // failures from it arrive in onFailed.
        registerHttpCallback();
    }

    protected void refreshContent() {

        // Recomputed on every refresh, from the same url checks that onResume uses.
        isPractice = url.contains("practice");

        // The tip popup is shown on every refresh, offset 50dp (converted to pixels) above the
        // add-class text.
        showTipAbove(addClassTextView);

        addClassTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddToClass();
            }
        });

        // Tapping the refresh layout repeats the whole decision, which rebuilds the WebView again
        // when it is chosen.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshContent();
            }
        });
        // Decision: with no network, show the no-network layout. With a network and a non-null
        // user id that is empty or "0", a practice page gets the WebView and any other page gets
        // the add-class layout. Any other id, including null, gets a rebuilt WebView. Example: id
        // "0" with a url containing "homework" gives the add-class layout, and id "123" gives the
        // WebView.
        boolean isConnected = NetWorkUtil.getInstance().isConnected(mActivity);
        if (isConnected) {
            noNetworkLayout.setVisibility(View.GONE);
            final UserInfo userInfo = UserInfo.getInstance();
            if (userInfo.getUserId() != null && (TextUtils.isEmpty(userInfo.getUserId()) || "0".equals(userInfo.getUserId()))) {
                if (isPractice) {
                    setAddClassVisible(false);
                } else {
                    setAddClassVisible(true);
                }
            } else {
                setAddClassVisible(false);
            }
        } else {
            showNoNetwork();
        }
    }

    /**
     * Hides both content areas so only the no-network layout remains.
     */
    protected void showNoNetwork() {
        addClassLayout.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    protected void registerHttpCallback() {
        RequestUtil.newInstance().mOnHttpCallBack = this;
    }


    private void showTipAbove(View view) {
        if (null != view) {
            if (mActivity != null) {
                // 50dp converted to pixels for the current screen density and passed as the
                // vertical offset.
                int yOff = DensityUtil.dp2px(mActivity, 50);
                TipPopupManager.getInstance().showAbove(mActivity, view, yOff);
            }
        }
    }

    final void openAddToClass() {
        ActivityHelper.startActivity(getActivity(), AddToClassActivity.class, null);
    }

    /**
     * true:显示加入班级布局
     * false:显示并重新创建webView
     */
    private void setAddClassVisible(boolean visible) {
        // Does nothing while mActivity is null. On the false path the old WebView is destroyed
        // before a new one is built, so every refresh that shows the page reloads it from scratch.
        if (mActivity != null) {
            addClassLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            webViewContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
            if (!visible) {
                removeWebViews();
                createWebView();
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void createWebView() {
        // Each call builds a new WebView, a 2dp progress bar and a full-size loading view. They
        // are stacked in the container in that order (bar, loading view, WebView), and
        // HomeWorkWebViewClient later hides the first two.
        webView = new XSWebView(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        horizontalProgress = new HorizontalProgressBar(mActivity);
        ViewGroup.LayoutParams pb_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mActivity, 2));
        horizontalProgress.setLayoutParams(pb_params);
        horizontalProgress.setColor(mActivity.getResources().getColor(R.color.colorPrimary));
        // Starts at 10 so the bar shows something before the first progress callback arrives.
        horizontalProgress.setProgress(10);
        loadingView = View.inflate(mActivity, R.layout.loading_layout, null);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webViewContainer.addView(horizontalProgress);
        webViewContainer.addView(loadingView);
        webViewContainer.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        // The page and its resources are always fetched from the network, never from the HTTP
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Appends a token carrying the package name and app version name to the platform's default
        // user agent.
        String userAgent = webSettings.getUserAgentString() + " galnerex(" + MobileUtil.getPackageName() + ")/" + MobileUtil.getAppVersionName();
        webSettings.setUserAgentString(userAgent);
        // A zoom of 100 keeps page text at its authored size, ignoring the system font scale.
        webSettings.setTextZoom(100);

        // Page script reaches native code through a global named "WebNativeBridge". The bridge
        // forwards calls to its current listener, which is whichever instance set itself last.
        webView.addJavascriptInterface(webNativeBridge, "WebNativeBridge");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 is never drawn, so the bar stays at its last value until the
                // page-finished handler hides it.
                if (newProgress != 100) {
                    horizontalProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the error log together with its source, level and
                // line.
                Log.e("HomeWorkFragment", "onConsoleMessage: msg " + consoleMessage.message() + " sourceId :" + consoleMessage.sourceId() + "  messageLevel :" + consoleMessage.messageLevel() + "  lineNumber :" + consoleMessage.lineNumber());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new HomeWorkWebViewClient(this));
        webView.loadUrl(url);
    }


    /**
     * Called after a page finishes loading, together with hiding the toolbar, so the page fills
     * the space the toolbar used.
     */
    final void clearTopMargin() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) webViewContainer
                .getLayoutParams();
        lp.topMargin = 0;
        webViewContainer.setLayoutParams(lp);
    }

    /**
     * Clears the container first, then destroys the WebView. The webView field still points to the
     * destroyed view until createWebView assigns a new one.
     */
    private void removeWebViews() {
        if (webViewContainer != null){
            webViewContainer.removeAllViews();
        }
        if (webView != null) webView.destroy();
    }


    @Override
    public void onSuccessful(RequestTypeEnum requestType, Object response) {

    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            webNativeBridge.setListener(this);
            speechEvaluator.addStateListener(this);
            audioPlayer.addListener(this);
            onResume();
        } else {
            loadingProgressDialog.dismiss();
            audioPlayer.removeListener(this);
            speechEvaluator.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty or null url skips all flags, leaving them set for another instance.
        if (!TextUtils.isEmpty(url)) {
            // Example: with needRefreshHomework true and a url containing "homework", the page
            // refreshes and the flag is cleared. A practice instance leaves it untouched.
            if (needRefreshPractice && url.contains("practice")) {
                refreshContent();
                needRefreshPractice = false;
            }
            if (needRefreshHomework && url.contains("homework")) {
                refreshContent();
                needRefreshHomework = false;
            }
            if (needRefreshOnResume) {
                // isPractice is only assigned by refreshContent, so this branch relies on a
                // refresh having happened before.
                if (!isPractice) {
                    refreshContent();
                }
                needRefreshOnResume = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webNativeBridge != null) {
            webNativeBridge.release();
        }
        // Drops any pending watchdog message and delayed failure report so none runs against the
        // destroyed WebView.
        timeoutHandler.removeCallbacksAndMessages(null);
        removeWebViews();
        loadingProgressDialog.dismiss();
        audioPlayer.removeListener(this);
        speechEvaluator.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPlaybackStop() {
        if (ServiceManager.getInstance().getAudioController() != null) {
            ServiceManager.getInstance().getAudioController().stop();
        }
    }

    @Override
    public void onPlayAudio(final String params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != params) {
                    try {
                        ArrayList<String> urls = new ArrayList<>();
                        JSONObject audioObject = new JSONObject(params);
                        durationCallback = audioObject.getString("callBack");
                        String tokenId = audioObject.getString("tokenId");
                        String audioUrl = audioObject.getString("url");
                        String audioType = audioObject.getString("type");
                        urls.add(audioUrl);
                        playOrDownloadAudio(tokenId, audioType, urls);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Type "2" with a real tokenId (not empty, "0" or "-1") first plays a local recording at
     * externalFilesDir/record/<tokenId>.wav. Otherwise a single URL plays audioDir/<last segment>
     * if that file exists, or is downloaded under the single-audio tag so downloadFilesSuccess
     * plays it. Several URLs are mapped to local paths and played as a list.
     */
    private void playOrDownloadAudio(String tokenId, String audioType, ArrayList<String> urls) {
        if (urls == null || urls.size() == 0) {
            // An empty list only shows a toast. onPlayAudio always passes exactly one URL.
            ToastUtils.showShort("音频地址有误");
        } else if ("2".equals(audioType) && !StringUtil.isEmpty(tokenId) && !tokenId.equals("0") && !tokenId.equals("-1")) {
            String recordAudioPath = AiUtil.externalFilesDir(mActivity) + "/record/" + tokenId + ".wav";
            if (fileExists(recordAudioPath)) {
                audioPlayer.play(true, recordAudioPath);
            } else {
                if (urls.size() == 1) {
                    String fileName = getFileName(urls.get(0));
                    String mP3FilePath = audioDir + "/" + fileName;
                    if (fileExists(mP3FilePath)) {
                        audioPlayer.play(true, mP3FilePath);
                    } else {
                        FileDownloadEntity fileEntity = new FileDownloadEntity();
                        fileEntity.setFileDownloadInfo(mActivity, "-AC32DS43_00000", urls.get(0), audioDir);
                        // Cleared so a later downloadCompleted does not replay the recording
                        // callback from an older onRecordStart.
                        reloadPending = false;
                        downloadManager.startDownloadTask(fileEntity);
                    }
                } else {
                    ArrayList<String> files = new ArrayList<>();
                    for (int i = 0; i < urls.size(); i++) {
                        String fileName = getFileName(urls.get(i));
                        String mP3FilePath = audioDir + "/" + fileName;
                        files.add(mP3FilePath);
                    }
                    reloadPending = false;
                    audioPlayer.play(true, files);
                }

            }
        } else {
            if (urls.size() == 1) {
                String fileName = getFileName(urls.get(0));
                String mP3FilePath = audioDir + "/" + fileName;
                if (fileExists(mP3FilePath)) {
                    audioPlayer.play(true, mP3FilePath);
                } else {
                    FileDownloadEntity fileEntity = new FileDownloadEntity();
                    fileEntity.setFileDownloadInfo(mActivity, "-AC32DS43_00000", urls.get(0), audioDir);
                    reloadPending = false;
                    downloadManager.startDownloadTask(fileEntity);
                }
            } else {
                ArrayList<String> files = new ArrayList<>();
                for (int i = 0; i < urls.size(); i++) {
                    String fileName = getFileName(urls.get(i));
                    String mP3FilePath = audioDir + "/" + fileName;
                    files.add(mP3FilePath);
                }
                reloadPending = false;
                audioPlayer.play(true, files);
            }
        }

    }

    /**
     * Any exception, such as a null path, is treated as the file being absent.
     */
    public boolean fileExists(String path) {
        try {
            return new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the text after the last "/". Because split drops trailing empty strings, "a/b/"
     * gives "b". A query string stays attached: "x/a.mp3?t=1" gives "a.mp3?t=1". A string with no
     * "/" is returned whole.
     */
    public String getFileName(String url) {
        String[] keys = url.split("/");
        return keys[keys.length - 1];
    }


    @Override
    public void onAudioStop() {
        //播放器停止通知
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    audioPlayer.play(false, (ArrayList<String>) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRecordCancel() {
        //评测中断
        Log.e("HomeWorkFragment", "cancelRecordEvent: ");
        // Removing message 101 first keeps the watchdog from restarting an evaluation that was
        // just cancelled.
        UIThreadUtil.ensureRunOnMainThread(new Runnable() {
            @Override
            public void run() {
                timeoutHandler.removeMessages(101);
                speechEvaluator.cancel();
            }
        });
    }

    @Override
    public void onRecordStart(final String params) {
        try {
            JSONObject jsCallBackObject = new JSONObject(params);
            h5Param = jsCallBackObject.getString("h5Param");
            // get().toString() accepts a callback value of any JSON type, not only a string.
            jsCallback = jsCallBackObject.get("callBack").toString();
            LogUtils.error("h5Param:" + h5Param);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!hasMissingFiles(params)) {
                        // JSONObject.quote turns h5Param into a quoted, escaped JavaScript string
                        // literal, so abc is sent as "abc".
                        webView.loadUrl("javascript:" + jsCallback + "(" + JSONObject.quote(h5Param) + ")");
                    } else {
                        if (!NetWorkUtil.getInstance().isConnected(mActivity)) {
                            ToastUtils.showCenterToast(getResources().getString(R.string.no_net));
                        } else {
                            if (!hasEnoughStorage()) {
                                DialogUtil.createStorageDialog(mActivity)
                                        .setCancelable(false)
                                        .setNegativeText(R.string.txt_add_to_class_cancel)
                                        .setNegativeListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveText(R.string.txt_clear_cache)
                                        .setPositiveListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                ServiceManager.getInstance().clearCache(mActivity);
                                            }
                                        })
                                        .setTitle("内存空间不足100M！")
                                        .setMessage("需清除缓存才能作答")
                                        .create()
                                        .show();
                            } else {
                                if (!isWifi()) {
                                    DialogUtil.createWifiDialog(mActivity)
                                            .setCancelable(false)
                                            .setNegativeText(R.string.txt_add_to_class_cancel)
                                            .setNegativeListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setPositiveText(R.string.txt_download_continue)
                                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    startDownload(params);
                                                }
                                            })
                                            .setTitle("当前是非WiFi网络！")
                                            .setMessage("是否使用流量继续下载？")
                                            .create()
                                            .show();
                                } else {
                                    startDownload(params);
                                }
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One entity per URL, tagged "HomeWorkFragment" so that downloadCompleted treats the batch as
     * recording resources rather than single-audio playback. reloadPending is set before the
     * download starts. Any exception is printed and no dialog is shown.
     */
    public void startDownload(String params) {
        if (null != params) {
            try {
                ArrayList<FileDownloadEntity> fileEntitys = new ArrayList<>();
                JSONObject itemObject = new JSONObject(params);
                JSONArray jsonArray = itemObject.getJSONArray("url");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String mFilePath = jsonArray.getString(i);
                    FileDownloadEntity fileEntity = new FileDownloadEntity();
                    fileEntity.setFileDownloadInfo(mActivity, "HomeWorkFragment", mFilePath, audioDir);
                    fileEntitys.add(fileEntity);
                }
                reloadPending = true;
                downloadManager.startDownloadTask(fileEntitys);
                loadingProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Defaults to true when the check throws, so a failed check skips the mobile-data warning.
     */
    public boolean isWifi() {
        boolean isWifi = true;
        try {
            isWifi = NetWorkUtil.getInstance().isWifi(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWifi;
    }

    /**
     * The threshold is 100 * 1024 * 1024 = 104,857,600 bytes, and exactly that amount already
     * counts as not enough. If the size lookup throws, storage is treated as enough.
     */
    public boolean hasEnoughStorage() {
        boolean isEnough = true;
        long freeSpace = 0;
        try {
            freeSpace = FileUtil.getAvailableInternalMemorySize();
            if (freeSpace <= 100 * 1024 * 1024) isEnough = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnough;
    }

    /**
     * Stops at the first URL whose audioDir/<last segment> file is absent. Null params, an empty
     * array or unparseable JSON all return false, so onRecordStart makes the callback immediately.
     */
    public boolean hasMissingFiles(String params) {
        boolean hasMissingFile = false;
        if (null != params) {
            try {
                JSONObject itemObject = new JSONObject(params);
                JSONArray jsonArray = itemObject.getJSONArray("url");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String mFilePath = jsonArray.getString(i);
                    //文件名
                    String fileName = getFileName(mFilePath);
                    String mP3FilePath = audioDir + "/" + fileName;
                    //先判断本地MP3是否存在
                    File file = new File(mP3FilePath);
                    if (!file.exists()) {
                        hasMissingFile = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hasMissingFile;
    }


    @Override
    public void onEmptyEventA(String params) {
        //什么事也不用做
    }

    @Override
    public void onEmptyEventB(String params) {
        //什么事也不用做
    }

    @Override
    public void onExamOpen(String params) {
        Log.w("HomeWorkFragment", "homeToExamEvent loadUrl: " + (url));
        try {
            JSONObject jsonObject = new JSONObject(params);
            String paperId = jsonObject.getString("id");
            String submitId = jsonObject.getString("taskId");
            String schoolpaperName = jsonObject.getString("taskName");
            if (url.contains("homework") || url.contains("homerecord")) {
                openExamModule(paperId, submitId, schoolpaperName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExamDetailOpen(String params) {
        Log.w("HomeWorkFragment", "homeToExamDetailsEvent loadUrl: " + (url));
        try {
            JSONObject jsonObject = new JSONObject(params);
            String resultId = jsonObject.getString("resultId");
            if (url.contains("homework") || url.contains("homerecord")) {
                openExamDetail(resultId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateUpdate(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            StateUpdateManager.getInstance().notifyStateUpdate(jsonObject.getBoolean("isShow"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEmptyEventC(String params) {
    }

    @Override
    public void onOpenPayPage(String params) {
        // If the pay route cannot be found, onLost falls back to the payment page registered in
        // ServiceManager, or shows a toast when there is none.
        ModuleRouter.getInstance().openPayPage(mActivity, new NavigationCallback() {
            @Override
            public void onLost(Postcard postcard) {
                super.onLost(postcard);
                if (ServiceManager.getInstance().getPaymentPage() != null) {
                    ServiceManager.getInstance().getPaymentPage().show();
                } else {
                    ToastUtils.showShort("未添加支付页面");
                }
            }
        });
    }

    @Override
    public void onCloseActivity(String params) {
        // Finishes the host activity only while the fragment is attached.
        FragmentActivity activity = getActivity();
        if (activity != null) activity.finish();
    }

    private long lastTime = 0;

    @Override
    public void onEvaluateStart(String params) {
        //评测开始
        resetRetryCount();
        timeoutHandler.removeMessages(101);
        if (speechEvaluator.isRecording()) {
            speechEvaluator.cancel();
        }
        try {
            JSONObject object = new JSONObject(params);
            String referenceText = object.optString("refText");
            String audioType = object.optString("coreType");
            resultCallback = object.optString("callBack");
            speechEvaluator.startEvaluate(referenceText, audioType);
            LogUtils.warn("nativeFun_complete:=: " + Thread.currentThread().getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordStop() {
        //评测停止
        if (!speechEvaluator.isRecording()) {
            LogUtils.warn("nativeFun not start complete");
        } else {
            speechEvaluator.stopRecording();
            //开始检测录音权限
            if (!lacksRecordPermission()) {
                timeoutHandler.removeMessages(101);
                timeoutHandler.sendEmptyMessageDelayed(101, 5200);
            } else {
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyResult(1, "");
                    }
                }, 200);
            }
            LogUtils.error("performPlayDiSound  stopRecordEvent");
        }
    }


    @Override
    public void onEmptyEventD() {
    }

    @Override
    public void onEmptyEventE() {
    }

    /**
     * 监听事件处理
     */
    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        switch (event.eventType) {
            case XSNetWorkStateReceiver.EVENT_NETWORK_BACK:
                reloadWebView();
                break;
            case 50000100:
                LogUtils.error("支付成功：重新加載 " + url);
                reloadWebView();
                break;
            case 60000100:
                if (webView != null && (url.contains("homework") || url.contains("homerecord"))) {
                    url = H5UrlBuilder.buildUrl(0);
                    webView.loadUrl(url);
                }
                break;
            default:
                break;
        }
    }

    private void openExamModule(String paperId, String submitId, String schoolpaperName) {
        // onLost runs when no route matches the exam module, and shows a toast instead of
        // navigating.
        ModuleRouter.getInstance().openExam(getActivity(), paperId, submitId, schoolpaperName, true, new NavigationCallback() {
            @Override
            public void onLost(Postcard postcard) {
                super.onLost(postcard);
                ToastUtils.showShort("未安装模考模块");
            }
        });
    }

    private void openExamDetail(String resultId) {
        ModuleRouter.getInstance().openExamResult(getActivity(), resultId, true, new NavigationCallback() {
            @Override
            public void onLost(Postcard postcard) {
                super.onLost(postcard);
                ToastUtils.showShort("未安装模考模块");
            }
        });
    }


    @Override
    public void downloadFilesFailed(int errorCode, String errorMsg, FileDownloadEntity entity) {
        LogUtils.debug("downloadFilesFailed code: " + errorCode + "  message: " + errorMsg + "  entity: " + entity);
    }

    @Override
    public void downloadFilesSuccess(final FileDownloadEntity entity) {
        LogUtils.debug("downloadFilesSuccess entity: " + entity);
        if (!isActivityAlive()) {
            return;
        }
        if ("-AC32DS43_00000".equals(entity.fileTag)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        audioPlayer.play(true, entity.filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17 on, so older devices check only that the
     * fragment is attached.
     */
    protected boolean isActivityAlive() {
        FragmentActivity activity = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity != null && !activity.isDestroyed();
        }
        return activity != null;
    }

    /**
     * Set true only by startDownload and cleared whenever a single-audio download or playlist
     * starts. downloadCompleted reads it to decide whether to replay the recording callback.
     */
    boolean reloadPending = false;

    @Override
    public void downloadCompleted(final ArrayList<FileDownloadEntity> entities) {
        if (!isActivityAlive()) {
            return;
        }
        loadingProgressDialog.dismiss();
        LogUtils.debug("downloadCompleted entities: " + entities);
        if (entities != null && entities.size() > 0 && !"-AC32DS43_00000".equals(entities.get(0).fileTag)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (reloadPending) {
                            webView.loadUrl("javascript:" + jsCallback + "(" + JSONObject.quote(h5Param) + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onPlaybackStart() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onPlaybackComplete() {
    }


    @Override
    public void onDurationReady(final long duration) {
        UIThreadUtil.ensureRunOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = "{\"duration\":" + duration + "}";
                    webView.loadUrl("javascript:" + durationCallback + "(" + json + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPlaybackError() {
    }

    @Override
    public void onResultReceived(final JSONObject result) {
        resetRetryCount();
        postResultToUi(result);
    }

    /**
     * Clears the watchdog and sends the result JSON text, unquoted, as the page's result field.
     * Nothing is posted once mActivity is null.
     */
    private void postResultToUi(final JSONObject result) {
        //评测完成
        if (mActivity != null) {
            UIThreadUtil.ensureRunOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        timeoutHandler.removeMessages(101);
                        LogUtils.error("callBackGetResult:" + resultCallback);
                        notifyResult(1, result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onPairResult(String voiceResource, String voiceMap) {
    }

    @Override
    public void onEvaluateDone() {
    }


    /**
     * These three helpers allow at most one retry: the count is 0 before the first retry and 1
     * after it.
     */
    public void resetRetryCount() {
        retryCount = 0;
    }

    public boolean isFirstAttempt() {
        return retryCount == 0;
    }

    public void incrementRetryCount() {
        retryCount++;
    }


    @Override
    public void onSpeechError(final SpeechError error) {
        if (mActivity != null) {
            UIThreadUtil.ensureRunOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        timeoutHandler.removeMessages(101);
                        int errorCode = error.getErrorCode();
                        switch (errorCode) {
                            case 0:
                                //没有错误
                                break;
                            default:
                                if (XSSoundErrorUtils.dealSSoundError(errorCode,
                                        XSSoundErrorUtils.RecordPermissionErrorAction.create(getActivity()))) {
                                    notifyResult(1, "");
                                } else {
                                    if (isFirstAttempt()) {
                                        if (XSNetUtils.isNetAvailable()) {
                                            //重试一次
                                            incrementRetryCount();
                                            if (speechEvaluator != null) {
                                                speechEvaluator.restart();
                                                timeoutHandler.sendEmptyMessageDelayed(101, 5200);
                                            }
                                        } else {
                                            notifyResult(1, "");
                                            resetRetryCount();
                                            DialogUtil.showNetworkError(getActivity());
                                        }
                                    } else {
                                        notifyResult(1, "");
                                        resetRetryCount();
                                        showEvaluateFailedDialog();
                                    }

                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 显示评测失败弹窗
     */
    final void showEvaluateFailedDialog() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        DialogUtil
                .createErrorDialog(activity)
                .setTitle("评测失败,请稍后重试")
                .setPositiveText(R.string.txt_common_ok)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Watchdog for evaluation. Message 101 cancels the evaluator. With a network, the first
     * timeout restarts it and arms another 5200 ms wait, and the second reports failure with a
     * dialog. With no network, it reports failure and shows the network dialog. Every message is
     * consumed.
     */
    protected Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                if (null != speechEvaluator) {
                    speechEvaluator.cancel();
                    if (XSNetUtils.isNetAvailable()) {
                        if (isFirstAttempt()) {
                            incrementRetryCount();
                            speechEvaluator.restart();
                            timeoutHandler.sendEmptyMessageDelayed(101, 5200);
                        } else {
                            resetRetryCount();
                            notifyResult(1, "");
                            showEvaluateFailedDialog();
                        }
                    } else {
                        resetRetryCount();
                        notifyResult(1, "");
                        DialogUtil.showNetworkError(getActivity());
                    }
                }
            }
            return true;
        }
    });

    /**
     * result is inserted raw, so it must already be a JSON value; empty becomes 0. Example:
     * notifyResult(1, "") sends {"isSuccess":1,"result":0}. Nothing is sent while resultCallback
     * is empty or there is no WebView.
     */
    private void notifyResult(int isSuccess, String result) {
        result = TextUtils.isEmpty(result) ? "0" : result;
        final String json = String.format(Locale.getDefault(), "{\"isSuccess\":%d,\"result\":%s}", isSuccess, result);
        if (!TextUtils.isEmpty(resultCallback) && null != webView) {
            webView.loadUrl("javascript:" + resultCallback + "(" + json + ")");
            LogUtils.error("onResultjavascript:" + resultCallback + "(" + json + ")");
        }
    }

    @Override
    public void onReservedEvent() {
    }

    @Override
    public void onReservedNotice() {
    }
}

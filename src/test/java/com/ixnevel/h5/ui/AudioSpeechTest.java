/*
 * Tests the bridge's audio playback, file download and speech-evaluation calls against the
 * homework page of a home. setUp provides user 5 on Wi-Fi, a loopback server that answers every
 * file under /files/ with the same bytes, a running download service and enough storage. The
 * bridge reports back by loading a javascript: callback URL into the page's WebView, which the
 * tests read through HomeWorkPageTest.loaded.
 */
package com.ixnevel.h5.ui;

import static com.galnerex.edu21.TestSupport.*;
import static com.ixnevel.h5.ui.HomeWorkPageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import com.example.ui.widget.dialog.LoadingDialog;
import com.galnerex.edu21.R;
import com.ixnevel.h5.manager.WebNativeBridge;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;
import com.xs.utils.AiUtil;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AudioSpeechTest {
    private final WebNativeBridge bridge = WebNativeBridge.getInstance();
    private HttpServer server;
    private HomeWorkFragment page;

    @Before
    public void setUp() throws Exception {
        user("5");
        network(ConnectivityManager.TYPE_WIFI);
        // "h5_url" is not the update key, so the setting gets the server base with a trailing
        // slash, and url() builds file addresses under /files/.
        server = serve("h5_url", "/files/", 200, "ID3-audio".getBytes());
        // The download service is created and started by hand, so downloads have a running
        // service.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        // 60000 of 100000 blocks are free; the storage test later lowers this to 10 to simulate a
        // full disk.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 60000, 60000);
        page = page(home().get(), "homework");
    }

    @After
    public void tearDown() {
        server.stop(0);
        closeAll();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    private static void media(String path, int duration) {
        // Registers the duration, in ms, that a MediaPlayer reports for this path, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private void play(String tokenId, String type, String name) {
        // The JSON is built by hand, so the values passed in must not contain quotes.
        bridge.playAudio("{\"callBack\":\"dur\",\"tokenId\":\"" + tokenId + "\",\"type\":\"" + type
            + "\",\"url\":\"" + url(name) + "\"}");
    }

    @Test
    public void playsCachedDownloadedAndRecordedAudio() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener collects every player created, so the first one can be checked after it is
        // stopped.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File cached = new File(page.audioDir, "a.mp3");
        Files.write(cached.toPath(), new byte[]{1});
        media(cached.getPath(), 1200);
        // a.mp3 already exists in audioDir, so it plays without a download and its 1200 ms
        // duration is reported at once.
        play("-1", "2", "a.mp3");
        assertEquals("javascript:dur({\"duration\":1200})", loaded(page));
        bridge.audioStop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // b.mp3 is not cached; its media info is registered at the path it will be downloaded to,
        // and the callback only arrives after the download.
        media(page.audioDir + "/b.mp3", 900);
        play("0", "1", "b.mp3");
        idleUntil(() -> "javascript:dur({\"duration\":900})".equals(loaded(page)));
        assertEquals("ID3-audio", new String(Files.readAllBytes(new File(page.audioDir, "b.mp3").toPath())));

        // With tokenId 77, the file record/77.wav is played instead of the URL, so the 500 ms of
        // the recording are reported.
        File recording = new File(AiUtil.externalFilesDir(page.getActivity()) + "/record/77.wav");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[]{1});
        media(recording.getPath(), 500);
        play("77", "2", "a.mp3");
        assertEquals("javascript:dur({\"duration\":500})", loaded(page));
    }

    private void recordStart() {
        bridge.recordStart("{\"h5Param\":\"p1\",\"callBack\":\"go\",\"url\":[\"" + url("c.mp3") + "\"]}");
    }

    @Test
    public void recordStartChecksFilesNetworkStorageAndWifi() throws Exception {
        // Offline, recordStart only shows the no-network toast.
        network(-1);
        recordStart();
        assertEquals(page.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_MOBILE);
        // Only 10 of 100000 blocks are free, so confirming the dialog deletes the old files in
        // audioDir.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 10, 10);
        File stale = new File(page.audioDir, "old.mp3");
        Files.write(stale.toPath(), new byte[]{1});
        recordStart();
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(stale.exists());

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 60000, 60000);
        // On mobile data with enough space, the app asks before downloading; confirming shows a
        // loading dialog, which closes once the file has arrived and the callback receives
        // h5Param.
        recordStart();
        assertEquals("是否使用流量继续下载？", String.valueOf(shadowOf(dialog()).getMessage()));
        click(DialogInterface.BUTTON_POSITIVE);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        idleUntil(() -> "javascript:go(\"p1\")".equals(loaded(page)));
        assertFalse(loading.isShowing());

        // The page is blanked and c.mp3 now exists, so the next start calls back at once with no
        // dialog and no download.
        page.webView.loadUrl("about:blank");
        recordStart();
        assertEquals("javascript:go(\"p1\")", loaded(page));
    }

    private void evaluate(String refText) {
        bridge.evaluateStart("{\"refText\":\"" + refText + "\",\"coreType\":\"sent\",\"callBack\":\"res\"}");
    }

    /**
     * The callback that evaluation sends when it fails.
     */
    private static final String FAILED = "javascript:res({\"isSuccess\":1,\"result\":0})";

    @Test
    public void evaluationResultRetriesAndErrors() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try { Thread.sleep(10); } catch (InterruptedException e) { return 0; }
                // Every read waits 10 ms and fills the buffer with byte 7, so each 16-bit sample
                // is 0x0707, which is the peak checked below.
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        evaluate("hello");
        // Records for about 200 ms before stopping.
        Thread.sleep(200);
        bridge.recordStop();
        idleUntil(() -> String.valueOf(loaded(page)).startsWith("javascript:res({\"isSuccess\":1,\"result\":{"));
        String json = loaded(page);
        // Cuts the JSON object out between "result": (9 characters) and the closing "})" of the
        // call.
        JSONObject result = new JSONObject(json.substring(json.indexOf("\"result\":") + 9, json.length() - 2));
        assertEquals("hello", result.getString("refText"));
        assertTrue(result.getLong("duration") > 0 && result.getInt("peak") == 0x707);
        // A WAV header is 44 bytes, so a longer file proves that samples were written.
        assertTrue(new File(AiUtil.externalFilesDir(app()) + "/record/" + result.getString("tokenId") + ".wav").length() > 44);

        evaluate("hello");
        bridge.recordCancel();
        assertFalse(page.speechEvaluator.isRecording());

        evaluate("hello");
        // With the page's listener removed, the stop gets no answer: after 5.2 s the evaluator is
        // still recording, and after another 5.2 s the page gives up with the failure dialog and
        // the FAILED callback.
        page.speechEvaluator.removeListener(page);
        bridge.recordStop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        assertTrue(page.speechEvaluator.isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        assertEquals("评测失败,请稍后重试", String.valueOf(shadowOf(dialog()).getTitle()));
        assertEquals(FAILED, loaded(page));

        page.speechEvaluator.addStateListener(page);
        ShadowAlertDialog.reset();
        // An empty refText makes evaluation fail; the loop waits up to 10 s (2000 x 5 ms) for a
        // background thread to post to the looper, then runs that one task, which counts the first
        // retry.
        evaluate("");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && looper.isIdle(); i++) {
            Thread.sleep(5);
        }
        looper.runOneTask();
        assertEquals(1, page.retryCount);
        idleUntil(() -> dialog() != null);
        assertEquals("评测失败,请稍后重试", String.valueOf(shadowOf(dialog()).getTitle()));
    }

    @Test
    public void evaluationPermissionAndNetworkErrors() throws Exception {
        // Without RECORD_AUDIO, evaluation shows the permission dialog and reports FAILED.
        evaluate("hello");
        idleUntil(() -> dialog() != null);
        assertEquals(page.getString(R.string.txt_record_permission), String.valueOf(shadowOf(dialog()).getMessage()));
        assertEquals(FAILED, loaded(page));

        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        evaluate("hello");
        page.speechEvaluator.removeListener(page);
        bridge.recordStop();
        // Going offline while the stop is unanswered makes the 5.2 s wait end with the no-network
        // message.
        network(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        assertEquals(page.getString(R.string.no_net), String.valueOf(shadowOf(dialog()).getMessage()));
    }
}

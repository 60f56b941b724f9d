/*
 * Each start cancels any current session and runs a new Session on a "speech-record" thread, while
 * init calls onReady at once on the caller's thread. Stop and cancel only clear flags that the
 * recording loop polls, so the result, error and onDone arrive later on that thread. A cancelled
 * session reports none of these. An unopened microphone and I/O or JSON errors are all reported as
 * RECORD_PERMISSION. The 44-byte WAV header is written last, once the data length is known.
 */
package com.speech;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.xs.utils.AiUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the speech-evaluation SDK (see README). It records 16 kHz mono PCM from the
 * microphone to externalFilesDir/record/tokenId.wav (60 s at most) and, when stopped, answers a
 * result computed from that recording and the reference text: tokenId, refText, coreType,
 * duration (ms) and peak (largest sample, 0 to 32767). It does not score.
 */
public class SpeechEngine {
    private static final int SAMPLE_RATE = 16000;
    private static final int MAX_BYTES = SAMPLE_RATE * 2 * 60;

    public interface Callback {
        void onReady();

        void onResult(JSONObject result);

        void onError(SpeechError error);

        void onDone();
    }

    private final Context context;
    private final Callback callback;
    private volatile Session current;

    public SpeechEngine(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void init() {
        callback.onReady();
    }

    public boolean isRecording() {
        Session session = current;
        return session != null && session.recording;
    }

    /** Records and evaluates on its own thread; a cancelled session reports nothing. */
    public void start(String refText, String coreType) {
        cancel();
        current = new Session(refText, coreType);
        new Thread(current, "speech-record").start();
    }

    /** Ends the recording; the result follows. */
    public void stop() {
        Session session = current;
        if (session != null) {
            session.recording = false;
        }
    }

    /** Ends the recording without a result. */
    public void cancel() {
        Session session = current;
        if (session != null) {
            session.cancelled = true;
            session.recording = false;
        }
    }

    private class Session implements Runnable {
        final String refText;
        final String coreType;
        volatile boolean recording = true;
        volatile boolean cancelled;

        Session(String refText, String coreType) {
            this.refText = refText;
            this.coreType = coreType;
        }

        @Override
        public void run() {
            try {
                if (refText == null || refText.trim().isEmpty()) {
                    fail(SpeechError.NO_REF_TEXT, "empty refText");
                    return;
                }
                if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    fail(SpeechError.RECORD_PERMISSION, "no record permission");
                    return;
                }
                String tokenId = String.valueOf(System.currentTimeMillis());
                File wav = new File(AiUtil.externalFilesDir(context) + "/record/" + tokenId + ".wav");
                wav.getParentFile().mkdirs();
                JSONObject result = record(this, wav);
                if (result == null) {
                    fail(SpeechError.RECORD_PERMISSION, "microphone unavailable");
                } else if (!cancelled) {
                    callback.onResult(result.put("tokenId", tokenId).put("refText", refText).put("coreType", coreType));
                }
            } catch (IOException | JSONException e) {
                fail(SpeechError.RECORD_PERMISSION, e.toString());
            } finally {
                recording = false;
                if (!cancelled) {
                    callback.onDone();
                }
            }
        }

        private void fail(int code, String message) {
            if (!cancelled) {
                callback.onError(new SpeechError(code, message));
            }
        }
    }

    /** null when the microphone can't be opened. */
    private static JSONObject record(Session session, File wav) throws IOException, JSONException {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return null;
        }
        byte[] buffer = new byte[bufferSize];
        int total = 0;
        int peak = 0;
        try (RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            record.startRecording();
            while (session.recording && total < MAX_BYTES) {
                int n = record.read(buffer, 0, Math.min(buffer.length, MAX_BYTES - total));
                if (n < 0) {
                    throw new IOException("read error " + n);
                }
                for (int i = 0; i + 1 < n; i += 2) {
                    peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
                }
                out.write(buffer, 0, n);
                total += n;
            }
            record.stop();
            out.seek(0);
            out.write(wavHeader(total));
        } finally {
            record.release();
        }
        return new JSONObject().put("duration", total * 1000L / (SAMPLE_RATE * 2)).put("peak", peak);
    }

    private static byte[] wavHeader(int dataBytes) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes())
            .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
            .put("data".getBytes()).putInt(dataBytes);
        return header.array();
    }
}

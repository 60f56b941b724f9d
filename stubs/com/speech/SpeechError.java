package com.speech;

/** Stand-in for the speech-evaluation SDK (see README): an engine error. */
public class SpeechError {
    /** The microphone can't be used: the record permission is missing. */
    public static final int RECORD_PERMISSION = 70001;
    /** Nothing to evaluate: the reference text is empty. */
    public static final int NO_REF_TEXT = 70002;

    private final int errorCode;
    private final String message;

    public SpeechError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return errorCode + " " + message;
    }
}

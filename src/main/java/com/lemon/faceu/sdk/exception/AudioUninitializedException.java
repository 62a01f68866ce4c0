package com.lemon.faceu.sdk.exception;

/**
 * The audio recorder could not be started (no microphone permission or no device). Not an
 * IOException: callers tell the two apart.
 */
public class AudioUninitializedException extends Exception {
    public AudioUninitializedException(String message) {
        super(message);
    }
}

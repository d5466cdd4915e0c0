/*
 * REPLACEMENT for the Twilio Conversations SDK's ProgressListener (not served here): the upload
 * of a message's media, on the main thread (bytes read so far; the media sid at the end).
 */
package com.twilio.conversations;

public interface ProgressListener {
    void onStarted();

    void onProgress(long bytes);

    void onCompleted(String mediaSid);
}

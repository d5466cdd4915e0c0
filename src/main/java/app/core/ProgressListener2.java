/*
 * Receives progress values, a status text with a value, and completion.
 */
package app.core;

public interface ProgressListener2 {
    void onDone(int value);

    void onProgress(int value);

    void onStatus(String status, int value);
}

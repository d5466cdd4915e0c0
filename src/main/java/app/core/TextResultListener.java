/*
 * One-method callback that receives a single String result.
 */
package app.core;

public interface TextResultListener {
    void onText(String text);
}

/*
 * Callback that receives a selection as an integer.
 */
package app.core;

/**
 * Selection listener.
 */
public interface SelectionListener {
    void onSelected(int selection);
}

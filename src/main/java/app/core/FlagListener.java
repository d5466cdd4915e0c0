/*
 * Callback told that an integer flag was switched on or off.
 */
package app.core;

public interface FlagListener {
    void onFlagChanged(int flag, boolean enabled);
}

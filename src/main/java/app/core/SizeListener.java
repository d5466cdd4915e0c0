package app.core;

/**
 * Size changed listener.
 */
public interface SizeListener {
    /**
     * Receives the new width and height as the caller reports them.
     */
    void onSizeChanged(int width, int height);
}

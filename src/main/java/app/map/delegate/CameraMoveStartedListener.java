package app.map.delegate;

import android.os.IInterface;

/**
 * The library's camera-move-started listener interface; CameraMoveStartedListenerStub receives its calls.
 */
public interface CameraMoveStartedListener extends IInterface {
}

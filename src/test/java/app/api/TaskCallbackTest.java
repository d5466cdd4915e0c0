/*
 * Builds three callbacks that each override a different failure method. It calls a different
 * failure method on each one and checks that the same ApiError reaches the overriding method.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network client reports failures through onError; callbacks override onError, onFailure or
 * onScoreFailed, and each must get the error whichever name the caller used.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCallbackTest {
    @Test
    public void aFailureReachesTheMethodThatTheCallbackOverrides() {
        // One slot per callback, written from inside the anonymous classes; a slot left null fails
        // its assertion.
        final ApiError[] got = new ApiError[3];
        TaskCallback<Object> onFailure = new TaskCallback<Object>() {
            public void onSuccess(Object result) { }
            public void onFailure(ApiError error) { got[0] = error; }
        };
        TaskCallback<Object> onError = new TaskCallback<Object>() {
            public void onSuccess(Object result) { }
            public void onError(ApiError error) { got[1] = error; }
        };
        TaskCallback<Object> onScore = new TaskCallback<Object>() {
            public void onSuccess(Object result) { }
            public void onScoreFailed(ApiError error) { got[2] = error; }
        };
        ApiError error = new ApiError(401, "Unauthorized");
        // Each call uses a name the callback did not override, so the error reaches got only if
        // TaskCallback forwards between onFailure, onError and onScoreFailed.
        onFailure.onError(error);
        onError.onFailure(error);
        onScore.onError(error);
        assertEquals(error, got[0]);
        assertEquals(error, got[1]);
        assertEquals(error, got[2]);
        // Also confirms that statusCode holds the code passed to the ApiError constructor.
        assertEquals(401, got[0].statusCode);
    }
}

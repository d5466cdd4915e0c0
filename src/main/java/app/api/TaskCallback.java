package app.api;

/**
 * The answer to one asynchronous call to the backend: onSuccess with the parsed body, or one
 * failure with an ApiError.
 *
 * <p>The failure goes by three names across the app (onError, which the network client calls,
 * onFailure and onScoreFailed). Each defaults to the next (onError, then onFailure, then
 * onScoreFailed, then onError again), so whichever name a caller uses reaches the one that an
 * implementation overrides. An implementation must override at least one of them.
 */
public interface TaskCallback<T> {
    void onSuccess(T result);

    default void onError(ApiError error) {
        onFailure(error);
    }

    default void onFailure(ApiError error) {
        onScoreFailed(error);
    }

    default void onScoreFailed(ApiError error) {
        onError(error);
    }
}

package app.journey;

/**
 * Forwards the result of the collection creation to the lookup's callback.
 */
public final class FencesResultAdapter implements JourneyManager.ResultCallback {

    public final CollectionLookupHandler handler;

    public FencesResultAdapter(final CollectionLookupHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(final boolean successful) {
        // The creation result goes to the lookup's callback, which must be non-null.
        handler.callback.onResult(successful);
    }
}

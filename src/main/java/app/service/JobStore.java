package app.service;

/**
 * What ServiceFactory.getService hands out: one of the app's services, looked up by number. The
 * caller casts it to the service it asked for.
 */
public interface JobStore {
}

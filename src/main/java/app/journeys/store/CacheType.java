/*
 * Lists the cache groups a stored journey row can belong to.
 */
package app.journeys.store;

public enum CacheType {
    __main_cache__,
    __single_cache__
}

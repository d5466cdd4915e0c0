package com.mivaren.context;

/**
 * Receives the result of a query, or OnFail with an error code (4 when no engine is running, see
 * EngineManager) and a message.
 */
public interface QueryHandler<T> {
    void Result(T result);

    void OnFail(int code, String msg);
}

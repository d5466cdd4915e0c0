package com.mivaren.context;

/**
 * Receives the outcome of an operation that returns no value: OnSuccess, or OnFail with an error
 * code (4 when no engine is running, see EngineManager) and a message.
 */
public interface CompletionListener {
    void OnSuccess();

    void OnFail(int code, String msg);
}

package com.mivaren.context;

/**
 * Receives every Diag log line, registered through Diag.RegisterListener.
 */
public interface LogLstnr {
    void OnLog(char level, String tag, String msg);
}

package com.mivaren.context;

/** Callback interface used when querying Context for a count */
public interface QueryHandlerCount
{
    /**
     * Receives the resulting count; OnFail carries a status code and a description.
     */
    void Result(int aCount);
    void OnFail(int statusCode, String what);
}

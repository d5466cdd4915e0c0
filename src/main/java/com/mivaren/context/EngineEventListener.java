package com.mivaren.context;

/**
 * Listener for engine events; the int is mapped to a type by EngineEvent.getType.
 */
public interface EngineEventListener {
    void OnEvent(int nativeType);
}

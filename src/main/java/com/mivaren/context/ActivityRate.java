package com.mivaren.context;

/**
 * Rate at which the engine samples while detecting trips. The ordinal is what goes to the engine
 * (ActivityManager.SetActivityRate), so the order is part of the contract.
 */
public enum ActivityRate {
    LOW,
    MEDIUM,
    HIGH
}

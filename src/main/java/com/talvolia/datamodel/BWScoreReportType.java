package com.talvolia.datamodel;

/**
 * Where a score report comes from: the engine's own scores, the backend's accuscore report, or
 * the engine's Lafarge IVMS scores. Sets the score range and the names of the sub scores.
 */
public enum BWScoreReportType {
    DEFAULT,
    ACCUSCORE,
    LAFARGE
}

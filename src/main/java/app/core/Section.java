/*
 * Names the app's sections, with UNDEFINED for no section.
 */
package app.core;

public enum Section {
    UNDEFINED,
    JOBLOGS,
    MESSAGES,
    SCORE,
    JOBS,
    TRIPS,
    STATUS,
    COLLECTOR,
    SETTINGS
}

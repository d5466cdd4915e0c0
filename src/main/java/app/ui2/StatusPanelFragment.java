package app.ui2;

import fragments.SpacerFactory;

/**
 * Heads the rebuilt row list of the Status and Collector screens: the band that parts the rows
 * from the schedule pager above them. Each rebuild adds a new one after clearing the list.
 */
public class StatusPanelFragment extends SpacerFactory {
}

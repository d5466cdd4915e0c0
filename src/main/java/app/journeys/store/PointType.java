/*
 * Kinds of journey point, each paired with a fixed integer value.
 */
package app.journeys.store;

public enum PointType {
    __step_start__(0),
    __step_stop__(1),
    __step_end__(2),
    __route__(3);

    final int value;

    PointType(final int value) {
        this.value = value;
    }

}

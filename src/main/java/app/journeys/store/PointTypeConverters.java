package app.journeys.store;

/**
 * Stores a PointType in the type column as its fixed number, so the point SQL's literal 3 means
 * __route__. null stays null both ways, and a number no type has reads as null.
 */
public final class PointTypeConverters {

    public Integer pointTypeToInt(final PointType type) {
        return type == null ? null : type.value;
    }

    public PointType intToPointType(final Integer value) {
        if (value == null) {
            return null;
        }
        for (final PointType type : PointType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

}

package com.talvolia.datamodel;

import com.mivaren.context.Point;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A trip's route points, stored as one JSON column; its own class so Gson reads it back with its
 * element type.
 */
public class PointList extends ArrayList<Point> {

    public PointList() {
    }

    public PointList(Collection<Point> points) {
        super(points);
    }
}

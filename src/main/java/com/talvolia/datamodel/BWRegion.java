package com.talvolia.datamodel;

import com.mivaren.context.Region;

/**
 * A country region of the vehicle catalogue (id such as "US", and its label). The default one is
 * stored as the pref keyDefaultRegion.
 */
public class BWRegion {
    private String id;
    private String label;

    public BWRegion(Region region) {
        id = region.Id();
        label = region.Label();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}

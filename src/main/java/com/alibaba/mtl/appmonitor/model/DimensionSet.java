package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the dimensions a monitor point takes. A bean, so it is stored as JSON.
 */
public class DimensionSet {

    private List<String> dimensions = new ArrayList<String>();

    public List<String> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<String> dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * Values are valid when they give a value for every dimension.
     */
    public boolean valid(DimensionValueSet values) {
        if (values == null || values.map == null) {
            return dimensions.isEmpty();
        }
        return values.map.keySet().containsAll(dimensions);
    }
}

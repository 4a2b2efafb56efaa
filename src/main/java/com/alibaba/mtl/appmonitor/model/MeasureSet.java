package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The measures a monitor point takes. A bean, so it is stored as JSON.
 */
public class MeasureSet {

    private List<Measure> measures = new ArrayList<Measure>();

    public List<Measure> getMeasures() {
        return measures;
    }

    public void setMeasures(List<Measure> measures) {
        this.measures = measures;
    }

    /**
     * Values are valid when each of them names one of the measures (case ignored).
     */
    public boolean valid(MeasureValueSet values) {
        if (values == null) {
            return false;
        }
        for (String name : values.getMeasures().keySet()) {
            boolean found = false;
            for (Measure measure : measures) {
                found |= name.equalsIgnoreCase(measure.getName());
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}

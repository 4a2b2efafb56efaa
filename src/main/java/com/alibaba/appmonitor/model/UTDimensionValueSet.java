/*
 * Dimension value set that can read an event id from its value map; its pool hooks pass straight
 * to the parent.
 */
package com.alibaba.appmonitor.model;

import com.alibaba.analytics.core.model.LogField;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;

import java.util.HashSet;
import java.util.Set;

public class UTDimensionValueSet extends DimensionValueSet {

    /**
     * Fixed set holding the page field, arg1 to arg3 and args.
     */
    private static final Set<LogField>logFields = new HashSet<LogField>() {

            private static final long serialVersionUID = 1L;

            {
                this.add(LogField.PAGE);
                this.add(LogField.ARG1);
                this.add(LogField.ARG2);
                this.add(LogField.ARG3);
                this.add(LogField.ARGS);
            }
    };

    /**
     * Reads the EVENTID entry and parses it as an integer. A missing map, a missing entry or
     * non-numeric text all give 0, so "abc" yields 0.
     */
    public Integer getEventId() {
        if (map == null) {
            return 0;
        }
        String eventIdStr = map.get(LogField.EVENTID.toString());
        if (eventIdStr != null) {
            try {
                return Integer.parseInt(eventIdStr);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
	public void recycle() {
        super.recycle();
    }

    @Override
	public void init(Object... args) {
        super.init(args);
    }
}

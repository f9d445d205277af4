// Stands in for Google Fit (com.google.android.gms.fitness, play-services-fitness), which no registry
// here serves: only the classes and members the app calls.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {

    private final DataSource dataSource;
    private final Map<Field, Value> values = new HashMap<>();
    private long startTimeNanos;
    private long endTimeNanos;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        startTimeNanos = 0;
        endTimeNanos = timeUnit.toNanos(timestamp);
        return this;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        startTimeNanos = timeUnit.toNanos(startTime);
        endTimeNanos = timeUnit.toNanos(endTime);
        return this;
    }

    /**
     * Any field gets a value here; Google Fit throws IllegalArgumentException for one not in the
     * point's data type.
     */
    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            value = new Value();
            values.put(field, value);
        }
        return value;
    }
}

// Stands in for Google Fit (com.google.android.gms.fitness, play-services-fitness), which no registry
// here serves: only the classes and members the app calls.
package com.google.android.gms.fitness.data;

/**
 * DataType here compares by identity, unlike Google Fit, whose equals compares name and fields, so
 * TYPE_STEP_COUNT_DELTA and AGGREGATE_STEP_COUNT_DELTA, which share a name, are unequal here.
 */
public class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", "activity");
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", "activity");
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", "heart_rate");
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = new DataType("com.google.heart_rate.summary", "heart_rate");
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", "activity");
    public static final DataType AGGREGATE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", "activity");
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", "location");
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("com.google.distance.delta", "location");
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", "body");
    public static final DataType AGGREGATE_WEIGHT_SUMMARY = new DataType("com.google.weight.summary", "body");
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", "activity");
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("com.google.activity.summary", "activity");

    private final String name;
    private final String scopeCategory;

    private DataType(String name, String scopeCategory) {
        this.name = name;
        this.scopeCategory = scopeCategory;
    }

    /** Stand-in only: the category of the type's OAuth scope (activity, body, heart_rate, location). */
    public String getScopeCategory() {
        return scopeCategory;
    }

    public String getName() {
        return name;
    }
}

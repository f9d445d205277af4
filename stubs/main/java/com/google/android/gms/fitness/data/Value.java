// Stands in for Google Fit (com.google.android.gms.fitness, play-services-fitness), which no registry
// here serves: only the classes and members the app calls.
package com.google.android.gms.fitness.data;

public class Value {

    private float floatValue;
    private int intValue;
    private String activity;

    public void setFloat(float value) {
        floatValue = value;
    }

    public void setInt(int value) {
        intValue = value;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}

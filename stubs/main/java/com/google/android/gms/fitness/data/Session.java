// Stands in for Google Fit (com.google.android.gms.fitness, play-services-fitness), which no registry
// here serves: only the classes and members the app calls.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {

    private final String name;
    private final String description;
    private final String activity;
    private final long startTimeMillis;
    private final long endTimeMillis;

    private Session(Builder builder) {
        name = builder.name;
        description = builder.description;
        activity = builder.activity;
        startTimeMillis = builder.startTimeMillis;
        endTimeMillis = builder.endTimeMillis;
    }

    public static class Builder {
        private String name;
        private String description;
        private String activity;
        private long startTimeMillis;
        private long endTimeMillis;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            startTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            endTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        /**
         * Builds without checks, unlike Google Fit, whose build throws IllegalStateException when
         * no start time was set or the end time comes before it.
         */
        public Session build() {
            return new Session(this);
        }
    }
}

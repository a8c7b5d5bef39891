// Stand-in for Google Fit's DataSource: where a data set comes from.
package com.google.android.gms.fitness.data;

public class DataSource {
    private final String appPackageName, streamName;
    private final DataType dataType;
    private final int type;

    private DataSource(Builder b) {
        appPackageName = b.appPackageName;
        streamName = b.streamName;
        dataType = b.dataType;
        type = b.type;
    }

    public static class Builder {
        private String appPackageName, streamName;
        private DataType dataType;
        private int type;

        public Builder setAppPackageName(String name) { appPackageName = name; return this; }

        public Builder setStreamName(String name) { streamName = name; return this; }

        public Builder setDataType(DataType dataType) { this.dataType = dataType; return this; }

        public Builder setType(int type) { this.type = type; return this; }

        public DataSource build() {
            // Builds without checks; the real builder requires a data type.
            return new DataSource(this);
        }
    }
}

/*
 * Stand-in for the maker's time-stamp parser: what a time-stamp token says.
 */
package com.valvotra.timestamp.bean.result;

public class TimestampInfo {

    private final String tsaName;
    private final long time;

    public TimestampInfo(String tsaName, long time) {
        this.tsaName = tsaName;
        this.time = time;
    }

    /** The TSA certificate's CN (or the token's TSA name). */
    public String getTsaName() {
        return tsaName;
    }

    /** The generation time, in ms. */
    public long getTime() {
        return time;
    }
}

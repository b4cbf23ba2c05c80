/*
 * Codes the query period as an int: 0 daily, 1 hourly.
 */
package com.ixvanix.bluetooth.command;

public enum QueryDataPeriod {
    DAILY(0),
    HOURLY(1);

    private final int value;

    QueryDataPeriod(final int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }

    static public QueryDataPeriod getQueryDataPeriod(int value) {
        // Indexes by ordinal; other codes throw.
        return QueryDataPeriod.values()[value];
    }
}

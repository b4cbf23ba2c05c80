/*
 * Codes the query data kind as 0 to 3, with 0 as UNKNOWN; lookup by any other code throws.
 */
package com.ixvanix.bluetooth.command;

public enum QueryDataType {
    UNKNOWN(0),
    DAILY_ENERGE(1),
    HOURLY_ENERGE(2),
    HOURLY_MOVE(3);

    private final int value;

    QueryDataType(final int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }

    static public QueryDataType getSourceType(int value) {
        return QueryDataType.values()[value];
    }
}

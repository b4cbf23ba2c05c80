/*
 * Base for a query span. The constructor keeps the two dates, a subclass sets mPeriod and counts
 * the periods between them, and callers read all three through the getters.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.QueryDataPeriod;

import java.util.Date;

/**
 * A span of records to query, and the period its records are kept in.
 */
public abstract class TimeInterval {

    protected Date mStartDate;
    protected Date mEndDate;
    /**
     * The constructor leaves this null, so a subclass must assign it before getPeriod is read.
     */
    protected QueryDataPeriod mPeriod;

    public TimeInterval(Date startDate, Date endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
    }

    /** The number of periods in the span. */
    public abstract int getCount();

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public QueryDataPeriod getPeriod() {
        return mPeriod;
    }
}

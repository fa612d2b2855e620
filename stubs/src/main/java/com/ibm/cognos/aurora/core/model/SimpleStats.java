/* Stand-in for the Cognos model (not served by any registry): a plain in-memory model a caller builds and hands in. */
package com.ibm.cognos.aurora.core.model;

import com.ibm.cognos.aurora.api.model.IDataItemStats;
import com.ibm.cognos.aurora.api.model.value.IValue;

/** Column statistics: count of values, of nulls, of distinct values, rows in all, and min/max. */
public class SimpleStats implements IDataItemStats {
    private final long mCount;
    private final long mNullCount;
    private final long mDistinctCount;
    private final IValue mMin;
    private final IValue mMax;

    public SimpleStats(long count, long nullCount, long distinctCount, String min, String max) {
        mCount = count;
        mNullCount = nullCount;
        mDistinctCount = distinctCount;
        mMin = min == null ? null : new SimpleValue(min);
        mMax = max == null ? null : new SimpleValue(max);
    }

    @Override
    public float density() {
        return totalCount() == 0 ? 0f : (float)mCount / totalCount();
    }

    @Override
    public boolean isNullable() {
        return mNullCount > 0;
    }

    @Override
    public long nullCount() {
        return mNullCount;
    }

    @Override
    public long distinctCount() {
        return mDistinctCount;
    }

    @Override
    public long count() {
        return mCount;
    }

    @Override
    public long totalCount() {
        return mCount + mNullCount;
    }

    @Override
    public IValue maxValue() {
        return mMax;
    }

    @Override
    public IValue minValue() {
        return mMin;
    }
}

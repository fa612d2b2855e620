/* Stand-in for the Cognos model (not served by any registry): a plain in-memory model a caller builds and hands in. */
package com.ibm.cognos.aurora.core.model;

import com.ibm.cognos.aurora.api.model.IDataItem;
import com.ibm.cognos.aurora.api.model.IDataItemStats;
import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.cognos.aurora.api.query.data.IValueIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleDataItem implements IDataItem {
    private final String mName;
    private final String mDataType;
    private final IDataItemStats mStats;
    private final Map<String, IValue> mProperties = new HashMap<String, IValue>();
    private final List<String> mValues = new ArrayList<String>();

    public SimpleDataItem(String name, String dataType, IDataItemStats stats) {
        mName = name;
        mDataType = dataType;
        mStats = stats;
    }

    public SimpleDataItem setProperty(String name, String value) {
        mProperties.put(name, new SimpleValue(value));
        return this;
    }

    /** Sets the column's distinct values, in the order they are fetched. */
    public SimpleDataItem setValues(String... values) {
        mValues.clear();
        mValues.addAll(Arrays.asList(values));
        return this;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Object getDataType() {
        return mDataType;
    }

    @Override
    public IValue getProperty(String name) {
        return mProperties.get(name);
    }

    @Override
    public IDataItemStats getStats() {
        return mStats;
    }

    @Override
    public IValueIterator fetchUniqueValues(long maxValues) {
        final Iterator<String> values = mValues.subList(0, (int)Math.min(maxValues, mValues.size())).iterator();
        return new IValueIterator() {
            @Override
            public boolean hasNext() {
                return values.hasNext();
            }

            @Override
            public IValue next() {
                return new SimpleValue(values.next());
            }
        };
    }
}

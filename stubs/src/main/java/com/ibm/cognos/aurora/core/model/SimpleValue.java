/* Stand-in for the Cognos model (not served by any registry): a plain in-memory model a caller builds and hands in. */
package com.ibm.cognos.aurora.core.model;

import com.ibm.cognos.aurora.api.model.value.IValue;

public class SimpleValue implements IValue {
    private final String mValue;

    public SimpleValue(String value) {
        mValue = value;
    }

    @Override
    public boolean booleanValue() {
        return Boolean.parseBoolean(mValue) || "1".equals(mValue);
    }

    @Override
    public String stringValue() {
        return mValue;
    }

    @Override
    public String getFormattedValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}

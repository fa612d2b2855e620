/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.api.model;

import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.cognos.aurora.api.query.data.IValueIterator;

public interface IDataItem {
    String getName();

    Object getDataType();

    IValue getProperty(String name);

    IDataItemStats getStats();

    IValueIterator fetchUniqueValues(long maxValues);
}

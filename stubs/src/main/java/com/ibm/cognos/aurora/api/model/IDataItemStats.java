/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.api.model;

import com.ibm.cognos.aurora.api.model.value.IValue;

public interface IDataItemStats {
    float density();

    boolean isNullable();

    long nullCount();

    long distinctCount();

    long count();

    long totalCount();

    IValue maxValue();

    IValue minValue();
}

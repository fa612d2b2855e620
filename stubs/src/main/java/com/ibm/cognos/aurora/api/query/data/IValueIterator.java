/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.api.query.data;

import com.ibm.cognos.aurora.api.model.value.IValue;

public interface IValueIterator {
    boolean hasNext();

    IValue next();
}

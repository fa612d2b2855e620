/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.api.model;

public interface IDataContainer {
    String getName();

    String getType();

    Iterable<INode> getNodes();
}

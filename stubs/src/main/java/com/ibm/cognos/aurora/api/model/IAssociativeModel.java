/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.api.model;

public interface IAssociativeModel {
    Iterable<INode> getNodes();

    INode findNode(String id);

    IDataContainer getRootContainer();
}

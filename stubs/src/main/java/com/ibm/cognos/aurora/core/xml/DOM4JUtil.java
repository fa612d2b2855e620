/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.core.xml;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class DOM4JUtil {
    public static Document createDocument(String encoding) {
        Document document = DocumentHelper.createDocument();
        document.setXMLEncoding(encoding);
        return document;
    }
}

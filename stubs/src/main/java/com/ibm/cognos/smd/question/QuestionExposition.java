/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.smd.question;

import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** What a question's text was found to name: model nodes with their confidence, and intents. */
public class QuestionExposition {
    private final Map<INode, Float> mNodeConfidences = new LinkedHashMap<INode, Float>();
    private final List<IConcept> mIntents = new ArrayList<IConcept>();

    public QuestionExposition(Map<INode, Float> nodeConfidences, List<IConcept> intents) {
        mNodeConfidences.putAll(nodeConfidences);
        mIntents.addAll(intents);
    }

    public Set<INode> getNodes() {
        return mNodeConfidences.keySet();
    }

    /** 1 for a whole match, less for a partial one, 0 for a node the text does not name. */
    public float getNodeConfidence(INode node) {
        Float confidence = mNodeConfidences.get(node);
        return confidence == null ? 0f : confidence;
    }

    public List<IConcept> getOverallIntents() {
        return mIntents;
    }

    @Override
    public String toString() {
        return "QuestionExposition(nodes=" + mNodeConfidences + ", intents=" + mIntents + ")";
    }
}

/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.smd;

import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.smd.ISmartMetadata;
import com.ibm.cognos.aurora.api.smd.SmdReqContext;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.cognos.smd.question.QuestionExposition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Finds the model nodes and the intents that a search text names. */
public class SmartMetadataImpl implements ISmartMetadata {
    private final List<IConcept> mIntentConcepts = new ArrayList<IConcept>();

    /** @param intentConcepts the intent concepts a text may name, by their name or its words */
    public SmartMetadataImpl(List<? extends IConcept> intentConcepts) {
        mIntentConcepts.addAll(intentConcepts);
    }

    public QuestionExposition analyzeQuestion(IAssociativeModel model, SmdReqContext context, String questionText) {
        String text = questionText.toLowerCase(Locale.ROOT);
        Map<INode, Float> nodes = new LinkedHashMap<INode, Float>();
        for (INode node : model.getNodes()) {
            float confidence = matchConfidence(text, node.getLabel());
            if (confidence > 0f) {
                nodes.put(node, confidence);
            }
        }
        List<IConcept> intents = new ArrayList<IConcept>();
        for (IConcept intent : mIntentConcepts) {
            if (matchConfidence(text, intent.getName().replaceAll("([a-z])([A-Z])", "$1 $2")) > 0f) {
                intents.add(intent);
            }
        }
        return new QuestionExposition(nodes, intents);
    }

    /** 1 when the whole label is in the text, the share of its words found otherwise. */
    private static float matchConfidence(String text, String label) {
        if (label == null || label.isEmpty()) {
            return 0f;
        }
        String lower = label.toLowerCase(Locale.ROOT);
        if (text.contains(lower)) {
            return 1f;
        }
        String[] words = lower.split("[^\\p{L}\\p{N}]+");
        int found = 0;
        for (String word : words) {
            if (word.length() > 2 && text.contains(word)) {
                found++;
            }
        }
        return Math.min(0.9f, (float)found / words.length);
    }
}

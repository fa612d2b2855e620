/*
 * Reads rule definitions from an XML stream and turns them into configured rule instances keyed by
 * id. Parsing first collects a definition per rule element, then a second pass builds rules
 * through the factory: class definitions directly, reference definitions by following their chain
 * to a class and merging properties. Everything left after the id, class and ref attributes are
 * taken out becomes the rule's properties.
 */
package com.ibm.aurora.rare.core.rule.impl;

import com.ibm.aurora.rare.core.rule.IRule;
import com.ibm.aurora.rare.core.rule.IRulesLoader;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * XML rules loader loads rules from references XML resource.<br>
 * <rules>
 *   <rule id="ruleID1" class="com.example.ExampleRule"/>
 *   <rule id="ruleID2" ref="ruleID1" propNname1="propValue1"/>
 * </rules> 
 *
 */
public class XMLRulesLoader implements IRulesLoader {

	private static final String REFERANCE_ATTRIBUTE = "ref";
	private static final String CLASS_ATTRIBUTE = "class";
	private static final String ID_ATTRIBUTE = "id";
	private static final String RULE_ELEMENT = "rule";
	private static final String ROOT_ELEMENT = "rules";
	
	private final InputStream mInputStream;
	private final IRuleFactory mFactory;
	
	/**
	 * Creates new loader that reads XML from given stream.
	 * 
	 * @param stream
	 */
	public XMLRulesLoader(InputStream stream) {
		// With no factory given, the class attribute is treated as a fully qualified Java class
		// name.
		this(stream, new JavaRuleFactory());
	}
	
	/**
	 * Creates new loader that reads XML from given stream.
	 * 
	 * @param stream
	 * @param factory
	 */
	public XMLRulesLoader(InputStream stream, IRuleFactory factory) {
		mInputStream = stream;
		mFactory = factory;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.aurora.rare.core.rule.IRulesLoader#loadRules()
	 */
	@Override
	public Map<String, IRule<?>> loadRules() throws Exception {
		// Insertion order keeps the returned rules in document order.
		Map<String,IRule<?>> rules = new LinkedHashMap<String,IRule<?>>();
		if (mInputStream != null) {
			Map<String,RuleDef> rulesDef = new LinkedHashMap<String,RuleDef>();
			// extract rules definitions
			Element eRules = XMLHelperD4J.parseXMLStream(mInputStream);
			// A missing or differently named root element yields an empty map rather than an
			// error.
			if (eRules != null && eRules.getName().equals(ROOT_ELEMENT)) {
				Iterator<Element> childItr = eRules.elementIterator(RULE_ELEMENT);
				while (childItr.hasNext()) {
					Element eRule = childItr.next();
					RuleDef r = createRuleDef(eRule); 
					if (r != null) {
						// A later element with the same id replaces the earlier definition.
						rulesDef.put(r.mId, r);
					}
				}
				// convert definitions to rules
				convertRules(rules, rulesDef);
			}
			
			return rules;
		}
		// Only a null stream reaches here.
		throw new IOException("Resource not found");
	}

	private RuleDef createRuleDef(Element eRule) {
		Map<String,String> attrs = extractAttributes(eRule.attributes());
		// Removing keys as they are read leaves only property attributes in the map.
		String id = attrs.remove(ID_ATTRIBUTE);
		if (id != null) {
			String className = attrs.remove(CLASS_ATTRIBUTE);
			if (className != null) {
				// When class is present, a ref attribute is not removed and so stays among the
				// properties.
				return new RuleDef(id, className, null, attrs);
			} else {
				String ref = attrs.remove(REFERANCE_ATTRIBUTE);
				if (ref != null) {
					return new RuleDef(id, null, ref, attrs);
				}
			}
		}
		// Elements without an id, or with neither class nor ref, are dropped silently.
		return null;
	}
	
	private void convertRules(Map<String,IRule<?>> rules, Map<String,RuleDef> rulesDef) throws Exception {
		for (Map.Entry<String, RuleDef> entry : rulesDef.entrySet()) {
			RuleDef def = entry.getValue();
			IRule<?> rule = null;
			if (def.mClass != null) {
				rule = mFactory.createRule(def.mClass);
			} else if (def.mRef != null) {
				// make sure base rule exists
				if (rulesDef.containsKey(def.mRef)) {
					// A ref to an unknown id leaves the rule null, so it is skipped.
					RuleDef refDef = rulesDef.get(def.mRef);
					// Properties of the referring rule override those of the referenced one.
					Map<String,String> mergedAttrs = new HashMap<String,String>(refDef.mAttrs);
					mergedAttrs.putAll(def.mAttrs);
					// a reference may itself be a reference: follow it to the rule that names a class
					for (int i = 0; i < rulesDef.size() && refDef.mClass == null && rulesDef.containsKey(refDef.mRef); i++) {
						// Each step puts the nearer overrides on top, e.g. A(class, p=1, q=1) ←
						// B(q=2) ← C(r=3) gives C {p=1, q=2, r=3}; the loop bound of the
						// definition count stops a cycle.
						refDef = rulesDef.get(refDef.mRef);
						Map<String,String> baseAttrs = new HashMap<String,String>(refDef.mAttrs);
						baseAttrs.putAll(mergedAttrs);
						mergedAttrs = baseAttrs;
					}
					// we use class from reference and merge properties
					rule = mFactory.createRule(refDef.mClass);
					// Storing the merged map lets the shared setProperties call below use it.
					def.mAttrs = mergedAttrs;
				}
			}
			if (rule != null) {
				rule.setProperties(def.mAttrs);
				rules.put(entry.getKey(), rule);
			}
		}
	}
	
	private Map<String,String> extractAttributes(List<Attribute> attributes) {
		Map<String,String> all = new HashMap<String,String>();
		for (int i=0; i<attributes.size(); i++) {
			Attribute attribute = attributes.get(i);
			all.put(attribute.getName(), attribute.getValue());
		}
		return all;
	}
	
	/**
	 * Holds one parsed element; exactly one of class or ref is set by createRuleDef.
	 */
	private final class RuleDef {
		private final String mId;
		private final String mClass;
		private final String mRef;
		private Map<String,String> mAttrs;
		
		private RuleDef(String id, String className, String ref, Map<String,String> attributes) {
			mId = id;
			mClass = className;
			mRef = ref;
			mAttrs = attributes;
		}
	}
}

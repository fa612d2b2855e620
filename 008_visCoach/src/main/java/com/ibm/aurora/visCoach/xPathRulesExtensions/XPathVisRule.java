/*
 * A rule whose condition, score and sort key are compiled XPath expressions evaluated against XML
 * input. isResolvable evaluates the rule expression as a boolean on the node that the scope object
 * returns for the rule's input root name. getScore evaluates the score expression only after that
 * check passes, and multiplies the result by a weight when one applies. The resolve methods pass
 * the rule expression to xmlHelper for other result types, and the node-list variant can sort its
 * results by a second expression. Copies share the compiled expression objects, and evaluation
 * locks on each expression.
 */
package com.ibm.aurora.visCoach.xPathRulesExtensions;

import com.ibm.aurora.visCoach.XMLInputExtensions.XMLInputManager;
import com.ibm.aurora.visCoach.XMLInputExtensions.XMLInputScopeObject;
import com.ibm.aurora.visCoach.core.inputs.InputManager;
import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;
import com.ibm.aurora.visCoach.core.rules.VisRule;
import com.ibm.aurora.visCoach.core.utils.xmlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPathVisRule
 * Implementation of VisRule which is associated with a XML-based inputManager, and uses XPaths to both 
 * ascertain whether the rule can be invoked, and calculate the score for the rule, and also to produce 
 * results for parameters.
 */
public class XPathVisRule extends VisRule {

    public XPathVisRule(String id) {

        super(id);
    }

    /**
     * The three compiled expressions are assigned by reference, so the copy and the original
     * evaluate the same XPathExpression objects.
     */
    public XPathVisRule(XPathVisRule visRule) {

        super(visRule);
        _oExpression = visRule._oExpression;
        _oScoreExpression = visRule._oScoreExpression;
        _oNodeIdExpression = visRule._oNodeIdExpression;
        _sInputRoot = visRule._sInputRoot;

    }

    /**
     * A null string leaves the previously compiled expression in place rather than clearing it,
     * and a compile error propagates to the caller; the other two setters behave the same way.
     */
    public void setRuleExpression(final XPath xpath, String sRuleExpression) throws XPathExpressionException {
        if (null != sRuleExpression) {
            _oExpression = xpath.compile(sRuleExpression);
        }
    }

    public void setScoreExpression(final XPath xpath, String sScoreExpression) throws XPathExpressionException {
        if (null != sScoreExpression) {
            _oScoreExpression = xpath.compile(sScoreExpression);
        }
    }
    
    public void setNodeIdentifierExpression(final XPath xpath, String sNodeExpression) throws XPathExpressionException {
        if (null != sNodeExpression) {
            _oNodeIdExpression = xpath.compile(sNodeExpression);
        }
    }

    /**
     * Any weight, including zero, marks the rule as having a score.
     */
    @Override
    public void setWeight(float fWeight) {
        super.setWeight(fWeight);
        this.setHasScore(true);
    }

    public String getInputRootName() {
        return _sInputRoot;
    }

    public void setInputRootName(String root) {
        _sInputRoot = root;
    }
    
    //
    // Whether or not the rule can be resolved
    //
    public boolean isResolvable(InputManager inputs) {

        // Only an XML-based input manager can resolve the rule, always from its root scope; any
        // other manager gives false.
        if (XMLInputManager.class.isInstance(inputs)) {
            return isResolvable(inputs.getRootScope());
        }
        return false;
    }

    public boolean isResolvable(InputScopeObject scopeObj) {

        if (XMLInputScopeObject.class.isInstance(scopeObj)) {

            // The node stored under the input root name becomes the context node for the boolean
            // evaluation.
            Node scope = ((XMLInputScopeObject) scopeObj).getInput(getInputRootName());

            try {
                // We synchronize on the statement, since otherwise multiple threads might be
                // trying to access it at the same time.
                synchronized (_oExpression) {
                    return (Boolean) _oExpression.evaluate(scope, XPathConstants.BOOLEAN);
                }

            } catch (XPathExpressionException e) {
                // An evaluation error is printed and the rule counts as not resolvable.
                e.printStackTrace();
            }
        }
        return false;
    }

    public float getScore(InputManager inputs) {

        if (XMLInputManager.class.isInstance(inputs)) {
            // By default we are associated with the rootScope
            return getScore(inputs.getRootScope());
        }
        return 0.0F;

    }

    public float getScore(InputScopeObject scopeObj) {
        // The rule's own weight is applied only when hasWeight reports one; otherwise the raw
        // XPath number is returned.
        return getScore(scopeObj, this.getWeight(), this.hasWeight());
    }

    public float getScore(InputScopeObject scopeObj, float weight) {
        // An explicitly passed weight is always applied, whatever the rule's own weight settings
        // are.
        return getScore(scopeObj, weight, true);
    }

    private float getScore(InputScopeObject scopeObj, float weight, boolean bHasWeight) {

        // The cast below depends on this check, which returns true only for an
        // XMLInputScopeObject; an unresolvable scope, a missing score expression or an evaluation
        // error all give 0.
        if (isResolvable(scopeObj)) {
            
            Node scope = ((XMLInputScopeObject) scopeObj).getInput(getInputRootName());
            
            if (_oScoreExpression != null) {
                
                try {
                    // We synchronize on the statement, since otherwise multiple threads might be
                    // trying to access it at the same time.
                    
                    synchronized (_oScoreExpression) {
                        // A NUMBER evaluation yields a Double that is narrowed to float; for
                        // example, a score of 3.0 with weight 0.5 returns 1.5.
                        float score = ((Double) _oScoreExpression.evaluate(scope, XPathConstants.NUMBER)).floatValue();
                                               
                        if (bHasWeight) {
                            score *= weight;
                        }
                         
                        return score;
                    }
                } catch (XPathExpressionException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0.0F;
    }

    public boolean resolveBooleanRuleExpression(Node scope) {
        return xmlHelper.resolveXPathBoolean(scope, _oExpression);
    }

    public float resolveNumberRuleExpression(Node scope) {
        return xmlHelper.resolveXPathNumber(scope, _oExpression);
    }

    public Node resolveNodeRuleExpression(Node scope) {
        return xmlHelper.resolveNodeXpath(scope, _oExpression);
    }

    public String resolveStringRuleExpression(Node scope) {
        return xmlHelper.resolveXPathString(scope, _oExpression);
    }

    public List<Node> resolveNodeListRuleExpression(Node scope) {

        // Convert to a list so we can sort it if necessary.
        NodeList results = xmlHelper.resolveNodeListXpath(scope, _oExpression);
        // Results are copied into a new list, in the order the NodeList gives them, so that they
        // can be sorted.
        List<Node> unorderedResults = new ArrayList<Node>();
        for (int i = 0; i < results.getLength(); i++) {
            unorderedResults.add(results.item(i));
        }

        // If a sorting expression is specified
        if (_oNodeIdExpression != null) {
            NodeComparator nodeComparator = new NodeComparator(_oNodeIdExpression);
            // Collections.sort is stable, so nodes with equal keys keep their original relative
            // order.
            Collections.sort(unorderedResults, nodeComparator);
        }

        return unorderedResults;
    }

    private class NodeComparator implements Comparator<Node> {

        private XPathExpression _oSortExpression = null;

        public NodeComparator(XPathExpression expr) {
            this._oSortExpression = expr;
        }

        @Override
        public int compare(Node n1, Node n2) {
            String n1tag = xmlHelper.resolveXPathString(n1, _oSortExpression);
            String n2tag = xmlHelper.resolveXPathString(n2, _oSortExpression);
            // Keys compare as strings, so "10" sorts before "9".
            return n1tag.compareTo(n2tag);
        }
    }

    /**
     * Boolean condition, also reused by the resolve methods for other result types.
     */
    private XPathExpression _oExpression = null;
    /**
     * Evaluated as a number to give the unweighted score.
     */
    private XPathExpression _oScoreExpression = null;
    private XPathExpression _oNodeIdExpression = null; //Used to sort nodes
    /**
     * Name passed to the scope object to pick the input node that every evaluation runs against.
     */
    private String _sInputRoot = null;
}

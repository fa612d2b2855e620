/*
 * Drives the engine end to end on XML fixtures: ranking, filtering, resolving, serializing, tree
 * dumps, XML logging, rules loading and providers. Most tests build an engine from a
 * classification file, open a handle on it, rank entries for the "chart" type on that handle, and
 * resolve entries to text. The provider tests load from the classpath instead. A latch pair holds
 * one loader partway so that a second caller arrives during loading.
 */
package com.ibm.aurora.rare.core;

import static org.junit.Assert.*;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.classification.impl.ClassificationResourceStreamer;
import com.ibm.aurora.rare.core.exception.TemplateParsingException;
import com.ibm.aurora.rare.core.inputs.InputManager;
import com.ibm.aurora.rare.core.output.OutputManager;
import com.ibm.aurora.rare.core.rule.IRule;
import com.ibm.aurora.rare.core.rule.RulesLibrary;
import com.ibm.aurora.rare.core.rule.impl.XMLRulesLoader;
import com.ibm.aurora.rare.core.template.IndexListParser;
import com.ibm.aurora.rare.core.utils.TreeWriter;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.RAREXMLLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.dom4j.Element;

import org.junit.Test;

public class RareEngineTest {
    /**
     * A relative File resolves against the working directory, so the tests expect to run from the
     * module root. The trailing slash lets file names be appended directly.
     */
    private static final String DIR = new File("src/test/resources/rare").getAbsolutePath() + "/";

    /**
     * Arguments in order: classification file, templates directory, rules file, parameter
     * factories (none here; the checks test passes the digit factories in this slot).
     */
    private static IRARE fileRare(String classification) throws Exception {
        return new RareFileProvider(DIR + classification, DIR + "templates/", DIR + "rules.xml", null).getRARE();
    }

    private static IVariationsInitializationHandle handle(IRARE rare) {
        return rare.initializeHandle(new InputManager(), new OutputManager());
    }

    /**
     * A TreeMap sorts the keys, so the map's toString compares independently of ranking order.
     * Each key is the entry name followed by its variation key, for example "hello" + "(0)".
     */
    private static Map<String, String> byKey(IRARE rare, IVariationsInitializationHandle h, List<IClassificationEntry> entries) throws Exception {
        Map<String, String> result = new TreeMap<String, String>();
        for (IClassificationEntry e : entries) {
            result.put(e.getName() + e.getVariationKey(), rare.resolve(h, e).toString());
        }
        return result;
    }

    @Test
    public void ranksResolvesAndSerializesFileClassification() throws Exception {
        IRARE rare = fileRare("classification.xml");
        IVariationsInitializationHandle h = handle(rare);

        // With the last flag false, only one of the two hello variations is expected, while the
        // plain entry appears either way.
        List<IClassificationEntry> ranked = rare.getRanked(h, "chart", null, null, false);
        Map<String, String> best = byKey(rare, h, ranked);
        assertEquals("{hello(0)=Greeting: Good day, plain=Plain}", best.toString());

        List<IClassificationEntry> all = rare.getRanked(h, "chart", null, null, true);
        assertEquals("{hello(0)=Greeting: Good day, hello(1)=Greeting: Hi, plain=Plain}", byKey(rare, h, all).toString());

        IClassificationEntry casual = null;
        for (IClassificationEntry e : all) {
            if ("(1)".equals(e.getVariationKey())) casual = e;
        }
        // Resolving with the output name "title" yields that output rather than the default
        // greeting.
        assertEquals("Title=Hello", rare.resolve(h, casual, "title").toString());
        // attributes inherited from the abstract base class, and its own multi-valued ones
        assertEquals(new HashSet<String>(Arrays.asList("text")), casual.getAttributes().get("family"));
        assertEquals(new HashSet<String>(Arrays.asList("box", "round")), casual.getAttributes().get("shape"));

        // The serialized form is name, name again, chart type and variation key, joined by colons.
        // Deserializing it on a fresh handle reproduces the same text but carries no bound scopes.
        String serialized = rare.serializeCLassificationEntry(casual);
        assertEquals("hello:hello:chart:(1)", serialized);
        IClassificationEntry restored = rare.deserializeCLassificationEntry(serialized);
        assertEquals("Greeting: Hi", rare.resolve(handle(rare), restored).toString());
        assertNull(restored.getBoundScopes());
    }

    /**
     * A space follows every entry, including the last, so the expected strings end with a space.
     */
    private static String keysAndScores(List<IClassificationEntry> entries) {
        StringBuilder sb = new StringBuilder();
        for (IClassificationEntry e : entries) {
            sb.append(e.getName()).append(e.getVariationKey()).append('=').append(e.getScore()).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void rankingAgainOnAHandleGivesTheSameEntries() throws Exception {
        // No rules file is given. The digit factories make "digits" and "odd" known, and the
        // ranking keeps only the odd digits.
        IRARE rare = new RareFileProvider(DIR + "checks.xml", DIR + "templates/", null, DigitParameters.factories()).getRARE();
        IVariationsInitializationHandle h = handle(rare);
        List<IClassificationEntry> first = rare.getRanked(h, "chart", null, null, true);
        String ranked = keysAndScores(first);
        assertEquals("cases(1)=0.0 cases(2)=0.0 digits(1.)=0.0 digits(3.)=0.0 digits(5.)=0.0 ", ranked);
        // Ranking twice on the same handle, and again after every entry has been resolved, must
        // give identical keys and scores; resolving must not change a later ranking.
        assertEquals(ranked, keysAndScores(rare.getRanked(h, "chart", null, null, true)));
        for (IClassificationEntry e : first) {
            rare.resolve(h, e);
        }
        assertEquals(ranked, keysAndScores(rare.getRanked(h, "chart", null, null, true)));
    }

    @Test
    public void derivedClassKeepsItsOwnOutputAndAllItsCases() throws Exception {
        IRARE rare = fileRare("overrides.xml");
        IVariationsInitializationHandle h = handle(rare);
        // the child's own default output, and a block on an absent parameter left out
        assertEquals("{child(0)=Child: A, child(1)=Child: B}", byKey(rare, h, rare.getRanked(h, "chart", null, null, true)).toString());
    }

    @Test
    public void indexRangesAndChildLookupsSkipWhatIsNotThere() throws Exception {
        // a range that ends before it starts holds no index
        assertArrayEquals(new int[] {0}, new IndexListParser("[0:-3],0").getIndexList(1));
        // The first b has no name attribute, so the lookup is expected to return the second child
        // itself, not an equal copy.
        Element root = XMLHelperD4J.parseString("<a><b/><b name='x'/></a>");
        assertSame(root.elements().get(1), new XMLHelperD4J().getChildElementWithAttribute(root, "b", "name", "x", null, false));
    }

    @Test
    public void filtersByAttributeAndOutput() throws Exception {
        IRARE rare = fileRare("classification.xml");
        IVariationsInitializationHandle h = handle(rare);
        Map<String, Set<String>> shape = new HashMap<String, Set<String>>();
        shape.put("shape", Collections.singleton("round"));
        // Only hello(0) carries the shape "round". No entry has "triangle", so the same call
        // returns an empty list.
        assertEquals("{hello(0)=Greeting: Good day}", byKey(rare, h, rare.getRanked(h, "chart", shape, null, false)).toString());
        shape.put("shape", Collections.singleton("triangle"));
        assertTrue(rare.getRanked(h, "chart", shape, null, false).isEmpty());
        // Asking for the "title" output keeps only the entry that has it. A type with no entries
        // ("table") yields an empty list rather than an error.
        assertEquals("{hello(0)=Greeting: Good day}", byKey(rare, h, rare.getRanked(h, "chart", null, Collections.singleton("title"), false)).toString());
        assertTrue(rare.getRanked(h, "table", null, null, false).isEmpty());
    }

    @Test
    public void cancelledHandleRanksNothing() throws Exception {
        IRARE rare = fileRare("classification.xml");
        IVariationsInitializationHandle h = handle(rare);
        // The handle is cancelled before any ranking, so even the all-variations request returns
        // an empty list.
        h.cancel();
        assertTrue(rare.getRanked(h, "chart", null, null, true).isEmpty());
    }

    @Test
    public void treeWriterDumpsResolvedEntry() throws Exception {
        IRARE rare = fileRare("classification.xml");
        IVariationsInitializationHandle h = handle(rare);
        // Index 1 relies on the ranking order of all variations. Before resolution the tree writer
        // has nothing to print, so the dump is an empty string.
        IClassificationEntry hello = rare.getRanked(h, "chart", null, null, true).get(1);
        assertEquals("", TreeWriter.writeTree(h, hello));
        rare.resolve(h, hello);
        String tree = TreeWriter.writeTree(h, hello);
        assertTrue(tree, tree.contains("VariableParameter:style"));
        assertTrue(tree, tree.contains("VariationParameter:casual"));
    }

    @Test
    public void xmlLoggerWritesLoadingAndRanking() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // At INFO level, loading and ranking sections appear, but DEBUG records must not.
        RAREXMLLogger logger = new RAREXMLLogger(out, ELogLevel.INFO);
        IRARE rare = new RareFileProvider(DIR + "classification.xml", DIR + "templates/", null, null).getRARE(logger);
        IVariationsInitializationHandle h = handle(rare);
        rare.getRanked(h, "chart", null, null, false);
        // The log is ended before the buffer is read, and the whole document is expected to open
        // with the log element.
        logger.endLog();
        String log = out.toString("UTF-8");
        assertTrue(log, log.startsWith("<log>"));
        assertTrue(log, log.contains("<Processing_Library>"));
        assertTrue(log, log.contains("<INFO>Library: RAREFileLibrary</INFO>"));
        assertTrue(log, log.contains("<getRanked>"));
        assertFalse(log, log.contains("<DEBUG>"));
    }

    @Test
    public void unsupportedTemplateVersionIsReported() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Even at ERROR level, the version message must reach the log while the provider throws
        // TemplateParsingException.
        RAREXMLLogger logger = new RAREXMLLogger(out, ELogLevel.ERROR);
        try {
            new RareFileProvider(DIR + "badversion.xml", DIR + "templates/", null, null).getRARE(logger);
            fail("a classification that does not load is not taken as loaded");
        } catch (TemplateParsingException expected) {
        }
        logger.endLog();
        assertTrue(out.toString("UTF-8").contains("Template version 2 is not supported"));
    }

    @Test
    public void rulesFileBecomesRuleObjects() throws Exception {
        Map<String, IRule<?>> rules = new XMLRulesLoader(getClass().getResourceAsStream("/rare/rules.xml")).loadRules();
        // the rule without id and the ref to an unknown id are dropped
        assertEquals(Arrays.asList("greet", "greetLoud", "greetLouder"), new ArrayList<String>(rules.keySet()));
        // apply ignores its arguments here, so nulls are enough; the text comes from each rule's
        // properties.
        assertEquals("hello", ((EchoRule)rules.get("greet")).apply(null, null, null));
        assertEquals("HELLO", ((EchoRule)rules.get("greetLoud")).apply(null, null, null));
        // greetLoud and greetLouder give the same text but keep different tone values in their
        // descriptions.
        assertTrue(rules.get("greetLoud").getDescription().contains("tone=soft"));
        // a ref to a ref takes the class at the end of the chain
        assertEquals("HELLO", ((EchoRule)rules.get("greetLouder")).apply(null, null, null));
        assertTrue(rules.get("greetLouder").getDescription().contains("tone=loud"));

        RulesLibrary library = new RulesLibrary();
        // The library loads the same file through a fresh stream, because the first loader has
        // consumed its own.
        library.load(new XMLRulesLoader(getClass().getResourceAsStream("/rare/rules.xml")));
        assertEquals("HELLO", library.getStringRule("greetLoud").apply(null, null, null));
        // All three loaded rules are string rules, so no boolean rule answers to "greet".
        assertEquals(3, library.getStringRules().size());
        assertNull(library.getBooleanRule("greet"));
    }

    /** A caller's provider: one classpath library, with its rules. */
    public static class TestProvider extends RAREProvider {
        /**
         * Static, so the value set during loading can be checked after the provider returns the
         * engine. Every TestProvider, including a SlowProvider, writes to this same field.
         */
        static RulesLibrary rulesSeen;

        @Override
        protected void addLibraries() throws Exception {
            addLibrary(new IRARELibrary() {
                public IClassificationStreamer getClassificationStreamer() {
                    return new ClassificationResourceStreamer("/rare/classification.xml", "/rare/templates", "xml");
                }
                public InputStream getRules() throws IOException {
                    return getClass().getResourceAsStream("/rare/rules.xml");
                }
                public Map<String, IIndividualParameterFactory> getParameterFactories(RulesLibrary rulesLibrary) {
                    // Records the rules library handed to the factory step, then supplies no extra
                    // parameter types.
                    rulesSeen = rulesLibrary;
                    return new HashMap<String, IIndividualParameterFactory>();
                }
                public boolean hasClassification() { return true; }
                public boolean hasRules() { return true; }
                public boolean hasParameterFactories() { return true; }
            });
        }
    }

    /** A provider whose loading waits until the test lets it go on. */
    public static class SlowProvider extends TestProvider {
        /**
         * loading opens once loading has started; release holds loading until the test opens it.
         */
        final CountDownLatch loading = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        protected void addLibraries() throws Exception {
            loading.countDown();
            release.await();
            super.addLibraries();
        }
    }

    @Test
    public void secondCallerWaitsForTheProviderToFinishLoading() throws Exception {
        final SlowProvider provider = new SlowProvider();
        // The first caller blocks inside addLibraries. Any exception it throws is swallowed, so
        // the test relies on the second caller's result.
        new Thread(() -> { try { provider.getRARE(); } catch (Exception e) { } }).start();
        provider.loading.await();
        FutureTask<Integer> second = new FutureTask<Integer>(() -> {
            IRARE rare = provider.getRARE();
            return rare.getRanked(handle(rare), "chart", null, null, true).size();
        });
        // The short sleep gives the second caller time to call getRARE while loading is still
        // held; it makes the overlap likely rather than certain.
        new Thread(second).start();
        Thread.sleep(100);
        provider.release.countDown();
        // Three ranked entries show that the second caller received the fully loaded engine.
        assertEquals(3, (int) second.get());
    }

    @Test
    public void providerLibraryIsLoadedOncePerProvider() throws Exception {
        // The fixture is asked once by class and once with a new instance, and must return the
        // very same engine object.
        IRARE rare = RAREPerProviderSingletonFixture.getRare(TestProvider.class);
        assertSame(rare, RAREPerProviderSingletonFixture.getRare(new TestProvider()));
        IVariationsInitializationHandle h = handle(rare);
        assertEquals(3, rare.getRanked(h, "chart", null, null, true).size());
        // The rules from rules.xml reached the factory step of the library.
        assertEquals("hello", TestProvider.rulesSeen.getStringRule("greet").apply(null, null, null));
    }
}

/*
 * Each test drives ScoringOutputDataModelProvider through ExtensionHost.getOutputFields, which
 * turns the argument list into a model container, settings and input fields, and then checks
 * either the describe lines or only the field names. After the model path, an argument that starts
 * with "scoring." and holds '=' becomes a setting, with "scoring.NAME.KEY=VALUE" filling one
 * attribute of a structure setting. Any other argument declares an input field as
 * NAME[:MEASUREMENT:STORAGE]. Two tests work outside describe: one calls the provider with a null
 * data model, one inspects the ScoringField objects themselves.
 */
package com.obvezo.scoring.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvezo.core.ExtensionHost;
import com.obvezo.core.container.DefaultContainer;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.extension.ExtensionObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * One test per thing the provider does, through ExtensionHost as its main runs the provider, then
 * the naming and settings rules that these rest on.
 */
public class ScoringOutputDataModelProviderTest {
	/**
	 * The paths built from this are relative, so the tests resolve them against the working
	 * directory. MODELS on its own is a folder and is opened as a compound container.
	 */
	private static final String MODELS = "src/test/resources/models/";

	/**
	 * Returns one describe line per added field, in the order of the provider's operations; an
	 * empty list means the provider added nothing.
	 */
	private static List<String> run(String... args) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (Field field : ExtensionHost.getOutputFields(args))
			lines.add(ExtensionHost.describe(field));
		return lines;
	}

	/**
	 * describe puts the name first, followed by a tab, so the text before the first tab is the
	 * field name.
	 */
	private static List<String> names(String... args) throws Exception {
		List<String> names = new ArrayList<String>();
		for (String line : run(args))
			names.add(line.split("\t")[0]);
		return names;
	}

	@Test
	public void defaultOutputOfSingleTarget() throws Exception {
		// Empty columns are null parts: the prediction has no categories or descriptor, while
		// confidence carries the descriptor "confidence" and a 0.0..1.0 range instead of a value
		// list.
		assertEquals(Arrays.asList(
				"prediction\tnominal\tstring\tpredictedValue\tDrug\t\tDrugTree\t\tvalues=[drugA, drugB]\ttrue=drugB\tlabels=[drugA=Drug A, drugB=Drug B]",
				"confidence\tcontinuous\treal\tprobability\tDrug\t\tDrugTree\tconfidence\trange=0.0..1.0"),
				run(MODELS + "tree.xml"));
		// an input field of the target's name gives the prediction's measurement and storage
		assertEquals("prediction\tcontinuous\tinteger\tpredictedValue\ty\t\tNear\t",
				run(MODELS + "knn.xml", "y:continuous:integer", "scoring.maxPredictions=0").get(0));
	}

	@Test
	public void compoundContainer() throws Exception {
		// Here the field, categories and model ID columns are all empty and only the descriptor
		// repeats the name.
		assertEquals(Arrays.asList("clustering-clusterid\tnominal\tstring\tclusterId\t\t\t\tclustering-clusterid"),
				run(MODELS + "compound"));
	}

	@Test
	public void resultsChosenBySettings() throws Exception {
		// maxCategories=1 keeps only the first category's field, probability-drugA, and isOthers
		// adds tree-nodeid after the two propensities.
		assertEquals(Arrays.asList("prediction", "probability", "probability-drugA", "confidence",
				"adjustedpropensity", "rawpropensity", "tree-nodeid"),
				names(MODELS + "tree.xml", "scoring.isProbability=true", "scoring.isProbabilityCategory=true",
						"scoring.maxCategories=1", "scoring.isPropensity=true", "scoring.isRawPropensity=true",
						"scoring.isOthers=true"));
		// With the prediction off, maxPredictions=1 gives one set of knn fields, each suffixed -1.
		assertEquals(Arrays.asList("stddev", "knn-caseid-1", "knn-distance-1", "knn-caselabel-1"),
				names(MODELS + "knn.xml", "scoring.isPrediction=false", "scoring.isStandardDeviation=true",
						"scoring.maxPredictions=1"));
		// maxPredictions=2 gives one rule ID field per rank, numbered 1 and 2.
		assertEquals(Arrays.asList("assocrule-ruleid-1", "assocrule-ruleid-2"),
				names(MODELS + "assoc.xml", "scoring.maxPredictions=2"));
		// Turning off both default results leaves an empty list rather than failing.
		assertEquals(Arrays.asList(),
				names(MODELS + "tree.xml", "scoring.isPrediction=false", "scoring.isConfidence=false"));
	}

	@Test
	public void multipleResponses() throws Exception {
		// With two responses each name takes its response as a suffix. Probability fields appear
		// only for risk and stddev only for amount.
		assertEquals(Arrays.asList("prediction-risk", "prediction-amount", "probability-risk", "probability-risk-0",
				"probability-risk-1", "confidence-risk", "stddev-amount"),
				names(MODELS + "multi.xml", "scoring.isProbability=true", "scoring.isProbabilityCategory=true",
						"scoring.isStandardDeviation=true"));
		// a host may pass no data model
		final DefaultProperties settings = new DefaultProperties();
		// This container is returned for any name, unlike ExtensionHost, which answers only
		// "PMML".
		final Container container = new DefaultContainer(Files.readAllBytes(Paths.get(MODELS + "multi.xml")));
		ScoringOutputDataModelProvider provider = new ScoringOutputDataModelProvider();
		provider.initExtensionObject(new ExtensionObject() {
			public Container getContainer(String name) {
				return container;
			}

			public Properties getProperties() {
				return settings;
			}
		}, settings, null);
		// A null data model still yields operations. Three matches the prediction and confidence
		// fields that remain once the first assertion's extra settings are dropped.
		assertEquals(3, provider.getDataModelOperations(null, settings).size());
	}

	@Test
	public void subModels() throws Exception {
		// A prediction pattern of {M} alone names each prediction after its model ID, so the
		// second sub-model's prediction takes " (1)".
		List<String> lines = run(MODELS + "mining.xml", "scoring.isProbabilityCategory=true",
				"scoring.isConfidence=false", "scoring.namePattern.prediction={M}");
		// With confidence off, eight fields come from the two sub-models; only the predictions and
		// two category fields are checked.
		assertEquals(8, lines.size());
		assertTrue(lines.get(0).startsWith("RandomTrees\tnominal\tstring\tpredictedValue\ty\t\ts1\t"));
		assertTrue(lines.get(1).startsWith("RandomTrees (1)\tnominal\tstring\tpredictedValue\ty\t\ts2\t"));
		// each sub-model's category fields carry its own categories
		assertTrue(lines.get(4).startsWith("probability (2)\tcontinuous\treal\tprobability\ty\tmaybe\ts1\t"));
		// The " (n)" numbering continues from s1's fields rather than restarting for s2.
		assertTrue(lines.get(5).startsWith("probability (3)\tcontinuous\treal\tprobability\ty\tno\ts2\t"));
	}

	@Test
	public void namesFromSettings() throws Exception {
		// Traced: {T} gives the target Drug, {M} gives T from modelID.TreeModel, {R} gives P from
		// resultType.probcategory, {C} gives the category, and {S} gives nothing while the name is
		// free.
		assertEquals(Arrays.asList("Drug by T", "T_P_drugA", "T_P_drugB", "confidence"),
				names(MODELS + "tree.xml", "scoring.isProbabilityCategory=true",
						"scoring.namePattern.prediction={T} by {M}", "scoring.namePattern.probcategory={M}_{R}_{C}{S}",
						"scoring.modelID.TreeModel=T", "scoring.resultType.probcategory=P"));
	}

	@Test
	public void nameConflicts() throws Exception {
		// An input field named prediction pushes the output to "prediction (1)", while confidence
		// keeps its name.
		assertEquals(Arrays.asList("prediction (1)", "confidence"), names(MODELS + "tree.xml", "prediction"));
		// With {S} in the pattern, the clash with the input T-Drug is settled by a bare number in
		// place of {S}, giving T-Drug1 rather than a " (1)" suffix.
		assertEquals("T-Drug1", names(MODELS + "tree.xml", "T-Drug", "scoring.modelID.TreeModel=T",
				"scoring.namePattern.prediction={M}-{T}{S}").get(0));
	}

	@Test
	public void unreadableModelGivesNoFields() throws Exception {
		// Each of these four cases must give zero fields without an exception.
		assertEquals(0, run(MODELS + "compound/rootPMML.xml").size()); // not PMML
		assertEquals(0, run(MODELS + "nomodel.xml").size());
		assertEquals(0, run(MODELS + "missing.xml").size()); // no container
		assertEquals(0, run(MODELS).size()); // a compound container without rootPMML
	}

	@Test
	public void fieldDescriptions() throws Exception {
		// Uses the Field objects directly, so ScoringField methods that describe never calls can
		// be checked.
		List<Field> fields = ExtensionHost.getOutputFields(new String[] { MODELS + "tree.xml" });
		ScoringField prediction = (ScoringField) fields.get(0);
		assertTrue(prediction.isMeasureDiscrete() && prediction.isMeasureUnorderedSet() && prediction.isStorageString());
		assertTrue(prediction.isValidValue("drugB"));
		assertFalse(prediction.isValidValue("?"));
		// Before a missing-value descriptor is set, "?" is neither valid nor missing; setting one
		// changes only isMissingValue.
		assertFalse(prediction.isMissingValue("?"));
		prediction.setMissingValueDescriptor(new ScoringMissingValueDescriptor(Arrays.<Object>asList("?")));
		assertTrue(prediction.isMissingValue("?"));
		assertEquals("Drug B", prediction.getValueLabel("drugB"));
		// For this two-valued prediction the flag's false value is drugA, the counterpart of
		// true=drugB in the first test.
		assertEquals("drugA", prediction.getValidValueDescriptor().getFlagFalse());

		Field confidence = fields.get(1);
		assertTrue(confidence.isMeasureContinuous() && confidence.isStorageDecimal() && confidence.isModelOutputField());
		assertTrue(confidence.getValidValueDescriptor().hasRange());
		// The bound is compared as the boxed Double 1.0, so a bound held as another type would not
		// be equal.
		assertEquals(1.0, confidence.getValidValueDescriptor().getRangeUpperBound());
	}

	@Test
	public void predictionMeasurementAndStorageFromInputField() throws Exception {
		// a real prediction is not stored as the string input; per response the input wins outright
		assertTrue(run(MODELS + "knn.xml", "y:nominal:string", "scoring.maxPredictions=0").get(0)
				.startsWith("prediction\tcontinuous\treal\t"));
		assertTrue(run(MODELS + "multi.xml", "risk:nominal:string").get(0)
				.startsWith("prediction-risk\tnominal\tstring\t"));
	}

	@Test
	public void templateParsing() throws Exception {
		// {x} is text without braces, a later '{' restarts a token and an unclosed one stays text
		assertEquals("x{a-{M", names(MODELS + "tree.xml", "scoring.namePattern.prediction={x}{a{S}-{M").get(0));
		// Here the input field x{a-{M makes {S} yield 1, which lands where {S} stands in the
		// pattern.
		assertEquals("x{a1-{M", names(MODELS + "tree.xml", "x{a-{M", "scoring.namePattern.prediction={x}{a{S}-{M").get(0));
	}

	@Test
	public void conflictsWithInputsAndEarlierOutputs() throws Exception {
		// a pattern without {S} takes a " (n)" suffix, also against earlier outputs
		assertEquals(Arrays.asList("prediction", "prediction (1)"),
				names(MODELS + "tree.xml", "scoring.namePattern.confidence=prediction"));
		// with {S} the sequence rises past the input fields, then past earlier outputs
		assertEquals(Arrays.asList("prediction", "P2", "P3"), names(MODELS + "tree.xml", "P", "P1",
				"scoring.isConfidence=false", "scoring.isProbabilityCategory=true", "scoring.namePattern.probcategory=P{S}"));
		// the plain suffix counter carries on from the input fields to earlier outputs
		assertEquals(Arrays.asList("knn-caseid-1 (1)", "knn-distance-1"), names(MODELS + "knn.xml", "knn-caseid-1",
				"scoring.isPrediction=false", "scoring.maxPredictions=1").subList(0, 2));
	}

	@Test
	public void settingsReaders() throws Exception {
		// a string other than "true" in any case is false, not the default
		assertEquals(Arrays.asList("confidence"), names(MODELS + "tree.xml", "scoring.isPrediction=yes"));
		// Four names: isOthers=TRUE counts despite its case, and maxCategories=-1 lets both
		// category fields through. That gives the two categories, confidence and the node ID.
		assertEquals(4, names(MODELS + "tree.xml", "scoring.isPrediction=false", "scoring.isOthers=TRUE",
				"scoring.isProbabilityCategory=true", "scoring.maxCategories=-1").size());
		// a name pattern that is not a structure is ignored
		assertEquals("prediction", names(MODELS + "tree.xml", "scoring.namePattern=x").get(0));
		// Only NumberFormatException is caught, so any other failure still ends the test as an
		// error.
		try {
			run(MODELS + "tree.xml", "scoring.maxCategories=many");
			throw new AssertionError("a setting that is not a number should fail");
		} catch (NumberFormatException expected) {
		}
	}
}

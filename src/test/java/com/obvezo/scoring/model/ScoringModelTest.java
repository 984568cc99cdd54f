/*
 * Builds small PMML documents from one shared DataDictionary and a MiningSchema that lists all
 * seven fields in order, then parses them through ScoringFactory. The tests check the variables
 * read, the model's type, ID and targets, the null returned for unusable input, and the names and
 * types in scorable records. The model helper chooses the model element, its targets and any extra
 * body.
 */
package com.obvezo.scoring.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvezo.scoring.metadata.MCCatVar;
import com.obvezo.scoring.metadata.MCVarList;
import com.obvezo.scoring.metadata.MCVariable;
import com.obvezo.scoring.metadata.MCVariable.MeasureLevel;
import com.obvezo.scoring.metadata.MCVariable.VariableStorage;
import com.obvezo.scoring.util.MCException;
import com.obvezo.scoring.util.Value;
import com.obvezo.scoring.util.ValueRecord;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules by which the engine reads a PMML document.
 */
public class ScoringModelTest {
	/**
	 * n is integer categorical with one invalid value, o is ordinal string, f is float continuous,
	 * and d is date categorical with no values. t and s are continuous time and dateTime, and b is
	 * boolean categorical, so its storage is kUnknown.
	 */
	private static final String FIELDS = "<DataDictionary>"
			+ "<DataField name='n' optype='categorical' dataType='integer'><Value value='1'/><Value value='2' displayValue='two'/>"
			+ "<Value value='9' property='invalid'/></DataField>"
			+ "<DataField name='o' optype='ordinal' dataType='string'><Value value='lo' displayValue='L'/><Value value='hi' displayValue='H'/></DataField>"
			+ "<DataField name='f' optype='continuous' dataType='float'/>"
			+ "<DataField name='d' optype='categorical' dataType='date'/>"
			+ "<DataField name='t' optype='continuous' dataType='time'/>"
			+ "<DataField name='s' optype='continuous' dataType='dateTime'/>"
			+ "<DataField name='b' optype='categorical' dataType='boolean'/></DataDictionary>";

	private static ScoringModel read(String pmml) {
		// The settings argument may be null because CreateScoringModel does not read it.
		return ScoringFactory.CreateScoringModel(null,
				new ByteArrayInputStream(pmml.getBytes(StandardCharsets.UTF_8)));
	}

	private static ScoringModel model(String element, String usage, String body) {
		String schema = "<MiningSchema>";
		// usage.contains tests substrings, which works here because every field name is one
		// letter, so "d f" marks d and f as predicted.
		for (String name : "n o f d t s b".split(" "))
			schema += "<MiningField name='" + name + "'" + (usage.contains(name) ? " usageType='predicted'" : "") + "/>";
		// The Extension before and the TreeModel after the chosen element check that the factory
		// skips unknown children and takes the first known model.
		return read("<PMML xmlns='http://www.dmg.org/PMML-4_4'>" + FIELDS + "<Extension/><" + element
				+ " modelName='id'>" + schema + "</MiningSchema>" + body + "</" + element + "><TreeModel/></PMML>");
	}

	@Test
	public void variablesFromDataDictionary() throws MCException {
		MCVarList vars = model("RegressionModel", "", "").getVarList();
		MCVariable[] v = new MCVariable[7];
		for (int m = 0; m < 7; m++)
			v[m] = vars.GetVarAt(m);
		assertNull(vars.GetVarAt(7));
		assertEquals(Arrays.asList(MeasureLevel.kNumericCategorical, MeasureLevel.kStringCategorical,
				MeasureLevel.kContinuous, MeasureLevel.kStringCategorical, MeasureLevel.kContinuous,
				MeasureLevel.kContinuous, MeasureLevel.kStringCategorical),
				Arrays.asList(v[0].GetMeasureLevel(), v[1].GetMeasureLevel(), v[2].GetMeasureLevel(),
						v[3].GetMeasureLevel(), v[4].GetMeasureLevel(), v[5].GetMeasureLevel(), v[6].GetMeasureLevel()));
		assertEquals(Arrays.asList(VariableStorage.kInteger, VariableStorage.kString, VariableStorage.kReal,
				VariableStorage.kDate, VariableStorage.kTime, VariableStorage.kTimestamp, VariableStorage.kUnknown),
				Arrays.asList(v[0].GetVariableStorage(), v[1].GetVariableStorage(), v[2].GetVariableStorage(),
						v[3].GetVariableStorage(), v[4].GetVariableStorage(), v[5].GetVariableStorage(), v[6].GetVariableStorage()));

		// only valid values are categories; labels come back only for those that have one
		MCCatVar n = (MCCatVar) v[0];
		assertEquals(2, n.GetNumberOfCategories());
		// DecodeNum parses the stored text, so category 1, written "2", gives 2.0.
		assertEquals(2.0, n.GetEncoder().DecodeNum(1), 0);
		assertEquals(Arrays.asList("two"), n.GetEncoder().GetValueLabels());
		// n is binary only because the invalid value 9 is excluded, which leaves two categories.
		assertTrue(n.GetBinaryFlag() && !n.GetOrdinalFlag());
		MCCatVar o = (MCCatVar) v[1];
		assertTrue(o.GetBinaryFlag() && o.GetOrdinalFlag());
		assertEquals(Arrays.asList("L", "H"), o.GetEncoder().GetValueLabels());
		// d lists no values, so it has zero categories and no labels, and it is not binary.
		assertNull(((MCCatVar) v[3]).GetEncoder().GetValueLabels());
		assertFalse(((MCCatVar) v[3]).GetBinaryFlag());
		assertEquals(0, v[2].GetNumberOfCategories());
		assertNull(v[2].GetEncoder());
		try {
			n.GetEncoder().Decode(2);
			throw new AssertionError("an index out of range should fail");
		} catch (MCException expected) {
		}
	}

	@Test
	public void modelElementTargetsAndIds() {
		ScoringModel model = model("RegressionModel", "f", "");
		assertEquals(ScoringConsts.ModelType.kMT_REGRESSION, model.getType());
		assertEquals("RegressionModel", model.GetSubType());
		assertEquals("id", model.getModelID());
		assertEquals("f", model.getVarList().GetTargetRespVariable().GetVariableName());
		// A PMML element without a namespace is read too, and algorithmName takes the place of the
		// element name.
		assertEquals("RandomTrees", read("<PMML><MiningModel algorithmName='RandomTrees'/></PMML>").GetSubType());
		MCVarList none = read("<PMML><NeuralNetwork/></PMML>").getVarList();
		assertNull(none.GetTargetRespVariable());
		assertEquals(0, none.GetMutipleResponseVariables().length);

		// No known model element, a root other than PMML, and text that fails to parse all give
		// null.
		assertNull(read("<PMML><DataDictionary/></PMML>"));
		assertNull(read("<StatXML><TreeModel/></StatXML>"));
		assertNull(read("not xml"));
	}

	@Test
	public void scorableResultsByTarget() throws MCException {
		ValueRecord regression = model("RegressionModel", "f", "").scorable();
		// A continuous float target gives only prediction and stddev, both real, and regression
		// adds no type entry.
		assertArrayEquals(new String[] { "prediction", "stddev" }, regression.Names(true));
		assertEquals(Value.VALTYPE.VT_REAL, regression.Get(0).GetType());

		ValueRecord tree = model("TreeModel", "n", "").scorable();
		// A binary integer categorical target gets every result but stddev, followed by the tree
		// entry.
		assertArrayEquals(new String[] { "prediction", "probability", "probcategory", "confidence",
				"adjustedpropensity", "rawpropensity", "tree-nodestats" }, tree.Names(true));
		assertEquals(Value.VALTYPE.VT_INTEGER, tree.Get("prediction").GetType());
		assertArrayEquals(new String[] { "1", "2" }, tree.Get("probcategory").Names());
		// Names(false) sorts, which puts adjustedpropensity first.
		assertEquals("adjustedpropensity", tree.Names(false)[0]);

		// with several targets each result holds only the targets that have it
		ValueRecord multi = model("NeuralNetwork", "d f", "").scorable();
		// Target order follows the MiningSchema, where f comes before d, not the order of the
		// usage string.
		assertArrayEquals(new String[] { "f", "d" }, multi.Get("prediction").Names());
		assertEquals(Value.VALTYPE.VT_STRING, multi.Get("prediction").Get("d").GetType());
		assertArrayEquals(new String[] { "d" }, multi.Get("confidence").Names());
		assertArrayEquals(new String[] { "f" }, multi.Get("stddev").Names());
		// Neither target is binary: f is continuous and d has no categories.
		assertFalse(multi.Contains("adjustedpropensity"));

		ValueRecord subModels = model("MiningModel", "o", "<Segmentation multipleModelMethod='selectAll'>"
				+ "<Segment id='a'/><Segment id='b'/></Segmentation>").scorable();
		// selectAll wraps each result by segment ID, and each segment holds the ordinal target's
		// category map.
		assertArrayEquals(new String[] { "a", "b" }, subModels.Get("probcategory").Names());
		assertArrayEquals(new String[] { "lo", "hi" }, subModels.Get("probcategory").Get("b").Names());
		// Any other method leaves results unwrapped; o's string storage makes the prediction a
		// string.
		assertEquals(Value.VALTYPE.VT_STRING, model("MiningModel", "o", "<Segmentation multipleModelMethod='majorityVote'/>")
				.scorable().Get("prediction").GetType());

		// Without targets, a clustering model yields only its type entry.
		assertArrayEquals(new String[] { "clustering-clusterid" }, model("ClusteringModel", "", "").scorable().Names(true));
	}
}

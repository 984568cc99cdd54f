/*
 * Checks the valid-value and missing-value descriptors and ScoringField. It covers the choice of
 * true and false flags on a value list, range reporting once a bound is set, and value checks that
 * compare by equals, so Integer 1 and Double 1.0 never match each other.
 */
package com.obvezo.scoring.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ScoringDescriptorTest {

	@Test
	public void flagTrueIndexNeedsTwoValuesAndIndexZeroOrOne() {
		ScoringValidValueDescriptor three = new ScoringValidValueDescriptor(Arrays.<Object>asList("a", "b", "c"));
		// With three values even index 0 is refused, and no true flag is set.
		assertFalse(three.setFlagTrueIndex(0));
		assertNull(three.getFlagTrue());

		ScoringValidValueDescriptor two = new ScoringValidValueDescriptor(Arrays.<Object>asList("a", "b"));
		assertTrue(two.setFlagTrueIndex(0));
		// The refused index 2 keeps the earlier choice, so a stays true and b false.
		assertFalse(two.setFlagTrueIndex(2));
		assertEquals("a", two.getFlagTrue());
		assertEquals("b", two.getFlagFalse());
	}

	@Test
	public void rangeIsSetOnceEitherBoundIsSet() {
		ScoringMissingValueDescriptor missing = new ScoringMissingValueDescriptor(Arrays.<Object>asList(1));
		assertFalse(missing.hasRange());
		// Setting only the upper bound is enough for hasRange.
		missing.setRangeUpperBound(9.0);
		assertTrue(missing.hasRange());

		ScoringValidValueDescriptor valid = new ScoringValidValueDescriptor();
		assertFalse(valid.hasRange());
		valid.setRange(-Double.MAX_VALUE, 0.5);
		assertTrue(valid.hasRange());
	}

	@Test
	public void valueChecksUseEqualsOnTheListedValues() {
		ScoringField field = new ScoringField();
		assertFalse(field.isValidValue(1));
		assertFalse(field.isMissingValue(1));
		field.setValidValueDescriptor(new ScoringValidValueDescriptor(Arrays.<Object>asList(1.0)));
		field.setMissingValueDescriptor(new ScoringMissingValueDescriptor(Arrays.<Object>asList(-1)));
		assertTrue(field.isValidValue(1.0));
		assertFalse(field.isValidValue(1));
		assertTrue(field.isMissingValue(-1));
		assertFalse(field.isMissingValue(-1.0));
	}
}

/*
 * Describes which values of a field count as missing: an explicit value list plus numeric bounds
 * whose defaults, the extremes of double, mean no range.
 */
package com.obvezo.scoring.provider;

import com.obvezo.framework.common.data.MissingValueDescriptor;

import java.util.List;

public class ScoringMissingValueDescriptor implements MissingValueDescriptor {

	private boolean bNullIncluded = false;
	private boolean bWhitespaceIncluded = false;
	private List<Object> values;
	private double lowBound = -Double.MAX_VALUE;
	private double upperBound = Double.MAX_VALUE;
	
	/**
	 * Keeps the caller's list itself, so later changes to it show through getValues and
	 * getValueCount.
	 */
	public ScoringMissingValueDescriptor(List<Object> values) {
		this.values = values;
	}

	public Object getRangeLowerBound() {
		return lowBound;
	}

	public void setRangeLowerBound(double lowBound) {
		this.lowBound = lowBound;
	}

	public Object getRangeUpperBound() {
		return upperBound;
	}
	
	public void setRangeUpperBound(double upperBound) {
		this.upperBound = upperBound;
	}

	public int getValueCount() {
		return values.size();
	}

	public List<Object> getValues() {
		return values;
	}

	/**
	 * A range exists once either bound leaves its default. For example, setRangeLowerBound(0)
	 * makes this true.
	 */
	public boolean hasRange() {
		return lowBound != -Double.MAX_VALUE || upperBound != Double.MAX_VALUE;
	}

	public boolean isNullIncluded() {
		return bNullIncluded;
	}

	public boolean isWhitespaceIncluded() {
		return bWhitespaceIncluded;
	}
}

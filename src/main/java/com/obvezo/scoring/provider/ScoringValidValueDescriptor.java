/*
 * Describes a field's valid values: a value list, optional numeric bounds and, for a two-valued
 * flag field, which of the two entries means true.
 */
package com.obvezo.scoring.provider;

import com.obvezo.framework.common.data.ValidValueDescriptor;
import com.obvezo.framework.common.data.ValidValueType;

import java.util.List;

public class ScoringValidValueDescriptor implements ValidValueDescriptor {

	/**
	 * -1 means no true/false pair has been chosen, and both flag getters then return null.
	 */
	private int flagTrueIndex = -1;
	private List<Object> values;
	private double lowBound = -Double.MAX_VALUE;
	private double upperBound = Double.MAX_VALUE;


	public ScoringValidValueDescriptor() {
	}
	public ScoringValidValueDescriptor(List<Object> values) {
		this.values = values;
	}

	public Object getFlagFalse() {
		// The false value is the other entry of the pair: index 0 puts false at 1, and index 1
		// puts false at 0.
		return flagTrueIndex != -1 ? values.get(1-flagTrueIndex) : null;
	}
	public Object getFlagTrue() {
		return flagTrueIndex != -1 ? values.get(flagTrueIndex) : null;
	}


	/**
	 * Accepts only index 0 or 1, and only on a list of exactly two values, and reports whether it
	 * did. A rejected call keeps the previous index.
	 */
	public boolean setFlagTrueIndex(int flagTrueIndex) {
		boolean b = false;
		if (values != null && values.size() == 2 && 
				flagTrueIndex >= 0 && flagTrueIndex < 2) {
				this.flagTrueIndex = flagTrueIndex;
			b = true;
		}
		return b;
	}

	public Object getRangeLowerBound() {
		return lowBound;
	}
	public Object getRangeUpperBound()	{
		return upperBound;
	}
	public Object getValidValue(ValidValueType type) {
		return null;
	}
	public int getValueCount() {
		// The no-argument constructor leaves the list null, so the count is 0 then.
		return values != null ? values.size() : 0;
	}
	public List<Object> getValues() {
		return values;
	}

	public boolean hasRange() {
		return lowBound != -Double.MAX_VALUE || upperBound != Double.MAX_VALUE;
	}
	public void setRange(double lowBound, double upperBound) {
		this.lowBound = lowBound;
		this.upperBound = upperBound;
	}
}

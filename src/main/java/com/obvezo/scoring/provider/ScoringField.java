/*
 * Holds the metadata of one scoring field: name, label, measurement, storage and role types, plus
 * optional descriptors for model output, valid values and missing values. Setters fill this state,
 * and the is- and has- predicates then compare the stored enums or test whether a descriptor is
 * present. Value checks pass through to the descriptors' value lists, and value labels live in a
 * map that is only created on the first addValueLabel call.
 */
package com.obvezo.scoring.provider;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.MissingValueDescriptor;
import com.obvezo.framework.common.data.ModelOutputDescriptor;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.ValidValueDescriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScoringField implements Field {
	private String fieldName;
	private String fieldLabel;
	private MeasurementType measurementType;
	private StorageType storageType;
	private RoleType roleType;
	private ModelOutputDescriptor modelOutputDescriptor;
	private ValidValueDescriptor validValueDescriptor;
	private MissingValueDescriptor missingValueDescriptor;

	/**
	 * Maps a raw value to its display label and stays null until a label is added. Keys match by
	 * equals, so Integer 1 and Long 1 are separate entries.
	 */
	private Map<Object, String> labels;


	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}
	public MeasurementType getFieldMeasurement() {
		return measurementType;
	}
	public void setMeasurementType(MeasurementType measurementType) {
		this.measurementType = measurementType;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public RoleType getFieldRole() {
		return roleType;
	}

	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
	}

	public StorageType getFieldStorage() {
		return storageType;
	}


	public void setStorageType(StorageType storageType) {
		this.storageType = storageType;
	}
	public MissingValueDescriptor getMissingValueDescriptor() {
		return missingValueDescriptor;
	}
	public void setMissingValueDescriptor(
			MissingValueDescriptor missingValueDescriptor) {
		this.missingValueDescriptor = missingValueDescriptor;
	}
	public ModelOutputDescriptor getModelOutputDescriptor() {
		return modelOutputDescriptor;
	}
	
	public void setModelOutputDescriptor(
			ModelOutputDescriptor modelOutputDescriptor) {
		this.modelOutputDescriptor = modelOutputDescriptor;
	}

	public int getStringLength() {
		return 0;
	}
	public ValidValueDescriptor getValidValueDescriptor() {
		return validValueDescriptor;
	}


	public void setValidValueDescriptor(
			ValidValueDescriptor validValueDescriptor) {
		this.validValueDescriptor = validValueDescriptor;
	}

	/**
	 * Returns null both when no label was ever added and when this value has none.
	 */
	public String getValueLabel(Object value) {
		return labels != null ? labels.get(value) : null;
	}

	/**
	 * Adding the same value again replaces its earlier label.
	 */
	public void addValueLabel(Object value, String label) {
		if (labels == null)
			labels = new HashMap<Object, String>();
		labels.put(value, label);
	}

	/**
	 * Returns null rather than an empty iterator when no labels exist, so callers must check
	 * before iterating.
	 */
	public Iterator<Object> getValueLabelKeys() {
		return labels != null ? labels.keySet().iterator() : null;
	}

	public boolean hasMissingValueDescriptor() {
		return missingValueDescriptor != null;
	}

	public boolean hasValidValueDescriptor() {
		return validValueDescriptor != null;
	}
	public boolean isMeasureContinuous() {

		return getFieldMeasurement() == MeasurementType.continuous;
	}

	/**
	 * Flag, ordinal and nominal fields count as discrete too, so a flag field answers true here
	 * and in isMeasureFlag. If no measurement is set, every measure test answers false.
	 */
	public boolean isMeasureDiscrete() {

		return getFieldMeasurement() == MeasurementType.discrete ||
		isMeasureUnorderedSet() || isMeasureOrderedSet() || isMeasureFlag();
	}

	public boolean isMeasureFlag() {

		return getFieldMeasurement() == MeasurementType.flag;
	}

	public boolean isMeasureOrderedSet()  {
		return getFieldMeasurement() == MeasurementType.ordinal;
	}

	public boolean isMeasureUnorderedSet()  {
		return getFieldMeasurement() == MeasurementType.nominal;
	}

	/**
	 * Only the descriptor's value list is checked, by equals. Its range and null or whitespace
	 * settings play no part, and with no descriptor every value counts as not missing.
	 */
	public boolean isMissingValue(Object value) {

		return (missingValueDescriptor == null ? false :
			missingValueDescriptor.getValues().contains(value));
	}
	public boolean isModelOutputField() {

		return modelOutputDescriptor != null;
	}

	public boolean isStorageDateTime() {
		return getFieldStorage() == StorageType.date || 
			getFieldStorage() == StorageType.time ||
			getFieldStorage() == StorageType.timestamp;
	}

	public boolean isStorageDecimal() {
		return getFieldStorage() == StorageType.real;
	}

	public boolean isStorageInteger() {
		return getFieldStorage() == StorageType.integer;
	}

	public boolean isStorageString() {
		return getFieldStorage() == StorageType.string;
	}

	/**
	 * Uses the same rule as isMissingValue: list membership only, with false for every value when
	 * no descriptor is set.
	 */
	public boolean isValidValue(Object value) {
		return (validValueDescriptor == null ? false :
			validValueDescriptor.getValues().contains(value));
	}
}

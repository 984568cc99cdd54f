// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.data;

import java.util.Iterator;

public interface Field {
	String getFieldLabel();
	MeasurementType getFieldMeasurement();
	String getFieldName();
	RoleType getFieldRole();
	StorageType getFieldStorage();
	MissingValueDescriptor getMissingValueDescriptor();
	ModelOutputDescriptor getModelOutputDescriptor();
	int getStringLength();
	ValidValueDescriptor getValidValueDescriptor();
	String getValueLabel(Object value);
	Iterator<Object> getValueLabelKeys();
	boolean hasMissingValueDescriptor();
	boolean hasValidValueDescriptor();
	boolean isMeasureContinuous();
	boolean isMeasureDiscrete();
	boolean isMeasureFlag();
	boolean isMeasureOrderedSet();
	boolean isMeasureUnorderedSet();
	boolean isMissingValue(Object value);
	boolean isModelOutputField();
	boolean isStorageDateTime();
	boolean isStorageDecimal();
	boolean isStorageInteger();
	boolean isStorageString();
	boolean isValidValue(Object value);
}

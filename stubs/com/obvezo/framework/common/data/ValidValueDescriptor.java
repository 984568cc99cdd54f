// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.data;

import java.util.List;

public interface ValidValueDescriptor {
	Object getFlagFalse();
	Object getFlagTrue();
	Object getRangeLowerBound();
	Object getRangeUpperBound();
	Object getValidValue(ValidValueType type);
	int getValueCount();
	List<Object> getValues();
	boolean hasRange();
}

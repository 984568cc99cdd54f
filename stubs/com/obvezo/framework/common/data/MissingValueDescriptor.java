// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.data;

import java.util.List;

public interface MissingValueDescriptor {
	Object getRangeLowerBound();
	Object getRangeUpperBound();
	int getValueCount();
	List<Object> getValues();
	boolean hasRange();
	boolean isNullIncluded();
	boolean isWhitespaceIncluded();
}

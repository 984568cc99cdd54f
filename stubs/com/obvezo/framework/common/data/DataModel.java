// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.data;

public interface DataModel {
	/** Returns null when the data model has no field of that name. */
	Field getField(String name);
}

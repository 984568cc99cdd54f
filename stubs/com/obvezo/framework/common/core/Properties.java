// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.core;

import java.util.Set;

public interface Properties {
	/** Returns null when there is no such property. */
	Object getProperty(String name);
	Set<?> propertyNames();
}

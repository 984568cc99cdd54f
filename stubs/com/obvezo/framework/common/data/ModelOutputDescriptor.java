// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.data;

public interface ModelOutputDescriptor {
	ModelOutputRole getOutputRole();
	RuleFeatureType getRuleFeatureType();
	String getField();
	Object getCategories();
	String getModelID();
	String getDescriptor();
}

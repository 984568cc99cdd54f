// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;

public interface ExtensionObject {
	Container getContainer(String name);
	Properties getProperties();
}

// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;

public interface ExtensionObjectPeer {
	void initExtensionObject(ExtensionObject extensionObject, Properties properties, ExtensionObjectContext context);
	void disposeExtensionObject();
	void onExtensionObjectEvent(ExtensionObjectEvent event);
}

// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.extension;

public interface ExtensionObjectContext {
}

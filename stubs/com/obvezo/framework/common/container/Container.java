// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.container;

import java.io.IOException;
import java.io.InputStream;

public interface Container {
	boolean isCompoundContainer();

	/** The content of a plain container. */
	InputStream getContentFromInputStream() throws IOException;

	/** The entry of a compound container under that key; null when there is none. */
	InputStream getContentFromInputStream(Key key) throws IOException;

	interface Key {
		void addKeyValue(String value);
	}
}

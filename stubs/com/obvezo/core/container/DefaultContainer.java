// Stand-in for the host program (the data-mining workbench): its own implementations, as the plug-in and ExtensionHost use them.
package com.obvezo.core.container;

import com.obvezo.framework.common.container.Container;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain container holds one content; a compound one holds entries looked up by key.
 */
public class DefaultContainer implements Container {
	private final byte[] content;
	private final Map<Key, byte[]> entries;

	public DefaultContainer(byte[] content) {
		this.content = content;
		this.entries = null;
	}

	public DefaultContainer(Map<Key, byte[]> entries) {
		this.content = null;
		this.entries = entries;
	}

	public boolean isCompoundContainer() {
		return entries != null;
	}

	public InputStream getContentFromInputStream() {
		return content != null ? new ByteArrayInputStream(content) : null;
	}

	public InputStream getContentFromInputStream(Key key) {
		byte[] entry = entries != null ? entries.get(key) : null;
		return entry != null ? new ByteArrayInputStream(entry) : null;
	}

	/** Two keys are equal when they hold the same values in the same order. */
	public static class ContentKey implements Key {
		private final List<String> values = new ArrayList<String>();

		public void addKeyValue(String value) {
			values.add(value);
		}

		public boolean equals(Object other) {
			return other instanceof ContentKey && values.equals(((ContentKey) other).values);
		}

		public int hashCode() {
			return values.hashCode();
		}
	}
}

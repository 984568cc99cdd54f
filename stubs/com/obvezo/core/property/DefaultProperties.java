// Stand-in for the host program (the data-mining workbench): its own implementations, as the plug-in and ExtensionHost use them.
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultProperties implements Properties {
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public void addProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public Set<String> propertyNames() {
		return properties.keySet();
	}
}

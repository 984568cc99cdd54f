// Stand-in for the host program (the data-mining workbench): its own implementations, as the plug-in and ExtensionHost use them.
package com.obvezo.core.property.descriptor;

import java.util.ArrayList;
import java.util.List;

/** A structured setting: named attributes in the order added. */
public class DefaultStructure {
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public void addAttribute(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	public int getAttributeCount() {
		return names.size();
	}

	public String getAttributeName(int index) {
		return names.get(index);
	}

	public Object getAttributeValue(int index) {
		return values.get(index);
	}
}

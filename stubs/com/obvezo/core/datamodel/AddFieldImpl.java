// Stand-in for the host program (the data-mining workbench): its own implementations, as the plug-in and ExtensionHost use them.
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.extension.data.DataModelOperation;

/** The operation that adds one field to the data model. */
public class AddFieldImpl implements DataModelOperation {
	private final String name;
	private final Field field;

	public AddFieldImpl(String name, Field field) {
		this.name = name;
		this.field = field;
	}

	public String getName() {
		return name;
	}

	public Field getField() {
		return field;
	}
}

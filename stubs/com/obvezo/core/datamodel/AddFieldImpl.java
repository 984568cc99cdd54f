// Stand-in for the host program (the data-mining workbench): its own implementations, as the plug-in and ExtensionHost use them.
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.extension.data.DataModelOperation;

/** The operation that adds one field to the data model; the name given is the field's own. */
public class AddFieldImpl implements DataModelOperation {
	private final Field field;

	public AddFieldImpl(String name, Field field) {
		this.field = field;
	}

	public Field getField() {
		return field;
	}
}

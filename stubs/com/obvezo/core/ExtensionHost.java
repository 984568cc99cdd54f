// Stand-in for the host program (the data-mining workbench): does the host's part from the command line.
package com.obvezo.core;

import com.obvezo.core.container.DefaultContainer;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.ModelOutputDescriptor;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.ValidValueDescriptor;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.scoring.provider.ScoringField;
import com.obvezo.scoring.provider.ScoringOutputDataModelProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * java com.obvezo.core.ExtensionHost MODEL [scoring.NAME=VALUE | scoring.NAME.KEY=VALUE | FIELD[:MEASUREMENT:STORAGE]]...
 * <p>
 * MODEL is a PMML file (a plain container) or a folder (a compound container whose entries are its
 * files, keyed by their names less the extension). Prints one tab-separated line per output field.
 */
public class ExtensionHost {
	private static final String SETTING = "scoring.";

	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.err.println("usage: ExtensionHost MODEL [scoring.NAME=VALUE | scoring.NAME.KEY=VALUE | FIELD[:MEASUREMENT:STORAGE]]...");
			System.exit(2);
		}
		for (Field field : getOutputFields(args))
			System.out.println(describe(field));
	}

	/**
	 * Runs the provider as the host does, on the model, settings and input fields that args give,
	 * and returns the fields that it adds.
	 */
	public static List<Field> getOutputFields(String[] args) throws IOException {
		final DefaultProperties settings = new DefaultProperties();
		final Map<String, Field> inputs = new HashMap<String, Field>();
		for (int i = 1; i < args.length; i++) {
			String arg = args[i];
			int equals = arg.indexOf('=');
			if (arg.startsWith(SETTING) && equals > 0) {
				String name = arg.substring(0, equals);
				int dot = name.indexOf('.', SETTING.length());
				if (dot < 0) {
					settings.addProperty(name, arg.substring(equals + 1));
					continue;
				}
				// scoring.NAME.KEY=VALUE: the attribute KEY of the structure setting scoring.NAME
				DefaultStructure structure = (DefaultStructure) settings.getProperty(name.substring(0, dot));
				if (structure == null)
					settings.addProperty(name.substring(0, dot), structure = new DefaultStructure());
				structure.addAttribute(name.substring(dot + 1), arg.substring(equals + 1));
			} else {
				String[] parts = arg.split(":");
				ScoringField field = new ScoringField();
				field.setFieldName(parts[0]);
				field.setMeasurementType(parts.length > 1 ? MeasurementType.valueOf(parts[1]) : MeasurementType.unknown);
				field.setStorageType(parts.length > 2 ? StorageType.valueOf(parts[2]) : StorageType.unknown);
				inputs.put(parts[0], field);
			}
		}

		final Container container = openContainer(new File(args[0]));
		ExtensionObject extensionObject = new ExtensionObject() {
			public Container getContainer(String name) {
				return name.equals("PMML") ? container : null;
			}

			public Properties getProperties() {
				return settings;
			}
		};

		ScoringOutputDataModelProvider provider = new ScoringOutputDataModelProvider();
		provider.initExtensionObject(extensionObject, settings, null);
		List<DataModelOperation> operations = provider.getDataModelOperations(inputs::get, settings);
		provider.disposeExtensionObject();

		List<Field> fields = new ArrayList<Field>();
		for (DataModelOperation operation : operations)
			fields.add(((AddFieldImpl) operation).getField());
		return fields;
	}

	/**
	 * Name, measurement, storage, output role, field, categories, model ID and descriptor, then
	 * the valid values or range, the flag's true value and the value labels where the field has them.
	 */
	public static String describe(Field field) {
		ModelOutputDescriptor output = field.getModelOutputDescriptor();
		StringBuilder line = new StringBuilder(field.getFieldName());
		for (Object part : new Object[] { field.getFieldMeasurement(), field.getFieldStorage(), output.getOutputRole(),
				output.getField(), output.getCategories(), output.getModelID(), output.getDescriptor() })
			line.append('\t').append(part != null ? part : "");

		ValidValueDescriptor valid = field.getValidValueDescriptor();
		if (valid != null) {
			if (valid.hasRange())
				line.append("\trange=").append(valid.getRangeLowerBound()).append("..").append(valid.getRangeUpperBound());
			else
				line.append("\tvalues=").append(valid.getValues());
			if (valid.getFlagTrue() != null)
				line.append("\ttrue=").append(valid.getFlagTrue());
			if (field.getValueLabelKeys() != null) {
				List<String> labels = new ArrayList<String>();
				for (Object value : valid.getValues())
					labels.add(value + "=" + field.getValueLabel(value));
				line.append("\tlabels=").append(labels);
			}
		}
		return line.toString();
	}

	/** A file is a plain container, a folder a compound one; anything else gives no container. */
	private static Container openContainer(File model) throws IOException {
		if (model.isFile())
			return new DefaultContainer(Files.readAllBytes(model.toPath()));
		if (!model.isDirectory())
			return null;

		Map<Container.Key, byte[]> entries = new HashMap<Container.Key, byte[]>();
		for (File file : model.listFiles()) {
			if (!file.isFile())
				continue;
			String name = file.getName();
			int extension = name.lastIndexOf('.');
			DefaultContainer.ContentKey key = new DefaultContainer.ContentKey();
			key.addKeyValue(extension > 0 ? name.substring(0, extension) : name);
			entries.put(key, Files.readAllBytes(file.toPath()));
		}
		return new DefaultContainer(entries);
	}
}

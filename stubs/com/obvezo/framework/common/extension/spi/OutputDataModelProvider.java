// Stand-in for the host program (the data-mining workbench): its API as the plug-in calls it.
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.data.DataModelOperation;

import java.util.List;

public interface OutputDataModelProvider {
	/** The fields that the node adds to its input data model. */
	List<DataModelOperation> getDataModelOperations(DataModel dataModel, Properties settings);
}

package com.obvezo.scoring.provider;

import com.obvezo.framework.common.data.ModelOutputDescriptor;
import com.obvezo.framework.common.data.ModelOutputRole;
import com.obvezo.framework.common.data.RuleFeatureType;

/**
 * What a scoring output field holds: its role, the target field, the category, the model or
 * sub-model it comes from and the result it describes.
 */
public class ScoringModelOutputDescriptor implements ModelOutputDescriptor {
	private ModelOutputRole outputRole;
	private RuleFeatureType ruleFeatureType;
	private String field;
	private Object categories;
	private String modelID;
	private String descriptor;

	public ScoringModelOutputDescriptor(ModelOutputRole outputRole, RuleFeatureType ruleFeatureType,
			String field, Object categories, String modelID, String descriptor) {
		this.outputRole = outputRole;
		this.ruleFeatureType = ruleFeatureType;
		this.field = field;
		this.categories = categories;
		this.modelID = modelID;
		this.descriptor = descriptor;
	}

	public ModelOutputRole getOutputRole() {
		return outputRole;
	}

	public RuleFeatureType getRuleFeatureType() {
		return ruleFeatureType;
	}

	public String getField() {
		return field;
	}

	public Object getCategories() {
		return categories;
	}

	public String getModelID() {
		return modelID;
	}

	public String getDescriptor() {
		return descriptor;
	}
}

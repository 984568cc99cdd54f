/*
 * Reads a PMML model element into a variable list and describes the results that scoring it
 * yields. The constructor indexes every DataField by name, then walks the MiningSchema fields in
 * order, building each matched variable through CreateVariable and ToStorage and marking predicted
 * or target usage as a target. scorable asks GetResult for each result per target and wraps the
 * values by target name unless there is exactly one target. It wraps them again by segment ID for
 * a selectAll mining model, then adds an entry for some model types. GetChildren reads direct
 * child elements for all of them.
 */
package com.obvezo.scoring.model;

import com.obvezo.scoring.metadata.MCCatVar;
import com.obvezo.scoring.metadata.MCEncoder;
import com.obvezo.scoring.metadata.MCVarList;
import com.obvezo.scoring.metadata.MCVariable;
import com.obvezo.scoring.util.MCException;
import com.obvezo.scoring.util.Value;
import com.obvezo.scoring.util.ValueRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A model read from its PMML model element: its type, variables and the results that scoring it
 * gives.
 */
public class ScoringModel
{
   // The results that a target can give, in the order scorable puts them
   private static final String[] fResults = { "prediction", "probability", "probcategory", "confidence",
                                              "adjustedpropensity", "rawpropensity", "stddev" };

   private ScoringConsts.ModelType fType;
   private Element fModelElement;
   private MCVarList fVarList = new MCVarList();

   ScoringModel(ScoringConsts.ModelType eType, Element modelElement, Element nodePMML)
   {
      fType = eType;
      fModelElement = modelElement;

      // With duplicate names across dictionaries the later DataField wins, since HashMap.put
      // replaces the earlier one.
      HashMap<String, Element> dataFields = new HashMap<String, Element>();
      for(Element dictionary : GetChildren(nodePMML, "DataDictionary"))
      {
         for(Element dataField : GetChildren(dictionary, "DataField"))
            dataFields.put(dataField.getAttribute("name"), dataField);
      }

      // The model's variables are its MiningSchema fields in order, each described by its DataField
      for(Element schema : GetChildren(modelElement, "MiningSchema"))
      {
         for(Element miningField : GetChildren(schema, "MiningField"))
         {
            Element dataField = dataFields.get(miningField.getAttribute("name"));
            // A MiningField without a DataField of that name adds no variable, so target indices
            // count only added variables and leave no gaps.
            if(dataField == null)
               continue;

            // DOM getAttribute gives an empty string for a missing attribute, so a field without
            // usageType is never a target.
            String sUsage = miningField.getAttribute("usageType");
            fVarList.AddVariable(CreateVariable(dataField), sUsage.equals("predicted") || sUsage.equals("target"));
         }
      }
   }

   public ScoringConsts.ModelType getType()
   {
      return fType;
   }

   /**
    * The model's algorithm name, or its element name when it has none.
    */
   public String GetSubType()
   {
      String sAlgorithm = fModelElement.getAttribute("algorithmName");
      // The empty string of a missing algorithmName falls back to the local name, so a bare
      // RegressionModel gives RegressionModel.
      return sAlgorithm.length() > 0 ? sAlgorithm : fModelElement.getLocalName();
   }

   public String getModelID()
   {
      return fModelElement.getAttribute("modelName");
   }

   public MCVarList getVarList()
   {
      return fVarList;
   }

   /**
    * The results that scoring this model gives, each with a value of its type. With several targets
    * each result maps target names to values; a mining model that scores every segment maps segment
    * IDs to them.
    */
   public ValueRecord scorable() throws MCException
   {
      ValueRecord record = new ValueRecord();
      int[] iTargets = fVarList.GetMutipleResponseVariables();
      ArrayList<String> segments = GetSelectAllSegments();

      for(String sResult : fResults)
      {
         Value val = null;
         // Exactly one target yields its bare value. Zero targets take the map branch, leave the
         // map empty and so record no result at all.
         if(iTargets.length == 1)
            val = GetResult(fVarList.GetVarAt(iTargets[0]), sResult);
         else
         {
            Value targets = new Value(Value.VALTYPE.VT_MAP);
            for(int nIdx : iTargets)
            {
               MCVariable target = fVarList.GetVarAt(nIdx);
               Value targetVal = GetResult(target, sResult);
               if(targetVal != null)
                  targets.Put(target.GetVariableName(), targetVal);
            }
            // A result that no target has is left out, for example adjustedpropensity when no
            // target is binary.
            if(targets.Names().length > 0)
               val = targets;
         }

         if(val != null && segments != null)
         {
            Value subModels = new Value(Value.VALTYPE.VT_MAP);
            // Every segment ID maps to the same Value instance. A selectAll segmentation with no
            // Segment children yields an empty map, not null.
            for(String sSegment : segments)
               subModels.Put(sSegment, val);
            val = subModels;
         }

         if(val != null)
            record.Put(sResult, val);
      }

      // These entries are put after the results, so they come last in the record's order; other
      // model types get none.
      switch(fType)
      {
         case kMT_TREE:
            record.Put("tree-nodestats", new Value(Value.VALTYPE.VT_STRING));
            break;
         case KMT_NEARESTNEIGHBOR:
            record.Put("knn-descriptor", new Value(Value.VALTYPE.VT_INTEGER));
            break;
         case kMT_ASSOCIATION:
            record.Put("assocrule-descriptor", new Value(Value.VALTYPE.VT_INTEGER));
            break;
         case kMT_CLUSTERING:
            record.Put("clustering-clusterid", new Value(Value.VALTYPE.VT_STRING));
            break;
         default:
            break;
      }

      return record;
   }

   /**
    * The value of one result for a target; null when the target has no such result.
    */
   private Value GetResult(MCVariable target, String sResult) throws MCException
   {
      boolean bContinuous = target.GetMeasureLevel() == MCVariable.MeasureLevel.kContinuous;
      // Only an MCCatVar with exactly two categories counts as binary; a categorical field with no
      // listed values has zero categories and does not.
      boolean bBinary = target instanceof MCCatVar && ((MCCatVar) target).GetBinaryFlag();

      if(sResult.equals("prediction"))
      {
         // For categorical targets, integer storage is checked before anything else. A categorical
         // integer gives an integer, a continuous target of any storage gives a real, and a
         // categorical date, for example, gives a string.
         if(!bContinuous && target.GetVariableStorage() == MCVariable.VariableStorage.kInteger)
            return new Value(Value.VALTYPE.VT_INTEGER);
         if(bContinuous || target.GetVariableStorage() == MCVariable.VariableStorage.kReal)
            return new Value(Value.VALTYPE.VT_REAL);
         return new Value(Value.VALTYPE.VT_STRING);
      }
      if(sResult.equals("probcategory") && !bContinuous)
      {
         Value categories = new Value(Value.VALTYPE.VT_MAP);
         MCEncoder encoder = target.GetEncoder();
         // The keys are the category values in encoder order, so Decode never sees an index out of
         // range here.
         for(int m = 0; m < encoder.GetNumberOfCategories(); m++)
            categories.Put(encoder.Decode(m), new Value(Value.VALTYPE.VT_REAL));
         return categories;
      }
      // Probability and confidence need a categorical target, both propensities need a binary one,
      // and stddev needs a continuous one; each is a real.
      if(((sResult.equals("probability") || sResult.equals("confidence")) && !bContinuous) ||
         ((sResult.equals("adjustedpropensity") || sResult.equals("rawpropensity")) && bBinary) ||
         (sResult.equals("stddev") && bContinuous))
         return new Value(Value.VALTYPE.VT_REAL);

      return null;
   }

   /**
    * The segment IDs of a mining model that scores every segment; null for any other model.
    */
   private ArrayList<String> GetSelectAllSegments()
   {
      if(fType != ScoringConsts.ModelType.KMT_MINING)
         return null;

      for(Element segmentation : GetChildren(fModelElement, "Segmentation"))
      {
         // The first Segmentation whose multipleModelMethod is selectAll decides; Segmentations
         // with other methods are skipped.
         if(segmentation.getAttribute("multipleModelMethod").equals("selectAll"))
         {
            ArrayList<String> segments = new ArrayList<String>();
            for(Element segment : GetChildren(segmentation, "Segment"))
               segments.add(segment.getAttribute("id"));
            return segments;
         }
      }

      return null;
   }

   private static MCVariable CreateVariable(Element dataField)
   {
      String sName = dataField.getAttribute("name");
      String sOpType = dataField.getAttribute("optype");
      MCVariable.VariableStorage eStorage = ToStorage(dataField.getAttribute("dataType"));

      // Any optype other than categorical or ordinal, a missing one included, makes a continuous
      // variable without categories.
      if(!sOpType.equals("categorical") && !sOpType.equals("ordinal"))
         return new MCVariable(sName, MCVariable.MeasureLevel.kContinuous, eStorage);

      MCVariable.MeasureLevel eLevel = MCVariable.MeasureLevel.kStringCategorical;
      // Only the integer, float or double data types make a categorical variable numeric; date,
      // boolean and the rest stay string categorical.
      if(eStorage == MCVariable.VariableStorage.kInteger || eStorage == MCVariable.VariableStorage.kReal)
         eLevel = MCVariable.MeasureLevel.kNumericCategorical;

      // The categories are the valid values, in order, each labelled by its display value
      MCEncoder encoder = new MCEncoder();
      for(Element value : GetChildren(dataField, "Value"))
      {
         String sProperty = value.getAttribute("property");
         // A Value with no property, or with property valid, becomes a category. Values marked
         // invalid or missing are skipped.
         if(sProperty.length() == 0 || sProperty.equals("valid"))
            encoder.AddCategory(value.getAttribute("value"), value.hasAttribute("displayValue") ? value.getAttribute("displayValue") : null);
      }

      return new MCCatVar(sName, eLevel, eStorage, encoder, sOpType.equals("ordinal"));
   }

   private static MCVariable.VariableStorage ToStorage(String sDataType)
   {
      // Unlisted data types such as boolean map to kUnknown; float and double both map to kReal.
      switch(sDataType)
      {
         case "integer":
            return MCVariable.VariableStorage.kInteger;
         case "float":
         case "double":
            return MCVariable.VariableStorage.kReal;
         case "string":
            return MCVariable.VariableStorage.kString;
         case "date":
            return MCVariable.VariableStorage.kDate;
         case "time":
            return MCVariable.VariableStorage.kTime;
         case "dateTime":
            return MCVariable.VariableStorage.kTimestamp;
         default:
            return MCVariable.VariableStorage.kUnknown;
      }
   }

   private static ArrayList<Element> GetChildren(Element parent, String sName)
   {
      ArrayList<Element> children = new ArrayList<Element>();
      for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
      {
         // Only direct children are matched, by local name, so a namespace prefix does not matter
         // and deeper elements are not found.
         if(node.getNodeType() == Node.ELEMENT_NODE && sName.equals(node.getLocalName()))
            children.add((Element) node);
      }
      return children;
   }
}

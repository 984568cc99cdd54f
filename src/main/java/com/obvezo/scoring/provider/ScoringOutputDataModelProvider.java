package com.obvezo.scoring.provider;

import com.obvezo.core.container.DefaultContainer;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.ModelOutputRole;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.RuleFeatureType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.scoring.metadata.MCCatVar;
import com.obvezo.scoring.metadata.MCEncoder;
import com.obvezo.scoring.metadata.MCVarList;
import com.obvezo.scoring.metadata.MCVariable;
import com.obvezo.scoring.model.ScoringConsts;
import com.obvezo.scoring.model.ScoringFactory;
import com.obvezo.scoring.model.ScoringModel;
import com.obvezo.scoring.provider.name.ScoringNameCategory;
import com.obvezo.scoring.provider.name.ScoringNameField;
import com.obvezo.scoring.provider.name.ScoringNameInfo;
import com.obvezo.scoring.provider.name.ScoringNameModel;
import com.obvezo.scoring.provider.name.ScoringNameResult;
import com.obvezo.scoring.provider.name.ScoringNameSequence;
import com.obvezo.scoring.provider.name.ScoringNameTarget;
import com.obvezo.scoring.provider.name.ScoringNameText;
import com.obvezo.scoring.util.MCException;
import com.obvezo.scoring.util.Value;
import com.obvezo.scoring.util.ValueRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The class {@link ScoringOutputDataModelProvider} is responsible for providing detailed output field information, such as name, label, 
 * measurement level and storage type, for scoring.
 */
public final class ScoringOutputDataModelProvider implements ExtensionObjectPeer, OutputDataModelProvider {

   /**
    * Name passed to getContainer to find the container that holds the model document.
    */
   private static final String CF_PMML = "PMML";
   /**
    * Content key of the entry in a compound container whose XML names, through a ModelSummary
    * modelID attribute, the entry that holds the actual model.
    */
   private static final String CF_ROOTPMML = "rootPMML";
   /**
    * Joins the parts of default field names, e.g. "prediction" and target "churn" give
    * "prediction-churn".
    */
   private static final String fSep = "-";

   /**
    * Model loaded by the most recent getDataModelOperations call; null when loading failed or
    * after disposal.
    */
   private ScoringModel fModel;
   /**
    * Set by initExtensionObject; source of the model container and of every scoring.* setting read
    * below.
    */
   private ExtensionObject fExtensionObject;
   private Properties fProperties;
   
   /**
    * Filled from the scoring.modelID structure setting; addNameField replaces a full model name
    * with its value when the key matches.
    */
   private HashMap<String,String> fModelIds = new HashMap<String,String>(); // map between model ID and the short model name
   /**
    * Filled from scoring.resultType; keys are the result kinds passed to addNameField, such as
    * "prediction" or "probcategory".
    */
   private HashMap<String,String> fResultType = new HashMap<String,String>(); // map between result type and the short name
   /**
    * Filled from scoring.namePattern; a result kind with an entry here gets its field name
    * rendered from the pattern instead of the fixed base name.
    */
   private HashMap<String,String> fNamePattern = new HashMap<String,String>(); // map between result type and the name pattern
   /**
    * Refreshed from scoring.resolveNameConflict on each getDataModelOperations call.
    */
   private boolean fbResolveNameConflict = true;
   /**
    * Names emitted so far in the current call; each new name is checked against this list so no
    * two output fields of one call share a name.
    */
   private ArrayList<String> fNames = new ArrayList<String>();
   /**
    * Each ScoringNameField created by addNameField during the current call, in creation order.
    */
   private ArrayList<ScoringNameField> fNameFields = new ArrayList<ScoringNameField>();
	
   /**
    * Constructor 
    */
	public ScoringOutputDataModelProvider()
	{
	   // Field initializers run before this body, so fbDebug holds its declared value here. When
	   // true, the log file is opened in append mode and outputLog writes to it; otherwise fWriter
	   // stays null and logging does nothing.
	   if(fbDebug) // adding the code to create log file
	   {
	      try
         {
            fOs = new FileOutputStream(new File(fLogFile), true);
            fWriter = new OutputStreamWriter(fOs);
         }
         catch (FileNotFoundException e)
         {
            // A failed open leaves fWriter null, so logging is off for this instance.
            e.printStackTrace();
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
	   }
	}
	
   /**
    * Drops the model, extension object and settings, then closes the debug writer before its
    * stream so buffered log text is written out first. Each reference is nulled, so a second call
    * finds nothing left to close.
    */
   @Override
   public void disposeExtensionObject()
   {
      fModel = null;
      fExtensionObject = null;
      fProperties = null;
      if(fWriter != null)
      {
         try
         {
            fWriter.close();
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
         fWriter = null;
      }
      if(fOs != null)
      {
         try
         {
            fOs.close();
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
         fOs = null;
      }
   }

   /**
    * Only stores the object and its settings; the context is not kept. Without this call getModel
    * finds no extension object, and getDataModelOperations returns an empty list.
    */
   @Override
   public void initExtensionObject(ExtensionObject theExtensionObject, Properties theProps, ExtensionObjectContext theContext)
   {
        this.fExtensionObject = theExtensionObject;
        this.fProperties = theProps;
   }

   // This method is to provide notifications to the peer when events occur related to the
   // extension object or the extension provider
    @Override
    public void onExtensionObjectEvent(ExtensionObjectEvent event)
    {
    }

    /**
     * Rebuilds the model and the name state on every call, then maps each scorable result name to
     * fields. Prediction, probability, probcategory, confidence, stddev, adjustedpropensity and
     * rawpropensity are each gated by a scoring.is* flag, and tree-nodestats by scoring.isOthers;
     * knn-descriptor, assocrule-descriptor and clustering-clusterid are added whenever present.
     * The returned list is never null and is empty when no model could be loaded or scoring
     * failed.
     */
    @Override
    public List<DataModelOperation> getDataModelOperations(DataModel dataModel,  Properties scoringSettings)
    {
       ArrayList<DataModelOperation> operations = new ArrayList<DataModelOperation>();

       // The model is read afresh from the container on each call rather than reused from the
       // previous call.
       fModel = getModel(fExtensionObject);

       if( fModel != null)
       {
          outputLog("Model is good");
          outputLog("Settings: " + this.fExtensionObject.getProperties().propertyNames().toString());
          ValueRecord scorables = null;
          try
          {
             // scorable() lists the results the model can produce; on failure the exception is
             // printed and scorables stays null, so no field is added.
             scorables = fModel.scorable();
          }
          catch (MCException e)
          {
             e.printStackTrace();
          }

          if(scorables != null)
          {
             // nMaxPreds sets how many numbered slots the knn and association-rule results get;
             // the default 3 gives suffixes -1, -2 and -3. A String value that is not a number
             // makes Integer.parseInt throw out of this method.
             int nMaxPreds = getIntProperty(fExtensionObject.getProperties(), "scoring.maxPredictions", 3);
             // nMaxCats limits the category codes kept for probcategory on a single categorical
             // target; -1 means no limit.
             int nMaxCats = getIntProperty(fExtensionObject.getProperties(), "scoring.maxCategories", 25);
             // Defaults: prediction and confidence are on, every other optional result kind is
             // off.
             boolean bPrediction = getBoolProperty(fExtensionObject.getProperties(), "scoring.isPrediction", true);
             boolean bProbability = getBoolProperty(fExtensionObject.getProperties(), "scoring.isProbability", false);
             boolean bProbCat = getBoolProperty(fExtensionObject.getProperties(), "scoring.isProbabilityCategory", false);
             boolean bConfidence = getBoolProperty(fExtensionObject.getProperties(), "scoring.isConfidence", true);
             boolean bStdDev = getBoolProperty(fExtensionObject.getProperties(), "scoring.isStandardDeviation", false);
             boolean bPropensity = getBoolProperty(fExtensionObject.getProperties(), "scoring.isPropensity", false);
             boolean bRawPropensity = getBoolProperty(fExtensionObject.getProperties(), "scoring.isRawPropensity", false);
             boolean bOthers = getBoolProperty(fExtensionObject.getProperties(), "scoring.isOthers", false);

             fbResolveNameConflict = getBoolProperty(fExtensionObject.getProperties(), "scoring.resolveNameConflict", true);

             // Must come before any pattern-based name is built, since getOutputFieldName looks up
             // fNamePattern.
             initNamePattern(); // initialize the name pattern

             // Clearing here limits conflict checks to names produced by this call.
             fNames.clear(); 
             fNameFields.clear();

             // Starting sequence handed to each new ScoringNameField. Only the prediction branches
             // copy a field's final sequence back, so later fields start from the value the last
             // prediction field reached.
             int nSeq = 1;

             // Stays null unless a categorical target has more categories than nMaxCats; then it
             // holds the first nMaxCats category codes, keyed by code with their index as value.
             HashMap<String, Integer> catMap = null;
                   
             MeasurementType measurementType = MeasurementType.unknown;
             MeasurementType outMeasurementType = MeasurementType.unknown;
             StorageType storageType = StorageType.unknown;
             StorageType outStorageType = StorageType.unknown;

             // Mining models are named by their subtype, all others by a fixed name from
             // toModelName; this name reaches ScoringNameField through addNameField, possibly
             // shortened by fModelIds.
             ScoringConsts.ModelType eModelType = fModel.getType();
             String sModelName = "";

             if(eModelType == ScoringConsts.ModelType.KMT_MINING)
                sModelName = fModel.GetSubType();
             else
                sModelName = toModelName(eModelType);

             // Variable list that supplies the target and the multiple-response variables.
             MCVarList varList = fModel.getVarList();

             // The target may be null; aoName then stays null and is passed on as the source field
             // of each single-target output.
             MCVariable target = varList.GetTargetRespVariable();
             // More than one multiple-response variable switches each result kind to one field per
             // response variable.
             int [] iResps = varList.GetMutipleResponseVariables();
             int resps = iResps.length;

             String aoName = null;

             if(target != null)
             {
                aoName = target.GetVariableName();
                 
                // Types from the model metadata; a matching field in the input data model
                // overrides them below.
                measurementType = toDataModelType(target.GetMeasureLevel(), target);
                storageType = toDataModelStorage(target.GetVariableStorage());

                // Get the mapping of category code to category index
                MCVariable.MeasureLevel level = target.GetMeasureLevel();

                if(level == MCVariable.MeasureLevel.kNumericCategorical || level == MCVariable.MeasureLevel.kStringCategorical)
                {
                   int numberofCategories = target.GetNumberOfCategories();

                   // Within the limit nothing is recorded and catMap stays null, so every category
                   // gets a field. Example: 30 categories with a limit of 25 fill catMap with the
                   // codes decoded for indices 0 to 24.
                   if(nMaxCats == -1 || numberofCategories <= nMaxCats)
                   {
                   }
                   else
                   {
                      MCEncoder encoder = target.GetEncoder();
                      if(encoder != null)
                      {
                         // limit the output to the max response categories
                         catMap = new HashMap<String, Integer>();
                         for(int i = 0; i < nMaxCats; ++i)
                         {
                            try
                            {
                               // A code that fails to decode is printed and left out of catMap, so
                               // its category is filtered out later.
                               String sCode = encoder.Decode(i);
                               catMap.put(sCode, i);
                            }
                            catch (MCException e)
                            {
                               e.printStackTrace();
                            }
                         }
                      }
                   }
                }
             }
                
             // The data model's own description of the target field wins over the model's, so
             // output types follow the input data.
             if(dataModel != null )
             {
                Field aoField = dataModel.getField(aoName);

                if(aoField != null)
                {
                   measurementType = aoField.getFieldMeasurement();
                   storageType = aoField.getFieldStorage();
                }
             }

             // Defaults for the prediction field on a single target; only the prediction value
             // type below changes them.
             outMeasurementType = measurementType;
             outStorageType = storageType;

             Field aifield = null;

             if (scorables.Contains("prediction"))
             {
                Value pred = scorables.Get("prediction");

                // Example: a target stored as string whose prediction is an integer or boolean
                // yields a nominal integer field, and a real prediction a continuous real one; a
                // string prediction is always nominal string whatever the input storage.
                switch(pred.GetType())
                {
                   case VT_BOOL:
                   case VT_INTEGER:
                      if(storageType == StorageType.string)
                      {
                         outMeasurementType = MeasurementType.nominal;
                         outStorageType = StorageType.integer;
                      }
                      break;
                   case VT_REAL:
                      if(storageType == StorageType.string)
                      {
                         outMeasurementType = MeasurementType.continuous;
                         outStorageType = StorageType.real;
                      }
                      break;
                   case VT_STRING:
                      outMeasurementType = MeasurementType.nominal;
                      outStorageType = StorageType.string;
                      break;
                   default:
                      break;
                }
             }

             // Per-field settings, reset at the top of each iteration so nothing carries over from
             // one result kind to the next.
             ScoringNameField nNameField = null;
             String sName = null;
             String sLabel = null;
             MeasurementType outputMeasLevel = MeasurementType.unknown;
             StorageType outputStorageType = StorageType.unknown;
             RoleType modelingRole = RoleType.none;
             ModelOutputRole outputRole = ModelOutputRole.unknown;
             RuleFeatureType ruleFeatureType = null;
             Object descriptor = null;
             String sDescriptor = null;
                
             // Fields are emitted in the order these result names come back; a name matched by no
             // branch below, or whose flag is off, adds nothing.
             String[] aoNames = scorables.Names(true);
             for(int m = 0; m < aoNames.length; m++)
             {
                sName = null;
                sLabel = null;
                outputMeasLevel = MeasurementType.unknown;
                outputStorageType = StorageType.unknown;
                modelingRole = RoleType.none;
                outputRole = ModelOutputRole.unknown;
                ruleFeatureType = null;
                descriptor = null;
                sDescriptor = null;

                if(aoNames[m].equals("prediction") && bPrediction)
                {
                   outputRole = ModelOutputRole.predictedValue;
                         
                   // One field per response variable, named from "prediction-" and the variable
                   // name. The loop stops at the first index with no variable. After it, target
                   // and aoName hold the last response variable, and later result kinds in this
                   // outer loop see those values.
                   if(resps > 1)
                   {
                      for(int nIdx = 0; nIdx < resps; ++nIdx)
                      {
                         target = varList.GetVarAt(iResps[nIdx]);
                         if(target == null)
                            break;

                         aoName = target.GetVariableName();
                            
                         outputMeasLevel = toDataModelType(target.GetMeasureLevel(), target);
                         outputStorageType = toDataModelStorage(target.GetVariableStorage());

                         // As with the single target, a data model field of the same name
                         // overrides the model's types.
                         aifield = dataModel != null ? dataModel.getField(aoName) : null;
                         if(aifield != null)
                         {
                            outputMeasLevel = aifield.getFieldMeasurement();
                            outputStorageType = aifield.getFieldStorage();
                         }

                         // get the model id as subscore endpoint
                         nNameField = addNameField("prediction", sModelName, aoName, descriptor, nSeq);
                         sName = getOutputFieldName(dataModel, nNameField, "prediction"+fSep+aoName);

                         // Copying back the sequence lets the next field start from where pattern
                         // conflict resolution left this one.
                         nSeq = nNameField.GetSequence(); // used to record the sequence number

                         // Passing the target lets addOutputField attach its categories as valid
                         // values.
                         addOutputField(operations, sName, sLabel, 
                                        outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                        ruleFeatureType, aoName, descriptor, fModel.getModelID(), sDescriptor, target);
                         fNames.add(sName);
                      }
                   }
                   else
                   {
                      MeasurementType nMeasureLevel = outMeasurementType;
                      StorageType nStorageType = outStorageType;
   
                      // A map-valued prediction gets one field per key, with the key placed in the
                      // model ID slot of the descriptor. All share the base name "prediction", so
                      // without a pattern, keys a and b yield "prediction" and "prediction (1)".
                      if(scorables.Get(m).GetType() == Value.VALTYPE.VT_MAP)
                      {
                         String[] names = scorables.Get(m).Names();
                         for(int j = 0; j < names.length; j++)
                         {
                            nNameField = addNameField("prediction", sModelName, aoName, descriptor, nSeq); 
                            sName = getOutputFieldName(dataModel, nNameField, "prediction");

                            addOutputField(operations, sName, sLabel, 
                                           nMeasureLevel, nStorageType, modelingRole, outputRole, 
                                           ruleFeatureType, aoName, descriptor, names[j], sDescriptor, target);
                            fNames.add(sName);
                         }
                      }                      
                      else
                      {
                         // A plain single value gives one field tied to the model's own ID.
                         nNameField = addNameField("prediction", sModelName, aoName, descriptor, nSeq);
                         sName = getOutputFieldName(dataModel, nNameField, "prediction");
                         nSeq = nNameField.GetSequence(); // used to record the sequence number
                      
                         addOutputField(operations, sName, sLabel, 
                                        nMeasureLevel, nStorageType, modelingRole, outputRole, 
                                        ruleFeatureType, aoName, descriptor, fModel.getModelID(), sDescriptor, target);
                         fNames.add(sName);
                      }
                   }
                }
                else if(aoNames[m].equals("probability") && bProbability)
                {
                   // Probability fields are always continuous reals with the probability role,
                   // which makes addOutputField give them a 0 to 1 range.
                   outputMeasLevel = MeasurementType.continuous;
                   outputStorageType = StorageType.real;
                   outputRole = ModelOutputRole.probability;
                         
                   if(resps > 1)
                   {
                      for(int nIdx = 0; nIdx < resps; ++nIdx)
                      {
                         target = varList.GetVarAt(iResps[nIdx]);
                         if(target == null)
                            break;

                         aoName = target.GetVariableName();
                             
                         // When the probability is a map keyed by response variable, variables
                         // missing from it get no field.
                         if(scorables.Get(m).GetType() == Value.VALTYPE.VT_MAP)
                         {
                            if(!scorables.Get(m).Contains(aoName))
                               continue;
                         }

                         measurementType = toDataModelType(target.GetMeasureLevel(), target);
                         storageType = toDataModelStorage(target.GetVariableStorage());
                            
                         nNameField = addNameField("probability", sModelName, aoName, descriptor, nSeq); // get the model id as subscore endpoint
                         sName = getOutputFieldName(dataModel, nNameField, "probability"+fSep+aoName);                              

                         // No variable is passed, so no category list is attached to probability
                         // fields.
                         addOutputField(operations, sName, sLabel, 
                                        outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                        ruleFeatureType, aoName, descriptor, fModel.getModelID(), sDescriptor, null);
                         fNames.add(sName);
                      }
                   }
                   else
                   {
                      // Map-valued probability: one field per key, with the key in the model ID
                      // slot, as for prediction.
                      if(scorables.Get(m).GetType() == Value.VALTYPE.VT_MAP)
                      {
                         String[] names = scorables.Get(m).Names();
                         for(int j = 0; j < names.length; j++)
                         {
                            nNameField = addNameField("probability", sModelName, aoName, descriptor, nSeq); 
                            sName = getOutputFieldName(dataModel, nNameField, "probability");

                            addOutputField(operations, sName, sLabel, 
                                           outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                           ruleFeatureType, aoName, descriptor, names[j], sDescriptor, null);
                            fNames.add(sName);
                         }
                      }
                      else
                      {
                         nNameField = addNameField("probability", sModelName, aoName, descriptor, nSeq); 
                         sName = getOutputFieldName(dataModel, nNameField, "probability");

                         addOutputField(operations, sName, sLabel, 
                                        outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                        ruleFeatureType, aoName, descriptor, fModel.getModelID(), sDescriptor, null);
                         fNames.add(sName);
                      }
                   }
                }
                else if(aoNames[m].equals("probcategory") && bProbCat)
                {
                   // One field per category probability, with the same type, role and range as
                   // plain probability.
                   outputMeasLevel = MeasurementType.continuous;
                   outputStorageType = StorageType.real;
                   outputRole = ModelOutputRole.probability;
                         
                   if(resps > 1)
                   {
                      for(int nIdx = 0; nIdx < resps; ++nIdx)
                      {
                         target = varList.GetVarAt(iResps[nIdx]);
                         if(target == null)
                            break;

                         aoName = target.GetVariableName();
                            
                         measurementType = toDataModelType(target.GetMeasureLevel(), target);
                         storageType = toDataModelStorage(target.GetVariableStorage());

                         String modelID = fModel.getModelID();

                         Value vProbCat = null;
                         try
                         {
                            // A failed lookup for one variable is printed and that variable is
                            // skipped.
                            vProbCat = scorables.Get("probcategory").Get(aoName);
                         }
                         catch (MCException e)
                         {
                            e.printStackTrace();
                         }
                         if(vProbCat != null)
                         {
                            String[] names = vProbCat.Names();
                            for(int j = 0; j < names.length; j++)
                            {
                               // Category names become the descriptor categories, e.g. variable
                               // "churn" with categories "yes" and "no" gives
                               // "probability-churn-yes" and "probability-churn-no".
                               descriptor = names[j];
                                  
                               nNameField = addNameField("probcategory", sModelName, aoName, descriptor, nSeq);            
                               sName = getOutputFieldName(dataModel, nNameField, "probability"+fSep+aoName+fSep+names[j]);
                                  
                               addOutputField(operations, sName, sLabel, 
                                              outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                              ruleFeatureType, aoName, descriptor, modelID, sDescriptor, null);
                               fNames.add(sName);
                            }
                         }
                      }
                      // Skips the single-target handling below once every response variable has
                      // been covered.
                      continue;
                   }
   
                   // Single target: the map is keyed either by category or by submodel ID whose
                   // value is itself a map of categories.
                   Value vProbCat = scorables.Get("probcategory");
                   if(vProbCat != null)
                   {
                      if(vProbCat.GetType() == Value.VALTYPE.VT_MAP)
                      {
                         String[] names = vProbCat.Names();
                         for(int i = 0; i < names.length; i++)
                         {
                            Value val = null;
                            try
                            {
                               val = vProbCat.Get(names[i]);
                            }
                            catch (MCException e)
                            {
                               e.printStackTrace();
                            }
                            if(val != null && val.GetType() == Value.VALTYPE.VT_MAP)
                            {
                               // In a nested map, the outer key becomes the model ID of each field
                               // and every inner key a category, all under the base name
                               // "probability", so names differ only by conflict suffix or
                               // pattern.
                               String sSubModelID = names[i];
                               String[] names1 = val.Names();
                               for (int j = 0; j < names1.length; j++) 
                               {
                                  descriptor = names1[j];
                                  nNameField = addNameField("probcategory", sModelName, aoName, descriptor, nSeq);            
                                  sName = getOutputFieldName(dataModel, nNameField, "probability");
                                     
                                  addOutputField(operations, sName, sLabel, 
                                                 outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                                 ruleFeatureType, aoName, descriptor, sSubModelID, sDescriptor, null);
                                  fNames.add(sName);
                               }
                            }
                            else
                            {
                               // The catMap limit applies only here: with 30 categories and a
                               // limit of 25, codes beyond the first 25 get no field.
                               if(catMap != null && !catMap.containsKey(names[i]))
                                  continue;
                                  
                               descriptor = names[i];
                                  
                               // get the model id as subscore endpoint
                               nNameField = addNameField("probcategory", sModelName, aoName, descriptor, nSeq);
                               // e.g. category "yes" gives "probability-yes".
                               sName = getOutputFieldName(dataModel, nNameField, "probability"+fSep+names[i]);
                                  
                               addOutputField(operations, sName, sLabel, 
                                              outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                              ruleFeatureType, aoName, descriptor, fModel.getModelID(), sDescriptor, null);
                               fNames.add(sName);
                            }
                         }
                      }
                   }
                }
                else if(aoNames[m].equals("confidence") && bConfidence)
                {
                   // Confidence uses the probability role, so it also gets the 0 to 1 range;
                   // sDescriptor tags the field as confidence.
                   outputMeasLevel = MeasurementType.continuous;
                   outputStorageType = StorageType.real;
                   outputRole = ModelOutputRole.probability;
                   sDescriptor = "confidence";
                         
                   if(resps > 1)
                   {
                      String modelID = fModel.getModelID();
                      for(int nIdx = 0; nIdx < resps; ++nIdx)
                      {
                         target = varList.GetVarAt(iResps[nIdx]);
                         if(target == null)
                            break;

                         aoName = target.GetVariableName();

                         if(scorables.Get(m).GetType() == Value.VALTYPE.VT_MAP)
                         {
                            if(!scorables.Get(m).Contains(aoName))
                               continue;
                         }

                         measurementType = toDataModelType(target.GetMeasureLevel(), target);
                         storageType = toDataModelStorage(target.GetVariableStorage());

                         nNameField = addNameField("confidence", sModelName, aoName, descriptor, nSeq);        
                         sName = getOutputFieldName(dataModel, nNameField, "confidence"+fSep+aoName);
                            
                         addOutputField(operations, sName, sLabel, 
                                        outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                        ruleFeatureType, aoName, descriptor, modelID, sDescriptor, null);
                         fNames.add(sName);
                      }
                      // Multi-response confidence is complete, so the single-target handling below
                      // is skipped.
                      continue;
                   }

                   // Map-valued confidence: one field per key, with the key in the model ID slot.
                   if(scorables.Get(m).GetType() == Value.VALTYPE.VT_MAP)
                   {
                      String[] names = scorables.Get(m).Names();
                      for(int j = 0; j < names.length; j++)
                      {
                         nNameField = addNameField("confidence", sModelName, aoName, descriptor, nSeq); 
                         sName = getOutputFieldName(dataModel, nNameField, "confidence");

                         addOutputField(operations, sName, sLabel, 
                                        outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                        ruleFeatureType, aoName, descriptor, names[j], sDescriptor, null);
                         fNames.add(sName);
                      }
                   }
                   else
                   {
                      nNameField = addNameField("confidence", sModelName, aoName, descriptor, nSeq); 
                      sName = getOutputFieldName(dataModel, nNameField, "confidence");

                      addOutputField(operations, sName, sLabel, 
                                     outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                     ruleFeatureType, aoName, descriptor, fModel.getModelID(), sDescriptor, null);
                      fNames.add(sName);
                   }
                }
                else if(aoNames[m].equals("stddev") && bStdDev)
                {
                   // Standard deviation uses the residual role and, not being a probability, gets
                   // no valid-value range. On a single target it always yields one field, whatever
                   // the value's type.
                   outputMeasLevel = MeasurementType.continuous;
                   outputStorageType = StorageType.real;
                   outputRole = ModelOutputRole.residual;
                   sDescriptor = "stddev";
                   String modelID = fModel.getModelID();
                         
                   if(resps > 1)
                   {
                      for(int nIdx = 0; nIdx < resps; ++nIdx)
                      {
                         target = varList.GetVarAt(iResps[nIdx]);
                         if(target == null)
                            break;
   
                         aoName = target.GetVariableName();

                         if(scorables.Get(m).GetType() == Value.VALTYPE.VT_MAP)
                         {
                            if(!scorables.Get(m).Contains(aoName))
                               continue;
                         }

                         measurementType = toDataModelType(target.GetMeasureLevel(), target);
                         storageType = toDataModelStorage(target.GetVariableStorage());
                            
                         nNameField = addNameField("stddev", sModelName, aoName, descriptor, nSeq);
                         sName = getOutputFieldName(dataModel, nNameField, "stddev"+fSep+aoName);
                            
                         addOutputField(operations, sName, sLabel, 
                                        outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                        ruleFeatureType, aoName, descriptor, modelID, sDescriptor, null);
                         fNames.add(sName);
                      }
                      continue;
                   }
                       
                   nNameField = addNameField("stddev", sModelName, aoName, descriptor, nSeq); 
                   sName = getOutputFieldName(dataModel, nNameField, "stddev");

                   addOutputField(operations, sName, sLabel, 
                                  outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                  ruleFeatureType, aoName, descriptor, modelID, sDescriptor, null);
                   fNames.add(sName);
                }
                else if(aoNames[m].equals("adjustedpropensity") && bPropensity)
                {
                   // Propensities use their own role and get no range; the single-target case
                   // always yields one field.
                   outputMeasLevel = MeasurementType.continuous;
                   outputStorageType = StorageType.real;
                   outputRole = ModelOutputRole.propensity;
                   sDescriptor = "adjustedpropensity";
                   String modelID = fModel.getModelID();
                         
                   if(resps > 1)
                   {
                      for(int nIdx = 0; nIdx < resps; ++nIdx)
                      {
                         target = varList.GetVarAt(iResps[nIdx]);
                         if(target == null)
                            break;
   
                         aoName = target.GetVariableName();

                         if(scorables.Get(m).GetType() == Value.VALTYPE.VT_MAP)
                         {
                            if(!scorables.Get(m).Contains(aoName))
                               continue;
                         }

                         measurementType = toDataModelType(target.GetMeasureLevel(), target);
                         storageType = toDataModelStorage(target.GetVariableStorage());

                         nNameField = addNameField("adjustedpropensity", sModelName, aoName, descriptor, nSeq);    
                         sName = getOutputFieldName(dataModel, nNameField, "adjustedpropensity"+fSep+aoName);
                            
                        addOutputField(operations, sName, sLabel, 
                                        outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                        ruleFeatureType, aoName, descriptor, modelID, sDescriptor, null);
                         fNames.add(sName);
                      }
                      continue;
                   }
                       
                   nNameField = addNameField("adjustedpropensity", sModelName, aoName, descriptor, nSeq); 
                   sName = getOutputFieldName(dataModel, nNameField, "adjustedpropensity");

                   addOutputField(operations, sName, sLabel, 
                                  outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                  ruleFeatureType, aoName, descriptor, modelID, sDescriptor, null);
                   fNames.add(sName);
                }
                else if(aoNames[m].equals("rawpropensity") && bRawPropensity)
                {
                   // Same layout as adjusted propensity, tagged rawpropensity.
                   outputMeasLevel = MeasurementType.continuous;
                   outputStorageType = StorageType.real;
                   outputRole = ModelOutputRole.propensity;
                   sDescriptor = "rawpropensity";
                   String modelID = fModel.getModelID();
                         
                   if(resps > 1)
                   {
                      for(int nIdx = 0; nIdx < resps; ++nIdx)
                      {
                         target = varList.GetVarAt(iResps[nIdx]);
                         if(target == null)
                            break;
                            
                         aoName = target.GetVariableName();

                         if(scorables.Get(m).GetType() == Value.VALTYPE.VT_MAP)
                         {
                            if(!scorables.Get(m).Contains(aoName))
                               continue;
                         }

                         measurementType = toDataModelType(target.GetMeasureLevel(), target);
                         storageType = toDataModelStorage(target.GetVariableStorage());

                         nNameField = addNameField("rawpropensity", sModelName, aoName, descriptor, nSeq);
                         sName = getOutputFieldName(dataModel, nNameField, "rawpropensity"+fSep+aoName);
                            
                         addOutputField(operations, sName, sLabel, 
                                        outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                        ruleFeatureType, aoName, descriptor, modelID, sDescriptor, null);
                         fNames.add(sName);
                      }
                      continue;
                   }
                       
                   nNameField = addNameField("rawpropensity", sModelName, aoName, descriptor, nSeq);
                   sName = getOutputFieldName(dataModel, nNameField, "rawpropensity");

                   addOutputField(operations, sName, sLabel, 
                                  outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                  ruleFeatureType, aoName, descriptor, modelID, sDescriptor, null);
                   fNames.add(sName);
                }
                else if(aoNames[m].equals("tree-nodestats") && bOthers)
                {
                   // Node statistics are exposed as one nominal string field with base name
                   // "tree-nodeid", named by the plain overload, so no pattern applies. In this
                   // call "tree-nodeid" fills the descriptor slot and sDescriptor, null at this
                   // point, fills the model ID slot.
                   sName = getOutputFieldName(dataModel, "tree-nodeid");
                
                   addOutputField(operations, sName, sLabel, 
                                  MeasurementType.nominal, StorageType.string, modelingRole, 
                                  ModelOutputRole.residual, ruleFeatureType, aoName, descriptor, 
                                  sDescriptor, "tree-nodeid", null);
                   fNames.add(sName);
                }
                else if(aoNames[m].equals("knn-descriptor"))
                {
                   outputMeasLevel = MeasurementType.nominal;
                   sDescriptor = "knn-caseid";
                
                   for(int nIdx = 0; nIdx < nMaxPreds; ++nIdx)
                   {
                      // Evaluated left to right, so nIdx+1 is added before concatenation, giving
                      // the one-based slot text, e.g. "1" for nIdx 0.
                      String seq = nIdx+1+"";

                      sName = getOutputFieldName(dataModel, sDescriptor+fSep+seq);
                      outputStorageType = StorageType.integer;
                      outputRole = ModelOutputRole.entityId;
                      addOutputField(operations, sName, sLabel, 
                                     outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                     ruleFeatureType, aoName, descriptor, seq, sDescriptor, null);
                      fNames.add(sName);
   
                      String sDescriptor1 = "knn-distance";
                      sName = getOutputFieldName(dataModel, sDescriptor1+fSep+seq);
                      outputStorageType = StorageType.real;
                      outputRole = ModelOutputRole.entityAffinity;
                      addOutputField(operations, sName, sLabel, 
                                     outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                     ruleFeatureType, aoName, descriptor, seq, sDescriptor1, null);
                      fNames.add(sName);
                         
                      String sDescriptor2 = "knn-caselabel";
                      sName = getOutputFieldName(dataModel, sDescriptor2+fSep+seq);
                      outputStorageType = StorageType.string;
                      outputRole = ModelOutputRole.entityAffinity;
                      addOutputField(operations, sName, sLabel, 
                                     outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                     ruleFeatureType, aoName, descriptor, seq, sDescriptor2, null);
                      fNames.add(sName);
                   }
                }
                else if(aoNames[m].equals("assocrule-descriptor")) // rule id
                {
                   // One integer rule-ID field per slot 1..nMaxPreds, named assocrule-ruleid-1
                   // onwards, with the rule value role and the ruleId feature type.
                   outputMeasLevel = MeasurementType.nominal;
                   for(int nIdx = 0; nIdx < nMaxPreds; ++nIdx)
                   {
                      String seq = nIdx+1+"";
               
                      sName  = getOutputFieldName(dataModel, "assocrule-ruleid"+fSep+seq);
                            
                      outputStorageType = StorageType.integer;
                      outputRole = ModelOutputRole.ruleValue;
                      ruleFeatureType = RuleFeatureType.ruleId;
                      addOutputField(operations, sName, sLabel, 
                                     outputMeasLevel, outputStorageType, modelingRole, outputRole, 
                                     ruleFeatureType, aoName, descriptor, seq, "assocrule-ruleid", null);
                      fNames.add(sName);
                   }
                }
                else if(aoNames[m].equals("clustering-clusterid"))//cluster
                {
                   // A single nominal string cluster ID field; as with tree-nodeid, the descriptor
                   // text fills the descriptor slot and the null sDescriptor the model ID slot.
                   sName = getOutputFieldName(dataModel, "clustering-clusterid");

                   addOutputField(operations, sName, sLabel, 
                                  MeasurementType.nominal, StorageType.string, modelingRole, 
                                  ModelOutputRole.clusterId, ruleFeatureType, aoName, descriptor, 
                                  sDescriptor, "clustering-clusterid", null);
                   fNames.add(sName);
                }
             }
          }

          // Logs the full list of names emitted in this call.
          outputLog(fNames.toString());
       }
       else
       {
          outputLog("Model is bad");
       }

       return operations;
    }

   /**
    * Returns a model built from the container's stream, or null when there is no extension object,
    * no "PMML" container, no readable stream, or the root entry does not lead to a model. A plain
    * container is read directly; a compound one is resolved through its rootPMML entry.
    */
   private ScoringModel getModel(ExtensionObject extObject)
   {
      ScoringModel scoringModel = null;
      InputStream is = null;

      if(extObject != null)
      {
         Container container = extObject.getContainer(CF_PMML);
         if(container != null)
         {
            boolean isCompound = container.isCompoundContainer();
            if(!isCompound)
            {
               try
               {
                  is = container.getContentFromInputStream();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
                  is = null;
               }
            }

            // Only a compound container reaches here; a plain container whose read failed is left
            // with no stream and therefore no model.
            if(is == null && isCompound)
            {
               outputLog("This is a compound container.");
               // the root entry names the model ID of the entry that holds the model
               Container.Key key = new DefaultContainer.ContentKey();
               key.addKeyValue(CF_ROOTPMML);
               try
               {
                  InputStream topis = container.getContentFromInputStream(key);
                  if(topis != null)
                  {
                     DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                     // Namespace-aware parsing that drops comments and leaves entity references
                     // unexpanded.
                     dbf.setNamespaceAware(true);
                     dbf.setIgnoringComments(true);
                     dbf.setExpandEntityReferences(false);
                     Element nodeXML = null;
                     try
                     {
                        // These features stop the parser from loading external entities or an
                        // external DTD, so only the entry's own content is parsed.
                        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        Document doc = dbf.newDocumentBuilder().parse(topis);
                        nodeXML = doc.getDocumentElement();
   
                        // Only a StatXML root is understood; any other root leaves the stream
                        // null, and no model is built.
                        if(nodeXML.getTagName().equals("StatXML"))
                        {
                           NodeList nodeSummary = nodeXML.getElementsByTagName("ModelSummary");

                           // Only the first ModelSummary element is used; its modelID attribute is
                           // the content key of the entry that holds the model.
                           if(nodeSummary.getLength() != 0)
                           {
                              Element nodeModelSummary = (Element) nodeSummary.item(0);
                              String id = nodeModelSummary.getAttribute("modelID");
                              Container.Key submodelKey = new DefaultContainer.ContentKey();
                              submodelKey.addKeyValue(id);

                              is = container.getContentFromInputStream(submodelKey);
                           }
                        }
                     }
                     catch (ParserConfigurationException e)
                     {
                        e.printStackTrace();
                     }
                     catch(Exception e)
                     {
                        // Parse errors and any other failure are printed and leave the stream
                        // null.
                        e.printStackTrace();
                     }
                     finally
                     {
                        // The root entry's stream is closed whether or not parsing succeeded; an
                        // IOException from closing falls to the outer catch.
                        topis.close();
                     }
                  }
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }

            if(is != null)
            {
               // The stream is closed here whether or not the factory produced a model.
               scoringModel = ScoringFactory.CreateScoringModel(extObject.getProperties(), is);
               try
               {
                  is.close();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
         }
      }

      return scoringModel;
   }

   /**
    * Accepts an Integer or a numeric String; any other value type, or no value, gives the default.
    * Example: "10" gives 10, while "ten" makes parseInt throw NumberFormatException, which is not
    * caught here.
    */
   private int getIntProperty(Properties prop, String sProperty, int nDefVal)
   {
      int nVal = nDefVal;
      Object oVal = prop.getProperty(sProperty);
      if(oVal != null)
      {
         if(oVal instanceof Integer)
            nVal = ((Integer) oVal).intValue();
         else if(oVal instanceof String)
            nVal = Integer.parseInt((String) oVal);
      }

      return nVal;
   }

   /**
    * Accepts a Boolean or a String; Boolean.parseBoolean gives true only for "true" in any letter
    * case, so "yes" gives false rather than the default. Other types or a missing value give the
    * default.
    */
   private boolean getBoolProperty(Properties prop, String sProperty, boolean bDefVal)
   {
      boolean bVal = bDefVal;
      Object oVal = prop.getProperty(sProperty);
      if(oVal != null)
      {
         if(oVal instanceof Boolean)
            bVal = ((Boolean) oVal).booleanValue();
         else if(oVal instanceof String)
            bVal = Boolean.parseBoolean((String) oVal);
      }

      return bVal;
   }

   /**
    * Copies the attributes of a DefaultStructure value into a new property set, one property per
    * attribute. Returns null when the setting is missing or not a structure, which initNamePattern
    * treats as no mapping.
    */
   private Properties getStructureProperty(Properties prop, String sProperty)
   {
      DefaultProperties structProp = null;
      Object oVal = prop.getProperty(sProperty);
      if(oVal != null && oVal instanceof DefaultStructure)
      {
         structProp = new DefaultProperties();
         DefaultStructure structVal = (DefaultStructure) oVal;
         int nAttrCnt = structVal.getAttributeCount();
         for(int m = 0; m < nAttrCnt; m++)
            structProp.addProperty(structVal.getAttributeName(m), structVal.getAttributeValue(m));
      }

      return structProp;
   }

   /**
    * Returns the value as text, using toString for non-String values, or the default when the
    * setting is missing.
    */
   private String getStringProperty(Properties collectionProps, String sProperty, String sDefaultValue)
   {
      String key = sDefaultValue; // default value
      
      Object oVal = collectionProps.getProperty(sProperty);
      if(oVal != null)
      { 
         if(oVal instanceof String)
         {
            key = (String) oVal;
	      }
         else
         {
            key = oVal.toString();
         }
      }
	  
      return key;   
   }

   /**
    * Continuous maps to continuous; either categorical level maps to nominal, refined for MCCatVar
    * to ordinal if its ordinal flag is set, else to flag if its binary flag is set, so ordinal
    * wins when both are set. Every other level gives unknown.
    */
   private MeasurementType toDataModelType(MCVariable.MeasureLevel measureLevel, MCVariable varInfo)
   {
       MeasurementType measurementType = MeasurementType.unknown;

       switch(measureLevel)
       {
          case kContinuous:
             measurementType = MeasurementType.continuous;
             break;
          case kNumericCategorical:
          case kStringCategorical:
             measurementType = MeasurementType.nominal;
             if(varInfo instanceof MCCatVar)
             {
                MCCatVar tmpVar = (MCCatVar)varInfo;
                if(tmpVar.GetOrdinalFlag())
                   measurementType = MeasurementType.ordinal;
                else if(tmpVar.GetBinaryFlag())
                   measurementType = MeasurementType.flag;
             }
             break;
          default:
             break;
       }

       return measurementType;
    }

    /**
     * Maps each listed storage kind to its data model counterpart; anything else gives unknown.
     */
    private StorageType toDataModelStorage(MCVariable.VariableStorage varStorage)
    {
       StorageType storageType = StorageType.unknown;

       switch(varStorage)
       {
          case kInteger:
             storageType = StorageType.integer;
             break;
          case kReal:
             storageType = StorageType.real;
             break;
          case kString:
             storageType = StorageType.string;
             break;
          case kDate:
             storageType = StorageType.date;
             break;
          case kTime:
             storageType = StorageType.time;
             break;
          case kTimestamp:
             storageType = StorageType.timestamp;
             break;
          default:
             break;
       }

       return storageType;
    }

    /**
     * Fixed name per model type, used as the model name for field naming and as the key looked up
     * in fModelIds; an unlisted type gives an empty string.
     */
    private String toModelName(ScoringConsts.ModelType modelType)
    {
       String modelName = "";

       switch(modelType)
       {
          case kMT_ASSOCIATION:
             modelName = "AssociationModel";
             break;
          case kMT_CLUSTERING:
             modelName = "ClusteringModel";
             break;
          case KMT_GENERALREGRESSION:
             modelName = "GeneralRegressionModel";
             break;
          case KMT_MINING:
             modelName = "MiningModel";
             break;
          case KMT_NAIVEBAYES:
             modelName = "NaiveBayesModel";
             break;
          case kMT_NEURALNETWORK:
             modelName = "NeuralNetwork";
             break;
          case kMT_REGRESSION:
             modelName = "RegressionModel";
             break;
          case kMT_RULESET:
             modelName = "RuleSetModel";
             break;
          case KMT_SEQUENCE:
             modelName = "SequenceModel";
             break;
          case kMT_SVM:
             modelName = "SupportVectorMachineModel";
             break;
          case kMT_TEXT:
             modelName = "TextModel";
             break;
          case kMT_TIMESERIES:
             modelName = "TimeSeriesModel";
             break;
          case kMT_TREE:
             modelName = "TreeModel";
             break;
          case KMT_BAYESNET:
             modelName = "BayesNetModel";
             break;
          case KMT_NEARESTNEIGHBOR:
             modelName = "NearestNeighborModel";
             break;
          default:
             break;
       }

        return modelName;
    }

    /**
     * Builds the naming context for one output field and records it in fNameFields. Model name and
     * result kind are replaced by their short forms when scoring.modelID or scoring.resultType map
     * them, e.g. a mapping of "TreeModel" to "T1" makes the model part "T1"; the full result kind
     * is passed as well. The sequence starts at nSeq.
     */
    ScoringNameField addNameField(String sField, String sModelName, String sTarget, Object categories, int nSeq)
    {
       String sShortModelName = sModelName;
       if(fModelIds.containsKey(sModelName))
          sShortModelName = fModelIds.get(sModelName);
       String sShortFieldName = sField;
       if(fResultType.containsKey(sField))
          sShortFieldName = fResultType.get(sField);

       ScoringNameField nNameField = new ScoringNameField(sField, sShortModelName, sTarget, categories, sShortFieldName, nSeq);
       fNameFields.add(nNameField);

       return nNameField;
    }

    /**
     * Makes a fixed name unique: while the input data model already has a field of that name, or
     * the name was emitted earlier in this call, it appends " (n)", with n counting from 1 across
     * both checks. Example: if "tree-nodeid" exists in the data model and "tree-nodeid (1)" was
     * already emitted, the result is "tree-nodeid (2)".
     */
    private String getOutputFieldName(DataModel dataModel, String sField)
    {
       String sName = sField;

       int nSeq = 1;
       if(dataModel != null)
       {
          while(dataModel.getField(sName) != null)
             sName = sField + " ("+nSeq++ + ")";
       }

       while(fNames.contains(sName))
       {
          sName = sField + " ("+nSeq++ + ")";
       }
       
       return sName;
    }

    /**
     * Takes the pattern path when the name field's result kind has an entry in fNamePattern,
     * otherwise the same suffixing as the plain overload. The pattern is parsed into parts and
     * rendered first without its sequence parts.
     */
    private String getOutputFieldName(DataModel dataModel, ScoringNameField nNameField, String sField)
    {
       String sName = sField;
       String sNamePart = null;
       // sNamePart is assigned inside the condition and reused as the pattern key below.
       if(nNameField != null && fNamePattern.containsKey(sNamePart = nNameField.GetField()))
       {
          ArrayList<ScoringNameInfo> nameInfo = new ArrayList<ScoringNameInfo>();
          String sPattern = fNamePattern.get(sNamePart);
          parseTemplate(sPattern, nameInfo);

          Value isSequence = new Value(false);
          boolean bForceSequence = false;
          sName = getPatternName(nNameField, nameInfo, isSequence, bForceSequence);

          // A pattern with a sequence part resolves conflicts by rendering the sequence into the
          // name and raising it until the name is free, first against the data model and then
          // against names emitted in this call, instead of appending a suffix.
          if(isSequence.GetBool()) // check sequence
          {
             if(dataModel != null)  // check the dataModel
             {
                while(dataModel.getField(sName) != null)
                {
                   // Once a conflict is seen, every further rendering includes the sequence; the
                   // sequence is raised only when the rendered name is still taken.
                   bForceSequence = true;
                   sName = getPatternName(nNameField, nameInfo, isSequence, bForceSequence);
                   if(dataModel.getField(sName) == null)
                      break;

                   nNameField.IncreseSequence();
                }
             }

             while(fNames.contains(sName))  // check the field name list
             {
                bForceSequence = true;
                sName = getPatternName(nNameField, nameInfo, isSequence, bForceSequence);
                if(!fNames.contains(sName))
                   break;

                nNameField.IncreseSequence();
             }
          }
          else // not sequence
          {
             // The counter continues from the data model check into the emitted-name check.
             // Example: if "P" is in the data model and "P (1)" was already emitted, the result is
             // "P (2)".
             int nSeq = 1;
             String sNameVar = sName;

             // on a name conflict, append a running number starting at 1
             String sTemp = " ("+nSeq++ + ")";
             if(dataModel != null)
             {
                while(dataModel.getField(sName) != null)
                {
                   sName = sNameVar + sTemp;
                   sTemp = " ("+nSeq++ + ")";
                }
             }

             while(fNames.contains(sName))
             {
                sName = sNameVar + sTemp;
                sTemp = " ("+nSeq++ + ")";
             }
          }

          nameInfo.clear();
       }
       else
       {
          // No pattern applies: same suffixing as the plain overload.
          int nSeq = 1;
          if(dataModel != null)
          {
             while(dataModel.getField(sName) != null)
                sName = sField + " ("+nSeq++ + ")";
          }

          while(fNames.contains(sName))
          {
             sName = sField + " ("+nSeq++ + ")";
          }
       }
       
       return sName;
    }

    /**
     * Concatenates each part's value for the name field. Sequence parts are left out unless
     * bForceSequence is set, but their presence still sets isSequence, which is reset to false
     * first so it reflects only this pattern.
     */
    private String getPatternName(ScoringNameField nNameField, ArrayList<ScoringNameInfo> nameInfo, Value isSequence, boolean bForceSequence)
    {
       String sName = "";
       isSequence.SetValue(false);
       for(int m = 0; m < nameInfo.size(); m++)
       {
          if(isSequence.GetBool() == false && nameInfo.get(m).GetType() == ScoringNameInfo.SCORING_NAME.kSN_SEQUENCE)
             isSequence.SetValue(true);

          if(!bForceSequence && nameInfo.get(m).GetType() == ScoringNameInfo.SCORING_NAME.kSN_SEQUENCE)
          {
          }
          else
          sName += nameInfo.get(m).GetValue(nNameField);
       }

       return sName;
    }

    /**
     * Returns -1 and adds nothing for a null or empty name, otherwise the index of the new
     * operation in operations. The field carries the name, label, types, role and a descriptor
     * holding the output role, rule feature type, source field, categories, model ID and
     * descriptor text.
     */
    private int addOutputField(ArrayList<DataModelOperation> operations, String sName, String sLabel, 
                                MeasurementType measurementType, StorageType storageType, RoleType modelRoleType, ModelOutputRole outputRole,
                                RuleFeatureType ruleFeatureType, String field, Object categories, String sModelID, String sDescriptor, MCVariable varInfo)
    {
       int nIndex = -1;
       if(sName == null || sName.length() <= 0)
          return nIndex;

       ScoringField aif = new ScoringField();
       aif.setFieldName(sName);
       aif.setFieldLabel(sLabel);
       aif.setMeasurementType(measurementType);
       aif.setStorageType(storageType);
       aif.setRoleType(modelRoleType);
       aif.setModelOutputDescriptor(new ScoringModelOutputDescriptor(outputRole, ruleFeatureType, field, categories, sModelID, sDescriptor));

       // Only a prediction with a variable gets valid values; for a categorical variable these are
       // its decoded categories, numeric through DecodeNum and string through Decode, in category
       // index order.
       if(outputRole == ModelOutputRole.predictedValue && varInfo != null)
       {
          ScoringValidValueDescriptor vvd = null;

          ArrayList<Object> validValues = new ArrayList<Object>();

          ArrayList<?> xmlLabels = null;

          MCVariable.MeasureLevel measureLevel = varInfo.GetMeasureLevel();
          if(measureLevel == MCVariable.MeasureLevel.kNumericCategorical || measureLevel == MCVariable.MeasureLevel.kStringCategorical)
          {
             MCEncoder encoder = varInfo.GetEncoder();
             if(encoder != null)
             {
                int nCats = encoder.GetNumberOfCategories();
                // Labels are attached only when their count equals the category count, so label m
                // lines up with category m.
                if(encoder.GetValueLabels() != null && encoder.GetValueLabels().size() == nCats)
                   xmlLabels = encoder.GetValueLabels();

                for(int m = 0; m < nCats; m++)
                {
                   if(measureLevel == MCVariable.MeasureLevel.kNumericCategorical)
                      validValues.add(encoder.DecodeNum(m));
                   else
                   {
                      try
                      {
                         validValues.add(encoder.Decode(m));
                      }
                      catch (MCException e)
                      {
                         e.printStackTrace();
                      }
                   }

                   if(xmlLabels != null)
                      aif.addValueLabel(validValues.get(m), (String) xmlLabels.get(m));
                }
             }

             // A categorical variable always gets a descriptor, empty when it has no encoder; a
             // continuous prediction gets none.
             vvd = new ScoringValidValueDescriptor(validValues);

             if(varInfo instanceof MCCatVar)
             {
                MCCatVar tmpCatVar = (MCCatVar)varInfo;
                // For a binary variable the descriptor also records which category index stands
                // for true.
                if(tmpCatVar.GetBinaryFlag())
                {
                   vvd.setFlagTrueIndex(tmpCatVar.GetBinaryFlagTrueIndex());
                }
             }
          }

          if(vvd != null)
             aif.setValidValueDescriptor(vvd);
       }
       else if(outputRole == ModelOutputRole.probability)
       {
          // Probability-role fields, including confidence, are limited to the range 0 to 1.
          ScoringValidValueDescriptor vvd = new ScoringValidValueDescriptor();
          vvd.setRange(0.0, 1.0);

          aif.setValidValueDescriptor(vvd);
       }

       // The operation adds the field to the data model under its name.
       AddFieldImpl fld =  new AddFieldImpl(sName, aif);
       operations.add(fld);
       nIndex = operations.size() -1;

       return nIndex;
    }

    /**
     * The raw Set cast of propertyNames needs the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private void initNamePattern()
    {
       // Clearing first means mappings removed from the settings since the last call no longer
       // apply.
       fModelIds.clear();
       fResultType.clear();
       fNamePattern.clear();

       Properties props = getStructureProperty(fExtensionObject.getProperties(), "scoring.modelID");
       if(props != null)
       {
          Set<String> propsName = (Set<String>) (Set) props.propertyNames();
          for(String key: propsName)
          {
             // A key with no value maps to itself, so the name is left unchanged.
             fModelIds.put(key, getStringProperty(props, key, key));
          }
       }

       props = getStructureProperty(fExtensionObject.getProperties(), "scoring.resultType");
       if(props != null)
       {
          Set<String> propsName = (Set<String>) (Set) props.propertyNames();
          for(String key: propsName)
          {
             fResultType.put(key, getStringProperty(props, key, key));
          }
       }

       props = getStructureProperty(fExtensionObject.getProperties(), "scoring.namePattern");
       if(props != null)
       {
          Set<String> propsName = (Set<String>) (Set) props.propertyNames();
          for(String key: propsName)
          {
             // Patterns have no fallback; the value is the template text later parsed by
             // parseTemplate.
             fNamePattern.put(key, getStringProperty(props, key, null));
          }
       }

       outputLog(fModelIds.toString());
       outputLog(fResultType.toString());
       outputLog(fNamePattern.toString());
    }

    /**
     * Splits a template into parts: each {key} becomes the part from getTemplateInfo, and the text
     * between keys a ScoringNameText. Example: "{M}_{R}" gives a model part, the text "_" and a
     * result part. A second '{' before a '}' restarts the key, so the earlier '{' stays in the
     * text, and a '}' with no open '{' is plain text.
     */
    private boolean parseTemplate(String sTemplate, ArrayList<ScoringNameInfo> nameInfo)
    {
       int m = 0;
       nameInfo.clear();

       int nSz = sTemplate.length();
       int nTxtS = 0;
       int nStart = -1;
       for (m = 0; m < nSz; m++)
       {
          char ch = sTemplate.charAt(m);

          if (ch == '{')
          {
             nStart = m;
          }
          else if (ch == '}' && nStart >= 0)
          {
             String sNameKey = sTemplate.substring(nStart+1, m); // excluding the brace
             ScoringNameInfo tmpInfo = getTemplateInfo(sNameKey);
             if (tmpInfo != null)
             {
                if (nStart - nTxtS > 0)
                {
                   String sBuf = sTemplate.substring(nTxtS, nStart);
                   ScoringNameText textInfo = new ScoringNameText(sBuf);
                   nameInfo.add(textInfo);
                }

                nameInfo.add(tmpInfo);

                // Text now resumes after the closing brace.
                nTxtS = m + 1;
             }
             nStart = -1;
          }
       }

       // m equals the template length here, so this keeps any text after the last key as a final
       // part.
       if (m - nTxtS > 0)
       {
          String sBuf = sTemplate.substring(nTxtS, m);
          ScoringNameText textInfo = new ScoringNameText(sBuf);
          nameInfo.add(textInfo);
       }

       return nameInfo.size() > 0;
    }

    /**
     * Keys are matched case-sensitively: "S" maps to ScoringNameSequence, "M" to ScoringNameModel,
     * "T" to ScoringNameTarget, "R" to ScoringNameResult and "C" to ScoringNameCategory. Any other
     * key becomes a ScoringNameText built from the key itself, without its braces.
     */
    private ScoringNameInfo getTemplateInfo(String sName)
    {
       ScoringNameInfo nInfo = null;
       if(sName.equals("S"))
          nInfo = new ScoringNameSequence();
       else if(sName.equals("M"))
          nInfo = new ScoringNameModel();
       else if(sName.equals("T"))
          nInfo = new ScoringNameTarget();
       else if(sName.equals("R"))
          nInfo = new ScoringNameResult();
       else if(sName.equals("C"))
          nInfo = new ScoringNameCategory();
       else
          nInfo = new ScoringNameText(sName);

       return nInfo;
    }

   /**
    * Debug logging switch; its declared value decides whether the constructor opens the log file.
    */
   private boolean fbDebug = false;
   /**
    * Relative path, so the file is resolved against the process working directory.
    */
   private String fLogFile = "log.txt";
   private OutputStreamWriter fWriter = null;
   private OutputStream fOs = null;

   /**
    * Writes one CRLF-terminated line and flushes at once so each line reaches the file
    * immediately. Does nothing when no writer is open; write errors are only printed.
    */
   private void outputLog(String sLog)
   {
      try
      {
         if(fWriter != null)
         {
            fWriter.write(sLog + "\r\n");
            fWriter.flush();
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

}

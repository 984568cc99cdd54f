/*
 * Holds a model variable's name, measure level and storage, all set once at construction. The
 * category accessors here report no categories, and MCCatVar overrides them with its encoder.
 */
package com.obvezo.scoring.metadata;

/**
 * A variable of the model: its name, measure level and storage. A continuous variable has no
 * categories.
 */
public class MCVariable
{
   public enum MeasureLevel
   {
      kContinuous, kNumericCategorical, kStringCategorical
   }

   public enum VariableStorage
   {
      kInteger, kReal, kString, kDate, kTime, kTimestamp, kUnknown
   }

   private String fsName;
   private MeasureLevel fMeasureLevel;
   private VariableStorage fStorage;

   public MCVariable(String sName, MeasureLevel eMeasureLevel, VariableStorage eStorage)
   {
      fsName = sName;
      fMeasureLevel = eMeasureLevel;
      fStorage = eStorage;
   }

   public String GetVariableName()
   {
      return fsName;
   }

   public MeasureLevel GetMeasureLevel()
   {
      return fMeasureLevel;
   }

   public VariableStorage GetVariableStorage()
   {
      return fStorage;
   }

   /**
    * Zero and null mark a variable without categories. ScoringModel builds a plain MCVariable only
    * for continuous fields.
    */
   public int GetNumberOfCategories()
   {
      return 0;
   }

   public MCEncoder GetEncoder()
   {
      return null;
   }
}

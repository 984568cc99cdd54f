package com.obvezo.scoring.provider.name;

/**
 * The parts that an output field's name is made of, as the name pattern's tokens read them.
 */
public class ScoringNameField
{
   private String fsField;
   private String fsModelName;
   private String fsTarget;
   private Object fCategories;
   private String fsResult;
   private int fnSequence;

   /**
    * sField is the raw result type, the key of scoring.namePattern; sModelName and sResult are the
    * short names.
    */
   public ScoringNameField(String sField, String sModelName, String sTarget, Object categories, String sResult, int nSequence)
   {
      fsField = sField;
      fsModelName = sModelName;
      fsTarget = sTarget;
      fCategories = categories;
      fsResult = sResult;
      fnSequence = nSequence;
   }

   public String GetField()
   {
      return fsField;
   }

   public String GetModelName()
   {
      return fsModelName;
   }

   public String GetTarget()
   {
      return fsTarget;
   }

   public Object GetCategories()
   {
      return fCategories;
   }

   public String GetResult()
   {
      return fsResult;
   }

   public int GetSequence()
   {
      return fnSequence;
   }

   public void IncreseSequence()
   {
      fnSequence++;
   }
}

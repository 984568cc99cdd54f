package com.obvezo.scoring.provider.name;

/**
 * One token of a name pattern, such as {M} or a piece of literal text.
 */
public abstract class ScoringNameInfo
{
   public enum SCORING_NAME
   {
      kSN_TEXT, kSN_MODEL, kSN_TARGET, kSN_RESULT, kSN_CATEGORY, kSN_SEQUENCE
   }

   private SCORING_NAME fType;

   protected ScoringNameInfo(SCORING_NAME eType)
   {
      fType = eType;
   }

   public SCORING_NAME GetType()
   {
      return fType;
   }

   /**
    * The token's part of the name of that field.
    */
   public abstract String GetValue(ScoringNameField nNameField);

   /**
    * A null part gives "".
    */
   protected static String ToText(Object value)
   {
      return value != null ? value.toString() : "";
   }
}

/*
 * Holds literal text of a name pattern and returns it unchanged, whatever field it is given.
 */
package com.obvezo.scoring.provider.name;

/**
 * Literal text of a name pattern.
 */
public class ScoringNameText extends ScoringNameInfo
{
   private String fsText;

   public ScoringNameText(String sText)
   {
      super(SCORING_NAME.kSN_TEXT);
      fsText = sText;
   }

   @Override
   public String GetValue(ScoringNameField nNameField)
   {
      return fsText;
   }
}

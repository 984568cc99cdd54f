package com.obvezo.scoring.provider.name;

/**
 * The {R} token: the short result name.
 */
public class ScoringNameResult extends ScoringNameInfo
{
   public ScoringNameResult()
   {
      super(SCORING_NAME.kSN_RESULT);
   }

   @Override
   public String GetValue(ScoringNameField nNameField)
   {
      return ToText(nNameField.GetResult());
   }
}

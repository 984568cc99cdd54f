package com.obvezo.scoring.provider.name;

/**
 * The {M} token: the short model name.
 */
public class ScoringNameModel extends ScoringNameInfo
{
   public ScoringNameModel()
   {
      super(SCORING_NAME.kSN_MODEL);
   }

   @Override
   public String GetValue(ScoringNameField nNameField)
   {
      return ToText(nNameField.GetModelName());
   }
}

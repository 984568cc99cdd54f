/*
 * Supplies the field's target for a name pattern, with ToText turning a null target into an empty
 * string.
 */
package com.obvezo.scoring.provider.name;

/**
 * The {T} token: the target.
 */
public class ScoringNameTarget extends ScoringNameInfo
{
   public ScoringNameTarget()
   {
      super(SCORING_NAME.kSN_TARGET);
   }

   @Override
   public String GetValue(ScoringNameField nNameField)
   {
      return ToText(nNameField.GetTarget());
   }
}

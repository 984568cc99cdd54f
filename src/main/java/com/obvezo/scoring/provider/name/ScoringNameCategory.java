/*
 * Turns the field's categories object into name text through ToText, so null categories give an
 * empty string.
 */
package com.obvezo.scoring.provider.name;

/**
 * The {C} token: the category.
 */
public class ScoringNameCategory extends ScoringNameInfo
{
   public ScoringNameCategory()
   {
      super(SCORING_NAME.kSN_CATEGORY);
   }

   @Override
   public String GetValue(ScoringNameField nNameField)
   {
      return ToText(nNameField.GetCategories());
   }
}

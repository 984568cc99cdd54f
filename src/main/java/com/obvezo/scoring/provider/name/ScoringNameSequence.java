/*
 * Writes the field's sequence number as decimal text; being an int, it never yields the empty
 * string.
 */
package com.obvezo.scoring.provider.name;

/**
 * The {S} token: the sequence number.
 */
public class ScoringNameSequence extends ScoringNameInfo
{
   public ScoringNameSequence()
   {
      super(SCORING_NAME.kSN_SEQUENCE);
   }

   @Override
   public String GetValue(ScoringNameField nNameField)
   {
      return String.valueOf(nNameField.GetSequence());
   }
}

package com.obvezo.scoring.metadata;

/**
 * A categorical or ordinal variable, with its categories.
 */
public class MCCatVar extends MCVariable
{
   private MCEncoder fEncoder;
   private boolean fbOrdinal;

   public MCCatVar(String sName, MeasureLevel eMeasureLevel, VariableStorage eStorage, MCEncoder encoder, boolean bOrdinal)
   {
      super(sName, eMeasureLevel, eStorage);
      fEncoder = encoder;
      fbOrdinal = bOrdinal;
   }

   @Override
   public int GetNumberOfCategories()
   {
      return fEncoder.GetNumberOfCategories();
   }

   @Override
   public MCEncoder GetEncoder()
   {
      return fEncoder;
   }

   public boolean GetOrdinalFlag()
   {
      return fbOrdinal;
   }

   /**
    * A variable of exactly two categories is binary.
    */
   public boolean GetBinaryFlag()
   {
      return GetNumberOfCategories() == 2;
   }

   /**
    * The second of the two categories counts as true.
    */
   public int GetBinaryFlagTrueIndex()
   {
      return 1;
   }
}

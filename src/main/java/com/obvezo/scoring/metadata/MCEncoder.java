package com.obvezo.scoring.metadata;

import com.obvezo.scoring.util.MCException;

import java.util.ArrayList;

/**
 * The categories of a variable, each with its value as written and an optional display label.
 */
public class MCEncoder
{
   private ArrayList<String> fValues = new ArrayList<String>();
   private ArrayList<String> fLabels = new ArrayList<String>();

   /**
    * sLabel may be null when the category has no display value.
    */
   public void AddCategory(String sValue, String sLabel)
   {
      fValues.add(sValue);
      fLabels.add(sLabel);
   }

   public int GetNumberOfCategories()
   {
      return fValues.size();
   }

   public String Decode(int nIndex) throws MCException
   {
      if(nIndex < 0 || nIndex >= fValues.size())
         throw new MCException("Category index " + nIndex + " is out of range");
      return fValues.get(nIndex);
   }

   public Double DecodeNum(int nIndex)
   {
      return Double.valueOf(fValues.get(nIndex));
   }

   /**
    * The display values of the categories that have one, in order; null when none has one.
    */
   public ArrayList<String> GetValueLabels()
   {
      ArrayList<String> labels = new ArrayList<String>();
      for(String sLabel : fLabels)
      {
         if(sLabel != null)
            labels.add(sLabel);
      }
      return labels.isEmpty() ? null : labels;
   }
}

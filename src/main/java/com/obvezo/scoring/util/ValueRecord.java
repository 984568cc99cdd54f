package com.obvezo.scoring.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Named values in the order they were put.
 */
public class ValueRecord
{
   private ArrayList<String> fNames = new ArrayList<String>();
   private HashMap<String, Value> fValues = new HashMap<String, Value>();

   public void Put(String sName, Value val)
   {
      if(!fValues.containsKey(sName))
         fNames.add(sName);
      fValues.put(sName, val);
   }

   public boolean Contains(String sName)
   {
      return fValues.containsKey(sName);
   }

   public Value Get(String sName)
   {
      return fValues.get(sName);
   }

   /**
    * The value at that place in the order put.
    */
   public Value Get(int nIndex)
   {
      return fValues.get(fNames.get(nIndex));
   }

   /**
    * bInOrder true gives the order put, the order that Get(int) reads; false gives them sorted.
    */
   public String[] Names(boolean bInOrder)
   {
      String[] names = fNames.toArray(new String[0]);
      if(!bInOrder)
         Arrays.sort(names);
      return names;
   }
}

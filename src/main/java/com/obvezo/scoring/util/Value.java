package com.obvezo.scoring.util;

import java.util.LinkedHashMap;

/**
 * A typed value. A map value keeps its names in the order they were put.
 */
public class Value
{
   public enum VALTYPE
   {
      VT_BOOL, VT_INTEGER, VT_REAL, VT_STRING, VT_MAP
   }

   private VALTYPE fType;
   private boolean fbValue;
   private LinkedHashMap<String, Value> fMap;

   public Value(boolean bValue)
   {
      fType = VALTYPE.VT_BOOL;
      fbValue = bValue;
   }

   /**
    * A value of the given type that holds nothing yet; a map starts empty.
    */
   public Value(VALTYPE eType)
   {
      fType = eType;
      if(eType == VALTYPE.VT_MAP)
         fMap = new LinkedHashMap<String, Value>();
   }

   public VALTYPE GetType()
   {
      return fType;
   }

   public boolean GetBool()
   {
      return fbValue;
   }

   public void SetValue(boolean bValue)
   {
      fbValue = bValue;
   }

   /**
    * The names of a map in the order put; empty for any other type.
    */
   public String[] Names()
   {
      return fMap != null ? fMap.keySet().toArray(new String[0]) : new String[0];
   }

   public boolean Contains(String sName)
   {
      return fMap != null && fMap.containsKey(sName);
   }

   /**
    * Returns null when the map has no such name.
    */
   public Value Get(String sName) throws MCException
   {
      if(fMap == null)
         throw new MCException("Value of type " + fType + " is not a map");
      return fMap.get(sName);
   }

   public void Put(String sName, Value val) throws MCException
   {
      if(fMap == null)
         throw new MCException("Value of type " + fType + " is not a map");
      fMap.put(sName, val);
   }
}

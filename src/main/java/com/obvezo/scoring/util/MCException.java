package com.obvezo.scoring.util;

/**
 * The checked exception of the scoring engine.
 */
public class MCException extends Exception
{
   private static final long serialVersionUID = 1L;

   public MCException(String sMessage)
   {
      super(sMessage);
   }
}

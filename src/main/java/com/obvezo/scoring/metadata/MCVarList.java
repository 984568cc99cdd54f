package com.obvezo.scoring.metadata;

import java.util.ArrayList;

/**
 * The variables of a model in order, with the indices of its targets.
 */
public class MCVarList
{
   private ArrayList<MCVariable> fVars = new ArrayList<MCVariable>();
   private ArrayList<Integer> fTargets = new ArrayList<Integer>();

   public void AddVariable(MCVariable var, boolean bTarget)
   {
      if(bTarget)
         fTargets.add(fVars.size());
      fVars.add(var);
   }

   public MCVariable GetVarAt(int nIndex)
   {
      return nIndex >= 0 && nIndex < fVars.size() ? fVars.get(nIndex) : null;
   }

   /**
    * The first target; null when there is none.
    */
   public MCVariable GetTargetRespVariable()
   {
      return fTargets.isEmpty() ? null : fVars.get(fTargets.get(0));
   }

   public int[] GetMutipleResponseVariables()
   {
      int[] iResps = new int[fTargets.size()];
      for(int m = 0; m < iResps.length; m++)
         iResps[m] = fTargets.get(m);
      return iResps;
   }
}

package com.obvezo.scoring.model;

/**
 * Constants of the scoring engine.
 */
public class ScoringConsts
{
   /**
    * The kinds of model element that the engine reads.
    */
   public enum ModelType
   {
      kMT_ASSOCIATION, kMT_CLUSTERING, KMT_GENERALREGRESSION, KMT_MINING, KMT_NAIVEBAYES,
      kMT_NEURALNETWORK, kMT_REGRESSION, kMT_RULESET, KMT_SEQUENCE, kMT_SVM, kMT_TEXT,
      kMT_TIMESERIES, kMT_TREE, KMT_BAYESNET, KMT_NEARESTNEIGHBOR
   }
}

package com.obvezo.scoring.model;

import com.obvezo.framework.common.core.Properties;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates the scoring model from a PMML document.
 */
public class ScoringFactory
{
   // The model element of each ScoringConsts.ModelType, in the order of its constants
   private static final List<String> fModelElements = Arrays.asList(
      "AssociationModel", "ClusteringModel", "GeneralRegressionModel", "MiningModel", "NaiveBayesModel",
      "NeuralNetwork", "RegressionModel", "RuleSetModel", "SequenceModel", "SupportVectorMachineModel", "TextModel",
      "TimeSeriesModel", "TreeModel", "BayesNetModel", "NearestNeighborModel");

   /**
    * Returns null, never throwing, when the stream is not PMML or holds no model element that the
    * engine knows. The model is the first such child of the PMML element.
    */
   public static ScoringModel CreateScoringModel(Properties settings, InputStream pmml)
   {
      try
      {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         dbf.setNamespaceAware(true);
         dbf.setIgnoringComments(true);
         dbf.setExpandEntityReferences(false);
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         Document doc = dbf.newDocumentBuilder().parse(pmml);
         Element nodePMML = doc.getDocumentElement();

         if(nodePMML.getLocalName().equals("PMML"))
         {
            for(Node node = nodePMML.getFirstChild(); node != null; node = node.getNextSibling())
            {
               int nType = fModelElements.indexOf(node.getLocalName());
               if(node.getNodeType() == Node.ELEMENT_NODE && nType >= 0)
                  return new ScoringModel(ScoringConsts.ModelType.values()[nType], (Element) node, nodePMML);
            }
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }

      return null;
   }
}

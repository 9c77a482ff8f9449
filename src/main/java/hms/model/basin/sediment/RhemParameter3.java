/*
 * Lists the RHEM parameters as descriptors. Each one carries an internal name returned as its key,
 * a message key used to look up its display label, and an order index. Every constant, UNDEFINED
 * included, reports the RHEM erosion method as its unit.
 */
package hms.model.basin.sediment;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum RhemParameter3
      implements Descriptor {
   // P A R A M E T E R S
   FLOW_LENGTH("Flow Length", "GriddedRHEM_FlowLength",
               4),
   KC("Concentrated Flow Erosion Factor",
      "GriddedRHEM_KC",
      1),
   KSS("Splash & Sheet Erosion Factor", "GriddedRHEM_KSS",
       0),
   NUMBER_STEPS("Number of Steps", "GriddedRHEM_NumberSteps",
                3),
   SLOPE("Slope", "GriddedRHEM_Slope",
         5),
   TAU_C("Critical Shear Stress", "GriddedRHEM_TAUC",
         2),
   /**
    * UNDEFINED has order index -1, outside the 0 to 5 used by the real parameters.
    */
   UNDEFINED("Undefined", "GriddedRHEM_Undefined", -1);
   private String _internalName;
   private String _noBlanksName;

   /**
    * the key for the display string
    */
   private String _displayStringKey;

   private int _orderIndex;

   RhemParameter3(String eName, String displayStringKey,
                  int orderIndex) {
      _internalName = eName;
      _displayStringKey = displayStringKey;
      _orderIndex = orderIndex;
      _noBlanksName = FileUtil.removeSpaces(eName);
   }

   @Override
   public String getKey() {
      return _internalName;
   }

   @Override
   public String getLabel(boolean withCategory) {
      String category = "";
      if (withCategory) {
         // With a category, the label is the method's display name, then " - ", then the looked-up
         // text.
         category = getUnit().getDisplayName() + " - ";
      }
      return category + Messages.getText(_displayStringKey);
   }

   @Override
   public int getIndex() {
      return _orderIndex;
   }

   @Override
   public ModelMethod getUnit() {
      return ErosionMethodType.RHEM;
   }
}

package hms.model.met.evap;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.ParameterValue;
import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/** The parameters of the Hargreaves evapotranspiration method. */
public enum HargreavesParameter implements Descriptor, LapseRateMetMethod
{
   /**
    * COEFFICIENT is listed first. UNDEFINED has index -1, which keeps it out of displays.
    */
   COEFFICIENT("Hargreaves Coefficient", "HargreavesET_Coef_L", 0),
   UNDEFINED("Undefined", "UndefinedParameterKey", -1);

   private String _internalName;
   private String _noBlanksName;
   private String _displayStringKey;
   private int _orderIndex;
   
   /** Used by the model parameter sets to represent which parameter this object represents. 
    * @param internalName The name used internally.
    * @param displayStringKey The message key of the display name.
    * @param orderIndex The interface order. Negative values indicate to exclude from displays. */
   private HargreavesParameter(String internalName, String displayStringKey, int orderIndex)
   {
      _internalName = internalName;
      _displayStringKey = displayStringKey;
      _orderIndex = orderIndex;
      // "Hargreaves Coefficient" becomes "HargreavesCoefficient", the key that
      // HargreavesEt.readProperties matches.
      _noBlanksName = FileUtil.removeSpaces(internalName);
   }

   /** Returns the descriptive name for this parameter. */
   @Override
   public String getKey()
   {
      return _internalName;
   }
   
   /** Returns the order index, which is the order parameters should be listed to the interface. */
   @Override
   public int getIndex()
   {
      return _orderIndex;
   }
   
   /** Returns the descriptive name for this parameter. */
   @Override
   public String getLabel(boolean includeMethod)
   {
      String prefix = "";
      if (includeMethod)
         prefix = Messages.getText("HargreavesET_Name") + " - ";
      return prefix.concat(Messages.getText(_displayStringKey));
   }

   /** Returns the method the parameter is associated with. */
   @Override
   public ModelMethod getUnit()
   {
      return EtType.HARGREAVES;
   }
   
   @Override
   public HecDouble toSi(ParameterValue input)
   {
      HecDouble output = new HecDouble(input.getHecValue());
      // Only COEFFICIENT is converted; any other value is returned as an unchanged copy.
      if (input.getParameterType().equals(COEFFICIENT))
         if (input.getUnitSystem() != 2)
            output.set(input.getHecValue().value() * (9d / 5d), input.getHecValue().precision());
      return output;
   }

   @Override
   public HecDouble toEnglish(ParameterValue input)
   {
      HecDouble output = new HecDouble(input.getHecValue());
      if (input.getParameterType().equals(COEFFICIENT))
         if (input.getUnitSystem() != 1)
            output.set(input.getHecValue().value() * (5d / 9d), input.getHecValue().precision());
      return output;
   }
}

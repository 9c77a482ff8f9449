/*
 * Lists the lateral weir parameters. Each has a key, a message key for its label, an order index
 * and a key without spaces used for lookup. Weir coefficients are rescaled by the square root of
 * 0.3048 between unit systems 1 and 2, and other parameters pass through unscaled.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum WeirParameter implements Descriptor, LapseRateMetMethod {
   WEIR_COEFFICIENT("Weir Coefficient", "LWDWeirCoefficient", 0),
   WEIR_ELEVATION("Weir Elevation", "LWDWeirElevation", 1),
   WEIR_LENGTH("Weir Length", "LWDWeirLength", 2),
   UNDEFINED("Undefined", "Undefined", -1);

   private String _internalName;
   private String _displayStringKey;
   private String _noBlanksName;
   private int _orderIndex;

   private WeirParameter(String internalName, String displayStringKey, int orderIndex) {
      this._internalName = internalName;
      this._displayStringKey = displayStringKey;
      this._orderIndex = orderIndex;
      this._noBlanksName = FileUtil.removeSpaces(internalName);
   }

   @Override
   public String getKey() {
      return this._internalName;
   }

   public String getNoBlanksName() {
      return this._noBlanksName;
   }

   @Override
   public int getIndex() {
      return this._orderIndex;
   }

   @Override
   public String getLabel(boolean withPrefix) {
      // With the prefix, the label is the BRE_Name text, a dash, then this constant's own text.
      String prefix = withPrefix ? Messages.getText("BRE_Name") + " - " : "";
      return prefix.concat(Messages.getText(this._displayStringKey));
   }

   @Override
   public ModelMethod getUnit() {
      return DiversionCapEvent.LATERAL_WEIR;
   }

   /**
    * Matches the name against the key without spaces, ignoring case. A null or unmatched name
    * yields UNDEFINED, never null.
    */
   public static WeirParameter fromName(String name) {
      WeirParameter[] parameters = values();
      int count = parameters.length;

      for(int index = 0; index < count; ++index) {
         WeirParameter parameter = parameters[index];
         if (parameter.getNoBlanksName().equalsIgnoreCase(name)) {
            return parameter;
         }
      }

      return UNDEFINED;
   }

   @Override
   public HecDouble toEnglish(ParameterValue parameterValue) {
      HecDouble converted = new HecDouble(parameterValue.getValue());
      // Only a weir coefficient in unit system 2 is scaled, and its precision is kept.
      if (parameterValue.getUnitSystem() != 1 && parameterValue.getParameter().equals(WEIR_COEFFICIENT)) {
         double value = parameterValue.getValue().value();
         int precision = parameterValue.getValue().precision();
         if (parameterValue.getUnitSystem() == 2) {
            // For example, 3.0 becomes 3.0 / 0.55209, about 5.434.
            converted.set(value / Math.sqrt(0.3048), precision);
         }
      }

      return converted;
   }

   @Override
   public HecDouble toSi(ParameterValue parameterValue) {
      HecDouble converted = new HecDouble(parameterValue.getValue());
      if (parameterValue.getUnitSystem() != 2 && parameterValue.getParameter().equals(WEIR_COEFFICIENT)) {
         double value = parameterValue.getValue().value();
         int precision = parameterValue.getValue().precision();
         if (parameterValue.getUnitSystem() == 1) {
            // This undoes toEnglish. For example, 3.0 in system 1 becomes 3.0 times 0.55209, about
            // 1.656.
            converted.set(value * Math.sqrt(0.3048), precision);
         }
      }

      return converted;
   }
}

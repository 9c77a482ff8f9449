package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.data.grid.DataType;
import hms.util.FileUtil;

/**
 * This enum class contains the modifiable parameters for DeficitConstant. 
 * Each parameter is associated to a method, label, description and a data type.
 */
public enum DeficitParameter implements Descriptor {
   /** Initial Deficit.  */
   INITIAL_DEFICIT("Initial Deficit", "DCInitialDeficitKey", "initial_deficit",0),
   /** Initial Deficit Scale Factor. */
   INITIAL_DEFICIT_SF("Initial Deficit Scale Factor", "DCInitialDeficit_SFKey", "undefined",1),
   /** Maximum Deficit.  */
   MAXIMUM_DEFICIT("Maximum Deficit", "DCMaximumDeficitKey", "maximum_deficit",2),
   /** Maximum Deficit Scale Factor. */
   MAXIMUM_DEFICIT_SF("Maximum Deficit Scale Factor", "DCMaximumDeficit_SFKey",  "undefined",3),
   /** Impervious Area Percent.  */
   PERCENT_IMPERVIOUS("Percent Impervious Area", "DCPercentImperviousKey", "percent_impervious",8),
   /** Percolation Rate.  */
   PERCOLATION_RATE("Percolation Rate", "DCPercRateKey", "constant_rate",4),
   /** Percolation Rate Scale Factor. */
   PERCOLATION_RATE_SF("Percolation Rate Scale Factor", "DCPercRate_SFKey","undefined",5),
   /** Recovery Factor.  */
   RECOVERY_FACTOR("Recovery Factor", "DCRecoveryFactorKey", "undefined",6),
   /** Recovery Factor Scale Factor. */
   RECOVERY_FACTOR_SF("Recovery Scale Factor", "DCRecoveryFactor_SFKey", "undefined",7),
   /** Undefined Parameter. */
   UNDEFINED("Undefined", "UndefinedParameterKey", "undefined", -1);

   private final String internalName; //English Name
   private final int orderIndex;
   private final String noBlanksName;
   private final String fieldName;
   private final String displayKey;

   /**
    * The index orders parameters and is independent of declaration order; PERCENT_IMPERVIOUS is
    * declared fifth but has index 8, and UNDEFINED uses -1.
    */
   private DeficitParameter(String name, String messageKey, String fieldName, int index){
      internalName = name;
      displayKey = messageKey;  // message key of the display name
      this.orderIndex = index;
      // Blank-free form lets names from files written without spaces still resolve in fromString.
      noBlanksName = FileUtil.removeBlanks(name);
      this.fieldName = fieldName;
   }


   /**
    * 
    * @return the english name.
    */
   @Override
   public String getKey() {
      return internalName;
   }

   @Override
   public int getIndex() {
      return orderIndex;
   }

   /**
    * @return the localized parameter name, prefixed with the method name when combined.
    */
   @Override
   public String getLabel(boolean combined){
      StringBuilder text = new StringBuilder(combined ? Messages.getMessage("LDC_Name") + " - ": "");
      text.append(Messages.getMessage(this.displayKey));
      return text.toString();
   }

   /**
    * @return DeficitConstant
    */
   @Override
   public ModelMethod getUnit(){
      return LossMethod.DEFICIT_CONSTANT;
   }

   /**
    * @return the field name
    */
   @Override
   public String getDescription(){
      return fieldName;
   }



  /**
    * @param paramName String
    * @return the matching DeficitParameter, or UNDEFINED
    */
   public static DeficitParameter fromString(String paramName) {
       for (DeficitParameter param : values()) {
           // The first matching constant in declaration order wins, so a string shared by two
           // parameters resolves to the earlier one.
           if (param.internalName.equalsIgnoreCase(paramName) || 
               param.noBlanksName.equalsIgnoreCase(paramName) ||
               param.getLabel(true).equalsIgnoreCase(paramName) ||
               param.getLabel(false).equalsIgnoreCase(paramName)||
               param.noBlanksName.equalsIgnoreCase(paramName)
               ) {
              return (param);
           }
       }

       return UNDEFINED;
   }

	/** 
	 * @return the data type format for a parameter
	 * @see hms.model.Descriptor#getFormat()
	 */
	@Override
	public DataType getFormat() {
		DataType format;
		switch (this) {
			case INITIAL_DEFICIT:
			case MAXIMUM_DEFICIT:
				format = DataType.MOISTURE_DEFICIT;
				break;

			case PERCOLATION_RATE:
				format = DataType.PERCOLATION_RATE;
				break;

			case PERCENT_IMPERVIOUS:
				format = DataType.IMPERVIOUS_AREA;
				break;

			// Scale factors and the recovery factor have no physical format and fall through to
			// UNKNOWN.
			default:
				format = DataType.UNKNOWN;
				break;
		}
		return format;
	}

   public String getParameterName(boolean combined) {
      return getLabel(combined);
   }
}

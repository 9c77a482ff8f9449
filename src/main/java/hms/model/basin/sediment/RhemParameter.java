/*
 * Lists the 2D RHEM erosion parameters. Each constant pairs a key name with a message key for its
 * label and an order index. getLabel looks the label up through Messages and can prefix it with
 * the display name of the TWO_D_RHEM method, which getUnit returns for every constant.
 */
package hms.model.basin.sediment;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * <p> Represents the Rhem Parameters in the simulation engine.
 *
 */

public enum RhemParameter implements Descriptor {
   
	/**
	 * The third argument is the order index that getIndex returns; KOMEGA and TAU_C both use 2.
	 */
	ADAPTATION_COEFF("Adaptation Coefficient", 	"2DRHEM_AdaptionCoefficient", 3),
	LOAD_SCALE_FACTOR("Total Load Scale Factor","2DRHEM_LoadScaleFactor", 4),
	@Deprecated KC("Concentrated Flow Erosion Factor", "2DRHEM_Kc", 1),
	@Deprecated KOMEGA("Constant Stream Power Erodibility Factor", "2DRHEM_Komega", 2),
	KSS("Splash & Sheet Erosion Factor", "2DRHEM_Kss", 0),
    MANNINGS_N("Mannings n", "2DRHM_ManningsN", 5),
	@Deprecated TAU_C("Critical Shear Stress", "2DRHEM_TauC", 2),
	/**
	 * The index -1 places this entry outside the 0 to 5 range that the other constants use.
	 */
	UNDEFINED("Undefined", "2DRHEM_Undefined", -1);
    
	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;
	
	private RhemParameter(String internalName, String key, int orderIndex) {
		_internalName = internalName;
		_displayStringKey = key;
		_orderIndex = orderIndex;
		_noBlanksName = FileUtil.removeBlanks(internalName);
	}
	
   /**
    * Returns the unique key for this descriptor.
    *
    * @return the unique key for this descriptor.
    */
   @Override
   public String getKey() {
      // The key is the readable name with its blanks kept, for example "Mannings n" for
      // MANNINGS_N.
      return _internalName;
   }
   @Override
   public int getIndex() {
   	return _orderIndex; 
   }

   @Override
   public String getLabel(boolean includePrefix) {
      // For example, getLabel(true) on KSS yields the TWO_D_RHEM display name, then " - ", then
      // the message text for "2DRHEM_Kss".
      String prefix = includePrefix ? getUnit().getDisplayName() + " - " : "";
      return prefix.concat(Messages.getString(_displayStringKey));
   }
   
   @Override
   public ModelMethod getUnit() {
      return ErosionMethodType.TWO_D_RHEM;
   }
}

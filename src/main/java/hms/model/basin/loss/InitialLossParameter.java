package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
  * This enumeration is used for the Initial Constant Loss (LIC) 
  * parameters.
  */
public enum InitialLossParameter implements Descriptor
{

	/**
	 * Indices run 0 to 4 in declaration order, so display order matches this list. UNDEFINED
	 * carries -1.
	 */
	INITIAL_LOSS ("Initial Loss", "ICInitialLossKey",0),
    INITIAL_LOSS_SF ("Initial Loss Scale Factor", "ICInitialLoss_SFKey",1),
    
    CONSTANT_LOSS_RATE ("Constant Loss Rate", "ICConstantRateKey",2),
   
    CONSTANT_LOSS_RATE_SF ("Constant Rate Scale Factor", "ICConstantRate_SFKey",3),
 

    PERCENT_IMPERVIOUS ("Percent Impervious Area", "ICPercentImperviousKey",4),
    
    /**
     * Internal use only. Any undefined text parameter is converted to this
     */
    UNDEFINED ("Undefined", "UndefinedParameterKey",-1);

    /**
     * Constructor. Internal use only.
     */
    private InitialLossParameter(String internalName, String displayStringKey, int orderIndex)
    {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // Only this no-blanks form is matched by lookup, for example "InitialLoss" for "Initial
        // Loss".
        _noBlanksName = FileUtil.removeSpaces(_internalName);
    }


    @Override
    public String getKey()
    {
        return _internalName;
    }



    public String getNoBlanksName()
    {
      return _noBlanksName;
    }


    /**
     Returns the name displayed in the program for this enumeration, prepended in appropriate language. 
     @param prependLabel if true then the display name has the method name and " - " prepended to it.
    */
    @Override
    public String getLabel(boolean prependLabel)
    {

        String temp;
        if (prependLabel)
        	temp = Messages.getText("LIC_Name") + " - ";
        else
          temp = "";
        // With the prefix, the "LIC_Name" text and " - " come before the parameter text.
        return temp.concat(Messages.getText(_displayStringKey));
    }


    @Override
    public int getIndex()
    {
      return _orderIndex;
    }

    @Override
    public ModelMethod getUnit()
    {
        // This is the loss method, not a physical unit.
        return LossMethod.INITIAL_CONSTANT;
    }

    /**
     Returns the associated enumeration for the text string passed in.
     @param name the internal name with no blanks to lookup which enumeration refers to it.
    */

    public static InitialLossParameter lookup(String name)
    {
        InitialLossParameter[] values = values();
        // Unlike BasinParameter.lookup, labels and the internal name with blanks do not match. A
        // null name matches nothing and yields UNDEFINED rather than throwing.
        for (int i = 0; i < values.length; ++i)
          if (values[i].getNoBlanksName().equalsIgnoreCase(name))
              return values[i];
 
        return UNDEFINED;
    }

  
    /**
     * true name in default language
     */
    private String _internalName;

    /**
     * The true name of the enumeration without blanks.
     */
    private String _noBlanksName;
    /**
     * information string to be translated for display.
    */
    private String _displayStringKey;

    /**
     Field for sorting order.
    */
    private int _orderIndex;
}

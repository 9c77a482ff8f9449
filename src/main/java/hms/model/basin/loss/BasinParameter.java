package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.data.grid.DataType;
import hms.util.FileUtil;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
  * This enumeration is used for the Soil Moisture Accounting Loss (LSM) 
  * parameters.
  */
public enum BasinParameter implements Descriptor
{

    // initial soil and groundwater storage
    
	SOIL_INITIAL_STORAGE ("Initial Soil Storage Percent", "SMAInitialSoilStorageKey", 1*10),
    SOIL_INITIAL_STORAGE_SF ("Initial Soil Storage Scale Factor", "SMAInitialSoilStorage_SFKey", 1*10+1),
    
    GW1_INITIAL_STORAGE ("Initial Gw1 Storage Percent", "SMAInitialGw1StorageKey", 2*10),
    GW1_INITIAL_STORAGE_SF ("Initial Gw1 Storage Scale Factor", "SMAInitialGw1Storage_SFKey", 2*10+1),
    
    GW2_INITIAL_STORAGE ("Initial Gw2 Storage Percent", "SMAInitialGw2StorageKey", 3*10),
    GW2_INITIAL_STORAGE_SF ("Initial Gw2 Storage Scale Factor", "SMAInitialGw2Storage_SFKey", 3*10+1),
    
    /**
     * The order index, not declaration order, sets display order. Capacity (12) and tension (14)
     * show before infiltration (16) and percolation (18), all between the initial soil storage
     * pair (10, 11) and the Gw1 initial pair (20, 21). Each scale factor takes its parameter's
     * index plus one, so keep indices unique when adding members.
     */
    SOIL_INFILTRATION_RATE ("Soil Maximum Infiltration", "SMASoilInfiltrationRateKey", 4*4),
    SOIL_INFILTRATION_RATE_SF ("Soil Maximum Infiltration Scale Factor", "SMASoilInfiltrationRate_SFKey", 4*4+1),
    
    SOIL_STORAGE_CAPACITY ("Soil Storage Capacity", "SMASoilStorageKey", 3*4),
    SOIL_STORAGE_CAPACITY_SF ("Soil Capacity Scale Factor", "SMASoilStorage_SFKey", 3*4+1),
    
    SOIL_TENSION_CAPACITY ("Soil Tension Capacity", "SMASoilTensionStorageKey", 3*4+2),
	SOIL_TENSION_CAPACITY_SF ("Soil Tension Capacity Scale Factor", "SMASoilTensionStorage_SFKey", 3*4+3),
    
    SOIL_PERC_RATE ("Soil Maximum Percolation", "SMASoilPercRateKey", 4*4+2),
    SOIL_PERC_RATE_SF ("Soil Maximum Percolation Scale Factor", "SMASoilPercRate_SFKey", 4*4+3),
    
    GW1_STORAGE_CAPACITY ("Groundwater 1 Storage Capacity", "SMAGw1StorageKey", 5*4+2),
    GW1_STORAGE_CAPACITY_SF ("Groundwater 1 Storage Capacity Scale Factor", "SMAGw1Storage_SFKey", 5*4+3),
    
    GW1_ROUTE_COEFF ("Groundwater 1 Routing Coefficient", "SMAGw1RouteCoeffKey", 6*4),
    GW1_ROUTE_COEFF_SF ("Groundwater 1 Routing Coefficient Scale Factor", "SMAGw1RouteCoeff_SFKey", 6*4+1),
    
    GW1_PERC_RATE ("Groundwater 1 Maximum Percolation", "SMAGw1PercRateKey", 6*4+2),
    GW1_PERC_RATE_SF ("Groundwater 1 Maximum Percolation Scale Factor", "SMAGw1PercRate_SFKey", 6*4+3),
 
    GW2_STORAGE_CAPACITY ("Groundwater 2 Storage Capacity", "SMAGw2StorageKey", 8*4),
    GW2_STORAGE_CAPACITY_SF ("Groundwater 2 Storage Capacity Scale Factor", "SMAGw2Storage_SFKey", 8*4+1),
    
    GW2_ROUTE_COEFF ("Groundwater 2 Routing Coefficient", "SMAGw2RouteCoeffKey", 8*4+2),
    GW2_ROUTE_COEFF_SF ("Groundwater 2 Routing Coefficient Saclae Factor", "SMAGw2RouteCoeff_SFKey", 8*4+3),
    
    
    GW2_PERC_RATE ("Groundwater 2 Maximum Percolation", "SMAGw2PercRateKey", 9*4),
    GW2_PERC_RATE_SF ("Groundwater 2 Maximum Percolation Scale Factor", "SMAGw2PercRate_SFKey", 9*4+1),
 
    /**
     * Percent impervious has no scale factor, and gets no description, unit or data type of its
     * own below.
     */
    PERCENT_IMPERVIOUS ("Percent Impervious Area", "SMAPercentImperviousKey", 10*4),
    
    /**
     * Internal use only. Any undefined text parameter is converted to this
     */
    UNDEFINED ("Undefined", "UndefinedParameterKey", -1);

    /**
     * Constructor. Internal use only.
     */
    private BasinParameter (String internalName, String displayStringKey, int orderIndex)
    {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // Worked out once here, so lookup can match "SoilStorageCapacity" against the internal
        // name "Soil Storage Capacity".
        _noBlanksName = FileUtil.removeSpaces(_internalName);
    }

    /**
     Returns the name used internally in the program.
    */ 
    @Override
    public String getKey()
    {
        // The key is the untranslated internal name, not the label.
        return _internalName;
    }

    /**
     Returns the index of a parameter: this sets the display order.
     This is a required method in the Descriptor interface.
     @return the index to order the parameters for display. This is set at
     construction.
    */

    @Override
    public int getIndex()
    {
      // Used to compare members for display. UNDEFINED carries -1, below every real parameter.
      return _orderIndex;
    }

    /**
     Returns the name displayed in the program for this enumeration, prepended in appropriate language. 
     @param prependLabel if true then the display name has the method name and " - " prepended to it.
    */
    @Override
    public String getLabel(boolean prependLabel)
    {

        String temp;
        // With the prefix, the result is the "LSM_Name" text, then " - ", then the parameter text.
        if (prependLabel)
        	temp = Messages.getText("LSM_Name") + " - ";
        else
          temp = "";
        return temp.concat(Messages.getText(_displayStringKey));
    }

    /**
     Returns the loss method these parameters belong to.
    */

    @Override
    public ModelMethod getUnit()
    {
        // This is the loss method, not a physical unit; physical units come from getMetricUnit and
        // getUsUnit.
        return LossMethod.SOIL_MOISTURE_ACCOUNT;
    }


    /**
     Returns the associated enumeration for the text string passed in.
     @param name the internal name, name with no blanks or label to lookup which enumeration refers to it.
     @see #getKey()
    */

    public static BasinParameter lookup(String name)
    {
        BasinParameter[] values = values();
        // Members are tried in declaration order and the first match wins. Each member checks two
        // translated labels, so matching depends on the current language. A null name throws here,
        // unlike InitialLossParameter.lookup.
        for (int i = 0; i < values.length; ++i)
          if ((name.equalsIgnoreCase(values[i]._internalName))
            || name.equalsIgnoreCase(values[i]._noBlanksName)
            || name.equalsIgnoreCase(values[i].getLabel(false))
            || name.equalsIgnoreCase(values[i].getLabel(true)))
              return values[i];
 
        // Unmatched text yields UNDEFINED, never null.
        return UNDEFINED;
    }

    /** The same lookup under the name the table rows use. */
    public static BasinParameter fromName(String name)
    {
        return lookup(name);
    }



    /**
    * Returns a brief description of the enumeration.
    */
    @Override
    public String getDescription( )
    {
      // Only the ten main parameters have a description. Scale factors, initial storages, percent
      // impervious and UNDEFINED all give "undefined".
      switch (this)
      {
        case SOIL_STORAGE_CAPACITY:
          return "soil_storage_capacity";
        case GW1_STORAGE_CAPACITY:
          return "gw1_storage_capacity";
        case GW2_STORAGE_CAPACITY:
          return "gw2_storage_capacity" ;
        case SOIL_INFILTRATION_RATE:
        	return "soil_infiltration_rate" ;
        case SOIL_TENSION_CAPACITY:
          return "soil_tension_capacity" ;
        case SOIL_PERC_RATE:
          return "soil_perc_rate" ;
        case GW1_ROUTE_COEFF: 
          return "gw1_route_coeff";
        case GW2_ROUTE_COEFF:
        	return "gw2_route_coeff";
        case GW1_PERC_RATE:
        	return "gw1_perc_rate";
        case GW2_PERC_RATE:
        	return "gw2_perc_rate";
        default:
          return "undefined";
      }
    }



    /**
     * Returns the metric unit of the parameter.
     */
    public Unit<?> getMetricUnit() {
        // Storages are in millimetres, rates in millimetres per hour and routing coefficients in
        // hours. Every member without a case, including all scale factors and percentages, is
        // dimensionless.
        switch (this)
        {
          case SOIL_STORAGE_CAPACITY:
          case GW1_STORAGE_CAPACITY:
          case GW2_STORAGE_CAPACITY:
          case SOIL_TENSION_CAPACITY:
            return MetricPrefix.MILLI(Units.METRE);
          case SOIL_INFILTRATION_RATE:
          case SOIL_PERC_RATE:
          case GW1_PERC_RATE:
          case GW2_PERC_RATE:
        	  return MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR);
          case GW1_ROUTE_COEFF:
          case GW2_ROUTE_COEFF:
        	  return Units.HOUR;
          default:
            return AbstractUnit.ONE;
        }
    }



    /**
     * Returns the US customary unit of the parameter.
     */
    public Unit<?> getUsUnit() {
        // Mirrors getMetricUnit case for case, with inches in place of millimetres; routing
        // coefficients stay in hours. Keep both switches matching when a parameter is added.
        switch (this)
        {
          case SOIL_STORAGE_CAPACITY:
          case GW1_STORAGE_CAPACITY:
          case GW2_STORAGE_CAPACITY:
          case SOIL_TENSION_CAPACITY:
            return USCustomary.INCH;
          case SOIL_INFILTRATION_RATE:
          case SOIL_PERC_RATE:
          case GW1_PERC_RATE:
          case GW2_PERC_RATE:
        	  return USCustomary.INCH.divide(Units.HOUR);
          case GW1_ROUTE_COEFF:
          case GW2_ROUTE_COEFF:
        	  return Units.HOUR;
          default:
            return AbstractUnit.ONE;
        }
    }



    /**
     * Returns the data type of the parameter.
     */
    @Override
    public DataType getFormat() {
        // Same grouping as the unit methods: storages, rates and routing coefficients. Every other
        // member is UNKNOWN.
        switch (this)
        {
          case SOIL_STORAGE_CAPACITY:
          case GW1_STORAGE_CAPACITY:
          case GW2_STORAGE_CAPACITY:
          case SOIL_TENSION_CAPACITY:
            return DataType.STORAGE_CAPACITY;
          case SOIL_INFILTRATION_RATE:
          case SOIL_PERC_RATE:
          case GW1_PERC_RATE:
          case GW2_PERC_RATE:
        	return DataType.PERCOLATION_RATE;
          case GW1_ROUTE_COEFF:
          case GW2_ROUTE_COEFF:
        	return DataType.STORAGE_COEFFICIENT;
          default:
            return DataType.UNKNOWN;
        }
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

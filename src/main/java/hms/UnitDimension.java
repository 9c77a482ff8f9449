package hms;

/**
 * A convenience emum to help convert 
 * between english and SI units. Also 
 * includes default units for each dimension
 * and a Other unit. 
 * Other may be needed with things like coefficents
 * in a formula. 
 *
 */
public enum UnitDimension {
	
	// First string is default english, second one is default metric
	NON_DIMENSIONAL("","",1),
	
	/**
	 * The factor multiplies an English value to give SI, for example 2 IN × 25.4 = 50.8 MM.
	 */
	LENGTH_SHORT("IN","MM",25.4),
	LENGTH_MEDIUM("FT","M",.3048),
	LENGTH_LONG("MI","KM",1.609344),
	
	AREA_SMALL("FT2","M2",0.09290304),   // 929 cm2
	/**
	 * The SI unit here is thousands of square metres, so 1 ACRE is 4.04685642 of them.
	 */
	AREA_MEDIUM("ACRE", "1000 M2",4.04685642), // 4046.85642 m2
	AREA_LARGE("MI2","KM2", 2.589988),
	
	// Volume conversions, feet cubed and acre feet
	VOLUME_SMALL("FT3","M3",0.028316847), // 28.316847 L
	/**
	 * The SI unit is thousands of cubic metres, so 1 AC-FT is 1.2335 of them.
	 */
	VOLUME_LARGE("AC-FT","1000 M3",1.2335),
	
	// Volume per area uses mile^2 for area
	VOLUME_PER_AREA("CFS/MI2","M3/S/KM2",0.010933196),
 
	// Temperature, F = C*1.8 + 32
	TEMPERATURE("F","C",0.0), 
	
	//degF = degC*1.8
	TEMPERATURE_RANGE("degF","degC",0.5555555555555556), 
	
	// Perform different conversions or choose from a variety
	OTHER_DIMENSION("","",0.0),
	
	// undefined units
	UNDEFINED_DIMENSION("","",1.0);
	
	private String  _defaultEnglishUnits;
	private String _defaultSIUnits;
	private double _englishToSIFactor;
	
	// Default english units, default metric units, conversion factor english to metric
	private UnitDimension(final String englishUnits, final String SiUnits, final double factor){
		_defaultSIUnits = SiUnits;
		_defaultEnglishUnits=englishUnits;
		_englishToSIFactor = factor;
	}
	
	
	/**
	 * The factor is 0 for TEMPERATURE and OTHER_DIMENSION, so those cannot be converted by
	 * multiplying. TEMPERATURE_RANGE uses 5/9, for example 9 degF × 0.5556 ≈ 5 degC.
	 */
	public double getEnglishToSiFactor(){
		return _englishToSIFactor;
	}

	public String getDefaultEnglishUnits() {
		return _defaultEnglishUnits;
	}

	public String getDefaultSiUnits() {
		return _defaultSIUnits;
	}
	
	
}

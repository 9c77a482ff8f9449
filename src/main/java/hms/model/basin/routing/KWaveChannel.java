package hms.model.basin.routing;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.ChannelShape;
import hms.model.basin.RouteMethod;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Kinematic wave channel routing model.
 * <p>
 * Supports trapezoid, deep, circular, rectangular and triangular cross sections.
 * The flow is related to the flow area by q = coefficient * A^exponent, where the
 * coefficient and exponent depend on the shape, Manning's n and the energy slope.
 */
public class KWaveChannel extends BasinElement
{

    /** Definition of the channel length parameter. */
    private static final ModelParameter lengthDef = new ModelParameter(
    		ChannelParameter.LENGTH,
			new ParameterValue(10.0, 200000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT")
			);

    /** Definition of the energy slope parameter. */
	private static final ModelParameter energySlopeDef = new ModelParameter(
			ChannelParameter.ENERGY_SLOPE,
			new ParameterValue(0.00001, 0.8, 4, UnitDimension.NON_DIMENSIONAL, "M/M", "FT/FT")
			);

    /** Definition of the base width parameter. */
	private static final ModelParameter widthDef = new ModelParameter(
			ChannelParameter.WIDTH,
			new ParameterValue(0.0, 10000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT")
			);

    /** Definition of the side slope parameter. */
    private static final ModelParameter sideSlopeDef = new ModelParameter(
    		ChannelParameter.SIDE_SLOPE,
    		new ParameterValue(0.0, 10000.0, 4, UnitDimension.NON_DIMENSIONAL, "xH:1V", "xH:1V")
    		);

    /** Definition of the Manning's n parameter. */
    private static final ModelParameter manningsDef = new ModelParameter(
    		ChannelParameter.MANNINGS_N,
    		new ParameterValue(0.0001, 1., 4, UnitDimension.NON_DIMENSIONAL, "", "")
    		);

    /** Definition of the number of steps parameter (integer, 0 digits). */
    private static final ModelParameter stepsDef = new ModelParameter(
    		ChannelParameter.NUMBER_STEPS,
    		new ParameterValue(1., 100., 0, UnitDimension.NON_DIMENSIONAL, "", "")
    		);

    // Parameter definitions of a kinematic wave channel, searched by findParam.
    private static List <Parameter<?>> paramDefs = new ArrayList<>();
    static {
    	// Definitions are searched by name in this order; the first match is returned.
    	paramDefs.add(lengthDef);
    	paramDefs.add(energySlopeDef);
    	paramDefs.add(manningsDef);
    	paramDefs.add(stepsDef);
    	paramDefs.add(sideSlopeDef);
    	paramDefs.add(widthDef);
    }

    /** Base width parameter. */
    private ModelParameter widthParam;
    /** Side slope parameter. */
    private ModelParameter sideSlopeParam;
    /** Number of steps parameter. */
    private ModelParameter stepsParam;

    /**
     * Shape of the channel cross section.
     * @see #computeHydraulics()
     */
    private ChannelShape shape;
    /**
     * Base width (diameter for the circular shape), taken from the width parameter.
     * @see ChannelParameter#WIDTH
     * @see #getFlowArea(double)
     */
    private double baseWidth;
    /**
     * Side slope (H:1V) used by the triangular and trapezoidal shapes.
     * @see ChannelParameter#SIDE_SLOPE
     * @see #getFlowArea(double)
     * @see #getWettedPerimeter(double)
     */
    private double sideSlopeRatio;
    /**
     * Coefficient of the relationship q = coefficient * A^exponent.
     * @see #computeHydraulics()
     */
    private double coefficient;
    /**
     * Exponent of the relationship q = coefficient * A^exponent.
     * @see #computeHydraulics()
     */
    private double exponent;

    /**
     * True when {@link #coefficient} and {@link #exponent} need to be recomputed.
     */
    private boolean stale = true;

    /**
     * Creates a copy of another kinematic wave channel for a route.
     * @param route owning route
     * @param channel channel to copy
     */
    public KWaveChannel (Route route, KWaveChannel channel){
    	super (route, channel);
    	// Width, side slope and steps are copied as new parameters so the two channels do not
    	// share them.
    	shape = channel.getSectionShape();
    	widthParam = new ModelParameter(channel.getWidthParam());
    	sideSlopeParam = new ModelParameter(channel.getSideSlopeParam());
    	stepsParam = new ModelParameter(channel.getStepsParam());
    }
    
    /**
     * Creates a kinematic wave channel for a route with default parameters. When another
     * element is given, its length, energy slope and Manning's n values are copied.
     * @param route owning route
     * @param be element to copy the shared values from; may be null
     */
    public KWaveChannel(Route route, BasinElement be){
    	super(route, be); 
    	// Parameter digits are taken from the route's step count.
    	initParams(route.getStepCount()); 
    	// Only length, energy slope and Manning's n are shared; shape, width and side slope keep
    	// their defaults.
    	if (be != null) {
    		primaryParameter.setValue(be.getLengthValue());
    		tertiaryParameter.setValue(be.getEnergySlopeValue());
    		secondaryParameter.setValue(be.getManningsValue());
    	}
 	}
    
    /**
     * Initializes the shape and all parameters with their defaults.
     * @param digits number of digits for the parameters
     */
    private void initParams(int digits){
    	shape = ChannelShape.TRAPEZOID;
        primaryParameter = new ModelParameter( lengthDef, digits );
		tertiaryParameter = new ModelParameter( energySlopeDef, digits );
		widthParam = new ModelParameter( widthDef , digits);
        sideSlopeParam = new ModelParameter(sideSlopeDef, digits );
    	secondaryParameter = new ModelParameter( manningsDef, digits );
        stepsParam = new ModelParameter(stepsDef, digits );
		// Default number of steps is 2.
		stepsParam.setValue("2");
    }

    /**
     * Computes the coefficient and exponent of q = coefficient * A^exponent for the
     * current shape, Manning's n and energy slope, and marks the cache as up to date.
     * For the trapezoid, the exponent is fitted between the depths 0.15 and 1.5.
     */
    private void computeHydraulics() {
    	ChannelShape shapeType = getSectionShape();
    	double exp = 0.0;
    	double coeff = 0.0;
    	// Roughness and slope are read from the current parameter values, not from fields set by
    	// validate.
    	double roughness = getManningsN().getValue().value();
        double friction = getEnergySlopeRange().getValue().value();
        if (shapeType.equals(ChannelShape.CIRCULAR)) {
        	exp = 1.25; 
        	// Circular coefficient uses the parameter diameter, not the baseWidth field.
        	coeff = 0.503/roughness*Math.pow(getWidthRange().getSiValue().value(), 1. / 6) * Math.sqrt(friction);
        } else if (shapeType.equals(ChannelShape.TRIANGLE)) {
        	exp  = 4./3;
        	double oneThird = 1./3;
        	double slopeC = getSideSlopeRange().getValue().value();
            coeff = 0.63/roughness*
          	Math.pow(slopeC / (1.0 + slopeC * slopeC), oneThird) *
          	Math.sqrt(friction);
         } else if (shapeType.equals(ChannelShape.DEEP)) {
			exp   = 4./3;
			// Deep shape uses the same 4/3 exponent as the triangle but a coefficient that depends
			// only on n and slope, not on width.
			coeff = 0.48/roughness* Math.sqrt(friction);
          	} else if (shapeType.equals(ChannelShape.RECTANGLE)) {
		  	exp   = 5./3;
		  	coeff = 1/roughness  * (Math.pow(getWidthRange().getSiValue().value(), (-2./3)) ) * Math.sqrt(friction);
          	} else // trapezoid
            {
            double slopeC = getSideSlopeRange().getValue().value();
            // Length of both sloped sides per unit depth; the wetted perimeter at depth y is width
            // + y * twoRootSlope.
            double twoRootSlope = 2.0 * Math.sqrt(1.0 + slopeC * slopeC);
            double width = getWidthRange().getSiValue().value();
            double low = 0.15;
      		double high = 1.5;
      		// Trapezoid area at depth y is y * (width + slope * y); with width 10 and slope 2, the
      		// low area is 0.15 * 10.3 = 1.545.
      		double areaLow = low * (width + slopeC * low);
      		double areaHigh = high * (width + slopeC * high);
      		exp = 5./3;
      		// Flow here is A^(5/3) / P^(2/3) without roughness and slope, which are applied
      		// afterwards in the coefficient.
      		double flowLow = Math.pow(areaLow, exp) * Math.pow(1.0 / (width + low * twoRootSlope), exp - 1.0);
      		double flowHigh = Math.pow(areaHigh, exp) * Math.pow(1.0 / (width + high * twoRootSlope), exp - 1.0);
			// The fitted exponent is the slope of log(flow) against log(area) between the two
			// depths, so the power law passes through both points exactly.
			exp   = (Math.log(flowHigh) - Math.log(flowLow)) / (Math.log(areaHigh) - Math.log(areaLow));
            // Coefficient is chosen so the power law reproduces the high-depth point; at the low
            // depth it matches only through the fitted exponent.
            coeff = 1/roughness  *
          (	flowHigh / Math.pow(areaHigh, exp) ) * Math.sqrt(friction);
            }
    setCoefficient(coeff);
    setExponent(exp);
    setStale(false);
	}

    /**
     * Returns the coefficient of q = coefficient * A^exponent, recomputing it when stale.
     */
    private double coefficient() {
    	// Coefficient and exponent are computed lazily together, so either getter refreshes both.
    	if (isStale()) computeHydraulics();
    	return coefficient;
    }

    /**
     * Sets the cached coefficient.
     * @param coefficient new coefficient
     */
    private void setCoefficient(double coefficient) {
    	this.coefficient = coefficient;
	}

    /**
     * Returns the exponent of q = coefficient * A^exponent, recomputing it when stale.
     */
	private double exponent() {
		if (isStale()) computeHydraulics();
		return exponent;
	}

	/**
	 * Sets the cached exponent. No sanity checks are done.
	 * @param exponent new exponent
	 */
	private void setExponent(double exponent) {this.exponent = exponent;}

	
	/**
	 * @return true if coefficient and exponent are out of date
	 */
	private boolean isStale() { return stale; }
	
	/**
	 * Marks the cached coefficient and exponent as out of date or up to date.
	 * @param state true if the cache is invalid
	 */
	protected void setStale(boolean state) {stale = state;}

	
	/** 
	 * Computes the flow area of the cross section at a given depth.
	 * @param depth water depth
	 * @return flow area, or zero for a non-positive depth or an unknown shape
	 */
	@Override
	public double getFlowArea(double depth) {
		double area = 0.0;
		// A depth of zero or less gives zero area for every shape.
		if (depth > 0.0) {
	    	ChannelShape shapeType = getSectionShape();
			if (shapeType.equals(ChannelShape.CIRCULAR)) {
				// A = r * r * (pi - 1/2 * (theta - sin(theta)))
				double r = this.baseWidth / 2.0;
	     		// theta is the central angle of the dry segment; at depth r it is pi and the area
	     		// is half the circle.
	     		double theta = 2 * Math.acos( (depth - r) / r);
				// acos returns NaN when (depth - r) / r exceeds 1, that is for a depth above the
				// diameter, so the full circle area is used.
				if (Double.isNaN(theta))
					area = Math.PI * r * r;
				else
					area = r * r * (Math.PI - 0.5 * (theta - Math.sin(theta)));
			} else if (shapeType.equals(ChannelShape.RECTANGLE) || shapeType.equals(ChannelShape.DEEP) ) {
				// Deep and rectangular channels share the same area, depth times width.
				area = depth * this.baseWidth;
			} else if (shapeType.equals(ChannelShape.TRIANGLE) ) {
				area = depth * (sideSlopeRatio * depth);
			} else 
				if (shapeType.equals(ChannelShape.TRAPEZOID) ) {
					area = depth * (this.baseWidth + sideSlopeRatio * depth);
			} 
		} 
		return area;
	}

	/**
	 * Computes coefficient * exponent * A^(exponent - 1) at a given depth.
	 * @param height water depth
	 * @return the derivative, or zero for a non-positive depth
	 */
	@Override
	public double getStorageWidth(double height) {
		double dflow = 0.0;
		if (height > 0.0) {
			double dCoeff = coefficient();
			double dExpon = exponent();
			// Derivative dq/dA of the power law, evaluated at the area for the given depth.
			dflow = dCoeff * dExpon * Math.pow(getFlowArea(height), dExpon - 1.0);
		}
		return dflow;
	}

	/** 
	 * @return KINEMATIC_WAVE
	 */
	@Override
	public hms.model.basin.routing.ChannelShape getShape() {return hms.model.basin.routing.ChannelShape.KINEMATIC_WAVE;}

	/** 
	 * Determines the depth at which the channel carries the given flow.
	 * For the circular shape the depth is found iteratively.
	 * @param flow value used to determine the depth
	 * @return depth determined from the flow, or 0.0
	 */
	@Override
	public double getDepthFromStorage (double flow) {
		double depth = 0.0;
		if (flow > 0.0) {
			// Inverts q = coefficient * A^exponent. For example, with coefficient 2, exponent 5/3
			// and flow 64, the flow area is (64/2)^(3/5) = 8.
			double flowArea = Math.pow (flow / coefficient(), (1.0 / exponent()));
	    	ChannelShape shapeType = getSectionShape();
			if (shapeType.equals(ChannelShape.CIRCULAR)) {
				// secant iteration on the depth whose area equals the flow area
				double error = 0.0001;
				int iters = 0;
				// Secant iteration starts from the points depth 0 (area 0) and depth equal to the
				// diameter (full area).
				double x_3 = 0.0;
				double y_3 = -flowArea;
				double x_2 = baseWidth;
				double y_2 = getFlowArea(baseWidth) - flowArea;
				double x_1 = 0.0;
				while (iters < maxIterations) {
					iters   = iters + 1;
					x_1     = x_2 - y_2 / (y_2 - y_3) * (x_2 - x_3);
					// A zero denominator makes the next estimate infinite; the diameter is then
					// taken as the depth.
					if (Double.isInfinite(x_1)) {
						x_1  = baseWidth;
						break;
					}
					double y_1 = getFlowArea(x_1) - flowArea;
					// Converged when the area misses the flow area by less than 0.0001.
					if (Math.abs(y_1) < error) break;
					x_3 = x_2;
					y_3 = y_2;
					x_2 = x_1;
					y_2 = y_1;
				}
				// The depth may exceed the diameter or be negative if the secant step overshoots;
				// it is not clamped.
				depth = x_1; // last estimate if the iteration did not converge
			} else if (shapeType.equals(ChannelShape.RECTANGLE)|| shapeType.equals(ChannelShape.DEEP) ) {
				// Zero width leaves the depth at 0 instead of dividing by zero.
				if (this.baseWidth > 0.0)
					depth = flowArea / this.baseWidth;
			} else if (shapeType.equals(ChannelShape.TRIANGLE) ) {
				if (sideSlopeRatio > 0.0)
					depth = Math.sqrt(flowArea / sideSlopeRatio);
			} 
			else if (shapeType.equals(ChannelShape.TRAPEZOID) ) {
				// With zero side slope the quadratic degenerates, so the depth is area / width as
				// for a rectangle.
				if (sideSlopeRatio > 0.0) {
					// Solves slope * y^2 + width * y - area = 0 for the positive root.
					double radical = this.baseWidth * this.baseWidth + 4 *
										sideSlopeRatio * flowArea;
					radical = Math.sqrt(radical);
					depth = (radical - this.baseWidth) /
					(2 * sideSlopeRatio );
				} 
				else
					if (this.baseWidth > 0.0)
					depth = flowArea / this.baseWidth;
				}
			} 

		return depth;
	}

	/** 
	 * Computes the top width of the cross section at a given water depth.
	 * @param height water depth
	 * @return the top width at this depth, or 0.
	 */
	@Override
	public double getTopWidth (double height) {
		double width = 0.0;
		if (height > 0.0) {
	    	ChannelShape shapeType = getSectionShape();
			if (shapeType.equals(ChannelShape.CIRCULAR)) {
				// W = 2 * sqrt(r * r - (depth - r) * (depth - r))
				width = 2.0 * Math.sqrt(baseWidth * height - ( height * height));
			} else if (shapeType.equals(ChannelShape.RECTANGLE)|| shapeType.equals(ChannelShape.DEEP) ) {
				width = baseWidth;
			} else if (shapeType.equals(ChannelShape.TRIANGLE) ) {
				width = 2 * sideSlopeRatio * height;
			} 
			else if (shapeType.equals(ChannelShape.TRAPEZOID) ) {
				width = this.baseWidth + 2 * sideSlopeRatio * height;
			}
		} 

		return width;
	}

	/**
	 * Computes the celerity coefficient * A^(exponent - 1) at a given depth.
	 * @param height water depth
	 * @return celerity, or zero
	 */
	@Override
	public double getCelerity(double  height) {
		double celerity = 0;
		if (height > 0.0) {
			double coef = coefficient();
			double expo = exponent();
			// Uses the cached coefficient and exponent, recomputed first if marked stale.
			celerity = coef * Math.pow(getFlowArea(height), expo - 1);

		}

		return celerity;
	}

	/**
	 * Computes the wetted perimeter of the cross section at a given depth.
	 * @param  height water depth
	 * @return the wetted perimeter at this depth, or zero
	 */
	@Override
	public double getWettedPerimeter(double height) {
		double perimeter = 0;
		double pi = Math.PI;
		double h2 = 2*height;
		if (height > 0.0) {
	    	ChannelShape shapeType = getSectionShape();
			if (shapeType.equals(ChannelShape.CIRCULAR)) {
				double r = baseWidth / 2;
				// Arc length r * theta, where theta is the wetted central angle; at or above the
				// diameter the full circumference is used.
				if (height < baseWidth) perimeter = r * (2 * Math.acos((r - height) / r));
				else
					perimeter = pi * baseWidth;
			} else if (shapeType.equals(ChannelShape.RECTANGLE)|| shapeType.equals(ChannelShape.DEEP)  )	{
				perimeter  = baseWidth + h2;
			} else if (shapeType.equals(ChannelShape.TRIANGLE) ) {
				perimeter  = h2 * Math.sqrt(Math.pow(sideSlopeRatio, 2.0) + 1);
			} else if (shapeType.equals(ChannelShape.TRAPEZOID) ) {
				perimeter  = baseWidth + h2 * Math.sqrt(Math.pow(sideSlopeRatio, 2.0) + 1);
			} 
		} 
		return perimeter;
	}

	/** 
	 * Sets the number of digits of all parameters.
	 * @param digits number of digits
	 */
	@Override
	public synchronized void resize(int digits) {
		// Length and energy slope digits are set by the superclass.
		getWidthParam().setDigits(digits);
		getSideSlopeParam().setDigits(digits);
		getManningsParam().setDigits(digits);
		getStepsParam().setDigits(digits);
		super.resize(digits);
	}

	/**
	 * Validates the parameters. Which parameters are checked depends on the shape
	 * of the cross section.
	 * @return number of errors found
	 */
	@Override
	public int validate () {
		int errorCount = super.validate();
		Object[] argObject = new Object[1];
		argObject[0] = getContext().getBasin().getName();
		ParameterValue  testPv = getManningsParam().getParameterValue();
		if (! testPv.isValid()) {
			getContext().reportError(40745, argObject, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} else {
			int mustBeRequiredGroup = 0;
			// Range status 0 marks a value inside the defined limits; any other status is an
			// error.
			if (! (testPv.getRangeStatus() == mustBeRequiredGroup)) {
				getContext().reportError(40746, argObject, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}
		}
		ChannelShape shapeType = getSectionShape();
		if ( shapeType.equals(ChannelShape.CIRCULAR) ||  shapeType.equals(ChannelShape.RECTANGLE) ||
				shapeType.equals(ChannelShape.DEEP) || shapeType.equals(ChannelShape.TRAPEZOID) ){
			testPv = getWidthParam().getParameterValue();
			if (! testPv.isValid()) {
				getContext().reportError(40747, argObject, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else {
				if (!(testPv.getRangeStatus() == 0)) {
					getContext().reportError(40748, argObject, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errorCount++;
				} else baseWidth = testPv.getSiValue().value();
			}
		}
		if ( shapeType.equals(ChannelShape.TRAPEZOID) ||  shapeType.equals(ChannelShape.TRIANGLE ) ) {
			testPv = getSideSlopeParam().getParameterValue();
			if (! testPv.isValid()) {
				getContext().reportError(40749, argObject, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else {
				if (!(testPv.getRangeStatus() == 0)) {
					getContext().reportError(40750, argObject, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errorCount++;
				} else sideSlopeRatio = testPv.getValue().value();
			}
		}
	
		// Any shape other than the five supported ones is reported as an error.
		if( ! (	shapeType.equals(ChannelShape.TRAPEZOID) ||
				shapeType.equals(ChannelShape.DEEP) ||
				shapeType.equals(ChannelShape.CIRCULAR) ||
				shapeType.equals(ChannelShape.RECTANGLE) ||
				shapeType.equals( ChannelShape.TRIANGLE) ) ) {
			getContext().reportError(40751, argObject, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);			
			errorCount++;
		}
		
		// Number of steps must be at least one.
		if (getStepsParam().getParameterValue().getIntValue() < 1){
			getContext().reportError(40752, argObject, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);			
			errorCount++;
		}

		return errorCount;
	}

	/** The length and the width are typed in the reach's units. */
	@Override
	public void setUnitSystem(final int unitSystem) {
		super.setUnitSystem(unitSystem);
		widthParam.setUnitSystem(unitSystem);
	}

	/**
	 * Updates the base width and side slope from the current parameter values.
	 */
	@Override
    public void refresh() {
		super.refresh();
		// Fields used by the geometry methods are refreshed from the parameters here and in
		// validate.
		baseWidth     = this.getWidthRange( ).getSiValue().value();
		sideSlopeRatio = this.getSideSlopeRange().getValue().value();
	}

	/**
	 * Copies the shape and the parameters of another kinematic wave channel.
	 * @param source channel whose values to copy; a channel of another kind is ignored
	 */
	@Override
	public synchronized void copyFrom(BasinElement source) {
		if (source instanceof KWaveChannel) {
			super.copyFrom(source);
			KWaveChannel other = (KWaveChannel) source;
			shape = other.getSectionShape();
			setEnergySlope(other.getEnergySlopeRange().getHecDouble());
			setWidth(other.getWidthRange().getHecDouble());
			setSideSlope(other.getSideSlopeRange().getHecDouble());
			setSteps(other.getStepsRange().getHecDouble());
		}
	}

    /**
     * Sets the parameters and the shape from parsed records. Each record that is
     * applied is marked as used.
	 * @param records parsed records
     */
	@Override
    public void applyParameterRecords(List<ParsedLine> records){
		 int size = records.size();
		 for (int x = 0; x < size; x++) {
			 ParsedLine rec = records.get(x);
			 // Records already used by the superclass or an earlier element are skipped.
			 if (rec.used == false) {
			 	switch((ChannelParameter.parse(rec.key)))
			 	{
					case ENERGY_SLOPE: setEnergySlope(ModelParameter.parseValue(rec.value));
					       rec.used = true;
					       break;
					case LENGTH: setLength(ModelParameter.parseValue(rec.value));
					       rec.used = true;	       
					       break;
					case MANNINGS_N: setManningsN(ModelParameter.parseValue(rec.value));
					       rec.used = true;
					       break;
					case NUMBER_STEPS: setSteps(ModelParameter.parseValue(rec.value));
					       rec.used = true;
					       break;
					case SIDE_SLOPE: setSideSlope(ModelParameter.parseValue(rec.value));
					       rec.used = true;
					       break;
					case WIDTH: setWidth(ModelParameter.parseValue(rec.value));
					       rec.used = true;
					       break;
					default:
						break;
				 }
			    // Keys not matched as channel parameters may still be the alternative step name or
			    // the shape.
			    if (rec.used == false) {
		  		   // NumberOfIncrements is accepted as another name for the number of steps.
		  		   if(rec.key.compareToIgnoreCase("NumberOfIncrements") == 0){
					   rec.used = true;
					   setSteps(ModelParameter.parseValue(rec.value));
			         }
			         else if (rec.key.compareToIgnoreCase("Shape") == 0){
			         	rec.used = true;
						setShape(rec.value);
			         }
			    }
			 }
		 }
	}


	/** Writes the shape and the parameters that apply to it to a PrintWriter.
	 * @param out destination
	 */
	@Override
    public synchronized void printSummary(java.io.PrintWriter out){
		super.printSummary(out);
		ChannelShape _shape = this.shape;
		if (_shape.equals(ChannelShape.TRAPEZOID))
			out.println("     Shape: Trapezoid");
		else if (_shape.equals(ChannelShape.DEEP))
			out.println("     Shape: Deep");
		else if (_shape.equals(ChannelShape.CIRCULAR))
			out.println("     Shape: Circular");
		else  if (_shape.equals(ChannelShape.TRIANGLE))
			out.println("     Shape: Triangular");
		else if (_shape.equals(ChannelShape.RECTANGLE))
			out.println("     Shape: Rectangular");
		
		this.getStepsParam().write(out);

		// Width is written for every shape that uses it, including the circular diameter.
		if (_shape.equals(ChannelShape.TRAPEZOID) ||
		 	_shape.equals(ChannelShape.DEEP)      ||
		 	_shape.equals(ChannelShape.RECTANGLE) ||
		 	_shape.equals(ChannelShape.CIRCULAR) )
		 	this.getWidthParam().write(out);

		// Side slope is written only for the shapes that use it.
		if (_shape.equals(ChannelShape.TRAPEZOID) || _shape.equals(ChannelShape.TRIANGLE))
			this.getSideSlopeParam().write(out);

    }

	private ModelParameter getManningsParam() {return secondaryParameter;}
	private ModelParameter getSideSlopeParam() { return sideSlopeParam;}
	private ModelParameter getWidthParam() { return widthParam;}
	private ModelParameter getStepsParam() {return stepsParam;}

	/** Getter for the shape of the cross section.
	 * @return ChannelShape value
	 */
	public ChannelShape getSectionShape() {
		lock.lock();
		try {
			return this.shape;
		}
		finally {
			lock.unlock();
		}
	}


	/** Getter for the length parameter.
	 * @return copy of the current value
	 */
	public ParameterValue getLengthRange() {
		lock.lock();
		try {
			return new ParameterValue(getLengthValue());
		}
		finally {
			lock.unlock();
		}
	}


	/** Getter for the energy slope parameter.
	 * @return copy of the current value
	 */
	public ParameterValue getEnergySlopeRange() {
		lock.lock();
		try {
			return new ParameterValue(getEnergySlopeValue());
		}
		finally {
			lock.unlock();
		}
	}


	/** Getter for the base width parameter.
	 * @return copy of the current value
	 */
    public ParameterValue getWidthRange() {
    	lock.lock();
    	try {
    		return new ParameterValue(getWidthParam().getParameterValue());
    	}
    	finally {
    		lock.unlock();
    	}
	}

	/** Getter for the side slope parameter.
	 * @return copy of the current value
	 */
	public ParameterValue getSideSlopeRange() {
		lock.lock();
		try {
			return new ParameterValue(getSideSlopeParam().getParameterValue());
		}
		finally {
			lock.unlock();
		}
	}


	/** Getter for the Manning's n parameter.
	 * @return copy of the current value
	 */
	public ParameterValue getManningsRange() {
		lock.lock();
		try {
			return new ParameterValue(getManningsParam().getParameterValue());
		}
		finally {
			lock.unlock();
		}
	}


	/** Getter for the number of steps parameter.
	 * @return copy of the current value
	 */
	public ParameterValue getStepsRange() {
	 	lock.lock();
	 	try {
	 		return new ParameterValue(getStepsParam().getParameterValue());
	 	}
	 	finally {
	 		lock.unlock();
	 	}
	}



	/** Sets the shape of the cross section from a shape name.
	 * The owner is notified unless the requested shape is already set.
	 * @param requestedShapeString name of the requested shape
	 * @return 0 if the shape is set or was already set, -1 if the name is not recognized
	 */
	public synchronized int setShape(String requestedShapeString) {
		boolean changed = false;
		ChannelShape newShape = ChannelShape.UNSPECIFIED_SHAPE;
		lock.lock();
		int retstate = 0;

		try 
		{
			String upRequestStr = requestedShapeString.toUpperCase();
			// A name matching the current shape returns without notifying the owner.
			if ( (this.shape.equals(ChannelShape.TRAPEZOID)) && (upRequestStr.indexOf("TRAPEZOID") > -1))
				return 0 ;// duplicate request.
			else if ( (this.shape.equals(ChannelShape.DEEP)) && (upRequestStr.indexOf("DEEP") > -1))
				return 0;
			else if ( this.shape.equals(ChannelShape.CIRCULAR) && (upRequestStr.indexOf("CIRCULAR") > -1)  )
				return 0;
			else if ( (this.shape.equals(ChannelShape.RECTANGLE)) && (upRequestStr.indexOf("RECTANGLE") > -1))
				return 0;
			else if( this.shape.equals(ChannelShape.TRIANGLE) && (upRequestStr.indexOf("TRIANGLE") > -1))
					return 0;
			// Matching is by substring in a fixed order, so a name containing several shape words
			// takes the first match.
			if ( (upRequestStr.indexOf("TRAP") > -1) ) {
				this.shape = ChannelShape.TRAPEZOID;
			}
			else if ( (upRequestStr.indexOf("DEEP") > -1) ) {
				this.shape = ChannelShape.DEEP;
			}
			else if ( (upRequestStr.indexOf("CIR") > -1))  {
				this.shape = ChannelShape.CIRCULAR;
			}
			else if ((upRequestStr.indexOf("RECT") > -1) ) 
				this.shape = ChannelShape.RECTANGLE;
			else if ((upRequestStr.indexOf("TRI") > -1) ) 
					this.shape = ChannelShape.TRIANGLE;
			else 
					retstate = -1;
			changed = true;
			newShape = shape;
		} finally {
			lock.unlock();
			// The owner is notified after the lock is released.
			if (changed) {
				notifyShape(newShape);
			}
		}
	    return retstate;
	}


	/** Sets the base width parameter.
	 * @param requestedDrantRange string containing the value.
	 * @return integer result code.
	 */
	public int setWidth(String requestedDrantRange) {
		lock.lock();
		try{
			return setParameterFromString(getWidthParam(), requestedDrantRange);
		}
		finally {
			lock.unlock();
		}
	}

	/** Sets the base width parameter.
	 * @param  newWidthRange the value.
	 * @return integer result code.
	 */
	public int setWidth(HecDouble newWidthRange) {
		lock.lock();
		try{
			return setParameterValue(getWidthParam(), newWidthRange);
		}
		finally {
			lock.unlock();
		}
	}

	/**  Sets the side slope parameter.
	 * @param requestedSteplopeRange string containing the value
	 * @return integer result code.
	 * @see #getSideSlopeRange()
	 */
	public int setSideSlope(String requestedSteplopeRange) {
		lock.lock();
		try{
			return setParameterFromString(getSideSlopeParam(), requestedSteplopeRange);
		}
		finally {
			lock.unlock();
		}
	}

	/** Sets the side slope parameter.
	 * @param requestedSteplopeRange the value
	 * @return integer result code.
	 * @see #getSideSlopeRange()
	 */
	public int setSideSlope(HecDouble requestedSteplopeRange) {
		lock.lock();
		try{
			return setParameterValue(getSideSlopeParam(), requestedSteplopeRange);
		}
		finally {
			lock.unlock();
		}
	}

	/** Sets the number of steps parameter.
	 * @param requestedNumIncrRange string containing the value.
	 * @return integer result code.
	 * @see #getStepsRange()
	 */
	public int setSteps(String requestedNumIncrRange) {
		lock.lock();
		try{
			return setParameterFromString(getStepsParam(), requestedNumIncrRange);
		}
		finally {
			lock.unlock();
		}
	}
	
	/** Sets the number of steps parameter.
	 * @param requestedNumIncrRange the value.
	 * @return integer result code.
	 * @see #getStepsRange()
	 */
	public int setSteps(HecDouble requestedNumIncrRange) {
		lock.lock();
		try{
			return setParameterValue(getStepsParam(), requestedNumIncrRange);
		}
		finally {
			lock.unlock();
		}
	}
	/**
	 * Notifies the owner that a parameter has changed.
	 */
	@Override
	protected void onParameterChanged(Parameter<?> p) {
		((KWaveOwner)getContext()).applyChange(p);
	}
	/**
	 * Notifies the owner that the shape has changed.
	 * @param shape the new shape
	 */
	private void notifyShape(ChannelShape shape) {
		((KWaveOwner)getContext()).applyShape(shape);
	}

	/** Sets the parameter of the given kind to a value.
	 * @param mp parameter whose kind selects the parameter to set
	 * @param testValue new value
	 * @return 1 if a parameter was set, otherwise 0
	 * @throws IllegalArgumentException for an unsupported channel parameter
	 */
	@Override
	public int applyParameterValue(Parameter<?> mp,  HecDouble testValue) {
		int count = 0;
		// Parameters of another type are ignored and 0 is returned.
		if (mp.getDescriptor() instanceof ChannelParameter) {
			ChannelParameter cp = (ChannelParameter) mp.getDescriptor();
			switch (cp) {
			case ENERGY_SLOPE: { setEnergySlope(testValue); count++; } break;
			case LENGTH:       { setLength(testValue); count++; } break;
			case MANNINGS_N:   { setManningsN(testValue); count++; } break;
			case NUMBER_STEPS: { setSteps(testValue); count++; } break;
			case SIDE_SLOPE:   { setSideSlope(testValue); count++; } break;
			case WIDTH:        { setWidth(testValue); count++; } break;
			// Left and right Manning's n do not apply here and are ignored, leaving the count at
			// 0.
			case LEFT_MANNINGS_N:
			case RIGHT_MANNINGS_N:
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + cp);
			}
		}
		return count;
	}
	
	@Override
	protected void applyDepthMode(RouteMethod someRoutingMethod) {
		lock.lock();
		try {
			super.applyDepthMode(someRoutingMethod);
			((ChannelParameter)sideSlopeParam.getDescriptor()).setRouteMethod(someRoutingMethod);
			((ChannelParameter)widthParam.getDescriptor()).setRouteMethod(someRoutingMethod);
			
		} 
		finally {lock.unlock();}		
	}

	/**
	 * Returns the current value of the parameter of the given kind.
	 * @param mp parameter whose kind selects the value
	 * @return copy of the value, or an empty ParameterValue
	 * @throws IllegalArgumentException for an unsupported channel parameter
	 */
	@Override
	public ParameterValue getParameterValue( Parameter<?> mp) {
		ParameterValue range = new ParameterValue();
		if (mp.getDescriptor() instanceof ChannelParameter) {
			ChannelParameter cp = (ChannelParameter) mp.getDescriptor();

			switch (cp) {
			case ENERGY_SLOPE: { range = getEnergySlopeRange(); } break;
			case LENGTH: 	  { range = getLengthRange(); } break;
			case MANNINGS_N:   { range = this.getManningsRange(); } break;
			case NUMBER_STEPS: { range = this.getStepsRange(); } break;
			case SIDE_SLOPE:   { range = this.getSideSlopeRange(); } break;
			case WIDTH:        { range = this.getWidthRange(); } break;
			// Unused parameter kinds return an empty ParameterValue.
			case LEFT_MANNINGS_N:
			case RIGHT_MANNINGS_N:
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + cp);
			}
		}
		return range;
	}

	/**
	 * Returns the parameter definitions of the superclass.
	 */
	@Override
	public List<ModelParameter> getOutputParameters() {
		List<ModelParameter> args = super.getOutputParameters();
		return args;
	}

	/**
	 * Returns the parameters of the superclass followed by the width and side slope parameters.
	 * @return List of parameters
	 */
	@Override
	public List<Parameter<?>> getParameterList() {
		List<Parameter<?>> list = super.getParameterList();
		// Width and side slope are appended to the list returned by the superclass.
		list.add(getWidthParam());
		list.add(getSideSlopeParam());
		return list;
	}

	/**
	 * Returns the shared parameter definitions of the superclass.
	 */
	@Override
	public List<ModelParameter> getDefaultParameters() {
		return super.getDefaultParameters();
	}

	/**
	 * Finds a parameter definition by name, ignoring case.
	 * @param key parameter name
	 * @return the matching definition
	 * @throws IllegalArgumentException if no definition has that name
	 */
	public static Parameter<?> findParam(String key) {
		Iterator<Parameter<?>> itr = paramDefs.iterator();
		Parameter<?> current = null;
		while (itr.hasNext()) {
			current = itr.next();
			if (current.getTypeName().equalsIgnoreCase(key))
				return current;
		}
		// An unknown name throws instead of returning null.
		throw new IllegalArgumentException(key + " is not a valid KWaveChannel parameter");
	}


}

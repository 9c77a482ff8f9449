package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.LapseRateMetMethod;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Parameter;
import hms.model.basin.SolverBridge;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TransformMethod;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents the 2D RHEM erosion method. Parameter values can be converted
 * between English and SI metric units.
 */
public class RhemSedimentMethod extends AbstractErosion implements LapseRateMetMethod {
   
   //the parameters used by the method
   private final ParameterValue splashSheetErosion;
   private final ParameterValue adaptationCoefficient;
   private final ParameterValue loadScaleFactor;
   private final ParameterValue sedimentManningsN;
   
   //runtime values
   private boolean initialized;
   private HecDoubleArray history;
   
   public RhemSedimentMethod(Subbasin sub) {
	  super(sub);
      //initialize all of the parameters
	  adaptationCoefficient = new ParameterValue(RhemParameter.ADAPTATION_COEFF, 
           .001, 30.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
	  loadScaleFactor = new ParameterValue(RhemParameter.LOAD_SCALE_FACTOR, 
           .1, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
	  sedimentManningsN = new ParameterValue(RhemParameter.LOAD_SCALE_FACTOR, 
           .01, .4, 2, UnitDimension.NON_DIMENSIONAL, "", "");
      splashSheetErosion = new ParameterValue(RhemParameter.KSS, 0, 100000, 2,
            UnitDimension.OTHER_DIMENSION, "", "");
      
      splashSheetErosion.setConverter(this);
      this.setActive(sub.isSedimentActive());
      
      
      //initialize runtime values
      initialized = false;
   }

   /**
    * Copy Constructor.  This constructor copies the contents of one 2d rhem method
    * into the current one.
    *
    * @param other the other 2d rhem method to copy from.
    * @param partner the Subbasin that will own the new object.
    */
   public RhemSedimentMethod(RhemSedimentMethod other, Subbasin partner) {
      super(other, partner);

      adaptationCoefficient = new ParameterValue(other.getAdaptationCoefficient());
      loadScaleFactor = new ParameterValue(other.getLoadScaleFactor());
      sedimentManningsN = new ParameterValue(other.getSedimentManningsN());
      splashSheetErosion = new ParameterValue(other.isErosionActive());
      splashSheetErosion.setConverter(this);

      initialized = false;
   }
   

   
   /**
    * Returns the ErosionMethodType that matches the method encapsulated 
    * by this object.
    */
   @Override
   public ErosionMethodType getErosionMethod() {
      return ErosionMethodType.TWO_D_RHEM;
   }
   
   
   /**
    * Return an HecDouble object converted from the given ParameterValue
    * to SI metric units.
    *
    * @param inputParameter the ParameterValue to convert.
    *
    * @return an HecDouble
    */
   @Override
   public HecDouble toSi(ParameterValue inputParameter) {
      // Starts as the stored value unchanged, so parameters already in metric (unit system other
      // than 2) or not RhemParameter descriptors pass through as they are.
      HecDouble outNumber = new HecDouble(inputParameter.getValue());

      if (inputParameter.getUnitSystem() == 2 
          && inputParameter.getDescriptor() instanceof RhemParameter) {
         // The raw double is scaled, while the HecDouble's precision is read separately so the
         // result's digit count can be set explicitly.
         double value = inputParameter.getDoubleValue();
         int digits = inputParameter.getValue().precision();
         RhemParameter parameter = (RhemParameter) inputParameter.getDescriptor();

         // Only KSS has a defined conversion; any other RhemParameter reaching here in English
         // units throws rather than silently returning an unconverted value.
         switch (parameter) {
            case KSS:
               //scale the value and keep two more digits
               outNumber.set(value * 0.029046, digits+2);
               break;

            default:
               throw new IllegalArgumentException("parameterType = "
                  + parameter.toString());
         }
      }

      return outNumber;
   }

   /**
    * Return an HecDouble object converted from the given ParameterValue
    * to English units.
    *
    * @param inputParameter the ParameterValue to convert.
    *
    * @return an HecDouble containing the value converted to English Units.
    */
   @Override
   public HecDouble toEnglish(ParameterValue inputParameter) {
      // Starts as the stored value unchanged, so values already in English units (unit system
      // other than 1) pass through as they are.
      HecDouble outNumber = new HecDouble(inputParameter.getValue());
      
      if (inputParameter.getUnitSystem() == 1
          && inputParameter.getDescriptor() instanceof RhemParameter) {
         double value = inputParameter.getDoubleValue();
         int digits = inputParameter.getValue().precision();
         RhemParameter parameter = (RhemParameter) inputParameter.getDescriptor();

         // Only KSS converts; other RhemParameter descriptors in metric units throw.
         switch (parameter) {
            case KSS:
               //scale the value back and drop two digits
               outNumber.set(value / 0.029046, Math.max(digits - 2, 0));
               break;

            default:
               throw new IllegalArgumentException("parameterType = "
                  + parameter.toString());
         }
      }

      return outNumber;
   }

   /**
    * Sets the method index of the splash and sheet erosion parameter.
    */
   @Override
   public void setMethodIndex(int concFlowMethodIndex) {
	   this.splashSheetErosion.setIndex(concFlowMethodIndex);
   }
   
   /**
    * Sets the data values of this object from the passed in erosion object.
    * @param origin the RhemSedimentMethod object from which we will copy data.
    */
   @Override
   public void attachTo(AbstractErosion origin) {
      // Any other erosion type is ignored and this object keeps its current values.
      if(origin instanceof RhemSedimentMethod) {
         //cast the origin to a RhemSedimentMethod
         RhemSedimentMethod method2D = (RhemSedimentMethod) origin;
         
         //set the erosion parameters of this method
         this.setSplashSheetErosion(method2D.isErosionActive().getValue());
         this.setLoadScaleFactor(method2D.getLoadScaleFactor().getValue());
         this.setSedimentManningsN(method2D.getSedimentManningsN().getValue());
         this.setAdaptationCoefficient(method2D.getAdaptationCoefficient().getValue());
      }
   }
   
   @Override
   public int computeFromRecords(List<ParsedLine> lines) {
      //RhemSedimentMethod does nothing here, and does not use any peripheral files
      //its only data comes from component records, and this is handled in loadRecords()
      return 0;
   }
   
   
   @Override
   public int checkErrors(MessageLog messageLog) {
      int numErrors = super.checkErrors(messageLog);
      Subbasin subbasin = getBasin();

      //Verify that the routing method is 2D Diffusion Wave
      if (!subbasin.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
         getBasin().reportMessage(45508,
            new Object[] {getErosionMethod().getDisplayName(), TransformMethod.TWO_D_DIFFUSION_WAVE.getDisplayName(),
                subbasin.getName()}, ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
         numErrors++;
      }

     
      
      Object[] subbasinArg = new Object[] {getBasin().getName()};
      //Verify that the Splash and Sheet Erosion factor is present and has
      //only one valid value.
      ParameterValue splashAndSheetErosion = this.isErosionActive();
      // Only the splash and sheet factor is validated here; an undefined value and a value
      // carrying an error code each count one error.
      if (!splashAndSheetErosion.isDefined()) {
         getBasin().reportMessage(45500, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      } else if (splashAndSheetErosion.getErrorCode() != 0) {
         getBasin().reportMessage(45501, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      }

      return numErrors;
   }
 
   /**
    * This method serves as a checkpoint for updating the smaller time series
    * associated with these parameters.
    */
   @Override
   public void updateSeries() {
	   
	   //the first time we update, we need to initialize the Rhem model
	   super.updateSeries();
	   // Solver setup runs once per compute; afterUpdate clears the flag so the next run sets up
	   // again.
	   if(!initialized) {
		   Subbasin subbasin = this.getBasin();
		   String name = subbasin.getName();
		   // Assumes the transform is a BasinParameters; any other transform type throws
		   // ClassCastException here.
		   BasinParameters subbasinParams = (BasinParameters) subbasin.getTransform();
		   int numCells = subbasinParams.getCellCount();
		   //setup the sediment so that we have everything we need to run the rhem model
		   SolverBridge solver = SolverBridge.getInstance();
		   // The solver keys all sediment state by subbasin name, so each following call must pass
		   // the same name after this initialization.
		   solver.initializeSediment(name);
		   //set the transport potential method
		   solver.setTransportPotentialMethod2(name, subbasin.getTransportPotential().getMethod());
		   
		   //set the fall velocity method
           solver.setFallVelocityMethod2(name, subbasin.getFallVelocity());
           
           //setup the cohesive transport
		   boolean cohesiveActive = subbasin.isCohesiveActive();
		   SedimentTransport transport = subbasin.getCohesiveTransport();
		   // Arrays stay all zero when cohesive transport is off or is not Krone-Partheniades, yet
		   // they are still passed so the solver always gets numCells entries.
		   double[] t50s = new double[numCells];
		   double[] tc50s = new double[numCells];
		   double[] sigmas = new double[numCells];
		   double[] beds = new double[numCells];
		   if (cohesiveActive) {
			   if (transport instanceof KronePartheniadesPotential) {
				   KronePartheniadesPotential krone = (KronePartheniadesPotential) transport;
				   Arrays.fill(t50s, krone.getT50().getComputeValue().value());
				   Arrays.fill(tc50s, krone.getTc50().getComputeValue().value());
				   Arrays.fill(sigmas, krone.getSigma().getComputeValue().value());
				   Arrays.fill(beds, krone.getBed().getComputeValue().value());
			   }
		   }
		   solver.setCohesiveTransportMethod2(name, cohesiveActive, subbasin.getCohesiveTransport(), numCells, t50s, tc50s, sigmas, beds);
		   
		   //setup the rhem parameters
		   double kss = this.isErosionActive().getMetricValue().value();
		   double[] kssArray = new double[numCells];
		   Arrays.fill(kssArray, kss);
		   double sedimentMannings = this.getSedimentManningsN().getDoubleValue();
		   double[] sedManArray = new double[numCells];
		   Arrays.fill(sedManArray, sedimentMannings);
		   solver.setRhemParameters2(name, numCells, kssArray, sedManArray, this.getLoadScaleFactor().getDoubleValue(), this.getAdaptationCoefficient().getDoubleValue());
		   
		   //Grain size fractions
		   double[] rhemPercent = getScaledValues(); //rhem percentages go up to 100 instead of 1, so we must scale them
		   // Layout is cell-major: with 3 cells and 2 grain classes the array is
		   // [f0,f1,f0,f1,f0,f1], and every cell gets the same fractions.
		   double[] grainSizes = new double[numCells * rhemPercent.length];
		   int index = 0;
		   for (int curGrain = 0; curGrain < numCells; curGrain++) {
			   //for every grain size
			   for (double v : rhemPercent) {
				   grainSizes[index] = v;
				   index++;
			   }
		   }
		   solver.setGrainSizeFractions2(name, numCells, rhemPercent.length, grainSizes);
		   
		   //now call the method that does error checking on the model
		   solver.checkSedimentSetup2(name);
		   
		   //keep track of records
		   history = new HecDoubleArray(500);
		   setHistoryValue(0, 0);
		   
		   //update the flag to ensure we don't initialize over and over again
		   initialized = true;
	   }
      
   }
   /**
    * Gets the grain size fractions for use in the rhem method.  The percentages
    * are scaled from 0-100 down to 0-1.
    * @return the scaled grain size records
    */
   private double[] getScaledValues() {
      //get the percentages for each of the grain size equations
      double[] vals = getTransport().getFractions();
      double[] newVals = new double[vals.length];
      //scale the values by 0.01
      for (int i = 0; i < newVals.length; i++) {
    	  // Example: a stored percentage of 25 becomes a fraction of 0.25.
    	  newVals[i] = vals[i] * .01d;
	  }
      return newVals;
}
   @Override
   public void setActive(boolean onOff) {
   }

   /**
    * Sets a History value at a particular index.
    * @param index the index to which the value will be set.
    * @param value the value to store at the index.
    */
   private void setHistoryValue(int index, double value) {
      //make sure the history array is large enough
      if (index > history.numberElements()) {
         history.resize(index + 100);
      }
      history.set(index, new HecDouble(value));
   }
   
   /**
    * Returns the history array as a double[].
    */
   private double[] getHistory() {
      return history.getDoubleArray();
   }
   
   /**
    * Stores the history values in the time series and finishes the update.
    *
    * @return always 0
    */
   @Override
   public int getCount() {
	  // Stores the whole history buffer, not just the current value, and always returns 0.
	  double[] values = this.getHistory();
	  //store the values in the time series
      storeValues(values);

      //finish the update
      finishUpdate();
      
      return 0;
   }
   
   /**
    * Resets the MassAccumulator
    */
   @Override
   public void reset() {
      this.accumulator = new MassAccumulator();
   }
   

   @Override
   public void loadRecords(List<ParsedLine> lines) {

      
      super.loadRecords(lines);
      
      ParameterValue newParameter = new ParameterValue();

      int size = lines.size();

      // Lines already consumed by the superclass are skipped; each recognised key is marked used
      // so later readers ignore it.
      for (int i = 0; i < size; i++) {
         ParsedLine line = lines.get(i);

         if (line.used == true) {
            continue;
         } else if (line.key.equalsIgnoreCase("SedimentManningsN")) {
            line.used = true;
            // One ParameterValue is reused for parsing; each setter receives its HecDouble, so
            // each value should be taken before the next parse.
            newParameter.parseValue(line.value, 2);
            setSedimentManningsN(newParameter.getValue());
         } else if (line.key.equalsIgnoreCase("LoadScaleFactor")) {
            line.used = true;
            newParameter.parseValue(line.value, 2);
            setLoadScaleFactor(newParameter.getValue());
         } else if (line.key.equalsIgnoreCase("AdaptationCoefficient")) {
            line.used = true;
            newParameter.parseValue(line.value, 2);
            setAdaptationCoefficient(newParameter.getValue());
         } else if (line.key.equalsIgnoreCase("Splash&SheetErosionFactor")) {
            line.used = true;
            newParameter.parseValue(line.value, 2);
            setSplashSheetErosion(newParameter.getValue());
         } 
         
         //this is just a place holder requirement that indicates we 
         //are at the end of erosion records
         else if (line.key.equalsIgnoreCase("EndErosion")) {
            line.used = true;
         }
      }
   }

   /** 
    * Add the parameters to the component summary file.
    * Write a short text description of the 2D Rhem method for model
    * summary.
    *
    * @param printWriter the file where information is to be written.
    */
   @Override
   public synchronized void writeSummary(PrintWriter printWriter) {
	   super.writeSummary(printWriter);
       printWriter.println("     Sediment Mannings N: " + getSedimentManningsN().format(
              2));
       printWriter.println("     Load Scale Factor: " + getLoadScaleFactor().format(
               2));
       printWriter.println("     Adaptation Coefficient: " + getAdaptationCoefficient().format(
               2));
       printWriter.println("     Splash & Sheet Erosion Factor: " + isErosionActive().format(2)); 
       printWriter.println("     End Erosion:");
   }
   
   
   // These are the parameter accessors and mutators for the parameters
   
   /**
    * Get underlying splash and sheet erosion ParameterValue
    * 
    * @return the splashSheetErosion ParameterValue
    */
   public synchronized ParameterValue isErosionActive() {
	   return splashSheetErosion;
   }

   /** The splash and sheet erosion factor the grid cells compute with. */
   public ParameterValue getErosionFactor() {
      return isErosionActive();
   }
   
   /**
    * Set underlying splash and sheet erosion ParameterValue
    * 
    * @param sedimentSplashSheet
    */
   private synchronized void setSplashSheetErosion(HecDouble sedimentSplashSheet) {
      // Setting an equal value returns early, so listeners fire only on a real change.
      if (splashSheetErosion.getValue().equals(sedimentSplashSheet)) {
         //Already set to this.
         return;
      }
      splashSheetErosion.setValue(sedimentSplashSheet);
      notifySplashChanged(splashSheetErosion);
   }
   
   private synchronized ParameterValue getAdaptationCoefficient() {
	   return adaptationCoefficient;
   }
   
   /**
    * Sets the adaptation coefficient value and notifies the listeners.
    * @param sedimentAdaptation
    */
   private synchronized void setAdaptationCoefficient(HecDouble sedimentAdaptation) {
      if (adaptationCoefficient.getValue().equals(sedimentAdaptation)) {
         //Already set to this.
         return;
      }
      adaptationCoefficient.setValue(sedimentAdaptation);
      notifyAdaptationChanged(adaptationCoefficient);
   }
   
   private synchronized ParameterValue getLoadScaleFactor() {
	   return loadScaleFactor;
   }
   
   /**
    * Sets the load scale factor value and notifies the listeners.
    * @param sedimentLoadScale
    */
   private synchronized void setLoadScaleFactor(HecDouble sedimentLoadScale) {
      if (loadScaleFactor.getValue().equals(sedimentLoadScale)) {
         //Already set to this.
         return;
      }
      loadScaleFactor.setValue(sedimentLoadScale);
      notifyLoadScaleChanged(loadScaleFactor);
   }
   
   private synchronized ParameterValue getSedimentManningsN() {
	   return sedimentManningsN;
   }
   
   /**
    * Sets the sediment Mannings n value and notifies the listeners.
    * @param sedimentManns
    */
   private synchronized void setSedimentManningsN(HecDouble sedimentManns) {
      if (sedimentManningsN.getValue().equals(sedimentManns)) {
         //Already set to this.
         return;
      }
      sedimentManningsN.setValue(sedimentManns);
      notifyManningsChanged(sedimentManningsN);
   }

   @Override
   ParameterValue computeDefault() {
      throw new UnsupportedOperationException();
   }

   /**
    * Gets the list of listeners for this parameter...used for callbacks
    * @return a <code>List</code> of listeners
    */
   private List<RhemListener> getListeners() {
      List<RhemListener> typedListeners = new ArrayList<RhemListener>();
      // Only RhemListener instances receive RHEM callbacks; other registered listeners are
      // skipped.
      for (ComponentListener2 listener: this.listeners) {
         if (listener instanceof RhemListener) {
            typedListeners.add((RhemListener) listener);
         }
      }
      return typedListeners;
   }
   
   /**
    * Sets the output of this parameter to the given Parameter....not supported for this type
    * @param output
    */
   @Override
   void attachOutput(Parameter<?> output) {
      throw new UnsupportedOperationException();
   }
   
   /**
    * Let all of the listeners know that the Rhem Sediment Parameter has changed
    * @param newValue
    */
   private void notifySplashChanged(ParameterValue newValue) {
      for (RhemListener listener: getListeners()) {
         listener.splashChanged(newValue);
      }
   }
   private void notifyAdaptationChanged(ParameterValue newValue) {
	   for (RhemListener listener: getListeners()) {
		   listener.adaptationChanged(newValue);
	   }
   }
   private void notifyLoadScaleChanged(ParameterValue newValue) {
	   for (RhemListener listener: getListeners()) {
		   listener.loadScaleChanged(newValue);
	   }
   }
   private void notifyManningsChanged(ParameterValue newValue) {
	   for (RhemListener listener: getListeners()) {
		   listener.manningsChanged(newValue);
	   }
   }
   
   /**
    * Once the method has been updated, we need to make sure the flag
    * is set back to false so that it will be correctly initialized the 
    * next time it runs
    */
   @Override
   public void afterUpdate() {
      // Clearing the flag makes the next updateSeries rebuild the solver state from current
      // parameter values.
      this.initialized = false;
   }
}

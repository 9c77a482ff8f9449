package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.Messages;
import hms.ParameterValue;
import hms.MessageLog;
import hms.UnitDimension;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.model.basin.SolverBridge;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents the 2D ST erosion method.
 */
public class TwoDStSedimentMethod extends AbstractErosion {
   
   //the parameters used by the method
   private final ParameterValue splashSheetErosion;
   private final ParameterValue adaptationCoefficient;
   private final ParameterValue totalLoadScaling;
   private final ParameterValue mobilityFactor;
   private final ParameterValue sedimentRoughness;

   
   //runtime values
   private boolean initialized;
   
   public TwoDStSedimentMethod(Subbasin sub) {
      super(sub);
      
      //initialize all of the parameters
      adaptationCoefficient = new ParameterValue(StParameter.ADAPTATION_COEFF, 
           .001, 30.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
      totalLoadScaling = new ParameterValue(StParameter.LOAD_SCALE_FACTOR, 
           .1, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
      mobilityFactor = new ParameterValue(StParameter.MOBILITY_FACTOR, 
           .1, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
      sedimentRoughness = new ParameterValue(StParameter.MANNINGS_N, 
           .01, 1, 2, UnitDimension.NON_DIMENSIONAL, "", "");
      splashSheetErosion = new ParameterValue(StParameter.KSS, 0, 100000, 2,
              UnitDimension.NON_DIMENSIONAL, "", ""); 
      
      
      // Defaults of 1.000 at precision 3, which lies inside each parameter's declared range; the
      // splash and sheet factor gets no default here.
      adaptationCoefficient.setValue(new HecDouble(1.000,3));
      totalLoadScaling.setValue(new HecDouble(1.000,3));
      mobilityFactor.setValue(new HecDouble(1.000,3));
      sedimentRoughness.setValue(new HecDouble(1.000,3));
      
      
      this.setActive(sub.isSedimentActive());
      
      
      //initialize runtime values
      initialized = false;
   }
   
   /**
    * Copy Constructor.  This constructor copies the contents of one 2d sediment method
    * into the current one.
    *
    * @param other the other 2d sediment method to copy from.
    * @param partner the Subbasin that will own the new object.
    */
   public TwoDStSedimentMethod(TwoDStSedimentMethod other, Subbasin partner) {
      super(other, partner);

      adaptationCoefficient = new ParameterValue(other.getAdaptationCoefficient());
      totalLoadScaling = new ParameterValue(other.getTotalLoadScaling());
      mobilityFactor = new ParameterValue(other.getMobilityFactor());
      sedimentRoughness = new ParameterValue(other.getSedimentRoughness());

      splashSheetErosion = new ParameterValue(other.isErosionActive());

      initialized = false;
   }
   

   
   /**
    * Returns the ErosionMethodType that matches the method encapsulated 
    * by this object.
    */
   @Override
   public ErosionMethodType getErosionMethod() {
      return ErosionMethodType.TWO_D_ST;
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
    * @param origin the TwoDStSedimentMethod object from which we will copy data.
    */
   @Override
   public void attachTo(AbstractErosion origin) {
      // Other erosion types are ignored; unlike the RHEM method, all five parameters are copied.
      if(origin instanceof TwoDStSedimentMethod) {
         //cast the origin to a TwoDStSedimentMethod
         TwoDStSedimentMethod method2D = (TwoDStSedimentMethod) origin;
         
         //set the erosion parameters of this method
         this.setAdaptationCoefficient(method2D.getAdaptationCoefficient().getValue());
         this.setSplashSheetErosion(method2D.isErosionActive().getValue());
         this.setTotalLoadScaling(method2D.getTotalLoadScaling().getValue());
         this.setSedimentRoughness(method2D.getSedimentRoughness().getValue());
         this.setMobilityFactor(method2D.getMobilityFactor().getValue());
      }
   }
   
   @Override
   public int computeFromRecords(List<ParsedLine> lines) {
      //TwoDStSedimentMethod does nothing here, and does not use any peripheral files
      //its only data comes from component records, and this is handled in loadRecords()
      return 0;
   }
   
   
   @Override
   public int checkErrors(MessageLog messageLog) {
      int numErrors = super.checkErrors(messageLog);
      Subbasin subbasin = getBasin();

      //Verify that the routing method is 2D Diffusion Wave
      if (!subbasin.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
         getBasin().reportMessage(
            47008,
            new Object[] {
               getErosionMethod().getDisplayName(),
               TransformMethod.TWO_D_DIFFUSION_WAVE.getDisplayName(),
               subbasin.getName()},
                  ErrorLevel.ERROR,
                  ErrorDestination.DISPLAYLIST);
         numErrors++;
      }

      //Verify that the grade scale of the model is CSSG
      GradeScale2 gradeScale = subbasin.getGradeScale();
      // This method accepts only the SIMPLE_4 grade scale; any other grade scale counts one error.
      if (!GradeScaleType.SIMPLE_4.equals(gradeScale.getType())) {
         getBasin().reportMessage(
            47011,
            new Object[] {
               getErosionMethod().getDisplayName(),
               Messages.getString("BasinSed_GradeScale_CSSG"),
               subbasin.getGradeScaleMethod().name()},
                  ErrorLevel.ERROR,
                  ErrorDestination.DISPLAYLIST);
         numErrors++;
      }
      
      
      Object[] subbasinArg = new Object[] {getBasin().getName()};
      //Verify that the Splash and Sheet Erosion factor is present and has
      //only one valid value.
      ParameterValue splashAndSheetErosion = this.isErosionActive();
      // Each parameter below is checked the same way: undefined and error-coded values each add
      // one error and report their own message.
      if (!splashAndSheetErosion.isDefined()) {
         getBasin().reportMessage(47004, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      } else if (splashAndSheetErosion.getErrorCode() != 0) {
         getBasin().reportMessage(47005, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      }
      
      //Verify that the Adaptation Coefficient factor is present and has
      //only one valid value.
      ParameterValue adaptCoef = this.getAdaptationCoefficient();
      if (!adaptCoef.isDefined()) {
         getBasin().reportMessage(47009, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      } else if (adaptCoef.getErrorCode() != 0) {
         getBasin().reportMessage(47010, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      }

      //Verify that the Total Load Scale factor is present and has
      //only one valid value.
      ParameterValue totalLoad = this.getTotalLoadScaling();
      if (!totalLoad.isDefined()) {
         getBasin().reportMessage(47000, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      } else if (totalLoad.getErrorCode() != 0) {
         getBasin().reportMessage(47001, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      }

      //Verify that the Mobility factor is present and has
      //only one valid value.
      ParameterValue mobility = this.getMobilityFactor();
      if (!mobility.isDefined()) {
         getBasin().reportMessage(47002, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      } else if (mobility.getErrorCode() != 0) {
         getBasin().reportMessage(47003, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      }
      
      //Verify that the Sediment Roughness factor is present and has
      //only one valid value.
      ParameterValue roughness = this.getSedimentRoughness();
      if (!roughness.isDefined()) {
         getBasin().reportMessage(47006, subbasinArg,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         numErrors++;
      } else if (roughness.getErrorCode() != 0) {
         getBasin().reportMessage(47007, subbasinArg,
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
      super.updateSeries();
      
      //the first time we update, we need to initialize the 2D ST model
      if (!initialized) {
         Subbasin subbasin = this.getBasin();
         String name = subbasin.getName();
         // Assumes the transform is a BasinParameters; any other type throws ClassCastException.
         BasinParameters subbasinParams = (BasinParameters) subbasin.getTransform();
         int numCells = subbasinParams.getCellCount();
         
         //setup the sediment so that we have everything we need to run the 2D ST model
         SolverBridge solver = SolverBridge.getInstance();        
         solver.initializeSediment(name);
         //set the transport potential method
         solver.setTransportPotentialMethod2(name, subbasin.getTransportPotential().getMethod());
         
         //set the fall velocity method
         solver.setFallVelocityMethod2(name, subbasin.getFallVelocity());
         
         //setup the cohesive transport
         boolean cohesiveActive = subbasin.isCohesiveActive();
         SedimentTransport transport = subbasin.getCohesiveTransport();
         double[] t50s = new double[numCells];
         double[] tc50s = new double[numCells];
         double[] sigmas = new double[numCells];
         double[] beds = new double[numCells];
         // Cohesive arrays stay zero unless cohesive transport is on and is Krone-Partheniades;
         // they are still sent with numCells entries.
         if (cohesiveActive) {
            if (transport instanceof KronePartheniadesPotential) {
               KronePartheniadesPotential krone = (KronePartheniadesPotential) transport;
               Arrays.fill(t50s, krone.getT50().getComputeValue().value());
               Arrays.fill(tc50s, krone.getTc50().getComputeValue().value());
               Arrays.fill(sigmas, krone.getSigma().getComputeValue().value());
               Arrays.fill(beds, krone.getBed().getComputeValue().value());
            }
         }
         solver.setCohesiveTransportMethod2(name, cohesiveActive, subbasin.getCohesiveTransport(), 
              numCells, t50s, tc50s, sigmas, beds);
         
         //setup the erosion parameters
         double kss = this.isErosionActive().getMetricValue().value();
         double[] kssArray = new double[numCells];
         Arrays.fill(kssArray, kss);
         double sedimentRoughness = this.getSedimentRoughness().getDoubleValue();
         double[] roughArray = new double[numCells];
         Arrays.fill(roughArray, sedimentRoughness);
         double loadScale = this.getTotalLoadScaling().getDoubleValue();
         double mobility = this.getMobilityFactor().getDoubleValue();
         solver.setRhemParameters2(name, numCells, kssArray, roughArray, 
              loadScale, this.getAdaptationCoefficient().getDoubleValue());
         solver.setMobilityFactor(name, mobility);
         
         //Grain size fractions
         double[] rhemPercent = getScaledValues(); //percentages go up to 100 instead of 1, so we must scale them
         // Cell-major layout, same fractions repeated for every cell: 3 cells and 2 classes give
         // [f0,f1,f0,f1,f0,f1].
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
         
         //update the flag to ensure we don't initialize over and over again
         initialized = true;
      }
   }
   /**
    * Gets the grain size fractions for use in the 2D ST method.  The percentages
    * are scaled from 0-100 down to 0-1.
    * @return the scaled grain size records
    */
   private double[] getScaledValues() {
      //get the percentages for each of the grain size equations
      double[] vals = getTransport().getFractions();
      double[] newVals = new double[vals.length];
      //scale the values by 0.01
      for (int i = 0; i < newVals.length; i++) {
         newVals[i] = vals[i] * .01d;
     }
      return newVals;
   }
   @Override
   public void setActive(boolean onOff) {
   }
   
   
   /**
    * Records the current sediment value in the time series and finishes the update.
    *
    * @return always 0
    */
   @Override
   public int getCount() {
      //store the values in the time series
      // The subbasin's sediment outflow at the last step the 2-D transform wrote.
      double[] outflow = getBasin().getSedimentOutflow().getSeries().getValues();
      double currentVal = outflow.length == 0 ? 0.0 : outflow[outflow.length - 1];
      recordValue(currentVal);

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

      // Lines already consumed are skipped; each matched key is marked used. The keys differ from
      // the RHEM method's for roughness and load scale.
      for (ParsedLine line : lines) {
         if (line.used) {
            continue;
         } else if (line.key.equalsIgnoreCase("SedimentTotalRoughnessFactor")) {
            line.used = true;
            newParameter.parseValue(line.value, 2);
            setSedimentRoughness(newParameter.getValue());
         } else if (line.key.equalsIgnoreCase("TotalLoadScalingFactor")) {
            line.used = true;
            newParameter.parseValue(line.value, 2);
            setTotalLoadScaling(newParameter.getValue());
         } else if (line.key.equalsIgnoreCase("AdaptationCoefficient")) {
            line.used = true;
            newParameter.parseValue(line.value, 2);
            setAdaptationCoefficient(newParameter.getValue());
         } else if (line.key.equalsIgnoreCase("MobilityFactor")) {
            line.used = true;
            newParameter.parseValue(line.value, 2);
            setMobilityFactor(newParameter.getValue());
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
    * Write a short text description of the 2D ST method for model
    * summary.
    *
    * @param printWriter the file where information is to be written.
    */
   @Override
   public synchronized void writeSummary(PrintWriter printWriter) {
      super.writeSummary(printWriter);       
      printWriter.println("     Sediment Total Roughness Factor: " + getSedimentRoughness().format(
              2));
      printWriter.println("     Total Load Scaling Factor: " + getTotalLoadScaling().format(
              2));
      printWriter.println("     Adaptation Coefficient: " + getAdaptationCoefficient().format(
              2));
      printWriter.println("     Mobility Factor: " + getMobilityFactor().format(
              2));
      printWriter.println("     Splash & Sheet Erosion Factor: " + isErosionActive().format(
              2)); 
      printWriter.println("     End Erosion:");
   }
   
   
   // These are the parameter accessors and mutators for the parameters
   
   /**
    * Get underlying parameter value
    * 
    * @return the parameter value
    */
   public synchronized ParameterValue isErosionActive() {
      return splashSheetErosion;
   }
   
   /**
    * Set underlying parameter value
    * 
    * @param sedimentSplashSheet the new value
    */
   private synchronized void setSplashSheetErosion(HecDouble sedimentSplashSheet) {
      if (splashSheetErosion.getValue().equals(sedimentSplashSheet)) {
         //Already set to this.
         return;
      }
      splashSheetErosion.setValue(sedimentSplashSheet);
      notifySplashChanged(splashSheetErosion);
   }
   
   public synchronized void setSplashSheetErosionByName(String name) {
      // Compares the text form case-insensitively and skips reparsing and notification when
      // unchanged.
      if (splashSheetErosion.toString().equalsIgnoreCase(name)) {
         return;
      }
      // Text is parsed in the model's compute unit system, not a fixed one.
      int unitSystem = ProjectDataRegistry.getSettings().getComputeUnitSystem();
      this.splashSheetErosion.parseValue(name, unitSystem);
      this.notifySplashChanged(splashSheetErosion);
   }
   
   /*
    * The forms the erosion editor uses.
    */

   public ParameterValue getTotalLoadScalingFactor() {
      return getTotalLoadScaling();
   }

   public ParameterValue getSedimentRoughnessFactor() {
      return getSedimentRoughness();
   }

   public void setTotalLoadScalingFactor(String text) {
      setTotalLoadScalingByName(text);
   }

   public void setSedimentRoughnessFactor(String text) {
      setSedimentRoughnessByName(text);
   }

   public void setMobilityFactor(String text) {
      setMobilityFactorByName(text);
   }

   public void setAdaptationCoefficient(String text) {
      setAdaptationCoefficientByName(text);
   }

   /** The splash and sheet erosion factor, which the editor shows as the erodibility coefficient. */
   public ParameterValue getErodibilityCoefficient() {
      return isErosionActive();
   }

   public void setErodibilityCoefficient(String text) {
      setSplashSheetErosionByName(text);
   }

   /** The splash and sheet erosion factor the grid cells compute with. */
   public ParameterValue getErosionFactor() {
      return isErosionActive();
   }

   public synchronized ParameterValue getAdaptationCoefficient() {
      return adaptationCoefficient;
   }
   
   /**
    * Set underlying parameter value
    * @param sedimentAdaptation the new value
    */
   private synchronized void setAdaptationCoefficient(HecDouble sedimentAdaptation) {
      if (adaptationCoefficient.getValue().equals(sedimentAdaptation)) {
         //Already set to this.
         return;
      }
      adaptationCoefficient.setValue(sedimentAdaptation);
      notifyAdaptationChanged(adaptationCoefficient);
   }
   
   public synchronized void setAdaptationCoefficientByName(String name) {
      if (adaptationCoefficient.toString().equalsIgnoreCase(name)) {
         return;
      }
      int unitSystem = ProjectDataRegistry.getSettings().getComputeUnitSystem();
      this.adaptationCoefficient.parseValue(name, unitSystem);
      this.notifyAdaptationChanged(adaptationCoefficient);
   }
   
   public synchronized ParameterValue getMobilityFactor() {
      return mobilityFactor;
   }
   
   /**
    * Set underlying parameter value
    * @param mobility the new value
    */
   private synchronized void setMobilityFactor(HecDouble mobility) {
      if (mobilityFactor.getValue().equals(mobility)) {
         //Already set to this.
         return;
      }
      mobilityFactor.setValue(mobility);
      notifyMobilityChanged(mobilityFactor);
   }
   
   public synchronized void setMobilityFactorByName(String name) {
      if (mobilityFactor.toString().equalsIgnoreCase(name)) {
         return;
      }
      int unitSystem = ProjectDataRegistry.getSettings().getComputeUnitSystem();
      this.mobilityFactor.parseValue(name, unitSystem);
      this.notifyMobilityChanged(mobilityFactor);
   }
   
   public synchronized ParameterValue getTotalLoadScaling() {
      return totalLoadScaling;
   }
   
   /**
    * Set underlying parameter value
    * @param load the new value
    */
   private synchronized void setTotalLoadScaling(HecDouble load) {
      if (totalLoadScaling.getValue().equals(load)) {
         //Already set to this.
         return;
      }
      totalLoadScaling.setValue(load);
      notifyTotalLoadChanged(totalLoadScaling);
   }
   
   public synchronized void setTotalLoadScalingByName(String name) {
      if (totalLoadScaling.toString().equalsIgnoreCase(name)) {
         return;
      }
      int unitSystem = ProjectDataRegistry.getSettings().getComputeUnitSystem();
      this.totalLoadScaling.parseValue(name, unitSystem);
      this.notifyTotalLoadChanged(totalLoadScaling);
   }
   
   public synchronized ParameterValue getSedimentRoughness() {
      return sedimentRoughness;
   }
   
   /**
    * Set underlying parameter value
    * @param roughness
    */
   private synchronized void setSedimentRoughness(HecDouble roughness) {
      if (sedimentRoughness.getValue().equals(roughness)) {
         //Already set to this.
         return;
      }
      sedimentRoughness.setValue(roughness);
      notifyRoughnessChanged(sedimentRoughness);
   }
   
   public synchronized void setSedimentRoughnessByName(String name) {
      if (sedimentRoughness.toString().equalsIgnoreCase(name)) {
         return;
      }
      int unitSystem = ProjectDataRegistry.getSettings().getComputeUnitSystem();
      this.sedimentRoughness.parseValue(name, unitSystem);
      this.notifyRoughnessChanged(sedimentRoughness);
   }

   @Override
   ParameterValue computeDefault() {
      throw new UnsupportedOperationException();
   }

   /**
    * Gets the list of listeners for this parameter...used for callbacks
    * @return a <code>List</code> of listeners
    */
   private List<StListener> getListeners() {
      List<StListener> typedListeners = new ArrayList<StListener>();
      // Only StListener instances receive these callbacks.
      for (ComponentListener2 listener: this.listeners) {
         if (listener instanceof StListener) {
            typedListeners.add((StListener) listener);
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
    * Let all of the listeners know that the 2D ST Sediment Parameter has changed
    * @param newValue
    */
   private void notifySplashChanged(ParameterValue newValue) {
      for (StListener listener: getListeners()) {
         listener.splashChanged(newValue);
      }
   }
   private void notifyAdaptationChanged(ParameterValue newValue) {
      for (StListener listener: getListeners()) {
         listener.adaptationChanged(newValue);
      }
   }
   private void notifyTotalLoadChanged(ParameterValue newValue) {
      for (StListener listener: getListeners()) {
         listener.totalLoadChanged(newValue);
      }
   }
   private void notifyMobilityChanged(ParameterValue newValue) {
      for (StListener listener: getListeners()) {
         listener.mobilityChanged(newValue);
      }
   }
   private void notifyRoughnessChanged(ParameterValue newValue) {
      for (StListener listener: getListeners()) {
         listener.roughnessChanged(newValue);
      }
   }   
   
   
   /**
    * Once the method has been updated, we need to make sure the flag
    * is set back to false so that it will be correctly initialized the 
    * next time it runs
    */
   @Override
   public void afterUpdate() {
      // Forces a full solver setup on the next updateSeries.
      this.initialized = false;
   }
}

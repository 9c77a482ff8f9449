/*
 * Computes Hargreaves evapotranspiration for one subbasin from a single coefficient, and reads and
 * writes that coefficient through property lines and summaries. There are two ways to compute:
 * onProjectChanged fills the whole project series in one sweep from the owner's temperature and
 * shortwave methods, while computeForUnit handles one step with inputs from getStepParameters and
 * also writes into a separate air-temperature series. pushSeriesData, setTimeStep, setSeriesValue
 * and setSeriesWindow each call the base class first and then give that temperature series the
 * same settings. The listener created in each constructor ties the instance to its owner until
 * dispose releases it.
 */
package hms.model.met.evap;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.DssRecord;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.GageType;
import hms.model.met.MetGageType;
import hms.model.met.MetComponentType;
import hms.model.met.MetListener;
import hms.model.met.MetParameters;
import hms.model.met.SubbasinMet;
import hms.model.met.radiation.shortwave.ShortwaveRadiationMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;
import hms.results.TimeSeriesResultsManager;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class HargreavesEt extends EtMethod
{
   /**
    * Shared template for the coefficient, with bounds 0.001 to 0.05, 4 decimals and units of 1/DEG
    * C or 1/DEG F; each instance builds its own parameter from it instead of editing it.
    */
   private static final ModelParameter COEFFICIENT_PARAMETER = new ModelParameter(HargreavesParameter.COEFFICIENT, 
      new ParameterValue(0.001d, 0.05d, 4, UnitDimension.OTHER_DIMENSION,"1/DEG C", "1/DEG F"));
   /**
    * The static block fills this once with the single coefficient template.
    */
   private static final List<Parameter<?>> parameterList = new ArrayList<>();
   static { parameterList.add(COEFFICIENT_PARAMETER); }

   /**
    * This instance's own coefficient; the compute paths read it and fall back to 0.0135 when it
    * holds no value.
    */
   private final ModelParameter coefficients;
   /**
    * Every use in this class goes through getTemperatureSeries, which creates it on the first
    * call.
    */
   private SimulationTimeSeries temperatureSeries;
   /**
    * Holds the last value passed to setEtValue by computeForUnit.
    */
   private double computedEt;

   /**
    * Set by both constructors; dispose releases it and sets it to null, so a second dispose does
    * nothing.
    */
   private HargreavesEtListener listener;

   public HargreavesEt(int units, SubbasinMet owner)
   {
      super(units, owner);
      // New instances start at 0.0135 with 4 decimals.
      coefficients = new ModelParameter(COEFFICIENT_PARAMETER, 2);
      coefficients.getParams().setValue(new HecDouble(0.0135, 4));
      // Registering adds the listener to the owner, so any change reported there makes this method
      // reset its listeners.
      listener = new HargreavesEtListener(owner, this);
   }
   
   /**
    * Copies the source's coefficient into a new parameter and registers a fresh listener on the
    * new owner, so the copy shares no listener with the source.
    */
   public HargreavesEt(HargreavesEt other, SubbasinMet owner)
   {
      super(other, owner);
      listener = new HargreavesEtListener(owner, this);
      coefficients = new ModelParameter(other.getCoefficients());
   }
   
   @Override
   public void dispose()
   {
      if (listener != null)
      {
         listener.release();
         listener = null;
      }
   }
   
   @Override
   public EtType getType() {
      return EtType.HARGREAVES;
   }

   @Override
   public Set<MetGageType> getSourceMethods()
   {
      // A new set is built on each call, so a caller that changes it affects no other caller; air
      // temperature is the only gage input.
      Set<MetGageType> set = new HashSet<>();
      set.add(MetGageType.AIR_TEMPERATURE);
      return set; 
   }

   @Override
   public void collectData(DataSource2 mapping)
   {
      // The base class adds its items first; a temperature gage reference is added only for a
      // non-null, non-empty name.
      super.collectData(mapping);
      String gageName = getTemperatureGageName();
      if (gageName != null && gageName.length() > 0)
      {
         mapping.addItem(new GageReference(mapping, gageName, GageType.TEMPERATURE_GAGE));
      }
   }
   
   /**
    * The value lives on the met model; this getter and the setter below keep no copy of it in this
    * class.
    */
   @Deprecated
   public synchronized String getTemperatureGageName()
   {
      return getMetModel().getAirTemperatureUnits();
   }
   
   @Deprecated
   public synchronized void setTemperatureGageName(String value)
   {
      getMetModel().setAirTemperatureUnits(value);
   }
   
   @Override
   public int validate()
   {
      // Returns 0 or 1: a coefficient with no value reports 23703, otherwise one with errors
      // reports 23704, and only the first case that matches is counted.
      int errorCount = 0;
      ParameterValue r = getCoefficientRecord();
      if (!r.hasValue())
      {
         errorCount++;
         report(23703, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      else if (r.getErrorCount() != 0)
      {
         errorCount++;
         report(23704, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      return errorCount;
   }

   @Override
   public int computeLegacy()
   {
      // Every call throws, so only onProjectChanged and computeForUnit produce values.
      throw new UnsupportedOperationException("HargreavesEt.compute()");
   }

   /**
    * Steps from TimeStep.forProject while each step's time is before the end time, so the end time
    * itself gets no value; for example, a 00:00 start and a 02:00 end with 60-minute steps write
    * values at 00:00 and 01:00. The air temperature goes into the temperature slot and the
    * shortwave value into the latitude slot that HargreavesEquation reads.
    */
   @Override
   public void onProjectChanged(Project2 spec)
   {
      TemperatureTimeSeriesMethod temp = getOwner().getTemperatureMethod();
      ShortwaveRadiationMethod solar = getOwner().getShortwaveMethod();
      MetParameters params = new MetParameters();

      double coef = 0.0135;
      if (getCoefficients().getParams().hasValue())
         coef = getCoefficients().getParams().getCurrentValue().value();

      LocalDateTime end = spec.getEndTime().getLocalDateTime();
      for (TimeStep ts = TimeStep.forProject(spec); ts.getDateTime().isBefore(end); ts = ts.next())
      {
         params.setModel(ts);
         double airTemperature = temp.getAirTemperature(ts);
         double transmittance = solar.getShortwaveAt(ts);
         params.setMeanTemperature(airTemperature);
         params.setLatitude(transmittance);
         double evapotranspiration = HargreavesEquation.computeEt(params, coef);
         getSeriesSource().setValueAfter(ts, evapotranspiration);
      }
      // The buffer is refreshed once after all steps are written, not once per step.
      getSeriesSource().refreshBuffer();
   }

   /**
    * Unlike onProjectChanged, the inputs are the met model's filled values for this step with the
    * shortwave swapped in by getStepParameters. The equation result becomes the unit value, and
    * the parameters' getPrecipitationMin value goes both to computedEt and into the temperature
    * series at the same step. Returns 0 whenever it returns.
    */
   @Override
   public int computeForUnit(TimeStep ts)
   {
      // Can throw ModelException2 when the step's shortwave is undefined.
      MetParameters params = getStepParameters(ts);

      double coef = 0.0135;
      if (getCoefficients().getParams().hasValue())
         coef = getCoefficients().getParams().getCurrentValue().value();

      double evapotranspiration = HargreavesEquation.computeEt(params, coef);
      setUnitValue(ts, evapotranspiration);
      setEtValue(params.getPrecipitationMin());
      getTemperatureSeries().setValueAfter(ts, params.getPrecipitationMin());
      return 0;
   }
   
   private void setEtValue(double d)
   {
      this.computedEt = d;
   }

   @Override
   public void pushSeriesData()
   {
      // After the base series is pushed, the temperature series gets the same output unit system
      // (getOrder) and the project's results manager.
      super.pushSeriesData();
      getTemperatureSeries().setOutputUnitSystem(getOrder());
      TimeSeriesResultsManager<?> data = getProject().getSpecification().getResultsManager();
      getTemperatureSeries().setResultsManager(data);
   }
   
   @Override
   public void onUnitChanged(TimeStep ts)
   {
      
   }

   /**
    * Reads the lines in order and skips any already used; keys match without regard to case.
    * HargreavesCoefficient is parsed and set, AirTemperatureGageName goes to the met model through
    * the deprecated setter, and EndEt stops the scan so later lines are left for other readers.
    * Each line handled here is marked used.
    */
   @Override
   public void readProperties(List<ParsedLine> lines)
   {
      // Cleared before reading and set again afterwards, so the method ends marked modified even
      // when no line matched.
      setModified(false);
      for(ParsedLine p : lines)
      {
         if (p.used)
            continue;
         else if (p.key.equalsIgnoreCase("HargreavesCoefficient"))
         {
            ParameterValue record = new ParameterValue();
            record.parse(p.value, 2);
            setCoefficientValue(record.getHecValue());
            p.used = true;
         }
         else if (p.key.equalsIgnoreCase("AirTemperatureGageName"))
         {
            setTemperatureGageName(p.value);
            p.used = true;
         }
         else if (p.key.equalsIgnoreCase("EndEt"))
         {
            p.used = true;
            break;
         }
      }
      setModified(true);
   }

   @Override
   public synchronized int writeSummary(PrintWriter out)
   {
      // Writes a Begin Et / End Et block around the coefficient's own summary and returns 0.
      out.println();
      out.println("     Begin Et: " + getType().toString());
      getCoefficients().writeSummary(out);
      out.println("     End Et:");
      return 0;
   }

   /**
    * Starts from the met model's values for ts and puts the owner's shortwave value into the
    * latitude slot.
    */
   private MetParameters getStepParameters(TimeStep ts)
   {
      MetParameters params = getMetModel().fillValues(ts);

      ShortwaveRadiationMethod solar = getOwner().getShortwaveMethod();

      double transmittance = solar.getShortwaveAt(ts);
      // Marker for an undefined transmittance.
      if (transmittance == -3.4028234663852886E38)
      {
         // When the marker appears, unit system 2 goes on with 0 and a warning (23703); any other
         // unit system reports error 23704 and throws ModelException2, so computeForUnit stores
         // nothing for that step.
         if (getOwner().getMetModel().getUnitSystem() != 2)
         {
            Object[] args = new Object[] { getName(), ts.getTimeLabel() };
            ErrorProcessor.notifyError(23704, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(22614, args));
         }
         transmittance = 0;
         ErrorProcessor.notifyError(23703, new Object[] { getName(), ts.getTimeLabel() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
      params.setLatitude(transmittance);

      return params;
   }
   
   /**
    * changed.getValue() must be a ParameterValue and its owner a HargreavesParameter, or the casts
    * throw ClassCastException. One copy of the value is passed to each HargreavesEtElement among
    * the listeners when the parameter is COEFFICIENT, and then the listeners are reset.
    */
   @Override
   protected void valueChanged(Parameter<?> changed)
   {
      ParameterValue input = new ParameterValue((ParameterValue)changed.getValue());
      HargreavesParameter type = (HargreavesParameter)changed.getOwner();
      for (HargreavesEtElement cmp : getElements())
      {
         switch(type)
         {
            case COEFFICIENT:
               cmp.applyParameters(input);
               break;
         }
      }
      resetListeners();
   }
   
   @Override
   public MetComponentType getCategory()
   {
      return MetComponentType.HARGREAVES_EVAPOTRANSPIRATION;
   }
      
   @Override
   public void setTimeStep(int ts)
   { 
      // The base class takes ts first; the temperature series then gets the same output unit
      // system and has ts applied to it.
      super.setTimeStep(ts);
      getTemperatureSeries().setOutputUnitSystem(getOutputUnitSystem());
      getTemperatureSeries().applyOutputUnitSystem(ts);
   }
   
   @Override
   public List<HmsTimeSeries> getTimeSeries(String partD)
   {
      // Adds the temperature series, tagged as air temperature, to the list the base class
      // returns, and only when that series holds data.
      List<HmsTimeSeries> list = super.getTimeSeries(partD);
      HmsTimeSeries refET_in = getTemperatureSeries().getSeries();
      if (refET_in != null)
      {
         refET_in.setDataState(SeriesType.create(SeriesKind.AIR_TEMPERATURE));
         list.add(refET_in);
      }
      return list;
   }

   @Override
   public List<SeriesType> getDataTypes()
   {
      List<SeriesType> list = super.getDataTypes();
      // Adds air temperature to the base types, matching the extra series that getTimeSeries can
      // return.
      list.add(SeriesType.create(SeriesKind.AIR_TEMPERATURE));
      return list;
   }

   @Override
   public void setSeriesValue(String partA, String partB, String partC)
   {
      super.setSeriesValue(partA, partB, partC);
      // Uses the same parts A, B and C as the base series, with the air-temperature part taken
      // from DataUtil.
      getTemperatureSeries().setLocation(partA, partB, DataUtil.getTemperatureAir(), partC);
   }
   
   @Override
   public void setSeriesWindow(LocalDateTime start, LocalDateTime end, int interval)
   {
      super.setSeriesWindow(start, end, interval);
      // Keeps the temperature series on the same time window as the base output.
      getTemperatureSeries().setTimeWindow(start, end, interval);
   }

   private SimulationTimeSeries getTemperatureSeries()
   {
      if (temperatureSeries == null)
      {
         // Created as a period-average DSS record with DEG C / DEG F conversion and tagged with
         // the air-temperature record kind.
         temperatureSeries = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F", true));
         temperatureSeries.setRecordType(SeriesKind.AIR_TEMPERATURE);
      }
      return temperatureSeries;
   }

   private ModelParameter getCoefficients()
   {
      return coefficients;
   }

   public ParameterValue getCoefficientRecord()
   {
      return getCoefficients().getParams();
   }
   
   /**
    * parseCoefficient and setCoefficientText take text and setCoefficientValue takes a parsed
    * value; all three end in the base class update methods on the same coefficient.
    */
   public synchronized int parseCoefficient(String s)
   {
      return updateValueFromText(getCoefficients(), s);
   }

   public int setCoefficientText(String text)
   {
      return setCoefficientValue(new HecDouble(text));
   }

   public synchronized int setCoefficientValue(HecDouble value)
   {
      return updateValue(getCoefficients(), value);
   }

   @Override
   public int setParameterValue(Parameter<?> type, HecDouble value)
   {
      // The base class handles the parameter first. For a Hargreaves-owned parameter, COEFFICIENT
      // goes through setCoefficientValue and any other value, such as UNDEFINED, throws
      // IllegalArgumentException; parameters with other owners are left to the base class.
      int errorCount = super.setParameterValue(type, value);
      if (type.getOwner() instanceof HargreavesParameter)
      {
         HargreavesParameter param = (HargreavesParameter)type.getOwner();
         switch(param)
         {
            case COEFFICIENT:
               setCoefficientValue(value);
               errorCount++;
               break;
            default:
               throw new IllegalArgumentException("parameter type = " + param);
         }
      }
      return errorCount;
   }
   
   private List<HargreavesEtElement> getElements()
   {
      // Builds a new list of the current listeners that are HargreavesEtElement instances, so
      // valueChanged works on a snapshot taken at call time.
      List<HargreavesEtElement> output = new ArrayList<>();
      for (MetListener e : getListeners())
         if (e instanceof HargreavesEtElement)
            output.add((HargreavesEtElement)e);
      return output;
   }
   
   @Override
   public synchronized void setIndex(int order)
   {
      super.setIndex(order);
      // Keeps the coefficient record's index equal to this method's index.
      getCoefficientRecord().setIndex(order);
   }
}

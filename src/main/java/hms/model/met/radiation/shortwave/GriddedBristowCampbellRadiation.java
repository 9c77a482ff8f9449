package hms.model.met.radiation.shortwave;

import hms.model.TimeStep;
import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
  * A GriddedBristowCampbellRadiation object derives shortwave radiation from a time series of maximum daily temperatures and diurnal temperatures.
  */
public class GriddedBristowCampbellRadiation extends BristowCampbellShortwave {
   private final DailyMaxAccumulator accumulator = new DailyMaxAccumulator(this);

   /**
     * Constructs a new GriddedBristowCampbellRadiation object.
     */
   public GriddedBristowCampbellRadiation(MetComponent owner , int subbasinCount) {
      super(owner , subbasinCount);
   }

   /**
     * Constructs a new GriddedBristowCampbellRadiation object.
     */
   public GriddedBristowCampbellRadiation(GriddedBristowCampbellRadiation source , MetComponent owner) {
      super(source , owner);
   }

   /**
     * Prepares this object for destruction.
     */
   @Override
   public void dispose() {
      super.dispose();
      // The superclass is disposed first, then the accumulator is emptied.
      this.accumulator.clear();
   }

   /**
     * GRIDDED_BRISTOW_CAMPBELL ShortWave RadiationType.
     * @see ShortwaveType
     */
   @Override
   public ShortwaveType getType() {
      return ShortwaveType.GRIDDED_BRISTOW_CAMPBELL;
   }

   // The editor's names for the sky transmittance and temperature exponent.

   public hms.ParameterValue getSky() {
      return getTransmittance();
   }

   public int setSky(String text) {
      return setTransmittance(text);
   }

   public hms.ParameterValue getTempExponent() {
      return getTemperatureExponent();
   }

   public int setTempExponent(String text) {
      return setTemperatureExponent(text);
   }

   /** The method is named after the subbasin that owns it. */
   public String getSubbasinName() {
      return getName();
   }

   /**
     * Generates ShortWave radiation time-series data.
     * @param project The run to generate data for.
     */
   @Override
   public void simulate(Project2 project) {
      // Walks every step strictly before the run end. For each step, a temperature is built from
      // the step maximum and a daily average, then radiation is computed from it and the step
      // minimum. Each result is accumulated and written to the step's slot, and the buffer is
      // refreshed once after the loop.
      TemperatureTimeSeriesMethod temperatureModel = this.getOwner().getTemperatureMethod();
      LocalDate lastDate = null;
      double cords = -3.4028234663852886E38;
      LocalDateTime finish = project.getEndTime().getLocalDateTime();
      for (TimeStep current = TimeStep.firstStep(project); current.getTime().isBefore(finish); current = current.next()) {
         double airTemperature;
         double minimum = temperatureModel.getMinimumTemperature(current);
         double maximum = temperatureModel.getMaximumTemperature(current);
         LocalDate nextDate = current.getDate().plusDays(1L);
         // The daily average is looked up only when the step's next date changes, then reused for
         // all later steps with the same next date.
         if (nextDate.equals(lastDate)) {
            airTemperature = cords;
         } else {
            airTemperature = temperatureModel.getDailyAverage(nextDate);
            cords = airTemperature;
            lastDate = nextDate;
         }
         // Uses the mean of the maximum and the daily average, e.g. 20 and 10 give 15. If one is
         // the missing marker, the other is used; if both are missing, the result is the missing
         // marker.
         double temperature = maximum == -3.4028234663852886E38 ? airTemperature : (airTemperature == -3.4028234663852886E38 ? maximum : 0.5 * (maximum + airTemperature));
         int month = current.getDate().getMonthValue();
         // Looked up by month, so every step in a given month uses that month's entry.
         double elevation = this.getTemperatureRange(month).getQuantity().value();
         ShortwaveCalculator calculator = this.getCalculator();
         calculator.setElevation(elevation);
         double radiation = calculator.attenuateOverInterval(current , temperature , minimum);
         this.accumulator.accumulate(current, radiation);
         this.getShortwaveSeries().setValueAfter(current , radiation);
      }
      this.accumulator.flush();
      this.getShortwaveSeries().refreshBuffer();
   }

   /**
     * Returns an empty set of gage types.
     */
   @Override
   public Set<MetGageType> getRequiredVariables() {
      return Collections.emptySet();
   }

   @Override
   public void onStep(TimeStep step) {
      super.onStep(step);
   }

   @Override
   public Collection getComponents() {
      return this.getRequiredVariables();
   }
}

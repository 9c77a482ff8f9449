package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.util.FileUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

class DailyMaxAccumulator {
   private final ShortwaveRadiationMethod model;
   private int count;
   private double maxValue;
   /** The day the values being gathered belong to; null before the first value. */
   private LocalDate day;

   DailyMaxAccumulator(ShortwaveRadiationMethod model) {
      this.model = model;
      this.reset();
   }

   private void reset() {
      this.count = 0;
      // Any defined value replaces this start value. The count, not this value, decides whether a
      // day had data.
      this.maxValue = -1.0E10;
   }

   private void accumulate(double value) {
      if (FileUtil.isDefinedValue(value)) {
         ++this.count;
         this.maxValue = Math.max(value , this.maxValue);
      }
   }

   /**
    * A day with no defined values stores the missing marker and warns with the owner name and the
    * day formatted as ddLLLyyyy. Either way, the state is reset for the next day.
    */
   /**
    * Gathers the value of a step; when the step starts another day, the gathered day's maximum
    * is stored first.
    */
   void accumulate(TimeStep step, double value) {
      LocalDate stepDay = step.getDate();
      if (this.day != null && !this.day.equals(stepDay)) {
         this.flushDay(this.day);
      }
      this.day = stepDay;
      this.accumulate(value);
   }

   /** Stores the maximum of the day still being gathered, if any. */
   void flush() {
      if (this.day != null) {
         this.flushDay(this.day);
         this.day = null;
      }
   }

   /** Drops what was gathered without storing it. */
   void clear() {
      this.day = null;
      this.reset();
   }

   private void flushDay(LocalDate day) {
      if (this.count > 0) {
         this.model.getMaxShortwaveSeries().setValueOnDate(day , this.maxValue);
      } else {
         this.model.getMaxShortwaveSeries().setValueOnDate(day , -3.4028234663852886E38);
         Object[] parameters = new Object[]{this.model.getOwner().getName() , day.format(DateTimeFormatter.ofPattern("ddLLLyyyy"))};
         this.model.report(25202, parameters, ErrorLevel.WARNING , ErrorDestination.DISPLAYLIST);
      }
      this.reset();
   }
}

package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.FileUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

class DailyMaxAccumulator {
   private final ShortwaveRadiationMethod model;
   private int count;
   private double maxValue;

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

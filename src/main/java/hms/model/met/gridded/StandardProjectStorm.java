/*
 * Precipitation method for a standard project storm defined by an index precipitation depth, a
 * storm area and an optional SWD distribution flag. Setters change a value only when it differs,
 * then refresh the method and tell each StandardProjectListener. readParameters feeds parsed lines
 * through these setters with notification switched off. validate checks the two values plus the
 * project time window's length and interval. createSeries and copyComputation build a
 * TransposedPrecipMethod per subbasin, returning null after reporting an error when that fails.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterDefinitions;
import hms.ParameterValue;
import hms.model.data.DataSource2;
import hms.model.data.DataStore;
import hms.model.data.DataContext;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandardProjectStorm extends PrecipMethod {
   private static final Logger logger = Logger.getLogger(StandardProjectStorm.class.getName());
   /**
    * Both values are built in this method's unit system; getStormDepth and getStormSize hand out
    * new ParameterValue objects built from them.
    */
   protected ParameterValue indexPrecipitation = new ParameterValue(ParameterDefinitions.INDEX_PRECIPITATION, this.getUnitSystem());
   protected ParameterValue stormSize = new ParameterValue(ParameterDefinitions.STORM_SIZE, this.getUnitSystem());
   protected boolean useSwdDistribution = false;

   StandardProjectStorm(MetModel owner) {
      super(owner);
   }

   StandardProjectStorm(StandardProjectStorm method, MetModel owner) {
      super(method, owner);
      this.indexPrecipitation = new ParameterValue(method.indexPrecipitation);
      this.stormSize = new ParameterValue(method.stormSize);
      this.useSwdDistribution = method.useSwdDistribution;
   }

   /**
    * Returns 0 when the depth is unchanged; otherwise returns the status from setValue and
    * propagates regardless of that status.
    */
   public synchronized int setIndexPrecipitation(HecDouble depth) {
      if (this.indexPrecipitation.getHecDouble().equals(depth)) {
         return 0;
      } else {
         int result = this.indexPrecipitation.setValue(depth);
         this.propagateIndexPrecipitation();
         return result;
      }
   }

   public synchronized int setIndexPrecipitationFromText(String text) {
      // The display text is compared case-insensitively; a differing string is parsed in the unit
      // system from the DataStore settings.
      if (this.indexPrecipitation.toString().compareToIgnoreCase(text) == 0) {
         return 0;
      } else {
         int units = DataStore.getSettings().getUnitSystem();
         int result = this.indexPrecipitation.parse(text, units);
         this.propagateIndexPrecipitation();
         return result;
      }
   }

   /**
    * Same contract as setIndexPrecipitation: 0 when unchanged, otherwise the setValue status after
    * listeners are told.
    */
   public synchronized int setStormSize(HecDouble area) {
      if (this.stormSize.getHecDouble().equals(area)) {
         return 0;
      } else {
         int status = this.stormSize.setValue(area);
         this.propagateStormSize();
         return status;
      }
   }

   public synchronized int setStormSizeFromText(String text) {
      if (this.stormSize.toString().compareToIgnoreCase(text) == 0) {
         return 0;
      } else {
         int units = DataStore.getSettings().getUnitSystem();
         int status = this.stormSize.parse(text, units);
         this.propagateStormSize();
         return status;
      }
   }

   /**
    * Listeners are told only when the flag actually flips.
    */
   public synchronized void setUseSwdDistribution(boolean use) {
      if (this.useSwdDistribution != use) {
         this.useSwdDistribution = use;
         this.propagateSwdFlag();
      }
   }

   @Override
   public synchronized void setInterval(int minutes) {
      // Both values take their precision from the interval before the base class applies it.
      this.indexPrecipitation.setPrecision(minutes);
      this.stormSize.setPrecision(minutes);
      super.setInterval(minutes);
   }

   // The card import's names for the index precipitation, the storm area and the SWD option.

   public int setIndexPrecip(String text) {
      return setIndexPrecipitationFromText(text);
   }

   public int setStormArea(HecDouble area) {
      return setStormSize(area);
   }

   public void setReduced(boolean use) {
      setUseSwdDistribution(use);
   }

   public synchronized ParameterValue getStormDepth() {
      return new ParameterValue(this.indexPrecipitation);
   }

   public synchronized ParameterValue getStormSize() {
      return new ParameterValue(this.stormSize);
   }

   public synchronized boolean isUseSwdDistribution() {
      return this.useSwdDistribution;
   }

   @Override
   public PrecipMethodType getMethodType() {
      return PrecipMethodType.STANDARD_PROJECT;
   }

   @Override
   public boolean isStormBased() {
      return true;
   }

   @Override
   public synchronized PrecipEvent createSeries(SubbasinMet handler) {
      try {
         return new TransposedPrecipMethod(this.getUnitSystem(), handler, this);
      } catch (Exception e) {
         Object[] args = new Object[]{handler.getName()};
         ErrorProcessor.notifyError(20701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return null;
      }
   }

   public void readParameters(List<ParsedLine> parameters) {
      // Notification is off for the whole read; the setters below still make their own propagation
      // calls.
      this.setNotifying(false);
      ParameterValue param = new ParameterValue();

      for (ParsedLine line : parameters) {
         if (!line.used) {
            if (line.key.compareToIgnoreCase("IndexPrecipitation") == 0) {
               // Lines already used by another reader are skipped, keys match case-insensitively,
               // and values are parsed with the same fixed unit argument.
               param.parse(line.value, 2);
               this.setIndexPrecipitation(param.getHecDouble());
               line.used = true;
            } else if (line.key.compareToIgnoreCase("StormSize") == 0) {
               param.parse(line.value, 2);
               this.setStormSize(param.getHecDouble());
               line.used = true;
            } else if (line.key.compareToIgnoreCase("UseSwdDistribution") == 0) {
               // Any value other than Yes, ignoring case, turns the SWD distribution off.
               this.setUseSwdDistribution(line.value.compareToIgnoreCase("Yes") == 0);
               line.used = true;
            } else if (line.key.compareToIgnoreCase("End") == 0) {
               // End is consumed but the loop keeps going, so later unused lines with these keys
               // are still read.
               line.used = true;
            }
         }
      }

      this.setNotifying(true);
   }

   public synchronized PrecipEvent copyComputation(PrecipEvent series, SubbasinMet handler) {
      try {
         // series must be a TransposedPrecipMethod; any other type throws ClassCastException,
         // which is caught here and reported like any other failure.
         return new TransposedPrecipMethod((TransposedPrecipMethod)series, handler, this);
      } catch (Exception e) {
         Object[] args = new Object[]{handler.getName()};
         ErrorProcessor.notifyError(20701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return null;
      }
   }

   @Override
   public PrecipEvent createComputedSeries(PrecipEvent series, SubbasinMet handler, DataContext dss) {
      return this.copyComputation(series, handler);
   }

   @Override
   public void attachDataSource(DataSource2 dss) {
   }

   @Override
   public int checkSubbasins(List<SubbasinMet> basins, String headers) {
      return super.checkSubbasins(basins, headers);
   }

   @Override
   public int validate(List<SubbasinMet> subbasins) {
      int errors = 0;
      // The index depth checks stop at the first failure, so at most one of these three errors is
      // added.
      if (!this.indexPrecipitation.isSet()) {
         this.addError(20703, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errors++;
      } else if (this.indexPrecipitation.getStatus() != 0) {
         this.addError(20704, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errors++;
      } else if (this.indexPrecipitation.getMetricValue().value() < 6.0 * 25.4) {
         // the storm needs an index depth of six inches at least, whatever the units shown
         this.addError(20707, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errors++;
      }

      // Storm size only needs to be set and have a zero status; no range is checked here.
      if (!this.stormSize.isSet()) {
         this.addError(20705, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errors++;
      } else if (this.stormSize.getStatus() != 0) {
         this.addError(20706, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errors++;
      }

      try {
         int interval = this.getProject().getTimeWindow().getInterval();
         HecTime duration = new HecTime(this.getProject().getTimeWindow().getEndTime());
         duration.subtract(this.getProject().getTimeWindow().getStartTime());
         // The window length is the end time minus the start time; duration.value() divided by 60
         // must reach 96, otherwise error 20702 reports the computed figure.
         int minutes = duration.value() / 60;
         if (minutes < 96) {
            Object[] args = new Object[]{Integer.toString(minutes)};
            this.addError(20702, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
         }

         // The interval must be one of the twelve listed values; for example, 2 or 45 fails with
         // error 20708.
         if (interval != 1
            && interval != 5
            && interval != 6
            && interval != 10
            && interval != 12
            && interval != 15
            && interval != 20
            && interval != 30
            && interval != 60
            && interval != 120
            && interval != 180
            && interval != 360) {
            this.addError(20708, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
         }
      } catch (NullPointerException e) {
         logger.log(Level.WARNING, e, e::getMessage);
      }

      // Base validation errors for the subbasins are added on top.
      return errors + super.validate(subbasins);
   }

   @Override
   public synchronized int writeParameters(PrintWriter stream) {
      stream.println();
      stream.println("Precip Method Parameters: Standard Project Storm");
      this.writeOutput(stream);
      stream.println("     Index Precipitation: " + this.indexPrecipitation.formatValue(2));
      stream.println("     Storm Size: " + this.stormSize.formatValue(2));
      // The SWD line is written only when the flag is on.
      if (this.useSwdDistribution) {
         stream.println("     Use SWD Distribution: Yes");
      }

      stream.println("End:");
      // Base parameters are written after the End: line, and the returned value comes from the
      // base writer.
      return super.writeParameters(stream);
   }

   private void propagateStormSize() {
      // Method state is refreshed before listeners run.
      this.updateAll();
      Iterator iterator = this.getListeners().iterator();
      // One copy of the area is shared by every listener call.
      ParameterValue area = new ParameterValue(this.stormSize);

      while (iterator.hasNext()) {
         try {
            // Listeners that are not StandardProjectListener fail the cast; each is logged and
            // skipped, so the rest still get notified.
            StandardProjectListener listener = (StandardProjectListener)iterator.next();
            listener.onStormSizeChanged(area);
         } catch (ClassCastException e) {
            logger.log(Level.WARNING, e, e::getMessage);
         }
      }
   }

   private void propagateIndexPrecipitation() {
      this.updateAll();
      Iterator iterator = this.getListeners().iterator();
      ParameterValue depth = new ParameterValue(this.indexPrecipitation);

      while (iterator.hasNext()) {
         try {
            StandardProjectListener listener = (StandardProjectListener)iterator.next();
            listener.onIndexPrecipitationChanged(depth);
         } catch (ClassCastException e) {
            logger.log(Level.WARNING, e, e::getMessage);
         }
      }
   }

   private void propagateSwdFlag() {
      this.updateAll();
      Iterator iterator = this.getListeners().iterator();

      while (iterator.hasNext()) {
         try {
            StandardProjectListener listener = (StandardProjectListener)iterator.next();
            // The current flag is read at each call, inside the loop.
            listener.onSwdChanged(this.useSwdDistribution);
         } catch (ClassCastException e) {
            logger.log(Level.WARNING, e, e::getMessage);
         }
      }
   }
}

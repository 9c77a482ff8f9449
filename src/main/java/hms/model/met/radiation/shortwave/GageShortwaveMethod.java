package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetDataSource;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
  * GageShortwaves calculate shortwave radiation values using time series data from another data source.
  */
public class GageShortwaveMethod
extends ShortwaveComponent implements MetDataSource {
   /**
     * Constructs an instance of this method using a
     * reference to a hydrological model.
     * @param owner The hydrological model that owns this method.
     */
   GageShortwaveMethod(MetModel owner) {
      super(owner);
   }

   /**
     * Constructs a gage shortwave method based on another instance of
     * this method and a new hydrological model.
     * @param source The other instance of this method to copy.
     * @param owner The hydrological model that owns this method.
     */
   GageShortwaveMethod(ShortwaveComponent source , MetModel owner) {
      super(source , owner);
   }

   @Override
   public ShortwaveType getType() {
      return ShortwaveType.GAGE_SHORTWAVE;
   }

   @Override
   public boolean isSupported() {
      return true;
   }

   @Override
   public ShortwaveRadiationMethod createComponent(MetComponent owner) {
      GageShortwaveRadiation model = new GageShortwaveRadiation(owner , this.getUnitSystem());
      // Each model is named after its owning component.
      model.setName(owner.getName());
      return model;
   }

   @Override
   public ShortwaveRadiationMethod copyComponent(ShortwaveRadiationMethod source , MetComponent owner) {
      // Throws ClassCastException unless the source is a GageShortwaveRadiation.
      GageShortwaveRadiation model = new GageShortwaveRadiation((GageShortwaveRadiation)source , owner);
      model.setName(owner.getName());
      return model;
   }

   @Override
   public final Set<MetComponentType2> getMetTypes() {
      return Collections.emptySet();
   }

   @Override
   public void computeAll(List<? extends MetComponent> subbasins , String aPart , Set<MetComponentType2> instructions) {
      Project2 project = this.getProject();
      HecTime updateTime = project.getExecutionTime();
      // Skips all work when a defined execution time is later than the latest dependent time of
      // every subbasin. Each subbasin is then checked alone, so only out-of-date ones are
      // simulated again.
      if (updateTime.isDefined() && updateTime.greaterThan(this.getDataTime(subbasins))) {
         return;
      }
      ArrayList<MetComponent> copy = new ArrayList<MetComponent>();
      for (MetComponent subbasin : subbasins) {
         copy.clear();
         copy.add(subbasin);
         if (updateTime.isDefined() && updateTime.greaterThan(this.getDataTime(copy))) continue;
         // Each subbasin's shortwave method must be gage-based; otherwise this cast throws.
         GageShortwaveRadiation model = (GageShortwaveRadiation)subbasin.getShortwaveRadiation();
         model.simulate(project);
         // Lets other threads run between subbasins during a long update.
         Thread.yield();
      }
   }

   @Override
   public double getValueFor(Element2 element , TimeStep step) {
      // An unknown basin gives NaN here, unlike getRequiredValue, which fails.
      String name = element.getBasin().getName();
      ShortwaveRadiationMethod model = this.lookupComponent(name);
      if (model != null) {
         return model.getShortwaveAt(step);
      }
      return Double.NaN;
   }

   @Override
   public double getAltValueFor(Element2 element , TimeStep step) {
      // Returns the daily maximum, not the interval value. An unknown basin is reported and then
      // ends the run.
      String name = element.getBasin().getName();
      ShortwaveRadiationMethod model = this.lookupComponent(name);
      if (model != null) {
         return model.getMaxShortwaveAt(step);
      }
      Object[] parameters = new Object[]{name};
      this.report(25105, parameters, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException2();
   }

   @Override
   public double[] getValuesFor(Element2[] points , TimeStep step) {
      double[] result = new double[points.length];
      // Every slot is either overwritten or the loop throws, so no NaN is ever returned.
      Arrays.fill(result , Double.NaN);
      int i = 0;
      while (i < points.length) {
         result[i] = this.getAltValueFor(points[i] , step);
         ++i;
      }
      return result;
   }

   /**
    * No dependencies of its own; each model adds its gage in addDependencies.
    */
   @Override
   public void setDependencies(DataSource2 bundle) {
   }

   @Override
   public void setCount(int seed) {
   }

   /**
     * Assigns values to specific properties contained in ParsedLine collection for this GageShortwaveMethod object.
     * @param lines A collection of ParsedLine objects obtained from a file.
     * @see ParsedLine
     */
   @Override
   public void readParametersSection(List<ParsedLine> lines) {
      // Read-only is lifted only while parsing. Blank keys are consumed, End stops reading, the
      // hyphenated method markers are consumed, and other keys are left for other readers.
      this.setReadOnly(false);
      this.readBaseProperties(lines);
      Iterator<ParsedLine> iterator = lines.iterator();
      while (iterator.hasNext()) {
         ParsedLine line = iterator.next();
         if (line.used) continue;
         if (line.key == null || line.key.length() < 1) {
            line.used = true;
            continue;
         }
         if (line.key.equalsIgnoreCase("End")) {
            line.used = true;
            break;
         }
         if (line.key.equalsIgnoreCase("Short-WaveMethod")) {
            line.used = true;
            continue;
         }
         if (!line.key.equalsIgnoreCase("EndShort-WaveMethod")) continue;
         line.used = true;
      }
      this.setReadOnly(true);
   }

   /**
     * Saves properties of this GageShortwaveMethod object to a file.
     * @param writer PrintWriter is used to write to a file.
     * @return Always zero.
     */
   @Override
   public int writeProperties(PrintWriter writer) {
      super.writeProperties(writer);
      // Matches the End key that stops readProperties.
      writer.println("End:");
      return 0;
   }

   @Override
   public GageType getData() {
      return GageType.RADIATION;
   }
}

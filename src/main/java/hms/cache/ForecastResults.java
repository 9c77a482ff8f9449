/*
 * Stores the element-state results of one forecast, optionally for one variant, in an XML results
 * file named after both. The constructor turns a null variant into an empty string and loads the
 * existing file. Element states are created through the inherited createElement, tagged with the
 * forecast name and the forecast's path name for the variant. save records the forecast's
 * execution time and its current-to-end time window, then writes all elements, clearing the dirty
 * flag only when the write succeeds. A refresh writes the file at once.
 */
package hms.cache;

import hms.model.basin.BasinElement2;
import hms.model.blend.Forecast;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.FileUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ForecastResults extends ElementStateStore {
   /**
    * The forecast these results belong to.
    */
   private Forecast forecast;
   private String variant;

   public ForecastResults(Forecast forecastModel, String variant) {
      super(forecastModel);
      forecast = forecastModel;
      this.variant = variant;
      // buildPath calls length on the variant, so null must become empty here; an empty variant
      // also drops the suffix from the file name.
      if (this.variant == null) {
         this.variant = "";
      }
      load();
   }

   @Override
   protected SimulationResult createState(BasinElement2 element) {
      return createElement(getForecastName(), element, getVariantName());
   }

   @Override
   protected SimulationResult createElement(ElementType type, String elementName) {
      return createElement(getForecastName(), type, elementName, getVariantName());
   }

   private Forecast getForecast() {
      return forecast;
   }

   private String getForecastName() {
      return getForecast().getName();
   }

   private String getVariantName() {
      return getForecast().buildPathName(variant);
   }

   private String getVariant() {
      return variant;
   }

   /**
    * For example, forecast "Storm" with variant "A" gives "FOR_Storm_A", and with an empty variant
    * "FOR_Storm"; this is then passed to buildSafeFileName with ".results", and fullPath joins the
    * results directory.
    */
   public static String buildPath(String forecastName, String variantName, boolean fullPath) {
      String path = "FOR_" + forecastName;

      if (variantName.length() > 0) {
         path = path.concat("_" + variantName);
      }
      path = FileUtil.buildSafeFileName(path, ".results");

      if (fullPath) {
         path = FileUtil.joinPath(DataUtil.getResultsDir(), path);
      }
      return path;
   }

   @Override
   public String getFileName() {
      return buildPath(getForecastName(), getVariant(), false);
   }

   @Override
   public void writeResults() {
      save();
   }

   @Override
   public void save() {
      Element root = new Element("ForecastResults");
      Document doc = new Document(root);

      // Write out the name of the forecast this result is for.

      Element e = new Element("ForecastName");
      e.addContent(getForecastName());
      root.addContent(e);

      final Forecast forecast = getForecast();

      // The store's times are set from the forecast before writing, so the file reflects the
      // forecast's state at save time. Only the execution time is converted to UTC; the start and
      // end times are written from the forecast as they are.
      setExecutionTime(forecast.getLastExecution());
      setStartTime(forecast.getCurrentTime());
      setEndTime(forecast.getEndTime());

      Element timeElem = new Element("ExecutionTime");
      String timeString = FileUtil.toUtcTime(getExecutionTime()).dateAndTime(4);

      timeElem.addContent(timeString);
      root.addContent(timeElem);

      Element windowElem = new Element("StartTime");
      timeString = forecast.getCurrentTime().toString(4);

      windowElem.addContent(timeString);
      root.addContent(windowElem);
      windowElem = new Element("EndTime");
      timeString = forecast.getEndTime().toString(4);

      windowElem.addContent(timeString);
      root.addContent(windowElem);

      // Now write all the elements.

      writeElements(root);

      String fileName = getFileName();
      String fileNamePath = FileUtil.joinPath(DataUtil.getResultsDir(), fileName);

      Writer writer = null;

      try {
         writer = new FileWriter(fileNamePath);
         XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

         outputter.output(doc, writer);

         // A failed write is logged and leaves the store dirty; a failure while closing the writer
         // is ignored.
         setDirty(false);
      } catch (IOException ex) {
         Logger.getLogger(ForecastResults.class.getName()).log(Level.SEVERE,
               "Unable to write results file " + fileNamePath, ex);
      } finally {
         if (writer != null) {
            try {
               writer.close();
            } catch (IOException ex) {
               // ignore
            }
         }
      }
   }

   @Override
   protected String getFilePrefix() {
      return getForecastName();
   }

   @Override
   protected ComputeType getRunType() {
      return ComputeType.FORECAST;
   }

   /** A complete refresh is written to the results file. */
   @Override
   public void onRefreshed() {
      writeResults();
   }
}

/*
 * Evapotranspiration method that interpolates ET gage data and hands the per-element work to a
 * delegate chosen in prepare: an InterpolatedEvapMethod over the crop grid snapshot when the
 * subbasins have griddable points, and a TimeLimitedMethod otherwise. createMet and copyMet give
 * each subbasin a MethodWrapper, and prepare switches every wrapper into the same mode. The
 * interpolation settings decide in prepare whether the data is ready, and loadFromSource runs the
 * interpolation only while it is not. loadFromSource, computeEt, and getGridInfo when the settings
 * have no grid info all reach the delegate without a null check, so prepare has to run before
 * them.
 */
package hms.model.met.evap;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.SeriesKind;
import hms.model.data.gage.GageType;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.met.interpolation.MetInterpolation;
import hms.model.met.interpolation.MetStationData;
import hms.model.met.interpolation.ValueListener;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class InterpolatedEtMethod extends EvapMethodBase implements MetInterpolation
{
   /**
    * Interpolation settings for ET gages; they are copied from the source only when the source is
    * another InterpolatedEtMethod.
    */
   private final InterpolationSettings gageController;
   /**
    * Its window is set at construction and set again from the model's DSS path in prepare;
    * getDataSet returns its snapshot.
    */
   private final CropGrid dataSource;
   /**
    * Null until prepare calls createDelegate; getMetTypes, setPeriod and validateBasins check for
    * null, and the other users do not.
    */
   private EvapMethodBase baseMethod;
   /**
    * Set by prepare from the settings' readiness check; hasAllRecords needs it to be true, and
    * loadFromSource interpolates while it is false.
    */
   private boolean initialized;
   
   public InterpolatedEtMethod(MetModel model)
   {
      super(model);
      gageController = new InterpolationSettings(GageType.ET_GAGE);
      DataSourceFactory factory = DataSourceFactory.create(model.getDssPath(), getDssPath());
      dataSource = createCropGrid(factory);
   }
   
   private static CropGrid createCropGrid(DataSourceFactory factory)
   {
      CropGrid output = CropGrid.create("INTERPOLATED_Evapotranspiration", DataType.EVAPOTRANSPIRATION);
      output.setWindow(factory);
      return output;
   }
   
   @Override
   public Set<MetComponentType2> getMetTypes()
   {
      // Empty until a delegate exists, and after that whatever the delegate needs.
      if (baseMethod != null)
         return baseMethod.getMetTypes();
      return Collections.emptySet();
   }

   InterpolatedEtMethod(EvapMethodBase copy, MetModel model)
   {
      super(copy, model);
      if (copy instanceof InterpolatedEtMethod)
         gageController = new InterpolationSettings(((InterpolatedEtMethod)copy).gageController);
      else gageController = new InterpolationSettings(GageType.ET_GAGE);
      DataSourceFactory factory = DataSourceFactory.create(model.getDssPath(), getDssPath());
      dataSource = createCropGrid(factory);
   }
   
   @Override
   public void addSeriesDefinitions(DataSource2 mapping)
   {
      // Adds one ET gage reference for each configured gage series, and nothing when there is no
      // config.
      if (gageController.getConfig() != null)
         gageController.getConfig().getGageData().forEach(d -> mapping.addItem(new GageReference(mapping, d.getSeriesName(), GageType.ET_GAGE)));
   }
   
   @Override
   public synchronized void setPeriod(int value)
   {
      // The delegate, if any, gets the period before the base class records it.
      if (baseMethod != null)
         baseMethod.setPeriod(value);
      super.setPeriod(value);
   }

   @Override
   public boolean supportsDirectEt()
   {
      return false;
   }

   @Override
   public EtType getMethod()
   {
      return EtType.INTERPOLATED_ET;
   }

   @Override
   public void readProperties(List<ParsedLine> lines)
   {
      // Reads the base properties, parses the station data and stamps it with this method's
      // modified time, then marks every unused End line, in any case, as used; unlike the other
      // readers it does not stop at the first.
      readBaseProperties(lines);
      MetStationData spec = MetStationData.parse3(lines);
      addSpec(spec);
      spec.setLastModified(getModifiedTime());

      for(ParsedLine p : lines)
         if (!p.used && p.key.equalsIgnoreCase("End"))
         {
            p.used = true;
         }
   }

   @Override
   public int writeSummary(PrintWriter out)
   {
      out.println();
      out.println("Evapotranspiration Method Parameters: " + getMethod().toString());
      writeParameters(out);
      // Returns the error count from printing the station settings, not the result of the base
      // summary.
      int errorCount = getSpec().printSettings(out);
      out.println("End:");
      super.writeSummary(out);
      return errorCount;
   }

   @Override
   public EtMethod createMet(SubbasinMet owner)
   {
     final EtMethod output = new MethodWrapper(getUnitSystem(), owner);
     // New wrappers get this method's modified time.
     output.setTime(getModifiedTime());
     return output;
   }
   
   @Override
   public EtMethod copyMet(EtMethod sourceMet, SubbasinMet owner)
   {
      return new MethodWrapper(sourceMet, owner);
   }

   @Override
   public boolean hasAllRecords(Project2 spec, List<MetComponent2> list)
   {
      // Records count as complete only when the base check passes and prepare found the
      // interpolation ready.
      return super.hasAllRecords(spec, list) && initialized;
   }

   @Override
   public void loadFromSource(List<? extends MetComponent> children, String partD)
   {
      // Uses the same early return on execution time as HargreavesMethod, then interpolates if not
      // yet ready and passes the children to the delegate unless consumeNotePending returns true.
      HecTime maxForecast = getProject().getExecutionTime();
      if (maxForecast.isDefined() && maxForecast.greaterThan(getLatestTime(children)))
         return;
      if (!initialized)
         gageController.interpolate(getProject());
      if (!getProject().consumeNotePending())
         baseMethod.loadFromSource(children, partD);
   }

   @Override
   public GridInfo getGridInfo()
   {
      // Prefers the interpolation's grid info and falls back to the delegate's.
      GridInfo info = gageController.getGridInfo();
      if (info == null)
         info = baseMethod.getGridInfo();
      return info;
   }

   @Override
   protected double computeEt(Element2 element, TimeStep time)
   {
      return baseMethod.computeEt(element, time);
   }

   @Override
   public InterpolationSettings getSource()
   {
      return gageController;
   }

   @Override
   public void addSpec(MetStationData spec)
   {
      MetInterpolation.super.addSpec(spec);
   }

   @Override
   public MetStationData getSpec()
   {
      return MetInterpolation.super.getSpec();
   }

   @Override
   public int validateBasins(List<BasinElement2> basins)
   {
      // The settings' step count for the project, plus the delegate's basin errors when a delegate
      // exists.
      int errorCount = gageController.countSteps(getProject());
      if (baseMethod != null)
         errorCount += baseMethod.validateBasins(basins);
      return errorCount;
   }

   @Override
   public GageType getDataSource()
   {
      return GageType.ET_GAGE;
   }

   @Override
   public SeriesKind getVariable()
   {
      return SeriesKind.REFERENCE_ET;
   }

   public TimeStamp getDataSet()
   {
      return dataSource.getSnapshot();
   }

   /**
    * The order matters: the delegate must exist and every subbasin's wrapper must be switched
    * before the readiness check builds value sources from the subbasins' ET methods. When the data
    * is not ready, the modified time moves to the station data's last-modified time.
    */
   @Override
   public void prepare(List<SubbasinMet> basins)
   {
      boolean gridFlag = MetInterpolation.hasGriddablePoints(basins);
      dataSource.setWindowFromCode(getModel().getDssPath());
      createDelegate(gridFlag);
      setElementFlags(basins, gridFlag);

      initialized = gageController.isReady(basins, getModel(), getDssPath(), getProject(), createSource(basins, e -> (ValueListener)e.getEvapotranspiration()));
      if (!initialized)
      {
         HecTime changed = new HecTime(getSpec().getLastModified());
         this.setModifiedTime(changed);
      }
   }

   /**
    * Every subbasin must already hold a MethodWrapper; any other ET method throws
    * IllegalStateException, which stops the loop with the earlier wrappers already switched.
    */
   private void setElementFlags(List<SubbasinMet> basins, boolean gridFlag)
   {
      for (SubbasinMet le : basins)
      {
         EtMethod ep = le.getEvapotranspiration();
         if (ep instanceof MethodWrapper)
            ((MethodWrapper)ep).useInterpolation(gridFlag);
         else
            throw new IllegalStateException("ElementEvapotranspiration in InterpolatedEvapotranspirationController type " + ep.getClass().getName() + " is not InterpolatedEvapotranspiration");
      }
   }

   private void createDelegate(boolean gridFlag)
   {
      if (gridFlag)
         baseMethod = new InterpolatedEvapMethod(getModel(), getDataSet());
      else baseMethod = new TimeLimitedMethod(getModel());
      // The delegate inherits this method's modified time.
      baseMethod.setModifiedTime(getModifiedTime());
   }
   
   /**
    * Only clears the interpolated values; the delegate and the initialized flag stay as they are.
    */
   @Override
   public void reset()
   {
      if (gageController != null)
         gageController.clearValues();
   }
}

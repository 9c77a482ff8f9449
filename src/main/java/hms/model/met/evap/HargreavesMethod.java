/*
 * Model-level Hargreaves method: it declares air temperature and shortwave radiation as its inputs
 * and creates or copies a HargreavesEt for each subbasin. Values come either per element through
 * computeEt or from loadFromSource, which has each subbasin's HargreavesEt fill its whole series.
 * Both paths call HargreavesEquation with the subbasin's coefficient, or with 0.0135 when it has
 * none.
 */
package hms.model.met.evap;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.met.MetParameters;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HargreavesMethod extends EvapMethodBase
{
   HargreavesMethod(MetModel model)
   {
      super(model);
   }
   
   HargreavesMethod(HargreavesMethod copy, MetModel model)
   {
      super(copy, model);
   }

   @Override
   public EtType getMethod()
   {
      return EtType.HARGREAVES;
   }
   
   @Override
   public boolean supportsDirectEt()
   {
      return true;
   }
   
   @Override
   public int validateInputs(List<SubbasinMet> basins)
   {
      return super.validateInputs(basins);
   }

   @Override
   public boolean isPointBased()
   {
      return true;
   }

   @Override
   public boolean isSimulated()
   {
      return true;
   }

   @Override
   public final Set<MetComponentType2> getMetTypes()
   {
      Set<MetComponentType2> output = new HashSet<>();
      output.add(MetComponentType2.AIR_TEMPERATURE);
      output.add(MetComponentType2.SHORTWAVE_RADIATION);
      return output;
   }

   /**
    * Returns at once when a defined execution time is later than the latest time of all the
    * children. Otherwise each SubbasinMet child whose own latest time is not before that execution
    * time, or every subbasin when it is undefined, has its HargreavesEt fill the whole project
    * series. Other children are skipped, and the cast throws if a subbasin's ET method is not a
    * HargreavesEt.
    */
   @Override
   public void loadFromSource(List<? extends MetComponent> children, String partD)
   {
      Project2 spec = getProject();
      HecTime maxForecast = spec.getExecutionTime();
      if (maxForecast.isDefined() && maxForecast.greaterThan(getLatestTime(children)))
         return;

      List<MetComponent> forecastable = new ArrayList<>();
      for(MetComponent item : children)
      {
         if (!(item instanceof SubbasinMet))
            continue;

         SubbasinMet sub = (SubbasinMet)item;

         // The one-item list is reused so that getLatestTime can be asked about each child on its
         // own.
         forecastable.clear();
         forecastable.add(item);
         if (maxForecast.isDefined())
         {
            if (maxForecast.greaterThan(getLatestTime(forecastable)))
               continue;
         }

         ((HargreavesEt)sub.getEvapotranspiration()).onProjectChanged(spec);
      }
      Thread.yield();
   }

   @Override
   protected double computeEt(Element2 element, TimeStep time)
   {
      // The element's temperature range fills the temperature slot and its shortwave value the
      // latitude slot; the coefficient comes from the HargreavesEt found by the subbasin's name.
      MetModel model = getModel();
      MetParameters params = new MetParameters();
      params.setModel(time);
      params.setMeanTemperature(model.getTemperatureRange(element, time));
      params.setLatitude(model.shortwaveValue(element, time));

      HargreavesEt et = (HargreavesEt)findMetByName(element.getBasin().getSubbasinName());
      double coef = 0.0135;
      ParameterValue r = et.getCoefficientRecord();
      if (r.hasValue())
         coef = r.getCurrentValue().value();
      return HargreavesEquation.computeEt(params, coef);
   }

   @Override
   public void readProperties(List<ParsedLine> lines)
   {
      // Notifications stay off while the base properties are read; the scan stops at the first
      // unused line whose key is exactly end, matched with case.
      setNotificationsEnabled(false);
      super.readBaseProperties(lines);
      for(ParsedLine p : lines)
      {
         if (p.used)
            continue;
         else if (p.key.equals("end"))
         {
            p.used = true;
            break;
         }
      }
      setNotificationsEnabled(true);
   }

   @Override
   public int writeSummary(PrintWriter out)
   {
      out.println();
      out.println("Evapotranspiration Method Parameters: " + getMethod().toString());
      writeParameters(out);
      out.println("End:");
      return super.writeSummary(out);
   }

   @Override
   public synchronized EtMethod createMet(SubbasinMet owner)
   {
      return new HargreavesEt(getUnitSystem(), owner);
   }
   
   @Override
   public synchronized EtMethod copyMet(EtMethod sourceMet, SubbasinMet owner)
   {
      EtMethod output = new HargreavesEt((HargreavesEt)sourceMet, owner);
      // The copy's time step is set from the owner's sort order.
      output.setTimeStep(owner.getSortOrder());
      return output;
   }

   @Override
   public void addSeriesDefinitions(DataSource2 mapping)
   {
      
   }
}

/*
 * Runs the Priestley-Taylor evapotranspiration method for a meteorologic model. It requires air
 * temperature and shortwave radiation, and gives each subbasin station a MetDrynessRecord.
 * computeEt reads both inputs for an element from the model and takes the dryness coefficient from
 * the station record named after the element's basin. It then calls
 * PriestleyTaylorCalc.priestleyTaylorEt directly. loadFromSource has each station record rebuild
 * its series for the project unless the station's data is older than the execution time.
 * evaluateBasins pushes each step's value into the cells of gridded subbasins.
 */
package hms.model.met.evap;

import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinRunner;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class to control the generation of ET series from the Priestley-Taylor 
 * calculation and its look-up criteria.
 * 
 *
 */

public class PriestleyTaylorMethod extends EvapMethodBase {


    PriestleyTaylorMethod(MetModel metModel)
    {
      super(metModel);
    }

    PriestleyTaylorMethod(PriestleyTaylorMethod other, MetModel metModel)
    {
      super(other, metModel);
    }

    @Override
    public EtType getMethod()
    {
      return EtType.PRIESTLEY_TAYLOR;
    }

    @Override
    public boolean usesTemperature()
    {
      return true;
    }

    @Override
    public int validateInputs(List<SubbasinMet> stations)
    {
      return super.validateInputs(stations);
    }

    @Override
    public boolean supportsDaily()
    {
      return true;
    }

    @Override
    public boolean usesSolar()
    {
      return true;
    }

    @Override
    public final Set<MetComponentType2> getMetTypes()
    {
        final Set<MetComponentType2> required = new HashSet<>();
        required.add(MetComponentType2.AIR_TEMPERATURE);
        required.add(MetComponentType2.SHORTWAVE_RADIATION);
        return required;
    }

    @Override
    public synchronized EtMethod createMet(SubbasinMet station)
    {
      return new MetDrynessRecord(getUnitSystem(), station);
    }

    @Override
    public synchronized EtMethod copyMet(EtMethod other, SubbasinMet station)
    {
      final EtMethod copy = new MetDrynessRecord((MetDrynessRecord)other, station);
      copy.setName(station.getName());
      return copy;
    }

    @Override
    public void loadFromSource(List<? extends MetComponent> stations, String path)
    {
      final Project2 project = getProject();
      final HecTime last = project.getExecutionTime();
      // Returns without reloading when the project's execution time is defined and later than the
      // latest time of all stations together.
      if (last.isDefined() &&
             last.greaterThan(getLatestTime(stations))) {
          return;
      }

      final List<MetComponent> temp = new ArrayList<>();
      for (MetComponent mc : stations) {
          if (mc instanceof SubbasinMet station) {
              temp.clear();
              // A single-station list lets each station be checked against the execution time on
              // its own.
              temp.add(mc);
              if (last.isDefined() &&
                      (last.greaterThan(getLatestTime(temp)))) {
                  continue;
              }
              // Assumes the station's evapotranspiration component is a MetDrynessRecord;
              // onProjectChanged then fills its whole series.
              final MetDrynessRecord evap = (MetDrynessRecord)station.getEvapotranspiration();
              evap.onProjectChanged(project);
          }
      }
      Thread.yield();
    }

    @Override
    protected double computeEt(Element2 element, TimeStep t)
    {
      final MetModel m = getModel();
      final double temperature = m.temperatureValue(element, t);
      final double solar = m.shortwaveValue(element, t);
      // The step length is converted to seconds, the unit priestleyTaylorEt expects.
      final double dt  = 60.0 * t.getIntervalMinutes();
      // The record is found by the basin's name. Its coefficient is read on every call, so an edit
      // takes effect on the next step.
      final double coeff = ((MetDrynessRecord)findMetByName(element.getBasin().getName())).getDrynessCoefficient().getValue().value();
      // priestleyTaylorEt returns 0 below 0 °C. When either input carries its undefined marker, it
      // returns that marker unchanged.
      return PriestleyTaylorCalc.priestleyTaylorEt(temperature, solar, coeff, dt);
    }

    @Override
    public void attachData(DataSource2 data)
    {

    }

    @Override
    public void readProperties(List<ParsedLine> lines)
    {
      setNotifyEnabled(false);
      super.readBaseProperties(lines);
      // Unlike the Hamon reader, this one does not stop at "End". Every unused line with a null or
      // empty key, or a key of "End" in any case, is marked used.
      for (final Iterator<ParsedLine> it = lines.iterator(); it.hasNext();) {
          final ParsedLine line = it.next();
          if (line.used )
              continue;
          if ((line.key == null) || (line.key.length() < 1))
              line.used = true;
          else if (line.key.equalsIgnoreCase("End"))
              line.used = true;
      }
      setNotifyEnabled(true);
    }

    @Override
    public int writeSummary(PrintWriter writer)
    {
      writer.println();
      writer.println("Evapotranspiration Method Parameters: " + getMethod().toString());
      writeParameters(writer);
      writer.println("End:");
      return super.writeSummary(writer);
    }

    @Override
    public int evaluateBasins(List<Subbasin> list, TimeStep t)
    {
      for (final Iterator<Subbasin> it = list.iterator(); it.hasNext();) {
          final Subbasin sub = it.next();
          // Only gridded subbasins are handled; the rest get their values elsewhere.
          if (!sub.isGridded())
              continue;
          final SubbasinRunner run = sub.getGridCells();
          final MetDrynessRecord evap = (MetDrynessRecord)sub.getSubbasinMet().getEvapotranspiration();
          final int error = evap.applyToBasin(run, t);
          // The first nonzero error ends the loop, so later subbasins are not updated for this
          // step.
          if (error != 0)
              return error;
      }

      return 0;
    }

}

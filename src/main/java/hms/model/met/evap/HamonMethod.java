/*
 * Runs the Hamon evapotranspiration method for a meteorologic model. It declares air temperature
 * as its only required input, supports daily steps, and gives each subbasin station a HamonEt
 * record. For each element and time step, computeEt builds a MetParameters from the step and the
 * model's temperature. It takes the coefficient from the station record named after the element's
 * basin, finds coordinates, and hands these to HamonEquation.hourlyEt. loadFromSource asks each
 * station's HamonEt to recompute for the project, skipping stations whose data is older than the
 * project's execution time.
 */
package hms.model.met.evap;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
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

public class HamonMethod extends EvapMethodBase
{

    HamonMethod(MetModel metModel)
    {
      super(metModel);
    }

    HamonMethod(HamonMethod other, MetModel metModel)
    {
      super(other, metModel);
    }

    @Override
    public EtType getMethod()
    {
      return EtType.HAMON;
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
    public final Set<MetComponentType2> getMetTypes()
    {
        final Set<MetComponentType2> required = new HashSet<>();
        required.add(MetComponentType2.AIR_TEMPERATURE);
        return required;
    }

    @Override
    public void loadFromSource(List<? extends MetComponent> stations, String path)
    {
      final Project2 project = getProject();
      HecTime last = project.getExecutionTime();
      // Returns without reloading when the project's execution time is defined and greater than
      // the latest time getLatestTime gives for all stations together.
      if (last.isDefined()  &&
              last.greaterThan(getLatestTime(stations))) {
          return;
      }

      // A one-element list is reused so that getLatestTime can be asked about a single station at
      // a time.
      final List<MetComponent> temp = new ArrayList<>();
      for (MetComponent mc : stations) {
          if (mc instanceof SubbasinMet station) {
              temp.clear();
              temp.add(mc);
              if (last.isDefined() &&
                      (last.greaterThan(getLatestTime(temp)))) {
                  continue;
              }
              // Assumes the station's evapotranspiration component is a HamonEt; any other type
              // fails with ClassCastException here.
              final HamonEt hamon = (HamonEt)station.getEvapotranspiration();
              hamon.onProjectChanged(project);
          }
      }
      Thread.yield();
    }

    @Override
    protected double computeEt(Element2 element, TimeStep t)
    {
      final MetModel m = getModel();
      final MetParameters p = new MetParameters();

      p.setModel(t);
      // The value from temperatureRange is stored as the mean temperature, which hourlyEt reads.
      // hourlyEt returns NaN for an undefined value and 0 at or below 0 °C.
      p.setMeanTemperature(m.temperatureRange(element, t));

      double dailyEt;
      // The station record is found by the name of the element's basin, not by the element's own
      // name.
      ParameterValue coeff = ((HamonEt)findMetByName(element.getBasin().getName())).getCoefficientValue();
      if (coeff.isDefined()) {
          dailyEt = coeff.getValue().value();
      }
      else {
          // An undefined coefficient falls back to 0.1651, the same default that
          // HamonRequest.getValue returns.
          dailyEt = 0.1651;
      }

      double lat, lon;
      // Coordinates come from the element itself only when it reports a valid position. Otherwise
      // they come from the basin of the met component that shares the basin's name.
      if (element.isPositionValid()) {
          lat = element.getLabelY();
          lon = element.getFromCanvasY();
      }
      else {
          MetComponent met = m.getComponent(element.getBasin().getName());
          // With no such component there are no coordinates, so error 24109 is reported and
          // ModelException2 ends the computation.
          if (met == null) {
              reportError(24109, new Object[] {element.getBasin().toString()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
              throw new ModelException2();
          }
          BasinElement2 basin = met.getBasin();
          lat = basin.getLatitude().getDegrees();
          lon = basin.getLongitude().getDegrees();
      }

      return HamonEquation.hourlyEt(p, dailyEt, lat, lon);
    }

    @Override
    public void attachData(DataSource2 data)
    {

    }

    @Override
    public void readProperties(List<ParsedLine> lines)
    {
      // Notifications stay off while the base properties are read, so setters called during
      // parsing do not fire listeners.
      setNotifyEnabled(false);
      super.readBaseProperties(lines);
      // Only the first unused line whose key is exactly "end" is consumed. The match is
      // case-sensitive, and later lines are left for other readers.
      for (ParsedLine line : lines) {
          if (!line.used && line.key.equals("end")) {
              line.used = true;
              break;
          }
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
      // The header, the parameters and the "End:" line are written before the base summary, and
      // the base summary's return value is passed on.
      return super.writeSummary(writer);
    }

    @Override
    public synchronized EtMethod createMet(SubbasinMet station)
    {
      return new HamonEt(getUnitSystem(), station);
    }

    @Override
    public synchronized EtMethod copyMet(EtMethod other, SubbasinMet station)
    {
      // The copy takes the station's name rather than the source record's name.
      final EtMethod copy = new HamonEt((HamonEt)other, station);
      copy.setName(station.getName());
      return copy;
    }

}

package hms.model.met.evap;

import hec.heclib.util.HecTime;

import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;

/**
 * A specified ET method that only loads data for subbasins whose time window
 * the project start time has not passed.
 */
class TimeLimitedMethod extends SpecifiedEtMethod {
  public TimeLimitedMethod( MetModel model ) {
    super(model);
  }

  @Override
  public void loadFromSource(List<? extends MetComponent> mets, String zone) {
    // Skips the whole load when the project starts after the earliest time window of the given
    // components, so no subbasin is loaded in that case.
    Project2 project = getProject();
    HecTime modelStart = project.getStartTime();
    if (modelStart.isDefined()) {
      HecTime minimumStart = getLatestTime(mets);
      if (modelStart.greaterThan(minimumStart)) {
        return;
      }
    }
    List<MetComponent> items = new ArrayList<>();
    for (MetComponent met : mets) {
      if (met instanceof SubbasinMet) {
        items.clear();
        items.add(met);

        // Each subbasin is checked again on its own window, so one subbasin whose window has
        // passed is skipped without stopping the rest.
        if (modelStart.isDefined()) {
          HecTime earliest = getLatestTime(items);
          if (modelStart.greaterThan(earliest)) {
            continue;
          }
        }

        // Assumes every subbasin's ET is a MethodWrapper around a SpecifiedEt; any other type
        // throws ClassCastException here.
        SpecifiedEt state =
                (SpecifiedEt)((MethodWrapper)((SubbasinMet)met).getEvapotranspiration()).getWrapped();
        state.onProjectChanged(project);

        Thread.yield();
      }
    }
  }
}

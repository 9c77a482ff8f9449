package hms.model.met.evap;

import hec.heclib.util.HecTime;

import hms.geo.lookup.LookupConverter;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.GridSnapshot;
import hms.model.data.grid.TimeStamp;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;

/**
 * InterpolatedEvapMethod provides evapotranspiration depths that are created by
 * interpolating a raster source of ET depths over each HMS polygon.
 */
public class InterpolatedEvapMethod extends EtMethod2 {
  /**
   * Fetched grids are cached in grid and reused only while the step's start and end match exactly.
   */
  private final TimeStamp dataStore;
  private GridSnapshot grid;
  private final LookupConverter interpolator = new LookupConverter();
  /**
   * Cell indices per element, keyed by the element itself; entries are never evicted and are not
   * cleared by reset.
   */
  private final Map<Element2, int[]> cellIndexCache = new HashMap<>();

  public InterpolatedEvapMethod( MetModel model, TimeStamp stamp ) {
    super(model);
    dataStore = stamp;
  }

  @Override public boolean isComplete() {
    return true;
  }

  @Override public void configure( DataSource2 configuration ) {

  }

  @Override public void reset() {
    super.reset();
    interpolator.release();
  }

  @Override public boolean isDirect() {
    return false;
  }

  @Override public EtType getMethod() {
    return EtType.INTERPOLATED_ET;
  }

  @Override public void readProperties( List<ParsedLine> lines ) {

  }

  @Override public EtMethod createMet( SubbasinMet met ) {
    return null;
  }

  @Override public EtMethod copyMet( EtMethod oldMethod, SubbasinMet met ) {
    return null;
  }

  @Override public void loadFromSource( List<? extends MetComponent> mets, String zone ) {
    Project2 project = getProject();
    HecTime modelStart = project.getStartTime();
    if (modelStart.isDefined()) {
      HecTime minimumStart = getLatestTime(mets);
      if (modelStart.greaterThan(minimumStart)) {
        return;
      }
    }

    // The step loop ends before the project end time, so a step starting exactly at the end is not
    // computed.
    LocalDateTime modelEnd = project.getEndTime().getLocalDateTime();

    TimeStep step = TimeStep.first(project);
    // Time steps form the outer loop so each step's grid is fetched once and reused across all
    // subbasins before moving to the next period.
    for (; step.getStart().isBefore(modelEnd); step = step.next()) {
      for (MetComponent met : mets) {
        if (met instanceof SubbasinMet) {
          double et = computeEt(met.getHydrologicModel(), step);
          ((MethodWrapper) ((SubbasinMet) met).getEvapotranspiration()).
              getWrapped().getSeriesSource().setValueAfter(step, et);
        }
      }
    }
    Thread.yield();
  }

  @Override
  public double getEtValue( Element2 elem, TimeStep step ) {
    return computeEt(elem, step);
  }

  /**
   * Compute the amount of ET for the given element and time step
   * <p>
   * Grids extracted from the backing data store are cached and reused if they span the same period.
   * <p>
   * The cell indices of each element are cached between calls.
   *
   * @param point The Element for which to compute the ET value
   * @param step  The TimeStep to use for computing the ET value
   * @return the ET value
   */
  @Override protected double computeEt( Element2 point, TimeStep step ) {
    // Elements that are neither gridded nor points take their ET from the subbasin met of the same
    // key instead of the raster.
    if (!point.isGridded() && !point.isPoint()) {
      return findMetByName(point.getName()).getValueFor(step);
    }
    if (grid == null || !grid.getStart().equals(step.getStart()) || !grid.getEnd().equals(step.getEnd())) {
      FloatGrid evap = dataStore.fetchGrid(step.getStart(), step.getEnd(), 2);
      if (evap == null) {
        // A missing grid yields NaN for this step and leaves the previously cached grid in place.
        return Double.NaN;
      }
      grid = GridSnapshot.builder()
          .grid(evap)
          .start(step.getStart())
          .end(step.getEnd())
          .build();
    }
    int[] cells;
    // Cells are computed against the grid definition of the first grid seen for this element; a
    // later grid with a different definition still reuses these indices.
    if (!cellIndexCache.containsKey(point)) {
      GridDefinition definition = grid.getGridDefinition();
      Geometry geo = point.getGeometry();
      if (point.isGridded()) {
        // The element envelope is projected into the grid's coordinate system and clipped to the
        // element geometry before cells are selected.
        cells = definition.cellsIntersecting(interpolator.lookup(point.getWkt(), definition.getCrs())
            .transform(geo));
      } else {
        cells = point.getCellIndices(definition);
      }
      cellIndexCache.put(point, cells);
    } else {
      cells = cellIndexCache.get(point);
    }
    return grid.valueAt(cells);
  }
}

package hms.task;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.geo.BasinSplitter;
import hms.grid.GridDefinition;
import app.raster.io.AbstractRaster;
import hms.map.MapPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.project.ElementType;

import java.awt.Frame;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Previews a split of a sub-basin or reach at a point, asks the user to accept it, and applies it
 * as one compound edit.
 */
public class SubbasinSplitTask implements Callable
{

  private static Logger LOGGER =
      Logger.getLogger(SubbasinSplitTask.class.getName());

  /**
   * The parent frame from which this task is created.
   */
  private final Frame owner;
  /**
   * Basin Model
   */
  private final BasinModel3 basin;
  /**
   * Name of the element to split
   */
  private final String subbasinName;
  /**
   * Type of the element to split (sub-basin or reach)
   */
  private final ElementType scope;
  /**
   * Location
   */
  private final Coordinate location;
  /**
   * Search radius (used for reaches)
   */
  private final double searchRadius;

  /**
   * The basin's map view.
   */
  private final MapPanel mapView;
  /**
   * The split operation.
   */
  private final BasinSplitter operation;

  /**
   * @param builder Builder instance
   */
  public SubbasinSplitTask(ViewTaskBuilder builder)
  {
    // Copies builder values; the operation below is built from these same values.
    owner = builder.frame;
    basin = builder.basin;
    subbasinName = builder.name;
    scope = builder.project;
    location = builder.location;
    searchRadius = builder.value;
    mapView = builder.mapView;
    operation = BasinSplitter.builder()
        .setBasin(basin)
        .setElementName(subbasinName)
        .setElementType(scope)
        .setSplitPoint(location)
        .setTolerance(searchRadius)
        .build();
  }

  public static ViewTaskBuilder builder()
  {
    return new ViewTaskBuilder();
  }

  /**
   * Returns 0 on success or when the user reverts the preview, -1 on a null basin, a point outside
   * the element, or an exception. The map is always reset to the default mode afterwards.
   */
  public Integer split() throws Exception
  {
    try
    {
      if (basin == null)
      {
        return -1;
      }
      boolean inside = false;
      BasinModel2 model = basin.getModel();
      Geometry parentGeometry =
          model.getElement(subbasinName).getGeometry();
      // Validate that the reference point actually intersects
      // the subbasin (or reach).
      GeometryFactory gf =
          new GeometryFactory();
      Geometry ptGeom = gf.createPoint(location);
      if (scope.equals(ElementType.SUBBASIN))
      {
        // Sub-basins need the point to lie on the polygon itself; no tolerance applies.
        inside = ptGeom.intersects(parentGeometry);
      }
      else if (scope.equals(ElementType.REACH))
      {
        try (AbstractRaster dem =
            AbstractRaster.open(model.getMapProperties().getFlowDirectionFilePath()))
        {
          GridDefinition grid = dem.getGridDefinition();
          double inclusion;
          // NaN means no radius was given; half a DEM cell width is used, e.g. a 30 m cell gives a
          // 15 m tolerance around the reach line.
          if (Double.isNaN(searchRadius))
          {
            inclusion = grid.getCellWidth() / 2.0;
          }
          else
          {
            inclusion = searchRadius;
          }
          // Ensure the point and parent element intersect, considering
          // the user defined search radius.
          inside = ptGeom.intersects(parentGeometry.buffer(inclusion));
        }
      }
      // Display error if geometries do NOT intersect
      if (!inside)
      {
        // Returns before the progress dialog is created.
        ErrorProcessor.notifyError(hms.Messages.getString("Split_Failed_Intersect"),
                                   ErrorLevel.ERROR, ErrorDestination.POPUP);
        return -1;
      }
      // Show progress
      final var pd = new hms.gui.dsspath.ProgressDialog();
      pd.setTitle(hms.Messages.getString("SubbasinSplitCalc_Process_Title") + " [" +
                  basin.name() + "]");
      pd.setMessage(hms.Messages.getString("SubbasinSplitCalc_Process_Message"));
      pd.setLocationRelativeTo(owner != null ? owner : Hms.hmsFrame());
      pd.setVisible(true);
      try
      {
        // Display the proposed split on the map
        mapView.showGeometries(operation.getSplitGeometries());
        // Hide progress dialog
        pd.setVisible(false);
        // Ask the user to accept or revert the split
        boolean accept = false;
        try
        {
          Object[] options = new Object[]{
              hms.Messages
                  .getString("SubbasinSplit_Process_Accept"),
              hms.Messages
                  .getString("SubbasinSplit_Process_Revert")};
          // Only the first option (Accept) counts; closing the dialog returns -1 and is treated as
          // revert.
          accept = JOptionPane
              .showOptionDialog(Hms.hmsFrame(),
                                hms.Messages
                                    .getString("SubbasinSplit_Process_Question"),
                                hms.Messages.getString("SubbasinSplit_Process_Title"),
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null,
                                options,
                                options[0]) ==
              0;
        }
        finally
        {
          // Remove the preview
          mapView.clearOverlay();
        }
        if (accept)
        {
          // Update progress dialog
          pd.setVisible(true);
          // Make basin changes
          model.beginModelEdit();
          model.startBatch();
          model.setAcceptModelModified(false);
          // the elements are placed in order once, after the split: moves told while it runs name
          // places the explorer has not reached yet
          model.getElementRegistry().suspendNotifications();
          try
          {
            operation.execute();
          }
          finally
          {
            model.setAcceptModelModified(true);
            model.getElementRegistry().resumeNotifications();
            model.getElementRegistry().sortHierarchically();
            model.modelModified();
            model.endBatch();
            model.endModelEdit();
          }
        }
      }
      finally
      {
        // remove pd
        pd.dispose();
      }
      // success!
      return 0;
    }
    catch (Exception ex)
    {
      ErrorProcessor.notifyError(ex.getMessage(), ErrorLevel.ERROR,
                                 ErrorDestination.POPUP);
      return -1;
    }
    finally
    {
      // Release locks
      if (basin != null)
      {
        basin.release();
      }
      // Runs on the event thread after every outcome, including early returns.
      SwingUtilities.invokeLater(() ->
                                 {
                                   Hms.hmsFrame().resetTool();
                                   Hms.hmsFrame().refresh();
                                 });
    }
  }

  @Override
  public Object call() throws Exception
  {
    return split();
  }

}

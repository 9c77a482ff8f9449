/*
 * Builds a one-item popup menu for a map point and, when the item is chosen, plots the spatial
 * result at that point over time. plotResults finds the basin element whose geometry contains the
 * point, reads that element's aggregated series for the variable selected in the animation toolbar
 * from the current compute's results file, and picks the clicked cell's value at each time step.
 * The series is shown in a new graph window whose title describeCell may build from the grid cell.
 * The map panel and basin model given to the constructor are the shared state.
 */
package hms.map;

import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.map.WorldPt;

import hms.Hms;
import hms.Messages;
import hms.d.a.spatial.GridReader;
import app.grid.GridCell;
import hms.gui.results.ResultsGraphWindow;
import hms.gui.results.animation.AnimationToolbar;
import hms.gui.results.animation.TimeWindowSource;
import hms.map.layer.declination.SpatialResultsLayer;
import hms.map.layer.tile.BasinTileIndex;
import hms.map.layer.tile.CellDataWriter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.layer.BasinElement;
import hms.model.basin.layer.ElementCollection;
import hms.model.basin.layer.ElementGroup;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariable;
import hms.model.project.Project2;

import java.awt.event.ActionEvent;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

import rma.swing.WindowUtilities;

/**
 * Popup menu that will provide spatial results for the spot on the map.
 */
public class SpatialResultsMenu
{
	private static Logger logger = Logger.getLogger(SpatialResultsMenu.class.getName());
	protected MapPanel mapPanel;
	protected BasinModel2 basinModel;
	
	public SpatialResultsMenu(MapPanel aMapPanel, BasinModel2 aBasinModel)
	{
		mapPanel = aMapPanel;
		basinModel = aBasinModel;
	}
	
	public JPopupMenu createPopupMenu(WorldPt point)
	{
		final WorldPt hackPoint = point;
		JPopupMenu popupMenu = new JPopupMenu();
		
		String plotResultsText = Messages.getText("SpatialResultsPopup_PlotResults");
		JMenuItem plotResultsItem = new JMenuItem(plotResultsText);
		// The listener runs only when the item is chosen, so plotting happens later with the point
		// the menu was built for.
		plotResultsItem.addActionListener((ActionEvent ae) ->
		{
			plotResults(hackPoint);
		});
		popupMenu.add(plotResultsItem);
		return popupMenu;
	}
	
	/**
	 * Returns without plotting at each point where data is absent: no compute specification, no
	 * overlay manager, point outside every element, no tile set, an element with no cells
	 * (negative start), or no selected result.
	 */
	private void plotResults(WorldPt point)
	{
		// No global compute specification means there is no spatial data to plot
		if (DataStore.getComputeSpec() == null)
			return;
		
		// Get the cell index at the given point
		AnimationToolbar toolbar = Hms.hmsFrame().getAnimationToolbar();
		SpatialResultsLayer overlayManager = toolbar.getOverlayManager();
		if (overlayManager != null)
		{
			// Basin-wide cell index under the point, later turned into an offset within the
			// containing element.
			int cellIndex = overlayManager.getCellIndex(point);
		
			// Find the source element for that cell index
			CellDataWriter tileSet = toolbar.getTileSet();
			List<ElementGroup> groups = basinModel.getMapLayers().getLayers();
			Point mapPoint = (new GeometryFactory()).createPoint(new Coordinate(point.e, point.n));
			String elementName = null;
			// Loops through all the layers and finds the containing element
			for (ElementGroup group : groups)
			{
				// Only element collections are searched, and once a name is found later groups are
				// skipped, so the first containing element in layer order wins.
				if (group instanceof ElementCollection && elementName == null)
				{
					ElementCollection elements = (ElementCollection) group;
					for (BasinElement element : elements.getElements())
					{
						if (element.getGeometry().contains(mapPoint))
						{
							elementName = element.getName();
							break;
						}
					}
				}
			}
	
			// Point is not in an element or there are no cells
			if (elementName == null || tileSet == null)
				return;
			
			// Bail if the element doesn't have any cells
			int startIndex = tileSet.getStart(elementName);
			BasinElement2 element = basinModel.getElement(elementName);
			// A negative start means the tile set holds no cells for this element, so nothing is
			// plotted.
			if (startIndex >= 0)
			{
				// Offset of the cell within the element's block; e.g. basin index 130 with the
				// element starting at 100 gives 30.
				int originIndex = cellIndex - startIndex;
				
				// Get the variable that is selected so that gridcellviewer can give the correct results
				SpatialVariable selectedResult = toolbar.findSelectedResult();
				if (selectedResult != null)
				{
					SpatialVariable elementVariable = new SpatialVariable(selectedResult);
					// Move the source from the basin to the element
					elementVariable.setSourceName(elementName);
					
					TimeWindowSource listener = toolbar.createBasinListener();
					ZonedDateTime start = listener.getStart();
					ZonedDateTime end = listener.getEnd();
					int interval = listener.getInterval();
					
					// Build up a timeseries
					String resultPath = DataStore.getComputeSpec().getOrCreateSpatialResults((Project2) null).getFilePath(true);
					float[] buffer = (new GridReader(resultPath, false)).aggregate(elementVariable, start, end);
					
					long minutes = ChronoUnit.MINUTES.between(start, end);
					// One value per whole interval, truncated; e.g. 360 minutes at a 60-minute
					// interval gives 6 values.
					double[] values = new double[(int) (minutes / interval)];
					int[] hecTimes = new int[values.length];
					int numTimes = tileSet.getCount(elementName);
					int count = 0;
					String dateString = start.format(DateTimeFormatter.ofPattern("ddMMMyyyy")); 
					String timeString = start.format(DateTimeFormatter.ofPattern("HHmm"));
					HecTime startTime = new HecTime(dateString, timeString);
					HecTime currentTime = new HecTime(startTime);

					// Runs while a full interval still fits, so it fills exactly values.length
					// entries; with 360 and 60, marks 0 through 300 give 6 steps.
					for (int mark = 0; mark + interval <= minutes; mark += interval)
					{
						// The buffer holds numTimes values per time step, so step count's cell
						// value sits at numTimes * count + originIndex; e.g. 50 per step, step 2,
						// offset 30 reads index 130.
						values[count] = buffer[numTimes * count + originIndex];
						hecTimes[count] = currentTime.value();
						// After the loop currentTime is one interval past the last stored time;
						// hourly steps from 00:00 store 00:00 to 05:00 and end at 06:00, which
						// becomes the end time.
						currentTime.addMinutes(interval);
						count++;
					}

					// The container type comes from the variable's data type, while its units come
					// from the selected result.
					String unitsString = elementVariable.getDataType().toString();
					TimeSeriesContainer container = new TimeSeriesContainer();
					container.values = values;
					container.times = hecTimes;
					container.startHecTime = startTime;
					container.endHecTime = currentTime;
					container.interval = interval;
					container.units = selectedResult.getUnits();
					container.numberValues = hecTimes.length;
					container.setType(unitsString);

					// Graph timeseries
					ResultsGraphWindow gridCellViewer = new ResultsGraphWindow();
					gridCellViewer.createContent();
					String yAxisName;
					// Empty units are replaced by the word unitless so the label always carries a
					// parenthesised unit.
					if (!selectedResult.getUnits().isEmpty())
						yAxisName = selectedResult.getName() + " (" + selectedResult.getUnits() + ")";
					else
						yAxisName = selectedResult.getName() + " (unitless)";
					TimeSeriesDataSet timeSeries = new NamedTimeSeriesDataSet(this, container, yAxisName);
					// Default title is the compute name and result name; discretized subbasins
					// replace it below, while other elements keep it.
					String plotTitle = DataStore.getComputeSpec().getName() + ' ' + selectedResult.getName();
					if (element instanceof Subbasin)
					{
						Subbasin subbasin = (Subbasin) element;
						Discretization discretization = subbasin.getDataSource();
						if (!discretization.getType().equals(DiscretizationType.NONE))
						{
							// Structured and file-specified grids are titled with the cell's i, j
							// via describeCell; unstructured meshes use the basin-wide cell index
							// instead.
							if (discretization.getType().equals(DiscretizationType.STRUCTURED) || discretization.getType().equals(DiscretizationType.FILE_SPECIFIED))
								plotTitle = describeCell(point, elementName, subbasin, selectedResult);
							else if (discretization.getType().equals(DiscretizationType.UNSTRUCTURED))
							{
								plotTitle = Messages.getText("SpatialResultsPopup_PlotResults_Label_Run") + ' ' + DataStore.getComputeSpec().getName() 
									+ ' ' + Messages.getText("SpatialResultsPopup_PlotResults_Label_GridCell") + ' ' + cellIndex + ' ' 
									+ Messages.getText("SpatialResultsPopup_PlotResults_Label_Result") + selectedResult.getName();
							}
						}
					}
					
					timeSeries.setName(plotTitle);
					gridCellViewer.setCurves(Collections.singletonList(timeSeries));
					gridCellViewer.removeEditMenuItems();

					// Graph setup is queued on the Swing event thread, while the window is brought
					// to front immediately.
					SwingUtilities.invokeLater(() -> gridCellViewer.initGraph());
					WindowUtilities.toFront(gridCellViewer);
				}
			}
		}
	}
	
	/**
	 * Formats the name of the dataset (i.e. Run North Coweeta Element Reach 1 Result Precipitation)
	 * @param point Point on the map which is plotted.
	 * @param elementName Name of the element containing the point.
	 * @param subbasin Subbasin containing the point.
	 * @param selectedVariable Variable which is plotted.
	 * @return Title of the dataset.
	 */
	private String describeCell(WorldPt point, String elementName, Subbasin subbasin, SpatialVariable selectedVariable)
	{
		// Both indices start as the unknown-cell text and change only when a containing cell is
		// found.
		String i = Messages.getText("SpatialResultsPopup_PlotResults_Label_UnknownGridCell");
		String j = Messages.getText("SpatialResultsPopup_PlotResults_Label_UnknownGridCell");
		// Get the grid cell being plotted
		Point tile = null;
		boolean tileFound = false;
		for (GridCell cell : BasinTileIndex.getDiscretizationElements(subbasin))
		{
			// The point is built once, from the first cell's geometry, and tested against every
			// later cell.
			if (tile == null)
				tile = GeometryFactory.createPointFromInternalCoord(new Coordinate(point.e, point.n), cell.getGeometry());
			// The first cell containing the point supplies the indices and ends the search.
			if (cell.getGeometry().contains(tile))
			{
				i = String.valueOf(cell.getIndexI());
				j = String.valueOf(cell.getIndexJ());
				tileFound = true;
				break;
			}
		}

		// Stays empty when no cell contains the point, so the title then omits the grid-cell part.
		String location = "";
		if (tileFound)
		{
			location = Messages.getText("SpatialResultsPopup_PlotResults_Label_GridCell") + i + ", " + j;
		}
		return Messages.getText("SpatialResultsPopup_PlotResults_Label_Run") + ' ' + DataStore.getComputeSpec().getName() + ' ' 
			+ Messages.getText("SpatialResultsPopup_PlotResults_Label_Element") + ' ' + elementName + location + ' ' 
			+ Messages.getText("SpatialResultsPopup_PlotResults_Label_Result") + selectedVariable.getName();
	}
	
}

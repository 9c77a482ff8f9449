package hms.map;

import hms.Hms;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataStore;
import hms.util.EventBus;
import hms.task.SubbasinSplitTask;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;

/**
 * A MapMouseTool which allows the user to split subbasins by clicking on the map.
 */
public class MapInquiryTool extends MapMouseTool
{
	private static Logger logger = Logger.getLogger(MapInquiryTool.class.getName());
	private Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
	
	/**
	 * On a single click, splits the first basin element of the data store at the clicked location.
	 * @param event MouseEvent indicating the click event on the map.
	 */
	@Override
	public void mouseClicked(MouseEvent event)
	{
		if (!(event.getSource() instanceof MapPanel))
			return;
		
		MapPanel map = (MapPanel) event.getSource();
		
		// Only single clicks act. The first entry of the basin array is split, and a null entry
		// does nothing.
		if (event.getClickCount() == 1)
		{
			BasinElement2 subbasin = DataStore.getBasinArray()[0];
			if (subbasin == null) 
				return;
			
			BasinModel3 basin = DataStore.getBasinRecord();
			// Screen pixels are converted to view coordinates before the split location is built.
			Point2D point = map.toViewPoint(event.getX(), event.getY(), (Point2D) null);
			Coordinate geometry = new Coordinate(point.getX(), point.getY());
			

			// Split subbasin
			SubbasinSplitTask splitTask = SubbasinSplitTask.builder()
					.withFrame(Hms.hmsFrame())
					.withBasin(basin)
					.withName(subbasin.getName())
					.withProject(subbasin.getElementType())
					.withLocation(geometry)
					.withMapView(map)
					.build(); 
			
			// The split runs as a task on the serial event bus, not within this click handler.
			EventBus.submitSerial(splitTask);
		}

	}
	
	/**
	 * No drag handler is ever chosen, so button 1 presses always start a pan.
	 */
	@Override
	void chooseDragHandler(MouseEvent event, MapPanel map)
	{
		return;
	}
	
	/**
	 * Always true, so drags always move the pan image and every release ends a pan.
	 */
	@Override
	boolean isPanning()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see hms.map.MapMouseTool#getCursor()
	 */
	@Override
	public Cursor getCursor()
	{
		return crosshairCursor;
	}
}

package hms.model.met;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;
import hms.model.data.gridmapping.GridMapping;

import javax.measure.Unit;

import org.locationtech.jts.geom.Coordinate;

/**
 * Listens to a grid referenced by the meteorologic model while its proxy is unloaded.
 */
public class CropGridListener extends GridModelListener implements MetListener2
{
	final MetProxy owner;

	/**
	 * A listener of the grid alone, for the met methods that watch their grid; every grid
	 * callback below is empty, so a subclass overrides only those it needs.
	 */
	public CropGridListener(CropGrid grid)
	{
		this(null, grid);
	}

	public CropGridListener(MetProxy owner, CropGrid grid)
	{
		super(grid);
		this.owner = owner;
	}

	@Override
	public void release()
	{
		super.detach();
	}

	/** The release under the name the grid panels use. */
	public void dispose()
	{
		release();
	}

	public void reset() {
	}

	public void onLabelChanged(String label) {
	}

	public void onTextChanged(String text) {
	}

	public void onUnitChanged(String units) {
	}

	public void onRangeChanged(String time, String type) {
	}

	public void onRecordChanged(DataSourceFactory factory) {
	}

	@Override
	public void onLocationChanged(Coordinate location) {
		onCoordinateChanged(location);
	}

	/** The grid's new location, under the name the grid panels use. */
	public void onCoordinateChanged(Coordinate coordinate) {
	}

	@Override
	public void onUnitChanged(Unit<?> units) {
		onUnitsChanged(units);
	}

	/** The grid's new units, under the name the grid panels use. */
	public void onUnitsChanged(Unit<?> units) {
	}

	@Override
	public void onProjectionChanged(GridMapping mapping) {
		onMappingChanged(mapping);
	}

	/** The grid's new mapping, under the name the grid panels use. */
	public void onMappingChanged(GridMapping mapping) {
	}

	@Override
	public void onChange(DataSourceFactory window) {
		super.onChange(window);
		onEntryChanged(window);
	}

	/** The grid's data source (entry type, file and variable) changed. */
	public void onEntryChanged(DataSourceFactory source) {
	}

	public void onPathChanged(String oldPath, String newPath) {
	}

	public void onPartChanged(String oldPart) {
	}

	public void onTimeWindowChanged(DataSourceFactory oldWindow) {
	}

	public void setDescription(String description) {
	}

	public void setUnits(String units) {
	}

	public void setNameAndDescription(String name, String description) {
	}
}

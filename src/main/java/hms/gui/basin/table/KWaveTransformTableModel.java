/*
 * Backs the kinematic-wave table. reload builds localized headers chosen by unit system, then adds
 * two KWaveReachModel rows, one for plane 1 and one for plane 2, for each subbasin using the
 * current computation method, and registers this model as a property listener on every row.
 * getValueAt, setValueAt and isCellModified map column 0 to the name and columns 1 to 9 to length,
 * slope, Manning's n, sub-reaches, area, shape, diameter, width and side slope. isCellEditable
 * reads the shape column to decide which geometry columns are open, and getValueAt returns null
 * for every closed cell except the name.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.gui.table.editor.IntValue;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.ReachParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class KWaveTransformTableModel extends TableModelBase {

	KWaveTransformTableModel(final ComputationBuilder computationBuilder) {
		super(computationBuilder);
	}


	@Override
	void reload() {

		// Unit system 1 selects the _En headers and every other value the _SI headers; both lists
		// have ten columns in the same order.
		if (1 == basinManager.getUnitSystem()) {
			columnNames = Arrays.asList(//
					Messages.get("Global_KWaveTransform_Subbasin"), //
					Messages.get("Global_KWaveTransform_Length_En"), //
					Messages.get("Global_KWaveTransform_Slope_En"), //
					Messages.get("Global_KWaveTransform_Manning"), //
					Messages.get("Global_KWaveTransform_Subreaches"), //
					Messages.get("Global_KWaveTransform_Area_En"), //
					Messages.get("Global_KWaveTransform_Shape"), //
					Messages.get("Global_KWaveTransform_Diameter_En"), //
					Messages.get("Global_KWaveTransform_Width_En"), //
					Messages.get("Global_KWaveTransform_SideSlope_En")//
			).toArray(new String[0]);
		} else {
			columnNames = Arrays.asList(//
					Messages.get("Global_KWaveTransform_Subbasin"), //
					Messages.get("Global_KWaveTransform_Length_SI"), //
					Messages.get("Global_KWaveTransform_Slope_SI"), //
					Messages.get("Global_KWaveTransform_Manning"), //
					Messages.get("Global_KWaveTransform_Subreaches"), //
					Messages.get("Global_KWaveTransform_Area_SI"), //
					Messages.get("Global_KWaveTransform_Shape"), //
					Messages.get("Global_KWaveTransform_Diameter_SI"), //
					Messages.get("Global_KWaveTransform_Width_SI"), //
					Messages.get("Global_KWaveTransform_SideSlope_SI")//
			).toArray(new String[0]);
		}

		// Every column reports String.class.
		columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);

		// The list is cleared first so that repeated reloads do not duplicate rows.
		items.clear();

		// Each matched element is cast to Subbasin and its transform to KinematicWave, so an
		// element of another type throws ClassCastException. The LinkedHashSet drops repeated
		// subbasins while keeping their first order, and a subbasin with a null transform adds no
		// rows.
		basinManager.getElementsByMethod(computationMethod) //
				.stream() //
				.map((be) -> {
					return ((Subbasin) be);
				}).collect(Collectors.toCollection(LinkedHashSet::new)) //
				.forEach((sb) -> {
					Optional.ofNullable(sb.getTransform()).ifPresent((rt) -> {
						items.add(new KWaveReachModel((KinematicWave) rt, 1));
						items.add(new KWaveReachModel((KinematicWave) rt, 2));
					});
				});

		// Listeners go on all elements, not only the matched subbasins.
		basinManager.getAllElements().forEach(this::addListener);

		items.forEach((r) -> {
			r.addPropertyChangeListener(this);
		});
	}


	@Override
	public List<String> getColumnNames() {
		// Returns fourteen parameter labels, a subcollector and collector pair for each of seven
		// quantities. These are separate from the column headers, and the list is a fresh,
		// modifiable copy.
		return new ArrayList<>(Arrays.asList(//
				ReachParameter.SUBCOLLECTOR_LENGTH.getLabel(false), //
				ReachParameter.COLLECTOR_LENGTH.getLabel(false), //
				ReachParameter.SUBCOLLECTOR_SLOPE.getLabel(false), //
				ReachParameter.COLLECTOR_SLOPE.getLabel(false), //
				ReachParameter.SUBCOLLECTOR_MANNINGS_N.getLabel(false), //
				ReachParameter.COLLECTOR_MANNINGS_N.getLabel(false), //
				ReachParameter.SUBCOLLECTOR_NUMBER_STEPS.getLabel(false), //
				ReachParameter.COLLECTOR_NUMBER_STEPS.getLabel(false), //
				ReachParameter.SUBCOLLECTOR_AREA.getLabel(false), //
				ReachParameter.COLLECTOR_AREA.getLabel(false), //
				ReachParameter.SUBCOLLECTOR_WIDTH.getLabel(false), //
				ReachParameter.COLLECTOR_WIDTH.getLabel(false), //
				ReachParameter.SUBCOLLECTOR_SIDE_SLOPE.getLabel(false), //
				ReachParameter.COLLECTOR_SIDE_SLOPE.getLabel(false)//
		));
	}


	@Override
	public void setValueAt(final Object value, final int row, final int col) {

		// getRows builds a new list on each call, and row indexes count only KWaveReachModel
		// items. Column 0 and indexes above 9 change nothing, and a null value is stored as the
		// text "null".
		KWaveReachModel rm = getRows().get(row);

		if (1 == col) {
			rm.setLength(String.valueOf(value));
		} else if (2 == col) {
			rm.setSlope(String.valueOf(value));
		} else if (3 == col) {
			rm.setManningsN(String.valueOf(value));
		} else if (4 == col) {
			rm.setSubReaches(String.valueOf(value));
		} else if (5 == col) {
			rm.setArea(String.valueOf(value));
		} else if (6 == col) {
			rm.setShape(String.valueOf(value));
		} else if (7 == col) {
			rm.setDiameter(String.valueOf(value));
		} else if (8 == col) {
			rm.setWidth(String.valueOf(value));
		} else if (9 == col) {
			rm.setSideSlope(String.valueOf(value));
		}
	}


	@Override
	public Object getValueAt(final int ri, final int ci) {

		KWaveReachModel r = getRows().get(ri);

		Object result = null;

		// For example, on a rectangle row column 7 is not editable, so this returns null and the
		// cell shows blank.
		if ((ci == 0) || isCellEditable(ri, ci)) {

			if (0 == ci) {
				result = r.getName();
			} else if (1 == ci) {
				result = r.getLength();
			} else if (2 == ci) {
				result = r.getSlope();
			} else if (3 == ci) {
				result = r.getManningsN();
			} else if (4 == ci) {
				// Sub-reaches is held as a string of a double, so "4.0" reaches the editor as
				// IntValue 4; an unset count shows blank, and another non-numeric string throws
				// NumberFormatException here.
				result = r.getSubReaches().isEmpty() ? null : new IntValue(Double.valueOf(r.getSubReaches()).intValue());
			} else if (5 == ci) {
				result = r.getArea();
			} else if (6 == ci) {
				result = r.getShape();
			} else if (7 == ci) {
				result = r.getDiameter();
			} else if (8 == ci) {
				result = r.getWidth();
			} else if (9 == ci) {
				result = r.getSideSlope();
			}
		}

		return result;
	}


	@Override
	public boolean isCellModified(final int ri, final int ci) {

		KWaveReachModel r = getRows().get(ri);

		// Any column index above 9 reports modified, and column 0 never does.
		boolean result = true;

		if (0 == ci) {
			result = false;
		} else if (1 == ci) {
			result = r.isLengthModified();
		} else if (2 == ci) {
			result = r.isSlopeModified();
		} else if (3 == ci) {
			result = r.isManningsNModified();
		} else if (4 == ci) {
			result = r.isSubReachesModified();
		} else if (5 == ci) {
			result = r.isAreaModified();
		} else if (6 == ci) {
			result = r.isShapeModified();
		} else if (7 == ci) {
			result = r.isDiameterModified();
		} else if (8 == ci) {
			result = r.isWidthModified();
		} else if (9 == ci) {
			result = r.isSideSlopeModified();
		}

		return result;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		// Counts only KWaveReachModel items, matching the indexes used by getValueAt and
		// setValueAt.
		return getRows().size();
	}


	private List<KWaveReachModel> getRows() {
		// Filters items by type so any other ElementView in the list is skipped.
		List<KWaveReachModel> rv = new ArrayList<>();

		for (ElementView r : items) {
			if (r instanceof KWaveReachModel) {
				rv.add((KWaveReachModel) r);
			}
		}

		return rv;
	}


	@Override
	public boolean isCellEditable(final int row, final int col) {

		// Column 0 is never editable, and columns 1 to 6 always are. Reading column 6 below calls
		// isCellEditable on column 6, which returns true without recursing further, so there is no
		// loop.
		boolean rv = (0 != col);

		// columns 7 to 9 depend on the shape held in column 6
		if (7 == col) {

			Object shape = getValueAt(row, 6);

			// Only the circle shape opens the diameter column.
			rv = ((shape != null) && shape.toString().equals(Messages.get("Global_KWaveTransform_Circle")));

		} else if (8 == col) {

			Object shape = getValueAt(row, 6);

			// Width opens for rectangle, trapezoid and deep; a triangle row therefore leaves width
			// closed and opens only side slope.
			rv = ((shape != null) && (shape.toString().equals(Messages.get("Global_KWaveTransform_Rectangle")) || shape.toString().equals(Messages.get("Global_KWaveTransform_Trapezoid"))
					|| shape.toString().equals(Messages.get("Global_KWaveTransform_Deep"))));

		} else if (9 == col) {

			Object shape = getValueAt(row, 6);

			rv = ((shape != null) && (shape.toString().equals(Messages.get("Global_KWaveTransform_Trapezoid")) || shape.toString().equals(Messages.get("Global_KWaveTransform_Triangle"))));
		}

		return rv;
	}
}

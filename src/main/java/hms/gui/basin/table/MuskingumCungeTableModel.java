/*
 * Presents one row per Muskingum-Cunge reach as a 24-column table over ReachEditor rows taken from
 * the inherited items list. Column indexes tie the parts together: reload() builds the 24 headers
 * in the order that getValueAt, setValueAt, isCellModified and isCellEditable switch on. Cells
 * whose meaning depends on another column are gated by isCellEditable, which reads the controlling
 * cell through getValueAt. The subinterval column is stored as a count of seconds on the editor
 * and shown as a localized label, converted in both directions by the two private helpers.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.table.editor.IntValue;
import hms.model.basin.routing.RouteParameter;
import hms.model.basin.routing.SpaceTimeMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.python.google.common.primitives.Ints;

public class MuskingumCungeTableModel extends RowTableModel {

	MuskingumCungeTableModel(ComputationBuilder context) {
		super(context);
	}

	/**
	 * Rebuilds both column arrays on every call, so a change of unit system takes effect on the
	 * next reload; the two 24-entry header lists differ only in their unit-specific labels and
	 * must keep the same order.
	 */
	@Override
	public void reload() {
		// 1 selects the English unit system
		if (basinManager.getUnitSystem() == 1) {
			columnNames = new String[] { Messages.getText("Global_MCunge_Reach"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_InitialType"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_InitialDischarge_EN"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Length_En"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ESlope_En"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ManningsN"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_TimeSpace"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Subreaches"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Subinterval"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Index"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_IndexQ_En"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_IndexC_En"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Shape"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Diameter_En"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Width_En"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_SideSlope_En"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_LeftManningsN"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_RightManningsN"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_CrossSectionTable"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ElevDischargeFunction"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ElevAreaFunction"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ElevWidthFunction"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ElevPerimeterFunction"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Invert_En") }; //$NON-NLS-1$
		} else {
			columnNames = new String[] { Messages.getText("Global_MCunge_Reach"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_InitialType"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_InitialDischarge_SI"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Length_SI"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ESlope_SI"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ManningsN"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_TimeSpace"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Subreaches"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Subinterval"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Index"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_IndexQ_SI"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_IndexC_SI"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Shape"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Diameter_SI"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Width_SI"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_SideSlope_SI"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_LeftManningsN"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_RightManningsN"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_CrossSectionTable"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ElevDischargeFunction"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ElevAreaFunction"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ElevWidthFunction"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_ElevPerimeterFunction"), //$NON-NLS-1$
					Messages.getText("Global_MCunge_Invert_SI") }; //$NON-NLS-1$
		}
		// Sizing from columnNames keeps the two arrays the same length; every column is declared
		// as String.class.
		columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);

		// Runs only after both arrays are in place.
		super.reload();
	}

	/**
	 * Returns the labels of six RouteParameter values, not the 24 table headers, in a new
	 * ArrayList the caller may change.
	 */
	@Override
	public List<String> getColumnNames() {
		return new ArrayList<String>(Arrays.asList(RouteParameter.INITIAL_OUTFLOW.getLabel(false),
				RouteParameter.INVERT_ELEV.getLabel(false), RouteParameter.INDEX_FLOW.getLabel(false),
				RouteParameter.INDEX_CELERITY.getLabel(false), RouteParameter.ROUTE_TIME_STEP.getLabel(false),
				RouteParameter.NUMBER_SUBREACHES.getLabel(false)));
	}

	/**
	 * Each branch reads one ReachEditor getter, and a cell that isCellEditable locks reads as null
	 * rather than as its stored value. For example, if column 6 holds the SPEC_DX_DT display
	 * string, column 9 is locked, so getValueAt(row, 9) returns null.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		// Throws ClassCastException if the row item is not a ReachEditor.
		ReachEditor editor = (ReachEditor) items.get(row);
		// Column 0 is never editable, so it is let through explicitly and the reach name always
		// shows.
		if (isCellEditable(row, column) || 0 == column) {
			if (0 == column) {
				return editor.getName();
			}

			else if (1 == column) {
				return editor.getInitialType();
			} else if (2 == column) {
				return editor.getInitialOutflow();
			} else if (3 == column) {
				return editor.getLength();
			} else if (4 == column) {
				return editor.getSlope();
			} else if (5 == column) {
				return editor.getManningsN();
			} else if (6 == column) {
				return editor.getSpaceTimeMethod();
			} else if (7 == column) {
				// Wraps the sub-reach count, stored as text, in an IntValue; Integer.valueOf
				// throws NumberFormatException if that text is not an integer.
				return new IntValue(Integer.valueOf(editor.getSubReaches()));
			} else if (8 == column) {
				// The editor stores seconds, e.g. "300", which is shown here as the five-minute
				// label.
				return secondsToSubinterval(editor.getSubInterval());
			} else if (9 == column) {
				return editor.getIndexMethod();
			} else if (10 == column) {
				return editor.getIndexFlow();
			} else if (11 == column) {
				return editor.getIndexCelerity();
			} else if (12 == column) {
				return editor.getShape();
			} else if (13 == column) {
				return editor.getDiameter();
			} else if (14 == column) {
				return editor.getWidth();
			} else if (15 == column) {
				return editor.getSideSlope();
			} else if (16 == column) {
				return editor.getLeftManningsN();
			} else if (17 == column) {
				return editor.getRightManningsN();
			} else if (18 == column) {
				return editor.getCrossSection();
			} else if (19 == column) {
				return editor.getElevationDischarge();
			} else if (20 == column) {
				return editor.getElevationArea();
			} else if (21 == column) {
				return editor.getElevationWidth();
			} else if (22 == column) {
				return editor.getElevationPerimeter();
			} else if (23 == column) {
				return editor.getInvertElevation();
			}
		}

		// Reached for locked cells and for any column above 23.
		return null;
	}

	// Unrecognized labels fall back to one hour
	private int subintervalToSeconds(String value) {
		// Starts at 3600 so that any text matching none of the labels below stays one hour,
		// including the one-hour label itself, which has no branch of its own; the five-minute
		// label gives 300.
		int seconds = 3600;
		if (value.equals(Messages.getText("HMC_Subinterval_1sec"))) { //$NON-NLS-1$
			seconds = 1;
		} else if (value.equals(Messages.getText("HMC_Subinterval_2sec"))) { //$NON-NLS-1$
			seconds = 2;
		} else if (value.equals(Messages.getText("HMC_Subinterval_3sec"))) { //$NON-NLS-1$
			seconds = 3;
		} else if (value.equals(Messages.getText("HMC_Subinterval_4sec"))) { //$NON-NLS-1$
			seconds = 4;
		} else if (value.equals(Messages.getText("HMC_Subinterval_5sec"))) { //$NON-NLS-1$
			seconds = 5;
		} else if (value.equals(Messages.getText("HMC_Subinterval_6sec"))) { //$NON-NLS-1$
			seconds = 6;
		} else if (value.equals(Messages.getText("HMC_Subinterval_10sec"))) { //$NON-NLS-1$
			seconds = 10;
		} else if (value.equals(Messages.getText("HMC_Subinterval_15sec"))) { //$NON-NLS-1$
			seconds = 15;
		} else if (value.equals(Messages.getText("HMC_Subinterval_20sec"))) { //$NON-NLS-1$
			seconds = 20;
		} else if (value.equals(Messages.getText("HMC_Subinterval_30sec"))) { //$NON-NLS-1$
			seconds = 30;
		} else if (value.equals(Messages.getText("HMC_Subinterval_1min"))) { //$NON-NLS-1$
			seconds = 60;
		} else if (value.equals(Messages.getText("HMC_Subinterval_2min"))) { //$NON-NLS-1$
			seconds = 120;
		} else if (value.equals(Messages.getText("HMC_Subinterval_3min"))) { //$NON-NLS-1$
			seconds = 180;
		} else if (value.equals(Messages.getText("HMC_Subinterval_4min"))) { //$NON-NLS-1$
			seconds = 240;
		} else if (value.equals(Messages.getText("HMC_Subinterval_5min"))) { //$NON-NLS-1$
			seconds = 300;
		} else if (value.equals(Messages.getText("HMC_Subinterval_6min"))) { //$NON-NLS-1$
			seconds = 360;
		} else if (value.equals(Messages.getText("HMC_Subinterval_10min"))) { //$NON-NLS-1$
			seconds = 600;
		} else if (value.equals(Messages.getText("HMC_Subinterval_15min"))) { //$NON-NLS-1$
			seconds = 900;
		} else if (value.equals(Messages.getText("HMC_Subinterval_20min"))) { //$NON-NLS-1$
			seconds = 1200;
		} else if (value.equals(Messages.getText("HMC_Subinterval_30min"))) { //$NON-NLS-1$
			seconds = 1800;
		}
		return seconds;
	}

	// Non-numeric input is returned unchanged; unknown numbers map to one hour
	private String secondsToSubinterval(String subInterval) {
		// Ints.tryParse returns null for non-numeric text, which skips the mapping and returns the
		// input unchanged.
		Integer value = Ints.tryParse(subInterval);
		String result = subInterval;
		if (value != null) {
			// Set before the branches, so a number outside the list, e.g. 90, shows as the
			// one-hour label, while 600 becomes the ten-minute label.
			result = Messages.getText("HMC_Subinterval_1hr"); //$NON-NLS-1$
			if (value == 1) {
				result = Messages.getText("HMC_Subinterval_1sec"); //$NON-NLS-1$
			} else if (value == 2) {
				result = Messages.getText("HMC_Subinterval_2sec"); //$NON-NLS-1$
			} else if (value == 3) {
				result = Messages.getText("HMC_Subinterval_3sec"); //$NON-NLS-1$
			} else if (value == 4) {
				result = Messages.getText("HMC_Subinterval_4sec"); //$NON-NLS-1$
			} else if (value == 5) {
				result = Messages.getText("HMC_Subinterval_5sec"); //$NON-NLS-1$
			} else if (value == 6) {
				result = Messages.getText("HMC_Subinterval_6sec"); //$NON-NLS-1$
			} else if (value == 10) {
				result = Messages.getText("HMC_Subinterval_10sec"); //$NON-NLS-1$
			} else if (value == 15) {
				result = Messages.getText("HMC_Subinterval_15sec"); //$NON-NLS-1$
			} else if (value == 20) {
				result = Messages.getText("HMC_Subinterval_20sec"); //$NON-NLS-1$
			} else if (value == 30) {
				result = Messages.getText("HMC_Subinterval_30sec"); //$NON-NLS-1$
			} else if (value == 60) {
				result = Messages.getText("HMC_Subinterval_1min"); //$NON-NLS-1$
			} else if (value == 120) {
				result = Messages.getText("HMC_Subinterval_2min"); //$NON-NLS-1$
			} else if (value == 180) {
				result = Messages.getText("HMC_Subinterval_3min"); //$NON-NLS-1$
			} else if (value == 240) {
				result = Messages.getText("HMC_Subinterval_4min"); //$NON-NLS-1$
			} else if (value == 300) {
				result = Messages.getText("HMC_Subinterval_5min"); //$NON-NLS-1$
			} else if (value == 360) {
				result = Messages.getText("HMC_Subinterval_6min"); //$NON-NLS-1$
			} else if (value == 600) {
				result = Messages.getText("HMC_Subinterval_10min"); //$NON-NLS-1$
			} else if (value == 900) {
				result = Messages.getText("HMC_Subinterval_15min"); //$NON-NLS-1$
			} else if (value == 1200) {
				result = Messages.getText("HMC_Subinterval_20min"); //$NON-NLS-1$
			} else if (value == 1800) {
				result = Messages.getText("HMC_Subinterval_30min"); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Every value goes through String.valueOf, so a null becomes the text "null"; column 0 and
	 * columns above 23 are ignored.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		ReachEditor editor = (ReachEditor) items.get(row);
		if (1 == column) {
			editor.setInitialType(String.valueOf(value));
		} else if (2 == column) {
			editor.setInitialOutflow(String.valueOf(value));
		} else if (3 == column) {
			editor.setLength(String.valueOf(value));
		} else if (4 == column) {
			editor.setSlope(String.valueOf(value));
		} else if (5 == column) {
			editor.setManningsN(String.valueOf(value));
		} else if (6 == column) {
			editor.setSpaceTimeMethod(String.valueOf(value));
		} else if (7 == column) {
			editor.setSubReaches(String.valueOf(value));
		} else if (8 == column) {
			// Converts the label back to seconds before storing, so the editor keeps e.g. "120"
			// for the two-minute label and getValueAt can turn it back.
			editor.setSubInterval(Integer.toString(subintervalToSeconds(String.valueOf(value))));
		} else if (9 == column) {
			editor.setIndexMethod(String.valueOf(value));
		} else if (10 == column) {
			editor.setIndexFlow(String.valueOf(value));
		} else if (11 == column) {
			editor.setIndexCelerity(String.valueOf(value));
		} else if (12 == column) {
			editor.setShape(String.valueOf(value));
		} else if (13 == column) {
			editor.setDiameter(String.valueOf(value));
		} else if (14 == column) {
			editor.setWidth(String.valueOf(value));
		} else if (15 == column) {
			editor.setSideSlope(String.valueOf(value));
		} else if (16 == column) {
			editor.setLeftManningsN(String.valueOf(value));
		} else if (17 == column) {
			editor.setRightManningsN(String.valueOf(value));
		} else if (18 == column) {
			editor.setCrossSection(String.valueOf(value));
		} else if (19 == column) {
			editor.setElevationDischarge(String.valueOf(value));
		} else if (20 == column) {
			editor.setElevationArea(String.valueOf(value));
		} else if (21 == column) {
			editor.setElevationWidth(String.valueOf(value));
		} else if (22 == column) {
			editor.setElevationPerimeter(String.valueOf(value));
		} else if (23 == column) {
			editor.setInvertElevation(String.valueOf(value));
		}
	}

	/**
	 * Delegates to the editor's per-field change flags; column 0 and unknown columns never count
	 * as modified.
	 */
	@Override
	public boolean isCellModified(int row, int column) {
		ReachEditor editor = (ReachEditor) items.get(row);
		if (0 == column) {
			return false;
		} else if (1 == column) {
			return editor.isInitialTypeChanged();
		} else if (2 == column) {
			return editor.isInitialOutflowChanged();
		} else if (3 == column) {
			return editor.isLengthChanged();
		} else if (4 == column) {
			return editor.isSlopeChanged();
		} else if (5 == column) {
			return editor.isManningsNChanged();
		} else if (6 == column) {
			return editor.isSpaceTimeMethodChanged();
		} else if (7 == column) {
			return editor.isSubReachesChanged();
		} else if (8 == column) {
			return editor.isSubIntervalChanged();
		} else if (9 == column) {
			return editor.isIndexMethodChanged();
		} else if (10 == column) {
			return editor.isIndexFlowChanged();
		} else if (11 == column) {
			return editor.isIndexCelerityChanged();
		} else if (12 == column) {
			return editor.isShapeChanged();
		} else if (13 == column) {
			return editor.isDiameterChanged();
		} else if (14 == column) {
			return editor.isWidthChanged();
		} else if (15 == column) {
			return editor.isSideSlopeChanged();
		} else if (16 == column) {
			return editor.isLeftManningsNChanged();
		} else if (17 == column) {
			return editor.isRightManningsNChanged();
		} else if (18 == column) {
			return editor.isCrossSectionChanged();
		} else if (19 == column) {
			return editor.isElevationDischargeChanged();
		} else if (20 == column) {
			return editor.isElevationAreaChanged();
		} else if (21 == column) {
			return editor.isElevationWidthChanged();
		} else if (22 == column) {
			return editor.isElevationPerimeterChanged();
		} else if (23 == column) {
			return editor.isInvertElevationChanged();
		}
		return false;
	}

	/**
	 * Columns 1, 3 to 6, 12, 23 and any column not named below stay editable; the rest depend on
	 * the initial type (column 1), the space-time method (column 6), the index method (column 9)
	 * or the shape (column 12).
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		boolean editable = true;
		if (column == 0) {
			editable = false;
		} else if (column == 2) {
			// getValueAt calls back into isCellEditable for column 1, which is always editable, so
			// the recursion stops there; any new dependency must keep these lookups free of cycles
			// or the calls never end.
			Object initialType = getValueAt(row, 1);
			if (initialType != null
					&& initialType.toString().equalsIgnoreCase(Messages.getText("Global_MCunge_Initial_DischargeEqualInflow"))) { //$NON-NLS-1$
				editable = false;
			}
		} else if (column == 7) {
			Object spaceTimeMethod = getValueAt(row, 6);
			// A null or auto-method value locks the sub-reach count; only an explicit non-auto
			// method opens it.
			editable = spaceTimeMethod != null
					&& !spaceTimeMethod.toString().equals(SpaceTimeMethod.AUTO_DX_DT.getDisplayString());
		} else if (column == 8) {
			Object spaceTimeMethod = getValueAt(row, 6);
			// The subinterval is editable only when the method is SPEC_DX_DT.
			editable = spaceTimeMethod != null
					&& spaceTimeMethod.toString().equals(SpaceTimeMethod.SPEC_DX_DT.getDisplayString());
		} else if (column == 9) {
			Object spaceTimeMethod = getValueAt(row, 6);
			// The index method is the complement of column 8: open whenever the method is not
			// SPEC_DX_DT.
			editable = spaceTimeMethod != null
					&& !spaceTimeMethod.toString().equals(SpaceTimeMethod.SPEC_DX_DT.getDisplayString());
		} else if (column == 10) {
			// Chains through two gates: column 10 opens only if column 9 is itself editable, since
			// otherwise getValueAt(row, 9) is null, and it holds the index-flow label.
			Object indexMethod = getValueAt(row, 9);
			editable = indexMethod != null && indexMethod.toString().equals(Messages.getText("Global_MCunge_IndexFlow")); //$NON-NLS-1$
		} else if (column == 11) {
			Object indexMethod = getValueAt(row, 9);
			editable = indexMethod != null
					&& indexMethod.toString().equals(Messages.getText("Global_MCunge_IndexCelerity")); //$NON-NLS-1$
		} else if (column == 13) {
			// The diameter applies to the circle shape only.
			Object shape = getValueAt(row, 12);
			editable = shape != null && shape.toString().equals(Messages.getText("Global_MCunge_Circle")); //$NON-NLS-1$
		} else if (column == 14) {
			Object shape = getValueAt(row, 12);
			// Width is shared by the rectangle and trapezoid shapes.
			editable = shape != null && (shape.toString().equals(Messages.getText("Global_MCunge_Rectangle")) //$NON-NLS-1$
					|| shape.toString().equals(Messages.getText("Global_MCunge_Trapezoid"))); //$NON-NLS-1$
		} else if (column == 15) {
			Object shape = getValueAt(row, 12);
			// Side slope is shared by the trapezoid and triangle shapes.
			editable = shape != null && (shape.toString().equals(Messages.getText("Global_MCunge_Trapezoid")) //$NON-NLS-1$
					|| shape.toString().equals(Messages.getText("Global_MCunge_Triangle"))); //$NON-NLS-1$
		} else if (column == 16 || column == 17 || column == 18) {
			// The left and right Manning's n and the cross-section table open only for the 8-point
			// shape.
			Object shape = getValueAt(row, 12);
			editable = shape != null && shape.toString().equals(Messages.getText("Global_MCunge_8Point")); //$NON-NLS-1$
		} else if (column == 19 || column == 20 || column == 21 || column == 22) {
			Object shape = getValueAt(row, 12);
			// The four elevation functions open only for the tabular shape.
			editable = shape != null && shape.toString().equals(Messages.getText("Global_MCunge_Tabular")); //$NON-NLS-1$
		}
		return editable;
	}

}

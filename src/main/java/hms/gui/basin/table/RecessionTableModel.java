/*
 * Serves recession baseflow rows, each a RecessionModel, in eight columns: name, initial type,
 * initial flow per area, initial flow, recession constant, threshold type, threshold flow and
 * threshold ratio to peak. reload rebuilds the unit-dependent headers before the superclass
 * reload, and the cell methods map each column index to the row's getter, setter or change check.
 * The two type columns steer the rest: isCellEditable unlocks one of columns 2 and 3 from the
 * initial type and one of 6 and 7 from the threshold type, and getValueAt hides the locked ones.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.recession.RecessionParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecessionTableModel extends BasinElementTableModel2 {

	RecessionTableModel(ComputationBuilder context) {
		super(context);
	}

	@Override
	public void reload() {
		// 1 selects the English unit labels
		if (basinManager.getUnitSystem()
				== 1) {
			// Header order must match the column indexes used by the cell methods below and the
			// labels RecessionTableView looks columns up by.
			columnNames = new String[] {
					Messages.getText("Global_Recession_Subbasin"),
					Messages.getText("Global_Recession_Initial"),
					Messages.getText(
							"Global_Recession_InitialFlowPerArea_EN"),
					Messages.getText("Global_Recession_InitialFlow_EN"),
					Messages.getText("Global_Recession_RecessionConstant"),
					Messages.getText("Global_Recession_Threshold"),
					Messages.getText("Global_Recession_ThresholdFlow_EN"),
					Messages.getText(
							"Global_Recession_ThresholdRatioToPeak") };
		} else {
			columnNames = new String[] {
					Messages.getText("Global_Recession_Subbasin"),
					Messages.getText("Global_Recession_Initial"),
					Messages.getText(
							"Global_Recession_InitialFlowPerArea_SI"),
					Messages.getText("Global_Recession_InitialFlow_SI"),
					Messages.getText("Global_Recession_RecessionConstant"),
					Messages.getText("Global_Recession_Threshold"),
					Messages.getText("Global_Recession_ThresholdFlow_SI"),
					Messages.getText(
							"Global_Recession_ThresholdRatioToPeak") };
		}
		// every column holds text
		columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);
		// Headers and classes are set first so they are in place when the superclass reload runs.
		super.reload();
	}

	@Override
	public List<String> getColumnNames() {
		// These are the parameter labels RecessionModel.setAttribute matches, not the display
		// headers: five names, one per value column, leaving out the name and the two type
		// columns.
		return new ArrayList<String>(Arrays.asList(
				RecessionParameter.INITIAL_BASEFLOW.getLabel(false),
				RecessionParameter.INITIAL_FLOW_RATIO.getLabel(false),
				RecessionParameter.RECESSION_FACTOR.getLabel(false),
				RecessionParameter.THRESHOLD_FLOW.getLabel(false),
				RecessionParameter.THRESHOLD_FLOW_TO_PEAK_RATIO.getLabel(
						false)));
	}

	@Override
	public Object getValueAt(int row, int col) {
		RecessionModel model = (RecessionModel)items.get(row);
		// A locked cell reads as null so the table shows it blank; column 0 is exempt because it
		// is never editable but must show the name. isCellEditable calls back here only for
		// columns 1 and 5, which are always editable, so the recursion stops after one level.
		// Example: with initial type FLOW_TYPE, column 2 returns null and column 3 returns the
		// initial outflow.
		if (!isCellEditable(row, col) && 0 != col) {
			return null;
		}

		if (0 == col) {
			return model.getName();
		} else if (1 == col) {
			return model.getInitialType();
		} else if (2 == col) {
			return model.getInitialDischargePerArea();
		} else if (3 == col) {
			return model.getInitialOutflow();
		} else if (4 == col) {
			return model.getRecessionConstant();
		} else if (5 == col) {
			return model.getThresholdType();
		} else if (6 == col) {
			return model.getFlow();
		} else if (7 == col) {
			return model.getRatio();
		} else {
			return null;
		}
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		RecessionModel model = (RecessionModel)items.get(rowIndex);
		if (1 == columnIndex) {
			// String.valueOf turns a null value into the text "null"; column 0 and columns above 7
			// are ignored.
			model.setInitialType(String.valueOf(value));
		} else if (2 == columnIndex) {
			model.setInitialDischargePerArea(String.valueOf(value));
		} else if (3 == columnIndex) {
			model.setInitialOutflow(String.valueOf(value));
		} else if (4 == columnIndex) {
			model.setRecessionConstant(String.valueOf(value));
		} else if (5 == columnIndex) {
			model.setThresholdType(String.valueOf(value));
		} else if (6 == columnIndex) {
			model.setFlow(String.valueOf(value));
		} else if (7 == columnIndex) {
			model.setRatio(String.valueOf(value));
		}
	}

	@Override
	public boolean isCellModified(int rowIndex, int columnIndex) {
		RecessionModel model = (RecessionModel)items.get(rowIndex);
		// Columns 1 and 5 are judged against the element's flow mode rather than its text; see
		// isInitialTypeChanged and isThresholdChanged.
		if (0 == columnIndex) {
			return false;
		} else if (1 == columnIndex) {
			return model.isInitialTypeChanged();
		} else if (2 == columnIndex) {
			return model.isInitialDischargeChanged();
		} else if (3 == columnIndex) {
			return model.isInitialOutflowChanged();
		} else if (4 == columnIndex) {
			return model.isRecessionConstantChanged();
		} else if (5 == columnIndex) {
			return model.isThresholdChanged();
		} else if (6 == columnIndex) {
			return model.isFlowChanged();
		} else if (7 == columnIndex) {
			return model.isRatioChanged();
		} else {
			return false;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		boolean valueCheck = true;
		if (0 == columnIndex) {
			valueCheck = false;
		}

		// Each dependent column compares the type column's text, ignoring case, with the constant
		// that unlocks it; a null type keeps it locked.
		if (columnIndex == 2) {
			//depends on the initial type column
			Object content = getValueAt(rowIndex, 1);
			if (content == null
					|| !content.toString()
					.equalsIgnoreCase(RecessionModel.PER_AREA_TYPE)) {
				valueCheck = false;
			}
		} else if (columnIndex == 3) {
			//depends on the initial type column
			Object content = getValueAt(rowIndex, 1);
			if (content == null
					|| !content.toString()
					.equalsIgnoreCase(RecessionModel.FLOW_TYPE)) {
				valueCheck = false;
			}
		} else if (columnIndex == 6) {
			//depends on the threshold type column
			Object content = getValueAt(rowIndex, 5);
			if (content == null
					|| !content.toString()
					.equalsIgnoreCase(
							RecessionModel.FLOW_THRESHOLD_TYPE)) {
				valueCheck = false;
			}
		} else if (columnIndex == 7) {
			//depends on the threshold type column
			Object content = getValueAt(rowIndex, 5);
			if (content == null
					|| !content.toString()
					.equalsIgnoreCase(
							RecessionModel.RATIO_THRESHOLD_TYPE)) {
				valueCheck = false;
			}
		}
		return valueCheck;
	}
}

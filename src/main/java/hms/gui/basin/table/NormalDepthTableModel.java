/*
 * Table model for normal-depth reach routing, one row per NormalDepthModel. reload sets
 * unit-dependent headers for fifteen columns, all typed String, before the base reload.
 * getValueAt, setValueAt and isCellModified map column indexes 0 to 14 onto the row's getters,
 * setters and change checks. isCellEditable decides, from each row's initial type and channel
 * shape, which cells are open; getValueAt uses that decision to hide closed cells.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.routing.ParamKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class provides the table model information for the normal depth table.
 */
public class NormalDepthTableModel extends RowTableModel
{
	NormalDepthTableModel(ComputationBuilder context)
	{
		super(context);
	}

	@Override
	public void reload()
	{
		// Unit system 1 selects English headers and any other value selects SI. Both arrays keep
		// the same order, so the column indexes used below mean the same in either system.
		if(basinManager.getUnitSystem() == 1) // English units
		{
			columnNames = new String[] {
				Messages.getString("Global_NormalDepth_Reach"),
				Messages.getString("Global_NormalDepth_InitialType"),
				Messages.getString("Global_NormalDepth_InitialDischarge_EN"),
				Messages.getString("Global_NormalDepth_Length_En"),
				Messages.getString("Global_NormalDepth_ESlope_En"),
				Messages.getString("Global_NormalDepth_ManningsN"),
				Messages.getString("Global_NormalDepth_Index_En"),
				Messages.getString("Global_NormalDepth_Invert_En"),
				Messages.getString("Global_NormalDepth_Shape"),
				Messages.getString("Global_NormalDepth_Diameter_En"),
				Messages.getString("Global_NormalDepth_Width_En"),
				Messages.getString("Global_NormalDepth_SideSlope_En"),
				Messages.getString("Global_NormalDepth_LeftManningsN"),
				Messages.getString("Global_NormalDepth_RightManningsN"),
				Messages.getString("Global_NormalDepth_CrossSectionTable")};
		}
		else
		{
			columnNames = new String[] {
				Messages.getString("Global_NormalDepth_Reach"),
				Messages.getString("Global_NormalDepth_InitialType"),
				Messages.getString("Global_NormalDepth_InitialDischarge_SI"),
				Messages.getString("Global_NormalDepth_Length_SI"),
				Messages.getString("Global_NormalDepth_ESlope_SI"),
				Messages.getString("Global_NormalDepth_ManningsN"),
				Messages.getString("Global_NormalDepth_Index_SI"),
				Messages.getString("Global_NormalDepth_Invert_SI"),
				Messages.getString("Global_NormalDepth_Shape"),
				Messages.getString("Global_NormalDepth_Diameter_SI"),
				Messages.getString("Global_NormalDepth_Width_SI"),
				Messages.getString("Global_NormalDepth_SideSlope_SI"),
				Messages.getString("Global_NormalDepth_LeftManningsN"),
				Messages.getString("Global_NormalDepth_RightManningsN"),
				Messages.getString("Global_NormalDepth_CrossSectionTable")};
		}

		// Every column is typed String, including the numeric ones.
		columnClasses = new Class<?>[columnNames.length];
		Arrays.fill(columnClasses, String.class);

		// Names and classes must be set before the base reload runs.
		super.reload();
	}

	/** Returns a list of the column names that are being tracked */
	@Override
	public List<String> getColumnNames()
	{
		// Returns the labels of the three parameters tracked by this model: initial outflow,
		// invert elevation and index flow.
		return new ArrayList<>(Arrays.asList(
			ParamKind.INITIAL_OUTFLOW.getLabel(false),
			ParamKind.INVERT_ELEV.getLabel(false),
			ParamKind.INDEX_FLOW.getLabel(false)));
	}

	/** Returns the value for the cell at columnIndex and rowIndex. */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		NormalDepthModel model = (NormalDepthModel) items.get(rowIndex);
		// A closed cell reads as null, so only the reach name is shown for it. For example, on a
		// Circle row the width in column 10 is null.
		if(!isCellEditable(rowIndex, columnIndex))
		{
			if(0 == columnIndex)
			{
				return model.getName();
			}
			return null;
		}
		// This and the following checks run only for editable cells, with column indexes matching
		// the header order set in reload.
		if(0 == columnIndex)
		{
			return model.getName();
		}
		if(1 == columnIndex)
		{
			return model.getInitialType();
		}
		if(2 == columnIndex)
		{
			return model.getInitialOutflow();
		}
		if(3 == columnIndex)
		{
			return model.getLength();
		}
		if(4 == columnIndex)
		{
			return model.getSlope();
		}
		if(5 == columnIndex)
		{
			return model.getManningsN();
		}
		if(6 == columnIndex)
		{
			return model.getIndexFlow();
		}
		if(7 == columnIndex)
		{
			return model.getInvertElevation();
		}
		if(8 == columnIndex)
		{
			return model.getShape();
		}
		if(9 == columnIndex)
		{
			return model.getDiameter();
		}
		if(10 == columnIndex)
		{
			return model.getWidth();
		}
		if(11 == columnIndex)
		{
			return model.getSideSlope();
		}
		if(12 == columnIndex)
		{
			return model.getLeftManningsN();
		}
		if(13 == columnIndex)
		{
			return model.getRightManningsN();
		}
		if(14 == columnIndex)
		{
			return model.getCrossSection();
		}
		return null;
	}

	/** Sets the value at location columnIndex and rowIndex to the aValue. */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// Column 0 and indexes above 14 are ignored. Editability is not checked here, and a null
		// value is stored as the text "null" because of String.valueOf.
		NormalDepthModel model = (NormalDepthModel) items.get(rowIndex);
		if(1 == columnIndex)
		{
			model.setInitialType(String.valueOf(value));
		}
		else if(2 == columnIndex)
		{
			model.setInitialOutflow(String.valueOf(value));
		}
		else if(3 == columnIndex)
		{
			model.setLength(String.valueOf(value));
		}
		else if(4 == columnIndex)
		{
			model.setSlope(String.valueOf(value));
		}
		else if(5 == columnIndex)
		{
			model.setManningsN(String.valueOf(value));
		}
		else if(6 == columnIndex)
		{
			model.setIndexFlow(String.valueOf(value));
		}
		else if(7 == columnIndex)
		{
			model.setInvertElevation(String.valueOf(value));
		}
		else if(8 == columnIndex)
		{
			model.setShape(String.valueOf(value));
		}
		else if(9 == columnIndex)
		{
			model.setDiameter(String.valueOf(value));
		}
		else if(10 == columnIndex)
		{
			model.setWidth(String.valueOf(value));
		}
		else if(11 == columnIndex)
		{
			model.setSideSlope(String.valueOf(value));
		}
		else if(12 == columnIndex)
		{
			model.setLeftManningsN(String.valueOf(value));
		}
		else if(13 == columnIndex)
		{
			model.setRightManningsN(String.valueOf(value));
		}
		else if(14 == columnIndex)
		{
			model.setCrossSection(String.valueOf(value));
		}
	}

	@Override
	public boolean isCellModified(int rowIndex, int columnIndex)
	{
		NormalDepthModel model = (NormalDepthModel) items.get(rowIndex);
		// The reach name is never reported as modified; other columns defer to the row's own
		// change checks.
		if(0 == columnIndex) return false;
		if(1 == columnIndex) return model.initialTypeChanged();
		if(2 == columnIndex) return model.initialOutflowChanged();
		if(3 == columnIndex) return model.lengthChanged();
		if(4 == columnIndex) return model.slopeChanged();
		if(5 == columnIndex) return model.manningsNChanged();
		if(6 == columnIndex) return model.indexFlowChanged();
		if(7 == columnIndex) return model.invertElevationChanged();
		if(8 == columnIndex) return model.shapeChanged();
		if(9 == columnIndex) return model.diameterChanged();
		if(10 == columnIndex) return model.widthChanged();
		if(11 == columnIndex) return model.sideSlopeChanged();
		if(12 == columnIndex) return model.leftManningsNChanged();
		if(13 == columnIndex) return model.rightManningsNChanged();
		if(14 == columnIndex) return model.crossSectionChanged();
		return false;
	}

	/**
	 * Returns whether the cell is editable. The first column never is; some
	 * columns depend on the initial type or on the shape of the row.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Everything except the name column starts out editable; the checks below close cells
		// according to the row.
		boolean editable = (columnIndex != 0);

		if(columnIndex == 2)
		{
			// Check if initial flow is enabled
			Object value = getValueAt(rowIndex, 1);
			// The comparison ignores case. A row whose initial type reads "discharge equals
			// inflow" cannot edit its initial outflow.
			if(value != null && value.toString().equalsIgnoreCase(Messages.getString("Global_NormalDepth_Initial_DischargeEqualInflow")))
			{
				editable = false; // can't edit initial outflow
			}
		}
		else if (columnIndex == 9)	// Diameter
		{
			// Only editable if shape is Circle
			Object shape = getValueAt(rowIndex, 8);	// Shape
			editable = (shape != null && shape.toString().equals(Messages.getString("Global_NormalDepth_Circle")));
		}
		else if (columnIndex == 10)	// Width
		{
			// Only editable if shape is Rectangle or Trapezoid
			Object shape = getValueAt(rowIndex, 8);	// Shape
			// Width applies to Rectangle and Trapezoid shapes, so it stays closed for Circle,
			// Triangle and 8-Point rows.
			editable = (shape != null && (shape.toString().equals(Messages.getString("Global_NormalDepth_Rectangle")) || shape.toString().equals(Messages.getString("Global_NormalDepth_Trapezoid"))));
		}
		else if (columnIndex == 11)	// Side Slope
		{
			// Only editable if shape is Trapezoid or Triangle
			Object shape = getValueAt(rowIndex, 8);	// Shape
			// Side slope is open only for Trapezoid and Triangle shapes.
			editable = (shape != null && (shape.toString().equals(Messages.getString("Global_NormalDepth_Trapezoid")) || shape.toString().equals(Messages.getString("Global_NormalDepth_Triangle"))));
		}
		else if (columnIndex == 12 || columnIndex == 13 || columnIndex == 14)	// 8-Point Left/Right n, Table
		{
			// Only editable if shape is 8-Point
			Object shape = getValueAt(rowIndex, 8);	// Shape
			// The left and right n values and the cross-section table are open only for 8-Point
			// rows; a null shape closes all three.
			editable = (shape != null && (shape.toString().equals(Messages.getString("Global_NormalDepth_8Point"))));
		}

		return editable;
	}
}

/*
 * Supplies the cell values, edit rules and modified flags for a fifteen-column table of kinematic
 * wave reach parameters, with one ReachRow2 per row taken from the inherited items list. reload
 * picks the header labels for the basin's unit system and types every column as String before the
 * parent's reload runs. Several cells depend on other cells in the same row: getValueAt returns
 * null for geometry, index and discharge values that do not apply to the chosen shape, index
 * method or initial type. isCellEditable locks those cells by reading the controlling cell back
 * through getValueAt. setValueAt writes text into the row object, and isCellModified asks the row
 * which fields differ.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.table.editor.IntValue;
import hms.model.basin.ChannelShape;
import hms.model.basin.routing.IndexMethod;
import hms.model.basin.routing.KinematicParameter;
import hms.model.basin.routing.VariableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KWaveTableModel extends RowTableModel
{
	KWaveTableModel(final ComputationBuilder context)
	{
		super(context);
	}
	
    /**
     * Reloads column names based on the current unit system.
     */
	@Override
    public void reload()
    {    	
    	// A unit system code of 1 selects the labels whose message keys end in _En, and any other
    	// code selects the _SI labels. Both arrays list the same fifteen headings in the order
    	// getValueAt, setValueAt and isCellModified index them, so a new column must be added to
    	// both arrays and to every column switch below.
    	if (basinManager.getUnitSystem() == 1)
    	{
            columnNames = new String[] {Messages.getText("Global_KWave_Reach"),
                                        Messages.getText("Global_KWave_InitialType"),
                                        Messages.getText("Global_KWave_InitialDischarge_EN"),
                                        Messages.getText("Global_KWave_Length_En"),
                                        Messages.getText("Global_KWave_ESlope_En"),
                                        Messages.getText("Global_KWave_ManningsN"),
                                        Messages.getText("Global_KWave_Reaches"),
                                        Messages.getText("Global_KWave_Index"),
                                        Messages.getText("Global_KWave_IndexQ_En"),
                                        Messages.getText("Global_KWave_IndexC_En"),
                                        Messages.getText("Global_KWave_Shape"),
                                        Messages.getText("Global_KWave_Diameter_En"),
                                        Messages.getText("Global_KWave_Width_En"),
                                        Messages.getText("Global_KWave_SideSlope_En"),
                                        Messages.getText("Global_KWave_Invert_En")};
    	}
    	else
    	{
            columnNames = new String[] {Messages.getText("Global_KWave_Reach"),
                                        Messages.getText("Global_KWave_InitialType"),
                                        Messages.getText("Global_KWave_InitialDischarge_SI"),
                                        Messages.getText("Global_KWave_Length_SI"),
                                        Messages.getText("Global_KWave_ESlope_SI"),
                                        Messages.getText("Global_KWave_ManningsN"),
                                        Messages.getText("Global_KWave_Reaches"),
                                        Messages.getText("Global_KWave_Index"),
                                        Messages.getText("Global_KWave_IndexQ_SI"),
                                        Messages.getText("Global_KWave_IndexC_SI"),
                                        Messages.getText("Global_KWave_Shape"),
                                        Messages.getText("Global_KWave_Diameter_SI"),
                                        Messages.getText("Global_KWave_Width_SI"),
                                        Messages.getText("Global_KWave_SideSlope_SI"),
                                        Messages.getText("Global_KWave_Invert_SI")};    		
    	}
    	
    	// The class array is rebuilt to the new label count, with String for every column, before
    	// the parent's reload is called.
    	columnClasses = new Class[columnNames.length];
    	Arrays.fill(columnClasses, String.class);
    	
        super.reload();
    }

	@Override
	public List<String> getColumnNames()
	{
		// Returns the short labels of four kinematic parameters (initial outflow, invert
		// elevation, index flow and index celerity) in a fresh ArrayList, so a caller may add to
		// it or change it.
		final List<String> modifiableList = new ArrayList<>(Arrays.asList(
				KinematicParameter.INITIAL_OUTFLOW.getLabel(false),
				KinematicParameter.INVERT_ELEV.getLabel(false),
				KinematicParameter.INDEX_FLOW.getLabel(false),
				KinematicParameter.INDEX_CELERITY.getLabel(false)
				));
		
		return modifiableList;
	}

    // This method returns the data value of item
    //   located at row and column
	@Override
    public Object getValueAt(final int row, final int column)
    {
        // Every entry in items must be a ReachRow2, or the cast throws ClassCastException; a row
        // index outside the list throws from get.
        final ReachRow2 reach = (ReachRow2) items.get(row);
        // Stays null for any column past 14, so an unknown column shows an empty cell.
        Object result          = null;
        
        if (0 == column)
        {
            result = reach.getName();
        }
        else if (1 == column)
        {
        	result = reach.getInitialType();
        }
        else if (2 == column)
        {
        	result = getDischargeValue(reach);
        }
        else if (3 == column)
        {
            result = reach.getLength();
        }
        else if (4 == column)
        {
            result = reach.getSlope();
        }
        else if (5 == column)
        {
            result = reach.getManningsN();
        }
        else if (6 == column)
        {
        	// The sub-reach count goes through Double.valueOf and intValue, which truncates a
        	// fraction toward zero (for example, 3.7 becomes 3), and the result is wrapped in
        	// IntValue.
        	result = new IntValue(Double.valueOf(reach.getSubReaches()).intValue());
        }
        else if (7 == column)
        {
        	result = reach.getIndexMethod();
        }
        else if (8 == column)
        {
        	result = getIndexQValue(reach);
        }
        else if (9 == column)
        {
        	result = getIndexCValue(reach);
        }
        else if (10 == column)
        {
        	result = reach.getShape();
        }
        else if (11 == column)
        {
        	result = getDiameterValue(reach);
        }
        else if (12 == column)
        {
        	result = getWidthValue(reach);
        }
        else if (13 == column)
        {
        	result = getSideSlopeValue(reach);
        }
        else if (14 == column)
        {
            result = reach.getInvertElevation();
        }
        
        return result;
    }
    
    /**
     * Returns the diameter only when the row's shape parses to CIRCULAR, and null for any other
     * shape. isCellEditable does not parse the shape; it compares the shape text with the circle
     * label.
     */
    private String getDiameterValue(final ReachRow2 reach)
    {
        String result = null;
        
        if (ChannelShape.CIRCULAR.equals(ReachRow2.parseShape(reach.getShape())))
        {
        	result = reach.getDiameter();
        }
        
        return result;
    }
    
    /**
     * Width applies to every shape except CIRCULAR and TRIANGLE. For example, TRAPEZOID shows its
     * width, while TRIANGLE returns null.
     */
    private String getWidthValue(final ReachRow2 reach)
    {
        String result = null;
        
        if (!ChannelShape.CIRCULAR.equals(ReachRow2.parseShape(reach.getShape())) &&
            !ChannelShape.TRIANGLE.equals(ReachRow2.parseShape(reach.getShape())))
        {
        	result = reach.getWidth();
        }
        
        return result;
    }
    
    /**
     * Side slope is returned only for TRAPEZOID and TRIANGLE; every other shape gives null.
     */
    private String getSideSlopeValue(final ReachRow2 reach)
    {
        String result = null;
        
        if (ChannelShape.TRAPEZOID.equals(ReachRow2.parseShape(reach.getShape())) ||
            ChannelShape.TRIANGLE.equals(ReachRow2.parseShape(reach.getShape())))
        {
        	result = reach.getSideSlope();
        }
        
        return result;
    }
    
    /**
     * The index flow is hidden only when the method is exactly the index celerity display name, so
     * a null or other method still shows it. isCellEditable is stricter and allows editing only
     * when the method equals the index flow name, so a row with no method shows the value but
     * keeps it read-only.
     */
    private String getIndexQValue(final ReachRow2 reach)
    {
    	String result = null;
    	
    	if (!IndexMethod.INDEX_CELERITY.getDisplayName().equals(reach.getIndexMethod()))
    	{
    		result = reach.getIndexFlow();
    	}
    	
    	return result;
    }
    
    /**
     * Mirrors getIndexQValue: the celerity is shown unless the method is the index flow display
     * name.
     */
    private String getIndexCValue(final ReachRow2 reach)
    {
    	String result = null;
    	
    	if (!IndexMethod.INDEX_FLOW.getDisplayName().equals(reach.getIndexMethod()))
    	{
    		result = reach.getIndexCelerity();
    	}
    	
    	return result;
    }
    
    /**
     * Hidden only when the initial type equals the COMBINED_INFLOW display string; any other type,
     * including null, shows the stored initial outflow.
     */
    private String getDischargeValue(final ReachRow2 reach)
    {
    	String result = null;
    	
    	if (!VariableType.COMBINED_INFLOW.getDisplayString().equals(reach.getInitialType()))
    	{
    		result = reach.getInitialOutflow();
    	}
    	
    	return result;
    }
    
    @Override
    public void setValueAt(final Object value, final int row, final int column)
    {
    	// Column 0, the reach name, has no branch, so a write to it is dropped; isCellEditable
    	// also refuses that column.
    	final ReachRow2 reach = (ReachRow2) items.get(row);

    	if (1 == column)
    	{
    		// Every branch stores String.valueOf(value), so a null value is stored as the text
    		// null, and a number is kept as its text form.
    		reach.setInitialType(String.valueOf(value));
    	}
    	else if (2 == column)
        {
            reach.setInitialOutflow(String.valueOf(value));
        }
        else if (3 == column)
        {
        	reach.setLength(String.valueOf(value));
        }
        else if (4 == column)
        {
        	reach.setSlope(String.valueOf(value));
        }
        else if (5 == column)
        {
        	reach.setManningsN(String.valueOf(value));
        }
        else if (6 == column)
        {
        	reach.setSubReaches(String.valueOf(value));
        }
        else if (7 == column)
        {
        	reach.setIndexMethod(String.valueOf(value));
        }
        else if (8 == column)
        {
        	reach.setIndexFlow(String.valueOf(value));
        }
        else if (9 == column)
        {
        	reach.setIndexCelerity(String.valueOf(value));
        }
        else if (10 == column)
        {
        	reach.setShape(String.valueOf(value));
        }
        else if (11 == column)
        {
        	reach.setDiameter(String.valueOf(value));
        }
        else if (12 == column)
        {
        	reach.setWidth(String.valueOf(value));
        }
        else if (13 == column)
        {
        	reach.setSideSlope(String.valueOf(value));
        }
        else if (14 == column)
        {
            reach.setInvertElevation(String.valueOf(value));
        }
    }
    
    @Override
    public boolean isCellModified(final int row, final int column)
    {
        // Each column asks the row for the matching modified flag; the name column and any column
        // past 14 report false.
        final ReachRow2 reach = (ReachRow2) items.get(row);
        boolean result         = false;
        
        if (0 == column)
        {
            result = false;
        }
        else if (1 == column)
        {
        	result = reach.isInitialTypeModified();
        }
        else if (2 == column)
        {
            result = reach.isInitialOutflowModified();
        }
        else if (3 == column)
        {
            result = reach.isLengthModified();
        }
        else if (4 == column)
        {
            result = reach.isSlopeModified();
        }
        else if (5 == column)
        {
            result = reach.isManningsNModified();
        }
        else if (6 == column)
        {
        	result = reach.isSubReachesModified();
        }
        else if (7 == column)
        {
        	result = reach.isIndexMethodModified();
        }
        else if (8 == column)
        {
        	result = reach.isIndexFlowModified();
        }
        else if (9 == column)
        {
        	result = reach.isIndexCelerityModified();
        }
        else if (10 == column)
        {
        	result = reach.isShapeModified();
        }
        else if (11 == column)
        {
        	result = reach.isDiameterModified();
        }
        else if (12 == column)
        {
        	result = reach.isWidthModified();
        }
        else if (13 == column)
        {
        	result = reach.isSideSlopeModified();
        }
        else if (14 == column)
        {
            result = reach.isInvertElevationModified();
        }
        
        return result;
    }
    
    @Override
    public boolean isCellEditable(final int row, final int column)
    {
        // Cells are editable by default. Only the name column and the dependent cells below are
        // locked, and each dependent cell reads its controlling cell through getValueAt.
        boolean editable = true;
        Object check     = null;
        
        if (0 == column)
        {
            editable = false;
        }
		//initial discharge
		else if (2 == column)
		{
			// Initial discharge locks when the initial type text equals the
			// discharge-equals-inflow label, compared ignoring case. A null type leaves it
			// editable.
			check = getValueAt(row, 1);

			if ((null != check) && (check.toString().equalsIgnoreCase(Messages.getText("Global_KWave_Initial_DischargeEqualInflow"))))
			{
				editable = false;
			}
		}
		//index flow
		else if (8 == column)
		{
			// Index flow is editable only when column 7 holds exactly the index flow display name;
			// null or any other method locks it.
			check = getValueAt(row, 7);

			if ((null == check) || (!check.toString().equals(IndexMethod.INDEX_FLOW.getDisplayName())))
			{
				editable = false;
			}
		}
		//index celerity
		else if (9 == column)
		{
			// The same rule checks celerity against the index celerity display name, so at most
			// one of columns 8 and 9 is editable in a row.
			check = getValueAt(row, 7);

			if ((null == check) || (!check.toString().equals(IndexMethod.INDEX_CELERITY.getDisplayName())))
			{
				editable = false;
			}
		}
		//diameter
		else if (11 == column)
		{
			// Diameter becomes editable only when the shape text equals the circle label; a null
			// shape locks it.
			check = getValueAt(row, 10);

			if ((null == check) || !check.toString().equals(Messages.getText("Global_KWave_Circle")))
			{
				editable = false;
			}
		}
		//width
		else if (12 == column)
		{
			// Width locks for a null shape, the circle label or the triangle label. These are the
			// same exclusions as getWidthValue, but checked by label text instead of the parsed
			// shape.
			check = getValueAt(row, 10);

			if ((null == check) || check.toString().equals(Messages.getText("Global_KWave_Circle")) ||
				  check.toString().equals(Messages.getText("Global_KWave_Triangle")))
			{
				editable = false;
			}
		}
		//slope
		else if (13 == column)
		{
			check = getValueAt(row, 10);

			// Side slope becomes editable only for the trapezoid or triangle label.
			if ((null == check) || !(check.toString().equals(Messages.getText("Global_KWave_Trapezoid")) ||
				  check.toString().equals(Messages.getText("Global_KWave_Triangle"))))
			{
				editable = false;
			}
		}
        
        return editable;
    }
}

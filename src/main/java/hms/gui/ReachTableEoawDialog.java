/*
 * Backs a dialog that edits a reach's elevation-keyed stage-flow, elevation-area and
 * elevation-width paired-data tables together in one four-column grid. Three combo boxes choose
 * the tables, and actionPerformed routes each choice through selectTables, refreshTable and
 * updateEditableColumns. Row building merges the elevations of all three tables into one sorted
 * list and looks up each table's value at every elevation. Saving parses the grid back and writes
 * the same elevation array into all three tables. Listeners attached to the chosen tables stay
 * registered until they are replaced or until close detaches them.
 */
package hms.gui;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.Hms;
import hms.Messages;
import hms.IconStore;
import hms.ParameterValue;
import hms.gui.actions2.MainFrame;
import hms.gui.dsspath.ComboBox;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ColumnFlags;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.awt.AWTEvent;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.apache.commons.math3.util.MathArrays;
import org.apache.commons.math3.util.MathArrays.OrderDirection;
import org.apache.commons.math3.util.ResizableDoubleArray;

public class ReachTableEoawDialog extends BaseWindow implements ActionListener
{
    /**
     * Selectors for the three tables. Each selector model holds a "None" label at index 0 followed
     * by the sorted table names.
     */
    ComboBox<String> stageFlowCombo;
    ComboBox<String> elevationAreaCombo;
    ComboBox<String> elevationWidthCombo;
    /**
     * Table names passed to the constructor. selectDefaultChoices replaces any name that is empty.
     */
    String stageFlowName;
    String areaName;
    String widthName;

    /**
     * Tables currently shown in the grid. A null field means "None" is selected, and the row
     * builder then contributes no values for that table.
     */
    private DataObserver stageFlowTable;
    private DataObserver elevationAreaTable;
    private DataObserver elevationWidthTable;

    ResultsTable table;
    JButton okButton, cancelButton, helpButton;

    /**
     * Listener on the project's paired-data container, created in the constructor and detached in
     * close.
     */
    private FrequencyListener dataListener;
    /**
     * Each of these listeners is bound to the matching table field. selectTables detaches the old
     * listener before it replaces the table, and close detaches all of them.
     */
    private EditorEntryListener stageFlowTableListener;
    private EditorEntryListener areaTableListener;
    private EditorEntryListener widthTableListener;

    public ReachTableEoawDialog( String stageFlowTable, String elevationAreaTable, String elevationWidthTable )
    {
        // Window events must be enabled so that processWindowEvent receives the activation and
        // closing events it handles.
        enableEvents( AWTEvent.WINDOW_EVENT_MASK );

        this.stageFlowName = stageFlowTable;
        this.areaName = elevationAreaTable;
        this.widthName = elevationWidthTable;

        dataListener = new FrequencyListener( this, this, ProjectDataRegistry.getPairedDataContainer() );
        MainFrame frame = Hms.hmsFrame();
        // When there is no main frame, the dialog's top-left corner is placed so the dialog is
        // centred on the screen's centre point. Otherwise the dialog sits 175 pixels right of and
        // 150 pixels below the frame's top-left corner.
        if( frame == null )
        {
            setLocationRelativeTo( null );
            Point p = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            setLocation( new Point( p.x - getSize().width / 2, p.y - getSize().height / 2 ) );

        }
        else
        {
            setLocationRelativeTo( frame );
            Point p = Hms.hmsFrame().getLocation();
            setLocation( new Point( p.x + 175, p.y + 150 ) );
        }

        setIconImage( IconStore.getIcon( "PROG_16" ).getImage() );
    }

    public void showDialog()
    {
        // Showing is deferred to the Swing event thread through a ReachTableEoawShowTask rather
        // than done on the caller's thread.
        SwingUtilities.invokeLater( new ReachTableEoawShowTask( this, this ) );
    }

    /**
     * Editing is all-or-nothing. All four columns become editable only when all three tables are
     * selected and non-empty. If any one table is missing, the whole grid becomes read-only,
     * including that table's own column.
     */
    final void updateEditableColumns()
    {
        // Check if we have valid stage flow, area and width data loaded.
        boolean valid = true;
        if( stageFlowTable == null || stageFlowTable.isEmpty() )
        {
            valid = false;
        }
        if( elevationAreaTable == null || elevationAreaTable.isEmpty() )
        {
            valid = false;
        }
        if( elevationWidthTable == null || elevationWidthTable.isEmpty() )
        {
            valid = false;
        }

        if( valid )
        {
            ColumnFlags cf = (ColumnFlags)table.getModel();
            cf.setColumnEditable( true, 0 );
            cf.setColumnEditable( true, 1 );
            cf.setColumnEditable( true, 2 );
            cf.setColumnEditable( true, 3 );
            table.setStageFlowEnabled( true );
            table.setWidthEnabled( true );
            table.setAreaEnabled( true );
        }
        else
        {
            ColumnFlags cf = (ColumnFlags)table.getModel();
            cf.setColumnEditable( false, 0 );
            cf.setColumnEditable( false, 1 );
            cf.setColumnEditable( false, 2 );
            cf.setColumnEditable( false, 3 );
            table.setStageFlowEnabled( false );
            table.setWidthEnabled( false );
            table.setAreaEnabled( false );
        }
    }

    /**
     * The unit system is taken from the first selected table that reports a non-zero value,
     * checked in the order stage-flow, area, width. For example, with no stage-flow table and an
     * area table reporting 1, the English headers are used. Any non-zero value other than 2 also
     * falls through to the English branch.
     */
    final String[] buildColumnHeaders()
    {
        // Column headings need to contain units.
        String[] headers = new String[4];

        // Determine which unit system to use (0 = undefined, 1 = English, 2 = metric).
        int unitSystem = 0;
        if( stageFlowTable != null )
        {
            unitSystem = stageFlowTable.getUnitSystem();
        }
        if( unitSystem == 0 && elevationAreaTable != null )
        {
            unitSystem = elevationAreaTable.getUnitSystem();
        }
        if( unitSystem == 0 && elevationWidthTable != null )
        {
            unitSystem = elevationWidthTable.getUnitSystem();
        }

        // Default to metric.
        if( unitSystem == 0 )
        {
            unitSystem = 2;
        }

        // Construct headers containing units.
        if( unitSystem == 2 )
        {
            headers[0] = Messages.get( "ReachTableEOAW_Elevation" ) + "\n(M)";
            headers[1] = Messages.get( "ReachTableEOAW_Discharge" ) + "\n(M3/S)";
            headers[2] = Messages.get( "ReachTableEOAW_Area" ) + "\n(M2)";
            headers[3] = Messages.get( "ReachTableEOAW_Width" ) + "\n(M)";
        }
        else
        {
            headers[0] = Messages.get( "ReachTableEOAW_Elevation" ) + "\n(FT)";
            headers[1] = Messages.get( "ReachTableEOAW_Discharge" ) + "\n(CFS)";
            headers[2] = Messages.get( "ReachTableEOAW_Area" ) + "\n(FT2)";
            headers[3] = Messages.get( "ReachTableEOAW_Width" ) + "\n(FT)";
        }

        return headers;
    }

    /**
     * Builds one row per distinct elevation found in any of the three tables. For example,
     * stage-flow elevations 100 and 101 plus area elevations 101 and 102 give rows 100, 101 and
     * 102. Discharge is then blank at 102, and area is blank at 100.
     */
    final Object[][] buildTableRows()
    {
        // Get the elevation and discharge pairs.
        HecDoubleArray elevation1 = new HecDoubleArray();
        HecDoubleArray discharge1 = new HecDoubleArray();
        if( stageFlowTable != null )
        {
            stageFlowTable.getValues( elevation1, discharge1 );
        }

        // Get the elevation and area pairs.
        HecDoubleArray elevation2 = new HecDoubleArray();
        HecDoubleArray area = new HecDoubleArray();
        if( elevationAreaTable != null )
        {
            elevationAreaTable.getValues( elevation2, area );
        }

        // Get the elevation and width pairs.
        HecDoubleArray elevation3 = new HecDoubleArray();
        HecDoubleArray width = new HecDoubleArray();
        if( elevationWidthTable != null )
        {
            elevationWidthTable.getValues( elevation3, width );
        }
        
        // Get precisions.
        int elevPpp = Math.max( elevation1.precision(), Math.max( elevation2.precision(), elevation3.precision() ) );
        int disPpp = discharge1.precision();
        int areaPpp = area.precision();
        int widthPpp = width.precision();
        
        // Merge elevation values.
        ParameterValue p = new ParameterValue();
        // The first two elevation arrays are merged and the result is merged with the third. An
        // unselected table contributes an empty array.
        double[] elevValues = mergeElevations( mergeElevations( elevation1.getDoubleArray(), elevation2.getDoubleArray() ), elevation3.getDoubleArray() );

        Object[][] tableData;
        tableData = new Object[elevValues.length][4];
        for( int i = 0; i < elevValues.length; i++ )
        {
            // Update parameter value copy
            p.setValue( elevValues[i], elevPpp );

            // Retrieve the elevation as a string
            tableData[i][0] = p.toString();

            // Retrieve the discharge value for this elevation (if it exists)
            double disValue = lookupValue( elevValues[i], elevation1, discharge1 );
            // NaN from lookupValue marks an elevation absent from this table, and the cell is left
            // as an empty string.
            if( Double.isNaN( disValue ) )
            {
                tableData[i][1] = "";
            }
            else
            {
                p.setValue( disValue, disPpp );
                tableData[i][1] = p.toString();
            }

             // Retrieve the elevation/area value for this elevation (if it exists)
            double areaValue = lookupValue( elevValues[i], elevation2, area );
            if( Double.isNaN( areaValue ) )
            {
                tableData[i][2] = "";
            }
            else
            {
                p.setValue( areaValue, areaPpp );
                tableData[i][2] = p.toString();
            }

            // Retrieve the elevation/width value for this elevation (if it exists)
            double widthValue = lookupValue( elevValues[i], elevation3, width );
            if( Double.isNaN( widthValue ) )
            {
                tableData[i][3] = "";
            }
            else
            {
                p.setValue( widthValue, widthPpp );
                tableData[i][3] = p.toString();
            }
        }

        return tableData;
    }

    /**
     * Linear scan that returns the value paired with the first matching elevation, or NaN when
     * there is none. The probe is built at the elevation array's own precision, so matching is
     * decided by HecDouble.equals rather than by raw double equality. For example, with elevations
     * [100, 101] and values [5, 7], 101 yields 7 and 102 yields NaN.
     */
    private double lookupValue( double elevation, HecDoubleArray elevations, HecDoubleArray values )
    {
        HecDouble e = new HecDouble( elevation, elevations.precision() );
        for( int i = 0; i < elevations.numberElements(); i++ )
        {
            if( elevations.element( i ).equals( e ) )
                return values.element( i ).value();
        }
        return Double.NaN;
    }

    /**
     * Concatenates both arrays, drops repeated values with MathArrays.unique, then sorts the
     * result ascending. For example, [3, 1] and [1, 2] give [1, 2, 3]. Empty inputs give an empty
     * result.
     */
    private double[] mergeElevations( double[] e1, double[] e2 )
    {
        // Create resizable instance for adding arrays
        ResizableDoubleArray arr = new ResizableDoubleArray( e1 );
        arr.addElements( e2 );
        // The empty companion-array argument on the next line means only this array is reordered.
        double[] union = MathArrays.unique( arr.getElements() );
        MathArrays.sortInPlace( union, OrderDirection.INCREASING, new double[0][] );
        return union;
    }

    /**
     * With synch true, the grid is rebuilt on the calling thread. With synch false, the work is
     * posted to the Swing event thread through a ReachTableEoawRefreshTask.
     */
    protected void refreshTable( boolean synch )
    {
        if( synch )
        {
            table.setEditing( true );
            // Check for added/removed table rows
            Object[][] data = buildTableRows();
            int currCount = table.getRowCount();
            int newCount = data.length;
            // The row count is resized to match the built data before copying. For example, 5
            // current rows and 3 new rows removes 2, so the copy loop never indexes past the
            // model.
            if( currCount < newCount )
            {
                table.addRows( newCount - currCount );
            }
            else if( currCount > newCount )
            {
                table.removeRows( currCount - newCount );
            }

            // Copy the table values into the model
            CachedTableModel model = (CachedTableModel)table.getModel();
            for( int i = 0; i < newCount; i++ )
            {
                // Every cell receives the same string as both its value and its cached value, so a
                // freshly loaded grid starts with the two equal.
                model.setValueAt( data[i][0], i, 0 );
                model.setValueAt( data[i][1], i, 1 );
                model.setValueAt( data[i][2], i, 2 );
                model.setValueAt( data[i][3], i, 3 );
                model.setCachedValue( data[i][0], i, 0 );
                model.setCachedValue( data[i][1], i, 1 );
                model.setCachedValue( data[i][2], i, 2 );
                model.setCachedValue( data[i][3], i, 3 );
            }
            // Listeners are notified once after all cells are written, rather than once per cell.
            table.fireDataChanged();

            // Update the column headings.
            String[] headers = buildColumnHeaders();
            TableColumnModel colModel = table.getColumnModel();
            colModel.getColumn( 0 ).setHeaderValue( headers[0] );
            colModel.getColumn( 1 ).setHeaderValue( headers[1] );
            colModel.getColumn( 2 ).setHeaderValue( headers[2] );
            colModel.getColumn( 3 ).setHeaderValue( headers[3] );

            this.repaint();
        }
        else
        {
            SwingUtilities.invokeLater( new ReachTableEoawRefreshTask( this ) );
        }
    }

    /**
     * For each of the three tables, a "None" label clears the field and detaches its listener. A
     * name that resolves to a different table swaps in that table and attaches a new listener. A
     * name that resolves to nothing leaves the current table and listener untouched.
     */
    protected void selectTables( String elevationDischarge, String elevationArea, String elevationWidth )
    {
        // Unit system of the stage flow table: 0 = undefined, 1 = English, 2 = metric.
        int unitSystem = 0;
        if( elevationDischarge.equals( Messages.get( "ReachTableEOAW_EDF_None" ) ) )
        {
            if( stageFlowTableListener != null )
            {
                stageFlowTableListener.detach();
                stageFlowTableListener = null;
            }
            stageFlowTable = null;
        }
        else
        {
            DataObserver s2 = ProjectDataRegistry.getTypedElement( elevationDischarge, PairedDataType.STAGE_FLOW_TABLE );
            if( s2 != null )
            {
                // Re-selecting the same table keeps its existing listener instead of detaching it
                // and attaching a new one.
                if( stageFlowTable == null || !stageFlowTable.equals( s2 ) )
                {
                    if( stageFlowTableListener != null )
                    {
                        stageFlowTableListener.detach();
                        stageFlowTableListener = null;
                    }
                    stageFlowTable = s2;
                    stageFlowTableListener = new EditorEntryListener( this, this, stageFlowTable );
                }
                unitSystem = s2.getUnitSystem();
            }
        }

        if( elevationArea.equals( Messages.get( "ReachTableEOAW_EAF_None" ) ) )
        {
            if( areaTableListener != null )
            {
                areaTableListener.detach();
                areaTableListener = null;
            }
            elevationAreaTable = null;
        }
        else
        {
            DataObserver s2 = ProjectDataRegistry.getTypedElement( elevationArea, PairedDataType.ELEVATION_AREA_TABLE );
            if( s2 != null )
            {
                if( elevationAreaTable == null || !elevationAreaTable.equals( s2 ) )
                {
                    if( areaTableListener != null )
                    {
                        areaTableListener.detach();
                        areaTableListener = null;
                    }
                    elevationAreaTable = s2;
                    areaTableListener = new EditorEntryListener( this, this, elevationAreaTable );
                }
                // When the area table's units differ from the stage-flow table's, the area table
                // is converted in place: metric uses M and M2, and English uses FT and FT2.
                if( unitSystem != 0 && unitSystem != s2.getUnitSystem() )
                {
                    if( unitSystem == 2 )
                    {
                        s2.setUnits( "M", "M2", true );
                    }
                    else if( unitSystem == 1 )
                    {
                        s2.setUnits( "FT", "FT2", true );
                    }
                }
            }
        }

        if( elevationWidth.equals( Messages.get( "ReachTableEOAW_EWF_None" ) ) )
        {
            if( widthTableListener != null )
            {
                widthTableListener.detach();
                widthTableListener = null;
            }
            elevationWidthTable = null;
        }
        else
        {
            DataObserver s2 = ProjectDataRegistry.getTypedElement( elevationWidth, PairedDataType.ELEVATION_WIDTH_TABLE );
            if( s2 != null )
            {
                if( elevationWidthTable == null || !elevationWidthTable.equals( s2 ) )
                {
                    if( widthTableListener != null )
                    {
                        widthTableListener.detach();
                        widthTableListener = null;
                    }
                    elevationWidthTable = s2;
                    widthTableListener = new EditorEntryListener( this, this, elevationWidthTable );
                }
                // The width table is converted the same way, but both of its axes are lengths, so
                // the units are M and M or FT and FT.
                if( unitSystem != 0 && unitSystem != s2.getUnitSystem() )
                {
                    if( unitSystem == 2 )
                    {
                        s2.setUnits( "M", "M", true );
                    }
                    else if( unitSystem == 1 )
                    {
                        s2.setUnits( "FT", "FT", true );
                    }
                }
            }
        }
    }

    /**
     * Table names are sorted with DataUtil's comparator first. The "None" label is inserted at
     * index 0 afterwards, so it always stays first whatever the sort order.
     */
    final void loadStageFlowChoices()
    {
        List tables = ProjectDataRegistry.listElements( PairedDataType.STAGE_FLOW_TABLE );
        Vector<String> names = new Vector<String>();
        for( Iterator it = tables.iterator(); it.hasNext(); )
        {
            PairedData table = (PairedData)it.next();
            names.add( table.getPatternName() );
        }
        Collections.sort( names, DataUtil.comparator() );
        names.add( 0, Messages.get( "ReachTableEOAW_EDF_None" ) );
        stageFlowCombo.setModel( new DefaultComboBoxModel<String>( names ) );
    }

    final void loadAreaChoices()
    {
        List tables = ProjectDataRegistry.listElements( PairedDataType.ELEVATION_AREA_TABLE );
        Vector<String> names = new Vector<String>();
        for( Iterator it = tables.iterator(); it.hasNext(); )
        {
            PairedData table = (PairedData)it.next();
            names.add( table.getPatternName() );
        }
        Collections.sort( names, DataUtil.comparator() );
        names.add( 0, Messages.get( "ReachTableEOAW_EAF_None" ) );
        elevationAreaCombo.setModel( new DefaultComboBoxModel<String>( names ) );
    }

    final void loadWidthChoices()
    {
        List tables = ProjectDataRegistry.listElements( PairedDataType.ELEVATION_WIDTH_TABLE );
        Vector<String> names = new Vector<String>();
        for( Iterator it = tables.iterator(); it.hasNext(); )
        {
            PairedData table = (PairedData)it.next();
            names.add( table.getPatternName() );
        }
        Collections.sort( names, DataUtil.comparator() );
        names.add( 0, Messages.get( "ReachTableEOAW_EWF_None" ) );
        elevationWidthCombo.setModel( new DefaultComboBoxModel<String>( names ) );
    }

    /**
     * This reads the selector models, so it must run after the load*Choices methods. The
     * stage-flow default is settled first because the area and width defaults are matched against
     * it.
     */
    final void selectDefaultChoices()
    {
        if( stageFlowName.length() == 0 )
        {
            // Index 0 is the "None" entry that loadStageFlowChoices places first, so an empty
            // stage-flow name becomes "None".
            stageFlowName = stageFlowCombo.getModel().getElementAt( 0 );
        }

        if( areaName.length() == 0 )
        {
            ComboBoxModel model = elevationAreaCombo.getModel();
            // Looks for an area table whose name matches the stage-flow name under DataUtil's
            // comparator. If none matches, the name stays empty and the following check falls back
            // to index 0.
            for( int i = 0; i < model.getSize(); i++ )
            {
                String name = (String)model.getElementAt( i );
                if( DataUtil.comparator().equals( name, stageFlowName ) )
                {
                    areaName = name;
                    break;
                }
            }
            if( areaName.length() == 0 )
            {
                areaName = (String)model.getElementAt( 0 );
            }
        }

        if( widthName.length() == 0 )
        {
            // Same name matching as for the area selector, applied to the width selector.
            ComboBoxModel model = elevationWidthCombo.getModel();
            for( int i = 0; i < model.getSize(); i++ )
            {
                String name = (String)model.getElementAt( i );
                if( DataUtil.comparator().equals( name, stageFlowName ) )
                {
                    widthName = name;
                    break;
                }
            }
            if( widthName.length() == 0 )
            {
                widthName = (String)model.getElementAt( 0 );
            }
        }
    }

    /**
     * With synch true, the selector is brought into line with the stageFlowTable field on the
     * calling thread. With synch false, the current name is captured now, as an empty string when
     * there is no table, and a ReachTableEoawStageFlowSelectTask is posted to the Swing event
     * thread.
     */
    final void syncStageFlowSelection( boolean synch )
    {
        if( synch )
        {
            if( stageFlowTable == null )
            {
                String sel = (String)stageFlowCombo.getSelectedItem();
                if( DataUtil.comparator().equals( sel, Messages.get( "ReachTableEOAW_EDF_None" ) ) )
                {
                    return;
                }
                else
                {
                    // The original value is recorded together with the selection, so the reset to
                    // "None" is taken as the new baseline.
                    stageFlowCombo.setSelectedItem( Messages.get( "ReachTableEOAW_EDF_None" ) );
                    stageFlowCombo.setOriginalValue( Messages.get( "ReachTableEOAW_EDF_None" ) );
                    return;
                }
            }
            else
            {
                String table = stageFlowTable.getPatternName();
                String sel = (String)stageFlowCombo.getSelectedItem();
                if( DataUtil.comparator().equals( sel, table ) )
                {
                    return;
                }
                else
                {
                    stageFlowCombo.setSelectedItem( table );
                    // If setting the name leaves nothing selected, the selector falls back to its
                    // first entry and records that entry as the original value instead.
                    if( stageFlowCombo.getSelectedItem() == null )
                    {
                        sel = stageFlowCombo.getModel().getElementAt( 0 );
                        stageFlowCombo.setSelectedItem( sel );
                        stageFlowCombo.setOriginalValue( sel );
                    }
                    else
                    {
                        stageFlowCombo.setOriginalValue( table );
                    }
                }
            }
        }
        else
        {
            String table = "";
            if( stageFlowTable != null )
            {
                table = stageFlowTable.getPatternName();
            }
            SwingUtilities.invokeLater( new ReachTableEoawStageFlowSelectTask( this, table ) );
        }
    }

    /**
     * Mirrors syncStageFlowSelection for the area selector and the elevationAreaTable field. The
     * deferred path posts a ReachTableEoawAreaSelectTask.
     */
    final void syncAreaSelection( boolean synch )
    {
        if( synch )
        {
            if( elevationAreaTable == null )
            {
                String sel = (String)elevationAreaCombo.getSelectedItem();
                if( DataUtil.comparator().equals( sel, Messages.get( "ReachTableEOAW_EAF_None" ) ) )
                {
                    return;
                }
                else
                {
                    elevationAreaCombo.setSelectedItem( Messages.get( "ReachTableEOAW_EAF_None" ) );
                    elevationAreaCombo.setOriginalValue( Messages.get( "ReachTableEOAW_EAF_None" ) );
                    return;
                }
            }
            else
            {
                String table = elevationAreaTable.getPatternName();
                String sel = (String)elevationAreaCombo.getSelectedItem();
                if( DataUtil.comparator().equals( sel, table ) )
                {
                    return;
                }
                else
                {
                    elevationAreaCombo.setSelectedItem( table );
                    // If the table's name leaves no selection, the first entry is used instead and
                    // recorded as the original value.
                    if( elevationAreaCombo.getSelectedItem() == null )
                    {
                        sel = elevationAreaCombo.getModel().getElementAt( 0 );
                        elevationAreaCombo.setSelectedItem( sel );
                        elevationAreaCombo.setOriginalValue( sel );
                    }
                    else
                    {
                        elevationAreaCombo.setOriginalValue( table );
                    }
                }
            }
        }
        else
        {
            String table = "";
            if( elevationAreaTable != null )
            {
                table = elevationAreaTable.getPatternName();
            }
            SwingUtilities.invokeLater( new ReachTableEoawAreaSelectTask( this, table ) );
        }
    }

    /**
     * Mirrors syncStageFlowSelection for the width selector and the elevationWidthTable field. The
     * deferred path posts a ReachTableEoawWidthSelectTask.
     */
    final void syncWidthSelection( boolean synch )
    {
        if( synch )
        {
            if( elevationWidthTable == null )
            {
                String sel = (String)elevationWidthCombo.getSelectedItem();
                if( DataUtil.comparator().equals( sel, Messages.get( "ReachTableEOAW_EWF_None" ) ) )
                {
                    return;
                }
                else
                {
                    elevationWidthCombo.setSelectedItem( Messages.get( "ReachTableEOAW_EWF_None" ) );
                    elevationWidthCombo.setOriginalValue( Messages.get( "ReachTableEOAW_EWF_None" ) );
                    return;
                }
            }
            else
            {
                String table = elevationWidthTable.getPatternName();
                String sel = (String)elevationWidthCombo.getSelectedItem();
                if( DataUtil.comparator().equals( sel, table ) )
                {
                    return;
                }
                else
                {
                    elevationWidthCombo.setSelectedItem( table );
                    // When the width table's name does not select an entry, the selector drops
                    // back to its first entry.
                    if( elevationWidthCombo.getSelectedItem() == null )
                    {
                        sel = elevationWidthCombo.getModel().getElementAt( 0 );
                        elevationWidthCombo.setSelectedItem( sel );
                        elevationWidthCombo.setOriginalValue( sel );
                    }
                    else
                    {
                        elevationWidthCombo.setOriginalValue( table );
                    }
                }
            }
        }
        else
        {
            String table = "";
            if( elevationWidthTable != null )
            {
                table = elevationWidthTable.getPatternName();
            }
            SwingUtilities.invokeLater( new ReachTableEoawWidthSelectTask( this, table ) );
        }
    }

    /**
     * Each refresh*Choices method only posts a task to the Swing event thread. The width variant
     * posts a ComboBoxRefresher rather than a width-specific task.
     */
    final void refreshStageFlowChoices()
    {
        SwingUtilities.invokeLater( new ReachTableEoawStageFlowChoicesTask( this ) );
    }

    final void refreshAreaChoices()
    {
        SwingUtilities.invokeLater( new ReachTableEoawAreaChoicesTask( this ) );
    }

    final void refreshWidthChoices()
    {
        SwingUtilities.invokeLater( new ComboBoxRefresher( this ) );
    }

    final void exportTable()
    {
        // The export is handed to a ReachTableEoawExportTask through its start method instead of
        // running inside this call.
        new ReachTableEoawExportTask( this, this ).start();
    }

    /**
     * Writes the grid back to all three tables. Every table receives the same elevation array, so
     * the three tables end up with identical elevation columns of equal length.
     */
    final void saveTableValues()
    {
        // Force all editing to stop
        table.setEditing( true );

        CachedTableModel model = (CachedTableModel)table.getModel();
        // The arrays are sized by countFilledRows, which applies the same any-cell-non-blank test
        // as the loop below. This keeps the packed row index inside the arrays.
        int rowCount = countFilledRows();
        HecDoubleArray elevation = new HecDoubleArray( rowCount );   // table 1,2,3 elevation
        HecDoubleArray discharge = new HecDoubleArray( rowCount );   // table 1 discharge
        HecDoubleArray area = new HecDoubleArray( rowCount );        // table 2 area
        HecDoubleArray width = new HecDoubleArray( rowCount );       // table 3 width
        ParameterValue p = new ParameterValue();

        // Cell text is parsed with the project setting's unit system, not with the unit system of
        // any selected table.
        int unitSystem = ProjectDataRegistry.getSettings().getUnitSystem();
        int elevPrec = 0;
        int disPrec = 0;
        int areaPrec = 0;
        int widthPrec = 0;

        // The loop walks every model row and packs filled rows into consecutive indices, matching
        // the arrays sized to the filled-row count.
        int row = 0;
        for( int i = 0; i < model.getRowCount(); i++ )
        {
            String elev = (String)model.getValueAt( i, 0 );
            String dis = (String)model.getValueAt( i, 1 );
            String area1 = (String)model.getValueAt( i, 2 );
            String width1 = (String)model.getValueAt( i, 3 );
            // A row is skipped only when all four cells are empty. For example, a row with
            // elevation "100" and a blank area is kept, and its area slot receives the fixed fill
            // value used in the else branches.
            if( elev.length() != 0 || dis.length() != 0 || area1.length() != 0 || width1.length() != 0 )
            {
                if( elev.length() > 0 )
                {
                    p.parse( elev, unitSystem );
                    // Tracks the largest precision seen in each column while parsing.
                    if( p.getValue().precision() > elevPrec )
                    {
                        elevPrec = p.getValue().precision();
                    }
                    elevation.set( row, p.getValue() );
                }
                else
                {
                    // A blank cell in a kept row stores this fixed constant in its slot, so every
                    // index up to the filled-row count is written.
                    elevation.set( row, -3.4028234663852886E38 );
                }
                if( dis.length() > 0 )
                {
                    p.parse( dis, unitSystem );
                    if( p.getValue().precision() > disPrec )
                    {
                        disPrec = p.getValue().precision();
                    }
                    discharge.set( row, p.getValue() );
                }
                else
                {
                    discharge.set( row, -3.4028234663852886E38 );
                }
                if( area1.length() > 0 )
                {
                    p.parse( area1, unitSystem );
                    if( p.getValue().precision() > areaPrec )
                    {
                        areaPrec = p.getValue().precision();
                    }
                    area.set( row, p.getValue() );
                }
                else
                {
                    area.set( row, -3.4028234663852886E38 );
                }
                if( width1.length() > 0 )
                {
                    p.parse( width1, unitSystem );
                    if( p.getValue().precision() > widthPrec )
                    {
                        widthPrec = p.getValue().precision();
                    }
                    width.set( row, p.getValue() );
                }
                else
                {
                    width.set( row, -3.4028234663852886E38 );
                }
                row++;
            }
        }

        // These writes assume all three table fields are non-null.
        stageFlowTable.setValues( elevation, discharge );
        elevationAreaTable.setValues( elevation, area );
        elevationWidthTable.setValues( elevation, width );
    }

    /**
     * Counts the rows that have any non-empty cell. saveTableValues sizes its arrays from this
     * count, so the two tests must stay identical.
     */
    private int countFilledRows()
    {
        int rows = 0;
        CachedTableModel model = (CachedTableModel)table.getModel();
        for( int i = 0; i < model.getRowCount(); i++ )
        {
            String elev = (String)model.getValueAt( i, 0 );
            String dis = (String)model.getValueAt( i, 1 );
            String area = (String)model.getValueAt( i, 2 );
            String width = (String)model.getValueAt( i, 3 );
            if( elev.length() > 0 || dis.length() > 0 || area.length() > 0 || width.length() > 0 )
            {
                rows++;
            }
        }
        return rows;
    }

    final void confirmAndSave()
    {
        // Force all editing to stop
        table.setEditing( true );

        // Check for modified cells
        CachedTableModel model = (CachedTableModel)table.getModel();
        // The prompt appears only when the model reports edits. Answering No discards them, and
        // the dialog closes with either answer.
        if( model.isModified() )
        {
            int n = JOptionPane.showConfirmDialog( this, Messages.get( "ReachTableEOAW_ChangeWarning" ), ProjectDataRegistry.getProject().name(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
            if( n == JOptionPane.YES_OPTION )
            {
                saveTableValues();
            }
        }
        close();
    }

    /**
     * Saves without asking and without closing, unlike confirmAndSave.
     */
    public void apply()
    {
        saveTableValues();
    }

    /**
     * Hides the dialog and notifies the dialog manager before detaching the four listeners, then
     * disposes the window. Each listener field is set to null after its detach call, so a repeated
     * close skips the detach calls.
     */
    public void close()
    {
        setVisible( false );
        Hms.hmsDialogManager().dialogClosed();

        if( dataListener != null )
        {
            dataListener.detach();
            dataListener = null;
        }
        if( stageFlowTableListener != null )
        {
            stageFlowTableListener.detach();
            stageFlowTableListener = null;
        }
        if( areaTableListener != null )
        {
            areaTableListener.detach();
            areaTableListener = null;
        }
        if( widthTableListener != null )
        {
            widthTableListener.detach();
            widthTableListener = null;
        }

        dispose();
    }

    /**
     * Each command re-reads all three selectors, so selectTables always sees the complete current
     * choice. The grid is rebuilt synchronously from the updated fields before editability is
     * recomputed, and that order is required because both steps read the table fields.
     */
    @Override
    public void actionPerformed( ActionEvent ae )
    {
        if( ae.getActionCommand().equals( "elevation_discharge" ) )
        {
            String elevDis = (String)stageFlowCombo.getSelectedItem();
            selectTables( elevDis, (String)elevationAreaCombo.getSelectedItem(), (String)elevationWidthCombo.getSelectedItem() );
            refreshTable( true );
            updateEditableColumns();
        }
        else if( ae.getActionCommand().equals( "elevation_area" ) )
        {
            String elevArea = (String)elevationAreaCombo.getSelectedItem();
            selectTables( (String)stageFlowCombo.getSelectedItem(), elevArea, (String)elevationWidthCombo.getSelectedItem() );
            refreshTable( true );
            updateEditableColumns();
        }
        else if( ae.getActionCommand().equals( "elevation_width" ) )
        {
            String elevWidth = (String)elevationWidthCombo.getSelectedItem();
            selectTables( (String)stageFlowCombo.getSelectedItem(), (String)elevationAreaCombo.getSelectedItem(), elevWidth );
            refreshTable( true );
            updateEditableColumns();
        }
    }

    @Override
    public void processWindowEvent( WindowEvent we )
    {
        // On activation, the dialog and each of its visible owned windows are raised to the front
        // before the normal handling runs.
        if( we.getID() == WindowEvent.WINDOW_ACTIVATED )
        {
            toFront();
            Window[] windows = getOwnedWindows();
            if( windows.length > 0 )
            {
                for( int c = 0; c < windows.length; c++ )
                {
                    if( windows[c].isVisible() )
                    {
                        windows[c].toFront();
                    }
                }
            }
            super.processWindowEvent( we );
        }
        else if( we.getID() == WindowEvent.WINDOW_CLOSING )
        {
            close();
        }
        else
        {
            super.processWindowEvent( we );
        }
    }
}

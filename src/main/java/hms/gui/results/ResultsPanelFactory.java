/*
 * Builds a read-only table of junction results for one element. buildContentPanel picks the result
 * store that matches the project's compute type, loads the junction state, and lays out date,
 * time, one inflow column per upstream element, computed outflow, and the optional observed-flow,
 * stage and observed-stage columns. Header names and row values are filled in the same order, so
 * the two loops must be changed together. Missing results give a centered message and clear the
 * visible flag, and results with no rows give an empty panel.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.ElementData;
import hms.cache.ElementState;
import hms.cache.JunctionState;
import hms.gui.GraphOwner;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ResultsPanelFactory extends ParentFrame
{
  
  
  public ResultsPanelFactory(GraphOwner serien, ComputeBase parent, String varaiant, String p, String desc)
  {
    super(serien, parent, varaiant, p, desc);
  }
  
  
  @Override
  protected JPanel buildContentPanel()
  {
    JPanel panel = new JPanel();
    JunctionState results = null;
    
    // Each compute type reads a different registry with different keys: run and trial use the
    // description, forecast adds the variant name, depth-area adds the point name, and frequency
    // analysis adds both.
    if (getProjectType().equals(ComputeType.RUN))
    {  
      results = (JunctionState)ProjectDataRegistry.getRunResults().find(project.getName(), description, false);
    }  
    else if(getProjectType().equals(ComputeType.TRIAL))  
    {  
      results = (JunctionState)ProjectDataRegistry.getOptimizationResults().load(project.getName(), description, false);  
    }  
    else if (getProjectType().equals(ComputeType.FORECAST))
    {  
      results = (JunctionState)ProjectDataRegistry.getForecastResults().find(project.getName(), variantName, description, false);  
    }  
    else if (getProjectType().equals(ComputeType.DEPTH_AREA))  
    {  
      results = (JunctionState)ProjectDataRegistry.getDepthAreaResults().load(project.getName(), pointName, description, false);
    }  
    else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))  
    {  
      results = (JunctionState)ProjectDataRegistry.getFrequencyResults().load(project.getName(), pointName, description, variantName, false);  
    }  
    
    // results stays null for any other compute type as well as when a lookup finds nothing.
    if (results == null)
    {  
      JLabel label = new JLabel(Messages.get("JctTS_NoResults"), SwingConstants.CENTER);
      panel.setLayout(new BorderLayout());
      panel.add(label, BorderLayout.CENTER);
      visible = false;
      return panel;
    }  
    
    ElementData data = results.toRecord();
    
    String flowUnits = null;
    String stageUnits = null;
    // A unit system of 1 selects the _US message keys for flow and elevation; any other value
    // selects the _SI keys.
    if (data.getUnitSystem() == 1)
    {  
      flowUnits = "(" + Messages.get("Summary_Flow_US") + ")";
      stageUnits = "(" + Messages.get("Summary_Elev_US") + ")";
    }
    else
    {  
      flowUnits = "(" + Messages.get("Summary_Flow_SI") + ")";
      stageUnits = "(" + Messages.get("Summary_Elev_SI") + ")";
    }  
    
    // These flags decide both the column count and which values each row writes.
    hasFirstOptionalColumn = data.hasObservedFlow();
    hasSecondOptionalColumn = data.hasElevation();
    
    int rows = data.getRowCount(); 
    // With zero rows no table is made, and the returned panel has no layout or border.
    if (rows > 0) 
    {  
        // offset counts the date, time and outflow columns. For example, 2 sources with observed
        // flow, no stage and observed stage give 2 + 3 + 1 + 0 + 1 = 7 columns.
        int offset = 3;
        int sources = results.getElementStates().size();
        int cols = sources + offset;  // +2 for date and time cols, +1 for computed flow
        if (hasFirstOptionalColumn) cols++;    // +1 for observed flow
        if (hasSecondOptionalColumn) cols++;            // +1 for stage
        if (data.hasObservedStage()) cols++;  // +1 for observed stage
        
        String[] colNames = new String[cols];
        int count = 0;
        colNames[count++] = Messages.get("JctTS_Date");
        colNames[count++] = Messages.get("JctTS_Time");
        
        // i starts at 2, just past the date and time columns, so i - offset + 1 runs over element
        // states 0 to sources - 1.
        for (int i = offset-1; i < sources+offset-1; i++)
        {  
            ElementState state = results.getElementStates().get(i-offset+1);
            Object[] o = new Object[1];
            o[0] = state.getName();
            String msg;
            
            // Only an active element is looked up by type; reservoirs and diversions get their own
            // inflow wording, and inactive elements always use the plain inflow text.
            if (state.isActive())
            {
              ElementType type = findObjectType(state.getName());
              if (type.equals(ElementType.RESERVOIR))
                msg = MessageFormat.format(Messages.get("JctTS_AuxInflow"), o);
              else if (type.equals(ElementType.DIVERSION))
                msg = MessageFormat.format(Messages.get("JctTS_DivInflow"), o);
              else
                msg = MessageFormat.format(Messages.get("JctTS_Inflow"), o);
            }
            else 
            {  
                msg = MessageFormat.format(Messages.get("JctTS_Inflow"), o);
            }  
            // The line break puts the units on a second header line, which the multi-line header
            // renderer set below shows.
            colNames[count++] = msg.concat("\n" + flowUnits);    
        }  
        
        colNames[count++] = Messages.get("JctTS_Outflow") + "\n" + flowUnits;
        
        if (hasFirstOptionalColumn)
           colNames[count++] = Messages.get("JctTS_ObsQ") + "\n" + flowUnits;
          
        if (hasSecondOptionalColumn)
           colNames[count++] = Messages.get("JctTS_Stage") + "\n" + stageUnits;
        
        if (data.hasObservedStage())
           colNames[count++] = Messages.get("JctTS_ObsStage") + "\n" + stageUnits;
        
        
        // Each row must follow the header order: date, time, source inflows, outflow, then
        // whichever optional columns are present.
        Object[][] tableData = new Object[rows][cols];
        // One ParameterValue is reused for every cell; each value is turned into a string at once,
        // before the next setValue.
        ParameterValue value = new ParameterValue();
        for (int i = 0; i < rows; i++)
        {  
            count = 0;
            HecTime time = data.getTime(i);
            tableData[i][count++] = DataUtil.formatDate(time);
            tableData[i][count++] = DataUtil.formatTime(time);
            
            for (int j = 0; j < sources; j++)
            {  
                // Source series j matches element state j, so each inflow value lines up with its
                // header.
                value.setValue(data.getSeries(j).getValue(time));
                tableData[i][count++] = value.toString(); 
            }  
            
            value.setValue(data.getFlow(time));
            tableData[i][count++] = value.toString(); // computed flow
            
            if (hasFirstOptionalColumn)
            {
              value.setValue(data.getObservedFlow(time));
              tableData[i][count++] = value.toString();
            }  
            
            if (hasSecondOptionalColumn)
            {
              value.setValue(data.getStage(time)); 
              tableData[i][count++] = value.toString();
            }  
            
            if (data.hasObservedStage())
            {  
              value.setValue(data.getObservedStage(time)); 
              tableData[i][count++] = value.toString();
            }  
        }  
        
        FlaggedTableModel model = new FlaggedTableModel(tableData, colNames);
        // Every column is made non-editable, since the table only displays results.
        for (int i = 0; i < cols; i++)
          model.setColumnEditable(false, i);
        
        table = new ResultsTable(model);
        table.setParent(this);
        TableColumnModel columnModel = table.getColumnModel();
    
        // Column 0 holds dates: left-aligned, preferred width 75, limited to 65–100.
        TableColumn column = columnModel.getColumn(0);
        AlignedCellRenderer2 viewer = new AlignedCellRenderer2();
        viewer.setHorizontalAlignment(SwingConstants.LEADING);
        column.setCellRenderer(viewer);
        column.setHeaderRenderer(new MultiLineListRenderer());
        column.setMinWidth(65);
        column.setPreferredWidth(75);
        column.setMaxWidth(100);
        
        // Column 1 holds times: left-aligned, preferred width 45, limited to 35–70.
        column = columnModel.getColumn(1);
        viewer = new AlignedCellRenderer2();
        viewer.setHorizontalAlignment(SwingConstants.LEADING);
        column.setCellRenderer(viewer);
        column.setHeaderRenderer(new MultiLineListRenderer());
        column.setMinWidth(35);
        column.setPreferredWidth(45);
        column.setMaxWidth(70);
        
        // All value columns from index 2 on are centered, with widths between 35 and 200.
        for (int i = 2; i < cols; i++)
        {
          column = columnModel.getColumn(i);
          viewer = new AlignedCellRenderer2();
          viewer.setHorizontalAlignment(SwingConstants.CENTER);
          column.setCellRenderer(viewer);
          column.setHeaderRenderer(new MultiLineListRenderer());
          column.setMinWidth(35);
          column.setPreferredWidth(75);
          column.setMaxWidth(200);
        }
        
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Auto-resize is turned off after the widths are fitted, so wide tables scroll sideways
        // instead of squeezing their columns.
        TableUtils.fitColumnWidths(table);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); 
        table.getTableHeader().setReorderingAllowed(true); 
        table.setSortable(false);
        table.setFilterable(false);
        table.setSelectable(false);
        panel.setLayout(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        
        panel.setBorder(BorderFactory.createEmptyBorder(0, 12, 11, 11));
    }
    
    return panel;
  }  
  
}

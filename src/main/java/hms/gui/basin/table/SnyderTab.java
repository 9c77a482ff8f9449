/*
 * Configures the Snyder tab's columns each time the table structure changes. The subbasin and
 * method columns get a shared renderer, and the six parameter columns get right-aligned renderers
 * and text-field editors. The method column gets a combo-box editor, and then the column widths
 * are fitted. Titles are found through the same message keys and unit-system test that
 * SnyderTableModel uses, so the two must stay matched.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.SnyderMethodCombo;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Displays the parameters of the Snyder transform method modified by Fort Worth in a table editor.
 */
public class SnyderTab extends BaseTablePanel
{
   private static final Logger logger = Logger.getLogger(SnyderTab.class.getName());

   // CTOR
   public SnyderTab(MethodBuilder builder)
   {
      super(builder);
   }

   @Override
   void onStructureChanged()
   {
      setName(Messages.getString("Global_Snyder_Tab2"));

      // message bundle reports subbasin and method names from properties
      List<String> leftNames = List.of(SnyderTableModel.subbasinTitle, SnyderTableModel.methodTitle);

      AlignedCellRenderer leftRendererJPanel = new AlignedCellRenderer();
      leftRendererJPanel.setEditableOnly(true);

      // JTable.getColumn throws IllegalArgumentException for an unknown title; here that is logged
      // as severe and skipped, so the other column still gets its renderer.
      leftNames.forEach(name -> {
         try
         {
            getColumn(name).setCellRenderer(leftRendererJPanel);
         }
         catch (IllegalArgumentException iae)
         {
            logger.log(Level.SEVERE, iae, iae::getMessage);
         }
      });



      List<String> rightNames;
      // 1 selects the English unit column titles
      if (basin.getUnitSystem() == 1)
      {
         // Unit system 1 uses the _En titles and any other value the _SI titles; only the length,
         // centroid length and slope titles differ between the two lists.
         rightNames = List.of(
            Messages.getString("Global_Snyder_Length_En"),
            Messages.getString("Global_Snyder_CentroidLength_En"),
            Messages.getString("Global_Snyder_WeightedSlope_En"),
            Messages.getString("Global_Snyder_Urbanization"),
            Messages.getString("Global_Snyder_Sand"),
            Messages.getString("Global_Snyder_PeakingCoefficient")
         );
      }
      else
      {
         rightNames = List.of(
            Messages.getString("Global_Snyder_Length_SI"),
            Messages.getString("Global_Snyder_CentroidLength_SI"),
            Messages.getString("Global_Snyder_WeightedSlope_SI"),
            Messages.getString("Global_Snyder_Urbanization"),
            Messages.getString("Global_Snyder_Sand"),
            Messages.getString("Global_Snyder_PeakingCoefficient")
         );
      }        

      // One renderer instance is shared by all six columns, while each column gets its own text
      // field and editor.
      AlignedCellRenderer rightRendererJPanel = new AlignedCellRenderer();
      rightRendererJPanel.setEditableOnly(true);
      rightRendererJPanel.setHorizontalAlignment(SwingConstants.RIGHT);

      rightNames.forEach(name -> {
         // Unlike the left-hand columns, an unknown title here is not caught, so its
         // IllegalArgumentException leaves onStructureChanged.
         TableColumn column = getColumn(name);

         AlignedTextField textField = new AlignedTextField();
         textField.setHorizontalAlignment(SwingConstants.RIGHT);

         column.setCellEditor(new ComponentCellEditor(textField));
         column.setCellRenderer(rightRendererJPanel);
      });

      SnyderMethodCombo snyderMethodComboBox = new SnyderMethodCombo();
      // Only the editor is replaced; the method column keeps the renderer set above.
      getColumn(SnyderTableModel.methodTitle).setCellEditor(new ComponentCellEditor(snyderMethodComboBox));

      TableUtils.fitColumnWidths(this);
   }
}

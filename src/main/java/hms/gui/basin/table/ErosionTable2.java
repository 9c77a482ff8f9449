/*
 * Styles the erosion table's columns each time the table structure changes. Name, fire factor type
 * and gradation curve get a left-aligned renderer; the nine numeric columns get a right-aligned
 * renderer and a right-aligned text field editor; the type and curve columns then get choice
 * editors. Columns are found by header text, so the headers chosen here by unit system must be the
 * same strings ErosionTableModel2.reload builds. The gradation curve editor is kept so refresh can
 * update its choices, and refresh needs onStructureChanged to have run first, because the editor
 * is only created there.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.GradationCurveEditor;
import hms.gui.choice.KindComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class ErosionTable2 extends BaseTablePanel {
   /**
    * Default logger.
    */
   private static final Logger LOGGER = Logger.getLogger(ErosionTable2.class.getName());

   /**
    * Null until onStructureChanged runs; replaced with a new editor on every structure change.
    */
   private GradationCurveEditor gradeCurveEditor;

   public ErosionTable2(MethodBuilder parent) {
      super(parent);
   }

   @Override
   void onStructureChanged() {
      final List<String> leftAlignedColumns = new ArrayList<>(Arrays.asList(Messages.getText("GlobalErosionMSDPM_Name"),
            Messages.getText("GlobalErosionMSDPM_FireFactorType"),
            Messages.getText("GlobalErosionMSDPM_GradeCurve")));

      // One renderer instance is shared by all three columns.
      final AlignedCellRenderer leftAlignRenderer = new AlignedCellRenderer();
      leftAlignRenderer.setEditableOnly(true);
      // A header the table lacks raises IllegalArgumentException from getColumn; it is logged and
      // the other columns are still styled.
      leftAlignedColumns.forEach(colName -> {
         try {
            this.getColumn(colName).setCellRenderer(leftAlignRenderer);
         } catch (IllegalArgumentException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
         }
      });

      List<String> rightAlignedColumns;

      // unit system 1 shows the English column headers, any other the SI ones
      if (basin.getUnitSystem() == 1) {
         rightAlignedColumns = new ArrayList<>(Arrays.asList(
               Messages.getText("GlobalErosionMSDPM_FlowThreshold_En"),
               Messages.getText("GlobalErosionMSDPM_Transposition"),
               Messages.getText("GlobalErosionMSDPM_ReliefRatio_En"),
               Messages.getText("GlobalErosionMSDPM_FireFactor"),
               Messages.getText("GlobalErosionMSDPM_BurnDate"),
               Messages.getText("GlobalErosionMSDPM_BurnPercent"),
               Messages.getText("GlobalErosionMSDPM_MinimumRainfall_En"),
               Messages.getText("GlobalErosionMSDPM_RainfallIntensity_En"),
               Messages.getText("GlobalErosionMSDPM_ConcExponent")));
      } else {
         rightAlignedColumns = new ArrayList<>(Arrays.asList(
               Messages.getText("GlobalErosionMSDPM_FlowThreshold_SI"),
               Messages.getText("GlobalErosionMSDPM_Transposition"),
               Messages.getText("GlobalErosionMSDPM_ReliefRatio_SI"),
               Messages.getText("GlobalErosionMSDPM_FireFactor"),
               Messages.getText("GlobalErosionMSDPM_BurnDate"),
               Messages.getText("GlobalErosionMSDPM_BurnPercent"),
               Messages.getText("GlobalErosionMSDPM_MinimumRainfall_SI"),
               Messages.getText("GlobalErosionMSDPM_RainfallIntensity_SI"),
               Messages.getText("GlobalErosionMSDPM_ConcExponent")));
      }

      final AlignedCellRenderer rightAlignRenderer = new AlignedCellRenderer();
      rightAlignRenderer.setEditableOnly(true);
      rightAlignRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

      // Unlike the loop above, a missing header here is not caught and ends the method before the
      // editors below are set.
      rightAlignedColumns.forEach(colName -> {
         TableColumn column = this.getColumn(colName);
         AlignedTextField textField = new AlignedTextField();
         textField.setHorizontalAlignment(SwingConstants.RIGHT);

         column.setCellEditor(new ComponentCellEditor(textField));
         column.setCellRenderer(rightAlignRenderer);
      });

      TableUtils.fitColumnWidths(this);

      gradeCurveEditor = new GradationCurveEditor();
      this.getColumn(Messages.getText("GlobalErosionMSDPM_GradeCurve")).setCellEditor(new ComponentCellEditor(gradeCurveEditor));
      // Values picked in this combo box reach ErosionRow2.setFireFactorType through the model's
      // column 5.
      this.getColumn(Messages.getText("GlobalErosionMSDPM_FireFactorType")).setCellEditor(new ComponentCellEditor(new KindComboBox()));

   }

   @Override
   public void refresh() {
      super.refresh();
      // Reloads the curve choices after the base refresh.
      gradeCurveEditor.refresh();
   }

}

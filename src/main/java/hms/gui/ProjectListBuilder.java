/*
 * Fills the open project dialog on the event dispatch thread, queued by
 * OpenProjectDialog.initAndShow, and then shows it modally. It reads the project manager's list,
 * sorts it, and copies each entry's name, type and id into a three-column read-only table. It
 * stores the table and the three buttons in the dialog's fields. OpenButtonListener,
 * updateButtonState and the browse and cancel handlers use those fields afterwards, so they must
 * be set before the dialog becomes visible.
 */
package hms.gui;

import hms.Messages;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Builds the contents of the open project dialog and shows it.
 */
class ProjectListBuilder implements Runnable
{
   /**
    * initAndShow passes the same dialog as both listener and target; the listener is registered
    * for double clicks and selection changes.
    */
   final OpenProjectDialog listener;
   final OpenProjectDialog dialog;

   /**
    * Construct an instance of this class
    *
    * @param theDialog   OpenProjectDialog
    * @param theListener OpenProjectDialog
    */
   ProjectListBuilder(final OpenProjectDialog theDialog,
                      final OpenProjectDialog theListener)
   {
      dialog = theDialog;
      listener = theListener;
   }

   /**
    * Build the project table and buttons, then show the dialog.
    */
   @Override
   public void run()
   {
      dialog.setTitle(Messages.getText("OpenPrj_Title"));
      dialog.setResizable(true);

      // Create a list of project names.
      final ArrayList projectList = dialog.projectManager.projectList();
      // Sorts the returned list in place with the entry comparator, so the row order follows that
      // comparator.
      java.util.Collections.sort(projectList, new
              hms.model.project.ProjectEntryComparator());

      // One row per entry with three columns; an empty list gives a table with no rows.
      final Object rowData[][] = new Object[projectList.size()][3];
      for (int i = 0; i < projectList.size(); ++i)
      {
         final hms.model.project.ProjectEntry pi =
                 (hms.model.project.ProjectEntry)projectList.get(i);
         rowData[i][0] = pi.getName();
         rowData[i][1] = pi.getType();
         // The id fills the third column, which OpenButtonListener and updateRows pass to
         // openProject as the filename.
         rowData[i][2] = pi.getId();
      }
      final String[] columnNames =
      {
         Messages.getText("OpenPrj_Name"),
         Messages.getText("OpenPrj_Description"),
         Messages.getText("OpenPrj_Filename")
      };

      // All three columns are marked not editable, so the table only serves for picking a row.
      final FlaggedTableModel mdl = new FlaggedTableModel(rowData, columnNames);
      mdl.setColumnEditable(false, 0);
      mdl.setColumnEditable(false, 1);
      mdl.setColumnEditable(false, 2);

      dialog.projectTable = new ResultsTable(mdl);
      final TableColumn tc0 = dialog.projectTable.getColumnModel()
                                                 .getColumn(0);
      // Preferred widths of 100, 100 and 200 add up to 400 pixels; with AUTO_RESIZE_NEXT_COLUMN,
      // dragging a column border only shifts width to or from its right neighbour.
      tc0.setMinWidth(50);
      tc0.setMaxWidth(200);
      tc0.setPreferredWidth(100);
      final TableColumn tc1 = dialog.projectTable.getColumnModel()
                                                 .getColumn(1);
      tc1.setMinWidth(100);
      tc1.setMaxWidth(650);
      tc1.setPreferredWidth(100);
      final TableColumn tc2 = dialog.projectTable.getColumnModel()
                                                 .getColumn(2);
      tc2.setMinWidth(100);
      tc2.setMaxWidth(650);
      tc2.setPreferredWidth(200);
      dialog.projectTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
      dialog.projectTable.setFont(dialog.getFont());
      // Single selection means getSelectedRow in OpenButtonListener always names at most one
      // project.
      dialog.projectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      dialog.projectTable.setCellSelectionEnabled(false);
      dialog.projectTable.setRowSelectionAllowed(true);
      dialog.projectTable.setTypeToSearch(true);
      dialog.projectTable.setAppendRowEnabled(false);
      dialog.projectTable.setDeleteRowEnabled(false);
      dialog.projectTable.setInsertRowEnabled(false);
      dialog.projectTable.setPopupEnabled(false);
      dialog.projectTable.setDoubleClickListener(listener);
      // Selects the first row when there is one; the selection listener is attached only after
      // this, so this selection fires no valueChanged.
      if (rowData.length > 0)
      {
         dialog.projectTable.addRowSelectionInterval(0, 0);
      }
      dialog.projectTable.getSelectionModel().addListSelectionListener(
              listener);

      final JScrollPane tablePane = new JScrollPane(dialog.projectTable);
      dialog.browseButton = new JButton(Messages.getText("OpenPrj_Browse"));
      dialog.browseButton.setAlignmentY(0.5f);
      dialog.browseButton.setToolTipText(Messages.getText("OpenPrj_Browse_TT"));
      dialog.browseButton.addActionListener(new BrowseButtonListener(this));

      dialog.openButton = new JButton(Messages.getText("OpenPrj_Open"));
      dialog.openButton.setAlignmentY(0.5f);
      dialog.openButton.setToolTipText(Messages.getText("OpenPrj_Open_TT"));
      // Starts disabled; updateButtonState below enables it, because the preselection did not
      // reach the listener.
      dialog.openButton.setEnabled(false);
      dialog.openButton.addActionListener(new OpenButtonListener(this));

      dialog.cancelButton = new JButton(Messages.getText("OpenPrj_Cancel"));
      dialog.cancelButton.setAlignmentY(0.5f);
      dialog.cancelButton.setToolTipText(Messages.getText("OpenPrj_Cancel_TT"));
      dialog.cancelButton.addActionListener(new CancelButtonListener7(this));

      final Box buttonPane = Box.createHorizontalBox();
      buttonPane.add(dialog.browseButton);
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.add(dialog.openButton);
      buttonPane.add(Box.createHorizontalStrut(5));
      buttonPane.add(dialog.cancelButton);
      buttonPane.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));

      JPanel wrk = new JPanel();
      wrk.setLayout(new BorderLayout());
      wrk.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
      wrk.add(tablePane, BorderLayout.CENTER);
      wrk.add(buttonPane, BorderLayout.SOUTH);
      listener.getContentPane().add(wrk);

      // With one or more rows the first row is selected, so Open becomes enabled; with no rows it
      // stays disabled.
      dialog.updateButtonState();
      dialog.setSize(625, 400);
      dialog.setModal(true);
      // Enter presses Open, whose listener does nothing when no row is selected.
      dialog.getRootPane().setDefaultButton(dialog.openButton);
      dialog.setLocationRelativeTo(dialog.getParent());
      // The dialog is modal, so this call does not return until closeDialog hides it.
      dialog.setVisible(true);
   }
}

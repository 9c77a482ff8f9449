/*
 * Builds the whole reach table dialog on the event thread and stores each component in a field of
 * the dialog, so the dialog's other tasks that read those fields must run after this one. The
 * combos are filled and set to the dialog's table names first, and those selections go to
 * selectTables before the table model is built from the dialog's rows. Combo listeners are added
 * only after the first selections, so setting them up does not reach the dialog's actionPerformed.
 * owner is only handed to the New dialog, and every other call goes to dialog.
 */
package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ResultsTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Builds the reach table dialog on the event thread: one combo box for each of the stage-flow,
 * elevation-area and elevation-width tables, the merged table of their rows and the button row,
 * then selects the tables the dialog was opened with and shows it.
 */
class ReachTableEoawShowTask implements Runnable
{
    /**
     * Passed on to NewComponentDialog2 as its first argument.
     */
    final ReachTableEoawDialog owner;
    /**
     * Receives the components and all the calls that build the table.
     */
    final ReachTableEoawDialog dialog;

    ReachTableEoawShowTask( ReachTableEoawDialog owner, ReachTableEoawDialog dialog )
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        dialog.setTitle( Messages.get( "ReachTableEOAW_Title" ) );
        dialog.setResizable( true );

        // Each run makes new combos, replacing whatever the fields held.
        dialog.stageFlowCombo = new ComboBox<String>();
        dialog.elevationAreaCombo = new ComboBox<String>();
        dialog.elevationWidthCombo = new ComboBox<String>();
        dialog.loadStageFlowChoices();
        dialog.loadAreaChoices();
        dialog.loadWidthChoices();
        dialog.selectDefaultChoices();
        // These calls come after selectDefaultChoices, so a table name the dialog holds overrides
        // the default.
        select( dialog.stageFlowCombo, dialog.stageFlowName );
        select( dialog.elevationAreaCombo, dialog.areaName );
        select( dialog.elevationWidthCombo, dialog.widthName );

        JPanel choices = new JPanel( new GridBagLayout() );
        addRow( choices, 0, Messages.get( "ReachTableEOAW_Discharge" ), dialog.stageFlowCombo );
        addRow( choices, 1, Messages.get( "ReachTableEOAW_Area" ), dialog.elevationAreaCombo );
        addRow( choices, 2, Messages.get( "ReachTableEOAW_Width" ), dialog.elevationWidthCombo );

        // The rows come from the selected tables; selectTables attaches their listeners.
        dialog.selectTables( (String)dialog.stageFlowCombo.getSelectedItem(),
                (String)dialog.elevationAreaCombo.getSelectedItem(),
                (String)dialog.elevationWidthCombo.getSelectedItem() );
        // Built after selectTables so the rows and headers reflect the three chosen tables.
        CachedTableModel model = new CachedTableModel( dialog.buildTableRows(), dialog.buildColumnHeaders() );
        dialog.table = new ResultsTable( model );
        dialog.refreshTable( true );
        // Runs after refreshTable so editability follows the rows just loaded.
        dialog.updateEditableColumns();
        JScrollPane tableScroll = new JScrollPane( dialog.table );

        // Combo changes go to the dialog's actionPerformed, keyed by these commands.
        dialog.stageFlowCombo.setActionCommand( "elevation_discharge" );
        dialog.elevationAreaCombo.setActionCommand( "elevation_area" );
        dialog.elevationWidthCombo.setActionCommand( "elevation_width" );
        // The dialog tells the combos apart by the action commands set just above.
        dialog.stageFlowCombo.addActionListener( dialog );
        dialog.elevationAreaCombo.addActionListener( dialog );
        dialog.elevationWidthCombo.addActionListener( dialog );

        JButton newButton = new JButton( Messages.get( "ReachTableEOAW_New" ) );
        // Each click opens a new dialog, given both owner and dialog.
        newButton.addActionListener( e -> new NewComponentDialog2( owner, dialog ).open() );
        JButton exportButton = new JButton( Messages.get( "ReachTableEOAW_Export" ) );
        exportButton.addActionListener( e -> dialog.exportTable() );
        // Stored in the dialog's fields so the dialog itself can reach them later.
        dialog.okButton = new JButton( Messages.get( "OkButton" ) );
        dialog.okButton.addActionListener( e -> dialog.confirmAndSave() );
        dialog.cancelButton = new JButton( Messages.get( "CancelButton" ) );
        dialog.cancelButton.addActionListener( e -> dialog.close() );

        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.TRAILING ) );
        buttons.add( newButton );
        buttons.add( exportButton );
        buttons.add( dialog.okButton );
        buttons.add( dialog.cancelButton );

        JPanel content = new JPanel( new BorderLayout( 0, 5 ) );
        content.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        content.add( choices, BorderLayout.NORTH );
        content.add( tableScroll, BorderLayout.CENTER );
        content.add( buttons, BorderLayout.SOUTH );
        dialog.getContentPane().add( content );

        // Enter in the dialog presses OK.
        dialog.getRootPane().setDefaultButton( dialog.okButton );
        dialog.setSize( 560, 480 );
        dialog.setVisible( true );
    }

    /**
     * Selects name, and when nothing ends up selected, falls back to the first entry. Either way
     * the result is recorded as the combo's original value, the baseline the combo keeps for later
     * comparison.
     */
    private static void select( ComboBox<String> combo, String name )
    {
        combo.setSelectedItem( name );
        if( combo.getSelectedItem() == null )
        {
            combo.setSelectedItem( combo.getModel().getElementAt( 0 ) );
        }
        combo.setOriginalValue( combo.getSelectedItem() );
    }

    /**
     * Puts the label in column 0, right-aligned, and the combo in column 1, stretched across the
     * spare width. A fresh GridBagConstraints keeps the label's anchor and insets from carrying
     * over to the combo.
     */
    private static void addRow( JPanel panel, int row, String text, ComboBox<String> combo )
    {
        JLabel label = new JLabel( text );
        label.setLabelFor( combo );
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets( 2, 0, 2, 5 );
        panel.add( label, c );
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 2, 0, 2, 0 );
        panel.add( combo, c );
    }
}

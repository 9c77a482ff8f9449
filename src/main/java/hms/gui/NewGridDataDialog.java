package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.button.ComputeEditorButton;
import hms.gui.choice.DataTypeChooser;
import hms.gui.dsspath.ColumnCount;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataType;
import hms.util.EventBus;
import hms.task.ParameterGridTask;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog that collects a name, description and grid type, then posts a ParameterGridTask on the
 * event bus. The caller must call showDialog() to build and display it; the constructors only set
 * the parent and the fixed type.
 */
public class NewGridDataDialog extends JDialog
  {

    // grid type fixed by the caller, or null to allow any type
    private final DataType gridType;

    // elements in the dialog
    NameField nameField;
    private ValueField descField;

    /**
     * DataTypeChooser combo box
     */
    private DataTypeChooser typeCombo;

    /**
     * Create button
     */
    JButton createButton;

/**
 * Create a new <code>NewGridDataDialog</code> instance.
 */
    public NewGridDataDialog(final Frame parentIn)
    {
        // Created non-modal here; showDialog() switches it to modal just before display.
        super(parentIn, false);
        gridType = null;
        // Window events are enabled so processWindowEvent sees WINDOW_CLOSING and routes the
        // frame's close button through close().
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * Create a new <code>NewGridDataDialog</code> instance.
     */
    public NewGridDataDialog(final Dialog parentIn, final DataType gridTypeIn)  // display only this grid type
    {
        super(parentIn, false);
        // A non-null type locks the type chooser to this value and disables it in buildTypeRow().
        gridType = gridTypeIn;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

/**
 * Clean up and close.
 */
    public void close()
                     {
                         // Hidden before dispose so a modal showDialog() call returns to its
                         // caller.
                         setVisible(false);
                         dispose();
                     }

/** Final initialization */
    public void showDialog()
    {

        // prepare the dialog for display
        setTitle(dialogTitle());
        setResizable(true);

        // set the content pane into the dialog
        setLayout(new BorderLayout());
        // The input panel must be built before the button panel only by convention; createButton
        // is set in buildButtons and used below as the default button.
        final JPanel inputPanel = buildInputPanel();
        final JPanel buttonPanel = buildButtonPanel();
        add(inputPanel,BorderLayout.CENTER);
        add(buttonPanel,BorderLayout.SOUTH);
        // Centering happens before pack, so the position is computed from the unpacked size and
        // may be off center once sized.
        setLocationRelativeTo(getParent());
        pack();
        // Width is forced to 520 while keeping the packed height, so long labels or names do not
        // widen the dialog.
        setSize(520,getSize().height);

        // make it modal and give it the default button
        setModal(true);
        // Enter in any field triggers create() through the default button.
        getRootPane().setDefaultButton(createButton);

        // display the dialog
        setVisible(true);
    }

    /** Build the main input panel */
    private JPanel buildInputPanel()
    {
        JPanel panel = new JPanel();
        // Each row below must supply exactly three components to fill the three columns; the type
        // and name rows pad with a spacer.
        panel.setLayout(TableLayout.forColumns(ColumnCount.THREE));
        // The type row must come before the name row: defaultName() reads typeCombo, which would
        // still be null if the name field were built first.
        addComponents(panel, buildTypeRow());
        addComponents(panel, buildNameRow());
        addComponents(panel, buildDescRow());
        return panel;
    }

    /** Build the button panel */
    private JPanel buildButtonPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        addComponents(panel, buildButtons());
        return panel;
    }

    /** update text field when type changed */
    private void updateName()
    {
        // Replaces whatever the user typed, so changing the type discards a custom name.
        String defaultName = defaultName();
        nameField.setText(defaultName);
    }

    /**
     * Process a cancel button click.
     */
    private void cancel()
                       {
                           close();
                       }

/**
 * Process a create button click and handle the create.
 */
    private void create()
                       {

        // get the name, desc and types from the dialog
                                 String name;
        final String description;
        final DataType gType;
        // The field text is used as typed; only a blank check follows, with no trimming.
        name = nameField.getText();
        description = descField.getText();
        gType = typeCombo.getSelectedType();

        // make sure its valid
        if (name.isBlank())
          {
            ErrorProcessor.notifyError(Messages.getString("NewGridData_Message"),ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
            return;
          }

        // create the element
        final ParameterGridTask task = new ParameterGridTask(name,description, gType);
        // Creation is left to whoever handles the task; the dialog does not check that it
        // succeeded before closing.
        EventBus.post(task);
        close(); // done with this dialog
    }

/**
 * Override this so the window can be closed
 * when its decorations are activated.
 * In other words, active the 'x' on the window frame.
 */
    @Override
    public void processWindowEvent(final WindowEvent e)
                                                      {
                                                          // Closing through the frame is the same as Cancel;
                                                          // all other window events keep default handling.
                                                          if (e.getID() == WindowEvent.WINDOW_CLOSING)
                                                            close();
                                                          else super.processWindowEvent(e);
                                                      }

/**
 * Build the row that selects the grid type.
 */
    private Component[] buildTypeRow()
    {
        final FormLabel label =
          new FormLabel(Messages.getString("NewGridData_TypeLabel_L"));
        label.setToolTipText(Messages.getString("NewGridData_TypeLabel_TT"));
        // opts to choose from and default value
        typeCombo = new DataTypeChooser();

        // set current value and disable if set by constructor
        typeCombo.setSelectedType(gridType != null ? gridType : DataType.PRECIPITATION);

        // Locked when the caller fixed the type, so the user can edit only the name and
        // description.
        typeCombo.setEnabled(gridType == null);

        // respond to events
        typeCombo.addActionListener(e -> updateName());
        return new Component[]{label,typeCombo,TableLayout.spacer()};
    }

/**
 * Build the row that takes the element name.
 */

    private Component[] buildNameRow()
    {
        final FormLabel label =
          new FormLabel(Messages.getString("NewGridData_Name"));
        label.setToolTipText(Messages.getString("NewGridData_Name_TT"));
        nameField = new NameField(defaultName(), DataFormats.ForecastDefaults.getMaxLength());
        // The listener is given the dialog itself; isNameUsed is the per-type name check available
        // to it.
        nameField.getDocument().addDocumentListener(new GridNameListener(this));
        return new Component[] {label,nameField, TableLayout.spacer()};
    }

/**
 * Build the row that takes the description.
 */
    private Component[] buildDescRow()
    {
        final FormLabel label =
          new FormLabel(Messages.getString("NewGridData_Desc"));
        label.setToolTipText(Messages.getString("NewGridData_Desc_TT"));

        descField = new ValueField(DataFormats.DESCRIPTION.getMaxLength());

        // The compute button reads the name field, so the name row must be built before this row.
        final ComputeEditorButton c1 =
          new ComputeEditorButton(nameField,descField);
        return new Component[]{ label, descField, c1 };
    }

/** Build the button row. */
    private Component[] buildButtons()
    {

        // create button
        createButton = new JButton(Messages.getString("NewGridData_Create"));
        createButton.setToolTipText(Messages.getString("NewGridData_Create_TT"));
        createButton.addActionListener(e -> create());

        // cancel button
        final JButton cancelButton =
          new JButton(Messages.getString("NewGridData_Cancel"));
        cancelButton.setToolTipText(Messages.getString("NewGridData_Cancel_TT"));
        cancelButton.addActionListener(e -> cancel());
        return new Component[] {createButton,cancelButton};
    }

/**
 * @return default name for grid based on type
 */
    private String defaultName()
    {
        final DataType type =  typeCombo.getSelectedType();
        // The default name is made unique within the selected type by the grid data registry; the
        // empty string is passed as the second argument.
        return ProjectDataRegistry.getGridData().createDefaultName(type,"");
    }

    /** @return True if this name is used for the type */
    private boolean isNameUsed(final String nameIn)
    {
        final DataType type =  typeCombo.getSelectedType();
        // Names are checked per type, so the same name may already exist under a different grid
        // type.
        return !ProjectDataRegistry.getGridData().isGridMissing(type,nameIn);
    }

    // add an array of components to a panel
    private static void addComponents(
      final JPanel panel,
      final Component... components)
    {
        for (final Component component : components)
        {
            panel.add(component);
        }
    }

/**
 * @return the dialog title
 */
    private static String dialogTitle() { return Messages.getString("NewGridData_Title"); }

/**
 * Keeps the create button enabled only while the typed name is not used by a grid of the
 * selected type.
 */
    private static class GridNameListener implements DocumentListener
                       {
        private final NewGridDataDialog dialog;

        GridNameListener(final NewGridDataDialog dialog)
                       {
            this.dialog = dialog;
                       }

        private void check()
                       {
            // The button may not exist yet while the name row is built.
            if (dialog.createButton != null)
                       {
                dialog.createButton.setEnabled(!dialog.isNameUsed(dialog.nameField.getText()));
                       }
                       }

        @Override
        public void insertUpdate(final DocumentEvent e) { check(); }

        @Override
        public void removeUpdate(final DocumentEvent e) { check(); }

        @Override
        public void changedUpdate(final DocumentEvent e) { check(); }
                       }

}

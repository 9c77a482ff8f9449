/*
 * Lets the user view and edit a frequency analysis model in a Swing form: its name as a bold
 * label, an editable description and output file path, and a read-only count of ordinates. The
 * constructor builds a companion listener bound to the analysis and this panel, and the listener
 * pushes model changes into the widgets through the setter methods at the end. Each setter queues
 * its widget update on the event thread and drops it once dispose has set the disposed flag. User
 * edits stay in the fields until apply writes them back to the model, and the project's frequency
 * analysis manager decides whether the editable controls are enabled.
 */
package hms.gui.basin;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.DescriptionDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.TableLayout;
import hms.model.Project;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *  Frequency analysis gui panel.
 *
 */
public class FrequencyAnalysisPanel extends BasePanel implements ActionListener {

    /**
     * Package-visible so the listener can log its caught NullPointerExceptions to the same logger.
     */
    static final Logger LOGGER = Logger.getLogger(FrequencyAnalysisPanel.class.getName());

    // interface components
    private hms.gui.dsspath.ValueField descriptionField;
    private JButton descriptionButton;
    private hms.gui.dsspath.ValueField outputField;
    private JButton fileButton;
    private hms.gui.dsspath.ValueField ordinatesField;
    private JLabel resultLabel;

    // model
    private Project project;
    /**
     * Cleared by dispose, so any later call that reads it, such as reload or apply, would hit a
     * null reference.
     */
    private hms.model.frequency.FrequencyAnalysis analysis;

    // listener
    private FrequencyAnalysisListener listener;

    /**
     *  Creates new form FrequencyAnalysisPanel
     */
    public FrequencyAnalysisPanel(hms.model.frequency.FrequencyAnalysis v, Project p) {
        // Project and analysis must be assigned before buildUi runs, because buildUi reads the
        // analysis values and ends by asking the project's manager for save permission.
        super();
        project = p;
        analysis = v;
        listener = new FrequencyAnalysisListener(analysis, this);
        buildUi();
    }

    /**
     *  Build the UI for this panel.
     */
    public void buildUi() {
        Font base = getFont();
        // Bold variant of the panel's own font, used for both the name caption and the name value.
        Font titleFont = new Font(base.getName(), Font.BOLD, base.getSize());
        JLabel nameLabel = new JLabel(Messages.getString("FrequencyAnalysis_Name_L"));
        nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameLabel.setFont(titleFont);
        nameLabel.setToolTipText(Messages.getString("FrequencyAnalysis_Name_TT"));
        // Starts with the analysis name and is later changed only through setResultText, which the
        // listener's onResult handler calls.
        resultLabel = new JLabel(analysis.getName());
        resultLabel.setHorizontalAlignment(SwingConstants.LEADING);
        resultLabel.setFont(titleFont);
        JLabel descriptionLabel = new JLabel(Messages.getString("FrequencyAnalysis_Desc_L"));
        descriptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        descriptionLabel.setToolTipText(Messages.getString("FrequencyAnalysis_Desc_TT"));
        // A null or empty description both give an empty field, so the field never receives a null
        // initial value.
        if(analysis.getDescription() != null && analysis.getDescription().length() > 0)
            descriptionField = new hms.gui.dsspath.ValueField(analysis.getDescription(),
                    hms.model.data.DataFormats.DescriptionSettings.getColumns());
        else descriptionField = new hms.gui.dsspath.ValueField("",
                hms.model.data.DataFormats.DescriptionSettings.getColumns());
        descriptionButton = new JButton(hms.IconStore.getIcon("DIALOG_OpenEditor"));
        // The button is made square from the field's heights, so it matches the row; a field with
        // a preferred height of 22 gives a 22 by 22 button.
        int maxHeight = (int)descriptionField.getMaximumSize().getHeight();
        int minHeight = (int)descriptionField.getMinimumSize().getHeight();
        int prefHeight = (int)descriptionField.getPreferredSize().getHeight();
        descriptionButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        descriptionButton.setMinimumSize(new Dimension(minHeight, minHeight));
        descriptionButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        int height = (int)descriptionField.getSize().getHeight();
        descriptionButton.setSize(height, height);
        descriptionButton.setToolTipText(Messages.getString("FrequencyAnalysis_Desc_Button_TT"));
        // These command strings are the ones actionPerformed compares against, so renaming one
        // here means renaming it there too.
        descriptionButton.setActionCommand("description");
        descriptionButton.addActionListener(this);
        JLabel fileLabel = new JLabel(Messages.getString("FrequencyAnalysis_Output_L"));
        fileLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        fileLabel.setToolTipText(Messages.getString("FrequencyAnalysis_Output_TT"));
        // A null or empty output path both give an empty field.
        if(analysis.getOutputFile() != null && analysis.getOutputFile().length() > 0)
            outputField = new hms.gui.dsspath.ValueField(analysis.getOutputFile(),
                    hms.model.data.DataFormats.DefaultSettings.getColumns());
        else outputField = new hms.gui.dsspath.ValueField("",
                hms.model.data.DataFormats.DefaultSettings.getColumns());
        fileButton = new JButton(hms.IconStore.getIcon("DIALOG_OpenFile"));
        minHeight = (int)outputField.getMinimumSize().getHeight();
        maxHeight = (int)outputField.getMaximumSize().getHeight();
        prefHeight = (int)outputField.getPreferredSize().getHeight();
        fileButton.setMinimumSize(new Dimension(minHeight, minHeight));
        fileButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        fileButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        height = (int)outputField.getSize().getHeight();
        fileButton.setSize(height, height);
        fileButton.setToolTipText(Messages.getString("FrequencyAnalysis_Output_Button_TT"));
        fileButton.setActionCommand("DssFile");
        fileButton.addActionListener(this);
        JLabel ordinatesLabel = new JLabel(Messages.getString("FrequencyAnalysis_NumOrdinates_L"));
        ordinatesLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        ordinatesLabel.setToolTipText(Messages.getString("FrequencyAnalysis_NumOrdinates_TT"));
        ordinatesField = new hms.gui.dsspath.ValueField(String.valueOf(
                analysis.getNumOrdinates()), 10);
        // The count is display-only; apply still parses this text back into an int, which works
        // because it is only ever filled from String.valueOf of an int.
        ordinatesField.setEditable(false);
        // Column 1 holds the value widgets and gets all the extra width through its weight of 1.0,
        // while the label and button columns keep weight 0.
        TableLayout tableLayout = new TableLayout(5, 3);
        tableLayout.setColumnFraction(0, 0.75);
        tableLayout.setColumnFraction(1, 0.5);
        tableLayout.setColumnFraction(2, 1.00);
        tableLayout.setColumnAlignment(0, TableLayout.LEFT);
        tableLayout.setColumnAlignment(1, TableLayout.FILL);
        tableLayout.setColumnAlignment(2, TableLayout.CENTER);
        tableLayout.setRowAlignment(0, TableLayout.MIDDLE);
        tableLayout.setRowAlignment(1, TableLayout.MIDDLE);
        tableLayout.setRowAlignment(2, TableLayout.MIDDLE);
        tableLayout.setRowAlignment(3, TableLayout.MIDDLE);
        tableLayout.setRowAlignment(4, TableLayout.MIDDLE);
        tableLayout.setInsets(12, 4, 4, 4);
        tableLayout.setHorizontalGap(2);
        tableLayout.setVerticalGap(4);
        tableLayout.setCellVerticalAlignment(0, 0, TableLayout.DEFAULT_ALIGNMENT);
        tableLayout.setCellVerticalAlignment(1, 0, TableLayout.DEFAULT_ALIGNMENT);
        tableLayout.setCellVerticalAlignment(2, 0, TableLayout.DEFAULT_ALIGNMENT);
        tableLayout.setCellVerticalAlignment(3, 0, TableLayout.DEFAULT_ALIGNMENT);
        tableLayout.setCellVerticalAlignment(4, 0, TableLayout.DEFAULT_ALIGNMENT);
        tableLayout.setCellHorizontalAlignment(0, 0, TableLayout.DEFAULT_ALIGNMENT);
        tableLayout.setColumnWeight(0, 0.0);
        tableLayout.setColumnWeight(1, 1.0);
        tableLayout.setColumnWeight(2, 0.0);
        setLayout(tableLayout);
        // Components are added in groups of three: a label, a value widget, then a button or an
        // empty filler.
        add(nameLabel);
        add(resultLabel);
        add(createFiller());
        add(descriptionLabel);
        add(descriptionField);
        add(descriptionButton);
        add(fileLabel);
        add(outputField);
        add(fileButton);
        add(ordinatesLabel);
        add(ordinatesField);
        add(createFiller());
       
        // Passing true applies the manager's save permission immediately on the current thread,
        // since the widgets were just created here.
        setControlsEnabled(true);
    }

    /**
     *  Refreshes the fields from the analysis.
     */
    @Override
    public void reload () {
        // Each value is refreshed in its own try, so a failure reading one model value still lets
        // the others be queued.
        try { setDescriptionText(analysis.getDescription()); }
        catch(NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    	
    	try { setOutputText(analysis.getOutputFile()); }
        catch(NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    	
    	try { setNumOrdinates(analysis.getNumOrdinates()); }
        catch(NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    	
        // Passing false defers the enable or disable step through invokeLater, so it runs after
        // the three field updates queued just above.
        setControlsEnabled(false);
    }
    
    
    /**
     *  Release the resources established by this object.
     */
    @Override
    public void dispose() {
        // The null check makes a second call skip the release; setting disposed makes any update
        // still queued on the event thread return without touching widgets.
        if(listener != null) {
            listener.release();
            listener = null;
        }
        project = null;
        analysis = null;
        disposed = true;
    }

    
    /**
     *  Indicates whether or not the indicated node has been modified.
     */
    @Override
    public boolean needsSave(NodeType t) {
        // The ordinates field is not checked because the user cannot edit it; any node type other
        // than FREQUENCY_ANALYSIS reports no changes.
        if(t.equals(NodeType.FREQUENCY_ANALYSIS))
            return (descriptionField.isModified() ||
                    outputField.isModified());
        else return false;
    }

    /**
     *  Save changes made by the user to the underlying
     *  hms model object.
     */
    @Override
    public boolean apply() {
        // The listener is detached while the field values are written into the model, and a new
        // one bound to the same analysis and panel is attached afterwards.
        if(listener != null) {
            listener.release();
            listener = null;
        }
        analysis.setDescription(descriptionField.getText());
        analysis.setDssFileName(outputField.getText());
        // The field text comes from String.valueOf of an int, so "24" parses back to 24.
        analysis.setOrdinateCount(Integer.parseInt(
                ordinatesField.getText()));
        listener = new FrequencyAnalysisListener(
                analysis, this);
        // Always reports success once the writes above complete.
        return true;
    }

    /**
     *  Handle actions from the user interface.
     *
     *@param  e  the action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals("description")) {
            DescriptionDialog dialog = null;
            // Looks four parents up: an ExplorerPanel there means the dialog is owned by the main
            // application frame. Otherwise two more levels up are checked for a Frame owner. If
            // neither matches, dialog stays null and nothing is shown.
            Component container = this.getParent().getParent().getParent().getParent();
            if(container instanceof ExplorerPanel) {
                dialog = new DescriptionDialog(
                        Hms.hmsFrame(), descriptionField,
                        resultLabel.getText(),
                        Messages.getString("FrequencyAnalysis_Desc"));
            }
            else if(container.getParent().getParent() instanceof Frame) {
                dialog = new DescriptionDialog(
                        ((Frame)container.getParent().getParent()),
                        descriptionField, resultLabel.getText(),
                        Messages.getString("FrequencyAnalysis_Desc"));
            }
            // The null check covers the case where no owner was found above.
            try {
                if(dialog != null) {
                    dialog.initialize();
                    dialog.display(true);
                }
            }
            catch(NullPointerException ee) {
                LOGGER.log(Level.WARNING, ee, ee::getMessage);
            }
        }
        else if(e.getActionCommand().equals("DssFile")) {
            // The chooser is limited to .dss files and opens in the last used directory only if
            // that directory still exists.
            JFileChooser dssFileChooser = new JFileChooser();
            ExtensionFileFilter filter = new ExtensionFileFilter();
            filter.addExtension("dss");
            filter.setDescription(Messages.getString(
                    "UncertaintyAnalysis_DssFileChooser_Files") +
                    " (*.dss)");
            dssFileChooser.addChoosableFileFilter(filter);
            dssFileChooser.setFileFilter(filter);
            dssFileChooser.setDialogTitle(
                    Messages.getString("UncertaintyAnalysis_DssFileChooser_Title"));
            String dlDir = DataUtil.getLastDirectory();
            File dlLocation = new File(dlDir);
            if(dlLocation.exists())
                dssFileChooser.setCurrentDirectory(dlLocation);
            int c = dssFileChooser.showDialog(
                    this,
                    Messages.getString("UncertaintyAnalysis_DssFileChooser_Select"));
            if(c == JFileChooser.APPROVE_OPTION) {
                File dss = dssFileChooser.getSelectedFile();
                // Stores the chosen file's folder as the next starting directory and puts the full
                // path in the output field; the model is unchanged until apply.
                ProjectDataRegistry.getSettings().setLastDirectory(dss.getParent());
                outputField.setText(dss.getPath());
            }
        }
    }

    /**
     *  Sets UI control enabled status.
     */
    protected void setControlsEnabled(boolean now) {
        // Only the description and output controls are switched; the ordinates field is never
        // touched here and stays non-editable.
        if(now) {
            if(project.getFrequencyAnalysisManager().savePermitted()) {
                try {
                    descriptionField.setEnabled(true);
                    descriptionButton.setEnabled(true);
                    outputField.setEnabled(true);
                    fileButton.setEnabled(true);
                }
                catch(NullPointerException e) {
                    LOGGER.log(Level.WARNING, e, e::getMessage);
                }
            }
            else {
                try {
                	descriptionField.setEnabled(false);
                    descriptionButton.setEnabled(false);
                    outputField.setEnabled(false);
                    fileButton.setEnabled(false);
                }
                catch(NullPointerException e) {
                    LOGGER.log(Level.WARNING, e, e::getMessage);
                }
            }
        }
        else {
            // Permission is read now on the calling thread, but the widget changes run later on
            // the event thread, and only if the panel has not been disposed by then.
            final boolean canSave = project.getFrequencyAnalysisManager().
                    savePermitted();
            SwingUtilities.invokeLater(() -> {
                if (disposed) return;

                if(canSave) {
                    try {
                    	descriptionField.setEnabled(true);
                        descriptionButton.setEnabled(true);
                        outputField.setEnabled(true);
                        fileButton.setEnabled(true);
                    }
                    catch(NullPointerException e) {
                        LOGGER.log(Level.WARNING, e, e::getMessage);
                    }
                }
                else {
                    try {
                    	descriptionField.setEnabled(false);
                        descriptionButton.setEnabled(false);
                        outputField.setEnabled(false);
                        fileButton.setEnabled(false);
                    }
                    catch(NullPointerException e) {
                        LOGGER.log(Level.WARNING, e, e::getMessage);
                    }
                }
            });
        }
    }

    /**
     *  Sets the result text.
     */
    public void setResultText(final String s) {
        // Every setter posts its update through invokeLater, so the widget is changed on the event
        // thread no matter which thread calls it, and the update is skipped if dispose ran first.
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            resultLabel.setText(s);
        });
    }

    /**
     *  Sets the analysis description.
     */
    public void setDescriptionText(final String s) {
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            descriptionField.setValue(s);
        });
    }

    /**
     *  Sets the analysis output.
     */
    public void setOutputText(final String s) {
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            outputField.setValue(s);
        });
    }

    /**
     *  Sets the analysis number of ordinates.
     */
    public void setNumOrdinates(final int n) {
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            // The integer is shown as its decimal text, so 24 becomes "24".
            ordinatesField.setValue(String.valueOf(n));
        });
    }
    
    
    
    

    // The frequency editor dialog calls the panel steps by these names.
    public void release() {
        // Delegates to dispose, so the listener is released and queued updates are dropped.
        dispose();
    }

    /**
     * Delegates to apply and returns its result, which is always true.
     */
    public boolean save() {
        return apply();
    }

    /**
     * Delegates to reload, which queues field refreshes from the current model values.
     */
    public void loadFromModel() {
        reload();
    }

    /**
     * Delegates to needsSave, so only the FREQUENCY_ANALYSIS type can report modification.
     */
    public boolean isModified(NodeType t) {
        return needsSave(t);
    }
}

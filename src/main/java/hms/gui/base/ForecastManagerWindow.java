/*
 * Shows the project's forecasts as a sorted single-selection list next to a column of buttons.
 * Each button reaches a method here through a small ActionListener class, except Auto, whose
 * inline listener starts a wizard. valueChanged keeps the buttons in step with the selection and
 * with whether project files can be saved. The action methods find the selected name among the
 * forecast manager's alternatives, then open a dialog or post a task to the event bus. Listeners
 * created at construction watch the forecast manager and the engine, and releaseListeners detaches
 * them.
 */
package hms.gui.base;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.gui.AutoForecastWizard;
import hms.gui.CopyComponentDialog;
import hms.gui.ForecastWizard;
import hms.gui.ItemPropertiesDialog;
import hms.gui.actions2.MainFrame;
import hms.model.Project;
import hms.model.blend.Forecast;
import hms.model.blend.ForecastComparator;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.task.DeleteMeteorologyTask;
import hms.task.ForecastIndexTask;
import hms.util.EventBus;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ForecastManagerWindow is the root window from which users can create,
 * edit, copy, rename or delete forecasts.
 *
 */
public class ForecastManagerWindow extends ManagedWindow
                                   implements ListSelectionListener {
    /**
     * Source of the forecast alternatives for every lookup here; releaseListeners sets it to null
     * when the window closes.
     */
    private Project project;
    /**
     * Package-visible list whose model holds forecast run names; its selected value drives every
     * action method.
     */
    JList<String> forecastList;
    /**
     * Copy, rename, delete, edit and message log start disabled, and only valueChanged turns them
     * on or off according to the selection.
     */
    private JButton copyButton;
    private JButton renameButton;
    private JButton deleteButton;
    private JButton editButton;
    private JButton messageLogButton;
    /**
     * Both listeners are kept in fields so releaseListeners can detach them; each constructor
     * creates them before layout.
     */
    private ForecastManagerListener forecastManagerListener;
    private EngineListener engineListener;

    /**
     * Create the window owned by a frame.
     *
     * @param project - the current project
     * @param frame - the containing frame
     */
    public ForecastManagerWindow(Frame frame, Project project) {
        super(frame);
        this.project = project;
        forecastManagerListener = new ForecastManagerListener(this, this,
                                this.project.getForecastManager());
        engineListener = new EngineListener(this, this, Hms.hmsEngine());
        this.setTitle(Messages.getString("ForeMD_Title"));
        this.setLocationRelativeTo(getParent());
        Point parentPoint = getParent().getLocation();
        // This call overrides the relative placement just before it, putting the window 310 right
        // and 150 down from the parent's corner; a parent at (100, 80) gives (410, 230).
        this.setLocation(new Point(parentPoint.x + 310, parentPoint.y + 150));
        this.layoutComponents();
    }

    /**
     * @param dialog the parent dialog
     * @param project the needed project
     */
    public ForecastManagerWindow(Dialog dialog, Project project) {
        super(dialog);
        this.project = project;
        forecastManagerListener = new ForecastManagerListener(this, this,
                            this.project.getForecastManager());
        engineListener = new EngineListener(this, this, Hms.hmsEngine());
        this.setTitle(Messages.getString("ForeMD_Title"));
        this.setLocationRelativeTo(getParent());
        // Placement uses the same offsets as the frame constructor, measured from the owning
        // dialog's location.
        Point parentPoint = getParent().getLocation();
        this.setLocation(new Point(parentPoint.x + 310, parentPoint.y + 150));
        this.layoutComponents();
    }

    /**
     * Constructor
     * 
     * @param project - the current project
     */
    public ForecastManagerWindow(Project project) {
        super();
        this.project = project;
        forecastManagerListener = new ForecastManagerListener(this, this,
                                    this.project.getForecastManager());
        engineListener = new EngineListener(this, this, Hms.hmsEngine());
        this.setTitle(Messages.getString("ForeMD_Title"));
        // With no main frame, the window is centred on the screen using the 390 by 310 size set by
        // ManagedWindow; a screen centre of (960, 540) gives (765, 385).
        MainFrame frame = Hms.hmsFrame();
        if (frame == null) {
            this.setLocationRelativeTo(null);
            Point center = GraphicsEnvironment.getLocalGraphicsEnvironment()
                            .getCenterPoint();
            this.setLocation(new Point(center.x - this.getSize().width / 2,
                                       center.y - this.getSize().height / 2));
        } else {
            this.setLocationRelativeTo(frame);
            // With a main frame, the offset is 175 right and 150 down, rather than the 310 used by
            // the other two constructors.
            Point parentPoint = Hms.hmsFrame().getLocation();
            this.setLocation(
                    new Point(parentPoint.x + 175, parentPoint.y + 150));
        }
        // Layout comes last because buildForecastModel reads the project field set above.
        this.layoutComponents();
    }

    /* (non-Javadoc)
     * @see hms.gui.base.ManagedWindow#releaseDialogs()
     */
    @Override
    public void releaseDialogs() {
        // Tells the application's dialog manager to clear its forecast manager window entry.
        Hms.hmsDialogManager().clearForecastManagerWindow();
    }

    /* (non-Javadoc)
     * @see hms.gui.base.ManagedWindow#releaseListeners()
     */
    @Override
    public void releaseListeners() {
        this.project = null;
        // Each detach sits in its own catch block, so a second call (with the field already null)
        // throws and is swallowed, and the engine listener is still detached if the first block
        // fails.
        try {
            forecastManagerListener.detach();
            forecastManagerListener = null;
        } catch (NullPointerException npe) {}
        try {
        	engineListener.detach();
        	engineListener = null;
        } catch (NullPointerException npe) {}
    }

    /**
     * Create the components and add them.
     */
    protected void layoutComponents() {
        // The model is filled once here; later inserts and removals go through addForecastEntry
        // and removeForecastEntry.
        DefaultListModel<String> dataModel = buildForecastModel();
        forecastList = new JList<>(dataModel);
        forecastList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        forecastList.setVisibleRowCount(12);
        // Single selection with this window as listener, so valueChanged deals with at most one
        // selected name.
        forecastList.addListSelectionListener(this);
        JScrollPane selectionList = new JScrollPane(forecastList);
        selectionList.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        selectionList.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        JPanel buttonPanel = new JPanel();
        JButton newButton = new JButton(Messages.getString("ForeMD_New"));
        newButton.setToolTipText(Messages.getString("ForeMD_New_TT"));
        newButton.addActionListener(new NewForecastAction(this));
        // New is the only button whose enabled state depends on save permission at build time, and
        // nothing later re-checks it.
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            newButton.setEnabled(false);
        }
        JButton autoButton = new JButton(Messages.getString("ForeMD_Auto"));
        autoButton.setToolTipText(Messages.getString("ForeMD_Auto_TT"));
        // Auto opens AutoForecastWizard directly, with no action class and no save-permission
        // check, and stays enabled whatever the selection.
        autoButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        new AutoForecastWizard();
                    }
                });
        copyButton = new JButton(Messages.getString("ForeMD_Copy"));
        copyButton.setToolTipText(Messages.getString("ForeMD_Copy_TT"));
        copyButton.setEnabled(false);
        copyButton.addActionListener(new CopyForecastAction(this));
        renameButton = new JButton(Messages.getString("ForeMD_Rename"));
        renameButton.setToolTipText(Messages.getString("ForeMD_Rename_TT"));
        renameButton.setEnabled(false);
        renameButton.addActionListener(new RenameForecastAction(this));
        deleteButton = new JButton(Messages.getString("ForeMD_Delete"));
        deleteButton.setToolTipText(Messages.getString("ForeMD_Delete_TT"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new DeleteForecastAction(this));
        editButton = new JButton(Messages.getString("ForeMD_Edit"));
        editButton.setToolTipText(Messages.getString("ForeMD_Edit_TT"));
        editButton.setEnabled(false);
        editButton.addActionListener(new ForecastEditAction(this));
        messageLogButton = new JButton(Messages.getString("ForeMD_MessageLog"));
        messageLogButton.setToolTipText(Messages.getString("ForeMD_MessageLog_TT"));
        messageLogButton.setEnabled(false);
        messageLogButton.addActionListener(new ShowMessageLogAction(this));
        // The button panel has an 8-pixel horizontal strut on each side, with column 1 stacking
        // the six buttons and a 4-pixel vertical strut between each pair.
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
        // ipadx widens each button by 8 pixels, and HORIZONTAL fill stretches the buttons to the
        // same width within column 1.
        buttonConstraints.ipadx = 8;
        // Header
        buttonConstraints.gridheight = 8;
        buttonPanel.add(Box.createHorizontalStrut(8), buttonConstraints);
        buttonConstraints.gridheight = 1;
        // Row 1
        buttonConstraints.gridx = 1;
        buttonPanel.add(newButton, buttonConstraints);
        // Row 2
        buttonConstraints.gridy = 1;
        buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);
        // Row 3
        buttonConstraints.gridy = 2;
        buttonPanel.add(autoButton, buttonConstraints);
        // Row 4
        buttonConstraints.gridy = 3;
        buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);
        // Row 5
        buttonConstraints.gridy = 4;
        buttonPanel.add(copyButton, buttonConstraints);
        // Row 6
        buttonConstraints.gridy = 5;
        buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);
        // Row 7
        buttonConstraints.gridy = 6;
        buttonPanel.add(renameButton, buttonConstraints);
        // Row 8
        buttonConstraints.gridy = 7;
        buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);
        // Row 9
        buttonConstraints.gridy = 8;
        buttonPanel.add(deleteButton, buttonConstraints);
        // Row 10
        buttonConstraints.gridy = 9;
        buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);
        // Row 11
        buttonConstraints.gridy = 10;
        buttonPanel.add(editButton, buttonConstraints);
        // Row 12
        buttonConstraints.gridy = 11;
        buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);
        // Row 13
        buttonConstraints.gridy = 12;
        buttonPanel.add(messageLogButton, buttonConstraints);
        // Footer
        buttonConstraints.gridheight = 8;
        buttonConstraints.gridx = 2;
        buttonConstraints.gridy = 0;
        buttonPanel.add(Box.createHorizontalStrut(8), buttonConstraints);
        JPanel centerPanel = new JPanel();
        centerPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 10, 10, 10),
                BorderFactory.createTitledBorder(
                        Messages.getString("ForeMD_Current"))));
        centerPanel.setLayout(new GridBagLayout());
        GridBagConstraints centerConstraints = new GridBagConstraints();
        centerConstraints.gridx = 0;
        centerConstraints.gridy = 0;
        centerConstraints.gridwidth = 2;
        centerConstraints.gridheight = 2;
        // The list gets weight 2 and fill BOTH while the button panel gets weight 0, so all extra
        // space from resizing goes to the list.
        centerConstraints.weightx = 2;
        centerConstraints.weighty = 2;
        centerConstraints.insets = new Insets(4, 4, 4, 0);
        centerConstraints.anchor = GridBagConstraints.NORTH;
        centerConstraints.fill = GridBagConstraints.BOTH;
        centerPanel.add(selectionList, centerConstraints);
        GridBagConstraints centerButtonConstraints = new GridBagConstraints();
        centerButtonConstraints.gridx = 2;
        centerButtonConstraints.gridy = 0;
        centerButtonConstraints.gridwidth = 1;
        centerButtonConstraints.gridheight = 1;
        centerButtonConstraints.weightx = 0;
        centerButtonConstraints.weighty = 0;
        centerButtonConstraints.insets = new Insets(4, 0, 0, 0);
        centerButtonConstraints.anchor = GridBagConstraints.NORTH;
        centerButtonConstraints.fill = GridBagConstraints.NONE;
        centerPanel.add(buttonPanel, centerButtonConstraints);
        this.getContentPane().add(centerPanel);
    }

    /**
     * Bring up the new forecast wizard.
     */
    protected void newForecast() {
        // Opens the new forecast wizard for this window and the current project.
        new ForecastWizard(this, project).scheduleInit();
    }

    /**
     * Copy the selected forecast.
     */
    protected void copyForecast() {
        // Linear search by run name: forecast is reset to null after each miss, so it stays null
        // when no alternative matches, and then no dialog opens.
        String forecastId = forecastList.getSelectedValue();
        Forecast forecast = null;
        for (Iterator<Forecast> index = project.getForecastManager()
                            .getAlternatives().iterator(); index.hasNext();) {
            forecast = index.next();
            if (DataUtil.getStringHelper().equals(forecast.getRunName(), 
                                                        forecastId)) {
                break;
            }
            forecast = null;
        }
        if (forecast != null) {
            CopyComponentDialog ccd = new CopyComponentDialog(this,
                                    forecast);
            ccd.buildUi();
        }
    }

    /**
     * Edit the current forecast
     */
    protected void editForecast() {
        String forecastId = forecastList.getSelectedValue();
        Forecast forecast = null;
        for (Iterator<Forecast> index = project.getForecastManager()
                            .getAlternatives().iterator(); index.hasNext();) {
            forecast = index.next();
            if (DataUtil.getStringHelper().equals(forecast.getRunName(), 
                                                        forecastId)) {
                break;
            }
            forecast = null;
        }
        if (forecast != null) {
            Point frameLocation = getLocation();
            Dimension frameSize = getSize();
            // The editor is placed from this window's centre; at (100, 50) with size 390 by 310,
            // the reference point is (295, 205).
            Point referencePoint = new Point(
                    frameLocation.x + frameSize.width / 2,
                    frameLocation.y + frameSize.height / 2);
            Hms.hmsDialogManager().showEditor(forecast, referencePoint);
        }
    }

    /**
     * Change the name of the selected forecast
     */
    protected void renameForecast() {
        // Renaming goes through the item properties dialog for the found forecast, using the same
        // lookup as copyForecast.
        String forecastId = forecastList.getSelectedValue();
        Forecast forecast = null;
        for (Iterator<Forecast> index = project.getForecastManager()
                            .getAlternatives().iterator(); index.hasNext();) {
            forecast = index.next();
            if (DataUtil.getStringHelper().equals(forecast.getRunName(), 
                                                        forecastId)) {
                break;
            }
            forecast = null;
        }
        if (forecast != null) {
            ItemPropertiesDialog ipd = new ItemPropertiesDialog(this, 
                                                            forecast);
            ipd.display();
        }
    }

    /**
     * Remove the currently selected forecast from this project.
     */
    protected void deleteForecast() {
        String forecastId = forecastList.getSelectedValue();
        // When confirmation is on, answering anything but OK returns before any task is posted and
        // before the meteorology question; when it is off, the index task is posted at once.
        if (ProjectDataRegistry.getSettings().isDeleteConfirmationEnabled()) {
            String query = Messages.getString("PE2_DeleteMessage_ForecastAlt");
            int answer = JOptionPane.showConfirmDialog(this, 
                    MessageFormat.format(query, forecastId),
                    project.name(), JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (answer != JOptionPane.OK_OPTION) {
                return;
            }
            // The deletion is handed to the event bus as a ForecastIndexTask that carries the
            // forecast name.
            EventBus.post(new ForecastIndexTask(
                            forecastId));
        } else {
            EventBus.post(new ForecastIndexTask(
                            forecastId));
        }
        // Names of automatic forecasts also have meteorology to remove
        if (forecastId.matches("\\d{2}\\w{3}\\d{4}_\\d{4}")) {
            String query = Messages.getString("PE2_DeleteMessage_AutoForecastAlt");
            // The HTML paragraph fixes the message width at 200 pixels so the option pane wraps
            // long text.
            int confirm = JOptionPane.showConfirmDialog(this, 
                    "<html><body><p style='width: 200px;'>" +
                    MessageFormat.format(query, forecastId) +
                    "</p></body></html>",
                    Messages.getString("PE2_Popup_ForecastAlt_Delete"),
                    JOptionPane.YES_NO_OPTION);
            if (confirm == JOptionPane.YES_OPTION) {
                EventBus.post(new DeleteMeteorologyTask(forecastId));
            }
        }
    }

    /**
     * Display a form for the user to view a forecast's various records.
     */
    protected void showMessageLog() {
    	// Uses the manager's getForecast lookup instead of the loop in the other actions; a
    	// missing or incomplete forecast opens nothing, the same rule valueChanged uses to enable
    	// this button.
    	String forecastName = forecastList.getSelectedValue();
    	Forecast forecast = project.getForecastManager().getForecast(forecastName);
    	if (forecast == null || !forecast.isComplete()) {
    		return;
    	}
        // The forecast's file lines are passed, together with its run name, to a ForecastDialog
        // that is shown through showAsync.
        List windows = forecast.getFileLines();
        new ForecastDialog(this, 3, 
        				   forecast.getRunName(), windows).showAsync();
    }

    /**
     * Inserts "forecastId" into the list of forecasts. Convenience method
     * for calling a SwingUtilities.invokeLater(AddForecastEntryTask).
     * 
     * @param forecastId - the string identifying the forecast to add.
     */
    protected void addForecastEntry(String forecastId) {
        // The list model change runs later on the event dispatch thread, after this method
        // returns.
        SwingUtilities.invokeLater(new AddForecastEntryTask(this, 
                    forecastId));
    }

    /**
     * Removes "forecastId" from the list of forecasts. Convenience method
     * for calling a SwingUtilities.invokeLater(RemoveForecastEntryTask).
     * 
     * @param forecastId - the string identifying the forecast to remove.
     */
    protected void removeForecastEntry(String forecastId) {
        // Like addForecastEntry, the removal is queued to run later on the event dispatch thread.
        SwingUtilities.invokeLater(
                new RemoveForecastEntryTask(this, forecastId));
    }

    /**
     * Build the forecast list data model.
     *
     */
    private DefaultListModel<String> buildForecastModel() {
        DefaultListModel<String> model = new DefaultListModel<String>();
        List<Forecast> forecasts = project.getForecastManager().getAlternatives();
        // Sorts the list returned by getAlternatives in place with ForecastComparator, so the
        // initial order follows that comparator.
        Collections.sort(forecasts, new ForecastComparator());
        for (Forecast forecast: forecasts) {
            model.addElement(forecast.getRunName());
        }
        return model;
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#
     *       valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Events fired while the selection is still adjusting are ignored; only the final event
        // updates the buttons.
        if (event.getValueIsAdjusting()) {
            return;
        }
        // All five buttons are cleared first, so an empty selection leaves every one of them
        // disabled.
        copyButton.setEnabled(false);
        renameButton.setEnabled(false);
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
        messageLogButton.setEnabled(false);
        JList<String> list = asForecastList(event.getSource());
        if (list.getSelectedIndex() >= 0) {
            // Copy, rename, delete and edit also need project files to be savable; message log
            // does not, and depends only on the forecast existing and being complete.
            if (ErrorProcessor.canProjectFilesBeSaved()) {
                copyButton.setEnabled(true);
                renameButton.setEnabled(true);
                deleteButton.setEnabled(true);
                editButton.setEnabled(true);
            }
        	String forecastName = forecastList.getSelectedValue();
        	Forecast forecast = project.getForecastManager().getForecast(forecastName);
        	if (forecast != null && forecast.isComplete()) {
        		messageLogButton.setEnabled(true);
        	}
        }
    }

}

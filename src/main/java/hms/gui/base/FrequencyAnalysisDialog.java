/*
 * Shows a project's frequency analyses by name in a single-selection list, with buttons to create,
 * copy, rename, delete, edit and view the message log of the chosen one. The list is filled once
 * in sorted order when the dialog is built. After that, a FrequencyManagerListener keeps it in
 * step by inserting and removing names on the Swing event thread as the manager reports changes,
 * and a ProjectListener2 closes the dialog when the project closes. Selection changes decide which
 * buttons are enabled, and each action finds its analysis by the selected name. releaseListeners
 * clears the project and detaches both listeners, so it belongs after the dialog stops handling
 * events, since every handler reads the project.
 */
package hms.gui.base;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.gui.CopyComponentDialog;
import hms.gui.FrequencyAnalysisWizard;
import hms.gui.ItemPropertiesDialog;
import hms.gui.actions2.MainFrame;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.frequency.FrequencyComparator;
import hms.model.frequency.FrequencyModelListener;
import hms.task.FrequencyStatusTask;
import hms.util.EventBus;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog for managing frequency analyses.
 */

public class FrequencyAnalysisDialog extends ManagedWindow
                                     implements ListSelectionListener {
    /**
     * Package-visible and static so ProjectListener2 can log through the same logger.
     */
    static final Logger logger =  Logger.getLogger(FrequencyAnalysisDialog.class.getName());
    /**
     * Set to null by releaseListeners; every handler below reads it, so none may run after
     * release.
     */
    private Project project;

    /**
     * Its model must stay a DefaultListModel, because removeFromList and insertSorted cast to that
     * type before changing it.
     */
    private JList<String> frequencyList;
    /**
     * These five buttons start disabled and only valueChanged turns them on, so their state always
     * reflects the current selection.
     */
    private JButton copyButton;
    private JButton renameButton;
    private JButton messageLogButton;
    private JButton deleteButton;
    private JButton editButton;
    /**
     * Kept in fields only so releaseListeners can detach them and drop the references.
     */
    private FrequencyManagerListener frequencyManagerListener;
    private ProjectListener2 projectListener;

    /**
     * Constructs a `FrequencyAnalysisDialog` for a given project.
     * 
     * @param owner The owning frame in which the dialog will be shown.
     * @param project The project whose frequency analyses are managed.
     */
    public FrequencyAnalysisDialog(Frame owner, Project project) {
        super(owner);
        this.project = project;
        frequencyManagerListener = new FrequencyManagerListener(this, this.project.getFrequencyAnalysisManager());
        projectListener = new ProjectListener2(this, Hms.hmsEngine());
        setTitle(Messages.getText("FrequencyAnalysisMD_Title"));
        // The relative placement is replaced at once by an offset from the parent's top-left
        // corner; for example, a parent at (100, 50) puts the dialog at (410, 200).
        setLocationRelativeTo(getParent());
        Point loc = getParent().getLocation();
        setLocation(new Point(loc.x + 310, loc.y + 150));
        buildLayout();
    }

    /**
     * Constructs a `FrequencyAnalysisDialog` for a given project.
     * 
     * @param owner The owning dialog over which the new dialog will be shown.
     * @param project The project whose frequency analyses are managed.
     */
    public FrequencyAnalysisDialog(Dialog owner, Project project) {
        super(owner);
        this.project = project;
        frequencyManagerListener = new FrequencyManagerListener(this, this.project.getFrequencyAnalysisManager());
        projectListener = new ProjectListener2(this, Hms.hmsEngine());
        setTitle(Messages.getText("FrequencyAnalysisMD_Title"));
        // Same placement as the Frame constructor: 310 pixels right and 150 down from the owning
        // dialog's corner.
        setLocationRelativeTo(getParent());
        Point loc = getParent().getLocation();
        setLocation(new Point(loc.x + 310, loc.y + 150));
        buildLayout();
    }

    /**
     * Constructs a `FrequencyAnalysisDialog` for a given project, placed
     * over the main frame or, without one, in the center of the screen.
     * 
     * @param project The project whose frequency analyses are managed.
     */
    public FrequencyAnalysisDialog(Project project) {
        // No owner is passed, so the no-argument ManagedWindow constructor runs and the position
        // is worked out from the main frame below.
        this.project = project;
        frequencyManagerListener = new FrequencyManagerListener(this, this.project.getFrequencyAnalysisManager());
        projectListener = new ProjectListener2(this, Hms.hmsEngine());
        setTitle(Messages.getText("FrequencyAnalysisMD_Title"));
        MainFrame owner = Hms.hmsFrame();
        // Without a main frame the window is centred on the screen; getSize is read before
        // buildLayout adds any component, so the offset uses whatever size the window has at this
        // point.
        if (owner == null) {
            setLocationRelativeTo(null);
            Point center = GraphicsEnvironment.getLocalGraphicsEnvironment()
                                              .getCenterPoint();
            setLocation(new Point(center.x - getSize().width/2,
                                   center.y - getSize().height/2));
        } else {
            setLocationRelativeTo(owner);
            // Offsets 175 right and 150 down from the main frame's corner; a frame at (0, 0)
            // places the dialog at (175, 150).
            Point loc = Hms.hmsFrame().getLocation();
            setLocation(new Point(loc.x + 175, loc.y + 150));
        }
        buildLayout();
    }

    /**
     * Creates and places the UI components on the dialog window.
     */
    private void buildLayout() {
        // The model is built before the JList so the list opens already holding every current name
        // in sorted order.
        DefaultListModel<String> listModel = buildListModel();
        frequencyList = new JList<>(listModel);
        // Every action reads getSelectedValue, so single selection keeps each action working on
        // exactly one name.
        frequencyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Twelve visible rows set the preferred height of the scroll pane, and with it the
        // dialog's list area.
        frequencyList.setVisibleRowCount(12);
        frequencyList.addListSelectionListener(this);
        JScrollPane scrollPane = new JScrollPane(frequencyList);
        scrollPane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel buttonPanel = new JPanel();

        JButton newButton = new JButton(Messages.getText("FrequencyAnalysisMD_New"));
        newButton.setToolTipText(Messages.getText("FrequencyAnalysisMD_New_TT"));
        newButton.addActionListener(event -> createNew());
        // Checked only once, at build time; the other editing buttons repeat this check on every
        // selection change in valueChanged.
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            newButton.setEnabled(false);
        }

        copyButton = new JButton(Messages.getText("FrequencyAnalysisMD_Copy"));
        copyButton.setToolTipText(Messages.getText("FrequencyAnalysisMD_Copy_TT"));
        copyButton.setEnabled(false);
        copyButton.addActionListener(event -> copySelected());

        renameButton = new JButton(Messages.getText("FrequencyAnalysisMD_Rename"));
        renameButton.setToolTipText(Messages.getText("FrequencyAnalysisMD_Rename_TT"));
        renameButton.setEnabled(false);
        renameButton.addActionListener(event -> renameSelected());
        deleteButton = new JButton(Messages.getText("FrequencyAnalysisMD_Delete"));
        deleteButton.setToolTipText(Messages.getText("FrequencyAnalysisMD_Delete_TT"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(event -> deleteSelected());
        editButton = new JButton(Messages.getText("FrequencyAnalysisMD_Edit"));
        editButton.setToolTipText(Messages.getText("FrequencyAnalysisMD_Edit_TT"));
        editButton.setEnabled(false);
        editButton.addActionListener(event -> openSelected());

        messageLogButton = new JButton(Messages.getText("FrequencyAnalysisMD_MessageLog"));
        messageLogButton.setToolTipText(Messages.getText("FrequencyAnalysisMD_MessageLog_TT"));
        messageLogButton.setEnabled(false);
        messageLogButton.addActionListener(event -> showMessageLog());

        // Lays the buttons out in column 1, alternating with 4-pixel vertical struts, between
        // 8-pixel horizontal struts in columns 0 and 2; HORIZONTAL fill stretches every button to
        // the width of the widest.
        GridBagLayout gbLayout = new GridBagLayout();
        buttonPanel.setLayout(gbLayout);
        GridBagConstraints gbConstraints = new GridBagConstraints();
        gbConstraints.anchor = GridBagConstraints.CENTER;
        gbConstraints.fill = GridBagConstraints.HORIZONTAL;
        gbConstraints.ipadx = 8;

        gbConstraints.gridheight = 7;
        buttonPanel.add(Box.createHorizontalStrut(8), gbConstraints);

        gbConstraints.gridheight = 1;
        gbConstraints.gridx = 1;
        buttonPanel.add(newButton, gbConstraints);
        gbConstraints.gridy = 1;
        buttonPanel.add(Box.createVerticalStrut(4), gbConstraints);

        gbConstraints.gridy = 2;
        buttonPanel.add(copyButton, gbConstraints);
        gbConstraints.gridy = 3;
        buttonPanel.add(Box.createVerticalStrut(4), gbConstraints);

        gbConstraints.gridy = 4;
        buttonPanel.add(renameButton, gbConstraints);
        gbConstraints.gridy = 5;
        buttonPanel.add(Box.createVerticalStrut(4), gbConstraints);

        gbConstraints.gridy = 6;
        buttonPanel.add(deleteButton, gbConstraints);
        gbConstraints.gridy = 7;
        buttonPanel.add(Box.createVerticalStrut(4), gbConstraints);

        gbConstraints.gridy = 8;
        buttonPanel.add(editButton, gbConstraints);
        gbConstraints.gridy = 9;
        buttonPanel.add(Box.createVerticalStrut(4), gbConstraints);

        gbConstraints.gridy = 10;
        buttonPanel.add(messageLogButton, gbConstraints);

        gbConstraints.gridheight = 7;
        gbConstraints.gridx = 2;
        gbConstraints.gridy = 0;
        buttonPanel.add(Box.createHorizontalStrut(8), gbConstraints);

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(10, 10, 10, 10),
                    BorderFactory.createTitledBorder(
                        Messages.getText("FrequencyAnalysisMD_Current"))));

        // The scroll pane gets a 2-by-2 cell with positive weights, so it takes all extra space on
        // resize, while the button panel has zero weight and no fill and stays at its natural
        // size, top-aligned.
        gbLayout = new GridBagLayout();
        mainPanel.setLayout(gbLayout);
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 0;
        gbConstraints.gridwidth = 2;
        gbConstraints.gridheight = 2;
        gbConstraints.weightx = 2;
        gbConstraints.weighty = 2;
        gbConstraints.insets = new Insets(4, 4, 4, 0);
        gbConstraints.anchor = GridBagConstraints.NORTH;
        gbConstraints.fill = GridBagConstraints.BOTH;
        mainPanel.add(scrollPane, gbConstraints);
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 2;
        gbConstraints.gridy = 0;
        gbConstraints.gridwidth = 1;
        gbConstraints.gridheight = 1;
        gbConstraints.weightx = 0;
        gbConstraints.weighty = 0;
        gbConstraints.insets = new Insets(4, 0, 0, 0);
        gbConstraints.anchor = GridBagConstraints.NORTH;
        gbConstraints.fill = GridBagConstraints.NONE;
        mainPanel.add(buttonPanel, gbConstraints);
 
        getContentPane().add(mainPanel);
    }

    /**
     * Opens the wizard for creating a new frequency analysis.
     */
    private void createNew() {
        // The wizard only creates the analysis; its name reaches the list through
        // FrequencyManagerListener.analysisAdded, not from here.
        FrequencyAnalysisWizard wizard = new FrequencyAnalysisWizard(this, project);
        wizard.showWizard();
    }

    private void copySelected() {
        // Called before the lookup and before the copy dialog opens.
        Hms.hmsDialogManager().setActive(false);
        String selectedName = frequencyList.getSelectedValue();
        FrequencyAnalysis theComponent = null;
        Collection<FrequencyAnalysis> components =
                project.getFrequencyAnalysisManager().getAnalyses();
        // Linear scan in which the first analysis whose name the collator judges equal to the
        // selected name wins; names that differ only in ways the collator ignores still match.
        for (FrequencyAnalysis comp: components) {
            if (DataUtil.getCollator().equals(comp.getName(),
                                               selectedName)) {
                theComponent = comp;
                break;
            }
        }
        // If no analysis matches, nothing opens and no message is shown.
        if (theComponent != null) {
            // The copy's name arrives in the list through the manager listener once the copy is
            // added.
            new CopyComponentDialog(this, theComponent).buildUi();
        }
    }

    private void openSelected() {
        String selectedName = frequencyList.getSelectedValue();
        FrequencyAnalysis theComponent = null;
        Collection<FrequencyAnalysis> components =
                project.getFrequencyAnalysisManager().getAnalyses();
        for (FrequencyAnalysis comp: components) {
            if (DataUtil.getCollator().equals(comp.getName(),
                                               selectedName)) {
                theComponent = comp;
                break;
            }
        }
        if (theComponent != null) {
            Point loc = getLocation();
            Dimension dim = getSize();
            // Passes the dialog's centre to the editor; for example, a location of (200, 100) and
            // a size of 400x300 give (400, 250).
            loc = new Point(loc.x + dim.width/2, loc.y + dim.height/2);
            Hms.hmsDialogManager().openEditor(
                    theComponent, loc);
        }
    }

    private void renameSelected() {
        String selectedName = frequencyList.getSelectedValue();
        FrequencyAnalysis theComponent = null;
        Collection<FrequencyAnalysis> components =
                project.getFrequencyAnalysisManager().getAnalyses();
        for (FrequencyAnalysis comp: components) {
            if (DataUtil.getCollator().equals(comp.getName(),
                                               selectedName)) {
                theComponent = comp;
                break;
            }
        }
        // The new name reaches the list through analysisRenamed, which removes the old entry and
        // inserts the new one.
        if (theComponent != null) {
            new ItemPropertiesDialog(this,
                                     theComponent).scheduleInit();
        }
    }

    /**
     * Does not touch the list itself: it queues a FrequencyStatusTask for the name on the serial
     * event bus, and the entry leaves the list when the manager reports analysisRemoved.
     */
    private void deleteSelected() {
        String selectedName = frequencyList.getSelectedValue();
        if (DataStore.getSettings().isConfirmDelete()) {
            int delete =
                    JOptionPane.showConfirmDialog(this,
                                                  MessageFormat.format(Messages.getText("PE2_DeleteMessage_Frequency"),
                                                          selectedName),
                                                  project.name(),
                                                  JOptionPane.OK_CANCEL_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE);
            // Any answer but OK, including closing the prompt, submits nothing.
            if (delete == JOptionPane.OK_OPTION) {
                EventBus.submitSerial(
                        new FrequencyStatusTask(selectedName));
            }
        } else {
            EventBus.submitSerial(
                    new FrequencyStatusTask(selectedName));
        }
    }

    private void showMessageLog() {
        String selectedName = frequencyList.getSelectedValue();
        // Unlike the other actions, this one looks the analysis up through the manager's
        // getAnalysis instead of a collator scan.
        FrequencyAnalysis theForecast = project.getFrequencyAnalysisManager().getAnalysis(selectedName);
        if (theForecast != null) {
            // The log is read and shown only when the analysis has a last execution, the same
            // condition valueChanged uses to enable this button.
            if (theForecast.hasLastExecution()) {
                java.util.List<String> messageLog =
                        theForecast.readLogLines();
                new ForecastDialog(this,
                             5, theForecast.getName(),
                             messageLog).showAsync();
            }
        }
    }

    /**
     * Removes a frequency analysis name from the frequency list.
     * 
     * @param forecastName The name of the frequency analysis to be removed.
     */
    private void removeFromList(final String forecastName) {
        // Deferred to the event thread so the manager may report removals from any thread. Only
        // the first matching entry is removed.
        SwingUtilities.invokeLater(() -> {
            DefaultListModel<String> listModel = (DefaultListModel<String>)
                    frequencyList.getModel();
            int size = listModel.getSize();
            String listEntry;
            for (int i=0; i<size; i++) {
                listEntry = listModel.getElementAt(i);
                if (DataUtil.getCollator().equals(listEntry,
                                                   forecastName)) {
                    // Clearing the selection first makes valueChanged run with no selection, which
                    // disables the buttons before their target disappears.
                    frequencyList.clearSelection();
                    listModel.remove(i);
                    break;
                }
            }
        });
    }

    /**
     * Adds a frequency analysis name to the frequency list.
     * 
     * @param forecastName The name of the frequency analysis to be added.
     */
    final void insertSorted(final String forecastName) {
        // Keeps the model in collator order by inserting before the first entry that sorts after
        // the new name. For example, in [A, C, E], "D" goes in at index 2, and "F" matches nothing
        // and is appended.
        SwingUtilities.invokeLater(() -> {
            DefaultListModel<String> listModel = (DefaultListModel<String>)
                    frequencyList.getModel();
            int size = listModel.getSize();
            String listEntry;
            boolean inserted = false;
            if (size == 0) {
                listModel.addElement(forecastName);
            } else if (size == 1) {
                listEntry = listModel.get(0);
                if (DataUtil.getCollator().compare(listEntry,
                                                    forecastName) < 0) {
                    listModel.add(1, forecastName);
                } else {
                    listModel.add(0, forecastName);
                }
            } else {
                for (int i=0; i<size; i++) {
                    listEntry = listModel.get(i);
                    // The strict greater-than places a name after any entries equal to it, so a
                    // duplicate never goes in front of an existing one.
                    if (DataUtil.getCollator().compare(listEntry,
                                                        forecastName) > 0) {
                        listModel.add(i, forecastName);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    listModel.addElement(forecastName);
                }
            }
        });
    }

    /**
     * Populates a list model from the project's frequency analyses.
     * The `DefaultListModel` returned by this method is used to initialize
     * the {@link JList} created by the dialog.
     * 
     * @return The list model for the {@link JList} showing the frequency
     * analyses.
     */
    private DefaultListModel<String> buildListModel() {
        DefaultListModel<String> listModel = new DefaultListModel<>();
        java.util.List<FrequencyAnalysis> frequencies =
                project.getFrequencyAnalysisManager().getAnalyses();
        // Sorted with FrequencyComparator before the names are added, so the list opens in that
        // order; later inserts use the collator.
        frequencies.sort(new FrequencyComparator());
        for (FrequencyAnalysis comp: frequencies) {
            listModel.addElement(comp.getName());
        }
        return listModel;
    }

    /**
     * Detaches the listeners of this dialog and sets their fields and the
     * project to `null`, so that no references to the dialog remain and it
     * can be garbage-collected when disposed of.
     */
    @Override
    public void releaseListeners() {
        // Cleared first so the dialog drops its reference to the project even if a detach below
        // fails.
        project = null;
        // Each detach has its own try, so a null field, as on a second call, is logged at SEVERE
        // instead of thrown, and the second listener is still detached.
        try {
            frequencyManagerListener.detach();
            frequencyManagerListener = null;
        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }
        try {
            projectListener.detach();
            projectListener = null;
        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }
    }

    /**
     * Notifies the dialog manager that a dialog is closing.
     */
    @Override
    public void releaseDialogs() {
        // Lets the dialog manager know the frequency manager window is gone.
        Hms.hmsDialogManager().frequencyManagerClosed();
    }

    /**
     * Method to handle frequency list selection events.
     * 
     * @param event The event that spawned this handler method call.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Intermediate events during a drag are skipped; on the final event every button is
        // disabled, then only those allowed for the new selection are turned back on.
        if (!event.getValueIsAdjusting()) {
            copyButton.setEnabled(false);
            renameButton.setEnabled(false);
            deleteButton.setEnabled(false);
            editButton.setEnabled(false);
            messageLogButton.setEnabled(false);
            JList<?> listWindow = asForecastList(
                    event.getSource());
            int index = listWindow.getSelectedIndex();
            // An index of -1 means nothing is selected, for example after removeFromList clears
            // the selection, so all buttons stay disabled.
            if (index >= 0) {
                // The editing buttons need the project files to be savable; the message log button
                // depends only on the analysis.
                if (ErrorProcessor.canProjectFilesBeSaved()) {
                    copyButton.setEnabled(true);
                    renameButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    editButton.setEnabled(true);
                }
                String forecastName = frequencyList.getSelectedValue();
                FrequencyAnalysis frequencyAnalysis =
                        project.getFrequencyAnalysisManager().getAnalysis(forecastName);
                // The message log button is enabled only when the name resolves to an analysis
                // that has a last execution.
                if (frequencyAnalysis != null) {
                    if (frequencyAnalysis.hasLastExecution()) {
                        messageLogButton.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Mirrors the additions, removals and renames of the manager's frequency analyses in the list.
     */
    private static class FrequencyManagerListener extends FrequencyModelListener {
        /**
         * Used to forward every manager event to the dialog's list methods, each of which defers
         * its work to the event thread.
         */
        private final FrequencyAnalysisDialog dialog;

        FrequencyManagerListener(FrequencyAnalysisDialog dialog, FrequencyAnalysisManager manager) {
            super(manager);
            this.dialog = dialog;
        }

        @Override
        public void analysisAdded(FrequencyAnalysis analysis) {
            // Adds the new name at its sorted place; the list changes later, on the event thread.
            dialog.insertSorted(analysis.getName());
        }

        @Override
        public void analysisRemoved(String name) {
            dialog.removeFromList(name);
        }

        @Override
        public void analysisRenamed(FrequencyAnalysis analysis, String oldName) {
            // A rename is a removal of the old name followed by a sorted insert of the new one;
            // both go onto the event queue in that order, so the list ends up sorted under the new
            // name with no selection.
            dialog.removeFromList(oldName);
            dialog.insertSorted(analysis.getName());
        }
    }
}

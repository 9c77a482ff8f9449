/*
 * Walks the user through a card wizard that fills Muskingum K, X and subreach counts for a basin's
 * reaches from a shapefile. Step 0 picks a basin, accepted only if a reach uses Muskingum routing;
 * step 1 takes a shapefile path and the attribute fields for name, K, X and subreaches. Leaving
 * step 1 starts a MuskingumImportWorker, which runs runImport off the event thread while the
 * processing card shows progress. It then runs finishImport on the event thread, which closes the
 * wizard and writes values into the matching reaches. The step counter, selected basin and
 * imported records carry state between these calls.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.basin.table.BaseTablePanel;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.basin.table.MuskingumReachModel;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.basin.network.ReachRow;
import hms.basin.network.ReachRowTable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import mil.army.usace.hec.vortex.geo.VectorUtils;

/**
 *  Dialog for setting Muskingum data from a spatial file.
 */
public class MaricopaMuskingumWizard extends BaseDialog implements WizardListener {

    private static final Logger LOGGER = Logger.getLogger(MaricopaMuskingumWizard.class.getName());

    //  GUI components.
    private Container container;
    /**
     * Walks the four cards in the order they were added in buildCards; every next or previous call
     * must be matched by a change to step.
     */
    private CardLayout layout;
    private JButton backButton;
    private JButton nextButton;

    /**
     * Index of the visible card, reachable values 0 to 2 through the buttons. goNext and goBack
     * change it together with layout.next and layout.previous, so neither may move without the
     * other.
     */
    private int step;
    private ResultsTable basinTable;

    //  Data.
    private transient BasinModel3 selectedBasin;
    /**
     * Basin name taken from column 0 of the chosen row. validateBasin sets it together with
     * selectedBasin, and runImport passes it to the ReachRowTable builder.
     */
    private String selectedBasinId;
    private JTextField inputPathField;
    private JComboBox<String> nameFieldCombo;
    private JComboBox<String> kFieldCombo;
    private JComboBox<String> xFieldCombo;
    private JComboBox<String> subreachesCombo;
    /**
     * Rows produced by runImport on the worker thread and matched by reach name in finishImport;
     * null until an import has run.
     */
    private transient List<ReachRow> importedRecords;

    //  Components for cards.
    private JProgressBar progressBar;

    //  Widget methods.
    public void showWizard() {
        positionDialog();
        this.setTitle(Messages.getString("MaricopaMuskingumWiz_Title"));
        this.setIconImage(IconStore.getIcon("PROG_16").getImage());
        this.setSize(600, 400);
        this.setLayout(new BorderLayout());
        this.buildCards();
        this.buildButtons();
        this.add(this.container, BorderLayout.CENTER);
        this.setLocationRelativeTo(Hms.hmsFrame());
        this.setVisible(true);
        return;
    }

    private void buildCards() {
        this.container = new Container();
        this.layout = new CardLayout();
        this.container.setLayout(this.layout);
        // Step starts at 0 to match the first card, which CardLayout shows once cards are added;
        // the order of the four add calls fixes the order that next and previous walk.
        this.step = 0;
        this.container.add("Step One", buildBasinPage());
        this.container.add("Step Two", buildFieldsPage());
        this.container.add("Step Three", buildProcessingPage());
        this.container.add("Step Four", buildCompletePage());
        return;
    }

    private void buildButtons() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Back button
        this.backButton = new JButton(Messages.getString("MaricopaMuskingumWiz_Back"));
        this.backButton.setToolTipText(Messages.getString("MaricopaMuskingumWiz_Back_TT"));
        // Back starts disabled because step 0 has no earlier card.
        this.backButton.setEnabled(false);
        this.backButton.addActionListener(event -> this.goBack());
        // Next button
        this.nextButton = new JButton(Messages.getString("MaricopaMuskingumWiz_Next"));
        this.nextButton.setToolTipText(Messages.getString("MaricopaMuskingumWiz_Next_TT"));
        this.nextButton.addActionListener(event -> this.goNext());
        // Cancel button
        JButton cancelButton = new JButton(Messages.getString("MaricopaMuskingumWiz_Cancel"));
        cancelButton.setToolTipText(Messages.getString("MaricopaMuskingumWiz_Cancel_TT"));
        cancelButton.addActionListener(event -> {
            this.setVisible(false);
            this.dispose();
        });
        // Add the buttons.
        buttonPanel.add(this.backButton);
        buttonPanel.add(this.nextButton);
        buttonPanel.add(cancelButton);
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Next validates the current step, runs that step's exit action, then advances. Example: on
     * step 1 with a path entered, startImport launches the worker, step becomes 2, and both
     * buttons are disabled so the processing card cannot be left. The card flips at once because
     * the import runs in the background.
     */
    private void goNext() {
        if (this.validateStep()) {
            // Called before the increment, so it acts on the step being left, not the one about to
            // be shown.
            this.onStepEntered();
            ++this.step;
            this.backButton.setEnabled(true);
            if (this.step == 2) {
                this.backButton.setEnabled(false);
                this.nextButton.setEnabled(false);
            }
            this.layout.next(this.container);
        }
    }

    /**
     * Moving back from step 1 returns to step 0 and disables Back again; step 2 cannot be left
     * this way because goNext disables Back there.
     */
    private void goBack() {
        --this.step;
        if (this.step == 0) {
            this.backButton.setEnabled(false);
        }
        this.layout.previous(this.container);
    }

    /**
     * Dispatches on the current step. An unexpected step logs a severe message and yields false,
     * so goNext then does nothing.
     */
    private boolean validateStep() {
        boolean rval = false;
        switch (this.step) {
            case 0: {
                rval = this.validateBasin();
                break;
            }
            case 1: {
                rval = this.validateInput();
                break;
            }
            case 2: {
                rval = this.validateProcessing();
                break;
            }
            default: {
                rval = this.unknownStep();
            }
        }
        return rval;
    }

    /**
     * Same dispatch as validateStep; only step 1 does work, by starting the import, while steps 0
     * and 2 call empty methods.
     */
    private void onStepEntered() {
        switch (this.step) {
            case 0: {
                this.onBasinStepEntered();
                break;
            }
            case 1: {
                this.startImport();
                break;
            }
            case 2: {
                this.onProcessingDone();
                break;
            }
            default: {
                this.unknownStep();
            }
        }
        return;
    }

    /**
     * Returning false makes an unexpected step block navigation instead of advancing.
     */
    private boolean unknownStep() {
        LOGGER.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    /**
     * Builds the first card: a read-only, sortable table of the project's basins, with the name in
     * column 0 and the description in column 1, sorted by BasinProxyComparator before loading.
     * Column 0 must hold the name because validateBasin reads it back to look the basin up.
     */
    private JPanel buildBasinPage() {
        // Main panel.
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Introductory Text.
        JTextArea introText = new JTextArea(Messages.getString("MaricopaMuskingumWiz_Basin_Info"));
        introText.setEditable(false);
        introText.setFont(this.getFont());
        introText.setBackground(this.getBackground());
        introText.setLineWrap(true);
        introText.setWrapStyleWord(true);
        // Basin Table.
        String[] columnNames = new String[]{
                Messages.getString("MaricopaMuskingumWiz_Basin_Name"),
                Messages.getString("MaricopaMuskingumWiz_Basin_Desc")
        };
        List<BasinModel3> basinList = ProjectDataRegistry.getProject().getBasinProxyList();
        basinList.sort(new BasinProxyComparator());
        Object[][] data = new Object[basinList.size()][2];
        for (int i = 0; i < data.length; ++i) {
            BasinModel3 basin = basinList.get(i);
            data[i][0] = basin.getNameSync();
            data[i][1] = basin.getDescriptionSync();
        }
        FlaggedTableModel tableModel = new FlaggedTableModel(data, columnNames);
        tableModel.setColumnEditable(false, 0);
        tableModel.setColumnEditable(false, 1);
        this.basinTable = new ResultsTable(tableModel);
        this.basinTable.setAutoResizeMode(3);
        this.basinTable.setFont(this.getFont());
        this.basinTable.setSelectionMode(0);
        this.basinTable.setCellSelectionEnabled(false);
        this.basinTable.setRowSelectionAllowed(true);
        this.basinTable.setSortable(true);
        // Registering as a WizardListener lets the table call updateRows, which behaves like
        // pressing Next.
        this.basinTable.addWizardListener(this);
        // Set the column renderers.
        TableColumnModel columnModel = this.basinTable.getColumnModel();
        // Column 1.
        TableColumn column1 = columnModel.getColumn(0);
        AlignedCellRenderer renderer1 = new AlignedCellRenderer();
        renderer1.setHorizontalAlignment(10);
        column1.setCellRenderer(renderer1);
        column1.setMinWidth(50);
        column1.setPreferredWidth(110);
        column1.setMaxWidth(250);
        // Column 2.
        TableColumn column2 = columnModel.getColumn(1);
        AlignedCellRenderer renderer2 = new AlignedCellRenderer();
        renderer2.setHorizontalAlignment(10);
        column2.setCellRenderer(renderer2);
        column2.setMinWidth(50);
        column2.setPreferredWidth(275);
        column2.setMaxWidth(800);
        // Select the first row.
        if (this.basinTable.getRowCount() > 0) {
            this.basinTable.addRowSelectionInterval(0, 0);
        }
        // Table scroll pane.
        JScrollPane tableScrollPane = new JScrollPane(this.basinTable);
        // 32 is JScrollPane's horizontal scroll bar always shown, 20 its vertical scroll bar shown
        // only as needed.
        tableScrollPane.setHorizontalScrollBarPolicy(32);
        tableScrollPane.setVerticalScrollBarPolicy(20);
        // Components panel.
        JPanel tablePanel = new JPanel();
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(tableScrollPane, BorderLayout.CENTER);
        // Concluding Text.
        JTextArea concludingLabel = new JTextArea(Messages.getString("MaricopaMuskingumWiz_Basin_Continue_L"));
        concludingLabel.setEditable(false);
        concludingLabel.setFont(this.getFont());
        // The foreground is copied from a fresh JLabel so the text area reads like a label.
        concludingLabel.setForeground(new JLabel().getForeground());
        concludingLabel.setBackground(this.getBackground());
        concludingLabel.setLineWrap(true);
        concludingLabel.setWrapStyleWord(true);
        // Add components.
        mainPanel.add(introText, BorderLayout.NORTH);
        mainPanel.add(tablePanel, BorderLayout.CENTER);
        mainPanel.add(concludingLabel, BorderLayout.SOUTH);
        // Return the card.
        return mainPanel;
    }

    /**
     * Resolves the selected row to a basin and checks its reaches. Returns false with no message
     * when no row is selected, and with an error dialog when no reach uses Muskingum routing. A
     * basin passes if at least one reach uses Muskingum, whatever the others use.
     */
    private boolean validateBasin() {
        int row = this.basinTable.getSelectedRow();
        if (row < 0) {
            return false;
        }
        // Converts the view row index to the model row index so sorting does not change the match.
        row = this.basinTable.convertRowIndexToModel(row);
        // Both the id and the basin are stored before the routing check, so a rejected basin stays
        // in these fields until the next attempt overwrites them.
        this.selectedBasinId = (String) this.basinTable.getModel().getValueAt(row, 0);
        this.selectedBasin = ProjectDataRegistry.getProject().getBasinProxy(this.selectedBasinId);
        // acquireModel is paired with release in the finally block, so the model is released on
        // the error return and on any exception from the stream.
        BasinModel2 basinModel = this.selectedBasin.acquireModel();
        try {
            // Every reach element is cast to BasinModel to read its route method; duplicates in
            // the list do not matter because only membership is tested.
            List<RouteMethod> methods = basinModel.elementsOf(ElementType.REACH).stream()
                                               .map(BasinModel.class::cast)
                                               .map(BasinModel::getRouteMethod)
                                               .toList();
            boolean containsMuskingum = methods.contains(RouteMethod.MUSKINGUM);
            if (!containsMuskingum) {
                String message = "The selected basin layer must utilize Muskingum routing.";
                JOptionPane.showMessageDialog(this, message, "Error: Invalid Routing Method", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } finally {
            this.selectedBasin.release();
        }
        return true;
    }

    @Override
    public void releaseResources() {
        return;
    }

    /**
     * The list and value are ignored; any notification from the basin table advances the wizard
     * exactly as Next would, validation included.
     */
    @Override
    public void updateRows(List<?> list, int val) {
        this.goNext();
        return;
    }

    private void onBasinStepEntered() {}

    /**
     * Second card: the shapefile panel, a 10-pixel gap, then the attribute combos, which stay
     * empty until chooseShapefile fills them.
     */
    private JPanel buildFieldsPage() {
        //  Main panel.
        JPanel mainPanel = new JPanel();
        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(mainBoxLayout);
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        //  Data panel.
        JPanel browsePanel = this.buildShapefilePanel();
        mainPanel.add(browsePanel);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        //  Muskingum fields panel.
        JPanel muskingumFieldsPanel = this.buildMuskingumFieldsPanel();
        mainPanel.add(muskingumFieldsPanel);
        //  Add an empty panel to force all components to the top of the containing panel.
        JPanel fillerPanel = new JPanel();
        fillerPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        mainPanel.add(fillerPanel);
        return mainPanel;
    }

    /**
     * The label spans two columns in row 0. Row 1 holds the text field, which stretches with the
     * width (weightx 1, fill 2 is GridBagConstraints.HORIZONTAL), and the fixed 22-pixel browse
     * button. Anchors 17 and 13 are WEST and EAST.
     */
    private JPanel buildShapefilePanel() {
        //  Shapefile selection components.
        JLabel label = new JLabel(Messages.getString("MaricopaMuskingumWiz_Shapefile_L"));
        this.inputPathField = new JTextField();
        // Zero columns lets the width come from the layout's fill rather than a character count.
        this.inputPathField.setColumns(0);
        FileBrowseButton browseButton = new FileBrowseButton();
        // Combining the class name with a localized string gives this wizard its own remembered
        // browse directory.
        String preferenceKey = this.getClass().getName() + "." + Messages.getString("MaricopaMuskingumWiz_Import");
        browseButton.setPreferenceKey(preferenceKey);
        browseButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        browseButton.setPreferredSize(new Dimension(22, 22));
        browseButton.addActionListener(event -> chooseShapefile(browseButton));
        //  Components panel.
        JPanel papa = new JPanel();
        papa.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 17;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.gridwidth = 2;
        papa.add(label, gridBagConstraints);
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 13;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints.weightx = 1;
        gridBagConstraints.fill = 2;
        papa.add(this.inputPathField, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 17;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.fill = 0;
        papa.add(browseButton, gridBagConstraints);
        papa.setBorder(new EmptyBorder(0, 5, 0, 5));
        return papa;
    }

    /**
     * Only .shp files can be chosen. The path from getSelectedFile fills the text field and
     * becomes the button's remembered directory, then the attribute names read by VectorUtils fill
     * all four combos. Cancelling the chooser leaves the field and combos unchanged.
     */
    private void chooseShapefile(FileBrowseButton browseButton) {
        JFileChooser chooser = new JFileChooser(browseButton.getDirectory());
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter shapefileFilter = new FileNameExtensionFilter("Shapefiles", "shp");
        chooser.addChoosableFileFilter(shapefileFilter);
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            //  Update the text in the text field.
            File file = chooser.getSelectedFile();
            this.inputPathField.setText(file.getAbsolutePath());
            //  Update the browse button with the most recent directory.
            browseButton.saveLocation(file);
            //  Obtain the attribute fields.
            String[] fields = VectorUtils.getFields(Paths.get(file.getAbsolutePath()))
                    .toArray(String[]::new);
            int size = fields.length;
            //  Name field combo.
            this.nameFieldCombo.setModel(new DefaultComboBoxModel<>(fields));
            // Each default is the first exact, case-sensitive match of a field name, otherwise
            // index 0. Example: fields FID, K_hrs, X select FID for name, K_hrs for K, X for X,
            // and FID for subreaches since NSTPS is absent.
            int indexName = IntStream.range(0, size)
                    .filter(i -> Objects.equals(fields[i], "ID"))
                    .findFirst()
                    .orElse(0);
            this.nameFieldCombo.setSelectedIndex(indexName);
            //  K field combo.
            this.kFieldCombo.setModel(new DefaultComboBoxModel<>(fields));
            int indexK = IntStream.range(0, size)
                    .filter(i -> Objects.equals(fields[i], "K_hrs"))
                    .findFirst()
                    .orElse(0);
            this.kFieldCombo.setSelectedIndex(indexK);
            //  X field combo.
            this.xFieldCombo.setModel(new DefaultComboBoxModel<>(fields));
            int indexX = IntStream.range(0, size)
                    .filter(i -> Objects.equals(fields[i], "X"))
                    .findFirst()
                    .orElse(0);
            this.xFieldCombo.setSelectedIndex(indexX);
            //  Number of subreaches combo.
            this.subreachesCombo.setModel(new DefaultComboBoxModel<>(fields));
            int indexSubreaches = IntStream.range(0, size)
                    .filter(i -> Objects.equals(fields[i], "NSTPS"))
                    .findFirst()
                    .orElse(0);
            this.subreachesCombo.setSelectedIndex(indexSubreaches);
        }
    }

    /**
     * Creates the four combos that runImport reads and lays them out in a grid: the title spans
     * row 0, labels sit right-aligned in column 0 and combos left-aligned in column 1, rows 1 to
     * 4.
     */
    private JPanel buildMuskingumFieldsPanel() {
        // Panel title.
        JLabel label1 = new JLabel(Messages.getString("MaricopaMuskingumWiz_MuskingumFields_L"));
        //  Name field combo.
        JLabel label2 = new JLabel(Messages.getString("MaricopaMuskingumWiz_NameField_L"));
        this.nameFieldCombo = new JComboBox<>();
        this.nameFieldCombo.setMinimumSize(new Dimension(50, 22));
        this.nameFieldCombo.setMaximumSize(new Dimension(150, 22));
        this.nameFieldCombo.setPreferredSize(new Dimension(120, 22));
        // K field combo.
        JLabel label3 = new JLabel(Messages.getString("MaricopaMuskingumWiz_KField_L"));
        this.kFieldCombo = new JComboBox<String>();
        this.kFieldCombo.setMinimumSize(new Dimension(50, 22));
        this.kFieldCombo.setMaximumSize(new Dimension(150, 22));
        this.kFieldCombo.setPreferredSize(new Dimension(120, 22));
        // X field combo.
        JLabel label4 = new JLabel(Messages.getString("MaricopaMuskingumWiz_XField_L"));
        this.xFieldCombo = new JComboBox<String>();
        this.xFieldCombo.setMinimumSize(new Dimension(50, 22));
        this.xFieldCombo.setMaximumSize(new Dimension(150, 22));
        this.xFieldCombo.setPreferredSize(new Dimension(120, 22));
        //  Number of subreaches combo.
        JLabel label5 = new JLabel(Messages.getString("MaricopaMuskingumWiz_NumSubreachesField_L"));
        this.subreachesCombo = new JComboBox<String>();
        this.subreachesCombo.setMinimumSize(new Dimension(50, 22));
        this.subreachesCombo.setMaximumSize(new Dimension(150, 22));
        this.subreachesCombo.setPreferredSize(new Dimension(120, 22));

        //  Combos panel.
        JPanel combosPanel = new JPanel();
        combosPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 17;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.gridwidth = 2;
        combosPanel.add(label1, gridBagConstraints);
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 13;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        combosPanel.add(label2, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 17;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        combosPanel.add(this.nameFieldCombo, gridBagConstraints);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = 13;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        combosPanel.add(label3, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = 17;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        combosPanel.add(this.kFieldCombo, gridBagConstraints);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = 13;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        combosPanel.add(label4, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = 17;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        combosPanel.add(this.xFieldCombo, gridBagConstraints);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = 13;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        combosPanel.add(label5, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = 17;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        combosPanel.add(this.subreachesCombo, gridBagConstraints);
        //  Wrap the combos panel so it lines up with the leading edge.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(combosPanel);
        return panel;
    }

    /**
     * Only an empty path text is rejected; the file's existence and the combo choices are not
     * checked at this step.
     */
    private boolean validateInput() {
        if (this.inputPathField.getText()
                               .isEmpty()) {
            String title = "Error: Missing Field";
            String message = "Input dataset is required.";
            JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * The worker calls runImport in the background and finishImport on the event thread when it
     * ends, so this returns at once and goNext can flip to the processing card.
     */
    private void startImport() {
        new MuskingumImportWorker(this).execute();
    }

    /**
     * Runs on the worker thread. Reads the path and combo selections and builds a ReachRowTable
     * with the name field, then K, X and subreach fields as first, second and third attributes;
     * finishImport depends on that order. The rows from createRows are kept in importedRecords.
     */
    final void runImport() {
        String dataSetName = this.inputPathField.getText();
        Object nameAttribute = this.nameFieldCombo.getSelectedItem();
        Object kAttribute = this.kFieldCombo.getSelectedItem();
        Object xAttribute = this.xFieldCombo.getSelectedItem();
        Object subreachAttribute = this.subreachesCombo.getSelectedItem();
        ReachRowTable table = ReachRowTable.builder()
                                           .basinId(this.selectedBasinId)
                                           .dataSetName(dataSetName)
                                           .nameAttribute(String.valueOf(nameAttribute))
                                           .firstAttribute(String.valueOf(kAttribute))
                                           .secondAttribute(String.valueOf(xAttribute))
                                           .thirdAttribute(String.valueOf(subreachAttribute))
                                           .build();
        // Progress events come from the import thread; the Swing progress bar is updated on the event thread.
        table.addChangeListener(event -> {
            // Only events named progress, in any letter case, with an Integer value are handled;
            // others are ignored.
            if (event.getPropertyName().equalsIgnoreCase("progress")) {
                if (!(event.getNewValue() instanceof Integer)) {
                    return;
                }
                int value = (int) event.getNewValue();
                // The first such event switches the bar from indeterminate to a percentage; a
                // value of 40 fills the bar to 40 of 100 and shows "40%".
                SwingUtilities.invokeLater(() -> {
                    this.progressBar.setIndeterminate(false);
                    this.progressBar.setStringPainted(true);
                    this.progressBar.setValue(value);
                    this.progressBar.setString(value + "%");
                });
            }
        });
        // Blocks this worker thread until the rows are built; progress events arrive while it
        // runs.
        this.importedRecords = table.createRows();
    }

    /**
     * Runs on the event thread from the worker's done. Closes the wizard, builds an element editor
     * for the selected basin with the Muskingum method, takes its first tab, and copies imported
     * values into its reaches by name.
     */
    final void finishImport() {

        super.closeWindow();
        BaseTablePanel muskingumTable = ElementEditorFrame.createBuilder()
                                                          .withBasin(this.selectedBasin)
                                                          .withMethod(RouteMethod.MUSKINGUM)
                                                          .build()
                                                          .getTab(0);

        // Set the dialog text strings.
        String title = Messages.getString("MaricopaMuskingumWiz_EmptyContainerTitle");
        String messageFormat =  Messages.getString("MaricopaMuskingumWiz_EmptyContainerWarning");

        // Transfer the batch data to the containers.
        List<MuskingumReachModel> reaches = muskingumTable.getItems().stream()
                                                            .map(MuskingumReachModel.class::cast)
                                                            .toList();
        List<String> emptyBlocks = new ArrayList<>();
        // Each reach takes values from any imported row whose name equals it exactly; with
        // duplicate names in the import, findAny does not fix which row is used. Example: reaches
        // R1, R2, R3 with rows for R1 and R3 set those two and put R2 in the warning list.
        for (MuskingumReachModel reach : reaches) {
            String reachName = reach.getName();
            Optional<ReachRow> matchingRecord = this.importedRecords.stream()
                                                               .filter(row -> row.getName().equals(reachName))
                                                               .findAny();
            // Set the values in the table.
            if (matchingRecord.isPresent()) {
                ReachRow row = matchingRecord.get();
                // First, second and third values map to K, X and subreaches, mirroring the
                // attribute order in runImport.
                reach.setMuskingumK(row.getFirstValue());
                reach.setMuskingumX(row.getSecondValue());
                reach.setSubReaches(row.getThirdValue());
            } else {
                emptyBlocks.add(reachName);
            }
        }

        // Warn the user if some reaches don't have Muskingum data.
        if (!emptyBlocks.isEmpty()) {
            String blockNames = String.join(", ", emptyBlocks);
            // The warning format gets the selected name field as its first argument and the
            // comma-joined reach names, such as "R2, R4", as its second.
            String message = String.format(messageFormat, this.nameFieldCombo.getSelectedItem(), blockNames);
            JOptionPane.showMessageDialog(muskingumTable.getTopLevelAncestor(), message, title,
                                          JOptionPane.WARNING_MESSAGE);
        }
        return;
    }

    /**
     * Third card: a centered label and progress bar. The bar stays indeterminate with no text
     * until runImport reports its first progress value.
     */
    private JPanel buildProcessingPage() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        // Panel.
        JPanel panel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(boxLayout);
        // Label.
        JLabel label = new JLabel(Messages.getString("MaricopaMuskingumWiz_Processing_L"));
        FlowLayout flowLayout = new FlowLayout(FlowLayout.CENTER);
        JPanel labelPanel = new JPanel(flowLayout);
        labelPanel.add(label);
        panel.add(labelPanel);
        // ProgressBar.
        this.progressBar = new JProgressBar(0, 100);
        this.progressBar.setIndeterminate(true);
        this.progressBar.setStringPainted(false);
        FlowLayout layout2 = new FlowLayout(FlowLayout.CENTER);
        JPanel barPanel = new JPanel(layout2);
        barPanel.add(this.progressBar);
        panel.add(barPanel);
        // Add the panel components to the card.
        mainPanel.add(panel);
        return mainPanel;
    }

    /**
     * Step 2 has nothing to check.
     */
    private boolean validateProcessing() {
        return true;
    }

    private void onProcessingDone() {}

    /**
     * Fourth card, showing only a completion label.
     */
    private JPanel buildCompletePage() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        JLabel mainLabel = new JLabel(Messages.getString("MaricopaMuskingumWiz_Complete_L"));
        mainPanel.add(mainLabel);
        return mainPanel;
    }

}

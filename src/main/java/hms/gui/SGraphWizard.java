/*
 * Runs a five-card Swing wizard that fills S-Graph transform parameters for the subbasins of one
 * chosen basin model. The user picks a basin with at least one S-Graph subbasin. Next come the
 * land-use shapefile and CSV paths with their join and Kn fields. Last, the user either relies on
 * already computed subbasin characteristics or supplies longest and centroidal flowpath
 * shapefiles. goNext validates and applies the card indexed by step; applying the flowpath card
 * may rebuild the basin's flowpath layers and then starts a ComputeWorker. runBatch fills results
 * from a SubbasinTable while reporting progress, and applyResults copies those values onto the
 * matching S-Graph rows of the element editor.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.data.io.Attributable;
import hms.data.io.AttributeValue;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.data.io.LongAttribute;
import hms.data.io.StringAttribute;
import hms.basin.morphometry.CentroidalFlowpath;
import hms.basin.morphometry.LongestFlowpath;
import hms.basin.morphometry.ReachStore2;
import hms.stats.sqlite.SubbasinStatisticsReader;
import hms.basin.network.SubbasinRow;
import hms.basin.network.SubbasinTable;
import hms.geo.transform.CoordinateTransform;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.basin.table.SGraphRow;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.Subbasin;
import hms.model.basin.layer.BasinFeature;
import hms.model.basin.layer.BasinLayers;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import mil.army.usace.hec.vortex.geo.VectorUtils;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

import systems.uom.common.USCustomary;

/**
 * An input wizard which allows the user to generate S-Graph transform parameters for
 * specific subbasins using the SubbasinTable.
 */
public class SGraphWizard extends BaseDialog implements WizardListener {

    /* --- GUI Items --- */

    private Container cards;
    /**
     * Walks the cards in the order buildCards adds them; next and previous are the only navigation
     * calls, so the visible card stays in line with step as long as both change together.
     */
    private CardLayout cardLayout;
    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;
    /**
     * Index of the visible card: 0 basin, 1 land-use inputs, 2 flowpath fields, 3 progress, 4
     * complete. validateStep and applyStep dispatch on this value, so it must move in step with
     * cardLayout.
     */
    private int step;
    /**
     * Read-only, single-selection table of basin names and descriptions; validateBasin reads the
     * basin name from column 0 of the selected row.
     */
    private ResultsTable basinTable;


    /* --- Fields --- */

    private BasinModel3 selectedBasin;
    /**
     * Set by validateBasin on step 0 together with selectedBasin; runBatch later passes it to
     * SubbasinTable as the basin id.
     */
    private String selectedBasinName;
    /**
     * Absolute path of the land-use shapefile, set by chooseShapefile but also editable by hand;
     * validateInputs only checks that it is non-empty.
     */
    private JTextField landUseShpField;
    /**
     * Absolute path of the land-use CSV table, set by chooseCsvFile or typed; only checked for
     * being non-empty.
     */
    private JTextField landUseTableField;
    /**
     * Join field of the land-use shapefile, filled from that file's field names; runBatch passes
     * it as the subbasin key.
     */
    private JComboBox<String> landUseShpJoinCombo;
    /**
     * Join field of the CSV table; runBatch passes it as the subbasin source.
     */
    private JComboBox<String> landUseTableJoinCombo;
    /**
     * Kn field of the CSV table, filled from the same field list as landUseTableJoinCombo;
     * runBatch passes it as the area attribute.
     */
    private JComboBox<String> knFieldCombo;
    /**
     * Selected by default; while selected, the flowpath inputs stay disabled and runTransform
     * skips rebuilding characteristics from shapefiles.
     */
    private JCheckBox computedCharsCheck;
    /**
     * Longest flowpath shapefile path, enabled only while computedCharsCheck is clear and cleared
     * whenever the box is checked again.
     */
    private JTextField longestPathField;
    /**
     * Centroidal flowpath shapefile path, enabled and cleared under the same rule as
     * longestPathField.
     */
    private JTextField centroidalPathField;
    /**
     * Kept as fields so onComputedToggled can enable and disable the two browse buttons along with
     * their text fields.
     */
    private FileBrowseButton longestPathButton;
    private FileBrowseButton centroidalPathButton;
    /**
     * Field of the longest flowpath shapefile whose value is matched against subbasin names;
     * runTransform uses it as that layer's join field.
     */
    private JComboBox<String> lengthFieldCombo;
    /**
     * Field whose value becomes the Z of the first vertex of each longest flowpath in
     * runTransform.
     */
    private JComboBox<String> upElevFieldCombo;
    /**
     * Field whose value becomes the Z of the last vertex of each longest flowpath.
     */
    private JComboBox<String> downElevFieldCombo;
    /**
     * Join field of the centroidal flowpath shapefile, matched against subbasin names the same way
     * as lengthFieldCombo.
     */
    private JComboBox<String> centroidalLengthFieldCombo;
    /**
     * These labels start gray and switch between gray and the default label color together with
     * their inputs in onComputedToggled.
     */
    private JLabel longestPathLabel;
    private JLabel longestFieldsLabel;
    private JLabel lengthLabel;
    private JLabel upElevLabel;
    private JLabel downElevLabel;
    private JLabel centroidalPathLabel;
    private JLabel centroidalFieldsLabel;
    private JLabel centroidalLengthLabel;
    /**
     * Rows produced by runBatch and read by applyResults; stays null until runBatch gets past its
     * null checks and calls createRows.
     */
    private List<SubbasinRow> results;
    /**
     * Starts indeterminate with no text; the first progress event from the SubbasinTable switches
     * it to a percent display.
     */
    private JProgressBar progressBar;


    /**
     * Used only to record an unexpected step index.
     */
    private static final Logger log = Logger.getLogger(SGraphWizard.class.getName());


    @Override
    public void releaseResources() {

    }


    @Override
    public void updateRows(List<?> selectRows, int column) {

    }


    /**
     * Creates all cards and buttons before setVisible, so the dialog appears fully laid out;
     * buildCards and buildButtons are only called from here, so this must run before the wizard is
     * used.
     */
    public void initFields() {

        positionDialog();
        setTitle(Messages.getText("MaricopaSGraphWiz_Title"));
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        setSize(600, 400);
        setLayout(new BorderLayout());
        buildCards();
        buildButtons();
        add(cards, BorderLayout.CENTER);
        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);

    }


    /**
     * Card insertion order defines the step numbering, because goNext and goBack move with
     * CardLayout next and previous. Adding or reordering a card therefore means updating the
     * switch cases in validateStep and applyStep too. All five panels are created up front, so
     * progressBar and the flowpath widgets exist before any step runs.
     */
    private void buildCards() {

        cards = new Container();
        cardLayout = new CardLayout();
        cards.setLayout(cardLayout);
        // Reset so that step 0 matches the first card added below.
        step = 0;
        cards.add("Step One", createBasinPanel());
        cards.add("Step Two", createInputPanel());
        cards.add("Step Three", createFieldsPanel());
        cards.add("Step Four", createProgressPanel());
        cards.add("Step Five", createCompletePanel());
    }


    private void buildButtons() {

        // Create the button panel
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // Create the 'Back' button
        backButton = new JButton(Messages.getText("MaricopaSGraphWiz_Back"));
        // Back starts disabled because step 0 has no earlier card; goNext enables it and goBack
        // disables it again on returning to 0.
        backButton.setToolTipText(Messages.getText("MaricopaSGraphWiz_Back_TT"));
        backButton.setEnabled(false);
        backButton.addActionListener(evt -> goBack());

        // Create the 'Next' button
        nextButton = new JButton(Messages.getText("MaricopaSGraphWiz_Next"));
        nextButton.setToolTipText(Messages.getText("MaricopaSGraphWiz_Next_TT"));
        nextButton.addActionListener(evt -> goNext());

        // Create the 'Cancel' button
        cancelButton = new JButton(Messages.getText("MaricopaSGraphWiz_Cancel"));
        cancelButton.setToolTipText(Messages.getText("MaricopaSGraphWiz_Cancel_TT"));
        // Cancel only hides and disposes the dialog; anything already applied, such as reach data
        // or flowpath layers written by runTransform, stays in place.
        cancelButton.addActionListener(evt -> {
            setVisible(false);
            this.dispose();
        });

        // Add the buttons and add the button panel to the dialog
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        add(buttons, BorderLayout.SOUTH);
    }


    /**
     * Advances only when the current card validates. applyStep runs before step is incremented so
     * it acts on the card the user just finished. Example: at step 2, validateFields passes,
     * runTransform runs, step becomes 3, and both Back and Next are disabled, so the user cannot
     * leave the progress card or start the transform a second time.
     */
    private void goNext() {

        if (!validateStep()) {
            return;
        }

        applyStep();
        step++;
        backButton.setEnabled(true);
        // Entering the progress card locks navigation, leaving Cancel as the only enabled button.
        if (step == 3) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        cardLayout.next(cards);
    }


    /**
     * Relies on Back being disabled at step 0, so step never drops below zero; from step 1 it
     * returns to 0 and disables Back again. Moving back undoes nothing that an apply step did.
     */
    private void goBack() {

        step--;
        if (step == 0) {
            backButton.setEnabled(false);
        }
        cardLayout.previous(cards);
    }


    private boolean validateStep() {

        // Each index maps to the card at the same position in buildCards; any other value logs and
        // returns false so goNext stays on the current card.
        return switch (step) {
            case 0 -> validateBasin();
            case 1 -> validateInputs();
            case 2 -> validateFields();
            case 3 -> validateComplete();
            default -> unknownStep();
        };
    }


    private void applyStep() {

        // Only step 2 has an effect here, running runTransform; the other cases call methods with
        // empty bodies, because the widget values are read later by runTransform and runBatch
        // directly.
        switch (step) {
            case 0:
                applyBasin();
                break;
            case 1:
                applyInputs();
                break;
            case 2:
                runTransform();
                break;
            case 3:
                finishStep();
                break;
            default:
                unknownStep();
        }
    }


    /**
     * Returning false makes validateStep reject the move, so an unexpected index leaves the wizard
     * where it is.
     */
    private boolean unknownStep() {

        log.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }


    /**
     * Builds the step 0 card: a description, a table of every basin model in the project, and a
     * hint on how to continue.
     */
    private JPanel createBasinPanel() {

        JPanel container = new JPanel();
        container.setLayout(new BorderLayout());
        container.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Create the description
        JTextArea description = new JTextArea(Messages.getText("MaricopaSGraphWiz_Basin_Info"));
        description.setEditable(false);
        description.setFont(getFont());
        // A fresh JLabel's foreground and the dialog background make the read-only text area look
        // like a label rather than an input.
        description.setForeground(new JLabel().getForeground());
        description.setBackground(getBackground());
        description.setLineWrap(true);
        description.setWrapStyleWord(true);

        // Set the basin table headers
        String[] headers = new String[2];
        headers[0] = Messages.getText("MaricopaSGraphWiz_Basin_Name");
        headers[1] = Messages.getText("MaricopaSGraphWiz_Basin_Desc");

        // Set the basin table data
        List<BasinModel3> basins = ProjectDataRegistry.getProject().getBasinProxyList();
        // Sorted in place before the rows are built, so row i shows basins[i] in comparator order;
        // validateBasin looks the basin up again by name, not by index.
        basins.sort(new BasinProxyComparator());
        int count = basins.size();
        // Two columns per basin, name then description; validateBasin depends on the name being in
        // column 0.
        Object[][] rowData = new Object[count][2];

        for (int i = 0; i < count; i++) {
            BasinModel3 basin = basins.get(i);
            rowData[i][0] = basin.getNameSync();
            rowData[i][1] = basin.getDescriptionSync();
        }

        // Initialize the table
        FlaggedTableModel tableModel = new FlaggedTableModel(rowData, headers);
        // Both columns are non-editable, so the name validateBasin looks up is always one read
        // from the project.
        tableModel.setColumnEditable(false, 0);
        tableModel.setColumnEditable(false, 1);
        basinTable = new ResultsTable(tableModel);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        basinTable.setTypeToSearch(true);
        // Registers this dialog as the table's WizardListener; its updateRows body is empty.
        basinTable.setDoubleClickListener(this);

        // Define the column widths for the basin table
        TableColumnModel columnModel = basinTable.getColumnModel();
        // Name column is kept between 50 and 250 pixels (preferred 110) and the description
        // between 50 and 800 (preferred 275); with AUTO_RESIZE_LAST_COLUMN, width changes go to
        // the description.
        TableColumn tc = columnModel.getColumn(0);
        AlignedCellRenderer2 cellrenderer = new AlignedCellRenderer2();
        cellrenderer.setHorizontalAlignment(SwingConstants.LEADING);
        tc.setCellRenderer(cellrenderer);
        tc.setMinWidth(50);
        tc.setPreferredWidth(110);
        tc.setMaxWidth(250);
        tc = columnModel.getColumn(1);
        cellrenderer = new AlignedCellRenderer2();
        cellrenderer.setHorizontalAlignment(SwingConstants.LEADING);
        tc.setCellRenderer(cellrenderer);
        tc.setMinWidth(50);
        tc.setPreferredWidth(275);
        tc.setMaxWidth(800);

        // Select the first row in the table
        if (basinTable.getRowCount() > 0) {
            basinTable.addRowSelectionInterval(0, 0);
        }

        // Create the scroll pane to display the data
        JScrollPane scrollPane = new JScrollPane(basinTable);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        JPanel tableContainer = new JPanel();
        tableContainer.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        tableContainer.setLayout(new BorderLayout());
        tableContainer.add(scrollPane, BorderLayout.CENTER);

        // Create the continue label
        JTextArea continueLabel = new JTextArea(Messages.getText("MaricopaSGraphWiz_Basin_Continue_L"));
        continueLabel.setEditable(false);
        continueLabel.setFont(getFont());
        continueLabel.setForeground(new JLabel().getForeground());
        continueLabel.setBackground(getBackground());
        continueLabel.setLineWrap(true);
        continueLabel.setWrapStyleWord(true);

        // Add the components
        container.add(description, BorderLayout.NORTH);
        container.add(tableContainer, BorderLayout.CENTER);
        container.add(continueLabel, BorderLayout.SOUTH);
        return container;
    }


    /**
     * Stores selectedBasinName and selectedBasin for later steps even if a later check here fails.
     * It then requires the basin model to have subbasin elements, with at least one of them on the
     * S-Graph transform. Example: three subbasins with one using S-Graph pass; three with none
     * fail with the invalid-transform message.
     */
    private boolean validateBasin() {

        // Get the selected basin
        int index = basinTable.getSelectedRow();
        if (index < 0) {
            JOptionPane.showMessageDialog(this, "A basin must be selected.", "Error: Missing Selection", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Reads the model at the selected row's index; no sorter is set on this table, so that
        // index matches the row order built in createBasinPanel.
        selectedBasinName = (String) basinTable.getModel().getValueAt(index, 0);
        selectedBasin = ProjectDataRegistry.getProject().getBasinProxy(selectedBasinName);
        BasinModel2 basinModel = selectedBasin.acquireModel();
        if (!selectedBasin.acquireModel().hasElementType(ElementType.SUBBASIN)) {
            JOptionPane.showMessageDialog(this, "The selected basin layer must contain geo-referenced subbasins.", "Error: Missing Geo-referenced Elements", JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            // Every subbasin element is cast to Subbasin and its transform method collected;
            // contains then asks whether any one of them uses S-Graph, not whether all do.
            List<TransformMethod> transforms = basinModel.getElementsOfType(ElementType.SUBBASIN).stream()
                    .map(d -> (Subbasin) d)
                    .map(Subbasin::getTransformMethod)
                    .collect(Collectors.toList());
            if (!transforms.contains(TransformMethod.S_GRAPH_TRANSFORM)) {
                JOptionPane.showMessageDialog(this, "The selected basin layer must utilize S-Graph Transform.", "Error: Invalid Transform Method", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }


    private void applyBasin() {

    }


    /**
     * Step 1 card: the two land-use file pickers, the join field pair and the Kn field, stacked
     * with 10-pixel gaps; the combos stay empty until a file is chosen.
     */
    private JPanel createInputPanel() {

        // Create the main container
        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Create the landuse file inputs
        JPanel fileInputsPanel = this.createFileInputs();
        container.add(fileInputsPanel);
        container.add(Box.createRigidArea(new Dimension(0, 10)));

        // Create the landuse join field panel
        JPanel joinPanel = this.createJoinPanel();
        container.add(joinPanel);
        container.add(Box.createRigidArea(new Dimension(0, 10)));

        // Create the Kn selection
        JPanel knPanel = this.createKnPanel();
        container.add(knPanel);

        return container;
    }


    private JPanel createFileInputs() {

        // Create the label
        JLabel shpLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_LandUseShpFile_L"));

        // Create the input field panel
        JPanel inputsPanel = new JPanel();
        inputsPanel.setLayout(new BoxLayout(inputsPanel, BoxLayout.X_AXIS));

        // Create the input field for the landuse shapefile
        landUseShpField = new JTextField();
        landUseShpField.setColumns(0);
        // An unbounded maximum width with a 22-pixel maximum height lets BoxLayout stretch the
        // field sideways without letting it grow taller.
        landUseShpField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        inputsPanel.add(landUseShpField);

        // Add the file browse button
        inputsPanel.add(Box.createRigidArea(new Dimension(8, 0)));
        FileBrowseButton menuButton = new FileBrowseButton();
        // Every browse button in this dialog uses this same properties key, so they all load and
        // save their last location under one entry.
        menuButton.setPropertiesKey(getClass().getName() + "." + Messages.getText("MaricopaSGraphWiz_Import"));
        menuButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        menuButton.setPreferredSize(new Dimension(22, 22));
        menuButton.addActionListener(evt -> this.chooseShapefile(menuButton));
        inputsPanel.add(menuButton);

        // Combine the components
        JPanel landUseShapefilePanel = new JPanel(new BorderLayout());
        landUseShapefilePanel.add(shpLabel, BorderLayout.NORTH);
        landUseShapefilePanel.add(inputsPanel, BorderLayout.CENTER);


        // Create the label
        JLabel tableLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_LandUseTableFile_L"));

        // Create the input field panel
        JPanel inputsPanel2 = new JPanel();
        inputsPanel2.setLayout(new BoxLayout(inputsPanel2, BoxLayout.X_AXIS));

        // Create the input field for the landuse table
        landUseTableField = new JTextField();
        landUseTableField.setColumns(0);
        landUseTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        inputsPanel2.add(landUseTableField);

        // Add the file browse button
        inputsPanel2.add(Box.createRigidArea(new Dimension(8, 0)));
        FileBrowseButton menuButton2 = new FileBrowseButton();
        menuButton2.setPropertiesKey(getClass().getName() + "." + Messages.getText("MaricopaSGraphWiz_Import"));
        menuButton2.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        menuButton2.setPreferredSize(new Dimension(22, 22));
        menuButton2.addActionListener(evt -> this.chooseCsvFile(menuButton2));
        inputsPanel2.add(menuButton2);

        // Combine the components
        JPanel landUseTablePanel = new JPanel(new BorderLayout());
        landUseTablePanel.add(tableLabel, BorderLayout.NORTH);
        landUseTablePanel.add(inputsPanel2, BorderLayout.CENTER);


        JPanel outerContainer = new JPanel();
        outerContainer.setLayout(new BoxLayout(outerContainer, BoxLayout.Y_AXIS));
        outerContainer.add(landUseShapefilePanel);
        outerContainer.add(landUseTablePanel);
        return outerContainer;
    }


    /**
     * Puts the table combo before the shapefile combo on one row; each combo is capped at 120
     * pixels so long field names do not widen the dialog.
     */
    private JPanel createJoinPanel() {

        // Create the join field label
        JLabel shapefileJoinLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_LandUseJoin_L"));

        // Create the shapefile combo box
        JLabel shapeifleComboLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_LandUseShp_L"));
        landUseShpJoinCombo = new JComboBox<>();
        landUseShpJoinCombo.setMinimumSize(new Dimension(50, 22));
        landUseShpJoinCombo.setMaximumSize(new Dimension(120, 22));
        landUseShpJoinCombo.setPreferredSize(new Dimension(100, 22));

        // Create the table combo box
        JLabel tableComboLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_LandUseTable_L"));
        landUseTableJoinCombo = new JComboBox<>();
        landUseTableJoinCombo.setMinimumSize(new Dimension(50, 22));
        landUseTableJoinCombo.setMaximumSize(new Dimension(120, 22));
        landUseTableJoinCombo.setPreferredSize(new Dimension(100, 22));

        // Create the panel
        JPanel joinPanel = new JPanel();
        joinPanel.setLayout(new BoxLayout(joinPanel, BoxLayout.X_AXIS));
        joinPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        joinPanel.add(tableComboLabel);
        joinPanel.add(Box.createRigidArea(new Dimension(13, 0)));
        joinPanel.add(landUseTableJoinCombo);
        joinPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        joinPanel.add(shapeifleComboLabel);
        joinPanel.add(Box.createRigidArea(new Dimension(13, 0)));
        joinPanel.add(landUseShpJoinCombo);

        // Create the main panel
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(shapefileJoinLabel, BorderLayout.NORTH);
        mainPanel.add(joinPanel, BorderLayout.CENTER);
        return mainPanel;
    }


    private JPanel createKnPanel() {

        // Create the Kn field label
        JLabel kn = new JLabel(Messages.getText("MaricopaSGraphWiz_LandUseKn_L"));

        // Create the Kn combo box
        JLabel shpFieldLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_KnField_L"));
        // Filled only by chooseCsvFile, from the CSV's fields; stays empty, and so fails
        // validateInputs, until a table is chosen.
        knFieldCombo = new JComboBox<>();
        knFieldCombo.setMinimumSize(new Dimension(50, 22));
        knFieldCombo.setMaximumSize(new Dimension(120, 22));
        knFieldCombo.setPreferredSize(new Dimension(100, 22));

        // Create the panel
        JPanel shpInputPanel = new JPanel();
        shpInputPanel.setLayout(new BoxLayout(shpInputPanel, BoxLayout.X_AXIS));
        shpInputPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        shpInputPanel.add(shpFieldLabel);
        shpInputPanel.add(Box.createRigidArea(new Dimension(4, 0)));
        shpInputPanel.add(knFieldCombo);

        // Combine the components
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(kn, BorderLayout.NORTH);
        mainPanel.add(shpInputPanel, BorderLayout.CENTER);
        return mainPanel;
    }


    /**
     * On approval, records the path, saves the folder for the next browse, and fills the shapefile
     * join combo from the file's field names. The selection defaults to LUCODE when that field
     * exists and to the first field otherwise. Example: fields listed as AREA, LUCODE select index
     * 1; fields AREA, ZONE select index 0.
     */
    private void chooseShapefile(FileBrowseButton button) {

        JFileChooser fileChooser = new JFileChooser(button.loadLocation());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            landUseShpField.setText(file.getAbsolutePath());
            button.saveLocation(file);

            // Retrieve the fields from the selected landuse shapefile
            Set<String> fields = VectorUtils.getFields(Paths.get(file.getAbsolutePath()));
            // The combo shows fields in the set's iteration order, which decides which field is
            // first and so the fallback default.
            Vector<String> availableJoinFields = new Vector<>(fields);
            landUseShpJoinCombo.setModel(new DefaultComboBoxModel<>(availableJoinFields));
            int shpIndex = 0;
            if (availableJoinFields.stream().anyMatch(s -> s.equals("LUCODE"))) {
                shpIndex = availableJoinFields.indexOf("LUCODE");
            }
            // setSelectedIndex(0) needs at least one field; on an empty model JComboBox rejects
            // index 0 with IllegalArgumentException.
            landUseShpJoinCombo.setSelectedIndex(shpIndex);

        }
    }


    /**
     * Reads the CSV fields through the same VectorUtils call and feeds one list to two combos. The
     * table join field defaults to LUCODE and the Kn field defaults to Kn, and each falls back to
     * the first field when its name is absent. Both models wrap the same Vector, so they always
     * offer identical choices.
     */
    private void chooseCsvFile(FileBrowseButton button) {

        JFileChooser fileChooser = new JFileChooser(button.loadLocation());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV Tables", "csv"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            landUseTableField.setText(file.getAbsolutePath());
            button.saveLocation(file);

            // Retrieve the fields from the selected landuse csv file
            Set<String> fields = VectorUtils.getFields(Paths.get(file.getAbsolutePath()));
            Vector<String> availableJoinFields = new Vector<>(fields);
            landUseTableJoinCombo.setModel(new DefaultComboBoxModel<>(availableJoinFields));
            int tableIndex = 0;
            if (availableJoinFields.stream().anyMatch(s -> s.equals("LUCODE"))) {
                tableIndex = availableJoinFields.indexOf("LUCODE");
            }
            landUseTableJoinCombo.setSelectedIndex(tableIndex);

            // Retrieve the fields from the selected landuse csv file
            knFieldCombo.setModel(new DefaultComboBoxModel<>(availableJoinFields));
            int knIndex = 0;
            if (availableJoinFields.stream().anyMatch(s -> s.equals("Kn"))) {
                knIndex = availableJoinFields.indexOf("Kn");
            }
            knFieldCombo.setSelectedIndex(knIndex);
        }
    }


    private boolean validateInputs() {

        // Checks that both paths are non-empty and that the join and Kn fields are selected.
        // Whether the files exist or can be read is not tested at this step.
        if (landUseShpField.getText().isEmpty() || landUseTableField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Input dataset is required.", "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A combo has no selection only while no file has been browsed for it, because choosing a
        // file always sets a selected index.
        if (landUseTableJoinCombo.getSelectedItem() == null || landUseShpJoinCombo.getSelectedItem() == null
                || knFieldCombo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, "Join and Kn fields are required.", "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }


    private void applyInputs() {

    }


    /**
     * Step 2 card: the computed checkbox, the two flowpath path pickers and their field combos;
     * the pickers and combos are created disabled to match the checkbox starting selected, and
     * vertical glue keeps them at the top.
     */
    private JPanel createFieldsPanel() {

        // Create the main container
        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        // Create the computed subbasin checkbox
        JPanel computedCheck = this.createComputedCheckPanel();
        container.add(computedCheck);
        container.add(Box.createRigidArea(new Dimension(0, 20)));

        // Create the input file selection
        JPanel shapefilePaths = this.createPathsPanel();
        container.add(shapefilePaths);
        container.add(Box.createRigidArea(new Dimension(0, 20)));

        // Create the longest flowpath fields panel
        JPanel longestPathFields = this.createLongestFieldsPanel();
        container.add(longestPathFields);

        // Create the centroidal flowpath fields panel
        JPanel centroidalPathFields = this.createCentroidalFieldsPanel();
        container.add(centroidalPathFields);
        container.add(Box.createVerticalGlue());
        return container;
    }


    /**
     * Always reads the subbasin statistics from the basin's data source file, even when the
     * checkbox is clear, and treats a non-empty result as computed. With the box checked that is
     * the only requirement. With it clear, both flowpath paths and all four field combos must be
     * set; they are checked in that order, so only the first missing item is reported.
     */
    private boolean validateFields() {

        // Uses selectedBasin from step 0, so this step depends on validateBasin having run first.
        String basinDataSource = BasinFileLocator.getDataSourceFile(selectedBasin).toString();
        boolean subbasinComputed = !SubbasinStatisticsReader.builder().setPath(basinDataSource).build().read().isEmpty();

        if (computedCharsCheck.isSelected() && !subbasinComputed) {
            JOptionPane.showMessageDialog(this, "Subbasin characteristics have not been computed.", "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // With the box unchecked, the two shapefile paths and their field selections are required
        // here.
        if (!computedCharsCheck.isSelected() && longestPathField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Missing longest flowpath shapefile input.", "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!computedCharsCheck.isSelected() && centroidalPathField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Missing centroidal flowpath shapefile input.", "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!computedCharsCheck.isSelected() && (lengthFieldCombo.getSelectedItem() == null
                || upElevFieldCombo.getSelectedItem() == null || downElevFieldCombo.getSelectedItem() == null
                || centroidalLengthFieldCombo.getSelectedItem() == null)) {
            JOptionPane.showMessageDialog(this, "Missing flowpath field selection.", "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }


    /**
     * Starts selected to match the disabled state that createPathsPanel and the field panels give
     * their widgets; each click is routed to onComputedToggled.
     */
    private JPanel createComputedCheckPanel() {

        // Create the computed subbasin checkbox
        computedCharsCheck = new JCheckBox(Messages.getText("MaricopaSGraphWiz_CheckBox_L"));
        computedCharsCheck.setToolTipText(Messages.getText("MaricopaSGraphWiz_CheckBox_TT"));
        computedCharsCheck.setSelected(true);
        computedCharsCheck.addActionListener(evt -> onComputedToggled(computedCharsCheck));

        // Create the container
        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));
        // A left inset of -3 shifts the checkbox three pixels left of the panel's edge.
        container.setBorder(BorderFactory.createEmptyBorder(0, -3, 0, 0));
        container.setFont(getFont());
        container.add(computedCharsCheck);
        container.add(Box.createHorizontalGlue());
        return container;
    }


    /**
     * Each path row is a stretched text field plus a browse button; both start disabled, with a
     * gray label, until the checkbox is cleared.
     */
    private JPanel createPathsPanel() {

        // Create the longest shapefile selection
        longestPathLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_LongestPathFile_L"));
        longestPathLabel.setForeground(Color.gray);
        JPanel longestLabelPanel = new JPanel();
        longestLabelPanel.setLayout(new BoxLayout(longestLabelPanel, BoxLayout.X_AXIS));
        longestLabelPanel.add(longestPathLabel);
        longestLabelPanel.add(Box.createHorizontalGlue());

        JPanel longestInputPanel = new JPanel();
        longestInputPanel.setLayout(new BoxLayout(longestInputPanel, BoxLayout.X_AXIS));
        longestPathField = new JTextField();
        longestPathField.setColumns(0);
        longestPathField.setEnabled(false);
        longestPathField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        longestInputPanel.add(longestPathField);
        longestInputPanel.add(Box.createRigidArea(new Dimension(8, 0)));
        longestPathButton = new FileBrowseButton();
        longestPathButton.setPropertiesKey(getClass().getName() + "." + Messages.getText("MaricopaSGraphWiz_Import"));
        longestPathButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        longestPathButton.setPreferredSize(new Dimension(22, 22));
        longestPathButton.addActionListener(evt -> this.chooseLongestPath(longestPathButton));
        longestPathButton.setEnabled(false);
        longestInputPanel.add(longestPathButton);

        // Create the centroidal shapefile selection
        centroidalPathLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_CentroidalPathFile_L"));
        centroidalPathLabel.setForeground(Color.gray);
        JPanel centroidalLabelPanel = new JPanel();
        centroidalLabelPanel.setLayout(new BoxLayout(centroidalLabelPanel, BoxLayout.X_AXIS));
        centroidalLabelPanel.add(centroidalPathLabel);
        centroidalLabelPanel.add(Box.createHorizontalGlue());

        JPanel centroidalInputPanel = new JPanel();
        centroidalInputPanel.setLayout(new BoxLayout(centroidalInputPanel, BoxLayout.X_AXIS));
        centroidalPathField = new JTextField();
        centroidalPathField.setColumns(0);
        centroidalPathField.setEnabled(false);
        centroidalPathField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        centroidalInputPanel.add(centroidalPathField);
        centroidalInputPanel.add(Box.createRigidArea(new Dimension(8, 0)));
        centroidalPathButton = new FileBrowseButton();
        centroidalPathButton.setPropertiesKey(getClass().getName() + "." + Messages.getText("MaricopaSGraphWiz_Import"));
        centroidalPathButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        centroidalPathButton.setPreferredSize(new Dimension(22, 22));
        centroidalPathButton.addActionListener(evt -> this.chooseCentroidalPath(centroidalPathButton));
        centroidalPathButton.setEnabled(false);
        centroidalInputPanel.add(centroidalPathButton);


        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.add(longestLabelPanel);
        container.add(Box.createRigidArea(new Dimension(0, 5)));
        container.add(longestInputPanel);
        container.add(Box.createRigidArea(new Dimension(0, 5)));
        container.add(centroidalLabelPanel);
        container.add(Box.createRigidArea(new Dimension(0, 5)));
        container.add(centroidalInputPanel);
        return container;
    }


    private JPanel createLongestFieldsPanel() {

        // Create the longest path combo box label
        longestFieldsLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_LongestPathFields_L"));
        longestFieldsLabel.setForeground(Color.gray);
        longestFieldsLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // Create the longest length combo field
        lengthLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_LengthField_L"));
        lengthLabel.setForeground(Color.gray);
        // Starts disabled and empty; chooseLongestPath fills it, and onComputedToggled empties it
        // again when the box is checked.
        lengthFieldCombo = new JComboBox<>();
        lengthFieldCombo.setMinimumSize(new Dimension(50, 22));
        lengthFieldCombo.setMaximumSize(new Dimension(150, 22));
        lengthFieldCombo.setPreferredSize(new Dimension(120, 22));
        lengthFieldCombo.setEnabled(false);

        // Create the length field panel
        JPanel lengthPanel = new JPanel();
        lengthPanel.setLayout(new BoxLayout(lengthPanel, BoxLayout.X_AXIS));
        lengthPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        lengthPanel.add(lengthLabel);
        lengthPanel.add(Box.createRigidArea(new Dimension(32, 0)));
        lengthPanel.add(lengthFieldCombo);
        lengthPanel.add(Box.createHorizontalGlue());

        // Create the longest upstream combo field
        upElevLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_UpElevField_L"));
        upElevLabel.setForeground(Color.gray);
        upElevFieldCombo = new JComboBox<>();
        upElevFieldCombo.setMinimumSize(new Dimension(50, 22));
        upElevFieldCombo.setMaximumSize(new Dimension(150, 22));
        upElevFieldCombo.setPreferredSize(new Dimension(120, 22));
        upElevFieldCombo.setEnabled(false);

        // Create the upstream elevation field panel
        JPanel upElevPanel = new JPanel();
        upElevPanel.setLayout(new BoxLayout(upElevPanel, BoxLayout.X_AXIS));
        upElevPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        upElevPanel.add(upElevLabel);
        upElevPanel.add(Box.createRigidArea(new Dimension(16, 0)));
        upElevPanel.add(upElevFieldCombo);
        upElevPanel.add(Box.createHorizontalGlue());

        // Create the longest downstream combo field
        downElevLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_DownElevField_L"));
        downElevLabel.setForeground(Color.gray);
        downElevFieldCombo = new JComboBox<>();
        downElevFieldCombo.setMinimumSize(new Dimension(50, 22));
        downElevFieldCombo.setMaximumSize(new Dimension(150, 22));
        downElevFieldCombo.setPreferredSize(new Dimension(120, 22));
        downElevFieldCombo.setEnabled(false);

        // Create the downstream elevation field panel
        JPanel downElevPanel = new JPanel();
        downElevPanel.setLayout(new BoxLayout(downElevPanel, BoxLayout.X_AXIS));
        downElevPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        downElevPanel.add(downElevLabel);
        downElevPanel.add(Box.createRigidArea(new Dimension(3, 0)));
        downElevPanel.add(downElevFieldCombo);
        downElevPanel.add(Box.createHorizontalGlue());

        // Group the combos
        JPanel comboPanel = new JPanel();
        comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.Y_AXIS));
        comboPanel.add(lengthPanel);
        comboPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        comboPanel.add(upElevPanel);
        comboPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        comboPanel.add(downElevPanel);

        // Create the longest fields panel
        JPanel container = new JPanel(new BorderLayout());
        container.add(longestFieldsLabel, BorderLayout.NORTH);
        container.add(comboPanel, BorderLayout.CENTER);
        return container;
    }


    private JPanel createCentroidalFieldsPanel() {

        // Create the centroidal path combo box label
        centroidalFieldsLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_CentroidalPathFields_L"));
        centroidalFieldsLabel.setForeground(Color.gray);
        centroidalFieldsLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // Create the centroidal length combo field
        centroidalLengthLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_LengthField_L"));
        centroidalLengthLabel.setForeground(Color.gray);
        centroidalLengthFieldCombo = new JComboBox<>();
        centroidalLengthFieldCombo.setMinimumSize(new Dimension(50, 22));
        centroidalLengthFieldCombo.setMaximumSize(new Dimension(150, 22));
        centroidalLengthFieldCombo.setPreferredSize(new Dimension(120, 22));
        centroidalLengthFieldCombo.setEnabled(false);

        // Create the centroidal length field panel
        JPanel centroidalLengthPanel = new JPanel();
        centroidalLengthPanel.setLayout(new BoxLayout(centroidalLengthPanel, BoxLayout.X_AXIS));
        centroidalLengthPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        centroidalLengthPanel.add(centroidalLengthLabel);
        centroidalLengthPanel.add(Box.createRigidArea(new Dimension(32, 0)));
        centroidalLengthPanel.add(centroidalLengthFieldCombo);
        centroidalLengthPanel.add(Box.createHorizontalGlue());

        // Group the combos
        JPanel comboPanel = new JPanel();
        comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.Y_AXIS));
        comboPanel.add(centroidalLengthPanel);

        // Create the centroidal fields panel
        JPanel container = new JPanel(new BorderLayout());
        container.add(centroidalFieldsLabel, BorderLayout.NORTH);
        container.add(comboPanel, BorderLayout.CENTER);
        return container;
    }


    /**
     * Checking the box clears both paths, empties all four field combos and grays their labels, so
     * old flowpath choices cannot reach runTransform. Clearing it only enables the widgets, and
     * the user has to browse for files again. The checkbox's own text turns gray while it is clear
     * and returns to the label color when checked.
     */
    private void onComputedToggled(JCheckBox source) {

        if (source.isSelected()) {

            // Disable the shapefile selection
            computedCharsCheck.setForeground(new JLabel().getForeground());
            longestPathField.setText("");
            longestPathField.setEnabled(false);
            centroidalPathField.setText("");
            centroidalPathField.setEnabled(false);
            longestPathButton.setEnabled(false);
            centroidalPathButton.setEnabled(false);

            // Disable the field combo boxes
            lengthFieldCombo.removeAllItems();
            lengthFieldCombo.setEnabled(false);
            upElevFieldCombo.removeAllItems();
            upElevFieldCombo.setEnabled(false);
            downElevFieldCombo.removeAllItems();
            downElevFieldCombo.setEnabled(false);
            centroidalLengthFieldCombo.removeAllItems();
            centroidalLengthFieldCombo.setEnabled(false);
            longestPathLabel.setForeground(Color.gray);
            centroidalPathLabel.setForeground(Color.gray);
            longestFieldsLabel.setForeground(Color.gray);
            lengthLabel.setForeground(Color.gray);
            upElevLabel.setForeground(Color.gray);
            downElevLabel.setForeground(Color.gray);
            centroidalFieldsLabel.setForeground(Color.gray);
            centroidalLengthLabel.setForeground(Color.gray);
        } else {

            // Enable the shapefile selection
            computedCharsCheck.setForeground(Color.gray);
            longestPathField.setEnabled(true);
            longestPathButton.setEnabled(true);
            centroidalPathField.setEnabled(true);
            centroidalPathButton.setEnabled(true);

            // Enable the field combo boxes
            lengthFieldCombo.setEnabled(true);
            upElevFieldCombo.setEnabled(true);
            downElevFieldCombo.setEnabled(true);
            centroidalLengthFieldCombo.setEnabled(true);
            longestPathLabel.setForeground(new JLabel().getForeground());
            longestFieldsLabel.setForeground(new JLabel().getForeground());
            centroidalPathLabel.setForeground(new JLabel().getForeground());
            centroidalFieldsLabel.setForeground(new JLabel().getForeground());
            lengthLabel.setForeground(new JLabel().getForeground());
            upElevLabel.setForeground(new JLabel().getForeground());
            downElevLabel.setForeground(new JLabel().getForeground());
            centroidalLengthLabel.setForeground(new JLabel().getForeground());
        }
    }


    /**
     * One field list from the chosen shapefile fills three combos with separate defaults: AREAID
     * for the join field, USGE for the upstream elevation and DSGE for the downstream elevation.
     * Each falls back to the first field when its name is missing. DefaultComboBoxModel keeps the
     * given Vector as its own storage, so all three models share availableJoinFields.
     */
    private void chooseLongestPath(FileBrowseButton button) {

        JFileChooser fileChooser = new JFileChooser(button.loadLocation());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            longestPathField.setText(file.getAbsolutePath());
            button.saveLocation(file);

            // Retrieve the fields from the longest flowpath
            Set<String> fields = VectorUtils.getFields(Paths.get(file.getAbsolutePath()));
            Vector<String> availableJoinFields = new Vector<>(fields);
            lengthFieldCombo.setModel(new DefaultComboBoxModel<>(availableJoinFields));
            int lIndex = 0;
            if (availableJoinFields.stream().anyMatch(s -> s.equals("AREAID"))) {
                lIndex = availableJoinFields.indexOf("AREAID");
            }
            lengthFieldCombo.setSelectedIndex(lIndex);

            // Retrieve the fields from the longest flowpath
            upElevFieldCombo.setModel(new DefaultComboBoxModel<>(availableJoinFields));
            int uIndex = 0;
            if (availableJoinFields.stream().anyMatch(s -> s.equals("USGE"))) {
                uIndex = availableJoinFields.indexOf("USGE");
            }
            upElevFieldCombo.setSelectedIndex(uIndex);

            // Retrieve the fields from the longest flowpath
            downElevFieldCombo.setModel(new DefaultComboBoxModel<>(availableJoinFields));
            int dIndex = 0;
            if (availableJoinFields.stream().anyMatch(s -> s.equals("DSGE"))) {
                dIndex = availableJoinFields.indexOf("DSGE");
            }
            downElevFieldCombo.setSelectedIndex(dIndex);
        }
    }


    /**
     * Fills only the centroidal join combo, defaulting to AREAID and otherwise to the first field,
     * like the longest flowpath join.
     */
    private void chooseCentroidalPath(FileBrowseButton button) {

        JFileChooser fileChooser = new JFileChooser(button.loadLocation());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            centroidalPathField.setText(file.getAbsolutePath());
            button.saveLocation(file);

            // Retrieve the fields from the centroidal flowpath
            Set<String> fields = VectorUtils.getFields(Paths.get(file.getAbsolutePath()));
            Vector<String> availableJoinFields = new Vector<>(fields);
            centroidalLengthFieldCombo.setModel(new DefaultComboBoxModel<>(availableJoinFields));
            int lIndex = 0;
            if (availableJoinFields.stream().anyMatch(s -> s.equals("AREAID"))) {
                lIndex = availableJoinFields.indexOf("AREAID");
            }
            centroidalLengthFieldCombo.setSelectedIndex(lIndex);
        }
    }


    /**
     * With the checkbox clear, this rebuilds subbasin characteristics and both flowpath layers
     * from the user's shapefiles, then starts the ComputeWorker; with it checked, it starts the
     * worker directly. The shapefile path reprojects both flowpath sets into the subbasin layer's
     * projection and joins them to subbasins by name. It stores lengths and slope in the basin's
     * reach store and writes the cleaned flowpaths back into the basin data source file. An early
     * return on any null combo also skips starting the worker.
     */
    private void runTransform() {

        // Check if computed
        if (!computedCharsCheck.isSelected()) {

            // Define the basin data file
            String filePath = BasinFileLocator.getDataSourceFile(selectedBasin).toString();

            // Read the subbasin layer
            DatasetReader subbasinReader = DatasetReader.builder()
                    .path(filePath)
                    .layer("subbasin2d").build();
            // Every flowpath geometry is transformed into this projection, and the written layers
            // are tagged with it.
            String subbasinProjection = subbasinReader.getProjection();
            List<AttributedFeature> features = subbasinReader.getFeatures();

            // Create the subbasin fid-name map
            Map<String, Long> fidSubbasinMap = new HashMap<>();
            // Reads attributes by position, so attribute 0 must be a Long fid and attribute 1 the
            // name. Keys are names, so two features with the same name keep only the last fid.
            for (Attributable feature : features) {
                List<AttributeValue> attributes = feature.getAttributes();
                Long fid = (Long) attributes.get(0).getValue();
                String name = attributes.get(1).getValue().toString();
                fidSubbasinMap.put(name, fid);
            }


            // Get the longest flowpath dataset
            String longestPathName = longestPathField.getText();
            DatasetReader longestPathReader = DatasetReader.builder().path(longestPathName).build();
            String longestPathProjection = longestPathReader.getProjection();
            List<AttributedFeature> longFeatures = longestPathReader.getFeatures();

            // Create the updated geometric objects and subbasin Z
            List<AttributedFeature> updatedLongest = new ArrayList<>();
            // One transform, from the longest flowpath shapefile's projection to the subbasin
            // projection, serves every longest flowpath.
            CoordinateTransform coordinateTransform = CoordinateTransform.builder().source(longestPathProjection).target(subbasinProjection).build();
            for (AttributedFeature longFeature : longFeatures) {
                // Each vertex is copied with Z set to 0, so only the two endpoint elevations set
                // below carry height.
                List<Coordinate> updatedCoords = new ArrayList<>();
                for (Coordinate coord : longFeature.getGeometry().getCoordinates()) {
                    double x = coord.getX();
                    double y = coord.getY();
                    updatedCoords.add(new Coordinate(x, y, 0));
                }
                Object upElevFieldObj = upElevFieldCombo.getSelectedItem();

                // Checked inside the loop; a null here returns from runTransform before anything
                // is stored or written and without starting the worker.
                if (upElevFieldObj == null) {
                    return;
                }

                // The first vertex takes the upstream elevation and the last the downstream one,
                // both cast to Double, so a field of another type throws ClassCastException.
                // Example: USGE 1250.0 and DSGE 1180.0 on a three-vertex line give Z values 1250,
                // 0 and 1180.
                updatedCoords.get(0).setZ((Double) longFeature.getAttributeValue(upElevFieldObj.toString()));
                Object downElevFieldObj = downElevFieldCombo.getSelectedItem();

                if (downElevFieldObj == null) {
                    return;
                }

                // On a single-vertex line the first and last coordinates are the same object, so
                // the downstream elevation overwrites the upstream one.
                updatedCoords.get(updatedCoords.size() - 1).setZ((Double) longFeature.getAttributeValue(downElevFieldObj.toString()));
                LineString lineString = new GeometryFactory().createLineString(
                        updatedCoords.toArray(new Coordinate[0]));
                Geometry reprojected = coordinateTransform.transform(lineString);
                // The rebuilt feature keeps the shapefile's original attributes, so the join field
                // is still there for matching below.
                updatedLongest.add(AttributedFeature.builder()
                        .geometry(reprojected)
                        .attributes(longFeature.getAttributes())
                        .build()
                        .copy());

            }


            // Get the centroidal flowpath dataset
            String centroidalPathName = centroidalPathField.getText();
            DatasetReader centroidalPathReader = DatasetReader.builder().path(centroidalPathName).build();
            String centroidalPathProjection = centroidalPathReader.getProjection();
            List<AttributedFeature> centroidalFeatures = centroidalPathReader.getFeatures();

            // Reproject the centroidal flowpaths to the subbasin projection
            List<AttributedFeature> updatedCentroidal = new ArrayList<>();
            CoordinateTransform centroidalCoordinateTransform = CoordinateTransform.builder().source(centroidalPathProjection).target(subbasinProjection).build();
            for (AttributedFeature centroidalFeature : centroidalFeatures) {
                // Centroidal flowpaths need no elevations, so only their projection changes.
                Geometry reprojected = centroidalCoordinateTransform.transform(centroidalFeature.getGeometry());
                updatedCentroidal.add(AttributedFeature.builder()
                        .geometry(reprojected)
                        .attributes(centroidalFeature.getAttributes())
                        .build()
                        .copy());
            }


            // Get the subbasin join fields of the flowpath layers
            Object longestJoinField = lengthFieldCombo.getSelectedItem();

            // Both join fields must be present before matching; returning here leaves the reach
            // store and map layers untouched.
            if (longestJoinField == null) {
                return;
            }

            Object centroidalJoinField = centroidalLengthFieldCombo.getSelectedItem();

            if (centroidalJoinField == null) {
                return;
            }

            // Create the subbasin geometric attributes
            List<hms.basin.morphometry.Subbasin> subbasins = new ArrayList<>();
            // Iterates over names from the subbasin layer, so only subbasins present there get
            // characteristics; flowpaths whose join value names no subbasin are skipped here.
            for (String subbasinName : fidSubbasinMap.keySet()) {

                // Compute the longest flowpath length and slope
                AttributedFeature longestFeature = updatedLongest.stream()
                        .filter(s -> subbasinName.equals(s.getAttribute(longestJoinField.toString()).getValue()))
                        .findFirst()
                        .orElse(null);
                // Matching compares the subbasin name with the raw attribute value using
                // String.equals, so the join field must hold strings equal to the names; the first
                // match wins if a name repeats. A subbasin with no match fails the assertion when
                // assertions are enabled, or throws NullPointerException on getGeometry when they
                // are not.
                assert longestFeature != null;
                // Built in the subbasin projection, so computeLength and computeSlope work on the
                // reprojected line carrying the endpoint elevations.
                LongestFlowpath longestFlowpath = LongestFlowpath.builder()
                        .projection(subbasinProjection)
                        .geometry(longestFeature.getGeometry())
                        .build();

                // Compute the centroidal flowpath length
                AttributedFeature centroidalFeature = updatedCentroidal.stream()
                        .filter(s -> subbasinName.equals(s.getAttribute(centroidalJoinField.toString()).getValue()))
                        .findFirst()
                        .orElse(null);
                assert centroidalFeature != null;
                CentroidalFlowpath centroidalFlowpath = CentroidalFlowpath.builder()
                        .setUnitName(subbasinProjection)
                        .setGeometry(centroidalFeature.getGeometry())
                        .build();

                // Generate the subbasin
                subbasins.add(hms.basin.morphometry.Subbasin.builder()
                        .setFid(fidSubbasinMap.get(subbasinName))
                        .setName(subbasinName)
                        .setLongestFlowpathLength(longestFlowpath.computeLength())
                        .setLongestFlowpathSlope(longestFlowpath.computeSlope())
                        .setCentroidalFlowpathLength(centroidalFlowpath.computeLength())
                        .setUnitSystem(USCustomary.getInstance())
                        .build());
            }


            // Store the subbasin characteristics
            BasinModel2 basinModel = selectedBasin.acquireModel();
            // The reach store comes from the basin's morphometry, and the characteristics are
            // saved there instead of in the statistics file.
            ReachStore2 reachStore = basinModel.getMorphometry().getStore();
            // Clearing first drops subbasins stored by an earlier run that are not in this set;
            // putReaches then adds the new set and saveReaches persists it.
            reachStore.clearStore();
            reachStore.putReaches(subbasins);
            reachStore.saveReaches();

            // Update the flowpaths
            BasinLayers basinLayers = basinModel.getMapLayers();
            // Removes existing layers whose display names match any of the four message keys, so
            // the rebuilt layers added below do not sit beside older ones.
            basinLayers.getLayers().forEach(basinLayer -> {
                if (basinLayer.getDisplayName().equals(Messages.getText("DisplayName_1085Flowpath"))
                        || basinLayer.getDisplayName().equals(Messages.getText("DisplayName_CentroidalFlowpath"))
                        || basinLayer.getDisplayName().equals(Messages.getText("DisplayName_Centroid"))
                        || basinLayer.getDisplayName().equals(Messages.getText("DisplayName_LongestFlowpath"))
                ) {
                    basinLayers.removeLayer(basinLayer);
                }
            });

            // Generate the longest flowpath layer
            List<AttributedFeature> allSubbasins = DatasetReader.builder().path(filePath).layer("subbasin2d")
                    .build().getFeatures();
            // Rereads the subbasin layer and maps by the attributes named name and fid, unlike the
            // positional read above; each written flowpath takes its fid from this map.
            Map<String, Long> idsByName = new HashMap<>();
            allSubbasins.forEach(s -> idsByName.put(s.getAttribute("name").getValue().toString(), (Long) s.getAttribute("fid").getValue()));

            List<AttributedFeature> longestFlowpaths = new ArrayList<>();
            updatedLongest.forEach(l -> {

                // Set the geometry and fields
                Geometry longestGeometry = l.getGeometry();
                // Every longest flowpath is written, including any whose join value matches no
                // subbasin; idsByName has no entry for such a name.
                String longestName = l.getAttribute(longestJoinField.toString()).getValue().toString();
                LongAttribute fidAttribute = LongAttribute.of("fid", idsByName.get(longestName));
                StringAttribute subbasinAttribute = StringAttribute.of("subbasin", longestName);
                // Only fid and subbasin are kept, so the shapefile's other attributes, including
                // the elevation fields, are not carried into the basin file.
                List<AttributeValue> longestAttributes = new ArrayList<>();
                longestAttributes.add(fidAttribute);
                longestAttributes.add(subbasinAttribute);

                // Create the cleaned feature
                longestFlowpaths.add(AttributedFeature.builder()
                        .geometry(longestGeometry)
                        .attributes(longestAttributes)
                        .build()
                        .copy());
            });

            // Create the longest flowpaths
            DatasetWriter longestWriter = DatasetWriter.builder().path(filePath).layer("longest_flowpath")
                    .build();
            // Written to the longest_flowpath layer of the basin's data source file, in the
            // subbasin projection.
            longestWriter.write(FeatureCollection.of(longestFlowpaths, subbasinProjection));

            // Generate the centroidal flowpath layer
            List<AttributedFeature> cleanedCentroidals = new ArrayList<>();
            // Built the same way as the longest flowpaths: reprojected geometry plus only the fid
            // and subbasin attributes.
            updatedCentroidal.forEach(l -> {

                // Set the geometry and fields
                Geometry centroidalGeometry = l.getGeometry();
                String centroidalName = l.getAttribute(centroidalJoinField.toString()).getValue().toString();
                LongAttribute fidAttribute = LongAttribute.of("fid", idsByName.get(centroidalName));
                StringAttribute subbasinAttribute = StringAttribute.of("subbasin", centroidalName);
                List<AttributeValue> centroidalAttributes = new ArrayList<>();
                centroidalAttributes.add(fidAttribute);
                centroidalAttributes.add(subbasinAttribute);

                // Create the cleaned feature
                cleanedCentroidals.add(AttributedFeature.builder()
                        .geometry(centroidalGeometry)
                        .attributes(centroidalAttributes)
                        .build()
                        .copy());
            });

            // Create the centroidal flowpaths
            DatasetWriter centroidalWriter = DatasetWriter.builder().path(filePath).layer("centroidal_flowpath")
                    .build();
            // Written to the centroidal_flowpath layer of the same data source file, in the
            // subbasin projection.
            centroidalWriter.write(FeatureCollection.of(cleanedCentroidals, subbasinProjection));

            // Add the updated layers
            basinLayers.addMapLayer(new BasinFeature(basinLayers, filePath, "longest_flowpath", Messages.getText("DisplayName_LongestFlowpath")));
            basinLayers.addMapLayer(new BasinFeature(basinLayers, filePath, "centroidal_flowpath", Messages.getText("DisplayName_CentroidalFlowpath")));

            // Release the basin
            selectedBasin.release();
        }

        // Compute the statistics
        ComputeWorker worker = new ComputeWorker(this);
        // Started for both checkbox states, after any reach data and layers above have been
        // written.
        worker.execute();
    }


    /**
     * Builds a SubbasinTable from the land-use shapefile and CSV, using the join and Kn fields
     * chosen on step 1, and stores its rows in results. It returns without touching results if any
     * of the three combos has no selection. Progress events reach the bar through invokeLater, so
     * the bar is updated on the event dispatch thread no matter which thread createRows fires them
     * from.
     */
    final void runBatch() {

        // Get the field values
        String shpFilePath = landUseShpField.getText();
        String tableFilePath = landUseTableField.getText();
        Object tableFieldObj = landUseTableJoinCombo.getSelectedItem();

        if (tableFieldObj == null) {
            return;
        }

        String tableFieldName = tableFieldObj.toString();
        Object shpFieldObj = landUseShpJoinCombo.getSelectedItem();

        if (shpFieldObj == null) {
            return;
        }

        String shpFieldName = shpFieldObj.toString();
        Object knFieldObj = knFieldCombo.getSelectedItem();

        if (knFieldObj == null) {
            return;
        }

        String knFieldName = knFieldObj.toString();

        // Get the data table
        SubbasinTable subbasinTable = SubbasinTable.builder()
                .basinId(selectedBasinName)
                .dataSetName(shpFilePath)
                .subbasinDataSet(tableFilePath)
                .subbasinKey(shpFieldName)
                .subbasinSource(tableFieldName)
                .areaAttribute(knFieldName)
                .build();

        // Add a property change listener to update the progress bar
        subbasinTable.addChangeListener(evt -> {
            // Property names are compared ignoring case, and events whose new value is not an
            // Integer are ignored. Example: a new value of 42 sets the bar to 42 and shows 42%;
            // the first such event also stops the indeterminate animation.
            if (evt.getPropertyName().equalsIgnoreCase("progress")) {
                if (!(evt.getNewValue() instanceof Integer)) {
                    return;
                }
                int progress = (int) evt.getNewValue();

                // Update the progress bar
                SwingUtilities.invokeLater(() -> {
                    progressBar.setIndeterminate(false);
                    progressBar.setStringPainted(true);
                    progressBar.setValue(progress);
                    progressBar.setString(progress + "%");
                });
            }
        });

        // Compute the geo-referenced information for the subbasins
        results = subbasinTable.createRows();
    }


    /**
     * A GridBagLayout with one child and default constraints centers the label and the bar in the
     * card.
     */
    private JPanel createProgressPanel() {

        // Create the main container
        JPanel container = new JPanel(new GridBagLayout());

        // Create the subpanel
        JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));

        // Create the label
        JLabel processingLabel = new JLabel(Messages.getText("MaricopaSGraphWiz_Processing_L"));
        JPanel processingPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        processingPanel.add(processingLabel);
        subPanel.add(processingPanel);

        // Create the progress bar to show the computation progress
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true); // Show progress bar for loading
        progressBar.setStringPainted(false); // Don't show the progress text
        JPanel barPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        barPanel.add(progressBar);
        subPanel.add(barPanel);

        // Add the sub panel and return the container
        container.add(subPanel);
        return container;
    }


    private boolean validateComplete() {

        return true;
    }


    private void finishStep() {

        // Do nothing
    }


    /**
     * Last card; it holds only a centered completion label.
     */
    private JPanel createCompletePanel() {

        JPanel container = new JPanel(new GridBagLayout());
        container.add(new JLabel(Messages.getText("MaricopaSGraphWiz_Complete_L")));
        return container;
    }


    /**
     * Closes the wizard, then builds the element editor for selectedBasin filtered to the S-Graph
     * transform in mode 1. From each result with the same name, it copies stream length, stream
     * slope, centroid length, roughness coefficient and both exponents onto that row. Rows without
     * a match keep their values. results must already be filled by runBatch, since it is streamed
     * without a null check.
     */
    final void applyResults() {

        // Close the window
        this.closeWindow();

        // Get the existing subbasins from the s-graph table
        List<SGraphRow> existingSubbasins = ElementEditorFrame.createBuilder()
                .basin(selectedBasin)
                .transformMethod(TransformMethod.S_GRAPH_TRANSFORM)
                .build().setMode(1).getRows().stream()
                .map(s -> (SGraphRow) s)
                .collect(Collectors.toList());

        // Go through each subbasin and apply characteristics
        for (SGraphRow subbasin : existingSubbasins) {

            // Get the name
            String subbasinName = subbasin.getName();
            // Names must match exactly, including case; findAny may take any entry if results
            // repeat a name. Example: rows A and B with results for B and C update only B, and C
            // is ignored.
            Optional<SubbasinRow> subbasinRow = results.stream()
                    .filter(g -> g.getName().equals(subbasinName)).findAny();
            if (subbasinRow.isPresent()) {
                SubbasinRow row = subbasinRow.get();
                subbasin.setStreamLength(row.getStreamLength());
                subbasin.setStreamSlope(row.getStreamSlope());
                subbasin.setCentroidLength(row.getCentroidLength());
                subbasin.setRoughnessCoefficient(row.getRoughnessCoefficient());
                subbasin.setMExponent(row.getMExponent());
                subbasin.setPExponent(row.getPExponent());
            }
        }
    }
}

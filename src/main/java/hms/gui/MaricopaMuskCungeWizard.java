/*
 * Runs a six-card Swing wizard that fills the Muskingum Cunge reach parameters of a chosen basin
 * from a reach shapefile. The user picks a basin with at least one Muskingum Cunge reach, then
 * picks a shapefile and maps its attribute columns to cross-section inputs. The user may also map
 * eight-point station and elevation columns, and chooses whether reach elevations come from stored
 * reach characteristics or from two shapefile columns. goNext and goBack move through the cards by
 * stepIndex, validating each card and running its hook first, and skip the eight-point card unless
 * that shape is selected. Leaving the profile card may rewrite the basin's reach morphometry and
 * reach layer, then starts a worker; saveWizardInput builds DrainageRow inputs and
 * applyResultsToBasin copies them into the basin's reach editors. Fields set by earlier cards
 * (selectedBasin, fieldNames, combo selections) are read by later ones, so the cards must be
 * passed in order.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.data.io.AttributeValue;
import hms.data.io.Attributable;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.data.io.LongAttribute;
import hms.data.io.StringAttribute;
import hms.Strings;
import hms.basin.morphometry.Reach;
import hms.basin.morphometry.ReachLengthAttribute;
import hms.basin.morphometry.ReachReliefAttribute;
import hms.basin.morphometry.ReachSinuosity;
import hms.basin.morphometry.ReachSlope;
import hms.basin.morphometry.ReachStore;
import hms.stats.sqlite.ReachStatisticsReader;
import hms.basin.network.DrainageRow;
import hms.basin.network.ElevationTable;
import hms.gui.basin.table.BaseTablePanel;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.basin.table.ReachEditor;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.map.MapPanel;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.RouteMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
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
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import mil.army.usace.hec.vortex.geo.Reprojector;
import mil.army.usace.hec.vortex.geo.VectorUtils;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import systems.uom.common.USCustomary;

/**
 * The dialog is also a WizardListener on the basin table, and updateRows turns each notification
 * from that table into a Next press.
 */
public class MaricopaMuskCungeWizard extends BaseDialog implements WizardListener {

    /**
     * Written to only by reportUnknownStep, when stepIndex falls outside the cases the dispatch
     * switches handle.
     */
    private static final Logger LOG = Logger.getLogger(MaricopaMuskCungeWizard.class.getName());

    /**
     * Look-and-feel label colours, read once when the class loads. Both check boxes use foreground
     * while checked and disabledForeground while cleared, so a cleared box looks greyed out.
     */
    private static final Color disabledForeground = UIManager.getColor("Label.disabledForeground");
    private static final Color foreground = UIManager.getColor("Label.foreground");

    /**
     * Localised labels for the shape combo, listed in this order. Only eightPointOption is
     * compared elsewhere (card skipping and writeEightPointTables); updateFieldsForShapeType
     * matches literal strings instead of these constants.
     */
    private static final String circleOption = Messages.get("Global_MCunge_Circle");
    private static final String eightPointOption = Messages.get("Global_MCunge_8Point");
    private static final String rectangleOption = Messages.get("Global_MCunge_Rectangle");
    private static final String tabularOption = Messages.get("Global_MCunge_Tabular");
    private static final String trapezoidOption = Messages.get("Global_MCunge_Trapezoid");
    private static final String triangleOption = Messages.get("Global_MCunge_Triangle");

    /**
     * Holds the six cards in the order of stepIndex values 0 to 5. CardLayout.next and previous
     * move one card per call, so stepIndex and the visible card stay aligned only while every
     * change of stepIndex is matched by exactly one next or previous call.
     */
    private Container cardContainer;
    private CardLayout cardLayout;
    private JButton backButton;
    private JButton nextButton;
    /**
     * Zero-based index of the visible card. buildCards resets it to 0, and after that only goNext
     * and goBack change it.
     */
    private int stepIndex;

    //
    // Step 1
    //

    private ResultsTable basinTable;
    /**
     * Set by validateBasinSelection and read by validateProfileStep, runMuskCungeProcessing and
     * applyResultsToBasin. Whenever this class needs the underlying model it calls acquireModel
     * and releases it in a finally block, so no model is held between steps.
     */
    private transient BasinModel3 selectedBasin;
    /**
     * Taken from the first column of the table model, not the sorted view, and passed to
     * ElevationTable as the basin id.
     */
    private String selectedBasinName;

    //
    // Step 2
    //

    private JTextField shapefilePathField;
    /**
     * After a shapefile is browsed, every field combo uses fieldNames as its model. The selected
     * text of each combo is later handed to ElevationTable as an attribute name, so the blank
     * entry means no column is used.
     */
    private JComboBox<String> nameFieldCombo;
    private JComboBox<String> manningsFieldCombo;
    private JComboBox<String> shapeTypeCombo;
    private JComboBox<String> diameterFieldCombo;
    private JComboBox<String> widthFieldCombo;
    private JComboBox<String> sideSlopeFieldCombo;
    private JComboBox<String> upElevFieldCombo;
    private JComboBox<String> downElevFieldCombo;

    /**
     * Gates the sixteen station and elevation combos on the eight-point card. saveWizardInput and
     * applyResultsToBasin also read it.
     */
    private JCheckBox endpointCheckBox;
    private JLabel x1y1Label;
    private JLabel x2y2Label;
    private JLabel x3y3Label;
    private JLabel x4y4Label;
    private JLabel x5y5Label;
    private JLabel x6y6Label;
    private JLabel x7y7Label;
    private JLabel x8y8Label;

    /**
     * The left and right Mannings combos are filled with the same field list as the coordinate
     * combos, but the endpoint check box never enables or disables them.
     */
    private JComboBox<String> manningsLeftCombo;
    private JComboBox<String> manningsRightCombo;
    private JComboBox<String> x1Combo;
    private JComboBox<String> y1Combo;
    private JComboBox<String> x2Combo;
    private JComboBox<String> y2Combo;
    private JComboBox<String> x3Combo;
    private JComboBox<String> y3Combo;
    private JComboBox<String> x4Combo;
    private JComboBox<String> y4Combo;
    private JComboBox<String> x5Combo;
    private JComboBox<String> y5Combo;
    private JComboBox<String> x6Combo;
    private JComboBox<String> y6Combo;
    private JComboBox<String> x7Combo;
    private JComboBox<String> y7Combo;
    private JComboBox<String> x8Combo;
    private JComboBox<String> y8Combo;

    /**
     * Attribute names of the chosen shapefile, with an empty string added at index 0, so index 0
     * means no column. The array stays null until a file is picked with the browse button, and
     * validateShapefileInput relies on that. fieldCount always equals its length.
     */
    private String[] fieldNames;
    private int fieldCount;

    /**
     * Auto-detected position of the DIA column in fieldNames, or 0 for the blank entry when that
     * name is absent. It and the width and side-slope indices are only stored by chooseShapefile;
     * updateFieldsForShapeType selects them once the shape calls for that combo.
     */
    private int diameterIndex;

    private int widthIndex;

    private int zIndex;

    /**
     * Positions of columns X1 to X8 and Y1 to Y8, filled by populateEightPointDefaults.
     * applyEndpointCheckState uses them to restore each coordinate combo after it has been cleared
     * to the blank entry.
     */
    private int x1Index;

    private int y1Index;

    private int x2Index;

    private int y2Index;

    private int x3Index;

    private int y3Index;

    private int x4Index;

    private int y4Index;

    private int x5Index;

    private int y5Index;

    private int x6Index;

    private int y6Index;

    private int x7Index;

    private int y7Index;

    private int x8Index;

    private int y8Index;

    //
    // Step 3
    //

    private JCheckBox profileCheckBox;
    /**
     * These labels start disabled to match the profile box, which starts checked;
     * applyProfileCheckState enables them when the box is cleared.
     */
    private JLabel profileLabel;
    private JLabel upElevLabel;
    private JLabel downElevLabel;

    //
    // Step 4
    //

    private transient List<DrainageRow> basinInputs;

    //
    // Step 5
    //

    private JProgressBar progressBar;

    /**
     * Shows the wizard with all steps that may be used to execute Muskingum Cunge routing.
     */
    public void showWizard() {

        // Layout and size are set before the cards are built so the panels are added to a
        // BorderLayout dialog; the dialog is then centred on the main frame and shown.
        positionDialog();

        setTitle(Messages.get("MaricopaMuskCungeWiz_Title"));
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        setSize(600, 400);
        setLayout(new BorderLayout());
        // Must run before the dialog is used: goNext, goBack, the validators and the field-filling
        // methods all dereference combos and labels that only the card builders create.
        buildCards();
        buildButtons();
        add(cardContainer, BorderLayout.CENTER);
        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);
    }

    //
    // Methods that build wizard steps
    //

    private void buildCards() {

        // stepIndex is reset here so that it matches the first card, which CardLayout shows by
        // default.
        cardContainer = new java.awt.Container();
        cardLayout = new CardLayout();
        cardContainer.setLayout(cardLayout);
        stepIndex = 0;
        // Insertion order defines the card sequence and must match the cases in
        // validateCurrentStep and enterCurrentStep: 0 basin, 1 shapefile, 2 eight-point, 3
        // profile, 4 processing, 5 complete.
        cardContainer.add("Step One", createBasinStep());
        cardContainer.add("Step Two", createShapefileStep());
        cardContainer.add("Step Three", createEightPointStep());
        cardContainer.add("Step Four", createProfileStep());
        cardContainer.add("Step Five", createProcessingStep());
        cardContainer.add("Step Six", createCompleteStep());
    }

    private void buildButtons() {

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        //
        // Back Button
        //

        backButton = new JButton(Messages.get("MaricopaMuskCungeWiz_Back"));
        backButton.setToolTipText(Messages.get("MaricopaMuskCungeWiz_Back_TT"));
        // Starts disabled because the first card has nothing before it; goNext enables it after
        // the first move.
        backButton.setEnabled(false);
        backButton.addActionListener(evt -> goBack());

        //
        // Next Button
        //

        nextButton = new JButton(Messages.get("MaricopaMuskCungeWiz_Next"));
        nextButton.setToolTipText(Messages.get("MaricopaMuskCungeWiz_Next_TT"));
        nextButton.addActionListener(evt -> goNext());

        //
        // Cancel Button
        //

        JButton cancelButton = new JButton(Messages.get("MaricopaMuskCungeWiz_Cancel"));
        cancelButton.setToolTipText(Messages.get("MaricopaMuskCungeWiz_Cancel_TT"));
        // Cancel stays enabled on every card, including the processing card after Back and Next
        // are locked. The lambda itself only hides and disposes this dialog.
        cancelButton.addActionListener(evt -> {
            setVisible(false);
            dispose();
        });

        //
        // Packaging
        //

        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }


    //
    // Common wizard methods
    //

    private void goNext() {

        // A failed validation leaves stepIndex and the visible card unchanged; the validator shows
        // any message itself.
        if (validateCurrentStep()) {

            // Runs before the increment, so each hook acts on the card being left; leaving card 3
            // is what triggers runMuskCungeProcessing.
            enterCurrentStep();

            stepIndex++;
            backButton.setEnabled(true);

            // The 8-point step is only shown for the 8-point shape
            if (stepIndex == 2 && !String.valueOf(shapeTypeCombo.getSelectedItem())
                    .equals(eightPointOption)) {
                // The recursive call validates and leaves card 2, whose validator always passes
                // and whose hook is empty, and advances the layout once; after it returns, the
                // next call below advances it a second time. Example: with the circle shape,
                // leaving card 1 ends with stepIndex 3 and the profile card showing.
                goNext();
            }

            // Arriving at the processing card (index 4) disables Back and Next, so that card
            // cannot be left through them; Cancel remains.
            if (stepIndex == 4) {
                backButton.setEnabled(false);
                nextButton.setEnabled(false);
            }

            cardLayout.next(cardContainer);
        }
    }

    private void goBack() {

        // The decrement comes first so that the checks below look at the card being returned to.
        stepIndex--;

        if (stepIndex == 0) {
            // Back is disabled on the first card, and goBack has no lower-bound check of its own,
            // so it relies on this.
            backButton.setEnabled(false);
        }

        if (stepIndex == 2 && !String.valueOf(shapeTypeCombo.getSelectedItem())
                .equals(eightPointOption)) {
            // Mirrors goNext: when going back from card 3 with a shape other than eight-point, the
            // recursion moves stepIndex on to 1 and each call moves the layout back once. The
            // eight-point card is therefore skipped in both directions.
            goBack();
        }

        cardLayout.previous(cardContainer);
    }

    /**
     * Picks the validator of the visible card by stepIndex. Any index outside 0 to 4 is logged and
     * returns false, which keeps goNext from moving.
     */
    private boolean validateCurrentStep() {

        boolean currentStepIsValid;

        switch (stepIndex) {

            case 0 -> currentStepIsValid = validateBasinSelection();
            case 1 -> currentStepIsValid = validateShapefileInput();
            case 2 -> currentStepIsValid = validateEndpointStep();
            case 3 -> currentStepIsValid = validateProfileStep();
            case 4 -> currentStepIsValid = validateProcessingStep();
            default -> currentStepIsValid = reportUnknownStep();
        }

        return currentStepIsValid;
    }

    /**
     * Called by goNext only after the card has passed validation; indexes outside 0 to 4 are
     * logged instead.
     */
    private void enterCurrentStep() {

        switch (stepIndex) {
            case 0 -> onBasinStepEntered();
            case 1 -> onShapefileStepEntered();
            case 2 -> onEndpointStepEntered();
            // Case 3 is the profile card, so processing starts as the user leaves it, before the
            // processing card is shown.
            case 3 -> runMuskCungeProcessing();
            case 4 -> onProcessingStepEntered();
            default -> reportUnknownStep();
        }
    }

    /**
     * Serves both as a validator and as a hook; returning false makes an unknown step block
     * navigation rather than advance.
     */
    private boolean reportUnknownStep() {

        LOG.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    //
    // Methods for Step 1
    //

    /**
     * Creates step 1 of 6 for the Maricopa Muskingum Cunge workflow. The first step is used for selecting a basin
     * layer which the current workflow will be performed on. The basin that is selected must utilize Muskingum Cunge
     * hydrograph routing.
     *
     * @return panel containing layout for step 1
     */
    private JPanel createBasinStep() {

        //
        // Basin Step Main Panel
        //

        final JPanel basinStepPanel = new JPanel();
        basinStepPanel.setLayout(new BorderLayout());
        basinStepPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        //
        // Basin Step Info Area
        //

        final JTextArea basinStepInfoArea = new JTextArea(Messages
                .get("MaricopaMuskCungeWiz_Basin_Info"));
        basinStepInfoArea.setEditable(false);
        basinStepInfoArea.setFont(getFont());
        basinStepInfoArea.setForeground(foreground);
        basinStepInfoArea.setBackground(getBackground());
        basinStepInfoArea.setLineWrap(true);
        basinStepInfoArea.setWrapStyleWord(true);

        //
        // Basin Selection Table
        //

        final String[] basinTableHeaders = {
                Messages.get("MaricopaMuskCungeWiz_Basin_Name"),
                Messages.get("MaricopaMuskCungeWiz_Basin_Desc")
        };

        // Sorts the project's basin list in place with BasinProxyComparator, so the rows start in
        // that order. The table is sortable, so view rows and model rows can differ later.
        final List<BasinModel3> basinList = ProjectDataRegistry.getProject().getBasinProxyList();
        basinList.sort(new BasinProxyComparator());

        final int N = basinList.size();
        final Object[][] basinTableData = new Object[N][2];

        for (int i = 0; i < N; ++i) {
            final BasinModel3 basin = basinList.get(i);
            basinTableData[i][0] = basin.getNameSync();
            basinTableData[i][1] = basin.getDescriptionSync();
        }

        // Both columns are read-only, so the table serves only to pick a basin.
        final FlaggedTableModel basinTableModel = new FlaggedTableModel(basinTableData, basinTableHeaders);
        basinTableModel.setColumnEditable(false, 0);
        basinTableModel.setColumnEditable(false, 1);

        basinTable = new ResultsTable(basinTableModel);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        basinTable.setSortable(true);
        // Lets the table notify this wizard; updateRows then advances the wizard.
        basinTable.addWizardListener(this);

        final TableColumnModel basinTableColumnModel = basinTable.getColumnModel();

        final TableColumn basinNameColumn = basinTableColumnModel.getColumn(0);
        final AlignedCellRenderer2 basinNameCellRenderer = new AlignedCellRenderer2();
        basinNameCellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        basinNameColumn.setCellRenderer(basinNameCellRenderer);
        basinNameColumn.setMinWidth(50);
        basinNameColumn.setPreferredWidth(110);
        basinNameColumn.setMaxWidth(250);

        final TableColumn basinDescColumn = basinTableColumnModel.getColumn(1);
        final AlignedCellRenderer2 basinDescCellRenderer = new AlignedCellRenderer2();
        basinDescCellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        basinDescColumn.setCellRenderer(basinDescCellRenderer);
        basinDescColumn.setMinWidth(50);
        basinDescColumn.setPreferredWidth(275);
        basinDescColumn.setMaxWidth(800);

        // Preselects the first row whenever a basin exists, so Next works without a click. With no
        // basins nothing is selected and validateBasinSelection returns false without a message.
        if (basinTable.getRowCount() > 0) {
            basinTable.addRowSelectionInterval(0, 0);
        }

        final JScrollPane basinTableScrollPane = new JScrollPane(basinTable);
        // The horizontal scroll bar is always shown because the description column can grow to 800
        // pixels, wider than the 600-pixel dialog.
        basinTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        basinTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        final JPanel basinTablePanel = new JPanel();
        basinTablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        basinTablePanel.setLayout(new BorderLayout());
        basinTablePanel.add(basinTableScrollPane, BorderLayout.CENTER);

        //
        // Basin Step Continue Area
        //

        final JTextArea basinStepContinueArea = new JTextArea(Messages
                .get("MaricopaMuskCungeWiz_Basin_Continue_L"));
        basinStepContinueArea.setEditable(false);
        basinStepContinueArea.setFont(getFont());
        // Takes the colour of a fresh JLabel, the current look-and-feel label colour, unlike the
        // info area above, which uses the colour cached when the class loaded.
        basinStepContinueArea.setForeground(new JLabel().getForeground());
        basinStepContinueArea.setBackground(getBackground());
        basinStepContinueArea.setLineWrap(true);
        basinStepContinueArea.setWrapStyleWord(true);

        //
        // Packaging
        //

        basinStepPanel.add(basinStepInfoArea, BorderLayout.NORTH);
        basinStepPanel.add(basinTablePanel, BorderLayout.CENTER);
        basinStepPanel.add(basinStepContinueArea, BorderLayout.SOUTH);
        return basinStepPanel;
    }

    /**
     * Reads the basin name from the model, converting the selected view row to its model row
     * first. The step passes if at least one reach uses Muskingum Cunge, not all of
     * them.
     */
    private boolean validateBasinSelection() {

        final int selectedRow = basinTable.getSelectedRow();
        if (selectedRow < 0) {
            return false;
        }
        // convertRowIndexToModel is required because the table is sortable; reading the view row
        // directly would name the wrong basin after a sort.
        selectedBasinName = (String) basinTable.getModel()
                .getValueAt(basinTable.convertRowIndexToModel(selectedRow), 0);

        selectedBasin = ProjectDataRegistry.getProject().getBasinProxy(selectedBasinName);
        // The model is acquired only for the reach check and released in the finally block, also
        // when the error dialog is shown.
        BasinModel2 basinModel = selectedBasin.acquireModel();
        try {
            final List<BasinModel> reachModels = basinModel.getElements(ElementType.REACH)
                    .stream()
                    .map(BasinModel.class::cast)
                    .toList();

            // Passes if any reach uses Muskingum Cunge. Example: three reaches, one of them
            // Muskingum Cunge, pass; a basin with no reaches, or with none using that method,
            // fails with the dialog.
            if (reachModels.stream().map(BasinModel::getRouteMethod).toList()
                    .contains(RouteMethod.MUSKINGUM_CUNGE)) {
                return true;
            } else {
                JOptionPane.showMessageDialog(this, "The selected basin layer must utilize Muskingum Cunge routing.", "Error: Invalid Routing Method",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } finally {
            selectedBasin.release();
        }
    }

    /**
     * Empty hook that enterCurrentStep calls when leaving the basin card; the selection is already
     * stored by validateBasinSelection.
     */
    private void onBasinStepEntered() {

    }

    //
    // Methods for Step 2
    //

    /**
     * Creates step 2 of 6 for the Maricopa Muskingum Cunge workflow. The second step is used for selecting
     * the input shapefile that contains the information required to populate a basin table for the routing
     * method used with Muskingum Cunge hydrograph routing, as well as specifications related to the content
     * of this shapefile.
     *
     * @return panel containing layout for step 2
     */
    private JPanel createShapefileStep() {

        //
        // Shapefile Step Main Panel
        //

        final JPanel shapefileStepPanel = new JPanel();
        // Stacks the path, shape and cross-section panels vertically, with fixed 10-pixel gaps
        // between them.
        shapefileStepPanel.setLayout(new BoxLayout(shapefileStepPanel, BoxLayout.Y_AXIS));
        shapefileStepPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        //
        // Shapefile Path
        //

        final JPanel step2AInnerPanel = createShapefileFieldsPanel();

        //
        // Shape Type
        //

        final JPanel step2AInnerPanel2 = createShapeTypePanel();

        //
        // Cross Section Fields
        //

        final JPanel step2AInnerPanel3 = createCrossSectionFieldsPanel();

        //
        // Spacing Filler
        //

        final JPanel fillerPanel = new JPanel();
        // The filler's huge preferred size takes the leftover height in the vertical BoxLayout,
        // keeping the panels above pressed to the top.
        fillerPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        //
        // Packaging
        //

        shapefileStepPanel.add(step2AInnerPanel);
        shapefileStepPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        shapefileStepPanel.add(step2AInnerPanel2);
        shapefileStepPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        shapefileStepPanel.add(step2AInnerPanel3);
        shapefileStepPanel.add(fillerPanel);
        return shapefileStepPanel;
    }

    private JPanel createShapefileFieldsPanel() {

        //
        // Shapefile Path
        //

        final JLabel shapefilePathLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_Shapefile_L"));
        shapefilePathField = new JTextField();
        // Zero columns lets the grid bag fill, rather than a column count, decide the width of the
        // path field.
        shapefilePathField.setColumns(0);

        final FileBrowseButton browseButton = new FileBrowseButton();
        final String s = getClass().getName() + "." + Messages.get("MaricopaMuskCungeWiz_Import");
        browseButton.setKey(s);
        browseButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        browseButton.setPreferredSize(new Dimension(22, 22));
        // The browse button is the only way that field names are loaded and the field combos
        // enabled; a typed path alone does neither.
        browseButton.addActionListener(evt -> chooseShapefile(browseButton));

        //
        // Packaging
        //

        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.gridwidth = 2;
        panel.add(shapefilePathLabel, gridBagConstraints);

        gridBagConstraints.gridwidth = 1;

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints.weightx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(shapefilePathField, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        panel.add(browseButton, gridBagConstraints);

        panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        return panel;
    }

    private JPanel createShapeTypePanel() {

        //
        // Shape Description
        //

        final JLabel shapeDescriptionLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_SelectShape_L"));
        shapeDescriptionLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        //
        // Shape Column
        //

        final JLabel shapeLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_Shape_L"));
        shapeTypeCombo = new JComboBox<>();
        shapeTypeCombo.setMinimumSize(new Dimension(50, 22));
        shapeTypeCombo.setMaximumSize(new Dimension(150, 22));
        shapeTypeCombo.setPreferredSize(new Dimension(120, 22));
        // Disabled until chooseShapefile enables it. Its listener reapplies the per-shape
        // enablement whenever the selection changes, which needs the field models that browsing
        // installs.
        shapeTypeCombo.setEnabled(false);
        shapeTypeCombo.addActionListener(evt -> updateFieldsForShapeType());

        //
        // Shape Types
        //

        final List<String> shapeTypeList = new ArrayList<>();
        shapeTypeList.add(circleOption);
        shapeTypeList.add(eightPointOption);
        shapeTypeList.add(rectangleOption);
        shapeTypeList.add(tabularOption);
        shapeTypeList.add(trapezoidOption);
        shapeTypeList.add(triangleOption);
        // A DefaultComboBoxModel built from a non-empty array selects its first entry, so the
        // circle option is the initial shape.
        shapeTypeCombo.setModel(new DefaultComboBoxModel<>(shapeTypeList.toArray(String[]::new)));

        //
        // Packaging
        //

        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.gridwidth = 2;
        panel.add(shapeDescriptionLabel, gridBagConstraints);

        gridBagConstraints.gridwidth = 1;

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        panel.add(shapeLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panel.add(shapeTypeCombo, gridBagConstraints);

        final JPanel shapeTypePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        shapeTypePanel.add(panel);
        return shapeTypePanel;
    }

    private JPanel createCrossSectionFieldsPanel() {

        //
        // Cross Section Description
        //

        final JLabel crossSectionFieldsLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_CrossSectionFields_L"));
        crossSectionFieldsLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        //
        // Name Field
        //

        final JLabel nameFieldLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_NameField_L"));
        nameFieldCombo = new JComboBox<>();
        nameFieldCombo.setMinimumSize(new Dimension(50, 22));
        nameFieldCombo.setMaximumSize(new Dimension(150, 22));
        nameFieldCombo.setPreferredSize(new Dimension(120, 22));
        // Name, Mannings, diameter, width and side-slope combos start disabled with empty models.
        // chooseShapefile enables the first two; updateFieldsForShapeType controls the other
        // three.
        nameFieldCombo.setEnabled(false);

        //
        // Mannings Coefficient Field
        //

        final JLabel manningsFieldLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_ManningsField_L"));
        manningsFieldCombo = new JComboBox<>();
        manningsFieldCombo.setMinimumSize(new Dimension(50, 22));
        manningsFieldCombo.setMaximumSize(new Dimension(150, 22));
        manningsFieldCombo.setPreferredSize(new Dimension(120, 22));
        manningsFieldCombo.setEnabled(false);

        //
        // Diameter Field
        //

        final JLabel diameterFieldLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_DiameterField_L"));
        diameterFieldCombo = new JComboBox<>();
        diameterFieldCombo.setMinimumSize(new Dimension(50, 22));
        diameterFieldCombo.setMaximumSize(new Dimension(150, 22));
        diameterFieldCombo.setPreferredSize(new Dimension(120, 22));
        diameterFieldCombo.setEnabled(false);

        //
        // Width Field
        //

        final JLabel widthFieldLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_WidthField_L"));
        widthFieldCombo = new JComboBox<>();
        widthFieldCombo.setMinimumSize(new Dimension(50, 22));
        widthFieldCombo.setMaximumSize(new Dimension(150, 22));
        widthFieldCombo.setPreferredSize(new Dimension(120, 22));
        widthFieldCombo.setEnabled(false);

        //
        // Side Slope Field
        //

        final JLabel sideSlopeFieldLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_SideSlopeField_L"));
        sideSlopeFieldCombo = new JComboBox<>();
        sideSlopeFieldCombo.setMinimumSize(new Dimension(50, 22));
        sideSlopeFieldCombo.setMaximumSize(new Dimension(150, 22));
        sideSlopeFieldCombo.setPreferredSize(new Dimension(120, 22));
        sideSlopeFieldCombo.setEnabled(false);

        //
        // Packaging
        //

        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The form is a two-column grid: labels right-aligned in column 0, combos left-aligned in
        // column 1, one field per row from row 1.
        panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.gridwidth = 2;
        panel.add(crossSectionFieldsLabel, gridBagConstraints);

        gridBagConstraints.gridwidth = 1;

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(nameFieldLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(nameFieldCombo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(manningsFieldLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(manningsFieldCombo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(diameterFieldLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(diameterFieldCombo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(widthFieldLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(widthFieldCombo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(sideSlopeFieldLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(sideSlopeFieldCombo, gridBagConstraints);

        final JPanel shapeTypePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        shapeTypePanel.add(panel);
        return shapeTypePanel;
    }

    private void chooseShapefile(FileBrowseButton browseButton) {

        //
        // Shapefile
        //

        final JFileChooser chooser = new JFileChooser(browseButton.loadLocation());
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        // Only .shp files are offered, because the all-files filter is removed.
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));

        // Cancelling the chooser leaves the path, the field names and the combos from any earlier
        // pick untouched.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            final File file = chooser.getSelectedFile();
            shapefilePathField.setText(file.getAbsolutePath());
            browseButton.saveLocation(file);

            //
            // Vortex
            //

            final Path shapefilePath = Paths.get(file.getAbsolutePath());
            final List shapefileFields = new ArrayList<>();
            // Index 0 is a blank entry, so every combo can show no column, and each orElse(0)
            // lookup below falls back to it. Example: fields ID, MAN, WIDTH give fieldNames {"",
            // "ID", "MAN", "WIDTH"}, name index 1, Mannings index 2, width index 3, and diameter
            // and side slope index 0.
            shapefileFields.add("");
            shapefileFields.addAll(VectorUtils.getFields(shapefilePath).stream().toList());

            // The raw list from VectorUtils is turned into the shared String array; fieldCount
            // mirrors its length for the IntStream searches.
            fieldNames = (String[]) shapefileFields.toArray(String[]::new);
            fieldCount = fieldNames.length;

            // Only the shape, name and Mannings combos are enabled here; diameter, width and side
            // slope wait for updateFieldsForShapeType.
            shapeTypeCombo.setEnabled(true);
            nameFieldCombo.setEnabled(true);
            manningsFieldCombo.setEnabled(true);

            //
            // Name Field
            //

            nameFieldCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
            // The first exact, case-sensitive match of ID wins; when the name is absent the blank
            // entry at 0 is chosen.
            final int nameFieldIndex = IntStream.range(0, fieldCount)
                    .filter(i -> Objects.equals(fieldNames[i], "ID"))
                    .findFirst()
                    .orElse(0);
            nameFieldCombo.setSelectedIndex(nameFieldIndex);

            //
            // Mannings Field
            //

            manningsFieldCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
            final int manningsFieldIndex = IntStream.range(0, fieldCount)
                    .filter(i -> Objects.equals(fieldNames[i], "MAN"))
                    .findFirst()
                    .orElse(0);
            manningsFieldCombo.setSelectedIndex(manningsFieldIndex);

            //
            // Diameter Field
            //

            diameterFieldCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
            // Diameter, width and side-slope positions are only stored here, not selected;
            // updateFieldsForShapeType selects them according to the shape.
            diameterIndex = IntStream.range(0, fieldCount)
                    .filter(i -> Objects.equals(fieldNames[i], "DIA"))
                    .findFirst()
                    .orElse(0);

            //
            // Width Field
            //

            widthFieldCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
            widthIndex = IntStream.range(0, fieldCount)
                    .filter(i -> Objects.equals(fieldNames[i], "WIDTH"))
                    .findFirst()
                    .orElse(0);

            //
            // Side Slope Field
            //

            sideSlopeFieldCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
            zIndex = IntStream.range(0, fieldCount)
                    .filter(i -> Objects.equals(fieldNames[i], "Z"))
                    .findFirst()
                    .orElse(0);

            // Must follow the model installs above, because both calls select indices in those
            // models. A second browse replaces every model and resets all eight-point choices to
            // the detected columns.
            updateFieldsForShapeType();
            populateEightPointDefaults();
        }
    }

    /**
     * Enables only the combos the chosen shape uses, selects the detected column in each and sets
     * the rest to the blank entry. The switch compares the selected text with the literal labels
     * Circle, Rectangle, Triangle and Trapezoid; any other text takes the default branch, which
     * leaves all three combos disabled and blank.
     */
    private void updateFieldsForShapeType() {

        switch (String.valueOf(shapeTypeCombo.getSelectedItem())) {
            case "Circle" -> {
                diameterFieldCombo.setSelectedIndex(diameterIndex);
                widthFieldCombo.setSelectedItem("");
                sideSlopeFieldCombo.setSelectedItem("");
                diameterFieldCombo.setEnabled(true);
                widthFieldCombo.setEnabled(false);
                sideSlopeFieldCombo.setEnabled(false);
            }
            // Rectangle uses width only, triangle side slope only and trapezoid both width and
            // side slope; circle, above, uses diameter only.
            case "Rectangle" -> {
                diameterFieldCombo.setSelectedItem("");
                widthFieldCombo.setSelectedIndex(widthIndex);
                sideSlopeFieldCombo.setSelectedItem("");
                diameterFieldCombo.setEnabled(false);
                widthFieldCombo.setEnabled(true);
                sideSlopeFieldCombo.setEnabled(false);
            }
            case "Triangle" -> {
                diameterFieldCombo.setSelectedItem("");
                widthFieldCombo.setSelectedItem("");
                sideSlopeFieldCombo.setSelectedIndex(zIndex);
                diameterFieldCombo.setEnabled(false);
                widthFieldCombo.setEnabled(false);
                sideSlopeFieldCombo.setEnabled(true);
            }
            case "Trapezoid" -> {
                diameterFieldCombo.setSelectedItem("");
                widthFieldCombo.setSelectedIndex(widthIndex);
                sideSlopeFieldCombo.setSelectedIndex(zIndex);
                diameterFieldCombo.setEnabled(false);
                widthFieldCombo.setEnabled(true);
                sideSlopeFieldCombo.setEnabled(true);
            }
            default -> {
                diameterFieldCombo.setSelectedItem("");
                widthFieldCombo.setSelectedItem("");
                sideSlopeFieldCombo.setSelectedItem("");
                diameterFieldCombo.setEnabled(false);
                widthFieldCombo.setEnabled(false);
                sideSlopeFieldCombo.setEnabled(false);
            }
        }
    }

    /**
     * Validates that an input shapefile has been chosen, which is required in order to continue with the
     * Maricopa Muskingum Cunge workflow.
     *
     * @return true if step 2 is complete and the workflow can continue, false otherwise
     */
    private boolean validateShapefileInput() {

        // Checks that a path was entered and that its fields were read, not that the file still
        // exists. fieldNames is set only through the browse button.
        if (shapefilePathField.getText().isEmpty()) {
            // An empty path fails even after a browse, so clearing the text blocks this step.
            JOptionPane.showMessageDialog(this, "Input dataset is required.", "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (fieldNames == null) {
            JOptionPane.showMessageDialog(this, "Select the input dataset with the browse button.", "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Empty hook that enterCurrentStep calls when leaving the shapefile card.
     */
    private void onShapefileStepEntered() {

    }

    /**
     * Installs fieldNames as the model of the left and right Mannings combos and the sixteen
     * station and elevation combos, selecting the exactly matching column or the blank entry. The
     * combos are created by the card builders, so this must run after buildCards; chooseShapefile
     * is its only caller.
     */
    private void populateEightPointDefaults() {

        //
        // Mannings Left
        //

        manningsLeftCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
        // The MANL and MANR positions are kept only in this local variable, unlike X1 to Y8, so
        // applyEndpointCheckState never resets these two combos.
        int index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "MANL"))
                .findFirst()
                .orElse(0);
        manningsLeftCombo.setSelectedIndex(index);

        //
        // Mannings Right
        //

        manningsRightCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
        index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "MANR"))
                .findFirst()
                .orElse(0);
        manningsRightCombo.setSelectedIndex(index);

        //
        // X1
        //

        x1Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        // Each position is stored in its field so that re-checking the endpoint box can restore
        // it. Example: X1 and Y1 at positions 5 and 6 of fieldNames give x1Index 5 and y1Index 6;
        // a missing X8 leaves x8Index at 0.
        x1Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "X1"))
                .findFirst()
                .orElse(0);
        x1Combo.setSelectedIndex(x1Index);

        //
        // Y1
        //

        y1Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y1Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "Y1"))
                .findFirst()
                .orElse(0);
        y1Combo.setSelectedIndex(y1Index);

        //
        // X2
        //

        x2Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x2Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "X2"))
                .findFirst()
                .orElse(0);
        x2Combo.setSelectedIndex(x2Index);

        //
        // Y2
        //

        y2Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y2Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "Y2"))
                .findFirst()
                .orElse(0);
        y2Combo.setSelectedIndex(y2Index);

        //
        // X3
        //

        x3Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x3Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "X3"))
                .findFirst()
                .orElse(0);
        x3Combo.setSelectedIndex(x3Index);

        //
        // Y3
        //

        y3Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y3Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "Y3"))
                .findFirst()
                .orElse(0);
        y3Combo.setSelectedIndex(y3Index);

        //
        // X4
        //

        x4Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x4Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "X4"))
                .findFirst()
                .orElse(0);
        x4Combo.setSelectedIndex(x4Index);

        //
        // Y4
        //

        y4Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y4Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "Y4"))
                .findFirst()
                .orElse(0);
        y4Combo.setSelectedIndex(y4Index);

        //
        // X5
        //

        x5Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x5Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "X5"))
                .findFirst()
                .orElse(0);
        x5Combo.setSelectedIndex(x5Index);

        //
        // Y5
        //

        y5Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y5Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "Y5"))
                .findFirst()
                .orElse(0);
        y5Combo.setSelectedIndex(y5Index);

        //
        // X6
        //

        x6Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x6Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "X6"))
                .findFirst()
                .orElse(0);
        x6Combo.setSelectedIndex(x6Index);

        //
        // Y6
        //

        y6Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y6Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "Y6"))
                .findFirst()
                .orElse(0);
        y6Combo.setSelectedIndex(y6Index);

        //
        // X7
        //

        x7Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x7Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "X7"))
                .findFirst()
                .orElse(0);
        x7Combo.setSelectedIndex(x7Index);

        //
        // Y7
        //

        y7Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y7Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "Y7"))
                .findFirst()
                .orElse(0);
        y7Combo.setSelectedIndex(y7Index);

        //
        // X8
        //

        x8Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x8Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "X8"))
                .findFirst()
                .orElse(0);
        x8Combo.setSelectedIndex(x8Index);

        //
        // Y8
        //

        y8Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y8Index = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "Y8"))
                .findFirst()
                .orElse(0);
        y8Combo.setSelectedIndex(y8Index);
    }

    //
    // Methods for Step 3
    //

    /**
     * Creates step 3 of 6 for the Maricopa Muskingum Cunge workflow. The third step is used for selecting the
     * shapefile fields that hold the values of an 8-Point Cross Section.
     *
     * @return panel containing layout for step 3
     */
    private JPanel createEightPointStep() {

        //
        // 8 Point Step Main Panel
        //

        final JPanel eightPointStepPanel = new JPanel();
        eightPointStepPanel.setLayout(new BoxLayout(eightPointStepPanel, BoxLayout.Y_AXIS));
        eightPointStepPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        //
        // Endpoint Step
        //

        final JPanel step3InnerPanel = createEndpointStep();

        //
        // 8 Point Fields
        //

        final JPanel step3InnerPanel2 = createEightPointFieldsPanel();

        //
        // Filler Panel
        //

        final JPanel fillerPanel = new JPanel();
        // As on the shapefile card, the filler takes the leftover height so the check box and grid
        // stay at the top.
        fillerPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        //
        // Packaging
        //

        eightPointStepPanel.add(step3InnerPanel);
        eightPointStepPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        eightPointStepPanel.add(step3InnerPanel2);
        eightPointStepPanel.add(fillerPanel);
        return eightPointStepPanel;
    }

    private JPanel createEightPointFieldsPanel() {

        //
        // Eight Point Fields Description
        //

        final JLabel eightPointFieldsLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_EightPointFields_L"));
        eightPointFieldsLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        //
        // Mannings Left/Right Field
        //

        final JLabel manningsLRFieldLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_ManningsLRField_L"));
        // The left and right Mannings combos share row 1 and stay enabled whatever the endpoint
        // box shows.
        manningsLeftCombo = new JComboBox<>();
        manningsLeftCombo.setMinimumSize(new Dimension(50, 22));
        manningsLeftCombo.setMaximumSize(new Dimension(150, 22));
        manningsLeftCombo.setPreferredSize(new Dimension(120, 22));

        manningsRightCombo = new JComboBox<>();
        manningsRightCombo.setMinimumSize(new Dimension(50, 22));
        manningsRightCombo.setMaximumSize(new Dimension(150, 22));
        manningsRightCombo.setPreferredSize(new Dimension(120, 22));

        //
        // X1Y1 Field
        //

        x1y1Label = new JLabel(Messages.get("MaricopaMuskCungeWiz_X1Y1Field_L"));
        // Each row pairs an X combo, passed on as a station attribute, with a Y combo, passed on
        // as an elevation attribute, for one of the eight points. All start with empty models
        // until populateEightPointDefaults runs.
        x1Combo = new JComboBox<>();
        x1Combo.setMinimumSize(new Dimension(50, 22));
        x1Combo.setMaximumSize(new Dimension(150, 22));
        x1Combo.setPreferredSize(new Dimension(120, 22));

        y1Combo = new JComboBox<>();
        y1Combo.setMinimumSize(new Dimension(50, 22));
        y1Combo.setMaximumSize(new Dimension(150, 22));
        y1Combo.setPreferredSize(new Dimension(120, 22));

        //
        // X2Y2 Field
        //

        x2y2Label = new JLabel(Messages.get("MaricopaMuskCungeWiz_X2Y2Field_L"));
        x2Combo = new JComboBox<>();
        x2Combo.setMinimumSize(new Dimension(50, 22));
        x2Combo.setMaximumSize(new Dimension(150, 22));
        x2Combo.setPreferredSize(new Dimension(120, 22));

        y2Combo = new JComboBox<>();
        y2Combo.setMinimumSize(new Dimension(50, 22));
        y2Combo.setMaximumSize(new Dimension(150, 22));
        y2Combo.setPreferredSize(new Dimension(120, 22));

        //
        // X3Y3 Field
        //

        x3y3Label = new JLabel(Messages.get("MaricopaMuskCungeWiz_X3Y3Field_L"));
        x3Combo = new JComboBox<>();
        x3Combo.setMinimumSize(new Dimension(50, 22));
        x3Combo.setMaximumSize(new Dimension(150, 22));
        x3Combo.setPreferredSize(new Dimension(120, 22));

        y3Combo = new JComboBox<>();
        y3Combo.setMinimumSize(new Dimension(50, 22));
        y3Combo.setMaximumSize(new Dimension(150, 22));
        y3Combo.setPreferredSize(new Dimension(120, 22));

        //
        // X4Y4 Field
        //

        x4y4Label = new JLabel(Messages.get("MaricopaMuskCungeWiz_X4Y4Field_L"));
        x4Combo = new JComboBox<>();
        x4Combo.setMinimumSize(new Dimension(50, 22));
        x4Combo.setMaximumSize(new Dimension(150, 22));
        x4Combo.setPreferredSize(new Dimension(120, 22));

        y4Combo = new JComboBox<>();
        y4Combo.setMinimumSize(new Dimension(50, 22));
        y4Combo.setMaximumSize(new Dimension(150, 22));
        y4Combo.setPreferredSize(new Dimension(120, 22));

        //
        // X5Y5 Field
        //

        x5y5Label = new JLabel(Messages.get("MaricopaMuskCungeWiz_X5Y5Field_L"));
        x5Combo = new JComboBox<>();
        x5Combo.setMinimumSize(new Dimension(50, 22));
        x5Combo.setMaximumSize(new Dimension(150, 22));
        x5Combo.setPreferredSize(new Dimension(120, 22));

        y5Combo = new JComboBox<>();
        y5Combo.setMinimumSize(new Dimension(50, 22));
        y5Combo.setMaximumSize(new Dimension(150, 22));
        y5Combo.setPreferredSize(new Dimension(120, 22));

        //
        // X6Y6 Field
        //

        x6y6Label = new JLabel(Messages.get("MaricopaMuskCungeWiz_X6Y6Field_L"));
        x6Combo = new JComboBox<>();
        x6Combo.setMinimumSize(new Dimension(50, 22));
        x6Combo.setMaximumSize(new Dimension(150, 22));
        x6Combo.setPreferredSize(new Dimension(120, 22));

        y6Combo = new JComboBox<>();
        y6Combo.setMinimumSize(new Dimension(50, 22));
        y6Combo.setMaximumSize(new Dimension(150, 22));
        y6Combo.setPreferredSize(new Dimension(120, 22));

        //
        // X7Y7 Field
        //

        x7y7Label = new JLabel(Messages.get("MaricopaMuskCungeWiz_X7Y7Field_L"));
        x7Combo = new JComboBox<>();
        x7Combo.setMinimumSize(new Dimension(50, 22));
        x7Combo.setMaximumSize(new Dimension(150, 22));
        x7Combo.setPreferredSize(new Dimension(120, 22));

        y7Combo = new JComboBox<>();
        y7Combo.setMinimumSize(new Dimension(50, 22));
        y7Combo.setMaximumSize(new Dimension(150, 22));
        y7Combo.setPreferredSize(new Dimension(120, 22));

        //
        // X8Y8 Field
        //

        x8y8Label = new JLabel(Messages.get("MaricopaMuskCungeWiz_X8Y8Field_L"));
        x8Combo = new JComboBox<>();
        x8Combo.setMinimumSize(new Dimension(50, 22));
        x8Combo.setMaximumSize(new Dimension(150, 22));
        x8Combo.setPreferredSize(new Dimension(120, 22));

        y8Combo = new JComboBox<>();
        y8Combo.setMinimumSize(new Dimension(50, 22));
        y8Combo.setMaximumSize(new Dimension(150, 22));
        y8Combo.setPreferredSize(new Dimension(120, 22));

        //
        // Fields Panel
        //

        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        // The heading spans all three columns: row label, X combo and Y combo.
        gridBagConstraints.gridwidth = 3;
        panel.add(eightPointFieldsLabel, gridBagConstraints);

        gridBagConstraints.gridwidth = 1;

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(manningsLRFieldLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(manningsLeftCombo, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(manningsRightCombo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(x1y1Label, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(x1Combo, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(y1Combo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(x2y2Label, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(x2Combo, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(y2Combo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(x3y3Label, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(x3Combo, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(y3Combo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(x4y4Label, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(x4Combo, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(y4Combo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(x5y5Label, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(x5Combo, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(y5Combo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(x6y6Label, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(x6Combo, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(y6Combo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(x7y7Label, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(x7Combo, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(y7Combo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(x8y8Label, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(x8Combo, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(y8Combo, gridBagConstraints);

        final JPanel containerPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        containerPanel.add(panel);
        return containerPanel;
    }

    private JPanel createEndpointStep() {

        //
        // Endpoint Check Box
        //

        endpointCheckBox = new JCheckBox(Messages.get("MaricopaMuskCungeWiz_CheckBox1_L"));
        endpointCheckBox.setToolTipText(Messages.get("MaricopaMuskCungeWiz_CheckBox1_TT"));
        // Checked by default, which matches the enabled state the coordinate combos are created
        // with.
        endpointCheckBox.setSelected(true);
        endpointCheckBox.addActionListener(evt -> applyEndpointCheckState(endpointCheckBox));

        //
        // Packaging
        //

        final JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
        checkBoxPanel.add(endpointCheckBox);
        checkBoxPanel.add(Box.createHorizontalGlue());
        return checkBoxPanel;
    }

    /**
     * Checking restores each coordinate combo to its auto-detected column and enables it; clearing
     * sets each to the blank entry and disables it. A column the user picked by hand before
     * clearing is not restored, only the detected index. The card is only reachable after
     * validateShapefileInput has passed, so the models exist.
     */
    private void applyEndpointCheckState(JCheckBox checkBox) {

        if (checkBox.isSelected()) {

            endpointCheckBox.setForeground(foreground);

            x1y1Label.setEnabled(true);
            x1Combo.setSelectedIndex(x1Index);
            x1Combo.setEnabled(true);
            y1Combo.setSelectedIndex(y1Index);
            y1Combo.setEnabled(true);

            x2y2Label.setEnabled(true);
            x2Combo.setSelectedIndex(x2Index);
            x2Combo.setEnabled(true);
            y2Combo.setSelectedIndex(y2Index);
            y2Combo.setEnabled(true);

            x3y3Label.setEnabled(true);
            x3Combo.setSelectedIndex(x3Index);
            x3Combo.setEnabled(true);
            y3Combo.setSelectedIndex(y3Index);
            y3Combo.setEnabled(true);

            x4y4Label.setEnabled(true);
            x4Combo.setSelectedIndex(x4Index);
            x4Combo.setEnabled(true);
            y4Combo.setSelectedIndex(y4Index);
            y4Combo.setEnabled(true);

            x5y5Label.setEnabled(true);
            x5Combo.setSelectedIndex(x5Index);
            x5Combo.setEnabled(true);
            y5Combo.setSelectedIndex(y5Index);
            y5Combo.setEnabled(true);

            x6y6Label.setEnabled(true);
            x6Combo.setSelectedIndex(x6Index);
            x6Combo.setEnabled(true);
            y6Combo.setSelectedIndex(y6Index);
            y6Combo.setEnabled(true);

            x7y7Label.setEnabled(true);
            x7Combo.setSelectedIndex(x7Index);
            x7Combo.setEnabled(true);
            y7Combo.setSelectedIndex(y7Index);
            y7Combo.setEnabled(true);

            x8y8Label.setEnabled(true);
            x8Combo.setSelectedIndex(x8Index);
            x8Combo.setEnabled(true);
            y8Combo.setSelectedIndex(y8Index);
            y8Combo.setEnabled(true);
        } else {

            endpointCheckBox.setForeground(disabledForeground);

            x1y1Label.setEnabled(false);
            x1Combo.setSelectedItem("");
            x1Combo.setEnabled(false);
            y1Combo.setSelectedItem("");
            y1Combo.setEnabled(false);

            x2y2Label.setEnabled(false);
            x2Combo.setSelectedItem("");
            x2Combo.setEnabled(false);
            y2Combo.setSelectedItem("");
            y2Combo.setEnabled(false);

            x3y3Label.setEnabled(false);
            x3Combo.setSelectedItem("");
            x3Combo.setEnabled(false);
            y3Combo.setSelectedItem("");
            y3Combo.setEnabled(false);

            x4y4Label.setEnabled(false);
            x4Combo.setSelectedItem("");
            x4Combo.setEnabled(false);
            y4Combo.setSelectedItem("");
            y4Combo.setEnabled(false);

            x5y5Label.setEnabled(false);
            x5Combo.setSelectedItem("");
            x5Combo.setEnabled(false);
            y5Combo.setSelectedItem("");
            y5Combo.setEnabled(false);

            x6y6Label.setEnabled(false);
            x6Combo.setSelectedItem("");
            x6Combo.setEnabled(false);
            y6Combo.setSelectedItem("");
            y6Combo.setEnabled(false);

            x7y7Label.setEnabled(false);
            x7Combo.setSelectedItem("");
            x7Combo.setEnabled(false);
            y7Combo.setSelectedItem("");
            y7Combo.setEnabled(false);

            x8y8Label.setEnabled(false);
            x8Combo.setSelectedItem("");
            x8Combo.setEnabled(false);
            y8Combo.setSelectedItem("");
            y8Combo.setEnabled(false);
        }
    }

    /**
     * Always passes. With the box cleared, the blank entries reach saveWizardInput, which asks for
     * eight-point tables only when the box is checked.
     */
    private boolean validateEndpointStep() {

        return true;
    }

    /**
     * Empty hook that enterCurrentStep calls when leaving the eight-point card.
     */
    private void onEndpointStepEntered() {

    }

    //
    // Methods for Step 4
    //

    /**
     * Creates step 4 of 6 for the Maricopa Muskingum Cunge workflow. The fourth step is used for defining how
     * the upstream and downstream elevations for each reach in the selected basin layer should be determined.
     *
     * @return panel containing layout for step 4
     */
    private JPanel createProfileStep() {

        //
        // Profile Step Main Panel
        //

        final JPanel profileStepPanel = new JPanel();
        profileStepPanel.setLayout(new BoxLayout(profileStepPanel, BoxLayout.Y_AXIS));
        profileStepPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        //
        // Profile Check Box
        //

        final JPanel profileCheckBoxPanel = createProfileCheckBoxPanel();

        //
        // Profile Fields
        //

        final JPanel profileFieldsPanel = createProfileFieldsPanel();

        //
        // Packaging
        //

        profileStepPanel.add(profileCheckBoxPanel);
        // The larger 20-pixel gap separates the check box from the elevation fields it controls.
        profileStepPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        profileStepPanel.add(profileFieldsPanel);
        return profileStepPanel;
    }

    private JPanel createProfileCheckBoxPanel() {

        //
        // Profile Check Box
        //

        profileCheckBox = new JCheckBox(Messages.get("MaricopaMuskCungeWiz_CheckBox2_L"));
        profileCheckBox.setToolTipText(Messages.get("MaricopaMuskCungeWiz_CheckBox2_TT"));
        // Checked by default: elevations come from stored reach characteristics, and the elevation
        // combos start disabled with no model until the box is toggled.
        profileCheckBox.setSelected(true);
        profileCheckBox.addActionListener(evt -> applyProfileCheckState(profileCheckBox));

        //
        // Packaging
        //

        final JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
        checkBoxPanel.add(profileCheckBox);
        checkBoxPanel.add(Box.createHorizontalGlue());
        return checkBoxPanel;
    }

    /**
     * Rebuilds both elevation combos from fieldNames on every toggle, discarding earlier picks,
     * and defaults them to USGE and DSGE, or to the blank entry when absent. Checked disables the
     * profile controls and blanks them; cleared enables them and leaves the defaults selected. It
     * relies on fieldNames being set, which validateShapefileInput ensures before this card can be
     * reached.
     */
    private void applyProfileCheckState(JCheckBox checkBox) {

        //
        // Reset Fields to Defaults
        //

        upElevFieldCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
        final int upElevIndex = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "USGE"))
                .findFirst()
                .orElse(0);
        upElevFieldCombo.setSelectedIndex(upElevIndex);

        downElevFieldCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
        final int downElevIndex = IntStream.range(0, fieldCount)
                .filter(i -> Objects.equals(fieldNames[i], "DSGE"))
                .findFirst()
                .orElse(0);
        downElevFieldCombo.setSelectedIndex(downElevIndex);

        if (checkBox.isSelected()) {

            //
            // Disable UI
            //

            profileCheckBox.setForeground(foreground);

            profileLabel.setEnabled(false);

            upElevLabel.setEnabled(false);
            upElevFieldCombo.setSelectedItem("");
            upElevFieldCombo.setEnabled(false);

            downElevLabel.setEnabled(false);
            downElevFieldCombo.setSelectedItem("");
            downElevFieldCombo.setEnabled(false);
        } else {

            //
            // Enable UI
            //

            profileCheckBox.setForeground(disabledForeground);

            profileLabel.setEnabled(true);

            upElevLabel.setEnabled(true);
            upElevFieldCombo.setSelectedItem(upElevIndex);
            upElevFieldCombo.setEnabled(true);

            downElevLabel.setEnabled(true);
            downElevFieldCombo.setSelectedItem(downElevIndex);
            downElevFieldCombo.setEnabled(true);
        }
    }

    private JPanel createProfileFieldsPanel() {

        //
        // Profile Description
        //

        profileLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_ProfileFields_L"));
        // Starts disabled to match the profile box, which starts checked.
        profileLabel.setEnabled(false);

        //
        // Upstream Elevation Column
        //

        upElevLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_UpElevField_L"));
        upElevLabel.setEnabled(false);

        upElevFieldCombo = new JComboBox<>();
        upElevFieldCombo.setMinimumSize(new Dimension(50, 22));
        upElevFieldCombo.setMaximumSize(new Dimension(150, 22));
        upElevFieldCombo.setPreferredSize(new Dimension(120, 22));
        upElevFieldCombo.setEnabled(false);

        //
        // Downstream Elevation Column
        //

        downElevLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_DownElevField_L"));
        downElevLabel.setEnabled(false);

        downElevFieldCombo = new JComboBox<>();
        downElevFieldCombo.setMinimumSize(new Dimension(50, 22));
        downElevFieldCombo.setMaximumSize(new Dimension(150, 22));
        downElevFieldCombo.setPreferredSize(new Dimension(120, 22));
        downElevFieldCombo.setEnabled(false);

        //
        // Packaging
        //

        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.gridwidth = 2;
        panel.add(profileLabel, gridBagConstraints);

        gridBagConstraints.gridwidth = 1;

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(upElevLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(upElevFieldCombo, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(downElevLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panel.add(downElevFieldCombo, gridBagConstraints);

        final JPanel containerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        containerPanel.add(panel);
        return containerPanel;
    }

    private boolean validateProfileStep() {

        // Reads the reach statistics stored with the basin file at the located path, on every pass
        // whichever option is chosen; any non-empty result counts as computed.
        final String basinPath = BasinFileLocator.locate(selectedBasin).toString();
        final ReachStatisticsReader reader = ReachStatisticsReader.builder()
                .setPath(basinPath)
                .build();
        boolean isComputed = !reader.read().isEmpty();

        // Using stored characteristics requires them to have been computed beforehand.
        if (profileCheckBox.isSelected() && !isComputed) {
            JOptionPane.showMessageDialog(this,
                    "Reach characteristics have not been computed.",
                    "Error: Missing Field",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Objects.toString maps a null selection to an empty string, so both a combo with no
        // selection and the blank entry fail when shapefile elevations are chosen.
        if (!profileCheckBox.isSelected()
                && (Objects.toString(upElevFieldCombo.getSelectedItem(), "").isEmpty()
                || Objects.toString(downElevFieldCombo.getSelectedItem(), "").isEmpty())) {
            JOptionPane.showMessageDialog(this,
                    "Upstream and downstream elevation fields are required.",
                    "Error: Missing Field",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    //
    // Methods for Step 5
    //

    private void runMuskCungeProcessing() {

        //
        // Check if user elected to compute elevations using the reach characteristics that have been computed
        //

        if (!profileCheckBox.isSelected()) {

            //
            // Map reach names to feature ids of the reach layer
            //

            final String basinPath = BasinFileLocator.locate(selectedBasin).toString();
            final DatasetReader basinReader = DatasetReader.builder()
                    .path(basinPath)
                    .layer("reach2d")
                    .build();
            final String basinCrs = basinReader.getProjection();
            final List<AttributedFeature> reachFeatures = basinReader.getFeatures();
            // Maps each reach name to its feature id. Attribute 0 is read as the Long id and
            // attribute 1 as the name, so the layer's attribute order is relied on; a repeated
            // name keeps the last id seen.
            final Map<String, Long> fidMap = new HashMap<>();

            for (final Attributable reachFeature : reachFeatures) {
                final var attributes = reachFeature.getAttributes();
                final Long ridL = (Long) ((AttributeValue) attributes.get(0)).getValue();
                final String name = ((AttributeValue) attributes.get(1)).getValue().toString();
                fidMap.put(name, ridL);
            }

            //
            // Map elevations using the selected shapefile
            //

            final String shapefilePath = shapefilePathField.getText();
            final DatasetReader shapefileReader = DatasetReader.builder()
                    .path(shapefilePath)
                    .build();
            final String shapefileCrs = shapefileReader.getProjection();
            final List<AttributedFeature> shapefileFeatures = shapefileReader.getFeatures();
            final List<AttributedFeature> featureClones = new ArrayList<>();
            Coordinate[] elevatedCoordinates;
            GeometryFactory geometryFactory;
            List<Coordinate> modifiedCoordinates;

            // One reprojector from the shapefile CRS to the basin CRS serves every feature, so
            // lengths below are measured in basin units.
            Reprojector reprojector = Reprojector.builder()
                    .from(shapefileCrs)
                    .to(basinCrs)
                    .build();

            for (final AttributedFeature shapefileFeature : shapefileFeatures) {

                modifiedCoordinates = new ArrayList<>();
                elevatedCoordinates = shapefileFeature.getGeometry().getCoordinates();

                for (final Coordinate elevatedCoordinate : elevatedCoordinates) {
                    final double x = elevatedCoordinate.getX();
                    final double y = elevatedCoordinate.getY();
                    // Every vertex starts at z 0; only the first and last get real elevations
                    // below, so inner vertices keep z 0.
                    final double z = 0;
                    modifiedCoordinates.add(new Coordinate(x, y, z));
                }

                Object selectedItem = upElevFieldCombo.getSelectedItem();

                // A null selection returns from the whole method, so nothing is written and the
                // worker is not started.
                if (selectedItem == null) {
                    return;
                }

                // The upstream elevation goes on the first vertex and the downstream elevation on
                // the last, following the order in which the shapefile stores the vertices.
                final Double upElev = (Double) shapefileFeature.getAttributeValue(selectedItem.toString());
                modifiedCoordinates.get(0).setZ(upElev);

                selectedItem = downElevFieldCombo.getSelectedItem();

                if (selectedItem == null) {
                    return;
                }

                final Double downElev = (Double) shapefileFeature.getAttributeValue(selectedItem.toString());
                modifiedCoordinates.get(modifiedCoordinates.size() - 1).setZ(downElev);

                geometryFactory = new GeometryFactory();
                elevatedCoordinates = modifiedCoordinates.toArray(new Coordinate[0]);
                // Rebuilt as a LineString from the copied vertices, whatever the original geometry
                // type, then moved into the basin CRS.
                final Geometry elevatedGeometry = geometryFactory.createLineString(elevatedCoordinates);
                final Geometry reprojectedGeometry = reprojector.reproject(elevatedGeometry);

                // The clones keep the shapefile attributes so that the name field can be matched
                // against reach names below.
                featureClones.add(
                        AttributedFeature.builder()
                                .geometry(reprojectedGeometry)
                                .attributes(shapefileFeature.getAttributes())
                                .build()
                                .toFeature()
                );
            }

            //
            // Compute reach characteristics
            //

            final Object selectedItem = nameFieldCombo.getSelectedItem();

            if (selectedItem == null) {
                return;
            }

            final String nameField = selectedItem.toString();
            final List<Reach> reaches = new ArrayList<>();
            final List<AttributedFeature> features = new ArrayList<>();

            // Iterates the basin's reaches, not the shapefile: each reach name is matched to the
            // first clone whose name-field value equals it. Reaches without a match are left out
            // of both the reach store update and the rewritten layer. HashMap iteration gives the
            // output lists no fixed order.
            for (final Map.Entry<String, Long> entry : fidMap.entrySet()) {

                final String ridS = entry.getKey();
                // A match needs the attribute value to be a String equal to the reach name; values
                // of any other type do not match.
                final AttributedFeature feature = featureClones.stream()
                        .filter(candidate -> ridS.equals(candidate.getAttribute(nameField).getValue()))
                        .findFirst()
                        .orElse(null);
                // Linear unit of the basin CRS, so length and relief are tagged in the units that
                // the reprojected coordinates use.
                final Unit projectUnits = Strings.unitOf(basinCrs);

                if (feature == null) {
                    continue;
                }

                final Geometry g = feature.getGeometry();
                // JTS measures length in the x-y plane, so the z values set above do not affect
                // it.
                final double length = g.getLength();
                final ReachLengthAttribute lengthAttribute = ReachLengthAttribute.of(length, projectUnits);

                final Coordinate[] coordinateArray = g.getCoordinates();
                final int numPoints = g.getNumPoints();
                final Coordinate firstCoordinate = coordinateArray[0];
                final Coordinate lastCoordinate = coordinateArray[numPoints - 1];
                // Relief is the absolute elevation difference between the end vertices, and slope
                // is relief over plan length. Example: vertices (0,0), (30,40), (60,40) with
                // elevations 105 upstream and 101 downstream give length 50 + 30 = 80, relief 4
                // and slope 0.05.
                final double relief = Math.abs(lastCoordinate.getZ() - firstCoordinate.getZ());
                final double slope = relief / length;

                // The unit divided by itself gives a dimensionless unit for slope and sinuosity.
                final Unit sinuorsityUnits = projectUnits.divide(projectUnits)
                        .asType(Dimensionless.class);
                final ReachSlope slopeAttribute = ReachSlope.of(slope, sinuorsityUnits);

                final ReachReliefAttribute reliefAttribute = ReachReliefAttribute.of(relief, projectUnits);

                final double diff1 = firstCoordinate.getX() - lastCoordinate.getX();
                final double diff2 = firstCoordinate.getY() - lastCoordinate.getY();
                // The chord is the straight plan distance between the end vertices, and sinuosity
                // is path length over chord. In the example above the chord is sqrt(60² + 40²) ≈
                // 72.11 and sinuosity ≈ 1.109. When both ends coincide in plan the chord is 0, and
                // the double division gives infinity, or NaN if the length is also 0.
                final double chord = Math.sqrt(Math.pow(diff1, 2) + Math.pow(diff2, 2));
                final double sinuosity = length / chord;
                final ReachSinuosity sinuosityAttribute = ReachSinuosity.of(sinuosity, sinuorsityUnits);

                // The fid comes from the reach layer and the name from the reach, so the stored
                // reach lines up with the layer feature written below.
                reaches.add(
                        Reach.builder()
                                .fid(fidMap.get(ridS))
                                .name(ridS)
                                .length(lengthAttribute)
                                .slope(slopeAttribute)
                                .relief(reliefAttribute)
                                .sinuosity(sinuosityAttribute)
                                .units(USCustomary.getInstance())
                                .build());

                // The layer feature carries only fid and name, together with the reprojected
                // geometry whose end vertices hold the elevations.
                final LongAttribute fidAttribute = LongAttribute.of("fid", fidMap.get(ridS));
                final StringAttribute nameAttribute = StringAttribute.of("name", ridS);
                final List attributes = new ArrayList<>();
                attributes.add(fidAttribute);
                attributes.add(nameAttribute);

                final AttributedFeature featureToAdd = AttributedFeature.builder()
                        .geometry(g)
                        .attributes(attributes)
                        .build()
                        .toFeature();
                features.add(featureToAdd);
            }

            //
            // Insert data into model
            //

            BasinModel2 basinModel = selectedBasin.acquireModel();
            try {
                ReachStore reachStore = basinModel.getMorphometry().getReachStore();
                reachStore.addReaches(reaches);
                reachStore.save();
            } finally {
                selectedBasin.release();
            }

            //
            // Insert data into layer
            //

            final DatasetWriter basinWriter = DatasetWriter.builder()
                    .path(basinPath)
                    .layer("reach2d")
                    .build();
            // Writes the matched reaches to the reach2d layer of the basin file in the basin CRS;
            // reaches skipped above are not in this collection.
            final FeatureCollection featureCollection = FeatureCollection.of(features, basinCrs);
            basinWriter.write(featureCollection);

            final MapPanel mapPanel = Hms.hmsFrame().getMapPanel();

            // Skipped when the main frame has no map panel; otherwise the layers are invalidated,
            // then the map is refreshed and repainted.
            if (mapPanel != null) {
                mapPanel.invalidateLayers();
                mapPanel.refreshMap();
                mapPanel.repaint();
            }
        }

        // The worker receives this dialog. execute is called before goNext increments stepIndex
        // and shows the processing card.
        final MuskCungeWizardWorker worker = new MuskCungeWizardWorker(this);
        worker.execute();
    }

    /**
     * Builds the basin inputs from the fields selected in the Maricopa Muskingum Cunge workflow, reporting the
     * progress on the progress bar.
     */
    final void saveWizardInput() {

        // Reads the text of the path field, not the file that the field names were loaded from, so
        // a path edited after browsing is what gets used.
        final String shapefilePath = shapefilePathField.getText();
        // String.valueOf turns a null selection into the text "null", while the blank entry stays
        // an empty string; either is passed on as an attribute name. writeEightPointTables is set
        // only when the endpoint box is checked and the eight-point shape is chosen.
        final Object selectedShapeItem = shapeTypeCombo.getSelectedItem();
        final Object selectedNameItem = nameFieldCombo.getSelectedItem();
        final Object selectedManningsItem = manningsFieldCombo.getSelectedItem();
        final Object selectedDiameterItem = diameterFieldCombo.getSelectedItem();
        final Object selectedWidthElm = widthFieldCombo.getSelectedItem();
        final Object selectedSideSlopeItem = sideSlopeFieldCombo.getSelectedItem();
        final Object selectedManningsLeftItem = manningsLeftCombo.getSelectedItem();
        final Object selectedManningsRightItem = manningsRightCombo.getSelectedItem();
        final Object selectedX1Item = x1Combo.getSelectedItem();
        final Object selectedY1Item = y1Combo.getSelectedItem();
        final Object selectedX2Item = x2Combo.getSelectedItem();
        final Object selectedY2Item = y2Combo.getSelectedItem();
        final Object selectedX3Item = x3Combo.getSelectedItem();
        final Object selectedY3Item = y3Combo.getSelectedItem();
        final Object selectedX4Item = x4Combo.getSelectedItem();
        final Object selectedY4Item = y4Combo.getSelectedItem();
        final Object selectedX5Item = x5Combo.getSelectedItem();
        final Object selectedY5Item = y5Combo.getSelectedItem();
        final Object selectedX6Item = x6Combo.getSelectedItem();
        final Object selectedY6Item = y6Combo.getSelectedItem();
        final Object selectedX7Item = x7Combo.getSelectedItem();
        final Object selectedY7Item = y7Combo.getSelectedItem();
        final Object selectedX8Item = x8Combo.getSelectedItem();
        final Object selectedY8Item = y8Combo.getSelectedItem();

        //
        // Build Basin Inputs
        //

        final ElevationTable elevTable = ElevationTable.builder()
                .basinId(selectedBasinName)
                .tablePath(shapefilePath)
                .shape(String.valueOf(selectedShapeItem))
                .reachId(String.valueOf(selectedNameItem))
                .shape(String.valueOf(selectedShapeItem))
                .manningsNAttribute(String.valueOf(selectedManningsItem))
                .diameterAttribute(String.valueOf(selectedDiameterItem))
                .widthAttribute(String.valueOf(selectedWidthElm))
                .sideSlopeAttribute(String.valueOf(selectedSideSlopeItem))
                .leftManningsNAttribute(String.valueOf(selectedManningsLeftItem))
                .rightManningsNAttribute(String.valueOf(selectedManningsRightItem))
                .writeEightPointTables(endpointCheckBox.isSelected() && eightPointOption.equals(String.valueOf(selectedShapeItem)))
                .station1Attribute(String.valueOf(selectedX1Item))
                .elevation1Attribute(String.valueOf(selectedY1Item))
                .station2Attribute(String.valueOf(selectedX2Item))
                .elevation2Attribute(String.valueOf(selectedY2Item))
                .station3Attribute(String.valueOf(selectedX3Item))
                .elevation3Attribute(String.valueOf(selectedY3Item))
                .station4Attribute(String.valueOf(selectedX4Item))
                .elevation4Attribute(String.valueOf(selectedY4Item))
                .station5Attribute(String.valueOf(selectedX5Item))
                .elevation5Attribute(String.valueOf(selectedY5Item))
                .station6Attribute(String.valueOf(selectedX6Item))
                .elevation6Attribute(String.valueOf(selectedY6Item))
                .station7Attribute(String.valueOf(selectedX7Item))
                .elevation7Attribute(String.valueOf(selectedY7Item))
                .station8Attribute(String.valueOf(selectedX8Item))
                .elevation8Attribute(String.valueOf(selectedY8Item))
                .build();

        // Events are filtered by property name, ignoring case, and skipped unless the new value is
        // an Integer. The bar update is posted with invokeLater, so the listener may fire on any
        // thread. The first event switches the bar from indeterminate to a percentage; a value of
        // 40 shows 40%.
        elevTable.addChangeListener(changeEvent -> {
            if (changeEvent.getPropertyName().equalsIgnoreCase("progress")) {

                if (!(changeEvent.getNewValue() instanceof Integer)) {
                    return;
                }

                final int progressPercentage = (Integer) changeEvent.getNewValue();
                SwingUtilities.invokeLater(() -> {
                    progressBar.setIndeterminate(false);
                    progressBar.setStringPainted(true);
                    progressBar.setValue(progressPercentage);
                    progressBar.setString(progressPercentage + "%");
                });
            }
        });

        // Stored for applyResultsToBasin, which reads basinInputs and so needs this method to have
        // run first. Both methods are package-private, and no method in this class calls either of
        // them.
        basinInputs = elevTable.buildRows();
    }

    /**
     * Fills the reach editors of the selected basin with the computed basin inputs and warns about reaches
     * for which no input was found.
     */
    final void applyResultsToBasin() {

        closeWindow();

        //
        // Build Basin Editor
        //

        final BaseTablePanel basinTablePanel = ElementEditorFrame.createBuilder()
                .basin(selectedBasin)
                .method(RouteMethod.MUSKINGUM_CUNGE)
                .build()
                .getTab(0);
        // Every row of tab 0 in an editor built for this basin with Muskingum Cunge routing is
        // cast to ReachEditor, so that tab must hold only reach rows.
        final List<ReachEditor> reachList = basinTablePanel.getRows().stream()
                .map(ReachEditor.class::cast)
                .toList();

        //
        // Insert Values into Basin Editor
        //

        final List<String> emptyContainers = new ArrayList<>();

        for (final ReachEditor reach : reachList) {

            final String name = reach.getName();
            // Matches on the exact reach name; when several input rows share a name, findAny may
            // return any of them.
            final Optional<DrainageRow> optional = basinInputs.stream()
                    .filter(row -> row.getReachName().equals(name))
                    .findAny();

            if (optional.isPresent()) {
                final DrainageRow row = optional.get();
                reach.setLength(row.getLength());
                reach.setSlope(row.getSlope());
                reach.setManningsN(row.getManningsN());
                reach.setShape(row.getShape());
                reach.setDiameter(row.getDiameter());
                reach.setWidth(row.getWidth());
                reach.setSideSlope(row.getSideSlope());
                reach.setLeftManningsN(row.getLeftManningsN());
                reach.setRightManningsN(row.getRightManningsN());

                // Cross sections are copied whenever the endpoint box is checked, whatever shape
                // was chosen.
                if (endpointCheckBox.isSelected()) {
                    reach.setCrossSection(row.getCrossSection());
                }

                continue;
            }

            // Reaches with no input row keep their current editor values and are collected for a
            // single warning.
            emptyContainers.add(name);
        }

        if (!emptyContainers.isEmpty()) {

            final String message = Messages.get("MaricopaMuskCungeWiz_EmptyContainerTitle");
            final String errorTemplate = Messages.get("MaricopaMuskCungeWiz_EmptyContainerWarning");
            final String emptyElevationContainers = String.join(", ", emptyContainers);
            // The template receives the chosen name field and a comma-joined list of reaches.
            // Example: reaches R1, R2 and R3 with input only for R1 give the list "R2, R3".
            final String errorMessage = String.format(errorTemplate,
                    nameFieldCombo.getSelectedItem(), emptyElevationContainers);

            // Shown over the editor's top-level window rather than over this dialog.
            JOptionPane.showMessageDialog(basinTablePanel.getTopLevelAncestor(), errorMessage, message, JOptionPane.WARNING_MESSAGE);
        }
    }

    private JPanel createProcessingStep() {

        //
        // Processing Step Main Panel
        //

        final JPanel masterPanel = new JPanel(new GridBagLayout());

        //
        // Inner Panel
        //

        final JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));

        //
        // Processing Description
        //

        final JLabel processingLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_Processing_L"));

        final JPanel processingPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        processingPanel.add(processingLabel);
        innerPanel.add(processingPanel);

        //
        // Processing Progress Bar
        //

        progressBar = new JProgressBar(0, 100);
        // The range of 0 to 100 matches the percentages reported to saveWizardInput's listener;
        // the bar stays indeterminate until the first progress event.
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);

        final JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progressPanel.add(progressBar);
        innerPanel.add(progressPanel);

        masterPanel.add(innerPanel);
        return masterPanel;
    }

    /**
     * Always passes. Next is disabled on this card, so within this class goNext reaches this case
     * only through updateRows.
     */
    private boolean validateProcessingStep() {

        return true;
    }

    /**
     * Empty hook that enterCurrentStep calls when leaving the processing card.
     */
    private void onProcessingStepEntered() {

    }

    //
    // Methods for Step 6
    //

    private JPanel createCompleteStep() {

        //
        // Complete Step Main Panel
        //

        final JPanel completePanel = new JPanel(new GridBagLayout());

        //
        // Complete Description
        //

        final JLabel completeLabel = new JLabel(Messages.get("MaricopaMuskCungeWiz_Complete_L"));
        // The grid bag with default constraints centres the single completion label on the card.
        completePanel.add(completeLabel);
        return completePanel;
    }

    //
    // WizardListener Methods
    //

    /**
     * Not used, required for {@code WizardListener} implementation.
     */
    @Override
    public void releaseResources() {

    }

    /**
     * Moves the wizard to the next step.
     *
     * @param list     list of the selected rows
     * @param treeNode selected row
     */
    @Override
    public void updateRows(List<?> list, int treeNode) {

        // Both arguments are ignored: each table notification is treated exactly like pressing
        // Next, validation included, whichever card is showing.
        goNext();
    }
}

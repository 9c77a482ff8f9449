package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.geometry.MeshModel;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpacedGridLayout;
import hms.gui.dsspath.ValueField;
import hms.map.MapPanel;
import hms.model.basin.BasinModel3;
import hms.model.data.DataFormats;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 *  Wizard which prompts user for inputs to create a new 2D Mesh
*/
public class CreateTwoDMeshWizard extends BaseDialog implements ActionListener {

  /** Basin model the mesh is created for */
  protected BasinModel3 basin;

  /** Container for CardLayout */
  protected Container cardContainer;

  /** Layout of card-flipping series of panels */
  protected CardLayout cardLayout;

  /** Index of the currently shown wizard panel */
  protected int step;

  /** unit system being used, English or Metric */
  protected int unitSystem;

  /** View for spatialPanel */
  protected JPanel spatialPanel;

  /** Information for spatialPanel */
  protected JTextArea spatialInfo;

  /** continue message for spatialPanel */
  protected JTextArea spatialContinue;

  /** Prompts for mesh's xSpacing */
  protected FormLabel xSpacingLabel;

  /**  Input field for mesh's xSpacing */
  protected ValueField xSpacingField;

  /** Prompts for mesh's ySpacing */
  protected FormLabel ySpacingLabel;

  /**  Input field for mesh's ySpacing */
  protected ValueField ySpacingField;

  /** Prompts for mesh's xOffset */
  protected FormLabel xOffsetLabel;

  /**  Input field for mesh's xOffset */
  protected ValueField xOffsetField;

  /** Prompts for mesh's yOffset */
  protected FormLabel yOffsetLabel;

  /**  Input field for mesh's yOffset */
  protected ValueField yOffsetField;

  /** View for tablesPanel */
  protected JPanel tablesPanel;

  /** Information for tablesPanel */
  protected JTextArea tablesInfo;

  /** continue message for tablesPanel */
  protected JTextArea tablesContinue;

  /**  Prompts for mesh's defaultManningsN */
  protected FormLabel defaultManningsNLabel;

  /** Input field for mesh's defaultManningsN */
  protected ValueField defaultManningsNField;

  /** Prompts for CellVolumeFilterTolerance */
  protected FormLabel cellVolumeFilterToleranceLabel;

  /** Input field for CellVolumeFilterTolerance */
  protected ValueField cellVolumeFilterToleranceField;

  /**  Prompts for mesh's CellMinimumSurfaceAreaFraction */
  protected FormLabel cellMinimumSurfaceAreaFractionLabel;

  /** Input field for CellMinimumSurfaceAreaFraction */
  protected ValueField cellMinimumSurfaceAreaFractionField;

  /** Prompts for mesh's FaceProfileFilterTolerance */
  protected FormLabel faceProfileFilterToleranceLabel;

  /** Input field for FaceProfileFilterTolerance */
  protected ValueField faceProfileFilterToleranceField;

  /**  Prompts for mesh's FaceAreaElevFilterTolerance */
  protected FormLabel faceAreaElevFilterToleranceLabel;

  /** Input field for FaceAreaElevFilterTolerance */
  protected ValueField faceAreaElevFilterToleranceField;

  /** Prompts for mesh's FaceConveyanceToleranceRatio */
  protected FormLabel faceConveyanceToleranceRatioLabel;

  /** Input field for FaceConveyanceToleranceRatio */
  protected ValueField faceConveyanceToleranceRatioField;

  /**  Prompts for mesh's FaceLaminarDepth */
  protected FormLabel faceLaminarDepthLabel;

  /** Input field for FaceLaminarDepth */
  protected ValueField faceLaminarDepthField;

  /** Selection button */
  protected JButton backButton;

  /** Selection button */
  protected JButton nextButton;

  /** Selection button */
  protected JButton cancelButton;

  /**
   * Appended to length-unit labels when the basin model's unit system is 1; leading and trailing
   * spaces keep the unit apart from the label text and from the field.
   */
  static String feetSuffix = " (ft) ";

  /**
   * Appended to length-unit labels when the basin model's unit system is 2; any other unit system
   * value leaves the label with no suffix at all.
   */
  static String metricSuffix = " (m) ";

  /**
   Insets for field textboxes in left-aligned pane;
   0 top, 5 left, 0 bottom, 5 right.
   */
  private static final Insets fieldInsets = new Insets(0, 5, 0, 5);

  /**
   Insets for field labels in left-aligned pane;
   0 top, 5 left, 0 bottom, 0 right.
   */
  private static final Insets labelInsets = new Insets(0, 5, 0, 0);

  /**
   * Create a new mesh wizard window
   *
   * @param parent   the parent frame
   * @param basin BasinModel3 the mesh is created for
   */
  public CreateTwoDMeshWizard(Frame parent, BasinModel3 basin) {
    // The parent frame owns the dialog, so it stays tied to that frame's window.
    super(parent);

    // This is a window
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // The unit system is read once here, so label suffixes reflect the model's setting when the
    // wizard was created, not any later change.
    this.basin = basin;
    // basin must not be null; acquireModel is called on it before any component exists.
    unitSystem = basin.acquireModel().getUnitSystem();
  }

  /**
   * Create a new mesh wizard window
   *
   * @param parent   the parent dialog
   * @param basin BasinModel3 the mesh is created for
   */
  public CreateTwoDMeshWizard(Dialog parent, BasinModel3 basin) {
    // Same as the frame constructor, with a dialog as owner.
    super(parent);

    // This is a window
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    this.basin = basin;
    unitSystem = basin.acquireModel().getUnitSystem();
  }

  /**
   * Create a new mesh wizard window
   *
   * @param basin BasinModel3 the mesh is created for
   */
  public CreateTwoDMeshWizard(BasinModel3 basin) {

    // This is a window
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // No owner is passed to the superclass in this constructor.
    this.basin = basin;
    unitSystem = basin.acquireModel().getUnitSystem();
  }

  /**
   * Removes this window from the application dialog manager.
   */
  @Override
  public void releaseResources() {
    // remove window from application dialog manager.
    Hms.hmsDialogManager().twoDMeshWizardClosed();
  }

  /**
   * Initialize all the components of this form for the view to display
   * @see BaseDialog
   * @see ActionListener
   */
  public void initComponents() {

    // All building and showing runs later on the event dispatch thread, so the components are null
    // until that task has run; code calling this from off that thread returns before anything
    // exists.
    SwingUtilities.invokeLater(() -> {

            // Prepared before the title and content are set so those land on the prepared window.
            positionDialog();

            //      Tag the window.
            setTitle(Messages.getString("CreateTwoDMeshWizNameTitle"));


            // Container for CardLayout
            cardContainer = new Container();

            // Layout of card-flipping series of panels
            cardLayout = new CardLayout();

            // put flipping panel into a layout box
            cardContainer.setLayout(cardLayout);

            // View for spatialPanel
            spatialPanel = new JPanel();

            // Layout it.
            spatialPanel.setLayout(new BorderLayout());

            // empty border for this outermost panel
            spatialPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Information for spatialPanel
            // Heading for the dialog
            spatialInfo = new JTextArea(Messages.getString("CreateTwoDMeshWiz_SpatialProperties_Info"));
            // The text areas act as read-only wrapped labels: not editable, label colors, dialog
            // background.
            spatialInfo.setEditable(false);
            spatialInfo.setFont(getFont());

            // The dialog heading will look like a label...
            spatialInfo.setForeground((new JLabel()).getForeground());

            // ...but will be a text area for wrapping.
            spatialInfo.setBackground(this.getBackground());
            // Word wrap keeps long localized messages inside the panel width instead of forcing
            // the dialog wider.
            spatialInfo.setLineWrap(true);
            spatialInfo.setWrapStyleWord(true);

            // Prompts for mesh's xSpacing
            String xSpacingLabelTextBuilder = Messages.getString("CreateTwoDMeshWiz_SpatialProperties_xSpacing_Label");

            // English units
            if (unitSystem == 1) {
              // Unit suffix for English units; a unit system other than 1 or 2 gets no suffix.
              xSpacingLabelTextBuilder = xSpacingLabelTextBuilder.concat(feetSuffix);
            }
            // metric units
            if (unitSystem == 2) {
              xSpacingLabelTextBuilder = xSpacingLabelTextBuilder.concat(metricSuffix);
            }

            // The second argument differs per label (true for the spacings, Manning's n and
            // conveyance ratio, false for the others); its meaning lies in FormLabel.
            xSpacingLabel = new FormLabel(xSpacingLabelTextBuilder, true);
            xSpacingLabel.setFont(getFont());
            xSpacingLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_SpatialProperties_xSpacing_ToolTip"));

            //  Input field for mesh's xSpacing
            xSpacingField = new ValueField("", DataFormats.DateTextFilter.getFormat());

            // Prompts for mesh's ySpacing
            String ySpacingLabelTextBuilder = Messages.getString("CreateTwoDMeshWiz_SpatialProperties_ySpacing_Label");

            // English units
            if (unitSystem == 1) {
              ySpacingLabelTextBuilder = ySpacingLabelTextBuilder.concat(feetSuffix);
            }
            // metric units
            if (unitSystem == 2) {
              ySpacingLabelTextBuilder = ySpacingLabelTextBuilder.concat(metricSuffix);
            }

            ySpacingLabel = new FormLabel(ySpacingLabelTextBuilder, true);
            ySpacingLabel.setFont(getFont());
            ySpacingLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_SpatialProperties_ySpacing_ToolTip"));

            //  Input field for mesh's ySpacing
            ySpacingField = new ValueField("", DataFormats.DateTextFilter.getFormat());

            // Prompts for mesh's xOffset
            String xOffsetLabelTextBuilder = Messages.getString("CreateTwoDMeshWiz_SpatialProperties_xOffset_Label");

            // English units
            if (unitSystem == 1) {
              xOffsetLabelTextBuilder = xOffsetLabelTextBuilder.concat(feetSuffix);
            }
            // metric units
            if (unitSystem == 2) {
              xOffsetLabelTextBuilder = xOffsetLabelTextBuilder.concat(metricSuffix);
            }

            // Offsets pass false to FormLabel, unlike the spacings.
            xOffsetLabel = new FormLabel(xOffsetLabelTextBuilder, false);
            xOffsetLabel.setFont(getFont());
            xOffsetLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_SpatialProperties_xOffset_ToolTip"));

            //  Input field for mesh's xOffset
            xOffsetField = new ValueField("", DataFormats.DateTextFilter.getFormat());

            // Prompts for mesh's yOffset
            String yOffsetLabelTextBuilder = Messages.getString("CreateTwoDMeshWiz_SpatialProperties_yOffset_Label");

            // English units
            if (unitSystem == 1) {
              yOffsetLabelTextBuilder = yOffsetLabelTextBuilder.concat(feetSuffix);
            }
            // metric units
            if (unitSystem == 2) {
              yOffsetLabelTextBuilder = yOffsetLabelTextBuilder.concat(metricSuffix);
            }

            yOffsetLabel = new FormLabel(yOffsetLabelTextBuilder, false);
            yOffsetLabel.setFont(getFont());
            yOffsetLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_SpatialProperties_yOffset_ToolTip"));

            //  Input field for mesh's yOffset
            yOffsetField = new ValueField("", DataFormats.DateTextFilter.getFormat());

            // Grid of key-value pairs (grid label in column 0, editing field in column 1)
            JPanel panel = new JPanel();
            // One GridBagConstraints object is reused for every cell, so each row must reset every
            // field it relies on or it inherits the previous cell's values.
            panel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            // Wider right border than left leaves room on the right of the fields.
            panel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 25));

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            // Rows go up by two (0, 2, 4, 6); the odd rows are left empty, which GridBagLayout
            // gives zero height, so gaps come only from insets.
            gbc.gridy = 0;
            // The label column takes no extra width; all spare horizontal space goes to the field
            // column with weight 1.
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(xSpacingLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(xSpacingField, gbc);

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            // Row 2, the next even row, for y spacing.
            gbc.gridy = 2;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(ySpacingLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(ySpacingField, gbc);

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            gbc.gridy = 4;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(xOffsetLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(xOffsetField, gbc);

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            gbc.gridy = 6;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(yOffsetLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(yOffsetField, gbc);

            // Keep the input grid at the top, stacked vertically.
            JPanel layoutPanel = new JPanel();
            // Putting the grid in NORTH of a BorderLayout keeps its rows at preferred height
            // instead of stretching them over the card.
            layoutPanel.setLayout(new BorderLayout());
            layoutPanel.add(panel, BorderLayout.NORTH);
            JPanel viewPort = new JPanel();
            viewPort.setLayout(new BoxLayout(viewPort, BoxLayout.Y_AXIS));
            viewPort.setAlignmentX(Component.LEFT_ALIGNMENT);
            viewPort.add(layoutPanel);

            // continue message for spatialPanel
            spatialContinue = new JTextArea(Messages.getString("CreateTwoDMeshWiz_SpatialProperties_Continue"));
            spatialContinue.setEditable(false);
            spatialContinue.setFont(getFont());

            // The dialog heading will look like a label...
            spatialContinue.setForeground((new JLabel()).getForeground());

            // ...but will be a text area for wrapping.
            spatialContinue.setBackground(this.getBackground());
            spatialContinue.setLineWrap(true);
            spatialContinue.setWrapStyleWord(true);

            // Inputs at the top and the continue message at the bottom; spatialInfo is never added
            // to any panel, so its text does not show.
            spatialPanel.add(viewPort, BorderLayout.NORTH);

            // continue message for spatialPanel
            spatialPanel.add(spatialContinue, BorderLayout.SOUTH);

            // put flipping panel into a layout box
            cardContainer.add("SpatialProperties", spatialPanel);

            // View for tablesPanel
            tablesPanel = new JPanel();

            // Layout it.
            tablesPanel.setLayout(new BorderLayout());

            // empty border for this outermost panel
            tablesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Information for tablesPanel
            // Heading for the dialog
            tablesInfo = new JTextArea(Messages.getString("CreateTwoDMeshWiz_PropertyTables_Info"));
            // Same label-like text area setup as the spatial panel heading.
            tablesInfo.setEditable(false);
            tablesInfo.setFont(getFont());

            // The dialog heading will look like a label...
            tablesInfo.setForeground((new JLabel()).getForeground());

            // ...but will be a text area for wrapping.
            tablesInfo.setBackground(this.getBackground());
            tablesInfo.setLineWrap(true);
            tablesInfo.setWrapStyleWord(true);

            // Prompts for mesh's defaultManningsN
            defaultManningsNLabel = new FormLabel(Messages.getString("CreateTwoDMeshWiz_PropertyTables_defaultManningsN_Label"), true);
            defaultManningsNLabel.setFont(getFont());
            defaultManningsNLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_PropertyTables_defaultManningsN_ToolTip"));

            //  Input field for mesh's defaultManningsN
            defaultManningsNField = new ValueField("0.06", DataFormats.DateTextFilter.getFormat());

            // Prompts for CellVolumeFilterTolerance
            String cellVolumeFilterToleranceLabelTextBuilder = Messages.getString("CreateTwoDMeshWiz_PropertyTables_cellVolumeFilterTolerance_Label");

            // English units
            if (unitSystem == 1) {
              // Only length-like tolerances get a unit suffix; the area fraction and conveyance
              // ratio stay unitless.
              cellVolumeFilterToleranceLabelTextBuilder = cellVolumeFilterToleranceLabelTextBuilder.concat(feetSuffix);
            }
            // metric units
            if (unitSystem == 2) {
              cellVolumeFilterToleranceLabelTextBuilder = cellVolumeFilterToleranceLabelTextBuilder.concat(metricSuffix);
            }

            cellVolumeFilterToleranceLabel = new FormLabel(cellVolumeFilterToleranceLabelTextBuilder, false);
            cellVolumeFilterToleranceLabel.setFont(getFont());
            cellVolumeFilterToleranceLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_PropertyTables_cellVolumeFilterTolerance_ToolTip"));

            // Input field for CellVolumeFilterTolerance
            cellVolumeFilterToleranceField = new ValueField("0.01", DataFormats.DateTextFilter.getFormat());

            //  Prompts for mesh's CellMinimumSurfaceAreaFraction
            cellMinimumSurfaceAreaFractionLabel = new FormLabel(Messages.getString("CreateTwoDMeshWiz_PropertyTables_cellMinimumSurfaceAreaFraction_Label"), false);
            cellMinimumSurfaceAreaFractionLabel.setFont(getFont());
            cellMinimumSurfaceAreaFractionLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_PropertyTables_cellMinimumSurfaceAreaFraction_ToolTip"));

            // Input field for CellMinimumSurfaceAreaFraction
            cellMinimumSurfaceAreaFractionField = new ValueField("0.01", DataFormats.DateTextFilter.getFormat());

            // Prompts for mesh's FaceProfileFilterTolerance
            String faceProfileFilterToleranceLabelTextBuilder = Messages.getString("CreateTwoDMeshWiz_PropertyTables_faceProfileFilterTolerance_Label");

            // English units
            if (unitSystem == 1) {
              faceProfileFilterToleranceLabelTextBuilder = faceProfileFilterToleranceLabelTextBuilder.concat(feetSuffix);
            }
            // metric units
            if (unitSystem == 2) {
              faceProfileFilterToleranceLabelTextBuilder = faceProfileFilterToleranceLabelTextBuilder.concat(metricSuffix);
            }

            faceProfileFilterToleranceLabel = new FormLabel(faceProfileFilterToleranceLabelTextBuilder, false);
            faceProfileFilterToleranceLabel.setFont(getFont());
            faceProfileFilterToleranceLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_PropertyTables_faceProfileFilterTolerance_ToolTip"));

            // Input field for FaceProfileFilterTolerance
            faceProfileFilterToleranceField = new ValueField("0.01", DataFormats.DateTextFilter.getFormat());

            // Prompts for mesh's FaceAreaElevFilterTolerance
            String faceAreaElevFilterToleranceLabelTextBuilder = Messages.getString("CreateTwoDMeshWiz_PropertyTables_faceAreaElevFilterTolerance_Label");

            // English units
            if (unitSystem == 1) {
              faceAreaElevFilterToleranceLabelTextBuilder = faceAreaElevFilterToleranceLabelTextBuilder.concat(feetSuffix);
            }
            // metric units
            if (unitSystem == 2) {
              faceAreaElevFilterToleranceLabelTextBuilder = faceAreaElevFilterToleranceLabelTextBuilder.concat(metricSuffix);
            }

            faceAreaElevFilterToleranceLabel = new FormLabel(faceAreaElevFilterToleranceLabelTextBuilder, false);
            faceAreaElevFilterToleranceLabel.setFont(getFont());
            faceAreaElevFilterToleranceLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_PropertyTables_faceAreaElevFilterTolerance_ToolTip"));

            //  Input field for FaceAreaElevFilterTolerance
            faceAreaElevFilterToleranceField = new ValueField("0.01", DataFormats.DateTextFilter.getFormat());

            //  Prompts for mesh's FaceConveyanceToleranceRatio
            faceConveyanceToleranceRatioLabel = new FormLabel(Messages.getString("CreateTwoDMeshWiz_PropertyTables_faceConveyanceToleranceRatio_Label"), true);
            faceConveyanceToleranceRatioLabel.setFont(getFont());
            faceConveyanceToleranceRatioLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_PropertyTables_faceConveyanceToleranceRatio_ToolTip"));

            // Input field for FaceConveyanceToleranceRatio
            faceConveyanceToleranceRatioField = new ValueField("0.02", DataFormats.DateTextFilter.getFormat());

            // Prompts for mesh's FaceLaminarDepth
            String faceLaminarDepthLabelTextBuilder = Messages.getString("CreateTwoDMeshWiz_PropertyTables_faceLaminarDepth_Label");

            // English units
            if (unitSystem == 1) {
              faceLaminarDepthLabelTextBuilder = faceLaminarDepthLabelTextBuilder.concat(feetSuffix);
            }
            // metric units
            if (unitSystem == 2) {
              faceLaminarDepthLabelTextBuilder = faceLaminarDepthLabelTextBuilder.concat(metricSuffix);
            }

            faceLaminarDepthLabel = new FormLabel(faceLaminarDepthLabelTextBuilder, false);
            faceLaminarDepthLabel.setFont(getFont());
            faceLaminarDepthLabel.setToolTipText(Messages.getString("CreateTwoDMeshWiz_PropertyTables_faceLaminarDepth_ToolTip"));

            // Input field for FaceLaminarDepth
            faceLaminarDepthField = new ValueField("0.2", DataFormats.DateTextFilter.getFormat());

            // Grid of key-value pairs (grid label in column 0, editing field in column 1)
            panel = new JPanel();
            // The panel, constraints, layoutPanel and viewPort variables are reused for the second
            // card; the first card already holds references to the earlier objects.
            panel.setLayout(new GridBagLayout());
            gbc = new GridBagConstraints();
            panel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 25));

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            // Rows 0 to 12, even numbers only, one per property.
            gbc.gridy = 0;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(defaultManningsNLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(defaultManningsNField, gbc);

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(cellVolumeFilterToleranceLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(cellVolumeFilterToleranceField, gbc);

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            gbc.gridy = 4;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(cellMinimumSurfaceAreaFractionLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(cellMinimumSurfaceAreaFractionField, gbc);

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            gbc.gridy = 6;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(faceProfileFilterToleranceLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(faceProfileFilterToleranceField, gbc);

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            gbc.gridy = 8;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(faceAreaElevFilterToleranceLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(faceAreaElevFilterToleranceField, gbc);

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            gbc.gridy = 10;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(faceConveyanceToleranceRatioLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(faceConveyanceToleranceRatioField, gbc);

            // With the GridBaglayout we set the constraints (gbc). This makes
            // it very easy to position the individual elements.
            gbc.gridx = 0;
            gbc.gridy = 12;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = labelInsets;
            panel.add(faceLaminarDepthLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fieldInsets;
            panel.add(faceLaminarDepthField, gbc);

            // Keep the input grid at the top, stacked vertically.
            layoutPanel = new JPanel();
            layoutPanel.setLayout(new BorderLayout());
            layoutPanel.add(panel, BorderLayout.NORTH);
            viewPort = new JPanel();
            viewPort.setLayout(new BoxLayout(viewPort, BoxLayout.Y_AXIS));
            viewPort.setAlignmentX(Component.LEFT_ALIGNMENT);
            viewPort.add(layoutPanel);

            // continue message for tablesPanel
            tablesContinue = new JTextArea(Messages.getString("CreateTwoDMeshWiz_PropertyTables_Continue"));
            tablesContinue.setEditable(false);
            tablesContinue.setFont(getFont());

            // The dialog heading will look like a label...
            tablesContinue.setForeground((new JLabel()).getForeground());

            // ...but will be a text area for wrapping.
            tablesContinue.setBackground(this.getBackground());
            tablesContinue.setLineWrap(true);
            tablesContinue.setWrapStyleWord(true);

            // tablesInfo is never added to any panel either.
            tablesPanel.add(viewPort, BorderLayout.NORTH);

            // continue message for tablesPanel
            tablesPanel.add(tablesContinue, BorderLayout.SOUTH);

            // Every field referenced by setFieldsVisible has been created by this point, so
            // calling it here cannot hit a null field.
            setFieldsVisible();

            // put flipping panel into a layout box
            cardContainer.add("PropertyTables",tablesPanel);

            setFieldsVisible();

            // panel holding the wizard's navigation buttons
            JPanel buttonPanel = new JPanel();

        // The zero right border puts the buttons flush with the right edge.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));
        // One row of three cells for Back, Next and Cancel.
        buttonPanel.setLayout(new SpacedGridLayout(new Dimension(3, 1), 4, 2));

            //******************** Back button
            backButton = new JButton(Messages.getString("CreateTwoDMeshWiz_Back"));
            backButton.setFont(getFont());
            backButton.setToolTipText(Messages.getString("CreateTwoDMeshWiz_BackTT"));
            // The buttons use their own lambdas; this class's actionPerformed is not registered
            // here.
            backButton.addActionListener(event -> back());
            // Back starts disabled because the wizard opens on the first card.
            backButton.setEnabled(false);

            //******************** Next button
            nextButton = new JButton(Messages.getString("CreateTwoDMeshWiz_Next"));
            nextButton.setFont(getFont());
            nextButton.setToolTipText(Messages.getString("CreateTwoDMeshWiz_NextTT"));
            nextButton.addActionListener(event -> next());

            // Cancel button lets user withdraw from this wizard
            cancelButton = new JButton(Messages.getString("CreateTwoDMeshWiz_Cancel"));
            cancelButton.setFont(getFont());
            cancelButton.setToolTipText(Messages.getString("CreateTwoDMeshWiz_CancelTT"));
            cancelButton.addActionListener(event -> closeWindow());

            // step must match the card CardLayout shows first, which is card 0.
            step = 0;

            //******************** Add buttons to the buttonPanel
            buttonPanel.add(backButton, new Rectangle(0, 0, 1, 1));
            buttonPanel.add(nextButton, new Rectangle(1, 0, 1, 1));
            buttonPanel.add(cancelButton, new Rectangle(2, 0, 1, 1));

            JPanel full_panel = new JPanel();
            // Grid of 3 by 6 cells: the cards span the top five rows, the buttons the last.
            full_panel.setLayout(new SpacedGridLayout(new Dimension(3, 6), 2, 4));
            full_panel.add(cardContainer, new Rectangle(0, 0, 3, 5));
            full_panel.add(buttonPanel, new Rectangle(0, 5, 3, 1));

            // The window becomes visible only after all content has been added.
            getContentPane().add(full_panel);

            // Show this window
            this.setVisible(true);
          }
    );
  }

  /**
   * Sets every label, field and info area visible. Must run only after initComponents has created
   * them, or it throws NullPointerException.
   */
  protected void setFieldsVisible() {
    // Information for spatialPanel
    spatialInfo.setVisible(true);

    // Prompts for mesh's xSpacing
    xSpacingLabel.setVisible(true);

    //  Input field for mesh's xSpacing
    xSpacingField.setVisible(true);

    // Prompts for mesh's ySpacing
    ySpacingLabel.setVisible(true);

    //  Input field for mesh's ySpacing
    ySpacingField.setVisible(true);

    // Prompts for mesh's xOffset
    xOffsetLabel.setVisible(true);

    //  Input field for mesh's xOffset
    xOffsetField.setVisible(true);

    // Prompts for mesh's yOffset
    yOffsetLabel.setVisible(true);

    //  Input field for mesh's yOffset
    yOffsetField.setVisible(true);


    // Information for tablesPanel
    tablesInfo.setVisible(true);
    // continue message for tablesPanel
    tablesContinue.setVisible(true);

    //  Prompts for mesh's defaultManningsN
    defaultManningsNLabel.setVisible(true);

    // Input field for mesh's defaultManningsN
    defaultManningsNField.setVisible(true);

    // Prompts for CellVolumeFilterTolerance
    cellVolumeFilterToleranceLabel.setVisible(true);

    // Input field for CellVolumeFilterTolerance
    cellVolumeFilterToleranceField.setVisible(true);

    //  Prompts for mesh's CellMinimumSurfaceAreaFraction
    cellMinimumSurfaceAreaFractionLabel.setVisible(true);

    //Input field for CellMinimumSurfaceAreaFraction
    cellMinimumSurfaceAreaFractionField.setVisible(true);

    // Prompts for mesh's FaceProfileFilterTolerance
    faceProfileFilterToleranceLabel.setVisible(true);

    // Input field for FaceProfileFilterTolerance
    faceProfileFilterToleranceField.setVisible(true);

    //  Prompts for mesh's FaceAreaElevFilterTolerance
    faceAreaElevFilterToleranceLabel.setVisible(true);

    // Input field for FaceAreaElevFilterTolerance
    faceAreaElevFilterToleranceField.setVisible(true);

    //  Prompts for mesh's FaceConveyanceToleranceRatio
    faceConveyanceToleranceRatioLabel.setVisible(true);

    // Input field for FaceConveyanceToleranceRatio
    faceConveyanceToleranceRatioField.setVisible(true);

    //  Prompts for mesh's FaceLaminarDepth
    faceLaminarDepthLabel.setVisible(true);

    // Input field for FaceLaminarDepth
    faceLaminarDepthField.setVisible(true);
  }

  /**
   * Enables the next button on any action event.
   * @param event the action event
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    // Only fires if this dialog is registered as a listener somewhere; the wizard buttons do not
    // use this method.
    nextButton.setEnabled(true);
  }

  /**
   * Move to the previous panel in response to the back button.
   */
  private void back() {

    // back is only reachable while Back is enabled, which keeps step at or above 1 before this
    // decrement.
    step--;

    // Back is disabled on the first card so step cannot go below 0.
    if (step == 0) {
      backButton.setEnabled(false);

      // Refresh the title for this popup window to remind the
      // user what they are editing.
      this.setTitle(Messages.getString("CreateTwoDMeshWizNameTitle"));
    }
    // SPECIAL CODE FOR BUTTON
    nextButton.setText(Messages.getString("CreateTwoDMeshWiz_Next"));
    // Leaving the last card turns Finish back into Next.
    nextButton.setToolTipText(Messages.getString("CreateTwoDMeshWiz_NextTT"));
    // Card flip and step change must stay paired, or step and the shown card drift apart.
    cardLayout.previous(cardContainer);
  }

  /**
   * Move to the next panel in response to the next / "Finish" button.
   */
  private void next() {

    // Moving from the first panel to the last one?
    if (step == 0) {

      // SPECIAL CODE FOR BUTTON
      nextButton.setText(Messages.getString("CreateTwoDMeshWiz_Finish"));
      // Next is relabeled Finish on reaching the second, final card.
      nextButton.setToolTipText(Messages.getString("CreateTwoDMeshWiz_FinishTT"));


      // Finishing from the last panel?
    }
    else if (step == 1) {

      // readInputs dismisses the dialog, but the step, button and card updates below still run
      // afterward.
      readInputs();
    }

    // Step advances on every next, including Finish.
    step++;

    // Back stays enabled after leaving the first card.
    backButton.setEnabled(true);

    // With only two cards, CardLayout.next wraps from the last card back to the first.
    cardLayout.next(cardContainer);
  }

  /**
   * Reads all inputs, closes the wizard and refreshes the map.
   */
  private void readInputs() {

    // The mesh model is created with a null argument and an area name of null.
    MeshModel meshModel = (new MeshModel(null));

    meshModel.setAreaName(null);

    // Input field for mesh's xSpacing
    String xSpacingInput = xSpacingField.getInputText();
    // Empty and null input are treated the same.
    if (xSpacingInput != null && xSpacingInput.length() > 0) {
    }

    // Input field for mesh's ySpacing
    String ySpacingInput = ySpacingField.getInputText();
    if (ySpacingInput != null && ySpacingInput.length() > 0) {
    }

    // Input field for mesh's xOffset
    xOffsetField.getInputText();

    //  Input field for mesh's yOffset;
    yOffsetField.getInputText();

    // Input field for mesh's defaultManningsN
    defaultManningsNField.getInputText();

    // Input field for mesh's CellVolumeFilterTolerance
    cellVolumeFilterToleranceField.getInputText();

    // Input field for mesh's CellMinimumSurfaceAreaFraction
    cellMinimumSurfaceAreaFractionField.getInputText();

    // Input field for mesh's FaceProfileFilterTolerance
    faceProfileFilterToleranceField.getInputText();

    // Input field for mesh's FaceAreaElevFilterTolerance
    faceAreaElevFilterToleranceField.getInputText();

    // Input field for mesh's FaceConveyanceToleranceRatio
    faceConveyanceToleranceRatioField.getInputText();

    // Input field for mesh's faceLaminarDepth
    faceLaminarDepthField.getInputText();

    // dispose of this dialog
    closeWindow();

    // Re-paint the basinmap in its current display mode
    MapPanel mapPanel = Hms.hmsFrame().getMapPanel();

    // The map may be absent; if so the refresh is skipped, but the dialog is already dismissed.
    if (mapPanel != null) {
      // Layers first, then view, then repaint, so the repaint shows updated content.
      mapPanel.invalidateLayers();
      mapPanel.refreshMap();
      mapPanel.repaint();
    }

  }
}

/*
 * Builds and runs the Swing editor panel for one subbasin element: its area, latitude and
 * longitude, discretization, and the canopy, snow, surface, loss, transform, baseflow and erosion
 * methods. initialize creates every widget, syncs each combo box to the subbasin's current method
 * and then lays the widgets out as three-column rows. reload and the refresh methods re-read the
 * model and mostly push widget updates onto the Swing event queue. apply turns the edited
 * selections into method objects, often asking for confirmation first, and writes the coordinates
 * back. It returns false when any step fails. The disposed flag and the three detachable listeners
 * are state shared across these paths, so deferred tasks that run after dispose do nothing.
 */
package hms.gui.basin;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.gui.choice.DiscretizationComboBox;
import hms.gui.choice.SnowMethodCombo;
import hms.gui.dsspath.ColumnCount;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.map.MapPanel;
import hms.model.ProgramSettings;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Every widget field is assigned in initialize, which the constructor calls, so the fields are
 * only usable after construction finishes. The discretization and snow boxes write to the subbasin
 * as soon as their selection changes. The other method boxes are only read when apply runs.
 */
public class BasinEditor extends ElementEditorPanel {
    /**
     * The label text is the localized area caption followed by the area's units in parentheses,
     * read once when the label is built.
     */
    protected FormLabel areaLabel;

    protected ValueField areaField;

    /**
     * Hidden button that fills the third column of the area row so that the row has exactly three
     * cells like every other row.
     */
    protected JButton canopyPlaceholder;

    private JLabel discretizationLabel;

    /**
     * A change in this box is applied to the subbasin right away through setDiscretization, not
     * through apply.
     */
    DiscretizationComboBox discretizationBox;

    protected JLabel canopyLabel;

    protected ComboBox<String> canopyBox;

    private JLabel snowLabel;

    /**
     * Like discretizationBox, a change here is applied right away, through setSnowMethod.
     */
    SnowMethodCombo snowBox;

    protected JButton surfacePlaceholder;

    protected JLabel surfaceLabel;

    protected ComboBox<String> surfaceBox;

    protected JButton lossPlaceholder;

    protected JLabel lossLabel;

    protected ComboBox<String> lossBox;

    protected JButton transformPlaceholder;

    protected JLabel transformLabel;

    protected ComboBox<String> transformBox;

    protected JButton baseflowPlaceholder;

    protected JLabel baseflowLabel;

    protected ComboBox<String> baseflowBox;

    protected JButton erosionPlaceholder;

    protected JLabel erosionLabel;

    protected ComboBox<String> erosionBox;

    protected JButton snowPlaceholder;

    protected JLabel latDegLabel;

    protected ValueField latDegField;

    protected JLabel latMinLabel;

    protected ValueField latMinField;

    protected JLabel latSecLabel;

    protected ValueField latSecField;

    protected JLabel lonDegLabel;

    protected ValueField lonDegField;

    protected JLabel lonMinLabel;

    protected ValueField lonMinField;

    protected JLabel lonSecLabel;

    protected ValueField lonSecField;

    // 0: degrees, minutes and seconds; 1: decimal degrees
    int coordinateMode;

    /**
     * Listener built over the subbasin in the constructor. apply detaches it at its start and
     * builds a new one at its end, and dispose detaches it for good.
     */
    private EditorEventListener canopyHandler;

    /**
     * Created in the constructor over the inherited basin and detached only by dispose.
     */
    private BasinWatcher2 surfaceHandler;

    /**
     * Created in initialize from the program settings. dispose detaches it.
     */
    private ErosionHandler erosionHandler;

    /**
     * The element must be a Subbasin, because the listener setup and the widget code cast it
     * without a check. initialize runs last so that both listeners exist before any widget is
     * built.
     */
    public BasinEditor(BasinElement2 element, BasinModel2 model) {
        super(element, model);
        canopyHandler = new EditorEventListener(this, this, (Subbasin) this.element);
        surfaceHandler = new BasinWatcher2(this, this, basin);
        initialize();
    }

    /**
     * Reports unsaved edits only for the BASIN node type; every other type returns false without
     * checking anything. The area, coordinate and five method boxes are checked here first. The
     * discretization and snow boxes are not in the list because their changes are written to the
     * subbasin right away. If none of these is modified, the inherited check decides.
     */
    @Override
    public boolean needsSave(NodeType nodeType) {
        if (nodeType.equals(NodeType.BASIN)) {
            if (areaField.isModified() || canopyBox.isModified() || surfaceBox.isModified()
                    || baseflowBox.isModified() || erosionBox.isModified() || lossBox.isModified()
                    || transformBox.isModified() || latDegField.isModified()
                    || latMinField.isModified() || latSecField.isModified()
                    || lonDegField.isModified() || lonMinField.isModified()
                    || lonSecField.isModified()) {
                return true;
            }
            return super.needsSave(nodeType);
        }
        return false;
    }

    /**
     * Only stores the mode. reloadCoordinates and layoutFields read it to decide which coordinate
     * fields to build and show, so nothing on screen changes until one of them runs.
     */
    protected void setCoordinateMode(int coordinateMode) {
        this.coordinateMode = coordinateMode;
    }

    /**
     * Each listener is detached and then set to null, so calling dispose twice does not detach a
     * listener twice.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (canopyHandler != null) {
            canopyHandler.detach();
            canopyHandler = null;
        }

        if (surfaceHandler != null) {
            surfaceHandler.detach();
            surfaceHandler = null;
        }

        if (erosionHandler != null) {
            erosionHandler.detach();
            erosionHandler = null;
        }

        // Set last. layoutFields, setDiscretization, setSnowMethod and the get...Method helpers
        // all check this flag, so tasks that were queued before dispose and run after it do
        // nothing.
        disposed = true;
    }

    /**
     * Builds every widget in a fixed order: the area, discretization, canopy, snow, surface, loss,
     * transform, baseflow and erosion boxes, then the coordinate fields for the current mode. It
     * then lays them out and sets their enabled state. Each method box is synced to the model
     * before its listener is added, so the initial selection does not fire actionPerformed.
     */
    @Override
    public void initialize() {
        // The inherited widgets are built first, because layoutFields adds the inherited name and
        // downstream rows before the subbasin rows.
        super.buildComponents(false);

        String widgetName = Messages.getText("ElementSubbasin_Area_L").concat(" ("
                + element.getArea().getUnits() + ")");
        areaLabel = new FormLabel(widgetName, true);
        areaLabel.setToolTipText(Messages.getText("ElementSubbasin_Area_TT"));

        // An area that is not valid shows as an empty field rather than its text form.
        if (element.getArea().isValid()) {
            areaField = new ValueField(element.getArea().toString(), DataFormats.DateTextFilter.getFormat());
        } else {
            areaField = new ValueField("", DataFormats.DateTextFilter.getFormat());
        }

        canopyPlaceholder = new JButton();
        canopyPlaceholder.setVisible(false);

        String toolTip = "";

        discretizationLabel = new JLabel(Messages.getText("ElementSubbasin_Discretization_L"));
        discretizationLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("ElementSubbasin_Discretization_TT");
        discretizationLabel.setToolTipText(toolTip);

        // The selection is set from the subbasin's current discretization before the listener is
        // attached, so this first selection is not treated as a user change.
        discretizationBox = new DiscretizationComboBox();
        Subbasin subbasin = (Subbasin) element;
        String discretizationName = subbasin.getDiscretization().getType().getDisplayName();
        discretizationBox.setSelectedName(discretizationName);
        // The change is deferred with invokeLater, so setDiscretization and its possible
        // confirmation dialog run after the combo box finishes handling its own event.
        discretizationBox.addActionListener(event -> {
            SwingUtilities.invokeLater(() ->
                  setDiscretization(discretizationBox.selectedDiscretization()));
        });

        canopyLabel = new JLabel(Messages.getText("ElementSubbasin_Canopy_L"));
        canopyLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("ElementSubbasin_Canopy_TT");
        canopyLabel.setToolTipText(toolTip);
        canopyBox = new ComboBox<>(DataFormats.DateFormat.getFormat());
        Vector canopyNames = CanopyMethod.getSelectableNames();
        // The model holds the selectable canopy names. updateCanopyBox then picks the entry for
        // the subbasin's method by its localized name.
        canopyBox.setModel(new DefaultComboBoxModel<>(canopyNames));

        // Runs synchronously (true) and before addActionListener, so matching the box to the model
        // and recording its original value does not trigger the canopy command.
        updateCanopyBox(true);
        // The action command string is how actionPerformed tells the method boxes apart, because
        // all of them share this panel as their listener.
        canopyBox.setActionCommand("canopy");
        canopyBox.addActionListener(this);

        surfacePlaceholder = new JButton();
        surfacePlaceholder.setVisible(false);

        snowLabel = new JLabel(Messages.getText("ElementSubbasin_Snow_L"));
        snowLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("ElementSubbasin_Snow_TT");
        snowLabel.setToolTipText(toolTip);
        snowBox = new SnowMethodCombo();
        // The snow box is set from the subbasin's snow method before its listener exists, so the
        // initial selection is not applied back through setSnowMethod.
        String snowName = subbasin.getSnow().getMethod().getDisplayName();
        snowBox.setSelectedName(snowName);
        snowBox.addActionListener(event -> {
            // Deferred like the discretization listener, so any confirmation dialog opens after
            // the combo event completes.
            SwingUtilities.invokeLater(() -> setSnowMethod(snowBox.selectedMethod()));
        });

        surfaceLabel = new JLabel(Messages.getText("ElementSubbasin_Surface_L"));
        surfaceLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("ElementSubbasin_Surface_TT");
        surfaceLabel.setToolTipText(toolTip);
        surfaceBox = new ComboBox<>(DataFormats.DateFormat.getFormat());
        Vector surfaceNames = SurfaceMethod.getDisplayNames();
        surfaceBox.setModel(new DefaultComboBoxModel<>(surfaceNames));

        // Selects the subbasin's surface method by its display name before the listener is
        // attached.
        updateSurfaceBox(true);
        surfaceBox.setActionCommand("surface");
        surfaceBox.addActionListener(this);

        lossPlaceholder = new JButton();
        lossPlaceholder.setVisible(false);

        lossLabel = new JLabel(Messages.getText("ElementSubbasin_Loss_L"));
        lossLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("ElementSubbasin_Loss_TT");
        lossLabel.setToolTipText(toolTip);
        lossBox = new ComboBox<>(DataFormats.DateFormat.getFormat());
        Vector lossNames = LossMethod.displayNames();
        lossBox.setModel(new DefaultComboBoxModel<>(lossNames));

        // Synchronous sync to the stored loss method, done before the listener is added for the
        // same reason as the canopy box.
        updateLossBox(true);
        lossBox.setActionCommand("loss");
        lossBox.addActionListener(this);

        transformPlaceholder = new JButton();
        transformPlaceholder.setVisible(false);

        transformLabel = new JLabel(Messages.getText("ElementSubbasin_Tran_L"));
        transformLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("ElementSubbasin_Tran_TT");
        transformLabel.setToolTipText(toolTip);
        transformBox = new ComboBox<>(DataFormats.DateFormat.getFormat());
        Vector transformNames = TransformMethod.getTransformNames();
        transformBox.setModel(new DefaultComboBoxModel<>(transformNames));

        // Synchronous sync to the stored transform method before the "transform" listener is
        // attached.
        updateTransformBox(true);
        transformBox.setActionCommand("transform");
        transformBox.addActionListener(this);

        baseflowPlaceholder = new JButton();
        baseflowPlaceholder.setVisible(false);

        baseflowLabel = new JLabel(Messages.getText("ElementSubbasin_Base_L"));
        baseflowLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("ElementSubbasin_Base_TT");
        baseflowLabel.setToolTipText(toolTip);
        baseflowBox = new ComboBox<>(DataFormats.DateFormat.getFormat());
        Vector baseflowNames = BaseflowMethod.getDisplayNames();
        baseflowBox.setModel(new DefaultComboBoxModel<>(baseflowNames));

        // Synchronous sync to the stored baseflow method before the "baseflow" listener is
        // attached.
        updateBaseflowBox(true);
        baseflowBox.setActionCommand("baseflow");
        baseflowBox.addActionListener(this);

        erosionPlaceholder = new JButton();
        erosionPlaceholder.setVisible(false);

        erosionLabel = new JLabel(Messages.getText("ElementSubbasin_Erosion_L"));
        erosionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("ElementSubbasin_Erosion_TT");
        erosionLabel.setToolTipText(toolTip);
        erosionBox = new ComboBox<>(DataFormats.DateFormat.getFormat());
        Vector erosionNames = ErosionMethodType.getDisplayNames();
        erosionBox.setModel(new DefaultComboBoxModel<>(erosionNames));

        // The erosion box is always built and synced, even when the basin has erosion disabled.
        // Only layoutFields hides its row.
        updateErosionBox(true);
        erosionBox.setActionCommand("erosion");
        erosionBox.addActionListener(this);

        snowPlaceholder = new JButton();
        snowPlaceholder.setVisible(false);

        // The coordinate display mode is read from the program settings once here. Later changes
        // reach the panel only through setCoordinateMode.
        ProgramSettings settings = ProjectDataRegistry.getSettings();
        coordinateMode = settings.getLatitudeLongitudeDisplay();
        erosionHandler = new ErosionHandler(this, this, settings);

        latDegLabel = new JLabel(Messages.getText("Element_LatDeg_L"));
        latDegLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("Element_LatDeg_TT");
        latDegLabel.setToolTipText(toolTip);

        latMinLabel = new JLabel(Messages.getText("Element_LatMin_L"));
        latMinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("Element_LatMin_TT");
        latMinLabel.setToolTipText(toolTip);

        latSecLabel = new JLabel(Messages.getText("Element_LatSec_L"));
        latSecLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("Element_LatSec_TT");
        latSecLabel.setToolTipText(toolTip);

        lonDegLabel = new JLabel(Messages.getText("Element_LonDeg_L"));
        lonDegLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("Element_LonDeg_TT");
        lonDegLabel.setToolTipText(toolTip);

        lonMinLabel = new JLabel(Messages.getText("Element_LonMin_L"));
        lonMinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("Element_LonMin_TT");
        lonMinLabel.setToolTipText(toolTip);

        lonSecLabel = new JLabel(Messages.getText("Element_LonSec_L"));
        lonSecLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolTip = Messages.getText("Element_LonSec_TT");
        lonSecLabel.setToolTipText(toolTip);

        // In mode 0 the six degree, minute and second fields are filled from the stored
        // coordinate's text parts. An unset latitude or longitude leaves all three of its fields
        // empty.
        if (coordinateMode == 0) {
            CoordinateValue latitude = this.element.getLatitude();
            if (latitude.isSet()) {
                String formatValue = latitude.getDegreesText();
                latDegField = new ValueField(formatValue, DataFormats.DateTextFilter.getFormat());
            } else {
                latDegField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            if (latitude.isSet()) {
                String formatValue = latitude.getMinutesText();
                latMinField = new ValueField(formatValue, DataFormats.DateTextFilter.getFormat());
            } else {
                latMinField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            if (latitude.isSet()) {
                String formatValue = latitude.getSecondsText();
                latSecField = new ValueField(formatValue, DataFormats.DateTextFilter.getFormat());
            } else {
                latSecField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            CoordinateValue longitude = this.element.getLongitude();
            if (longitude.isSet()) {
                String formatValue = longitude.getDegreesText();
                lonDegField = new ValueField(formatValue, DataFormats.DateTextFilter.getFormat());
            } else {
                lonDegField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            if (longitude.isSet()) {
                String formatValue = longitude.getMinutesText();
                lonMinField = new ValueField(formatValue, DataFormats.DateTextFilter.getFormat());
            } else {
                lonMinField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            if (longitude.isSet()) {
                String formatValue = longitude.getSecondsText();
                lonSecField = new ValueField(formatValue, DataFormats.DateTextFilter.getFormat());
            } else {
                lonSecField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
        } else if (coordinateMode == 1) {
            // In mode 1 only the degree fields carry a value: the whole coordinate as a decimal
            // number, formatted through ParameterValue.
            CoordinateValue latitude = this.element.getLatitude();
            ParameterValue pv;
            if (latitude.isSet()) {
                double latDouble = latitude.getDegrees();
                pv = new ParameterValue();
                pv.setValue(latDouble, 5);
                latDegField = new ValueField(pv.toString(), DataFormats.DateTextFilter.getFormat());
            } else {
                latDegField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            CoordinateValue longitude = this.element.getLongitude();
            if (longitude.isSet()) {
                double lonDouble = longitude.getDegrees();
                pv = new ParameterValue();
                pv.setValue(lonDouble, 5);
                lonDegField = new ValueField(pv.toString(), DataFormats.DateTextFilter.getFormat());
            } else {
                lonDegField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            // The minute and second fields still exist in mode 1, although empty and not laid out,
            // because needsSave and updateEnabled touch all six coordinate fields.
            latMinField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            latSecField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            lonMinField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            lonSecField = new ValueField("", DataFormats.DateTextFilter.getFormat());
        }
        // Three columns match the three components that layoutFields adds for each row: label,
        // editor and a button or spacer.
        setLayout(TableLayout.create(ColumnCount.THREE));
        // Lays out synchronously and then enables the controls directly, because initialize builds
        // the panel in place.
        layoutComponents(true);
        updateEnabled(true);
    }

    /**
     * With evenIfDisabled true, the controls are enabled or disabled at once to match whether the
     * basin allows saving. With false, the same work is queued as an EnableControlsTask holding
     * the value computed now. Both paths first run the inherited update.
     */
    @Override
    public void updateEnabled(boolean evenIfDisabled) {
        super.updateEnabled(evenIfDisabled);
        // The value is read before branching, so the deferred task uses the permission as it was
        // at the time of the call.
        boolean writeBasin = basin.savePermitted();
        if (evenIfDisabled) {
            if (writeBasin) {
                areaField.setEnabled(true);
                discretizationBox.setEnabled(true);
                snowBox.setEnabled(true);
                canopyBox.setEnabled(true);
                surfaceBox.setEnabled(true);
                lossBox.setEnabled(true);
                transformBox.setEnabled(true);
                baseflowBox.setEnabled(true);
                erosionBox.setEnabled(true);
                latDegField.setEnabled(true);
                latMinField.setEnabled(true);
                latSecField.setEnabled(true);
                lonDegField.setEnabled(true);
                lonMinField.setEnabled(true);
                lonSecField.setEnabled(true);
            } else {
                areaField.setEnabled(false);
                discretizationBox.setEnabled(false);
                snowBox.setEnabled(false);
                canopyBox.setEnabled(false);
                surfaceBox.setEnabled(false);
                lossBox.setEnabled(false);
                transformBox.setEnabled(false);
                baseflowBox.setEnabled(false);
                erosionBox.setEnabled(false);
                latDegField.setEnabled(false);
                latMinField.setEnabled(false);
                latSecField.setEnabled(false);
                lonDegField.setEnabled(false);
                lonMinField.setEnabled(false);
                lonSecField.setEnabled(false);
            }
        } else {
            SwingUtilities.invokeLater(new EnableControlsTask(this, writeBasin));
        }
    }

    /**
     * With swap true the layout is rebuilt at once. With false it is queued on the Swing event
     * queue, which is what reloadCoordinates uses after it replaces the field objects.
     */
    final void layoutComponents(boolean swap) {
        if (swap) {
            layoutFields();
        } else {
            SwingUtilities.invokeLater(this::layoutFields);
        }
    }

    /**
     * Rebuilds the whole panel as rows of three components. The order is: name, element name and
     * downstream rows, then area, the coordinate rows for the current mode, and the method rows.
     */
    private void layoutFields() {
        // A layout queued before dispose can run afterwards. The check stops it from filling a
        // panel that is no longer in use.
        if (disposed) {
            return;
        }

        // Removing everything first stops a second layout from adding duplicate rows. It also
        // makes the panel show the field objects that reloadCoordinates has just created in place
        // of the old ones.
        removeAll();

        // build the layout
        addAll(basinNameLabel, basinNameValue, basinNameButton);
        addAll(elementNameLabel, elementNameValue, elementNameButton);
        addAll(downstreamLabel, downstreamCombo, downstreamButton);
        addAll(areaLabel, areaField, canopyPlaceholder);
        // Mode 0 shows six coordinate rows (degrees, minutes and seconds for latitude, then for
        // longitude). Mode 1 shows only the two degree rows. Any other mode value shows no
        // coordinate rows.
        if (coordinateMode == 0) {
            addAll(latDegLabel, latDegField, TableLayout.spacer());
            addAll(latMinLabel, latMinField, TableLayout.spacer());
            addAll(latSecLabel, latSecField, TableLayout.spacer());
            addAll(lonDegLabel, lonDegField, TableLayout.spacer());
            addAll(lonMinLabel, lonMinField, TableLayout.spacer());
            addAll(lonSecLabel, lonSecField, TableLayout.spacer());
        } else if (coordinateMode == 1) {
            addAll(latDegLabel, latDegField, TableLayout.spacer());
            addAll(lonDegLabel, lonDegField, TableLayout.spacer());
        }
        addAll(discretizationLabel, discretizationBox, TableLayout.spacer());
        addAll(canopyLabel, canopyBox, TableLayout.spacer());
        addAll(snowLabel, snowBox, TableLayout.spacer());
        addAll(surfaceLabel, surfaceBox, TableLayout.spacer());
        addAll(lossLabel, lossBox, TableLayout.spacer());
        addAll(transformLabel, transformBox, TableLayout.spacer());
        addAll(baseflowLabel, baseflowBox, TableLayout.spacer());
        // The erosion row appears only while the basin has erosion enabled. getErosionMethod is
        // also skipped in apply in that case.
        if (basin.isErosionEnabled()) {
            addAll(erosionLabel, erosionBox, TableLayout.spacer());
        }

        // revalidate recomputes the layout after the components were swapped, and repaint makes
        // the change visible.
        revalidate();
        repaint();
    }

    /**
     * Re-reads the element after an outside change, starting with the inherited reload. The area
     * text, coordinates and most boxes are updated through queued tasks. Enabling is done
     * synchronously, and the discretization and snow boxes are set directly.
     */
    @Override
    public void reload() {
        super.reload();

        updateAreaText();
        updateEnabled(true);
        refreshDiscretization();
        refreshCanopy();
        refreshSnow();
        refreshSurface();
        refreshLoss();
        refreshTransform();
        refreshBaseflow();
        refreshErosion();
        CoordinateValue latitude = element.getLatitude();
        CoordinateValue longitude = element.getLongitude();

        updateCoordinates(latitude, longitude);
    }

    /**
     * Hands both coordinates to a queued ValueDisplayUpdater, so the fields change on the event
     * queue after reload returns.
     */
    private void updateCoordinates(CoordinateValue latitude, CoordinateValue longitude) {
        SwingUtilities.invokeLater(new ValueDisplayUpdater(this, latitude, longitude));
    }

    /**
     * An area that is not valid gives an empty string. The text is queued through a
     * StatusTextUpdater, not set on the field here.
     */
    final void updateAreaText() {
        String str = "";

        if (element.getArea().isValid()) {
            str = element.getArea().toString();
        }

        SwingUtilities.invokeLater(new StatusTextUpdater(this, str));
    }

    /**
     * Replaces the coordinate field objects with new ones built for the current coordinateMode,
     * using the same rules as initialize. It then queues a layout so the panel shows the new
     * instances instead of the old ones.
     */
    final void reloadCoordinates() {
        if (coordinateMode == 0) {
            CoordinateValue latitude = element.getLatitude();
            if (latitude.isSet()) {
                latDegField = new ValueField(latitude.getDegreesText(),
                        DataFormats.DateTextFilter.getFormat());
            } else {
                latDegField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            if (latitude.isSet()) {
                latMinField = new ValueField(latitude.getMinutesText(),
                        DataFormats.DateTextFilter.getFormat());
            } else {
                latMinField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            if (latitude.isSet()) {
                latSecField = new ValueField(latitude.getSecondsText(),
                        DataFormats.DateTextFilter.getFormat());
            } else {
                latSecField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            CoordinateValue longitude = element.getLongitude();
            if (longitude.isSet()) {
                lonDegField = new ValueField(longitude.getDegreesText(),
                        DataFormats.DateTextFilter.getFormat());
            } else {
                lonDegField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            if (longitude.isSet()) {
                lonMinField = new ValueField(longitude.getMinutesText(),
                        DataFormats.DateTextFilter.getFormat());
            } else {
                lonMinField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            if (longitude.isSet()) {
                lonSecField = new ValueField(longitude.getSecondsText(),
                        DataFormats.DateTextFilter.getFormat());
            } else {
                lonSecField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
        } else if (coordinateMode == 1) {
            CoordinateValue latitude = element.getLatitude();
            ParameterValue pv;
            if (latitude.isSet()) {
                double latDouble = latitude.getDegrees();
                pv = new ParameterValue();
                pv.setValue(latDouble, 5);
                latDegField = new ValueField(pv.toString(), DataFormats.DateTextFilter.getFormat());
            } else {
                latDegField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            CoordinateValue longitude = element.getLongitude();
            if (longitude.isSet()) {
                double lonDouble = longitude.getDegrees();
                pv = new ParameterValue();
                pv.setValue(lonDouble, 5);
                lonDegField = new ValueField(pv.toString(), DataFormats.DateTextFilter.getFormat());
            } else {
                lonDegField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            }
            latMinField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            latSecField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            lonMinField = new ValueField("", DataFormats.DateTextFilter.getFormat());
            lonSecField = new ValueField("", DataFormats.DateTextFilter.getFormat());
        }
        layoutComponents(false);
    }

    /**
     * The name is taken from the subbasin's discretization type. It falls back to the NONE display
     * name when the element is not a Subbasin or any step of the chain yields null.
     */
    final void refreshDiscretization() {
        String discretizationName = Optional
              .of(element)
              .filter(Subbasin.class::isInstance)
              .map(Subbasin.class::cast)
              .map(Subbasin::getDiscretization)
              .map(Discretization::getType)
              .map(DiscretizationType::getDisplayName)
              .orElse(DiscretizationType.NONE.getDisplayName());
        discretizationBox.setSelectedName(discretizationName);
        // The map panel can be absent, so layers, elements and repaint are refreshed only when the
        // frame has one.
        MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
        if (mapPanel != null) {
            mapPanel.updateLayers();
            mapPanel.updateElements();
            mapPanel.repaint();
        }
    }

    /**
     * Like refreshSurface, refreshTransform, refreshBaseflow and refreshErosion, this only queues
     * a re-selection from the model (false) and does not change the box immediately.
     */
    final void refreshCanopy() {
        updateCanopyBox(false);
    }

    final void refreshSurface() {
        updateSurfaceBox(false);
    }

    /**
     * Protected and not final, unlike the other refresh methods, so a subclass can change how the
     * loss box is refreshed.
     */
    protected void refreshLoss() {
        updateLossBox(false);
    }

    final void refreshTransform() {
        updateTransformBox(false);
    }

    final void refreshBaseflow() {
        updateBaseflowBox(false);
    }

    final void refreshErosion() {
        updateErosionBox(false);
    }

    /**
     * Same fallback chain as refreshDiscretization, ending in the NONE snow method's display name,
     * and the box is set directly.
     */
    final void refreshSnow() {
        String snowName = Optional
              .of(element)
              .filter(Subbasin.class::isInstance)
              .map(Subbasin.class::cast)
              .map(Subbasin::getSnowMethod)
              .map(SnowMethod::getDisplayName)
              .orElse(SnowMethod.NONE.getDisplayName());
        snowBox.setSelectedName(snowName);
    }

    /**
     * Commits the panel's edits and returns true only if every step succeeded. Inherited changes
     * are saved first, then the area, then the method objects in this order: transform, loss,
     * baseflow, erosion, canopy, surface. Each of these may open its own confirmation dialog when
     * its selection differs from the model. The coordinates are written last. Every failing step
     * sets the result to false, but the remaining steps still run.
     */
    @Override
    public boolean apply() {
        // The decimal separator setting is used only when parsing decimal-degree text in mode 1.
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparator();

        // The canopy listener is detached for the whole of apply and a new one is attached near
        // the end, so no listener is attached while the method objects are being replaced.
        if (canopyHandler != null) {
            canopyHandler.detach();
            canopyHandler = null;
        }

        Object cm = null;

        Object lossObj = null;
        Object baseflowObj = null;
        Object erosionObj = null;
        Object canopyObj = null;
        Object surfaceObj = null;
        Object kLossObj = null;
        Object kCanopyObj = null;
        Object kSurfaceObj = null;

        boolean applied = true;
        Subbasin subbasin = null;

        int latDegree;
        int latMinute;
        int latSecond;
        int lonDegree;
        int lonMinute;
        int lonSecond;
        int latState = 0;
        int lonState = 0;

        CoordinateValue latitude;
        CoordinateValue longitude;
        // String.valueOf turns a null selection into the text "null" instead of throwing.
        String transformString = String.valueOf(transformBox.getSelectedItem());

        // When the 2D diffusion wave transform is selected, the downstream list and selection are
        // refreshed before the inherited save runs.
        if (TransformMethod.TWO_D_DIFFUSION_WAVE.getDisplayName()
              .equalsIgnoreCase(transformString)) {
            refreshDownstreamList();
            refreshDownstreamSelection(true);
        }

        applied = super.saveChanges(false);
        // A nonzero result from setArea counts as a failure in the final checks.
        int rename = this.element.setArea(areaField.getText());

        // The transform is resolved first, so the kinematic-wave tests below read the subbasin's
        // transform after any change this call has made.
        Object to = getTransformMethod();
        Object lo = getLossMethod();
        // lk, ck and sk start as the ordinary loss, canopy and surface objects. They are replaced
        // by the kinematic versions only when the transform is kinematic wave and the stored loss
        // method is not one of the four gridded methods.
        Object lk = lo;
        subbasin = ((Subbasin) element);
        if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            if (!subbasin.getLossMethod().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)
                  && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SCS_LOSS)
                  && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)
                  && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_GREEN_AMPT)) {
                lk = getKinematicLoss();
            }
        }
        Object bm = getBaseflowMethod();
        Object em;
        // With erosion disabled, em is set to an empty string rather than null so that it passes
        // the null check later. No erosion dialog is shown.
        if (basin.isErosionEnabled()) {
            em = getErosionMethod();
        } else {
            em = "";
        }
        Object cm2 = getCanopyMethod();
        Object ck = cm2;
        if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            if (!subbasin.getLossMethod().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)
                  && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SCS_LOSS)
                  && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)
                  && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_GREEN_AMPT)) {
                ck = getKinematicCanopy();
            }
        }
        Object sm = getSurfaceMethod();
        Object sk = sm;
        if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            if (!subbasin.getLossMethod().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)
                  && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SCS_LOSS)
                  && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)
                  && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_GREEN_AMPT)) {
                sk = getKinematicSurface();
            }
        }

        // In mode 0 each blank field keeps the Integer.MIN_VALUE sentinel, so blank fields can be
        // told apart from a typed 0.
        if (coordinateMode == 0) {
            latDegree = Integer.MIN_VALUE;
            latMinute = Integer.MIN_VALUE;
            latSecond = Integer.MIN_VALUE;
            latitude = this.element.getLatitude();
            try {
                if (latDegField.getText().length() > 0) {
                    latDegree = Integer.parseInt(latDegField.getText());
                }
                if (latMinField.getText().length() > 0) {
                    latMinute = Integer.parseInt(latMinField.getText());
                }
                if (latSecField.getText().length() > 0) {
                    latSecond = Integer.parseInt(latSecField.getText());
                }
                // When all three latitude fields are blank, the stored latitude is reset to unset
                // instead of being set to 0°0'0".
                if (latDegree == Integer.MIN_VALUE && latMinute == Integer.MIN_VALUE
                      && latSecond == Integer.MIN_VALUE) {
                    latitude.reset();
                } else {
                    // A partly filled coordinate treats blank parts as zero. For example, degrees
                    // "35" with blank minutes and seconds calls setDms(35, 0, 0).
                    if (latDegree == Integer.MIN_VALUE) {
                        latDegree = 0;
                    }
                    if (latMinute == Integer.MIN_VALUE) {
                        latMinute = 0;
                    }
                    if (latSecond == Integer.MIN_VALUE) {
                        latSecond = 0;
                    }
                    // setDms returns a state code. Any nonzero value makes apply return false.
                    latState = latitude.setDms(latDegree, latMinute, latSecond);
                }
            } catch (NumberFormatException nfe) {
                // Text that is not an integer, such as "35.5" or "abc", marks the latitude as
                // failed. The longitude is still parsed afterwards.
                latState = -1;
            }
            // Longitude is parsed on its own with the same sentinel rules, so a failed latitude
            // does not stop it.
            lonDegree = Integer.MIN_VALUE;
            lonMinute = Integer.MIN_VALUE;
            lonSecond = Integer.MIN_VALUE;
            longitude = this.element.getLongitude();
            try {
                if (lonDegField.getText().length() > 0) {
                    lonDegree = Integer.parseInt(lonDegField.getText());
                }
                if (lonMinField.getText().length() > 0) {
                    lonMinute = Integer.parseInt(lonMinField.getText());
                }
                if (lonSecField.getText().length() > 0) {
                    lonSecond = Integer.parseInt(lonSecField.getText());
                }
                if (lonDegree == Integer.MIN_VALUE && lonMinute == Integer.MIN_VALUE
                      && lonSecond == Integer.MIN_VALUE) {
                    longitude.reset();
                } else {
                    if (lonDegree == Integer.MIN_VALUE) {
                        lonDegree = 0;
                    }
                    if (lonMinute == Integer.MIN_VALUE) {
                        lonMinute = 0;
                    }
                    if (lonSecond == Integer.MIN_VALUE) {
                        lonSecond = 0;
                    }
                    lonState = longitude.setDms(lonDegree, lonMinute, lonSecond);
                }
            } catch (NumberFormatException nfe) {
                lonState = -1;
            }
        } else if (coordinateMode == 1) {
            double latDouble = -3.4028234663852886E38;
            // In mode 1 only the degree field is read, as a decimal using the separator from the
            // program settings.
            latitude = this.element.getLatitude();
            if (latDegField.getText().length() > 0) {
                ParameterValue pv = new ParameterValue();
                pv.parse(latDegField.getText(), separator);
                // Invalid text marks the latitude as failed and leaves its stored value unchanged.
                // An empty field resets the stored value.
                if (pv.isValid()) {
                    latitude.setDegrees(pv.value());
                } else {
                    latState = -1;
                }
            } else {
                latitude.reset();
            }
            double lonDouble = -3.4028234663852886E38;
            longitude = this.element.getLongitude();
            // Same rules as the latitude: a valid number sets the degrees, invalid text fails, and
            // an empty field resets the coordinate.
            if (lonDegField.getText().length() > 0) {
                ParameterValue pv = new ParameterValue();
                pv.parse(lonDegField.getText(), separator);
                if (pv.isValid()) {
                    longitude.setDegrees(pv.value());
                } else {
                    lonState = -1;
                }
            } else {
                longitude.reset();
            }
        }

        String discretizationName = String.valueOf(discretizationBox.getSelectedItem());
        // The discretization was already applied when it was selected, so the current selection is
        // recorded as the box's unchanged value.
        discretizationBox.setOriginalValue(discretizationName);

        // The canopy listener is attached again over the same subbasin after the method objects
        // have been replaced.
        canopyHandler = new EditorEventListener(this, this, subbasin);

        // Failure of the inherited save or a nonzero setArea result forces a false result.
        if (!applied || rename != 0) {
            applied = false;
        }
        // A null from any resolver means the panel was disposed, the user hit a rejected case such
        // as a linear-reservoir/mesh baseflow switch, or a kinematic helper had no object to
        // return.
        if (to == null || lo == null || bm == null || em == null || cm2 == null || sm == null
              || sk == null || ck == null) {
            applied = false;
        }
        // Each state is 0 unless parsing or setDms failed, so any coordinate problem fails the
        // whole apply.
        if (latState != 0 || lonState != 0) {
            applied = false;
        }
        // When the transform is kinematic wave, the kinematic loss, canopy and surface objects
        // must all exist. For example, with gridded simple canopy selected, getKinematicCanopy
        // returns null and apply returns false.
        if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            if (lk == null || ck == null || sk == null) {
                applied = false;
            }
        }

        return applied;
    }

    /**
     * Runs the inherited handling first, then queues one task chosen by the command that
     * initialize gave each method box. Commands it does not know are left to the superclass.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        super.actionPerformed(ae);
        String command = ae.getActionCommand();
        Subbasin subbasin = (Subbasin) element;

        // Each branch hands the subbasin to a task run later with invokeLater, so the task sees
        // the box's new selection after the combo event is done.
        if (command.equals("canopy")) {
            SwingUtilities.invokeLater(new KwTimeStepCheck(this, subbasin));
        } else if (command.equals("surface")) {
            SwingUtilities.invokeLater(new KwRouteCheck(this, subbasin));
        } else if (command.equals("loss")) {
            SwingUtilities.invokeLater(new KwSurfaceCheck(this, subbasin));
        } else if (command.equals("transform")) {
            SwingUtilities.invokeLater(new KwRefreshTask(this, subbasin));
        } else if (command.equals("baseflow")) {
            SwingUtilities.invokeLater(new ViewRefreshTask(this));
        } else if (command.equals("erosion")) {
            SwingUtilities.invokeLater(new RefreshTask(this));
        }
    }

    /**
     * With swap true, selects the localized name that matches the subbasin's canopy method and
     * records it as the box's original value. Any method other than simple, gridded simple and
     * dynamic maps to the CNN_Name entry. With swap false, the same work is queued as a
     * SnowModelNameUpdater.
     */
    private void updateCanopyBox(boolean swap) {
        if (swap) {
            CanopyMethod cm = ((Subbasin) element).getCanopyMethod();
            String selected = (String) canopyBox.getSelectedItem();

            // setSelectedItem is called only when the selection differs, which avoids firing the
            // box's listener for a value that is already shown.
            if (cm.equals(CanopyMethod.SIMPLE)) {
                if (!selected.equals(Messages.getText("CSM_Name"))) {
                    canopyBox.setSelectedItem(Messages.getText("CSM_Name"));
                }

                canopyBox.setOriginalValue(Messages.getText("CSM_Name"));
            } else if (cm.equals(CanopyMethod.GRIDDED_SIMPLE)) {
                if (!selected.equals(Messages.getText("CSG_Name"))) {
                    canopyBox.setSelectedItem(Messages.getText("CSG_Name"));
                }

                canopyBox.setOriginalValue(Messages.getText("CSG_Name"));
            } else if (cm.equals(CanopyMethod.DYNAMIC)) {
                if (!selected.equals(Messages.getText("CDY_Name"))) {
                    canopyBox.setSelectedItem(Messages.getText("CDY_Name"));
                }

                canopyBox.setOriginalValue(Messages.getText("CDY_Name"));
            } else {
                if (!selected.equals(Messages.getText("CNN_Name"))) {
                    canopyBox.setSelectedItem(Messages.getText("CNN_Name"));
                }

                canopyBox.setOriginalValue(Messages.getText("CNN_Name"));
            }
        } else {
            CanopyMethod cm = ((Subbasin) element).getCanopyMethod();

            SwingUtilities.invokeLater(new SnowModelNameUpdater(this, cm));
        }
    }

    /**
     * With swap true the surface box is set at once; with false the same work is queued on the
     * event queue.
     */
    private void updateSurfaceBox(boolean swap) {
        if (swap) {
            setSurfaceItem();
        } else {
            SwingUtilities.invokeLater(this::setSurfaceItem);
        }
    }

    /**
     * The element is null-safe here (ofNullable) and falls back to an empty name. selectValue is
     * then given "" when the element is not a Subbasin or has no surface method.
     */
    private void setSurfaceItem() {
        String surfaceName = Optional
              .ofNullable(element)
              .filter(Subbasin.class::isInstance)
              .map(Subbasin.class::cast)
              .map(Subbasin::getSurfaceMethod)
              .map(SurfaceMethod::getDisplayName)
              .orElse("");
        surfaceBox.selectValue(surfaceName);
    }

    /**
     * Maps each stored loss method to the localized name of its entry and records it as the
     * original value. Any method not listed maps to the LNN_Name entry. With swap false, a
     * LossMethodNameUpdater is queued instead.
     */
    private void updateLossBox(boolean swap) {
        if (swap) {
            LossMethod lm = ((Subbasin) element).getLossMethod();
            String selected = (String) lossBox.getSelectedItem();

            if (lm.equals(LossMethod.INITIAL_CONSTANT)) {
                if (!selected.equals(Messages.getText("LIC_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LIC_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LIC_Name"));
            } else if (lm.equals(LossMethod.DEFICIT_CONSTANT)) {
                if (!selected.equals(Messages.getText("LDC_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LDC_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LDC_Name"));
            } else if (lm.equals(LossMethod.LINEAR_DEFICIT_CONSTANT)) {
                if (!selected.equals(Messages.getText("LLinearDC_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LLinearDC_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LLinearDC_Name"));
            } else if (lm.equals(LossMethod.EXPONENTIAL)) {
                if (!selected.equals(Messages.getText("LEX_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LEX_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LEX_Name"));
            } else if (lm.equals(LossMethod.SCS_LOSS)) {
                if (!selected.equals(Messages.getText("LSC_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LSC_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LSC_Name"));
            } else if (lm.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
                if (!selected.equals(Messages.getText("LSM_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LSM_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LSM_Name"));
            } else if (lm.equals(LossMethod.GREEN_AMPT)) {
                if (!selected.equals(Messages.getText("LAM_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LAM_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LAM_Name"));
            } else if (lm.equals(LossMethod.LAYERED_GREEN_AMPT)) {
                if (!selected.equals(Messages.getText("LGR_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LGR_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LGR_Name"));
            } else if (lm.equals(LossMethod.SMITH_PARLANGE)) {
                if (!selected.equals(Messages.getText("SPG_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("SPG_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("SPG_Name"));
            } else if (lm.equals(LossMethod.GRIDDED_SCS_LOSS)) {
                if (!selected.equals(Messages.getText("LGS_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LGS_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LGS_Name"));
            } else if (lm.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
                if (!selected.equals(Messages.getText("LGM_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LGM_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LGM_Name"));
            } else if (lm.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
                if (!selected.equals(Messages.getText("LGD_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LGD_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LGD_Name"));
            } else if (lm.equals(LossMethod.GRIDDED_GREEN_AMPT)) {
                if (!selected.equals(Messages.getText("LAA_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LAA_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LAA_Name"));
            } else {
                // The fallback branch covers every loss method not matched above.
                if (!selected.equals(Messages.getText("LNN_Name"))) {
                    lossBox.setSelectedItem(Messages.getText("LNN_Name"));
                }

                lossBox.setOriginalValue(Messages.getText("LNN_Name"));
            }
        } else {
            LossMethod lm = ((Subbasin) element).getLossMethod();

            SwingUtilities.invokeLater(new LossMethodNameUpdater(this, lm));
        }
    }

    /**
     * Same pattern for transforms. Any method other than the eight listed maps to the TNN_Name
     * entry, and swap false queues a TransformNameUpdater.
     */
    private void updateTransformBox(boolean swap) {
        if (swap) {
            TransformMethod tm = ((Subbasin) element).getTransformMethod();
            String selected = (String) transformBox.getSelectedItem();

            if (tm.equals(TransformMethod.CLARK)) {
                if (!selected.equals(Messages.getText("TCL_Name"))) {
                    transformBox.setSelectedItem(Messages.getText("TCL_Name"));
                }

                transformBox.setOriginalValue(Messages.getText("TCL_Name"));
            } else if (tm.equals(TransformMethod.SNYDER)) {
                if (!selected.equals(Messages.getText("TSN_Name"))) {
                    transformBox.setSelectedItem(Messages.getText("TSN_Name"));
                }

                transformBox.setOriginalValue(Messages.getText("TSN_Name"));
            } else if (tm.equals(TransformMethod.SCS_TRANSFORM)) {
                if (!selected.equals(Messages.getText("TSC_Name"))) {
                    transformBox.setSelectedItem(Messages.getText("TSC_Name"));
                }

                transformBox.setOriginalValue(Messages.getText("TSC_Name"));
            } else if (tm.equals(TransformMethod.TABULAR_TRANSFORM)) {
                if (!selected.equals(Messages.getText("TUH_Name"))) {
                    transformBox.setSelectedItem(Messages.getText("TUH_Name"));
                }

                transformBox.setOriginalValue(Messages.getText("TUH_Name"));
            } else if (tm.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
                if (!selected.equals(Messages.getText("TSG_Name"))) {
                    transformBox.setSelectedItem(Messages.getText("TSG_Name"));
                }

                transformBox.setOriginalValue(Messages.getText("TSG_Name"));
            } else if (tm.equals(TransformMethod.KINEMATIC_WAVE)) {
                if (!selected.equals(Messages.getText("TKW_Name"))) {
                    transformBox.setSelectedItem(Messages.getText("TKW_Name"));
                }

                transformBox.setOriginalValue(Messages.getText("TKW_Name"));
            } else if (tm.equals(TransformMethod.MOD_CLARK)) {
                if (!selected.equals(Messages.getText("TMO_Name"))) {
                    transformBox.setSelectedItem(Messages.getText("TMO_Name"));
                }

                transformBox.setOriginalValue(Messages.getText("TMO_Name"));
            } else if (tm.equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
                if (!selected.equals(Messages.getText("TDW_Name"))) {
                    transformBox.setSelectedItem(Messages.getText("TDW_Name"));
                }

                transformBox.setOriginalValue(Messages.getText("TDW_Name"));
            } else {
                if (!selected.equals(Messages.getText("TNN_Name"))) {
                    transformBox.setSelectedItem(Messages.getText("TNN_Name"));
                }

                transformBox.setOriginalValue(Messages.getText("TNN_Name"));
            }
        } else {
            TransformMethod tm = ((Subbasin) element).getTransformMethod();

            SwingUtilities.invokeLater(new TransformNameUpdater(this, tm));
        }
    }

    /**
     * Same pattern for baseflow. Any method not listed maps to the BNN_Name entry, and swap false
     * queues a BaseflowNameUpdater.
     */
    private void updateBaseflowBox(boolean swap) {
        if (swap) {
            BaseflowMethod bm = ((Subbasin) element).getBaseflowMethod();
            String selected = (String) baseflowBox.getSelectedItem();

            if (bm.equals(BaseflowMethod.BOUNDED_RECESSION)) {
                if (!selected.equals(Messages.getText("BBO_Name"))) {
                    baseflowBox.setSelectedItem(Messages.getText("BBO_Name"));
                }

                baseflowBox.setOriginalValue(Messages.getText("BBO_Name"));
            } else if (bm.equals(BaseflowMethod.LINEAR_RESERVOIR)
                  || bm.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
                // Linear reservoir and mesh linear reservoir interflow both show as the BLR_Name
                // entry. getBaseflowMethod uses the transform selection to tell them apart again.
                if (!selected.equals(Messages.getText("BLR_Name"))) {
                    baseflowBox.setSelectedItem(Messages.getText("BLR_Name"));
                }

                baseflowBox.setOriginalValue(Messages.getText("BLR_Name"));
            } else if (bm.equals(BaseflowMethod.RECESSION)) {
                if (!selected.equals(Messages.getText("BRE_Name"))) {
                    baseflowBox.setSelectedItem(Messages.getText("BRE_Name"));
                }

                baseflowBox.setOriginalValue(Messages.getText("BRE_Name"));
            } else if (bm.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
                if (!selected.equals(Messages.getText("BCM_Name"))) {
                    baseflowBox.setSelectedItem(Messages.getText("BCM_Name"));
                }

                baseflowBox.setOriginalValue(Messages.getText("BCM_Name"));
            } else if (bm.equals(BaseflowMethod.NL_BOUSSINESQ)) {
                if (!selected.equals(Messages.getText("BLB_Name"))) {
                    baseflowBox.setSelectedItem(Messages.getText("BLB_Name"));
                }

                baseflowBox.setOriginalValue(Messages.getText("BLB_Name"));
            } else {
                if (!selected.equals(Messages.getText("BNN_Name"))) {
                    baseflowBox.setSelectedItem(Messages.getText("BNN_Name"));
                }

                baseflowBox.setOriginalValue(Messages.getText("BNN_Name"));
            }
        } else {
            BaseflowMethod bm = ((Subbasin) element).getBaseflowMethod();

            SwingUtilities.invokeLater(new BaseflowNameUpdater(this, bm));
        }
    }

    /**
     * Same pattern for erosion. Any method not listed maps to the ENN_Name entry, and swap false
     * queues an ErosionNameUpdater.
     */
    private void updateErosionBox(boolean swap) {
        if (swap) {
            ErosionMethodType em = ((Subbasin) element).getErosionMethod();
            String selected = (String) erosionBox.getSelectedItem();

            if (em.equals(ErosionMethodType.BUILD_UP_WASH_OFF)) {
                if (!selected.equals(Messages.getText("EBW_Name"))) {
                    erosionBox.setSelectedItem(Messages.getText("EBW_Name"));
                }

                erosionBox.setOriginalValue(Messages.getText("EBW_Name"));
            } else if (em.equals(ErosionMethodType.MUSLE)) {
                if (!selected.equals(Messages.getText("EMU_Name"))) {
                    erosionBox.setSelectedItem(Messages.getText("EMU_Name"));
                }

                erosionBox.setOriginalValue(Messages.getText("EMU_Name"));
            } else if (em.equals(ErosionMethodType.TWO_D_RHEM)) {
                if (!selected.equals(Messages.getText("E2DRHEM_Name"))) {
                    erosionBox.setSelectedItem(Messages.getText("E2DRHEM_Name"));
                }

                erosionBox.setOriginalValue(Messages.getText("E2DRHEM_Name"));
            } else if (em.equals(ErosionMethodType.TWO_D_ST)) {
                if (!selected.equals(Messages.getText("ETST_Name"))) {
                    erosionBox.setSelectedItem(Messages.getText("ETST_Name"));
                }

                erosionBox.setOriginalValue(Messages.getText("ETST_Name"));
            } else if (em.equals(ErosionMethodType.LA_DEBRIS_FLOW)) {
                if (!selected.equals(Messages.getText("ELA_Name"))) {
                    erosionBox.setSelectedItem(Messages.getText("ELA_Name"));
                }

                erosionBox.setOriginalValue(Messages.getText("ELA_Name"));
            } else if (em.equals(ErosionMethodType.LA_DEBRIS_FLOW_2T5)) {
                if (!selected.equals(Messages.getText("ELA2T5_Name"))) {
                    erosionBox.setSelectedItem(Messages.getText("ELA2T5_Name"));
                }

                erosionBox.setOriginalValue(Messages.getText("ELA2T5_Name"));
            } else if (em.equals(ErosionMethodType.MSDPM)) {
                if (!selected.equals(Messages.getText("EMSDPM_Name"))) {
                    erosionBox.setSelectedItem(Messages.getText("EMSDPM_Name"));
                }

                erosionBox.setOriginalValue(Messages.getText("EMSDPM_Name"));
            } else if (em.equals(ErosionMethodType.USGS_LONG_TERM)) {
                if (!selected.equals(Messages.getText("EUSGS_LT_Name"))) {
                    erosionBox.setSelectedItem(Messages.getText("EUSGS_LT_Name"));
                }

                erosionBox.setOriginalValue(Messages.getText("EUSGS_LT_Name"));
            } else if (em.equals(ErosionMethodType.USGS_EMERGENCY_ASSESSMENT)) {
                if (!selected.equals(Messages.getText("EUSGS_EA_Name"))) {
                    erosionBox.setSelectedItem(Messages.getText("EUSGS_EA_Name"));
                }

                erosionBox.setOriginalValue(Messages.getText("EUSGS_EA_Name"));
            } else {
                if (!selected.equals(Messages.getText("ENN_Name"))) {
                    erosionBox.setSelectedItem(Messages.getText("ENN_Name"));
                }

                erosionBox.setOriginalValue(Messages.getText("ENN_Name"));
            }
        } else {
            ErosionMethodType em = ((Subbasin) element).getErosionMethod();

            SwingUtilities.invokeLater(new ErosionNameUpdater(this, em));
        }
    }

    /**
     * Runs from the queued discretization listener. It leaves the subbasin alone if the panel is
     * disposed or the type has not changed. After confirmation it replaces the discretization with
     * a default one for the new type; after a refusal it puts the box back to the current type.
     */
    private void setDiscretization(DiscretizationType type) {
        if (disposed) {
            return;
        }
        Subbasin subbasin = (Subbasin) element;
        DiscretizationType current = subbasin.getDiscretization().getType();
        // Returning early when the type equals the current one also covers the case where
        // reverting the box fires the listener again with the old type.
        if (type == current) {
            return;
        }
        String message = Messages.getText("ElementSubbasin_ChangeDiscretizationMethods");
        if (confirmChange(message)) {
            Discretization discretization = Discretization.createDefault(subbasin,
                  type);
            subbasin.setDiscretization(discretization);
        } else {
            // The box shows the unchanged current type again, so it matches the subbasin after a
            // refusal.
            discretizationBox.setSelectedName(current.getDisplayName());
        }
    }

    /**
     * Maps the canopy selection to a method, and any unrecognized name to NONE. If the method is
     * unchanged it returns the existing canopy. If it changed and is confirmed (or confirmation is
     * off), it returns the object from changeCanopyMethod. If it changed and is refused, it queues
     * a reset of the box and returns the existing canopy. It returns null only when the panel is
     * disposed.
     */
    final Object getCanopyMethod() {
        if (disposed) {
            return null;
        }

        Object commandObj = null;
        String selected = (String) canopyBox.getSelectedItem();
        CanopyMethod newMethod = CanopyMethod.NONE;
        CanopyMethod cm = ((Subbasin) element).getCanopyMethod();

        if (selected.compareTo(Messages.getText("CSG_Name")) == 0) {
            newMethod = CanopyMethod.GRIDDED_SIMPLE;
        } else if (selected.compareTo(Messages.getText("CSM_Name")) == 0) {
            newMethod = CanopyMethod.SIMPLE;
        } else if (selected.compareTo(Messages.getText("CDY_Name")) == 0) {
            newMethod = CanopyMethod.DYNAMIC;
        }

        if (!newMethod.equals(cm)) {
            if (ProjectDataRegistry.getSettings().isConfirmChanges()) {
                int result = JOptionPane
                      .showConfirmDialog(this,
                            Messages.getText("ElementSubbasin_ChangeCanopyMethods"),
                            element.getName(), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                if (result == JOptionPane.YES_OPTION) {
                    commandObj = ((Subbasin) element).changeCanopyMethod(newMethod);
                } else {
                    // On refusal the box is reset through a queued task, and the existing canopy
                    // is returned so apply's null check still passes.
                    updateCanopyBox(false);
                    commandObj = ((Subbasin) element).getCanopy();
                }
            } else {
                commandObj = ((Subbasin) element).changeCanopyMethod(newMethod);
            }
        } else {
            commandObj = ((Subbasin) element).getCanopy();
        }

        return commandObj;
    }

    /**
     * Returns a kinematic canopy only when the stored transform is kinematic wave and gridded
     * simple is not selected. Simple and dynamic map to their own methods and anything else maps
     * to NONE. For any other transform, or for gridded simple, it returns null.
     */
    final Object getKinematicCanopy() {
        if (disposed) {
            return null;
        }

        Object commandObj = null;
        String selected = (String) canopyBox.getSelectedItem();
        Canopy nCanopy = null;
        Subbasin subbasin = (Subbasin) element;

        if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            if (selected.compareTo(Messages.getText("CSG_Name")) != 0) {
                if (selected.compareTo(Messages.getText("CSM_Name")) == 0) {
                    nCanopy = subbasin.createKinematicCanopy(CanopyMethod.SIMPLE);
                } else if (selected.compareTo(Messages.getText("CDY_Name")) == 0) {
                    nCanopy = subbasin.createKinematicCanopy(CanopyMethod.DYNAMIC);
                } else {
                    nCanopy = subbasin.createKinematicCanopy(CanopyMethod.NONE);
                }

                commandObj = nCanopy;
            }
        }

        return commandObj;
    }

    /**
     * Runs from the queued snow listener with the same rules as setDiscretization: nothing happens
     * when disposed or unchanged, a confirmed change goes through changeSnowMethod, and a refused
     * one resets the box.
     */
    private void setSnowMethod(SnowMethod type) {
        if (disposed) {
            return;
        }
        Subbasin subbasin = (Subbasin) element;
        SnowMethod current = subbasin.getSnowMethod();
        if (type == current) {
            return;
        }
        String message = Messages.getText("ElementSubbasin_ChangeSnowMethods");
        if (confirmChange(message)) {
            subbasin.changeSnowMethod(type);
        } else {
            snowBox.setSelectedName(current.getDisplayName());
        }
    }

    /**
     * Also returns null for an element that is not a Subbasin. The selected display name is turned
     * into a method with fromDisplayName. An unchanged method returns the existing surface. A
     * confirmed change returns the result of changeSurfaceMethod. A refused change queues a box
     * reset and returns the existing surface.
     */
    final Object getSurfaceMethod() {
        if (disposed || (!(element instanceof Subbasin))) {
            return null;
        }
        Subbasin subbasin = (Subbasin) element;
        SurfaceMethod current = subbasin.getSurfaceMethod();
        SurfaceMethod method = SurfaceMethod
              .fromDisplayName(surfaceBox.getSelectedValue());

        if (method.equals(current)) {
            return subbasin.getSurface();
        }

        boolean change = confirmSurfaceChange();

        if (change) {
            return subbasin.changeSurfaceMethod(method);
        }
        updateSurfaceBox(false);
        return subbasin.getSurface();
    }

    /**
     * Returns true without any dialog when confirmation is turned off in the settings. Otherwise
     * it shows a yes/no dialog titled with the element's name, and only YES counts as confirmed.
     */
    private boolean confirmChange(String message) {
        if (!ProjectDataRegistry.getSettings().isConfirmChanges()) {
            return true;
        }
        int result = JOptionPane
              .showConfirmDialog(this, message, element.getName(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        return result == JOptionPane.YES_OPTION;
    }

    /**
     * Same logic as confirmChange with the surface-change message built in.
     */
    private boolean confirmSurfaceChange() {
        if (!ProjectDataRegistry.getSettings().isConfirmChanges()) {
            return true;
        }
        int result = JOptionPane
              .showConfirmDialog(this,
                    Messages.getText("ElementSubbasin_ChangeSurfaceMethods"),
                    element.getName(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
        return result == JOptionPane.YES_OPTION;
    }

    /**
     * Returns a kinematic surface only when the stored transform is kinematic wave and the
     * USG_Name entry is not selected. USM_Name maps to SIMPLE and any other name to NONE.
     * Otherwise it returns null.
     */
    final Object getKinematicSurface() {
        if (disposed) {
            return null;
        }

        Object commandObj = null;
        String selected = (String) surfaceBox.getSelectedItem();
        ComponentSource cs = null;
        Subbasin subbasin = (Subbasin) element;

        if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            if (selected.compareTo(Messages.getText("USG_Name")) != 0) {
                if (selected.compareTo(Messages.getText("USM_Name")) == 0) {
                    cs = subbasin.createKinematicSurface(SurfaceMethod.SIMPLE);
                } else {
                    cs = subbasin.createKinematicSurface(SurfaceMethod.NONE);
                }

                commandObj = cs;
            }
        }

        return commandObj;
    }

    /**
     * The selection is resolved with LossMethod.fromDisplayName. It then follows the same confirm,
     * change or keep flow as getCanopyMethod, returning either the new object from
     * changeLossMethod or the existing loss rate.
     */
    final Object getLossMethod() {
        if (disposed) {
            return null;
        }

        Object commandObj = null;
        LossMethod newMethod = LossMethod
              .fromDisplayName((String) lossBox.getSelectedItem());
        LossMethod oldMethod = ((Subbasin) element).getLossMethod();

        if (!newMethod.equals(oldMethod)) {
            if (ProjectDataRegistry.getSettings().isConfirmChanges()) {
                int result = JOptionPane
                      .showConfirmDialog(this,
                            Messages.getText("ElementSubbasin_ChangeLossMethods"),
                            element.getName(), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                if (result == JOptionPane.YES_OPTION) {
                    commandObj = ((Subbasin) element).changeLossMethod(newMethod);
                } else {
                    updateLossBox(false);
                    commandObj = ((Subbasin) element).getLossRate();
                }
            } else {
                commandObj = ((Subbasin) element).changeLossMethod(newMethod);
            }
        } else {
            commandObj = ((Subbasin) element).getLossRate();
        }

        return commandObj;
    }

    /**
     * Used only under a kinematic-wave transform. Each non-gridded loss name maps to its own
     * kinematic loss, and any unknown name maps to LOSS_RATE_NONE. The four gridded names, or any
     * other transform, leave the result null.
     */
    final Object getKinematicLoss() {
        if (disposed) {
            return null;
        }

        String selected = (String) lossBox.getSelectedItem();
        Object commandObj = null;
        Subbasin subbasin = (Subbasin) element;

        if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            if (selected.compareTo(Messages.getText("LIC_Name")) == 0) {
                commandObj = subbasin.createKinematicLoss(LossMethod.INITIAL_CONSTANT);
            } else if (selected.compareTo(Messages.getText("LDC_Name")) == 0) {
                commandObj = subbasin.createKinematicLoss(LossMethod.DEFICIT_CONSTANT);
            } else if (selected.compareTo(Messages.getText("LLinearDC_Name")) == 0) {
                commandObj = subbasin.createKinematicLoss(LossMethod.LINEAR_DEFICIT_CONSTANT);
            } else if (selected.compareTo(Messages.getText("LEX_Name")) == 0) {
                commandObj = subbasin.createKinematicLoss(LossMethod.EXPONENTIAL);
            } else if (selected.compareTo(Messages.getText("LSC_Name")) == 0) {
                commandObj = subbasin.createKinematicLoss(LossMethod.SCS_LOSS);
            } else if (selected.compareTo(Messages.getText("LSM_Name")) == 0) {
                commandObj = subbasin.createKinematicLoss(LossMethod.SOIL_MOISTURE_ACCOUNT);
            } else if (selected.compareTo(Messages.getText("LAM_Name")) == 0) {
                commandObj = subbasin.createKinematicLoss(LossMethod.GREEN_AMPT);
            } else if (selected.compareTo(Messages.getText("SPG_Name")) == 0) {
                commandObj = subbasin.createKinematicLoss(LossMethod.SMITH_PARLANGE);
            } else if (selected.compareTo(Messages.getText("LGR_Name")) == 0) {
                commandObj = subbasin.createKinematicLoss(LossMethod.LAYERED_GREEN_AMPT);
            } else if (selected.compareTo(Messages.getText("LGS_Name")) == 0
                  || selected.compareTo(Messages.getText("LGM_Name")) == 0
                  || selected.compareTo(Messages.getText("LGD_Name")) == 0
                  || selected.compareTo(Messages.getText("LAA_Name")) == 0) {
                // gridded loss methods leave the result null
            } else {
                commandObj = subbasin.createKinematicLoss(LossMethod.LOSS_RATE_NONE);
            }
        }

        return commandObj;
    }

    /**
     * Maps the selection to a transform method, with any unrecognized name becoming
     * TRANSFORM_NONE. It follows the confirm, change or keep flow and returns the new object from
     * changeTransformMethod or the existing transform.
     */
    final Object getTransformMethod() {
        if (disposed) {
            return null;
        }
        Object commandObj = null;
        String selected = (String) transformBox.getSelectedItem();
        TransformMethod oldMethod = ((Subbasin) element).getTransformMethod();
        TransformMethod newMethod = TransformMethod.TRANSFORM_NONE;

        if (selected.compareTo(Messages.getText("TCL_Name")) == 0) {
            newMethod = TransformMethod.CLARK;
        } else if (selected.compareTo(Messages.getText("TSN_Name")) == 0) {
            newMethod = TransformMethod.SNYDER;
        } else if (selected.compareTo(Messages.getText("TSC_Name")) == 0) {
            newMethod = TransformMethod.SCS_TRANSFORM;
        } else if (selected.compareTo(Messages.getText("TUH_Name")) == 0) {
            newMethod = TransformMethod.TABULAR_TRANSFORM;
        } else if (selected.compareTo(Messages.getText("TSG_Name")) == 0) {
            newMethod = TransformMethod.S_GRAPH_TRANSFORM;
        } else if (selected.compareTo(Messages.getText("TMO_Name")) == 0) {
            newMethod = TransformMethod.MOD_CLARK;
        } else if (selected.compareTo(Messages.getText("TDW_Name")) == 0) {
            newMethod = TransformMethod.TWO_D_DIFFUSION_WAVE;
        } else if (selected.compareTo(Messages.getText("TKW_Name")) == 0) {
            newMethod = TransformMethod.KINEMATIC_WAVE;
        }

        if (!newMethod.equals(oldMethod)) {
            if (ProjectDataRegistry.getSettings().isConfirmChanges()) {
                int result = JOptionPane
                      .showConfirmDialog(this,
                            Messages.getText("ElementSubbasin_ChangeTransformMethods"),
                            element.getName(), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                if (result == JOptionPane.YES_OPTION) {
                    commandObj = ((Subbasin) element).changeTransformMethod(newMethod);
                } else {
                    updateTransformBox(false);
                    commandObj = ((Subbasin) element).getTransform();
                }
            } else {
                commandObj = ((Subbasin) element).changeTransformMethod(newMethod);
            }
        } else {
            commandObj = ((Subbasin) element).getTransform();
        }

        return commandObj;
    }

    /**
     * Maps the selection to a baseflow method, with unrecognized names becoming BASEFLOW_NONE. It
     * reads the transform box, not the stored transform, to decide whether BLR_Name means mesh
     * linear reservoir interflow.
     */
    final Object getBaseflowMethod() {
        if (disposed) {
            return null;
        }
        String selected = String.valueOf(baseflowBox.getSelectedItem());
        Object commandObj = null;
        BaseflowMethod oldMethod = ((Subbasin) element).getBaseflowMethod();
        BaseflowMethod newMethod = BaseflowMethod.BASEFLOW_NONE;
        String transformMethod = String.valueOf(transformBox.getSelectedItem());

        if (selected.compareTo(Messages.getText("BBO_Name")) == 0) {
            newMethod = BaseflowMethod.BOUNDED_RECESSION;
        } else if ((selected.equals(Messages.getText("BMLRI_Name"))
              || selected.equals(Messages.getText("BLR_Name")))
              && transformMethod.equals(Messages.getText("TDW_Name"))) {
            // Chosen for both reservoir names when 2D diffusion wave is the selected transform.
            // Otherwise BLR_Name falls through to plain LINEAR_RESERVOIR below.
            newMethod = BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW;
        } else if (selected.equals(Messages.getText("BLR_Name"))) {
            newMethod = BaseflowMethod.LINEAR_RESERVOIR;
        } else if (selected.compareTo(Messages.getText("BRE_Name")) == 0) {
            newMethod = BaseflowMethod.RECESSION;
        } else if (selected.compareTo(Messages.getText("BCM_Name")) == 0) {
            newMethod = BaseflowMethod.MONTHLY_CONSTANT;
        } else if (selected.compareTo(Messages.getText("BLB_Name")) == 0) {
            newMethod = BaseflowMethod.NL_BOUSSINESQ;
        }

        // Switching directly between linear reservoir and mesh linear reservoir interflow returns
        // null, which makes apply fail. For example, a subbasin stored with LINEAR_RESERVOIR whose
        // transform selection is changed to 2D diffusion wave, with BLR_Name still selected,
        // resolves to MESH_LINEAR_RESERVOIR_INTERFLOW and fails here.
        if (newMethod.equals(BaseflowMethod.LINEAR_RESERVOIR)
              && oldMethod.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
            return null;
        }

        if (newMethod.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)
              && oldMethod.equals(BaseflowMethod.LINEAR_RESERVOIR)) {
            return null;
        }

        if (!newMethod.equals(oldMethod)) {
            if (ProjectDataRegistry.getSettings().isConfirmChanges()) {
                int result = JOptionPane
                      .showConfirmDialog(this,
                            Messages.getText("ElementSubbasin_ChangeBaseflowMethods"),
                            element.getName(), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                if (result == JOptionPane.YES_OPTION) {
                    commandObj = ((Subbasin) element).changeBaseflowMethod(newMethod);
                } else {
                    updateBaseflowBox(false);
                    commandObj = ((Subbasin) element).getBaseflow();
                }
            } else {
                commandObj = ((Subbasin) element).changeBaseflowMethod(newMethod);
            }
        } else {
            commandObj = ((Subbasin) element).getBaseflow();
        }

        return commandObj;
    }

    /**
     * Maps the selection to an erosion method, with unrecognized names becoming NONE. It then
     * follows the same confirm, change or keep flow, using changeErosionMethod or the existing
     * erosion object.
     */
    final Object getErosionMethod() {
        if (disposed) {
            return null;
        }

        Object commandObj = null;
        String selected = (String) erosionBox.getSelectedItem();
        ErosionMethodType oldMethod = ((Subbasin) element).getErosionMethod();
        ErosionMethodType newMethod = ErosionMethodType.NONE;

        if (selected.compareTo(Messages.getText("EBW_Name")) == 0) {
            newMethod = ErosionMethodType.BUILD_UP_WASH_OFF;
        } else if (selected.compareTo(Messages.getText("EMU_Name")) == 0) {
            newMethod = ErosionMethodType.MUSLE;
        } else if (selected.compareTo(Messages.getText("ELA_Name")) == 0) {
            newMethod = ErosionMethodType.LA_DEBRIS_FLOW;
        } else if (selected.compareTo(Messages.getText("ELA2T5_Name")) == 0) {
            newMethod = ErosionMethodType.LA_DEBRIS_FLOW_2T5;
        } else if (selected.compareTo(Messages.getText("EMSDPM_Name")) == 0) {
            newMethod = ErosionMethodType.MSDPM;
        } else if (selected.compareTo(Messages.getText("EUSGS_LT_Name")) == 0) {
            newMethod = ErosionMethodType.USGS_LONG_TERM;
        } else if (selected.compareTo(Messages.getText("EUSGS_EA_Name")) == 0) {
            newMethod = ErosionMethodType.USGS_EMERGENCY_ASSESSMENT;
        } else if (selected.compareTo(Messages.getText("ETST_Name")) == 0) {
            newMethod = ErosionMethodType.TWO_D_ST;
        } else if (selected.compareTo(Messages.getText("E2DRHEM_Name")) == 0) {
            // The 2D RHEM name becomes TWO_D_RHEM only while ProjectDataRegistry reports loaded.
            // Otherwise the method stays NONE and is treated as a change to NONE.
            if (ProjectDataRegistry.isLoaded()) {
                newMethod = ErosionMethodType.TWO_D_RHEM;
            }
        }

        if (!newMethod.equals(oldMethod)) {
            if (ProjectDataRegistry.getSettings().isConfirmChanges()) {
                int result = JOptionPane
                      .showConfirmDialog(this,
                            Messages.getText("ElementSubbasin_ChangeErosionMethods"),
                            element.getName(), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                if (result == JOptionPane.YES_OPTION) {
                    commandObj = ((Subbasin) element).changeErosionMethod(newMethod);
                } else {
                    updateErosionBox(false);
                    commandObj = ((Subbasin) element).getErosion();
                }
            } else {
                commandObj = ((Subbasin) element).changeErosionMethod(newMethod);
            }
        } else {
            commandObj = ((Subbasin) element).getErosion();
        }

        return commandObj;
    }

    /**
     * Adds the components in the order given. The callers always pass three, which fills exactly
     * one row of the three-column TableLayout.
     */
    private void addAll(Component... components) {
        for (Component component : components) {
            add(component);
        }
    }
}

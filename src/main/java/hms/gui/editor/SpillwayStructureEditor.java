/*
 * Shows and edits one spillway of a reservoir's controlled outflow route, which is looked up once
 * by index when the editor is built. The constructor finds the spillway and builds the labels,
 * fields and combos. reload then copies the spillway's values into them and lays them out in rows
 * of three. Choosing a type in the type combo shows either the broad-crested coefficient row or
 * the seven ogee rows. apply writes changed fields back, first swapping in a new spillway through
 * the route when the type changed, and then reloads from the model.
 */
package hms.gui.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.g.element.ElementEditor;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.hydraulics.AbutmentType;
import hms.model.basin.hydraulics.BroadCrestedSpillway;
import hms.model.basin.hydraulics.OgeeSpillway;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * The spillway tab of a reservoir: edits the type, crest elevation, crest length, the broad-crested
 * coefficient and the ogee's design head, apron, approach and abutments of one spillway of the reservoir's
 * controlled outflow route. The gates of the spillway have their own tabs.
 */
public class SpillwayStructureEditor extends ElementEditor {

    private static final Logger LOGGER = Logger.getLogger(SpillwayStructureEditor.class.getName());
    /**
     * Null when the reservoir, its route or the indexed spillway could not be found. Not final
     * because apply replaces it when the type changes.
     */
    private AbstractSpillway spillway;
    /**
     * One-based position used to look up the spillway, to tell the route which spillway to
     * replace, and in the name label.
     */
    private final int spillwayIndex;

    private FormLabel spillwayLabel;
    private FormLabel spillwayNameLabel;
    private FormLabel crestElevationLabel;
    private ValueField crestElevationField;
    private FormLabel crestLengthLabel;
    private ValueField crestLengthField;
    private FormLabel typeLabel;
    private ComboBox<String> typeCombo;
    private FormLabel coefficientLabel;
    private ValueField coefficientField;
    private FormLabel designHeadLabel, apronElevationLabel, apronWidthLabel, approachDepthLabel, approachLossLabel,
            abutmentCountLabel, abutmentTypeLabel;
    private ValueField designHeadField, apronElevationField, apronWidthField, approachDepthField, approachLossField,
            abutmentCountField;
    private ComboBox<String> abutmentTypeCombo;

    /**
     * @param map basin model that holds the reservoir.
     * @param data reservoir whose route holds the spillway.
     * @param spillwayIndex one-based index of the spillway in the route.
     */
    public SpillwayStructureEditor(BasinModel2 map, Reservoir data, int spillwayIndex) {
        super(data, map);
        this.spillwayIndex = spillwayIndex;
        // The lookup comes before buildLayout and reload, which use spillway. buildLayout must
        // come before reload, because reload fills and lays out the components that buildLayout
        // creates.
        this.spillway = findSpillway(spillwayIndex);
        buildLayout();
        reload();
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
        spillwayLabel = new FormLabel(Messages.getText("RXS_Spillway_L"));
        spillwayLabel.setToolTipText(Messages.getText("RXS_Spillway_TT"));
        spillwayLabel.setBold(true);
        // The name is the display text, a space and the index, so index 2 ends in " 2".
        spillwayNameLabel = new FormLabel(Messages.getText("ElementReservoir_Spillway") + " " + spillwayIndex);
        spillwayNameLabel.setBold(true);

        crestElevationLabel = new FormLabel(Messages.getText("RXS_CrestElevation_L"));
        crestElevationLabel.setToolTipText(Messages.getText("RXS_CrestElevation_TT"));
        crestElevationField = new ValueField(DataFormats.VALUE_FIELD.get());

        crestLengthLabel = new FormLabel(Messages.getText("RXS_CrestLength_L"));
        crestLengthLabel.setToolTipText(Messages.getText("RXS_CrestLength_TT"));
        crestLengthField = new ValueField(DataFormats.VALUE_FIELD.get());

        typeLabel = new FormLabel(Messages.getText("RXS_Type_L"));
        typeLabel.setToolTipText(Messages.getText("RXS_Type_TT"));
        // Only the two spillway types are offered, broad-crested first. reload selects by display
        // name and apply maps the chosen name back with fromDisplayName, so the entries must be
        // display names.
        typeCombo = new ComboBox<>(new String[] {StructureType.BROAD_CRESTED_SPILLWAY.getDisplayName(),
                StructureType.OGEE_SPILLWAY.getDisplayName()});
        coefficientLabel = new FormLabel(Messages.getText("RBS_Coef_L"));
        coefficientLabel.setToolTipText(Messages.getText("RBS_Coef_TT"));
        coefficientField = new ValueField(DataFormats.VALUE_FIELD.get());
        designHeadLabel = label("RXS_DesignHead");
        designHeadField = new ValueField(DataFormats.VALUE_FIELD.get());
        apronElevationLabel = label("RXS_ApronElevation");
        apronElevationField = new ValueField(DataFormats.VALUE_FIELD.get());
        apronWidthLabel = label("RXS_ApronWidth");
        apronWidthField = new ValueField(DataFormats.VALUE_FIELD.get());
        approachDepthLabel = label("RXS_ApproachDepth");
        approachDepthField = new ValueField(DataFormats.VALUE_FIELD.get());
        approachLossLabel = label("RXS_ApproachLoss");
        approachLossField = new ValueField(DataFormats.VALUE_FIELD.get());
        abutmentCountLabel = label("RXS_AbutmentCount");
        abutmentCountField = new ValueField(DataFormats.VALUE_FIELD.get());
        abutmentTypeLabel = label("RXS_AbutmentType");
        // The entries are the abutment types' toString values, which reload selects and apply
        // passes as text to setAbutmentType.
        abutmentTypeCombo = new ComboBox<>(new String[] {AbutmentType.UNSPECIFIED.toString(), AbutmentType.EARTH.toString(),
                AbutmentType.CONCRETE.toString()});
        // The coefficient is the broad-crested spillway's, the rest the ogee's.
        typeCombo.addActionListener(event -> {
            // Any selection other than the broad-crested name counts as ogee. For example, picking
            // the ogee name gives broad false, which hides the coefficient row and shows the seven
            // ogee rows.
            boolean broad = StructureType.BROAD_CRESTED_SPILLWAY.getDisplayName().equals(typeCombo.getSelectedItem());
            coefficientLabel.setVisible(broad);
            coefficientField.setVisible(broad);
            for (Component c : ogeeComponents()) {
                c.setVisible(!broad);
            }
        });
    }

    @Override
    public void reload() {
        // With no spillway the fields are not filled, but the layout below still runs.
        if (spillway != null) {
            ParameterValue elevation = spillway.getCrestElevation();
            crestElevationLabel.setUnits(elevation.getUnits());
            crestElevationField.resetText(elevation.toString());
            ParameterValue length = spillway.getCrestLength();
            crestLengthLabel.setUnits(length.getUnits());
            crestLengthField.resetText(length.toString());
            typeCombo.setSelectedItem(spillway.getStructureType().getDisplayName());
            typeCombo.setOriginalValue(spillway.getStructureType().getDisplayName());
            // Only the fields of the spillway's own subtype are filled. The other subtype's fields
            // keep whatever text they held.
            if (spillway instanceof BroadCrestedSpillway) {
                ParameterValue coefficient = ((BroadCrestedSpillway) spillway).getCoefficient();
                coefficientLabel.setUnits(coefficient.getUnits());
                coefficientField.resetText(coefficient.toString());
            }
            if (spillway instanceof OgeeSpillway) {
                OgeeSpillway ogee = (OgeeSpillway) spillway;
                reset(designHeadLabel, designHeadField, ogee.getDesignHead());
                reset(apronElevationLabel, apronElevationField, ogee.getApronElevation());
                reset(apronWidthLabel, apronWidthField, ogee.getApronWidth());
                reset(approachDepthLabel, approachDepthField, ogee.getApproachDepth());
                reset(approachLossLabel, approachLossField, ogee.getApproachLoss());
                reset(abutmentCountLabel, abutmentCountField, ogee.getAbutmentCount());
                abutmentTypeCombo.setSelectedItem(ogee.getAbutmentType().toString());
                abutmentTypeCombo.setOriginalValue(ogee.getAbutmentType().toString());
            }
        }
        // Both the coefficient row and the ogee rows go into the layout every time, and the type
        // combo's listener decides which of them shows. The first row pairs the section label with
        // the spillway's name.
        layoutComponents(Stream.concat(Stream.of(spillwayLabel, spillwayNameLabel, TableLayout.createSpacer(),
                typeLabel, typeCombo, TableLayout.createSpacer(),
                crestElevationLabel, crestElevationField, TableLayout.createSpacer(),
                crestLengthLabel, crestLengthField, TableLayout.createSpacer(),
                coefficientLabel, coefficientField, TableLayout.createSpacer()), Stream.of(ogeeComponents()))
                .toArray(Component[]::new));
    }

    /** The ogee spillway's rows: label, field and row end each. */
    private Component[] ogeeComponents() {
        // Seven rows, from design head down to abutment type. reload uses them for the layout and
        // the type listener uses them to set visibility.
        return new Component[] {designHeadLabel, designHeadField, TableLayout.createSpacer(),
                apronElevationLabel, apronElevationField, TableLayout.createSpacer(),
                apronWidthLabel, apronWidthField, TableLayout.createSpacer(),
                approachDepthLabel, approachDepthField, TableLayout.createSpacer(),
                approachLossLabel, approachLossField, TableLayout.createSpacer(),
                abutmentCountLabel, abutmentCountField, TableLayout.createSpacer(),
                abutmentTypeLabel, abutmentTypeCombo, TableLayout.createSpacer()};
    }

    private static FormLabel label(String key) {
        // The label text and tooltip come from the key with _L and _TT appended, so RXS_DesignHead
        // gives RXS_DesignHead_L and RXS_DesignHead_TT.
        FormLabel label = new FormLabel(Messages.getText(key + "_L"));
        label.setToolTipText(Messages.getText(key + "_TT"));
        return label;
    }

    private static void reset(FormLabel label, ValueField field, ParameterValue value) {
        // Puts the value's units on the label and its text in the field, as reload does inline for
        // the crest and coefficient rows.
        label.setUnits(value.getUnits());
        field.resetText(value.toString());
    }

    @Override
    public boolean isBasinEditor() {
        // True as soon as any of the eleven editable components reports a modification, including
        // those of the subtype that is hidden.
        return crestElevationField.isModified() || crestLengthField.isModified() || typeCombo.isModified()
                || coefficientField.isModified() || designHeadField.isModified() || apronElevationField.isModified()
                || apronWidthField.isModified() || approachDepthField.isModified() || approachLossField.isModified()
                || abutmentCountField.isModified() || abutmentTypeCombo.isModified();
    }

    @Override
    public boolean apply() {
        // Without a spillway there is nothing to write, and the method still reports true.
        if (spillway == null) {
            return true;
        }
        // A new type replaces the spillway, which then takes every field. The field text goes to
        // the spillway as typed.
        boolean replaced = typeCombo.isModified();
        // The cast relies on the spillway having been found through a ControlledOutflowRoute.
        // setSpillway returns a spillway of the chosen type at the same index, and every write
        // below goes to it.
        if (replaced) {
            spillway = ((ControlledOutflowRoute) getReservoir().getRouteElement()).setSpillway(
                    StructureType.fromDisplayName((String) typeCombo.getSelectedItem()), spillwayIndex);
        }
        if (replaced || crestElevationField.isModified()) {
            spillway.setCrestElevation(crestElevationField.getText());
        }
        if (replaced || crestLengthField.isModified()) {
            spillway.setCrestLength(crestLengthField.getText());
        }
        // The instanceof checks test the spillway after any replacement. For example, switching
        // from broad-crested to ogee with only the crest length edited writes crest elevation,
        // crest length and all seven ogee values, but not the coefficient.
        if (spillway instanceof BroadCrestedSpillway && (replaced || coefficientField.isModified())) {
            ((BroadCrestedSpillway) spillway).setCoefficient(coefficientField.getText());
        }
        if (spillway instanceof OgeeSpillway) {
            OgeeSpillway ogee = (OgeeSpillway) spillway;
            if (replaced || designHeadField.isModified()) ogee.setDesignHead(designHeadField.getText());
            if (replaced || apronElevationField.isModified()) ogee.setApronElevation(apronElevationField.getText());
            if (replaced || apronWidthField.isModified()) ogee.setApronWidth(apronWidthField.getText());
            if (replaced || approachDepthField.isModified()) ogee.setApproachDepth(approachDepthField.getText());
            if (replaced || approachLossField.isModified()) ogee.setApproachLoss(approachLossField.getText());
            if (replaced || abutmentCountField.isModified()) ogee.setAbutmentCount(abutmentCountField.getText());
            if (replaced || abutmentTypeCombo.isModified()) ogee.setAbutmentType((String) abutmentTypeCombo.getSelectedItem());
        }
        // Re-reads the model so the fields show the values as stored and the layout is rebuilt.
        reload();
        // Both return paths give true.
        return true;
    }

    private AbstractSpillway findSpillway(int index) {
        // Each step empties the Optional on a missing reservoir, on a route that is not a
        // ControlledOutflowRoute, or on a null spillway at that index, and all three cases end as
        // null.
        AbstractSpillway found = Optional.ofNullable(getReservoir())
                .map(Reservoir::getRouteElement)
                .filter(ControlledOutflowRoute.class::isInstance)
                .map(ControlledOutflowRoute.class::cast)
                .map(route -> route.getSpillway(index))
                .orElse(null);
        if (found == null) {
            // Only logged. reload and apply both check for the null spillway themselves.
            LOGGER.warning("Spillway is null");
        }
        return found;
    }
}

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
import hms.model.basin.hydraulics.BroadCrestedSpillway;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * The spillway tab of a reservoir: edits the type, crest elevation, crest length and (broad-crested)
 * coefficient of one spillway of the reservoir's controlled outflow route. The gates of the spillway have their own tabs.
 */
public class SpillwayStructureEditor extends ElementEditor {

    private static final Logger LOGGER = Logger.getLogger(SpillwayStructureEditor.class.getName());
    private AbstractSpillway spillway;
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

    /**
     * @param map basin model that holds the reservoir.
     * @param data reservoir whose route holds the spillway.
     * @param spillwayIndex one-based index of the spillway in the route.
     */
    public SpillwayStructureEditor(BasinModel2 map, Reservoir data, int spillwayIndex) {
        super(data, map);
        this.spillwayIndex = spillwayIndex;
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
        typeCombo = new ComboBox<>(new String[] {StructureType.BROAD_CRESTED_SPILLWAY.getDisplayName(),
                StructureType.OGEE_SPILLWAY.getDisplayName()});
        coefficientLabel = new FormLabel(Messages.getText("RBS_Coef_L"));
        coefficientLabel.setToolTipText(Messages.getText("RBS_Coef_TT"));
        coefficientField = new ValueField(DataFormats.VALUE_FIELD.get());
        // The coefficient is the broad-crested spillway's.
        typeCombo.addActionListener(event -> {
            boolean broad = StructureType.BROAD_CRESTED_SPILLWAY.getDisplayName().equals(typeCombo.getSelectedItem());
            coefficientLabel.setVisible(broad);
            coefficientField.setVisible(broad);
        });
    }

    @Override
    public void reload() {
        if (spillway != null) {
            ParameterValue elevation = spillway.getCrestElevation();
            crestElevationLabel.setUnits(elevation.getUnits());
            crestElevationField.resetText(elevation.toString());
            ParameterValue length = spillway.getCrestLength();
            crestLengthLabel.setUnits(length.getUnits());
            crestLengthField.resetText(length.toString());
            typeCombo.setSelectedItem(spillway.getStructureType().getDisplayName());
            typeCombo.setOriginalValue(spillway.getStructureType().getDisplayName());
            if (spillway instanceof BroadCrestedSpillway) {
                ParameterValue coefficient = ((BroadCrestedSpillway) spillway).getCoefficient();
                coefficientLabel.setUnits(coefficient.getUnits());
                coefficientField.resetText(coefficient.toString());
            }
        }
        layoutComponents(spillwayLabel, spillwayNameLabel, TableLayout.rowEnd(),
                typeLabel, typeCombo, TableLayout.rowEnd(),
                crestElevationLabel, crestElevationField, TableLayout.rowEnd(),
                crestLengthLabel, crestLengthField, TableLayout.rowEnd(),
                coefficientLabel, coefficientField, TableLayout.rowEnd());
    }

    @Override
    public boolean isBasinEditor() {
        return crestElevationField.isModified() || crestLengthField.isModified() || typeCombo.isModified()
                || coefficientField.isModified();
    }

    @Override
    public boolean apply() {
        if (spillway == null) {
            return true;
        }
        // A new type replaces the spillway, which then takes every field. The field text goes to
        // the spillway as typed.
        boolean replaced = typeCombo.isModified();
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
        if (spillway instanceof BroadCrestedSpillway && (replaced || coefficientField.isModified())) {
            ((BroadCrestedSpillway) spillway).setCoefficient(coefficientField.getText());
        }
        reload();
        return true;
    }

    private AbstractSpillway findSpillway(int index) {
        AbstractSpillway found = Optional.ofNullable(getReservoir())
                .map(Reservoir::getRouteElement)
                .filter(ControlledOutflowRoute.class::isInstance)
                .map(ControlledOutflowRoute.class::cast)
                .map(route -> route.getSpillway(index))
                .orElse(null);
        if (found == null) {
            LOGGER.warning("Spillway is null");
        }
        return found;
    }
}

package hms.gui.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.g.element.ElementEditor;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * The spillway tab of a reservoir: edits the crest elevation and crest length of one spillway of
 * the reservoir's controlled outflow route. The gates of the spillway have their own tabs.
 */
public class SpillwayStructureEditor extends ElementEditor {

    private static final Logger LOGGER = Logger.getLogger(SpillwayStructureEditor.class.getName());
    private final AbstractSpillway spillway;
    private final int spillwayIndex;

    private FormLabel spillwayLabel;
    private FormLabel spillwayNameLabel;
    private FormLabel crestElevationLabel;
    private ValueField crestElevationField;
    private FormLabel crestLengthLabel;
    private ValueField crestLengthField;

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
        }
        layoutComponents(spillwayLabel, spillwayNameLabel, TableLayout.rowEnd(),
                crestElevationLabel, crestElevationField, TableLayout.rowEnd(),
                crestLengthLabel, crestLengthField, TableLayout.rowEnd());
    }

    @Override
    public boolean isBasinEditor() {
        return crestElevationField.isModified() || crestLengthField.isModified();
    }

    @Override
    public boolean apply() {
        if (spillway == null) {
            return true;
        }
        // The field text goes to the spillway as typed.
        if (crestElevationField.isModified()) {
            spillway.setCrestElevation(crestElevationField.getText());
        }
        if (crestLengthField.isModified()) {
            spillway.setCrestLength(crestLengthField.getText());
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

/*
 * Shows one named elevation band of a subbasin's snow state as a form: a bold band-name row, then
 * the rows of a band editor that matches the band's settings type. The constructor finds the band
 * by name in the subbasin's element state and asks SnowEditor.create for an editor. The editor
 * stays null when the state is not banded, no band has that name, or the band type is not
 * recognised, so every later method treats it as optional. apply pushes edits into the band, and
 * dispose releases the editor after the superclass.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.gui.basin.element.LossRateComponentsBase;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinModel2;
import hms.model.basin.snow.BasinSettings;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.ElevationBandContainer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

public class BandedSnowPanel extends LossRateComponentsBase {
    private final String bandName;
    private final SnowEditor bandEditor;

    private static final Logger logger = Logger.getLogger(BandedSnowPanel.class.getName());

    public BandedSnowPanel(Subbasin subbasin, BasinModel2 model, String bandName) {
        super(subbasin, model);
        this.bandName = bandName;
        // A null subbasin and a null state both end as null here, and null fails the instanceof
        // test below, so either case takes the warning branch.
        var elementState = Optional.ofNullable(subbasin).map(Subbasin::getElementState).orElse((ElementState) null);
        if (elementState instanceof ElevationBandContainer) {
            // findBand returns null when no band matches, and null also fails both instanceof
            // checks in SnowEditor.create, so the editor is null in that case too.
            bandEditor = SnowEditor.create(findBand((ElevationBandContainer) elementState));
        } else {
            logger.warning("Snow is not banded");
            bandEditor = null;
        }
        buildLayout();
        reload();
    }

    @Override
    public void reload() {
        // The band-name row always comes first, so even with no editor the panel shows three
        // components: the two labels and a spacer.
        List<Component> components = new ArrayList<>(List.of(createBandNameRow()));
        components.addAll(List.of(
                Optional.ofNullable(bandEditor)
                        .map(ComponentProvider::getComponents)
                        .orElse(new Component[] {})));
        setContent(components.toArray(Component[]::new));
    }

    private Component[] createBandNameRow() {
        var nameLabel = new FormLabel(Messages.getString("Met_Band_Name_L"));
        nameLabel.setToolTipText(Messages.getString("Met_Band_Name_TT"));
        nameLabel.setBold(true);
        var nameField = new FormLabel(bandName);
        nameField.setBold(true);
        return new Component[] { nameLabel, nameField, TableLayout.createSpacer() };
    }

    @Override
    public boolean apply() {
        Optional.ofNullable(bandEditor).ifPresent(Disposable::applyValues);
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        Optional.ofNullable(bandEditor).ifPresent(Disposable2::dispose);
    }

    /**
     * Returns the first band whose name equals bandName exactly, or null. With bands "Low" and
     * "High" and a bandName of "high", the result is null because the match is case-sensitive.
     */
    private BasinSettings findBand(ElevationBandContainer elevationBand) {
        return elevationBand.getBands()
                .stream()
                .filter(band -> band.getName().equals(bandName))
                .findFirst()
                .orElse(null);
    }
}

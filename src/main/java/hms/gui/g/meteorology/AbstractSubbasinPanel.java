/*
 * Changes the header of a meteorologic panel so that it shows a subbasin's name instead of the
 * model's name. createModel installs a SubbasinNameModel, which keeps nameField2 current when that
 * subbasin is renamed. initFields and createHeaderComponents are overridden together, so the
 * model-name labels of the base class are never built or shown.
 */
package hms.gui.g.meteorology;

import static hms.Messages.getString;

import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.ComputeLink;
import hms.model.met.MetModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Base panel that shows the name of a subbasin together with the components
 * and the table of an editor.
 *
 */
abstract class AbstractSubbasinPanel extends AbstractMetPanel {

    private FormLabel nameLabel;
    /**
     * Package-visible so SubbasinNameModel can compare its text with an old name and replace it.
     */
    FormLabel nameField2;
    private final String subbasinName;

    AbstractSubbasinPanel(MetModel model, String name) {
        super(model);
        this.subbasinName = name;
    }

    /**
     * Called from the base constructor, before subbasinName is assigned in this constructor.
     */
    @Override
    ComputeLink createModel() {
        return new SubbasinNameModel(this, model);
    }

    /**
     * Does not call the base version, so the model-name labels stay unset; only the subbasin
     * labels exist.
     */
    @Override
    void initFields() {
        nameLabel = new FormLabel(getString("Met_Subbasin_Name_L"));
        nameLabel.setToolTipText(getString("Met_Subbasin_Name_TT"));
        nameLabel.setBold(true);
        nameField2 = new FormLabel(subbasinName);
        nameField2.setBold(true);
    }

    @Override
    Component[] createHeaderComponents() {
        List<Component> components = new ArrayList<>();
        components.add(nameLabel);
        components.add(nameField2);
        components.add(TableLayout.createSpacer());
        return components.toArray(Component[]::new);
    }
}

/*
 * Shows the components an EmuModel supplies in a three-column table and keeps them in step with
 * it. The constructor subscribes a listener so each change the model reports runs reload. Reload
 * clears the panel, then adds the base-class components followed by the model's. apply hands edits
 * to the model, and dispose refreshes the model and unsubscribes.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.gui.dsspath.ColumnCount;
import hms.gui.dsspath.TableLayout;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Optional;

public class EmuPanel extends BasinRegionPanelBase {

    private final transient EmuModel emu;
    private final transient PropertyChangeListener emuListener;

    public EmuPanel(BasinModel basin, BasinModel2 basinModel2) {
        super(basin, basinModel2);
        emu = new EmuModel(basin, basinModel2);

        //refresh the view whenever the emu reports a change
        emuListener = evt -> reload();

        Optional.of(emu).ifPresent(emuModel -> emuModel.addChangeListener(emuListener));

        reload();
    }


    @Override
    public void reload() {
        setComponents(Optional.ofNullable(emu).map(EmuModel::getComponents).orElse(new Component[0]));
    }

    /**
     * Initializes the labels for this panel and sets a three-column
     * table layout.
     * @see BasinRegionPanelBase#buildLabels() buildLabels
     */
    @Override
    public void buildLabels() {
        super.buildLabels();
        this.setLayout(TableLayout.of(ColumnCount.THREE));
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // The node type is ignored; only the model's modified flag decides.
        return emu.isModified();
    }

    @Override
    public boolean apply() {
        Optional.ofNullable(emu).ifPresent(EmuModel::applyChanges);
        // Reports success whatever applyChanges does.
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        Optional.ofNullable(emu).ifPresent(EmuModel::refresh);
        Optional.ofNullable(emu).ifPresent(emuModel -> emuModel.removeChangeListener(emuListener));
    }

    protected void setComponents(Component... components) {
        // Clearing first makes each reload rebuild the panel rather than append to it; the
        // base-class components from buildComponents always come before the given ones.
        this.removeAll();
        addComponents(buildComponents());
        addComponents(components);
        // After removeAll and add, revalidate lays out the new children and repaint shows them.
        revalidate();
        repaint();
    }

    private void addComponents(Component... components) {
        for (Component component : components) {
            this.add(component);
        }
    }

}

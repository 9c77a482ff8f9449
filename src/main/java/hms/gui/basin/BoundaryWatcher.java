package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.BasinElementType;
import hec.surface.MeshBoundaryType;
import hms.model.basin.transform.TransformEditor;
import hms.model.basin.transform.TwoDConnection;

import java.util.List;

/**
 * Rereads the 2-D connection editor when the connection reports a change of any of its fields
 * (name, boundary type, gages, slopes, rating curve, links, baseflow ratio). Dispose drops the
 * editor, so late events do nothing.
 */
class BoundaryWatcher extends TransformEditor {
    final TwoDConnectionEditor owner;
    private TwoDConnectionEditor panel;

    BoundaryWatcher(TwoDConnectionEditor owner, TwoDConnectionEditor panel, TwoDConnection connection) {
        super(connection);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    private void reloadPanel() {
        if (panel != null) {
            panel.reload();
        }
    }

    @Override
    public void setBasinElements(List<BasinElementType> elementTypes) {
        reloadPanel();
    }

    @Override
    public void setBasinElement(BasinElementType basinElementType) {
        reloadPanel();
    }

    @Override
    public void setName(String name) {
        reloadPanel();
    }

    @Override
    public void setBoundaryType(MeshBoundaryType boundaryType) {
        reloadPanel();
    }

    /** The stage hydrograph gage. */
    @Override
    public void setUnits(String units) {
        reloadPanel();
    }

    /** The initial stage option. */
    @Override
    public void setEnabled(Boolean enabled) {
        reloadPanel();
    }

    /** The flow hydrograph gage. */
    @Override
    public void setDescription(String text) {
        reloadPanel();
    }

    /** The energy slope. */
    @Override
    public void setInitialResult(ParameterValue parameterValue) {
        reloadPanel();
    }

    /** The rating curve. */
    @Override
    public void setNote(String value) {
        reloadPanel();
    }

    /** The normal depth slope. */
    @Override
    public void setParameter(ParameterValue parameterValue) {
        reloadPanel();
    }

    /** The baseflow ratio. */
    @Override
    public void setValue(ParameterValue parameterValue) {
        reloadPanel();
    }
}

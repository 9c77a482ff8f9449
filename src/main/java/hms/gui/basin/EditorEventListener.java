/*
 * Subbasin listener that keeps two basin editors and the explorer in step with method changes.
 * Coordinate and discretization changes are deferred to the Swing event thread through the owner,
 * which dispose never clears. The other method changes call the editor reference directly on the
 * calling thread, then refresh the matching explorer tab or node for this basin and subbasin name.
 * Once dispose clears that editor reference, those direct calls throw NullPointerException, which
 * is swallowed so the explorer refresh still runs.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;

import javax.swing.SwingUtilities;

class EditorEventListener extends BasinListenerAdapter2 {
    protected BasinEditor editor;
    final BasinEditor hmsEditor;

    public EditorEventListener(BasinEditor owner, BasinEditor editor, Subbasin subbasin) {
        super(subbasin);
        this.hmsEditor = owner;
        this.editor = editor;
    }

    /**
     * Clears only the editor reference; hmsEditor stays set, so deferred coordinate and
     * discretization refreshes and explorer refreshes still reach the owner after disposal.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.editor = null;
    }

    @Override
    public void onCoordinatesChanged(CoordinateValue coord1, CoordinateValue coord2) {
        // Queued so the coordinate reload runs on the event thread; the new and old coordinates
        // passed in are not used.
        SwingUtilities.invokeLater(() -> this.hmsEditor.reloadCoordinates());
    }

    /**
     * Any parameter change redraws only the area text; the parameter itself is not inspected.
     */
    @Override
    public void onParameterValue(ParameterValue parameter) {
        try {
            this.editor.updateAreaText();
        } catch (NullPointerException unused) {
        }
    }

    @Override
    public void onDiscretization(DiscretizationType discretizationType) {
        SwingUtilities.invokeLater(() -> this.hmsEditor.refreshDiscretization());
        // The explorer tab is refreshed right away on the calling thread, while the editor's
        // discretization refresh waits for the event thread.
        hms.Hms.hmsFrame().getExplorer().refreshDiscretizationTab(hmsEditor.getBasinName(), getElement().getName());
    }

    @Override
    public void onCanopyMethod(CanopyMethod canopy) {
        try {
            this.editor.refreshCanopy();
        } catch (NullPointerException unused) {
        }
        hms.Hms.hmsFrame().getExplorer().refreshCanopyTab(hmsEditor.getBasinName(), getElement().getName());
    }

    @Override
    public void onSurfaceMethod(SurfaceMethod surface) {
        try {
            this.editor.refreshSurface();
        } catch (NullPointerException unused) {
        }
        hms.Hms.hmsFrame().getExplorer().refreshSurfaceTab(hmsEditor.getBasinName(), getElement().getName());
    }

    @Override
    public void onLossMethod(LossMethod loss) {
        try {
            this.editor.refreshLoss();
        } catch (NullPointerException unused) {
        }
        hms.Hms.hmsFrame().getExplorer().refreshLossTab(hmsEditor.getBasinName(), getElement().getName());
    }

    @Override
    public void onTransformMethod(TransformMethod transform) {
        try {
            this.editor.refreshTransform();
        } catch (NullPointerException unused) {
        }
        hms.Hms.hmsFrame().getExplorer().refreshTranTab(hmsEditor.getBasinName(), getElement().getName());
    }

    @Override
    public void onBaseflowMethod(BaseflowMethod baseflow) {
        try {
            this.editor.refreshBaseflow();
        } catch (NullPointerException unused) {
        }
        // Baseflow and erosion changes reload the whole basin node for this subbasin rather than
        // refreshing a single tab.
        hms.Hms.hmsFrame().getExplorer().reloadBasinNode(hmsEditor.getBasinName(), getElement().getName());
    }

    @Override
    public void onErosionMethod(ErosionMethodType erosionType) {
        try {
            this.editor.refreshErosion();
        } catch (NullPointerException unused) {
        }
        hms.Hms.hmsFrame().getExplorer().reloadBasinNode(hmsEditor.getBasinName(), getElement().getName());
    }

    @Override
    public void onSnowMethod(SnowMethod snow) {
        try {
            this.editor.refreshSnow();
        } catch (NullPointerException unused) {
        }
        hms.Hms.hmsFrame().getExplorer().refreshSnowTab(hmsEditor.getBasinName(), getElement().getName());
    }
}

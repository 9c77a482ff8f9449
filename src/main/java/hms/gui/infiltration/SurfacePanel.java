/*
 * Shows the primary or secondary surface of a subbasin as a panel of form rows. The constructor
 * picks the surface by index, wraps it in a SurfaceComponents from the factory, registers a basin
 * listener and loads the rows. Whenever the surface form fires a refresh, reload replaces the
 * panel content with its current rows. Apply and dispose forward to the surface form, and dispose
 * also unregisters the basin listener.
 */
package hms.gui.infiltration;

import hms.gui.basin.element.LossRateComponentsBase;
import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.surface.ComponentSource;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Optional;

public class SurfacePanel extends LossRateComponentsBase {

    private final BasinListenerAdapter2 basinListener;
    private SurfaceComponents surfaceComponents;

    public SurfacePanel(Subbasin task, BasinModel2 model, int index) {
        super(task, model);
        super.buildLayout();

        selectSurface(index);

        basinListener = createBasinListener();

        reload();
    }

    private void selectSurface(int index) {
        // Disposes and unhooks any previous form before replacing it, so the old form no longer
        // triggers reload.
        detachSurface();

        surfaceComponents = SurfaceComponents.createSurfaceComponents(findSurface(index));

        // refreshListener is set by a field initializer, so it already exists when the constructor
        // body calls this method; a null form from the factory gets no listener.
        Optional.ofNullable(surfaceComponents).ifPresent(panel -> panel.addChangeListener(refreshListener));
    }

    @Override
    public void reload() {
        // With no surface form, the panel is given an empty component array rather than being left
        // with the old rows.
        var components = Optional.ofNullable(surfaceComponents)
                .map(SurfaceComponents::getComponents)
                .orElse(new Component[0]);
        setContent(components);
    }

    @Override
    public boolean apply() {
        Optional.ofNullable(surfaceComponents).ifPresent(SurfaceComponents::apply);
        // Always reports success; an absent form is simply skipped.
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        detachSurface();

        Optional.ofNullable(basinListener).ifPresent(BasinListenerAdapter2::unregister);
    }

    private void detachSurface() {
        Optional.ofNullable(surfaceComponents).ifPresent(SurfaceComponents::dispose);
        Optional.ofNullable(surfaceComponents).ifPresent(panel -> panel.removeChangeListener(refreshListener));
    }

    private ComponentSource findSurface(int index) {
        var task = getBasinInfo();

        // Index 1 picks the primary surface and any other value, such as 0 or 2, picks the
        // secondary; a null subbasin gives null, which the factory turns into a null form.
        if (index == 1) {
            return Optional.ofNullable(task).map(Subbasin::getPrimarySurface).orElse(null);
        } else {
            return Optional.ofNullable(task).map(Subbasin::getSecondarySurface).orElse(null);
        }
    }

    private BasinListenerAdapter2 createBasinListener() {
        return new SurfaceBasinListener(this, getBasinInfo());
    }

    private final PropertyChangeListener refreshListener = event -> reload();

}

/*
 * Wind grid editor that hands loading, layout, commit and change checks to a single
 * GridShiftPanel. The listener built in createListener is kept so it can be detached. save
 * disposes the shift panel and detaches both listeners, while commit pushes the edits to the
 * model.
 */
package hms.gui.g.meteorology;

import hms.model.met.windspeed.GridWindSource;
import hms.model.met.windspeed.WindGridListener;

import java.awt.Component;

public class ProfilePanel extends SingleSourceEditor {
    private final GridWindSource model;
    private final WindGridListener listener6;
    final GridShiftPanel basePanel;

    ProfilePanel( GridWindSource model) {
        // basePanel is set before the model listener is created, so the listener finds it in
        // place.
        this.model = model; basePanel = new GridShiftPanel( model); basePanel.addListener( listener);
        listener6 = createListener();
    }

    private WindGridListener createListener() { return new PrecipDelegateListener( this, model); }

    @Override
    public void loadFromModel() { basePanel.loadFromModel(); }

    @Override
    public void save() { basePanel.dispose(); basePanel.removeListener( listener); listener6.detach(); }

    @Override
    public Component[] getComponents() { return basePanel.getComponents(); }

    @Override
    public void commit() { basePanel.commit(); }

    @Override
    public boolean isModified() { return basePanel.isModified(); }
}

package hms.map;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Keeps the title of the map layers form in step with the name of its basin.
 */
class BasinHandler extends BasinListenerAdapter3 {
    final BasinDataPanel owner;
    private BasinDataPanel panel;

    BasinHandler(BasinDataPanel o, BasinDataPanel panel, BasinModel2 basin) {
        super(basin);
        owner = o;
        this.panel = panel;
    }

    @Override public void detach() {
        super.detach();
        this.panel = null;
    }

    @Override public void onNameChanged(String name) {
        if (panel != null) panel.updateTitle();
    }
}

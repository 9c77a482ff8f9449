/*
 * Links a subbasin listener adapter to the snow state that owns it; dispose drops that owner link
 * before the adapter's own dispose.
 */
package hms.model.basin.snow;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;

public class ElementCore extends BasinListenerAdapter2 {

    ElementState owner;

    public ElementCore(ElementState owner, Subbasin basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void dispose() {
        this.owner = null;
        super.dispose();
    }
}

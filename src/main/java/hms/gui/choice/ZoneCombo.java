/*
 * Shows the elements of one zone configuration in a basin, headed by an all-zones entry, and lets
 * a ZoneListener rebuild the list when elements change. For the all-configurations filter the box
 * holds only the all-zones entry and has no configuration or listener, so dispose detaches only
 * when a listener was attached.
 */
package hms.gui.choice;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.Messages;
import hms.gui.Disposable2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.ZoneConfigObserver;
import hms.model.data.ProjectDataRegistry;

public class ZoneCombo extends JComboBox<String> implements Disposable2 {
    private transient ZoneConfiguration zone;
    private transient ZoneConfigObserver zoneListener;

    public ZoneCombo(String basinName, String zoneName) {
        if (zoneName.equals(Messages.get("Filter_AllZCs"))) {
            setModel(new DefaultComboBoxModel<>(new String[]{Messages.get("Filter_AllZones")}));
        } else {
            BasinModel3 bp = ProjectDataRegistry.getProject().getBasinProxy(basinName);
            try {
                // The basin model is used only to look up the configuration, which is kept for
                // later refreshes; release runs in finally even if this or the listener setup
                // throws.
                zone = bp.acquireModel().getZone(zoneName);
                refreshZones();
                zoneListener = new ZoneListener(this, zone);
            } finally {
                bp.release();
            }
        }
    }

    final void refreshZones() {
        List<String> boxItems = new ArrayList<>();
        boxItems.add(Messages.get("Filter_AllZones"));
        boxItems.addAll(zone.getElementNames());
        // No selection is carried over here; the new array-built model selects its first entry,
        // the all-zones label, and ZoneListener restores a choice where it needs one.
        setModel(new DefaultComboBoxModel<>(boxItems.toArray(new String[0])));
    }

    @Override
    public void dispose() {
        Optional.ofNullable(zoneListener).ifPresent(ZoneConfigObserver::detach);
    }
}

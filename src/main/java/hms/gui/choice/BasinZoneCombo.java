/*
 * Shows the zone configurations of one named basin, headed by an all-zones entry, and keeps the
 * list current through a BasinZoneListener that calls refreshZones. The basin model comes from the
 * project's basin proxy at construction and is kept for later refreshes. For the all-basins filter
 * the box holds only the all-zones entry and has no basin or listener, so dispose detaches a
 * listener only when one exists.
 */
package hms.gui.choice;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.Messages;
import hms.gui.Disposable2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.ProjectDataRegistry;

public class BasinZoneCombo extends JComboBox<String> implements Disposable2 {

    private transient BasinModel2 basin;
    private transient BasinListenerAdapter3 basinListener;

    public BasinZoneCombo(String basinName) {
        // basinName must be non-null; on the all-basins branch basin stays null, so refreshZones
        // is only reached from the other branch and from the listener it creates.
        if (basinName.equals(Messages.get("Filter_AllBasins"))) {
            setModel(new DefaultComboBoxModel<>(new String[]{Messages.get("Filter_AllZCs")}));
        } else {
            BasinModel3 bp = ProjectDataRegistry.getProject().getBasinProxy(basinName);
            try {
                basin = bp.acquireModel();
                refreshZones();
                basinListener = new BasinZoneListener(this, basin);
            } finally {
                bp.release();
            }
        }
    }

    final void refreshZones() {
        List<String> boxItems = new ArrayList<>();
        boxItems.add(Messages.get("Filter_AllZCs"));
        boxItems.addAll(basin.getZoneConfigurations().stream().map(ZoneConfiguration::getName).collect(Collectors.toList()));

        setModel(new DefaultComboBoxModel<>(boxItems.toArray(new String[0])));
        // Without a current zone, the new array-built model keeps its first entry, the all-zones
        // label, selected.
        if (basin.getCurrentZone() != null) {
            setSelectedItem(basin.getCurrentZone().getName());
        }
    }

    @Override
    public void dispose() {
        Optional.ofNullable(basinListener).ifPresent(BasinListenerAdapter3::detach);
    }
}

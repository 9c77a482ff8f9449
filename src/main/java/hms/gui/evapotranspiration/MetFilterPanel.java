/*
 * Builds a filter bar whose first two components, a label and a filter-type selector, stay fixed
 * while the controls after them are swapped to match the chosen type. Those controls are basin
 * only, basin plus a prefixed combo, or basin plus zone code and zone. Every selection change
 * publishes a new filter object as a "filterSelection" property change, which is how listeners
 * learn the current filter. Choosing a basin replaces the dependent combos with new ones built
 * from its name, and choosing a zone code replaces the zone combo. Nothing beyond the first two
 * components appears until the type selector fires.
 */
package hms.gui.evapotranspiration;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.filter.BasinFilter;
import hms.gui.filter.CpFilter;
import hms.gui.filter.NoFilter;
import hms.gui.filter.ZoneFilter;
import hms.gui.choice.BasinZoneCombo;
import hms.gui.choice.MetFilterSelector;
import hms.gui.choice.PrefixedFilterComboBox;
import hms.gui.choice.ViewModeSelector;
import hms.gui.choice.ZoneCombo;
import hms.model.met.MetModel;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MetFilterPanel extends JPanel implements Disposable2 {

    /**
     * Each field holds the currently active instance; the rebuild methods reassign the dependent
     * boxes, so other code must read them through these fields rather than keep its own copies.
     */
    ViewModeSelector filterTypeBox;
    JLabel basinLabel;
    MetFilterSelector basinBox;
    JLabel cpLabel;
    PrefixedFilterComboBox cpBox;
    JLabel zoneCodeLabel;
    BasinZoneCombo zoneCodeBox;
    JLabel zoneLabel;
    ZoneCombo zoneBox;

    MetFilterPanel(MetModel metModel) {
        setLayout(new FlowLayout(FlowLayout.TRAILING));
        JLabel filterBoxLabel = new JLabel(Messages.getText("MetFilter_FilterBy_L"));
        filterBoxLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        filterBoxLabel.setToolTipText(Messages.getText("MetFilter_FilterBy_TT"));
        add(filterBoxLabel);

        filterTypeBox = new ViewModeSelector();
        add(filterTypeBox);

        // The row is rebuilt before publishing, so the visible controls match the filter that
        // listeners receive.
        filterTypeBox.addActionListener(arg0 -> {
            rebuildFilterRow();
            fireFilterSelection();
        });

        basinLabel = new JLabel(Messages.getText("MetFilter_SelectBasin_L"));
        basinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        basinLabel.setToolTipText(Messages.getText("MetFilter_SelectBasin_TT"));

        basinBox = new MetFilterSelector(metModel);
        // The order matters: the dependent combos come from the new basin name, the zone box reads
        // the new zone code box, and only then are the fresh instances added and the filter
        // published.
        basinBox.addActionListener(e -> {
            rebuildCpAndZoneCode();
            rebuildZoneBox();
            rebuildFilterRow();
            fireFilterSelection();
        });

        cpLabel = new JLabel(Messages.getText("MetFilter_SelectCp_L"));
        cpLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        cpLabel.setToolTipText(Messages.getText("MetFilter_SelectCp_TT"));

        // String.valueOf turns a null selection into the text "null", which then becomes the basin
        // name passed on.
        String basinName = String.valueOf(basinBox.getSelectedItem());
        cpBox = new PrefixedFilterComboBox(basinName);
        cpBox.addActionListener(e -> fireFilterSelection());

        zoneCodeLabel = new JLabel(Messages.getText("MetFilter_SelectZc_L"));
        zoneCodeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        zoneCodeLabel.setToolTipText(Messages.getText("MetFilter_SelectZc_TT"));

        zoneCodeBox = new BasinZoneCombo(basinName);
        zoneCodeBox.addActionListener(e -> {
            rebuildZoneBox();
            rebuildFilterRow();
            fireFilterSelection();
        });

        zoneLabel = new JLabel(Messages.getText("MetFilter_SelectZone_L"));
        zoneLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        zoneLabel.setToolTipText(Messages.getText("MetFilter_SelectZone_TT"));

        String zoneCode = String.valueOf(zoneCodeBox.getSelectedItem());
        zoneBox = new ZoneCombo(basinName, zoneCode);
        zoneBox.addActionListener(e -> fireFilterSelection());
    }

    /**
     * Creates new boxes instead of refilling the old ones. The old instances stay on screen until
     * rebuildFilterRow removes them.
     */
    private void rebuildCpAndZoneCode() {
        String basinName = String.valueOf(basinBox.getSelectedItem());

        cpBox = new PrefixedFilterComboBox(basinName);
        cpBox.addActionListener(e -> fireFilterSelection());

        zoneCodeBox = new BasinZoneCombo(basinName);
        zoneCodeBox.addActionListener(e -> {
            rebuildZoneBox();
            rebuildFilterRow();
            fireFilterSelection();
        });
    }

    /**
     * Reads zoneCodeBox, so after a basin change it has to run after rebuildCpAndZoneCode.
     */
    private void rebuildZoneBox() {
        String basinName = String.valueOf(basinBox.getSelectedItem());
        String zoneCode = String.valueOf(zoneCodeBox.getSelectedItem());

        zoneBox = new ZoneCombo(basinName, zoneCode);
        zoneBox.addActionListener(e -> fireFilterSelection());
    }

    private void rebuildFilterRow() {
        // Indices 0 and 1 hold the filter label and the type selector added in the constructor;
        // everything after them is cleared.
        while (getComponentCount() > 2) {
            remove(2);
        }

        String filterType = String.valueOf(filterTypeBox.getSelectedItem());
        // The selected text is compared with the message text for each filter key. A selection
        // that matches none of them leaves only the two fixed components.
        if (filterType.equals(Messages.getText("BasinFilter"))) {
            add(basinLabel);
            add(basinBox);
        }
        if (filterType.equals(Messages.getText("CpFilter"))) {
            add(basinLabel);
            add(basinBox);
            add(cpLabel);
            add(cpBox);
        }
        if (filterType.equals(Messages.getText("ZoneFilter"))) {
            add(basinLabel);
            add(basinBox);
            add(zoneCodeLabel);
            add(zoneCodeBox);
            add(zoneLabel);
            add(zoneBox);
        }
        // The component list changed, so layout has to be redone and the panel redrawn.
        revalidate();
        repaint();
    }

    private void fireFilterSelection() {
        String filterType = String.valueOf(filterTypeBox.getSelectedItem());
        String basinName = String.valueOf(basinBox.getSelectedItem());
        // With null as the old value, Component.firePropertyChange never skips the event as
        // unchanged, so listeners get a filter on every call, even for a repeated selection.
        if (filterType.equals(Messages.getText("BasinFilter"))) {
            firePropertyChange("filterSelection", null,
                    BasinFilter.newBuilder().setBasinName(basinName).build());
        } else if (filterType.equals(Messages.getText("CpFilter"))) {
            String cpName = String.valueOf(cpBox.getSelectedItem());
            firePropertyChange("filterSelection", null,
                    CpFilter.newBuilder().setCpName(cpName).setBasinName(basinName).build());
        } else if (filterType.equals(Messages.getText("ZoneFilter"))) {
            String zoneCode = String.valueOf(zoneCodeBox.getSelectedItem());
            // The zone code is passed as the filter's element name.
            String zoneName = String.valueOf(zoneBox.getSelectedItem());
            firePropertyChange("filterSelection", null,
                    ZoneFilter.newBuilder().setBasinName(basinName).setElementName(zoneCode).setZoneName(zoneName).build());
        } else {
            // Any selection text that matches no filter key publishes a NoFilter.
            firePropertyChange("filterSelection", null,
                    NoFilter.newBuilder().build());
        }
    }

    @Override
    public void refresh() {
        // Refreshes only the current instances; boxes replaced earlier are no longer reached.
        basinBox.refresh();
        cpBox.refresh();
        zoneCodeBox.refresh();
        zoneBox.refresh();
    }
}

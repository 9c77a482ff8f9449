/*
 * Lets the user choose how a basin's results are filtered and reports that choice as an
 * ItemFilter. The filter type combo decides which extra label and combo are shown. A change to the
 * type, to the zone class or to the visible value combo fires a "filterSelection" property change
 * that carries a filter built from the current selections. Components 0 and 1 are always the type
 * label and the type combo, and everything after them is rebuilt on each change. A SelectionFilter
 * given to the constructor becomes an extra filter type and is selected at start.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.filter.BasinElementFilter;
import hms.gui.filter.BasinFilter;
import hms.gui.filter.CpFilter;
import hms.gui.filter.ItemFilter;
import hms.gui.filter.NoFilter;
import hms.gui.filter.SelectionFilter;
import hms.gui.filter.ZoneFilter;
import hms.gui.choice.BasinFilterComboBox;
import hms.gui.choice.BasinZoneCombo;
import hms.gui.choice.OptionComboBox;
import hms.gui.choice.PrefixedFilterComboBox;
import hms.gui.choice.ZoneCombo;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BasinFilterPanel extends JPanel implements Disposable2, ActionListener {

    private static final String BASIN_FILTER = Messages.getText("BasinFilter");
    private static final String BASIN_ELEMENT_FILTER = Messages.getText("BasinElementFilter");
    private static final String CP_FILTER = Messages.getText("CpFilter");
    private static final String ZONE_FILTER = Messages.getText("ZoneFilter");
    private static final String SELECTION_FILTER = Messages.getText("SelectionFilter");

    /**
     * Basin name that every filter and every choice combo is built for.
     */
    private final String modelName;

    private final OptionComboBox filterTypeCombo;

    private final JLabel elementNameLabel;
    private final BasinFilterComboBox elementNameCombo;

    private final JLabel cpLabel;
    private final PrefixedFilterComboBox cpCombo;

    private final JLabel zoneClassLabel;
    private final BasinZoneCombo zoneClassCombo;

    private final JLabel zoneNameLabel;
    /**
     * Not final: it is replaced with a new ZoneCombo whenever the zone class changes.
     */
    private ZoneCombo zoneNameCombo;

    /**
     * Combo shown for the current filter type; this panel listens to it alone, so a pick in a
     * hidden combo fires nothing.
     */
    private JComboBox<?> currentCombo;

    /**
     * Returned as is when the selection filter type is chosen; it is set only when the constructor
     * gets a non-null filter.
     */
    private SelectionFilter selectionFilter;

    public BasinFilterPanel(String modelName, SelectionFilter filter) {
        this.modelName = modelName;

        setLayout(new FlowLayout(FlowLayout.TRAILING));

        JLabel filterTypeLabel = new JLabel(Messages.getText("FilterBy_L"));
        filterTypeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        filterTypeLabel.setToolTipText(Messages.getText("FilterBy_TT"));
        add(filterTypeLabel);

        filterTypeCombo = new OptionComboBox();
        add(filterTypeCombo);
        // The controls are swapped first, so currentFilter reads combos that match the new type.
        filterTypeCombo.addActionListener(e -> {
            updateFilterControls();
            fireSelectionChanged();
        });

        elementNameLabel = new JLabel(Messages.getText("SelectBasinElement_L"));
        elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        elementNameLabel.setToolTipText(Messages.getText("SelectBasinElement_TT"));
        elementNameCombo = new BasinFilterComboBox(modelName);

        cpLabel = new JLabel(Messages.getText("SelectCp_L"));
        cpLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        cpLabel.setToolTipText(Messages.getText("SelectCp_TT"));
        cpCombo = new PrefixedFilterComboBox(modelName);

        zoneClassLabel = new JLabel(Messages.getText("SelectZc_L"));
        zoneClassLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        zoneClassLabel.setToolTipText(Messages.getText("SelectZc_TT"));
        zoneClassCombo = new BasinZoneCombo(modelName);
        // A new zone class needs a fresh zone name combo; the controls are then laid out again and
        // the filter is published again.
        zoneClassCombo.addActionListener(e -> {
            rebuildZoneCombo();
            updateFilterControls();
            fireSelectionChanged();
        });

        zoneNameLabel = new JLabel(Messages.getText("SelectZone_L"));
        zoneNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        zoneNameLabel.setToolTipText(Messages.getText("SelectZone_TT"));
        // String.valueOf turns an empty selection into the text "null" rather than passing a null
        // on.
        String zc = String.valueOf(zoneClassCombo.getSelectedItem());
        zoneNameCombo = new ZoneCombo(modelName, zc);

        // The type listener is already attached at this point, so selecting the added item can lay
        // out the controls and fire the first filter.
        if (filter != null) {
            selectionFilter = filter;
            filterTypeCombo.addItem(SelectionFilter.displayName());
            filterTypeCombo.setSelectedItem(SelectionFilter.displayName());
        }
    }

    @Override
    public void refresh() {
        // All four choice combos are refreshed, hidden ones included, so a later switch of type
        // shows current names.
        elementNameCombo.refresh();
        cpCombo.refresh();
        zoneClassCombo.refresh();
        zoneNameCombo.refresh();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the combo held in currentCombo reaches this method, because updateFilterControls
        // moves this listener from combo to combo.
        fireSelectionChanged();
    }

    private void rebuildZoneCombo() {
        String zc = String.valueOf(zoneClassCombo.getSelectedItem());
        // The old combo stays in currentCombo until updateFilterControls runs, so that call takes
        // this panel's listener off it before wiring the new one.
        zoneNameCombo = new ZoneCombo(modelName, zc);
        updateFilterControls();
    }

    private void updateFilterControls() {
        // keep the "filter by" label and the filter type combo
        while (getComponentCount() > 2) {
            // Removing index 2 repeatedly shifts the rest down; for example, after a zone filter
            // the count goes 6, 5, 4, 3, 2.
            remove(2);
        }

        // The listener is detached first, so a combo that is no longer shown stops firing. For a
        // type not matched below, currentCombo keeps its previous value and gets the listener
        // back.
        if (currentCombo != null) {
            currentCombo.removeActionListener(this);
        }

        String filterType = String.valueOf(filterTypeCombo.getSelectedItem());
        if (filterType.equals(BASIN_ELEMENT_FILTER)) {
            add(elementNameLabel);
            add(elementNameCombo);
            currentCombo = elementNameCombo;
        } else if (filterType.equals(CP_FILTER)) {
            add(cpLabel);
            add(cpCombo);
            currentCombo = cpCombo;
        } else if (filterType.equals(ZONE_FILTER)) {
            add(zoneClassLabel);
            add(zoneClassCombo);
            add(zoneNameLabel);
            add(zoneNameCombo);
            currentCombo = zoneNameCombo;
        }

        if (currentCombo != null) {
            currentCombo.addActionListener(this);
        }

        // Components changed after the panel was displayed, so layout and painting must be done
        // again.
        revalidate();
        repaint();
    }

    private void fireSelectionChanged() {
        // Passing null as the old value makes Component fire whenever a listener exists, even when
        // the new filter equals the last one.
        firePropertyChange("filterSelection", null, currentFilter());
    }

    /**
     * Builds a new filter from the current selections on each call; an unselected combo yields the
     * text "null" as a name, and any type not matched below gives a NoFilter.
     */
    private ItemFilter currentFilter() {
        String ft = String.valueOf(filterTypeCombo.getSelectedItem());
        if (ft.equals(BASIN_FILTER)) {
            return BasinFilter.newBuilder().setBasinName(modelName).build();
        } else if (ft.equals(BASIN_ELEMENT_FILTER)) {
            String an = String.valueOf(elementNameCombo.getSelectedItem());
            return BasinElementFilter.newBuilder().setBasinName(modelName).setElementName(an).build();
        } else if (ft.equals(CP_FILTER)) {
            String cn = String.valueOf(cpCombo.getSelectedItem());
            return CpFilter.newBuilder().setCpName(cn).setBasinName(modelName).build();
        } else if (ft.equals(ZONE_FILTER)) {
            String bn = String.valueOf(zoneClassCombo.getSelectedItem());
            String zn = String.valueOf(zoneNameCombo.getSelectedItem());
            // The zone class selection is passed as the element name.
            return ZoneFilter.newBuilder().setBasinName(modelName).setElementName(bn).setZoneName(zn).build();
        } else if (ft.equals(SELECTION_FILTER)) {
            return selectionFilter;
        } else {
            return NoFilter.newBuilder().build();
        }
    }
}

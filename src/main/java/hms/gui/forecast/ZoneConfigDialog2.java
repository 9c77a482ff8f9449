/*
 * Dialog for one zone configuration: it lists unassigned element names, a combo of zones, and the
 * names assigned to the selected zone. Add and remove buttons, and double clicks, only change the
 * BasinZone objects and do not refresh the lists themselves. Refreshes come from observers:
 * ZoneSetObserver on the configuration, ZoneDetailObserver on the selected zone, and BasinObserver
 * on the basin. Most Swing work is queued with invokeLater, and showDialog must have built the
 * widgets before any refresh touches them. releaseListeners detaches all three observers and is
 * run by the close task and by replaceZones.
 */
package hms.gui.forecast;

import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.BusyDialog;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfiguration;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The base zone configuration dialog: all it presents is the lists of assigned and unassigned
 * elements for the current zones.
 */
public class ZoneConfigDialog2 extends BusyDialog implements ActionListener, MouseListener {
    /**
     * Package-visible so ShowDialogTask can read its name for the title.
     */
    ZoneConfiguration zones;

    private ZoneSetObserver zoneListener;
    private ZoneDetailObserver zoneDetailObserver;
    private BasinObserver basinObserver;
    private final BasinModel3 basin;

    /**
     * These widgets are package-visible so the refresh tasks can replace their models; they stay
     * null until buildLayout runs.
     */
    JComboBox<String> zoneCombo;
    JList<String> unassignedList;
    JList<String> assignedList;


    /** Creates a new instance of ZoneConfigDialog2 */
    public ZoneConfigDialog2(Dialog parent, BasinModel3 basin, ZoneConfiguration zones) {
        super(parent);
        this.zones = zones;
        // The configuration and basin observers start with the dialog; the selected-zone observer
        // is attached only once a zone is selected.
        this.zoneListener = new ZoneSetObserver(this, this, this.zones);
        this.basin = basin;
        this.basinObserver = new BasinObserver(this, this, basin);
    }


    public void scheduleClose() {
        // Deferred to the event thread, so a close requested from a model callback runs after the
        // current event finishes.
        SwingUtilities.invokeLater(new CloseDialogTask3(this));
    }


    /**
     * Each observer is detached and then nulled, so a repeated call does nothing. The two
     * observers shown here also drop their dialog reference, which turns any later callback into a
     * no-op.
     */
    final void releaseListeners() {
        if (zoneListener != null) {
            zoneListener.detach();
            zoneListener = null;
        }

        if (zoneDetailObserver != null) {
            zoneDetailObserver.detach();
            zoneDetailObserver = null;
        }

        if (basinObserver != null) {
            basinObserver.unregister();
            basinObserver = null;
        }
    }

    public void replaceZones(ZoneConfiguration zones) {
        // A compareZone result of 0 is treated as the same configuration, so nothing is replaced.
        if (this.zones.compareZone(zones) == 0) {
            return;
        }

        releaseListeners();
        this.zones = zones;

        if (this.zones.getElements().size() < 1) {
            // A configuration with no zones leaves nothing to edit, so the dialog closes instead
            // of re-attaching observers.
            scheduleClose();
            return;
        }

        this.zoneListener = new ZoneSetObserver(this, this, this.zones);
        this.basinObserver = new BasinObserver(this, this, basin);

        updateTitle(this.zones.getName());
        // Refreshes are queued in this order, and the event thread runs them first in, first out.
        // The combo is therefore rebuilt before the assigned list, which reads the combo's
        // selection.
        refreshZoneCombo(false);
        refreshUnassignedList(false);
        refreshAssignedList(false);
    }

    /**
     * Moves the detail observer to the zone currently named in the combo; a null selection or an
     * unknown name leaves no detail observer attached.
     */
    final void refreshSelectedZone() {
        if (zoneDetailObserver != null) {
            zoneDetailObserver.detach();
            zoneDetailObserver = null;
        }

        String name = (String) zoneCombo.getSelectedItem();
        BasinZone zone = zones.getElementByName(name);
        if (zone != null) {
            zoneDetailObserver = new ZoneDetailObserver(this, this, zone);
        }
    }

    /**
     * Asynchronously updates the title bar, which displays the given name.
     */
    protected void updateTitle(String title) {
        SwingUtilities.invokeLater(new UpdateTitleTask(this, title));
    }

    public void showDialog() {
        SwingUtilities.invokeLater(new ShowDialogTask(this));
    }

    /**
     * Called once from ShowDialogTask on the event thread before the dialog becomes visible.
     */
    final void buildLayout() {
        JLabel unassignedLabel = null;
        if (zones.getElementType().equals(ElementType.REACH)) {
            unassignedLabel = new JLabel(Messages.getText("ZoneConfigElementsMD_UnassignedReaches"));
        } else {
            unassignedLabel = new JLabel(Messages.getText("ZoneConfigElementsMD_UnassignedSubbasins"));
        }
        unassignedLabel.setHorizontalAlignment(SwingConstants.CENTER);
        unassignedLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        // The unassigned list never scrolls horizontally; the assigned list does when needed.
        DefaultListModel<String> unassignedModel = createUnassignedModel();
        this.unassignedList = new JList<>(unassignedModel);
        unassignedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        unassignedList.setVisibleRowCount(15);
        JScrollPane unassignedScroller = new JScrollPane(unassignedList);
        unassignedScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        unassignedScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        unassignedList.setName("unassigned_elements");
        unassignedList.addMouseListener(this);

        JLabel zoneLabel = new JLabel(Messages.getText("ZoneConfigElementsMD_Zones"));
        zoneCombo = new JComboBox<>(createZoneComboModel());
        zoneLabel.setLabelFor(zoneCombo);
        JPanel featurePanel = new JPanel();
        featurePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        featurePanel.add(zoneLabel);
        featurePanel.add(zoneCombo);
        // A zone is selected before the assigned model is built, because createAssignedModel reads
        // the combo's selection; with no zones, the assigned list starts empty.
        if (zoneCombo.getModel().getSize() > 0) {
            zoneCombo.setSelectedIndex(0);
            refreshSelectedZone();
        }
        zoneCombo.setActionCommand("select_zone");
        // The listener is added after the initial selection, so that selection does not fire a
        // select_zone action.
        zoneCombo.addActionListener(this);

        
        DefaultListModel<String> assignedModel = createAssignedModel();
        assignedList = new JList<>(assignedModel);
        assignedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        assignedList.setVisibleRowCount(15);
        JScrollPane assignedScroller = new JScrollPane(assignedList);
        assignedScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        assignedScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        assignedList.addMouseListener(this);
        
        JPanel addRemoveButtons = new JPanel();
        addRemoveButtons.setLayout(new BorderLayout());
        JButton addButton = new JButton(Messages.getText("ZoneConfigElementsMD_Add_L"));
        addButton.setToolTipText(Messages.getText("ZoneConfigElementsMD_Add_TT"));
        addButton.setActionCommand("add");
        addButton.addActionListener(this);
        addRemoveButtons.add(addButton, BorderLayout.NORTH);
        JButton removeButton = new JButton(Messages.getText("ZoneConfigElementsMD_Remove_L"));
        removeButton.setToolTipText(Messages.getText("ZoneConfigElementsMD_Remove_TT"));
        removeButton.setActionCommand("remove");
        removeButton.addActionListener(this);
        addRemoveButtons.add(Box.createVerticalStrut(10), BorderLayout.CENTER);
        addRemoveButtons.add(removeButton, BorderLayout.SOUTH);
        
        // When project files cannot be saved, both buttons are disabled; mouseClicked applies the
        // same check to double clicks.
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            addButton.setEnabled(false);
            removeButton.setEnabled(false);
        }

        JPanel hack = new JPanel();
        hack.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        
        // Row 0 holds the unassigned label in column 0 and the zone selector in column 2; row 1
        // holds the two lists in columns 0 and 2, with the buttons between them.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        hack.add(unassignedLabel, c);
        
        c.gridx = 2;
        hack.add(featurePanel, c);
        
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(20, 5, 0, 5);  //space between the buttons and the lists.
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.NONE;
        hack.add(addRemoveButtons, c);
        
        c.gridx = 0;
        c.gridy = 1;
        // Weights are set only from here on, so the two lists take all extra space and the button
        // column keeps its preferred size.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        hack.add(unassignedScroller, c);
        
        c.gridx = 2;
        hack.add(assignedScroller, c);

        JPanel stupidBox = new JPanel();
        stupidBox.setLayout(new BoxLayout(stupidBox, BoxLayout.Y_AXIS));
        stupidBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        stupidBox.add(hack);
        this.getContentPane().add(stupidBox);
    }


    protected void refreshUnassignedList(boolean sync) {
        // A true argument builds and installs the model immediately on the calling thread; false
        // queues the same work as a task.
        if (sync) {
            DefaultListModel<String> model = createUnassignedModel();
            unassignedList.setModel(model);
        } else {
            SwingUtilities.invokeLater(new RefreshUnassignedTask(this));
        }
    }

    protected void refreshAssignedList(boolean sync) {
        if (sync) {
            DefaultListModel<String> model = createAssignedModel();
            assignedList.setModel(model);
        } else {
            SwingUtilities.invokeLater(new RefreshAssignedTask(this));
        }
    }

    protected void refreshZoneCombo(boolean sync) {
        // Keeps the previous selection by name and otherwise falls back to the first zone, then
        // re-attaches the detail observer.
        if (sync) {
            String currSel = (String) zoneCombo.getSelectedItem();
            DefaultComboBoxModel<String> newCBModel = createZoneComboModel();
            zoneCombo.setModel(newCBModel);
            zoneCombo.setSelectedItem(currSel);
            if (zoneCombo.getSelectedIndex() < 0) {
                zoneCombo.setSelectedIndex(0);
            }
            refreshSelectedZone();
        } else {
            SwingUtilities.invokeLater(new RefreshZoneComboTask(this));
        }
    }

    final DefaultComboBoxModel<String> createZoneComboModel() {
        // The initial capacity is only a starting size; the vector grows to hold every zone name,
        // in configuration order.
        Vector<String> names = new Vector<>(10);
        for (BasinZone z : zones.getElements()) {
            names.add(z.getName());
        }
        return new DefaultComboBoxModel<>(names);
    }

    final DefaultListModel<String> createUnassignedModel() {
        final DefaultListModel<String> model = new DefaultListModel<>();
        // Lists the names the configuration reports as unassigned, in its order.
        for (String name : zones.getUnassignedNames()) {
            model.addElement(name);
        }
        return model;
    }

    final DefaultListModel<String> createAssignedModel() {
        final DefaultListModel<String> model = new DefaultListModel<>();
        String name = (String) zoneCombo.getSelectedItem();
        BasinZone zone = zones.getElementByName(name);
        // An empty model is returned when no zone is selected or the name matches no zone.
        if (zone == null) {
            return model;
        }

        for (String elName : zone.getElements()) {
            model.addElement(elName);
        }
        return model;
    }

    @Override
    public void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            // Activation brings the dialog to the front before normal handling.
            toFront();
            super.processWindowEvent(e);
        } else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // closing hides the dialog, releases its listeners and disposes it
            scheduleClose();
        } else {
            super.processWindowEvent(e);
        }
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Adds every selected unassigned name to the zone chosen in the combo; with no matching
        // zone, nothing changes.
        if (e.getActionCommand().equals("add")) {
            String selZone = (String) zoneCombo.getSelectedItem();
            BasinZone zone = zones.getElementByName(selZone);
            if (zone != null) {
                List selValues = unassignedList.getSelectedValuesList();
                for (int ii = 0; ii < selValues.size(); ii++) {
                    zone.addElement((String) selValues.get(ii));
                }
            }
        } else if (e.getActionCommand().equals("remove")) {
            // Removes every selected assigned name from the chosen zone.
            String selZone = (String) zoneCombo.getSelectedItem();
            BasinZone zone = zones.getElementByName(selZone);
            if (zone != null) {
                List selValues = assignedList.getSelectedValuesList();
                for (int ii = 0; ii < selValues.size(); ii++) {
                    zone.removeElement((String) selValues.get(ii));
                }
            }
        } else if (e.getActionCommand().equals("select_zone")) {
            // The assigned list is rebuilt synchronously so it matches the new selection at once;
            // then the detail observer is moved to that zone.
            refreshAssignedList(true);
            refreshSelectedZone();
        }
    }


    /* MouseListener interface implementation */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only double clicks act: on the unassigned list they add the clicked name, and on the
        // assigned list they remove it.
        if (e.getClickCount() == 2) {
            if (e.getSource().equals(unassignedList)) {
                if (!ErrorProcessor.canProjectFilesBeSaved()) return;
                Point p = e.getPoint();
                // locationToIndex returns the nearest row, so a double click below the last row
                // acts on the last name, and it returns -1 only for an empty list.
                int idx = unassignedList.locationToIndex(p);
                String selZone = (String) zoneCombo.getSelectedItem();
                BasinZone zone = zones.getElementByName(selZone);
                if (zone != null && idx >= 0) {
                    zone.addElement(unassignedList.getModel().getElementAt(idx));
                }
            } else if (e.getSource().equals(assignedList)) {
                if (!ErrorProcessor.canProjectFilesBeSaved()) return;
                Point p = e.getPoint();
                int idx = assignedList.locationToIndex(p);
                String selZone = (String) zoneCombo.getSelectedItem();
                BasinZone zone = zones.getElementByName(selZone);
                if (zone != null && idx >= 0) {
                    zone.removeElement(assignedList.getModel().getElementAt(idx));
                }
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

	/** Lets ShowDialogTask, in this package, turn on the window events before showing. */
	void enableWindowEvents(long eventsToEnable) {
		enableEvents(eventsToEnable);
	}
}

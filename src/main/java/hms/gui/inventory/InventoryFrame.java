/*
 * Window listing the elements of one basin in a table, either all of them or an initial named
 * subset chosen with a combo box. The constructor acquires the basin model and keeps it until
 * close. It registers four listeners for project, basin, element and element-order events, builds
 * the table model from the chosen elements and shows the window. close detaches the listeners and
 * releases the model once, on the event thread, whether a window close, a run start or project
 * closing triggers it. show reuses an open frame with the same title instead of creating another.
 */
package hms.gui.inventory;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.choice.GlobalSelectionComboBox;
import hms.model.ProjectObserver;
import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ElementListener;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class InventoryFrame extends JFrame implements ActionListener {

    /**
     * Initial selection of element names, or null when all elements are shown;
     * InventoryElementListener renames entries in it and compares its size with elements.
     */
    final List<String> elementNames;

    /**
     * Elements currently shown; reassigned whenever the filter changes.
     */
    List<BasinElement2> elements;
    private final BasinModel3 basin;
    private final transient BasinModel2 basinCollection;
    final transient InventoryTable table;
    private ProjectObserver projectListener;
    private BasinAdapter basinListener;
    private BasinListenerAdapter3 elementListener;
    private ElementListener timeListener;
    private boolean closed;

    /**
     * Create the frame.
     */
    public InventoryFrame(BasinModel3 basin, List<String> elementNames) {
        this.basin = basin;
        // The acquired model is released in close; every other basin query in this frame goes
        // through it.
        this.basinCollection = basin.acquireModel();
        // Each listener keeps a reference to this frame and is detached in removeListeners.
        createProjectListener();
        createBasinListener();
        createElementListener();
        createTimeListener();
        // An empty name list is treated like null: the frame shows every element, and the filter
        // combo box is disabled.
        if (elementNames != null && !elementNames.isEmpty()) {
            this.elementNames = elementNames;
            this.elements = basinCollection.getNamedElements(elementNames);
        } else {
            this.elementNames = null;
            this.elements = basinCollection.getElementsOfType(ElementType.UNSPECIFIED);
        }
        InventoryTableModel iModel = new InventoryTableModel(this.elements, this.basinCollection);
        table = new InventoryTable(iModel);
        init();
    }

    private void createProjectListener() {
        projectListener = new InventoryProjectListener(this, Hms.hmsEngine());
    }

    private void createBasinListener() {
        basinListener = new InventoryBasinListener(this, basin);
    }

    private void createElementListener() {
        elementListener = new InventoryElementListener(this, basinCollection);
    }

    private void createTimeListener() {
        timeListener = new InventoryModelListener(this, basinCollection.getElementRegistry());
    }

    /**
     * Sets the window configuration parameter values.
     */
    public void init() {
        setTitle(buildTitle());
        setIconImage(IconStore.getIcon("EX_Basin").getImage());
        // JFrame disposal does not touch the basin model; the window listener added below routes
        // closing through close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setSize(500, 350);
        this.addWindowListener(new InventoryWindowListener(this));

        JPanel fieldsPane = createFilterPanel();
        fieldsPane.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The custom header viewport doubles the header height so the two-line area column title
        // fits.
        scrollPane.setColumnHeader(new InventoryColumnHeader(this));

        JPanel tablePane = new JPanel();
        tablePane.setLayout(new BoxLayout(tablePane, BoxLayout.PAGE_AXIS));
        tablePane.add(scrollPane);
        tablePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Container pane = this.getContentPane();
        pane.add(fieldsPane, BorderLayout.PAGE_START);
        pane.add(tablePane, BorderLayout.CENTER);

        setVisible(true);
    }

    private JPanel createFilterPanel() {
        JPanel topPane = new JPanel();
        topPane.setLayout(new FlowLayout(FlowLayout.LEADING));

        JLabel filter = new JLabel(Messages.getText("Global_Element_Inventory_Show_L"));
        filter.setHorizontalTextPosition(SwingConstants.RIGHT);
        filter.setToolTipText(Messages.getText("Global_Element_Inventory_Show_TT"));

        GlobalSelectionComboBox filterCB = new GlobalSelectionComboBox();
        filter.setLabelFor(filterCB);

        // With an initial selection the box starts on the selection entry; without one it is fixed
        // on show-all, since there is nothing to switch back to.
        if (elementNames != null && !elementNames.isEmpty()) {
            filterCB.setSelectedItem(GlobalSelectionComboBox.SHOW_INITIAL);
        } else {
            filterCB.setEnabled(false);
            filterCB.setSelectedItem(GlobalSelectionComboBox.SHOW_ALL);
        }

        filterCB.addActionListener(this);

        topPane.add(filter);
        topPane.add(filterCB);

        topPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        return topPane;
    }

    private String buildTitle() {
        // The title is the localized inventory text followed by the basin name in brackets; show
        // builds the same string to find an existing frame.
        return Messages.getText("Global_Element_Inventory_Title").concat(" [" + this.basinCollection.name() + "]");
    }

    final void refreshTitle() {
        // The title is built on the calling thread and applied on the event thread.
        final var newTitle = buildTitle();
        SwingUtilities.invokeLater(() -> setTitle(newTitle));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String selectedFilter = (String) ((JComboBox<?>) e.getSource()).getSelectedItem();
        // Checked only when assertions are enabled.
        assert selectedFilter != null;

        onFilterChanged(selectedFilter);
    }

    private void onFilterChanged(final String selectedItem) {
        // Any choice other than the initial selection falls back to the same full element list the
        // constructor uses.
        if (selectedItem.equalsIgnoreCase(GlobalSelectionComboBox.SHOW_INITIAL)) {
            this.elements = basinCollection.getNamedElements(elementNames);
        } else {
            this.elements = basinCollection.getElementsOfType(ElementType.UNSPECIFIED);
        }

        ((InventoryTableModel) table.getModel()).setElements(this.elements);
    }

    private void removeListeners() {
        projectListener.detach();
        basinListener.unregister();
        elementListener.detach();
        timeListener.detach();
    }

    public static void show(BasinModel3 basin, List<String> elementNames) {
        // Compares against every displayable frame's title, so a second request for the same basin
        // raises the existing window and ignores the new element names.
        String frameName = Messages.getText("Global_Element_Inventory_Title") + " [" + basin.getNameSync() + "]";

        for (Frame frame : JFrame.getFrames()) {
            String frameTitle = frame.getTitle();
            if (frame.isDisplayable() && frameTitle.equals(frameName)) {
                frame.toFront();
                frame.repaint();
                return;
            }
        }
        new InventoryFrame(basin, elementNames);
    }

    final void close() {
        // Runs on the event thread. The closed flag makes repeated calls detach and
        // release only once.
        SwingUtilities.invokeLater(() -> {
            if (!closed) {
                closed = true;
                removeListeners();
                // Pairs with acquireModel in the constructor.
                basin.release();
                setVisible(false);
                dispose();
            }
        });
    }
}

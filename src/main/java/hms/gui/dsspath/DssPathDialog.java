/*
 * Lets the user pick one pathname from a DSS file's catalog in a modal dialog. The constructor
 * reads the catalog into a string array and builds six sorted filter boxes from the A to F parts
 * of every pathname. It then lays out the filter boxes, a single-selection table and a button. Any
 * filter change runs applyFilters, which rebuilds pathnameList in place and tells the table its
 * data changed. Closing by double-click or by the button keeps the table selection for
 * getSelectedPathname, while closing the window clears it so that method returns null.
 */
package hms.gui.dsspath;

import hec.heclib.dss.CondensedReference;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDssCatalog;

import hms.IconStore;
import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.MultiLineListRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

public class DssPathDialog extends JDialog {

    /**
     * The full catalog, left unchanged; applyFilters always filters from it rather than from the
     * current list, so loosening a filter brings rows back.
     */
    private final String[] pathnames;

    /**
     * The pathnames now shown, in table row order. It is package-visible, and applyFilters refills
     * this same list object rather than assigning a new one.
     */
    List<DSSPathname> pathnameList;

    private JComboBox<String> aPartBox;
    private JComboBox<String> bPartBox;
    private JComboBox<String> cPartBox;
    private JComboBox<String> dPartBox;
    private JComboBox<String> ePartBox;
    private JComboBox<String> fPartBox;

    /**
     * Package-visible so WindowClosingClearer can clear its selection.
     */
    JTable table;
    private JButton setPathnameButton;

    public DssPathDialog(String dssFileName) {
        HecDSSFileAccess.setDefaultDSSFileName(dssFileName);

        // Get the list of DSS pathnames.
        HecDssCatalog heclibCatalog = new HecDssCatalog();
        CondensedReference[] condensedCatalog = heclibCatalog.getCondensedCatalog(null);
        // Holds one string per condensed reference, in catalog order.
        pathnames = new String[condensedCatalog.length];
        for (int i = 0; i < condensedCatalog.length; i++) {
            pathnames[i] = condensedCatalog[i].toString();
        }

        // Order matters: createFilterPanel adds the boxes built here, and createButtonPanel reads
        // the selection model of the table that createTablePanel creates.
        populateFilterBoxes();

        add(createFilterPanel(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);

        setSize(800, 600);
        setTitle(Messages.getString("DSS_Path_Title"));
        setIconImage(IconStore.getIcon("DSS_ICON").getImage());
        // Being modal, setVisible(true) blocks the caller until one of the closing paths disposes
        // the dialog.
        setModal(true);
        // Closing from the window frame clears the selection, so getSelectedPathname then returns
        // null.
        addWindowListener(new WindowClosingClearer(this));
    }

    private void populateFilterBoxes() {
        // TreeSets sort the values and drop duplicates, so each box lists each distinct part once;
        // A parts X, Y, X give the entries X and Y.
        Set aSet = new TreeSet<String>();
        Set bSet = new TreeSet<String>();
        Set cSet = new TreeSet<String>();
        Set dSet = new TreeSet<String>();
        Set eSet = new TreeSet<String>();
        Set fSet = new TreeSet<String>();

        // Create the master list of pathnames and populate the filter
        // dropdown
        // boxes.
        pathnameList = new ArrayList<DSSPathname>();
        // After this loop pathnameList holds every pathname, which matches the all-blank filter
        // state.
        for (String pathnameString : pathnames) {
            DSSPathname pathname = new DSSPathname(pathnameString);
            pathnameList.add(pathname);
            aSet.add(pathname.aPart());
            bSet.add(pathname.bPart());
            cSet.add(pathname.cPart());
            dSet.add(pathname.dPart());
            eSet.add(pathname.ePart());
            fSet.add(pathname.fPart());
        }

        aPartBox = new JComboBox(new Vector<String>(aSet));
        // The blank first entry means any value to applyFilters. It is selected before the
        // listener is attached, so no filter run fires while the table does not exist yet.
        aPartBox.insertItemAt("", 0);
        aPartBox.setSelectedItem("");
        aPartBox.addActionListener(event -> applyFilters());

        bPartBox = new JComboBox<>(new Vector<String>(bSet));
        bPartBox.insertItemAt("", 0);
        bPartBox.setSelectedItem("");
        bPartBox.addActionListener(event -> applyFilters());

        cPartBox = new JComboBox<>(new Vector<String>(cSet));
        cPartBox.insertItemAt("", 0);
        cPartBox.setSelectedItem("");
        cPartBox.addActionListener(event -> applyFilters());

        dPartBox = new JComboBox<>(new Vector<String>(dSet));
        dPartBox.insertItemAt("", 0);
        dPartBox.setSelectedItem("");
        dPartBox.addActionListener(event -> applyFilters());

        ePartBox = new JComboBox<>(new Vector<String>(eSet));
        ePartBox.insertItemAt("", 0);
        ePartBox.setSelectedItem("");
        ePartBox.addActionListener(event -> applyFilters());

        fPartBox = new JComboBox<>(new Vector<String>(fSet));
        fPartBox.insertItemAt("", 0);
        fPartBox.setSelectedItem("");
        fPartBox.addActionListener(event -> applyFilters());
    }

    private Component createFilterPanel() {
        GridBagLayout layout = new GridBagLayout();
        JPanel filterPanel = new JPanel(layout);
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel;

        // The six boxes go in a three-by-two grid, A B C on top and D E F below; weightx 1 on
        // every cell makes the columns share extra width equally.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 1;
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel("A: "));
        panel.add(aPartBox);
        filterPanel.add(panel, constraints);

        constraints.gridy = 0;
        constraints.gridx = 1;
        constraints.weightx = 1;
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        // A 5-pixel strut separates this cell from the column to its left.
        panel.add(Box.createRigidArea(new Dimension(5, 0)));
        panel.add(new JLabel("B: "));
        panel.add(bPartBox);
        filterPanel.add(panel, constraints);

        constraints.gridy = 0;
        constraints.gridx = 2;
        constraints.weightx = 1;
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createRigidArea(new Dimension(5, 0)));
        panel.add(new JLabel("C: "));
        panel.add(cPartBox);
        filterPanel.add(panel, constraints);

        constraints.gridy = 1;
        constraints.gridx = 0;
        constraints.weightx = 1;
        // The insets stay set on the shared constraints object, so all three second-row cells get
        // the 10-pixel gap above them.
        constraints.insets = new Insets(10, 0, 0, 0);
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel("D: "));
        panel.add(dPartBox);
        filterPanel.add(panel, constraints);

        constraints.gridy = 1;
        constraints.gridx = 1;
        constraints.weightx = 1;
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createRigidArea(new Dimension(5, 0)));
        panel.add(new JLabel("E: "));
        panel.add(ePartBox);
        filterPanel.add(panel, constraints);

        constraints.gridy = 1;
        constraints.gridx = 2;
        constraints.weightx = 1;
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createRigidArea(new Dimension(5, 0)));
        panel.add(new JLabel("F: "));
        panel.add(Box.createRigidArea(new Dimension(1, 0)));
        panel.add(fPartBox);
        filterPanel.add(panel, constraints);

        filterPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        return filterPanel;
    }

    private Component createTablePanel() {
        table = new JTable();
        table.setModel(new DssTableModel(this));
        // Single selection, because getSelectedPathname returns only one pathname.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setDefaultRenderer(new MultiLineListRenderer());
        TableUtils.fitColumnWidths(table);
        // This listener uses setPathnameButton, which is only assigned later in createButtonPanel.
        // The new table has no selection, so no event can reach the listener before then.
        table.getSelectionModel().addListSelectionListener(event -> {
            setPathnameButton.setEnabled(!table.getSelectionModel().isSelectionEmpty());
        });
        // The first click of a double-click selects the row, so the dialog closes with that row
        // still chosen.
        table.addMouseListener(new DoubleClickCloser(this));
        return new JScrollPane(table);
    }

    private Component createButtonPanel() {
        setPathnameButton = new JButton("Set Pathname");
        // A fresh table has no selection, so the button starts disabled.
        setPathnameButton.setEnabled(!table.getSelectionModel().isSelectionEmpty());
        setPathnameButton.addActionListener(event -> {
            // Only disposes; the selection is kept for getSelectedPathname.
            dispose();
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(setPathnameButton, BorderLayout.CENTER);

        return buttonPanel;
    }

    private void applyFilters() {
        // The list is cleared and refilled from the full array, so the rows keep their catalog
        // order.
        pathnameList.clear();

        // String.valueOf turns each selected item into text for comparison.
        String aPart = String.valueOf(aPartBox.getSelectedItem());
        String bPart = String.valueOf(bPartBox.getSelectedItem());
        String cPart = String.valueOf(cPartBox.getSelectedItem());
        String dPart = String.valueOf(dPartBox.getSelectedItem());
        String ePart = String.valueOf(ePartBox.getSelectedItem());
        String fPart = String.valueOf(fPartBox.getSelectedItem());

        for (String pathnameString : pathnames) {
            DSSPathname pathname = new DSSPathname(pathnameString);

            // An empty selection matches any part.
            if ((aPart.isEmpty() || aPart.equals(pathname.aPart()))
                    && (bPart.isEmpty() || bPart.equals(pathname.bPart()))
                    && (cPart.isEmpty() || cPart.equals(pathname.cPart()))
                    && (dPart.isEmpty() || dPart.equals(pathname.dPart()))
                    && (ePart.isEmpty() || ePart.equals(pathname.ePart()))
                    && (fPart.isEmpty() || fPart.equals(pathname.fPart()))) {
                pathnameList.add(pathname);
            }
        }

        // An event built from the model alone marks every row as changed, so the table reads its
        // rows again. JTable also clears the selection on such an event, which disables the
        // button.
        table.tableChanged(new TableModelEvent(table.getModel()));
    }

    public String getSelectedPathname() {
        // Returns -1 when no row is selected. No sorter is set, so the row index maps straight
        // into pathnameList; row 2 gives the third pathname in the filtered list.
        int selectedRow = table.getSelectedRow();
        return selectedRow >= 0 ? pathnameList.get(selectedRow).getPathname() : null;
    }

}

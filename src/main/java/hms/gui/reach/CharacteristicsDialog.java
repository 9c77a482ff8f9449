/*
 * Builds and shows a frame that lists subbasin or reach characteristics for one basin. The
 * builder's name selects a basin manager from the project registry, and the model acquired from
 * that manager feeds the table, the title and a BasinChangeListener. A filter panel, a sort combo
 * and Apply, Close and Recompute buttons all act on the table's model. Window moves and resizes
 * are saved as they happen, and a stored location and size are reapplied when the frame opens.
 * Closing goes through DialogCloseListener, which starts a worker that calls cleanup and
 * unregisters the dialog. cleanup detaches the listener and releases the manager.
 */
package hms.gui.reach;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.WindowStateStorable;
import hms.gui.filter.ItemFilter;
import hms.gui.filter.SelectionFilter;
import hms.gui.basin.table.BasinFilterPanel;
import hms.gui.choice.SortOrderCombo;
import hms.model.ComputeLink;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CharacteristicsDialog implements WindowStateStorable, TableUtils {

    //<editor-fold defaultstate="collapsed" desc="Instance Variables">
    private final BasinModel3 basin;

    /**
     * Model acquired from the basin manager. The table, the title and the change listener all read
     * from it, and the manager releases it in cleanup.
     */
    private final BasinModel2 basinProxy;

    /**
     * Read by updateTitle and by ColumnHeaderViewport to size the header.
     */
    final ElementType componentType;

    final JFrame frame;

    private final BasinFilterPanel namePanel;

    final CharacteristicsTable table;

    final CharacteristicsTableModel model;

    /**
     * Kept so that cleanup can detach it before the basin is released.
     */
    private final ComputeLink basinListener;
    //</editor-fold>

    CharacteristicsDialog(CharacteristicsDialogBuilder builder) {

        BasinModel3 manager = null;

            manager = ProjectDataRegistry.getProject().getBasinProxy(builder.name);

        basin = manager;
        basinProxy = manager.acquireModel();

        componentType = builder.componentType;

        basinListener = createBasinListener();

        SelectionFilter filter = SelectionFilter.newBuilder()
                .setSelectedNames(builder.ids)
                .build();

        table = CharacteristicsTable.builder()
                .setBasin(basinProxy)
                .setComponentType(componentType)
                .setOptions(filter)
                .build();

        // The model is the table's own model, so sorting or filtering here changes what the table
        // shows.
        model = (CharacteristicsTableModel) table.getModel();

        frame = new JFrame();

        String owner = basinProxy.name();
        namePanel = new BasinFilterPanel(owner, filter);
        // Only ItemFilter values are applied. setOptions reloads every row, filters them, and
        // re-sorts only when the current order is alphabetic.
        namePanel.addPropertyChangeListener(evt -> {
            Object val = evt.getNewValue();
            if (val instanceof ItemFilter) {
                model.setOptions((ItemFilter) val);
            }
        });

        // Starts in hydrologic order, which matches the model's default sortMode.
        model.sortHydrologically();
        final JLabel sortLabel = new JLabel(Messages.getText("Global_Sort_Method_L"));
        sortLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        sortLabel.setToolTipText(Messages.getText("Global_Sort_Method_TT"));
        final SortOrderCombo sortCombo = new SortOrderCombo();
        sortCombo.addActionListener(e -> {
            // String.valueOf turns a null selection into "null". That text matches neither label,
            // so nothing is re-sorted.
            String sel = String.valueOf(sortCombo.getSelectedItem());
            if (sel.equals(Messages.getText("Global_Sort_Alphabetic"))) {
                // Finishes any cell edit before the rows are reordered underneath it.
                table.stopEditing(true);
                model.sortAlphabetically();
            }

            if (sel.equals(Messages.getText("Global_Sort_Hydrologic"))) {
                table.stopEditing(true);
                model.sortHydrologically();
            }
        });

        final JPanel sortPanel = new JPanel();
        sortPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        sortPanel.add(sortLabel);
        sortPanel.add(sortCombo);

        final JPanel topRowContainer = new JPanel(new BorderLayout());
        topRowContainer.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));
        topRowContainer.add(namePanel, BorderLayout.WEST);
        topRowContainer.add(sortPanel, BorderLayout.EAST);

        final JButton applyButton = new JButton(Messages.getText("Global_Apply"));
        applyButton.setToolTipText(Messages.getText("Global_Apply_TT"));
        applyButton.setEnabled(true);
        // Apply writes the edited rows to the store and refires the table data. Rows are neither
        // reloaded nor refiltered.
        applyButton.addActionListener(e -> {
            table.stopEditing(true);
            model.commit();
            frame.invalidate();
            frame.repaint();
        });

        final JButton closeButton = new JButton(Messages.getText("Global_Close"));
        closeButton.setToolTipText(Messages.getText("Global_Close_TT"));
        closeButton.setEnabled(true);
        closeButton.addActionListener(e -> {
            // Sending WINDOW_CLOSING runs DialogCloseListener, so the Close button cleans up the
            // same way as the window's own close control. Dispose is queued to run after this
            // event completes.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            SwingUtilities.invokeLater(frame::dispose);
        });

        final JPanel closeButtonPanel = new JPanel();
        closeButtonPanel.setLayout(new BoxLayout(closeButtonPanel, BoxLayout.LINE_AXIS));
        closeButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        closeButtonPanel.add(Box.createHorizontalGlue());
        closeButtonPanel.add(applyButton);
        closeButtonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        closeButtonPanel.add(closeButton);
        
        final JPanel recomputeContainer = new JPanel(new BorderLayout());
        recomputeContainer.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 0));
        final JButton recompute = new JButton(Messages.getText("Global_Recompute"));
        recompute.addActionListener(e -> {
            // addTo is the subclass hook that BasinChangeListener also runs on an index change.
            model.addTo(frame);
        });
        recomputeContainer.add(recompute);
        
        final JPanel buttonPanelContainer = new JPanel(new BorderLayout());
        buttonPanelContainer.add(recomputeContainer, BorderLayout.WEST);
        buttonPanelContainer.add(closeButtonPanel, BorderLayout.EAST);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Replaces the default header viewport with one that is 2.75 or 2 times taller, so
        // multi-line headers fit.
        scrollPane.setColumnHeader(new ColumnHeaderViewport(this));

        JPanel scrollPanelHolder = new JPanel();
        scrollPanelHolder.setLayout(new BoxLayout(scrollPanelHolder, BoxLayout.PAGE_AXIS));
        scrollPanelHolder.add(scrollPane);
        scrollPanelHolder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Container contentPane = frame.getContentPane();
        contentPane.add(topRowContainer, BorderLayout.PAGE_START);
        contentPane.add(scrollPanelHolder, BorderLayout.CENTER);
        contentPane.add(buttonPanelContainer, BorderLayout.PAGE_END);

        // Every move or resize stores the window state that loadLocation and loadSize read here on
        // the next open.
        frame.addComponentListener(new DialogResizeListener(this));

        // DialogCloseWorker removes this registration after cleanup.
        Hms.hmsDialogManager().register(this);

        frame.addWindowListener(new DialogCloseListener(this));

        Point loc = loadLocation();
        if (loc != null) {
            frame.setLocation(loc);
        } else {
            // No stored location: place the dialog offset from the main frame.
            loc = Hms.hmsFrame().getLocation();
            // For example, with the main frame at (100, 50), the dialog opens at (325, 200).
            frame.setLocation(loc.x + 225, loc.y + 150);
        }

        Dimension size = loadSize();
        if (size != null) {
            // This sets the preferred size rather than the size, so the pack call below honours
            // it.
            frame.setPreferredSize(size);
        }

        updateTitle();

        frame.setIconImage(IconStore.getIcon("EX_Basin").getImage());

        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        frame.pack();
        frame.setVisible(true);

    }

    public static CharacteristicsDialogBuilder builder() {
        return new CharacteristicsDialogBuilder();
    }

    /**
     * The listener is detached first so that no basin events reach a closing dialog. The basin
     * manager is released last, after the panel and table refresh. DialogCloseWorker calls this
     * method.
     */
    final void cleanup() {
        basinListener.detach();
        namePanel.refresh();
        table.refresh();
        basin.release();
    }

    private ComputeLink createBasinListener() {
        return new BasinChangeListener(this, basinProxy);
    }

    /**
     * Runs at construction and on every basin rename. Any type other than SUBBASIN or REACH
     * throws, and those are the same two types the table builder accepts.
     */
    final void updateTitle() {

        String title;
        switch (componentType) {
            case SUBBASIN:
                title = Messages.getText("GlobalSubbasinCharacteristicsTitle");
                break;
            case REACH:
                title = Messages.getText("GlobalReachCharacteristicsTitle");
                break;
            default:
                throw new IllegalArgumentException("Component type not supported");
        }

        // The localized title is followed by the basin name in brackets, for example the reach
        // title plus " [Upper]".
        frame.setTitle(title + " [" + basinProxy.name() + "]");
    }

    @Override
    public Component getComponent() {
        return frame;
    }
}

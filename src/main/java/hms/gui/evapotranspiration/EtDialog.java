/*
 * Builds and shows a standalone frame for editing one evapotranspiration method's per-subbasin
 * parameters in a meteorology model. The constructor creates three watchers that close or retitle
 * the frame when the model changes, builds the method's table, and starts one background load per
 * basin. It then lays out the filter and sort bar, the table, and the Apply and Close buttons.
 * Closing sends WINDOW_CLOSING to DialogCloseListener, whose worker calls releaseResources and
 * unregisters the dialog. Basins loaded by the workers accumulate in the shared basins list so
 * they can be released at that point.
 */
package hms.gui.evapotranspiration;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.SeriesStatus;
import hms.gui.TableUtils;
import hms.gui.choice.SortOrderCombo;
import hms.gui.filter.ItemFilter;
import hms.model.ComputeLink;
import hms.model.ModelMethod;
import hms.model.basin.BasinModel3;
import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.MetProxyWatcher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class EtDialog implements SeriesStatus, TableUtils {
    private final MetProxy frame;
    private final MetModel model;
    /**
     * The window itself. Watchers and listeners in this package reach it directly to close or
     * dispose it.
     */
    final JFrame frame2;
    private final MetFilterPanel basinPanel;
    private final EtTableView table;
    private final EvapTableModel tableModel;
    /**
     * CoefficientWatcher compares incoming entry types against this value, and a mismatch closes
     * the dialog.
     */
    final ModelMethod method;
    private final MetProxyWatcher hamonModel;
    private final MetEventHandler coefficientModel;
    private final ComputeLink titleModel;
    /**
     * Synchronized because each BasinLoadWorker appends to it from its own background thread.
     */
    final List<BasinModel3> basins;

    public EtDialog(EtDialogBuilder builder) {
            this.frame = builder.manager;
            this.model = frame.getModel();
            this.method = builder.method;
            this.hamonModel = createHamonModel();
            this.coefficientModel = createCoefficientModel();
            this.titleModel = createTitleModel();

            this.table = EtTableView.newBuilder()
                    .setMeteorology(model)
                    .setMethod(method)
                    .build();
            this.table.configureColumns();
            // The cast exposes the sorting, display-mode and refreshAll calls that the buttons and
            // filter use.
            this.tableModel = (EvapTableModel) table.getModel();
            this.frame2 = new JFrame();
            this.basins = Collections.synchronizedList(new ArrayList<>());
            // Starts one worker per basin name. The workers run concurrently and may still be
            // loading after the frame is shown.
            this.model.getBasinNames().forEach(basinName ->
                    new BasinLoadWorker(this, basinName).execute()
            );

            this.basinPanel = new MetFilterPanel(model);
            // Only ItemFilter values change which rows the table shows; any other property change
            // is ignored.
            basinPanel.addPropertyChangeListener(listener -> {
                Object newValue = listener.getNewValue();
                if (newValue instanceof ItemFilter) {
                    tableModel.setDisplayMode((ItemFilter) newValue);
                }

            });

            JLabel sortLabel = new JLabel(Messages.getString("Global_Sort_Method_L"));
            sortLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            sortLabel.setToolTipText(Messages.getString("Global_Sort_Method_TT"));

            SortOrderCombo sortCombo = new SortOrderCombo();
            // Both branches turn sorting on before reordering rows. A selection that matches
            // neither label leaves the table unchanged.
            sortCombo.addActionListener(e -> {
                String selection = String.valueOf(sortCombo.getSelectedItem());

                if (selection.equals(Messages.getString("Global_Sort_Alphabetic"))) {
                    this.table.setSortable(true);
                    this.tableModel.sortAlphabetic();
                }
                if (selection.equals(Messages.getString("Global_Sort_Hydrologic"))) {
                    this.table.setSortable(true);
                    this.tableModel.sortHydrologic();
                }

            });

            JPanel sortPanel = new JPanel();
            sortPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
            sortPanel.add(sortLabel);
            sortPanel.add(sortCombo);

            JPanel pane1 = new JPanel(new BorderLayout());
            pane1.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));
            pane1.add(basinPanel, BorderLayout.WEST);
            pane1.add(sortPanel, BorderLayout.EAST);

            JButton okButton = new JButton(Messages.getString("Global_Apply"));
            okButton.setToolTipText(Messages.getString("Global_Apply_TT"));
            okButton.setEnabled(true);
            // Apply commits every row's edits to the model and repaints.
            okButton.addActionListener(l -> {
                // Sorting is switched on before the refresh, as the sort combo also does.
                this.table.setSortable(true);
                this.tableModel.refreshAll();
                this.frame2.invalidate();
                this.frame2.repaint();
            });

            JButton cancel = new JButton(Messages.getString("Global_Close"));
            cancel.setToolTipText(Messages.getString("Global_Close_TT"));
            cancel.setEnabled(true);
            cancel.addActionListener(l -> {
                // Sending WINDOW_CLOSING, rather than only disposing, lets DialogCloseListener
                // release resources. dispose is deferred to the event thread.
                frame2.dispatchEvent(new WindowEvent(frame2, WindowEvent.WINDOW_CLOSING));
                SwingUtilities.invokeLater(frame2::dispose);
            });

        JPanel pane3 = new JPanel();
        pane3.setLayout(new BoxLayout(pane3, BoxLayout.LINE_AXIS));
        pane3.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
        pane3.add(Box.createHorizontalGlue());

        pane3.add(okButton);
        pane3.add(Box.createRigidArea(new Dimension(10, 0)));
        pane3.add(cancel);

        JScrollPane pane2 = new JScrollPane(table);
        pane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Makes the column header twice its normal preferred height.
        pane2.setColumnHeader(new DoubleHeightViewport(this));

        JPanel pane4 = new JPanel();
        pane4.setLayout(new BoxLayout(pane4, BoxLayout.PAGE_AXIS));
        pane4.add(pane2);
        pane4.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        Container container = frame2.getContentPane();
        container.add(pane1, BorderLayout.PAGE_START);
        container.add(pane4, BorderLayout.CENTER);
        container.add(pane3, BorderLayout.PAGE_END);

        frame2.addComponentListener(new DialogResizeListener(this));

        // Registered here; DialogCloseWorker unregisters it when the frame closes.
        Hms.hmsDialogManager().register(this);
            frame2.addWindowListener(new DialogCloseListener(this));
            // With no saved location, the frame opens 225 px right of and 150 px below the main
            // window. For example, a main frame at (100, 50) places it at (325, 200).
            Point point = getSavedLocation();
            if (point != null) {
                frame2.setLocation(point);
            }
            else
            {
                Point framePoint = Hms.hmsFrame().getLocation();
                frame2.setLocation(
                        framePoint.x + 225,
                        framePoint.y + 150
                );
            }
            // Set as the preferred size before pack, so pack uses the saved dimensions. Without a
            // saved size, pack uses the components' own preferred sizes.
            Dimension dimension = getSavedSize();
            if (dimension != null) {
                frame2.setPreferredSize(dimension);
            }

            updateTitle();

            frame2.setIconImage(IconStore.getIcon("EX_Meteorology").getImage());
            // The frame is disposed after the windowClosing listeners run, which include the one
            // that launches the close worker.
            frame2.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame2.pack();
            frame2.setVisible(true);
    }

    public static EtDialogBuilder newBuilder() {
        return new EtDialogBuilder();
    }

    /**
     * Detaches the proxy, model and name watchers, refreshes the filter panel, and releases the
     * table and every basin already in the list. The meteorology proxy is released last.
     * DialogCloseWorker calls this off the event thread.
     */
    final void releaseResources() {
        hamonModel.detach();
        coefficientModel.detach();
        titleModel.detach();

        basinPanel.refresh();
        table.release();
        basins.forEach(BasinModel3::release);

        frame.release();
    }

    private ComputeLink createTitleModel() {
        return new TitleModel(this, model);
    }

    private MetProxyWatcher createHamonModel() {
        return new MeteorologyWatcher(this, frame);
    }

    private MetEventHandler createCoefficientModel() {
        return new CoefficientWatcher(this, model);
    }

    final void updateTitle() {
        // Produces a title of the form "<method display name> [<model name>]". TitleModel calls
        // this again whenever the model is renamed.
        frame2.setTitle(String.format("%s [%s]", method.getDisplayName(), model.name()));
    }

    @Override
    public Component getComponent() {
        return frame2;
    }

    /**
     * Delegates to the table model's refreshAll, the same call that Apply makes.
     */
    public void refresh() {
        tableModel.refreshAll();
    }
}

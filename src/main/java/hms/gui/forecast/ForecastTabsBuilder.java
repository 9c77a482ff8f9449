/*
 * Builds and shows the content of a combined forecast dialog on the event thread. It builds the
 * three fixed panels, adds a menu, and puts those panels on a wrapping tab pane. Next, for each
 * method that ElementUtils collects from the subbasins (loss, transform, baseflow, snow) and from
 * the reaches (routing), it adds a parameter editor to both the dialog's combinedItems list and
 * its tabs, at positions the dialog computes. Apply, reset and close buttons and a
 * compute-specification panel form a bottom row. The dialog becomes visible only at the end.
 */
package hms.gui.forecast;

import hms.Messages;
import hms.gui.ComputeSpecificationPanel;
import hms.gui.actions.ForecastSliderAdjustAction;
import hms.gui.actions.ForecastSliderSettingsAction;
import hms.model.basin.ElementUtils;
import hms.model.basin.RouteMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingConstants;

class ForecastTabsBuilder implements Runnable {
    /**
     * frame supplies the panels and receives the built components; listener receives action, menu
     * and tab-change events. Both are ForecastCombinedDialog instances.
     */
    final ForecastCombinedDialog listener;
    final ForecastCombinedDialog frame;

    ForecastTabsBuilder(ForecastCombinedDialog frame, ForecastCombinedDialog listener) {
        this.frame = frame;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The fixed panels are built before they are added as the first three tabs.
        frame.canopyPanel.buildPanel();
        frame.initialBaseflowPanel.buildUi();
        frame.reservoirPanel.initPanel();
        // The menu's third item sends "open_sliders" to the listener, while the first two items
        // carry their own actions.
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu(Messages.getText("ForeCombined_Menu"));
        JMenuItem item;
        menu.add(new JMenuItem(new ForecastSliderAdjustAction()));
        menu.add(new JMenuItem(new ForecastSliderSettingsAction()));
        item = new JMenuItem(Messages.getText("ForeCombined_Menu_Sliders_L"));
        item.setActionCommand("open_sliders");
        item.addActionListener(listener);
        menu.add(item);
        menuBar.add(menu);
        listener.setJMenuBar(menuBar);
        // WRAP_TAB_LAYOUT wraps tabs onto extra rows instead of scrolling when many methods are
        // present.
        frame.tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
        frame.tabs.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        frame.tabs.add(frame.canopyPanel);
        frame.tabs.add(frame.initialBaseflowPanel);
        frame.tabs.add(frame.reservoirPanel);
        List subs = frame.getSubbasins();
        // Subbasin methods are collected only when the subbasin list is non-null and non-empty.
        if (subs != null && subs.size() > 0) {
            List<LossMethod> losses = ElementUtils
                    .collectLossRates(subs);
            String lossFunction = frame.getProject()
                    .getLossMethod();
            // Loss editors are added only when the project names a non-empty loss method. With a
            // null or empty name, the collected list is left unused.
            if (lossFunction != null && lossFunction.length() > 0) {
                for (int i = 0; i < losses.size(); i++) {
                    LossMethod loss = losses
                            .get(i);
                    // Each editor's tables are built before insertion. List.add and
                    // JTabbedPane.add both throw when the index exceeds the current count, so the
                    // indices from getComponentIndex and getTabIndex must fit the insertions made
                    // so far.
                    ParamEditorPanel paramPanel = new ParamEditorPanel(frame.getProject(), loss);
                    int componentIndex = frame.getComponentIndex(loss);
                    int tabIndex = frame.getTabIndex(loss);
                    paramPanel.buildTables();
                    frame.combinedItems.add(componentIndex, paramPanel);
                    frame.tabs.add(paramPanel, tabIndex);
                }
            }
            // Transform, baseflow and snow follow the same pattern as loss, each gated by its own
            // project method name.
            List<TransformMethod> uh = ElementUtils
                    .collectTransforms(subs);
            String transformFunction = frame.getProject()
                    .getTransformMethod();
            if (transformFunction != null && transformFunction.length() > 0) {
                for (int i = 0; i < uh.size(); i++) {
                    TransformMethod grf = uh
                            .get(i);
                    ParamEditorPanel paramPanel = new ParamEditorPanel(frame.getProject(), grf);
                    int componentIndex = frame.getComponentIndex(grf);
                    int tabIndex = frame.getTabIndex(grf);
                    paramPanel.buildTables();
                    frame.combinedItems.add(componentIndex, paramPanel);
                    frame.tabs.add(paramPanel, tabIndex);
                }
            }
            List<BaseflowMethod> base = ElementUtils
                    .collectBaseflows(subs);
            String baseflowFunction = frame.getProject()
                    .getBaseflowMethod();
            if (baseflowFunction != null && baseflowFunction.length() > 0) {
                for (int i = 0; i < base.size(); i++) {
                    BaseflowMethod grf = base.get(i);
                    ParamEditorPanel paramPanel = new ParamEditorPanel(frame.getProject(), grf);
                    int componentIndex = frame.getComponentIndex(grf);
                    int tabIndex = frame.getTabIndex(grf);
                    paramPanel.buildTables();
                    frame.combinedItems.add(componentIndex, paramPanel);
                    frame.tabs.add(paramPanel, tabIndex);
                }
            }
            // Snow methods come from collectDistinctCategories rather than a snow-specific
            // collector.
            List<SnowMethod> snow = ElementUtils
                    .collectDistinctCategories(subs);
            String snowFunction = frame.getProject()
                    .getSnowMethod();
            if (snowFunction != null && snowFunction.length() > 0) {
                for (int i = 0; i < snow.size(); i++) {
                    SnowMethod grf = snow.get(i);
                    ParamEditorPanel paramPanel = new ParamEditorPanel(frame.getProject(), grf);
                    int componentIndex = frame.getComponentIndex(grf);
                    int tabIndex = frame.getTabIndex(grf);
                    paramPanel.buildTables();
                    frame.combinedItems.add(componentIndex, paramPanel);
                    frame.tabs.add(paramPanel, tabIndex);
                }
            }
        }
        List reaches = frame.getReaches();
        // Reaches are checked separately from subbasins, so routing editors are added even when
        // there are no subbasins.
        if (reaches != null && reaches.size() > 0) {
            List<RouteMethod> route = ElementUtils
                    .collectRoutes(reaches);
            String routingFunction = frame.getProject()
                    .getRoutingMethod();
            if (routingFunction != null && routingFunction.length() > 0) {
                for (int i = 0; i < route.size(); i++) {
                    RouteMethod proute = route
                            .get(i);
                    ParamEditorPanel paramPanel = new ParamEditorPanel(frame.getProject(), proute);
                    int componentIndex = frame.getComponentIndex(proute);
                    int tabIndex = frame.getTabIndex(proute);
                    paramPanel.buildTables();
                    frame.combinedItems.add(componentIndex, paramPanel);
                    frame.tabs.add(paramPanel, tabIndex);
                }
            }
        }
        // Apply and close start enabled and reset starts disabled; all three send their action
        // commands to the listener.
        frame.applyButton = new JButton(Messages.getText("ForeCombined_Apply_L"));
        frame.applyButton.setToolTipText(Messages.getText("ForeCombined_Apply_TT"));
        frame.applyButton.setActionCommand("apply");
        frame.applyButton.setEnabled(true);
        frame.applyButton.addActionListener(listener);
        frame.sliderButton = new JButton(Messages.getText("ForeCombined_Reset_L"));
        frame.sliderButton.setToolTipText(Messages.getText("ForeCombined_Reset_TT"));
        frame.sliderButton.setActionCommand("reset");
        frame.sliderButton.setEnabled(false);
        frame.sliderButton.addActionListener(listener);
        frame.closeButton = new JButton(Messages.getText("ForeCombined_Close_L"));
        frame.closeButton.setToolTipText(Messages.getText("ForeCombined_Close_TT"));
        frame.closeButton.setActionCommand("close");
        frame.closeButton.setEnabled(true);
        frame.closeButton.addActionListener(listener);
        frame.statusPanel = new ComputeSpecificationPanel(
                frame.basinProxy);
        // Buttons are right-aligned in a row that sits east of the status panel.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(frame.applyButton);
        buttonPanel.add(frame.sliderButton);
        buttonPanel.add(frame.closeButton);
        JPanel panel2 = new JPanel();
        panel2.setBorder(BorderFactory.createEmptyBorder(0, 8, 10, 8));
        panel2.setLayout(new BorderLayout());
        panel2.add(frame.statusPanel, BorderLayout.WEST);
        panel2.add(buttonPanel, BorderLayout.EAST);
        JPanel panel1 = new JPanel();
        // The tabs stack vertically above the status-and-button row.
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
        panel1.add(frame.tabs);
        panel1.add(panel2);
        SingleSelectionModel tabModel = frame.tabs.getModel();
        // The listener is registered before setSelectedIndex, so a selection change made there
        // also reaches it.
        tabModel.addChangeListener(listener);
        // Selection defaults to the canopy panel's tab and switches to the first combinedItems
        // editor when any exist, wherever its tab sits.
        int layoutPanelIndex = frame.tabs.indexOfComponent(frame.canopyPanel);
        if (frame.combinedItems.size() > 0) {
            layoutPanelIndex = frame.tabs.indexOfComponent(frame.combinedItems.get(0));
        }
        frame.tabs.setSelectedIndex(layoutPanelIndex);
        // Content is added and the dialog shown last, after every component exists.
        frame.getContentPane().add(panel1);
        frame.setVisible(true);
    }
}

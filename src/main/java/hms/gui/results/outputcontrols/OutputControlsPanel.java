/*
 * Builds a panel that lists a compute's output time series in an OutputTableModel, with two combo
 * boxes that narrow the rows by element and by series. The constructor calls loadSeries first,
 * because the combos are filled from the lists it builds and the table is created over the model
 * it sets. Each filter list holds a leading "all" entry, so combo index i maps to list index i for
 * elements but to i - 1 in seriesTypes. OK saves and disposes the owning dialog, Cancel only
 * disposes it, and windowClosing offers to save pending changes.
 */
package hms.gui.results.outputcontrols;

import hms.Messages;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesType;
import hms.model.project.ComputeSpecification;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Output controls of a compute: the element time series it writes, filtered by element and by
 * series. OK saves the rows into the compute's catalog; closing with unsaved rows asks first.
 */
public class OutputControlsPanel extends JPanel implements WindowListener {
    final ComputeSpecification specification;
    private final JDialog parent;

    /** Element names offered by the element filter; index 0 is allElementsLabel. */
    final List<String> elementNames = new ArrayList<>();
    /** Series offered by the series filter, in the order of descriptionLabels after its index 0. */
    final List<SeriesType> seriesTypes = new ArrayList<>();
    final List<String> descriptionLabels = new ArrayList<>();
    OutputTableModel pointModel;
    /**
     * One label serves as entry 0 of both combos, meaning no filter on that axis.
     */
    final String allElementsLabel = Messages.getString("TS_Output_Controls_All");

    private final JComboBox<String> elementCombo = new JComboBox<>();
    private final JComboBox<String> seriesCombo = new JComboBox<>();

    public OutputControlsPanel(ComputeSpecification specification, JDialog parent) {
        super(new BorderLayout());
        this.specification = specification;
        this.parent = parent;

        loadSeries();

        // Listeners are attached only after the combos are filled, so filling them triggers no
        // applyFilter call.
        elementNames.forEach(elementCombo::addItem);
        descriptionLabels.forEach(seriesCombo::addItem);
        elementCombo.addActionListener(e -> applyFilter());
        seriesCombo.addActionListener(e -> applyFilter());

        JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        filterPanel.add(new JLabel(Messages.getString("TS_Output_Controls_Element")));
        filterPanel.add(elementCombo);
        filterPanel.add(new JLabel(Messages.getString("TS_Output_Controls_TS")));
        filterPanel.add(seriesCombo);
        add(filterPanel, BorderLayout.NORTH);

        JTable table = new JTable(pointModel);
        table.getColumnModel().getColumn(0).setHeaderRenderer(new SelectAllHeaderRenderer(pointModel, table.getTableHeader()));
        add(new JScrollPane(table), BorderLayout.CENTER);

        JButton okButton = new JButton(Messages.getString("TS_Output_Controls_OK"));
        okButton.addActionListener(e -> {
            // Save runs before dispose; disposing does not raise windowClosing, so neither OK nor
            // Cancel reaches the save prompt.
            pointModel.save();
            parent.dispose();
        });
        JButton cancelButton = new JButton(Messages.getString("TS_Output_Controls_Cancel"));
        cancelButton.addActionListener(e -> parent.dispose());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Builds the table model for the compute's basin and fills the filter lists from its rows.
     */
    void loadSeries() {
        BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(specification.getBasinName());
        // The basin model is only borrowed between acquireModel and release; the table model is
        // built from it inside that span, and the finally block releases it even if building the
        // model throws.
        BasinModel2 basin = basinProxy.acquireModel();
        try {
            pointModel = new OutputTableModel(basin, specification);
            for (ControlRow row : pointModel.rows) {
                // Names are kept in the order their first row appears; later rows of the same
                // element add nothing.
                if (!elementNames.contains(row.element)) {
                    elementNames.add(row.element);
                }
                // A new series is added to both lists at once, so seriesTypes and
                // descriptionLabels stay aligned.
                if (!seriesTypes.contains(row.timeSeries)) {
                    seriesTypes.add(row.timeSeries);
                    descriptionLabels.add(row.timeSeries.toString());
                }
            }
        } finally {
            basinProxy.release();
        }
        // The labels go in after the loop, so the contains checks never see them, and only
        // descriptionLabels gets one, not seriesTypes. For rows with series A then B, seriesTypes
        // is [A, B] and descriptionLabels is [all, A, B]; picking combo entry 2 gives
        // seriesTypes.get(1), which is B.
        elementNames.add(0, allElementsLabel);
        descriptionLabels.add(0, allElementsLabel);
    }

    /**
     * Index 0 of either filter matches anything.
     */
    private void applyFilter() {
        int elementIndex = elementCombo.getSelectedIndex();
        int seriesIndex = seriesCombo.getSelectedIndex();
        // A selected index of -1, no selection, also yields null and so no filter.
        String element = (elementIndex > 0) ? elementNames.get(elementIndex) : null;
        SeriesType series = (seriesIndex > 0) ? seriesTypes.get(seriesIndex - 1) : null;
        pointModel.setFilter(element, series);
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The question is asked only when rows have unsaved changes; answering No leaves them
        // unsaved.
        if (pointModel.hasPendingChanges()
                && JOptionPane.showConfirmDialog(parent, Messages.getString("TS_Output_Controls_Save_Changes"),
                        Messages.getString("TS_Output_Controls_Title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            pointModel.save();
        }
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }
}

/*
 * Binds the editor to the subbasin's S-graph transform and keeps it in step both ways. apply
 * writes the graph, the lag method and the parameter rows into the transform. An observer reloads
 * the panel whenever the transform reports a change. loadBasin swaps both the transform and its
 * observer when another subbasin is shown. When the subbasin's transform is not an S-graph, the
 * field is null: the controls are disabled, no rows are built, and apply and reload return at
 * once.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.SGraphBindingBase;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SGraphTransform;
import hms.model.data.DataFormats;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's S-graph transform: the S-graph (a percent graph table), the lag method,
 * the lag, and the lengths, slope, roughness and exponents the regression lag reads.
 */
public class SGraphPanel extends ElementPanel {

    protected SGraphTransform transform;

    protected JLabel elementNameLabel;
    protected ComboBox<String> graphCombo;
    protected ComboBox<String> lagMethodCombo;
    protected ParameterRows rows;
    /**
     * This observer is replaced in loadBasin and detached in dispose, so a transform the panel no
     * longer shows cannot reload it.
     */
    private SGraphBindingBase observer;

    public SGraphPanel(Subbasin subbasin, BasinModel2 basin) {
        super(subbasin, basin);
        // The transform must be known before buildComponents, which decides from it whether to add
        // the parameter rows and enable the controls. The observer is attached only after the
        // components exist, because its callbacks call reload, which touches them.
        transform = transformOf(subbasin);
        buildComponents();
        observer = observe(transform);
    }

    /**
     * Reloads on the transform's changes, so the tab shows the values the Parameters > Transform >
     * S-Graph table applies and File > Save, which applies the open tabs, does not write the old
     * ones back.
     */
    private SGraphBindingBase observe(SGraphTransform graph) {
        // A null transform gets no observer. Every callback reloads the whole panel, whichever
        // value changed.
        return graph == null ? null : new SGraphBindingBase(graph) {
            @Override
            public void onNameChanged(String newName) {
                reload();
            }

            @Override
            public void onLagMethodChanged(SGraphLagMethod newValue) {
                reload();
            }

            @Override
            public void onLagChanged(ParameterValue newValue) {
                reload();
            }

            @Override
            public void onStreamLengthChanged(ParameterValue newValue) {
                reload();
            }

            @Override
            public void onCentroidLengthChanged(ParameterValue newValue) {
                reload();
            }

            @Override
            public void onStreamSlopeChanged(ParameterValue newValue) {
                reload();
            }

            @Override
            public void onRoughnessChanged(ParameterValue newValue) {
                reload();
            }

            @Override
            public void onMExponentChanged(ParameterValue newValue) {
                reload();
            }

            @Override
            public void onPExponentChanged(ParameterValue newValue) {
                reload();
            }
        };
    }

    private static SGraphTransform transformOf(Subbasin subbasin) {
        // Any other transform type, or no transform at all, gives null.
        return subbasin.getTransform() instanceof SGraphTransform ? (SGraphTransform) subbasin.getTransform() : null;
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only basin saves count, and a change in either combo or in any parameter row makes the
        // tab need saving.
        return nodeType.equals(NodeType.BASIN)
            && (graphCombo.isModified() || lagMethodCombo.isModified() || rows.isModified());
    }

    @Override
    public boolean apply() {
        if (transform == null) {
            return true;
        }
        // The none entry is stored as an empty graph name, and reload maps a null or empty name
        // back to the none entry.
        transform.setSGraph(ComboBox.NONE_LABEL.equals(graphCombo.getSelectedItem())
            ? "" : (String) graphCombo.getSelectedItem());
        transform.setLagMethod(SGraphLagMethod.fromLocalizedName((String) lagMethodCombo.getSelectedItem()));
        // The rows report a status, and only 0 counts as success. reload runs in either case, so
        // the controls show what the transform now holds.
        int status = rows.apply();
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        if (transform == null) {
            return;
        }
        // The values are read now, on the calling thread, and pushed to the controls later on the
        // event thread. Each combo's original value is set to the loaded one together with its
        // selection.
        String graph = transform.getSGraph() == null || transform.getSGraph().isEmpty()
            ? ComboBox.NONE_LABEL : transform.getSGraph();
        String lagMethod = transform.getLagMethod().getLocalizedName();
        SwingUtilities.invokeLater(() -> {
            // The panel may be disposed between scheduling and running; in that case no control is
            // touched.
            if (disposed) {
                return;
            }
            graphCombo.setSelectedItem(graph);
            graphCombo.setOriginalValue(graph);
            lagMethodCombo.setSelectedItem(lagMethod);
            lagMethodCombo.setOriginalValue(lagMethod);
            rows.reload();
        });
    }

    @Override
    protected void loadBasin(Subbasin model) {
        transform = transformOf(model);
        // The old observer is detached before one is attached to the new transform, so events from
        // the previous subbasin's transform stop reaching this panel.
        if (observer != null) {
            observer.detach();
        }
        observer = observe(transform);
        reload();
    }

    @Override
    public void setNameText(String str) {
        updateNameLater(str);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The observer is detached before the transform is cleared. Any reload that arrives later
        // finds the transform null and returns.
        if (observer != null) {
            observer.detach();
        }
        transform = null;
        disposed = true;
    }

    @Override
    public void buildComponents() {
        super.buildComponents();
        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(basinModel.getName());

        Vector<String> graphs = new Vector<>();
        // The none entry comes first, then the pattern name of each percent table registered in
        // the project.
        graphs.add(ComboBox.NONE_LABEL);
        for (PairedData table : ProjectDataRegistry.listElements(PairedDataType.PERCENT_TABLE)) {
            graphs.add(table.getPatternName());
        }
        FormLabel graphLabel = new FormLabel(Messages.getText("TSG_SGraph_L"), true);
        graphLabel.setToolTipText(Messages.getText("TSG_SGraph_TT"));
        graphCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
        graphCombo.setModel(new DefaultComboBoxModel<>(graphs));

        Vector<String> methods = new Vector<>();
        for (SGraphLagMethod method : SGraphLagMethod.values()) {
            methods.add(method.getLocalizedName());
        }
        FormLabel lagMethodLabel = new FormLabel(Messages.getText("TSG_LagMethod_L"), true);
        lagMethodLabel.setToolTipText(Messages.getText("TSG_LagMethod_TT"));
        lagMethodCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
        lagMethodCombo.setModel(new DefaultComboBoxModel<>(methods));

        rows = new ParameterRows(basinModel.getUnitSystem());
        SGraphTransform t = transform;
        if (t != null) {
            // The getters and setters read the transform field when they are called, not the local
            // t. After loadBasin, they therefore work on the new transform.
            rows.add("TSG_Lag", () -> transform.getLag(), v -> transform.assignLag(v));
            rows.add("TSG_StreamLength", () -> transform.getStreamLength(), v -> transform.assignStreamLength(v));
            rows.add("TSG_CentroidLength", () -> transform.getCentroidLength(), v -> transform.assignCentroidLength(v));
            rows.add("TSG_StreamSlope", () -> transform.getStreamSlope(), v -> transform.assignStreamSlope(v));
            rows.add("TSG_Roughness", () -> transform.getRoughness(), v -> transform.assignRoughness(v));
            rows.add("TSG_MExponent", () -> transform.getMExponent(), v -> transform.assignMExponent(v));
            rows.add("TSG_PExponent", () -> transform.getPExponent(), v -> transform.assignPExponent(v));
        }
        // The controls are editable only when there is an S-graph transform and the basin allows
        // saving.
        boolean editable = t != null && basin.savePermitted();
        graphCombo.setEnabled(editable);
        lagMethodCombo.setEnabled(editable);
        rows.setEnabled(editable);

        // There are four fixed rows of three cells (the header row, the name row, the graph row
        // and the lag method row), plus one row per parameter that rows.addTo places.
        setLayout(createFormLayout(4 + rows.size()));
        add(nameTitleLabel);
        add(nameValueLabel);
        add(hiddenButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        add(graphLabel);
        add(graphCombo);
        add(createHiddenButton());
        add(lagMethodLabel);
        add(lagMethodCombo);
        add(createHiddenButton());
        rows.addTo(this, this);
        // buildComponents ends by loading the current values, which reload hands to the event
        // thread.
        reload();
    }
}

/*
 * Edits the cohesive transport method of a sediment basin and hosts the parameter panel for
 * whichever transport potential is current. Choosing a method writes it straight to the basin,
 * swaps in a subpanel built by SedimentTransportPanel.createPanel, and fires a Refresh event so
 * the owner can lay out the new rows. apply afterwards pushes only the subpanel's fields. A basin
 * listener keeps the combo box in step with the model, and dispose detaches it along with the
 * current subpanel.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.Editable;
import hms.gui.choice.KroneComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.TransportMethod;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Cohesive parameters editing panel.
 */
public class CohesivePanel
    implements ComponentProvider, Editable, Disposable, Disposable2
{
    /**
     * Change support for instances of this panel.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /** Basin being edited. */
    private final SedimentBasin basinModel;

    /** Basin listener. */
    private final SedimentListener basinListener;

    //
    // Cohesive.
    //

    private FormLabel cohesiveLabel;

    /**
     * Selection is set from the transport method's localized id and read back through
     * TransportMethod.fromDisplayId.
     */
    private KroneComboBox cohesiveField;

    //
    // Transport model.
    //

    private SedimentTransportPanel transportPanel;

    /**
     * Constructor.
     * 
     * @param basinModel basin model
     */
    public CohesivePanel(final SedimentBasin basinModel)
    {
        this.basinModel = basinModel;

        basinListener = createBasinListener();

        initComponents();
    }

    private SedimentListener createBasinListener()
    {
        return new CohesiveBasinListener(this, basinModel);
    }

    @Override
    public void dispose() {
        basinListener.detach();
        transportPanel.dispose();
    }

    private void initComponents()
    {
        initCohesive();

        rebuildTransportPanel();
    }

    private void initCohesive()
    {
        cohesiveLabel = new FormLabel(Messages.get("BasinSed_Cohesive_L"));
        cohesiveLabel.setToolTipText(Messages.get("BasinSed_Cohesive_TT"));

        cohesiveField = new KroneComboBox();

        refreshCohesive();

        // The choice takes effect at once rather than on apply, so the transport subpanel can be
        // rebuilt before the owner re-lays out the page.
        cohesiveField.addActionListener(event -> {
            applyCohesive();
            rebuildTransportPanel();
            fireRefresh();
        });
    }

    final void refreshCohesive()
    {
        String id = basinModel.getTransportPotential().getMethod().getLocalizedId();
        cohesiveField.setSelected(id);
    }

    private void rebuildTransportPanel()
    {
        // Disposing the old subpanel detaches its model listener before it is dropped; on the
        // first call from initComponents the field is still null.
        if (transportPanel != null) transportPanel.dispose();
        // Runs after applyCohesive, so the new subpanel is built for the potential just set on the
        // basin.
        transportPanel = SedimentTransportPanel.createPanel(basinModel.getTransportPotential());
    }

    //
    // Layout.
    //

    private Component[] cohesiveRow()
    {
        return new Component[] {
                cohesiveLabel,
                cohesiveField,
                TableLayout.spacer()
        };
    }

    /**
     * The cohesive row comes first, then the current subpanel's rows: with the erosion subpanel
     * that is 3 + 12 = 15 components, with the empty one just 3.
     */
    @Override
    public Component[] getComponents() {
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(cohesiveRow()));
        list.addAll(List.of(transportPanel.getComponents()));
        return list.toArray(Component[]::new);
    }

    @Override
    public boolean isModified()
    {
        return cohesiveField.isModified()
                || transportPanel.isModified();
    }

    /**
     * Add listener for refresh events.
     *
     * @param listener property change listener
     */
    public void addRefreshListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Fire refresh event.
     */
    private void fireRefresh() {
        // Null old and new values make PropertyChangeSupport fire on every call, since it drops
        // only events whose values are equal and non-null.
        this.changeSupport.firePropertyChange("Refresh", null, null);
    }

    @Override
    public void apply()
    {
        // The cohesive choice was already written when it was selected, so only the subpanel's
        // fields remain to apply.
        transportPanel.apply();
    }

    private void applyCohesive()
    {
        TransportMethod m = TransportMethod.fromDisplayId(cohesiveField.selectedName());
        // Choosing NONE disables cohesive transport and any other method enables it, before the
        // method itself is stored.
        basinModel.setCohesiveEnabled(!m.equals(TransportMethod.NONE));
        basinModel.setTransportPotentialMethod(m);
    }
}

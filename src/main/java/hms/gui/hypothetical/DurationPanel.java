/*
 * Builds the duration and spatial distribution rows of a hypothetical storm and embeds a
 * DepthPanel and an AreaReductionPanel, presenting them as one ordered list of rows. Changes from
 * the distribution combo and from both sub-panels are re-fired as one "Refresh" event. A depth
 * panel change also passes the chosen precipitation method on to the area panel. refreshAll,
 * isModified and applyToModel handle the local fields first and then the sub-panels.
 */
package hms.gui.hypothetical;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.gui.choice.DepthDistributionCombo;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.met.gridded.DepthDistribution;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.PrecipMethodType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**The duration and spatial distribution settings of a hypothetical storm, together with its depth and area reduction sections.*/
class DurationPanel implements MetPanelSection, Disposable, Disposable2 {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport( this);
    private final HypotheticalStorm model;
    private FormLabel durationLabel;
    private ValueField durationField;
    private FormLabel uniformLabel;
    private DepthDistributionCombo uniformCombo;
    private DepthPanel depthPanel;
    private AreaReductionPanel areaPanel;

    private DurationPanel( HypotheticalStorm model) { this.model = model; initComponents(); }

    static DurationPanel create( HypotheticalStorm model) { return new DurationPanel( model); }

    @Override
    public void refresh() { depthPanel.refresh(); areaPanel.refresh(); }

    /**
     * initDepthPanel's listener uses areaPanel, which is only set in the next step, so the two
     * panels are wired only after both exist.
     */
    private void initComponents() { initDuration(); initUniform(); initDepthPanel(); initAreaPanel(); }

    private void initDuration() {
        durationLabel = new FormLabel( Messages.getText( "Hypothetical_Duration_L"), true);
        durationLabel.setToolTipText( Messages.getText( "Hypothetical_Duration_TT"));
        durationField = new ValueField( DataFormats.minimalBlock.getFormat());
        updateDuration();
    }

    private void initUniform() {
        uniformLabel = new FormLabel( Messages.getText( "Hypothetical_Uniform_L"), false);
        uniformLabel.setToolTipText( Messages.getText( "Hypothetical_SpatialDistribution_TT"));
        uniformCombo = DepthDistributionCombo.create();
        updateUniform();
        uniformCombo.addActionListener( ae -> fireRefresh());
    }

    private void initDepthPanel() {
        depthPanel = DepthPanel.create( model);
        // Besides relaying the refresh, this passes the depth panel's selected method to the area
        // panel, so the area label state follows the choice.
        depthPanel.addListener( ae -> { fireRefresh(); updateAreaType(); });
    }

    private void initAreaPanel() { areaPanel = AreaReductionPanel.create( model); areaPanel.addListener( ae -> fireRefresh()); }

    void refreshAll() { updateDuration(); updateUniform(); depthPanel.refreshAll(); areaPanel.refreshAll(); }

    /**
     * The field is disabled whenever the pattern method reports ready.
     */
    void updateDuration() { var prompt = model.getPatternMethod(); var duration = prompt.getInput().toString(); durationField.resetText( duration); durationField.setEnabled( ! prompt.isReady()); }

    void updateUniform() { var uniformFlag = model.getDepthMode().getLabel(); uniformCombo.setValue( uniformFlag); }

    void refreshDepthMethod() { depthPanel.refreshMethodChooser(); }

    void refreshDepthGrid() { depthPanel.refreshGridSelection(); }

    void refreshDepthComputationPoint() { depthPanel.refreshComputationPoint(); }

    void refreshDepthValue() { depthPanel.refreshDepth(); }

    /**
     * The reduction listener is reloaded after the combo, so it tracks the model's current
     * depth-area method.
     */
    void updateAreaPanel() { areaPanel.updateReduction(); areaPanel.reloadReductionModel(); }

    void refreshAreaPanel() { areaPanel.updateArea(); }

    private void updateAreaType() { PrecipMethodType type = depthPanel.getSelectedMethod(); areaPanel.updateAreaForType( type); }

    Component[] getComponents() {
        List<Component> list = new ArrayList<>();
        list.addAll( List.of( durationComponents()));
        list.addAll( List.of( uniformComponents()));
        // Which depth rows appear depends on the distribution currently chosen in the combo, not
        // on the saved model value.
        DepthDistribution distribution = uniformCombo.selectedDistribution();
        list.addAll( List.of( depthPanel.getComponents( distribution)));
        list.addAll( List.of( areaPanel.getComponentRows()));
        return list.toArray( size -> new Component[ size]);
    }

    PrecipMethodType getAreaType() { return depthPanel.getSelectedMethod(); }

    DepthDistribution getSpatialDistribution() { return uniformCombo.selectedDistribution(); }

    private Component[] durationComponents() { return new Component[] { durationLabel, durationField, TableLayout.createSpacer()}; }

    private Component[] uniformComponents() { return new Component[] { uniformLabel, uniformCombo, TableLayout.createSpacer()}; }

    @Override
    public boolean isModified() { return durationField.isModified() || uniformCombo.isModified() || depthPanel.isModified() || areaPanel.isModified(); }

    /**
     * The local fields are written first, then the depth panel saves, and the area panel applies
     * last.
     */
    @Override
    public void applyToModel() { applyDuration(); applyUniform(); depthPanel.save(); areaPanel.applyToModel(); }

    /**
     * Writes the raw field text to the pattern method, whether or not the field is enabled.
     */
    private void applyDuration() { String duration = durationField.getText(); model.getPatternMethod().setInput( duration); }

    private void applyUniform() { var depthDistribution =uniformCombo.selectedDistribution(); model.setDepthMode( depthDistribution); }

    /**
     * With both values null, PropertyChangeSupport fires on every call.
     */
    private void fireRefresh() { changeSupport.firePropertyChange( "Refresh", null, null); }

    public void addListener( PropertyChangeListener listener) { changeSupport.addPropertyChangeListener( listener); }
}

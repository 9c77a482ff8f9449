package hms.gui.reservoir.control.rule;

import hms.gui.g.element.ElementEditor;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ReleaseRule;

import java.awt.Component;
import java.util.Optional;

/**
 * Contains dialog panel controls for editing the properties of one reservoir release rule.
 */
public class ReleaseRuleEditor extends ElementEditor {

    /**
     * Editor for columns for one reservoir release rule.
     */
    private final ReleaseRulePanel panel;

    /**
     * Constructs a new {@link ReleaseRuleEditor} instance.
     * @param reservoir reservoir that owns the rule to be edited.
     * @param model model that contains the reservoir.
     * @param rule reservoir release rule to be edited.
     */
    public ReleaseRuleEditor(Reservoir reservoir, BasinModel2 model, ReleaseRule rule ) {
        super( reservoir, model );
        this.panel = new ReleaseRulePanel( model, reservoir, rule );
        // The refresh listener rebuilds the rows when the rule type changes. It is registered
        // before the first layout pass.
        this.panel.addRefreshListener( event -> reload() );
        buildLayout();
        reload();
    }

    @Override
    public void reload() {
        // With no panel, the editor is given an empty component array.
        layoutComponents( findPanel().map(ReleaseRulePanel::getComponents).orElse(new Component[0]) );
    }

    @Override
    public boolean isBasinEditor() {
        return this.panel.isModified();
    }

    @Override
    public boolean apply() {
        findPanel().ifPresent(ReleaseRulePanel::apply);
        // Always reports success, even when there is no panel to apply.
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The panel refresh detaches the rule binding after the base editor is disposed.
        findPanel().ifPresent(ReleaseRulePanel::refresh);
    }

    /**
     * Gets controls for the supplied reservoir release rule.
     * @return control panel.
     */
    private Optional<ReleaseRulePanel> findPanel() {
        return Optional.ofNullable( this.panel );
    }

}

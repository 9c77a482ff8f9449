package hms.gui;

import hms.model.Identifiable;
import hms.model.BasinEditorBase;

/**
 * Used to communicate property changes to an ElementEditor.
 *
 */
class ProjectEventListener extends BasinEditorBase {

    /**
     * Not final, because detach clears it.
     */
    private ElementEditor target;
    final ElementEditor owner;

    /**
     * Constructor
     *
     * @param target The editor whose title is refreshed
     */
    public ProjectEventListener(final ElementEditor owner, final ElementEditor target, final Identifiable project) {
        super(project);
        this.owner = owner;
        this.target = target;
    }// end constructor

    @Override
    public void detach() {
        super.detach();
        target = null;
    }// end method: detach()

    /**
     * Some property was altered; refresh the target's title.
     */
    @Override
    public void onPropertyChanged(final String key, final String sendAsTokens) {
        // Any property change refreshes the title; key and sendAsTokens are not examined. After
        // detach target is null, and the catch makes this a no-op.
        try {
            target.refreshTitle();
        } catch (NullPointerException ignored) {
            // ignored- target is null once detached
        }// end try-catch
    }// end method: onPropertyChanged(String, String)
}// end class: ProjectEventListener

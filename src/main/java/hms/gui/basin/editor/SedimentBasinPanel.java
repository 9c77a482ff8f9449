/*
 * Basin editor page whose body is a SedimentPanel built from the basin's sediment configuration.
 * Any Refresh event from it re-lays out the page, and apply pushes its edits and always reports
 * success.
 */
package hms.gui.basin.editor;

import hms.model.basin.BasinModel2;

public class SedimentBasinPanel extends BasinEditorPanel {
    private final SedimentPanel sedimentPanel;

    public SedimentBasinPanel(final BasinModel2 basinModel) {
        super(basinModel);

        sedimentPanel = new SedimentPanel(basinModel.getSedimentConfig());
        sedimentPanel.addRefreshListener(event -> reload());

        buildLayout(); // sets internal fields
        // Fills the page for the first time, after buildLayout has created the header labels that
        // replaceContent needs.
        reload();
    }

    @Override
    public void reload()
    {
        // getComponents is called again on each reload, so rows added or removed by subpanels
        // appear.
        replaceContent(sedimentPanel.getComponents());
    }

    @Override
    public boolean apply()
    {
        sedimentPanel.apply();

        return true;
    }

    @Override
    public boolean isModified()
    {
        return sedimentPanel.isModified();
    }
}

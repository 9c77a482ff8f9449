package hms.gui;

import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinRegionPanelBase;
import hms.model.basin.BasinModel;

import javax.swing.JScrollPane;

/**
 * Removes the <code>BasinRegionPanelBase</code> tabs and adds the reach sediment tabs again.
 */
class TabRebuildTask
    implements Runnable
{
    final ElementEditor editor;

    TabRebuildTask(ElementEditor elementeditor)
    {
        editor = elementeditor;
    }

    public void run() {
	// Every tab must be a JScrollPane whose view is a BasePanel, or these casts throw. All the
	// BasinRegionPanelBase tabs are removed, since an element may carry one for each plane.
	for(int i = editor.tabbedPane.getTabCount() - 1; i >= 0; i--)
	{
	    BasePanel theScrollPane = (BasePanel)((JScrollPane)editor.tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
	    if(theScrollPane instanceof BasinRegionPanelBase)
	    {
		theScrollPane.dispose();
		editor.tabbedPane.remove(i);
	    }
	}

	// Counted after the removal; element must be a BasinModel for the cast below.
	int tabCount = editor.countFlowTabs();
	editor.addReachSedimentTabs((BasinModel)editor.element, editor.network, tabCount);
    }
}

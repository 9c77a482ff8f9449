package hms.gui;

import hms.gui.basin.BasePanel;
import hms.gui.basin.ElementPanel;
import hms.model.basin.Subbasin;

import javax.swing.JScrollPane;

/**
 * Removes the <code>ElementPanel</code> tabs and adds the loss tabs again.
 */
class TabRefreshTask
    implements Runnable
{
    final ElementEditor editor;

    TabRefreshTask(ElementEditor elementeditor)
    {
        editor = elementeditor;
    }

    public void run() {
	// Every tab must be a JScrollPane whose view is a BasePanel, or these casts throw. All the
	// ElementPanel tabs are removed, since an element may carry one for each plane.
	for(int i = editor.tabbedPane.getTabCount() - 1; i >= 0; i--)
	{
	    BasePanel theScrollPane = (BasePanel)((JScrollPane)editor.tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
	    if(theScrollPane instanceof ElementPanel)
	    {
		theScrollPane.dispose();
		editor.tabbedPane.remove(i);
	    }
	}

	// Counted after the removal; element must be a Subbasin for the cast below.
	int tabCount = editor.countElementPanelTabs();
	editor.addLossTabs((Subbasin)editor.element, editor.network, tabCount);
    }
}

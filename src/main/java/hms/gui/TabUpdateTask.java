package hms.gui;

import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinDataPanelBase;
import hms.model.basin.BasinModel;

import javax.swing.JScrollPane;

/**
 * Removes the <code>BasinDataPanelBase</code> tabs and adds the channel loss tabs again.
 */
class TabUpdateTask
    implements Runnable
{
    final ElementEditor editor;

    TabUpdateTask(ElementEditor elementeditor)
    {
        editor = elementeditor;
    }

    public void run() {
	// Every tab must be a JScrollPane whose view is a BasePanel, or these casts throw. All the
	// BasinDataPanelBase tabs are removed, since an element may carry one for each plane.
	for(int i = editor.tabbedPane.getTabCount() - 1; i >= 0; i--)
	{
	    BasePanel theScrollPane = (BasePanel)((JScrollPane)editor.tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
	    if(theScrollPane instanceof BasinDataPanelBase)
	    {
		theScrollPane.dispose();
		editor.tabbedPane.remove(i);
	    }
	}

	// Counted after the removal; element must be a BasinModel for the cast below.
	int tabCount = editor.countReachOrUsTabs();
	editor.addReachLossTabs((BasinModel)editor.element, editor.network, tabCount);
    }
}

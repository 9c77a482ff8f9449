/*
 * Finds the first tab whose scrolled view is a ProcessPanel, then disposes and removes it. It then
 * re-adds the snow tabs at the position that countSnowTabs reports.
 */
package hms.gui;

import hms.gui.basin.BasePanel;
import hms.gui.energybudget.ProcessPanel;
import hms.model.basin.Subbasin;

import javax.swing.JScrollPane;

/**
 * Removes the <code>ProcessPanel</code> tab and adds the snow tabs again.
 */
class RebuildSecondTabTask
    implements Runnable
{
    final ElementEditor editor;

    RebuildSecondTabTask(ElementEditor elementeditor)
    {
        editor = elementeditor;
    }

    public void run() {
	int tabCount = editor.tabbedPane.getTabCount();
	for(int i = 0; i < tabCount; i++)
	{
	    // Every tab must be a JScrollPane whose first viewport child is a BasePanel, or a
	    // ClassCastException is thrown.
	    BasePanel theScrollPane = (BasePanel)((JScrollPane)editor.tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
	    if(theScrollPane instanceof ProcessPanel)
	    {
		theScrollPane.dispose();
		editor.tabbedPane.remove(i);
		// Stopping here is required, because the removal shifts later indices and tabCount becomes
		// stale.
		break;
	    }
	}

	tabCount = editor.countSnowTabs();
	editor.addSnowTabs((Subbasin)editor.element, editor.network, tabCount);
    }
}

/*
 * Finds the first tab whose scrolled view is a BasinPanel3, then disposes and removes it. It then
 * re-adds the erosion tabs at the position that countBasinPanel3Tabs reports.
 */
package hms.gui;

import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinPanel3;
import hms.model.basin.Subbasin;

import javax.swing.JScrollPane;

/**
 * Removes the <code>BasinPanel3</code> tab and adds the erosion tabs again.
 */
class RebuildThirdTabTask
    implements Runnable
{
    final ElementEditor editor;

    RebuildThirdTabTask(ElementEditor elementeditor)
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
	    if(theScrollPane instanceof BasinPanel3)
	    {
		theScrollPane.dispose();
		editor.tabbedPane.remove(i);
		// Stopping here is required, because the removal shifts later indices and tabCount becomes
		// stale.
		break;
	    }
	}

	tabCount = editor.countBasinPanel3Tabs();
	editor.addErosionTabs((Subbasin)editor.element, editor.network, tabCount);
    }
}

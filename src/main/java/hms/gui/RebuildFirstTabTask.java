/*
 * Finds the first tab whose scrolled view is a BasinEditorBase, then disposes and removes it. It
 * then asks the editor to re-add the baseflow tabs at the position that countEditorBaseTabs
 * reports.
 */
package hms.gui;

import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinEditorBase;
import hms.model.basin.Subbasin;

import javax.swing.JScrollPane;

/**
 * Removes the <code>BasinEditorBase</code> tab and adds the baseflow tabs again.
 */
class RebuildFirstTabTask
    implements Runnable
{
    final ElementEditor editor;

    RebuildFirstTabTask(ElementEditor elementeditor)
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
	    if(theScrollPane instanceof BasinEditorBase)
	    {
		theScrollPane.dispose();
		editor.tabbedPane.remove(i);
		// Stopping here is required, because the removal shifts later indices and tabCount becomes
		// stale.
		break;
	    }
	}

	tabCount = editor.countEditorBaseTabs();
	editor.addBaseflowTabs((Subbasin)editor.element, editor.network, tabCount);
    }
}

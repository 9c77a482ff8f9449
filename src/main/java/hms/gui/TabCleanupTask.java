package hms.gui;

import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinElementPanel;
import hms.model.basin.Subbasin;

import javax.swing.JScrollPane;

/**
 * Rebuilds the editor's tabs. It touches Swing components, so it runs on the event dispatch
 * thread.
 */
class TabCleanupTask implements Runnable {

    final ElementEditor owner;

    TabCleanupTask(final ElementEditor owner) {
        this.owner = owner;
    }

    /**
     * Removes up to five basin element tabs, one per pass, and then rebuilds
     * the editor's tabs.
     */
    @Override
    public void run() {
        int tabCount;
        BasePanel lineBasePanel;
        // Every tab must hold a JScrollPane whose viewport's first child is a BasePanel; otherwise
        // the casts throw ClassCastException.
        tabCount = owner.tabbedPane.getTabCount();

        // Each pass removes at most the first BasinElementPanel tab and then stops, because
        // removing a tab shifts the later indices. Five passes remove at most five such tabs; any
        // beyond that remain.
        for (int index = 0; index < tabCount; ++index) {
            // We're using the standard getComponent() for a tab, which is a
            // JScrollPane. So, we'll call getComponent() on the returned
            // viewport as well.
            lineBasePanel = (BasePanel) ((JScrollPane) owner.tabbedPane.getComponentAt(index)).getViewport().
                    getComponent(0);

            if (lineBasePanel instanceof BasinElementPanel) {
                lineBasePanel.dispose();
                owner.tabbedPane.remove(index);
                break;
            }// end if: disposable stuff
        }// end for-loop: findding  the tab

        // Re-read the count, since the previous pass may have removed a tab.
        tabCount = owner.tabbedPane.getTabCount();

        for (int index = 0; index < tabCount; ++index) {
            // We're using the standard getComponent() for a tab, which is a
            // JScrollPane. So, we'll call getComponent() on the returned
            // viewport as well.
            lineBasePanel = (BasePanel) ((JScrollPane) owner.tabbedPane.getComponentAt(index)).getViewport().
                    getComponent(0);

            if (lineBasePanel instanceof BasinElementPanel) {
                lineBasePanel.dispose();
                owner.tabbedPane.remove(index);
                break;
            }// end if: disposable stuff
        }// end for-loop: findding  the tab

        tabCount = owner.tabbedPane.getTabCount();

        for (int index = 0; index < tabCount; ++index) {
            // We're using the standard getComponent() for a tab, which is a
            // JScrollPane. So, we'll call getComponent() on the returned
            // viewport as well.
            lineBasePanel = (BasePanel) ((JScrollPane) owner.tabbedPane.getComponentAt(index)).getViewport().
                    getComponent(0);

            if (lineBasePanel instanceof BasinElementPanel) {
                lineBasePanel.dispose();
                owner.tabbedPane.remove(index);
                break;
            }// end if: disposable stuff
        }// end for-loop: findding  the tab

        tabCount = owner.tabbedPane.getTabCount();

        for (int index = 0; index < tabCount; ++index) {
            // We're using the standard getComponent() for a tab, which is a
            // JScrollPane. So, we'll call getComponent() on the returned
            // viewport as well.
            lineBasePanel = (BasePanel) ((JScrollPane) owner.tabbedPane.getComponentAt(index)).getViewport().
                    getComponent(0);

            if (lineBasePanel instanceof BasinElementPanel) {
                lineBasePanel.dispose();
                owner.tabbedPane.remove(index);
                break;
            }// end if: disposable stuff
        }// end for-loop: findding  the tab

        tabCount = owner.tabbedPane.getTabCount();

        for (int index = 0; index < tabCount; ++index) {
            // We're using the standard getComponent() for a tab, which is a
            // JScrollPane. So, we'll call getComponent() on the returned
            // viewport as well.
            lineBasePanel = (BasePanel) ((JScrollPane) owner.tabbedPane.getComponentAt(index)).getViewport().
                    getComponent(0);

            if (lineBasePanel instanceof BasinElementPanel) {
                lineBasePanel.dispose();
                owner.tabbedPane.remove(index);
                break;
            }// end if: disposable stuff
        }// end for-loop: findding  the tab

        // now we can count the number of tabs we might have.
        int tabsPlanned = owner.countBasinElementTabs();

        // owner.element must be a Subbasin here, or the cast throws.
        owner.addTransformTabs((Subbasin) owner.element,
                owner.network, tabsPlanned);

        // The reloads run after the transform tabs have been added.
        owner.reloadCanopyTabs();
        owner.reloadSurfaceTabs();
        owner.reloadLossTabs();
    }// end method: run()
}

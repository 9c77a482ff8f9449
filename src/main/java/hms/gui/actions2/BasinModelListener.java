/*
 * Forwards basin model events to refresh methods on the main frame, and each callback calls a
 * fixed set of update methods on the owner. Every call is wrapped in a NullPointerException catch,
 * so once release() has cleared the owner any late event is dropped silently, and so is a
 * null-pointer failure inside the update that was called. A removal triggers the widest refresh
 * and an addition a narrower one. The per-element callbacks each refresh one button group, and the
 * basin, rename and zone callbacks only clear the title's dirty flag.
 */
package hms.gui.actions2;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ZoneConfiguration;

class BasinModelListener extends BasinListenerAdapter3 {

    /**
     * Set to null by release(); the callbacks become no-ops through the caught
     * NullPointerException rather than through a null check.
     */
    private MainFrame owner;

    BasinModelListener(MainFrame mainFrame, BasinModel2 basinModel) {
        super(basinModel);
        owner = mainFrame;
    }

    @Override
    public void release() {
        // The superclass release runs first, and only then is the owner cleared.
        super.release();
        owner = null;
    }

    @Override
    public void onElementRemoved(BasinElement2 element) {
        try {
            owner.refreshBasinControls();
            owner.updateMenus();
            owner.updateBasinButtons();
            owner.updateToolbar();
            owner.updateElementControls();
            owner.updateRunItems();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementAdded(BasinElement2 element) {
        try {
            owner.refreshBasinControls();
            owner.updateRunItems();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onStop() {
        try {
            owner.refreshBasinControls();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementModified(BasinElement2 element) {
        try {
            owner.updateJunctionButtons();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementCleared(BasinElement2 element) {
        try {
            owner.updateReachButtons();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementRenamed(BasinElement2 element) {
        try {
            owner.updateReservoirButtons();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementReset(BasinElement2 element) {
        try {
            owner.updateDiversionButtons();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementChanged(BasinElement2 element) {
        try {
            owner.updateSourceButtons();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementRemoving(BasinElement2 element) {
        try {
            owner.updateSubbasinEditButtons();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementUpdated(BasinElement2 element) {
        try {
            owner.updateSubbasinButtons();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementCopied(BasinElement2 element) {
        try {
            owner.updateSubbasinReachButtons();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementConnected(BasinElement2 element) {
        try {
            owner.updateOutletButtons();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementDisconnected(BasinElement2 element) {
        try {
            owner.updateReservoirStatus();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementDeleted(BasinElement2 element) {
        try {
            owner.updateElementStatus();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onRunChanged(boolean isOpen) {
        try {
            owner.updateProjectState();
            owner.updateElementStatus();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onBasinChanged(ZoneConfiguration ignored) {
        try {
            owner.setTitleDirty(false);
        } catch (NullPointerException ignored2) {
        }
    }

    @Override
    public void onNamedChange(String fromName, String toName) {
        try {
            owner.setTitleDirty(false);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onZoneConfigurationRemoved(ZoneConfiguration config) {
        try {
            owner.setTitleDirty(false);
        } catch (NullPointerException ignored2) {
        }
    }

    @Override
    public void onBasinUpdated(ZoneConfiguration config) {
        try {
            owner.setTitleDirty(false);
        } catch (NullPointerException ignored2) {
        }
    }
}

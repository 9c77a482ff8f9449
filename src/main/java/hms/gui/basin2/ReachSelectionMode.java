package hms.gui.basin2;

/**
 * An enum that specifies the selection mode for a panel that
 * filters its elements from a basin model.
 *
 */
public enum ReachSelectionMode {
	ALL_ELEMENTS,
	INITIAL_SELECTION,
        /**
         * PanelBase has no branch for this mode.
         */
        ALL_COMPUTATION_POINTS,
	COMPUTATION_POINT,
	/**
	 * Filtered by zone name; PanelBase registers no per-element items in this mode.
	 */
	ZONE
}

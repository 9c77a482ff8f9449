package hms.gui.reservoir.control;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.reservoir.GuideCurveType;

import java.util.List;

/**
 * Contains the set of choices of {@link GuideCurveType}s appropriate for describing reservoir operations.
 */
class GuideCurveTypeBox extends ComboBox<String> {

    /**
     * Constructs a new {@link GuideCurveTypeBox} instance.
     */
    public GuideCurveTypeBox() {
        setItems( guideCurveTypeNames() );
    }

    /**
     * Gets the names of valid {@link GuideCurveType}s.
     * @return names of {@link GuideCurveType}s.
     */
    private List<String> guideCurveTypeNames() {

        // Only the elevation and storage names are offered. The panel turns the selected name back
        // into a type with GuideCurveType.fromString.
        return List.of( GuideCurveType.ELEVATION.getDisplayName(), GuideCurveType.STORAGE.getDisplayName() );

    }

}

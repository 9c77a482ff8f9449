/*
 * Abstract base listener for a gridded deficit constant loss that gives every GridStateListener
 * method an empty body. The loss is passed to GriddedDeficitListener. Subclasses override only the
 * scale, type, grid or variation callbacks their table columns show, and any callback they leave
 * alone is dropped.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.PatternType;
import hms.model.basin.GridType;
import hms.model.basin.loss.GridStateListener;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.loss.GriddedDeficitListener;

/**
 * Base for the table listeners of a gridded deficit constant loss: every GridStateListener hook is
 * empty here, so each listener overrides only the changes its table shows.
 */
abstract class DeficitStateListener extends GriddedDeficitListener implements GridStateListener {

    /**
     * This constructor is package-private; subclasses pass in the loss they watch.
     */
    DeficitStateListener(GriddedDeficitConstant loss) {
        super(loss);
    }

    /**
     * Scale changes are ignored unless a subclass overrides them.
     */
    @Override
    public void initialDeficitScaleChanged(ParameterValue value) {}

    @Override
    public void maximumDeficitScaleChanged(ParameterValue value) {}

    @Override
    public void percolationRateScaleChanged(ParameterValue value) {}

    @Override
    public void imperviousAreaScaleChanged(ParameterValue value) {}

    /**
     * The type, grid and variation callbacks below are no-ops by default, so a subclass that shows
     * one of these values must override its callback or that column never receives the change.
     */
    @Override
    public void initialDeficitTypeChanged(GridType type) {}

    @Override
    public void percolationRateTypeChanged(GridType type) {}

    @Override
    public void maximumDeficitTypeChanged(GridType type) {}

    @Override
    public void percentImperviousTypeChanged(GridType type) {}

    @Override
    public void initialDeficitGridChanged(String gridName) {}

    @Override
    public void percolationRateGridChanged(String gridName) {}

    @Override
    public void maximumDeficitGridChanged(String gridName) {}

    @Override
    public void imperviousAreaGridChanged(String gridName) {}

    /**
     * Variation callbacks exist only for percolation rate, maximum deficit and percent impervious;
     * initial deficit has none in this interface.
     */
    @Override
    public void percolationRateVariationTypeChanged(PatternType type) {}

    @Override
    public void maximumDeficitVariationTypeChanged(PatternType type) {}

    @Override
    public void percentImperviousVariationTypeChanged(PatternType type) {}

    @Override
    public void percolationRateVariationNameChanged(String name) {}

    @Override
    public void maximumDeficitVariationNameChanged(String name) {}

    @Override
    public void percentImperviousVariationNameChanged(String name) {}
}

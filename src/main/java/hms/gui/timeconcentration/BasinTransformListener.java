package hms.gui.timeconcentration;

import hms.ParameterValue;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ModClarkParameter;
import hms.model.basin.transform.ModClarkTransform;

/**
 * Listens to a {@link ModClarkTransform} and refreshes the matching
 * components of a {@link BasinTransformComponents}.
 */
class BasinTransformListener extends ModClarkParameter
{
    /**
     * The components refreshed by this listener.
     */
    final BasinTransformComponents owner;

    /**
     * The only constructor that should be invoked for
     * {@link BasinTransformListener} instances.
     *
     * @param owner  The {@link BasinTransformComponents}
     *               to which this listener provides functionality.
     */
    BasinTransformListener(BasinTransformComponents owner, ModClarkTransform transform) {
        // Each callback ignores the value it is given. The owner reads the current value back from
        // the transform.
        super(transform);
        this.owner = owner;
    }

    @Override
    public void timeChanged(ParameterValue parameterValue) {
        // Refreshes only the time row. The other rows keep their current text.
        owner.refreshTime();
    }

    @Override
    public void storeChanged(ParameterValue parameterValue) {
        owner.refreshStore();
    }

    @Override
    public void methodChanged(ClarkMethodType methodType) {
        // Reselects the method by its display name. The rows shown are not rebuilt from here.
        owner.refreshMethod();
    }

    @Override
    public void concentrationCurveChanged(String curveId) {
        owner.refreshConcentration();
    }

    @Override
    public void storageCurveChanged(String curveId) {
        owner.refreshStorage();
    }

    @Override
    public void indexExcessChanged(ParameterValue parameterValue) {
        owner.refreshIndexExcess();
    }

}

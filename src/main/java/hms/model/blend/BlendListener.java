package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.b.BlendMethodType;

/**
 * Base listener with empty callbacks; subclasses override only the ones they need. It registers
 * itself with the element when built.
 */
public class BlendListener
{
    private BlendingElement owner;

    public BlendListener(BlendingElement owner)
    {
        this.owner = owner;
        if (this.owner != null)
        {
            this.owner.addListener(this);
        }
    }

    /**
     * After detach the owner is null, so getElementName throws.
     */
    public void detach()
    {
        if (owner != null)
        {
            owner.removeListener(this);
            owner = null;
        }
    }

    /** Returns the name of the blending element we're listening to */
    public String getElementName(){ return owner.getElementName(); }

    /** Called when the blend method has changed */
    public void onBlendMethodChanged(BlendMethodType blendMethod) {}

    /** Called when the taper duration has changed */
    public void onTaperDurationChanged(ParameterValue taperDuration) {}

    /** Called when the percent missing flow has changed */
    public void onPercentMissingChanged(ParameterValue percentMissingFlow) {}

    /** Called when the maximum time span has changed */
    public void onMaxTimeSpanChanged(ParameterValue maxTimeSpan) {}

    /** Called when the enabled state changes */
    public void onEnabledChanged(boolean enabled) {}
}

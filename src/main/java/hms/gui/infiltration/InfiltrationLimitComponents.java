package hms.gui.infiltration;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.model.basin.surface.PercentInfiltration;
import hms.model.basin.surface.InfiltrationBase;
import hms.model.basin.surface.PakLeeInfiltration;

import java.util.logging.Logger;

/**
 * Base type for the extra rows tied to a specific infiltration limit implementation.
 */
public abstract class InfiltrationLimitComponents implements ComponentProvider, Disposable, Disposable2
{

	private static final Logger logger = Logger.getLogger(InfiltrationLimitComponents.class.getName());

	/**
	 * Creates the appropriate type of {@link InfiltrationLimitComponents} for the specified
	 * {@link InfiltrationBase}. <code>null</code> is returned if this method doesn't
	 * know how to create components for the {@link InfiltrationBase}.
	 *
	 * @param infiltrationLimit The InfiltrationLimit
	 *
	 * @return InfiltrationLimitComponents if available, <code>null</code> otherwise
	 */
	public static InfiltrationLimitComponents createLimitComponents(InfiltrationBase infiltrationLimit)
	{
		// Unknown or null limits yield null with a logged warning; callers wrap the result in
		// Optional before using it.
		InfiltrationLimitComponents components = null;

		if (infiltrationLimit instanceof PakLeeInfiltration)
			components = new BurnInfiltrationPanel((PakLeeInfiltration) infiltrationLimit);
		else if (infiltrationLimit instanceof PercentInfiltration)
			components = new InitialLossComponents((PercentInfiltration) infiltrationLimit);
		else
			logger.warning("InfiltrationLimitComponents is not supported for this InfiltrationLimit");

		return components;
	}

	/**
	 * Stops listening to the model and releases the fields' resources.
	 */
	public abstract void destroy();

}

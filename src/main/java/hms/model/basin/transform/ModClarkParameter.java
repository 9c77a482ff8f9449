package hms.model.basin.transform;

/**
 * Receives parameter events for a ModClark transform.
 *
 */
public class ModClarkParameter extends ClarkListenerAdapter {

	/**
	 * Constructor attaches the parameter to a transform.
	 *
	 * @param m Transform
	 */
	public ModClarkParameter( ModClarkTransform m )
	{
		// Adds nothing to the adapter. onParameterChanged forwards events only to listeners of
		// this class.
		super( m );
	}
	
}

package hms.model.met.radiation.longwave;

/**
 * Adds nothing to LongwaveRadiationAdapter; it only restricts the constructor to
 * StefanBoltzmannLongwaveMethod.
 */
public class StefanBoltzmannLongwaveMethodAdapter extends
		LongwaveRadiationAdapter
{

	/**
	 * Constructor 
	 * @param parent The method this adapter wraps.
	 */
	public StefanBoltzmannLongwaveMethodAdapter(StefanBoltzmannLongwaveMethod parent)
	{
		super(parent);
	}

}

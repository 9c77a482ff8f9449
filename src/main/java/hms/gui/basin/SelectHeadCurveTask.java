package hms.gui.basin;

import hms.Messages;

/**
 * <p>
 * Select a value in the head curve combo on the swing event dispatch thread.
 * </p>
 */
class SelectHeadCurveTask implements Runnable
{

	final String curve;
	final ReleaseEditorPanel owner;

	/**
	 * Creates an instance with the given (possibly null) curve name.
	 * 
	 * @param curve the value to select.
	 */
	SelectHeadCurveTask( ReleaseEditorPanel owner, String curve )
	{
		this.owner = owner;
		this.curve = curve;
	}

	/**
	 * Selects the given curve, or none, in the head curve combo.
	 */
	@Override
	public void run()
	{
		if ( owner.disposed )
		{
			return;
		}
		else if ( curve != null && curve.length() > 0 )
		{
			owner.headCurveCombo.setSelectedItem( curve );
			owner.headCurveCombo.setOriginalValue( curve );
			// If the curve is not among the choices and nothing ends up selected, None is used as
			// both the selection and the original value.
			if ( owner.headCurveCombo.getSelectedItem() == null )
			{
				owner.headCurveCombo.setSelectedItem( Messages.getText( "RHD_HeadCurve_None" ) );
				owner.headCurveCombo.setOriginalValue( Messages.getText( "RHD_HeadCurve_None" ) );
			}
		}
		else
		{
			owner.headCurveCombo.setSelectedItem( Messages.getText( "RHD_HeadCurve_None" ) );
			owner.headCurveCombo.setOriginalValue( Messages.getText( "RHD_HeadCurve_None" ) );
		}
	}

}

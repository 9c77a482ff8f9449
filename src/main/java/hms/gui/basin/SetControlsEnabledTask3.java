/*
 * Applies an enabled or disabled state to a release editor's controls. Both branches keep the
 * release combo disabled. The remaining controls are changed only when the editor has a basic
 * element. When enabling, the head curve combo and its button stay disabled unless the combo holds
 * at least two entries. A list built by ReloadHeadCurveChoicesTask has None at index 0, so a size
 * of 1 means there are no tables.
 */
package hms.gui.basin;

class SetControlsEnabledTask3 implements Runnable
{

	final boolean enabled;
	final ReleaseEditorPanel owner;
	 
	SetControlsEnabledTask3( ReleaseEditorPanel owner, boolean enabled )
	{
		this.owner = owner;
		this.enabled = enabled;
	}

	/**
	 * Enables or disables the editor components; the release combo always stays disabled.
	 */
	@Override
	public void run()
	{
		if ( this.enabled )
		{
			owner.releaseCombo.setEnabled( false );
			// Without a basic element, run changes only the release combo.
			if ( owner.basicElement != null )
			{
				owner.directionCombo.setEnabled( true );
				owner.spinner.setEnabled( true );
				owner.intakeElevationField.setEnabled( true );
				owner.dischargeElevationField.setEnabled( true );
				owner.switchOnElevationField.setEnabled( true );
				owner.switchOffElevationField.setEnabled( true );
				owner.minimumRunTimeField.setEnabled( true );
				owner.minimumRestTimeField.setEnabled( true );
				owner.headLossField.setEnabled( true );
				// For example, the entries None plus two tables give a size of 3, which enables
				// the combo; None alone gives a size of 1, which keeps it disabled.
				if ( owner.headCurveCombo.getModel().getSize() < 2 )
				{
					owner.headCurveCombo.setEnabled( false );
					owner.headCurveButton.setEnabled( false );
				}
				else
				{
					owner.headCurveCombo.setEnabled( true );
					owner.headCurveButton.setEnabled( true );
				}
			}
		}
		else
		{
			owner.releaseCombo.setEnabled( false );
			if ( owner.basicElement != null )
			{
				owner.directionCombo.setEnabled( false );
				owner.spinner.setEnabled( false );
				owner.intakeElevationField.setEnabled( false );
				owner.dischargeElevationField.setEnabled( false );
				owner.switchOnElevationField.setEnabled( false );
				owner.switchOffElevationField.setEnabled( false );
				owner.minimumRunTimeField.setEnabled( false );
				owner.minimumRestTimeField.setEnabled( false );
				owner.headLossField.setEnabled( false );
				owner.headCurveCombo.setEnabled( false );
				owner.headCurveButton.setEnabled( false );
			}
		}

	}

}

/*
 * Rebuilds the text of eight parameter labels on the basin panel, each from its message text plus
 * a bracketed suffix, and then redoes the panel layout. The suffix holds the formatted value of
 * the matching basin parameter when the basin is set and getObservedStageGageName() returns true;
 * otherwise it is an empty pair of brackets.
 */
package hms.gui.basin;

class RefreshLayerThicknessLabels implements java.lang.Runnable
{
	final BasinPanel5 panel;
	RefreshLayerThicknessLabels( BasinPanel5 panel )
	{
		this.panel = panel;
	}
	public void run()
    {
		String text = hms.Messages.getText("LGR_L1_Thickness_L");
		// The null test comes first, so a missing basin goes to the empty-suffix branch without
		// being called; the same guard repeats for each of the eight labels below.
		if ( this.panel.basin != null && this.panel.basin.getObservedStageGageName() )
		{
			// For example, a message text "T" and a formatted value "2.5" give the label "T
			// (2.5)".
			text = text.concat(" (" + this.panel.basin.getLayer1Thickness().format() + ")");
		}
		else
		{
			// The brackets stay even with no value, so the label reads "T ()".
			text = text.concat(" ()");
		}
		this.panel.layer1ThicknessLabel
			.setText( text );
		
		text = hms.Messages.getText("LGR_L2_Thickness_L");
		if ( this.panel.basin != null && this.panel.basin.getObservedStageGageName() )
		{
			text = text.concat(" (" + this.panel.basin.getLayer2Thickness().format() + ")");
		}
		else
		{
			text = text.concat(" ()");
		}
		this.panel.layer2ThicknessLabel
			.setText( text );
		
		text = hms.Messages.getText("LGR_Wetting_L");
		if ( this.panel.basin != null && this.panel.basin.getObservedStageGageName() )
		{
			text = text.concat(" (" + this.panel.basin.getWettingFront().format() + ")");
		}
		else
		{
			text = text.concat(" ()");
		}
		this.panel.wettingLabel
			.setText( text );
		
		
		text = hms.Messages.getText("LGR_Cond_L");
		if ( this.panel.basin != null && this.panel.basin.getObservedStageGageName() )
		{
			text = text.concat(" (" + this.panel.basin.getConductivity().format() + ")");
		}
		else
		{
			text = text.concat(" ()");
		}
		this.panel.conductivityLabel
			.setText( text );
				
		text = hms.Messages.getText("LGR_MaxPercolation_L");
		if ( this.panel.basin != null && this.panel.basin.getObservedStageGageName() )
		{
			text = text.concat(" (" + this.panel.basin.getMaxPercolation().format() + ")");
		}
		else
		{
			text = text.concat(" ()");
		}
		this.panel.maxPercolationLabel
			.setText( text );
		
		text = hms.Messages.getText("LGR_MaxSeepage_L");
		if ( this.panel.basin != null && this.panel.basin.getObservedStageGageName() )
		{
			text = text.concat(" (" + this.panel.basin.getMaxSeepage().format() + ")");
		}
		else
		{
			text = text.concat(" ()");
		}
		this.panel.maxSeepageLabel
			.setText( text );
		
		text = hms.Messages.getText("LGR_Imperv_L");
		if ( this.panel.basin != null && this.panel.basin.getObservedStageGageName() )
		{
			text = text.concat(" (" + this.panel.basin.getImpervious().format() + ")");
		}
		else
		{
			text = text.concat(" ()");
		}
		this.panel.impervLabel
			.setText( text );
		
		text = hms.Messages.getText("LGR_DryDuration_L");
		if ( this.panel.basin != null && this.panel.basin.getObservedStageGageName() )
		{
			text = text.concat(" (" + this.panel.basin.getDryDuration().format() + ")");
		}
		else
		{
			text = text.concat(" ()");
		}
		this.panel.dryDurationLabel
			.setText( text );
		
        // Layout is redone once, after all eight labels have new text, because changed label text
        // can change their preferred sizes.
        this.panel.invalidate();
        this.panel.validate();
        this.panel.repaint();
    }
}

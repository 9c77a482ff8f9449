package hms.gui.basin;

/** Runnable to rebuild layer controls when
 * layer count field changes.
 */
class RebuildLayerPanel
	implements java.lang.Runnable
{
	final LinearReservoirPanel panel;
	RebuildLayerPanel( LinearReservoirPanel panel )
	{
		this.panel = panel;
	}
	/**
	 * Rebuilds the per-layer rows to match the panel's current layer count, then redoes the layout
	 * and calls apply(). The first ten components are kept as the fixed part of the panel;
	 * everything after them is treated as layer widgets.
	 */
	public void run()
	{
		// remove existing layer widgets
		while (this.panel.getComponentCount() > 10) 
		{
            // Removing index 10 repeatedly strips every component past the first ten, so running
            // this again never duplicates rows.
            this.panel.remove(10);
        }
        
        // add the controls for each layer in use
        int layers = this.panel.getLayerCount();
        
        // Each layer adds ten widgets as label and control pairs; a count of 2 gives 20 layer
        // widgets, 30 components in all. A count below 1 adds none, and a count above 3 still
        // stops at three layers.
        if ( layers >= 1 )
        {
            this.panel.add( this.panel.layer1TypeLabel );
            this.panel.add( this.panel.layer1TypeBox );
            this.panel.add( this.panel.layer1InitialLabel );
            this.panel.add( this.panel.layer1Initial );
            this.panel.add( this.panel.layer1FractionLabel );
            this.panel.add( this.panel.layer1Fraction );
            this.panel.add( this.panel.layer1CoefficientLabel );
            this.panel.add( this.panel.layer1Coefficient );
            this.panel.add( this.panel.layer1StepsLabel );
            this.panel.add( this.panel.layer1Steps );
        }
        if ( layers >= 2 )
        {
            this.panel.add( this.panel.layer2TypeLabel );
            this.panel.add( this.panel.layer2TypeBox );
            this.panel.add( this.panel.layer2InitialLabel );
            this.panel.add( this.panel.layer2Initial );
            this.panel.add( this.panel.layer2FractionLabel );
            this.panel.add( this.panel.layer2Fraction );
            this.panel.add( this.panel.layer2CoefficientLabel );
            this.panel.add( this.panel.layer2Coefficient );
            this.panel.add( this.panel.layer2StepsLabel );
            this.panel.add( this.panel.layer2Steps );
        }
        if ( layers >= 3 )
        {
            this.panel.add( this.panel.layer3TypeLabel );
            this.panel.add( this.panel.layer3TypeBox );
            this.panel.add( this.panel.layer3InitialLabel );
            this.panel.add( this.panel.layer3Initial );
            this.panel.add( this.panel.layer3FractionLabel );
            this.panel.add( this.panel.layer3Fraction );
            this.panel.add( this.panel.layer3CoefficientLabel );
            this.panel.add( this.panel.layer3Coefficient );
            this.panel.add( this.panel.layer3StepsLabel );
            this.panel.add( this.panel.layer3Steps );
        }
        // Layout is redone after the component list changes so the new rows are sized and shown.
        this.panel.invalidate();
        this.panel.validate();
        this.panel.repaint();
        
        // apply() is called only after the rebuilt rows are in place.
        this.panel.apply();
    }
}

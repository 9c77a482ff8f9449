/*
 * Rebuilds the lower part of a DepositionPanel's table on the event thread. It keeps the first 30
 * components and re-adds the rest in a fixed order chosen by the grade scale and the current combo
 * selections. Every row is three components, and an invisible button fills the third cell of rows
 * without a chooser button.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.sediment.GradeScaleType;

import javax.swing.JButton;

class RefreshLayoutTask implements Runnable
	{
	final DepositionPanel panel;

	RefreshLayoutTask(DepositionPanel panel)
		{
		this.panel = panel;
		}

	@Override
	public void run()
		{
		// A disposed panel is left untouched.
		if (this.panel.disposed)
			{
			return;
			}

		// Remove every component after the first 30
		int componentCount = this.panel.getComponentCount();

		// The 30 kept components are ten rows of three. Removing index 30 repeatedly drops every
		// later component; for example, 42 components take 12 removals.
		if (componentCount > 30)
			{
			for (int i = componentCount; i > 30; i--)
				{
				this.panel.remove(30);
				}
			}

		// Only the AGU_20 grade scale adds the four cobble and boulder dispersion and travel rows,
		// and they come before the common rows.
		if(this.panel.basin.getSedimentConfig().getGradeScale().getType().equals(GradeScaleType.AGU_20))
			{
			this.panel.add(this.panel.cobbleDispersionLabel);
			this.panel.add(this.panel.cobbleDispersionField);
			// Invisible buttons hold the third cell so that each row keeps three components and
			// the rows below stay aligned.
			JButton spacer = new JButton();
			spacer.setVisible(false);
			this.panel.add(spacer);

			this.panel.add(this.panel.cobbleTravelLabel);
			this.panel.add(this.panel.cobbleTravelField);
			spacer = new JButton();
			spacer.setVisible(false);
			this.panel.add(spacer);

			this.panel.add(this.panel.boulderDispersionLabel);
			this.panel.add(this.panel.boulderDispersionField);
			spacer = new JButton();
			spacer.setVisible(false);
			this.panel.add(spacer);

			this.panel.add(this.panel.boulderTravelLabel);
			this.panel.add(this.panel.boulderTravelField);
			spacer = new JButton();
			spacer.setVisible(false);
			this.panel.add(spacer);
			}
		
		this.panel.add(this.panel.initGradeCurveLabel);
		this.panel.add(this.panel.initGradeCurveCombo);
		this.panel.add(this.panel.initGradeCurveButton);

		this.panel.add(this.panel.erosionLimitLabel);
		this.panel.add(this.panel.erosionLimitCombo);
		JButton spacer = new JButton();
		spacer.setVisible(false);
		this.panel.add(spacer);

		this.panel.add(this.panel.depositionLimitLabel);
		this.panel.add(this.panel.depositionLimitCombo);
		spacer = new JButton();
		spacer.setVisible(false);
		this.panel.add(spacer);
		
		// The temperature method rows appear only when the deposition limit is effective depth.
		// The combo must have a selected String item for this comparison.
		if(((String) this.panel.depositionLimitCombo.getSelectedItem()).compareTo(Messages.getString("HVR_DepositionLimit_EffDepth")) == 0)
			{
		
			this.panel.add(this.panel.tempMethodLabel);
			this.panel.add(this.panel.tempMethodCombo);
			spacer = new JButton();
			spacer.setVisible(false);
			this.panel.add(spacer);
			
			// "Average" adds one value row, and "Gage" adds a gage combo with its chooser button.
			// Any other selection adds no temperature input row.
			String tempInputSelection = (String) this.panel.tempMethodCombo.getSelectedItem();
			
			if(tempInputSelection.compareTo(Messages.getString("HVR_TempMethod_Average")) == 0)
				{
				this.panel.add(this.panel.tempAverageLabel);
				this.panel.add(this.panel.tempAverageField);
				spacer = new JButton();
				spacer.setVisible(false);
				this.panel.add(spacer);
			
				}
			
			else if(tempInputSelection.compareTo(Messages.getString("HVR_TempMethod_Gage")) == 0)
				{
				this.panel.add(this.panel.tempGageLabel);
				this.panel.add(this.panel.tempGageCombo);
				this.panel.add(this.panel.tempGageButton);
				}
			}
		
		this.panel.add(this.panel.bedWidthLabel);
		this.panel.add(this.panel.bedWidthField);
		spacer = new JButton();
		spacer.setVisible(false);
		this.panel.add(spacer);

		this.panel.add(this.panel.bedDepthLabel);
		this.panel.add(this.panel.bedDepthField);
		spacer = new JButton();
		spacer.setVisible(false);
		this.panel.add(spacer);

		this.panel.add(this.panel.activeFactorLabel);
		this.panel.add(this.panel.activeFactorField);
		spacer = new JButton();
		spacer.setVisible(false);
		this.panel.add(spacer);
		
		// invalidate and validate make the layout place the new component list, and repaint
		// redraws the panel.
		this.panel.invalidate();
		this.panel.validate();
		this.panel.repaint();	
		}
	}

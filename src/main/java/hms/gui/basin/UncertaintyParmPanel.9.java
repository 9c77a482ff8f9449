package hms.gui.basin;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

// Panel for one uncertain parameter: lays out the fields for the chosen sampler and
// distribution, and enables or disables its controls.
public class UncertaintyParmPanel extends BasePanel implements ActionListener {
	protected int index;
	protected ComboBox<String> variableBox;
	protected FormLabel descriptionField;
	protected ComboBox<String> samplingMode;
	protected JPanel panel;
	protected FormLabel paramLabel1;
	protected ValueField paramField1;
	protected FormLabel paramLabel2;
	protected ValueField paramField2;
	protected FormLabel distributionLabel;
	protected ComboBox<String> distributionBox2;
	protected FormLabel betaAlphaLabel2;
	protected ValueField betaAlphaField;
	protected FormLabel betaBetaLabel2;
	protected ValueField betaBetaField;
	protected FormLabel betaLowerLabel2;
	protected ValueField betaField3;
	protected FormLabel betaUpperLabel2;
	protected ValueField betaField4;
	protected FormLabel exponentialShiftLabel;
	protected ValueField expField1;
	protected FormLabel exponentialMeanLabel;
	protected ValueField expField2;
	protected FormLabel gammaShiftLabel;
	protected ValueField gammaField1;
	protected FormLabel gammaAlphaLabel;
	protected ValueField gammaAlphaField;
	protected FormLabel gammaBetaLabel;
	protected ValueField gammaBetaField;
	protected FormLabel gumbelXiLabel;
	protected ValueField gumbelField1;
	protected FormLabel gumbelAlphaLabel;
	protected ValueField gumbelAlphaField;
	protected FormLabel gevXiLabel;
	protected ValueField gevField1;
	protected FormLabel gevAlphaLabel;
	protected ValueField gevAlphaField;
	protected FormLabel gevKappaLabel;
	protected ValueField gevField3;
	protected FormLabel kappaXiLabel;
	protected ValueField kappaField1;
	protected FormLabel kappaAlphaLabel;
	protected ValueField kappaAlphaField;
	protected FormLabel kappaKappaLabel;
	protected ValueField kappaField3;
	protected FormLabel kappaHLabel;
	protected ValueField kappaField4;
	protected FormLabel logNormalShiftLabel;
	protected ValueField logNormalField1;
	protected FormLabel logNormalMuLabel;
	protected ValueField logNormalField2;
	protected FormLabel logNormalSigmaLabel;
	protected ValueField logNormalField3;
	protected FormLabel normalMuLabel;
	protected ValueField normalField1;
	protected FormLabel normalSigmaLabel;
	protected ValueField normalField2;
	protected FormLabel simpleTriangularLabelA;
	protected ValueField simpleTriangularFieldA;
	protected FormLabel simpleTriangularLabelB;
	protected ValueField simpleTriangularFieldB;
	protected FormLabel simpleTriangularLabelC;
	protected ValueField simpleTriangularFieldC;
	protected FormLabel simpleUniformLabelA;
	protected ValueField simpleUniformFieldA;
	protected FormLabel simpleUniformLabelB;
	protected ValueField simpleUniformFieldB;
	protected FormLabel simpleWeibullLabelA;
	protected ValueField simpleWeibullFieldA;
	protected FormLabel simpleWeibullLabelB;
	protected ValueField simpleWeibullFieldB;
	protected FormLabel simpleWeibullLabelC;
	protected ValueField simpleWeibullFieldC;
	protected FormLabel simpleUserLabel;
	protected ComboBox<String> empiricalBox;
	protected JButton simpleUserButton;
	protected FormLabel depElementLabel;
	protected ComboBox<String> dependentElementBox;
	protected FormLabel depParamLabel;
	protected ComboBox<String> depVariableCombo;
	protected FormLabel dependentFirstLabel;
	protected ComboBox<String> relationshipCombo;
	protected FormLabel dependentSecondLabel;
	protected ValueField dependentSecondField;
	protected FormLabel dependentThirdLabel;
	protected ValueField dependentScaleField;
	protected FormLabel dependentLabel;
	protected ComboBox<String> distributionCombo;
	protected FormLabel betaAlphaLabel;
	protected ValueField dependentBetaFieldA;
	protected FormLabel betaBetaLabel;
	protected ValueField dependentBetaFieldB;
	protected FormLabel betaLowerLabel;
	protected ValueField dependentBetaFieldC;
	protected FormLabel betaUpperLabel;
	protected ValueField dependentBetaFieldD;
	protected FormLabel dependentExponentialLabelA;
	protected ValueField dependentExpFieldA;
	protected FormLabel dependentExponentialLabelB;
	protected ValueField dependentExpFieldB;
	protected FormLabel dependentGammaLabelA;
	protected ValueField dependentGammaFieldA;
	protected FormLabel dependentGammaLabelB;
	protected ValueField dependentGammaFieldB;
	protected FormLabel dependentGammaLabelC;
	protected ValueField dependentGammaFieldC;
	protected FormLabel dependentGumbelLabelA;
	protected ValueField dependentGumbelFieldA;
	protected FormLabel dependentGumbelLabelB;
	protected ValueField dependentGumbelFieldB;
	protected FormLabel dependentLogNormalLabelA;
	protected ValueField dependentLogNormalFieldA;
	protected FormLabel dependentLogNormalLabelB;
	protected ValueField dependentLogNormalFieldB;
	protected FormLabel dependentNormalLabelA;
	protected ValueField dependentNormalFieldA;
	protected FormLabel dependentNormalLabelB;
	protected ValueField dependentNormalFieldB;
	protected FormLabel dependentTriangularLabelA;
	protected ValueField dependentTriangularFieldA;
	protected FormLabel dependentTriangularLabelB;
	protected ValueField dependentTriangularFieldB;
	protected FormLabel dependentTriangularLabelC;
	protected ValueField dependentTriangularFieldC;
	protected FormLabel dependentUniformLabelA;
	protected ValueField dependentUniformFieldA;


	/**
	 * The argument picks when the layout is rebuilt, not whether controls are enabled. False
	 * queues an UncertaintyLayoutRefresher on the event queue and returns. True rebuilds the rows
	 * below the first nine components straight away. Rows are added as triples: a label, an input,
	 * and a third slot. So a Simple Beta layout holds 9 kept components, plus 3 for the
	 * description row, 3 for the distribution row and 6 rows of 3, for 33 in all.
	 */
	protected void setValuesEnabled(boolean enabled) {
		if (enabled == false) {
			// Nothing is laid out on this path. The true path changes Swing components directly,
			// and Swing expects that on the event dispatch thread, which invokeLater reaches.
			SwingUtilities.invokeLater(new UncertaintyLayoutRefresher(this));
		} else {
			// Only the immediate path checks disposal. A disposed panel is never rebuilt, even
			// when the call was queued before it was disposed.
			if (disposed) {
				return;
			}
			// Keep the first nine components and rebuild the rest
			while (this.panel.getComponentCount() > 9) {
				// Each removal at index 9 shifts the later components down, so the loop stops with
				// exactly nine. For example, 33 becomes 9. A panel with nine or fewer components
				// is left as it is.
				this.panel.remove(9);
			}
			String component = null;
			// A NullPointerException while reading the selection is treated the same as no
			// selection. Component then stays null and the method takes the bottom path, which
			// only hides the monthly pane.
			try {
				component = (String)this.variableBox.getSelectedItem();
			} catch (NullPointerException ne) {
				// ignore
			}
			// Selections are matched against Messages.getText results, so the combo items must
			// come from the same message keys. Changing one message text without the other makes
			// the branch unreachable.
			if (component != null  &&  !component.equals(Messages.getText("UncertaintyParm_NoVariable"))) {
				this.panel.add(this.descriptionField);
				this.panel.add(this.samplingMode);
				// The filler keeps the three-slot pattern, so the next label starts a new row.
				// Dropping one shifts every later row by one slot.
				this.panel.add(createHiddenButton());
				component = null;
				try {
					component = (String)this.samplingMode.getSelectedItem();
				} catch (NullPointerException ne) {
					// ignore
				}
				// With no sampling mode selected, the Simple layout is built.
				if (component == null) {
					component = Messages.getText("UncertaintyParm_Sampler_Simple");
				}
				if (component.equals(Messages.getText("UncertaintyParm_Sampler_Simple"))) {
					// Every sampler except Monthly hides the monthly pane. A sampler that matches
					// none of these branches leaves its visibility unchanged.
					this.monthlyScrollPane.setVisible(false);
					this.panel.add(this.distributionLabel);
					this.panel.add(this.distributionBox2);
					this.panel.add(createHiddenButton());
					// This selection is read without a null fallback, unlike samplingMode, so
					// distributionBox2 must have a selected item here. A distribution that matches
					// no branch gets only the distribution row.
					component = (String)this.distributionBox2.getSelectedItem();
					if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Beta")) == 0) {
						// Every Simple distribution starts with the same two rows,
						// paramLabel1/paramField1 and paramLabel2/paramField2, before its own
						// rows.
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.betaAlphaLabel2);
						this.panel.add(this.betaAlphaField);
						this.panel.add(createHiddenButton());
						this.panel.add(this.betaBetaLabel2);
						this.panel.add(this.betaBetaField);
						this.panel.add(createHiddenButton());
						this.panel.add(this.betaLowerLabel2);
						this.panel.add(this.betaField3);
						this.panel.add(createHiddenButton());
						this.panel.add(this.betaUpperLabel2);
						this.panel.add(this.betaField4);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Exponential")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.exponentialShiftLabel);
						this.panel.add(this.expField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.exponentialMeanLabel);
						this.panel.add(this.expField2);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Gamma")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.gammaShiftLabel);
						this.panel.add(this.gammaField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.gammaAlphaLabel);
						this.panel.add(this.gammaAlphaField);
						this.panel.add(createHiddenButton());
						this.panel.add(this.gammaBetaLabel);
						this.panel.add(this.gammaBetaField);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Gumbel")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.gumbelXiLabel);
						this.panel.add(this.gumbelField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.gumbelAlphaLabel);
						this.panel.add(this.gumbelAlphaField);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_GEV")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.gevXiLabel);
						this.panel.add(this.gevField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.gevAlphaLabel);
						this.panel.add(this.gevAlphaField);
						this.panel.add(createHiddenButton());
						this.panel.add(this.gevKappaLabel);
						this.panel.add(this.gevField3);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Kappa")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.kappaXiLabel);
						this.panel.add(this.kappaField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.kappaAlphaLabel);
						this.panel.add(this.kappaAlphaField);
						this.panel.add(createHiddenButton());
						this.panel.add(this.kappaKappaLabel);
						this.panel.add(this.kappaField3);
						this.panel.add(createHiddenButton());
						this.panel.add(this.kappaHLabel);
						this.panel.add(this.kappaField4);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_LogNormal")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.logNormalShiftLabel);
						this.panel.add(this.logNormalField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.logNormalMuLabel);
						this.panel.add(this.logNormalField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.logNormalSigmaLabel);
						this.panel.add(this.logNormalField3);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Normal")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.normalMuLabel);
						this.panel.add(this.normalField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.normalSigmaLabel);
						this.panel.add(this.normalField2);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Triangular")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.simpleTriangularLabelA);
						this.panel.add(this.simpleTriangularFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.simpleTriangularLabelB);
						this.panel.add(this.simpleTriangularFieldB);
						this.panel.add(createHiddenButton());
						this.panel.add(this.simpleTriangularLabelC);
						this.panel.add(this.simpleTriangularFieldC);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Uniform")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.simpleUniformLabelA);
						this.panel.add(this.simpleUniformFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.simpleUniformLabelB);
						this.panel.add(this.simpleUniformFieldB);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Weibull")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.simpleWeibullLabelA);
						this.panel.add(this.simpleWeibullFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.simpleWeibullLabelB);
						this.panel.add(this.simpleWeibullFieldB);
						this.panel.add(createHiddenButton());
						this.panel.add(this.simpleWeibullLabelC);
						this.panel.add(this.simpleWeibullFieldC);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_User")) == 0) {
						this.panel.add(this.paramLabel1);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.paramLabel2);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						// The User row has no hidden filler. simpleUserButton takes the third
						// slot, so the row still holds three components.
						this.panel.add(this.simpleUserLabel);
						this.panel.add(this.empiricalBox);
						this.panel.add(this.simpleUserButton);
					}
				} else if (component.equals(Messages.getText("UncertaintyParm_Sampler_Dependent"))) {
					this.monthlyScrollPane.setVisible(false);
					this.panel.add(this.depElementLabel);
					this.panel.add(this.dependentElementBox);
					this.panel.add(createHiddenButton());
					this.panel.add(this.depParamLabel);
					this.panel.add(this.depVariableCombo);
					this.panel.add(createHiddenButton());
					// This selection must be non-null, because equals is called on it. When it is
					// ComboBox.NONE_LABEL, only the element and variable rows are shown, 9 + 3 + 3
					// + 3 = 18 components. The method then returns early, after the same
					// revalidate and repaint as the normal exit.
					String el = (String)this.depVariableCombo.getSelectedItem();
					if (el.equals(ComboBox.NONE_LABEL)) {
						this.panel.revalidate();
						this.revalidate();
						this.repaint();
						return;
					}
					// These four rows always precede the distribution-specific rows once a
					// dependent variable is chosen. The distribution row reads distributionCombo
					// just below.
					this.panel.add(this.dependentFirstLabel);
					this.panel.add(this.relationshipCombo);
					this.panel.add(createHiddenButton());
					this.panel.add(this.dependentSecondLabel);
					this.panel.add(this.dependentSecondField);
					this.panel.add(createHiddenButton());
					this.panel.add(this.dependentThirdLabel);
					this.panel.add(this.dependentScaleField);
					this.panel.add(createHiddenButton());
					this.panel.add(this.dependentLabel);
					this.panel.add(this.distributionCombo);
					this.panel.add(createHiddenButton());
					component = (String)this.distributionCombo.getSelectedItem();
					// Constant adds a single row. A distribution that matches no branch adds none
					// beyond the four rows above.
					if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_Constant")) == 0) {
						this.panel.add(this.constantValueLabel);
						this.panel.add(this.constantValueField);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_Beta")) == 0) {
						this.panel.add(this.betaAlphaLabel);
						this.panel.add(this.dependentBetaFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.betaBetaLabel);
						this.panel.add(this.dependentBetaFieldB);
						this.panel.add(createHiddenButton());
						this.panel.add(this.betaLowerLabel);
						this.panel.add(this.dependentBetaFieldC);
						this.panel.add(createHiddenButton());
						this.panel.add(this.betaUpperLabel);
						this.panel.add(this.dependentBetaFieldD);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_Exponential")) == 0) {
						this.panel.add(this.dependentExponentialLabelA);
						this.panel.add(this.dependentExpFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.dependentExponentialLabelB);
						this.panel.add(this.dependentExpFieldB);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_Gamma")) == 0) {
						this.panel.add(this.dependentGammaLabelA);
						this.panel.add(this.dependentGammaFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.dependentGammaLabelB);
						this.panel.add(this.dependentGammaFieldB);
						this.panel.add(createHiddenButton());
						this.panel.add(this.dependentGammaLabelC);
						this.panel.add(this.dependentGammaFieldC);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_Gumbel")) == 0) {
						this.panel.add(this.dependentGumbelLabelA);
						this.panel.add(this.dependentGumbelFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.dependentGumbelLabelB);
						this.panel.add(this.dependentGumbelFieldB);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_LogNormal")) == 0) {
						this.panel.add(this.dependentLogNormalLabelA);
						this.panel.add(this.dependentLogNormalFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.dependentLogNormalLabelB);
						this.panel.add(this.dependentLogNormalFieldB);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_Normal")) == 0) {
						this.panel.add(this.dependentNormalLabelA);
						this.panel.add(this.dependentNormalFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.dependentNormalLabelB);
						this.panel.add(this.dependentNormalFieldB);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_Triangular")) == 0) {
						this.panel.add(this.dependentTriangularLabelA);
						this.panel.add(this.dependentTriangularFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.dependentTriangularLabelB);
						this.panel.add(this.dependentTriangularFieldB);
						this.panel.add(createHiddenButton());
						this.panel.add(this.dependentTriangularLabelC);
						this.panel.add(this.dependentTriangularFieldC);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_Uniform")) == 0) {
						this.panel.add(this.dependentUniformLabelA);
						this.panel.add(this.dependentUniformFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.uncertaintyCell122Label);
						this.panel.add(this.dependentUniformFieldB);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_Weibull")) == 0) {
						this.panel.add(this.uncertaintyCell124Label);
						this.panel.add(this.dependentWeibullFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.uncertaintyCell126Label);
						this.panel.add(this.dependentWeibullFieldB);
						this.panel.add(createHiddenButton());
						this.panel.add(this.uncertaintyCell128Label);
						this.panel.add(this.dependentWeibullFieldC);
						this.panel.add(createHiddenButton());
					}
				} else if (component.equals(Messages.getText("UncertaintyParm_Sampler_Monthly"))) {
					// This is the only branch that shows the monthly pane. Its three rows are laid
					// out alongside it.
					this.monthlyScrollPane.setVisible(true);
					this.panel.add(this.monthlyLabel);
					this.panel.add(this.distributionBox);
					this.panel.add(createHiddenButton());
					this.panel.add(this.monthlyMinLabel);
					this.panel.add(this.monthlyFirstField);
					this.panel.add(createHiddenButton());
					this.panel.add(this.monthlyMaxLabel);
					this.panel.add(this.monthlyMaxField);
					this.panel.add(createHiddenButton());
				} else if (component.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence")) || 
						     component.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent")) || 
						     component.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"))) {
					// The three specified samplers share one layout. It is a single triple of
					// label, table and button, with specifiedTableButton in the third slot instead
					// of a hidden filler.
					this.monthlyScrollPane.setVisible(false);
					panel.add(specifiedTableLabel);
					panel.add(modelTable);
					panel.add(specifiedTableButton);
				}
				// Components were added and removed after the panel was shown, so the panel and
				// this container must both be revalidated before the new rows are laid out. The
				// return keeps the no-variable path below from running.
				this.panel.revalidate();
				this.revalidate();
				this.repaint();
				return;
			}
			// When no variable is selected, or the selection is the NoVariable text, only the nine
			// kept components remain.
			this.monthlyScrollPane.setVisible(false);
			panel.revalidate();
			revalidate();
			repaint();
			return;
		}
	}
	/**
	 * As with setValuesEnabled, the argument only picks timing. False queues an UncertaintyEnabler
	 * and returns, while true applies the state now. Which state is applied always comes from
	 * model.isEditable(), never from the argument.
	 */
	protected void setLimitsEnabled(boolean enabled) {
		if (enabled == false) {
			// The editable flag is read here, on the calling thread, and the value read is handed
			// to the queued enabler.
			boolean editable = this.model.isEditable();
			SwingUtilities.invokeLater(new UncertaintyEnabler(this, editable));
			return;
		}
		// Only inputs are toggled. The FormLabel fields are never enabled or disabled by this
		// method.
		if (this.model.isEditable()) {
			this.elementBox.setEnabled(true);
			this.variableBox.setEnabled(true);
			this.samplingMode.setEnabled(true);
			this.distributionBox2.setEnabled(true);
			this.paramField1.setEnabled(true);
			this.paramField2.setEnabled(true);
			this.betaAlphaField.setEnabled(true);
			this.betaBetaField.setEnabled(true);
			this.betaField3.setEnabled(true);
			this.betaField4.setEnabled(true);
			this.expField1.setEnabled(true);
			this.expField2.setEnabled(true);
			this.gammaField1.setEnabled(true);
			this.gammaAlphaField.setEnabled(true);
			this.gammaBetaField.setEnabled(true);
			this.gumbelField1.setEnabled(true);
			this.gumbelAlphaField.setEnabled(true);
			this.gevField1.setEnabled(true);
			this.gevAlphaField.setEnabled(true);
			this.gevField3.setEnabled(true);
			this.kappaField1.setEnabled(true);
			this.kappaAlphaField.setEnabled(true);
			this.kappaField3.setEnabled(true);
			this.kappaField4.setEnabled(true);
			this.logNormalField1.setEnabled(true);
			this.logNormalField2.setEnabled(true);
			this.logNormalField3.setEnabled(true);
			this.normalField1.setEnabled(true);
			this.normalField2.setEnabled(true);
			this.simpleTriangularFieldA.setEnabled(true);
			this.simpleTriangularFieldB.setEnabled(true);
			this.simpleTriangularFieldC.setEnabled(true);
			this.simpleUniformFieldA.setEnabled(true);
			this.simpleUniformFieldB.setEnabled(true);
			this.simpleWeibullFieldA.setEnabled(true);
			this.simpleWeibullFieldB.setEnabled(true);
			this.simpleWeibullFieldC.setEnabled(true);
			// The empirical choice and its button are usable only when empiricalBox has at least
			// one item. An empty list keeps both disabled even though the model is editable.
			if (this.empiricalBox.getModel().getSize() > 0) {
				this.empiricalBox.setEnabled(true);
				this.simpleUserButton.setEnabled(true);
			}
			else {
				this.empiricalBox.setEnabled(false);
				this.simpleUserButton.setEnabled(false);
			}
			this.dependentElementBox.setEnabled(true);
			this.depVariableCombo.setEnabled(true);
			this.relationshipCombo.setEnabled(true);
			this.dependentSecondField.setEnabled(true);
			this.dependentScaleField.setEnabled(true);
			this.distributionCombo.setEnabled(true);
			this.distributionCombo.setEnabled(true);
			this.constantValueField.setEnabled(true);
			this.dependentBetaFieldA.setEnabled(true);
			this.dependentBetaFieldB.setEnabled(true);
			this.dependentBetaFieldC.setEnabled(true);
			this.dependentBetaFieldD.setEnabled(true);
			this.dependentExpFieldA.setEnabled(true);
			this.dependentExpFieldB.setEnabled(true);
			this.dependentGammaFieldA.setEnabled(true);
			this.dependentGammaFieldB.setEnabled(true);
			this.dependentGammaFieldC.setEnabled(true);
			this.dependentGumbelFieldA.setEnabled(true);
			this.dependentGumbelFieldB.setEnabled(true);
			this.dependentLogNormalFieldA.setEnabled(true);
			this.dependentLogNormalFieldB.setEnabled(true);
			this.dependentNormalFieldA.setEnabled(true);
			this.dependentNormalFieldB.setEnabled(true);
			this.dependentTriangularFieldA.setEnabled(true);
			this.dependentTriangularFieldB.setEnabled(true);
			this.dependentTriangularFieldC.setEnabled(true);
			this.dependentUniformFieldA.setEnabled(true);
			this.dependentUniformFieldB.setEnabled(true);
			this.dependentWeibullFieldA.setEnabled(true);
			this.dependentWeibullFieldB.setEnabled(true);
			this.dependentWeibullFieldC.setEnabled(true);
			this.distributionBox.setEnabled(true);
			this.monthlyFirstField.setEnabled(true);
			this.monthlyMaxField.setEnabled(true);
			// The table threshold differs from the empirical one. modelTable needs more than one
			// entry, so a model of size 1 leaves the table and its button disabled. An
			// empiricalBox of size 1 is enabled.
			if (this.modelTable.getModel().getSize() > 1) {
				this.modelTable.setEnabled(true);
				this.specifiedTableButton.setEnabled(true);
			} else {
				this.modelTable.setEnabled(false);
				this.specifiedTableButton.setEnabled(false);
			}
		} else {
			// When the model is not editable, every input is disabled, including the empirical and
			// table controls, whatever their contents.
			this.elementBox.setEnabled(false);
			this.variableBox.setEnabled(false);
			this.samplingMode.setEnabled(false);
			this.distributionBox2.setEnabled(false);
			this.paramField1.setEnabled(false);
			this.paramField2.setEnabled(false);
			this.betaAlphaField.setEnabled(false);
			this.betaBetaField.setEnabled(false);
			this.betaField3.setEnabled(false);
			this.betaField4.setEnabled(false);
			this.expField1.setEnabled(false);
			this.expField2.setEnabled(false);
			this.gammaField1.setEnabled(false);
			this.gammaAlphaField.setEnabled(false);
			this.gammaBetaField.setEnabled(false);
			this.gumbelField1.setEnabled(false);
			this.gumbelAlphaField.setEnabled(false);
			this.gevField1.setEnabled(false);
			this.gevAlphaField.setEnabled(false);
			this.gevField3.setEnabled(false);
			this.kappaField1.setEnabled(false);
			this.kappaAlphaField.setEnabled(false);
			this.kappaField3.setEnabled(false);
			this.kappaField4.setEnabled(false);
			this.logNormalField1.setEnabled(false);
			this.logNormalField2.setEnabled(false);
			this.logNormalField3.setEnabled(false);
			this.normalField1.setEnabled(false);
			this.normalField2.setEnabled(false);
			this.simpleTriangularFieldA.setEnabled(false);
			this.simpleTriangularFieldB.setEnabled(false);
			this.simpleTriangularFieldC.setEnabled(false);
			this.simpleUniformFieldA.setEnabled(false);
			this.simpleUniformFieldB.setEnabled(false);
			this.simpleWeibullFieldA.setEnabled(false);
			this.simpleWeibullFieldB.setEnabled(false);
			this.simpleWeibullFieldC.setEnabled(false);
			this.empiricalBox.setEnabled(false);
			this.simpleUserButton.setEnabled(false);
			this.dependentElementBox.setEnabled(false);
			this.depVariableCombo.setEnabled(false);
			this.relationshipCombo.setEnabled(false);
			this.dependentSecondField.setEnabled(false);
			this.dependentScaleField.setEnabled(false);
			this.distributionCombo.setEnabled(false);
			this.constantValueField.setEnabled(false);
			this.dependentBetaFieldA.setEnabled(false);
			this.dependentBetaFieldB.setEnabled(false);
			this.dependentBetaFieldC.setEnabled(false);
			this.dependentBetaFieldD.setEnabled(false);
			this.dependentExpFieldA.setEnabled(false);
			this.dependentExpFieldB.setEnabled(false);
			this.dependentGammaFieldA.setEnabled(false);
			this.dependentGammaFieldB.setEnabled(false);
			this.dependentGammaFieldC.setEnabled(false);
			this.dependentGumbelFieldA.setEnabled(false);
			this.dependentGumbelFieldB.setEnabled(false);
			this.dependentLogNormalFieldA.setEnabled(false);
			this.dependentLogNormalFieldB.setEnabled(false);
			this.dependentNormalFieldA.setEnabled(false);
			this.dependentNormalFieldB.setEnabled(false);
			this.dependentTriangularFieldA.setEnabled(false);
			this.dependentTriangularFieldB.setEnabled(false);
			this.dependentTriangularFieldC.setEnabled(false);
			this.dependentUniformFieldA.setEnabled(false);
			this.dependentUniformFieldB.setEnabled(false);
			this.dependentWeibullFieldA.setEnabled(false);
			this.dependentWeibullFieldB.setEnabled(false);
			this.dependentWeibullFieldC.setEnabled(false);
			this.distributionBox.setEnabled(false);
			this.monthlyFirstField.setEnabled(false);
			this.monthlyMaxField.setEnabled(false);
			this.modelTable.setEnabled(false);
			this.specifiedTableButton.setEnabled(false);
		}
	}
}

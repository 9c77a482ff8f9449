/*
 * Switches the inputs of the uncertainty panel on or off in one pass. It covers the selectors and
 * the simple, dependent, monthly and specified-table controls. Nothing changes once the panel is
 * disposed. When enabling, two groups depend on their content. The empirical box and its button
 * stay off while the box lists nothing. The model table and its button stay off unless the table
 * holds more than one entry. Disabling turns every control off without checking any size.
 */
package hms.gui.basin;

class UncertaintyEnabler implements Runnable {

	/**
	 * True enables the controls and false disables them; the value is fixed when the task is built
	 * and cannot change before it runs.
	 */
	final boolean enabled;
	final UncertaintyParmPanel owner;
	UncertaintyEnabler(UncertaintyParmPanel owner, boolean enabled) {
		this.owner = owner;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		// A disposed panel is left untouched, so a task queued before disposal does nothing when
		// it finally runs.
		if(this.owner.disposed) {
			return;
		} else {
			// The enable list mirrors the disable list in the else branch. A control added to the
			// panel must go into both, or it will stay stuck in one state.
			if(this.enabled) {
				this.owner.elementBox.setEnabled(true);
				this.owner.variableBox.setEnabled(true);
				this.owner.samplerBox.setEnabled(true);
				// distributionBox2 is the simple sampler's distribution choice. distributionBox
				// further down belongs to the monthly sampler, matching where
				// UncertaintyLayoutRefresher places each one.
				this.owner.distributionBox2.setEnabled(true);
				// The minimum and maximum fields come first because every simple distribution
				// shows them. Each distribution's own fields follow, grouped by distribution.
				this.owner.paramField1.setEnabled(true);
				this.owner.paramField2.setEnabled(true);
				this.owner.betaAlphaField.setEnabled(true);
				this.owner.betaBetaField.setEnabled(true);
				this.owner.betaField3.setEnabled(true);
				this.owner.betaField4.setEnabled(true);
				this.owner.expField1.setEnabled(true);
				this.owner.expField2.setEnabled(true);
				this.owner.gammaField1.setEnabled(true);
				this.owner.gammaAlphaField.setEnabled(true);
				this.owner.gammaBetaField.setEnabled(true);
				this.owner.gumbelField1.setEnabled(true);
				this.owner.gumbelAlphaField.setEnabled(true);
				this.owner.gevField1.setEnabled(true);
				this.owner.gevAlphaField.setEnabled(true);
				this.owner.gevField3.setEnabled(true);
				this.owner.kappaField1.setEnabled(true);
				this.owner.kappaAlphaField.setEnabled(true);
				this.owner.kappaField3.setEnabled(true);
				this.owner.kappaField4.setEnabled(true);
				this.owner.logNormalField1.setEnabled(true);
				this.owner.logNormalField2.setEnabled(true);
				this.owner.logNormalField3.setEnabled(true);
				this.owner.normalField1.setEnabled(true);
				this.owner.normalField2.setEnabled(true);
				this.owner.simpleTriangularFieldA.setEnabled(true);
				this.owner.simpleTriangularFieldB.setEnabled(true);
				this.owner.simpleTriangularFieldC.setEnabled(true);
				this.owner.simpleUniformFieldA.setEnabled(true);
				this.owner.simpleUniformFieldB.setEnabled(true);
				this.owner.simpleWeibullFieldA.setEnabled(true);
				this.owner.simpleWeibullFieldB.setEnabled(true);
				this.owner.simpleWeibullFieldC.setEnabled(true);

				// The empirical box and its button are enabled only when the box's model has at
				// least one entry. With a size of zero, both are set disabled even though the
				// panel as a whole is being enabled.
				if(this.owner.empiricalBox.getModel().getSize() > 0) {
					this.owner.empiricalBox.setEnabled(true);
					this.owner.simpleUserButton.setEnabled(true);
				} else {
					this.owner.empiricalBox.setEnabled(false);
					this.owner.simpleUserButton.setEnabled(false);
				}

				// Dependent-sampler controls come next: the element and variable selectors, the
				// relationship and its two value fields, the distribution choice, and then each
				// dependent distribution's fields.
				this.owner.dependentElementBox.setEnabled(true);
				this.owner.depVariableCombo.setEnabled(true);
				this.owner.relationshipCombo.setEnabled(true);
				this.owner.dependentSecondField.setEnabled(true);
				this.owner.dependentScaleField.setEnabled(true);
				// distributionCombo is the dependent sampler's distribution choice and is separate
				// from both distribution boxes above.
				this.owner.distributionCombo.setEnabled(true);
				this.owner.distributionCombo.setEnabled(true);
				this.owner.constantValueField.setEnabled(true);
				this.owner.dependentBetaFieldA.setEnabled(true);
				this.owner.dependentBetaFieldB.setEnabled(true);
				this.owner.dependentBetaFieldC.setEnabled(true);
				this.owner.dependentBetaFieldD.setEnabled(true);
				this.owner.dependentExpFieldA.setEnabled(true);
				this.owner.dependentExpFieldB.setEnabled(true);
				this.owner.dependentGammaFieldA.setEnabled(true);
				this.owner.dependentGammaFieldB.setEnabled(true);
				this.owner.dependentGammaFieldC.setEnabled(true);
				this.owner.dependentGumbelFieldA.setEnabled(true);
				this.owner.dependentGumbelFieldB.setEnabled(true);
				this.owner.dependentLogNormalFieldA.setEnabled(true);
				this.owner.dependentLogNormalFieldB.setEnabled(true);
				this.owner.dependentNormalFieldA.setEnabled(true);
				this.owner.dependentNormalFieldB.setEnabled(true);
				this.owner.dependentTriangularFieldA.setEnabled(true);
				this.owner.dependentTriangularFieldB.setEnabled(true);
				this.owner.dependentTriangularFieldC.setEnabled(true);
				this.owner.dependentUniformFieldA.setEnabled(true);
				this.owner.dependentUniformFieldB.setEnabled(true);
				this.owner.dependentWeibullFieldA.setEnabled(true);
				this.owner.dependentWeibullFieldB.setEnabled(true);
				this.owner.dependentWeibullFieldC.setEnabled(true);
				// Monthly-sampler controls follow: its distribution box and the first and maximum
				// fields shown beside it.
				this.owner.distributionBox.setEnabled(true);
				this.owner.monthlyFirstField.setEnabled(true);
				this.owner.monthlyMaxField.setEnabled(true);
				// The threshold is more than one entry, not more than zero. With a size of 1 the
				// table and its button are disabled; with 2 or more they are enabled.
				if(this.owner.modelTable.getModel().getSize() > 1) {
					this.owner.modelTable.setEnabled(true);
					this.owner.specifiedTableButton.setEnabled(true);
				} else {
					this.owner.modelTable.setEnabled(false);
					this.owner.specifiedTableButton.setEnabled(false);
				}
			} else {
				// Disabling applies to every control without checking model sizes, so the
				// empirical and table controls go off here even when they hold entries.
				this.owner.elementBox.setEnabled(false);
				this.owner.variableBox.setEnabled(false);
				this.owner.samplerBox.setEnabled(false);
				this.owner.distributionBox2.setEnabled(false);
				this.owner.paramField1.setEnabled(false);
				this.owner.paramField2.setEnabled(false);
				this.owner.betaAlphaField.setEnabled(false);
				this.owner.betaBetaField.setEnabled(false);
				this.owner.betaField3.setEnabled(false);
				this.owner.betaField4.setEnabled(false);
				this.owner.expField1.setEnabled(false);
				this.owner.expField2.setEnabled(false);
				this.owner.gammaField1.setEnabled(false);
				this.owner.gammaAlphaField.setEnabled(false);
				this.owner.gammaBetaField.setEnabled(false);
				this.owner.gumbelField1.setEnabled(false);
				this.owner.gumbelAlphaField.setEnabled(false);
				this.owner.gevField1.setEnabled(false);
				this.owner.gevAlphaField.setEnabled(false);
				this.owner.gevField3.setEnabled(false);
				this.owner.kappaField1.setEnabled(false);
				this.owner.kappaAlphaField.setEnabled(false);
				this.owner.kappaField3.setEnabled(false);
				this.owner.kappaField4.setEnabled(false);
				this.owner.logNormalField1.setEnabled(false);
				this.owner.logNormalField2.setEnabled(false);
				this.owner.logNormalField3.setEnabled(false);
				this.owner.normalField1.setEnabled(false);
				this.owner.normalField2.setEnabled(false);
				this.owner.simpleTriangularFieldA.setEnabled(false);
				this.owner.simpleTriangularFieldB.setEnabled(false);
				this.owner.simpleTriangularFieldC.setEnabled(false);
				this.owner.simpleUniformFieldA.setEnabled(false);
				this.owner.simpleUniformFieldB.setEnabled(false);
				this.owner.simpleWeibullFieldA.setEnabled(false);
				this.owner.simpleWeibullFieldB.setEnabled(false);
				this.owner.simpleWeibullFieldC.setEnabled(false);
				this.owner.empiricalBox.setEnabled(false);
				this.owner.simpleUserButton.setEnabled(false);
				// The dependent controls are switched off in the same order as they are switched
				// on above, so the two lists can be compared line by line.
				this.owner.dependentElementBox.setEnabled(false);
				this.owner.depVariableCombo.setEnabled(false);
				this.owner.relationshipCombo.setEnabled(false);
				this.owner.dependentSecondField.setEnabled(false);
				this.owner.dependentScaleField.setEnabled(false);
				this.owner.distributionCombo.setEnabled(false);
				this.owner.constantValueField.setEnabled(false);
				this.owner.dependentBetaFieldA.setEnabled(false);
				this.owner.dependentBetaFieldB.setEnabled(false);
				this.owner.dependentBetaFieldC.setEnabled(false);
				this.owner.dependentBetaFieldD.setEnabled(false);
				this.owner.dependentExpFieldA.setEnabled(false);
				this.owner.dependentExpFieldB.setEnabled(false);
				this.owner.dependentGammaFieldA.setEnabled(false);
				this.owner.dependentGammaFieldB.setEnabled(false);
				this.owner.dependentGammaFieldC.setEnabled(false);
				this.owner.dependentGumbelFieldA.setEnabled(false);
				this.owner.dependentGumbelFieldB.setEnabled(false);
				this.owner.dependentLogNormalFieldA.setEnabled(false);
				this.owner.dependentLogNormalFieldB.setEnabled(false);
				this.owner.dependentNormalFieldA.setEnabled(false);
				this.owner.dependentNormalFieldB.setEnabled(false);
				this.owner.dependentTriangularFieldA.setEnabled(false);
				this.owner.dependentTriangularFieldB.setEnabled(false);
				this.owner.dependentTriangularFieldC.setEnabled(false);
				this.owner.dependentUniformFieldA.setEnabled(false);
				this.owner.dependentUniformFieldB.setEnabled(false);
				this.owner.dependentWeibullFieldA.setEnabled(false);
				this.owner.dependentWeibullFieldB.setEnabled(false);
				this.owner.dependentWeibullFieldC.setEnabled(false);
				// The monthly controls and the specified-table controls close the list, matching
				// the end of the enable branch.
				this.owner.distributionBox.setEnabled(false);
				this.owner.monthlyFirstField.setEnabled(false);
				this.owner.monthlyMaxField.setEnabled(false);
				this.owner.modelTable.setEnabled(false);
				this.owner.specifiedTableButton.setEnabled(false);
			}

		}
	}
}

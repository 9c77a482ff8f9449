/*
 * Rebuilds the lower rows of the uncertainty panel each time it runs. Everything after the first
 * nine components is removed, and rows are re-added based on the selected variable, sampler and
 * distribution. With no variable, or the no-variable label, only the fixed rows remain. The
 * simple, dependent and monthly samplers and the three specified-table samplers each add their own
 * label, control and separator rows. The monthly branch shows the monthly scroll pane, and the
 * simple, dependent and specified branches hide it. A disposed owner is left unchanged; otherwise
 * the panel and owner are revalidated and repainted so the new rows appear.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.dsspath.ComboBox;

class UncertaintyLayoutRefresher implements Runnable {

  /**
   * All components, selections and the createSeparator factory used by the layout are read through
   * this panel.
   */
  final UncertaintyParmPanel owner;
  UncertaintyLayoutRefresher(UncertaintyParmPanel owner) {
   this.owner = owner;
 }

  @Override
  public void run() {
        // A disposed owner is skipped so that a refresh queued before disposal does not touch its
        // components.
        if(this.owner.disposed) {
         return;
      } else {
         // keep the fixed leading components, drop the rest before rebuilding
         while(this.owner.panel.getComponentCount() > 9) {
            // Removing index 9 repeatedly shifts the later components down, so the loop strips the
            // tail one at a time. With 25 components it runs 16 times and leaves indexes 0 to 8.
            // Because of this, repeated runs never stack duplicate rows.
            this.owner.panel.remove(9);
         }

         String variable = null;

         // The read is wrapped so that a NullPointerException from the box is treated as no
         // variable, which leaves only the fixed rows.
         try {
            variable = (String)this.owner.variableBox.getSelectedItem();
         } catch (NullPointerException e) {
            ;
         }

         // A null selection and the localized no-variable label both skip straight to
         // revalidation, so no sampler rows are shown.
         if(variable != null && !variable.equals(Messages.getText("UncertaintyParm_NoVariable"))) {
            // Container.add appends, so the order of these calls is the order of the components.
            // Each row is a label, its control and a separator, and reordering the calls reorders
            // the rows.
            this.owner.panel.add(this.owner.samplerLabel);
            this.owner.panel.add(this.owner.samplerBox);
            // A new separator is created for each row because adding the same Swing component a
            // second time moves it rather than duplicating it.
            this.owner.panel.add(this.owner.createSeparator());
            String sampler = null;

            // The sampler box gets the same guard as the variable box; a failed or null read falls
            // through to the default below.
            try {
               sampler = (String)this.owner.samplerBox.getSelectedItem();
            } catch (NullPointerException e) {
               ;
            }

            // Defaulting to the simple sampler means a panel with a variable but no sampler choice
            // still shows the simple distribution rows.
            if(sampler == null) {
               sampler = Messages.getText("UncertaintyParm_Sampler_Simple");
            }

            // For the simple sampler, the monthly scroll pane is hidden and the distribution
            // chosen in distributionBox2 picks the rows. Every distribution starts with the
            // minimumLabel/paramField1 and maximumLabel/paramField2 rows. It then adds its own
            // label and field pairs, each followed by a separator. A name matching no branch
            // leaves only the distribution row.
            if(sampler.equals(Messages.getText("UncertaintyParm_Sampler_Simple"))) {
               // Hiding the pane here matters when switching away from the monthly sampler, the
               // only branch that makes it visible.
               this.owner.monthlyScrollPane.setVisible(false);
               this.owner.panel.add(this.owner.distributionLabel);
               this.owner.panel.add(this.owner.distributionBox2);
               this.owner.panel.add(this.owner.createSeparator());
               // Switching distributions only changes which existing field objects sit in the
               // panel. Values typed into fields that are removed stay in those components and
               // reappear when the distribution is chosen again.
               String distribution = (String)this.owner.distributionBox2.getSelectedItem();
               // compareTo returning 0 means exact string equality, so the box must hold the same
               // text that Messages returns for each key.
               if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_Beta")) == 0) {
                  // Simple Beta uses the labels ending in 2. The dependent Beta branch below pairs
                  // the unsuffixed beta labels with its own dependentBeta fields.
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  // Worked count for Beta: 9 fixed, 3 sampler, 3 distribution, 6 shared and 12
                  // Beta components give 33 components after this run.
                  this.owner.panel.add(this.owner.betaAlphaLabel2);
                  this.owner.panel.add(this.owner.betaAlphaField);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.betaBetaLabel2);
                  this.owner.panel.add(this.owner.betaBetaField);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.betaLowerLabel2);
                  this.owner.panel.add(this.owner.betaField3);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.betaUpperLabel2);
                  this.owner.panel.add(this.owner.betaField4);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_Exponential")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.exponentialShiftLabel);
                  this.owner.panel.add(this.owner.expField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.exponentialMeanLabel);
                  this.owner.panel.add(this.owner.expField2);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_Gamma")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.gammaShiftLabel);
                  this.owner.panel.add(this.owner.gammaField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.gammaAlphaLabel);
                  this.owner.panel.add(this.owner.gammaAlphaField);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.gammaBetaLabel);
                  this.owner.panel.add(this.owner.gammaBetaField);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_Gumbel")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.gumbelXiLabel);
                  this.owner.panel.add(this.owner.gumbelField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.gumbelAlphaLabel);
                  this.owner.panel.add(this.owner.gumbelAlphaField);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_GEV")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.gevXiLabel);
                  this.owner.panel.add(this.owner.gevField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.gevAlphaLabel);
                  this.owner.panel.add(this.owner.gevAlphaField);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.gevKappaLabel);
                  this.owner.panel.add(this.owner.gevField3);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_Kappa")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.kappaXiLabel);
                  this.owner.panel.add(this.owner.kappaField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.kappaAlphaLabel);
                  this.owner.panel.add(this.owner.kappaAlphaField);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.kappaKappaLabel);
                  this.owner.panel.add(this.owner.kappaField3);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.kappaHLabel);
                  this.owner.panel.add(this.owner.kappaField4);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_LogNormal")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.logNormalShiftLabel);
                  this.owner.panel.add(this.owner.logNormalField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.logNormalMuLabel);
                  this.owner.panel.add(this.owner.logNormalField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.logNormalSigmaLabel);
                  this.owner.panel.add(this.owner.logNormalField3);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_Normal")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.normalMuLabel);
                  this.owner.panel.add(this.owner.normalField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.normalSigmaLabel);
                  this.owner.panel.add(this.owner.normalField2);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_Triangular")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.simpleTriangularLabelA);
                  this.owner.panel.add(this.owner.simpleTriangularFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.simpleTriangularLabelB);
                  this.owner.panel.add(this.owner.simpleTriangularFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.simpleTriangularLabelC);
                  this.owner.panel.add(this.owner.simpleTriangularFieldC);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_Uniform")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.simpleUniformLabelA);
                  this.owner.panel.add(this.owner.simpleUniformFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.simpleUniformLabelB);
                  this.owner.panel.add(this.owner.simpleUniformFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_Weibull")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.simpleWeibullLabelA);
                  this.owner.panel.add(this.owner.simpleWeibullFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.simpleWeibullLabelB);
                  this.owner.panel.add(this.owner.simpleWeibullFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.simpleWeibullLabelC);
                  this.owner.panel.add(this.owner.simpleWeibullFieldC);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(distribution.compareTo(Messages.getText("UncertaintyParm_Simple_User")) == 0) {
                  this.owner.panel.add(this.owner.minimumLabel);
                  this.owner.panel.add(this.owner.paramField1);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.maximumLabel);
                  this.owner.panel.add(this.owner.paramField2);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.simpleUserLabel);
                  this.owner.panel.add(this.owner.empiricalBox);
                  this.owner.panel.add(this.owner.simpleUserButton);
               }
            } else if(sampler.equals(Messages.getText("UncertaintyParm_Sampler_Dependent"))) {
               // The dependent sampler hides the monthly pane and then always shows the element
               // and dependent variable rows.
               this.owner.monthlyScrollPane.setVisible(false);
               this.owner.panel.add(this.owner.depElementLabel);
               this.owner.panel.add(this.owner.dependentElementBox);
               this.owner.panel.add(this.owner.createSeparator());
               this.owner.panel.add(this.owner.depParamLabel);
               this.owner.panel.add(this.owner.depVariableCombo);
               this.owner.panel.add(this.owner.createSeparator());
               // When the dependent variable is ComboBox.NONE_LABEL, the remaining dependent rows
               // are not added. Because this return skips the revalidation at the end of the
               // method, the panel is revalidated and repainted here first.
               if(((String)this.owner.depVariableCombo.getSelectedItem()).equals(ComboBox.NONE_LABEL)) {
                  this.owner.panel.revalidate();
                  this.owner.revalidate();
                  this.owner.repaint();
                  return;
               }

               // With a variable chosen, the relationship, second value, scale and distribution
               // rows follow. That gives 9 fixed, 3 sampler, 6 element and variable, and 12 here,
               // or 30 components before the distribution's own rows.
               this.owner.panel.add(this.owner.dependentFirstLabel);
               this.owner.panel.add(this.owner.relationshipCombo);
               this.owner.panel.add(this.owner.createSeparator());
               this.owner.panel.add(this.owner.dependentSecondLabel);
               this.owner.panel.add(this.owner.dependentSecondField);
               this.owner.panel.add(this.owner.createSeparator());
               this.owner.panel.add(this.owner.dependentThirdLabel);
               this.owner.panel.add(this.owner.dependentScaleField);
               this.owner.panel.add(this.owner.createSeparator());
               this.owner.panel.add(this.owner.dependentLabel);
               this.owner.panel.add(this.owner.distributionCombo);
               this.owner.panel.add(this.owner.createSeparator());
               // The dependent distribution comes from distributionCombo, not distributionBox2, so
               // the simple and dependent samplers keep separate choices.
               String dependentDistribution = (String)this.owner.distributionCombo.getSelectedItem();
               // Constant adds a single value row, for 33 components in total.
               if(dependentDistribution.compareTo(Messages.getText("UncertaintyParm_Dependent_Constant")) == 0) {
                  this.owner.panel.add(this.owner.constantValueLabel);
                  this.owner.panel.add(this.owner.constantValueField);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(dependentDistribution.compareTo(Messages.getText("UncertaintyParm_Dependent_Beta")) == 0) {
                  this.owner.panel.add(this.owner.betaAlphaLabel);
                  this.owner.panel.add(this.owner.dependentBetaFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.betaBetaLabel);
                  this.owner.panel.add(this.owner.dependentBetaFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.betaLowerLabel);
                  this.owner.panel.add(this.owner.dependentBetaFieldC);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.betaUpperLabel);
                  this.owner.panel.add(this.owner.dependentBetaFieldD);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(dependentDistribution.compareTo(Messages.getText("UncertaintyParm_Dependent_Exponential")) == 0) {
                  this.owner.panel.add(this.owner.dependentExponentialLabelA);
                  this.owner.panel.add(this.owner.dependentExpFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.dependentExponentialLabelB);
                  this.owner.panel.add(this.owner.dependentExpFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(dependentDistribution.compareTo(Messages.getText("UncertaintyParm_Dependent_Gamma")) == 0) {
                  this.owner.panel.add(this.owner.dependentGammaLabelA);
                  this.owner.panel.add(this.owner.dependentGammaFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.dependentGammaLabelB);
                  this.owner.panel.add(this.owner.dependentGammaFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.dependentGammaLabelC);
                  this.owner.panel.add(this.owner.dependentGammaFieldC);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(dependentDistribution.compareTo(Messages.getText("UncertaintyParm_Dependent_Gumbel")) == 0) {
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.dependentGumbelLabelA);
                  this.owner.panel.add(this.owner.dependentGumbelFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.dependentGumbelLabelB);
                  this.owner.panel.add(this.owner.dependentGumbelFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(dependentDistribution.compareTo(Messages.getText("UncertaintyParm_Dependent_LogNormal")) == 0) {
                  this.owner.panel.add(this.owner.dependentLogNormalLabelA);
                  this.owner.panel.add(this.owner.dependentLogNormalFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.dependentLogNormalLabelB);
                  this.owner.panel.add(this.owner.dependentLogNormalFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(dependentDistribution.compareTo(Messages.getText("UncertaintyParm_Dependent_Normal")) == 0) {
                  this.owner.panel.add(this.owner.dependentNormalLabelA);
                  this.owner.panel.add(this.owner.dependentNormalFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.dependentNormalLabelB);
                  this.owner.panel.add(this.owner.dependentNormalFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(dependentDistribution.compareTo(Messages.getText("UncertaintyParm_Dependent_Triangular")) == 0) {
                  this.owner.panel.add(this.owner.dependentTriangularLabelA);
                  this.owner.panel.add(this.owner.dependentTriangularFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.dependentTriangularLabelB);
                  this.owner.panel.add(this.owner.dependentTriangularFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.dependentTriangularLabelC);
                  this.owner.panel.add(this.owner.dependentTriangularFieldC);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(dependentDistribution.compareTo(Messages.getText("UncertaintyParm_Dependent_Uniform")) == 0) {
                  this.owner.panel.add(this.owner.dependentUniformLabelA);
                  this.owner.panel.add(this.owner.dependentUniformFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.uniformMaxLabel);
                  this.owner.panel.add(this.owner.dependentUniformFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
               } else if(dependentDistribution.compareTo(Messages.getText("UncertaintyParm_Dependent_Weibull")) == 0) {
                  this.owner.panel.add(this.owner.weibullShiftLabel);
                  this.owner.panel.add(this.owner.dependentWeibullFieldA);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.weibullAlphaLabel);
                  this.owner.panel.add(this.owner.dependentWeibullFieldB);
                  this.owner.panel.add(this.owner.createSeparator());
                  this.owner.panel.add(this.owner.weibullLambdaLabel);
                  this.owner.panel.add(this.owner.dependentWeibullFieldC);
                  this.owner.panel.add(this.owner.createSeparator());
               }
            } else if(sampler.equals(Messages.getText("UncertaintyParm_Sampler_Monthly"))) {
               // Monthly is the only branch that shows monthlyScrollPane. Its distribution,
               // minimum and maximum rows use distributionBox and the monthly fields, ending at 21
               // components.
               this.owner.monthlyScrollPane.setVisible(true);
               this.owner.panel.add(this.owner.monthlyLabel);
               this.owner.panel.add(this.owner.distributionBox);
               this.owner.panel.add(this.owner.createSeparator());
               this.owner.panel.add(this.owner.monthlyMinLabel);
               this.owner.panel.add(this.owner.monthlyFirstField);
               this.owner.panel.add(this.owner.createSeparator());
               this.owner.panel.add(this.owner.monthlyMaxLabel);
               this.owner.panel.add(this.owner.monthlyMaxField);
               this.owner.panel.add(this.owner.createSeparator());
            } else if(!sampler.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence")) && !sampler.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent")) && !sampler.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"))) {
               ;
            } else {
               // The three specified samplers share one layout: the table label, the model table
               // and its button, with no separator. UncertaintyEnabler enables the table only when
               // it holds more than one entry.
               this.owner.monthlyScrollPane.setVisible(false);
               this.owner.panel.add(this.owner.specifiedTableLabel);
               this.owner.panel.add(this.owner.modelTable);
               this.owner.panel.add(this.owner.specifiedTableButton);
            }

            // Revalidating both the inner panel and the owner makes the layout account for the
            // removed and added components; repaint then redraws the new rows.
            this.owner.panel.revalidate();
            this.owner.revalidate();
            this.owner.repaint();
         } else {
            // This path still revalidates and repaints because the tail components were already
            // removed above, and the display must drop them.
            this.owner.panel.revalidate();
            this.owner.revalidate();
            this.owner.repaint();
         }
      }
 }
}

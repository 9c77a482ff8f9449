package hms.gui.basin;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;

/**
 * Panel for editing an uncertainty parameter. It holds a min/max pair, a distribution chooser, and
 * one label/field group for each distribution. It listens to its own distribution box and chooser
 * button.
 */
public class UncertaintyParmPanel extends BasePanel implements ActionListener {

    // component for element properties
    protected ComboBox<String> elementBox;

    // simple min/max and distribution choice
    protected FormLabel dependentBox;
    /**
     * Value for the "Simple_Min" label, dependentBox.
     */
    protected ValueField paramField1;
    protected FormLabel dependentDistBox;
    /**
     * Value for the "Simple_Max" label, dependentDistBox.
     */
    protected ValueField paramField2;
    protected FormLabel distributionLabel;
    protected ComboBox<String> distributionBox2;

    //beta
    protected FormLabel betaAlphaLabel2;
    protected ValueField betaAlphaField;
    protected FormLabel betaBetaLabel2;
    protected ValueField betaBetaField;
    protected FormLabel betaLowerLabel2;
    /**
     * Lower bound of the beta distribution, shown under betaLowerLabel2.
     */
    protected ValueField betaField3;
    protected FormLabel betaUpperLabel2;
    /**
     * Upper bound of the beta distribution, shown under betaUpperLabel2.
     */
    protected ValueField betaField4;
    //exponential
    protected FormLabel exponentialShiftLabel;
    /**
     * Shift of the exponential distribution.
     */
    protected ValueField expField1;
    protected FormLabel exponentialMeanLabel;
    /**
     * Mean of the exponential distribution.
     */
    protected ValueField expField2;
    //gamma
    protected FormLabel gammaShiftLabel;
    /**
     * Shift of the gamma distribution.
     */
    protected ValueField gammaField1;
    protected FormLabel gammaAlphaLabel;
    protected ValueField gammaAlphaField;
    protected FormLabel gammaBetaLabel;
    protected ValueField gammaBetaField;
    //gumbel
    protected FormLabel gumbelXiLabel;
    /**
     * Xi of the Gumbel distribution.
     */
    protected ValueField gumbelField1;
    protected FormLabel gumbelAlphaLabel;
    protected ValueField gumbelAlphaField;
    //gev
    protected FormLabel gevXiLabel;
    /**
     * Xi of the GEV distribution.
     */
    protected ValueField gevField1;
    protected FormLabel gevAlphaLabel;
    protected ValueField gevAlphaField;
    protected FormLabel gevKappaLabel;
    /**
     * Kappa of the GEV distribution, shown under gevKappaLabel.
     */
    protected ValueField gevField3;
    //kappa
    protected FormLabel kappaXiLabel;
    /**
     * Xi of the kappa distribution.
     */
    protected ValueField kappaField1;
    protected FormLabel kappaAlphaLabel;
    protected ValueField kappaAlphaField;
    protected FormLabel kappaKappaLabel;
    /**
     * Kappa of the kappa distribution, shown under kappaKappaLabel.
     */
    protected ValueField kappaField3;
    protected FormLabel kappaHLabel;
    /**
     * H of the kappa distribution, shown under kappaHLabel.
     */
    protected ValueField kappaField4;
    //log-normal
    protected FormLabel logNormalShiftLabel;
    /**
     * Shift of the log-normal distribution. Fields 2 and 3 hold mu and sigma.
     */
    protected ValueField logNormalField1;
    protected FormLabel logNormalMuLabel;
    protected ValueField logNormalField2;
    protected FormLabel logNormalSigmaLabel;
    protected ValueField logNormalField3;
    //normal
    protected FormLabel normalMuLabel;
    /**
     * Mu of the normal distribution. Field 2 holds sigma.
     */
    protected ValueField normalField1;
    protected FormLabel normalSigmaLabel;
    protected ValueField normalField2;
    //triangular
    protected hms.gui.dsspath.FormLabel simpleTriangularLabelA;
    /**
     * A is the triangular minimum.
     */
    protected hms.gui.dsspath.ValueField simpleTriangularFieldA;
    protected hms.gui.dsspath.FormLabel simpleTriangularLabelB;
    /**
     * B is the triangular mode.
     */
    protected hms.gui.dsspath.ValueField simpleTriangularFieldB;
    protected hms.gui.dsspath.FormLabel simpleTriangularLabelC;
    /**
     * C is the triangular maximum.
     */
    protected hms.gui.dsspath.ValueField simpleTriangularFieldC;
    //uniform
    protected hms.gui.dsspath.FormLabel simpleUniformLabelA;
    /**
     * A is the uniform minimum.
     */
    protected hms.gui.dsspath.ValueField simpleUniformFieldA;
    protected hms.gui.dsspath.FormLabel simpleUniformLabelB;
    /**
     * B is the uniform maximum.
     */
    protected hms.gui.dsspath.ValueField simpleUniformFieldB;
    //weibull
    protected hms.gui.dsspath.FormLabel simpleWeibullLabelA;
    /**
     * A is the Weibull shift.
     */
    protected hms.gui.dsspath.ValueField simpleWeibullFieldA;
    protected hms.gui.dsspath.FormLabel simpleWeibullLabelB;
    /**
     * B is the Weibull alpha.
     */
    protected hms.gui.dsspath.ValueField simpleWeibullFieldB;
    protected hms.gui.dsspath.FormLabel simpleWeibullLabelC;
    /**
     * C is the Weibull lambda.
     */
    protected hms.gui.dsspath.ValueField simpleWeibullFieldC;
    //empirical / user
    protected hms.gui.dsspath.FormLabel simpleUserLabel;
    /**
     * Lists the choices for the user distribution. It holds no entries when created.
     */
    protected hms.gui.dsspath.ComboBox<String> empiricalBox;
    /**
     * Opens the chooser for the user distribution. It is kept square to match the height of
     * empiricalBox.
     */
    protected JButton simpleUserButton;

    /**
     * Creates the label, field and tooltip for every distribution up front, whichever one is
     * selected. Nothing here adds them to a container. Every value field starts as an empty
     * string, so unset parameters read as blank.
     */
    private void layoutElementRow() {
        // Reused for each tooltip in turn. Each value is read only once, right after it is
        // assigned.
        String ttText = "";

        dependentBox = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Min_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Min_TT");
        dependentBox.setToolTipText(ttText);
        // Every numeric field is sized from minimalBlock and both combo boxes from mediumBlock, so
        // fields of the same kind render at the same width.
        paramField1 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        dependentDistBox = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Max_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Max_TT");
        dependentDistBox.setToolTipText(ttText);

        paramField2 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        // This is the only label here built without the extra true argument.
        distributionLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_L"));
        ttText = hms.Messages.getText("UncertaintyParm_Simple_TT");
        distributionLabel.setToolTipText(ttText);
        // Twelve entries, one for each label/field group below. The "User" entry corresponds to
        // the empirical group, which has a chooser instead of numeric fields.
        Vector<String> distributions = new Vector<String>();
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_Beta"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_Exponential"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_Gamma"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_Gumbel"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_GEV"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_Kappa"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_LogNormal"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_Normal"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_Triangular"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_Uniform"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_Weibull"));
        distributions.add(hms.Messages.getText("UncertaintyParm_Simple_User"));
        // The order follows the translated names under the collator, so a distribution's position
        // in the box can differ from one language to another and does not match the order of the
        // add calls above. Identify a selection by its text, never by its index.
        Collections.sort(distributions, hms.model.data.DataUtil.getCollator());
        // The size passed here is replaced in effect by nothing but the model set next. The
        // constructor's default model is discarded.
        distributionBox2 = new hms.gui.dsspath.ComboBox<String>(hms.model.data.DataFormats.mediumBlock.getSize());
        distributionBox2.setModel(new DefaultComboBoxModel<String>(distributions));
        // The listener receives this command string when the distribution choice changes. Renaming
        // it changes what the listener sees.
        distributionBox2.setActionCommand("simple_distribution");
        // The listener is attached only after the model is set, so installing the model during
        // setup sends no action event to this panel. Adding the listener earlier would run the
        // selection handler before the parameter fields below exist.
        distributionBox2.addActionListener(this);

        // Beta takes four values: alpha, beta, and the lower and upper bounds. Only the bound
        // fields use numbered names.
        betaAlphaLabel2 = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Beta_Alpha_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Beta_Alpha_TT");
        betaAlphaLabel2.setToolTipText(ttText);
        betaAlphaField = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        betaBetaLabel2 = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Beta_Beta_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Beta_Beta_TT");
        betaBetaLabel2.setToolTipText(ttText);
        betaBetaField = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        betaLowerLabel2 = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Beta_Lower_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Beta_Lower_TT");
        betaLowerLabel2.setToolTipText(ttText);
        betaField3 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        betaUpperLabel2 = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Beta_Upper_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Beta_Upper_TT");
        betaUpperLabel2.setToolTipText(ttText);
        betaField4 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        exponentialShiftLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Exponential_Shift_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Exponential_Shift_TT");
        exponentialShiftLabel.setToolTipText(ttText);
        expField1 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        exponentialMeanLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Exponential_Mean_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Exponential_Mean_TT");
        exponentialMeanLabel.setToolTipText(ttText);
        expField2 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        gammaShiftLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Gamma_Shift_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Gamma_Shift_TT");
        gammaShiftLabel.setToolTipText(ttText);
        gammaField1 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        gammaAlphaLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Gamma_Alpha_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Gamma_Alpha_TT");
        gammaAlphaLabel.setToolTipText(ttText);
        gammaAlphaField = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        gammaBetaLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Gamma_Beta_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Gamma_Beta_TT");
        gammaBetaLabel.setToolTipText(ttText);
        gammaBetaField = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        gumbelXiLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Gumbel_Xi_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Gumbel_Xi_TT");
        gumbelXiLabel.setToolTipText(ttText);
        gumbelField1 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        gumbelAlphaLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Gumbel_Alpha_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Gumbel_Alpha_TT");
        gumbelAlphaLabel.setToolTipText(ttText);
        gumbelAlphaField = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        gevXiLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_GEV_Xi_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_GEV_Xi_TT");
        gevXiLabel.setToolTipText(ttText);
        gevField1 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        gevAlphaLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_GEV_Alpha_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_GEV_Alpha_TT");
        gevAlphaLabel.setToolTipText(ttText);
        gevAlphaField = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        gevKappaLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_GEV_Kappa_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_GEV_Kappa_TT");
        gevKappaLabel.setToolTipText(ttText);
        gevField3 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        kappaXiLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Kappa_Xi_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Kappa_Xi_TT");
        kappaXiLabel.setToolTipText(ttText);
        kappaField1 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        kappaAlphaLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Kappa_Alpha_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Kappa_Alpha_TT");
        kappaAlphaLabel.setToolTipText(ttText);
        kappaAlphaField = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        kappaKappaLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Kappa_Kappa_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Kappa_Kappa_TT");
        kappaKappaLabel.setToolTipText(ttText);
        kappaField3 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        kappaHLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Kappa_H_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Kappa_H_TT");
        kappaHLabel.setToolTipText(ttText);
        kappaField4 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        logNormalShiftLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_LogNormal_Shift_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_LogNormal_Shift_TT");
        logNormalShiftLabel.setToolTipText(ttText);
        logNormalField1 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        logNormalMuLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_LogNormal_Mu_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_LogNormal_Mu_TT");
        logNormalMuLabel.setToolTipText(ttText);
        logNormalField2 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        logNormalSigmaLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_LogNormal_Sigma_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_LogNormal_Sigma_TT");
        logNormalSigmaLabel.setToolTipText(ttText);
        logNormalField3 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        normalMuLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Normal_Mu_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Normal_Mu_TT");
        normalMuLabel.setToolTipText(ttText);
        normalField1 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        normalSigmaLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Normal_Sigma_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Normal_Sigma_TT");
        normalSigmaLabel.setToolTipText(ttText);
        normalField2 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        simpleTriangularLabelA = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Triangular_Min_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Triangular_Min_TT");
        simpleTriangularLabelA.setToolTipText(ttText);
        simpleTriangularFieldA = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        simpleTriangularLabelB = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Triangular_Mode_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Triangular_Mode_TT");
        simpleTriangularLabelB.setToolTipText(ttText);
        simpleTriangularFieldB = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        simpleTriangularLabelC = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Triangular_Max_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Triangular_Max_TT");
        simpleTriangularLabelC.setToolTipText(ttText);
        simpleTriangularFieldC = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        simpleUniformLabelA = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Uniform_Min_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Uniform_Min_TT");
        simpleUniformLabelA.setToolTipText(ttText);
        simpleUniformFieldA = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        simpleUniformLabelB = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Uniform_Max_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Uniform_Max_TT");
        simpleUniformLabelB.setToolTipText(ttText);
        simpleUniformFieldB = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        simpleWeibullLabelA = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Weibull_Shift_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Weibull_Shift_TT");
        simpleWeibullLabelA.setToolTipText(ttText);
        simpleWeibullFieldA = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        simpleWeibullLabelB = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Weibull_Alpha_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Weibull_Alpha_TT");
        simpleWeibullLabelB.setToolTipText(ttText);
        simpleWeibullFieldB = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        simpleWeibullLabelC = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Weibull_Lambda_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Weibull_Lambda_TT");
        simpleWeibullLabelC.setToolTipText(ttText);
        simpleWeibullFieldC = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        // The user distribution is picked from empiricalBox or through the chooser button, not
        // typed into a value field.
        simpleUserLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_User_Function_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_User_Function_TT");
        simpleUserLabel.setToolTipText(ttText);
        Vector<String> empiricals = new Vector<String>();
        empiricalBox = new hms.gui.dsspath.ComboBox<String>(hms.model.data.DataFormats.mediumBlock.getSize());
        // The box starts with no entries. A DefaultComboBoxModel built from an empty vector has no
        // selected item, so the selection is null until entries are added.
        empiricalBox.setModel(new DefaultComboBoxModel<String>(empiricals));

        // square chooser button sized to the height of the combo box
        simpleUserButton = new JButton(hms.IconStore.getIcon("DIALOG_PairedDataChooser"));
        // The button copies the box's maximum, minimum and preferred heights into its width and
        // height. This keeps it square and level with the box under any layout manager that
        // honours these sizes. The casts drop any fraction of a pixel.
        int newDimension1 = (int) empiricalBox.getMaximumSize().getHeight();
        int newDimension2 = (int) empiricalBox.getMinimumSize().getHeight();
        int newDimension3 = (int) empiricalBox.getPreferredSize().getHeight();
        simpleUserButton.setMaximumSize(new Dimension(newDimension1, newDimension1));
        simpleUserButton.setMinimumSize(new Dimension(newDimension2, newDimension2));
        simpleUserButton.setPreferredSize(new Dimension(newDimension3, newDimension3));
        int s = (int) empiricalBox.getSize().getHeight();
        simpleUserButton.setSize(s, s);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_User_Chooser_TT");
        simpleUserButton.setToolTipText(ttText);
        // This command string tells the chooser button's events apart from the distribution box's
        // events, since both are handled by this panel.
        simpleUserButton.setActionCommand("simple_user_function_chooser");
        simpleUserButton.addActionListener(this);

    }

}

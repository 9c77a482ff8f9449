package hms.gui.basin;
import hms.Messages;
import hms.NodeType;
import hms.gui.choice.ParameterValueChooser;
import hms.gui.button.ParameterValueChooserButton;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Logger;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.Dimension;
import hms.gui.table.editor.CachedTableModel;
import hms.model.data.PairedDataType;
import hms.model.data.Month;
import hms.model.data.distribution.BetaDistributionData;
import hms.model.data.distribution.EmpiricalDistributionData;
import hms.model.data.distribution.ExponentialDistributionData;
import hms.model.data.distribution.GammaDistributionData;
import hms.model.data.distribution.GumbelDistributionData;
import hms.model.data.distribution.IndexedValueDistributionData;
import hms.model.data.distribution.LogNormalData;
import hms.model.data.distribution.NormalData;
import hms.model.data.distribution.TriangularDistributionModel;
import hms.model.data.distribution.UniformDistributionData;
import hms.model.data.distribution.WeibullDistributionData;
import hms.model.montecarlo.MonthlySamplingMethod;
import hms.model.montecarlo.SamplingMethodBase;
import hms.model.montecarlo.SamplingMethodType;
import hms.model.data.DataFormats;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import javax.swing.SwingUtilities;
import hms.model.Parameter;
import hms.model.data.distribution.ConstantDistributionData;
import hms.model.montecarlo.CombinationSampling;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.Descriptor;
import java.util.Collection;
import javax.swing.table.TableColumn;
import hec.heclib.util.HecDouble;
import hms.model.data.distribution.GevDistribution;
import hms.model.data.distribution.KappaData;
import hms.model.montecarlo.PdfSamplingMethod;
import hms.model.montecarlo.TableSamplingMethod;
import hms.Hms;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.explorer.ExplorerPanel;
import hms.model.data.DataObserver;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.TreeMap;

/**
 * Form for one parameter of a Monte Carlo analysis, picked by its position in the analysis's
 * parameter list. The panel is its own action listener for the element, variable and sampler combo
 * boxes.
 */
public class UncertaintyParmPanel extends BasePanel
                                  implements ActionListener {

    static final Logger LOGGER = Logger.getLogger(UncertaintyParmPanel.class.getName());
    
    /**
     * Looked up once when the class loads, so every panel shares the same text.
     */
    private static final String SPECIFIED_RANDOM_SAME_LABEL =
        Messages.getText("UncertaintyParm_Monthly_SpecifiedRandomSame");
    protected MonteCarloAnalysis model;
    protected int index;
    protected MonteCarloParameter parameter;
    protected JLabel label;
    protected ComboBox<String> elementBox;
    protected ComboBox<String> variableBox;
    protected FormLabel samplerLabel;
    protected ComboBox<String> samplerBox;
    protected JPanel panel;
    protected FormLabel minimumLabel;
    protected ValueField paramField1;
    protected FormLabel maximumLabel;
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
    protected FormLabel uniformMaxLabel;
    protected ValueField dependentUniformFieldB;
    protected FormLabel weibullShiftLabel;
    protected ValueField dependentWeibullFieldA;
    protected FormLabel weibullAlphaLabel;
    protected ValueField dependentWeibullFieldB;
    protected FormLabel weibullLambdaLabel;
    protected ValueField dependentWeibullFieldC;
    protected FormLabel monthlyLabel;
    protected ComboBox<String> distributionBox;
    protected FormLabel monthlyMinLabel;
    protected ValueField monthlyFirstField;
    protected FormLabel monthlyMaxLabel;
    protected ValueField monthlyMaxField;
    protected ResultsTable monthlyTable;
    protected JScrollPane monthlyScrollPane;
    
    protected FormLabel specifiedTableLabel;
    protected ParameterValueChooser modelTable;
    protected ParameterValueChooserButton specifiedTableButton;

    FormLabel constantValueLabel;
    ValueField constantValueField;
    
    private UncertaintyListener _samplerEditor;
    private ParameterDistributionListener _valueEditor;

    /**
     * The index must be a valid position in analysis.getParameters(), and that entry must be a
     * MonteCarloParameter, or the lookup or the cast throws. model and parameter are assigned
     * before buildLayout because it reads the analysis name and the parameter's dependency names.
     */
    public UncertaintyParmPanel(MonteCarloAnalysis analysis, int index) {
        super();
        model = analysis;
        this.index = index;
        parameter = model.getParameterList().get(index);

        // Add listener
        _samplerEditor = new UncertaintyListener(this, model, this);
        // Bound to the element store from ProjectDataRegistry, not to this analysis.
        _valueEditor   = new ParameterDistributionListener(this, ProjectDataRegistry.getPairedDataContainer(),  this);
        
        buildLayout();
    }

    
    /**
     * Reports unsaved edits only for the uncertainty-parameter node type and returns false for
     * every other type. Only the element and variable combos are checked. A null type throws
     * NullPointerException, since equals is called on it.
     */
    @Override
	public boolean needsSave(NodeType theTreeNodeType) {
        if (theTreeNodeType.equals(NodeType.UNCERTAINTY_PARAMETER)) {
            boolean elementChanged = elementBox.isModified();
            boolean variableChanged = variableBox.isModified();
            if (elementChanged || variableChanged) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Each listener reference is cleared after it is handled, so calling dispose again skips both
     * listener steps. After this, model and parameter are null, so buildLayout cannot run
     * again on this panel.
     */
    @Override
    public void dispose() {
        if (_samplerEditor != null) {
            _samplerEditor.dispose();
            _samplerEditor = null;
        }
         if (_valueEditor != null) {
            _valueEditor.refresh();
            _valueEditor = null;
        }
       model = null;
        parameter = null;
        disposed = true;
    }

    /**
     * Creates every control and places it. It needs model and parameter to be set, as the
     * constructor does before calling it.
     */
    public void buildLayout() {
        Font f = getFont();
        // Bold form of the panel's own font, with the same family and size, used for the name row.
        Font fBold = new Font(f.getName(), Font.BOLD, f.getSize());
        
        JLabel nameLabel = new JLabel(Messages.getText("UncertaintyAnalysis_Name_L"));
        nameLabel.setHorizontalTextPosition(JLabel.RIGHT);
        nameLabel.setFont(fBold);
        nameLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_Name_TT"));
        
        label = new JLabel(model.getName());
        label.setHorizontalAlignment(JLabel.LEADING);
        label.setFont(fBold);
        
        JLabel elementLabel = new JLabel(Messages.getText("UncertaintyParm_Element_L"));
        elementLabel.setHorizontalTextPosition(JLabel.RIGHT);
        elementLabel.setToolTipText(Messages.getText("UncertaintyParm_Element_TT"));
        
        elementBox = new ComboBox<String>(hms.model.data.DataFormats.mediumBlock.getSize());
        // The list is filled and enabled before this panel registers as a listener, so filling it
        // does not trigger the "element" action.
        fillElementList();
        selectElement(true);
        // The command string tells this shared listener which combo fired.
        elementBox.setActionCommand("element");
        elementBox.addActionListener(this);
        
        JLabel parameterLabel = new JLabel(Messages.getText("UncertaintyParm_Variable_L"));
        parameterLabel.setHorizontalTextPosition(JLabel.RIGHT);
        parameterLabel.setToolTipText(Messages.getText("UncertaintyParm_Variable_TT"));

        variableBox = new ComboBox<String>(hms.model.data.DataFormats.mediumBlock.getSize());
        // Filled before the listener is added, for the same reason as the element combo.
        fillVariableList();
        selectVariable(true);
        variableBox.setActionCommand("variable");
        variableBox.addActionListener(this);

        samplerLabel = new FormLabel(Messages.getText("UncertaintyParm_Sampler_L"), true);
        samplerLabel.setToolTipText(Messages.getText("UncertaintyParm_Sampler_TT"));
        
        samplerBox = new ComboBox<String>(hms.model.data.DataFormats.mediumBlock.getSize());
        // Copies the parameter's dependency names, so sorting reorders only the combo's list and
        // not the parameter's own collection. DataUtil's collator sets the order instead of plain
        // string comparison.
        Vector dependency = new Vector<>(parameter.getDependencyNames());
        Collections.sort(dependency, DataUtil.getCollator());
        samplerBox.setModel(new DefaultComboBoxModel<String>(dependency));
        // The selection is made before the "sampler" listener is attached, so it does not fire
        // that action.
        selectSamplerForType(true);
        samplerBox.setActionCommand("sampler");
        samplerBox.addActionListener(this);

        layoutElementRow();
        createDependentControls();
        createMonthlyControls();
        createSpecifiedControls();

        // 25 rows by 3 columns. Each form row uses all three columns.
        TableLayout tableLayout = new TableLayout(25, 3);
        // Rows 0 to 2 are sized again further down, and so are all three columns.
        tableLayout.setRowSize(0, 0.75);
        tableLayout.setRowSize(1, 0.50);
        tableLayout.setRowSize(2, 1.0);

        tableLayout.setColumnSize(0, TableLayout.MINIMUM);
        tableLayout.setColumnSize(1, TableLayout.FIXED);
        tableLayout.setColumnSize(2, TableLayout.FILL);
        
        tableLayout.setRowSize(0, TableLayout.PREFERRED);
        tableLayout.setRowSize(1, TableLayout.PREFERRED);
        tableLayout.setRowSize(2, TableLayout.PREFERRED);
        tableLayout.setRowSize(3, TableLayout.PREFERRED);
        tableLayout.setRowSize(4, TableLayout.PREFERRED);
        tableLayout.setRowSize(5, TableLayout.PREFERRED);
        tableLayout.setRowSize(6, TableLayout.PREFERRED);
        tableLayout.setRowSize(7, TableLayout.PREFERRED);
        tableLayout.setRowSize(8, TableLayout.PREFERRED);
        tableLayout.setRowSize(9, TableLayout.PREFERRED);
        tableLayout.setRowSize(10, TableLayout.PREFERRED);
        tableLayout.setRowSize(11, TableLayout.PREFERRED);
        tableLayout.setRowSize(12, TableLayout.PREFERRED);
        tableLayout.setRowSize(13, TableLayout.PREFERRED);
        tableLayout.setRowSize(14, TableLayout.PREFERRED);
        tableLayout.setRowSize(15, TableLayout.PREFERRED);
        tableLayout.setRowSize(16, TableLayout.PREFERRED);
        tableLayout.setRowSize(17, TableLayout.PREFERRED);
        tableLayout.setRowSize(18, TableLayout.PREFERRED);
        tableLayout.setRowSize(19, TableLayout.PREFERRED);
        tableLayout.setRowSize(20, TableLayout.PREFERRED);
        tableLayout.setRowSize(21, TableLayout.PREFERRED);
        tableLayout.setRowSize(22, TableLayout.PREFERRED);
        tableLayout.setRowSize(23, TableLayout.PREFERRED);
        tableLayout.setRowSize(24, TableLayout.PREFERRED);
        
        tableLayout.setMargins(12, 4, 4, 4);
        tableLayout.setHorizontalGap(2);
        tableLayout.setVerticalGap(4);
        
        tableLayout.setCellAlignment(0, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(1, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(2, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(3, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(4, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(5, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(6, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(7, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(8, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(9, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(10, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(11, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(12, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(13, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(14, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(15, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(16, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(17, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(18, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(19, 0, TableLayout.RIGHT);        
        tableLayout.setCellAlignment(20, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(21, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(22, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(23, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(24, 0, TableLayout.RIGHT);
        tableLayout.setCellJustification(0, 0, TableLayout.RIGHT);
        
        tableLayout.setColumnSize(0, 0.0);
        tableLayout.setColumnSize(1, 1.0);
        tableLayout.setColumnSize(2, 0.0);
        
        panel = new JPanel();
        panel.setLayout(tableLayout);

        // Components go in three per row, in column order. The hidden button fills the third cell,
        // so the next label starts a new row.
        panel.add(nameLabel);
        panel.add(label);
        panel.add(createHiddenButton());
        panel.add(elementLabel);
        panel.add(elementBox);
        panel.add(createHiddenButton());
        panel.add(parameterLabel);
        panel.add(variableBox);
        panel.add(createHiddenButton());
        
        // Set the initial enabled state once the layout is created
        loadPdfDistribution(true);
        loadCombinationSampling(true);

        loadMonthlyDistributions(true);
        rebuildValueRows(true);
        applyEditableState(true);
        
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        // monthlyScrollPane must be non-null by this point. As the center component, it takes the
        // space left below the form in the north.
        add(monthlyScrollPane, BorderLayout.CENTER);
    }


    /**
     * Creates the label, field and tooltip for every distribution up front, whichever one is
     * selected. Nothing here adds them to a container. Every value field starts as an empty
     * string, so unset parameters read as blank.
     */
    private void layoutElementRow() {
        // Reused for each tooltip in turn. Each value is read only once, right after it is
        // assigned.
        String ttText = "";

        minimumLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Min_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Min_TT");
        minimumLabel.setToolTipText(ttText);
        // Every numeric field is sized from minimalBlock and both combo boxes from mediumBlock, so
        // fields of the same kind render at the same width.
        paramField1 = new hms.gui.dsspath.ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

        maximumLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("UncertaintyParm_Simple_Max_L"), true);
        ttText = hms.Messages.getText("UncertaintyParm_Simple_Max_TT");
        maximumLabel.setToolTipText(ttText);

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

	// Loads the limits and distribution parameters of a PDF sampling method
	// into the fields, either now or later on the event dispatch thread.
	private void loadPdfDistribution(boolean immediate) {
		// When immediate is false, the values are still read here on the calling thread. Only the
		// resulting strings go to a task queued on the event dispatch thread, so the fields later
		// show the model as it was at call time.
		hms.model.montecarlo.SamplingMethodBase samplingMethod = parameter
				.getSampling();
		hms.model.montecarlo.SamplingMethodType type = hms.model.montecarlo.SamplingMethodType.UNDEFINED;
		if (samplingMethod != null) {
			type = samplingMethod.getType();
		}
		// A null sampling method counts as UNDEFINED. It and every non-PDF method return here
		// without touching any field.
		if (!type.equals(hms.model.montecarlo.SamplingMethodType.PDF))
			return;
		// An undefined limit becomes an empty string, so its field shows blank rather than keeping
		// old text. Every value read below follows the same empty-for-undefined rule.
		String minimum = parameter.getMinimumValue().isDefined() ? parameter
				.getMinimumValue().toString() : "";
		String maximum = parameter.getMaximumValue().isDefined() ? parameter
				.getMaximumValue().toString() : "";
		// The cast relies on the PDF type always being carried by a PdfSamplingMethod; otherwise
		// it throws ClassCastException.
		hms.model.montecarlo.PdfSamplingMethod pdfSamplingMethod = (hms.model.montecarlo.PdfSamplingMethod) samplingMethod;
		hms.model.data.distribution.ProbabilityDistribution distribution = pdfSamplingMethod
				.getDistribution();
		// With no distribution, only the two limit fields are reset; the distribution combo and
		// the parameter fields keep what they showed before. A distribution whose type matches
		// none of the branches below resets nothing at all, not even the limits.
		if (distribution == null) {
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new ResetParamTextsTask(this, minimum,
								maximum));
			}

		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.BETA)) {
			hms.model.data.distribution.BetaDistributionData pd = (hms.model.data.distribution.BetaDistributionData) distribution;
			String alpha = pd.getAlpha().isDefined() ? pd.getAlpha()
					.toString() : "";
			String beta = pd.getBeta().isDefined() ? pd.getBeta()
					.toString() : "";
			String lowerLimit = pd.getLowerLimit().isDefined() ? pd.getLowerLimit()
					.toString() : "";
			String upperLimit = pd.getUpperLimit().isDefined() ? pd.getUpperLimit()
					.toString() : "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				// Selection and original value are set to the same label, so the loaded
				// distribution is also the combo's original value. Every branch below repeats this
				// pair.
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Beta"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Beta"));
				betaAlphaField.resetText(alpha);
				betaBetaField.resetText(beta);
				betaField3.resetText(lowerLimit);
				betaField4.resetText(upperLimit);
			} else {
				// The deferred task gets the same six strings the immediate path applies, limits
				// first, then the beta values in the order of the four beta fields.
				javax.swing.SwingUtilities
						.invokeLater(new BetaPresetApplier(this, minimum,
								maximum, alpha, beta,
								lowerLimit, upperLimit));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.EXPONENTIAL)) {
			hms.model.data.distribution.ExponentialDistributionData pd = (hms.model.data.distribution.ExponentialDistributionData) distribution;
			String shift = pd.getShift().isDefined() ? pd.getShift()
					.toString() : "";
			String mean = pd.getMean().isDefined() ? pd.getMean().toString() : "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Exponential"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Exponential"));
				expField1.resetText(shift);
				expField2.resetText(mean);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new ExponentialPresetApplier(this,
								minimum, maximum, shift, mean));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.GAMMA)) {
			hms.model.data.distribution.GammaDistributionData pd = (hms.model.data.distribution.GammaDistributionData) distribution;
			String shift = pd.getShift().isDefined() ? pd.getShift()
					.toString() : "";
			String shape = pd.getShape().isDefined() ? pd.getShape().toString() : "";
			String scale = pd.getScale().isDefined() ? pd.getScale().toString()
					: "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Gamma"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Gamma"));
				gammaField1.resetText(shift);
				gammaAlphaField.resetText(shape);
				gammaBetaField.resetText(scale);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new GammaPresetApplier(this, minimum,
								maximum, shift, shape, scale));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.GUMBEL)) {
			hms.model.data.distribution.GumbelDistributionData pd = (hms.model.data.distribution.GumbelDistributionData) distribution;
			String shift = pd.getShift().isDefined() ? pd.getShift()
					.toString() : "";
			String location = pd.getLocation().isDefined() ? pd.getLocation()
					.toString() : "";
			String scale = pd.getScale().isDefined() ? pd.getScale().toString() : "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Gumbel"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Gumbel"));
				gumbelField1.resetText(location);
				gumbelAlphaField.resetText(scale);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new GumbelPresetApplier(this, minimum,
								maximum, location, scale));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.GEV)) {
			hms.model.data.distribution.GevDistribution pd = (hms.model.data.distribution.GevDistribution) distribution;
			String shift = pd.getShift().isDefined() ? pd.getShift()
					.toString() : "";
			String location = pd.getLocation().isDefined() ? pd.getLocation()
					.toString() : "";
			String scale = pd.getScale().isDefined() ? pd.getScale().toString() : "";
			String shape = pd.getShape().isDefined() ? pd.getShape()
					.toString() : "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_GEV"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_GEV"));
				gevField1.resetText(location);
				gevAlphaField.resetText(scale);
				gevField3.resetText(shape);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new GEVPresetApplier(this, minimum,
								maximum, location, scale, shape));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.KAPPA)) {
			hms.model.data.distribution.KappaData pd = (hms.model.data.distribution.KappaData) distribution;
			String shift = pd.getShift().isDefined() ? pd.getShift()
					.toString() : "";
			String location = pd.getLocation().isDefined() ? pd.getLocation()
					.toString() : "";
			String scale = pd.getScale().isDefined() ? pd.getScale().toString() : "";
			String shape1 = pd.getShape1().isDefined() ? pd.getShape1().toString() : "";
			String shape2 = pd.getShape2().isDefined() ? pd.getShape2().toString() : "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Kappa"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Kappa"));
				kappaField1.resetText(location);
				kappaAlphaField.resetText(scale);
				kappaField3.resetText(shape1);
				kappaField4.resetText(shape2);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new KappaParameterUpdate(this, minimum,
								maximum, location, scale, shape1,
								shape2));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.LOG_NORMAL)) {
			hms.model.data.distribution.LogNormalData pd = (hms.model.data.distribution.LogNormalData) distribution;
			String shift = pd.getShift().isDefined() ? pd.getShift()
					.toString() : "";
			String mean = pd.getMean().isDefined() ? pd.getMean()
					.toString() : "";
			String standardDeviation = pd.getStandardDeviation().isDefined() ? pd
					.getStandardDeviation().toString() : "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_LogNormal"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_LogNormal"));
				logNormalField1.resetText(shift);
				logNormalField2.resetText(mean);
				logNormalField3.resetText(standardDeviation);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new LogNormalParameterUpdate(this,
								minimum, maximum, shift, mean,
								standardDeviation));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.NORMAL)) {
			hms.model.data.distribution.NormalData pd = (hms.model.data.distribution.NormalData) distribution;
			String mean = pd.getMean().isDefined() ? pd.getMean()
					.toString() : "";
			String standardDeviation = pd.getStandardDeviation().isDefined() ? pd
					.getStandardDeviation().toString() : "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Normal"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Normal"));
				normalField1.resetText(mean);
				normalField2.resetText(standardDeviation);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new NormalParameterUpdate(this, minimum,
								maximum, mean, standardDeviation));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.TRIANGULAR)) {
			hms.model.data.distribution.TriangularDistributionModel pd = (hms.model.data.distribution.TriangularDistributionModel) distribution;
			String lowerLimit = pd.getLowerLimit().isDefined() ? pd.getLowerLimit()
					.toString() : "";
			String upperLimit = pd.getUpperLimit().isDefined() ? pd.getUpperLimit()
					.toString() : "";
			String mode = pd.getMode().isDefined() ? pd.getMode().toString() : "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Triangular"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Triangular"));
				// Field B holds the mode and field C the upper limit, so the fields are written A,
				// C, B here. The deferred task takes the values as lower value, upper limit, mode.
				simpleTriangularFieldA.resetText(lowerLimit);
				simpleTriangularFieldC.resetText(upperLimit);
				simpleTriangularFieldB.resetText(mode);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new TriangularPresetApplier(this,
								minimum, maximum, lowerLimit, upperLimit, mode));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.UNIFORM)) {
			hms.model.data.distribution.UniformDistributionData pd = (hms.model.data.distribution.UniformDistributionData) distribution;
			String lowerLimit = pd.getLowerLimit().isDefined() ? pd.getLowerLimit()
					.toString() : "";
			String upperLimit = pd.getUpperLimit().isDefined() ? pd.getUpperLimit()
					.toString() : "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Uniform"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Uniform"));
				simpleUniformFieldA.resetText(lowerLimit);
				simpleUniformFieldB.resetText(upperLimit);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new UniformPresetApplier(this, minimum,
								maximum, lowerLimit, upperLimit));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.WEIBULL)) {
			hms.model.data.distribution.WeibullDistributionData pd = (hms.model.data.distribution.WeibullDistributionData) distribution;
			String shift = pd.getShift().isDefined() ? pd
					.getShift().toString() : "";
			String shape = pd.getShape().isDefined() ? pd.getShape()
					.toString() : "";
			String scale = pd.getScale().isDefined() ? pd.getScale().toString() : "";
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Weibull"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Weibull"));
				simpleWeibullFieldA.resetText(shift);
				simpleWeibullFieldB.resetText(shape);
				simpleWeibullFieldC.resetText(scale);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new WeibullPresetApplier(this, minimum,
								maximum, shift, shape, scale));
			}
		} else if (distribution.getType().equals(
				hms.model.data.distribution.DistributionType.EMPIRICAL)) {
			hms.model.data.distribution.EmpiricalDistributionData pd = (hms.model.data.distribution.EmpiricalDistributionData) distribution;
			// The table name is taken as returned, with no defined check, unlike the numeric
			// values above.
			String tableName = pd.getTableName();
			if (immediate) {
				paramField1.resetText(minimum);
				paramField2.resetText(maximum);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_User"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_User"));
				// The empirical table list is refreshed before the stored name is selected, so the
				// selection is made against the current set of tables.
				refreshSimpleCombo(true);
				empiricalBox.setSelectedItem(tableName);
				empiricalBox.setOriginalValue(tableName);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new EmpiricalPresetApplier(this,
								minimum, maximum, tableName));
			}
		}
	}

	private void createMonthlyControls() {
		monthlyMinLabel = new hms.gui.dsspath.FormLabel(
				hms.Messages.getText("UncertaintyParm_Monthly_Min_L"), true);
		monthlyMinLabel.setToolTipText(hms.Messages
				.getText("UncertaintyParm_Monthly_Min_TT"));

		monthlyFirstField = new hms.gui.dsspath.ValueField("",
				hms.model.data.DataFormats.minimalBlock.getSize());

		monthlyMaxLabel = new hms.gui.dsspath.FormLabel(
				hms.Messages.getText("UncertaintyParm_Monthly_Max_L"), true);
		monthlyMaxLabel.setToolTipText(hms.Messages
				.getText("UncertaintyParm_Monthly_Max_TT"));

		monthlyMaxField = new hms.gui.dsspath.ValueField("",
				hms.model.data.DataFormats.minimalBlock.getSize());

		monthlyLabel = new hms.gui.dsspath.FormLabel(
				hms.Messages.getText("UncertaintyParm_Monthly_L"));
		monthlyLabel.setToolTipText(hms.Messages
				.getText("UncertaintyParm_Monthly_TT"));

		// These labels are sorted below with the collator, so their order follows the current
		// locale, not the order they are added here. A label's position in the combo is therefore
		// not fixed.
		java.util.Vector<String> elements = new java.util.Vector<String>();
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Beta"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Exponential"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Gamma"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Gumbel"));
		elements
				.add(hms.Messages.getText("UncertaintyParm_Monthly_LogNormal"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Normal"));
		elements.add(SPECIFIED_RANDOM_SAME_LABEL);
		elements
				.add(hms.Messages.getText("UncertaintyParm_Monthly_Triangular"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Uniform"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Weibull"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_User"));

		java.util.Collections.sort(elements,
				hms.model.data.DataUtil.getCollator());

		distributionBox = new hms.gui.dsspath.ComboBox<String>(
				hms.model.data.DataFormats.mediumBlock.getSize());
		distributionBox.setModel(new javax.swing.DefaultComboBoxModel<String>(
				elements));
		// The panel listens to this combo itself; the action command lets actionPerformed tell
		// this combo's events apart.
		distributionBox.setActionCommand("monthly_distribution");
		distributionBox.addActionListener(this);

		// The model is built from the fixed 12-by-5 data and the 5 headings; both must keep the
		// same column count.
		hms.gui.table.editor.CachedTableModel tableModel = new hms.gui.table.editor.CachedTableModel(
				monthlyTableData(), monthlyTableHeadings());

		monthlyTable = new hms.gui.table.editor.ResultsTable(tableModel);

		// These run only after monthlyTable exists because they configure it.
		// configureMonthlyTable also casts the table model back to CachedTableModel.
		configureColumnRenderers();
		configureColumnWidths();
		configureMonthlyTable();

		monthlyScrollPane = new javax.swing.JScrollPane(monthlyTable);
		monthlyScrollPane.setMinimumSize(new java.awt.Dimension(80, 80));
		monthlyScrollPane.setPreferredSize(new java.awt.Dimension(160, 120));
		monthlyScrollPane
				.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		monthlyScrollPane
				.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		monthlyScrollPane.setBorder(javax.swing.BorderFactory
				.createEmptyBorder(2, 2, 2, 2));
	}

	private void createSpecifiedControls() {
		specifiedTableLabel = new hms.gui.dsspath.FormLabel(
				hms.Messages.getText("UncertaintyParm_Specified_Table_L"), true);
		specifiedTableLabel.setToolTipText(hms.Messages
				.getText("UncertaintyParm_Specified_Table_TT"));

		// The chooser is built from findSelectedData() before the button, which is constructed
		// around it.
		modelTable = new hms.gui.choice.ParameterValueChooser(
				findSelectedData());

		specifiedTableButton = new hms.gui.button.ParameterValueChooserButton(
				modelTable);
		specifiedTableButton.setToolTipText(hms.Messages
				.getText("UncertaintyParm_Specified_Table_Button"));

		// Called last so the chooser already exists when the stored table name is selected.
		refreshSpecifiedTable(true);
	}

	protected void refreshSpecifiedTable(boolean immediate) {
		// Only table sampling selects anything. With any other sampling method, or none, the
		// chooser is left as it is.
		if (parameter.getSampling() instanceof hms.model.montecarlo.TableSamplingMethod tableSampleMethod) {
			String representedVariable = tableSampleMethod.getTableName();
			int count = modelTable.getItemCount();

			// With zero or one table there is nothing to choose, so the chooser is disabled.
			modelTable.setEnabled(count > 1);

			// The stored name is selected even when the chooser is disabled.
			modelTable.selectItem(representedVariable);
		}

	}

	private Object[][] monthlyTableData() {
		// Twelve rows, one per month, from January at row 0 to December at row 11. Five columns:
		// the month name, then four parameter values.
		Object[][] monthlyTableData = new Object[12][5];

		monthlyTableData[0][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Jan");
		monthlyTableData[1][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Feb");
		monthlyTableData[2][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Mar");
		monthlyTableData[3][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Apr");
		monthlyTableData[4][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_May");
		monthlyTableData[5][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Jun");
		monthlyTableData[6][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Jul");
		monthlyTableData[7][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Aug");
		monthlyTableData[8][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Sep");
		monthlyTableData[9][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Oct");
		monthlyTableData[10][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Nov");
		monthlyTableData[11][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Dec");

		// Parameter cells start as empty strings rather than null.
		monthlyTableData[0][1] = "";
		monthlyTableData[1][1] = "";
		monthlyTableData[2][1] = "";
		monthlyTableData[3][1] = "";
		monthlyTableData[4][1] = "";
		monthlyTableData[5][1] = "";
		monthlyTableData[6][1] = "";
		monthlyTableData[7][1] = "";
		monthlyTableData[8][1] = "";
		monthlyTableData[9][1] = "";
		monthlyTableData[10][1] = "";
		monthlyTableData[11][1] = "";

		monthlyTableData[0][2] = "";
		monthlyTableData[1][2] = "";
		monthlyTableData[2][2] = "";
		monthlyTableData[3][2] = "";
		monthlyTableData[4][2] = "";
		monthlyTableData[5][2] = "";
		monthlyTableData[6][2] = "";
		monthlyTableData[7][2] = "";
		monthlyTableData[8][2] = "";
		monthlyTableData[9][2] = "";
		monthlyTableData[10][2] = "";
		monthlyTableData[11][2] = "";

		monthlyTableData[0][3] = "";
		monthlyTableData[1][3] = "";
		monthlyTableData[2][3] = "";
		monthlyTableData[3][3] = "";
		monthlyTableData[4][3] = "";
		monthlyTableData[5][3] = "";
		monthlyTableData[6][3] = "";
		monthlyTableData[7][3] = "";
		monthlyTableData[8][3] = "";
		monthlyTableData[9][3] = "";
		monthlyTableData[10][3] = "";
		monthlyTableData[11][3] = "";

		monthlyTableData[0][4] = "";
		monthlyTableData[1][4] = "";
		monthlyTableData[2][4] = "";
		monthlyTableData[3][4] = "";
		monthlyTableData[4][4] = "";
		monthlyTableData[5][4] = "";
		monthlyTableData[6][4] = "";
		monthlyTableData[7][4] = "";
		monthlyTableData[8][4] = "";
		monthlyTableData[9][4] = "";
		monthlyTableData[10][4] = "";
		monthlyTableData[11][4] = "";

		return monthlyTableData;
	}

	private Object[] monthlyTableHeadings() {
		Object[] monthlyHeadings = new Object[5];

		monthlyHeadings[0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Heading");

		// The four parameter headings are literal text. Their count must stay at four to match
		// columns 1 to 4 of the data.
		monthlyHeadings[1] = "Param 1";
		monthlyHeadings[2] = "Param 2";
		monthlyHeadings[3] = "Param 3";
		monthlyHeadings[4] = "Param 4";

		return monthlyHeadings;
	}

	protected void configureMonthlyTable() {
		// The analysis field decides editability only in this condition. Inside each branch, the
		// local model is the table model and hides the field of the same name.
		if (model.isEditable()) {
			monthlyTable
					.setCellSelectionEnabled(true);

			hms.gui.table.editor.CachedTableModel model = (hms.gui.table.editor.CachedTableModel) monthlyTable
					.getModel();

			// The month column is never editable; in an editable analysis, only the four parameter
			// columns accept input.
			model.setColumnEditable(false, 0);
			model.setColumnEditable(true, 1);
			model.setColumnEditable(true, 2);
			model.setColumnEditable(true, 3);
			model.setColumnEditable(true, 4);
			// Rows can never be inserted, deleted or appended in either mode, so the table always
			// keeps exactly twelve months.
			monthlyTable.setInsertAllowed(false);
			monthlyTable.setDeleteAllowed(false);
			monthlyTable.setAppendAllowed(false);
		} else {
			// A read-only analysis still allows cell selection, but no column is editable.
			monthlyTable
					.setCellSelectionEnabled(true);

			hms.gui.table.editor.CachedTableModel model = (hms.gui.table.editor.CachedTableModel) monthlyTable
					.getModel();

			model.setColumnEditable(false, 0);
			model.setColumnEditable(false, 1);
			model.setColumnEditable(false, 2);
			model.setColumnEditable(false, 3);
			model.setColumnEditable(false, 4);
			monthlyTable.setInsertAllowed(false);
			monthlyTable.setDeleteAllowed(false);
			monthlyTable.setAppendAllowed(false);
		}
	}

    /**
     * Requires the monthly table to have at least five columns, because getColumn(4) fails on a
     * narrower model. All five columns get the same 40/80/500 sizing that fillSamplerList uses for
     * columns it adds.
     */
    protected void configureColumnWidths() {
        monthlyTable.applySortMode(0);

        javax.swing.table.TableColumnModel tableColumnModel = monthlyTable.getColumnModel();

        javax.swing.table.TableColumn widthInfo = tableColumnModel.getColumn(0);
        widthInfo.setMinWidth(40);
        widthInfo.setPreferredWidth(80);
        widthInfo.setMaxWidth(500);

        widthInfo = tableColumnModel.getColumn(1);
        widthInfo.setMinWidth(40);
        widthInfo.setPreferredWidth(80);
        widthInfo.setMaxWidth(500);

        widthInfo = tableColumnModel.getColumn(2);
        widthInfo.setMinWidth(40);
        widthInfo.setPreferredWidth(80);
        widthInfo.setMaxWidth(500);

        widthInfo = tableColumnModel.getColumn(3);
        widthInfo.setMinWidth(40);
        widthInfo.setPreferredWidth(80);
        widthInfo.setMaxWidth(500);

        widthInfo = tableColumnModel.getColumn(4);
        widthInfo.setMinWidth(40);
        widthInfo.setPreferredWidth(80);
        widthInfo.setMaxWidth(500);

        // Set after the per-column limits, so resizing spreads across all columns within each
        // column's minimum and maximum width.
        monthlyTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Column 0 is leading-aligned and columns 1 to 4 are trailing-aligned. Each column gets its
     * own renderer, header renderer, text field and editor, and none are shared between columns.
     * Like configureColumnWidths, this needs at least five columns.
     */
    protected void configureColumnRenderers() {
        javax.swing.table.TableColumnModel tableColumnModel = monthlyTable.getColumnModel();

        javax.swing.table.TableColumn column = tableColumnModel.getColumn(0);
        hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
        renderer.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        renderer.setEditableOnly(true);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
        // Column 0 is editable with a text field, the same as the value columns.
        hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

        column = tableColumnModel.getColumn(1);
        renderer = new hms.gui.table.editor.AlignedCellRenderer();
        renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        renderer.setEditableOnly(true);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
        textField = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

        column = tableColumnModel.getColumn(2);
        renderer = new hms.gui.table.editor.AlignedCellRenderer();
        renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        renderer.setEditableOnly(true);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
        textField = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

        column = tableColumnModel.getColumn(3);
        renderer = new hms.gui.table.editor.AlignedCellRenderer();
        renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        renderer.setEditableOnly(true);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
        textField = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

        column = tableColumnModel.getColumn(4);
        renderer = new hms.gui.table.editor.AlignedCellRenderer();
        renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        renderer.setEditableOnly(true);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
        textField = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
    }

    // Reshapes the table's columns and headings to the parameters of the selected distribution.
    final void fillSamplerList() {

        // Editing is stopped before any column is removed or given a new editor. Otherwise a live
        // editor could stay attached to a column that has left the model, or to an editor object
        // that was just replaced.
        monthlyTable.stopEditing(true);

        // A selection is required. A null item would throw NullPointerException at the first
        // equals below.
        String distUnresolvedName = (String)distributionBox.getSelectedItem();

        javax.swing.table.TableColumnModel tableColumnModel = monthlyTable.getColumnModel();

        // Branches match on localized display text, not on a key, so the combo items must come
        // from the same message lookups. If no label matches, the table is left as it was. Every
        // branch first grows the column model up to the count it needs, then trims anything beyond
        // it. Beta needs 5 columns, Gamma, Gumbel, Triangular and Weibull need 4, Exponential,
        // LogNormal, Normal and Uniform need 3, and Specified and User need 2.
        if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Beta"))) {
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Beta_HeadingLower"));
            // Column 1 gets a fresh text editor in every numeric branch. The Specified and User
            // branches put a chooser or combo editor there, and this swaps it back after switching
            // away from them.
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            // The columns are added one at a time, in index order, because each getColumn call
            // below relies on the count reached so far. For example, going from 2 columns to Beta
            // adds columns 2, 3 and 4 in turn.
            if (tableColumnModel.getColumnCount() < 3) {
                // The model index given here is the data column this view column shows. The sizes
                // and renderers copy configureColumnWidths and configureColumnRenderers so an
                // added column looks like the original ones.
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            // Beta is the widest layout at 5 columns, so this branch never has to remove any.
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Beta_HeadingUpper"));

            if (tableColumnModel.getColumnCount() < 4) {
                column = new javax.swing.table.TableColumn(3);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(3);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Beta_HeadingAlpha"));

            if (tableColumnModel.getColumnCount() < 5) {
                column = new javax.swing.table.TableColumn(4);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(4);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Beta_HeadingBeta"));

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Exponential"))) {
            // Exponential uses 3 columns: shift and mean.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Exponential_HeadingShift"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Exponential_HeadingMean"));

            // Columns are trimmed from position 3 until only 3 remain. Coming from Beta's 5
            // columns, this removes a column twice.
            while (tableColumnModel.getColumnCount() > 3) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(3));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Gamma"))) {
            // Gamma uses 4 columns: shift, alpha and beta.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gamma_HeadingShift"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gamma_HeadingAlpha"));

            if (tableColumnModel.getColumnCount() < 4) {
                column = new javax.swing.table.TableColumn(3);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(3);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gamma_HeadingBeta"));

            // Removing at index 4 repeatedly drops every column past the fourth.
            while (tableColumnModel.getColumnCount() > 4) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(4));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Gumbel"))) {
            // Gumbel uses 4 columns: shift, xi and alpha.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gumbel_HeadingShift"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gumbel_HeadingXi"));

            if (tableColumnModel.getColumnCount() < 4) {
                column = new javax.swing.table.TableColumn(3);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(3);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gumbel_HeadingAlpha"));

            while (tableColumnModel.getColumnCount() > 4) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(4));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_LogNormal"))) {
            // LogNormal uses 3 columns: mu and sigma.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_LogNormal_HeadingMu"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_LogNormal_HeadingSigma"));

            while (tableColumnModel.getColumnCount() > 3) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(3));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Normal"))) {
            // Normal uses 3 columns: mu and sigma.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Normal_HeadingMu"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Normal_HeadingSigma"));

            while (tableColumnModel.getColumnCount() > 3) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(3));
            }

        } else if (distUnresolvedName.equals(SPECIFIED_RANDOM_SAME_LABEL)) {
            // Specified values use only column 1. Its editor is a chooser tied to the selected
            // data, not a text field.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_SpecifiedRandomSame_TableName"));

            // With no descriptor selected there is nothing to build the chooser from. The method
            // returns here with the header already renamed, column 1's previous editor still in
            // place and no columns trimmed.
            hms.model.Descriptor d = findSelectedData();
            if (d == null) return;

            hms.gui.choice.ParameterValueChooser cv = new hms.gui.choice.ParameterValueChooser(d);
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(cv));


            // Trimming runs only once the chooser editor is in place, leaving column 0 and column
            // 1.
            while (tableColumnModel.getColumnCount() > 2) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(2));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Triangular"))) {
            // Triangular uses 4 columns: min, mode and max.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Triangular_HeadingMin"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Triangular_HeadingMode"));

            if (tableColumnModel.getColumnCount() < 4) {
                column = new javax.swing.table.TableColumn(3);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(3);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Triangular_HeadingMax"));

            while (tableColumnModel.getColumnCount() > 4) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(4));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Uniform"))) {
            // Uniform uses 3 columns: min and max.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Uniform_HeadingMin"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Uniform_HeadingMax"));

            while (tableColumnModel.getColumnCount() > 3) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(3));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Weibull"))) {
            // Weibull uses 4 columns: shift, shape and scale.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Weibull_HeadingShift"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Weibull_HeadingShape"));

            if (tableColumnModel.getColumnCount() < 4) {
                column = new javax.swing.table.TableColumn(3);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(3);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Weibull_HeadingScale"));

            while (tableColumnModel.getColumnCount() > 4) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(4));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_User"))) {
            // User distributions use only column 1, picked by name from the project's paired data.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_User_TableName"));

            // The name list is read when this branch runs. Distributions added to the project
            // later show up only after fillSamplerList runs again.
            hms.gui.table.editor.ComboBoxEditor<String> box = new hms.gui.table.editor.ComboBoxEditor<>(getUserDistributionNames());
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(box));

            // Only column 0 and the name column are kept.
            while (tableColumnModel.getColumnCount() > 2) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(2));
            }
        }
    }

    /**
     * Returns the names of the project's probability-distribution data, sorted with the project's
     * name comparator. When there are none, the list holds one empty string rather than being
     * empty.
     */
    final java.util.Vector<String> getUserDistributionNames() {
        java.util.List<hms.model.data.PairedData> userDists =
                hms.model.data.ProjectDataRegistry.getPairedDataManager().getDataOfType(hms.model.data.PairedDataType.PROBABILITY_DISTRIBUTION);

        java.util.Vector<String> userList = new java.util.Vector<String>(userDists.size());
        // The placeholder entry gives the combo editor a single blank choice when the project has
        // no such data.
        if (userDists.size() == 0) {
            userList.add("");
        } else {
            for (hms.model.data.PairedData pd : userDists) {
                userList.add(pd.getPatternName());
            }
            // Sorting happens after every name is added, so the order does not depend on the order
            // of the registry's list.
            java.util.Collections.sort(userList, hms.model.data.DataUtil.nameComparator());
        }
        return userList;
    }
    
    /**
     * Refreshes the monthly table from the parameter's monthly sampling, writing both the
     * displayed and the cached value of each cell. It does nothing unless the sampling type is
     * MONTHLY_PDF. The selected distribution label must match the class of the data stored for
     * every month, or the refresh stops partway with a ClassCastException.
     */
    final void updateMonthlyTable() {

        // Don't worry about the monthly table if we're not in monthly mode.
        SamplingMethodBase sampling = this.parameter.getSampling();
        // Starting from UNDEFINED lets a null sampling reach the early return below instead of
        // throwing on getType.
        SamplingMethodType samplingType = SamplingMethodType.UNDEFINED;
        if (sampling != null)
            samplingType = sampling.getType();
        // Only the MONTHLY_PDF sampling type uses the monthly table. For any other type, and for a
        // parameter with no sampling at all (treated as UNDEFINED), the table is left untouched.
        if (!samplingType.equals(SamplingMethodType.MONTHLY_PDF))
            return;

        // Editing is stopped before any cell is rewritten, so no edit in progress stays open over
        // a cell that the branches below replace.
        this.monthlyTable.stopEditing(true);
        // The cast holds as long as every sampling that reports MONTHLY_PDF is a
        // MonthlySamplingMethod. Otherwise it throws ClassCastException before anything is
        // written.
        MonthlySamplingMethod monthlySampling = (MonthlySamplingMethod) sampling;
        // Only distributionBox is read here, never distributionBox2. The selected item must be
        // non-null, because it is the receiver of every equals test below. Each test compares it
        // with a label from Messages, so the box must hold those same strings.
        String distributionChoice = (String) distributionBox.getSelectedItem();

        this.monthlyTable.stopEditing(true);
        // All writes go straight to the CachedTableModel. The cast throws ClassCastException if
        // the monthly table holds any other model type.
        CachedTableModel model = (CachedTableModel) this.monthlyTable.getModel();

        // Each branch fills row r (0 = January through 11 = December) with the parameters of that
        // month's distribution, starting at column 1. Column 0 is never written here. If the label
        // matches no branch, the table keeps its previous contents.
        if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Beta"))) {
            // Beta layout: column 1 is the minimum, 2 the maximum, 3 alpha and 4 beta. Every
            // month's distribution must be a BetaDistributionData. A mismatch throws
            // ClassCastException partway through, leaving the earlier months already rewritten.
            BetaDistributionData distributionParameters = (BetaDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            // Each getter's result must be non-null, because toString is called on it. A null
            // parameter throws NullPointerException with the rows before it already filled.
            model.setValueAt(distributionParameters.getMinimum().toString(), 0, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 0, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 0, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 0, 4);
            // The cached value of each cell gets the same string as its displayed value, so right
            // after this refresh every written cell matches its cache. Every numeric branch below
            // follows this same pairing.
            model.setCachedValue(distributionParameters.getMinimum().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 0, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 0, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getMinimum().toString(), 1, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 1, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 1, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 1, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 1, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 1, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 2, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 2, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 2, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 2, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 2, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 2, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 3, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 3, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 3, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 3, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 3, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 3, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getMinimum().toString(), 4, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 4, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 4, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 4, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 4, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 4, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getMinimum().toString(), 5, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 5, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 5, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 5, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 5, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 5, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getMinimum().toString(), 6, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 6, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 6, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 6, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 6, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 6, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getMinimum().toString(), 7, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 7, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 7, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 7, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 7, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 7, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getMinimum().toString(), 8, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 8, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 8, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 8, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 8, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 8, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getMinimum().toString(), 9, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 9, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 9, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 9, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 9, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 9, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getMinimum().toString(), 10, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 10, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 10, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 10, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 10, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 10, 4);

            // December is row 11, the last row written, so the table needs rows 0 through 11.
            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getMinimum().toString(), 11, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 11, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 11, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 11, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 11, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 11, 4);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Exponential"))) {
            // Exponential layout: column 1 is the shift and 2 the scale. Columns 3 and 4 are not
            // written, so values left there by a wider layout such as Beta stay in the model.
            ExponentialDistributionData distributionParameters = (ExponentialDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getShift().toString(), 0, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 0, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getShift().toString(), 1, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 1, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getShift().toString(), 2, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 2, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getShift().toString(), 3, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 3, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getShift().toString(), 4, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 4, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getShift().toString(), 5, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 5, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getShift().toString(), 6, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 6, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getShift().toString(), 7, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 7, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getShift().toString(), 8, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 8, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getShift().toString(), 9, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 9, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getShift().toString(), 10, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 10, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getShift().toString(), 11, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 11, 2);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Gamma"))) {
            // Gamma layout: column 1 is the shift, 2 the shape and 3 the scale. Every month must
            // be a GammaDistributionData.
            GammaDistributionData distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getShift().toString(), 0, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 0, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 0, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 0, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getShift().toString(), 1, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 1, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 1, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 1, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getShift().toString(), 2, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 2, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 2, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 2, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getShift().toString(), 3, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 3, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 3, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 3, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getShift().toString(), 4, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 4, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 4, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 4, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getShift().toString(), 5, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 5, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 5, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 5, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getShift().toString(), 6, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 6, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 6, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 6, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getShift().toString(), 7, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 7, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 7, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 7, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getShift().toString(), 8, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 8, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 8, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 8, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getShift().toString(), 9, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 9, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 9, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 9, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getShift().toString(), 10, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 10, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 10, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 10, 3);

            distributionParameters = (GammaDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getShift().toString(), 11, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 11, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 11, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 11, 3);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Gumbel"))) {
            // Gumbel layout: column 1 is the shift, 2 the location and 3 the scale. Column 2 holds
            // location here, whereas in Gamma and Weibull it holds shape.
            GumbelDistributionData distributionParameters = (GumbelDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getShift().toString(), 0, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 0, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 0, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 0, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getShift().toString(), 1, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 1, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 1, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 1, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getShift().toString(), 2, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 2, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 2, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 2, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getShift().toString(), 3, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 3, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 3, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 3, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getShift().toString(), 4, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 4, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 4, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 4, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getShift().toString(), 5, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 5, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 5, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 5, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getShift().toString(), 6, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 6, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 6, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 6, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getShift().toString(), 7, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 7, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 7, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 7, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getShift().toString(), 8, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 8, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 8, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 8, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getShift().toString(), 9, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 9, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 9, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 9, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getShift().toString(), 10, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 10, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 10, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 10, 3);

            distributionParameters = (GumbelDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getShift().toString(), 11, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 11, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 11, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 11, 3);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_LogNormal"))) {
            // Log-normal layout: column 1 is the mean and 2 the standard deviation, column for
            // column the same as the Normal branch. Every month must be LogNormalData.
            LogNormalData distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getMean().toString(), 0, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 0, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getMean().toString(), 1, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 1, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getMean().toString(), 2, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 2, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getMean().toString(), 3, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 3, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getMean().toString(), 4, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 4, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getMean().toString(), 5, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 5, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getMean().toString(), 6, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 6, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getMean().toString(), 7, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 7, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getMean().toString(), 8, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 8, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getMean().toString(), 9, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 9, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getMean().toString(), 10, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 10, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getMean().toString(), 11, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 11, 2);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Normal"))) {
            // Normal layout: column 1 is the mean and 2 the standard deviation. Every month must
            // be NormalData.
            NormalData distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getMean().toString(), 0, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 0, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getMean().toString(), 1, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 1, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getMean().toString(), 2, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 2, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getMean().toString(), 3, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 3, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getMean().toString(), 4, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 4, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getMean().toString(), 5, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 5, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getMean().toString(), 6, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 6, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getMean().toString(), 7, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 7, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getMean().toString(), 8, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 8, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getMean().toString(), 9, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 9, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getMean().toString(), 10, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 10, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getMean().toString(), 11, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 11, 2);
        } else if (distributionChoice.equals(SPECIFIED_RANDOM_SAME_LABEL)) {

            // Don't bother if there is not a dataset for the value of the parm
            // we want.
            if (!(ProjectDataRegistry.getPairedDataManager().hasData(PairedDataType.PARAMETER_VALUE))) {
                // With no PARAMETER_VALUE dataset in the project registry, the method returns
                // without writing any cell. Whatever an earlier refresh left in column 1 stays
                // there.
                return;
            }

            // Rows here come from Month.values() order, while every other branch hard-codes JAN as
            // row 0 through DEC as row 11. The two layouts agree only while Month declares its
            // constants in calendar order. The loop writes one row per constant, so the table
            // needs at least as many rows as Month has constants.
            Month [] months = Month.values();
            for (int row = 0; row < months.length; row++) {
                // Every month must hold an IndexedParm here, or the cast throws ClassCastException
                // with the earlier rows already rewritten.
                IndexedValueDistributionData parm = (IndexedValueDistributionData)(monthlySampling.getDistributionForMonth(months[row]));
                // The parameter's name, not a numeric value, goes into column 1 and its cache, and
                // the same string is used for both.
                String s = parm.getUnits();
                model.setValueAt(s, row, 1);
                model.setCachedValue(s, row, 1);
            }
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Triangular"))) {
            // Triangular layout: column 1 is the minimum, 2 the most likely value and 3 the
            // maximum.
            TriangularDistributionModel distributionParameters = (TriangularDistributionModel) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getMinimum().toString(), 0, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 0, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 0, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 0, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getMinimum().toString(), 1, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 1, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 1, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 1, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 2, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 2, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 2, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 2, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 3, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 3, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 3, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 3, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getMinimum().toString(), 4, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 4, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 4, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 4, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getMinimum().toString(), 5, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 5, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 5, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 5, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getMinimum().toString(), 6, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 6, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 6, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 6, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getMinimum().toString(), 7, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 7, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 7, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 7, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getMinimum().toString(), 8, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 8, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 8, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 8, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getMinimum().toString(), 9, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 9, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 9, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 9, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getMinimum().toString(), 10, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 10, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 10, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 10, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getMinimum().toString(), 11, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 11, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 11, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 11, 3);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Uniform"))) {
            // Uniform layout: column 1 is the minimum and 2 the maximum. Columns 3 and 4 are not
            // written.
            UniformDistributionData distributionParameters = (UniformDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getMinimum().toString(), 0, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 0, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getMinimum().toString(), 1, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 1, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 2, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 2, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 3, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 3, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getMinimum().toString(), 4, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 4, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getMinimum().toString(), 5, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 5, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getMinimum().toString(), 6, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 6, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getMinimum().toString(), 7, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 7, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getMinimum().toString(), 8, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 8, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getMinimum().toString(), 9, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 9, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getMinimum().toString(), 10, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 10, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getMinimum().toString(), 11, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 11, 2);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Weibull"))) {
            // Weibull layout: column 1 is the shift, 2 the shape and 3 the scale. Every month must
            // be WeibullDistributionData.
            WeibullDistributionData distributionParameters = (WeibullDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getShift().toString(), 0, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 0, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 0, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 0, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getShift().toString(), 1, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 1, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 1, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 1, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getShift().toString(), 2, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 2, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 2, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 2, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getShift().toString(), 3, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 3, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 3, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 3, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getShift().toString(), 4, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 4, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 4, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 4, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getShift().toString(), 5, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 5, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 5, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 5, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getShift().toString(), 6, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 6, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 6, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 6, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getShift().toString(), 7, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 7, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 7, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 7, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getShift().toString(), 8, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 8, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 8, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 8, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getShift().toString(), 9, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 9, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 9, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 9, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getShift().toString(), 10, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 10, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 10, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 10, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getShift().toString(), 11, 1);
            model.setValueAt(distributionParameters.getShape().toString(), 11, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 11, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getShape().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 11, 3);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_User"))) {
            // If this list is empty, contains is false for every month, and tableNames.get(0)
            // throws ArrayIndexOutOfBoundsException for January before any cell of this branch is
            // written. The list is fetched once and used for all twelve months, so every month is
            // checked against the same set of names.
            Vector<String> tableNames = getUserDistributionNames();

            // Every month must hold EmpiricalDistributionData, or the cast throws
            // ClassCastException with the earlier months already written.
            EmpiricalDistributionData distributionParameters = (EmpiricalDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            // A stored table name is shown only if it is still in the current list of user
            // distribution names. Otherwise the first listed name is shown in its place. The
            // cached value two lines down still gets the stored name. For example, a stored name
            // "X" with a list of ["A", "B"] leaves the cell showing "A" while its cache holds "X",
            // so the cell and its cache disagree right after the refresh.
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 0, 1);
            } else {
                // This is the substitute shown when the stored name is missing from the list. It
                // is always the first entry, whatever the stored name was.
                model.setValueAt(tableNames.get(0), 0, 1);
            }
            // The stored name is cached even when the cell shows the substitute, so the cache
            // always reflects the distribution data and not the displayed choice.
            model.setCachedValue(distributionParameters.getTableName(), 0, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 1, 1);
            } else {
                model.setValueAt(tableNames.get(0), 1, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 1, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 2, 1);
            } else {
                model.setValueAt(tableNames.get(0), 2, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 2, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 3, 1);
            } else {
                model.setValueAt(tableNames.get(0), 3, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 3, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 4, 1);
            } else {
                model.setValueAt(tableNames.get(0), 4, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 4, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 5, 1);
            } else {
                model.setValueAt(tableNames.get(0), 5, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 5, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 6, 1);
            } else {
                model.setValueAt(tableNames.get(0), 6, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 6, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 7, 1);
            } else {
                model.setValueAt(tableNames.get(0), 7, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 7, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 8, 1);
            } else {
                model.setValueAt(tableNames.get(0), 8, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 8, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 9, 1);
            } else {
                model.setValueAt(tableNames.get(0), 9, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 9, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 10, 1);
            } else {
                model.setValueAt(tableNames.get(0), 10, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 10, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 11, 1);
            } else {
                model.setValueAt(tableNames.get(0), 11, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 11, 1);
        }
    }

    /**
     * Sets up the monthly distribution components from the distribution of the
     * monthly sampling method, creating Beta distributions for every month when
     * none exist yet.
     *
     * @param immediate when true, the components are updated immediately; otherwise
     *               the update is queued on the event dispatch thread
     */
    private void loadMonthlyDistributions(boolean immediate) {
        // The sampling may be null. In that case the type stays UNDEFINED and the method returns
        // before touching any component.
        SamplingMethodBase sb = parameter.getSampling();
        SamplingMethodType type = SamplingMethodType.UNDEFINED;
        if (sb != null) {
            type = sb.getType();
        }
        // Only monthly PDF sampling has per-month distributions. Any other type, including a
        // missing sampling, leaves the panel unchanged.
        if (!type.equals(SamplingMethodType.MONTHLY_PDF)) {
            return;
        }

        // Both texts are computed once, before any branch, so the queued updates below get the
        // bounds as they were at call time rather than when the task finally runs. An unset bound
        // shows as an empty field. The two locals are final so the indexed-value lambda can
        // capture them.
        final String ff = parameter.getMinimumValue().isSet()?
                parameter.getMinimumValue().toString(): "";
        final String sf = parameter.getMaximumValue().isSet()?
                parameter.getMaximumValue().toString(): "";

        // This cast relies on the MONTHLY_PDF check above. A sampling of that type that is not a
        // MonthlySamplingMethod would throw ClassCastException here.
        MonthlySamplingMethod monthlySamplingMethod = (MonthlySamplingMethod)sb;
        // Only January's distribution decides which type the box shows. The other eleven months
        // are never examined, so a mix of types across months is shown as January's type.
        ProbabilityDistribution dd = monthlySamplingMethod.getDistributionForMonth(Month.JAN);

        // A missing January distribution is taken to mean nothing has been set up yet. All twelve
        // months get a Beta distribution, so the box shows Beta and the table has a distribution
        // for every month.
        if (dd == null) {
            monthlySamplingMethod.createDistribution(Month.JAN, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.FEB, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.MAR, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.APR, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.MAY, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.JUN, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.JUL, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.AUG, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.SEP, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.OCT, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.NOV, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.DEC, DistributionType.BETA);
            // Read January again so the type checks below work on the Beta distribution just
            // created instead of the null found above.
            dd = monthlySamplingMethod.getDistributionForMonth(Month.JAN);
        }

        // A January type that matches none of these branches leaves the box, the fields and the
        // table exactly as they were. For every listed type except indexed value, the selected
        // item and the original value are set from the same localized text, so the two always
        // agree after this call.
        if (dd.getType().equals(DistributionType.BETA)) {
            // When immediate is true the components change right away on the calling thread.
            // Otherwise a runnable is queued with SwingUtilities.invokeLater and runs on the event
            // dispatch thread after the events already pending. In both paths the box and the two
            // bound fields are set before the sampler list and the monthly table are refreshed.
            if (immediate) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Beta"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Beta"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new BetaMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.EXPONENTIAL)) {
            if (immediate) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Exponential"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Exponential"));
                monthlyFirstField.resetText(ff);

                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new ExponentialMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.GAMMA)) {
            if (immediate) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Gamma"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Gamma"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new GammaMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.GUMBEL)) {
            if (immediate) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Gumbel"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Gumbel"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new GumbelMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.LOG_NORMAL)) {
            if (immediate) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_LogNormal"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_LogNormal"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new LogNormalMonthlyUpdate(this, ff, sf));
            }

        } else if (dd.getType().equals(DistributionType.NORMAL)) {
            if (immediate) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Normal"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Normal"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new NormalMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.INDEXED_VALUE)) {
            // Indexed value is the only type that selects through selectItem with the class-level
            // label and leaves the original value alone. One lambda body serves both the immediate
            // and the queued path, so the two cannot drift apart.
            Runnable indexedValueUpdater = () -> {
                distributionBox.selectItem(SPECIFIED_RANDOM_SAME_LABEL);
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            };
            if (immediate) {
                indexedValueUpdater.run();
            } else {
                SwingUtilities.invokeLater(indexedValueUpdater);
            }
        } else if (dd.getType().equals(DistributionType.TRIANGULAR)) {
            if (immediate) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Triangular"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Triangular"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new TriangularMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.UNIFORM)) {
            if (immediate) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Uniform"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Uniform"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new UniformMonthlyUpdate(this, ff, sf));
            }

        }
        else if (dd.getType().equals(DistributionType.WEIBULL)){
            if (immediate) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Weibull"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Weibull"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new WeibullMonthlyUpdate(this, ff, sf));
            }
        }
        else if (dd.getType().equals(DistributionType.EMPIRICAL)){
            if (immediate) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_User"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_User"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new EmpiricalMonthlyUpdate(this, ff, sf));
            }
        }
    }
    /**
     * Gives the value chooser the selected data and refreshes the table.
     */
    private void refreshDependentTable(boolean immediate) {
        // The chooser is given the selected data before the table is refreshed, so the refresh
        // works from the current selection.
        modelTable.setModel(findSelectedData());
        // The flag is passed through unchanged.
        if(immediate){
            refreshSpecifiedTable(true);
        } else{
            refreshSpecifiedTable(false);
        }
    }

    /**
     * Creates the components for modifying dependent parameters.
     */
    private void createDependentControls() {

        /******************** Top ********************/

        depElementLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_DepElement_L"), true);
        // This method only builds the components and registers listeners. Nothing is placed in a
        // container or given a value from the parameter here.
        depElementLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_DepElement_TT"));
        // The element box starts with the constructor's items. What it lists afterwards depends on
        // whatever later sets its model.
        dependentElementBox = new ComboBox<>(DataFormats.DateFormat.get());
        dependentElementBox.setActionCommand("dependent_element");
        // The panel listens to the element box, the parameter box and the distribution box. Each
        // tells its events apart by the action command set just before it.
        dependentElementBox.addActionListener(this);

        depParamLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_DepParam_L"), true);
        depParamLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_DepParam_TT"));
        depVariableCombo = new ComboBox<>(DataFormats.DateFormat.get());
        depVariableCombo.setActionCommand("dependent_variable");
        depVariableCombo.addActionListener(this);

        /**** Labels ****/
        dependentFirstLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Relationship_L"), true);
        dependentFirstLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Relationship_TT"));

        /**** Relationship ****/
        relationshipCombo = new ComboBox<>(DataFormats.DateFormat.get());
        // The items are sorted with the collator, so their order follows the localized text rather
        // than the order they are added. Linear may come after Loglinear in some languages, so
        // code reading this box has to go by the item text, not its index.
        Vector v = new Vector();
        v.add(Messages.getText("UncertaintyParm_Dependent_Relationship_Linear"));
        v.add(Messages.getText("UncertaintyParm_Dependent_Relationship_Loglinear"));
        Collections.sort(v,DataUtil.getCollator());
        // The constructor's initial items are replaced by this model. No action command or
        // listener is set on this box, so changing the relationship raises no event for this
        // panel.
        relationshipCombo.setModel(new DefaultComboBoxModel<String>(v));

        /**** Slope ****/
        dependentSecondLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Slope_L"), true);
        dependentSecondLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Slope_TT"));

        // Every value field in this method starts empty and uses the same text filter, whatever
        // the distribution parameter it holds.
        dependentSecondField = new ValueField("", DataFormats.DateTextFilter.instance());

        /**** Intercept ****/
        dependentThirdLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Intercept_L"), true);
        dependentThirdLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Intercept_TT"));
        dependentScaleField = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Dependent Distribution ****/
        dependentLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_L"));
        dependentLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_TT"));

        /**** Distribution Type ****/
        Vector dependentDistributionTypes = new Vector();
        // Constant is added first but is sorted with the others below. Its final position depends
        // on the localized text, like every other entry.
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Constant"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Beta"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Exponential"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Gamma"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Gumbel"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_LogNormal"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Normal"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Triangular"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Uniform"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Weibull"));

        // The collator decides the order shown in the box. An index into this list therefore means
        // different types in different locales, and a type must be matched by its text.
        Collections.sort(dependentDistributionTypes,DataUtil.getCollator());
        distributionCombo = new ComboBox<>(DataFormats.DateFormat.get());
        // This model replaces the items passed to the constructor on the line above.
        distributionCombo.setModel(new DefaultComboBoxModel<>(dependentDistributionTypes));
        // The action command is the string this panel receives in the ActionEvent from this box.
        // Renaming it changes what the handler sees, and the same applies to the element and
        // parameter boxes.
        distributionCombo.setActionCommand("dependent_distribution");
        distributionCombo.addActionListener(this);


        /**** Constant Value ****/
        constantValueLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Constant_Value_L"), true);
        constantValueLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Constant_Value_TT"));
        // The constant value field starts empty, like the distribution parameter fields below it.
        constantValueField = new ValueField("", DataFormats.DateTextFilter.instance());

        /**** Beta ****/
        // Alpha
        betaAlphaLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Beta_Alpha_L"), true);
        betaAlphaLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Beta_Alpha_TT"));
        dependentBetaFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Beta
        betaBetaLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Beta_Beta_L"), true);
        betaBetaLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Beta_Beta_TT"));
        dependentBetaFieldB = new ValueField("", DataFormats.DateTextFilter.instance());

        // Beta Lower
        betaLowerLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Beta_Lower_L"), true);
        betaLowerLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Beta_Lower_TT"));
        dependentBetaFieldC = new ValueField("", DataFormats.DateTextFilter.instance());

        // Beta Upper
        betaUpperLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Beta_Upper_L"), true);
        betaUpperLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Beta_Upper_TT"));
        dependentBetaFieldD = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Exponential ****/
        // Exponential Shift
        dependentExponentialLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Exponential_Shift_L"), true);
        dependentExponentialLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Exponential_Shift_TT"));
        dependentExpFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Exponential Mean
        dependentExponentialLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Exponential_Mean_L"), true);
        dependentExponentialLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Exponential_Mean_TT"));
        dependentExpFieldB = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Gamma ****/
        // Gamma Shift
        dependentGammaLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Gamma_Shift_L"), true);
        dependentGammaLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Gamma_Shift_TT"));
        dependentGammaFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Gamma Alpha
        dependentGammaLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Gamma_Alpha_L"), true);
        dependentGammaLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Gamma_Alpha_TT"));
        dependentGammaFieldB = new ValueField("", DataFormats.DateTextFilter.instance());

        // Gamma Beta
        dependentGammaLabelC = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Gamma_Beta_L"), true);
        dependentGammaLabelC.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Gamma_Beta_TT"));
        dependentGammaFieldC = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Gumbel ****/
        // Gumbel Xi
        dependentGumbelLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Gumbel_Xi_L"), true);
        dependentGumbelLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Gumbel_Xi_TT"));
        dependentGumbelFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Gumbel Alpha
        dependentGumbelLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Gumbel_Alpha_L"), true);
        dependentGumbelLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Gumbel_Alpha_TT"));
        dependentGumbelFieldB = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Log Normal ****/
        // Log Normal Mu
        dependentLogNormalLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_LogNormal_Mu_L"), true);
        dependentLogNormalLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_LogNormal_Mu_TT"));
        dependentLogNormalFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Log Normal Sigma
        dependentLogNormalLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_LogNormal_Sigma_L"), true);
        dependentLogNormalLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_LogNormal_Sigma_TT"));
        dependentLogNormalFieldB = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Normal ****/
        // Normal Mu
        dependentNormalLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Normal_Mu_L"), true);
        dependentNormalLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Normal_Mu_TT"));
        dependentNormalFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Normal Sigma
        dependentNormalLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Normal_Sigma_L"), true);
        dependentNormalLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Normal_Sigma_TT"));
        dependentNormalFieldB = new ValueField("", DataFormats.DateTextFilter.instance());

        /**** Triangular ****/
        // Triangular Min
        dependentTriangularLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Triangular_Min_L"), true);
        dependentTriangularLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Triangular_Min_TT"));
        dependentTriangularFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Triangular Mode
        dependentTriangularLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Triangular_Mode_L"), true);
        dependentTriangularLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Triangular_Mode_TT"));
        dependentTriangularFieldB = new ValueField("", DataFormats.DateTextFilter.instance());

        // Triangular Max
        dependentTriangularLabelC = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Triangular_Max_L"), true);
        dependentTriangularLabelC.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Triangular_Max_TT"));
        dependentTriangularFieldC = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Uniform ****/
        // Uniform Min
        dependentUniformLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Uniform_Min_L"), true);
        dependentUniformLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Uniform_Min_TT"));
        dependentUniformFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Uniform Max
        uniformMaxLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Uniform_Max_L"), true);
        uniformMaxLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Uniform_Max_TT"));
        dependentUniformFieldB = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Weibull ****/
        // Weibull Shift
        weibullShiftLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Weibull_Shift_L"), true);
        weibullShiftLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Weibull_Shift_TT"));
        dependentWeibullFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Weibull Alpha
        weibullAlphaLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Weibull_Alpha_L"), true);
        weibullAlphaLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Weibull_Alpha_TT"));
        dependentWeibullFieldB = new ValueField("", DataFormats.DateTextFilter.instance());

        // Weibull Lambda
        weibullLambdaLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Weibull_Lambda_L"), true);
        weibullLambdaLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Weibull_Lambda_TT"));
        dependentWeibullFieldC = new ValueField("", DataFormats.DateTextFilter.instance());

    }

	/**
	 * Loads the combination sampling settings into the dependent controls, now
	 * or later on the event thread.
	 */
	private void loadCombinationSampling(boolean immediate) {
		SamplingMethodBase sampler = parameter.getSampling();
		SamplingMethodType type = SamplingMethodType.UNDEFINED;
		if (sampler != null) {
			type = sampler.getType();
		}
		// A null sampling counts as undefined, so only combination sampling loads the dependent
		// controls.
		if (!type.equals(SamplingMethodType.COMBINATION)) {
			return;
		}
		CombinationSampling combinem = (CombinationSampling) sampler;
		// Order matters: refreshTargets reads the element that selectIndependentElement just selected, and
		// updateTargetBox selects from the list refreshTargets built.
		if (immediate) {
			refreshCombinations();
			selectIndependentElement(true);
			refreshTargets();
			updateTargetBox(true);
			// The relationship combo shows loglinear only when the combination is logarithmic, and
			// linear otherwise.
			if (combinem.isLogarithmic()) {
				relationshipCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Relationship_Loglinear"));
				relationshipCombo
						.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Relationship_Loglinear"));
			} else {
				relationshipCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Relationship_Linear"));
				relationshipCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Relationship_Linear"));
			}
			// The second field shows the combination beta and the scale field shows alpha.
			dependentSecondField.resetText(combinem.getCombinationBeta().toString());
			dependentScaleField.resetText(combinem.getCombinationAlpha().toString());
			fillDistributionFields(combinem);
		} else {
			// The sampler found now is handed to the task, which runs later on the event dispatch
			// thread.
			SwingUtilities.invokeLater(new DependentRefreshTask(this, combinem));

		}
	}

	/**
	 * Shows the independent distribution of the combination in the matching
	 * fields.
	 */
	void fillDistributionFields(CombinationSampling combinem) {
		// With no independent distribution, the combo and fields keep their current contents.
		ProbabilityDistribution dist = combinem.getDistribution();
		if (dist == null) {
			return;
		}
		// Each branch shows unset values as an empty string. A type not listed here leaves the
		// combo and fields unchanged.
		if (dist.getType().equals(DistributionType.CONSTANT)) {
			ConstantDistributionData distm = (ConstantDistributionData) dist;
			String value = "";
			if (distm.getValue().isSet()) {
				value = distm.getValue().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Constant"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Constant"));
			constantValueField.resetText(value);
		} else if (dist.getType().equals(DistributionType.BETA)) {
			BetaDistributionData thisModel = (BetaDistributionData) dist;
			String lower = "";
			if (thisModel.getLowerLimit().isSet()) {
				lower = thisModel.getLowerLimit().toString();
			}
			String upper = "";
			if (thisModel.getUpperLimit().isSet()) {
				upper = thisModel.getUpperLimit().toString();
			}
			String alpha = "";
			if (thisModel.getAlpha().isSet()) {
				alpha = thisModel.getAlpha().toString();
			}
			String beta = "";
			if (thisModel.getBeta().isSet()) {
				beta = thisModel.getBeta().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Beta"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Beta"));
			// Beta fields: A holds alpha, B beta, C the lower limit and D the upper limit.
			dependentBetaFieldA.resetText(alpha);
			dependentBetaFieldB.resetText(beta);
			dependentBetaFieldC.resetText(lower);
			dependentBetaFieldD.resetText(upper);
		} else if (dist.getType().equals(DistributionType.EXPONENTIAL)) {
			ExponentialDistributionData thisModel = (ExponentialDistributionData) dist;
			String shift = "";
			if (thisModel.getShift().isSet()) {
				shift = thisModel.getShift().toString();
			}
			String mean = "";
			if (thisModel.getMean().isSet()) {
				mean = thisModel.getMean().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Exponential"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Exponential"));
			dependentExpFieldA.resetText(shift);
			dependentExpFieldB.resetText(mean);
		} else if (dist.getType().equals(DistributionType.GAMMA)) {
			GammaDistributionData thisModel = (GammaDistributionData) dist;
			String shift = "";
			if (thisModel.getShift().isSet()) {
				shift = thisModel.getShift().toString();
			}
			String shape = "";
			if (thisModel.getShape().isSet()) {
				shape = thisModel.getShape().toString();
			}
			String scale = "";
			if (thisModel.getScale().isSet()) {
				scale = thisModel.getScale().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Gamma"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Gamma"));
			dependentGammaFieldA.resetText(shift);
			dependentGammaFieldB.resetText(shape);
			dependentGammaFieldC.resetText(scale);
		} else if (dist.getType().equals(DistributionType.GUMBEL)) {
			GumbelDistributionData thisModel = (GumbelDistributionData) dist;
			String shift = "";
			if (thisModel.getShift().isSet()) {
				shift = thisModel.getShift().toString();
			}
			String loc = "";
			if (thisModel.getLocation().isSet()) {
				loc = thisModel.getLocation().toString();
			}
			String scale = "";
			if (thisModel.getScale().isSet()) {
				scale = thisModel.getScale().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Gumbel"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Gumbel"));
			// Only location and scale are shown for Gumbel.
			dependentGumbelFieldA.resetText(loc);
			dependentGumbelFieldB.resetText(scale);
		} else if (dist.getType().equals(DistributionType.LOG_NORMAL)) {
			LogNormalData thisModel = (LogNormalData) dist;
			String mean = "";
			if (thisModel.getMean().isSet()) {
				mean = thisModel.getMean().toString();
			}
			String sd = "";
			if (thisModel.getStandardDeviation().isSet()) {
				sd = thisModel.getStandardDeviation().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_LogNormal"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_LogNormal"));
			dependentLogNormalFieldA.resetText(mean);
			dependentLogNormalFieldB.resetText(sd);
		} else if (dist.getType().equals(DistributionType.NORMAL)) {
			NormalData thisModel = (NormalData) dist;
			String mean = "";
			if (thisModel.getMean().isSet()) {
				mean = thisModel.getMean().toString();
			}
			String sd = "";
			if (thisModel.getStandardDeviation().isSet()) {
				sd = thisModel.getStandardDeviation().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Normal"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Normal"));
			dependentNormalFieldA.resetText(mean);
			dependentNormalFieldB.resetText(sd);
		} else if (dist.getType().equals(DistributionType.TRIANGULAR)) {
			TriangularDistributionModel thisModel = (TriangularDistributionModel) dist;
			String lower = "";
			if (thisModel.getLowerLimit().isSet()) {
				lower = thisModel.getLowerLimit().toString();
			}
			String upper = "";
			if (thisModel.getUpperLimit().isSet()) {
				upper = thisModel.getUpperLimit().toString();
			}
			String mode = "";
			if (thisModel.getMode().isSet()) {
				mode = thisModel.getMode().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Triangular"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Triangular"));
			// Triangular fields: A holds the lower limit, B the mode and C the upper limit.
			dependentTriangularFieldA.resetText(lower);
			dependentTriangularFieldB.resetText(mode);
			dependentTriangularFieldC.resetText(upper);
		} else if (dist.getType().equals(DistributionType.UNIFORM)) {
			UniformDistributionData thisModel = (UniformDistributionData) dist;
			String lower = "";
			if (thisModel.getLowerLimit().isSet()) {
				lower = thisModel.getLowerLimit().toString();
			}
			String upper = "";
			if (thisModel.getUpperLimit().isSet()) {
				upper = thisModel.getUpperLimit().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Uniform"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Uniform"));
			dependentUniformFieldA.resetText(lower);
			dependentUniformFieldB.resetText(upper);
		} else if (dist.getType().equals(DistributionType.WEIBULL)) {
			WeibullDistributionData thisModel = (WeibullDistributionData) dist;
			String shift = "";
			if (thisModel.getShift().isSet()) {
				shift = thisModel.getShift().toString();
			}
			String shape = "";
			if (thisModel.getShape().isSet()) {
				shape = thisModel.getShape().toString();
			}
			String scale = "";
			if (thisModel.getScale().isSet()) {
				scale = thisModel.getScale().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Weibull"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Weibull"));
			dependentWeibullFieldA.resetText(shift);
			dependentWeibullFieldB.resetText(shape);
			dependentWeibullFieldC.resetText(scale);
		}
	}

	public void postMessage(String title, String message) {
		// Posting through invokeLater lets this be called from any thread; the message is shown
		// later on the event dispatch thread.
		SwingUtilities.invokeLater(new MessagePostTask(this, title, message));
	}

	/**
	 * Fills the element combo from the analysis' element names.
	 */
	private void fillElementList() {
		try {
			List<String> list = model.getElementNames();
			if (list == null || list.size() <= 0) {
				list = new Vector<String>();
			} else {
				// Wrapping also yields a fresh mutable list, so the insert at index 0 below never
				// changes the list held by the analysis.
				list = wrapTypeHeaders(list);
			}
			// The no-element placeholder always sits at index 0. A null or empty name list gives
			// only the placeholder.
			list.add(0, Messages.getText("UncertaintyParm_NoElement"));
			Vector<String> listVector = new Vector<String>(list);
			elementBox.setModel(new DefaultComboBoxModel<String>(listVector));
		} catch (NullPointerException excp) {
			Vector<String> emptyVector = new Vector<String>();
			emptyVector.add(0, Messages.getText("UncertaintyParm_NoElement"));
			elementBox.setModel(new DefaultComboBoxModel<String>(emptyVector));
		}
	}

	/**
	 * Selects the parameter's element in the element combo, now or later on the
	 * event thread.
	 */
	private void selectElement(boolean immediate) {
		String typedName = null;
		try {
			typedName = parameter.getName();
		} catch (NullPointerException excp) {
			typedName = null;
		}
		if (typedName != null && typedName.length() > 0) {
			List<String> nameList = new ArrayList<String>();
			nameList.add(typedName);
			// The name is wrapped the same way as the combo entries, so a header name matches its
			// "--name--" entry.
			nameList = wrapTypeHeaders(nameList);
			typedName = nameList.get(0);
		}
		final String actualName = typedName;
		if (immediate) {
			if (actualName != null && actualName.length() > 0) {
				String selectedName = (String) elementBox.getSelectedItem();
				// A collator-equal item counts as already selected and is not set again. The
				// original value is recorded either way.
				if (DataUtil.getCollator().compare(selectedName, actualName) != 0) {
					elementBox.setSelectedItem(actualName);
				}
				elementBox.setOriginalValue(actualName);
			} else {
				elementBox.setSelectedIndex(0);
				elementBox.setOriginalValue((String) elementBox.getSelectedItem());
			}
		} else {
			SwingUtilities.invokeLater(new ElementSelectTask(this, actualName));
		}
	}

	/**
	 * Surrounds the category header entries with dashes.
	 */
	private List<String> wrapTypeHeaders(List<String> inputList) {
		// Always returns a new list of the same size and order, so callers can insert into it
		// without changing the list they passed in.
		List<String> modList = new ArrayList<String>(inputList.size());
		for (String name : inputList) {
			if (name.equals(Messages.getText("UncertaintyParm_Type_Shortwave"))
					|| name.equals(Messages.getText("UncertaintyParm_Type_Longwave"))
					|| name.equals(Messages.getText("UncertaintyParm_Type_Precip"))
					|| name.equals(Messages.getText("UncertaintyParm_Type_ET"))
					|| name.equals(Messages.getText("UncertaintyParm_Type_Snow"))
					|| name.equals(Messages.getText("UncertaintyParm_Type_ComputeSpec"))) {
				// Category headers are shown as "--name--" so they stand apart from element names.
				// stripTypePrefix undoes this.
				modList.add("--" + name + "--");
			} else {
				modList.add(name);
			}
		}
		return modList;
	}

	/**
	 * Returns the plain category name for a dash-wrapped header entry.
	 */
	private String stripTypePrefix(String name) {
		String modName = "";
		// Null gives an empty string. Any name without a header at index 2 is returned unchanged.
		if (name == null) {
			return modName;
		}
		// Index 2 means the header text starts right after the leading "--", so "--X--" maps back
		// to "X". The trailing dashes are not checked.
		if (name.indexOf(Messages.getText("UncertaintyParm_Type_Shortwave")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_Shortwave");
		} else if (name.indexOf(Messages.getText("UncertaintyParm_Type_Longwave")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_Longwave");
		} else if (name.indexOf(Messages.getText("UncertaintyParm_Type_Precip")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_Precip");
		} else if (name.indexOf(Messages.getText("UncertaintyParm_Type_ET")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_ET");
		} else if (name.indexOf(Messages.getText("UncertaintyParm_Type_Snow")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_Snow");
		} else if (name.indexOf(Messages.getText("UncertaintyParm_Type_ComputeSpec")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_ComputeSpec");
		} else {
			modName = name;
		}
		return modName;
	}

	/**
	 * Fills the variable combo with the selected element's variables that are
	 * not used by another parameter yet.
	 */
	private void fillVariableList() {
		try {
			String elementName = stripTypePrefix((String) elementBox.getSelectedItem());
			// Stripping the dashes turns a header entry back into the name the analysis expects.
			if (DataUtil.getCollator().equals(elementName, Messages.getText("UncertaintyParm_NoElement"))) {
				Vector<String> emptyVector = new Vector<String>();
				emptyVector.add(0, Messages.getText("UncertaintyParm_NoVariable"));
				variableBox.setModel(new DefaultComboBoxModel<String>(emptyVector));
			} else {
				List<? extends Parameter<?>> varList = model.getVariables(elementName);
				if (varList == null || varList.size() < 1) {
					Vector<String> emptyVector = new Vector<String>();
					emptyVector.add(0, Messages.getText("UncertaintyParm_NoVariable"));
					variableBox.setModel(new DefaultComboBoxModel<String>(emptyVector));
				} else {
					Parameter<?> candidate = null;
					Vector<String> modList = new Vector<String>();
					List<MonteCarloParameter> existList = model.getParameterList();
					Iterator<? extends Parameter<?>> it = varList.iterator();
					while (it.hasNext()) {
						candidate = it.next();
						// This parameter is also in existList, so its own variable would count as
						// used; this check keeps the current choice listed.
						if (parameter.getDataContainer() != null && parameter.getDataContainer().describe(true)
								.equals(candidate.describe(true))) {
							modList.add(candidate.describe(true));
						} else if (!this.isVariableUsed(existList, elementName, candidate)) {
							modList.add(candidate.describe(true));
						}
					}
					Collections.sort(modList, DataUtil.getCollator());
					// The placeholder is inserted after sorting so it always stays at index 0.
					modList.add(0, Messages.getText("UncertaintyParm_NoVariable"));
					variableBox.setModel(new DefaultComboBoxModel<String>(modList));
				}
			}
		} catch (NullPointerException excp) {
			Vector<String> emptyVector = new Vector<String>();
			emptyVector.add(0, Messages.getText("UncertaintyParm_NoVariable"));
			variableBox.setModel(new DefaultComboBoxModel<String>(emptyVector));
		}
	}

	/**
	 * Tells whether another parameter already uses the candidate variable of
	 * the element.
	 */
	private boolean isVariableUsed(List<MonteCarloParameter> existList, String elementName, Parameter<?> candidate) {
		boolean found = false;
		// if we have nothing, then we are not used!
		if (existList == null || existList.size() < 1) {
			return found;
		}
		String checkName = null;
		MonteCarloParameter parm = null;
		if (candidate == null) {
			return found;
		}
		checkName = candidate.describe(true);
		Iterator<MonteCarloParameter> it = existList.iterator();
		while (it.hasNext()) {
			parm = it.next();
			// Matches on element name by collator and on the variable description by exact
			// equality. Only the first match is needed.
			if (DataUtil.getCollator().equals(parm.getName(), elementName) && parm.getDataContainer() != null
					&& parm.getDataContainer().describe(true).equals(checkName)) {
				found = true;
				break;
			}
		}
		return found;

	}

	/**
	 * Selects the parameter's variable in the variable combo, now or later on
	 * the event thread.
	 */
	private void selectVariable(boolean immediate) {
		String typedName = null;
		try {
			typedName = parameter.getDataContainer().describe(true);
		} catch (NullPointerException excp) {
			typedName = null;
		}
		final String actualName = typedName;
		if (immediate) {
			if (actualName != null && actualName.length() > 0) {
				String selectedName = (String) variableBox.getSelectedItem();
				if (DataUtil.getCollator().compare(selectedName, actualName) != 0) {
					variableBox.setSelectedItem(actualName);
				}
				variableBox.setOriginalValue(actualName);
			} else {
				variableBox.setSelectedIndex(0);
				variableBox.setOriginalValue((String) variableBox.getSelectedItem());
			}
		} else {
			SwingUtilities.invokeLater(new VariableSelectTask(this, actualName));
		}
	}

	/**
	 * Fills the dependent element combo with the names of the analysis'
	 * parameters.
	 */
	final void refreshCombinations() {
		SamplingMethodBase sampler = parameter.getSampling();
		SamplingMethodType type = SamplingMethodType.UNDEFINED;
		if (sampler != null) {
			type = sampler.getType();
		}
		// Does nothing unless the parameter uses combination sampling.
		if (!type.equals(SamplingMethodType.COMBINATION)) {
			return;
		}
		try {
			Vector<String> nameVector = new Vector<String>();
			List<MonteCarloParameter> parameterList = model.getParameterList();
			MonteCarloParameter thisParm = null;
			// With one parameter or fewer, no names are listed and only the none entry is shown.
			if (parameterList.size() > 1) {
				Iterator<MonteCarloParameter> it = parameterList.iterator();
				while (it.hasNext()) {
					thisParm = it.next();
					// Several parameters can share an element name; each name is listed once.
					// Vector.contains uses exact equality, while sorting uses the collator.
					if (nameVector.contains(thisParm.getName())) {
						continue;
					}
					nameVector.add(thisParm.getName());
				}
				Collections.sort(nameVector, DataUtil.getCollator());
			}
			// Inserted after sorting so the none entry always stays first.
			nameVector.add(0, ComboBox.NONE_LABEL);
			dependentElementBox.setModel(new DefaultComboBoxModel<String>(nameVector));
		} catch (NullPointerException excp) {
			Vector<String> nameVector = new Vector<String>();
			nameVector.add(0, ComboBox.NONE_LABEL);
			dependentElementBox.setModel(new DefaultComboBoxModel<String>(nameVector));
		}
	}

	/**
	 * Selects the independent target element of the combination, now or later
	 * on the event thread.
	 */
	final void selectIndependentElement(boolean immediate) {
		String indyName = null;
		try {
			indyName = ((CombinationSampling) parameter.getSampling()).getIndependentTargetName();
		} catch (NullPointerException excp) {
			return;
		} catch (ClassCastException cc) {
			return;
		}
		final String checkName = indyName;
		if (immediate) {
			if (checkName != null && checkName.length() > 0) {
				String selectedName = (String) dependentElementBox.getSelectedItem();
				if (DataUtil.getCollator().compare(selectedName, checkName) != 0) {
					dependentElementBox.setSelectedItem(checkName);
				}
				dependentElementBox.setOriginalValue(checkName);
			} else {
				// With no target name, the first entry, the none entry, is selected.
				dependentElementBox.setSelectedIndex(0);
				dependentElementBox.setOriginalValue((String) dependentElementBox.getSelectedItem());
			}
		} else {
			SwingUtilities.invokeLater(new CombinationSelectTask(this, checkName));
		}
	}

	/**
	 * Fills the dependent variable combo with the variables of the selected
	 * dependent element, leaving out this parameter's own.
	 */
	final void refreshTargets() {
		SamplingMethodBase sampler = parameter.getSampling();
		SamplingMethodType type = SamplingMethodType.UNDEFINED;
		if (sampler != null) {
			type = sampler.getType();
		}
		// Does nothing unless the parameter uses combination sampling.
		if (!type.equals(SamplingMethodType.COMBINATION)) {
			return;
		}
		try {
			String elementName = (String) dependentElementBox.getSelectedItem();
			// With no dependent element chosen, only the none entry is offered.
			if (DataUtil.getCollator().equals(elementName, ComboBox.NONE_LABEL)) {
				Vector<String> nameVector = new Vector<String>();
				nameVector.add(0, ComboBox.NONE_LABEL);
				depVariableCombo.setModel(new DefaultComboBoxModel<String>(nameVector));
			} else {
				List<MonteCarloParameter> modelList = model.getParameterList();
				if (modelList == null || modelList.size() < 1) {
					Vector<String> nameVector = new Vector<String>();
					nameVector.add(0, ComboBox.NONE_LABEL);
					depVariableCombo.setModel(new DefaultComboBoxModel<String>(nameVector));
				} else {
					MonteCarloParameter aModel = null;
					Vector<String> variableList = new Vector<String>();
					Iterator<MonteCarloParameter> modit = modelList.iterator();
					while (modit.hasNext()) {
						aModel = modit.next();
						// Skips this parameter itself, matched by element name and variable, so it
						// cannot be chosen as its own target.
						if (DataUtil.getCollator().equals(aModel.getName(), parameter.getName()) && DataUtil
								.getCollator().equals(aModel.getDataContainer().describe(true), parameter
										.getDataContainer().describe(true))) {
							continue;
						}
						if (DataUtil.getCollator().equals(elementName, aModel.getName())) {
							variableList.add(aModel.getDataContainer().describe(true));
						}
					}
					Collections.sort(variableList, DataUtil.getCollator());
					// Inserted after sorting so the none entry always stays first.
					variableList.add(0, ComboBox.NONE_LABEL);
					depVariableCombo.setModel(new DefaultComboBoxModel<String>(variableList));
				}
			}
		} catch (NullPointerException excp) {
			Vector<String> nameVector = new Vector<String>();
			nameVector.add(0, ComboBox.NONE_LABEL);
			depVariableCombo.setModel(new DefaultComboBoxModel<String>(nameVector));
		}
	}

	/**
	 * Selects the independent variable of the combination, now or later on the
	 * event thread.
	 */
	final void updateTargetBox(boolean immediate) {

		// Defaults to the none entry, so a non-combination sampling or a missing independent
		// method selects none.
		String checkName = ComboBox.NONE_LABEL;
		if (parameter.getSampling() instanceof CombinationSampling) {
			CombinationSampling combo = (CombinationSampling) parameter.getSampling();
			Parameter<?> indy = combo.getIndependentMethod();
			if (indy != null) {
				checkName = indy.describe(true);
			}
		}
		if (immediate) {
			if (checkName != null && checkName.length() > 0) {
				String selectedName = (String) depVariableCombo.getSelectedItem();
				if (DataUtil.getCollator().compare(selectedName, checkName) != 0) {
					depVariableCombo.setSelectedItem(checkName);
				}
				depVariableCombo.setOriginalValue(checkName);
			} else {
				depVariableCombo.setSelectedIndex(0);
				depVariableCombo.setOriginalValue((String) depVariableCombo.getSelectedItem());
			}
		} else {
			SwingUtilities.invokeLater(new TargetSelectTask(this, checkName));
		}
	}


    /**
     * When monthly sampling is selected, installs a value chooser for the
     * PDF column of the monthly table and resets entries that are not
     * among its values to the first one.
     */
    final void initMonthlyColumn() {
        String item = samplerBox.getSelectedName();
        if (item == null || !item.equals(hms.Messages.getText("UncertaintyParm_Sampler_Monthly")))
            return; // not using a monthly form of PDFs
        // Any edit in progress is stopped before the column's editor and values are replaced.
        monthlyTable.stopEditing(true);
        // The selected data is looked up when this runs on the event dispatch thread, not when the
        // call is made. If none is found, nothing changes.
        SwingUtilities.invokeLater(() -> {
            CachedTableModel table = (CachedTableModel) monthlyTable.getModel();
            TableColumn column = monthlyTable.getColumnModel().getColumn(1);
            Descriptor descriptor = findSelectedData();
            if (descriptor == null) {
                return;
            }
            ParameterValueChooser menu = new ParameterValueChooser(descriptor);
            column.setCellEditor(new ComponentCellEditor(menu));
            List<String> listing = menu.getItems();
            // The chooser must offer at least one value, since the first one is the replacement
            // for invalid entries.
            String clean = listing.get(0);
            // The table holds one row per month (rows 0 to 11), and column 1 holds the PDF name.
            for (int m = 0; m < 12; ++m) {
                // A null cell becomes "null" here, so it is reset unless the chooser lists that
                // text.
                if (!listing.contains(String.valueOf(table.getValueAt(m, 1)))) {
                    table.setValueAt(clean, m, 1);
                }
            }

        });
    }


    /**
     * Refresh content of PDF column in monthly PDF table.
     *
     * @param enable whether to refresh immediately; otherwise the refresh
     *               is deferred to the event dispatch thread
     */

    final void refreshMonthlyColumn(boolean immediate) {
        // The sampler box must have a selection, because a null item fails on this cast and
        // compare.
        if (!((String) samplerBox.getSelectedItem()).equals(hms.Messages.getText("UncertaintyParm_Sampler_Monthly")))
            return; // not using a monthly form of PDFs
        if (!hms.Messages.getText("UncertaintyParm_Monthly_User").equals(distributionBox.getSelectedItem()))
            return; // column 1 holds distribution names only for user distributions
        monthlyTable.stopEditing(true);
        if (immediate) {
            // The list must not be empty, since v.get(0) is the fallback for every month.
            Vector v = getUserDistributionNames();
            TableColumn tc = monthlyTable.getColumnModel().getColumn(1);
            ComboBoxEditor cbe = new ComboBoxEditor<>(v);
            tc.setCellEditor(new ComponentCellEditor(cbe));
            CachedTableModel ctm = (CachedTableModel) monthlyTable.getModel();
            // Each of the twelve month rows is checked the same way. A PDF name not offered by the
            // new editor is replaced with the first available one.
            if (!v.contains((String) ctm.getValueAt(0, 1))) {
                ctm.setValueAt(v.get(0), 0, 1);
            }
            if (!v.contains((String) ctm.getValueAt(1, 1))) {
                ctm.setValueAt(v.get(0), 1, 1);
            }
            if (!v.contains((String) ctm.getValueAt(2, 1))) {
                ctm.setValueAt(v.get(0), 2, 1);
            }
            if (!v.contains((String) ctm.getValueAt(3, 1))) {
                ctm.setValueAt(v.get(0), 3, 1);
            }
            if (!v.contains((String) ctm.getValueAt(4, 1))) {
                ctm.setValueAt(v.get(0), 4, 1);
            }
            if (!v.contains((String) ctm.getValueAt(5, 1))) {
                ctm.setValueAt(v.get(0), 5, 1);
            }
            if (!v.contains((String) ctm.getValueAt(6, 1))) {
                ctm.setValueAt(v.get(0), 6, 1);
            }
            if (!v.contains((String) ctm.getValueAt(7, 1))) {
                ctm.setValueAt(v.get(0), 7, 1);
            }
            if (!v.contains((String) ctm.getValueAt(8, 1))) {
                ctm.setValueAt(v.get(0), 8, 1);
            }
            if (!v.contains((String) ctm.getValueAt(9, 1))) {
                ctm.setValueAt(v.get(0), 9, 1);
            }
            if (!v.contains((String) ctm.getValueAt(10, 1))) {
                ctm.setValueAt(v.get(0), 10, 1);
            }
            if (!v.contains((String) ctm.getValueAt(11, 1))) {
                ctm.setValueAt(v.get(0), 11, 1);
            }
        } else {
            // The refresh is deferred to the event dispatch thread.
            SwingUtilities.invokeLater(new MonthlyRefreshTask(this));
        }
    }

    /**
     * Set sampler type combo box selection based on type recorded in
     * the corresponding monte carlo parameter object.
     */
    @SuppressWarnings("unchecked")
    private void selectSamplerForType(boolean immediate) {
        // The sampler choices come from the parameter's dependency names, so the parameter must be
        // set before this runs.
        Collection dependencies = parameter.getDependencyNames();
        samplerBox.setModel(new DefaultComboBoxModel<>(new Vector(dependencies)));
        SamplingMethodBase sampling = parameter.getSampling();
        // A parameter without sampling is treated as UNDEFINED, which selects simple sampling
        // below.
        SamplingMethodType type = SamplingMethodType.UNDEFINED;
        if (sampling != null) {
            type = sampling.getType();
        }
        final SamplingMethodType ftype = type;
        if (immediate) {
            if (ftype.equals(SamplingMethodType.PDF)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
            } else if (ftype.equals(SamplingMethodType.MONTHLY_PDF)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Monthly"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Monthly"));
            } else if (ftype.equals(SamplingMethodType.COMBINATION)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Dependent"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Dependent"));
            } else if (ftype.equals(SamplingMethodType.SPECIFIED_SEQUENCE)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"));
            } else if (ftype.equals(SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
            } else if (ftype.equals(SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"));
            } else {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
            }
        } else {
            // The selection is deferred to the event dispatch thread, using the type read now.
            SwingUtilities.invokeLater(new SamplerSelectTask(this, ftype));
        }
    }


	/**
	 * The argument picks when the layout is rebuilt. False
	 * queues an UncertaintyLayoutRefresher on the event queue and returns. True rebuilds the rows
	 * below the first nine components straight away. Rows are added as triples: a label, an input,
	 * and a third slot. So a Simple Beta layout holds 9 kept components, plus 3 for the
	 * description row, 3 for the distribution row and 6 rows of 3, for 33 in all.
	 */
	protected void rebuildValueRows(boolean immediate) {
		if (immediate == false) {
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
				this.panel.add(this.samplerLabel);
				this.panel.add(this.samplerBox);
				// The filler keeps the three-slot pattern, so the next label starts a new row.
				// Dropping one shifts every later row by one slot.
				this.panel.add(createHiddenButton());
				component = null;
				try {
					component = (String)this.samplerBox.getSelectedItem();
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
					// This selection is read without a null fallback, unlike samplerBox, so
					// distributionBox2 must have a selected item here. A distribution that matches
					// no branch gets only the distribution row.
					component = (String)this.distributionBox2.getSelectedItem();
					if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Beta")) == 0) {
						// Every Simple distribution starts with the same two rows,
						// minimumLabel/paramField1 and maximumLabel/paramField2, before its own
						// rows.
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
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
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.exponentialShiftLabel);
						this.panel.add(this.expField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.exponentialMeanLabel);
						this.panel.add(this.expField2);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Gamma")) == 0) {
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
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
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.gumbelXiLabel);
						this.panel.add(this.gumbelField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.gumbelAlphaLabel);
						this.panel.add(this.gumbelAlphaField);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_GEV")) == 0) {
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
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
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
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
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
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
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.normalMuLabel);
						this.panel.add(this.normalField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.normalSigmaLabel);
						this.panel.add(this.normalField2);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Triangular")) == 0) {
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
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
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
						this.panel.add(this.paramField2);
						this.panel.add(createHiddenButton());
						this.panel.add(this.simpleUniformLabelA);
						this.panel.add(this.simpleUniformFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.simpleUniformLabelB);
						this.panel.add(this.simpleUniformFieldB);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Simple_Weibull")) == 0) {
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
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
						this.panel.add(this.minimumLabel);
						this.panel.add(this.paramField1);
						this.panel.add(createHiddenButton());
						this.panel.add(this.maximumLabel);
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
						this.panel.add(this.uniformMaxLabel);
						this.panel.add(this.dependentUniformFieldB);
						this.panel.add(createHiddenButton());
					} else if (component.compareTo(Messages.getText("UncertaintyParm_Dependent_Weibull")) == 0) {
						this.panel.add(this.weibullShiftLabel);
						this.panel.add(this.dependentWeibullFieldA);
						this.panel.add(createHiddenButton());
						this.panel.add(this.weibullAlphaLabel);
						this.panel.add(this.dependentWeibullFieldB);
						this.panel.add(createHiddenButton());
						this.panel.add(this.weibullLambdaLabel);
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
	 * As with rebuildValueRows, the argument only picks timing. False queues an UncertaintyEnabler
	 * and returns, while true applies the state now. Which state is applied always comes from
	 * model.isEditable(), never from the argument.
	 */
	protected void applyEditableState(boolean immediate) {
		if (immediate == false) {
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
			this.samplerBox.setEnabled(true);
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
			this.samplerBox.setEnabled(false);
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

	/**
	 * Applies the panel's contents to <code>parameter</code>.
	 *
	 * @return always true
	 */
	@Override
	public boolean apply()
	{
        // Every branch in this method compares combo text with Messages.getText results, so the
        // items in these boxes must be built from the same message keys. A label that matches no
        // key falls past every branch without an error. Each box must also have a selection,
        // because equals is called on the selected item and a null selection would throw
        // NullPointerException.
        String targetName = (String) elementBox.getSelectedItem();
		// With no element chosen, only the target name is cleared. The variable and the sampling
		// method keep their previous values, and the method ends here.
		if(targetName.equals(Messages.getText("UncertaintyParm_NoElement")))
		{
			parameter.setTargetName("");
			return true;
		}
		else
		{
			// The stripTypePrefix result is the name that getVariables and setTargetName receive
			// further down.
			targetName = stripTypePrefix(targetName);
		}
		
		String varIdStr = (String) variableBox.getSelectedItem();
		// This return comes before setTargetName, so on this path the parameter keeps the target
		// name it had before the call. Only the variable is cleared.
		if(varIdStr.equals(Messages.getText("UncertaintyParm_NoVariable"))) {
			parameter.setVariable(null);
			return true;
		}
		
		// The target name is stored only once both an element and a variable have been chosen.
		parameter.setTargetName(targetName);
		// Variables are matched by their describe(true) text, which must be the same form the
		// variable box shows. The first match wins. If nothing matches, setVariable is not called
		// and the previous variable stays in place.
		for(Parameter p : model.getVariables(targetName)) {
			if(p.describe(true).equals(varIdStr)) {
				parameter.setVariable(p);
				break;
			}
		}

        // If the sampling label matches none of the branches below, the sampling method is left as
        // it was, and only the target and variable above have changed.
        String samplingMethodStr = (String) samplerBox.getSelectedItem();
        if (samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_Simple"))) {
        	// The cast on the next line relies on getSampling returning the kind of sampling just
        	// set, so the type has to be set before the sampling is fetched.
        	parameter.setSamplingMethod(SamplingMethodType.PDF);
        	PdfSamplingMethod pdf = (PdfSamplingMethod) parameter.getSampling();
    		String s4 = (String) distributionBox2.getSelectedItem();
    		// Each branch creates the distribution first, then reads it back through copyListeners
    		// and casts it to the matching data class. Reversing those two steps, or pairing a
    		// branch with the wrong DistributionType, would make the cast throw
    		// ClassCastException.
    		if(s4.equals(Messages.getText("UncertaintyParm_Simple_Beta"))) {
    			pdf.createDistribution(DistributionType.BETA);
    			// A bound is written only when its field is non-empty. Clearing a field therefore
    			// keeps the earlier bound instead of removing it. Every simple branch repeats this
    			// pair.
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			BetaDistributionData parmIn = (BetaDistributionData) pdf.getDistribution();
    			parmIn.setAlpha(betaAlphaField.getText());
    			parmIn.setBeta(betaBetaField.getText());
    			parmIn.setLowerLimit(betaField3.getText());
    			parmIn.setUpperLimit(betaField4.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Exponential"))) {
    			pdf.createDistribution(DistributionType.EXPONENTIAL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			ExponentialDistributionData parmIn = (ExponentialDistributionData) pdf.getDistribution();
    			// The exponential distribution takes only a shift and a mean from fields 1 and 2.
    			parmIn.setShift(expField1.getText());
    			parmIn.setMean(expField2.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Gamma"))) {
    			pdf.createDistribution(DistributionType.GAMMA);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			GammaDistributionData parmIn = (GammaDistributionData) pdf.getDistribution();
    			// The gamma distribution reads shift, shape and scale from fields 1, alpha and
    			// beta in that order.
    			parmIn.setShift(gammaField1.getText());
    			parmIn.setShape(gammaAlphaField.getText());
    			parmIn.setScale(gammaBetaField.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Gumbel"))) {
    			pdf.createDistribution(DistributionType.GUMBEL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			GumbelDistributionData parmIn = (GumbelDistributionData) pdf.getDistribution();
    			// The simple Gumbel distribution sets no shift, only location and scale.
    			parmIn.setLocation(gumbelField1.getText());
    			parmIn.setScale(gumbelAlphaField.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_GEV"))) {
    			pdf.createDistribution(DistributionType.GEV);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			GevDistribution parmIn = (GevDistribution) pdf.getDistribution();
    			// The GEV distribution reads location, scale and shape.
    			parmIn.setLocation(gevField1.getText());
    			parmIn.setScale(gevAlphaField.getText());
    			parmIn.setShape(gevField3.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Kappa"))) {
    			pdf.createDistribution(DistributionType.KAPPA);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			KappaData parmIn = (KappaData) pdf.getDistribution();
    			// The Kappa distribution reads location, scale and two shapes from four fields.
    			parmIn.setLocation(kappaField1.getText());
    			parmIn.setScale(kappaAlphaField.getText());
    			parmIn.setShape1(kappaField3.getText());
    			parmIn.setShape2(kappaField4.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_LogNormal"))) {
    			pdf.createDistribution(DistributionType.LOG_NORMAL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
                }
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			LogNormalData parmIn = (LogNormalData) pdf.getDistribution();
    			// The simple log-normal distribution reads its shift from a field, unlike the
    			// normal branch below, which fixes it at zero.
    			parmIn.setShift(logNormalField1.getText());
    			parmIn.setMean(logNormalField2.getText());
    			parmIn.setStandardDeviation(logNormalField3.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Normal"))) {
    			pdf.createDistribution(DistributionType.NORMAL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			NormalData parmIn = (NormalData) pdf.getDistribution();
    			// The normal shift is fixed at zero here and is not read from any field. Only the
    			// mean and standard deviation come from the panel.
    			parmIn.setShift(new HecDouble(0.0, 1));
    			parmIn.setMean(normalField1.getText());
    			parmIn.setStandardDeviation(normalField2.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Triangular"))) {
    			pdf.createDistribution(DistributionType.TRIANGULAR);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			TriangularDistributionModel parmIn = (TriangularDistributionModel) pdf.getDistribution();
    			// The triangular shift is fixed at zero. Fields A, B and C supply the lower limit,
    			// mode and upper limit in that order.
    			parmIn.setShift(new HecDouble(0.0, 1));
    			parmIn.setLowerLimit(simpleTriangularFieldA.getText());
    			parmIn.setMode(simpleTriangularFieldB.getText());
    			parmIn.setUpperLimit(simpleTriangularFieldC.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Uniform"))) {
    			pdf.createDistribution(DistributionType.UNIFORM);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			UniformDistributionData parmIn = (UniformDistributionData) pdf.getDistribution();
    			// The uniform shift is fixed at zero. Only the two limits come from the panel.
    			parmIn.setShift(new HecDouble(0.0, 1));
    			parmIn.setLowerLimit(simpleUniformFieldA.getText());
    			parmIn.setUpperLimit(simpleUniformFieldB.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Weibull"))) {
    			pdf.createDistribution(DistributionType.WEIBULL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			WeibullDistributionData parmIn = (WeibullDistributionData) pdf.getDistribution();
    			// The simple Weibull distribution reads shift, shape and scale from fields A, B
    			// and C.
    			parmIn.setShift(simpleWeibullFieldA.getText());
    			parmIn.setShape(simpleWeibullFieldB.getText());
    			parmIn.setScale(simpleWeibullFieldC.getText());
    		}	
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_User"))) {
    			pdf.createDistribution(DistributionType.EMPIRICAL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			EmpiricalDistributionData parmIn = (EmpiricalDistributionData) pdf.getDistribution();
    			// A disabled empirical box stores an empty table name rather than whatever item it
    			// still displays.
    			String txt = "";
    			if(empiricalBox.isEnabled()) {
    				txt = (String) empiricalBox.getSelectedItem();
    			}
    			parmIn.setTableName(txt);
    		}
        }
        else if(samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_Dependent"))) {
        	// The cast on the next line relies on getSampling returning a CombinationSampling once
        	// this type is set.
        	parameter.setSamplingMethod(SamplingMethodType.COMBINATION);
        	CombinationSampling comb = (CombinationSampling) parameter.getSampling();

        	String txt1 = (String) dependentElementBox.getSelectedItem();
        	// With no independent element, the name is cleared and the method returns. The
        	// relationship, the coefficients and the distribution keep their earlier values.
        	if(txt1.equals(ComboBox.NONE_LABEL)) {
        		comb.setIndependentTargetName("");
        		return true;
        	}
        	else {
        		// The element name is stored as shown in the box. Unlike the main target name
        		// above, it is not passed through stripTypePrefix.
        		comb.setIndependentTargetName(txt1);
        	}
        	
        	String depVarStr = (String) depVariableCombo.getSelectedItem();
        	// With no dependent variable, the independent method is set to null and the method
        	// returns. The independent element name has already been stored above.
        	if(depVarStr.equals(ComboBox.NONE_LABEL)) {
        		comb.setIndependentMethod(null);
        		return true;
        	}
        	else {
        		// This uses the same describe(true) matching as the main variable. If nothing
        		// matches, the previous independent method is kept.
        		for(Parameter p : model.getVariables(txt1)) {
        			if(p.describe(true).equals(depVarStr)) {
        				comb.setIndependentMethod(p);
        				break;
        			}
        		}
        	}
        	
        	txt1 = (String) relationshipCombo.getSelectedItem();
        	// Any relationship label other than the log-linear one, including an unknown one,
        	// stores false.
        	if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Relationship_Loglinear"))) {
        		comb.setLogarithmic(true);
        	}
        	else {
        		comb.setLogarithmic(false);
        	}
        	// The scale field is stored as the combination alpha, and the secondary field is
        	// stored as the combination beta.
        	comb.setCombinationAlpha(dependentScaleField.getText());
        	comb.setCombinationBeta(dependentSecondField.getText());  //2nd field
        	
        	// Every branch returns true after filling its data. Weibull falls through to the final
        	// return, which gives the same result. A label that matches no branch leaves the
        	// combination's distribution unchanged.
        	txt1 = (String) distributionCombo.getSelectedItem();
        	if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Constant"))) {
        		comb.setDistribution(DistributionType.CONSTANT);
        		// As in the simple tab, the copyListeners cast only holds because setDistribution
        		// was just called with the same type.
        		ConstantDistributionData data = (ConstantDistributionData) comb.getDistribution();
        		data.setValue(constantValueField.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Beta"))) {
        		comb.setDistribution(DistributionType.BETA);
        		BetaDistributionData data = (BetaDistributionData) comb.getDistribution();
        		data.setAlpha(dependentBetaFieldA.getText());
        		data.setBeta(dependentBetaFieldB.getText());
        		data.setLowerLimit(dependentBetaFieldC.getText());
        		data.setUpperLimit(dependentBetaFieldD.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Exponential"))) {
        		comb.setDistribution(DistributionType.EXPONENTIAL);
        		ExponentialDistributionData data = (ExponentialDistributionData) comb.getDistribution();
        		// In dependent mode the exponential distribution reads shift and mean from fields
        		// A and B.
        		data.setShift(dependentExpFieldA.getText());
        		data.setMean(dependentExpFieldB.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Gamma"))) {
        		comb.setDistribution(DistributionType.GAMMA);
        		GammaDistributionData data = (GammaDistributionData) comb.getDistribution();
        		// In dependent mode the gamma distribution reads shift, shape and scale from
        		// fields A, B and C.
        		data.setShift(dependentGammaFieldA.getText());
        		data.setShape(dependentGammaFieldB.getText());
        		data.setScale(dependentGammaFieldC.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Gumbel"))) {
        		comb.setDistribution(DistributionType.GUMBEL);
        		GumbelDistributionData data = (GumbelDistributionData) comb.getDistribution();
        		// The dependent Gumbel distribution sets no shift, only location and scale.
        		data.setLocation(dependentGumbelFieldA.getText());
        		data.setScale(dependentGumbelFieldB.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_LogNormal"))) {
        		comb.setDistribution(DistributionType.LOG_NORMAL);
        		LogNormalData data = (LogNormalData) comb.getDistribution();
        		// In dependent mode the log-normal shift is fixed at zero. Fields A and B are the
        		// mean and standard deviation.
        		data.setShift(new HecDouble(0.0, 1));
        		data.setMean(dependentLogNormalFieldA.getText());
        		data.setStandardDeviation(dependentLogNormalFieldB.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Normal"))) {
        		comb.setDistribution(DistributionType.NORMAL);
        		NormalData data = (NormalData) comb.getDistribution();
        		// The normal shift is fixed at zero, as in the simple tab.
        		data.setShift(new HecDouble(0.0, 1));
        		data.setMean(dependentNormalFieldA.getText());
        		data.setStandardDeviation(dependentNormalFieldB.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Triangular"))) {
        		comb.setDistribution(DistributionType.TRIANGULAR);
        		TriangularDistributionModel data = (TriangularDistributionModel) comb.getDistribution();
        		// The triangular shift is fixed at zero. Fields A, B and C are the lower limit,
        		// mode and upper limit.
        		data.setShift(new HecDouble(0.0, 1));
        		data.setLowerLimit(dependentTriangularFieldA.getText());
        		data.setMode(dependentTriangularFieldB.getText());
        		data.setUpperLimit(dependentTriangularFieldC.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Uniform"))) {
        		comb.setDistribution(DistributionType.UNIFORM);
        		UniformDistributionData data = (UniformDistributionData) comb.getDistribution();
        		// The uniform shift is fixed at zero. Fields A and B are the lower and upper
        		// limits.
        		data.setShift(new HecDouble(0.0, 1));
        		data.setLowerLimit(dependentUniformFieldA.getText());
        		data.setUpperLimit(dependentUniformFieldB.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Weibull"))) {
        		comb.setDistribution(DistributionType.WEIBULL);
        		WeibullDistributionData data = (WeibullDistributionData) comb.getDistribution();
        		// Unlike the other shift-bearing dependent distributions here, Weibull reads its
        		// shift from field A.
        		data.setShift(dependentWeibullFieldA.getText());
        		data.setShape(dependentWeibullFieldB.getText());
        		data.setScale(dependentWeibullFieldC.getText());
        	}
        }
        else if(samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_Monthly"))) {
        	// Unlike the simple tab, the monthly bounds are written even when their fields are
        	// empty.
        	parameter.setSamplingMethod(SamplingMethodType.MONTHLY_PDF);
        	MonthlySamplingMethod monthly = (MonthlySamplingMethod) parameter.getSampling();
        	parameter.setMinimumValueText(monthlyFirstField.getText());
        	parameter.setMaximumValueText(monthlyMaxField.getText());
        	
        	String s = (String) distributionBox.getSelectedItem();
        	
        	// Ends any cell edit that is still open, so the value being typed reaches the table
        	// model before the rows are read.
        	monthlyTable.stopEditing(true);
        	// This local shadows the model field. From here to the end of the monthly branch,
        	// model means the table model, not the MonteCarloAnalysis.
        	CachedTableModel model = ((CachedTableModel) monthlyTable.getModel());
        	
        	// Rows 0 to 11 hold January to December, and column 0 is never read. Every month gets
        	// a new distribution of the chosen type. For beta the columns are 1 lower limit, 2
        	// upper limit, 3 alpha and 4 beta. Each cell is cast to String, so a cell holding
        	// another type throws ClassCastException. A label that matches no branch leaves the
        	// monthly distributions unchanged.
        	if(s.equals(Messages.getText("UncertaintyParm_Monthly_Beta"))) {
        		monthly.createDistribution(Month.JAN, DistributionType.BETA);
        		BetaDistributionData bdd = (BetaDistributionData) monthly.getDistributionForMonth(Month.JAN);
        		bdd.setLowerLimit((String) model.getValueAt(0, 1));
        		bdd.setUpperLimit((String) model.getValueAt(0, 2));
        		bdd.setAlpha((String) model.getValueAt(0, 3));
        		bdd.setBeta((String) model.getValueAt(0, 4));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.BETA);
        		BetaDistributionData bdd1 = (BetaDistributionData) monthly.getDistributionForMonth(Month.FEB);
        		bdd1.setLowerLimit((String) model.getValueAt(1, 1));
        		bdd1.setUpperLimit((String) model.getValueAt(1, 2));
        		bdd1.setAlpha((String) model.getValueAt(1, 3));
        		bdd1.setBeta((String) model.getValueAt(1, 4));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.BETA);
        		BetaDistributionData bdd2 = (BetaDistributionData) monthly.getDistributionForMonth(Month.MAR);
        		bdd2.setLowerLimit((String) model.getValueAt(2, 1));
        		bdd2.setUpperLimit((String) model.getValueAt(2, 2));
        		bdd2.setAlpha((String) model.getValueAt(2, 3));
        		bdd2.setBeta((String) model.getValueAt(2, 4));
        		
        		monthly.createDistribution(Month.APR, DistributionType.BETA);
        		BetaDistributionData bdd3 = (BetaDistributionData) monthly.getDistributionForMonth(Month.APR);
        		bdd3.setLowerLimit((String) model.getValueAt(3, 1));
        		bdd3.setUpperLimit((String) model.getValueAt(3, 2));
        		bdd3.setAlpha((String) model.getValueAt(3, 3));
        		bdd3.setBeta((String) model.getValueAt(3, 4));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.BETA);
        		BetaDistributionData bdd4 = (BetaDistributionData) monthly.getDistributionForMonth(Month.MAY);
        		bdd4.setLowerLimit((String) model.getValueAt(4, 1));
        		bdd4.setUpperLimit((String) model.getValueAt(4, 2));
        		bdd4.setAlpha((String) model.getValueAt(4, 3));
        		bdd4.setBeta((String) model.getValueAt(4, 4));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.BETA);
        		BetaDistributionData bdd5 = (BetaDistributionData) monthly.getDistributionForMonth(Month.JUN);
        		bdd5.setLowerLimit((String) model.getValueAt(5, 1));
        		bdd5.setUpperLimit((String) model.getValueAt(5, 2));
        		bdd5.setAlpha((String) model.getValueAt(5, 3));
        		bdd5.setBeta((String) model.getValueAt(5, 4));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.BETA);
        		BetaDistributionData bdd6 = (BetaDistributionData) monthly.getDistributionForMonth(Month.JUL);
        		bdd6.setLowerLimit((String) model.getValueAt(6, 1));
        		bdd6.setUpperLimit((String) model.getValueAt(6, 2));
        		bdd6.setAlpha((String) model.getValueAt(6, 3));
        		bdd6.setBeta((String) model.getValueAt(6, 4));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.BETA);
        		BetaDistributionData bdd7 = (BetaDistributionData) monthly.getDistributionForMonth(Month.AUG);
        		bdd7.setLowerLimit((String) model.getValueAt(7, 1));
        		bdd7.setUpperLimit((String) model.getValueAt(7, 2));
        		bdd7.setAlpha((String) model.getValueAt(7, 3));
        		bdd7.setBeta((String) model.getValueAt(7, 4));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.BETA);
        		BetaDistributionData bdd8 = (BetaDistributionData) monthly.getDistributionForMonth(Month.SEP);
        		bdd8.setLowerLimit((String) model.getValueAt(8, 1));
        		bdd8.setUpperLimit((String) model.getValueAt(8, 2));
        		bdd8.setAlpha((String) model.getValueAt(8, 3));
        		bdd8.setBeta((String) model.getValueAt(8, 4));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.BETA);
        		BetaDistributionData bdd9 = (BetaDistributionData) monthly.getDistributionForMonth(Month.OCT);
        		bdd9.setLowerLimit((String) model.getValueAt(9, 1));
        		bdd9.setUpperLimit((String) model.getValueAt(9, 2));
        		bdd9.setAlpha((String) model.getValueAt(9, 3));
        		bdd9.setBeta((String) model.getValueAt(9, 4));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.BETA);
        		BetaDistributionData bdd10 = (BetaDistributionData) monthly.getDistributionForMonth(Month.NOV);
        		bdd10.setLowerLimit((String) model.getValueAt(10, 1));
        		bdd10.setUpperLimit((String) model.getValueAt(10, 2));
        		bdd10.setAlpha((String) model.getValueAt(10, 3));
        		bdd10.setBeta((String) model.getValueAt(10, 4));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.BETA);
        		BetaDistributionData bdd11 = (BetaDistributionData) monthly.getDistributionForMonth(Month.DEC);
        		bdd11.setLowerLimit((String) model.getValueAt(11, 1));
        		bdd11.setUpperLimit((String) model.getValueAt(11, 2));
        		bdd11.setAlpha((String) model.getValueAt(11, 3));
        		bdd11.setBeta((String) model.getValueAt(11, 4));
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Exponential"))) {
        		// For exponential the columns are 1 shift and 2 mean.
        		monthly.createDistribution(Month.JAN, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.JAN);
        		ed.setShift((String) model.getValueAt(0, 1));
        		ed.setMean((String) model.getValueAt(0, 2));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed1 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.FEB);
        		ed1.setShift((String) model.getValueAt(1, 1));
        		ed1.setMean((String) model.getValueAt(1, 2));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed2 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.MAR);
        		ed2.setShift((String) model.getValueAt(2, 1));
        		ed2.setMean((String) model.getValueAt(2, 2));
        		
        		monthly.createDistribution(Month.APR, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed3 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.APR);
        		ed3.setShift((String) model.getValueAt(3, 1));
        		ed3.setMean((String) model.getValueAt(3, 2));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed4 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.MAY);
        		ed4.setShift((String) model.getValueAt(4, 1));
        		ed4.setMean((String) model.getValueAt(4, 2));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed5 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.JUN);
        		ed5.setShift((String) model.getValueAt(5, 1));
        		ed5.setMean((String) model.getValueAt(5, 2));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed6 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.JUL);
        		ed6.setShift((String) model.getValueAt(6, 1));
        		ed6.setMean((String) model.getValueAt(6, 2));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed7 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.AUG);
        		ed7.setShift((String) model.getValueAt(7, 1));
        		ed7.setMean((String) model.getValueAt(7, 2));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed8 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.SEP);
        		ed8.setShift((String) model.getValueAt(8, 1));
        		ed8.setMean((String) model.getValueAt(8, 2));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed9 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.OCT);
        		ed9.setShift((String) model.getValueAt(9, 1));
        		ed9.setMean((String) model.getValueAt(9, 2));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed10 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.NOV);
        		ed10.setShift((String) model.getValueAt(10, 1));
        		ed10.setMean((String) model.getValueAt(10, 2));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed11 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.DEC);
        		ed11.setShift((String) model.getValueAt(11, 1));
        		ed11.setMean((String) model.getValueAt(11, 2));	
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Gamma"))) {
        		// For gamma the columns are 1 shift, 2 shape and 3 scale.
        		monthly.createDistribution(Month.JAN, DistributionType.GAMMA);
        		GammaDistributionData gp = (GammaDistributionData) monthly.getDistributionForMonth(Month.JAN);
        		gp.setShift((String) model.getValueAt(0, 1));
        		gp.setShape((String) model.getValueAt(0, 2));
        		gp.setScale((String) model.getValueAt(0, 3));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.GAMMA);
        		GammaDistributionData gp1 = (GammaDistributionData) monthly.getDistributionForMonth(Month.FEB);
        		gp1.setShift((String) model.getValueAt(1, 1));
        		gp1.setShape((String) model.getValueAt(1, 2));
        		gp1.setScale((String) model.getValueAt(1, 3));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.GAMMA);
        		GammaDistributionData gp2 = (GammaDistributionData) monthly.getDistributionForMonth(Month.MAR);
        		gp2.setShift((String) model.getValueAt(2, 1));
        		gp2.setShape((String) model.getValueAt(2, 2));
        		gp2.setScale((String) model.getValueAt(2, 3));
        		
        		monthly.createDistribution(Month.APR, DistributionType.GAMMA);
        		GammaDistributionData gp3 = (GammaDistributionData) monthly.getDistributionForMonth(Month.APR);
        		gp3.setShift((String) model.getValueAt(3, 1));
        		gp3.setShape((String) model.getValueAt(3, 2));
        		gp3.setScale((String) model.getValueAt(3, 3));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.GAMMA);
        		GammaDistributionData gp4 = (GammaDistributionData) monthly.getDistributionForMonth(Month.MAY);
        		gp4.setShift((String) model.getValueAt(4, 1));
        		gp4.setShape((String) model.getValueAt(4, 2));
        		gp4.setScale((String) model.getValueAt(4, 3));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.GAMMA);
        		GammaDistributionData gp5 = (GammaDistributionData) monthly.getDistributionForMonth(Month.JUN);
        		gp5.setShift((String) model.getValueAt(5, 1));
        		gp5.setShape((String) model.getValueAt(5, 2));
        		gp5.setScale((String) model.getValueAt(5, 3));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.GAMMA);
        		GammaDistributionData gp6 = (GammaDistributionData) monthly.getDistributionForMonth(Month.JUL);
        		gp6.setShift((String) model.getValueAt(6, 1));
        		gp6.setShape((String) model.getValueAt(6, 2));
        		gp6.setScale((String) model.getValueAt(6, 3));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.GAMMA);
        		GammaDistributionData gp7 = (GammaDistributionData) monthly.getDistributionForMonth(Month.AUG);
        		gp7.setShift((String) model.getValueAt(7, 1));
        		gp7.setShape((String) model.getValueAt(7, 2));
        		gp7.setScale((String) model.getValueAt(7, 3));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.GAMMA);
        		GammaDistributionData gp8 = (GammaDistributionData) monthly.getDistributionForMonth(Month.SEP);
        		gp8.setShift((String) model.getValueAt(8, 1));
        		gp8.setShape((String) model.getValueAt(8, 2));
        		gp8.setScale((String) model.getValueAt(8, 3));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.GAMMA);
        		GammaDistributionData gp9 = (GammaDistributionData) monthly.getDistributionForMonth(Month.OCT);
        		gp9.setShift((String) model.getValueAt(9, 1));
        		gp9.setShape((String) model.getValueAt(9, 2));
        		gp9.setScale((String) model.getValueAt(9, 3));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.GAMMA);
        		GammaDistributionData gp10 = (GammaDistributionData) monthly.getDistributionForMonth(Month.NOV);
        		gp10.setShift((String) model.getValueAt(10, 1));
        		gp10.setShape((String) model.getValueAt(10, 2));
        		gp10.setScale((String) model.getValueAt(10, 3));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.GAMMA);
        		GammaDistributionData gp11 = (GammaDistributionData) monthly.getDistributionForMonth(Month.DEC);
        		gp11.setShift((String) model.getValueAt(11, 1));
        		gp11.setShape((String) model.getValueAt(11, 2));
        		gp11.setScale((String) model.getValueAt(11, 3));
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Gumbel"))) {
        		// For Gumbel the columns are 1 shift, 2 location and 3 scale. Unlike the simple
        		// and dependent tabs, this branch sets a shift.
        		monthly.createDistribution(Month.JAN, DistributionType.GUMBEL);
        		GumbelDistributionData gp = (GumbelDistributionData) monthly.getDistributionForMonth(Month.JAN);
        		gp.setShift((String) model.getValueAt(0, 1));
        		gp.setLocation((String) model.getValueAt(0, 2));
        		gp.setScale((String) model.getValueAt(0, 3));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.GUMBEL);
        		GumbelDistributionData gp1 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.FEB);
        		gp1.setShift((String) model.getValueAt(1, 1));
        		gp1.setLocation((String) model.getValueAt(1, 2));
        		gp1.setScale((String) model.getValueAt(1, 3));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.GUMBEL);
        		GumbelDistributionData gp2 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.MAR);
        		gp2.setShift((String) model.getValueAt(2, 1));
        		gp2.setLocation((String) model.getValueAt(2, 2));
        		gp2.setScale((String) model.getValueAt(2, 3));
        		
        		monthly.createDistribution(Month.APR, DistributionType.GUMBEL);
        		GumbelDistributionData gp3 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.APR);
        		gp3.setShift((String) model.getValueAt(3, 1));
        		gp3.setLocation((String) model.getValueAt(3, 2));
        		gp3.setScale((String) model.getValueAt(3, 3));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.GUMBEL);
        		GumbelDistributionData gp4 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.MAY);
        		gp4.setShift((String) model.getValueAt(4, 1));
        		gp4.setLocation((String) model.getValueAt(4, 2));
        		gp4.setScale((String) model.getValueAt(4, 3));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.GUMBEL);
        		GumbelDistributionData gp5 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.JUN);
        		gp5.setShift((String) model.getValueAt(5, 1));
        		gp5.setLocation((String) model.getValueAt(5, 2));
        		gp5.setScale((String) model.getValueAt(5, 3));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.GUMBEL);
        		GumbelDistributionData gp6 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.JUL);
        		gp6.setShift((String) model.getValueAt(6, 1));
        		gp6.setLocation((String) model.getValueAt(6, 2));
        		gp6.setScale((String) model.getValueAt(6, 3));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.GUMBEL);
        		GumbelDistributionData gp7 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.AUG);
        		gp7.setShift((String) model.getValueAt(7, 1));
        		gp7.setLocation((String) model.getValueAt(7, 2));
        		gp7.setScale((String) model.getValueAt(7, 3));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.GUMBEL);
        		GumbelDistributionData gp8 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.SEP);
        		gp8.setShift((String) model.getValueAt(8, 1));
        		gp8.setLocation((String) model.getValueAt(8, 2));
        		gp8.setScale((String) model.getValueAt(8, 3));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.GUMBEL);
        		GumbelDistributionData gp9 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.OCT);
        		gp9.setShift((String) model.getValueAt(9, 1));
        		gp9.setLocation((String) model.getValueAt(9, 2));
        		gp9.setScale((String) model.getValueAt(9, 3));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.GUMBEL);
        		GumbelDistributionData gp10 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.NOV);
        		gp10.setShift((String) model.getValueAt(10, 1));
        		gp10.setLocation((String) model.getValueAt(10, 2));
        		gp10.setScale((String) model.getValueAt(10, 3));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.GUMBEL);
        		GumbelDistributionData gp11 = (GumbelDistributionData) monthly.getDistributionForMonth(Month.DEC);
        		gp11.setShift((String) model.getValueAt(11, 1));
        		gp11.setLocation((String) model.getValueAt(11, 2));
        		gp11.setScale((String) model.getValueAt(11, 3));
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_LogNormal"))) {
        		// For log-normal the columns are 1 mean and 2 standard deviation. No shift is set
        		// here, whereas the simple and dependent tabs each set one.
        		monthly.createDistribution(Month.JAN, DistributionType.LOG_NORMAL);
        		LogNormalData ln = (LogNormalData) monthly.getDistributionForMonth(Month.JAN);
        		ln.setMean((String) model.getValueAt(0, 1));
        		ln.setStandardDeviation((String) model.getValueAt(0, 2));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.LOG_NORMAL);
        		LogNormalData ln1 = (LogNormalData) monthly.getDistributionForMonth(Month.FEB);
        		ln1.setMean((String) model.getValueAt(1, 1));
        		ln1.setStandardDeviation((String) model.getValueAt(1, 2));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.LOG_NORMAL);
        		LogNormalData ln2 = (LogNormalData) monthly.getDistributionForMonth(Month.MAR);
        		ln2.setMean((String) model.getValueAt(2, 1));
        		ln2.setStandardDeviation((String) model.getValueAt(2, 2));
        		
        		monthly.createDistribution(Month.APR, DistributionType.LOG_NORMAL);
        		LogNormalData ln3 = (LogNormalData) monthly.getDistributionForMonth(Month.APR);
        		ln3.setMean((String) model.getValueAt(3, 1));
        		ln3.setStandardDeviation((String) model.getValueAt(3, 2));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.LOG_NORMAL);
        		LogNormalData ln4 = (LogNormalData) monthly.getDistributionForMonth(Month.MAY);
        		ln4.setMean((String) model.getValueAt(4, 1));
        		ln4.setStandardDeviation((String) model.getValueAt(4, 2));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.LOG_NORMAL);
        		LogNormalData ln5 = (LogNormalData) monthly.getDistributionForMonth(Month.JUN);
        		ln5.setMean((String) model.getValueAt(5, 1));
        		ln5.setStandardDeviation((String) model.getValueAt(5, 2));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.LOG_NORMAL);
        		LogNormalData ln6 = (LogNormalData) monthly.getDistributionForMonth(Month.JUL);
        		ln6.setMean((String) model.getValueAt(6, 1));
        		ln6.setStandardDeviation((String) model.getValueAt(6, 2));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.LOG_NORMAL);
        		LogNormalData ln7 = (LogNormalData) monthly.getDistributionForMonth(Month.AUG);
        		ln7.setMean((String) model.getValueAt(7, 1));
        		ln7.setStandardDeviation((String) model.getValueAt(7, 2));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.LOG_NORMAL);
        		LogNormalData ln8 = (LogNormalData) monthly.getDistributionForMonth(Month.SEP);
        		ln8.setMean((String) model.getValueAt(8, 1));
        		ln8.setStandardDeviation((String) model.getValueAt(8, 2));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.LOG_NORMAL);
        		LogNormalData ln9 = (LogNormalData) monthly.getDistributionForMonth(Month.OCT);
        		ln9.setMean((String) model.getValueAt(9, 1));
        		ln9.setStandardDeviation((String) model.getValueAt(9, 2));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.LOG_NORMAL);
        		LogNormalData ln10 = (LogNormalData) monthly.getDistributionForMonth(Month.NOV);
        		ln10.setMean((String) model.getValueAt(10, 1));
        		ln10.setStandardDeviation((String) model.getValueAt(10, 2));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.LOG_NORMAL);
        		LogNormalData ln11 = (LogNormalData) monthly.getDistributionForMonth(Month.DEC);
        		ln11.setMean((String) model.getValueAt(11, 1));
        		ln11.setStandardDeviation((String) model.getValueAt(11, 2));
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Normal"))) {
        		// For normal the columns are 1 mean and 2 standard deviation. As with log-normal,
        		// no shift is set.
        		monthly.createDistribution(Month.JAN, DistributionType.NORMAL);
        		NormalData nd = (NormalData) monthly.getDistributionForMonth(Month.JAN);
        		nd.setMean((String) model.getValueAt(0, 1));
        		nd.setStandardDeviation((String) model.getValueAt(0, 2));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.NORMAL);
        		NormalData nd1 = (NormalData) monthly.getDistributionForMonth(Month.FEB);
        		nd1.setMean((String) model.getValueAt(1, 1));
        		nd1.setStandardDeviation((String) model.getValueAt(1, 2));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.NORMAL);
        		NormalData nd2 = (NormalData) monthly.getDistributionForMonth(Month.MAR);
        		nd2.setMean((String) model.getValueAt(2, 1));
        		nd2.setStandardDeviation((String) model.getValueAt(2, 2));
        		
        		monthly.createDistribution(Month.APR, DistributionType.NORMAL);
        		NormalData nd3 = (NormalData) monthly.getDistributionForMonth(Month.APR);
        		nd3.setMean((String) model.getValueAt(3, 1));
        		nd3.setStandardDeviation((String) model.getValueAt(3, 2));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.NORMAL);
        		NormalData nd4 = (NormalData) monthly.getDistributionForMonth(Month.MAY);
        		nd4.setMean((String) model.getValueAt(4, 1));
        		nd4.setStandardDeviation((String) model.getValueAt(4, 2));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.NORMAL);
        		NormalData nd5 = (NormalData) monthly.getDistributionForMonth(Month.JUN);
        		nd5.setMean((String) model.getValueAt(5, 1));
        		nd5.setStandardDeviation((String) model.getValueAt(5, 2));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.NORMAL);
        		NormalData nd6 = (NormalData) monthly.getDistributionForMonth(Month.JUL);
        		nd6.setMean((String) model.getValueAt(6, 1));
        		nd6.setStandardDeviation((String) model.getValueAt(6, 2));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.NORMAL);
        		NormalData nd7 = (NormalData) monthly.getDistributionForMonth(Month.AUG);
        		nd7.setMean((String) model.getValueAt(7, 1));
        		nd7.setStandardDeviation((String) model.getValueAt(7, 2));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.NORMAL);
        		NormalData nd8 = (NormalData) monthly.getDistributionForMonth(Month.SEP);
        		nd8.setMean((String) model.getValueAt(8, 1));
        		nd8.setStandardDeviation((String) model.getValueAt(8, 2));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.NORMAL);
        		NormalData nd9 = (NormalData) monthly.getDistributionForMonth(Month.OCT);
        		nd9.setMean((String) model.getValueAt(9, 1));
        		nd9.setStandardDeviation((String) model.getValueAt(9, 2));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.NORMAL);
        		NormalData nd10 = (NormalData) monthly.getDistributionForMonth(Month.NOV);
        		nd10.setMean((String) model.getValueAt(10, 1));
        		nd10.setStandardDeviation((String) model.getValueAt(10, 2));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.NORMAL);
        		NormalData nd11 = (NormalData) monthly.getDistributionForMonth(Month.DEC);
        		nd11.setMean((String) model.getValueAt(11, 1));
        		nd11.setStandardDeviation((String) model.getValueAt(11, 2));
        	}
        	else if(s.equals(SPECIFIED_RANDOM_SAME_LABEL)) {
        		// The row index is m.ordinal(), so this loop relies on Month.values() listing
        		// January to December in the same order as the table rows. January is row 0 and
        		// December is row 11.
        		for(Month m : Month.values()) {
        			monthly.createDistribution(m, DistributionType.INDEXED_VALUE);
        			// The column 1 value is written twice: as the parameter value for the month's
        			// getIndex(), and as the indexed data's table name. String.valueOf turns a
        			// null cell into the text "null" instead of throwing.
        			monthly.setParameterValue(String.valueOf(model.getValueAt(m.ordinal(), 1)), m.getIndex());
        			IndexedValueDistributionData ip = (IndexedValueDistributionData) monthly.getDistributionForMonth(m);
        			ip.setTableName(String.valueOf(model.getValueAt(m.ordinal(), 1)));
        		}
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Triangular"))) {
        		// For triangular the columns are 1 lower limit, 2 mode and 3 upper limit. No shift
        		// is set.
        		monthly.createDistribution(Month.JAN, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.JAN);
        		tdm.setLowerLimit((String) model.getValueAt(0, 1));
        		tdm.setMode((String) model.getValueAt(0, 2));
        		tdm.setUpperLimit((String) model.getValueAt(0, 3));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm1 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.FEB);
        		tdm1.setLowerLimit((String) model.getValueAt(1, 1));
        		tdm1.setMode((String) model.getValueAt(1, 2));
        		tdm1.setUpperLimit((String) model.getValueAt(1, 3));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm2 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.MAR);
        		tdm2.setLowerLimit((String) model.getValueAt(2, 1));
        		tdm2.setMode((String) model.getValueAt(2, 2));
        		tdm2.setUpperLimit((String) model.getValueAt(2, 3));
        		
        		monthly.createDistribution(Month.APR, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm3 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.APR);
        		tdm3.setLowerLimit((String) model.getValueAt(3, 1));
        		tdm3.setMode((String) model.getValueAt(3, 2));
        		tdm3.setUpperLimit((String) model.getValueAt(3, 3));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm4 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.MAY);
        		tdm4.setLowerLimit((String) model.getValueAt(4, 1));
        		tdm4.setMode((String) model.getValueAt(4, 2));
        		tdm4.setUpperLimit((String) model.getValueAt(4, 3));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm5 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.JUN);
        		tdm5.setLowerLimit((String) model.getValueAt(5, 1));
        		tdm5.setMode((String) model.getValueAt(5, 2));
        		tdm5.setUpperLimit((String) model.getValueAt(5, 3));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm6 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.JUL);
        		tdm6.setLowerLimit((String) model.getValueAt(6, 1));
        		tdm6.setMode((String) model.getValueAt(6, 2));
        		tdm6.setUpperLimit((String) model.getValueAt(6, 3));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm7 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.AUG);
        		tdm7.setLowerLimit((String) model.getValueAt(7, 1));
        		tdm7.setMode((String) model.getValueAt(7, 2));
        		tdm7.setUpperLimit((String) model.getValueAt(7, 3));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm8 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.SEP);
        		tdm8.setLowerLimit((String) model.getValueAt(8, 1));
        		tdm8.setMode((String) model.getValueAt(8, 2));
        		tdm8.setUpperLimit((String) model.getValueAt(8, 3));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm9 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.OCT);
        		tdm9.setLowerLimit((String) model.getValueAt(9, 1));
        		tdm9.setMode((String) model.getValueAt(9, 2));
        		tdm9.setUpperLimit((String) model.getValueAt(9, 3));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm10 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.NOV);
        		tdm10.setLowerLimit((String) model.getValueAt(10, 1));
        		tdm10.setMode((String) model.getValueAt(10, 2));
        		tdm10.setUpperLimit((String) model.getValueAt(10, 3));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm11 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.DEC);
        		tdm11.setLowerLimit((String) model.getValueAt(11, 1));
        		tdm11.setMode((String) model.getValueAt(11, 2));
        		tdm11.setUpperLimit((String) model.getValueAt(11, 3));	
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Uniform"))) {
        		// For uniform the columns are 1 lower limit and 2 upper limit. No shift is set.
        		monthly.createDistribution(Month.JAN, DistributionType.UNIFORM);
        		UniformDistributionData udd = (UniformDistributionData) monthly.getDistributionForMonth(Month.JAN);
        		udd.setLowerLimit((String) model.getValueAt(0, 1));
        		udd.setUpperLimit((String) model.getValueAt(0, 2));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.UNIFORM);
        		UniformDistributionData udd1 = (UniformDistributionData) monthly.getDistributionForMonth(Month.FEB);
        		udd1.setLowerLimit((String) model.getValueAt(1, 1));
        		udd1.setUpperLimit((String) model.getValueAt(1, 2));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.UNIFORM);
        		UniformDistributionData udd2 = (UniformDistributionData) monthly.getDistributionForMonth(Month.MAR);
        		udd2.setLowerLimit((String) model.getValueAt(2, 1));
        		udd2.setUpperLimit((String) model.getValueAt(2, 2));
        		
        		monthly.createDistribution(Month.APR, DistributionType.UNIFORM);
        		UniformDistributionData udd3 = (UniformDistributionData) monthly.getDistributionForMonth(Month.APR);
        		udd3.setLowerLimit((String) model.getValueAt(3, 1));
        		udd3.setUpperLimit((String) model.getValueAt(3, 2));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.UNIFORM);
        		UniformDistributionData udd4 = (UniformDistributionData) monthly.getDistributionForMonth(Month.MAY);
        		udd4.setLowerLimit((String) model.getValueAt(4, 1));
        		udd4.setUpperLimit((String) model.getValueAt(4, 2));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.UNIFORM);
        		UniformDistributionData udd5 = (UniformDistributionData) monthly.getDistributionForMonth(Month.JUN);
        		udd5.setLowerLimit((String) model.getValueAt(5, 1));
        		udd5.setUpperLimit((String) model.getValueAt(5, 2));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.UNIFORM);
        		UniformDistributionData udd6 = (UniformDistributionData) monthly.getDistributionForMonth(Month.JUL);
        		udd6.setLowerLimit((String) model.getValueAt(6, 1));
        		udd6.setUpperLimit((String) model.getValueAt(6, 2));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.UNIFORM);
        		UniformDistributionData udd7 = (UniformDistributionData) monthly.getDistributionForMonth(Month.AUG);
        		udd7.setLowerLimit((String) model.getValueAt(7, 1));
        		udd7.setUpperLimit((String) model.getValueAt(7, 2));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.UNIFORM);
        		UniformDistributionData udd8 = (UniformDistributionData) monthly.getDistributionForMonth(Month.SEP);
        		udd8.setLowerLimit((String) model.getValueAt(8, 1));
        		udd8.setUpperLimit((String) model.getValueAt(8, 2));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.UNIFORM);
        		UniformDistributionData udd9 = (UniformDistributionData) monthly.getDistributionForMonth(Month.OCT);
        		udd9.setLowerLimit((String) model.getValueAt(9, 1));
        		udd9.setUpperLimit((String) model.getValueAt(9, 2));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.UNIFORM);
        		UniformDistributionData udd10 = (UniformDistributionData) monthly.getDistributionForMonth(Month.NOV);
        		udd10.setLowerLimit((String) model.getValueAt(10, 1));
        		udd10.setUpperLimit((String) model.getValueAt(10, 2));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.UNIFORM);
        		UniformDistributionData udd11 = (UniformDistributionData) monthly.getDistributionForMonth(Month.DEC);
        		udd11.setLowerLimit((String) model.getValueAt(11, 1));
        		udd11.setUpperLimit((String) model.getValueAt(11, 2));	
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Weibull"))) {
        		// For Weibull the columns are 1 shift, 2 shape and 3 scale.
        		monthly.createDistribution(Month.JAN, DistributionType.WEIBULL);
        		WeibullDistributionData wdd = (WeibullDistributionData) monthly.getDistributionForMonth(Month.JAN);
        		wdd.setShift((String) model.getValueAt(0, 1));
        		wdd.setShape((String) model.getValueAt(0, 2));
        		wdd.setScale((String) model.getValueAt(0, 3));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.WEIBULL);
        		WeibullDistributionData wdd1 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.FEB);
        		wdd1.setShift((String) model.getValueAt(1, 1));
        		wdd1.setShape((String) model.getValueAt(1, 2));
        		wdd1.setScale((String) model.getValueAt(1, 3));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.WEIBULL);
        		WeibullDistributionData wdd2 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.MAR);
        		wdd2.setShift((String) model.getValueAt(2, 1));
        		wdd2.setShape((String) model.getValueAt(2, 2));
        		wdd2.setScale((String) model.getValueAt(2, 3));
        		
        		monthly.createDistribution(Month.APR, DistributionType.WEIBULL);
        		WeibullDistributionData wdd3 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.APR);
        		wdd3.setShift((String) model.getValueAt(3, 1));
        		wdd3.setShape((String) model.getValueAt(3, 2));
        		wdd3.setScale((String) model.getValueAt(3, 3));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.WEIBULL);
        		WeibullDistributionData wdd4 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.MAY);
        		wdd4.setShift((String) model.getValueAt(4, 1));
        		wdd4.setShape((String) model.getValueAt(4, 2));
        		wdd4.setScale((String) model.getValueAt(4, 3));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.WEIBULL);
        		WeibullDistributionData wdd5 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.JUN);
        		wdd5.setShift((String) model.getValueAt(5, 1));
        		wdd5.setShape((String) model.getValueAt(5, 2));
        		wdd5.setScale((String) model.getValueAt(5, 3));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.WEIBULL);
        		WeibullDistributionData wdd6 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.JUL);
        		wdd6.setShift((String) model.getValueAt(6, 1));
        		wdd6.setShape((String) model.getValueAt(6, 2));
        		wdd6.setScale((String) model.getValueAt(6, 3));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.WEIBULL);
        		WeibullDistributionData wdd7 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.AUG);
        		wdd7.setShift((String) model.getValueAt(7, 1));
        		wdd7.setShape((String) model.getValueAt(7, 2));
        		wdd7.setScale((String) model.getValueAt(7, 3));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.WEIBULL);
        		WeibullDistributionData wdd8 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.SEP);
        		wdd8.setShift((String) model.getValueAt(8, 1));
        		wdd8.setShape((String) model.getValueAt(8, 2));
        		wdd8.setScale((String) model.getValueAt(8, 3));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.WEIBULL);
        		WeibullDistributionData wdd9 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.OCT);
        		wdd9.setShift((String) model.getValueAt(9, 1));
        		wdd9.setShape((String) model.getValueAt(9, 2));
        		wdd9.setScale((String) model.getValueAt(9, 3));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.WEIBULL);
        		WeibullDistributionData wdd10 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.NOV);
        		wdd10.setShift((String) model.getValueAt(10, 1));
        		wdd10.setShape((String) model.getValueAt(10, 2));
        		wdd10.setScale((String) model.getValueAt(10, 3));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.WEIBULL);
        		WeibullDistributionData wdd11 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.DEC);
        		wdd11.setShift((String) model.getValueAt(11, 1));
        		wdd11.setShape((String) model.getValueAt(11, 2));
        		wdd11.setScale((String) model.getValueAt(11, 3));
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_User"))) {
				// For empirical, column 1 holds each month's table name. A null cell is passed on
				// as null here, unlike the indexed branch, which turns it into text.
				monthly.createDistribution(Month.JAN, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.JAN);
				edd.setTableName((String) model.getValueAt(0, 1));
				
				monthly.createDistribution(Month.FEB, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd1 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.FEB);
				edd1.setTableName((String) model.getValueAt(1, 1));
				
				monthly.createDistribution(Month.MAR, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd2 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.MAR);
				edd2.setTableName((String) model.getValueAt(2, 1));
				
				monthly.createDistribution(Month.APR, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd3 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.APR);
				edd3.setTableName((String) model.getValueAt(3, 1));
				
				monthly.createDistribution(Month.MAY, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd4 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.MAY);
				edd4.setTableName((String) model.getValueAt(4, 1));
				
				monthly.createDistribution(Month.JUN, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd5 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.JUN);
				edd5.setTableName((String) model.getValueAt(5, 1));
				
				monthly.createDistribution(Month.JUL, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd6 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.JUL);
				edd6.setTableName((String) model.getValueAt(6, 1));
				
				monthly.createDistribution(Month.AUG, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd7 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.AUG);
				edd7.setTableName((String) model.getValueAt(7, 1));
				
				monthly.createDistribution(Month.SEP, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd8 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.SEP);
				edd8.setTableName((String) model.getValueAt(8, 1));
				
				monthly.createDistribution(Month.OCT, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd9 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.OCT);
				edd9.setTableName((String) model.getValueAt(9, 1));
				
				monthly.createDistribution(Month.NOV, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd10 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.NOV);
				edd10.setTableName((String) model.getValueAt(10, 1));
				
				monthly.createDistribution(Month.DEC, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd11 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.DEC);
				edd11.setTableName((String) model.getValueAt(11, 1));
			}
        }
        else if(samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"))) {
        	// The three table-based methods differ only in the sampling type they set. The cast on
        	// the next line relies on getSampling returning a TableSamplingMethod for each of
        	// them.
        	parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_SEQUENCE);
        	TableSamplingMethod tble = (TableSamplingMethod) parameter.getSampling();
        	String name = modelTable.getSelectedValue();
        	// A null chooser selection is stored as an empty table name.
        	tble.setTableName(name == null ? "":name);
        }
        else if(samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"))) {
        	// This uses the same table selection as the specified sequence, stored under the
        	// independent-index type.
        	parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX);
        	TableSamplingMethod tble = (TableSamplingMethod) parameter.getSampling();
        	String name = modelTable.getSelectedValue();
        	tble.setTableName(name == null ? "":name);
        }
        else if(samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"))) {
        	// This uses the same table selection again, stored under the same-index type.
        	parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX);
        	TableSamplingMethod tble = (TableSamplingMethod) parameter.getSampling();
        	String name = modelTable.getSelectedValue();
        	tble.setTableName(name == null ? "":name);
        }

		// Every path returns true, so no path reports a failed apply, including labels that match
		// no branch.
		return true;
	}

    @Override
    public void reload() {
        selectElement(false);
        selectVariable(false);
        selectSamplerForType(false);        
        loadPdfDistribution(false);
        loadMonthlyDistributions(false);
        loadCombinationSampling(false);
        refreshDependentTable(false);        
        applyEditableState(false);
    }

    //-- Handles all actions and dialogs --
    @Override
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();

       
        // Actions are routed by exact match on the command string, so each command here must equal
        // the one set on the widget that fires it.
        if (cmd.compareTo("element") == 0) {
            String elementName = (String)elementBox.getSelectedItem();
            String text = Messages.getText("UncertaintyParm_NoElement");
            
            // Picking the "no element" entry stores an empty target name rather than the label
            // text.
            if (elementName.equals(text)) {
                parameter.setTargetName("");

            }  else  {
                //-- Strip the prefix --
                elementName = stripTypePrefix(elementName);
                parameter.setTargetName(elementName);
            }
            
            //... Do all the dependent stuff, like filling these widgets...
            fillVariableList();
            selectVariable(true);
            rebuildValueRows(true);
        }

     
        // -- selected a parameter in 'variable' combox
        else if (cmd.compareTo("variable") == 0) {
            String itemName = (String)variableBox.getSelectedItem();
            String text = Messages.getText("UncertaintyParm_NoVariable");
            // Picking the "no variable" entry sets the variable to null.
            if (itemName.equals(text)) {
                parameter.setVariable((Parameter)null);
            }  else  {
                // -- Find the matching variable of the selected element
                String elementName = (String)elementBox.getSelectedItem();
                elementName = stripTypePrefix(elementName);
                // The first parameter whose description matches the selected text wins. If none
                // matches, the parameter keeps the variable it already had.
                for (Parameter v: model.getVariables(elementName)) {
                    if (v.describe(true).equals(itemName)) {
                        parameter.setVariable(v);
                        break;
                    }
                }
            }
            // The sampler choices follow the selected variable, so they are rebuilt after it
            // changes.
            selectSamplerForType(true);
            rebuildValueRows(true);
        }
       
        // -- selected an item in 'sampler' combox --
        else if (cmd.compareTo("sampler") == 0) {
            // String.valueOf turns an empty selection into "null". No branch then matches, the
            // sampling method stays as it was, and only the value widgets refresh.
            String selectedType = String.valueOf(samplerBox.getSelectedItem());

            if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_Simple"))) {
                parameter.setSamplingMethod(SamplingMethodType.PDF);
                loadPdfDistribution(true);
            } 
            // -- Dependent	pressed
            else if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_Dependent"))) {
                parameter.setSamplingMethod(SamplingMethodType.COMBINATION);
                loadCombinationSampling(true);
            }
            // -- Monthly Probability Distribution
            else if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_Monthly"))) {
                parameter.setSamplingMethod(SamplingMethodType.MONTHLY_PDF);
                loadMonthlyDistributions(true);
            }
            // -- Specified Sequence
            else if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"))) {
                parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_SEQUENCE);
                refreshDependentTable(true);
            }
            // -- Specified Random Independent Index
            else if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"))) {
                parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX);
                refreshDependentTable(true);
            }
            // -- Specified Random Same Index
            else if (selectedType.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"))) {
                parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX);
                refreshDependentTable(true);
            }
            // -- update widgets
            rebuildValueRows(true);
        }
        
        else if (cmd.compareTo("simple_distribution") == 0) {
            
            // -- reflect the user's change to the edit values
            rebuildValueRows(true);
            
            // -- refresh the combo box entries
            refreshSimpleCombo(true);
            
            // -- refresh the limits
            applyEditableState(true);
        }
        
        // -- selected an element in the 'Dependent' element window in the Dependent method
        else if (cmd.compareTo("dependent_element") == 0) {
            // This assumes the parameter's sampling is a CombinationSampling. It is set to
            // COMBINATION when the dependent sampler is picked.
            CombinationSampling method = (CombinationSampling)parameter.getSampling();
            String elementName = String.valueOf(dependentElementBox.getSelectedItem());
            
            // The NONE entry is stored as an empty independent target name.
            if (elementName.equals(ComboBox.NONE_LABEL)) {
                elementName = "";
            } 
         
            method.setIndependentTargetName(elementName);
            // The targets are refreshed after the new name is stored, so the target box reflects
            // it.
            refreshTargets();
            updateTargetBox(true);
            rebuildValueRows(true);
        }
        
        // -- Selected a variable in the 'Dependent' variable combobox
        else if (cmd.compareTo("dependent_variable") == 0) {
            CombinationSampling method = (CombinationSampling)parameter.getSampling();            
            fillDistributionFields(method);            
            rebuildValueRows(true);
        }
        
        // -- Selected something in the dependent distribution combobox
        else if (cmd.compareTo("dependent_distribution") == 0) {
            // -- update widgets
            rebuildValueRows(true);
        }
        
       
        // -- selected something in the distribution box of the monthly table
        else if (cmd.compareTo("monthly_distribution") == 0) {            
            String choice = (String)distributionBox.getSelectedItem();
            // This assumes the sampling was set to MONTHLY_PDF, so the cast holds.
            MonthlySamplingMethod method = (MonthlySamplingMethod)parameter.getSampling();
            // BETA is the fallback when the chosen text matches none of the labels below.
            DistributionType type = DistributionType.BETA;

            if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Beta")) == 0) {
                type = DistributionType.BETA;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Exponential")) == 0) {
                type = DistributionType.EXPONENTIAL;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Gamma")) == 0) {
                type = DistributionType.GAMMA;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Gumbel")) == 0) {
                type = DistributionType.GUMBEL;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_LogNormal")) == 0) {
                type = DistributionType.LOG_NORMAL;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Normal")) == 0) {
                type = DistributionType.NORMAL;
            }
            else if(choice.compareTo(SPECIFIED_RANDOM_SAME_LABEL) == 0){
                type = DistributionType.INDEXED_VALUE;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Triangular")) == 0) {
                type = DistributionType.TRIANGULAR;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Uniform")) == 0) {
                type = DistributionType.UNIFORM;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_Weibull")) == 0) {
                type = DistributionType.WEIBULL;
            }
            else if (choice.compareTo(Messages.getText("UncertaintyParm_Monthly_User")) == 0) {
                type = DistributionType.EMPIRICAL;
            }

            // All twelve months get a distribution of the same type, so one choice applies to
            // every month.
            method.createDistribution(Month.JAN, type);
            method.createDistribution(Month.FEB, type);
            method.createDistribution(Month.MAR, type);
            method.createDistribution(Month.APR, type);
            method.createDistribution(Month.MAY, type);
            method.createDistribution(Month.JUN, type);
            method.createDistribution(Month.JUL, type);
            method.createDistribution(Month.AUG, type);
            method.createDistribution(Month.SEP, type);
            method.createDistribution(Month.OCT, type);
            method.createDistribution(Month.NOV, type);
            method.createDistribution(Month.DEC, type);

            // -- refresh the monthly widgets
            fillSamplerList();
            // The table is redrawn after all months have their new distributions.
            updateMonthlyTable();
        }
   
        // -- User pressed the chooser button for user-defined probability distributions
        else if (cmd.compareTo("simple_user_function_chooser") == 0) {
            // Keys are ordered by the data collator. Entries with the same pattern name collapse,
            // and the last label wins.
            TreeMap<String, String> map = new TreeMap(DataUtil.getCollator());
            for (int i = 0; i < empiricalBox.getModel().getSize(); i++) {
                String name = empiricalBox.getModel().getElementAt(i);
                // A name that resolves to no registered probability distribution, such as the
                // blank placeholder, is skipped.
                DataObserver element = ProjectDataRegistry.getTypedElement(name,PairedDataType.PROBABILITY_DISTRIBUTION);
                if (element == null) {
                    continue;
                }
                map.put(element.getPatternName(), element.getLabel());
            }
            PairedDataDialog2 dialog = null;
            // The panel sits four containers below its host. An ExplorerPanel host uses the main
            // application frame as the dialog owner.
            Component parent = this.getParent().getParent().getParent().getParent();
            if (parent instanceof ExplorerPanel) {
                dialog = new PairedDataDialog2(Hms.hmsFrame(), ChooserDialog.PD_TYPE,
                empiricalBox, map, PairedDataType.PROBABILITY_DISTRIBUTION);
            }
            else if (parent instanceof JPanel) {
                // A JPanel host expects a Frame three more levels up; the cast fails otherwise.
                Frame frame = (Frame)parent.getParent().getParent().getParent();
                dialog = new PairedDataDialog2(frame, ChooserDialog.PD_TYPE,
                empiricalBox, map, PairedDataType.PROBABILITY_DISTRIBUTION);
            }
            // Any other host leaves the dialog null, so nothing is shown.
            if (dialog != null) {
                dialog.showDialog();
            }
        }
        
    }

    //-- Returns the owner of the selected variable, or null if none matches --
    private Descriptor findSelectedData() {
        // This returns the owner of the first parameter whose description matches the selected
        // variable, or null when none does.
        String elementName = elementBox.getSelectedValue();
        elementName = stripTypePrefix(elementName);
        String variableName = variableBox.getSelectedValue();
        for (Parameter p: model.getVariables(elementName)) {
            if (p.describe(true).equals(variableName)) {
                return p.getOwner();
            }
        }
        return null;
    }


    /**
     * Reloads the distribution list when simple sampling is selected,
     * keeping the previous selection where it is still available.
     */
    final void refreshSimpleCombo(boolean immediate) {
        // Acts only while the simple sampler is selected. String.valueOf turns a missing selection
        // into "null", so that case also returns early.
        if (!String.valueOf(samplerBox.getSelectedItem()).equals(hms.Messages.getText("UncertaintyParm_Sampler_Simple"))) {
            return;
        }
        if (immediate) {
            Vector<String> vector = getUserDistributionNames();
            // The selection is read before setModel, because installing a new model replaces it. A
            // name that is still in the new list is selected again.
            String selectedItem = (String) empiricalBox.getSelectedItem();
            empiricalBox.setModel(new DefaultComboBoxModel<>(vector));
            // An empty list leaves the box with no items and no selection.
            if (vector.size() > 0) {
                if (selectedItem != null && selectedItem.length() > 0) {
                    empiricalBox.setSelectedItem(selectedItem);
                }
                // This covers a previous name that is missing from the new list, or no previous
                // name at all. The first distribution is used instead.
                if (empiricalBox.getSelectedIndex() < 0) {
                    empiricalBox.setSelectedIndex(0);
                }
            }
        } else {
            // The refresh is deferred to the event dispatch thread.
            SwingUtilities.invokeLater(new SimpleRefreshTask(this));
        }
    }

    /**
     * The filler that completes a form row; UncertaintyLayoutRefresher asks for it by this name.
     */
    final javax.swing.JButton createSeparator() {
        return createHiddenButton();
    }

    /**
     * Rebuilds the lists of user distributions (simple and monthly), now or on the event thread.
     * ParameterDistributionListener calls this when a distribution is added, removed or renamed.
     */
    final void updateDistributionList(boolean now) {
        refreshSimpleCombo(now);
        refreshMonthlyColumn(now);
    }

    /**
     * Shows the parameter's distribution values again, now or on the event thread.
     */
    final void updateDistributionFields(boolean now) {
        loadPdfDistribution(now);
    }

    /**
     * Rebuilds the list of parameter value tables. ParameterDistributionListener calls this when a
     * table is added, removed or renamed.
     */
    final void updateParameterValueList() {
        refreshDependentTable(false);
    }

    /**
     * A parameter of the analysis changed: every control is shown from the model again.
     */
    final void updateParameter(String paramName, String paramValue) {
        reload();
    }
}

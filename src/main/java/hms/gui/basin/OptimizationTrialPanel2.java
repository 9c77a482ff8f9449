/*
 * Edits the search settings of an optimization trial in a Swing form: the user picks a search
 * algorithm and fills in the numeric options that algorithm uses. The constructor builds a helper
 * sub-panel for the trial's current method. buildComponents then creates every label and field,
 * fills them from the trial's search method, and calls rebuildLayout, which shows only the rows
 * for the selected method below the fixed name and method rows. Choosing a method sets the trial's
 * search type at once through actionPerformed, while apply copies the field text into the matching
 * search object. reload re-reads the trial on the event dispatch thread, and the disposed flag set
 * by dispose makes queued tasks return early.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.Project;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.DifferentialEvolutionSearch;
import hms.model.optimization.ModelContext;
import hms.model.optimization.SearchType;
import hms.model.optimization.SimplexSearch;
import hms.model.optimization.ToleranceType;
import hms.model.optimization.TrialProject;
import hms.model.optimization.sampling.MarkovChainSearch;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class OptimizationTrialPanel2
extends BasePanel
implements ActionListener {
    /**
     * Used by updateEnabledState to ask the optimization manager whether saving is permitted; set
     * to null by dispose.
     */
    private Project project;
    /**
     * The trial being edited: buildComponents and the refresh methods read from it, and apply and
     * actionPerformed write to it. Set to null by dispose.
     */
    private TrialProject trial;
    /**
     * Shows the trial name; replaceNameText swaps its text on a rename only when the current text
     * matches the old name.
     */
    protected JLabel nameLabel;

    /**
     * Holds localized method names sorted by a collator. The selection is always compared by text
     * against Messages, never by index, because the sort order can differ between languages.
     */
    protected ComboBox<String> methodBox;

    protected FormLabel maxIterLabel;

    /**
     * Maximum iterations, used by all four methods, including the MCMC layout.
     */
    protected ValueField maxIterField;

    protected FormLabel tolLabel;

    /**
     * Tolerance, shown and applied for every method except MCMC.
     */
    protected ValueField tolField;

    private FormLabel simplexToleranceTypeLabel;

    /**
     * Absolute or relative tolerance for Simplex. Its action listener is attached only when the
     * trial was Simplex at build time.
     */
    private ComboBox<String> toleranceTypeBox;

    protected FormLabel poolSizeLabel;

    /**
     * MCMC pool size, read from and written to MarkovChainSearch's population size, not to the
     * differential-evolution population field.
     */
    protected ValueField poolSizeField;

    protected FormLabel initSampleLabel;

    protected ValueField initSampleField;

    protected FormLabel minIterationsLabel;

    /**
     * MCMC minimum iterations, a separate widget from minIterField, which serves differential
     * evolution.
     */
    protected ValueField minIterationsField;

    protected FormLabel convergenceLabel;

    protected ValueField convergenceField;

    protected FormLabel eqSampleLabel;

    protected ValueField eqSampleField;

    protected FormLabel minIterLabel;

    /**
     * Differential-evolution minimum iterations, a separate widget from the MCMC
     * minIterationsField.
     */
    protected ValueField minIterField;

    protected FormLabel populationSizeLabel;

    /**
     * Differential-evolution population size.
     */
    protected ValueField populationSizeField;

    protected FormLabel seedLabel;
    /**
     * Differential-evolution random seed; it is filled whenever the method is differential
     * evolution, because getSeed returns a plain long with no undefined state.
     */
    protected ValueField seedField;


    /**
     * Created once in the constructor and disposed only by dispose, unlike the method panels
     * below.
     */
    private CommonOptionsPanel commonPanel;
    private UnivariatePanel univariatePanel;
    /**
     * At most one of these four method panels exists at a time: the constructor and
     * recreateSubPanels each create only the one that matches the trial's search type.
     */
    private SimplexPanel simplexPanel;
    private MarkovPanel markovPanel;
    private DifferentialEvolutionPanel differentialEvolutionPanel;


    /**
     * The trial must be set before buildComponents runs, because building reads the trial's name,
     * type and method values.
     */
    public OptimizationTrialPanel2(Project project, TrialProject trial) {
        this.project = project;
        this.trial = trial;
        this.commonPanel = new CommonOptionsPanel(this, this.trial, this);
        // The method type decides the concrete class, so each cast below matches the object the
        // trial returned. A null method, or one of another type, leaves all four method panels
        // null.
        ModelContext mc = this.trial.getSearchMethod();
        if (mc != null) {
            if (mc.getMethodType().equals(SearchType.MARKOV)) {
                MarkovChainSearch markov = (MarkovChainSearch)mc;
                this.markovPanel = new MarkovPanel(this, markov, this);
            } else if (mc.getMethodType().equals(SearchType.SIMPLEX)) {
                SimplexSearch simplex = (SimplexSearch)mc;
                this.simplexPanel = new SimplexPanel(this, simplex, this);
            } else if (mc.getMethodType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
                DifferentialEvolutionSearch differential = (DifferentialEvolutionSearch)mc;
                this.differentialEvolutionPanel = new DifferentialEvolutionPanel(this, differential, this);
            } else if (mc.getMethodType().equals(SearchType.UNIVARIATE)) {
                this.univariatePanel = new UnivariatePanel(this, mc, this);
            }
        }
        // Runs last so that both sub-panel creation and widget filling see the same trial state.
        this.buildComponents();
    }

    /**
     * Reports unsaved edits only for the trial-search node. The result is true when any listed
     * widget says it changed; for any other node type the panel has nothing to save.
     */
    @Override
    public boolean needsSave(NodeType nodeType) {
        if (nodeType.equals(NodeType.TRIAL_SEARCH)) {
            return this.methodBox.isModified() || this.maxIterField.isModified() || this.tolField.isModified() || this.poolSizeField.isModified() || this.initSampleField.isModified() || this.minIterationsField.isModified() || this.convergenceField.isModified() || this.eqSampleField.isModified() || this.minIterField.isModified() || this.populationSizeField.isModified() || this.seedField.isModified();
        }
        return false;
    }

    /**
     * Releases each sub-panel that exists and drops the model references. Setting disposed makes
     * tasks already queued with invokeLater return without touching widgets.
     */
    @Override
    public void dispose() {
        if (this.commonPanel != null) {
            this.commonPanel.dispose();
            this.commonPanel = null;
        }
        if (this.univariatePanel != null) {
            this.univariatePanel.dispose();
            this.univariatePanel = null;
        }
        if (this.simplexPanel != null) {
            this.simplexPanel.dispose();
            this.simplexPanel = null;
        }
        if (this.markovPanel != null) {
            this.markovPanel.dispose();
            this.markovPanel = null;
        }
        if (this.differentialEvolutionPanel != null) {
            this.differentialEvolutionPanel.dispose();
            this.differentialEvolutionPanel = null;
        }
        this.project = null;
        this.trial = null;
        this.disposed = true;
    }

    /**
     * Disposes whichever method panel exists, then builds the one that matches the trial's current
     * search method. Calling dispose on a null field throws NullPointerException, which the catch
     * absorbs, so absent panels are skipped.
     */
    protected void recreateSubPanels() {
        try {
            this.univariatePanel.dispose();
            this.univariatePanel = null;
        }
        catch (NullPointerException unused) {
            // panel not created
        }
        try {
            this.simplexPanel.dispose();
            this.simplexPanel = null;
        }
        catch (NullPointerException unused) {
            // panel not created
        }
        try {
            this.markovPanel.dispose();
            this.markovPanel = null;
        }
        catch (NullPointerException unused) {
            // panel not created
        }
        try {
            this.differentialEvolutionPanel.dispose();
            this.differentialEvolutionPanel = null;
        }
        catch (NullPointerException unused) {
            // panel not created
        }
        // Read after apply has set the new search type, so the panel created here matches the
        // method the user just applied.
        ModelContext method = this.trial.getSearchMethod();
        if (method != null) {
            if (method.getMethodType().equals(SearchType.MARKOV)) {
                MarkovChainSearch markov = (MarkovChainSearch)method;
                this.markovPanel = new MarkovPanel(this, markov, this);
            } else if (method.getMethodType().equals(SearchType.SIMPLEX)) {
                SimplexSearch simplex = (SimplexSearch)method;
                this.simplexPanel = new SimplexPanel(this, simplex, this);
            } else if (method.getMethodType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
                DifferentialEvolutionSearch differential = (DifferentialEvolutionSearch)method;
                this.differentialEvolutionPanel = new DifferentialEvolutionPanel(this, differential, this);
            } else if (method.getMethodType().equals(SearchType.UNIVARIATE)) {
                this.univariatePanel = new UnivariatePanel(this, method, this);
            }
        }
    }

    /**
     * Creates all widgets, even those for methods not selected, so that rebuildLayout can later
     * add or remove rows without recreating fields or losing typed text.
     */
    public void buildComponents() {
        Font font = this.getFont();
        // Style 1 is Font.BOLD, so the name caption and the name value use a bold version of the
        // panel's font.
        Font font1 = new Font(font.getName(), 1, font.getSize());
        JLabel nameLabel1 = new JLabel(Messages.getText("OptimizationTrial_Name_L"));
        // 4 is SwingConstants.RIGHT, which places the label text to the right of any icon.
        nameLabel1.setHorizontalTextPosition(4);
        nameLabel1.setFont(font1);
        nameLabel1.setToolTipText(Messages.getText("OptimizationTrial_Name_TT"));
        this.nameLabel = new JLabel(this.trial.getName());
        // 10 is SwingConstants.LEADING, so the name aligns to the start of the line for the
        // current text direction.
        this.nameLabel.setHorizontalAlignment(10);
        this.nameLabel.setFont(font1);
        Vector<String> methodList = new Vector<String>();
        methodList.add(Messages.getText("OptimizationSearch_Method_Simplex"));
        methodList.add(Messages.getText("OptimizationSearch_Method_Univariate"));
        methodList.add(Messages.getText("OptimizationSearch_Method_DifferentialEvolution"));
        // MCMC is offered only when ProjectDataRegistry is loaded (the debug option) or the trial's
        // search is MCMC, which syncMethodSelection shows, so the list holds three or four entries.
        if (ProjectDataRegistry.isLoaded() || SearchType.MARKOV.equals(this.trial.getSearchType())) {
            methodList.add(Messages.getText("OptimizationSearch_Method_MCMC"));
        }
        // The collator gives a locale-aware order, which is why later code never relies on an
        // item's position in the box.
        methodList.sort(DataUtil.getCollator());
        FormLabel methodLabel = new FormLabel(Messages.getText("OptimizationSearch_Method_L"), false);
        methodLabel.setToolTipText(Messages.getText("OptimizationSearch_Method_TT"));
        this.methodBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        this.methodBox.setModel(new DefaultComboBoxModel<String>(methodList));
        // The selection is set before the listener is attached, so the initial selection does not
        // fire actionPerformed and does not change the trial's search type.
        this.syncMethodSelection(true);
        this.methodBox.setActionCommand("method");
        this.methodBox.addActionListener(this);
        // mc may be null; each field below then starts empty, as it does when the stored value is
        // undefined.
        ModelContext mc = this.trial.getSearchMethod();
        this.maxIterLabel = new FormLabel(Messages.getText("OptimizationSearch_MaxIter_L"), true);
        this.maxIterLabel.setToolTipText(Messages.getText("OptimizationSearch_MaxIter_TT"));
        if (mc == null || !mc.getMaxIterations().isDefined()) {
            this.maxIterField = new ValueField("", DataFormats.minimalBlock.getSize());
        } else {
            this.maxIterField = new ValueField(this.trial.getSearchMethod().getMaxIterations().toString(), DataFormats.minimalBlock.getSize());
        }
        this.tolLabel = new FormLabel(Messages.getText("OptimizationSearch_Tol_L"), true);
        this.tolLabel.setToolTipText(Messages.getText("OptimizationSearch_Tol_TT"));
        if (mc == null || !mc.getTolerance().isDefined()) {
            this.tolField = new ValueField("", DataFormats.minimalBlock.getSize());
        } else {
            this.tolField = new ValueField(this.trial.getSearchMethod().getTolerance().toString(), DataFormats.minimalBlock.getSize());
        }
        // simplex is non-null only when the current method is Simplex. With any other method, the
        // tolerance-type box keeps the first entry of its model, which DefaultComboBoxModel
        // selects by default, and it fires no events here.
        SimplexSearch simplex = null;
        if (mc != null && mc.getMethodType().equals(SearchType.SIMPLEX)) {
            simplex = (SimplexSearch)this.trial.getSearchMethod();
        }
        this.simplexToleranceTypeLabel = new FormLabel(Messages.getText("OptimizationSearch_SimplexToleranceType_L"), true);
        this.simplexToleranceTypeLabel.setToolTipText(Messages.getText("OptimizationSearch_SimplexToleranceType_TT"));
        Vector<String> toleranceTypes = new Vector<String>();
        toleranceTypes.add(Messages.getText("OptimizationSearch_ToleranceType_Absolute"));
        toleranceTypes.add(Messages.getText("OptimizationSearch_ToleranceType_Relative"));
        toleranceTypes.sort(DataUtil.getCollator());
        this.toleranceTypeBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        this.toleranceTypeBox.setModel(new DefaultComboBoxModel<String>(toleranceTypes));
        if (simplex != null) {
            this.syncToleranceType(true);
            this.toleranceTypeBox.setActionCommand("toleranceType");
            this.toleranceTypeBox.addActionListener(this);
        }
        // Cast only when the method type is differential evolution; otherwise the three
        // differential-evolution fields start empty.
        DifferentialEvolutionSearch differential = null;
        if (mc != null && mc.getMethodType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
            differential = (DifferentialEvolutionSearch)this.trial.getSearchMethod();
        }
        this.populationSizeLabel = new FormLabel(Messages.getText("OptimizationSearch_PopulationSize_L"), true);
        this.populationSizeLabel.setToolTipText(Messages.getText("OptimizationSearch_PopulationSize_TT"));
        if (differential == null || !differential.getPopulationSize().isDefined()) {
            this.populationSizeField = new ValueField("", DataFormats.minimalBlock.getSize());
        } else {
            this.populationSizeField = new ValueField(differential.getPopulationSize().toString(), DataFormats.minimalBlock.getSize());
        }
        this.seedLabel = new FormLabel(Messages.getText("UncertaintyAnalysis_SeedValue_L"), true);
        this.seedLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_SeedValue_TT"));
        // With no differential-evolution method, the seed field starts empty rather than showing a
        // number.
        if (differential != null) {
            long seed = differential.getSeed();
            this.seedField = new ValueField(Long.toString(seed), DataFormats.minimalBlock.getSize());
        } else {
            this.seedField = new ValueField("", DataFormats.minimalBlock.getSize());
        }
        this.minIterLabel = new FormLabel(Messages.getText("OptimizationSearch_MinIter_L"), true);
        this.minIterLabel.setToolTipText(Messages.getText("OptimizationSearch_MinIter_TT"));
        if (differential == null || !differential.getMinimumIterations().isDefined()) {
            this.minIterField = new ValueField("", DataFormats.minimalBlock.getSize());
        } else {
            this.minIterField = new ValueField(differential.getMinimumIterations().toString(), DataFormats.minimalBlock.getSize());
        }
        // Cast only when the method type is MCMC; otherwise the four MCMC-only fields start empty.
        MarkovChainSearch markov = null;
        if (mc != null && mc.getMethodType().equals(SearchType.MARKOV)) {
            markov = (MarkovChainSearch)this.trial.getSearchMethod();
        }
        this.poolSizeLabel = new FormLabel(Messages.getText("OptimizationSearch_PoolSize_L"), true);
        this.poolSizeLabel.setToolTipText(Messages.getText("OptimizationSearch_PoolSize_TT"));
        if (markov == null || !markov.getPopulationSize().isDefined()) {
            this.poolSizeField = new ValueField("", DataFormats.minimalBlock.getSize());
        } else {
            this.poolSizeField = new ValueField(markov.getPopulationSize().toString(), DataFormats.minimalBlock.getSize());
        }
        this.initSampleLabel = new FormLabel(Messages.getText("OptimizationSearch_InitSample_L"), true);
        this.initSampleLabel.setToolTipText(Messages.getText("OptimizationSearch_InitSample_TT"));
        if (markov == null || !markov.getInitialSampleSize().isDefined()) {
            this.initSampleField = new ValueField("", DataFormats.minimalBlock.getSize());
        } else {
            this.initSampleField = new ValueField(markov.getInitialSampleSize().toString(), DataFormats.minimalBlock.getSize());
        }
        this.minIterationsLabel = new FormLabel(Messages.getText("OptimizationSearch_MinIterations_L"), true);
        this.minIterationsLabel.setToolTipText(Messages.getText("OptimizationSearch_MinIterations_TT"));
        if (markov == null || !markov.getMinimumIterations().isDefined()) {
            this.minIterationsField = new ValueField("", DataFormats.minimalBlock.getSize());
        } else {
            this.minIterationsField = new ValueField(markov.getMinimumIterations().toString(), DataFormats.minimalBlock.getSize());
        }
        this.convergenceLabel = new FormLabel(Messages.getText("OptimizationSearch_Convergence_L"), true);
        this.convergenceLabel.setToolTipText(Messages.getText("OptimizationSearch_Convergence_TT"));
        if (markov == null || !markov.getConvergenceThreshold().isDefined()) {
            this.convergenceField = new ValueField("", DataFormats.minimalBlock.getSize());
        } else {
            this.convergenceField = new ValueField(markov.getConvergenceThreshold().toString(), DataFormats.minimalBlock.getSize());
        }
        this.eqSampleLabel = new FormLabel(Messages.getText("OptimizationSearch_EqSample_L"), true);
        this.eqSampleLabel.setToolTipText(Messages.getText("OptimizationSearch_EqSample_TT"));
        if (markov == null || !markov.getPostEquilibriumSampleSize().isDefined()) {
            this.eqSampleField = new ValueField("", DataFormats.minimalBlock.getSize());
        } else {
            this.eqSampleField = new ValueField(markov.getPostEquilibriumSampleSize().toString(), DataFormats.minimalBlock.getSize());
        }
        // The row settings below cover indices 0 to 7. The fullest layout, MCMC, uses exactly 8
        // label/field pairs: name, method and six MCMC rows. Differential evolution uses 7 (name,
        // method, max iterations, tolerance, minimum iterations, population, seed), Simplex uses 5
        // and Univariate uses 4.
        TableLayout layout = new TableLayout(8, 2);
        layout.setRowWeight(0, 0.75);
        layout.setRowWeight(1, 0.5);
        layout.setColumnAlign(0, TableLayout.LEFT);
        layout.setColumnAlign(1, TableLayout.RIGHT);
        layout.setRowFill(0, TableLayout.FILL);
        layout.setRowFill(1, TableLayout.FILL);
        layout.setRowFill(2, TableLayout.FILL);
        layout.setRowFill(3, TableLayout.FILL);
        layout.setRowFill(4, TableLayout.FILL);
        layout.setRowFill(5, TableLayout.FILL);
        layout.setRowFill(6, TableLayout.FILL);
        layout.setRowFill(7, TableLayout.FILL);
        layout.setCellMargins(12, 4, 4, 4);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);
        layout.setCellAlign(0, 0, TableLayout.CENTER);
        layout.setCellAlign(1, 0, TableLayout.CENTER);
        layout.setCellAlign(2, 0, TableLayout.CENTER);
        layout.setCellAlign(3, 0, TableLayout.CENTER);
        layout.setCellAlign(4, 0, TableLayout.CENTER);
        layout.setCellAlign(5, 0, TableLayout.CENTER);
        layout.setCellAlign(6, 0, TableLayout.CENTER);
        layout.setCellAlign(7, 0, TableLayout.CENTER);
        layout.setCellFill(0, 0, TableLayout.CENTER);
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        this.setLayout(layout);
        // These four children, the name caption, the name, the method caption and methodBox, are
        // the fixed rows. rebuildLayout keeps them by removing only from index 4 onward.
        this.add(nameLabel1);
        this.add(this.nameLabel);
        this.add(methodLabel);
        this.add(this.methodBox);
        // The immediate path lays the rows out synchronously during construction; reload uses the
        // deferred path instead.
        this.rebuildLayout(true);
        // Runs after every widget exists, because it enables or disables all of them, including
        // widgets that are not currently in the layout.
        this.updateEnabledState();
    }

    // Keeps the name and method rows and re-adds the rows of the selected method,
    // either right away or later on the event dispatch thread.
    protected void rebuildLayout(boolean immediate) {
        if (!immediate) {
            // Deferred so that, when reload queues it, it runs after the queued
            // syncMethodSelection task and reads the updated selection.
            SwingUtilities.invokeLater(() -> {
                // Removes index 4 repeatedly; each removal shifts the later children down, so the
                // loop stops when only the four fixed components remain.
                while (this.getComponentCount() > 4) {
                    this.remove(4);
                }
                String item = (String)this.methodBox.getSelectedItem();
                // MCMC has no tolerance row; instead it shows six rows, with max iterations placed
                // between minimum iterations and convergence.
                if (item.compareTo(Messages.getText("OptimizationSearch_Method_MCMC")) == 0) {
                    this.add(this.poolSizeLabel);
                    this.add(this.poolSizeField);
                    this.add(this.initSampleLabel);
                    this.add(this.initSampleField);
                    this.add(this.minIterationsLabel);
                    this.add(this.minIterationsField);
                    this.add(this.maxIterLabel);
                    this.add(this.maxIterField);
                    this.add(this.convergenceLabel);
                    this.add(this.convergenceField);
                    this.add(this.eqSampleLabel);
                    this.add(this.eqSampleField);
                } else {
                    this.add(this.maxIterLabel);
                    this.add(this.maxIterField);
                    this.add(this.tolLabel);
                    this.add(this.tolField);
                }
                // Simplex adds the tolerance-type row after the shared rows. With Simplex
                // selected, the panel ends up with 4 + 6 = 10 components.
                if (item.compareTo(Messages.getText("OptimizationSearch_Method_Simplex")) == 0) {
                    this.add(this.simplexToleranceTypeLabel);
                    this.add(this.toleranceTypeBox);
                }
                // Differential evolution adds three rows after the shared two, giving 4 + 10 = 14
                // components.
                if (item.compareTo(Messages.getText("OptimizationSearch_Method_DifferentialEvolution")) == 0) {
                    this.add(this.minIterLabel);
                    this.add(this.minIterField);
                    this.add(this.populationSizeLabel);
                    this.add(this.populationSizeField);
                    this.add(this.seedLabel);
                    this.add(this.seedField);
                }
                // The children have changed, so the layout is invalidated and validated again to
                // place the new rows, then repainted.
                this.invalidate();
                this.validate();
                this.repaint();
            });
        } else {
            // The same steps run directly on the calling thread, with the same fixed-row rule and
            // the same row order for each method.
            while (this.getComponentCount() > 4) {
                this.remove(4);
            }
            String item = (String)this.methodBox.getSelectedItem();
            if (item.compareTo(Messages.getText("OptimizationSearch_Method_MCMC")) == 0) {
                this.add(this.poolSizeLabel);
                this.add(this.poolSizeField);
                this.add(this.initSampleLabel);
                this.add(this.initSampleField);
                this.add(this.minIterationsLabel);
                this.add(this.minIterationsField);
                this.add(this.maxIterLabel);
                this.add(this.maxIterField);
                this.add(this.convergenceLabel);
                this.add(this.convergenceField);
                this.add(this.eqSampleLabel);
                this.add(this.eqSampleField);
            } else {
                this.add(this.maxIterLabel);
                this.add(this.maxIterField);
                this.add(this.tolLabel);
                this.add(this.tolField);
            }
            if (item.compareTo(Messages.getText("OptimizationSearch_Method_Simplex")) == 0) {
                this.add(this.simplexToleranceTypeLabel);
                this.add(this.toleranceTypeBox);
            }
            if (item.compareTo(Messages.getText("OptimizationSearch_Method_DifferentialEvolution")) == 0) {
                this.add(this.minIterLabel);
                this.add(this.minIterField);
                this.add(this.populationSizeLabel);
                this.add(this.populationSizeField);
                this.add(this.seedLabel);
                this.add(this.seedField);
            }
            this.invalidate();
            this.validate();
            this.repaint();
        }
    }

    /**
     * Every editable widget follows savePermitted in both directions, including widgets hidden for
     * the current method; the labels always stay enabled.
     */
    protected void updateEnabledState() {
        if (this.project.getOptimizationManager().savePermitted()) {
            this.methodBox.setEnabled(true);
            this.maxIterField.setEnabled(true);
            this.tolField.setEnabled(true);
            this.toleranceTypeBox.setEnabled(true);
            this.poolSizeField.setEnabled(true);
            this.initSampleField.setEnabled(true);
            this.minIterationsField.setEnabled(true);
            this.convergenceField.setEnabled(true);
            this.eqSampleField.setEnabled(true);
            this.minIterField.setEnabled(true);
            this.populationSizeField.setEnabled(true);
            this.seedField.setEnabled(true);
        } else {
            this.methodBox.setEnabled(false);
            this.maxIterField.setEnabled(false);
            this.tolField.setEnabled(false);
            this.toleranceTypeBox.setEnabled(false);
            this.poolSizeField.setEnabled(false);
            this.initSampleField.setEnabled(false);
            this.minIterationsField.setEnabled(false);
            this.convergenceField.setEnabled(false);
            this.eqSampleField.setEnabled(false);
            this.minIterField.setEnabled(false);
            this.populationSizeField.setEnabled(false);
            this.seedField.setEnabled(false);
        }
    }

    /**
     * Maps the trial's search type to its localized name in methodBox. Null, UNDEFINED and any
     * unlisted type all fall back to Simplex. setOriginalValue records the shown choice as the
     * box's baseline value.
     */
    protected void syncMethodSelection(boolean immediate) {
        // Captured when the call is made, so the deferred task shows the type the trial had at
        // that moment, not at run time.
        SearchType searchType = this.trial.getSearchType();
        if (!immediate) {
            SwingUtilities.invokeLater(() -> {
                // The task may run after dispose has cleared the trial and panels, so it stops
                // before touching methodBox.
                if (this.disposed) {
                    return;
                }
                if (searchType == null || searchType.equals(SearchType.UNDEFINED)) {
                    this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_Simplex"));
                    this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_Simplex"));
                } else {
                    if (searchType.equals(SearchType.UNIVARIATE)) {
                        this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_Univariate"));
                        this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_Univariate"));
                    } else if (searchType.equals(SearchType.SIMPLEX)) {
                        this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_Simplex"));
                        this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_Simplex"));
                    } else if (searchType.equals(SearchType.DIFFERENTIALEVOLUTION)) {
                        this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_DifferentialEvolution"));
                        this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_DifferentialEvolution"));
                    } else if (searchType.equals(SearchType.MARKOV)) {
                        this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_MCMC"));
                        this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_MCMC"));
                    } else {
                        this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_Simplex"));
                        this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_Simplex"));
                    }
                }
            });
        } else if (searchType == null || searchType.equals(SearchType.UNDEFINED)) {
            this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_Simplex"));
            this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_Simplex"));
        } else {
            if (searchType.equals(SearchType.UNIVARIATE)) {
                this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_Univariate"));
                this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_Univariate"));
            } else if (searchType.equals(SearchType.SIMPLEX)) {
                this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_Simplex"));
                this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_Simplex"));
            } else if (searchType.equals(SearchType.DIFFERENTIALEVOLUTION)) {
                this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_DifferentialEvolution"));
                this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_DifferentialEvolution"));
            } else if (searchType.equals(SearchType.MARKOV)) {
                this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_MCMC"));
                this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_MCMC"));
            } else {
                this.methodBox.setSelectedItem(Messages.getText("OptimizationSearch_Method_Simplex"));
                this.methodBox.setOriginalValue(Messages.getText("OptimizationSearch_Method_Simplex"));
            }
        }
    }

    /**
     * The update is queued on the event dispatch thread. Matching uses the collator rather than
     * String.equals, so the label changes only when the collator judges its current text equal to
     * oldText.
     */
    public void replaceNameText(String oldText, String newText) {
        SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
                return;
            }
            if (DataUtil.getCollator().compare(this.nameLabel.getText(), oldText) == 0) {
                this.nameLabel.setText(newText);
            }
        });
    }

    /**
     * Reads the value at once on the calling thread, which requires a non-null search method here,
     * and then pushes the text into the field later on the event dispatch thread. An undefined
     * value becomes an empty field.
     */
    protected void refreshMaxIter() {
        String value = "";
        if (this.trial.getSearchMethod().getMaxIterations().isDefined()) {
            value = this.trial.getSearchMethod().getMaxIterations().toString();
        }
        String finalValue = value;
        SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
                return;
            }
            this.maxIterField.resetText(finalValue);
        });
    }

    /**
     * Same pattern as refreshMaxIter, for the tolerance shared by the non-MCMC methods.
     */
    protected void refreshTol() {
        String value = "";
        if (this.trial.getSearchMethod().getTolerance().isDefined()) {
            value = this.trial.getSearchMethod().getTolerance().toString();
        }
        final String finalValue = value;
        SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
                return;
            }
            this.tolField.resetText(finalValue);
        });
    }

    /**
     * Acts only when the trial is Simplex. RELATIVE selects the Relative entry; any other
     * tolerance type shows Absolute. The chosen entry also becomes the box's baseline value.
     */
    protected void syncToleranceType(boolean immediate) {
        SearchType searchType = this.trial.getSearchType();
        if (!immediate) {
            // The type is captured before the task is queued, but the search method is read when
            // the task runs.
            SwingUtilities.invokeLater(() -> {
                if (this.disposed) {
                    return;
                }
                if (searchType.equals(SearchType.SIMPLEX)) {
                    SimplexSearch simplex = (SimplexSearch)this.trial.getSearchMethod();
                    if (simplex != null) {
                        if (simplex.getToleranceType() == ToleranceType.RELATIVE) {
                            this.toleranceTypeBox.setSelectedItem(Messages.getText("OptimizationSearch_ToleranceType_Relative"));
                            this.toleranceTypeBox.setOriginalValue(Messages.getText("OptimizationSearch_ToleranceType_Relative"));
                        } else {
                            this.toleranceTypeBox.setSelectedItem(Messages.getText("OptimizationSearch_ToleranceType_Absolute"));
                            this.toleranceTypeBox.setOriginalValue(Messages.getText("OptimizationSearch_ToleranceType_Absolute"));
                        }
                    }
                }
            });
        } else if (searchType.equals(SearchType.SIMPLEX)) {
            SimplexSearch simplex = (SimplexSearch)this.trial.getSearchMethod();
            if (simplex != null) {
                if (simplex.getToleranceType() == ToleranceType.RELATIVE) {
                    this.toleranceTypeBox.setSelectedItem(Messages.getText("OptimizationSearch_ToleranceType_Relative"));
                    this.toleranceTypeBox.setOriginalValue(Messages.getText("OptimizationSearch_ToleranceType_Relative"));
                } else {
                    this.toleranceTypeBox.setSelectedItem(Messages.getText("OptimizationSearch_ToleranceType_Absolute"));
                    this.toleranceTypeBox.setOriginalValue(Messages.getText("OptimizationSearch_ToleranceType_Absolute"));
                }
            }
        }
    }

    /**
     * For any type other than differential evolution, the field is reset to empty. For example,
     * after a switch to Simplex, the differential-evolution minimum-iterations field is blanked.
     */
    protected void refreshMinIter() {
        String value = "";
        if (this.trial.getSearchType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
            DifferentialEvolutionSearch search = (DifferentialEvolutionSearch)this.trial.getSearchMethod();
            if (search.getMinimumIterations().isDefined()) {
                value = search.getMinimumIterations().toString();
            }
        }
        String finalValue = value;
        SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
                return;
            }
            this.minIterField.resetText(finalValue);
        });
    }

    /**
     * Same rule as refreshMinIter: it shows the population size only for differential evolution
     * and blanks the field for every other type.
     */
    protected void refreshPopulationSize() {
        String value = "";
        if (this.trial.getSearchType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
            DifferentialEvolutionSearch search = (DifferentialEvolutionSearch)this.trial.getSearchMethod();
            if (search.getPopulationSize().isDefined()) {
                value = search.getPopulationSize().toString();
            }
        }
        String finalValue = value;
        SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
                return;
            }
            this.populationSizeField.resetText(finalValue);
        });
    }

    /**
     * Unlike the other refresh methods, this one does nothing for other search types, so the seed
     * field keeps whatever text it already had.
     */
    public void refreshSeed() {
        if (this.trial.getSearchType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
            DifferentialEvolutionSearch search = (DifferentialEvolutionSearch)this.trial.getSearchMethod();
            String value = Long.toString(search.getSeed());
            SwingUtilities.invokeLater(() -> {
                if (this.disposed) {
                    return;
                }
                this.seedField.resetText(value);
            });
        }
    }

    /**
     * Shows the MCMC population size in the pool field; for every other search type the field is
     * blanked.
     */
    protected void refreshPoolSize() {
        String value = "";
        if (this.trial.getSearchType().equals(SearchType.MARKOV)) {
            MarkovChainSearch search = (MarkovChainSearch)this.trial.getSearchMethod();
            if (search.getPopulationSize().isDefined()) {
                value = search.getPopulationSize().toString();
            }
        }
        String finalValue = value;
        SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
                return;
            }
            this.poolSizeField.resetText(finalValue);
        });
    }

    /**
     * MCMC initial sample size, otherwise blank; it uses the same read-now, write-later pattern as
     * the other refresh methods.
     */
    protected void refreshInitSample() {
        String value = "";
        if (this.trial.getSearchType().equals(SearchType.MARKOV)) {
            MarkovChainSearch search = (MarkovChainSearch)this.trial.getSearchMethod();
            if (search.getInitialSampleSize().isDefined()) {
                value = search.getInitialSampleSize().toString();
            }
        }
        String finalValue = value;
        SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
                return;
            }
            this.initSampleField.resetText(finalValue);
        });
    }

    /**
     * MCMC minimum iterations, otherwise blank; this fills minIterationsField, not the
     * differential-evolution minIterField.
     */
    protected void refreshMinIterations() {
        String value = "";
        if (this.trial.getSearchType().equals(SearchType.MARKOV)) {
            MarkovChainSearch search = (MarkovChainSearch)this.trial.getSearchMethod();
            if (search.getMinimumIterations().isDefined()) {
                value = search.getMinimumIterations().toString();
            }
        }
        String finalValue = value;
        SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
                return;
            }
            this.minIterationsField.resetText(finalValue);
        });
    }

    /**
     * MCMC convergence threshold, otherwise blank.
     */
    protected void refreshConvergence() {
        String value = "";
        if (this.trial.getSearchType().equals(SearchType.MARKOV)) {
            MarkovChainSearch search = (MarkovChainSearch)this.trial.getSearchMethod();
            if (search.getConvergenceThreshold().isDefined()) {
                value = search.getConvergenceThreshold().toString();
            }
        }
        String finalValue = value;
        SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
                return;
            }
            this.convergenceField.resetText(finalValue);
        });
    }

    /**
     * MCMC post-equilibrium sample size, otherwise blank.
     */
    protected void refreshEqSample() {
        String value = "";
        if (this.trial.getSearchType().equals(SearchType.MARKOV)) {
            MarkovChainSearch search = (MarkovChainSearch)this.trial.getSearchMethod();
            if (search.getPostEquilibriumSampleSize().isDefined()) {
                value = search.getPostEquilibriumSampleSize().toString();
            }
        }
        String finalValue = value;
        SwingUtilities.invokeLater(() -> {
            if (this.disposed) {
                return;
            }
            this.eqSampleField.resetText(finalValue);
        });
    }

    /**
     * Disposes the method panels, sets the search type from the box text, copies the fields of
     * that method into its search object, then rebuilds the panels for the new method. It always
     * returns true.
     */
    @Override
    public boolean apply() {
        try {
            this.univariatePanel.dispose();
            this.univariatePanel = null;
        }
        catch (NullPointerException nullPointerException) {
            // panel not created
        }
        try {
            this.markovPanel.dispose();
            this.markovPanel = null;
        }
        catch (NullPointerException nullPointerException) {
            // panel not created
        }
        try {
            this.differentialEvolutionPanel.dispose();
            this.differentialEvolutionPanel = null;
        }
        catch (NullPointerException nullPointerException) {
            // panel not created
        }
        try {
            this.simplexPanel.dispose();
            this.simplexPanel = null;
        }
        catch (NullPointerException nullPointerException) {
            // panel not created
        }
        // Compared by localized text. Any text that matches none of the first three names,
        // including the Simplex name, takes the Simplex branch.
        String item = (String)this.methodBox.getSelectedItem();
        if (item.compareTo(Messages.getText("OptimizationSearch_Method_Univariate")) == 0) {
            this.trial.setSearchType(SearchType.UNIVARIATE);
            // The search method is read after setSearchType, so each cast below matches the type
            // just set.
            ModelContext mc = this.trial.getSearchMethod();
            mc.setMaxIterations(this.maxIterField.getText());
            mc.setTolerance(this.tolField.getText());
        } else if (item.compareTo(Messages.getText("OptimizationSearch_Method_MCMC")) == 0) {
            this.trial.setSearchType(SearchType.MARKOV);
            MarkovChainSearch search = (MarkovChainSearch)this.trial.getSearchMethod();
            search.setPopulationSize(this.poolSizeField.getText());
            search.setInitialSampleSize(this.initSampleField.getText());
            search.setMinimumIterations(this.minIterationsField.getText());
            search.setMaxIterations(this.maxIterField.getText());
            search.setConvergenceThreshold(this.convergenceField.getText());
            search.setPostEquilibriumSampleSize(this.eqSampleField.getText());
        } else if (item.compareTo(Messages.getText("OptimizationSearch_Method_DifferentialEvolution")) == 0) {
            this.trial.setSearchType(SearchType.DIFFERENTIALEVOLUTION);
            DifferentialEvolutionSearch search = (DifferentialEvolutionSearch)this.trial.getSearchMethod();
            search.setMinimumIterations(this.minIterField.getText());
            search.setMaxIterations(this.maxIterField.getText());
            search.setTolerance(this.tolField.getText());
            search.setPopulationSize(this.populationSizeField.getText());
            // Field text is passed to the setters as it is; converting it to a number is left to
            // the search object.
            search.setSeed(this.seedField.getText());
        } else {
            this.trial.setSearchType(SearchType.SIMPLEX);
            SimplexSearch search = (SimplexSearch)this.trial.getSearchMethod();
            search.setMaxIterations(this.maxIterField.getText());
            search.setTolerance(this.tolField.getText());
            // The tolerance type is passed by its displayed name rather than by ToleranceType.
            search.setToleranceTypeFromName((String)this.toleranceTypeBox.getSelectedItem());
        }
        // Runs last so that the new panels are built from the search method just filled in.
        this.recreateSubPanels();
        return true;
    }

    /**
     * Changing the method sets the trial's search type immediately, without waiting for apply. The
     * visible rows follow only when reload calls rebuildLayout.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("method")) {
            String item = (String)this.methodBox.getSelectedItem();
            if (item.compareTo(Messages.getText("OptimizationSearch_Method_Univariate")) == 0) {
                this.trial.setSearchType(SearchType.UNIVARIATE);
            } else if (item.compareTo(Messages.getText("OptimizationSearch_Method_MCMC")) == 0) {
                this.trial.setSearchType(SearchType.MARKOV);
            } else if (item.compareTo(Messages.getText("OptimizationSearch_Method_DifferentialEvolution")) == 0) {
                this.trial.setSearchType(SearchType.DIFFERENTIALEVOLUTION);
            } else {
                this.trial.setSearchType(SearchType.SIMPLEX);
            }
        } else if (e.getActionCommand().equals("toleranceType") && this.trial.getSearchType() == SearchType.SIMPLEX) {
            SimplexSearch search = (SimplexSearch)this.trial.getSearchMethod();
            String item = (String)this.toleranceTypeBox.getSelectedItem();
            if (item.compareTo(Messages.getText("OptimizationSearch_ToleranceType_Relative")) == 0) {
                search.setToleranceType(ToleranceType.RELATIVE);
            } else {
                search.setToleranceType(ToleranceType.ABSOLUTE);
            }
        }
    }

    /**
     * Re-reads the whole trial. Each step either queues its widget update with invokeLater or, in
     * refreshSeed, queues nothing, and queued tasks run in call order, so the method selection is
     * set before the layout reads it.
     */
    @Override
    public void reload() {
        this.syncMethodSelection(false);
        // the rows of the method selected, as a method chosen in the box or elsewhere takes them
        this.rebuildLayout(false);
        // Each refresh reads its model value now and writes its field later, after the queued
        // layout rebuild.
        this.refreshMaxIter();
        this.refreshTol();
        this.refreshPoolSize();
        this.refreshInitSample();
        this.refreshMinIterations();
        this.refreshConvergence();
        this.refreshEqSample();
        this.refreshMinIter();
        this.refreshPopulationSize();
        this.refreshSeed();
        // Last, so the tolerance-type box reflects the Simplex settings after every field has been
        // refreshed.
        this.syncToleranceType(false);
    }
}

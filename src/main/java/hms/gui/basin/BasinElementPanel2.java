/*
 * Edits the initial loss, constant loss rate and impervious percentage of an initial-and-constant
 * loss state taken from a subbasin's model. The constructor picks the loss state, attaches a basin
 * observer and an element observer, then builds the label and value rows. Model changes reach the
 * fields through ElementObserver calls to the update methods, which read values on the calling
 * thread and hand the widget writes to small Runnable classes on the Swing event thread; the
 * content and name updaters skip their work once dispose has set the disposed flag. apply writes
 * the three fields back and reports whether every value was accepted.
 */
package hms.gui.basin;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * BasinElementPanel2 is used to edit the initial loss, constant loss rate and
 * imperviousness of an initial and constant loss element.
 */
public class BasinElementPanel2 extends ElementPanel {

    /**
     * Loss state being edited; null when the kind selector is neither 1 nor 2, when the model
     * returns none, or when a newly selected subbasin offers no matching available loss.
     */
    protected hms.model.basin.loss.InitialConstantState element;
    /**
     * 1 or 2 as passed to the constructor, 0 otherwise; a kind 1 panel keeps its loss state when
     * another subbasin is selected.
     */
    protected int elementKind;
    protected JLabel nameLabel;
    protected hms.gui.dsspath.FormLabel licInitField;
    protected hms.gui.dsspath.ValueField licInitValue;
    protected hms.gui.dsspath.FormLabel licConstField;
    protected hms.gui.dsspath.ValueField licConstValue;
    protected hms.gui.dsspath.FormLabel lamImpervField;
    protected hms.gui.dsspath.ValueField lamImpervValue;
    private BasinObserver basinObserver;
    private ElementObserver elementObserver;

    /**
     * The element argument selects the loss taken from the model: 1 for the
     * fixed loss, 2 for the active loss.
     */
    public BasinElementPanel2(hms.model.basin.Subbasin bp, int element, hms.model.basin.BasinModel2 model) {
        super(bp, model);

        // Any selector other than 1 or 2 leaves element null and elementKind 0, so the fields are
        // built empty and disabled.
        if (element == 1) {
            this.element = (hms.model.basin.loss.InitialConstantState) this.basinModel.getLossRate();
            this.elementKind = 1;
        } else if (element == 2) {
            this.element = (hms.model.basin.loss.InitialConstantState) this.basinModel.getLossRate2();
            this.elementKind = 2;
        }

        this.basinObserver = new BasinObserver(this, this, this.basinModel);
        // Only a present loss state gets an element observer; dispose, loadBasin and apply all
        // check for null before releasing it.
        if (this.element != null) {
            this.elementObserver = new ElementObserver(this, this, this.element);
        }

        // Built after element is chosen, since the unit labels and starting values are read from
        // it.
        this.buildComponents();
    }

    /**
     * isModified is used to determine if any data in the panel have been
     * modified but not committed.
     *
     * @see hms.NodeType
     */
    @Override
    public boolean needsSave(hms.NodeType type) {
        // Returns true only for the BASIN node type and only when at least one of the three value
        // fields reports an uncommitted edit.
        if (type.equals(hms.NodeType.BASIN)) {
            if (licConstValue.isModified() || lamImpervValue.isModified() || licInitValue.isModified()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Releases the observers and marks the panel as disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        // Both observers are released and cleared so they stop calling into this panel; setting
        // disposed makes any content or name updater still queued on the event thread return
        // without touching the widgets.
        if (this.basinObserver != null) {
            this.basinObserver.detach();
            this.basinObserver = null;
        }
        if (this.elementObserver != null) {
            this.elementObserver.release();
            this.elementObserver = null;
        }
        this.element = null;
        this.disposed = true;
    }

    /**
     * onBasinChanged is called when a different subbasin has been selected.
     */
    @Override
    protected void loadBasin(hms.model.basin.Subbasin subbasin) {
        // A kind 1 panel keeps the loss state it was built with, so subbasin changes are ignored.
        if (this.elementKind == 1) {
            return;
        }

        // The old observer is released first so updates from the previous loss state stop arriving
        // once element is replaced.
        if (this.elementObserver != null) {
            this.elementObserver.release();
            this.elementObserver = null;
        }
        hms.model.basin.loss.HydrologyEvent element = subbasin.getLossRate2();
        // The new loss is used only when it is available and of the INITIAL_CONSTANT type;
        // otherwise element becomes null and the reload below clears the fields.
        if ((element.isAvailable()) && (element.getType().equals(getLossRateType()))) {
            this.element = (hms.model.basin.loss.InitialConstantState) element;
        } else {
            this.element = null;
        }
        if (this.element != null) {
            this.elementObserver = new ElementObserver(this, this, this.element);
        }
        // Unit labels, field values and enabled state are queued on the event thread in this
        // order, so the enabled check runs against the new element.
        updateInitialLabels();
        reload();
        setValuesEnabled(false);
    }

    /**
     * loadBasin accepts a subbasin's loss only when its type equals this value.
     */
    @Override
    public hms.model.basin.loss.LossMethod getLossRateType() {
        return hms.model.basin.loss.LossMethod.INITIAL_CONSTANT;
    }

    /**
     * initComponents is called to create and lay out all of the
     * components of the panel.
     */
    @Override
    public void buildComponents() {
        super.buildComponents();
        Font labelFont = getFont();
        // Bold copy of the panel font at the same size, used for the element heading and the
        // element name.
        Font headerFont = new Font(labelFont.getName(), Font.BOLD, labelFont.getSize());

        JLabel elementField = new JLabel(hms.Messages.getText("Element_Name_L"));
        elementField.setHorizontalTextPosition(SwingConstants.RIGHT);
        elementField.setToolTipText(hms.Messages.getText("Element_Name_TT"));
        elementField.setFont(headerFont);

        this.nameLabel = new JLabel(this.basinModel.getName());
        this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        this.nameLabel.setFont(headerFont);

        // Capture unit strings and other information.
        String str;

        // Initial Loss
        str = hms.Messages.getText("LIC_Init_L");
        // Each label gets the element's units in parentheses, so a label L with units U reads "L
        // (U)"; with no element it ends in " ()".
        if (this.element != null) {
            str = str.concat(
                    " ("
                    + ((this.element).getInitialLoss()).getUnits()
                    + ")"
            );
        } else {
            str = str.concat(" ()");
        }
        this.licInitField = new hms.gui.dsspath.FormLabel(
                str,
                true
        );
        this.licInitField.setToolTipText(hms.Messages.getText("LIC_Init_TT"));
        // A field starts empty when there is no element or the parameter has no value, otherwise
        // with the parameter's string form.
        if (this.element != null && (this.element).getInitialLoss().hasValue()) {
            this.licInitValue = new hms.gui.dsspath.ValueField(
                    (this.element).getInitialLoss().toString(),
                    hms.model.data.DataFormats.DateTextFilter.getFilter()
            );
        } else {
            this.licInitValue = new hms.gui.dsspath.ValueField(
                    "",
                    hms.model.data.DataFormats.DateTextFilter.getFilter()
            );
        }

        // Constant Loss Rate
        str = hms.Messages.getText("LIC_Const_L");
        if (this.element != null) {
            str = str.concat(
                    " ("
                    + ((this.element).getConstantRate()).getUnits()
                    + ")"
            );
        } else {
            str = str.concat(" ()");
        }
        this.licConstField = new hms.gui.dsspath.FormLabel(
                str,
                true
        );
        this.licConstField.setToolTipText(hms.Messages.getText("LIC_Const_TT"));

        if (this.element != null && (this.element).getConstantRate().hasValue()) {
            this.licConstValue = new hms.gui.dsspath.ValueField(
                    (this.element).getConstantRate().toString(),
                    hms.model.data.DataFormats.DateTextFilter.getFilter()
            );
        } else {
            this.licConstValue = new hms.gui.dsspath.ValueField(
                    "",
                    hms.model.data.DataFormats.DateTextFilter.getFilter()
            );
        }

        //Impervious area
        str = hms.Messages.getText("LAM_Imperv_L");
        if (this.element != null) {
            str = str.concat(
                    " ("
                    + ((this.element).getImperviousness()).getUnits()
                    + ")"
            );
        } else {
            str = str.concat(" ()");
        }
        this.lamImpervField = new hms.gui.dsspath.FormLabel(
                str,
                true
        );
        this.lamImpervField.setToolTipText(hms.Messages.getText("LAM_Imperv_TT"));

        if (this.element != null && ((this.element).getImperviousness()).hasValue()) {
            this.lamImpervValue = new hms.gui.dsspath.ValueField(
                    (this.element).getImperviousness().toString(),
                    hms.model.data.DataFormats.DateTextFilter.getFilter()
            );
        } else {
            this.lamImpervValue = new hms.gui.dsspath.ValueField(
                    "",
                    hms.model.data.DataFormats.DateTextFilter.getFilter()
            );
        }

        // Five rows of two columns: panel name, element name, then the three label and value
        // pairs, filled in the add order below.
        hms.gui.dsspath.TableLayout ultDialogLayout = new hms.gui.dsspath.TableLayout(5, 2);
        ultDialogLayout.setColumnFraction(0, 0.75);
        ultDialogLayout.setColumnFraction(1, 0.5);
        ultDialogLayout.setColumnAlignment(0, hms.gui.dsspath.TableLayout.LEFT);
        ultDialogLayout.setColumnAlignment(1, hms.gui.dsspath.TableLayout.EXPAND);
        ultDialogLayout.setRowAlignment(0, hms.gui.dsspath.TableLayout.FILL);
        ultDialogLayout.setRowAlignment(1, hms.gui.dsspath.TableLayout.FILL);
        ultDialogLayout.setRowAlignment(2, hms.gui.dsspath.TableLayout.FILL);
        ultDialogLayout.setRowAlignment(3, hms.gui.dsspath.TableLayout.FILL);
        ultDialogLayout.setRowAlignment(4, hms.gui.dsspath.TableLayout.FILL);
        ultDialogLayout.setMargins(12, 4, 4, 4);

        ultDialogLayout.setHgap(2);
        ultDialogLayout.setVgap(4);
        ultDialogLayout.setCellAlignment(0, 0, hms.gui.dsspath.TableLayout.LEADING);
        ultDialogLayout.setCellAlignment(1, 0, hms.gui.dsspath.TableLayout.LEADING);
        ultDialogLayout.setCellAlignment(2, 0, hms.gui.dsspath.TableLayout.LEADING);
        ultDialogLayout.setCellAlignment(3, 0, hms.gui.dsspath.TableLayout.LEADING);
        ultDialogLayout.setCellAlignment(4, 0, hms.gui.dsspath.TableLayout.LEADING);
        ultDialogLayout.setCellAnchor(0, 0, hms.gui.dsspath.TableLayout.LEADING);

        // Column 0 takes no extra width and column 1 takes all of it, so the value fields stretch
        // as the panel widens.
        ultDialogLayout.setColumnWeight(0, 0.0);
        ultDialogLayout.setColumnWeight(1, 1.0);

        setLayout(ultDialogLayout);
        add(this.nameTitleLabel);
        add(this.nameValueLabel);
        add(elementField);
        add(this.nameLabel);
        add(this.licInitField);
        add(this.licInitValue);
        add(this.licConstField);
        add(this.licConstValue);
        add(this.lamImpervField);
        add(this.lamImpervValue);

        // Passing true applies the enabled state now, on the thread running the build, rather than
        // queuing it.
        this.setValuesEnabled(true);
    }

    /**
     * setStatus is used to update the text in this panel that refers
     * to the name of the Element.
     */
    @Override
    public void setNameText(String status) {
        // The label change is queued on the event thread; ElementTextUpdater drops it if the panel
        // has been disposed by then.
        SwingUtilities.invokeLater(new ElementTextUpdater(this, status));
    }

    /**
     * refreshValues reloads the values shown from the element.
     */
    @Override
    public void reload() {
        // Each update reads its value now and queues its field write, so the three fields change
        // in this order on the event thread.
        this.updateInitialContent();
        this.updateConstantContent();
        this.updateImpervContent();
    }

    private void updateInitialLabels() {
        // Rebuilds all three unit labels, not only the initial loss label.
        SwingUtilities.invokeLater(new InitialLabelRefresher(this));
    }

    /**
     * An empty string clears the field when there is no element, it is unavailable or the initial
     * loss has no value; the constant and impervious methods below follow the same rule.
     */
    final void updateInitialContent() {
        String initial = "";
        if ((this.element != null) && (this.element.isAvailable()) && (this.element.getInitialLoss()).hasValue()) {
            initial = (this.element.getInitialLoss()).toString();
        }
        SwingUtilities.invokeLater(new InitialContentUpdater(this, initial));
    }

    final void updateConstantContent() {
        String constant = "";
        if ((this.element != null) && (this.element.isAvailable()) && (this.element.getConstantRate()).hasValue()) {
            constant = (this.element.getConstantRate()).toString();
        }
        SwingUtilities.invokeLater(new ConstantContentUpdater(this, constant));
    }

    final void updateImpervContent() {
        String imperv = "";
        if ((this.element != null) && (this.element.isAvailable()) && (this.element.getImperviousness()).hasValue()) {
            imperv = (this.element.getImperviousness()).toString();
        }
        SwingUtilities.invokeLater(new ImpervContentUpdater(this, imperv));
    }

    /**
     * setValuesEnabled enables the data entry widgets when the element is
     * available and saving is permitted, and disables them otherwise. When
     * enable is false the update is done later on the event thread.
     *
     * @param enable true to update the widgets immediately
     */
    public void setValuesEnabled(boolean enable) {
        // Save permission is read now, on the calling thread, even when the widget update is
        // deferred.
        boolean saveAccess = this.basin.savePermitted();
        if (enable) {
            if (this.element != null && (this.element).isAvailable() && saveAccess) {
                this.licInitValue.setEnabled(true);
                this.licInitValue.setOpaque(true);
                this.licConstValue.setEnabled(true);
                this.licConstValue.setOpaque(true);
                this.lamImpervValue.setEnabled(true);
                this.lamImpervValue.setOpaque(true);
            } else {
                this.licInitValue.setEnabled(false);
                this.licInitValue.setOpaque(false);
                this.licConstValue.setEnabled(false);
                this.licConstValue.setOpaque(false);
                this.lamImpervValue.setEnabled(false);
                this.lamImpervValue.setOpaque(false);
            }
        } else {
            // EditableStateUpdater reads element again when it runs, so a loss state swapped in
            // before then decides the result.
            SwingUtilities.invokeLater(new EditableStateUpdater(this, saveAccess));
        }
    }

    /**
     * applyChanges is used to commit all data in the panel to the Model.
     * True is returned if no data were rejected.
     *
     * @return allValid
     */
    @Override
    public boolean apply() {
        boolean initialValid = true;
        boolean impervValid = true;
        boolean constantValid = true;
        // With no available element nothing is written and true is returned.
        if (this.element != null && this.element.isAvailable()) {
            // The observer is released during the writes so change notices from the setters do not
            // queue rewrites of the fields being read; a fresh one is attached afterwards.
            if (this.elementObserver != null) {
                this.elementObserver.release();
                this.elementObserver = null;
            }
            int meterState;

            meterState = 0;
            // A nonzero status from a setter marks that value as rejected; each field is still
            // tried even after an earlier one fails.
            meterState = this.element.setInitialLossByName(this.licInitValue.getText());
            if (meterState != 0) {
                initialValid = false;
            }

            meterState = 0;
            meterState = this.element.setConstantRateByName(this.licConstValue.getText());

            if (meterState != 0) {
                constantValid = false;
            }

            meterState = 0;
            meterState = this.element.setImperviousPercent(this.lamImpervValue.getText());

            if (meterState != 0) {
                impervValid = false;
            }

            this.elementObserver = new ElementObserver(this, this, this.element);
        }
        // False if any of the three values was rejected.
        return initialValid && constantValid && impervValid;
    }
}

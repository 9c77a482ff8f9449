/*
 * Edits the reference albedo of one subbasin's evapotranspiration record within a met model, and
 * shows the met name and subbasin name as labels. The constructor casts the subbasin's
 * evapotranspiration to MetAlbedoRecord, attaches a MetNameListener and a MetListener, and builds
 * the layout. Model changes come back through refreshAlbedo and setText; each queues a Runnable on
 * the Swing event thread that checks the disposed flag before touching a field. apply writes the
 * field text to the record with the albedo listener detached, and dispose detaches both listeners,
 * drops the model references and sets disposed.
 */
package hms.gui.basin;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import hms.NodeType;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.MetAlbedoRecord;

public class MetPanel3 extends BasePanel implements Editor {

    public MetPanel3(MetModel model, SubbasinMet subbasin)
    {
        // model must be set before buildLayout, which reads model.name() and calls
        // updateSaveState.
        this.model = model;
        listener = new MetNameListener(this, this.model);
        metCalculator =
            (MetAlbedoRecord) subbasin.getEvapotranspiration();
        helper = new MetListener(this, this, metCalculator);
        buildLayout();
    }
    
    @Override
    public void dispose()
    {
        // The null checks keep a repeated dispose from detaching a listener twice.
        if (listener != null)
            {
                listener.detach();
                listener = null;
            }
        if (helper != null)
            {
                helper.detach();
                helper = null;
            }
        model = null;
        metCalculator = null;
        // Runnables queued before dispose still run afterwards. They read this flag and return
        // instead of touching fields of a torn-down panel.
        disposed = true;
    }
    
    @Override
    public boolean needsSave(NodeType callback)
    {
        // Only a MET callback can report unsaved work, and only when the albedo field was
        // modified.
        if (callback.equals(NodeType.MET))
            {
                if (albedoField.isModified())
                    {
                        return	true;	
                    }
                else
                    return false;
            }
        else
            return	false;
    }
    
    /**
     * Reads model.savePermitted(), so it needs a live model; dispose sets model to null.
     */
    public void updateSaveState()
    {
        if (model.savePermitted())
            albedoField.setEnabled(true);
        else
            albedoField.setEnabled(false);
    }

    /**
     * Builds the panel's labels, the albedo field and the layout.
     */
    public void buildLayout()
    {
        // Name
        Font labelFont = getFont();
        // The name and subbasin labels use a bold copy of the panel's font at the same face and
        // size.
        labelFont = new Font(labelFont.getName(), Font.BOLD, labelFont.getSize());
        JLabel idLabel = new JLabel(hms.Messages.getText("Met_Name_L"));
        idLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        idLabel.setToolTipText(hms.Messages.getText("Met_Name_TT"));
        idLabel.setFont(labelFont);
        nameLabel = new JLabel(model.name());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(labelFont);

        // Subbasin Name
        JLabel revisionLabel = new JLabel(hms.Messages.getText("Met_Subbasin_Name_L"));
        revisionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        revisionLabel.setToolTipText(hms.Messages.getText("Met_Subbasin_Name_TT"));
        revisionLabel.setFont(labelFont);
        // The subbasin name is read once here; nothing in this class changes the label afterwards.
        subbasinLabel = new JLabel(metCalculator.getSubbasinName());
        subbasinLabel.setHorizontalAlignment(SwingConstants.LEADING);
        subbasinLabel.setFont(labelFont);

        // Penman Monteith Evapotranspiration albedo
        FormLabel albedoLabel =
            new FormLabel(hms.Messages.getText("PenmanMonteithET_Albedo_L"), true);
        albedoLabel.setToolTipText(hms.Messages.getText("PenmanMonteithET_Albedo_TT"));
        // An albedo with no value starts as an empty field.
        if (metCalculator.copyReferenceAlbedo().hasValue())
            albedoField =
                new ValueField(metCalculator.copyReferenceAlbedo().toString(),
                               hms.model.data.DataFormats.
                               fullBlock.getSize());
        else
            albedoField =
                new ValueField("",
                               hms.model.data.DataFormats.
                               fullBlock.getSize());

        // Layout
        TableLayout layoutMgr = new TableLayout(4, 2);	// 4 rows, 2 cols
        // The layout has 4 rows, but only three label and value pairs are added, in row order: met
        // name, subbasin name, albedo. Rows 0 and 1 get weights 0.75 and 0.5.
        layoutMgr.setRowWeight(0,0.75);
        layoutMgr.setRowWeight(1,0.5);
        layoutMgr.setRowAlignment(0,TableLayout.LEADING);
        layoutMgr.setRowAlignment(1,TableLayout.TRAILING);
        layoutMgr.setRowFill(0, TableLayout.FILL);
        layoutMgr.setRowFill(1, TableLayout.FILL);
        layoutMgr.setRowFill(2, TableLayout.FILL);
        layoutMgr.setRowFill(3, TableLayout.FILL);
        layoutMgr.setPadding(12, 4, 4, 4);
        layoutMgr.setHorizontalGap(2);
        layoutMgr.setVerticalGap(4);
        layoutMgr.setCellFill(0,0,TableLayout.CENTER);
        layoutMgr.setCellFill(1,0,TableLayout.CENTER);
        layoutMgr.setCellFill(2,0,TableLayout.CENTER);
        layoutMgr.setCellFill(3,0,TableLayout.CENTER);
        layoutMgr.setCellAlignment(0,0,TableLayout.CENTER);
        // Column 0 gets no extra width, so the labels keep their preferred size and the value
        // column takes the rest.
        layoutMgr.setColumnWeight(0, 0.0);
        layoutMgr.setColumnWeight(1, 1.0);
        super.setLayout(layoutMgr);
        super.add(idLabel);
        super.add(nameLabel);
        super.add(revisionLabel);
        super.add(subbasinLabel);
        super.add(albedoLabel);
        super.add(albedoField);
        // The albedo field is enabled only if the model permits saving.
        updateSaveState();
    }
    
    @Override
    public void reload()	// load parameter values into current dialog
    {
        refreshAlbedo();
    }

    @Override
    public boolean apply()	// transfer user input to model
    {
        // setReferenceAlbedo returns 0 on success; for example, a nonzero result for bad text
        // makes apply return false, and the field keeps the text the user typed.
        boolean 			isValid = true;
        // clear listeners
        if (helper != null)
            {
                // With the listener detached, the write below does not trigger refreshAlbedo on
                // this panel.
                helper.detach();
                helper = null;
            }
        // set the model values
        if (metCalculator.setReferenceAlbedo(albedoField.getText())
            != 0)
            isValid = false;
        // A new listener is attached on both success and failure, so later model changes still
        // reach the field.
        helper = new MetListener(this, this, metCalculator);
        return isValid;
    }

    /**
     * Reads the albedo at call time and queues the field change for the event thread. An unset
     * albedo shows as an empty string.
     */
    public void refreshAlbedo()
    {
        String				albedo;
        if (metCalculator.copyReferenceAlbedo().hasValue())
            albedo = metCalculator.copyReferenceAlbedo().toString();
        else
            albedo = "";
        SwingUtilities.invokeLater(new MetDescriptionSetter(this, albedo));
    }
    
    @Override
    public void setText(String s)
    {
        SwingUtilities.invokeLater(new MetNameSetter(this, s));
    }
    
    protected MetModel 			model;
    private MetNameListener 		listener;
    /**
     * Cleared by dispose; refreshAlbedo and apply both dereference it.
     */
    protected MetAlbedoRecord 		metCalculator;	// parameter subset
    protected JLabel				nameLabel;
    protected JLabel				subbasinLabel;
    protected ValueField			albedoField;
    /**
     * Replaced on every apply, and set to null by dispose.
     */
    private MetListener	helper;
}

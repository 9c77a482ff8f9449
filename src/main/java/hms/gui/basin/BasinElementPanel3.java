/*
 * Shows a basin element's name and lets the user edit the percolation rate of its percolation
 * channel loss, then writes the typed rate back to the model. The constructor casts the element's
 * loss to PercolationChannelLoss, attaches a name listener and an ElementListener3, and then
 * builds the components. A rate change in the model reaches ElementListener3, which calls
 * refreshRateLabel. That method reads the value right away but queues an ElementRateSetter to
 * change the field on the Swing event thread. apply writes the field text into the loss while no
 * rate listener is attached, and dispose detaches both listeners.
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
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.channelloss.PercolationChannelLoss;

public class BasinElementPanel3 extends BasinDataPanelBase {
		
	/** Creates new BasinElementPanel3 */
	public BasinElementPanel3(BasinModel element, BasinModel2 project) {
		super(element, project);
		// The cast throws ClassCastException unless the element's loss is a
		// PercolationChannelLoss. It must run before initComponents, which reads the rate's units
		// and value from percolationLoss.
		percolationLoss = (PercolationChannelLoss) element.getLoss();
		listener = new ElementNameChangeListener(this, this, super.element);
		rateListener = new ElementListener3(this, this, percolationLoss);
		initComponents();
	}

	@Override
	public boolean needsSave(NodeType callback)
    {
		// Only a BASIN callback can report unsaved work, and then only when the user has modified
		// the rate field; every other node type gets false.
		if (callback.equals(NodeType.BASIN))
		{
			if (rateField.isModified())
				return	true;	
			else
				return false;
		}
        return false;
    }

	@Override
	public void dispose()
	{
		super.dispose();
		// The null checks let dispose run more than once without detaching a listener twice.
		if (listener != null)
		{
			listener.detach();
			listener = null;
		}
		if (rateListener != null)
		{
			rateListener.detach();
			rateListener = null;
		}
		percolationLoss = null;
	}
    
	@Override
	public void initComponents()
	{
		super.initComponents();
		Font labelFont = getFont();
		// Both name labels use a bold copy of the panel's own font, at the same face and size.
		labelFont = new Font(labelFont.getName(), Font.BOLD, labelFont.getSize());

		// Element Name
		JLabel elementLabel = new JLabel(hms.Messages.getText("Element_Name_L"));
		elementLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		elementLabel.setToolTipText(hms.Messages.getText("Element_Name_TT"));
		elementLabel.setFont(labelFont);
		elementNameLabel = new JLabel(super.element.getName());
		elementNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		elementNameLabel.setFont(labelFont);

		// Percolation Rate
		String rate = hms.Messages.getText("HPL_PercRate_L");
		// The label shows the rate's units in parentheses, so label text L with units U reads "L
		// (U)".
		rate = rate.concat(" (" + percolationLoss.getRateValue().getUnits() +")");
		FormLabel rateLabel = new FormLabel(rate, true);
		rateLabel.setToolTipText(hms.Messages.getText("HPL_PercRate_TT"));
		// A rate with no value starts as an empty field, never as the text of an unset value.
		if (percolationLoss.getRateValue().hasValue())
			rateField = new ValueField(percolationLoss.getRateValue().toString(), hms.model.data.DataFormats.minimalBlock.getSize());
		else
			rateField = new ValueField("", hms.model.data.DataFormats.minimalBlock.getSize());

		// Layout
		TableLayout layoutMgr = new TableLayout(3, 2);	// 3 rows, 2 cols
		// Components are added row by row, two per row: title and name value, then element label
		// and name, then rate label and field. Rows 0 and 1 get weights 0.75 and 0.5, and column 1
		// takes all the extra width.
		layoutMgr.setRowWeight(0,0.75);
		layoutMgr.setRowWeight(1,0.5);
		layoutMgr.setRowAlignment(0,TableLayout.LEADING);
		layoutMgr.setRowAlignment(1,TableLayout.TRAILING);
		layoutMgr.setRowFill(0, TableLayout.FILL);
		layoutMgr.setRowFill(1, TableLayout.FILL);
		layoutMgr.setRowFill(2, TableLayout.FILL);
		layoutMgr.setPadding(12, 4, 4, 4);
		layoutMgr.setHorizontalGap(2);
		layoutMgr.setVerticalGap(4);
		// Every cell in column 0 is centred; only cell (0,0) also gets centred alignment.
		layoutMgr.setCellFill(0,0,TableLayout.CENTER);
		layoutMgr.setCellFill(1,0,TableLayout.CENTER);
		layoutMgr.setCellFill(2,0,TableLayout.CENTER);
		layoutMgr.setCellAlignment(0,0,TableLayout.CENTER);
		layoutMgr.setColumnWeight(0, 0.0);
		layoutMgr.setColumnWeight(1, 1.0);
		super.setLayout(layoutMgr);
		super.add(titleLabel);
		super.add(nameValue);
		super.add(elementLabel);
		super.add(elementNameLabel);
		super.add(rateLabel);
		super.add(rateField);
		// With true, the field is enabled right away, but only if the model permits saving.
		setFieldEnabled(true);
	}

	/**
	 * Both branches leave the rate field enabled exactly when model.savePermitted() is true. b
	 * only decides whether that happens now on the calling thread (true) or later through a queued
	 * SaveEnabledUpdater (false).
	 */
	public void setFieldEnabled(boolean b)
	{
		boolean		hasWriteAccess = model.savePermitted();
		if (b == true)
		{
			if (hasWriteAccess)
				rateField.setEnabled(true);
			else
				rateField.setEnabled(false);
		}
		else
		{
			SwingUtilities.invokeLater(new SaveEnabledUpdater(this, hasWriteAccess));
		}
	}

	@Override
	public void setElementName(String s)
	{
		// The label change is queued on the event thread, and ElementNameSetter2 skips it if the
		// panel is disposed by then.
		SwingUtilities.invokeLater(new ElementNameSetter2(this, s));
	}
  
	@Override
	public void reload()	// load parameter values into current dialog
	{
		refreshRateLabel();
	}

	/**
	 * The model is read at call time, but the field is updated later on the event thread. Unset
	 * rates show as an empty string.
	 */
	protected void refreshRateLabel()
	{
		String text;
		if (percolationLoss.getRateValue().hasValue())
			text = percolationLoss.getRateValue().toString();
		else
			text = "";
		SwingUtilities.invokeLater(new ElementRateSetter(this, text));
	}


	@Override
	public boolean apply()	// transfer user input to model
	{
		boolean						isValid = true;
		// clear listeners
		if (rateListener != null)
		{
			// Detaching first means the rate written below is not echoed back through
			// onRateChanged into a field refresh.
			rateListener.detach();
			rateListener = null;
		}
		// set the model values
		int result = percolationLoss.setRateFromText(rateField.getText());
		// A new listener is attached whether or not the text was accepted, so later model changes
		// keep reaching the panel.
		rateListener = new ElementListener3(this, this, percolationLoss);
		if (result != 0)
			isValid = false;
		return isValid;
	}

	/**
	 * Set by the constructor and cleared by dispose; every rate read and write goes through it.
	 */
	protected PercolationChannelLoss percolationLoss;
	private ElementNameChangeListener listener;
	private ElementListener3	rateListener;
	protected JLabel	elementNameLabel;
	/**
	 * Built once in initComponents; needsSave, apply and the queued setters all read it.
	 */
	protected ValueField	rateField;
}

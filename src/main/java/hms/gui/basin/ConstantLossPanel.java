/*
 * Edits a reach's constant channel loss through a ParameterRows table of two rows, rate and
 * fraction, each bound to a getter and a text setter of the loss. needsSave, apply and reload all
 * work through these rows. reload and setElementName queue their Swing work on the event thread,
 * and that work is skipped once the panel is disposed.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.channelloss.ConstantChannelLoss;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Basin editor panel of a reach's constant channel loss: the constant loss rate and the fraction
 * of the flow lost.
 */
public class ConstantLossPanel extends BasinDataPanelBase {

	protected ConstantChannelLoss constantLoss;
	protected JLabel elementNameLabel;
	protected ParameterRows rows;

	public ConstantLossPanel(BasinModel element, BasinModel2 project) {
		super(element, project);
		// The element's loss must be a ConstantChannelLoss, as the explorer checks before.
		constantLoss = (ConstantChannelLoss) element.getLoss();
		// Runs only after constantLoss is set, because the rows bind their method references to
		// that loss.
		initComponents();
	}

	@Override
	public boolean needsSave(NodeType callback) {
		// Only a basin save asks about this panel; any other node type reports nothing to save.
		return callback.equals(NodeType.BASIN) && rows.isModified();
	}

	@Override
	public boolean apply() {
		int result = rows.apply();
		// Queued whatever rows.apply returned, so a value the loss refused is shown again as the
		// loss's current value; a result of zero means success.
		reload();
		return result == 0;
	}

	@Override
	public void reload() {
		SwingUtilities.invokeLater(() -> {
			if (!disposed) {
				rows.reload();
			}
		});
	}

	@Override
	public void setElementName(String s) {
		SwingUtilities.invokeLater(() -> {
			if (!disposed) {
				elementNameLabel.setText(s);
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
		constantLoss = null;
		disposed = true;
	}

	@Override
	public void initComponents() {
		super.initComponents();
		JLabel elementLabel = createNameTitle();
		elementNameLabel = createBoldLabel(element.getName());

		// The method references below capture this loss object when they are created, so later
		// reassigning constantLoss does not change what the rows edit.
		ConstantChannelLoss loss = constantLoss;
		rows = new ParameterRows();
		rows.add("HCL_Rate", loss::getRateValue, loss::setRateFromText);
		rows.add("HCL_Fraction", loss::getFractionValue, loss::setFractionFromText);
		rows.setEnabled(model.savePermitted());

		// Two header rows plus one row per parameter: 2 + 2 = 4 rows here.
		setLayout(createFormLayout(2 + rows.size()));
		add(titleLabel);
		add(nameValue);
		add(createHiddenButton());
		add(elementLabel);
		add(elementNameLabel);
		add(createHiddenButton());
		rows.addTo(this, this);
	}
}

package hms.gui;

import hms.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Larger editor for a component's one-line description field. It works on
 * the field itself: Approve writes the edited text back to the field (with
 * line breaks as spaces), Cancel leaves the field as it was.
 */
public class DescriptionDialog extends JDialog
{
	/** The description field being edited. */
	private final JTextComponent field;

	/** Name of the component the description belongs to. */
	private final String componentName;

	/** Caption over the text area. */
	private final String caption;

	private JTextArea textArea;

	private JButton approveButton;

	private boolean built = false;

/**
 * @param owner		Window that owns this modal dialog.
 * @param field		Description field to edit.
 * @param componentName	Name of the component being described.
 * @param caption	Caption over the text area.
 */
public DescriptionDialog(Window owner, JTextComponent field, String componentName, String caption)
{
	super(owner, ModalityType.APPLICATION_MODAL);
	this.field = field;
	this.componentName = componentName == null ? "" : componentName;
	this.caption = caption == null ? "" : caption;
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
}

/**
 * Builds the dialog's contents from the field's current text.
 */
public void build()
{
	if (built) {
		return;
	}
	built = true;
	setTitle(Messages.getText("CompDescEditor_Title").concat(" [" + componentName + "]"));

	JPanel content = new JPanel(new BorderLayout(4, 4));
	content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
	content.add(new JLabel(caption), BorderLayout.NORTH);

	textArea = new JTextArea(field.getText(), 8, 40);
	textArea.setLineWrap(true);
	textArea.setWrapStyleWord(true);
	content.add(new JScrollPane(textArea), BorderLayout.CENTER);

	approveButton = new JButton(Messages.getText("CompDescEditor_Approve"));
	approveButton.setToolTipText(Messages.getText("CompDescEditor_Approve_TT"));
	approveButton.addActionListener(this::onApprove);
	JButton cancelButton = new JButton(Messages.getText("CompDescEditor_Cancel"));
	cancelButton.addActionListener(event -> dispose());
	JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
	buttons.add(approveButton);
	buttons.add(cancelButton);
	content.add(buttons, BorderLayout.SOUTH);

	setContentPane(content);
	getRootPane().setDefaultButton(approveButton);
	pack();
	setLocationRelativeTo(getOwner());
}

private void onApprove(ActionEvent event)
{
	field.setText(textArea.getText().replaceAll("\\s*[\\r\\n]+\\s*", " ").trim());
	dispose();
}

/**
 * Shows (true) or hides the dialog, building it first if needed.
 */
public void display(boolean show)
{
	if (show) {
		build();
	}
	setVisible(show);
}

public void initialize() { build(); }

public void prepare() { build(); }

public void buildDialog() { build(); }

public void buildUi() { build(); }

public void initDialog() { build(); }

public void showDialog(boolean show) { display(show); }

public void setDialogVisible(boolean show) { display(show); }

public void open(boolean show) { display(show); }

public void open() { display(true); }

public void create() { build(); }

public void setDisplayed(boolean show) { display(show); }

/**
 * Shows the dialog with the text editable (true) or for reading only (false); Approve is offered
 * only when editable.
 */
public void setEditable(boolean editable)
{
	build();
	textArea.setEditable(editable);
	approveButton.setEnabled(editable);
	display(true);
}

public void create(boolean editable) { setEditable(editable); }
}

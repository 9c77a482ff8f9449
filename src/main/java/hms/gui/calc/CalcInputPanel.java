/*
 * Builds the function-and-operator part of the expression calculator: a titled list of ten
 * function names in the center and a row of six operator buttons below it. Button clicks become
 * "InputArea" property-change events on a shared PropertyChangeSupport, which outside code joins
 * through addInputListener. The function list gets a mouse listener that is handed this panel and
 * the list. describeFunction turns a function's display text into an expression template.
 */
package hms.gui.calc;

import hms.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Function selector widget for the Expression Calculator. The center holds the
 * list of functions; the bottom row hosts the *, /, &amp;, +, -, = operator
 * buttons, which fire an "InputArea" property change with their text.
 */
public class CalcInputPanel extends JPanel {
	/**
	 * Shared by the operator buttons and package-visible; every listener added through
	 * addInputListener hears each event fired on it.
	 */
	final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	CalcInputPanel() {
		this.setLayout(new BorderLayout());
		final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelPanel.add(new JLabel(Messages.getText("Expression_Calculator_Function")));
		this.add(labelPanel, BorderLayout.NORTH);
		this.add(this.createFunctionList(), BorderLayout.CENTER);
		this.add(this.createOperatorPanel(), BorderLayout.SOUTH);
	}

	private JPanel createFunctionList() {
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(this.getBackground(), 1),
				BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1, false)));

		final List<String> fn = Arrays.asList("Abs()", "Atn()", "Cos()", "Pow()", "Fix()", "Int()", "Log()",
				"Sin()", "Sqr()", "Tan()");
		final DefaultListModel<String> model = new DefaultListModel<>();
		fn.forEach(model::addElement);
		final JList<String> listFn = new JList<>(model);
		listFn.addMouseListener(new FunctionListMouseListener(this, listFn));
		panel.add(listFn);
		return panel;
	}

	private JPanel createOperatorPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		for (final String symbol : Arrays.asList("*", "/", "&", "+", "-", "=")) {
			final JButton button = new JButton(symbol);
			// The old value is null, so PropertyChangeSupport fires on every click, even when the
			// same button is pressed twice in a row; the new value is the symbol plus a space,
			// e.g. "+ ".
			button.addActionListener(e -> this.changeSupport.firePropertyChange("InputArea", null, button.getText() + " "));
			panel.add(button);
		}
		return panel;
	}

	/** Maps a function's display text to its expression template. */
	String describeFunction(final String expr) {
		// Matching is case-insensitive and by substring, and the trig names are tried first, so
		// "Sin()" becomes "math.sin(x)", while "Int()" fails every earlier check and yields
		// "math.floor(x)"; text that matches nothing returns null.
		final String lower = expr.toLowerCase();
		final String trig = Arrays.asList("sin", "cos", "tan").stream().filter(lower::contains).findFirst().orElse(null);
		if (trig != null) return "math." + trig + "(x)";
		if (lower.contains("atn")) return "math.atan(x)";
		if (lower.contains("pow")) return "pow(base, exp)";
		if (lower.contains("sqr")) return "math.sqrt(x)";
		if (lower.contains("log")) return "math.log(x, base)";
		if (lower.contains("abs")) return "abs(x)";
		if (lower.contains("int")) return "math.floor(x)";
		if (lower.contains("fix")) return "int(x)";
		return null;
	}

	public void addInputListener(final PropertyChangeListener pcl) {
		this.changeSupport.addPropertyChangeListener(pcl);
	}

}

/*
 * Builds the variable picker of the expression calculator: a titled tabbed pane whose first tab
 * lists grid datasets from the project registry and whose second lists statistics names for the
 * given element type. Both lists are filled once, at construction, and each gets a mouse listener
 * that is handed this panel and the list. Events go out through a PropertyChangeSupport that
 * callers join with addVariableListener, and formatVariable wraps a name in square brackets.
 */
package hms.gui.calc;

import hms.Messages;
import hms.model.basin.BasinGisStore;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataType;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Variable-picker widget for the Expression Calculator. Hosts a tabbed pane
 * with two tabs: "Grid" (grid datasets) and "Stats" (per-element statistics).
 */
public class CalcVariablePanel extends JPanel {
	/**
	 * Listeners joined through addVariableListener hear every event fired on this object.
	 */
	PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	CalcVariablePanel(final ElementType eltType) {
		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(240, 200));
		final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelPanel.add(new JLabel(Messages.getText("Expression_Calculator_Variable")));
		this.add(labelPanel, BorderLayout.NORTH);

		final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		final JScrollPane gridContent = this.createGridScrollPane();
		tabbedPane.addTab(Messages.getText("Expression_Calculator_Grid_Tab"), null, gridContent, null);
		final JScrollPane statsContent = this.createStatsScrollPane(eltType);
		statsContent.setBackground(Color.WHITE);
		tabbedPane.addTab(Messages.getText("Expression_Calculator_Stats_Tab"), null, statsContent, null);
		final JPanel temporaryContent = new JPanel();
		temporaryContent.setBackground(Color.WHITE);
		this.add(tabbedPane, BorderLayout.CENTER);
	}

	private JScrollPane createGridScrollPane() {
		// Only records whose data type is among DataType.getGridTypes() are listed, and the set
		// gives a constant-time membership test per record; each entry reads as the type's display
		// name, a colon and the record name, in registry order.
		final java.util.Set<DataType> gridTypes = new HashSet<>(Arrays.asList(DataType.getGridTypes()));
		final List<String> gridEntries = new ArrayList<>();
		ProjectDataRegistry.getGridData().getGrids()
				.forEach(rec -> {
					final DataType type = rec.getDataType();
					if (gridTypes.contains(type))
						gridEntries.add(type.getDisplayName() + ": " + rec.getName());
				});
		final DefaultListModel<String> listModel = new DefaultListModel<>();
		listModel.addAll(gridEntries);
		final JList<String> list = new JList<>(listModel);
		list.addMouseListener(new GridListMouseListener(this, list));
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.setViewportView(list);
		// Fixes the scroll step at 15 pixels per unit.
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);
		return scrollPane;
	}

	private JScrollPane createStatsScrollPane(final ElementType eltType) {
		final List<String> statsList = new ArrayList<>();
		final BasinModel3 basinRecord = ProjectDataRegistry.getBasinRecord();
		// The model is acquired here and released in the finally block, so the record is released
		// even if a lookup below throws.
		try {
			final BasinModel2 basinModel = basinRecord.acquireModel();
			// The parameter names offered depend on the model's system of units.
			final UnitAwareParameterNames calcVarSet = UnitAwareParameterNames.forUnits(basinModel.getSystemOfUnits());
			final BasinGisStore basinGisStore = basinModel.getMapProperties();
			// Statistics are offered only when the model contains this element type and its map
			// properties have flow direction, slope and accumulation files; otherwise the tab
			// shows an empty list.
			if (basinModel.hasElementType(eltType) && basinGisStore.hasFlowDirectionSlopeAndAccumulationFiles()) {
				statsList.addAll(calcVarSet.parameterNamesFor(eltType));
			}
		} finally {
			basinRecord.release();
		}
		final DefaultListModel<String> listModel = new DefaultListModel<>();
		listModel.addAll(statsList);
		final JList<String> list = new JList<>(listModel);
		list.addMouseListener(new StatsListMouseListener(this, list));
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.setViewportView(list);
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);
		return scrollPane;
	}

	/**
	 * Wraps a name in square brackets, e.g. "Flow" becomes "[Flow]".
	 */
	String formatVariable(String name) {
		return "[" + name + "]";
	}

	public void addVariableListener(final PropertyChangeListener pcl) {
		this.changeSupport.addPropertyChangeListener(pcl);
	}

}

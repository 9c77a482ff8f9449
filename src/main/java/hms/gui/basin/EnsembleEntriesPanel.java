/*
 * Lists an ensemble analysis's members in an EnsembleTablePanel and writes the edited list back on
 * apply. The constructor attaches an EnsembleEntriesListener and, based on the analysis's run
 * type, one link or listener on the project's run, forecast or Monte Carlo manager; dispose
 * detaches whichever exist. entryNames holds the member names last loaded or applied, and
 * needsSave compares the analysis's current members against it.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.model.ComputeLink;
import hms.model.Project;
import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener;
import hms.model.blend.ForecastObserver;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeSpecification;
import hms.model.project.RunLink;
import hms.model.montecarlo.MonteCarloListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class EnsembleEntriesPanel extends BasePanel
{
	static final Logger LOGGER = Logger.getLogger(EnsembleEntriesPanel.class.getName());

	private transient EnsembleAnalysis ensemble;

	/**
	 * Names of the table rows at build time, then the non-blank names from the last apply.
	 */
	private List<String> entryNames;

	private JLabel nameValueLabel;

	EnsembleTablePanel entryTable;

	private transient EnsembleListener listener;

	/**
	 * createTypeModel sets at most one of these three; the others stay null, which dispose allows
	 * for.
	 */
	private RunLink runEntries;

	private ForecastObserver forecastEntries;

	private MonteCarloListener uncertaintyEntries;

	public EnsembleEntriesPanel(final EnsembleAnalysis analysis)
	{
		ensemble = analysis;
		createListener();
		createTypeModel();
		buildLayout();
	}

	private void createListener()
	{
		listener = new EnsembleEntriesListener(this, ensemble);
	}

	void setNameText(final String name)
	{
		SwingUtilities.invokeLater(() ->
		{
			if (!disposed)
			{
				nameValueLabel.setText(name);
			}
		});
	}

	/**
	 * Reloads this panel's data from the object it is associated with.
	 */
	@Override
	public void reload()
	{
		entryTable.getTraceModel().fireTableDataChanged();
	}

	private void createTypeModel()
	{
		final Project project = ProjectDataRegistry.getProject();
		final String analysisType = ensemble.getRunType();
		// The run type is compared with localized display strings. A type that matches none of the
		// three creates no manager link, and the entries panel then reacts to no manager changes.
		if (analysisType.equals(Messages.getText("EnsembleAnalysis_RunType")))
		{
			runEntries = new RunEntryLink(this,
					project.getRunManager());
		}
		else
		{
			if (analysisType.equals(
					Messages.getText("EnsembleAnalysis_ForecastType")))
			{
				forecastEntries = new ForecastEntryObserver(
						this, project.getForecastManager());
				return;
			}
			if (analysisType.equals(
					Messages.getText("EnsembleAnalysis_UncertaintyType")))
			{
				uncertaintyEntries = new UncertaintyEntryListener(
						this, project.getMonteCarloManager());
			}
		}
	}

	// Drops the entry's name from the member names if the entry is a member
	void removeEntry(final ComputeBase entry)
	{
		try
		{
			final List members = ensemble.getMembers();
			// The names are copied so that setMemberNames receives a new list; because of the
			// break, only the first matching member is handled.
			final List<String> memberNames = new ArrayList<>(ensemble.getMemberNames());
			final Iterator iterator = members.iterator();

			while (iterator.hasNext())
			{
				final ComputeBase member = (ComputeBase) iterator.next();
				if (member.equals(entry))
				{
					memberNames.remove(entry.getName());
					ensemble.setMemberNames(memberNames);
					break;
				}
			}
		}
		catch (NullPointerException ex)
		{
			LOGGER.log(Level.WARNING, ex, ex::getMessage);
		}
	}

	public void buildLayout()
	{
		this.setLayout(new BorderLayout());
		this.add(this.buildHeader(), "North");
		this.add(this.buildTable(), "Center");
		this.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
	}

	private JPanel buildHeader()
	{
		final Font font = this.getFont();
		final Font boldFont = new Font(font.getName(), 1, font.getSize());
		final JLabel nameLabel = new JLabel(
				Messages.getText("EnsembleAnalysis_Name_L"));
		nameLabel.setHorizontalTextPosition(4);
		nameLabel.setFont(boldFont);
		nameLabel.setToolTipText(
				Messages.getText("EnsembleAnalysis_Name_TT"));
		nameValueLabel = new JLabel(ensemble.getName());
		nameValueLabel.setHorizontalAlignment(10);
		nameValueLabel.setFont(boldFont);
		final JPanel header = new JPanel();
		// 3 is FlowLayout.LEADING.
		header.setLayout(new FlowLayout(3));
		header.add(nameLabel);
		header.add(nameValueLabel);
		return header;
	}

	private JPanel buildTable()
	{
		final JPanel tablePanel = new JPanel(new GridBagLayout());
		entryTable = new EnsembleTablePanel(ensemble);
		// Captured before any edits, so needsSave first compares against the table's initial rows.
		entryNames = entryTable.getTraceModel().getRows().stream()
				.map(EnsembleTrace::getName).collect(Collectors.toList());
		final JScrollPane scrollPane = new JScrollPane(entryTable);
		// 30 is HORIZONTAL_SCROLLBAR_AS_NEEDED and 20 is VERTICAL_SCROLLBAR_AS_NEEDED.
		scrollPane.setHorizontalScrollBarPolicy(30);
		scrollPane.setVerticalScrollBarPolicy(20);
		tablePanel.setLayout(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		tablePanel.add(scrollPane, "Center");
		TableColumn column = entryTable.getColumnModel().getColumn(0);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setCellRenderer(new AlignedCellRenderer2());
		column = entryTable.getColumnModel().getColumn(1);
		// Columns 1 and 2 share one disabled header renderer and one grey cell renderer, centered
		// because 0 is SwingConstants.CENTER.
		final MultiLineListRenderer headerRenderer = new MultiLineListRenderer();
		headerRenderer.setEnabled(false);
		column.setHeaderRenderer(headerRenderer);
		final AlignedCellRenderer2 cellRenderer = new AlignedCellRenderer2();
		cellRenderer.setHorizontalAlignment(0);
		cellRenderer.setEnabled(false);
		cellRenderer.setEditableOnly(true);
		cellRenderer.enableInputMethods(true);
		cellRenderer.setBackground(Color.LIGHT_GRAY);
		column.setCellRenderer(cellRenderer);
		column = entryTable.getColumnModel().getColumn(2);
		column.setHeaderRenderer(headerRenderer);
		column.setCellRenderer(cellRenderer);
		// 2 is JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS, and the selection mode 1 below is
		// SINGLE_INTERVAL_SELECTION.
		entryTable.setAutoResizeMode(2);
		entryTable.setFont(this.getFont());
		entryTable.setCellSelectionEnabled(true);
		entryTable.setSelectionMode(1);
		entryTable.setEditable(true);
		return tablePanel;
	}

	@Override
	public void dispose()
	{
		Optional.ofNullable(listener).ifPresent(EnsembleListener::detach);
		Optional.ofNullable(runEntries).ifPresent(RunLink::detach);
		Optional.ofNullable(forecastEntries).ifPresent(ComputeLink::detach);
		Optional.ofNullable(uncertaintyEntries).ifPresent(ComputeLink::detach);
		ensemble = null;
		disposed = true;
	}

	@Override
	public boolean needsSave(final NodeType node)
	{
		// The node is ignored. Names are compared in order, so reordering counts as a change; for
		// example, members A and B against stored names A alone report true.
		return !ensemble.getMembers().stream()
				.map(ComputeSpecification::getName).collect(Collectors.toList())
				.equals(entryNames);
	}

	@Override
	public boolean apply()
	{
		// Blank placeholder rows are dropped; for example, rows A, blank and B store A and B.
		entryNames = entryTable.getTraceModel().getRows().stream()
				.map(EnsembleTrace::getName)
				.filter(name -> !name.equals(""))
				.collect(Collectors.toList());
		ensemble.setMemberNames(entryNames);
		// Basin and met names are copied from the first member after the new names are set; with
		// no members, both are left unchanged.
		if (!ensemble.getMembers().isEmpty())
		{
			final ComputeBase firstMember = ensemble.getMembers().get(0);
			if (ensemble.getMembers().isEmpty())
			{
				ensemble.setBasinName2("");
				ensemble.setMetName("");
			}
			else
			{
				ensemble.setBasinName2(firstMember.getBasinName());
				ensemble.setMetName(firstMember.getMetName());
			}
		}

		return true;
	}
}

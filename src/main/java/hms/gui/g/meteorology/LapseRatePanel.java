/*
 * Edits the lapse rate of every subbasin in a meteorologic model. A header shows the model name
 * and a lapse method combo, and a table lists each subbasin with its fixed lapse rate. The combo
 * starts at the method of whichever subbasin findAny returns, or at the no-lapse method when there
 * are none. Each combo action builds a fresh table model, reconfigures its columns and shows the
 * table only for FIXED. apply sets the chosen mode on all subbasins and then writes the table's
 * rates, while LapseTableSync adds and removes rows as subbasins come and go.
 */
package hms.gui.g.meteorology;

import hms.Messages;
import hms.NodeType;
import hms.gui.choice.LapseRateComboBox;
import hms.gui.basin.BasePanel;
import hms.gui.basin.Editor;
import hms.gui.dsspath.TableLayout;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinObserver;
import hms.model.met.pressure.BarometricPressureMethod;
import hms.model.met.pressure.BarometricPressureMethod2;
import hms.model.met.pressure.BarometricPressureMethodHolder;
import hms.model.met.temperature.LapseRateMode;
import hms.model.met.temperature.NoLapseRateMethod;
import hms.model.met.temperature.TemperatureComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class LapseRatePanel extends BasePanel implements Editor
{
    /**
     * Precondition: the cast throws ClassCastException unless the model's pressure method is a
     * BarometricPressureMethod2.
     */
    private final transient BarometricPressureMethod2 lapseModel;
    private transient BarometricPressureMethodHolder lapseEditor;
    private final transient MetModel model;
    /**
     * Selects each subbasin's component for this panel; LapseTableSync and the table model use it
     * too.
     */
    final MetComponentType2 units;

    private JScrollPane tableScroll;
    private JLabel nameLabel;
    /**
     * Replaced on each combo change, and LapseTableSync reads it at callback time, so new rows
     * always go to the current model.
     */
    LapseRateTableModel tableModel;
    private ResultsTable table;
    private LapseRateComboBox methodBox;
    private transient SubbasinObserver lapseObserver;

    public LapseRatePanel(MetModel metModel)
    {
        this.lapseModel = (BarometricPressureMethod2) metModel.getPressureMethod();
        this.model = lapseModel.getMetModel();
        this.units = lapseModel.getComponentType();
        // The observers exist before buildLayout creates tableModel, which their callbacks
        // dereference.
        createObservers();
        buildLayout();
    }

    private void createObservers()
    {
        lapseObserver = new LapseTableSync(this, model);
        lapseEditor = new LapseEditorAdapter(this, lapseModel);
    }

    @Override
    public boolean needsSave(NodeType type)
    {
        // Table edits count only for the MET node type, while a changed combo counts for any type.
        var changesMade = false;
        if (type.equals(NodeType.MET))
        {
            var tableModel = (CachedTableModel) table.getModel();
            changesMade = tableModel.isModified();
        }
        return methodBox.isModified() || changesMade;
    }

    @Override
    public void reload()
    {
        syncFromModel();
    }

    @Override
    public void dispose()
    {
        // Releases the adapter and the sync observer, then each row's listener; refreshRows
        // disposes the rows without removing them.
        lapseEditor.dispose();
        Optional.ofNullable(lapseObserver).ifPresent(SubbasinObserver::dispose);
        tableModel.refreshRows();
        this.disposed = true;
    }

    public void buildLayout()
    {
        // Each component is cast to BarometricPressureMethod; with no subbasins the stream is
        // empty and NoLapseRateMethod supplies the mode.
        var lapseRate = model.getSubbasins()
                .stream()
                .map(s -> s.getComponent(units))
                .map(BarometricPressureMethod.class::cast)
                .map(BarometricPressureMethod::getLapseRate)
                .findAny()
                .orElse(new NoLapseRateMethod())
                .getTemperatureMethod();

        methodBox = new LapseRateComboBox();
        methodBox.setSelectedItem(lapseRate.getDisplayName());
        // The selection and the original value match, so the combo starts unmodified.
        methodBox.setOriginalValue(lapseRate.getDisplayName());
        methodBox.addActionListener((e) ->
        {
            // setModel rebuilds the table's columns from the new model, so the renderers and
            // editors must be set again.
            table.setModel(createTableModel());
            configureColumns(table);
            updateTableVisibility();
        });
        var font = getFont();
        var boldFamily = new Font(font.getName(), Font.BOLD, font.getSize());
        var namePrompt = new JLabel(Messages.getString("Met_Name_L"));
        namePrompt.setHorizontalTextPosition(SwingConstants.RIGHT);
        namePrompt.setToolTipText(Messages.getString("Met_Name_TT"));
        namePrompt.setFont(boldFamily);

        nameLabel = new JLabel(model.name());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFamily);

        var header = new JPanel();
        header.setLayout(createGridLayout());
        header.add(namePrompt);
        header.add(nameLabel);

        // Must run before the add below, because it creates tableScroll.
        createScroll();
        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);
        add(tableScroll, BorderLayout.CENTER);

        var methodLabel = new JLabel(Messages.getString("Lapse_Method_L"));
        methodLabel.setToolTipText(Messages.getString("Lapse_Method_TT"));

        header.add(methodLabel);
        header.add(methodBox);

        // Re-reads the mode and sets the table's visibility, so FIXED shows the table and every
        // other mode removes it.
        reload();
    }

    private void updateTableVisibility()
    {
        // Outside FIXED the rows are cleared, which disposes their listeners, and the scroll pane
        // is removed; invokeLater runs the layout change later on the event thread.
        if (!isFixedLapse())
        {
            Optional.ofNullable(tableModel).ifPresent(LapseRateTableModel::clearRows);
            SwingUtilities.invokeLater(() ->
            {
                remove(tableScroll);
                revalidate();
                repaint();
            });
        }
        else
        {
            SwingUtilities.invokeLater(() ->
            {
                // Adding the pane when it is already present does no harm, because Container.add
                // first removes a component from its current parent.
                add(tableScroll, BorderLayout.CENTER);
                revalidate();
                repaint();
            });
        }
    }

    /**
     * Same lookup as in buildLayout: the lapse component of any subbasin, or NoLapseRateMethod
     * when there are no subbasins.
     */
    private TemperatureComponent findLapseRate()
    {
        return model.getSubbasins()
                .stream()
                .map(s -> s.getComponent(units))
                .map(BarometricPressureMethod.class::cast)
                .map(BarometricPressureMethod::getLapseRate)
                .findAny()
                .orElse(new NoLapseRateMethod());
    }

    private void syncFromModel()
    {
        var lapseRate = findLapseRate().getTemperatureMethod();
        methodBox.setItem(lapseRate.getDisplayName());
        updateTableVisibility();
    }

    private void createScroll()
    {
        tableModel = createTableModel();

        table = createTable(tableModel);
        tableScroll = new JScrollPane(table);
        // Minimum size is 80 by 80 and preferred size 160 by 120 pixels; there is no horizontal
        // scroll bar because the columns auto-resize to fit.
        tableScroll.setMinimumSize(new Dimension(80, 80));
        tableScroll.setPreferredSize(new Dimension(160, 120));
        tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tableScroll.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    private TableLayout createGridLayout()
    {
        TableLayout edLayout = new TableLayout(2, 2);

        edLayout.setColumnWeight(0, 0.75);
        edLayout.setColumnWeight(1, 0.5);

        edLayout.setColumnSizing(0, TableLayout.SIZE_FIXED);
        edLayout.setColumnSizing(1, TableLayout.SIZE_FILL);
        edLayout.setColumnAlignment(0, TableLayout.LEFT);
        edLayout.setColumnAlignment(1, TableLayout.LEFT);
        edLayout.setInsets(12, 4, 4, 4);

        edLayout.setHorizontalGap(2);
        edLayout.setVerticalGap(4);

        edLayout.setCellHorizontalAlignment(0, 0, TableLayout.FILL);
        edLayout.setCellHorizontalAlignment(1, 0, TableLayout.FILL);
        edLayout.setCellVerticalAlignment(0, 0, TableLayout.FILL);
        edLayout.setRowWeight(0, 0.0);
        edLayout.setRowWeight(1, 1.0);
        return edLayout;
    }

    private LapseRateTableModel createTableModel()
    {
        // Clearing disposes the old rows' listeners; the field is reassigned here, so callers get
        // the new model both returned and stored.
        Optional.ofNullable(tableModel).ifPresent(LapseRateTableModel::clearRows);
        tableModel = new LapseRateTableModel(model, units);
        return tableModel;
    }

    private boolean isFixedLapse()
    {
        return methodBox.selectedLapseRate()
                .equals(LapseRateMode.FIXED);
    }

    private ResultsTable createTable(LapseRateTableModel lapseTableModel)
    {
        var lapseTable = new ResultsTable(lapseTableModel);
        // Column 0, the subbasin name, is the key column.
        lapseTable.setKeyColumn(0);
        lapseTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        configureColumns(lapseTable);
        return lapseTable;
    }

    private void configureColumns(ResultsTable lapseTable)
    {
        var nameColumn = lapseTable.getColumnModel()
                .getColumn(0);
        var nameRenderer = new AlignedCellRenderer();
        nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        nameRenderer.setEditableOnly(true);
        nameColumn.setCellRenderer(nameRenderer);
        nameColumn.setHeaderRenderer(new HeaderRenderer());
        var nameTextField = new AlignedTextField();
        nameColumn.setCellEditor(new ComponentCellEditor(nameTextField));

        // The rate column gets its renderer and editor only in FIXED mode; otherwise it keeps the
        // defaults.
        if (isFixedLapse())
        {
            var rateColumn = lapseTable.getColumnModel()
                    .getColumn(1);
            var rateRenderer = new AlignedCellRenderer();
            rateRenderer.setHorizontalAlignment(SwingConstants.LEADING);
            rateRenderer.setEditableOnly(true);
            rateColumn.setCellRenderer(rateRenderer);
            rateColumn.setHeaderRenderer(new HeaderRenderer());
            var rateTextField = new AlignedTextField();
            rateColumn.setCellEditor(new ComponentCellEditor(rateTextField));
        }
    }

    @Override
    public boolean apply()
    {
        // Ends any open cell edit before the rates are applied.
        table.stopEditing(true);
        table.getSelectionModel()
                .clearSelection();

        var lapseRate = methodBox.selectedLapseRate();

        // Every subbasin gets the same mode; this must run before applyRates, since each row
        // writes its text only when its component is FIXED at that moment.
        model.getSubbasins()
                .stream()
                .map(s -> s.getComponent(units))
                .map(BarometricPressureMethod.class::cast)
                .forEach(a -> a.setLapseRateMethod(lapseRate));

        // Resetting the original value makes needsSave see the combo as unchanged.
        methodBox.setOriginalValue(lapseRate.getDisplayName());
        tableModel.applyRates();
        return true;
    }

    @Override
    public void setText(String name)
    {
        nameLabel.setText(name);
    }

}

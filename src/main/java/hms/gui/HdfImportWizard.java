/*
 * Swing wizard that imports a 2D mesh from an HDF file into one subbasin of a project basin. Its
 * four pages are cards in a CardLayout: HDF file, basin, subbasin and 2D area. pageIndex tracks
 * which card shows, and goNext and goBack move between them, building the subbasin and 2D area
 * pages on first arrival and refreshing them later as the two stale flags direct. Each table takes
 * its rows from the project's basins or from the HDF file at the path held in the filename field,
 * and later pages depend on the row selected on earlier ones. The Finish press goes to
 * runMeshImport, which shows a modal progress dialog. importHdfArea does the import itself: it
 * checks projection, basin names and mesh area, stores the mesh, and switches the subbasin to a
 * file discretization with a 2D diffusion-wave transform.
 */
package hms.gui;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geometry.BoundaryRecord;
import hms.geometry.GeometryInfo;
import hms.geometry.MeshModel;
import hms.geometry.hdf.GeometryLoader;
import hms.geometry.hdf.GeometryReader;
import hms.Strings;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.ProgressDialog;
import hms.gui.dsspath.SpacedGridLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.map.MapPanel;
import hms.model.Identifiable;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.ElementRegistry;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.FileDiscretization2;
import hms.model.basin.layer.BasinElement;
import hms.model.basin.layer.ElementCollection;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as the ActionListener for the open-file button and as the WizardListener passed to each
 * table's setDoubleClickListener. Pages are added to cardContainer in the order they are first
 * reached, so CardLayout's next and previous steps line up with pageIndex.
 */
public class HdfImportWizard
extends BaseDialog
implements ActionListener, WizardListener
{
    /**
     * Source of the basin proxies for the basin and subbasin tables and for the import; each proxy
     * fetched here is released after use on the normal paths.
     */
    protected Project project;

    /**
     * Holds the page cards under the names HdfFile, Basin, Subbasin and TwoDArea; the last two are
     * added only when goNext first reaches them, which keeps insertion order equal to page order.
     */
    protected Container cardContainer;
    protected CardLayout cardLayout;
    /**
     * Index of the page shown: 0 for the HDF file, 1 for basins, 2 for subbasins, 3 for 2D areas.
     * goNext acts on the current value and then increments it; goBack decrements first and then
     * acts on the page it returns to.
     */
    protected int pageIndex;
    protected JPanel hdfPagePanel;
    protected JPanel basinPagePanel;
    protected JPanel subbasinPagePanel;
    protected JPanel twoDAreaPagePanel;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton cancelButton;

    /* Controls for HDF file page. */
    protected JTextArea hdfContinueText;
    protected JTextArea hdfInfoText;
    protected JLabel hdfFilenameLabel;
    /**
     * Its text is read as the HDF path by buildTwoDAreaPage, refreshTwoDAreaTable and
     * importHdfArea, each time afresh, so a path changed after going back is picked up.
     */
    protected ValueField hdfFilenameField;
    protected JButton openFileButton;

    /* Controls for basin page. */
    protected ResultsTable basinTable;

    /* Controls for subbasin page. */
    protected ResultsTable subbasinTable;

    /* Controls for 2D area page. */
    protected ResultsTable twoDAreaTable;

    /**
     * Created in every constructor and detached once in releaseResources, which then sets it to
     * null.
     */
    private ImportCoordinator importTask;

    /**
     * Set by goBack when returning to the basin page and cleared by refreshSubbasinTable; goNext
     * sets it again just before testing it, so once the subbasin table exists it is refreshed on
     * every forward step from the basin page.
     */
    private boolean subbasinsStale = false;
    /**
     * Set by goBack when returning to the subbasin page; goNext refreshes the 2D area table only
     * while this is true, and refreshTwoDAreaTable clears it.
     */
    private boolean twoDAreasStale = false;



    /**
     * Construct an import hdf wizard compatible with Frame.
     *
     * @param frame the parent frame.
     * @param project the model being edited.
     */
    public HdfImportWizard(final Frame frame, final Project project)
    {
        super(frame);
        this.project = project;
        // The same coordinator setup is repeated in all three constructors; a new constructor
        // needs it too, or releaseResources has nothing to detach.
        importTask = new ImportCoordinator(this, this, Hms.hmsEngine());
    }

    /**
     * Construct an import hdf wizard compatible with Dialog.
     *
     * @param dialog the parent dialog.
     * @param project the model being edited.
     */
    public HdfImportWizard(final Dialog dialog, final Project project)
    {
        super(dialog);
        this.project = project;
        importTask = new ImportCoordinator(this, this, Hms.hmsEngine());
    }


    /**
     * Construct an import hdf wizard without a parent window.
     *
     * @param project the model being edited.
     */
    public HdfImportWizard(final Project project)
    {
        super();
        this.project = project;
        importTask = new ImportCoordinator(this, this, Hms.hmsEngine());
    }

    @Override
    public void releaseResources()
    {
        // The dialog manager is told first, so it is notified even when importTask is already
        // gone.
        Hms.hmsDialogManager().hdfImportWizardClosed();
        // A repeat call finds importTask null; the empty catch turns the resulting
        // NullPointerException into a no-op.
        try
        {
            importTask.detach();
            importTask = null;
        }
        catch (NullPointerException nullPointerException)
        {}
    }

    /**
     * Initialize all GUI components to their default state.
     */
    public void initFields()
    {
        // All component creation runs later on the event dispatch thread, so initFields returns
        // before fields such as nextButton or basinTable are set; the button handlers can only
        // fire after this runnable has finished and shown the dialog.
        SwingUtilities.invokeLater(() ->
        {
            positionDialog();
            setTitle(Messages.getText("ImportHdfWizNameTitle"));

            cardContainer = new Container();
            cardLayout = new CardLayout();
            cardContainer.setLayout(cardLayout);

            /* Select an HDF file. */
            hdfPagePanel = new JPanel();
            hdfPagePanel.setLayout(new BorderLayout());
            hdfPagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            hdfInfoText =
            new JTextArea(Messages.getText("ImportHdfWiz_2D_HDF_Info"));
            hdfInfoText.setEditable(false);
            hdfInfoText.setFont(getFont());
            // Each read-only text area copies a plain JLabel's foreground and the dialog's
            // background so it reads as a wrapped label rather than an input box; the same pattern
            // recurs for every info and continue text.
            hdfInfoText.setForeground(new JLabel().getForeground());
            hdfInfoText.setBackground(getBackground());
            hdfInfoText.setLineWrap(true);
            hdfInfoText.setWrapStyleWord(true);

            hdfFilenameLabel =
            new JLabel(Messages.getText("ImportHdfWiz_2D_HDFFilename_Label"));
            hdfFilenameLabel.setFont(getFont());
            hdfFilenameLabel.setToolTipText(Messages.getText("ImportHdfWiz_2D_HDFFilename_ToolTip"));

            // Starts empty; actionPerformed fills it from the file chooser with the full path of
            // the approved file.
            hdfFilenameField = new ValueField("", DataFormats.DefaultSettings.getFormat());
            hdfFilenameLabel.setLabelFor(hdfFilenameField);

            openFileButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));

            // The open button is made square, each side equal to the field's matching height
            // (minimum, maximum, preferred), so it lines up with the filename field in the toolbar
            // row.
            int minimumHeight = (int)hdfFilenameField.getMinimumSize().getHeight();
            int maximumHeight = (int)hdfFilenameField.getMaximumSize().getHeight();
            int preferredHeight = (int)hdfFilenameField.getPreferredSize().getHeight();

            openFileButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
            openFileButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
            openFileButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
            int height = (int)hdfFilenameField.getSize().getHeight();
            openFileButton.setSize(height, height);
            openFileButton.setToolTipText(Messages.getText("ImportHdfWiz_2D_HDFFilename_ToolTip"));
            // actionPerformed opens the file chooser only for this command string.
            openFileButton.setActionCommand("hdf_filename");
            openFileButton.addActionListener(this);

            /* Layout HDF Toolbar. */
            JPanel hdfToolbarPanel = new JPanel();
            hdfToolbarPanel.setLayout(new GridBagLayout());

            // One constraints object is reused for all three cells; fill, weightx, anchor and
            // insets are reset for each because values left from the previous add would otherwise
            // carry over.
            GridBagConstraints gbc = new GridBagConstraints();

            hdfToolbarPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 25));
            /* HDF label. */
            gbc.gridx = 0;
            // gridy stays 0 for all three adds, so label, field and button share one row.
            gbc.gridy = 0;
            gbc.weightx = 0.0d;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 0, 0);
            hdfToolbarPanel.add(hdfFilenameLabel, gbc);

            /* Filename field. */
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            // Only the field has a non-zero weightx, so it alone takes any extra width as the
            // dialog widens.
            gbc.weightx = 1.0d;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(0, 5, 0, 5);
            hdfToolbarPanel.add(hdfFilenameField, gbc);

            /* Open file button. */
            gbc.gridx = 2;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0d;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(0, 0, 0, 20);
            hdfToolbarPanel.add(openFileButton, gbc);

            /* Create a toolbar panel to use as the centre of the page. */
            JPanel hdfCentrePanel = new JPanel();
            hdfCentrePanel.setLayout(new BorderLayout());
            hdfCentrePanel.add(hdfToolbarPanel, BorderLayout.NORTH);

            JPanel hdfCentreBoxPanel = new JPanel();
            // Stacks the info text above the toolbar; the page puts this stack at the top and the
            // continue text at the bottom.
            hdfCentreBoxPanel.setLayout(new BoxLayout(hdfCentreBoxPanel, BoxLayout.Y_AXIS));
            hdfCentreBoxPanel.setAlignmentX(Container.LEFT_ALIGNMENT);
            hdfCentreBoxPanel.add(hdfInfoText);
            hdfCentreBoxPanel.add(hdfCentrePanel);

            hdfContinueText =
            new JTextArea(Messages.getText("ImportHdfWiz_2D_HDF_Continue"));
            hdfContinueText.setEditable(false);
            hdfContinueText.setFont(getFont());
            hdfContinueText.setForeground(new JLabel().getForeground());
            hdfContinueText.setBackground(getBackground());
            hdfContinueText.setLineWrap(true);
            hdfContinueText.setWrapStyleWord(true);

            /* Compose HDF page. */
            hdfPagePanel.add(hdfCentreBoxPanel, BorderLayout.NORTH);
            hdfPagePanel.add(hdfContinueText, BorderLayout.SOUTH);

            /* Show HDF page. */
            showHdfPage();

            /* Add to card container. */
            cardContainer.add("HdfFile", hdfPagePanel);

            /* Dialog option buttons. */
            JPanel buttonPanel = new JPanel();
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));
            buttonPanel.setLayout(new SpacedGridLayout(new Dimension(3, 1), 4, 2));

            // The three buttons are created before buildBasinPage runs, because that method
            // disables nextButton when no basin qualifies.
            backButton = new JButton(Messages.getText("ImportHdfWiz_Back"));
            backButton.setFont(getFont());
            backButton.setToolTipText(Messages.getText("ImportHdfWiz_BackTT"));
            backButton.addActionListener((ActionEvent ae) -> goBack());
            // Disabled on the first page because there is nothing before it; goNext enables it on
            // each forward step.
            backButton.setEnabled(false);

            nextButton = new JButton(Messages.getText("ImportHdfWiz_Next"));
            nextButton.setFont(getFont());
            nextButton.setToolTipText(Messages.getText("ImportHdfWiz_NextTT"));
            nextButton.addActionListener((ActionEvent ae) -> goNext());
            // Stays disabled until actionPerformed handles the open-file button.
            nextButton.setEnabled(false);

            cancelButton = new JButton(Messages.getText("ImportHdfWiz_Cancel"));
            cancelButton.setFont(getFont());
            cancelButton.setToolTipText(Messages.getText("ImportHdfWiz_CancelTT"));
            cancelButton.addActionListener((ActionEvent ae) -> closeWindow());

            /* Build basin page. */
            buildBasinPage(this);

            /* Initialize page index. */
            pageIndex = 0;

            /* Layout buttons. */
            buttonPanel.add(backButton, new Rectangle(0,0,1,1));
            buttonPanel.add(nextButton, new Rectangle(1,0,1,1));
            buttonPanel.add(cancelButton, new Rectangle(2,0,1,1));

            /* Dialog layout. */
            JPanel dialogPanel = new JPanel();
            dialogPanel.setLayout(new SpacedGridLayout(new Dimension(3,6),2,4));
            dialogPanel.add(cardContainer, new Rectangle(0,0,3,5));
            dialogPanel.add(buttonPanel, new Rectangle(0,5,3,1));

            getContentPane().add(dialogPanel);
            // Shown only after every card and the button panel have been added to the content
            // pane.
            setVisible(true);
        });
    }

    /**
     * Makes the HDF controls visible; initFields calls it before the HDF card is added to the
     * container.
     */
    protected void showHdfPage()
    {
        /* Show the HDF controls. */
        hdfInfoText.setVisible(true);
        hdfFilenameLabel.setVisible(true);
        hdfFilenameField.setVisible(true);
        openFileButton.setVisible(true);
    }

    /**
     * Builds the second card: a read-only table of basin names and descriptions, one row per basin
     * whose spatial properties are defined, sorted with BasinProxyComparator. The wizard argument
     * becomes the table's double-click listener. The first row is preselected so getSelectedRow
     * returns 0 rather than -1 if the user presses Next without clicking.
     */
    private void buildBasinPage(HdfImportWizard wizard)
    {
        basinPagePanel = new JPanel();
        basinPagePanel.setLayout(new BorderLayout());
        basinPagePanel.setBorder(
 BorderFactory.createEmptyBorder(10, 10, 10, 10));

        /* Instructions. */
        JTextArea info =
            new JTextArea(Messages.getText("ImportHdfWiz_BasinInfo"));
        info.setEditable(false);
        info.setFont(getFont());
        info.setForeground(new JLabel().getForeground());
        info.setBackground(getBackground());
        info.setLineWrap(true);
        info.setWrapStyleWord(true);

        /* Build table model. */
        String[] columnNames = new String[2];
        columnNames[0] = Messages.getText("ImportHdfWiz_BasinName");
        columnNames[1] = Messages.getText("ImportHdfWiz_BasinDesc");

        // The list returned by the project is sorted in place before its proxies are read.
        List basinList = project.getBasinProxyList();
        Collections.sort(basinList, new BasinProxyComparator());

        List names = new ArrayList();
        List descs = new ArrayList();
        Iterator it = basinList.iterator();
        while (it.hasNext())
        {
            BasinModel3 basinProxy = (BasinModel3)it.next();
            BasinModel2 basin = basinProxy.getBasin();
            // Basins without defined spatial properties get no row, so they cannot be chosen as an
            // import target.
            if (basin.getSpatialProperties().isDefined())
            {
                String name = basinProxy.getNameSync();
                names.add(name);
                String desc = basinProxy.getDescriptionSync();
                descs.add(desc);
            }
            // Released for each proxy, included or not, once its name and description have been
            // read.
            basinProxy.release();
        }

        int nRows = names.size();
        int nCols = 2;

        // names and descs are parallel: both grow together in the loop above, and row i pairs
        // names[i] with descs[i].
        Object[][] tableData = new Object[nRows][nCols];
        for (int i = 0; i < nRows; i++)
        {
            tableData[i][0] = names.get(i);
            tableData[i][1] = descs.get(i);
        }

        FlaggedTableModel tableModel =
            new FlaggedTableModel(tableData, columnNames);
        // Both columns are read-only; the table serves only to choose a row.
        tableModel.setColumnEditable(false, 0);
        tableModel.setColumnEditable(false, 1);

        /* Build table. */
        basinTable = new ResultsTable(tableModel);
        TableColumnModel columnModel = basinTable.getColumnModel();

        TableColumn col0 = columnModel.getColumn(0);
        AlignedCellRenderer2 renderer0 = new AlignedCellRenderer2();
        renderer0.setHorizontalAlignment(SwingConstants.LEADING);
        col0.setCellRenderer(renderer0);
        col0.setMinWidth(50);
        col0.setPreferredWidth(110);
        col0.setMaxWidth(250);

        TableColumn col1 = columnModel.getColumn(1);
        AlignedCellRenderer2 renderer1 = new AlignedCellRenderer2();
        renderer1.setHorizontalAlignment(SwingConstants.LEADING);
        col1.setCellRenderer(renderer1);
        col1.setMinWidth(50);
        col1.setPreferredWidth(275);
        col1.setMaxWidth(800);

        // Only the last column absorbs width changes, so the name column keeps its preferred 110
        // pixels within its 50 to 250 limits.
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        // Single selection, because the later steps read one row through getSelectedRow.
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        if (basinTable.getRowCount() > 0)
        {
            basinTable.addRowSelectionInterval(0, 0);
        }
        else
        {
            // With no basins Next is disabled; goNext repeats the same row-count test when leaving
            // the HDF page.
            nextButton.setEnabled(false);
        }
        basinTable.setTypeToSearch(true);
        basinTable.setDoubleClickListener(wizard);

        /* Table scroll pane. */
        JScrollPane tableScrollPane = new JScrollPane(basinTable);
        // The horizontal scrollbar is always shown; the vertical one appears only when rows
        // overflow.
        tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        /* Table panel. */
        JPanel tablePanel = new JPanel();
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        /* Operation instructions. */
        JTextArea cont =
            new JTextArea(Messages.getText("ImportHdfWiz_BasinContinue"));
        cont.setEditable(false);
        cont.setFont(getFont());
        cont.setForeground(new JLabel().getForeground());
        cont.setBackground(getBackground());
        cont.setLineWrap(true);
        cont.setWrapStyleWord(true);

        /* Compose basin page. */
        basinPagePanel.add(info, BorderLayout.NORTH);
        basinPagePanel.add(tablePanel, BorderLayout.CENTER);
        basinPagePanel.add(cont, BorderLayout.SOUTH);

        /* Add to card container. */
        cardContainer.add("Basin", basinPagePanel);
    }

    /**
     * Builds the third card, listing the subbasins of the basin selected on the basin page.
     * Subbasins are found through the basin's subbasin map layer. When that layer is an
     * ElementCollection, each SUBBASIN element is looked up by name in the basin, and only results
     * that are Subbasin instances get a row. Any other layer leaves the table empty and disables
     * Next. goNext calls this only when a basin row is selected, so basinRow is never -1 here.
     */
    private void buildSubbasinPage(HdfImportWizard wizard)
    {
        /* Need currently selected basin. */
        int basinRow = basinTable.getSelectedRow();
        String basinName = (String)basinTable.getModel().getValueAt(basinRow,0);

        subbasinPagePanel = new JPanel();
        subbasinPagePanel.setLayout(new BorderLayout());
        subbasinPagePanel.setBorder(
 BorderFactory.createEmptyBorder(10, 10, 10, 10));

        /* Instructions. */
        JTextArea info =
            new JTextArea(Messages.getText("ImportHdfWiz_SubbasinInfo"));
        info.setEditable(false);
        info.setFont(getFont());
        info.setForeground(new JLabel().getForeground());
        info.setBackground(getBackground());
        info.setLineWrap(true);
        info.setWrapStyleWord(true);

        /* Build table model. */
        String[] columnNames = new String[2];
        columnNames[0] = Messages.getText("ImportHdfWiz_SubbasinName");
        columnNames[1] = Messages.getText("ImportHdfWiz_SubbasinDesc");

        BasinModel3 basinProxy = project.getBasinProxy(basinName);
        BasinModel2 basin = basinProxy.getBasin();
        // The instanceof test below is false for a null layer, so a basin without a subbasin layer
        // yields no rows.
        ElementGroup basinLayer = basin.getMapLayers().findSubbasinLayer();
        List<String> names = new ArrayList();
        List<String> descs = new ArrayList();

        if (basinLayer instanceof ElementCollection)
        {
            ElementCollection subbasinLayer = (ElementCollection)basinLayer;
            List<BasinElement> subbasinList = subbasinLayer.collectElements(ElementType.SUBBASIN);
            Iterator it = subbasinList.iterator();
            while (it.hasNext())
            {
                BasinElement subbasinProxy = (BasinElement)it.next();
                // Name and description come from the basin's own element, found by the layer
                // proxy's name, not from the proxy.
                BasinElement2 subbasin = basin.getElement(subbasinProxy.getName());
                if (subbasin instanceof Subbasin)
                {
                    String name = subbasin.getName();
                    names.add(name);
                    String desc = subbasin.getDescription();
                    descs.add(desc);
                }
            }
        }
        // Released once both lists are filled; the table below needs only the copied strings.
        basinProxy.release();

        int nRows = names.size();
        int nCols = 2;

        Object[][] tableData = new Object[nRows][nCols];
        for (int i = 0; i < nRows; i++)
        {
            tableData[i][0] = names.get(i);
            tableData[i][1] = descs.get(i);
        }

        FlaggedTableModel tableModel =
            new FlaggedTableModel(tableData, columnNames);
        tableModel.setColumnEditable(false, 0);
        tableModel.setColumnEditable(false, 1);

        /* Build table. */
        subbasinTable = new ResultsTable(tableModel);
        TableColumnModel columnModel = subbasinTable.getColumnModel();

        TableColumn col0 = columnModel.getColumn(0);
        AlignedCellRenderer2 renderer0 = new AlignedCellRenderer2();
        renderer0.setHorizontalAlignment(SwingConstants.LEADING);
        col0.setCellRenderer(renderer0);
        col0.setMinWidth(50);
        col0.setPreferredWidth(110);
        col0.setMaxWidth(250);

        TableColumn col1 = columnModel.getColumn(1);
        AlignedCellRenderer2 renderer1 = new AlignedCellRenderer2();
        renderer1.setHorizontalAlignment(SwingConstants.LEADING);
        col1.setCellRenderer(renderer1);
        col1.setMinWidth(50);
        col1.setPreferredWidth(275);
        col1.setMaxWidth(800);

        subbasinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        subbasinTable.setFont(getFont());
        subbasinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        subbasinTable.setCellSelectionEnabled(false);
        subbasinTable.setRowSelectionAllowed(true);
        // Preselecting row 0 lets importHdfArea read a subbasin even if the user never clicks the
        // table.
        if (subbasinTable.getRowCount() > 0)
        {
            subbasinTable.addRowSelectionInterval(0, 0);
        }
        else
        {
            nextButton.setEnabled(false);
        }

        subbasinTable.setTypeToSearch(true);
        subbasinTable.setDoubleClickListener(wizard);

        /* Table scroll pane. */
        JScrollPane tableScrollPane = new JScrollPane(subbasinTable);
        tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        /* Table panel. */
        JPanel tablePanel = new JPanel();
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        /* Operation instructions. */
        JTextArea cont =
            new JTextArea(Messages.getText("ImportHdfWiz_SubbasinContinue"));
        cont.setEditable(false);
        cont.setFont(getFont());
        cont.setForeground(new JLabel().getForeground());
        cont.setBackground(getBackground());
        cont.setLineWrap(true);
        cont.setWrapStyleWord(true);

        /* Compose subbasin page. */
        subbasinPagePanel.add(info, BorderLayout.NORTH);
        subbasinPagePanel.add(tablePanel, BorderLayout.CENTER);
        subbasinPagePanel.add(cont, BorderLayout.SOUTH);

        /* Add to card container. */
        cardContainer.add("Subbasin", subbasinPagePanel);
    }

    /**
     * Builds the fourth card from the HDF file at the path in hdfFilenameField. Each boundary
     * record supplies an area name and a cell count. The third column counts the geometry infos
     * whose version equals that name, ignoring case. Next is not changed here; goNext sets it from
     * the row count right after this returns.
     */
    private void buildTwoDAreaPage(HdfImportWizard wizard)
    {
        twoDAreaPagePanel = new JPanel();
        twoDAreaPagePanel.setLayout(new BorderLayout());
        twoDAreaPagePanel.setBorder(
 BorderFactory.createEmptyBorder(10, 10, 10, 10));

        /* Instructions. */
        JTextArea info =
 new JTextArea(Messages.getText("ImportHdfWiz_TwoDAreaInfo"));
        info.setEditable(false);
        info.setFont(getFont());
        info.setForeground(new JLabel().getForeground());
        info.setBackground(getBackground());
        info.setLineWrap(true);
        info.setWrapStyleWord(true);

        /* Build table model. */
        String[] columnNames = new String[3];
        columnNames[0] = Messages.getText("ImportHdfWiz_TwoDAreaName");
        columnNames[1] = Messages.getText("ImportHdfWiz_CellCount");
        columnNames[2] = Messages.getText("ImportHdfWiz_BoundaryConditionLineCount");

        String filename = hdfFilenameField.getText();
        // A reader is built per call, so the file is read at whatever path the field holds now.
        GeometryReader reader = GeometryReader.newBuilder().setPath(filename).build();
        Map<String, BoundaryRecord> recList = reader.getBoundaryRecords();
        Map<String, GeometryInfo> geomList = reader.getGeometryInfos();

        /* Get boundary information. */
        List names = new ArrayList();
        List counts = new ArrayList();
        List numbers = new ArrayList();

        Iterator it = recList.values().iterator();
        while (it.hasNext())
        {
            BoundaryRecord rec = (BoundaryRecord)it.next();
            String name = rec.getName();
            // A record adds to names only with a non-null name and to counts only with a positive
            // cell count; the table fill below pairs both lists by index.
            if (name != null)
            {
                names.add(name);
            }
            int count = rec.getCellCount();
            if (count > 0)
            {
                counts.add(String.valueOf(count));
            }
        }
        if (names.size() > 0)
        {
            for (int n = 0; n < names.size(); n++)
            {
                String name = (String)names.get(n);
                int count = 0;
                Iterator iter = geomList.values().iterator();
                while (iter.hasNext())
                {
                    GeometryInfo info2 = (GeometryInfo)iter.next();
                    // Example: for areas A and B and infos with versions "a", "A" and "B", A gets
                    // 2 and B gets 1, because equalsIgnoreCase matches either case.
                    if (info2.getVersion().equalsIgnoreCase(name))
                    {
                        count += 1;
                    }
                }
                // Stored as text, like the cell count, so all three columns hold strings.
                numbers.add(String.valueOf(count));
            }
        }

        int nRows = names.size();
        int nCols = 3;

        Object[][] tableData = new Object[nRows][nCols];
        for (int i = 0; i < nRows; i++)
        {
            tableData[i][0] = names.get(i);
            tableData[i][1] = counts.get(i);
            tableData[i][2] = numbers.get(i);
        }

        FlaggedTableModel tableModel =
            new FlaggedTableModel(tableData, columnNames);
        tableModel.setColumnEditable(false, 0);

        /* Build table. */
        twoDAreaTable = new ResultsTable(tableModel);
        TableColumnModel columnModel = twoDAreaTable.getColumnModel();

        TableColumn col0 = columnModel.getColumn(0);
        AlignedCellRenderer2 renderer0 = new AlignedCellRenderer2();
        renderer0.setHorizontalAlignment(SwingConstants.LEADING);
        col0.setCellRenderer(renderer0);
        col0.setMinWidth(50);
        col0.setPreferredWidth(150);
        col0.setMaxWidth(800);

        TableColumn col1 = columnModel.getColumn(1);
        AlignedCellRenderer2 renderer1 = new AlignedCellRenderer2();
        renderer1.setHorizontalAlignment(SwingConstants.LEADING);
        col1.setCellRenderer(renderer1);
        col1.setMinWidth(50);
        col1.setPreferredWidth(150);
        col1.setMaxWidth(800);

        TableColumn col2 = columnModel.getColumn(2);
        AlignedCellRenderer2 renderer2 = new AlignedCellRenderer2();
        renderer2.setHorizontalAlignment(SwingConstants.LEADING);
        col2.setCellRenderer(renderer2);
        col2.setMinWidth(50);
        col2.setPreferredWidth(275);
        col2.setMaxWidth(800);

        twoDAreaTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        twoDAreaTable.setFont(getFont());
        twoDAreaTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        twoDAreaTable.setCellSelectionEnabled(false);
        twoDAreaTable.setRowSelectionAllowed(true);
        // The first area is preselected so importHdfArea finds a row; with no rows nothing is
        // selected.
        if (twoDAreaTable.getRowCount() > 0)
        {
            twoDAreaTable.addRowSelectionInterval(0, 0);
        }

        twoDAreaTable.setTypeToSearch(true);
        twoDAreaTable.setDoubleClickListener(wizard);

        /* Table scroll pane. */
        JScrollPane tableScrollPane = new JScrollPane(twoDAreaTable);
        tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        /* Table panel. */
        JPanel tablePanel = new JPanel();
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        /* Operation instructions. */
        JTextArea cont =
 new JTextArea(Messages.getText("ImportHdfWiz_TwoDAreaFinish"));
        cont.setEditable(false);
        cont.setFont(getFont());
        cont.setForeground(new JLabel().getForeground());
        cont.setBackground(getBackground());
        cont.setLineWrap(true);
        cont.setWrapStyleWord(true);

        /* Compose 2D area page. */
        twoDAreaPagePanel.add(info, BorderLayout.NORTH);
        twoDAreaPagePanel.add(tablePanel, BorderLayout.CENTER);
        twoDAreaPagePanel.add(cont, BorderLayout.SOUTH);

        /* Add to card container. */
        cardContainer.add("TwoDArea", twoDAreaPagePanel);
    }

    /**
     * Refills the existing subbasin table for the currently selected basin, taking subbasins from
     * basin.getElementsOfType(SUBBASIN) rather than from the map layer used by buildSubbasinPage.
     * Values are written into the current model through setValueAt, for rows 0 to nRows-1.
     */
    private void refreshSubbasinTable()
    {
        /* Get selected basin name. */
        int basinRow = basinTable.getSelectedRow();
        String basinName = (String)basinTable.getModel().getValueAt(basinRow,0);

        /* Subbasin table model. */
        String[] columnNames = new String[2];
        columnNames[0] = Messages.getText("ImportHdfWiz_SubbasinName");
        columnNames[1] = Messages.getText("ImportHdfWiz_SubbasinDesc");

        /* Get required subbasin list. */
        BasinModel3 basinProxy = project.getBasinProxy(basinName);
        BasinModel2 basin = basinProxy.getBasin();
        List subbasinList = basin.getElementsOfType(ElementType.SUBBASIN);

        /* Rebuild subbasin list names and descriptions. */
        List names = new ArrayList();
        List descs = new ArrayList();
        Iterator it = subbasinList.iterator();
        while (it.hasNext())
        {
            Identifiable subbasin = (Identifiable)it.next();
            String name = subbasin.getName();
            names.add(name);
            // The second column is filled with each element's getPath() result, whereas the first
            // build showed the description.
            String desc = subbasin.getPath();
            descs.add(desc);
        }

        int nRows = names.size();
        int nCols = 2;

        Object[][] tableData = new Object[nRows][nCols];
        for (int i = 0; i < nRows; i++)
        {
            tableData[i][0] = names.get(i);
            tableData[i][1] = descs.get(i);
        }

        /* Reset subbasin table. */
        FlaggedTableModel tableModel = (FlaggedTableModel)subbasinTable.getModel();
        for (int i = 0; i < nRows; i++)
        {
            tableModel.setValueAt(names.get(i), i, 0);
            tableModel.setValueAt(descs.get(i), i, 1);
        }
        // Cleared here; goNext sets it again before its next check. The basin proxy is released
        // only after both lists are filled.
        subbasinsStale = false;
        basinProxy.release();
    }

    /**
     * Re-reads the HDF file at the current path and rebuilds the 2D area rows with the same name,
     * cell-count and matching-version columns as buildTwoDAreaPage. Unlike the subbasin refresh,
     * it calls setRowCount(nRows) first, sizing the model to the file's area count before every
     * cell is written.
     */
    private void refreshTwoDAreaTable()
    {
        /* 2D area table model. */
        String[] columnNames = new String[3];
        columnNames[0] = Messages.getText("ImportHdfWiz_TwoDAreaName");
        columnNames[1] = Messages.getText("ImportHdfWiz_CellCount");
        columnNames[2] = Messages.getText("ImportHdfWiz_BoundaryConditionLineCount");

        String filename = hdfFilenameField.getText();
        GeometryReader reader = GeometryReader.newBuilder().setPath(filename).build();
        Map<String, BoundaryRecord> recList = reader.getBoundaryRecords();
        Map<String, GeometryInfo> geomList = reader.getGeometryInfos();

        /* Get boundary information. */
        List names = new ArrayList();
        List counts = new ArrayList();
        List numbers = new ArrayList();

        Iterator it = recList.values().iterator();
        while (it.hasNext())
        {
            BoundaryRecord rec = (BoundaryRecord)it.next();
            String name = rec.getName();
            if (name != null)
            {
                names.add(name);
            }
            int cellCount = rec.getCellCount();
            if (cellCount > 0)
            {
                counts.add(String.valueOf(cellCount));
            }
        }
        if (names.size() > 0)
        {
            for (int n = 0; n < names.size(); n++)
            {
                String name = (String)names.get(n);
                int count = 0;
                Iterator iter = geomList.values().iterator();
                while (iter.hasNext())
                {
                    GeometryInfo info = (GeometryInfo)iter.next();
                    if (info.getVersion().equalsIgnoreCase(name))
                    {
                        count += 1;
                    }
                }
                numbers.add(String.valueOf(count));
            }
        }

        int nRows = names.size();
        int nCols = 3;

        Object[][] tableData = new Object[nRows][nCols];
        for (int i = 0; i < nRows; i++)
        {
            tableData[i][0] = names.get(i);
            tableData[i][1] = counts.get(i);
            tableData[i][2] = numbers.get(i);
        }

        /* Reset 2D area table. */
        FlaggedTableModel tableModel = (FlaggedTableModel)twoDAreaTable.getModel();
        tableModel.setRowCount(nRows);
        for (int i = 0; i < nRows; i++)
        {
            for (int j = 0; j < nCols; j++)
            {
                tableModel.setValueAt(tableData[i][j], i, j);
            }
        }
        twoDAreasStale = false;
    }

    /**
     * Required by WizardListener; this wizard does nothing when rows are updated.
     */
    @Override
    public void updateRows(java.util.List<?> rows, int rowIndex)
    {
    }

    /**
     * Handles the open-file button. On the hdf_filename command it shows a chooser filtered to
     * .hdf files, starting in the registry's directory when that exists. On approval it stores the
     * file's parent as the last directory and puts the full path into hdfFilenameField. nextButton
     * is enabled after any action event here, whether or not a file was approved.
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        if (e.getActionCommand().equals("hdf_filename"))
        {
            final JFileChooser fc = new JFileChooser();
            fc.setDialogTitle(Messages.getText("ImportHdfWiz_2D_HDFChooser_Title"));
            String dir = ProjectDataRegistry.getSettings().getDirectory();
            File d = new File(dir);
            // A missing directory leaves the chooser at its default location.
            if (d.exists())
            {
                fc.setCurrentDirectory(d);
            }
            final ExtensionFileFilter ff = new ExtensionFileFilter("hdf");
            // The filter description is the localized text followed by " (*.hdf)".
            ff.setDescription(Messages.getText("MLS_RAS_hdf_Desc")
                              + " (*." + "hdf" + ")");
            fc.addChoosableFileFilter(ff);
            fc.setFileFilter(ff);

            // showDialog blocks until the chooser closes; only APPROVE_OPTION changes the path.
            int returnVal = fc.showDialog(this,
                Messages.getText("ImportHdfWiz_2D_HDFChooser_Select"));
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                File f = fc.getSelectedFile();
                ProjectDataRegistry.getSettings().setLastDirectory(f.getParent());
                hdfFilenameField.setText(f.getPath());
            }
        }
        nextButton.setEnabled(true);
    }

    /**
     * Steps one page back. pageIndex is decremented first, so each branch handles the page
     * returned to. Page 0 disables Back and restores the title; pages 1 and 2 mark the following
     * page stale and set Next from the shown table's row count. Every branch also resets Next from
     * Finish to its normal label. Example: from the 2D area page, pageIndex 3 becomes 2,
     * twoDAreasStale is set and the 2D table is rebuilt on the next forward step.
     */
    private void goBack()
    {
        pageIndex--;

        if (pageIndex == 0)
        {
            backButton.setEnabled(false);
            setTitle(Messages.getText("ImportHdfWizNameTitle"));
        }
        else if (pageIndex == 1)
        {
            subbasinsStale = true;
            if (basinTable.getRowCount() > 0)
            {
                nextButton.setEnabled(true);
            }
            else
            {
                nextButton.setEnabled(false);
            }
        }
        else if (pageIndex == 2)
        {
            twoDAreasStale = true;
            if (subbasinTable.getRowCount() > 0)
            {
                nextButton.setEnabled(true);
            }
            else
            {
                nextButton.setEnabled(false);
            }
        }
        nextButton.setText(Messages.getText("ImportHdfWiz_Next"));
        nextButton.setToolTipText(Messages.getText("ImportHdfWiz_NextTT"));
        // CardLayout.previous moves one card back in insertion order, which matches pageIndex.
        cardLayout.previous(cardContainer);
    }

    /**
     * Handles Next and Finish by branching on the page being left, then incrementing pageIndex,
     * enabling Back and showing the next card. Leaving page 1 needs a selected basin. Leaving page
     * 1 or 2 first builds or refreshes the following page, and leaving page 3 runs the import.
     * Example: on the subbasin page pageIndex is 2, so the 2D area page is built or refreshed,
     * Next becomes Finish, pageIndex becomes 3 and the 2D card is shown.
     */
    private void goNext()
    {
        if (pageIndex == 0)
        {
            // Next depends on whether any basin qualified when the basin page was built.
            if (basinTable.getRowCount() > 0)
            {
                nextButton.setEnabled(true);
            }
            else
            {
                nextButton.setEnabled(false);
            }
        }
        else if (pageIndex == 1)
        {
            // A basin row must be selected to leave the basin page.
            if (basinTable.getSelectedRow() < 0)
            {
                // Returning before the increment keeps the wizard on the basin page.
                return;
            }
            /* Build page if not done yet. */
            if (subbasinTable == null)
            {
                // The first visit builds and adds the Subbasin card, which also makes it the card
                // after Basin.
                buildSubbasinPage(this);
            }
            /* Otherwise, always rebuild the table. */
            else
            {
                subbasinsStale = true;
                if (subbasinsStale)
                {
                    refreshSubbasinTable();
                }
            }

            // Next is allowed only when the chosen basin has at least one subbasin row.
            if (subbasinTable.getRowCount() > 0)
            {
                nextButton.setEnabled(true);
            }
            else
            {
                nextButton.setEnabled(false);
            }
            nextButton.setText(Messages.getText("ImportHdfWiz_Next"));
            nextButton.setToolTipText(Messages.getText("ImportHdfWiz_NextTT"));
        }
        else if (pageIndex == 2)
        {
            /* Build page. */
            if (twoDAreaTable == null)
            {
                // The first visit builds the TwoDArea card; later visits refresh it only after
                // goBack has set twoDAreasStale.
                buildTwoDAreaPage(this);
            }
            /* Otherwise, rebuild table if stale. */
            else
            {
                if (twoDAreasStale)
                {
                    refreshTwoDAreaTable();
                }
            }

            if (twoDAreaTable.getRowCount() > 0)
            {
                nextButton.setEnabled(true);
            }
            else
            {
                nextButton.setEnabled(false);
            }
            // Renamed to Finish, so the next press arrives with pageIndex 3 and runs the import.
            nextButton.setText(Messages.getText("ImportHdfWiz_Finish"));
            nextButton.setToolTipText(Messages.getText("ImportHdfWiz_FinishTT"));
        }
        else if (pageIndex == 3)
        {
            // runMeshImport closes the wizard itself; the increment and card change below still
            // run afterwards.
            runMeshImport();
        }
        pageIndex++;
        backButton.setEnabled(true);
        cardLayout.next(cardContainer);
    }

    /**
     * Runs the import behind a modal progress dialog. The ElementPanelBase task is started before
     * setVisible(true), because showing a modal dialog blocks this call until the dialog closes.
     * After that the wizard closes, and the map, when present, invalidates its layers, redraws and
     * repaints.
     */
    private void runMeshImport()
    {
        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setTitle("Importing 2D Mesh");
        progressDialog.setModal(true);
        progressDialog.setLocationRelativeTo(this);

        ElementPanelBase elementPanelBase = new ElementPanelBase(this, progressDialog);
        elementPanelBase.execute();

        progressDialog.setVisible(true);
        // Reached only once the modal progress dialog has closed: the wizard is dismissed and the
        // map is redrawn after the import.
        closeWindow();
        // getMapPanel may return null, in which case the map refresh is skipped.
        MapPanel map = Hms.hmsFrame().getMapPanel();
        if (map != null)
        {
            map.invalidateLayers();
            map.refreshMap();
            map.repaint();
        }
    }

    /**
     * Performs the import from the three table selections and the HDF path. It fetches the basin
     * and subbasin, asks before replacing an existing mesh, and checks the title and filename, the
     * projection and the file's basin names. It then reads geometry and boundaries into a new
     * MeshModel, and loads and saves all meshes through a GeometryLoader at a working-directory
     * path. Last it checks the mesh area and sets the subbasin's discretization and transform.
     * Empty names throw IllegalArgumentException.
     */
    final void importHdfArea()
    {
        // a basin is required
        int bRow = basinTable.getSelectedRow();
        String basinName = (String)basinTable.getModel().getValueAt(bRow, 0);
        // The proxy is fetched before the name checks; every normal return below releases it.
        BasinModel3 basinProxy = project.getBasinProxy(basinName);
        BasinModel2 basin = basinProxy.getBasin();
        if (basinName.isEmpty())
        {
            throw new IllegalArgumentException("A basin is required");
        }

        // a subbasin is required
        int sRow = subbasinTable.getSelectedRow();
        String subbasinName = (String)subbasinTable.getModel().getValueAt(sRow, 0);
        if (subbasinName.isEmpty())
        {
            throw new IllegalArgumentException("A subbasin is required");
        }
        ElementRegistry basinManager = basin.getElementRegistry();
        basinManager.setElementType(ElementType.SUBBASIN);
        // subbasinProxy is the element the rest of the method reads and, at the end, changes.
        Subbasin subbasinProxy = (Subbasin)basinManager.findElement(subbasinName);

        /* Confirm overwrite if needed. */
        if (confirmOverwriteMesh(subbasinProxy))
        {
            // A declined overwrite leaves the subbasin and basin untouched.
            basinProxy.release();
            return;
        }

        // get the mesh map
        Map<String, MeshModel> meshMap = new HashMap(basin.getMeshModels());

        // a 2D area title is required
        int tRow = twoDAreaTable.getSelectedRow();
        // The selected title is both the key for the new mesh and the name matched against
        // geometry versions.
        String title = (String)twoDAreaTable.getModel().getValueAt(tRow, 0);
        if (title.isEmpty())
        {
            throw new IllegalArgumentException("A 2D area is required");
        }

        // validate the file
        String hdfFilename = hdfFilenameField.getText();
        // The path is read from the field again here rather than taken from the 2D table build.
        if (hdfFilename == null || hdfFilename.isEmpty())
        {
            throw new IllegalArgumentException("HDF filename is required");
        }

        String version = resolveProjection(basin, hdfFilename);
        // A null result means the user declined to use the basin projection; a one-character
        // result is handled the same way. Both report an error naming the area and stop without
        // changing the subbasin.
        if (version == null || version.length() <= 1)
        {
            ErrorProcessor.notifyError(
            18501,
            new Object[]{title},
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
            basinProxy.release();
            return;
        }

        // make sure all of the basins in the 2D area are already in HMS
        if (!checkBasinsCovered(basin, title, hdfFilename))
        {
            // the user was notified by checkBasinsCovered() what is wrong
            basinProxy.release();
            return;
        }

        // first we need a new MeshModel object
        MeshModel meshModel = new MeshModel(subbasinName);

        // get units which are needed for the loader
        int units = basin.getUnitSystem();

        // read the mesh from the HDF file
        GeometryReader reader = GeometryReader.newBuilder()
            .setPath(hdfFilename)
            .setTitle(title)
            .setBasin(subbasinProxy.getName())
            .setSubbasin(subbasinProxy)
            .setStrict(false)
            .build();

        // Geometry is read before boundaries, both into the same MeshModel; the reader is
        // non-strict and scoped to the chosen title and subbasin.
        reader.readGeometry(meshModel);
        reader.readBoundaries(meshModel);

        // put our new model into the mesh map
        String hdfPathname = buildHdfPath(basinName);
        // The map is a HashMap copy of the basin's meshes, so this put adds or replaces only this
        // title's entry in the copy handed to the loader.
        meshMap.put(title, meshModel);

        // The output path comes from the basin name, sanitized and placed in the working
        // directory, not from the source HDF path.
        GeometryLoader loader = GeometryLoader.newBuilder()
            .setPath(hdfPathname)
            .setBasinName(subbasinProxy.getName())
            .setGeometryVersion(version)
            .setUnitSystem(units)
            .build();

        // now load the model
        loader.setPath(hdfPathname);
        // All meshes in the map, including the new one, are loaded and then saved through the same
        // loader.
        loader.loadModels(meshMap);

        // then save the models
        loader.saveModels(meshMap);

        // finally make sure reference to HDF file is current
        meshModel.setFilePath(hdfPathname);
        meshModel.setAreaName(subbasinProxy.getName());
        meshModel.setBasin(subbasinProxy);
        meshModel.setModelVersion(version);

        /* Warn for discrepancy between mesh and selected subbasin areas.
         * Aborts when the mesh area exceeds the subbasin area by more than 10%.
         * Otherwise, optionally updates subbasin area. */
        checkAreaMatch(meshModel, subbasinProxy, units);

        // Reached only if checkAreaMatch did not throw; a copy of the mesh's boundary list becomes
        // the elements of a file discretization built on the mesh's new file path.
        List list = new ArrayList<>(meshModel.getBoundaryList());

        // set the subbasin parameters
        subbasinProxy.setDiscretization(FileDiscretization2.builder().file(meshModel.getFilePath()).elements(list).build());
        // From here on, confirmOverwriteMesh sees the 2D diffusion-wave transform on the next
        // import into this subbasin.
        subbasinProxy.setTransformType(TransformMethod.TWO_D_DIFFUSION_WAVE);

        // release the basin
        basinProxy.release();
    }

    /**
     * Returns true when the import should stop. It asks only when the subbasin already uses the 2D
     * diffusion-wave transform and its parameters hold a mesh. Yes resets the transform to none
     * and returns false, while No or closing the prompt returns true. A subbasin with any other
     * transform returns false without asking.
     */
    private boolean confirmOverwriteMesh(final Subbasin subbasin)
    {
        String name = subbasin.getName();
        boolean isReplaceMethod = TransformMethod.TWO_D_DIFFUSION_WAVE.equals(subbasin.getTransformType());
        if (isReplaceMethod)
        {
            BasinParameters params = (BasinParameters)subbasin.getTransform();
            if (params.getMesh() != null)
            {
                int stat = JOptionPane.showConfirmDialog(this,
                    Messages.getText("ImportHdfWiz_ExistingMeshWarning"),
                    name, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // With YES_NO_OPTION a Yes answer returns YES_OPTION, which equals OK_OPTION, so
                // only Yes passes this test.
                if (stat != JOptionPane.OK_OPTION)
                {
                    return true;
                }
                subbasin.setTransformType(TransformMethod.TRANSFORM_NONE);
            }
        }
        return false;
    }

    /**
     * Returns the projection to store with the mesh, read from the HDF file's Projection
     * attribute. A missing or empty attribute prompts the user: Yes returns the basin's
     * projection, and No returns null, which importHdfArea treats as a stop. A present attribute
     * must be equivalent to the basin's under Strings.equivalent. Then the HDF value is returned;
     * otherwise an error is reported and IllegalArgumentException is thrown.
     */
    private String resolveProjection(final BasinModel2 basin,
        final String hdfFilename)
    {
        String projName = basin.getSpatialProperties().getProjection();
        String modelName = basin.name();

        // transfer projection from HDF if needed
        GeometryReader reader = GeometryReader.newBuilder()
            .setPath(hdfFilename)
            .build();
        Map<String, String> attributes = reader.getAttributes();
        String hdfProjName = attributes.get("Projection");
        if (hdfProjName == null || hdfProjName.length() < 1)
        {
            int stat = JOptionPane.showConfirmDialog(this,
                Messages.getText("ImportHdfWiz_MissingHdfWarning"),
                hdfFilename, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (stat == JOptionPane.OK_OPTION)
            {
                hdfProjName = projName;
            }
            else
            {
                hdfProjName = null;
            }
        }

        // now verify that the projections agree
        else if (!Strings.equivalent(projName, hdfProjName))
        {
            // The error is reported to the display list before the exception unwinds the import.
            ErrorProcessor.notifyError(
            18503,
            new Object[]{hdfFilename, modelName},
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
            throw new IllegalArgumentException(
                "The coordinate reference system of the HDF file: " + hdfFilename
                + " does not match that of the Basin model: " + modelName
                );
        }

        return hdfProjName;
    }

    /**
     * Check that HMS basins listed in the HDF geometry are covered by the HMS basin
     * model.
     * @param basin the basin model to check against
     * @param title the selected 2D area
     * @param hdfFilename the HDF file
     * @return true if the check passes
     */
    private boolean checkBasinsCovered(final BasinModel2 basin,
        final String title, final String hdfFilename)
    {
        // get a list of the basin names
        GeometryReader reader = GeometryReader.newBuilder()
            .setPath(hdfFilename)
            .build();
        // Collects the names of geometry infos whose version equals the selected title, ignoring
        // case, the same match used for the 2D table's third column.
        Map<String, GeometryInfo> infos = reader.getGeometryInfos();
        List<String> basinList = new ArrayList<>();
        for (GeometryInfo info : infos.values())
        {
            String selectedArea = title;
            if (selectedArea.equalsIgnoreCase(info.getVersion()))
            {
                basinList.add(info.getName());
            }
        }

        // check that each basin in HDF occurs in HMS
        for (String basinName : basinList)
        {
            // The first name for which isNameAvailable is false reports an error with the title
            // and that name and ends the check; an empty list passes.
            if (!basin.isNameAvailable(basinName))
            {
                ErrorProcessor.notifyError(
                18500,
                new Object[]{title, basinName},
                ErrorLevel.ERROR,
                ErrorDestination.DISPLAYLIST);
                return false;
            }
        }

        return true;
    }

    /**
     * Check validity of mesh area. A mesh area more than 10% larger than the
     * subbasin area aborts import with error. A mesh area more than 1% larger
     * lets the user choose to update the subbasin area.
     * @param mesh 2D mesh for checking area.
     * @param subbasin subbasin element.
     * @param units basin units.
     */
    private void checkAreaMatch(final MeshModel mesh, final Subbasin subbasin,
        final int units)
    {
        double conversion = HecDataConversion.conversionFactor(103, 203);
        // The factor is squared into areaFactor, which scales the summed mesh area in both
        // directions below.
        double areaFactor = Math.pow(conversion, 2.0D);

        HecDouble basinAreaUnits = new HecDouble();
        // The subbasin's stored area is the denominator of the relative difference, so a zero area
        // with any positive mesh area gives an infinite ratio that fails the 10% test.
        double subbasinAreaAcres = subbasin.getArea().getValue().value();
        // The mesh geometry is looked up under the subbasin's name.
        double[] cellAreas = mesh.getGeometry(subbasin.getName()).getCellAreas();
        double meshAreaSqMetersRaw = 0.0D;
        // Sums every cell area; an empty array gives 0.
        for (int i = 0; i < cellAreas.length; i++)
        {
            meshAreaSqMetersRaw += cellAreas[i];
        }
        // The raw sum is divided by a fixed constant and then by areaFactor to give meshAreaAcres.
        double meshAreaSqMetersFactored = meshAreaSqMetersRaw / 2.78784E7D;
        double meshAreaAcres = meshAreaSqMetersFactored / areaFactor;
        // The difference is a fraction, not a percent: 0.1 means 10%. Unit system 2 compares
        // meshAreaAcres directly; any other unit system multiplies areaFactor back in. Example:
        // with a subbasin area of 100, a comparison mesh area of 112 gives 0.12 and aborts, 105
        // gives 0.05 and prompts, and 100.5 gives 0.005 and passes silently. A mesh smaller than
        // the subbasin gives a negative value, which triggers neither branch.
        double areaDiffPct = ((units == 2 ? meshAreaAcres : meshAreaAcres * areaFactor) - subbasinAreaAcres)
            / subbasinAreaAcres;

        if (areaDiffPct > 0.1D)
        {
            ErrorProcessor.notifyError(
            18504,
            new Object[]{mesh.getName()},
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
            // Thrown after the error is reported, so importHdfArea stops before setting the
            // subbasin's discretization and transform.
            throw new IllegalArgumentException(
                "The 2D Area " + mesh.getName() + " could not be imported."
                    + "  It's area differs by more than 10% when compared to the "
                    + "area of the selected subbasin.  Please check your input.");
        }
        else if (areaDiffPct > 0.01D)
        {
            // Yes replaces the subbasin area with the mesh area in the same units used for the
            // comparison; No keeps it and the import continues.
            int stat = JOptionPane.showConfirmDialog(this,
                Messages.getText("ImportHdfWiz_MeshAreaSubbasinAreaDiff"),
                subbasin.getName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (stat == JOptionPane.OK_OPTION)
            {
                // Unit system 2 keeps the converted area; otherwise the
                // conversion factor is applied back.
                if (units == 2)
                {
                    basinAreaUnits.set(meshAreaAcres);
                }
                else
                {
                    basinAreaUnits.set(meshAreaAcres * areaFactor);
                }
                /* Set precision for larger numbers. */
                if (basinAreaUnits.value() < 10.0d)
                {
                    // Fewer decimals as the value grows: 5.2 gets 4, 42 gets 3, 420 gets 2 and
                    // 4200 gets 1.
                    basinAreaUnits.setPrecision(4);
                }
                else if (basinAreaUnits.value() < 100.0d)
                {
                    basinAreaUnits.setPrecision(3);
                }
                else if (basinAreaUnits.value() < 1000.0d)
                {
                    basinAreaUnits.setPrecision(2);
                }
                else
                {
                    basinAreaUnits.setPrecision(1);
                }

                subbasin.setArea(basinAreaUnits);
            }
        }
    }

    /**
     * Sanitize the given name and return it as a pathname within the data
     * directory.
     * @param name the name to use for the pathname.
     * @return the correct name for a stored HDF resource.
     */
    private String buildHdfPath(final String name)
    {
        // The ".hdf" suffix is added before sanitizing, so the whole file name passes through
        // FileUtil.sanitizeName. The same basin name always yields the same path, so imports into
        // one basin share one file.
        String fileName = FileUtil.sanitizeName(name + ".hdf");
        return FileUtil.joinPath(DataUtil.getWorkingDir(), fileName);
    }
}

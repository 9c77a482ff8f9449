/*
 * Base Swing panel for one results window: it shows a header describing the computed project and
 * element, plus a body that each subclass supplies, and it can print itself page by page. The
 * constructor picks the results registry for the project's compute type, attaches listeners to
 * that registry, the settings and the engine, then builds the layout. Printing runs paginate on
 * the first page, then paints the header panel, the column headings and the rows. Fields such as
 * printY, firstRow and columnX carry state between those painting steps and between calls for
 * successive pages. dispose detaches the listeners and clears the project.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.Messages;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.gui.table.editor.ReachTableListener;
import hms.gui.table.editor.ResultsTable;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.blend.Forecast;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** I am the superclass for all the "frames" in the results window
 */	

abstract public class ParentFrame
	extends JPanel
	implements Disposable, ReachTableListener, Printable {
	
	/**
	 * Window that contains this panel; closeWindow asks it to close, and dispose clears it.
	 */
	private GraphOwner owner;
	
	protected ComputeBase project;
	protected String variantName;
	protected String pointName;
	protected String description;
	
	/**
	 * Stays null here; a subclass must assign it before print or copyToClipboard is called,
	 * because both use it without a null check.
	 */
	protected ResultsTable table = null;
	protected boolean hasFirstOptionalColumn = false;
	protected boolean hasSecondOptionalColumn = false;
	protected boolean visible = true;
	protected JPanel contentPanel;
	/**
	 * Right edge of each printed column in page points. paintTableHeader fills it and
	 * paintTableRows reads it for the same page.
	 */
	protected int[] columnX;
	/**
	 * Index of the next table row to print; each printed row advances it, so it carries over from
	 * one page to the next.
	 */
	protected int firstRow;
	/**
	 * Index of the page from the previous print call, starting at -1. The body of a page is
	 * painted only when print is called again for that same index.
	 */
	protected int printedPage = -1;
	protected int pageCount;
	/**
	 * Current vertical drawing position in points within the imageable area; the printing helpers
	 * add to it as they paint.
	 */
	protected double printY;
	/**
	 * Font chosen by paginate so the table fits the page width; print switches the table to it
	 * while painting.
	 */
	protected Font tableFont;

	/**
	 * Listeners on the results registry, the settings and the engine. Each is attached in the
	 * constructor and detached in dispose so the panel stops receiving events once closed.
	 */
	private ProjectEventHandler primaryLoader;
	private TimeSeriesModelListener projectLoader;
	private ProjectChangeHandler engineLoader;
	
	
	/**
	 * Stores the identifiers before building anything, because the header labels read project,
	 * variantName, pointName and description.
	 */
	public ParentFrame (
		GraphOwner owner,
		ComputeBase project, String variantName, String pointName, String description
	) {
		super ();
		
		this.owner = owner;
		this.project = project;
		this.variantName = variantName;
		this.pointName = pointName;
		this.description = description;
		
        // Each compute type listens to its own results registry. Any other type leaves
        // primaryLoader null, which dispose allows for.
        if (project.getType ().equals (ComputeType.RUN)) {
			primaryLoader = new ProjectEventHandler (
				this,
				ProjectDataRegistry.getRunResults (),
				this
			);
        } else if (project.getType ().equals (ComputeType.TRIAL)) {
			primaryLoader = new ProjectEventHandler (
				this,
				ProjectDataRegistry.getOptimizationResults (),
				this
			);        
        } else if (project.getType ().equals (ComputeType.DEPTH_AREA)) {
			primaryLoader = new ProjectEventHandler (
				this,
				ProjectDataRegistry.getDepthAreaResults (),
				this
			);               
        } else if (project.getType ().equals (ComputeType.FORECAST)) {
 			primaryLoader = new ProjectEventHandler (
				this,
				ProjectDataRegistry.getForecastResults (),
				this
			);   
        } else if (project.getType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
  			primaryLoader = new ProjectEventHandler (
				this,
				ProjectDataRegistry.getFrequencyResults (),
				this
			);   		
        }
			
 		projectLoader = new TimeSeriesModelListener (
			this,
			ProjectDataRegistry.getSettings (),
			this
		);
		
 		engineLoader = new ProjectChangeHandler (
			this,
			Hms.hmsEngine (),
			this
		);        
 		// Runs at the end of the superclass constructor, so a subclass's buildContentPanel
 		// executes before that subclass's own field initializers have run.
 		buildLayout ();
	}
	
	
	/**
	 * Hides the panel and releases its references. After this call, methods that read project
	 * (getProjectName, getSummaryLabel and others) must not be used.
	 */
	@Override
	public void dispose () {
		setVisible (false);
		
		project = null;
		if (primaryLoader != null) {
			primaryLoader.unregister ();
			primaryLoader = null;
		}
		
		if (projectLoader != null) {
			projectLoader.detach ();
			projectLoader = null;
		}
		
		if (engineLoader != null) {
			engineLoader.detach ();
			engineLoader = null;
		}
		
		owner = null;
 
	}
	
	/**
	 * Keeps a local copy of owner because dispose clears the field. If owner is already null, the
	 * NullPointerException from close is swallowed, so a repeated close does nothing.
	 */
	final void closeWindow () {
		GraphOwner owner = this.owner;	
		dispose ();
		try {
			owner.close ();
			owner = null;
		} catch (NullPointerException e) {
		}
	}
	
	/**
	 * Hands the clipboard straight to the table's pasteFromClipboard method.
	 */
	public void copyToClipboard (Clipboard clip) {
		table.pasteFromClipboard (clip);
	}
	
	/**
	 * Header goes in the north region. The content panel is added only if the subclass returns
	 * one, so a null result leaves just the header.
	 */
	protected void buildLayout () {
		JPanel border = buildHeaderPanel ();
		JPanel center = buildContentPanel ();
		
		setLayout (new BorderLayout ());
		add (border, BorderLayout.NORTH);
		if (center != null)
			add (center, BorderLayout.CENTER);
	}

	public ComputeType getProjectType () {
		return project.getType ();
	}
	
	public String getProjectName () {
		return project.getName ();
	}
	
	public String getVariantName () {
		return variantName;
	}
	
	public String getPointName () {
		return pointName;
	}
	
	public String getDescription () {
		return description;
	}

	/**
	 * Builds four header lines in a grid: project and compute name; the optional point or variant
	 * and the element summary; start time with basin model; end time with met model. A last row
	 * shows execution time and, for some types, the control. Every label key depends on the
	 * compute type. The built panel is also stored in contentPanel so printing can walk its
	 * components.
	 */
	protected JPanel buildHeaderPanel () {
		JLabel lbl1, lbl2, lbl10, lbl11, lbl31, lbl32, lbl33, lbl34, lbl41, lbl42, lbl43, lbl44;
		
		// line 1. Project <project_name> Run <run_name>
		lbl1 = new JLabel (Messages.getString ("ElementTS_Project"), JLabel.TRAILING);
		// Name of the open project, not of the compute, which lbl11 shows.
		lbl2 = new JLabel (ProjectDataRegistry.getProject ().name (), JLabel.LEADING);
		lbl10 = null;
		if (this.getProjectType ().equals (ComputeType.RUN)) {
			lbl10 = new JLabel (Messages.getString ("ElementTS_Run"), JLabel.TRAILING);
		} else if (this.getProjectType ().equals (ComputeType.TRIAL)) {
			lbl10 = new JLabel (Messages.getString ("ElementTS_Opt"), JLabel.TRAILING);
		} else if (this.getProjectType ().equals (ComputeType.FORECAST)) {
			lbl10 = new JLabel (Messages.getString ("ElementTS_For"), JLabel.TRAILING);
		} else if (this.getProjectType ().equals (ComputeType.DEPTH_AREA)) {
			lbl10 = new JLabel (Messages.getString ("ElementTS_Daa"), JLabel.TRAILING);
		} else if (this.getProjectType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
			lbl10 = new JLabel (Messages.getString ("ElementTS_Fac"), JLabel.TRAILING);
		}
		lbl11 = new JLabel (project.getName (), JLabel.LEADING);

		JPanel pnl1 = new JPanel ();
		GridBagLayout lo1 = new GridBagLayout ();
		GridBagConstraints co1 = new GridBagConstraints ();
		pnl1.setLayout (lo1);
		pnl1.add (lbl1, co1);
		pnl1.add (Box.createHorizontalStrut (2), co1);
		pnl1.add (lbl2, co1);
		pnl1.add (Box.createHorizontalStrut (16), co1);
		
		pnl1.add (lbl10, co1);
		pnl1.add (Box.createHorizontalStrut (2), co1);
		pnl1.add (lbl11, co1);
		
		// line 2. <point or variant> <element type> <description>
		lbl31 = new JLabel (this.getSummaryLabel (), JLabel.TRAILING);
		// The element label comes from getSummaryLabel and can be null when the element type is
		// unknown.
		lbl32 = new JLabel (this.description, JLabel.LEADING);
		lbl33 = null;
		lbl34 = null;
		// Depth-area and frequency results show their point, and forecasts show their variant only
		// when its name is non-empty. Otherwise the point/variant pair is left out of the line.
		if (this.getProjectType ().equals (ComputeType.DEPTH_AREA)) {
			lbl33 = new JLabel (Messages.getString ("ElementTS_DaaPoint"), JLabel.TRAILING);
			lbl34 = new JLabel (this.pointName, JLabel.LEADING);
		} else if (this.getProjectType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
			lbl33 = new JLabel (Messages.getString ("ElementTS_FacPoint"), JLabel.TRAILING);
			lbl34 = new JLabel (this.pointName, JLabel.LEADING);
		} else if (this.getProjectType ().equals (ComputeType.FORECAST) &&
			this.variantName.length () > 0) {
			lbl33 = new JLabel (Messages.getString ("ElementTS_ForVariant"), JLabel.TRAILING);
			lbl34 = new JLabel (this.variantName, JLabel.LEADING);
		}
		JPanel pnl3 = new JPanel ();
		lo1 = new GridBagLayout ();
		co1 = new GridBagConstraints ();
		pnl3.setLayout (lo1);
		
		// Both labels are set together in every branch, so checking both only guards the case
		// where no branch matched.
		if (lbl33 != null && lbl34 != null) {
			pnl3.add (lbl33, co1);
			pnl3.add (Box.createHorizontalStrut (2), co1);
			pnl3.add (lbl34, co1);
			pnl3.add (Box.createHorizontalStrut (16), co1);
		}
		pnl3.add (lbl31, co1);
		pnl3.add (Box.createHorizontalStrut (2), co1);
		pnl3.add (lbl32, co1);

		// header panel holding all lines
		this.contentPanel = new JPanel ();				
		contentPanel.setLayout (new GridBagLayout ());
		co1.gridx = 0;
		co1.gridy = 0;
		this.contentPanel.add (pnl1, co1);
		co1.gridy = 1;
		this.contentPanel.add (pnl3, co1);

		// line 4. start time, basin
		JPanel pnl4 = new JPanel (new GridBagLayout ());
		// Two-column label/value grid with a 24-point strut before the second pair, anchored west
		// so shorter values line up on the left.
		GridBagConstraints co4 = new GridBagConstraints ();
		co4.gridx = 0;
		co4.gridy = 0;
		co4.anchor = GridBagConstraints.WEST;
		lbl41 = null;
		if (this.getProjectType ().equals (ComputeType.RUN)) {
			lbl41 = new JLabel (Messages.getString ("ElementTS_StartRun"));
		} else if (this.getProjectType ().equals (ComputeType.TRIAL)) {
			lbl41 = new JLabel (Messages.getString ("ElementTS_StartOpt"));
		} else if (this.getProjectType ().equals (ComputeType.FORECAST)) {
			lbl41 = new JLabel (Messages.getString ("ElementTS_StartFor"));
		} else if (this.getProjectType ().equals (ComputeType.DEPTH_AREA)) {
			lbl41 = new JLabel (Messages.getString ("ElementTS_StartDaa"));
		} else if (this.getProjectType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
			lbl41 = new JLabel (Messages.getString ("ElementTS_StartFac"));
		}
		lbl41.setHorizontalTextPosition (JLabel.LEFT);
		pnl4.add (lbl41, co4);
		co4.gridx = 1;
		// For frequency analysis the times come from the analysis element selected by point and
		// variant, not from the compute's time settings.
		lbl42 = new JLabel (DataUtil.formatTime (getStartTime (), false));
		lbl42.setHorizontalTextPosition (JLabel.LEFT);
		pnl4.add (lbl42, co4);
		co4.gridx = 2;
		pnl4.add (Box.createHorizontalStrut (24), co4);
		co4.gridx = 3;
		lbl43 = new JLabel (Messages.getString ("ElementTS_Basin"));
		lbl43.setHorizontalTextPosition (JLabel.LEFT);
		pnl4.add (lbl43, co4);
		co4.gridx = 4;
		lbl44 = new JLabel (this.getBasinName ());
		lbl44.setHorizontalTextPosition (JLabel.LEFT);
		pnl4.add (lbl44, co4);

		// line 5. end time, met model
		co4.gridx = 0;
		co4.gridy = 1;
		if (this.getProjectType ().equals (ComputeType.RUN)) {
			lbl41 = new JLabel (Messages.getString ("ElementTS_EndRun"));
		} else if (this.getProjectType ().equals (ComputeType.TRIAL)) {
			lbl41 = new JLabel (Messages.getString ("ElementTS_EndOpt"));
		} else if (this.getProjectType ().equals (ComputeType.FORECAST)) {
			lbl41 = new JLabel (Messages.getString ("ElementTS_EndFor"));
		} else if (this.getProjectType ().equals (ComputeType.DEPTH_AREA)) {
			lbl41 = new JLabel (Messages.getString ("ElementTS_EndDaa"));
		} else if (this.getProjectType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
			lbl41 = new JLabel (Messages.getString ("ElementTS_EndFac"));
		}
		lbl41.setHorizontalTextPosition (JLabel.LEFT);
		pnl4.add (lbl41, co4);
		co4.gridx = 1;
		lbl42 = new JLabel (DataUtil.formatTime (getEndTime (), false));
		lbl42.setHorizontalTextPosition (JLabel.LEFT);
		pnl4.add (lbl42, co4);
		co4.gridx = 2;
		pnl4.add (Box.createHorizontalStrut (24), co4);
		co4.gridx = 3;
		lbl43 = new JLabel (Messages.getString ("ElementTS_Met"));
		lbl43.setHorizontalTextPosition (JLabel.LEFT);
		pnl4.add (lbl43, co4);
		co4.gridx = 4;
		lbl44 = new JLabel (this.getMetModelName ());
		lbl44.setHorizontalTextPosition (JLabel.LEFT);
		pnl4.add (lbl44, co4);
        
		// execution time and control
		co4.gridx = 0;
		co4.gridy = 2;
		lbl41 = new JLabel (Messages.getString ("ElementTS_ExecutionTime"));
		pnl4.add (lbl41, co4);
		co4.gridx = 1;
		lbl41 = new JLabel (this.getExecutionTimeText ());
		// The name lets findLabel locate this label later by matching the component name
		// "last_execute".
		lbl41.setName ("last_execute");
		pnl4.add (lbl41, co4);
		co4.gridx = 2;
		pnl4.add (Box.createHorizontalStrut (24), co4);
		// The control row appears only for run and depth-area results. getControlName returns a
		// name only for runs, so the depth-area row shows an empty value.
		if (this.getProjectType ().equals (ComputeType.RUN) ||
			this.getProjectType ().equals (ComputeType.DEPTH_AREA)) {
			co4.gridx = 3;		
			pnl4.add(new JLabel(Messages.getString("ElementTS_Control")), co4);
			co4.gridx = 4;
			pnl4.add (new JLabel(this.getControlName()), co4);
		}
		// A 12-point vertical gap separates the two title lines from the time grid.
		co1.gridy = 2;
		this.contentPanel.add (Box.createVerticalStrut (12), co1);
		co1.gridy = 3;
		this.contentPanel.add (pnl4, co1);

		// setup other things
		contentPanel.setBorder (BorderFactory.createEmptyBorder (12, 12, 12, 12));
	
		// paginate casts this border to EmptyBorder to read its bottom inset, so it must stay an
		// EmptyBorder.
		return (contentPanel);
	}
	
	/**
	 * Supplies the body placed in the center region. Returning null leaves the body empty.
	 */
	protected abstract JPanel buildContentPanel ();

	/**
	 * Paints one page. Page 0 triggers paginate, and any index at or beyond pageCount ends the
	 * job. The colour, font and table font are saved and restored around the drawing, so the
	 * on-screen table keeps its own font.
	 */
	@Override
	public int print (Graphics gr, PageFormat pf, int pageIndex)
		throws PrinterException {
			
		// Pagination happens once per print job, on the first page, so it also resets pageCount
		// for a reprint.
		if (pageIndex == 0) {
			paginate (pf);
		}
		
		// check for last page
		if (pageIndex > pageCount - 1) {
			// With pageCount 3, indexes 0 to 2 exist and index 3 returns NO_SUCH_PAGE.
			return Printable.NO_SUCH_PAGE;
		}
			
		// save the graphics state and prepare for printing
		Graphics2D gr2d = (Graphics2D) gr;
		// Saved so the translation, colour and font changes below do not leak into the caller's
		// Graphics or onto the visible table.
		Color saveColor = gr2d.getColor ();
		Font saveFont = gr2d.getFont ();
		Font saveTableFont = table.getFont ();	
		double xOffset = pf.getImageableX ();
		double yOffset = pf.getImageableY ();
		gr2d.translate (xOffset, yOffset);
		gr2d.setColor (Color.BLACK);
		table.setFont (tableFont);
		// Each page starts drawing at the top of the imageable area.
		printY = 0.0;
		
		// On the first call for a page index, only printedPage is recorded. The header, column
		// headings and rows are painted on a repeated call with the same index.
		if (this.printedPage == pageIndex) {
			int bodyHeight;
			if (pageIndex == 0) {
				// compute height of body information
				bodyHeight = this.measureBody (gr, pf);
				// Only page 0 carries the header panel, and measureBody paints it while measuring
				// it; later pages start directly with column headings.
				printY += bodyHeight;						

				// reset for first page of table data
				firstRow = 0;
			}
			
			// print the column info for this page
			bodyHeight = paintTableHeader (gr, pf);
			// Rows start just below the column headings, whose height paintTableHeader returns.
			printY += bodyHeight;
			paintTableRows (gr, pf);
		}
		// Recorded even when nothing was painted; the next call then finds a matching index.
		printedPage = pageIndex;
		
		// Undo the translation to the imageable origin before restoring colour and fonts.
		gr2d.translate (-xOffset, -yOffset);
		gr2d.setColor (saveColor);
		gr2d.setFont (saveFont);
		table.setFont (saveTableFont);

		return Printable.PAGE_EXISTS;
	}
	
	/**
	 * Paints the header panel's components onto the page and returns their height plus a 4-point
	 * gap before the table.
	 */
	private int measureBody (Graphics gr, PageFormat pf) {

		Component[] components;
		int headerHeight = 0;
		
		components = contentPanel.getComponents ();
		if (components != null) {
			headerHeight = this.paintComponents (components, gr, pf);
		}
	
		// The 4-point gap keeps the column heading box clear of the last header line.
		return headerHeight + 4;
	}
	
	/**
	 * Recursively paints a component tree as plain text. Containers are descended into, JPanels
	 * get their border and a shifted origin, labels are drawn as strings, and only selected radio
	 * buttons are drawn. The return value is the summed height of the JPanels met at this level,
	 * each counted with 8 extra points.
	 */
	protected int paintComponents (
		Component[] components, Graphics gr, PageFormat pf) {
			
		Graphics2D gr2d;
		Component component;
		JPanel panel;
		JRootPane rootPane;
		JScrollPane scrollPane;
		JLayeredPane layeredPane;
		JLabel label;
		JRadioButton button;
		Border border;
		
		// A null array paints nothing and contributes zero height.
		if (components == null)
			return 0;
		
		gr2d = (Graphics2D) gr;
		int panelHeight = 0;
		int pageBorder = 0;
		int firstPanelY = 0;
		int panelY;
		for (int i = 0; i < components.length; i++) {
			// some preliminary micromanaging
			component = components[i];
			// Root, layered and scroll panes are only descended into. Their height does not count
			// toward the returned total.
			if (component instanceof JRootPane) {
				rootPane = (JRootPane) component;
				this.paintComponents (rootPane.getComponents (), gr, pf);
			} else if (component instanceof JLayeredPane) {
				layeredPane = (JLayeredPane) component;
				this.paintComponents (layeredPane.getComponents (), gr, pf);
			} else if (component instanceof JScrollPane) {
				scrollPane = (JScrollPane) component;
				this.paintComponents (scrollPane.getComponents (), gr, pf);
			} else if (component instanceof JPanel) {
				panel = (JPanel) component;
				// Imageable X in points divided by 72 converts to inches, less one. With a
				// 72-point margin this gives 0.
				int xPos = (int) ((pf.getImageableX ()) / 72.0 - 1.0);
				panelY = panel.getY ();
				if (i == 0) {
					firstPanelY = panelY;
				}
				// The border spans the full imageable width and is drawn relative to the first
				// panel's Y, so the first panel sits at the top of the printed block.
				border = panel.getBorder ();
				if (border != null) {
					border.paintBorder (panel, gr,
						xPos, panelY - firstPanelY,
						(int) pf.getImageableWidth (),
						panel.getHeight () + 8);
				}
				// Children are drawn 8 points in and 16 points down from the panel's offset. Both
				// translations below move the origin to that spot, and printY tracks the same
				// vertical shift.
				xPos += 8;
				panelY += 16;
				gr.translate (xPos, panelY);
				gr.translate (0, -firstPanelY);
				// printY follows each translation and its reversal, so it is back to its earlier
				// value after the children are painted.
				printY += panelY;
				printY -= firstPanelY;
				paintComponents (panel.getComponents (), gr, pf);
				gr.translate (0, +firstPanelY);				
				gr.translate (-xPos, -panelY);
				printY += firstPanelY;
				printY -= panelY;
				// Each panel adds its height plus the 8 extra points used by its border.
				panelHeight += panel.getHeight () + 8;
			} else if (component instanceof JLabel) {
				label = (JLabel) component;
				String labelName = label.getText ();
				if (labelName == null) continue;
				int xPos = label.getX ();
				// A label near the left edge starts a new line, so the indent carried from earlier
				// labels is cleared.
				if (xPos < 24) pageBorder = 0;
				// The first colon must be second-to-last, as in "Basin: " (colon at index 5,
				// length 7). Such a label gets no indent; any other text adds 12 points to the
				// running indent.
				if (labelName.indexOf (':') == labelName.length () - 2)
					;
				else
					pageBorder += 12;
				// Drawn at the label's own Y as a baseline, not shifted by its height.
				gr.drawString (labelName, xPos + pageBorder, label.getY ());
			} else if (component instanceof JRadioButton) {
				button = (JRadioButton) component;
				// Unselected radio buttons are skipped, so only the chosen option appears on
				// paper.
				if (button.isSelected ()) {
					String text = button.getText ();
					int xPos = (int) button.getBounds ().getX ();
					xPos += 12;
					int yPos = (int) button.getBounds ().getY ();
					// Centres the text vertically. A 20-point button with 12-point line height
					// gives an offset of (20 - 12) / 2 = 4.
					LineMetrics lm = button.getFont ().getLineMetrics (
						text, gr2d.getFontRenderContext ()
					);								
					gr.drawString (text, xPos,
						yPos + (int)
							((button.getHeight () - lm.getHeight ()) / 2.0f)
					);
				}
			}
		}
		return panelHeight;
	}
	
	/**
	 * Draws rows starting at firstRow until the table ends or fewer than three row heights remain
	 * on the page. It leaves firstRow at the next unprinted row, and on multi-page jobs it adds a
	 * page number.
	 */
	private void paintTableRows (Graphics gr, PageFormat pf) {
		
		Graphics2D gr2d = (Graphics2D) gr;
		// Two extra points per row leave room for the grid lines. For example, row height 16 gives
		// 18.
		int rowHeight = table.getRowHeight () + 2;
		int x1, y, rightEdge = (int) pf.getImageableWidth ();
		Font pageFont = gr.getFont ();
		int fontSize = pageFont.getSize ();
		// Cells print one point smaller than the current page font.
		Font smallFont = new Font (
			pageFont.getName (), pageFont.getStyle (), fontSize - 1
		);
		gr.setFont (smallFont);
		TableModel model = table.getModel ();
		// Row and column counts come from the table, while cell values come from its model.
		int modelRows = table.getRowCount ();
		int modelCols = table.getColumnCount ();
		y = (int) printY;
		// firstRow rises by one with each iteration, so it equals row when the model is read.
		for (int row = firstRow; row < modelRows; row++) {
			x1 = 0;
			for (int col = 0; col < modelCols; col++) {
				// Each cell gets a left line and its text, 4 points in and 4 points above the
				// row's bottom line.
				gr2d.drawLine (x1, y, x1, y + rowHeight);
				gr2d.drawString (model.getValueAt (firstRow, col).toString (),
					x1 + 4, y + rowHeight - 4);
				// The next cell starts at this column's right edge computed by paintTableHeader.
				x1 = columnX [col];
			}
			gr2d.drawLine (rightEdge, y, rightEdge, y + rowHeight);
			y += rowHeight;
			gr2d.drawLine (0, y, rightEdge, y);
			firstRow++;
			// Stops once another three rows would pass the imageable height, leaving the remaining
			// rows for the next page.
			if (y + rowHeight * 3 > pf.getImageableHeight ())
				break;
		}

		// print page number
		if (pageCount > 1) {
			// Page numbers are printed only for jobs longer than one page, in the page font rather
			// than the reduced cell font.
			gr.setFont (pageFont);
			String pageString =
				"Page " + (printedPage + 1);
			Rectangle2D pageRect =
				pageFont.getStringBounds (pageString, gr2d.getFontRenderContext ());
			// Centred horizontally: a 540-point width and a 40-point string give x = 250.
			int x = (int) (pf.getImageableWidth () - pageRect.getWidth ()) / 2;
			int yPage = (int) (y + rowHeight * 1.5);
			// A label that would sit more than 72 points above the bottom is pushed down to 36
			// points above it, so short pages keep the number near the foot.
			if (yPage < pf.getImageableHeight () - 72) {
				yPage = (int) pf.getImageableHeight () - 36;
			}
			gr2d.drawString (pageString, x, yPage);
		}
	}
	
	// returns physical points: 72 points per inch
	// returns height of table header
	private int paintTableHeader (Graphics gr, PageFormat pf) {
		
		// Computes each column's right edge, then draws the heading box, the multi-line heading
		// text and the column separators, all shifted down by printY.
		Graphics2D gr2d = (Graphics2D) gr;
		double pw = pf.getImageableWidth ();
		int cols = table.getColumnCount ();
		columnX = new int [cols];
		int colAdjust = 0;
		int pad = 4;
		// Spreads the spare page width evenly over the columns. For 540 points, 4 columns, 4-point
		// padding and a 400-point table: (540 - 16 - 400) / 4 = 31 extra points per column.
		int colWidth = ((int) pw - pad * cols - table.getWidth ()) / cols;
		int x1, y1, x, y;
		x1 = x = table.getX ();
		int colOffset;
		// Each right edge is the running x plus the column's screen width plus the extra width.
		// Then x moves past it by the 4-point padding.
		for (int i = 0; i < cols; i++) {
			colOffset = table.getColumnModel ().getColumn (i).getWidth () + colWidth;
			columnX [i] = x + colOffset;
			x += colOffset + pad;
		}
		y1 = y = table.getY ();
		// Header height in screen units, also used as the height of the printed heading box.
		int tableUnits = table.getTableHeader ().getHeight ();
		// number of text lines in the header
		int headerLines = (int) (tableUnits / table.getRowHeight () + 0.5);
		// Drawing is shifted to the current printY here and shifted back before returning, so
		// printY itself is unchanged.
		gr2d.translate (0.0, printY);
		gr.drawRect (x1, y1, (int) pw, tableUnits + 4);
		
		// compute some local parameters, painting columns header
		x1 += pad;
		// The first heading line sits one header line below the top. A 32-unit header with two
		// lines starts at y1 + 16.
		y = y1 + tableUnits / headerLines;
		Vector<String> data = new Vector<String> ();
		BufferedReader reader;
		String nextLine;
		String cellValue;
		
		
		TableColumnModel columnModel = table.getColumnModel ();
		for (int col = 0; col < columnModel.getColumnCount (); col++) {
		
			// The vector is reused for every column, so it is cleared first.
			data.removeAllElements ();
			cellValue =
				columnModel.getColumn (col).getHeaderValue ().toString ();
				
			// Header values may contain line breaks; each line is drawn one row height lower than
			// the one before.
			reader = new BufferedReader (new StringReader (cellValue));
			try {
				while ((nextLine = reader.readLine ()) != null)
					data.addElement (nextLine);
			} catch (IOException ioException) {
				ioException.printStackTrace ();
			}
			
			// Each column starts its heading lines from the same baseline.
			int dataY = y;
			for (int row = 0; row < data.size (); row++) {
				gr2d.drawString (data.get (row), x1, dataY);
				dataY += table.getRowHeight ();
			}
			x1 = columnX [col] + pad;
		}	
		// No separator is drawn after the last column, because the surrounding rectangle already
		// closes the box.
		for (int col = 0; col < cols - 1; col++) {
			gr2d.drawLine (columnX [col], y1, columnX [col], y1 + tableUnits + 4);
		}
		// Returns the box height including the 4-point padding, which print adds to printY.
		gr2d.translate (0.0, -printY);
		return tableUnits + 4;
	}
 	
	/**
	 * Shrinks the table font until the table fits the imageable width, then counts pages. The
	 * table's own font is restored afterwards and the fitted font is kept in tableFont for print.
	 */
	protected int paginate (PageFormat pf) {

		int tableWidth = table.getWidth ();
		Font pageFont = table.getFont ();
		Font reducedFont;
		String fontName = pageFont.getName ();
		int fontStyle = pageFont.getStyle ();
		int fontSize = pageFont.getSize ();
		// Starts at the current size, so a table that already fits keeps its font unchanged.
		reducedFont =  new Font (fontName, fontStyle, fontSize);
		
		// reduce font size until the table fits the page width
		while (tableWidth > pf.getImageableWidth ()) {
			// The loop stops when the size reaches 3 without applying that size, so the smallest
			// font tried is 4.
			if (--fontSize == 3)
				break;
			reducedFont =  new Font (fontName, fontStyle, fontSize);
			table.setFont (reducedFont);
			table.doLayout ();
			tableWidth = table.getWidth ();
		}
		// Page 0 starts below the header panel, measured without its bottom border inset and with
		// 4 points added.
		int initialY =
			contentPanel.getHeight () -
			((EmptyBorder) contentPanel.getBorder ()).getBorderInsets ().bottom;
		initialY += 4;
		int headerHeight = table.getTableHeader ().getHeight () + 4;
		int rowHeight = table.getRowHeight () + 2;
		
		// Page count example: imageable height 648, start 150, heading 24, row 18. Page 0 holds
		// rows while 174 + 18k + 54 < 648, giving 24 rows; later pages start at 24 and hold 32.
		printY = initialY;
		pageCount = 0;
		firstRow = 0;
		while (firstRow < table.getRowCount ()) {
			printY += headerHeight;
			// The fit test keeps three row heights free at the bottom, like the break in
			// paintTableRows.
			while (firstRow < table.getRowCount () &&
				printY + rowHeight * 3 < pf.getImageableHeight ()) {
				printY += rowHeight;
				firstRow++;
			}
			pageCount++;
			// Every page after the first starts at the top.
			printY = 0;
		}
		
		// Restores the on-screen font that the shrinking loop changed.
		table.setFont (pageFont);
		tableFont = reducedFont;
		return pageCount;
	}
	
//========================================= G E T  S U M M A R Y  L A B E L =============
	public String getSummaryLabel () {
		// Looks up the element's type in the results registry for the compute type, using the key
		// parts that registry expects, then maps it to a label. It returns null for an unspecified
		// type, a null type or any type not listed below.
		String summaryLabel = null;
		ElementType type = ElementType.UNSPECIFIED;
 		if (this.getProjectType ().equals (ComputeType.RUN)) {
			type = ProjectDataRegistry.getRunResults ().getElementType (
                project.getName (), this.description, false);
        } else if (this.getProjectType ().equals (ComputeType.TRIAL)) {
			type = ProjectDataRegistry.getOptimizationResults ().getElementType (
				project.getName (), this.description, false);
        } else if (this.getProjectType ().equals (ComputeType.FORECAST)) {
			type = ProjectDataRegistry.getForecastResults ().getElementType (
				project.getName (), this.variantName, this.description, false);
        } else if (this.getProjectType ().equals (ComputeType.DEPTH_AREA)) {
			type = ProjectDataRegistry.getDepthAreaResults ().getElementType (
				project.getName (), this.pointName, this.description, false);
        } else if (this.getProjectType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
        	type = ProjectDataRegistry.getFrequencyResults ().getElementType (
        		project.getName (), this.pointName, this.description, this.variantName, false);
        }
		if (type != null && ! type.equals (ElementType.UNSPECIFIED)) {
			if (type.equals (ElementType.DIVERSION)) {
				summaryLabel = Messages.getString ("Summary_Diversion");
			}
			if (type.equals (ElementType.JUNCTION)) {
				summaryLabel = Messages.getString ("Summary_Junction");
			}
			if (type.equals (ElementType.REACH)) {
				summaryLabel = Messages.getString ("Summary_Reach");
			}			
			if (type.equals (ElementType.RESERVOIR)) {
				summaryLabel = Messages.getString ("Summary_Reservoir");
			}	
			if (type.equals (ElementType.SINK)) {
				summaryLabel = Messages.getString ("Summary_Sink");
			}	
			if (type.equals (ElementType.SOURCE)) {
				summaryLabel = Messages.getString ("Summary_Source");
			}	
			if (type.equals (ElementType.SUBBASIN)) {
				summaryLabel = Messages.getString ("Summary_Subbasin");
			}
		}

		return summaryLabel;
	}
	

	/**
	 * Both schedule methods hand their work to the Swing event thread through invokeLater, so they
	 * may be called from non-GUI threads.
	 */
	protected void scheduleRefresh () {
		Runnable table = new TimeSeriesRelayout (this);
		SwingUtilities.invokeLater (table);
	}
	
	protected void scheduleUpdate () {
		Runnable updater = new TimeSeriesRelayoutAlt (this);
		SwingUtilities.invokeLater (updater);
	}
	
	/**
	 * Asks the compute type's registry whether results exist for this element, keyed by project
	 * name plus variant, point or both as that type needs. Unlisted types report false.
	 */
	protected boolean hasExecution() {
		boolean result = false;
    	if (project.getType ().equals (ComputeType.RUN)) {
			result =
				ProjectDataRegistry.getRunResults ().hasExecution (
					project.getName (), this.description);
        } else if (project.getType ().equals (ComputeType.TRIAL)) {
			result =
        		ProjectDataRegistry.getOptimizationResults ().hasExecution (
					project.getName (), this.description);
        } else if (project.getType ().equals (ComputeType.FORECAST)) {
			result =
    			ProjectDataRegistry.getForecastResults ().hasExecution (
					project.getName (), this.variantName, this.description);
        } else if (project.getType ().equals (ComputeType.DEPTH_AREA)) {
			result =
				ProjectDataRegistry.getDepthAreaResults ().hasExecution (
					project.getName (), this.pointName, this.description);
        } else if (project.getType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
         	result =
        		ProjectDataRegistry.getFrequencyResults ().hasExecution (
        			project.getName (), this.variantName, this.pointName, this.description);
        }
		return result;		
		
	}
	
	/**
	 * Starts from the expired message and replaces it only when results exist and a defined
	 * execution time is found, formatted with DataUtil.formatTime.
	 */
	protected String getExecutionTimeText() {
		String result = Messages.getString("ElementTS_ExecutionExpired");
		if (hasExecution()) {
			HecTime lastExecution = null;
			if (project.getType().equals(ComputeType.RUN)) {
				lastExecution = ProjectDataRegistry.getRunResults().getExecutionTime(
						project.getName(), this.description);
			} else if (project.getType().equals(ComputeType.TRIAL)) {
				lastExecution = ProjectDataRegistry.getOptimizationResults().getTime(
						project.getName(), this.description);
			} else if (project.getType().equals(ComputeType.FORECAST)) {
				lastExecution = ProjectDataRegistry.getForecastResults().getExecutionTime(
						project.getName(), this.variantName, this.description);
			} else if (project.getType().equals(ComputeType.DEPTH_AREA)) {
				lastExecution = ProjectDataRegistry.getDepthAreaResults().getExecutionTime(
						project.getName(), this.pointName, this.description);
			} else if (project.getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
				lastExecution = ProjectDataRegistry.getFrequencyResults().getTime(
						project.getName(), this.variantName, this.pointName, this.description);
			}
			// A null or undefined time keeps the expired message.
			if (lastExecution != null && lastExecution.isDefined()) {
				result = DataUtil.formatTime (lastExecution, true);
			}
			
		}	
		
		return result;
	}

	/**
	 * The text is read on the calling thread, and only the resulting string is passed to the
	 * updater run later on the event thread.
	 */
	protected void scheduleExecutionTimeUpdate () {
		String executionText = this.getExecutionTimeText ();
		Runnable updater = new TimeSeriesLastExecuteUpdater (
				this, this, executionText);
		SwingUtilities.invokeLater (updater);
	}
	
	
    /**
     * Depth-first search for a component whose name equals labelName, descending into nested
     * JPanels. Returns null when no match exists.
     */
    protected JLabel findLabel (JPanel panel, String labelName) {
        JLabel label = null;
        JComponent component;
        int componentCount = panel.getComponentCount ();
        for (int i = 0; i < componentCount; i++) {
            component = (JComponent) panel.getComponent (i);
            if (component instanceof JPanel) {
            	label = findLabel ((JPanel) component, labelName);
                if (label != null) {
                    return label;
                }
            } else if (component.getName () != null && component.getName ().compareTo (labelName) == 0) {
                // A component with the matching name is returned as a JLabel, so only labels
                // should be given names searched for here.
                return (JLabel) component;
            }
        }
        return label;
	}	
	
	/**
	 * Frequency analysis takes the start time from the element chosen by point and variant. Every
	 * other type uses the compute's time settings.
	 */
	private HecTime getStartTime () {
		HecTime result;
		
		// The cast relies on getType reporting FREQUENCY_ANALYSIS only for a FrequencyAnalysis
		// instance.
		if (this.getProjectType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
			FrequencyAnalysis analysis = (FrequencyAnalysis) project;
			result = analysis.findElement (pointName, variantName).getStartTime ();
		} else {
			result = project.getTimeSettings ().getStart ();
		}
		return result;
	}
		
	private HecTime getEndTime () {
		HecTime result;
		
		if (this.getProjectType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
			FrequencyAnalysis analysis = (FrequencyAnalysis) project;
			result = analysis.findElement (pointName, variantName).getEndTime ();
		} else {
			result = project.getTimeSettings ().getEnd ();
		}
		return result;
	}	
	
	/**
	 * Casts project to the concrete class matching its compute type. Frequency analysis reads the
	 * basin model from the selected element. An unknown type yields an empty string.
	 */
	private String getBasinName () {
		String result = "";
    	
		if (this.getProjectType ().equals (ComputeType.RUN)) {
			result = ((RunProject)project).getBasinName ();
        } else if (this.getProjectType ().equals (ComputeType.TRIAL)) {
			result = ((TrialProject) project).getBasinName ();
        } else if (this.getProjectType ().equals (ComputeType.FORECAST)) {
			result = ((Forecast) project).getBasinName ();
        } else if (this.getProjectType ().equals (ComputeType.DEPTH_AREA)) {
			result =
				((DepthAreaAnalysis) project).getBasinName ();
        } else if (this.getProjectType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
			result =
    			((FrequencyAnalysis) project).findElement (pointName, variantName).getBasinModelName ();
        }
		
		return result;
	}

	/**
	 * Same type dispatch as getBasinName, returning the met model name, or an empty string for
	 * unknown types.
	 */
	private String getMetModelName () {
		 String result = "";
		 
		if (this.getProjectType ().equals (ComputeType.RUN)) {
			result = ((RunProject)project).getMetModelName ();
        } else if (this.getProjectType ().equals (ComputeType.TRIAL)) {
			result = ((TrialProject) project).getMetModelName ();
        } else if (this.getProjectType ().equals (ComputeType.FORECAST)) {
			result = ((Forecast) project).getMetModelName ();
        } else if (this.getProjectType ().equals (ComputeType.DEPTH_AREA)) {
			result =
				((DepthAreaAnalysis) project).getMetModelName ();
        } else if (this.getProjectType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
			result =
    			((FrequencyAnalysis) project).findElement (pointName, variantName).getMetModelName ();
        }
		return result;
	}
	
	/**
	 * Only runs report a control name; every other type gets an empty string.
	 */
	private String getControlName () {
		String result = "";
    	
		if (this.getProjectType ().equals (ComputeType.RUN)) {
			result = ((RunProject)project).getControlName ();
            }
		return result;
        }
			
	@Override
	public String getFileName () {
		// Joins the parts with single spaces and skips an empty point or variant. For example
		// project "P", basin "B", point "", variant "V1" and description "Outlet" give "P B V1
		// Outlet" before FileUtil.toFileName converts it.
		StringBuilder title = new StringBuilder (getProjectName ());
		title.append (" ");
		title.append (getBasinName ());
		if (getPointName ().length () > 0) {
			title.append (" ");
			title.append (getPointName ());
		}
		if (getVariantName ().length () > 0) {
			title.append (" ");
			title.append (getVariantName ());
		}
		title.append (" ");
		title.append (getDescription ());
		
        return FileUtil.toFileName(title.toString());
	}
	
//========================================= G E T  O B J E C T  T Y P E =================
	protected ElementType findObjectType (String objectName) {
		// Same registry lookup as getSummaryLabel, but for any element name and returning the type
		// itself. It stays UNSPECIFIED for unlisted compute types.
		ElementType type = ElementType.UNSPECIFIED;
		if (this.getProjectType ().equals (ComputeType.RUN)) {
			type = ProjectDataRegistry.getRunResults ().getElementType (
					project.getName (), objectName, false);
        } else if (this.getProjectType ().equals (ComputeType.TRIAL)) {
        	type = ProjectDataRegistry.getOptimizationResults ().getElementType (
					project.getName (), objectName, false);
        } else if (this.getProjectType ().equals (ComputeType.FORECAST)) {
        	type = ProjectDataRegistry.getForecastResults ().getElementType (
					project.getName (), this.variantName, objectName, false);
        } else if (this.getProjectType ().equals (ComputeType.DEPTH_AREA)) {
        	type = ProjectDataRegistry.getDepthAreaResults ().getElementType (
					project.getName (), this.pointName, objectName, false);
        } else if (this.getProjectType ().equals (ComputeType.FREQUENCY_ANALYSIS)) {
        	type = ProjectDataRegistry.getFrequencyResults ().getElementType (
					project.getName (), this.pointName, objectName, this.variantName, false);
        }

		return type;
	}

}

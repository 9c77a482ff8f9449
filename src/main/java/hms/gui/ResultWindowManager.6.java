package hms.gui;

import hms.Hms;
import hms.gui.results.BaseReachResult;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.BaseResultFrame;
import hms.gui.results.DivGraphFrame;
import hms.gui.results.DivTimeSeriesDialog;
import hms.gui.results.ForecastResultPanel;
import hms.gui.results.FrequencyCurveFrame;
import hms.gui.results.FrequencyResultWindow;
import hms.gui.results.GraphDialog;
import hms.gui.results.GraphInternalFrame2;
import hms.gui.results.JunctionGraphWindow;
import hms.gui.results.JunctionTimeSeriesFrame;
import hms.gui.results.ReachGraphWindow;
import hms.gui.results.ReachTimeSeriesDialog;
import hms.gui.results.ReachTimeSeriesFrame;
import hms.gui.results.ReachTimeSeriesFrame2;
import hms.gui.results.ResultGraphFrame;
import hms.gui.results.ResultsFrame;
import hms.gui.results.ResultsOpener;
import hms.gui.results.SinkGraphFrame;
import hms.gui.results.SinkGraphFrameAlt;
import hms.gui.results.SnowGraphWindow;
import hms.gui.results.SnowGraphWindowAlt;
import hms.gui.results.SourceGraphFrame;
import hms.gui.results.SubGraphWindow;
import hms.gui.results.SummaryTableFrame3;
import hms.gui.results.SummaryTableFrame4;
import hms.gui.results.SummaryTableInternalFrame;
import hms.gui.results.TimeSeriesDialog;
import hms.gui.results.TimeSeriesDialog2;
import hms.gui.results.TimeSeriesDialog3;
import hms.gui.results.TimeSeriesFrame2;
import hms.gui.results.TimeSeriesFrame3;
import hms.gui.results.TimeSeriesFrame4;
import hms.gui.results.TimeSeriesFrame5;
import hms.gui.results.TimeSeriesFrameAlt;
import hms.gui.results.TimeSeriesInternalFrame;
import hms.gui.results.TimeSeriesTableDialog;
import hms.gui.results.TimeSeriesTableFrame;
import hms.gui.results.TimeSeriesWindow;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import rma.swing.WindowUtilities;

/**
 * Opens result windows for computed analyses and records each one in openWindows2 so later
 * requests can refocus it instead of opening a duplicate. Every window has two forms: a top-level
 * window when getName() on the registry model is true or the main frame is not visible, otherwise
 * an internal frame on the desktop pane.
 */
public class ResultWindowManager {
	private static final Logger logger = Logger.getLogger(ResultWindowManager.class.getName());

	private final ReentrantLock basinLock = new ReentrantLock();

	private hms.map.BasinDataPanel map = null;

	hms.gui.forecast.ZoneConfigDialog mainPanel = null;

	private CreateTwoDMeshWizard basinDetailWindow;
	private final ReentrantLock basinDetailWindowLock;
	private final ReentrantLock basinViewsLock;

	private final Vector<DialogClient> openWindows2;
	/**
	 * Held around every read and write of openWindows2 here, and across the existing-window check
	 * plus creation, so two concurrent requests for the same element cannot both pass the check
	 * and open two windows.
	 */
	private final ReentrantLock windowLock;

	/**
	 * Cascades the windows diagonally in 22-pixel steps. When the next one would cross the bottom
	 * or right edge, a new column starts at the top, 22 pixels further right per restart. Example
	 * with origin 5,5: 5,5 then 27,27 then 49,49; on the first restart the next window goes to
	 * 27,5. An empty list changes nothing.
	 */
	private void arrangeWindows(List<DialogClient> openWindows) {
		// need to arrange them
		if(openWindows.size() > 0) {
			int xDiff = 22;
			int yDiff = 22;

			int max_x;
			int max_y;
			int init_x;
			int init_y;

			// Internal frames are confined to the desktop pane, starting at 5,5. Top-level windows
			// use the screen bounds, starting at the main frame's top-left corner, or at 250,250
			// when there is no main frame.
			if(!ProjectDataRegistry.getModel().getName() && isFrameVisible()) {
				max_x = getDesktopPane().getWidth();
				max_y = getDesktopPane().getHeight();

				init_x = 5;
				init_y = 5;
			} else {
				Rectangle r = getScreenBounds();

				max_x = r.width;
				max_y = r.height;

				if(Hms.hmsFrame() != null) {
					Point pt = Hms.hmsFrame().getLocation();
					init_x = pt.x;
					init_y = pt.y;
				} else {
					init_x = 250;
					init_y = 250;
				}
			}

			int loop = 1;
			int x = init_x;
			int y = init_y;

			for(DialogClient client : openWindows) {
				int frame_w = client.getWidth();
				int frame_h = client.getHeight();

				// An internal frame too large to fit even from the origin is left where the
				// desktop put it. Only internal frames are skipped; an oversized top-level window
				// is still placed by one of the branches below.
				if(client instanceof javax.swing.JInternalFrame && (((frame_w + init_x) > max_x) || ((frame_h + init_y) > max_y))) {
					continue;
				}

				// The comparisons are strict, so a window ending exactly on an edge counts as not
				// fitting.
				if((x + frame_w < max_x) && ((y + frame_h) < max_y)) {
					client.setLocation(x, y);
					x += xDiff;
					y += yDiff;
				} else if(((y + frame_h) > max_y) && (init_x + (loop * xDiff) + frame_w < max_x)) {
					// need to adjust OVER to the right
					x = init_x + (loop * xDiff);
					y = init_y;

					client.setLocation(x, y);

					x += xDiff;
					y += yDiff;
					// loop counts column restarts since the last reset, so each new column begins
					// one step further right than the previous one.
					loop++;
				} else if(((x + frame_w) > max_x) && ((init_x + (loop * xDiff) + frame_w) < max_x)) {
					// past the right edge: restart from the top, further to the right
					x = init_x + (loop * xDiff);
					y = init_y;

					client.setLocation(x, y);

					x += xDiff;
					y += yDiff;
					loop++;
				} else {
					// need to reset all adjustments
					x = init_x;
					y = init_y;

					client.setLocation(x, y);

					x += xDiff;
					y += yDiff;
					// No column fits further right, so cascading starts over at the origin and new
					// windows may cover earlier ones.
					loop = 1;
				}
			}
		}
	}

	/**
	 * Each id goes through createSubbasinWindow, so only subbasin elements get a window. ids must
	 * not be null. Ids whose window was already open are refocused and left out of the cascade, so
	 * only new windows are moved.
	 */
	public void openResults(ComputeType type, String root, String job, String name, List<String> ids) {
		List<DialogClient> openWindows = new ArrayList<DialogClient>();

		DialogClient client;

		for(String des : ids) {
			client = createSubbasinWindow(type, root, job, name, des);

			if(client != null) {
				openWindows.add(client);
				continue;
			}
		}

		arrangeWindows(openWindows);
	}

	/**
	 * Opens the graph window for one element. Returns null if inputs are incomplete, the analysis
	 * or element type does not resolve, a matching window was already open (it is focused
	 * instead), or no desktop pane exists.
	 */
	private DialogClient createResultWindow2(ComputeType type, String root, String job, String name, String des) {
		if(root == null || root.isEmpty()) {
			return null;
		}

		// Forecasts need a non-null job, and an empty job is accepted. Frequency analyses need a
		// non-empty job and name, depth-area analyses a non-empty name. Every type needs a
		// non-empty root and des.
		if((type.equals(ComputeType.FORECAST) && job == null)
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (job == null || job.isEmpty()))) {
			return null;
		}

		if(type.equals(ComputeType.DEPTH_AREA) && (name == null || name.isEmpty())
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (name == null || name.isEmpty()))) {
			return null;
		}

		if(des == null || des.isEmpty()) {
			return null;
		}

		windowLock.lock();

		try {
			ComputeBase analysis = null;
			ElementType elementType = ElementType.UNSPECIFIED;

			// Each compute type resolves its analysis through its own project manager and its
			// element type through its own store. A type not listed leaves analysis null, so
			// nothing opens.
			if(type.equals(ComputeType.RUN)) {
				analysis = getProject().getRunManager().getRun(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getFrequencyStore().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.TRIAL)) {
				analysis = getProject().getOptimizationManager().getTrial(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getPairedStore().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.FORECAST)) {
				analysis = getProject().getForecastManager().getForecast(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getJobStore().getElementType(root, job, des, false);
				}
			} else if(type.equals(ComputeType.DEPTH_AREA)) {
				analysis = getProject().getDepthAreaAnalysisManager().getAnalysis(root, false);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getGridStore().getElementType(root, name, des, false);
				}
			} else if(type.equals(ComputeType.FREQUENCY_ANALYSIS)) {
				analysis = getProject().getFrequencyAnalysisManager().getAnalysis(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getExportStore().getElementType(root, name, des, job, false);
				}
			}

			if(analysis == null || elementType.equals(ElementType.UNSPECIFIED)) {
				return null;
			}

			// Returning null for an already-open window keeps it out of the caller's cascade, so
			// it is not moved.
			if(focusExistingEventResult(type, root, job, name, des)) {
				return null;
			}

			if(ProjectDataRegistry.getModel().getName() || (!isFrameVisible())) {
				BaseReachResult f4 = null;

				if(elementType.equals(ElementType.SUBBASIN)) {
					f4 = new ResultsOpener(analysis, job, name, des);
				} else if(elementType.equals(ElementType.REACH)) {
					f4 = new ReachGraphWindow(analysis, job, name, des);
				} else if(elementType.equals(ElementType.JUNCTION)) {
					f4 = new JunctionGraphWindow(analysis, job, name, des);
				} else if(elementType.equals(ElementType.SOURCE)) {
					f4 = new SourceGraphFrame(analysis, job, name, des);
				} else if(elementType.equals(ElementType.RESERVOIR)) {
					f4 = new ResultGraphFrame(analysis, job, name, des);
				} else if(elementType.equals(ElementType.DIVERSION)) {
					f4 = new DivGraphFrame(analysis, job, name, des);
				} else if(elementType.equals(ElementType.SINK)) {
					f4 = new SinkGraphFrame(analysis, job, name, des);
				}

				// An element type with no window class above yields no window.
				if(f4 == null) {
					return null;
				}

				f4.display();
				openWindows2.add(f4);
				WindowUtilities.toFront(f4);

				return f4;
			}

			JDesktopPane desktop = getDesktopPane();

			if(desktop == null) {
				return null;
			}

			BaseResultFrame f3 = null;

			if(elementType.equals(ElementType.SUBBASIN)) {
				f3 = new SubGraphWindow(analysis, job, name, des);
			} else if(elementType.equals(ElementType.REACH)) {
				f3 = new hms.gui.results.ReachGraphPopup(analysis, job, name, des);
			} else if(elementType.equals(ElementType.JUNCTION)) {
				f3 = new hms.gui.results.JunctionGraphPanel(analysis, job, name, des);
			} else if(elementType.equals(ElementType.SOURCE)) {
				f3 = new hms.gui.results.SourceGraphDialog(analysis, job, name, des);
			} else if(elementType.equals(ElementType.RESERVOIR)) {
				f3 = new hms.gui.results.ResultGraphDialog(analysis, job, name, des);
			} else if(elementType.equals(ElementType.DIVERSION)) {
				f3 = new hms.gui.results.DivGraphLambdaFrame(analysis, job, name, des);
			} else if(elementType.equals(ElementType.SINK)) {
				f3 = new SinkGraphFrameAlt(analysis, job, name, des);
			}

			if(f3 == null) {
				return null;
			}

			// The frame gets its desktop parent before display and toFront, because toFront on an
			// internal frame only acts within its parent container.
			desktop.add(f3);
			f3.display();
			openWindows2.add(f3);
			f3.toFront();

			return f3;
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * Same validation and lookup as the general graph window, but only subbasin elements get a
	 * window; any other resolved element type returns null.
	 */
	private DialogClient createSubbasinWindow(ComputeType type, String root, String job, String name, String des) {
		if(root == null || root.isEmpty()) {
			return null;
		}

		if((type.equals(ComputeType.FORECAST) && job == null)
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (job == null || job.isEmpty()))) {
			return null;
		}

		if(type.equals(ComputeType.DEPTH_AREA) && (name == null || name.isEmpty())
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (name == null || name.isEmpty()))) {
			return null;
		}

		if(des == null || des.isEmpty()) {
			return null;
		}

		windowLock.lock();

		try {
			ComputeBase analysis = null;
			ElementType elementType = ElementType.UNSPECIFIED;

			if(type.equals(ComputeType.RUN)) {
				analysis = getProject().getRunManager().getRun(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getFrequencyStore().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.TRIAL)) {
				analysis = getProject().getOptimizationManager().getTrial(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getPairedStore().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.FORECAST)) {
				analysis = getProject().getForecastManager().getForecast(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getJobStore().getElementType(root, job, des, false);
				}
			} else if(type.equals(ComputeType.DEPTH_AREA)) {
				analysis = getProject().getDepthAreaAnalysisManager().getAnalysis(root, false);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getGridStore().getElementType(root, name, des, false);
				}
			} else if(type.equals(ComputeType.FREQUENCY_ANALYSIS)) {
				analysis = getProject().getFrequencyAnalysisManager().getAnalysis(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getExportStore().getElementType(root, name, des, job, false);
				}
			}

			if(analysis == null || elementType.equals(ElementType.UNSPECIFIED)) {
				return null;
			}

			// Checked only after the analysis and element resolve, so an unresolvable request
			// never refocuses anything.
			if(focusExistingListResult(type, root, job, name, des)) {
				return null;
			}

			if(ProjectDataRegistry.getModel().getName() || (!isFrameVisible())) {
				BaseReachResult fp = null;

				if(elementType.equals(ElementType.SUBBASIN)) {
					fp = new SnowGraphWindow(analysis, job, name, des);
				}

				if(fp == null) {
					return null;
				}

				fp.display();
				openWindows2.add(fp);
				WindowUtilities.toFront(fp);

				return fp;
			}

			JDesktopPane desktop = getDesktopPane();

			if(desktop == null) {
				return null;
			}

			BaseResultFrame f3 = null;

			if(elementType.equals(ElementType.SUBBASIN)) {
				f3 = new SnowGraphWindowAlt(analysis, job, name, des);
			}

			if(f3 == null) {
				return null;
			}

			desktop.add(f3);
			f3.display();

			openWindows2.add(f3);
			f3.toFront();

			return f3;
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * Graphs the given definitions in a new window on every call; there is no existing-window
	 * check. A null or empty list opens nothing, and so does a missing desktop pane in
	 * internal-frame mode.
	 */
	public void showDataInfo(List<DataDisplayInfo> definitions) {
		if(definitions == null || definitions.size() < 1) {
			return;
		}

		windowLock.lock();

		try {
			if(ProjectDataRegistry.getModel().getName() || (!isFrameVisible())) {
				GraphDialog gt2 = new GraphDialog();
				gt2.initialize();
				gt2.setDataInfo(definitions);
				gt2.display();

				openWindows2.add(gt2);
				WindowUtilities.toFront(gt2);

				return;
			}

			JDesktopPane desktop = getDesktopPane();

			if(desktop != null) {
				GraphInternalFrame2 gi = new GraphInternalFrame2();
				desktop.add(gi);

				gi.initialize();

				gi.setDataInfo(definitions);
				gi.display();

				openWindows2.add(gi);
				gi.toFront();

				return;
			}
		} finally {
			windowLock.unlock();
		}
	}

	public void openResultsDetailed(ComputeType type, String root, String job, String name, List<String> ids) {
		List<DialogClient> openWindows = new ArrayList<DialogClient>(10);

		DialogClient client;

		for(String des : ids) {
			client = createResultFrame(type, root, job, name, des);

			if(client != null) {
				openWindows.add(client);
				continue;
			}
		}

		arrangeWindows(openWindows);
	}

	/**
	 * Opens the time-series window for one element, with the same argument rules as the graph
	 * windows.
	 */
	private DialogClient createResultFrame(ComputeType type, String root, String job, String name, String des) {
		if(root == null || root.length() < 1) {
			return null;
		}

		if((type.equals(ComputeType.FORECAST) && job == null)
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (job == null || job.isEmpty()))) {
			return null;
		}

		if(type.equals(ComputeType.DEPTH_AREA) && (name == null || name.isEmpty())
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (name == null || name.isEmpty()))) {
			return null;
		}

		if(des == null || des.length() < 1) {
			return null;
		}

		windowLock.lock();

		try {
			// Unlike the graph methods, this check runs before the analysis is resolved. An open
			// window is therefore refocused even if its analysis or element no longer resolves.
			if(focusExistingSeriesResult(type, root, job, name, des)) {
				return null;
			}

			ComputeBase analysis = null;
			ElementType elementType = ElementType.UNSPECIFIED;

			if(type.equals(ComputeType.RUN)) {
				analysis = getProject().getRunManager().getRun(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getFrequencyStore().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.TRIAL)) {
				analysis = getProject().getOptimizationManager().getTrial(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getPairedStore().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.FORECAST)) {
				analysis = getProject().getForecastManager().getForecast(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getJobStore().getElementType(root, job, des, false);
				}
			} else if(type.equals(ComputeType.DEPTH_AREA)) {
				analysis = getProject().getDepthAreaAnalysisManager().getAnalysis(root, false);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getGridStore().getElementType(root, name, des, false);
				}
			} else if(type.equals(ComputeType.FREQUENCY_ANALYSIS)) {
				analysis = getProject().getFrequencyAnalysisManager().getAnalysis(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getExportStore().getElementType(root, name, des, job, false);
				}
			}

			if(analysis == null || elementType.equals(ElementType.UNSPECIFIED)) {
				return null;
			}

			if(ProjectDataRegistry.getModel().getName() || (!isFrameVisible())) {
				ResultsFrame fp = null;

				if(elementType.equals(ElementType.SUBBASIN)) {
					fp = new TimeSeriesFrame5(analysis, job, name, des);
				} else if(elementType.equals(ElementType.REACH)) {
					fp = new ReachTimeSeriesFrame2(analysis, job, name, des);
				} else if(elementType.equals(ElementType.JUNCTION)) {
					fp = new JunctionTimeSeriesFrame(analysis, job, name, des);
				} else if(elementType.equals(ElementType.SOURCE)) {
					fp = new TimeSeriesFrame4(analysis, job, name, des);
				} else if(elementType.equals(ElementType.RESERVOIR)) {
					fp = new TimeSeriesFrame3(analysis, job, name, des);
				} else if(elementType.equals(ElementType.DIVERSION)) {
					fp = new TimeSeriesFrame2(analysis, job, name, des);
				} else if(elementType.equals(ElementType.SINK)) {
					fp = new TimeSeriesWindow(analysis, job, name, des);
				}

				if(fp == null) {
					return null;
				}

				fp.display();
				openWindows2.add(fp);
				WindowUtilities.toFront(fp);

				return fp;
			}

			JDesktopPane desktop = getDesktopPane();

			if(desktop == null) {
				return null;
			}

			TimeSeriesInternalFrame f2 = null;

			if(elementType.equals(ElementType.SUBBASIN)) {
				f2 = new TimeSeriesDialog3(analysis, job, name, des);
			} else if(elementType.equals(ElementType.REACH)) {
				f2 = new ReachTimeSeriesDialog(analysis, job, name, des);
			} else if(elementType.equals(ElementType.JUNCTION)) {
				f2 = new ReachTimeSeriesFrame(analysis, job, name, des);
			} else if(elementType.equals(ElementType.SOURCE)) {
				f2 = new TimeSeriesDialog2(analysis, job, name, des);
			} else if(elementType.equals(ElementType.RESERVOIR)) {
				f2 = new TimeSeriesFrameAlt(analysis, job, name, des);
			} else if(elementType.equals(ElementType.DIVERSION)) {
				f2 = new DivTimeSeriesDialog(analysis, job, name, des);
			} else if(elementType.equals(ElementType.SINK)) {
				f2 = new TimeSeriesDialog(analysis, job, name, des);
			}

			if(f2 == null) {
				return null;
			}

			desktop.add(f2);
			f2.display();

			openWindows2.add(f2);
			f2.toFront();

			return f2;
		} finally {
			windowLock.unlock();
		}
	}

	public void showDataTable(List<DataDisplayInfo> info) {
		if(info == null || info.size() < 1) {
			return;
		}

		windowLock.lock();

		try {
			if(ProjectDataRegistry.getModel().getName() || (!isFrameVisible())) {
				TimeSeriesTableDialog f2 = new TimeSeriesTableDialog();

				f2.initialize();
				f2.setDataInfo(info);
				f2.display();

				openWindows2.add(f2);
				WindowUtilities.toFront(f2);
				return;
			}

			JDesktopPane desktop = getDesktopPane();

			if(desktop != null) {
				TimeSeriesTableFrame f2 = new TimeSeriesTableFrame();
				desktop.add(f2);
				f2.initialize();

				f2.setDataInfo(info);
				f2.display();

				openWindows2.add(f2);
				f2.toFront();

				return;
			}
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * Brings forward the first tracked run summary window whose analysis name matches title.
	 * Returns false for a null or empty title or when no windows are tracked.
	 */
	public boolean focusRunWindow(String title) {
		windowLock.lock();

		try {
			if(title == null || title.length() < 1) {
				return false;
			}

			if(openWindows2.size() < 1) {
				return false;
			}

			for(DialogClient fr : this.openWindows2) {
				try {
					// The cast works as a type test: a window of another class throws
					// ClassCastException and is skipped. Each window is tried against both summary
					// classes.
					SummaryTableFrame3 sr = (SummaryTableFrame3)fr;

					// Names are matched with the shared collator, so equality follows its rules
					// rather than String.equals.
					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						WindowUtilities.toFront(sr);
						return true;
					}
				} catch (ClassCastException e) {
					// ignore
				}

				try {
					SummaryTableInternalFrame sr = (SummaryTableInternalFrame)fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						sr.toFront();
						return true;
					}
				} catch (ClassCastException e) {
					// ignore
				}
			}

			return false;
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * Same lookup as focusRunWindow, but over frequency result windows and frequency curve frames.
	 */
	public boolean focusTrialWindow(String title) {
		windowLock.lock();

		try {
			if (title == null || title.isEmpty()) {
				return false;
			}

			if(openWindows2.isEmpty()) {
				return false;
			}

			for(DialogClient fr : this.openWindows2) {
				try {
					FrequencyResultWindow sr = (FrequencyResultWindow)fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						WindowUtilities.toFront(sr);
						return true;
					}
				} catch (ClassCastException e) {
					// ignore
				}

				try {
					FrequencyCurveFrame sr = (FrequencyCurveFrame)fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						sr.toFront();
						return true;
					}
				} catch (ClassCastException e) {
					// ignore
				}
			}

			return false;
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * Same lookup as focusRunWindow, but over forecast summary tables and forecast result panels.
	 */
	public boolean focusForecastWindow(String title) {
		windowLock.lock();

		try {
			if(title == null || title.length() < 1) {
				return false;
			}

			if(openWindows2.size() < 1) {
				return false;
			}

			for (DialogClient fr : this.openWindows2) {
				try {
					SummaryTableFrame4 sr = (SummaryTableFrame4)fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						WindowUtilities.toFront(sr);
						return true;
					}
				} catch (ClassCastException ex) {
					// ignore
				}

				try {
					ForecastResultPanel sr = (ForecastResultPanel) fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						sr.toFront();
						return true;
					}
				} catch (ClassCastException ex) {
					// ignore
				}
			}

			return false;
		} finally {
			windowLock.unlock();
		}
	}
}

package hms.gui;

import hms.Hms;
import hms.gui.datasource.DataSourceDialog;
import hms.gui.forecast.ZoneConfigDialog;
import hms.gui.forecast.ZoneConfigPanel;
import hms.gui.base.BasinManagerDialog;
import hms.gui.results.FrequencyCurveFrame;
import hms.gui.results.FrequencyResultWindow;
import hms.gui.results.GraphInternalFrame;
import hms.gui.results.GraphResultsDialog;
import hms.gui.results.IndexedResultsGraph;
import hms.gui.results.ObjectiveFunctionFrame;
import hms.gui.results.ObjectiveFunctionPanel;
import hms.gui.results.OptParamSummaryFrame;
import hms.gui.results.OptParamSummaryFrameInternal;
import hms.gui.results.OptResultGraphFrame;
import hms.gui.results.OptimizationResultFrame;
import hms.gui.results.ResultsFrame2;
import hms.gui.results.SummaryTableFrame;
import hms.gui.results.SummaryTableFrame2;
import hms.gui.results.SummaryTableFrame5;
import hms.gui.results.UncertStatSampleFrame;
import hms.gui.results.UncertaintyGraphFrame;
import hms.gui.results.UncertaintyGraphInternalFrame;
import hms.gui.results.UncertaintyGraphInternalFrame2;
import hms.gui.results.UncertaintyGraphWindow;
import hms.map.BasinDataPanel;
import hms.model.data.DataUtil;
import hms.model.data.SeriesType;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.TrialProject;
import java.awt.Point;
import java.text.Collator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

import rma.swing.WindowUtilities;

/**
 * Tracks the result windows and element editors that are open, so a request for a result already
 * on screen raises the existing window instead of opening a second one. Each tracked collection or
 * window reference has its own ReentrantLock.
 */
public class ResultWindowManager
{

    private static final Logger logger = Logger.getLogger(ResultWindowManager.class.getName());

    private final ReentrantLock basinLock = new ReentrantLock();
    private BasinDataPanel map = null;
    ZoneConfigDialog mainPanel = null;
    private final ReentrantLock zoneConfigDialogLock = new ReentrantLock();
    private ZoneConfigPanel zoneConfigPanel = null;
    private final ReentrantLock zoneConfigPanelLock = new ReentrantLock();
    BasinManagerDialog analysisSource;
    private final ReentrantLock frameLock;
    private GisFeatureWizard chartWindow;
    /**
     * 2D Mesh Wizard
     */
    private CreateTwoDMeshWizard basinDetailWindow;
    private final ReentrantLock basinDetailWindowLock;
    private final ReentrantLock dataLock2 = new ReentrantLock();
    private final List<DataSourceDialog> chartList;
    /*
     * Open element editor windows
     */
    private final Vector<ElementEditor> basinViews;
    private final ReentrantLock basinViewsLock;
    /*
     * Open result windows
     */
    private final Vector<DialogClient> openWindows2;
    /**
     * Guards openWindows2. The open methods hold it while calling the focus methods, which lock it
     * again, so this lock must stay reentrant.
     */
    private final ReentrantLock windowLock;

    /**
     * Raises the summary table for the named optimization trial if one is open. Returns false for
     * a null or empty name, an empty window list, or no match. Only the first matching window is
     * raised.
     */
    public boolean focusSummaryTable(String modelName)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (openWindows2.size() < 1)
            {
                return false;
            }
            // The list holds many window types. Each entry is tried against both summary table
            // classes, and a failed cast just moves on to the next type or entry.
            for (DialogClient client : openWindows2)
            {
                try
                {
                    SummaryTableFrame2 table = (SummaryTableFrame2) client;
                    // Names match under the shared collator's rules rather than String.equals, so
                    // any two names the collator treats as equal find the same window.
                    if (DataUtil.getCollator().equals(modelName, table.getModelName()))
                    {
                        // The standalone window is raised through WindowUtilities, while the
                        // internal frame below uses its own toFront.
                        WindowUtilities.toFront(table);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    SummaryTableFrame table = (SummaryTableFrame) client;
                    if (DataUtil.getCollator().equals(modelName, table.getModelName()))
                    {
                        table.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }

            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Same lookup as focusSummaryTable for the objective function views: ObjectiveFunctionPanel
     * standalone, ObjectiveFunctionFrame internal.
     */
    public boolean focusObjectiveFunction(String modelName)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (openWindows2.size() < 1)
            {
                return false;
            }
            for (DialogClient client : openWindows2)
            {
                try
                {
                    ObjectiveFunctionPanel panel = (ObjectiveFunctionPanel) client;
                    if (DataUtil.getCollator().equals(modelName, panel.getModelName()))
                    {
                        WindowUtilities.toFront(panel);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }

                try
                {
                    ObjectiveFunctionFrame frame = (ObjectiveFunctionFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName()))
                    {
                        frame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Same lookup for optimization results: OptimizationResultFrame standalone, GraphInternalFrame
     * internal.
     */
    public boolean focusOptimizationResult(String modelName)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (openWindows2.size() < 1)
            {
                return false;
            }
            for (DialogClient client : openWindows2)
            {
                try
                {
                    OptimizationResultFrame frame = (OptimizationResultFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName()))
                    {
                        WindowUtilities.toFront(frame);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    GraphInternalFrame frame = (GraphInternalFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName()))
                    {
                        frame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * A window matches only when both the trial name and the index match. A negative index returns
     * false without searching.
     */
    public boolean focusIndexedResult(String modelName, int index)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (index < 0)
            {
                return false;
            }
            if (openWindows2.size() < 1)
            {
                return false;
            }
            for (DialogClient client : openWindows2)
            {
                try
                {
                    IndexedResultsGraph graph = (IndexedResultsGraph) client;
                    if (DataUtil.getCollator().equals(modelName, graph.getModelName())
                            && index == graph.getIndex())
                    {
                        WindowUtilities.toFront(graph);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    ResultsFrame2 graph = (ResultsFrame2) client;
                    if (DataUtil.getCollator().equals(modelName, graph.getModelName())
                            && index == graph.getIndex())
                    {
                        graph.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Same lookup for parameter summaries: OptParamSummaryFrame standalone,
     * OptParamSummaryFrameInternal internal.
     */
    public boolean focusParamSummary(String modelName)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (openWindows2.size() < 1)
            {
                return false;
            }
            for (DialogClient client : openWindows2)
            {
                try
                {
                    OptParamSummaryFrame frame = (OptParamSummaryFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName()))
                    {
                        WindowUtilities.toFront(frame);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    OptParamSummaryFrameInternal frame = (OptParamSummaryFrameInternal) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName()))
                    {
                        frame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Same lookup for result graphs: GraphResultsDialog standalone, OptResultGraphFrame internal.
     */
    public boolean focusResultGraph(String modelName)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (openWindows2.size() < 1)
            {
                return false;
            }
            for (DialogClient client : openWindows2)
            {
                try
                {
                    GraphResultsDialog dialog = (GraphResultsDialog) client;
                    if (DataUtil.getCollator().equals(modelName, dialog.getModelName()))
                    {
                        WindowUtilities.toFront(dialog);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    OptResultGraphFrame graphFrame = (OptResultGraphFrame) client;
                    if (DataUtil.getCollator().equals(modelName, graphFrame.getModelName()))
                    {
                        graphFrame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Here the index must be at least 1, so 0 returns false, unlike focusIndexedResult, which
     * accepts 0.
     */
    public boolean focusLinkedResult(String modelName, int index)
    {
        windowLock.lock();
        try
        {
            if (openWindows2.size() < 1)
            {
                return false;
            }
            // A null modelName throws on length() and is caught below, so null and empty names
            // both return false.
            try
            {
                if (modelName.length() < 1)
                {
                    return false;
                }
                if (index < 1)
                {
                    return false;
                }
            } catch (NullPointerException npe)
            {
                return false;
            }
            for (DialogClient client : openWindows2)
            {
                try
                {
                    UncertaintyGraphFrame frame = (UncertaintyGraphFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName())
                            && index == frame.getIndex())
                    {
                        WindowUtilities.toFront(frame);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    UncertaintyGraphInternalFrame frame = (UncertaintyGraphInternalFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName())
                            && index == frame.getIndex())
                    {
                        frame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Matches three keys: cardName against the model name, date against the window title, and para
     * against the text of the table data (or of the element name for UncertStatSampleFrame). Any
     * null or empty key returns false.
     */
    public boolean focusKeyedResult(String cardName, String date, String para)
    {
        windowLock.lock();
        try
        {
            if (openWindows2.size() < 1)
            {
                return false;
            }
            try
            {
                if (cardName.length() < 1)
                {
                    return false;
                }
                if (date.length() < 1)
                {
                    return false;
                }
                if (para.length() < 1)
                {
                    return false;
                }
            } catch (NullPointerException npe)
            {
                return false;
            }

            for (DialogClient client : openWindows2)
            {
                try
                {
                    SummaryTableFrame5 frame = (SummaryTableFrame5) client;
                    Collator c = DataUtil.getCollator();
                    if (c.equals(cardName, frame.getModelName())
                            && c.equals(date, frame.getTitle())
                            && c.equals(para, frame.getTableData().getText()))
                    {
                        WindowUtilities.toFront(frame);
                        return true;
                    }
                } catch (ClassCastException cce)
                {

                }
                try
                {
                    UncertStatSampleFrame frame = (UncertStatSampleFrame) client;
                    Collator c = DataUtil.getCollator();
                    if (c.equals(cardName, frame.getModelName())
                            && c.equals(date, frame.getTitle())
                            && c.equals(para, frame.getElementName().getText()))
                    {
                        frame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {

                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Unlike the earlier focus methods, this one does not stop at the first match. Every window
     * matching all three keys is raised, and true is returned if at least one was.
     */
    public boolean focusTripleKeyResult(String modelName, String testNumber,
            SeriesType seriesType)
    {
        windowLock.lock();
        try
        {
            if (openWindows2.size() < 1)
            {
                return false;
            }
            try
            {
                if (modelName.length() < 1)
                {
                    return false;
                }
                if (testNumber.length() < 1)
                {
                    return false;
                }
                if (seriesType == null)
                {
                    return false;
                }
            } catch (NullPointerException ex)
            {
                return false;
            }
            boolean result = false;
            for (DialogClient client : openWindows2)
            {
                try
                {
                    UncertaintyGraphWindow frame = (UncertaintyGraphWindow) client;
                    Collator c = DataUtil.getCollator();
                    // The series type is compared with equals, while the two strings go through
                    // the collator.
                    if (c.equals(modelName, frame.getModelName())
                            && c.equals(testNumber, frame.getSubtitle())
                            && seriesType.equals(frame.getSeriesType()))
                    {
                        WindowUtilities.toFront(frame);
                        result = true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    UncertaintyGraphInternalFrame2 frame = (UncertaintyGraphInternalFrame2) client;
                    Collator c = DataUtil.getCollator();
                    if (c.equals(modelName, frame.getModelName())
                            && c.equals(testNumber, frame.getSubtitle())
                            && seriesType.equals(frame.getSeriesType()))
                    {
                        frame.toFront();
                        result = true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return result;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Works on the DialogClient accessors directly, with no casts, and compares with
     * Objects.equals, so names must match exactly rather than under the collator. isBlank also
     * rejects names made only of whitespace, which the length checks elsewhere let through. Every
     * matching window is raised.
     */
    public boolean focusResultBySeriesType(String cardName, String testNumber, SeriesType seriesType)
    {
        windowLock.lock();
        try
        {
            if (openWindows2.isEmpty())
            {
                return false;
            }
            if (cardName == null || cardName.isBlank())
            {
                return false;
            }
            if (testNumber == null || testNumber.isBlank())
            {
                return false;
            }
            if (seriesType == null)
            {
                return false;
            }

            boolean result = false;
            for (DialogClient client : openWindows2)
            {
                if (Objects.equals(cardName, client.getModelName())
                        && Objects.equals(testNumber, client.getSubtitle())
                        && Objects.equals(seriesType, client.getSeriesType()))
                {
                    client.toFront();
                    result = true;
                }
            }
            return result;
        } finally
        {

            windowLock.unlock();
        }
    }

    /**
     * Stops at the first window matching all three keys. The title is compared with
     * hydrographNumber and the series spec text with timeSeriesId, exactly. result is never set,
     * so the method returns false whenever nothing matched.
     */
    public boolean focusResultByThreeKeys(String cardName, String hydrographNumber, String timeSeriesId)
    {
        windowLock.lock();
        try
        {
            if (openWindows2.isEmpty())
            {
                return false;
            }
            if (cardName == null || cardName.isBlank())
            {
                return false;
            }
            if (hydrographNumber == null || hydrographNumber.isBlank())
            {
                return false;
            }
            if (timeSeriesId == null || timeSeriesId.isBlank())
            {
                return false;
            }
            boolean result = false;
            for (DialogClient client : openWindows2)
            {
                if (Objects.equals(client.getModelName(), cardName)
                        && Objects.equals(client.getTitle(), hydrographNumber)
                        && Objects.equals(client.getSeriesSpec().getText(), timeSeriesId))
                {
                    client.toFront();
                    return true;
                }
            }
            return result;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Raises every open element editor that is a JFrame. Other editor types are skipped by the
     * caught cast.
     */
    public void bringFramesToFront()
    {
        basinViewsLock.lock();
        try
        {
            if (basinViews.size() > 0)
            {
                // Holding basinViewsLock keeps code that takes the same lock from changing the
                // vector between the size check and each get.
                for (int i = 0; i < basinViews.size(); i++)
                {
                    try
                    {
                        WindowUtilities.toFront((JFrame) basinViews.get(i));
                    } catch (ClassCastException cce)
                    {
                    }
                }
            }
        } finally
        {
            basinViewsLock.unlock();
        }
    }

    /**
     * Raises every tracked result window that is a JFrame. Entries of other types are skipped.
     */
    public void bringWindowsToFront()
    {
        windowLock.lock();
        try
        {
            if (openWindows2.size() > 0)
            {
                for (int i = 0; i < openWindows2.size(); i++)
                {
                    try
                    {
                        WindowUtilities.toFront((JFrame) openWindows2.get(i));
                    } catch (ClassCastException cce)
                    {
                    }
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Shows the summary table for the named trial, reusing an open one when focusSummaryTable
     * finds it. Null or empty names return before the lock is taken.
     */
    public void openSummaryTable(String modelName)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        // The lookup and the creation run under one hold of windowLock. As long as every addition
        // to openWindows2 is made under this lock, as here, two calls for the same trial cannot
        // both miss the lookup and open two windows.
        windowLock.lock();
        try
        {
            if (focusSummaryTable(modelName))
            {
                return;
            }
            Object client = null;
            TrialProject trial = getProject().getOptimizationManager().getOptimizationTrial(modelName);
            // An unknown trial name opens nothing and returns without notice.
            if (trial == null)
            {
                return;
            }
            // A read-only model or a hidden main frame gets a standalone window. Otherwise the
            // result opens as an internal frame on the desktop pane.
            if (ProjectDataRegistry.getModel().isReadOnly() || !isFrameVisible())
            {
                SummaryTableFrame2 table = new SummaryTableFrame2(trial);
                table.buildContent();
                // The table is registered only after buildContent returns, so if building throws,
                // the focus methods never see a half-built entry.
                openWindows2.add(table);
                int x;
                int y;
                // Places the window at the main frame's top-left corner, or at 250,250 when there
                // is no main frame.
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                table.setLocation(x, y);
                WindowUtilities.toFront(table);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                // With no desktop pane, nothing is opened and the call returns quietly.
                if (pane != null)
                {
                    SummaryTableFrame table = new SummaryTableFrame(trial);
                    pane.add(table);
                    table.reloadContent();
                    // Registering comes after the content is loaded, so only loaded frames can be
                    // found by the focus methods. Keep this step last.
                    openWindows2.add(table);
                    // Internal frames always open at 5,5 inside the desktop pane, whatever the
                    // main frame's position.
                    table.setLocation(5, 5);
                    table.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Same flow as openSummaryTable, with ObjectiveFunctionPanel as the standalone window and
     * ObjectiveFunctionFrame on the desktop pane.
     */
    public void openObjectiveFunction(String modelName)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusObjectiveFunction(modelName))
            {
                return;
            }

            Object client = null;
            TrialProject trial = getProject().getOptimizationManager().getOptimizationTrial(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getModel().isReadOnly() || !isFrameVisible())
            {
                ObjectiveFunctionPanel panel = new ObjectiveFunctionPanel(trial);
                panel.buildContent();
                openWindows2.add(panel);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                panel.setLocation(x, y);
                WindowUtilities.toFront(panel);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    ObjectiveFunctionFrame frame = new ObjectiveFunctionFrame(trial);
                    pane.add(frame);
                    frame.buildContent();
                    openWindows2.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Same flow as openSummaryTable, with OptimizationResultFrame standalone and
     * GraphInternalFrame on the desktop pane.
     */
    public void openOptimizationResult(String modelName)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusOptimizationResult(modelName))
            {
                return;
            }
            Object client = null;
            TrialProject trial = getProject().getOptimizationManager().getOptimizationTrial(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getModel().isReadOnly() || !isFrameVisible())
            {
                OptimizationResultFrame frame = new OptimizationResultFrame(trial);
                frame.buildUi();
                openWindows2.add(frame);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                frame.setLocation(x, y);
                WindowUtilities.toFront(frame);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    GraphInternalFrame frame = new GraphInternalFrame(trial);
                    pane.add(frame);
                    frame.refreshGraph();
                    openWindows2.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Same flow as openSummaryTable, keyed by name and index. The index itself is not checked
     * here; a negative index makes focusIndexedResult return false, so a new window is always
     * built for it.
     */
    public void openIndexedResult(String modelName, int index)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusIndexedResult(modelName, index))
            {
                return;
            }
            Object client = null;
            TrialProject trial = getProject().getOptimizationManager().getOptimizationTrial(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getModel().isReadOnly() || !isFrameVisible())
            {
                IndexedResultsGraph graph = new IndexedResultsGraph(trial, index);
                graph.buildContent();
                openWindows2.add(graph);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                graph.setLocation(x, y);
                WindowUtilities.toFront(graph);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    ResultsFrame2 frame = new ResultsFrame2(trial, index);
                    pane.add(frame);
                    frame.rebuild();
                    openWindows2.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Same flow as openSummaryTable, with OptParamSummaryFrame standalone and
     * OptParamSummaryFrameInternal on the desktop pane. Both show their content through
     * showSummary.
     */
    public void openParamSummary(String modelName)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusParamSummary(modelName))
            {
                return;
            }
            Object client = null;
            TrialProject trial = getProject().getOptimizationManager().getOptimizationTrial(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getModel().isReadOnly() || !isFrameVisible())
            {
                OptParamSummaryFrame frame = new OptParamSummaryFrame(trial);
                frame.showSummary();
                openWindows2.add(frame);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                frame.setLocation(x, y);
                WindowUtilities.toFront(frame);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    OptParamSummaryFrameInternal frame = new OptParamSummaryFrameInternal(trial);
                    pane.add(frame);
                    frame.showSummary();
                    openWindows2.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Same flow as openSummaryTable, with GraphResultsDialog standalone and OptResultGraphFrame on
     * the desktop pane.
     */
    public void openResultGraph(String modelName)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusResultGraph(modelName))
            {
                return;
            }
            Object client = null;
            TrialProject trial = getProject().getOptimizationManager().getOptimizationTrial(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getModel().isReadOnly() || !isFrameVisible())
            {
                GraphResultsDialog dialog = new GraphResultsDialog(trial);
                dialog.buildContent();
                openWindows2.add(dialog);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                dialog.setLocation(x, y);
                WindowUtilities.toFront(dialog);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    OptResultGraphFrame frame = new OptResultGraphFrame(trial);
                    pane.add(frame);
                    frame.buildContent();
                    openWindows2.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Same flow as openSummaryTable, but the name is looked up among frequency analyses rather
     * than optimization trials, and the existing window is searched with focusTrialWindow. The
     * null and empty checks have the same effect as the caught exception in the other open
     * methods.
     */
    public void openFrequencyResult(String modelName)
    {
        if (modelName == null || modelName.isEmpty())
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusTrialWindow(modelName))
            {
                return;
            }
            // An unknown analysis name opens nothing and returns without notice.
            FrequencyAnalysis trial = getProject().getFrequencyAnalysisManager().getFrequencyAnalysis(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getModel().isReadOnly() || !isFrameVisible())
            {
                FrequencyResultWindow dialog = new FrequencyResultWindow(trial);
                dialog.buildUi();
                openWindows2.add(dialog);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                dialog.setLocation(x, y);
                WindowUtilities.toFront(dialog);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    FrequencyCurveFrame frame = new FrequencyCurveFrame(trial);
                    pane.add(frame);
                    frame.buildContents();
                    openWindows2.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }
}

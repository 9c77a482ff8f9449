/*
 * Builds plot defaults from one resource file per gfx2d property class, found under /gfx2dDefaults
 * on the class path, and passes each stream to the inherited loadDefaults. The constructor loads
 * all eight listed classes in turn. openDefaultsStream maps a class to its resource name and
 * throws IllegalArgumentException when the class is unmatched or its resource is absent. Writers
 * from getBufferedWriter write only into memory.
 */
package hms.gui.plot;

import hec.gfx2d.AxisLabelDrawProp;
import hec.gfx2d.AxisTicsDrawProp;
import hec.gfx2d.DefaultPlotDefaults;
import hec.gfx2d.G2dLabelDrawProp;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerPointProperties;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.LegendPanelProp;
import hec.gfx2d.TitleDrawProp;
import hec.gfx2d.ViewportDrawProp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

/** Implementation of PlotDefaults that reads the defaults of each plot
    component from the gfx2dDefaults resources on the class path.
**/
public class GfxPlotDefaults extends DefaultPlotDefaults {
    public GfxPlotDefaults()
    {
	super();
	initDefaults();
    }
    /** Loads the defaults of all supported plot components **/
    private void initDefaults()
    {
	// A missing resource aborts construction with the exception from openDefaultsStream, so
	// classes later in this list are never loaded.
	loadPlotComponentDefaults(G2dLabelDrawProp.class);
	loadPlotComponentDefaults(AxisLabelDrawProp.class);
	loadPlotComponentDefaults(AxisTicsDrawProp.class);
	loadPlotComponentDefaults(LegendPanelProp.class);
	loadPlotComponentDefaults(G2dPanelProp.class);
	loadPlotComponentDefaults(TitleDrawProp.class);
	loadPlotComponentDefaults(ViewportDrawProp.class);
	loadPlotComponentDefaults(G2dLineProperties.class);
    }

    /** returns a buffered writer that is not attached to any storage.
	@param c plot component class
	@return a writer backed by an in-memory string
    **/
    public BufferedWriter getBufferedWriter(Class c)
    {
	return new BufferedWriter(new StringWriter());
    }
    public boolean loadPlotComponentDefaults(Class c)
    {
	// Null gives false. Any other class either loads and returns true or throws, so false only
	// ever means null input.
	if(c == null)
	    return false;
	else{
	    loadDefaults(openDefaultsStream(c), c);
	    return true;
	}

    }

    private BufferedReader openDefaultsStream(Class c)
    {
	InputStream temp = null;

	// Classes are matched by exact equality, so a subclass of a listed class finds no resource.
	// G2dMarkerPointProperties shares the MarkerDefault file with G2dLineProperties, but
	// initDefaults does not load it.
	if(G2dLabelDrawProp.class.equals(c))
	    temp = GfxPlotDefaults.class.getResourceAsStream("/gfx2dDefaults/labelDefaults");
	else if(AxisLabelDrawProp.class.equals(c))
	    temp = GfxPlotDefaults.class.getResourceAsStream("/gfx2dDefaults/axisLabelDefaults");
	else if(AxisTicsDrawProp.class.equals(c))
	    temp = GfxPlotDefaults.class.getResourceAsStream("/gfx2dDefaults/axisTicsDefaults");
	else if(LegendPanelProp.class.equals(c))
	    temp = GfxPlotDefaults.class.getResourceAsStream("/gfx2dDefaults/legendDefaults");
	else if(G2dPanelProp.class.equals(c))
	    temp = GfxPlotDefaults.class.getResourceAsStream("/gfx2dDefaults/panelDefaults");
	else if(TitleDrawProp.class.equals(c))
	    temp = GfxPlotDefaults.class.getResourceAsStream("/gfx2dDefaults/titleDefaults");
	else if(ViewportDrawProp.class.equals(c))
	    temp = GfxPlotDefaults.class.getResourceAsStream("/gfx2dDefaults/viewportDefaults");
	else if(G2dLineProperties.class.equals(c) || G2dMarkerPointProperties.class.equals(c))
	    temp = GfxPlotDefaults.class.getResourceAsStream("/gfx2dDefaults/MarkerDefault");


	if(temp == null)
	    throw new IllegalArgumentException("Unable to load defaults for class " + c.getName());

	// No charset is given, so the reader decodes with the platform default charset.
	return new BufferedReader(new InputStreamReader(temp));
    }
}

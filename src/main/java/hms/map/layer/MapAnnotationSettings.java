/*
 * Keeps the map's annotation settings, namely visibility flags plus draw properties for the scale
 * bar, legend and north arrow, and persists them as XML through JAXB in a fixed file under the
 * application data directory. loadValues reads that file into a temporary instance and copies its
 * values into this one; saveValues writes this instance back out. All three annotations start
 * hidden until loaded or set.
 */
package hms.map.layer;

import hms.util.FileUtil;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.helpers.DefaultValidationEventHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MapAnnotationSettings
{
    private static final Logger LOGGER = Logger.getLogger(MapAnnotationSettings.class.getName());
    private static final String SETTINGS_FILE = "MapAnnotationSettings.xml";

    /**
     * The XML element names differ from the field names, so saved files use scale, legend and
     * northArrow.
     */
    @XmlElement(name = "scale")
    private LegendDrawProperties scaleBarProperties = new LegendDrawProperties();
    @XmlElement(name = "legend")
    private LegendDrawProperties legendProperties = new LegendDrawProperties();
    @XmlElement(name = "northArrow")
    private NorthArrowProperties northArrowProperties = new NorthArrowProperties();
    @XmlElement(name = "legendVisible")
    private boolean legendVisible;
    @XmlElement(name = "scaleBarVisible")
    private boolean scaleBarVisible;
    @XmlElement(name = "northArrowVisible")
    private boolean northArrowVisible;

    public MapAnnotationSettings()
    {
        this.legendVisible = false;
        this.scaleBarVisible = false;
        this.northArrowVisible = false;
    }

    /**
     * Copies each property object through its copy constructor, so the new settings share no
     * property objects with the source.
     */
    public MapAnnotationSettings(MapAnnotationSettings other)
    {
        this.scaleBarVisible = other.displayScaleBar();
        this.northArrowVisible = other.displayNorthArrow();
        this.legendVisible = other.displayLegend();
        this.scaleBarProperties = new LegendDrawProperties(other.getScaleBarProperties());
        this.legendProperties = new LegendDrawProperties(other.getLegendProperties());
        this.northArrowProperties = new NorthArrowProperties(other.getNorthArrowProperties());
    }

    public LegendDrawProperties getScaleBarProperties()
    {
        return scaleBarProperties;
    }

    public LegendDrawProperties getLegendProperties()
    {
        return legendProperties;
    }

    public NorthArrowProperties getNorthArrowProperties()
    {
        return northArrowProperties;
    }

    public void setDisplayLegend(boolean vis)
    {
        this.legendVisible = vis;
    }

    public boolean displayLegend()
    {
        return this.legendVisible;
    }

    public boolean displayScaleBar()
    {
        return this.scaleBarVisible;
    }

    public void setDisplayScaleBar(boolean vis)
    {
        this.scaleBarVisible = vis;
    }

    public void setDisplayNorthArrow(boolean vis)
    {
        this.northArrowVisible = vis;
    }

    public boolean displayNorthArrow()
    {
        return this.northArrowVisible;
    }

    /**
     * Replaces the three property objects with fresh copies rather than updating them, so any
     * reference obtained earlier from a getter no longer reflects this instance after the call.
     */
    public void copyValues(MapAnnotationSettings other)
    {
        this.setDisplayLegend(other.displayLegend());
        this.setDisplayScaleBar(other.displayScaleBar());
        this.setDisplayNorthArrow(other.displayNorthArrow());
        this.scaleBarProperties = new LegendDrawProperties(other.getScaleBarProperties());
        this.legendProperties = new LegendDrawProperties(other.getLegendProperties());
        this.northArrowProperties = new NorthArrowProperties(other.getNorthArrowProperties());
    }

    public void loadValues()
    {
        try
        {
            String filePath = getFilename();

            // When the file is missing it is created empty and the current values are kept; it
            // stays empty until saveValues writes it.
            if (!Files.exists(Paths.get(filePath)))
            {
                Files.createFile(Paths.get(filePath));
            }
            else
            {
                JAXBContext mapAnnoSettingsContext = JAXBContext.newInstance(MapAnnotationSettings.class);
                Unmarshaller mapAnnoSettingsUnmarshaller = mapAnnoSettingsContext.createUnmarshaller();
                // The default handler stops unmarshalling on an error and lets warnings pass.
                mapAnnoSettingsUnmarshaller.setEventHandler(new DefaultValidationEventHandler());
                Object settingsObj = mapAnnoSettingsUnmarshaller.unmarshal(new File(filePath));

                // Values are copied in only when the root element maps to this class; otherwise
                // they stay as they were.
                if (settingsObj instanceof MapAnnotationSettings)
                {
                    this.copyValues((MapAnnotationSettings) settingsObj);
                }
            }
        }
        catch (JAXBException | IOException e)
        {
            // Any parse or file failure is logged and leaves the current values unchanged.
            LOGGER.log(Level.WARNING, "Unable to parse map annotation settings.", e);
        }
    }

    /**
     * Overwrites the settings file with indented XML of this instance; a failure is logged and
     * nothing is thrown to the caller.
     */
    public void saveValues()
    {
        try
        {
            File settingsFile = new File(getFilename());
            JAXBContext mapAnnoSettingsContext = JAXBContext.newInstance(MapAnnotationSettings.class);
            Marshaller marshaller = mapAnnoSettingsContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setEventHandler(new DefaultValidationEventHandler());
            marshaller.marshal(this, settingsFile);
        }
        catch (JAXBException e)
        {
            LOGGER.log(Level.WARNING, "Unable to save map annotation settings.", e);
        }
    }

    private String getFilename()
    {
        // Both loadValues and saveValues use this path, so they always read and write the same
        // file.
        return FileUtil.getAppDataDirectory() + File.separator + SETTINGS_FILE;
    }
}

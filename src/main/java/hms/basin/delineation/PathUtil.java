package hms.basin.delineation;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.project.ElementType;

import java.util.concurrent.locks.ReentrantLock;

import org.gdal.ogr.Feature;

public class PathUtil {

    static final String fileSeparator = System.getProperty("file.separator");

    static ReentrantLock lock = new ReentrantLock();

    /**
     * Factor converting the named area unit to square kilometers, or -1 if the unit is not recognized
     */
    static double areaUnitToSqKm(String unit) {
        double factor = -1;

        // 1 ft = 0.3048 m, so 1 sq ft = 0.09290304 sq m = 9.290304e-8 sq km.
        double factor_sqft = 9.290304E-08;
        double factor_sqm = 1.E-06;
        double factor_sqcm = 1.E-10;

        String lc = unit.toLowerCase();

        // "kilometer" and "centimeter" must be tested before "meter", because both contain
        // "meter".
        if ( lc.contains("kilometer")) {
            factor = 1.0;
        } else if (lc.contains("centimeter")) {
            factor = factor_sqcm;
        } else if (lc.contains("meter")) {
            factor = factor_sqm;
        } else if (lc.contains("metre")) {
            factor = factor_sqm;
        } else if (lc.contains("foot")) {
            factor = factor_sqft;
        }

        return factor;
    }

    /**
     * Static utility function for applying basin areas
     * @param element Basin element object
     * @param feat Feature
     * @param replace Replace non-missing values if <code>true</code>
     */
    public static void applyArea(BasinElement2 element, Feature feat, boolean replace) {
        double area = feat.GetFieldAsDouble("area_sqkm");// The area always in square kilometers

        // Areas below 1e-5 sq km get the missing marker, so they never overwrite or set an element
        // area.
        if ( area < 1.E-5){ // Treat tiny areas as missing
            area = -3.4028234663852886E38;
        }

        HecDouble val = new HecDouble();

        // The factor is squared because it converts a length unit and is applied to an area.
        double factor = Math.pow(HecDataConversion.conversionFactor(103, 203), 2);
        if ( area != -3.4028234663852886E38 &&
                ( replace || !element.getArea().hasValue()) ) {
            // In unit system 2 the value is stored as square kilometers, otherwise it is
            // multiplied by the squared factor.
            if ( element.getModel().getUnitSystem() == 2 ) {
                val.set(area);
            } else {
                val.set(area * factor);
            }

            // Ensure we provide some useful precision
            if (val.value() < 10) {
                val.setPrecision(4);
            } else if (val.value() < 100) {
                val.setPrecision(3);
            } else if ( val.value() < 1000) {
                val.setPrecision(2);
            } else {
                val.setPrecision(1);
            }

            element.setArea(val);
        }
    }

    /**
     * Static utility function for applying basin locations
     * @param element Basin element object
     * @param feat Feature
     */
    public static void applyLocation(BasinElement2 element, Feature feat) {
        Double latitude = feat.GetFieldAsDouble("latitude");
        // A coordinate of exactly 0.0 counts as missing. If either coordinate is missing, both are
        // cleared.
        if (latitude -  0.0 == 0.0) {
            latitude = -3.4028234663852886E38;
        }
        Double longitude = feat.GetFieldAsDouble("longitude");
        if (longitude - 0.0 == 0.0) {
            longitude = -3.4028234663852886E38;
        }
        if (longitude != -3.4028234663852886E38 && latitude != -3.4028234663852886E38) {
            element.getLongitude().setValue(longitude);
            element.getLatitude().setValue(latitude);
        } else {
            element.getLongitude().reset();
            element.getLatitude().reset();
        }
    }

    /**
     * Clear the bit that identifies the Z or M coordinate
     * @param wkbType flagged Well Known Binary type
     * @return Base type ID
     */
    static int clearSignBit(int wkbType) {
        // For example, 0x80000002 (a LineString with Z) becomes 2.
        return wkbType & ~0x80000000;
    }

    /**
     * Produce a new unique junction name based on the model namer
     * @return Element name based on basin model settings
     */
    public static String junctionName(BasinModel2 model) {
        // The static lock serializes name generation across threads, so concurrent callers do not
        // draw a name at the same time.
        lock.lock();
        try {
            String prefix = (String) model.getSpatialProperties().getProperty("junction_prefix");
            return model.generateElementName(ElementType.JUNCTION, prefix);
        } finally {
            lock.unlock();
        }
    }
}

// Stand-in for hec.map.aishape.AiShapeMap (outside library, not served): a shapefile layer; load() reads the .shp geometry and the .dbf attribute table (ESRI formats).
package hec.map.aishape;

import hec.appInterface.FileOpener;
import hec.map.MapIdentifier;
import hec.map.MapObject;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.WorldRegion;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AiShapeMap extends MapObject {
    private final List<AiShapeObject> shapes = new ArrayList<>();
    private final List<AiShapeFieldDescriptor> fieldDescriptors = new ArrayList<>();
    private final WorldRect extent = new WorldRect();
    private FileOpener fileOpener;

    public AiShapeMap(String path) {
        this(new MapIdentifier(path, null));
    }

    public AiShapeMap(MapIdentifier identifier) {
        super(identifier);
    }

    public void setFileOpener(FileOpener fileOpener) {
        this.fileOpener = fileOpener;
    }

    public List<AiShapeObject> getShapes() {
        return shapes;
    }

    public List<AiShapeFieldDescriptor> getFieldDescriptors() {
        return fieldDescriptors;
    }

    public WorldRect getExtent() {
        return extent;
    }

    /** Reads the shapes from path (.shp) and their attributes from the .dbf beside it, if any. */
    public void load() throws IOException {
        shapes.clear();
        fieldDescriptors.clear();
        String path = mapIdentifier.getPath();
        ByteBuffer shp = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));
        if (shp.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) {
            throw new IOException("Not a shapefile: " + path);
        }
        shp.order(ByteOrder.LITTLE_ENDIAN);
        extent.init(shp.getDouble(36), shp.getDouble(60), shp.getDouble(52), shp.getDouble(44));
        int pos = 100;
        while (pos + 8 <= shp.limit()) {
            int length = shp.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
            shp.order(ByteOrder.LITTLE_ENDIAN);
            AiShapeObject shape = readShape(shp, pos + 8);
            if (shape != null) {
                shapes.add(shape);
            }
            pos += 8 + length;
        }
        String base = path.replaceFirst("\\.[^.\\\\/]*$", "");
        File dbf = new File(base + ".dbf");
        if (dbf.exists()) {
            File cpg = new File(base + ".cpg");
            Charset cs = cpg.exists() && new String(Files.readAllBytes(cpg.toPath())).toUpperCase().contains("UTF")
                    ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
            readAttributes(ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN), cs);
        }
    }

    private static AiShapeObject readShape(ByteBuffer b, int p) {
        int type = b.getInt(p);
        switch (type % 10) {
            case 1:
                return new AiShapePoint(new WorldPt(b.getDouble(p + 4), b.getDouble(p + 12)));
            case 8: {
                int n = b.getInt(p + 36);
                List<WorldPt> pts = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    pts.add(new WorldPt(b.getDouble(p + 40 + 16 * i), b.getDouble(p + 48 + 16 * i)));
                }
                return new AiShapeMultiPoint(pts);
            }
            case 3:
            case 5: {
                int parts = b.getInt(p + 36);
                int n = b.getInt(p + 40);
                int ptStart = p + 44 + 4 * parts;
                AiShapeArc arc = new AiShapeArc();
                AiShapePolygon polygon = new AiShapePolygon();
                for (int k = 0; k < parts; k++) {
                    int from = b.getInt(p + 44 + 4 * k);
                    int to = k + 1 < parts ? b.getInt(p + 48 + 4 * k) : n;
                    List<WorldPt> pts = new ArrayList<>();
                    for (int i = from; i < to; i++) {
                        pts.add(new WorldPt(b.getDouble(ptStart + 16 * i), b.getDouble(ptStart + 8 + 16 * i)));
                    }
                    if (type % 10 == 3) {
                        WorldLine line = new WorldLine();
                        line.pts.addAll(pts);
                        arc.addLine(line);
                    } else {
                        WorldRegion region = new WorldRegion();
                        region.pts.addAll(pts);
                        polygon.addRegion(region);
                    }
                }
                return type % 10 == 3 ? arc : polygon;
            }
            default:
                return null;
        }
    }

    private void readAttributes(ByteBuffer b, Charset cs) {
        int records = b.getInt(4);
        int headerLength = b.getShort(8) & 0xFFFF;
        int recordLength = b.getShort(10) & 0xFFFF;
        byte[] bytes = b.array();
        for (int p = 32; p + 32 <= headerLength && bytes[p] != 0x0D; p += 32) {
            int end = 0;
            while (end < 11 && bytes[p + end] != 0) {
                end++;
            }
            fieldDescriptors.add(new AiShapeFieldDescriptor(new String(bytes, p, end, StandardCharsets.ISO_8859_1).trim(),
                    (char) bytes[p + 11], bytes[p + 16] & 0xFF, bytes[p + 17] & 0xFF));
        }
        for (int r = 0; r < records && r < shapes.size(); r++) {
            int p = headerLength + r * recordLength + 1;
            Object[] values = new Object[fieldDescriptors.size()];
            for (int f = 0; f < values.length; f++) {
                AiShapeFieldDescriptor fd = fieldDescriptors.get(f);
                if (p + fd.getLength() > bytes.length) {
                    break;
                }
                String s = new String(bytes, p, fd.getLength(), cs).trim();
                values[f] = value(fd, s);
                p += fd.getLength();
            }
            shapes.get(r).setAttribute(new Attribute(values));
        }
    }

    private static Object value(AiShapeFieldDescriptor fd, String s) {
        switch (Character.toUpperCase(fd.getType())) {
            case 'N':
            case 'F':
                if (s.isEmpty() || s.startsWith("*")) {
                    return null;
                }
                try {
                    return fd.getDecimals() == 0 ? (Object) Long.valueOf(s) : (Object) Double.valueOf(s);
                } catch (NumberFormatException e) {
                    return Double.valueOf(s);
                }
            case 'L':
                return s.isEmpty() || s.equals("?") ? null : "YyTt".indexOf(s.charAt(0)) >= 0;
            default:
                return s;
        }
    }
}

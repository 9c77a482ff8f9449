package hms.map.ogr;

/**
 * Buffers handed to the OGR calls that fill a caller's array: GetEnvelope (minX, maxX, minY, maxY)
 * and GetPoint (x, y, z). Each thread reuses its own arrays.
 */
final class GeometryBuffers {
    private static final ThreadLocal<double[]> ENVELOPE = ThreadLocal.withInitial(() -> new double[4]);
    private static final ThreadLocal<double[]> POINT = ThreadLocal.withInitial(() -> new double[3]);

    private GeometryBuffers() {
    }

    static double[] envelopeBuffer() {
        return ENVELOPE.get();
    }

    static double[] pointBuffer() {
        return POINT.get();
    }
}

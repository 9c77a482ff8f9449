package app.raster.io2;

public class ArrayPadder {

    /**
     * Add padding to the given byte array. i.e. the byte array is surrounded
     * by the required amount of rows/cols filled with zeros.
     *
     * @param array  the array to pad
     * @param width  the width of the array
     * @param height the height of the array
     * @param padding the amount of padding
     * @return the padded array
     */
    public static byte[] padByteArray(byte[] array, int width, int height, int padding) {
        // Example: width 3, height 2, padding 1 gives a 5 x 4 output with the source in rows 1-2,
        // columns 1-3.
        int newWidth = width + (2 * padding);
        int newHeight = height + (2 * padding);
        byte[] newArray = new byte[newWidth * newHeight];

        // Skip the top padding rows; end likewise stops before the bottom padding rows.
        int start = newWidth * padding;
        int end = newArray.length - (newWidth * padding);
        for (int i = start; i < end; i++) {
            // Copy once per output row, at its first index; the expression reduces to (row -
            // padding) * width, the matching source row start.
            if (i % newWidth == 0) {
                System.arraycopy(array, (((i / newWidth) - padding + 1) * width) - width,
                        newArray, i + padding, width);
            }
        }

        return newArray;
    }

    /**
     * Add padding to the given double array. i.e. the double array is surrounded
     * by the required amount of rows/cols filled with zeros.
     *
     * @param array  the array to pad
     * @param width  the width of the array
     * @param height the height of the array
     * @param padding the amount of padding
     * @return the padded array
     */
    public static double[] padDoubleArray(double[] array, int width, int height, int padding) {
        // Same layout as padByteArray: new cells default to 0.0, forming the border.
        int newWidth = width + (2 * padding);
        int newHeight = height + (2 * padding);
        double[] newArray = new double[newWidth * newHeight];

        int start = newWidth * padding;
        int end = newArray.length - (newWidth * padding);
        for (int i = start; i < end; i++) {
            // One arraycopy per interior row, placed after the left padding columns.
            if (i % newWidth == 0) {
                System.arraycopy(array, (((i / newWidth) - padding + 1) * width) - width,
                        newArray, i + padding, width);
            }
        }

        return newArray;
    }
}

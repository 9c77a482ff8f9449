package app.geometry.intersect;

/**
 * Each index is the slot in a Triangle's neighbors array and must equal the TrianglePoint index of
 * the side's first vertex. SIDE_UNDEFINED's -1 is not a valid slot.
 */
enum TriangleSide {

    /** Indicates the side wasn't found. This value is only selected when a side couldn't be found. */
    SIDE_UNDEFINED(-1),

    /** Indicates the side separates points A and B. Its neighboring triangle can be obtained from index zero of the neighbors array. */
    SIDE_AB(0),

    /** Indicates the side separates points B and C. Its neighboring triangle can be obtained from index one of the neighbors array. */
    SIDE_BC(1),

    /** Indicates the side separates points C and A. Its neighboring triangle can be obtained from index two of the neighbors array. */
    SIDE_CA(2);

    /**
     * <p>
     * Sets the side's index value for internal reference.
     * </p>
     *
     * @param value
     *      <p>
     *      Triangle side's index.
     *      </p>
     */
    private TriangleSide(int value) {
        this.sideIndex = value;
    }

    /**
     * <p>
     * Returns integer index value for the side. The indices correspond exactly to the
     * same index and reference side {@code 'AB'} for side zero, {@code 'BC'} for side one,
     * and {@code 'CA'} for side two.
     * </p>
     *
     * @return
     *      <p>
     *      Integer index value of the enum code.
     *      </p>
     */
    final int getIndex() {
        return sideIndex;
    }

    /** Integer index value for the code. */
    private final int sideIndex;
}

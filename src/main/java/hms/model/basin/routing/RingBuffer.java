package hms.model.basin.routing;

/**
 * Fixed-length ring buffer of doubles. New items are added at the "head" of the buffer,
 * overwriting the oldest item. The buffer may be filled after it is constructed.
 *
 */
class RingBuffer {

    private double[] values;
    private int head;

    RingBuffer(int length) {
        this.values = new double[length];
        this.head = 0;
    }

    /**
     * A null value array counts as zero capacity.
     */
    final int getCapacity() {
        if (this.values == null) {
            return 0;
        }

        return this.values.length;
    }

    final int getHead() {
        return this.head;
    }

    final double[] getValues() {
        return this.values;
    }

    /**
     * The value: current head - bkwd, going around the buffer as necessary.
     */
    private double valueAt(int bkwd) {
        // One full wrap is added at a time, so any bkwd of zero or more ends up in range.
        int j = this.head - bkwd;
        while (j < 0) {
            j += this.values.length;
        }
        return this.values[j];
    }

    /**
     * The value fwd places past the head of the buffer, going around the buffer as necessary.
     */
    private double valueAhead(int fwd) {
        // The slot after the head holds the oldest value; fwd must be below the length or the
        // index goes past the end.
        int j = this.head + 1;

        if (j >= this.values.length) {
            j = 0;
        }
        j += fwd;
        if (j >= this.values.length) {
            j -= this.values.length;
        }

        return this.values[j];
    }

    /**
     * Add value to head of buffer, removing oldest item.
     */
    private void push(double value) {
        // The head moves forward, wrapping from the last slot to 0, and the value goes into the
        // new head slot.
        this.head++;
        if (this.head >= this.values.length) {
            this.head = 0;
        }

        this.values[this.head] = value;
    }

    /**
     * Add provided value repeatedly to fill the buffer.
     */
    private void fill(double value) {
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = value;
        }
    }

    /**
     * saved must hold at least as many values as the capacity; oldHead is not checked.
     */
    final void restore(double[] saved, int oldHead) {
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = saved[i];
        }
        this.head = oldHead;
    }

}

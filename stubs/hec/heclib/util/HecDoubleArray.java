// Stand-in for hec.heclib.util.HecDoubleArray (outside library, not served): a growable array of HecDouble elements (live, so element(i).set(x) changes the array) with a shared precision and statistics over the defined values.
package hec.heclib.util;

import java.util.Arrays;

public class HecDoubleArray {

    private HecDouble[] elements = new HecDouble[0];
    private int precision = -1;

    public HecDoubleArray() {
    }

    public HecDoubleArray(int size) {
        setSize(size);
    }

    public HecDoubleArray(double[] values) {
        set(values);
    }

    public HecDoubleArray(HecDoubleArray other) {
        set(other);
    }

    private static HecDouble[] fresh(int n) {
        HecDouble[] a = new HecDouble[Math.max(n, 0)];
        for (int i = 0; i < a.length; i++) {
            a[i] = new HecDouble();
        }
        return a;
    }

    public int numberElements() {
        return elements.length;
    }

    /** Changes the length to n, keeping the values that fit and leaving new ones undefined. */
    public void setSize(int n) {
        resize(n);
    }

    /** Changes the length to n, keeping the values that fit and leaving new ones undefined. */
    public void resize(int n) {
        resize(n, 0, 0);
    }

    /** Changes the length to n, copying the old elements from index from onward to index to onward. */
    public void resize(int n, int from, int to) {
        HecDouble[] a = fresh(n);
        for (int i = from, j = to; i < elements.length && j < a.length; i++, j++) {
            if (j >= 0) {
                a[j].set(elements[i]);
            }
        }
        elements = a;
    }

    private void ensure(int i) {
        if (i >= elements.length) {
            resize(i + 1);
        }
    }

    public HecDouble element(int i) {
        ensure(i);
        return elements[i];
    }

    public HecDouble value(int i) {
        return element(i);
    }

    public void set(int i, double v) {
        ensure(i);
        elements[i].set(v);
        if (precision >= 0) {
            elements[i].setPrecision(precision);
        }
    }

    public void set(int i, HecDouble v) {
        ensure(i);
        elements[i].set(v);
    }

    public void set(double[] values) {
        elements = fresh(values == null ? 0 : values.length);
        for (int i = 0; i < elements.length; i++) {
            elements[i].set(values[i]);
            elements[i].setPrecision(precision);
        }
    }

    public void set(HecDoubleArray other) {
        if (other == null) {
            elements = fresh(0);
            return;
        }
        elements = fresh(other.elements.length);
        for (int i = 0; i < elements.length; i++) {
            elements[i].set(other.elements[i]);
        }
        precision = other.precision;
    }

    public int precision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
        for (HecDouble d : elements) {
            d.setPrecision(precision);
        }
    }

    public void setUndefined() {
        for (HecDouble d : elements) {
            d.setUndefined();
        }
    }

    /** True when at least one element is defined. */
    public boolean isDefined() {
        return numberValidElements() > 0;
    }

    public int numberValidElements() {
        int n = 0;
        for (HecDouble d : elements) {
            if (d.isDefined()) {
                n++;
            }
        }
        return n;
    }

    public int numberMissingElements() {
        return elements.length - numberValidElements();
    }

    /** Index of the last defined element, -1 when none is. */
    public int lastDefined() {
        for (int i = elements.length - 1; i >= 0; i--) {
            if (elements[i].isDefined()) {
                return i;
            }
        }
        return -1;
    }

    public double[] getDoubleArray() {
        double[] a = new double[elements.length];
        for (int i = 0; i < a.length; i++) {
            a[i] = elements[i].value();
        }
        return a;
    }

    /** Values from index first to index last, both included. */
    public double[] getDoubleArray(int first, int last) {
        return Arrays.copyOfRange(getDoubleArray(), first, last + 1);
    }

    private HecDouble pick(boolean max, boolean absolute) {
        HecDouble best = new HecDouble();
        for (HecDouble d : elements) {
            if (!d.isDefined()) {
                continue;
            }
            double v = absolute ? Math.abs(d.value()) : d.value();
            double b = absolute ? Math.abs(best.value()) : best.value();
            if (!best.isDefined() || (max ? v > b : v < b)) {
                best.set(d);
            }
        }
        best.setPrecision(precision);
        return best;
    }

    public HecDouble maximum() {
        return pick(true, false);
    }

    public HecDouble minimum() {
        return pick(false, false);
    }

    public HecDouble absoluteMaximum() {
        return pick(true, true);
    }

    public HecDouble absoluteMinimum() {
        return pick(false, true);
    }

    public HecDouble sum() {
        HecDouble s = new HecDouble(0.0, precision);
        for (HecDouble d : elements) {
            s.add(d);
        }
        return s;
    }
}

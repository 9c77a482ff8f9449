// Stand-in for hec.heclib.util.HecTimeArray (outside library, not served): a growable array of HecTime elements (live), built from and turned into int time values (minutes by default).
package hec.heclib.util;

public class HecTimeArray {

    private HecTime[] elements = new HecTime[0];

    public HecTimeArray() {
    }

    public HecTimeArray(int size) {
        setSize(size);
    }

    public HecTimeArray(int[] times) {
        set(times);
    }

    public HecTimeArray(HecTimeArray other) {
        set(other);
    }

    private static HecTime[] fresh(int n) {
        HecTime[] a = new HecTime[Math.max(n, 0)];
        for (int i = 0; i < a.length; i++) {
            a[i] = new HecTime();
        }
        return a;
    }

    public int numberElements() {
        return elements.length;
    }

    public void setSize(int n) {
        elements = fresh(n);
    }

    public void resize(int n) {
        resize(n, 0, 0);
    }

    /** Changes the length to n, copying the old elements from index from onward to index to onward. */
    public void resize(int n, int from, int to) {
        HecTime[] a = fresh(n);
        for (int i = from, j = to; i < elements.length && j < a.length; i++, j++) {
            if (j >= 0) {
                a[j] = new HecTime(elements[i]);
            }
        }
        elements = a;
    }

    public HecTime element(int i) {
        if (i >= elements.length) {
            resize(i + 1);
        }
        return elements[i];
    }

    public HecTime[] timeArray() {
        return elements;
    }

    public void set(int i, HecTime t) {
        element(i).set(t);
    }

    /** Sets from int times in minutes. */
    public void set(int[] times) {
        elements = fresh(times == null ? 0 : times.length);
        for (int i = 0; i < elements.length; i++) {
            elements[i].set(times[i]);
        }
    }

    public void set(HecTimeArray other) {
        elements = fresh(other == null ? 0 : other.elements.length);
        for (int i = 0; i < elements.length; i++) {
            elements[i] = new HecTime(other.elements[i]);
        }
    }

    public void setUndefined() {
        for (HecTime t : elements) {
            t.setUndefined();
        }
    }

    public boolean isDefined() {
        return numberDefinedElements() > 0;
    }

    public int numberDefinedElements() {
        int n = 0;
        for (HecTime t : elements) {
            if (t.isDefined()) {
                n++;
            }
        }
        return n;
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

    /** The times as int values in minutes. */
    public int[] getIntArray() {
        int[] a = new int[elements.length];
        for (int i = 0; i < a.length; i++) {
            HecTime t = new HecTime(1);
            t.set(elements[i]);
            a[i] = t.value();
        }
        return a;
    }
}

package hms.geo.recondition;

/**
 * One vector file applied to the terrain: cells on its features move by the sharp offset, and
 * cells within the buffer (in cells) by the smooth offset, tapering to nothing at the buffer's
 * edge. Drops are negative, raises positive.
 */
public class ReconditionLayer {

    private final String path;
    private final int buffer;
    private final float smoothOffset;
    private final float sharpOffset;

    private ReconditionLayer(Builder b) {
        this.path = b.path;
        this.buffer = b.buffer;
        this.smoothOffset = b.smoothOffset;
        this.sharpOffset = b.sharpOffset;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getPath() {
        return path;
    }

    public int getBuffer() {
        return buffer;
    }

    public float getSmoothOffset() {
        return smoothOffset;
    }

    public float getSharpOffset() {
        return sharpOffset;
    }

    public static class Builder {
        private String path;
        private int buffer;
        private float smoothOffset;
        private float sharpOffset;

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder buffer(int buffer) {
            this.buffer = buffer;
            return this;
        }

        public Builder smoothOffset(float smoothOffset) {
            this.smoothOffset = smoothOffset;
            return this;
        }

        public Builder sharpOffset(float sharpOffset) {
            this.sharpOffset = sharpOffset;
            return this;
        }

        public ReconditionLayer build() {
            return new ReconditionLayer(this);
        }
    }
}

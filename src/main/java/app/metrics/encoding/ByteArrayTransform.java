/*
 * Singleton Transformer that returns its input unchanged as a byte array; input of any other type
 * throws ClassCastException.
 */
package app.metrics.encoding;

import com.google.android.datatransport.Transformer;

public final class ByteArrayTransform implements Transformer {
    public static final ByteArrayTransform INSTANCE = new ByteArrayTransform();

    private ByteArrayTransform() {

    }

    @Override
    public Object apply(Object data) {
        return (byte[]) data;
    }
}

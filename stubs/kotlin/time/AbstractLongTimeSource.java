// Stand-in for the Kotlin runtime's AbstractLongTimeSource: a source of long readings whose first
// reading is its zero.
package kotlin.time;

public abstract class AbstractLongTimeSource {
    private Long zero;

    protected abstract long read();

    public static synchronized long zero(AbstractLongTimeSource source) {
        if (source.zero == null) {
            source.zero = source.read();
        }
        return source.zero;
    }
}

// Stand-in for the Kotlin runtime's argument failure helper.
package kotlin.ranges;

public final class a_2 {
    public static void k(String message) {
        throw new IllegalArgumentException(message);
    }
}

// Stand-in for the Kotlin runtime's TypeReference: only the text of one type projection.
package kotlin.jvm.internal;

import kotlin.reflect.KTypeProjection;

public final class TypeReference {
    /** "*" for a star projection, else the type with its variance. */
    public static String asString(TypeReference type, KTypeProjection projection) {
        if (projection.getVariance() == null) {
            return "*";
        }
        String text = String.valueOf(projection.getType());
        switch (projection.getVariance()) {
            case IN:
                return "in " + text;
            case OUT:
                return "out " + text;
            default:
                return text;
        }
    }
}

// Stand-in for the Kotlin runtime's type parameter: its declared upper bounds.
package kotlin.jvm.internal;

import java.util.List;

import kotlin.reflect.KType;

public class KTypeParameterBase {
    private final List<KType> upperBounds;

    public KTypeParameterBase(List<KType> upperBounds) {
        this.upperBounds = upperBounds;
    }

    public static List<KType> upperBounds(KTypeParameterBase parameter) {
        return parameter.upperBounds;
    }
}

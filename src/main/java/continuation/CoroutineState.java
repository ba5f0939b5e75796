/*
 * Exposes Kotlin's suspension marker as a Java constant, so Java code can compare a returned value
 * against it by identity.
 */
package continuation;

/**
 * Markers of a coroutine's state.
 */
public final class CoroutineState {
    /** What a block returns when it suspended; Kotlin's own marker, so Kotlin blocks agree. */
    public static final Object COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();

    private CoroutineState() {
    }
}

/*
 * Carries a list of values, unchanged, as the input to an encoding request.
 */
package app.core;

import java.util.List;

/**
 * Values to be encoded by SwitchingCallable type 0.
 */
public final class EncodeRequest {
    public final List values;

    public EncodeRequest(List values) {
        this.values = values;
    }
}

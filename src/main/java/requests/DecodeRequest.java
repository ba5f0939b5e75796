/*
 * Immutable holder of a raw list of bundles, which SwitchingCallable kind 1 consumes.
 */
package requests;

import java.util.List;

/**
 * Bundles to be encoded by SwitchingCallable's other types.
 */
public final class DecodeRequest {
    public final List bundles;

    public DecodeRequest(List bundles) {
        this.bundles = bundles;
    }
}

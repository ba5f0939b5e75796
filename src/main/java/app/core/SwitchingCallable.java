/*
 * Callable that picks its work by type. Type 0 encodes the values of an EncodeRequest, and any
 * other type encodes the bundles of a DecodeRequest, both through CodecRegistry.codec. target must
 * match the type, or the cast throws ClassCastException.
 */
package app.core;

import java.util.concurrent.Callable;

import encoding.CodecRegistry;
import requests.DecodeRequest;

public final class SwitchingCallable implements Callable {
    public final int type;
    public final Object target;

    public SwitchingCallable(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.type) {
            case 0:
                EncodeRequest encodeRequest = (EncodeRequest) this.target;
                // Throws NullPointerException early if target is null.
                encodeRequest.getClass();
                return CodecRegistry.codec.encode(encodeRequest.values);
            default:
                DecodeRequest decodeRequest = (DecodeRequest) this.target;
                decodeRequest.getClass();
                return CodecRegistry.codec.encode(decodeRequest.bundles);
        }
    }
}

/*
 * Builds one shared JSON DataEncoder when the class loads.
 */
package encoding;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

/**
 * The shared encoder: lists, maps, strings, numbers and booleans to JSON text.
 */
public final class CodecRegistry {
    /**
     * Built once, with no encoders registered on the builder.
     */
    public static final DataEncoder codec = new JsonDataEncoderBuilder().build();

    private CodecRegistry() {
    }
}

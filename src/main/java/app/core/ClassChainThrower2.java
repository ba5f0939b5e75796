/*
 * Error handler that throws Helpers.noEncoderError for its first argument. Loading the class
 * passes one FieldTag descriptor of TagValue(1) to Helpers.finish.
 */
package app.core;

import encoders.ErrorHandler;

public final class ClassChainThrower2 implements ErrorHandler {
    public static final ClassChainThrower2 instance = new ClassChainThrower2();

    static {
        Helpers.finish(Helpers.descriptor(FieldTag.class, new TagValue(1)));
    }

    @Override // encoders.ErrorHandler
    public final void handle(Object obj, Object obj2) {
        throw Helpers.noEncoderError(obj);
    }
}

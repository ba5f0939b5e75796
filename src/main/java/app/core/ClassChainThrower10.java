/*
 * Error handler that throws the error built by Helpers.noEncoderError for the first argument and
 * ignores the second.
 */
package app.core;

import encoders.ErrorHandler;

public final class ClassChainThrower10 implements ErrorHandler {
    public static final ClassChainThrower10 instance = new ClassChainThrower10();

    static {
        Class<FieldTag> tag1 = FieldTag.class;
        // At class load, TagValue(1) goes into two FieldTag descriptors joined at nest level 2,
        // and the result goes to Helpers.finish.
        Helpers.finish(Helpers.descriptor(FieldTag.class,
                Helpers.nest(Helpers.descriptor(tag1, new TagValue(1)), 2)));
    }

    @Override // encoders.ErrorHandler
    public final void handle(Object obj, Object obj2) {
        throw Helpers.noEncoderError(obj);
    }
}

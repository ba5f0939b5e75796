/*
 * Error handler that throws the error built by Helpers.noEncoderError for the first argument and
 * ignores the second.
 */
package app.core;

import encoders.ErrorHandler;

public final class ClassChainThrower9 implements ErrorHandler {
    /**
     * Shared instance. The class has no other state.
     */
    public static final ClassChainThrower9 instance = new ClassChainThrower9();

    static {
        Class<FieldTag> tag1 = FieldTag.class;
        Class<FieldTag> tag2 = FieldTag.class;
        Class<FieldTag> tag3 = FieldTag.class;
        Class<FieldTag> tag4 = FieldTag.class;
        Class<FieldTag> tag5 = FieldTag.class;
        // At class load, TagValue(1) is wrapped in six FieldTag descriptors. Each step out is
        // nested with the next number, from 2 up to 6, and the result goes to Helpers.finish.
        // Every tag local is FieldTag.class.
        Helpers.finish(Helpers.descriptor(FieldTag.class,
                Helpers.nest(Helpers.descriptor(tag5,
                Helpers.nest(Helpers.descriptor(tag4,
                Helpers.nest(Helpers.descriptor(tag3,
                Helpers.nest(Helpers.descriptor(tag2,
                Helpers.nest(Helpers.descriptor(tag1, new TagValue(1)), 2)), 3)), 4)), 5)), 6)));
    }

    @Override // encoders.ErrorHandler
    public final void handle(Object obj, Object obj2) {
        throw Helpers.noEncoderError(obj);
    }
}

package fennevio.apps.undelete.ui.fragments;

import e.a.a.a.h;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Single shared initializer that supplies the Picasso instance to each adapter's lazy property.
 */
public final class PicassoFactory
        extends Lambda
        implements Function0 {

    public static final PicassoFactory INSTANCE = new PicassoFactory();

    @Override
    public final Object invoke() {
        return e.a.a.a_2.a().a(((h) new PicassoTypeToken()).a());
    }

    PicassoFactory() {
        super(0);
    }
}

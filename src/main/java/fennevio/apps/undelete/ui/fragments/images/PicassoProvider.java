package fennevio.apps.undelete.ui.fragments.images;

import e.a.a.a.h;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lazy initializer for the adapter's Picasso instance; called once per adapter and then cached.
 */
public final class PicassoProvider extends Lambda implements Function0 {

    @Override
    public final Object invoke()
    {
        return e.a.a.a_2.a().a(((h) new PicassoTypeToken()).a());
    }

    public static final PicassoProvider INSTANCE = new PicassoProvider();

    PicassoProvider() {
        super(0);
    }
}

/*
 * Supplies the Picasso instance for ItemsAdapter's lazy picasso property by looking it up in the
 * global Kodein container with PicassoTypeToken. The shared INSTANCE is what is passed to
 * LazyKt.lazy.
 */
package fennevio.apps.undelete.ui.fragments;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.conf.GlobalKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PicassoFactory
        extends Lambda
        implements Function0 {

    public static final PicassoFactory INSTANCE = new PicassoFactory();

    @Override
    public final Object invoke() {
        return GlobalKt.getGlobal(Kodein.Companion).Instance(new PicassoTypeToken(), null);
    }

    PicassoFactory() {
        super(0);
    }
}

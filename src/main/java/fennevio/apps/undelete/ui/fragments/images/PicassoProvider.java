/*
 * Supplies the Picasso instance registered in Kodein's global container, looked up with
 * PicassoTypeToken; used as a lazy initializer, so the lookup runs on first use.
 */
package fennevio.apps.undelete.ui.fragments.images;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.conf.GlobalKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PicassoProvider extends Lambda implements Function0 {

    @Override
    public final Object invoke()
    {
        return GlobalKt.getGlobal(Kodein.Companion).Instance(new PicassoTypeToken(), null);
    }

    public static final PicassoProvider INSTANCE = new PicassoProvider();

    PicassoProvider() {
        super(0);
    }
}

package fennevio.apps.undelete.ui.fragments.images;

import com.squareup.picasso.Picasso;

import e.a.a.a.a_2;

/**
 * Carries the Picasso type argument to its base class; it has no state of its own.
 */
public final class PicassoTypeToken extends a_2<Picasso> {

    PicassoTypeToken() {
    }
}

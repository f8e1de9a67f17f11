package fennevio.apps.undelete.ui.fragments;

import com.squareup.picasso.Picasso;

import e.a.a.a.a_2;

/**
 * Type token that carries Picasso as its generic argument for PicassoFactory's lookup.
 */
public final class PicassoTypeToken extends a_2<Picasso> {
    PicassoTypeToken() {
    }
}

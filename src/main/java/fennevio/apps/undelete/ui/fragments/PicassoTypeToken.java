/*
 * Type token that lets Kodein find the Picasso binding by its generic type.
 */
package fennevio.apps.undelete.ui.fragments;

import com.github.salomonbrys.kodein.TypeReference;
import com.squareup.picasso.Picasso;

public final class PicassoTypeToken extends TypeReference<Picasso> {
    PicassoTypeToken() {
    }
}

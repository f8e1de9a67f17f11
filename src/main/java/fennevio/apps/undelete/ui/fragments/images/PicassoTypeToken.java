/*
 * Type reference that carries Picasso as its generic argument for Kodein lookups.
 */
package fennevio.apps.undelete.ui.fragments.images;

import com.github.salomonbrys.kodein.TypeReference;
import com.squareup.picasso.Picasso;

public final class PicassoTypeToken extends TypeReference<Picasso> {

    PicassoTypeToken() {
    }
}

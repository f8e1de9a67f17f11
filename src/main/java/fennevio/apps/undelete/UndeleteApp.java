package fennevio.apps.undelete;

import android.net.Uri;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.TypeReference;
import com.github.salomonbrys.kodein.bindings.InstanceBinding;
import com.github.salomonbrys.kodein.conf.ConfigurableKodein;
import com.github.salomonbrys.kodein.conf.GlobalKt;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import fennevio.apps.undelete.storage.DeepFileObject;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.util.AppUtils;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;

import tiny.lib.kt.ext.ex.ExApplication;

/**
 * The application: binds the Picasso that loads found files' thumbnails.
 */
public final class UndeleteApp extends ExApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        final Picasso picasso = new Picasso.Builder(this).addRequestHandler(new FoundFileRequestHandler()).build();
        // A process may create the app more than once (tests do), so the binding is made anew.
        final ConfigurableKodein kodein = GlobalKt.getGlobal(Kodein.Companion);
        // Mutability is set before clear and addConfig so that the container can be emptied and
        // configured again on each onCreate.
        kodein.setMutable(true);
        kodein.clear();
        kodein.addConfig(builder -> {
            // Binds the Picasso type to this single built instance; the config block is a Kotlin
            // function, so the lambda has to return Unit.
            builder.Bind(new TypeReference<Picasso>() { }, null, null).with(new InstanceBinding<>(new TypeReference<Picasso>() { }, picasso));
            return Unit.INSTANCE;
        });
    }

    /**
     * Loads a found file's data: undeleter://indices/(index) for a registered find,
     * undeleter://gfo/(path):(offset):(size) for data inside a file.
     */
    static final class FoundFileRequestHandler extends RequestHandler {
        @Override
        public boolean canHandleRequest(final Request data) {
            // Only the scheme is checked here; fileOf chooses between the two URI forms by host.
            return "undeleter".equals(data.uri.getScheme());
        }

        @Override
        public Result load(final Request request, final int networkPolicy) throws IOException {
            final DeletedFile file = fileOf(request.uri);
            // An index with no registered file becomes an IOException, so the request fails
            // instead of yielding empty data.
            if (file == null) {
                throw new IOException("No file for " + request.uri);
            }
            return new Result(file.openStream(), Picasso.LoadedFrom.DISK);
        }

        static DeletedFile fileOf(final Uri uri) {
            if ("indices".equals(uri.getHost())) {
                // Any host other than indices falls through to the gfo parsing below; a
                // non-numeric last segment makes parseInt throw NumberFormatException.
                return AppUtils.Prefs.getInstance().getFile(Integer.parseInt(uri.getLastPathSegment()));
            }
            // the string as built: getPath() would cut it at # or ? and decode %
            final String path = uri.toString().substring("undeleter://gfo/".length());
            // Both colons are searched from the end, so a path that itself contains colons still
            // parses: for gfo/a:b.img:1024:300 the path is a:b.img, the offset 1024 and the size
            // 300.
            final int sizeAt = path.lastIndexOf(':');
            final int offsetAt = path.lastIndexOf(':', sizeAt - 1);
            final DeepFileObject file = new DeepFileObject(new File(path.substring(0, offsetAt)));
            // The offset and size are set after construction because that constructor leaves both
            // at 0.
            file.setOffset(Long.parseLong(path.substring(offsetAt + 1, sizeAt)));
            file.setSize(Long.parseLong(path.substring(sizeAt + 1)));
            return file;
        }
    }
}

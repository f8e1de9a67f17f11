/*
 * Lists the file kinds the app recognises, each with a category bit, a MIME type and one or more
 * extensions. The first extension is the one used to name a found file. The constructor maps the
 * category to a placeholder drawable and FileTypeCompanion maps it to a display name, both falling
 * back to the other case for 0 or any value that is not one of the five bits. fromFileName checks
 * the constants in declaration order for a matching extension, and PropertyMap keeps analyzer
 * results in insertion order.
 */
package fennevio.apps.undelete.storage;

import fennevio.apps.undelete.R;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Kinds of files the app recognises. category is a bit of the category set: image 1, audio 2,
 * video 4, document 8, archive 16; 0 for anything else.
 */
public enum FileType {
    /**
     * The first extension listed for each constant is the one extension() returns, so JPEG names
     * files with jpg.
     */
    JPEG(1, "image/jpeg", "jpg", "jpeg"),
    PNG(1, "image/png", "png"),
    GIF(1, "image/gif", "gif"),
    BMP(1, "image/bmp", "bmp"),
    MP3(2, "audio/mpeg", "mp3"),
    WAV(2, "audio/x-wav", "wav"),
    OGG(2, "audio/ogg", "ogg"),
    MP4(4, "video/mp4", "mp4", "m4v"),
    AVI(4, "video/x-msvideo", "avi"),
    MKV(4, "video/x-matroska", "mkv"),
    PDF(8, "application/pdf", "pdf"),
    /**
     * docx shares DOC's MIME type, so fromFileName maps a docx name to DOC.
     */
    DOC(8, "application/msword", "doc", "docx"),
    TXT(8, "text/plain", "txt"),
    EPUB(8, "application/epub+zip", "epub"),
    ZIP(16, "application/zip", "zip"),
    RAR(16, "application/x-rar-compressed", "rar"),
    /**
     * UNKNOWN comes last, so fromFileName tries every recognised type before it; its bin extension
     * ends the names of unrecognised data.
     */
    UNKNOWN(0, "application/octet-stream", "bin");

    public static final FileTypeCompanion Companion = new FileTypeCompanion();

    public final int category;
    public final String mimeType;
    /** Placeholder drawable of the type's category. */
    public final int thumbResId;
    private final String[] extensions;

    FileType(final int category, final String mimeType, final String... extensions) {
        this.category = category;
        this.mimeType = mimeType;
        this.extensions = extensions;
        // A combined value such as 3 (image and audio) matches no case and gets the generic
        // drawable.
        switch (category) {
            case 1:
                this.thumbResId = R.drawable.ic_type_image;
                break;
            case 2:
                this.thumbResId = R.drawable.ic_type_audio;
                break;
            case 4:
                this.thumbResId = R.drawable.ic_type_video;
                break;
            case 8:
                this.thumbResId = R.drawable.ic_type_document;
                break;
            case 16:
                this.thumbResId = R.drawable.ic_type_archive;
                break;
            default:
                this.thumbResId = R.drawable.ic_type_other;
        }
    }

    /** The usual file name extension. */
    public final String extension() {
        // Every constant lists at least one extension, so index 0 always exists.
        return this.extensions[0];
    }

    /**
     * The type whose extension the name ends with, case ignored; UNKNOWN for none.
     */
    public static FileType fromFileName(final String name) {
        // A name without a dot leaves lastIndexOf at -1, so the whole name is compared: "JPG"
        // alone gives JPEG. Locale.US keeps the lowercasing the same whatever the device language.
        final String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (final FileType type : values()) {
            for (final String candidate : type.extensions) {
                if (candidate.equals(extension)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * What an analyzer learns of a file. An advanced property is shown in the file lists.
     */
    public enum Property {
        /**
         * Only WIDTH is advanced, so HEIGHT is recorded but not shown in the lists.
         */
        WIDTH(R.string.property_width, true),
        HEIGHT(R.string.property_height, false);

        public final int titleRes;
        public final boolean advanced;

        Property(final int titleRes, final boolean advanced) {
            this.titleRes = titleRes;
            this.advanced = advanced;
        }
    }

    /** A file's properties with their values, in the order they were found. */
    public static final class PropertyMap extends LinkedHashMap<Property, Object> {
        public final int getTitleRes(final Property property) {
            return property.titleRes;
        }

        public final String getValueText(final Property property) {
            // A property that is absent yields the text "null", because get returns null and
            // String.valueOf writes that word.
            return String.valueOf(get(property));
        }
    }

    public static final class FileTypeCompanion {
        public static String getCategoryName(final int category) {
            switch (category) {
                case 1:
                    return "Image";
                case 2:
                    return "Audio";
                case 4:
                    return "Video";
                case 8:
                    return "Document";
                case 16:
                    return "Archive";
                default:
                    return "Other";
            }
        }

        private FileTypeCompanion() {
        }
    }
}

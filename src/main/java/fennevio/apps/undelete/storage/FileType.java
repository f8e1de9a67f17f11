package fennevio.apps.undelete.storage;

import java.util.Locale;

/**
 * Kinds of files the app recognises. category is a bit of the category set: image 1, audio 2,
 * video 4, document 8, archive 16; 0 for anything else.
 */
public enum FileType {
    JPEG(1, "jpg", "jpeg"),
    PNG(1, "png"),
    GIF(1, "gif"),
    BMP(1, "bmp"),
    MP3(2, "mp3"),
    WAV(2, "wav"),
    OGG(2, "ogg"),
    MP4(4, "mp4", "m4v"),
    AVI(4, "avi"),
    MKV(4, "mkv"),
    PDF(8, "pdf"),
    DOC(8, "doc", "docx"),
    TXT(8, "txt"),
    EPUB(8, "epub"),
    ZIP(16, "zip"),
    RAR(16, "rar"),
    UNKNOWN(0);

    public static final FileTypeCompanion Companion = new FileTypeCompanion();

    public final int category;
    private final String[] extensions;

    FileType(final int category, final String... extensions) {
        this.category = category;
        this.extensions = extensions;
    }

    /**
     * The type whose extension the name ends with, case ignored; UNKNOWN for none.
     */
    public static FileType fromFileName(final String name) {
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

/*
 * Holds one application whose on-device data can be read, and turns it into something a screen can
 * show. Its fixed settings are the package id, resource ids and an acceptance predicate.
 * resolve(context) looks the package up through the PackageManager and fills label, icon and
 * description. A nonzero default resource id takes priority over the package's own label, icon or
 * description. If any exception is thrown, the fallBack ids are used instead. equals, hashCode and
 * toString use only the nine constructor values, never the resolved fields.
 */
package fennevio.apps.undelete.storage.appdata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppDataApplication {


    /**
     * Integer tag chosen by the caller; AppDataRegistry assigns 0 to 3.
     */
    private final int type;

    public final int getType() {
        return type;
    }

    // default for "valid": every installed package is accepted
    private static final Function1<PackageInfo, Boolean> ACCEPT_ALL = packageInfo -> true;

    /**
     * Package name passed to PackageManager.getPackageInfo in resolve.
     */
    private final String id;
    /**
     * Resource ids that override the package's own label, description and icon when nonzero; 0
     * means take that value from the package.
     */
    private final int defaultName;
    private final int defaultDescription;
    private final int defaultIcon;
    /**
     * Resource ids used only in the catch branch of resolve; each one that is 0 falls back to the
     * matching default id.
     */
    private final int fallBackName;
    private final int fallBackDescription;
    private final int fallBackIcon;
    /**
     * Predicate applied to the resolved PackageInfo; its result is what resolve returns on
     * success.
     */
    private final Function1<PackageInfo, Boolean> valid;
    /**
     * label, icon, description and packageInfo stay null until resolve sets them; a later failed
     * resolve does not clear packageInfo.
     */
    private CharSequence label;
    private Drawable icon;
    private CharSequence description;
    private PackageInfo packageInfo;

    public AppDataApplication(final int type, final String id, final int defaultName, final int defaultDescription, final int defaultIcon, final int fallBackName, final int fallBackDescription, final int fallBackIcon, final Function1<? super PackageInfo, Boolean> valid) {
        this.type = type;
        this.id = id;
        this.defaultName = defaultName;
        this.defaultDescription = defaultDescription;
        this.defaultIcon = defaultIcon;
        this.fallBackName = fallBackName;
        this.fallBackDescription = fallBackDescription;
        this.fallBackIcon = fallBackIcon;
        // Narrows the wildcard type so invoke can be called with a PackageInfo.
        this.valid = (Function1<PackageInfo, Boolean>)valid;
    }

    // Default arguments: each set bit of defaultsMask replaces the matching argument by its default.
    public AppDataApplication(final int type, final String id, final int defaultName, final int defaultDescription, final int defaultIcon, final int fallBackName, final int fallBackDescription, final int fallBackIcon, final Function1 valid, final int defaultsMask, final DefaultConstructorMarker marker) {
        // Only bits 0x4 to 0x100 are tested, so type and id are always taken as given. For
        // example, the mask 0x104 zeroes defaultName and swaps valid for ACCEPT_ALL, while the
        // registry's 256 (0x100) only swaps valid.
        this(type, id, (defaultsMask & 4) != 0 ? 0 : defaultName, (defaultsMask & 8) != 0 ? 0 : defaultDescription,
                (defaultsMask & 0x10) != 0 ? 0 : defaultIcon, (defaultsMask & 0x20) != 0 ? 0 : fallBackName,
                (defaultsMask & 0x40) != 0 ? 0 : fallBackDescription, (defaultsMask & 0x80) != 0 ? 0 : fallBackIcon,
                (defaultsMask & 0x100) != 0 ? ACCEPT_ALL : valid);
    }

    public final CharSequence getLabel() {
        return this.label;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final CharSequence getDescription() {
        return this.description;
    }

    public final PackageInfo getPackageInfo() {
        return this.packageInfo;
    }

    /**
     * True once a resolve call has found the package; nothing resets it.
     */
    public final boolean isInstalled() {
        return this.packageInfo != null;
    }

    /**
     * Returns true only when the package is found and valid accepts it. It returns false when
     * getPackageInfo returns null or any step throws, and the catch applies the fallback
     * resources.
     */
    public final boolean resolve(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(this.id, 0);
            if (packageInfo != null) {
                this.packageInfo = packageInfo;
                // Resource ids are checked first, so a configured name hides the package's own
                // label.
                if (this.defaultName != 0) {
                    this.label = context.getString(this.defaultName);
                }
                else {
                    final CharSequence loadLabel = packageInfo.applicationInfo.loadLabel(context.getPackageManager());
                    this.label = loadLabel == null ? context.getString(this.defaultName) : loadLabel;
                }
                if (this.defaultDescription != 0) {
                    this.description = context.getString(this.defaultDescription);
                }
                else {
                    // With no description resource, the package's versionName is shown.
                    this.description = packageInfo.versionName;
                }
                if (this.defaultIcon != 0) {
                    this.icon = context.getResources().getDrawable(this.defaultIcon);
                }
                else {
                    this.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                }
                if (this.packageInfo == null) {
                    throw new RuntimeException();
                }
                // The display fields are already set here even when the predicate rejects the
                // package.
                return this.valid.invoke(packageInfo).booleanValue();
            }
        }
        catch (Exception ignore) {
            // package not available: use the fallback resources
            if (this.fallBackIcon != 0) {
                // Example: the WhatsApp entry has defaultName 0 and a nonzero fallBackName, so a
                // missing package shows that fallback string.
                this.icon = context.getResources().getDrawable(this.fallBackIcon);
            }
            else {
                this.icon = context.getResources().getDrawable(this.defaultIcon);
            }
            if (this.fallBackName != 0) {
                this.label = context.getString(this.fallBackName);
            }
            else {
                this.label = context.getString(this.defaultName);
            }
            if (this.fallBackDescription != 0) {
                this.description = context.getString(this.fallBackDescription);
            }
            else {
                this.description = context.getString(this.defaultDescription);
            }
        }
        // Reached after the catch, or when getPackageInfo returns null; in the null case no field
        // is changed.
        return false;
    }

    /**
     * Compares the nine constructor values only. valid uses the function's equals, so entries
     * sharing the ACCEPT_ALL instance match on it.
     */
    @Override
    public boolean equals(final Object o) {
        boolean equal = true;
        if (this != o) {
            if (!(o instanceof AppDataApplication)) {
                return false;
            }
            final AppDataApplication other = (AppDataApplication) o;
            if (this.type != other.type || !Intrinsics.areEqual(this.id, other.id) || this.defaultName != other.defaultName || this.defaultDescription != other.defaultDescription || this.defaultIcon != other.defaultIcon || this.fallBackName != other.fallBackName || this.fallBackDescription != other.fallBackDescription || this.fallBackIcon != other.fallBackIcon || !Intrinsics.areEqual(this.valid, other.valid)) {
                equal = false;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals; a null id hashes like an empty string and a null valid
        // as 0.
        final int type = this.type;
        String id;
        if (this.id != null) {
            id = this.id;
        }
        else {
            id = "";
        }
        int validHash;
        if (this.valid != null) {
            validHash = this.valid.hashCode();
        }
        else {
            validHash = 0;
        }
        return (((((((id.hashCode() + type * 31) * 31 + this.defaultName) * 31 + this.defaultDescription) * 31 + this.defaultIcon) * 31 + this.fallBackName) * 31 + this.fallBackDescription) * 31 + this.fallBackIcon) * 31 + validHash;
    }

    @Override
    public String toString() {
        // Shows constructor values only, not the resolved label or package.
        return "AppDataApplication(type=" + this.type + ", id=" + this.id + ", defaultName=" + this.defaultName + ", defaultDescription=" + this.defaultDescription + ", defaultIcon=" + this.defaultIcon + ", fallBackName=" + this.fallBackName + ", fallBackDescription=" + this.fallBackDescription + ", fallBackIcon=" + this.fallBackIcon + ", valid=" + this.valid + ")";
    }
}

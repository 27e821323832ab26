/*
 * Looks up this package's manifest meta-data bundle through PackageManager and returns typed
 * values from it. It falls back to the caller's default whenever the bundle or the key is absent.
 */
package com.zennerex.kitty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ManifestHelper {

    @Nullable
    private static Bundle getManifestMeta(@NonNull Context context) {
        ApplicationInfo ai = null;

        try {
            // Without GET_META_DATA the returned metaData bundle is null.
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only printed; callers then receive their default value instead of
            // an exception.
            e.printStackTrace();
        }

        return ai == null ? null : ai.metaData;
    }

    @NonNull
    public static String getStringMetaData(@NonNull Context context,
                                           @NonNull String key,
                                           @NonNull String defaultValue) {

        Bundle meta = getManifestMeta(context);
        return meta == null ? defaultValue : meta.getString(key, defaultValue);
    }

    @NonNull
    public static Integer getIntMetaData(@NonNull Context context,
                                         @NonNull String key,
                                         @NonNull Integer defaultValue) {
        Bundle meta = getManifestMeta(context);
        // Bundle.getInt also returns the default when the key holds a value of another type, such
        // as a number written as a string.
        return meta == null ? defaultValue : meta.getInt(key, defaultValue);
    }
}

// Stand-in for the Maps library's loader of its renderer module (play-services-maps 19.0.0 keeps it under this
// name). The real loader takes the renderer from Google Play services, which this machine does not have; this one
// hands the library the in-memory renderer stand-in CreatorImpl instead. The rest of the served library is used as is.
package com.google.android.gms.maps.internal;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;

public final class zzcc {
    private static zzf creator;

    private zzcc() {
    }

    public static zzf zza(Context context, MapsInitializer.Renderer renderer) {
        if (creator == null) {
            creator = CreatorImpl.create();
        }
        return creator;
    }
}

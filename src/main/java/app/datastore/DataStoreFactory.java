/*
 * Singleton entry point that builds a DataStore from a non-null Context by passing it to
 * DataStoreBuilder.create and returning that result unchanged.
 */
package app.datastore;

import android.content.Context;

import androidx.datastore.core.DataStore;

import kotlin.jvm.internal.Intrinsics;

public final class DataStoreFactory {
    public static final DataStoreFactory INSTANCE = new DataStoreFactory();

    private DataStoreFactory() {
    }

    public final DataStore createDataStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return DataStoreBuilder.create(context);
    }
}

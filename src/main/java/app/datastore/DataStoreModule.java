/*
 * Static provider method that returns the singleton factory's DataStore and throws a
 * NullPointerException if that result is null.
 */
package app.datastore;

import android.content.Context;

import androidx.datastore.core.DataStore;

import app.di.Injectable;
import app.di.Resolver;

public abstract class DataStoreModule implements Injectable {
    public static DataStore provideDataStore(Context context) {
        return (DataStore) Resolver.checkNonNullReturn(DataStoreFactory.INSTANCE.createDataStore(context));
    }
}

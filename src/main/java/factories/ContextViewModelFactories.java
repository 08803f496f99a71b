package factories;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

/**
 * Builds the Hilt view-model factory for the Activity behind a Compose context, wrapping the
 * owner's default factory.
 */
public abstract class ContextViewModelFactories {

    /**
     * Walks the ContextWrapper chain to the first Activity. When the chain ends without one, as
     * with an application context, it throws IllegalStateException.
     */
    public static ViewModelProvider.Factory create(Context context, ViewModelProvider.Factory delegateFactory) {
        Context ctx = context;
        // The composition's context may be a wrapper around the Activity
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return HiltViewModelFactory.createInternal((Activity) ctx, delegateFactory);
            }
            // A base context that is not a wrapper ends the loop.
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        throw new IllegalStateException("Expected an activity context for creating a HiltViewModelFactory but instead found: " + context);
    }
}

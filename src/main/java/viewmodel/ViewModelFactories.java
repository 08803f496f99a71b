/*
 * Composable helper that builds a ViewModelProvider.Factory from the composition's Android Context
 * and the owner's default factory, via ContextViewModelFactories.create.
 */
package viewmodel;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import factories.ContextViewModelFactories;

public abstract class ViewModelFactories {
    // Yields null when the owner does not provide a default factory to wrap.
    public static final ViewModelProvider.Factory viewModelFactory(ViewModelStoreOwner owner, Composer $composer, int $changed) {

        // Opens a replaceable group that endReplaceableGroup must close before returning, which
        // keeps the Composer's group stack balanced.
        $composer.startReplaceableGroup(1770922558);

        // LocalContext is read only for owners that offer a default factory.
        ViewModelProvider.Factory factory = owner instanceof HasDefaultViewModelProviderFactory ?
                ContextViewModelFactories.create((Context) $composer.consume(AndroidCompositionLocals_androidKt.getLocalContext()), ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelProviderFactory()) : null;

        $composer.endReplaceableGroup();

        return factory;
    }

}

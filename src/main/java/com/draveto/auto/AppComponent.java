/*
 * Builds the app's dependency graph by hand in Hilt's component style. An application component
 * holds memoized providers for the Json setup, two OkHttp clients, the API and Retrofit layers,
 * and the chat and server repositories. Each child builder is made from its parent implementation
 * and keeps a reference to it, so every child reuses the parent's singletons. Creation runs from
 * the application component to the retained activity component, then to the activity component,
 * and last to a view-model component. That last component's map gives Hilt's factory a
 * ChatViewModel provider.
 */
package com.draveto.auto;

import android.app.Activity;

import androidx.datastore.core.DataStore;
import androidx.lifecycle.SavedStateHandle;

import network.response.ApiClient;

import app.provider.ServiceAccess;

import com.draveto.auto.compose.chat.ChatActivity;
import com.draveto.auto.compose.chat.ChatViewModel;
import com.draveto.auto.compose.chat.FeatureFlags;

import app.chat.data.ChatDataSource;
import app.chat.data.ChatRepository;
import app.chat.data.ServerDataSource;
import app.chat.data.ServerRepository;

import chat.interceptor.ChatResponseInterceptor;
import chat.interceptor.TokenInterceptor;

import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;

import app.network2.ClientProvider;
import app.network2.RetrofitProvider;

import app.chat.preference.ChatPreferences;

import cookie.CookieHeaderInterceptor;
import cookie.CookieSaveInterceptor;

import app.network.OkHttpClientProvider;

import retrofit2.Retrofit;

import app.datastore.DataStoreModule;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public abstract class AppComponent {

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public final static class AppComponentBuilder {
        private ApplicationContextModule appModule;

        private AppComponentBuilder() {
        }

        public AppComponentBuilder appModule(ApplicationContextModule module) {
            // checkNotNull throws NullPointerException on a null module, so a missing context
            // fails at this call and not later inside a provider.
            appModule = (ApplicationContextModule) Preconditions.checkNotNull(module);
            return this;
        }

        public AppComponentBase build() {
            // Throws IllegalStateException if appModule(...) was never called. Each build()
            // creates a new AppComponentImpl, so each call gives a separate graph with its own
            // singletons.
            Preconditions.checkBuilderRequirement(appModule, ApplicationContextModule.class);
            return new AppComponentImpl(appModule);
        }
    }

    /**
     * Owns the application-wide singletons. Each Provider field wraps a ProviderSwitch index in
     * DoubleCheck, so the first get() builds the object and later calls return that same instance.
     */
    private final static class AppComponentImpl extends AppComponentBase {

        private final ApplicationContextModule appModule;
        /**
         * Self-reference handed to every ProviderSwitch and child builder so they can reach these
         * provider fields.
         */
        private final AppComponentImpl appComponentImpl = this;
        /**
         * Index 0 in ProviderSwitch: the value the other cases cast to Json, produced by
         * app.network2.RetrofitProvider.createRetrofit. What each field below holds is set by its
         * switch index, not by its name.
         */
        private Provider serviceProvider;
        /**
         * Index 4: the OkHttpClient built with the cookie header and cookie save interceptors;
         * only ApiClient uses it.
         */
        private Provider clientProvider;
        /**
         * Index 3: the ApiClient.
         */
        private Provider requestProvider;
        /**
         * Index 2: the ChatDataSource.
         */
        private Provider repositoryProvider;
        /**
         * Index 1: the ChatRepository passed to ChatViewModel.
         */
        private Provider dataSourceProvider;
        /**
         * Index 9: the DataStore from DataStoreModule, shared by every ChatPreferences this
         * component creates.
         */
        private Provider dataStoreProvider;
        /**
         * Index 8: the second OkHttpClient, with the token and chat-response interceptors; the
         * Retrofit at index 7 and ChatViewModel use it.
         */
        private Provider remoteSourceProvider;
        /**
         * Index 6: the ServerDataSource.
         */
        private Provider configProvider;
        /**
         * Index 5: the ServerRepository.
         */
        private Provider sessionProvider;
        /**
         * Index 7: the Retrofit instance behind ServerDataSource.
         */
        private Provider chatUseCaseProvider;

        private AppComponentImpl(ApplicationContextModule appModule) {
            this.appModule = appModule;
            initializeProviders(appModule);
        }

        /**
         * Creates a new interceptor on each call. It is reached only from case 4, whose
         * DoubleCheck wrapper means it runs once.
         */
        private CookieHeaderInterceptor createApiRouteFactory() {
            return new CookieHeaderInterceptor(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appModule));
        }

        /**
         * Like createApiRouteFactory, it is reached only when the index 4 client is first built.
         */
        private CookieSaveInterceptor createApiRouteB() {
            return new CookieSaveInterceptor(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appModule));
        }

        /**
         * Not memoized. Each call wraps the shared DataStore in a new ChatPreferences, so the
         * token interceptor, the response interceptor and each ChatViewModel get separate
         * instances over one store.
         */
        private ChatPreferences createPreferenceStore() {
            return new ChatPreferences((DataStore) dataStoreProvider.get());
        }

        private TokenInterceptor createPreferenceSource() {
            // Reached only from case 8.
            return new TokenInterceptor(createPreferenceStore());
        }

        private ChatResponseInterceptor createPreferenceRepository() {
            // Reached only from case 8; it also forces the Json singleton at index 0.
            return new ChatResponseInterceptor(createPreferenceStore(), (Json) serviceProvider.get());
        }

        /**
         * Only registers providers and calls none of them, because ProviderSwitch.get reads the
         * fields on first use. The order of assignment does not matter, but every field must be
         * set before any get(), and the constructor does this.
         */
        private void initializeProviders(ApplicationContextModule appModule) {

            serviceProvider = DoubleCheck.provider(new ProviderSwitch(appComponentImpl, 0));
            clientProvider = DoubleCheck.provider(new ProviderSwitch(appComponentImpl, 4));
            requestProvider = DoubleCheck.provider(new ProviderSwitch(appComponentImpl, 3));
            repositoryProvider = DoubleCheck.provider(new ProviderSwitch(appComponentImpl, 2));
            dataSourceProvider = DoubleCheck.provider(new ProviderSwitch(appComponentImpl, 1));
            dataStoreProvider = DoubleCheck.provider(new ProviderSwitch(appComponentImpl, 9));
            remoteSourceProvider = DoubleCheck.provider(new ProviderSwitch(appComponentImpl, 8));
            chatUseCaseProvider = DoubleCheck.provider(new ProviderSwitch(appComponentImpl, 7));
            configProvider = DoubleCheck.provider(new ProviderSwitch(appComponentImpl, 6));
            sessionProvider = DoubleCheck.provider(new ProviderSwitch(appComponentImpl, 5));
        }

        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            // Each call returns a fresh builder; the retained component it builds shares this
            // component's singletons.
            return new ActivityViewModelBuilder(appComponentImpl);
        }

        @Override
        public void inject(InitApp injectable) {

        }

        private static final class ActivityViewModelBuilder implements ActivityRetainedComponentBuilder {

            private final AppComponentImpl appComponent;
            /**
             * Null until savedStateHandleHolder(...) is called; build() checks it.
             */
            private SavedStateHandleHolder activityModule;

            private ActivityViewModelBuilder(AppComponentImpl appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public ActivityComponentBase build() {
                // The activity module must be given through savedStateHandleHolder(...) before build(), or build()
                // throws.
                Preconditions.checkBuilderRequirement(activityModule, SavedStateHandleHolder.class);
                return new ActivityComponentImpl(appComponent, activityModule);
            }

            @Override
            public ActivityViewModelBuilder savedStateHandleHolder(SavedStateHandleHolder module) {
                // Throws NullPointerException on null, and returns this so the call can chain into
                // build().
                this.activityModule = (SavedStateHandleHolder) Preconditions.checkNotNull(module);
                return this;
            }
        }

        // Creates the singleton bindings, selected by the index given at registration.
        private static final class ProviderSwitch implements Provider {
            private final AppComponentImpl appComponent;
            /**
             * Fixed at registration, and decides which case get() runs.
             */
            private final int id;

            ProviderSwitch(AppComponentImpl appComponent, int id) {
                this.appComponent = appComponent;
                this.id = id;
            }

            @Override
            public Object get() {
                // Worked trace: the first dataSourceProvider.get() runs case 1. Case 1 asks
                // repositoryProvider (case 2), which asks requestProvider (case 3), which asks
                // serviceProvider (case 0) and clientProvider (case 4). DoubleCheck stores each
                // result, so a later ChatViewModel reuses all five objects.
                switch (id) {
                    case 0: return RetrofitProvider.createRetrofit();
                    case 1: return new ChatRepository((ChatDataSource) appComponent.repositoryProvider.get());
                    // ServiceAccess.resolveConfig() is called each time this case runs, and
                    // DoubleCheck limits that to once.
                    case 2: return new ChatDataSource(ServiceAccess.resolveConfig(), (ApiClient) appComponent.requestProvider.get());
                    case 3: return new ApiClient((Json) appComponent.serviceProvider.get(), (OkHttpClient) appComponent.clientProvider.get());
                    // Both cookie interceptors are built from the Application held in appModule.
                    case 4: return ClientProvider.createClient(appComponent.createApiRouteFactory(), appComponent.createApiRouteB());
                    case 5: return new ServerRepository((ServerDataSource) appComponent.configProvider.get());
                    // Needs the index 7 Retrofit, which in turn needs the index 8 client and the
                    // index 0 Json.
                    case 6: return new ServerDataSource(ServiceAccess.resolveConfig(), (Retrofit) appComponent.chatUseCaseProvider.get());
                    // Written fully qualified because this RetrofitProvider, in app.network, is a
                    // different class from the imported app.network2 one used in case 0.
                    case 7: return app.network.RetrofitProvider.createRetrofit((Json) appComponent.serviceProvider.get(), (OkHttpClient) appComponent.remoteSourceProvider.get());
                    // Building this client creates two ChatPreferences and so forces the index 9
                    // DataStore.
                    case 8: return OkHttpClientProvider.createOkHttpClient(appComponent.createPreferenceSource(), appComponent.createPreferenceRepository());
                    // Takes the application Context from appModule.
                    case 9: return DataStoreModule.provideDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.appModule));
                    // Any index outside 0 to 9 fails here, because only those ten are registered
                    // in initializeProviders.
                    default: throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Retained activity component: holds the app component and one memoized retained lifecycle,
     * and hands out activity component builders.
     */
    private final static class ActivityComponentImpl extends ActivityComponentBase {

        private final AppComponentImpl appComponent;
        private final ActivityComponentImpl activityComponentImpl = this;


        /**
         * Wrapped in DoubleCheck, so getActivityRetainedLifecycle returns the same lifecycle
         * object for the whole life of this component.
         */
        private Provider activityModelProvider;

        private ActivityComponentImpl(AppComponentImpl appComponent, SavedStateHandleHolder activityModule) {
            this.appComponent = appComponent;
            initializeActivityProvider(activityModule);
        }

        private void initializeActivityProvider(SavedStateHandleHolder activityModule) {
            activityModelProvider = DoubleCheck.provider(new ActivityProvider(appComponent, activityComponentImpl, 0));
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            // Returns a new builder on each call; its build() requires an Activity.
            return new ActivityComponentBuilder(appComponent, activityComponentImpl);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return (ActivityRetainedLifecycle) activityModelProvider.get();
        }

        private final static class ActivityProvider implements Provider {
            private final AppComponentImpl appComponent;
            private final ActivityComponentImpl activityComponent;
            private final int id;

            ActivityProvider(AppComponentImpl appComponent, ActivityComponentImpl activityComponent, int id) {
                this.appComponent = appComponent;
                this.activityComponent = activityComponent;
                this.id = id;
            }

            @Override
            public Object get() {
                // Only index 0 is registered, in initializeActivityProvider, so any other index
                // throws.
                if (id != 0) {
                    throw new AssertionError(id);
                }
                return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
            }
        }
    }

    /**
     * View-model component: its map gives Hilt's view-model factory a provider for ChatViewModel.
     */
    private final static class ChatComponentImpl extends ChatComponentBase {

        private final AppComponentImpl appComponent;
        private final ActivityComponentImpl activityComponent;
        private final ChatComponentImpl chatComponentImpl = this;
        private Provider chatViewModelProvider;

        private ChatComponentImpl(AppComponentImpl appComponent, ActivityComponentImpl activityComponent, SavedStateHandle lifecycle, ViewModelLifecycle chatModule) {
            this.appComponent = appComponent;
            this.activityComponent = activityComponent;
            initializeChatProviders(lifecycle, chatModule);
        }

        private void initializeChatProviders(SavedStateHandle lifecycle, ViewModelLifecycle chatModule) {
            // Not wrapped in DoubleCheck, so each get() builds a new ChatViewModel. All of its
            // dependencies except ChatPreferences are app singletons.
            chatViewModelProvider = new ChatViewModelProvider(appComponent, activityComponent, chatComponentImpl, 0);
        }

        @Override
        public Map getHiltViewModelMap() {
            // LazyClassKeyMap keys the entry by the class-name string, so a lookup by the
            // ChatViewModel class finds it by name.
            return LazyClassKeyMap.of(Collections.singletonMap(ChatClassNameHolder.className, chatViewModelProvider));
        }

        @Override
        public Map getHiltViewModelAssistedMap() {
            // No assisted view models are bound here, so this map is always empty.
            return Collections.emptyMap();
        }

        private abstract static class ChatClassNameHolder {
            /**
             * Must match ChatViewModel's fully qualified name exactly, because a lookup finds the
             * provider by this string.
             */
            static String className = "com.draveto.auto.compose.chat.ChatViewModel";
        }

        private final static class ChatViewModelProvider implements Provider {

            private final AppComponentImpl appComponent;
            private final ActivityComponentImpl activityComponent;
            private final ChatComponentImpl chatComponent;
            private final int id;

            ChatViewModelProvider(AppComponentImpl appComponent, ActivityComponentImpl activityComponent, ChatComponentImpl chatComponent, int id) {
                this.appComponent = appComponent;
                this.activityComponent = activityComponent;
                this.chatComponent = chatComponent;
                this.id = id;
            }

            @Override
            public Object get() {
                if (id != 0) {
                    throw new AssertionError(id);
                }
                // Takes Json (index 0), ChatRepository (1), ServerRepository (5) and the
                // token-carrying client (8) from the app component, plus a fresh ChatPreferences.
                return new ChatViewModel((Json) appComponent.serviceProvider.get(), (ChatRepository) appComponent.dataSourceProvider.get(), (ServerRepository) appComponent.sessionProvider.get(), appComponent.createPreferenceStore(), (OkHttpClient) appComponent.remoteSourceProvider.get());
            }
        }
    }

    /**
     * Activity component for ChatActivity: supplies the view-model keys and a view-model component
     * builder to Hilt's default view-model factory.
     */
    private final static class ChatActivityComponentImpl extends ChatActivityBase {

        private final AppComponentImpl appComponent;
        private final ActivityComponentImpl activityComponent;
        private final ChatActivityComponentImpl chatActivityComponentImpl = this;

        private ChatActivityComponentImpl(AppComponentImpl appComponent, ActivityComponentImpl activityComponent, Activity activity) {
            this.appComponent = appComponent;
            this.activityComponent = activityComponent;

        }

        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder() {
            // Returns a new builder on each call, over the same parent components.
            return new ChatComponentBuilder(appComponent, activityComponent);
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Pairs the key map with a fresh ChatComponentBuilder, which needs a SavedStateHandle
            // and a ViewModelLifecycle before it can build.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ChatComponentBuilder(appComponent, activityComponent));
        }

        @Override
        public Map getViewModelKeys() {
            // The value paired with ChatViewModel comes from FeatureFlags.isEnabled() and is read
            // again on each call.
            return LazyClassKeyMap.of(Collections.singletonMap(ChatActivityClassNameHolder.className, FeatureFlags.isEnabled()));
        }

        @Override
        public void inject(ChatActivity injectable) {

        }

        private abstract static class ChatActivityClassNameHolder {
            /**
             * Keep this equal to ChatClassNameHolder.className, so the key map and the provider
             * map name the same class.
             */
            static String className = "com.draveto.auto.compose.chat.ChatViewModel";
        }
    }

    /**
     * Builds a ChatComponentImpl. Both savedStateHandle(...) and viewModelLifecycle(...) must be
     * called before build().
     */
    private final static class ChatComponentBuilder implements ViewModelComponentBuilder {
        private final AppComponentImpl appComponent;
        private final ActivityComponentImpl activityComponent;
        private SavedStateHandle lifecycle;
        private ViewModelLifecycle chatModule;

        private ChatComponentBuilder(AppComponentImpl appComponent, ActivityComponentImpl activityComponent) {
            this.appComponent = appComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public ChatComponentBuilder savedStateHandle(SavedStateHandle lifecycle) {
            // A null handle throws NullPointerException here, not at build().
            this.lifecycle = (SavedStateHandle) Preconditions.checkNotNull(lifecycle);
            return this;
        }

        @Override
        public ChatComponentBuilder viewModelLifecycle(ViewModelLifecycle chatModule) {
            this.chatModule = (ViewModelLifecycle) Preconditions.checkNotNull(chatModule);
            return this;
        }

        @Override
        public ChatComponentBase build() {
            // Each missing requirement throws IllegalStateException naming the absent type.
            Preconditions.checkBuilderRequirement(lifecycle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(chatModule, ViewModelLifecycle.class);
            return new ChatComponentImpl(appComponent, activityComponent, lifecycle, chatModule);
        }
    }

    /**
     * Builds the activity component for one Activity. It shares its simple name with the Hilt
     * interface it implements, so the implements clause is written fully qualified.
     */
    private final static class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {

        private final AppComponentImpl appComponent;
        private final ActivityComponentImpl activityComponent;
        private Activity activity;

        private ActivityComponentBuilder(AppComponentImpl appComponent, ActivityComponentImpl activityComponent) {
            this.appComponent = appComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public ActivityComponentBuilder activity(Activity activity) {
            // Throws NullPointerException on a null Activity.
            this.activity = (Activity) Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ChatActivityBase build() {
            // An Activity must be supplied through activity(...) before build().
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ChatActivityComponentImpl(appComponent, activityComponent, activity);
        }
    }
}

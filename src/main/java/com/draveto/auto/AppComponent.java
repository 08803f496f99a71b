package com.draveto.auto;

import android.app.Activity;

import androidx.datastore.core.DataStore;
import androidx.lifecycle.f0_2;

import api.ApiClient;

import base.BaseService;

import com.draveto.auto.compose.chat.ChatActivity;
import com.draveto.auto.compose.chat.ChatViewModel;
import com.draveto.auto.compose.chat.FeatureFlags;

import data.BusinessRemoteSource;
import data.BusinessRepository;
import data.ChatLocalSource;
import data.ChatRepository;

import chat.interceptor.ChatResponseInterceptor;
import chat.interceptor.TokenInterceptor;

import java.util.Collections;
import java.util.Map;

import je.z_2;

import app.network2.ClientProvider;
import network.JsonProvider;

import preferences.ChatPreferences;

import route.ApiRouteB;
import route.ApiRouteFactory;

import service.ChatClientProvider;
import service.ServiceProvider;

import sg.m0_2;

import storage.ServiceModule;

/**
 * Hand-written object graph for the app. It wires singletons at application scope, then builds the
 * activity and chat scopes on top of them.
 */
public abstract class AppComponent {

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public final static class AppComponentBuilder {
        private sb.a_2 appModule;

        private AppComponentBuilder() {
        }

        public AppComponentBuilder appModule(sb.a_2 module) {
            // The argument is checked for null when it is set, so a missing module fails here
            // rather than later.
            appModule = (sb.a_2) ub.c_2.b(module);
            return this;
        }

        public AppComponentBase build() {
            // build() fails if appModule() was never called; the module is required.
            ub.c_2.a(appModule, sb.a_2.class);
            return new AppComponentImpl(appModule);
        }
    }

    private final static class AppComponentImpl extends AppComponentBase {

        private final sb.a_2 appModule;
        /**
         * Self-reference handed to each ProviderSwitch so that providers can reach their sibling
         * providers.
         */
        private final AppComponentImpl appComponentImpl = this;
        private ub.d_2 serviceProvider;
        private ub.d_2 clientProvider;
        private ub.d_2 requestProvider;
        private ub.d_2 repositoryProvider;
        private ub.d_2 dataSourceProvider;
        private ub.d_2 dataStoreProvider;
        private ub.d_2 remoteSourceProvider;
        private ub.d_2 configProvider;
        private ub.d_2 sessionProvider;
        private ub.d_2 chatUseCaseProvider;

        private AppComponentImpl(sb.a_2 appModule) {
            this.appModule = appModule;
            // Every provider is created before any get() runs, so lookup order between providers
            // does not matter here.
            initializeProviders(appModule);
        }

        private ApiRouteFactory createApiRouteFactory() {
            return new ApiRouteFactory(sb.b_2.a(appModule));
        }

        private ApiRouteB createApiRouteB() {
            return new ApiRouteB(sb.b_2.a(appModule));
        }

        /**
         * Each call builds a new ChatPreferences; only the DataStore under it is shared.
         */
        private ChatPreferences createPreferenceStore() {
            return new ChatPreferences((DataStore) dataStoreProvider.get());
        }

        private TokenInterceptor createPreferenceSource() {
            return new TokenInterceptor(createPreferenceStore());
        }

        private ChatResponseInterceptor createPreferenceRepository() {
            return new ChatResponseInterceptor(createPreferenceStore(), (ee.b_2) serviceProvider.get());
        }

        private void initializeProviders(sb.a_2 appModule) {

            // The integers are ProviderSwitch case ids and do not follow field order. For example,
            // clientProvider is id 4 and dataSourceProvider is id 1. Keep each id in step with its
            // switch case.
            serviceProvider = ub.a_2.a(new ProviderSwitch(appComponentImpl, 0));
            clientProvider = ub.a_2.a(new ProviderSwitch(appComponentImpl, 4));
            requestProvider = ub.a_2.a(new ProviderSwitch(appComponentImpl, 3));
            repositoryProvider = ub.a_2.a(new ProviderSwitch(appComponentImpl, 2));
            dataSourceProvider = ub.a_2.a(new ProviderSwitch(appComponentImpl, 1));
            dataStoreProvider = ub.a_2.a(new ProviderSwitch(appComponentImpl, 9));
            remoteSourceProvider = ub.a_2.a(new ProviderSwitch(appComponentImpl, 8));
            chatUseCaseProvider = ub.a_2.a(new ProviderSwitch(appComponentImpl, 7));
            configProvider = ub.a_2.a(new ProviderSwitch(appComponentImpl, 6));
            sessionProvider = ub.a_2.a(new ProviderSwitch(appComponentImpl, 5));
        }

        @Override
        public pb.b_2 b() {
            return new ActivityViewModelBuilder(appComponentImpl);
        }

        @Override
        public void inject(InitApp injectable) {

        }

        private static final class ActivityViewModelBuilder implements pb.b_2 {

            private final AppComponentImpl appComponent;
            private rb.f_2 activityModule;

            private ActivityViewModelBuilder(AppComponentImpl appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public ActivityComponentBase build() {
                // The activity module must be given through a(...) before build(), or build()
                // throws.
                ub.c_2.a(activityModule, rb.f_2.class);
                return new ActivityComponentImpl(appComponent, activityModule);
            }

            @Override
            public ActivityViewModelBuilder a(rb.f_2 module) {
                this.activityModule = (rb.f_2) ub.c_2.b(module);
                return this;
            }
        }

        // Creates the singleton bindings, selected by the index given at registration.
        private static final class ProviderSwitch implements ub.d_2 {
            private final AppComponentImpl appComponent;
            private final int id;

            ProviderSwitch(AppComponentImpl appComponent, int id) {
                this.appComponent = appComponent;
                this.id = id;
            }

            @Override
            public Object get() {
                // Each case resolves its dependencies lazily through other providers. The chains
                // are 1→2→3→{0,4} and 5→6→7→{0,8}→9. A cycle added here would recurse without end.
                switch (id) {
                    case 0: return JsonProvider.provideJson();
                    case 1: return new BusinessRepository((BusinessRemoteSource) appComponent.repositoryProvider.get());
                    case 2: return new BusinessRemoteSource(BaseService.resolveConfig(), (ApiClient) appComponent.requestProvider.get());
                    case 3: return new ApiClient((ee.b_2) appComponent.serviceProvider.get(), (z_2) appComponent.clientProvider.get());
                    case 4: return ClientProvider.createClient(appComponent.createApiRouteFactory(), appComponent.createApiRouteB());
                    case 5: return new ChatRepository((ChatLocalSource) appComponent.configProvider.get());
                    case 6: return new ChatLocalSource(BaseService.resolveConfig(), (m0_2) appComponent.chatUseCaseProvider.get());
                    case 7: return ServiceProvider.createService((ee.b_2) appComponent.serviceProvider.get(), (z_2) appComponent.remoteSourceProvider.get());
                    case 8: return ChatClientProvider.createClient(appComponent.createPreferenceSource(), appComponent.createPreferenceRepository());
                    case 9: return ServiceModule.provide(sb.c_2.a(appComponent.appModule));
                    // Reached only when an id is registered that has no matching case.
                    default: throw new AssertionError(id);
                }
            }
        }
    }

    private final static class ActivityComponentImpl extends ActivityComponentBase {

        private final AppComponentImpl appComponent;
        private final ActivityComponentImpl activityComponentImpl = this;


        private ub.d_2 activityModelProvider;

        private ActivityComponentImpl(AppComponentImpl appComponent, rb.f_2 activityModule) {
            this.appComponent = appComponent;
            initializeActivityProvider(activityModule);
        }

        private void initializeActivityProvider(rb.f_2 activityModule) {
            activityModelProvider = ub.a_2.a(new ActivityProvider(appComponent, activityComponentImpl, 0));
        }

        @Override
        public pb.a_2 b() {
            return new ActivityComponentBuilder(appComponent, activityComponentImpl);
        }

        @Override
        public mb.a_2 a() {
            return (mb.a_2) activityModelProvider.get();
        }

        private final static class ActivityProvider implements ub.d_2 {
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
                // Only id 0 is ever registered, so any other id is a wiring mistake.
                if (id != 0) {
                    throw new AssertionError(id);
                }
                return rb.c_2.a();
            }
        }
    }

    private final static class ChatComponentImpl extends ChatComponentBase {

        private final AppComponentImpl appComponent;
        private final ActivityComponentImpl activityComponent;
        private final ChatComponentImpl chatComponentImpl = this;
        private ub.d_2 chatViewModelProvider;

        private ChatComponentImpl(AppComponentImpl appComponent, ActivityComponentImpl activityComponent, f0_2 lifecycle, mb.c_2 chatModule) {
            this.appComponent = appComponent;
            this.activityComponent = activityComponent;
            initializeChatProviders(lifecycle, chatModule);
        }

        private void initializeChatProviders(f0_2 lifecycle, mb.c_2 chatModule) {
            // Unlike the app-scope providers, this one is not wrapped by ub.a_2.a. Each get()
            // therefore builds a new ChatViewModel.
            chatViewModelProvider = new ChatViewModelProvider(appComponent, activityComponent, chatComponentImpl, 0);
        }

        @Override
        public Map a() {
            // The key is the class name string under which this view model is looked up. It must
            // match the key in ChatActivityComponentImpl.b().
            return ub.b_2.b(Collections.singletonMap(ChatClassNameHolder.className, chatViewModelProvider));
        }

        @Override
        public Map b() {
            return Collections.emptyMap();
        }

        private abstract static class ChatClassNameHolder {
            /**
             * Must equal ChatActivityClassNameHolder.className. The two maps are matched by this
             * key.
             */
            static String className = "com.draveto.auto.compose.chat.c";
        }

        private final static class ChatViewModelProvider implements ub.d_2 {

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
                // Shares the application singletons, but gets its own fresh ChatPreferences
                // wrapper.
                return new ChatViewModel((ee.b_2) appComponent.serviceProvider.get(), (BusinessRepository) appComponent.dataSourceProvider.get(), (ChatRepository) appComponent.sessionProvider.get(), appComponent.createPreferenceStore(), (z_2) appComponent.remoteSourceProvider.get());
            }
        }
    }

    private final static class ChatActivityComponentImpl extends ChatActivityBase {

        private final AppComponentImpl appComponent;
        private final ActivityComponentImpl activityComponent;
        private final ChatActivityComponentImpl chatActivityComponentImpl = this;

        private ChatActivityComponentImpl(AppComponentImpl appComponent, ActivityComponentImpl activityComponent, Activity activity) {
            this.appComponent = appComponent;
            this.activityComponent = activityComponent;

        }

        @Override
        public pb.c_2 d() {
            return new ChatComponentBuilder(appComponent, activityComponent);
        }

        @Override
        public qb.a_2.b_2 a() {
            return qb.b_2.a(b(), new ChatComponentBuilder(appComponent, activityComponent));
        }

        @Override
        public Map b() {
            // The flag is read once on each call to b(), so a change takes effect on the next
            // lookup.
            return ub.b_2.b(Collections.singletonMap(ChatActivityClassNameHolder.className, FeatureFlags.isEnabled()));
        }

        @Override
        public void inject(ChatActivity injectable) {

        }

        private abstract static class ChatActivityClassNameHolder {
            static String className = "com.draveto.auto.compose.chat.c";
        }
    }

    private final static class ChatComponentBuilder implements pb.c_2 {
        private final AppComponentImpl appComponent;
        private final ActivityComponentImpl activityComponent;
        private f0_2 lifecycle;
        private mb.c_2 chatModule;

        private ChatComponentBuilder(AppComponentImpl appComponent, ActivityComponentImpl activityComponent) {
            this.appComponent = appComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public ChatComponentBuilder b(f0_2 lifecycle) {
            this.lifecycle = (f0_2) ub.c_2.b(lifecycle);
            return this;
        }

        @Override
        public ChatComponentBuilder a(mb.c_2 chatModule) {
            this.chatModule = (mb.c_2) ub.c_2.b(chatModule);
            return this;
        }

        @Override
        public ChatComponentBase build() {
            // Both the lifecycle and the chat module are required; build() throws if either was
            // not set.
            ub.c_2.a(lifecycle, f0_2.class);
            ub.c_2.a(chatModule, mb.c_2.class);
            return new ChatComponentImpl(appComponent, activityComponent, lifecycle, chatModule);
        }
    }

    private final static class ActivityComponentBuilder implements pb.a_2 {

        private final AppComponentImpl appComponent;
        private final ActivityComponentImpl activityComponent;
        private Activity activity;

        private ActivityComponentBuilder(AppComponentImpl appComponent, ActivityComponentImpl activityComponent) {
            this.appComponent = appComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public ActivityComponentBuilder a(Activity activity) {
            this.activity = (Activity) ub.c_2.b(activity);
            return this;
        }

        @Override
        public ChatActivityBase build() {
            // An Activity must be supplied through a(...) before build().
            ub.c_2.a(activity, Activity.class);
            return new ChatActivityComponentImpl(appComponent, activityComponent, activity);
        }
    }
}

/*
 * Abstract base for the activity component, adding ChatActivityInjector to Hilt's activity
 * component and view-model factory entry points; ChatActivityComponentImpl extends it.
 */
package com.draveto.auto;

import com.draveto.auto.compose.chat.ChatActivityInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ChatActivityBase implements ChatActivityInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, GeneratedComponent {

}

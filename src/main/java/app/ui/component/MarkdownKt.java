/*
 * Shows markdown text inside an Android TextView hosted in Compose. A Markwon renderer is built
 * once and remembered until simpleMode changes. Simple mode only adds an image plugin. Full mode
 * builds a Coil ImageLoader with an animated-image decoder and adds several plugins, including
 * TelLinkPlugin, which links phone numbers. AndroidView creates the view through
 * MarkdownTextViewFactory, and its update callback renders markdownText through the remembered
 * renderer.
 */
package app.ui.component;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.viewinterop.AndroidView_androidKt;

import coil.ComponentRegistry;
import coil.ImageLoader;
import coil.decode.GifDecoder;
import coil.decode.ImageDecoderDecoder;

import io.noties.markwon.Markwon;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import mc.l_2;

import zb.i_2;

public abstract class MarkdownKt {
  public static final void markdown(Modifier modifier, final String markdownText, boolean simpleMode, Composer composer, int changed, int defaults) {
    int dirty;
    Modifier resolvedModifier;
    Composer currentComposer;
    boolean resolvedSimpleMode;
    // The null check runs before the restart group opens, so a null argument throws without
    // leaving the composer mid-group.
    Intrinsics.checkNotNullParameter(markdownText, "markdownText");
    Composer restartComposer = composer.startRestartGroup(-834029734);
    int defaultModifier = defaults & 1;
    // Compose change flags for each parameter: static, changed or unchanged
    if (defaultModifier != 0) {
      dirty = changed | 6;
    } else {
      dirty = changed;
      if ((changed & 14) == 0) {
        dirty |= restartComposer.changed(modifier) ? 4 : 2;
      }
    }
    // markdownText uses slot 2 (bits 4 to 6): 32 means changed and 16 means unchanged.
    if ((defaults & 2) != 0) {
      dirty |= 48;
    } else if ((changed & 112) == 0) {
      dirty |= restartComposer.changed(markdownText) ? 32 : 16;
    }
    int defaultSimpleMode = defaults & 4;
    // simpleMode uses slot 3 (bits 7 to 9): 384 when defaulted, 256 when changed and 128 when
    // unchanged.
    if (defaultSimpleMode != 0) {
      dirty |= 384;
    } else if ((changed & 896) == 0) {
      dirty |= restartComposer.changed(simpleMode) ? 256 : 128;
    }
    // The mask 731 keeps bit 0 plus the two high bits of each slot. 146 is 2 + 16 + 128, so the
    // body is skipped only when all three parameters are unchanged and no restart is forcing it.
    if ((dirty & 731) == 146 && restartComposer.getSkipping()) {
      restartComposer.skipToGroupEnd();
      resolvedModifier = modifier;
      resolvedSimpleMode = simpleMode;
      currentComposer = restartComposer;
    } else {
      resolvedModifier = defaultModifier != 0 ? Modifier.Companion : modifier;
      // An omitted simpleMode falls back to false, which selects the full renderer.
      resolvedSimpleMode = defaultSimpleMode != 0 ? false : simpleMode;
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-834029734, dirty, -1, "com.draveto.auto.compose.base.ui.component.QXMarkdown (QXMarkdown.kt:250)");
      }
      Context context = (Context) restartComposer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
      restartComposer.startReplaceableGroup(321269443);
      // The Markwon instance is remembered and rebuilt only when simpleMode changes
      boolean invalid = (dirty & 896) == 256;
      Object remembered = restartComposer.rememberedValue();
      // The Empty sentinel marks the first composition, when nothing has been remembered yet.
      if (invalid || remembered == Composer.Companion.getEmpty()) {
        if (resolvedSimpleMode) {
          Markwon.Builder simpleBuilder = Markwon.builder(context);
          simpleBuilder.usePlugin(MarkdownImagePlugin.Companion.create(context, false));
          remembered = simpleBuilder.build();
        } else {
          ImageLoader.Builder imageLoaderBuilder = new ImageLoader.Builder(context);
          ComponentRegistry.Builder registryBuilder = new ComponentRegistry.Builder();
          // Animated images: platform ImageDecoder from API 28, GIF decoder below
          if (Build.VERSION.SDK_INT >= 28) {
            registryBuilder.add(new ImageDecoderDecoder.Factory(false, 1, null));
          } else {
            registryBuilder.add(new GifDecoder.Factory(false, 1, null));
          }
          ImageLoader imageLoader = imageLoaderBuilder.components(registryBuilder.build()).build();
          Markwon.Builder fullBuilder = Markwon.builder(context);
          fullBuilder.usePlugin(bc.b_2.l(context));
          fullBuilder.usePlugin(cc.c_2.l(context));
          fullBuilder.usePlugin(MarkdownImagePlugin.Companion.createWithImageLoader(context, imageLoader, true));
          fullBuilder.usePlugin(TelLinkPlugin.Companion.create());
          fullBuilder.usePlugin(ac.a_2.l());
          fullBuilder.usePlugin(dc.e_2.m());
          fullBuilder.usePlugin(l_2.l());
          // TypedValue unit 2 is sp, so 16sp is turned into pixels; with a scaled density of 2.0
          // the value is 32. It matches the 16sp text size set on the TextView.
          fullBuilder.usePlugin(i_2.r(TypedValue.applyDimension(2, 16.0f, context.getResources().getDisplayMetrics()), config -> configureBuilder(config)));
          remembered = fullBuilder.build();
        }
        restartComposer.updateRememberedValue(remembered);
      }
      final Markwon markwon = (Markwon) remembered;
      // The replaceable group opened before the remember block must be closed here, before
      // AndroidView emits, so the group structure stays balanced.
      restartComposer.endReplaceableGroup();
      Intrinsics.checkNotNull(markwon);
      // The TextView is created once by the factory singleton. The update callback captures the
      // current markdownText and renderer, so each recomposition with new text renders it again
      // into the same view.
      AndroidView_androidKt.AndroidView(MarkdownTextViewFactory.INSTANCE, resolvedModifier, (TextView textView) -> {
        Intrinsics.checkNotNullParameter(textView, "textView");
        markwon.setMarkdown(textView, markdownText);
        return Unit.INSTANCE;
      }, restartComposer, ((dirty << 3) & 112) | 6, 0);
      currentComposer = restartComposer;
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    }
    // The resolved values are captured so that a restart replays with the same modifier and mode
    // that were actually used.
    final Modifier finalModifier = resolvedModifier;
    ScopeUpdateScope scope = currentComposer.endRestartGroup();
    if (scope != null) {
      scope.updateScope((nextComposer, force) -> {
        MarkdownKt.markdown(finalModifier, markdownText, resolvedSimpleMode, nextComposer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
      });
    }
  }

  /**
   * Callback passed in full mode at the plugin setup above; it calls h(true) on the builder it
   * receives.
   */
  private static final void configureBuilder(final i_2.c_2 builder) {
    Intrinsics.checkNotNullParameter(builder, "builder");
    builder.h(true);
  }
}

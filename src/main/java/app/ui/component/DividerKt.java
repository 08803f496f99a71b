/*
 * Draws a horizontal divider colored by the theme's dividerColor, as a restartable Compose
 * function with one optional modifier. It follows the same skip logic as the other small
 * components here: work out the modifier's change flags, skip when unchanged, otherwise call
 * m_2.a. It then registers a restart lambda that replays the call with the resolved modifier.
 */
package app.ui.component;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;

import app.ui.theme.AppColors;
import app.ui.theme.AppThemeKt;

import g0.m_2;

import kotlin.Unit;

public abstract class DividerKt {
  public static final void horizontalDivider(Modifier modifier, Composer composer, int changed, int defaults) {
    int dirty;
    Modifier resolvedModifier;
    Composer currentComposer;
    Composer restartComposer = composer.startRestartGroup(-1648871155);
    int defaultModifier = defaults & 1;
    // Compose change flags: mark the modifier as static, changed or unchanged
    if (defaultModifier != 0) {
      dirty = changed | 6;
    } else {
      dirty = changed;
      if ((changed & 14) == 0) {
        // changed() gives 4 when the modifier differs from the previous composition and 2 when it
        // matches; the skip test at the next branch only passes on 2.
        dirty |= restartComposer.changed(modifier) ? 4 : 2;
      }
    }
    if ((dirty & 11) == 2 && restartComposer.getSkipping()) {
      restartComposer.skipToGroupEnd();
      // On a skip the incoming modifier is kept unchanged, so the restart lambda re-passes exactly
      // what this call received.
      resolvedModifier = modifier;
      currentComposer = restartComposer;
    } else {
      // An omitted modifier resolves to Modifier.Companion, the empty modifier.
      resolvedModifier = defaultModifier != 0 ? Modifier.Companion : modifier;
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1648871155, dirty, -1, "com.draveto.auto.compose.base.ui.component.QXHorizontalDivider (QXDivider.kt:10)");
      }
      currentComposer = restartComposer;
      // The modifier is the callee's first argument as well, so dirty & 14 hands over its slot-1
      // flags without shifting; the trailing 2 is the callee's defaults mask.
      m_2.a(resolvedModifier, 0.0f, ((AppColors) restartComposer.consume(AppThemeKt.getLocalAppColors())).dividerColor(), restartComposer, dirty & 14, 2);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    }
    ScopeUpdateScope scope = currentComposer.endRestartGroup();
    if (scope != null) {
      scope.updateScope((nextComposer, force) -> {
        horizontalDivider(resolvedModifier, nextComposer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
      });
    }
  }
}

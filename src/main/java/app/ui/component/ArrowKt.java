/*
 * Draws a theme-tinted element as a restartable Compose function with one optional modifier. It
 * works out change flags for the modifier and skips its body when nothing changed. Otherwise it
 * passes the modifier, an empty string and the theme's arrowTint color to u_2.b, then re-registers
 * itself so Compose can restart it.
 */
package app.ui.component;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;

import app.ui.theme.AppColors;
import app.ui.theme.AppThemeKt;

import g0.u_2;

import kotlin.Unit;

public abstract class ArrowKt {
  public static final void arrow(Modifier modifier, Composer composer, int changed, int defaults) {
    int dirty;
    Composer restartComposer = composer.startRestartGroup(1659397417);
    int defaultModifier = defaults & 1;
    // Compose change flags: mark the modifier as static, changed or unchanged
    if (defaultModifier != 0) {
      // A defaulted modifier gets 6 in its slot, which counts as unchanged: 6 & 11 equals 2, so a
      // call that omits the modifier can still skip.
      dirty = changed | 6;
    } else {
      dirty = changed;
      if ((changed & 14) == 0) {
        dirty |= restartComposer.changed(modifier) ? 4 : 2;
      }
    }
    // Skipping needs the modifier bits to read exactly 2 (unchanged) and bit 0 to be clear,
    // because bit 0 is the force flag set on restart.
    if ((dirty & 11) == 2 && restartComposer.getSkipping()) {
      restartComposer.skipToGroupEnd();
    } else {
      if (defaultModifier != 0) {
        modifier = Modifier.Companion;
      }
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(1659397417, dirty, -1, "com.draveto.auto.compose.base.ui.component.QXArrow (QXArrow.kt:13)");
      }
      // The modifier's flags move from slot 1 (bits 1 to 3) to the callee's third slot (bits 7 to
      // 9, mask 896), and 48 marks the empty-string second argument as static.
      u_2.b(c0.b_2.a(b0.a_2.a), "", modifier, ((AppColors) restartComposer.consume(AppThemeKt.getLocalAppColors())).arrowTint(), restartComposer, ((dirty << 6) & 896) | 48, 0);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    }
    ScopeUpdateScope scope = restartComposer.endRestartGroup();
    if (scope != null) {
      final Modifier finalModifier = modifier;
      scope.updateScope((nextComposer, force) -> {
        // The restart replays the call with the captured modifier and the original defaults mask;
        // changed | 1 sets the force bit.
        arrow(finalModifier, nextComposer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
      });
    }
  }
}

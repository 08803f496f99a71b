/*
 * Draws the app bar title. ScreenLayout creates one per drawn screen, capturing titleRes, wraps it
 * under key 39605495 and passes it to AppBarKt.a. The text is the string for that resource id,
 * styled with MaterialTheme.a.c(composer, MaterialTheme.b).n().
 */
package ui.setup;

import dd.Function2;

import ed.Lambda;

import g0.MaterialTheme;
import g0.TextKt;

import i0.Composer;
import i0.ComposerKt;

import r1.StringResources_androidKt;

import rc.Unit;

final class TitleTextLambda extends Lambda implements Function2
{
    /**
     * This is the resource id from layoutScreen's titleRes, fixed for the life of this object.
     */
    final int $titleRes;

    TitleTextLambda(int i)
    {
        super(2);
        this.$titleRes = i;
    }

    public final void renderTitle(Composer composer, int i)
    {
        // Skipped only when i & 11 equals 2 and q() returns true. For example, i = 3 always draws.
        if ((i & 11) == 2 && composer.q())
        {
            composer.x();
        }
        else
        {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(39605495, i, -1, "com.draveto.auto.compose.base.ui.setup.QXScreen.<anonymous>.<anonymous> (QXScreen.kt:38)");
            }

            TextKt.b(StringResources_androidKt.a($titleRes, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, MaterialTheme.a.c(composer, MaterialTheme.b).n(), composer, 0, 0, 65534);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object o, Object obj)
    {
        // The casts throw ClassCastException if the arguments are not a Composer and a Number.
        renderTitle((Composer) o, ((Number) obj).intValue());
        return Unit.INSTANCE;
    }
}

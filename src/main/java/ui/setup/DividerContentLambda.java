/*
 * Draws a surface whose body is the shared preview content. That body in turn calls
 * ScreenLayout.layoutScreen with no-op callbacks and empty bodies, so this class sits at the top
 * of that chain. SingletonLambdas holds its wrapped instance under key -1839830735.
 */
package ui.setup;

import androidx.compose.foundation.layout.SizeKt;

import dd.Function2;

import ed.Lambda;

import g0.MaterialTheme;
import g0.SurfaceKt;

import i0.Composer;
import i0.ComposerKt;

import rc.Unit;

import u0.Modifier;

final class DividerContentLambda extends Lambda implements Function2
{
    public static final DividerContentLambda instance = new DividerContentLambda();

    DividerContentLambda()
    {
        super(2);
    }

    public final void renderContent(Composer composer, int i)
    {
        // Skipped only when i & 11 equals 2 and q() returns true. For example, i = 0 always draws.
        if ((i & 11) == 2 && composer.q())
        {
            composer.x();
        }
        else
        {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1839830735, i, -1, "com.draveto.auto.compose.base.ui.setup.ComposableSingletons$QXScreenKt.lambda-7.<anonymous> (QXScreen.kt:76)");
            }

            // The modifier passes through SizeKt.d. The surface color is read from
            // MaterialTheme.a.a(composer, MaterialTheme.b).a() on each draw.
            SurfaceKt.a(SizeKt.d(Modifier.a_5, 0.0F, 1, null), null, MaterialTheme.a.a(composer, MaterialTheme.b).a(), 0L, 0.0F, 0.0F, null, SingletonLambdas.instance.getPreviewContent(), composer, 12582918, 122);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object o, Object obj)
    {
        renderContent((Composer) o, ((Number) obj).intValue());
        return Unit.INSTANCE;
    }
}

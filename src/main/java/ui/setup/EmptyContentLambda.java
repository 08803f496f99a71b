/*
 * Two-argument body that emits nothing but trace markers. SingletonLambdas wraps it under key
 * -1777365095, and PreviewContentLambda passes that wrapper as layoutScreen's content, so the
 * screen's column holds nothing.
 */
package ui.setup;

import dd.Function2;

import ed.Lambda;

import i0.Composer;
import i0.ComposerKt;

import rc.Unit;

final class EmptyContentLambda extends Lambda implements Function2
{
    public static final EmptyContentLambda instance = new EmptyContentLambda();

    EmptyContentLambda()
    {
        super(2);
    }

    public final void renderContent(Composer composer, int i)
    {
        // Skipped only when i & 11 equals 2 and q() returns true. Either way nothing is drawn.
        if ((i & 11) == 2 && composer.q())
        {
            composer.x();
        }
        else
        {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1777365095, i, -1, "com.draveto.auto.compose.base.ui.setup.ComposableSingletons$QXScreenKt.lambda-5.<anonymous> (QXScreen.kt:93)");
            }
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

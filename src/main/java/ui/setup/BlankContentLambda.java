/*
 * Empty row-scoped body that layoutScreen uses as bottomBar when bit 4 of defaults is set.
 * SingletonLambdas wraps its single instance under key 581378599. Apart from the trace markers it
 * emits nothing, so the app bar slot it fills stays empty.
 */
package ui.setup;

import dd.Function3;

import ed.Intrinsics;
import ed.Lambda;

import i0.Composer;
import i0.ComposerKt;

import rc.Unit;

import u.RowScope;

final class BlankContentLambda extends Lambda implements Function3
{
    public static final BlankContentLambda instance = new BlankContentLambda();

    BlankContentLambda()
    {
        super(3);
    }

    public final void renderContent(RowScope rowScope, Composer composer, int i)
    {
        // A null row scope throws here, before any skip check.
        Intrinsics.checkNotNullParameter(rowScope, "$this$null");
        // Worked example: i = 16 gives 16 & 81 = 16, so the call can be skipped when q() is true.
        // i = 17 gives 17 and never skips.
        if ((i & 81) == 16 && composer.q())
        {
            composer.x();
        }
        else
        {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(581378599, i, -1, "com.draveto.auto.compose.base.ui.setup.ComposableSingletons$QXScreenKt.lambda-1.<anonymous> (QXScreen.kt:31)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object o, Object obj, Object obj2)
    {
        renderContent((RowScope) o, (Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }
}

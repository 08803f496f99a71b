/*
 * Row-scoped body that draws one button whose click does nothing. It calls ButtonKt.c with
 * NoOpClickAction, using the shared text-button body as the label. PreviewContentLambda passes its
 * wrapped form, held in SingletonLambdas under key -1983694272, to layoutScreen as bottomBar.
 * layoutScreen then hands it to AppBarKt.a along with the title and back button.
 */
package ui.setup;

import dd.Function3;

import ed.Intrinsics;
import ed.Lambda;

import g0.ButtonKt;

import i0.Composer;
import i0.ComposerKt;

import rc.Unit;

import u.RowScope;

final class EmptyButtonContentLambda extends Lambda implements Function3
{
    public static final EmptyButtonContentLambda instance = new EmptyButtonContentLambda();

    EmptyButtonContentLambda()
    {
        super(3);
    }

    public final void renderContent(RowScope rowScope, Composer composer, int i)
    {
        // A null row scope throws here, before any skip check.
        Intrinsics.checkNotNullParameter(rowScope, "$this$QXScreen");
        // Worked example: i = 16 gives 16 & 81 = 16, so drawing is skipped when q() is true. i = 0
        // gives 0 and always draws.
        if ((i & 81) == 16 && composer.q())
        {
            composer.x();
        }
        else
        {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1983694272, i, -1, "com.draveto.auto.compose.base.ui.setup.ComposableSingletons$QXScreenKt.lambda-4.<anonymous> (QXScreen.kt:84)");
            }
            // Every press runs the shared NoOpClickAction, so the button triggers no work of its
            // own.
            ButtonKt.c(NoOpClickAction.instance, null, false, null, null, null, null, null, null, SingletonLambdas.instance.getTextButtonContent(), composer, 805306374, 510);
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

/*
 * Shared icon body for the back button. SingletonLambdas wraps its single instance under key
 * -614544874, and BackButtonLambda passes that wrapper to IconButtonKt.a. It draws one icon, built
 * by c0.a_2.a from b0.a_2.a, with a string looked up from a fixed resource id as the second
 * argument.
 */
package ui.setup;

import dd.Function2;

import ed.Lambda;

import g0.IconKt;

import i0.Composer;
import i0.ComposerKt;

import r1.StringResources_androidKt;

import rc.Unit;

final class BackIconContentLambda extends Lambda implements Function2
{
    public static final BackIconContentLambda instance = new BackIconContentLambda();

    BackIconContentLambda()
    {
        super(2);
    }

    public final void renderContent(Composer composer, int i)
    {
        // Drawing is skipped only when i & 11 equals 2 and q() returns true. For example, i = 0
        // always draws.
        if ((i & 11) == 2 && composer.q())
        {
            composer.x();
        }
        else
        {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-614544874, i, -1, "com.draveto.auto.compose.base.ui.setup.ComposableSingletons$QXScreenKt.lambda-2.<anonymous> (QXScreen.kt:45)");
            }
            IconKt.b(c0.a_2.a(b0.a_2.a), StringResources_androidKt.a(17039360, composer, 6), null, 0L, composer, 0, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object o, Object obj)
    {
        // The casts throw ClassCastException if the arguments are not a Composer and a Number.
        renderContent((Composer) o, ((Number) obj).intValue());
        return Unit.INSTANCE;
    }
}

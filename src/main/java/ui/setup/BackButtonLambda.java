/*
 * Draws the back button of the screen's app bar. ScreenLayout builds one per drawn screen,
 * capturing the caller's onBackClick, and wraps it under key 31606521. When drawn, it hands that
 * callback and the shared back-icon body to IconButtonKt.a.
 */
package ui.setup;

import dd.Function0;
import dd.Function2;

import ed.Lambda;

import g0.IconButtonKt;

import i0.Composer;
import i0.ComposerKt;

import rc.Unit;

final class BackButtonLambda extends Lambda implements Function2
{
    /**
     * This is the callback from layoutScreen's onBackClick. Only the icon button it is given to
     * fires it.
     */
    final Function0 $onBackClick;

    BackButtonLambda(Function0 onBackClick)
    {
        super(2);
        this.$onBackClick = onBackClick;
    }

    public final void renderBackButton(Composer composer, int i)
    {
        // Worked example: i = 2 or i = 6 both mask to 2, so drawing is skipped whenever q() is
        // true. i = 3 masks to 3 and always draws.
        if ((i & 11) == 2 && composer.q())
        {
            composer.x();
        }
        else
        {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(31606521, i, -1, "com.draveto.auto.compose.base.ui.setup.QXScreen.<anonymous>.<anonymous> (QXScreen.kt:44)");
            }

            IconButtonKt.a($onBackClick, null, false, null, null, SingletonLambdas.instance.getBackIconContent(), composer, 196608, 30);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object o, Object obj)
    {
        renderBackButton((Composer) o, ((Number) obj).intValue());
        return Unit.INSTANCE;
    }
}

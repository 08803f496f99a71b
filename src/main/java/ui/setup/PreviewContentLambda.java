/*
 * Fills the surface drawn by DividerContentLambda with a whole screen. It calls
 * ScreenLayout.layoutScreen with a fixed title resource id, NoOpDismissAction as the back action,
 * the empty-button body as bottomBar and the empty body as content. SingletonLambdas holds its
 * wrapped instance under key -844699722.
 */
package ui.setup;

import dd.Function2;

import ed.Lambda;

import i0.Composer;
import i0.ComposerKt;

import rc.Unit;

final class PreviewContentLambda extends Lambda implements Function2
{
    public static final PreviewContentLambda instance = new PreviewContentLambda();

    PreviewContentLambda()
    {
        super(2);
    }

    public final void renderContent(Composer composer, int i)
    {
        if ((i & 11) == 2 && composer.q())
        {
            composer.x();
        }
        else
        {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-844699722, i, -1, "com.draveto.auto.compose.base.ui.setup.ComposableSingletons$QXScreenKt.lambda-6.<anonymous> (QXScreen.kt:80)");
            }
            NoOpDismissAction dismissAction = NoOpDismissAction.instance;
            SingletonLambdas singletons = SingletonLambdas.instance;
            // The value 3510 is 6 + 48 + 384 + 3072, one value in each parameter slot, so
            // layoutScreen runs none of its h/k checks. With defaults 0, the bottomBar given here
            // is used as is.
            ScreenLayout.layoutScreen(17039380, dismissAction, singletons.getEmptyButtonContent(), singletons.getEmptyContent(), composer, 3510, 0);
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

/*
 * Draws the label of the button made by EmptyButtonContentLambda. The label is a string from a
 * fixed resource id, drawn in the theme's p() color, with the surrounding text style altered as
 * noted below. SingletonLambdas wraps its single instance under key 1532317283, and
 * getTextButtonContent returns that wrapper.
 */
package ui.setup;

import dd.Function3;

import ed.Intrinsics;
import ed.Lambda;

import f2.TextDecoration;

import g0.MaterialTheme;
import g0.TextKt;

import i0.Composer;
import i0.ComposerKt;

import r1.StringResources_androidKt;

import rc.Unit;

import u.RowScope;

import u1.TextStyle;

final class TextButtonContentLambda extends Lambda implements Function3
{
    public static final TextButtonContentLambda instance = new TextButtonContentLambda();

    TextButtonContentLambda()
    {
        super(3);
    }

    public final void renderContent(RowScope rowScope, Composer composer, int i)
    {
        // A null row scope throws here, before any skip check.
        Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
        // Worked example: i = 16 masks to 16, so the label is skipped when q() is true. i = 80
        // masks to 80 and always draws.
        if ((i & 81) == 16 && composer.q())
        {
            composer.x();
        }
        else
        {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1532317283, i, -1, "com.draveto.auto.compose.base.ui.setup.ComposableSingletons$QXScreenKt.lambda-3.<anonymous> (QXScreen.kt:85)");
            }
            // The string is resolved on each draw with the current composer.
            String text = StringResources_androidKt.a(17039361, composer, 6);
            // Current text style with only the text decoration replaced
            TextStyle style = TextStyle.c((TextStyle) composer.r(TextKt.c()), 0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, TextDecoration.b.d(), null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16773119, null);

            // The color comes from MaterialTheme.a.a(...).p(), the same accessor ScreenChromeSlot
            // uses for three app bar colors.
            TextKt.b(text, null, MaterialTheme.a.a(composer, MaterialTheme.b).p(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, composer, 0, 0, 65530);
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

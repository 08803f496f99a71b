/*
 * Zero-argument action that does nothing and returns Unit. EmptyButtonContentLambda passes its
 * single instance to ButtonKt.c as the click handler.
 */
package ui.setup;

import dd.Function0;

import ed.Lambda;

import rc.Unit;

final class NoOpClickAction extends Lambda implements Function0
{
    public static final NoOpClickAction instance = new NoOpClickAction();

    NoOpClickAction()
    {
        super(0);
    }

    public final void onClick() {}

    @Override
    public Object invoke()
    {
        onClick();
        return Unit.INSTANCE;
    }
}

/*
 * Zero-argument action that does nothing and returns Unit. PreviewContentLambda passes its single
 * instance to layoutScreen as onBackClick, so the back button does nothing.
 */
package ui.setup;

import dd.Function0;

import ed.Lambda;

import rc.Unit;

final class NoOpDismissAction extends Lambda implements Function0
{
    public static final NoOpDismissAction instance = new NoOpDismissAction();

    NoOpDismissAction()
    {
        super(0);
    }

    public final void onDismiss() {}

    @Override
    public Object invoke()
    {
        onDismiss();
        return Unit.INSTANCE;
    }
}

/*
 * Holds one shared wrapper per body. Each static field passes a lambda's single instance to
 * ComposableLambdaKt.composableLambdaInstance under the key that lambda uses as its trace key. The
 * getters return those fields. The fields are set in declaration order when the class loads. Each
 * getter reads its public, non-final field at call time, so any later assignment to that field
 * changes what the getter returns.
 */
package ui.setup;

import dd.Function2;
import dd.Function3;

import q0.ComposableLambdaKt;

public final class SingletonLambdas
{
    public static final SingletonLambdas instance = new SingletonLambdas();

    /**
     * Field names carry the key without its sign. This key is positive, while lambda$614544874$
     * holds key -614544874.
     */
    public static Function3 lambda$581378599$ = ComposableLambdaKt.composableLambdaInstance(581378599, false, BlankContentLambda.instance);

    public static Function2 lambda$614544874$ = ComposableLambdaKt.composableLambdaInstance(-614544874, false, BackIconContentLambda.instance);

    public static Function3 lambda$1532317283$ = ComposableLambdaKt.composableLambdaInstance(1532317283, false, TextButtonContentLambda.instance);

    public static Function3 lambda$1983694272$ = ComposableLambdaKt.composableLambdaInstance(-1983694272, false, EmptyButtonContentLambda.instance);

    public static Function2 lambda$1777365095$ = ComposableLambdaKt.composableLambdaInstance(-1777365095, false, EmptyContentLambda.instance);

    public static Function2 lambda$844699722$ = ComposableLambdaKt.composableLambdaInstance(-844699722, false, PreviewContentLambda.instance);

    public static Function2 lambda$1839830735$ = ComposableLambdaKt.composableLambdaInstance(-1839830735, false, DividerContentLambda.instance);

    /**
     * layoutScreen uses this when bit 4 of defaults is set.
     */
    public final Function3 getBlankContent()
    {
        return SingletonLambdas.lambda$581378599$;
    }

    public final Function2 getBackIconContent()
    {
        return SingletonLambdas.lambda$614544874$;
    }

    public final Function3 getTextButtonContent()
    {
        return SingletonLambdas.lambda$1532317283$;
    }

    public final Function3 getEmptyButtonContent()
    {
        return SingletonLambdas.lambda$1983694272$;
    }

    public final Function2 getEmptyContent()
    {
        return SingletonLambdas.lambda$1777365095$;
    }

    /**
     * DividerContentLambda draws this inside its surface.
     */
    public final Function2 getPreviewContent()
    {
        return SingletonLambdas.lambda$844699722$;
    }
}

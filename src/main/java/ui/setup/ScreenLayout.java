/*
 * Builds the setup screen. layoutScreen merges the caller's change mask with its own checks, then,
 * unless it skips, calls ScaffoldKt.b with two local slot classes. ScreenChromeSlot draws the app
 * bar from a TitleTextLambda, a BackButtonLambda and the resolved bottomBar. ScreenBodySlot places
 * content in an inline column padded by the scaffold's PaddingValues. After drawing or skipping,
 * it hands a ScreenRetryLambda to the update scope, which calls layoutScreen again with the same
 * arguments.
 */
package ui.setup;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;

import dd.Function0;
import dd.Function2;
import dd.Function3;

import ed.Intrinsics;
import ed.Lambda;

import g0.AppBarKt;
import g0.MaterialTheme;
import g0.ScaffoldKt;
import g0.TopAppBarColors;
import g0.TopAppBarDefaults;

import i0.Applier;
import i0.ComposablesKt;
import i0.Composer;
import i0.ComposerKt;
import i0.CompositionLocalMap;
import i0.RecomposeScopeImplKt;
import i0.ScopeUpdateScope;
import i0.SkippableUpdater;
import i0.Updater;

import m1.LayoutKt;
import m1.MeasurePolicy;

import o1.ComposeUiNode;

import q0.ComposableLambdaKt;

import rc.Unit;

import u.Arrangement;
import u.ColumnKt;
import u.ColumnScopeInstance;
import u.PaddingValues;

import u0.Alignment;
import u0.Modifier;

public abstract class ScreenLayout
{
    /**
     * changed holds one slot per parameter, in order titleRes (mask 14), onBackClick (112),
     * bottomBar (896) and content (7168). The defaults values 1, 2, 4 and 8 mark the same four
     * parameters as defaulted. onBackClick and content must not be null.
     */
    public static final void layoutScreen(final int titleRes, final Function0 onBackClick, Function3 bottomBar, final Function2 content, Composer composer, final int changed, final int defaults)
    {
        int i = changed;
        Intrinsics.checkNotNullParameter(onBackClick, "onBackClick");
        Intrinsics.checkNotNullParameter(content, "content");

        Function3 resolvedBottomBar;

        Composer screenComposer = composer.o(596124366);
        // Merge the caller's change flags with this call's own parameter checks
        if ((defaults & 1) != 0) {
            i = changed | 6;
        } else if ((changed & 14) == 0) {
            // This check runs only when the caller's titleRes slot is 0: h(titleRes) adds 4 when
            // true and 2 when false. For example, changed = 0 with h false gives i = 2.
            i = (screenComposer.h(titleRes) ? 4 : 2) | changed;
        }

        if ((defaults & 2) != 0) {
            i |= 48;
        } else if ((changed & 112) == 0) {
            i |= screenComposer.k(onBackClick) ? 32 : 16;
        }

        // Every branch keeps the raw argument for now. The blank default is filled in only after
        // the skip decision.
        if ((defaults & 4) != 0) {
            i |= 384;
            resolvedBottomBar = bottomBar;
        } else if ((changed & 896) == 0) {
            resolvedBottomBar = bottomBar;
            i |= screenComposer.k(resolvedBottomBar) ? 256 : 128;
        } else {
            resolvedBottomBar = bottomBar;
        }

        if ((defaults & 8) != 0) {
            i |= 3072;
        } else if ((changed & 7168) == 0) {
            i |= screenComposer.k(content) ? 2048 : 1024;
        }

        // The value 1170 is 2 + 16 + 128 + 1024, the value each slot holds when its check came out
        // false. A defaulted slot adds 6, 48, 384 or 3072, and each masks to that same value, so
        // defaults alone never block skipping. For example, 3510 from PreviewContentLambda also
        // masks to 1170.
        if (((i & 5851) == 1170) && screenComposer.q()) {
            screenComposer.x();
        } else {
            // The blank body replaces bottomBar only on the drawing path. A skipped call keeps the
            // raw argument, and the retry passes defaults unchanged, so the next run resolves it
            // again.
            if ((defaults & 4) != 0) {
                resolvedBottomBar = SingletonLambdas.instance.getBlankContent();
            }

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(596124366, i, -1, "com.draveto.auto.compose.base.ui.setup.QXScreen (QXScreen.kt:33)");
            }

            Function3 topBarActions = resolvedBottomBar;

            class ScreenChromeSlot extends Lambda implements Function2
            {
                ScreenChromeSlot()
                {
                    super(2);
                }

                public final void renderChrome(Composer slotComposer, int slotChanged)
                {
                    if ((slotChanged & 11) == 2 && slotComposer.q())
                    {
                        slotComposer.x();
                    }
                    else
                    {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(2094825362, slotChanged, -1, "com.draveto.auto.compose.base.ui.setup.QXScreen.<anonymous> (QXScreen.kt:36)");
                        }

                        TopAppBarDefaults appBarDefaults = TopAppBarDefaults.a;
                        MaterialTheme theme = MaterialTheme.a;
                        int themeStable = MaterialTheme.b;

                        // The app bar colors come from TopAppBarDefaults.b: one theme color is
                        // read through z(), and a second, read through p(), fills three arguments.
                        TopAppBarColors colors = appBarDefaults.b(theme.a(slotComposer, themeStable).z(), 0L, theme.a(slotComposer, themeStable).p(), theme.a(slotComposer, themeStable).p(), theme.a(slotComposer, themeStable).p(), slotComposer, TopAppBarDefaults.b << 15, 2);

                        // The title and back button are wrapped under 39605495 and 31606521, the
                        // same numbers their classes use as trace keys. The bottomBar goes to this
                        // app bar call, not to the scaffold.
                        AppBarKt.a(ComposableLambdaKt.composableLambda(slotComposer, 39605495, true, new TitleTextLambda(titleRes)), null, ComposableLambdaKt.composableLambda(slotComposer, 31606521, true, new BackButtonLambda(onBackClick)), topBarActions, null, colors, null, slotComposer, 390, 82);

                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                }

                @Override
                public Object invoke(Object o, Object obj)
                {
                    renderChrome((Composer) o, ((Number) obj).intValue());
                    return Unit.INSTANCE;
                }
            }

            class ScreenBodySlot extends Lambda implements Function3
            {
                ScreenBodySlot()
                {
                    super(3);
                }

                public final void renderBody(PaddingValues contentPadding, Composer slotComposer, int slotChanged)
                {
                    Intrinsics.checkNotNullParameter(contentPadding, "contentPadding");
                    if ((slotChanged & 14) == 0) {
                        slotChanged |= slotComposer.O(contentPadding) ? 4 : 2;
                    }

                    // Worked example: slotChanged = 16 with O false gives 18, so drawing is
                    // skipped when q() is true. slotChanged = 0 gives 2, and 2 & 91 = 2, so it
                    // never skips.
                    if (((slotChanged & 91) == 18) && slotComposer.q()) {
                        slotComposer.x();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-1126411171, slotChanged, -1, "com.draveto.auto.compose.base.ui.setup.QXScreen.<anonymous> (QXScreen.kt:61)");
                        }

                        Modifier modifier = SizeKt.d(PaddingKt.g(Modifier.a_5, contentPadding), 0.0F, 1, null);

                        Function2 body = content;
                        // Inlined Column layout holding the screen content
                        slotComposer.e(-483455358);

                        MeasurePolicy measurePolicy = ColumnKt.a(Arrangement.a.f(), Alignment.a.d(), slotComposer, 0);

                        slotComposer.e(-1323940314);

                        int compositeKeyHash = ComposablesKt.a(slotComposer, 0);

                        CompositionLocalMap localMap = slotComposer.D();
                        ComposeUiNode.Companion node = ComposeUiNode.f0;

                        Function0 nodeFactory = node.a();
                        Function3 skippableContent = LayoutKt.a(modifier);

                        if (!(slotComposer.s() instanceof Applier)) {
                            ComposablesKt.c();
                        }

                        // Keep the calls from here to the end of the body in this order and in
                        // equal numbers. There are three e(...) calls against three L() calls, and
                        // this p() against the one M().
                        slotComposer.p();

                        // J receives the factory from node.a() only when l() is true. Otherwise
                        // F() is called with no factory.
                        if (slotComposer.l()) {
                            slotComposer.J(nodeFactory);
                        } else {
                            slotComposer.F();
                        }

                        Composer updater = Updater.a(slotComposer);
                        Updater.b(updater, measurePolicy, node.c());
                        Updater.b(updater, localMap, node.e());

                        Function2 setKeyHash = node.b();

                        // Worked example: if f() holds 5 and the new hash is 7, both G(7) and z(7,
                        // setKeyHash) run. If f() already holds 7 and l() is false, neither runs.
                        if (updater.l() || !Intrinsics.areEqual(updater.f(), compositeKeyHash)) {
                            updater.G(compositeKeyHash);

                            updater.z(compositeKeyHash, setKeyHash);
                        }

                        skippableContent.invoke(SkippableUpdater.a(SkippableUpdater.b(slotComposer)), slotComposer, 0);

                        slotComposer.e(2058660585);

                        ColumnScopeInstance columnScope = ColumnScopeInstance.a;
                        // content is called with mask 0. With the bodies shown, 0 & 11 is 0, so
                        // none of them takes its skip path from this call.
                        body.invoke(slotComposer, 0);
                        slotComposer.L();
                        slotComposer.M();
                        slotComposer.L();
                        slotComposer.L();

                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                }

                @Override
                public Object invoke(Object o, Object obj, Object obj2)
                {
                    renderBody((PaddingValues) o, (Composer) obj, ((Number) obj2).intValue());
                    return Unit.INSTANCE;
                }
            }

            ScreenBodySlot screenBodySlot = new ScreenBodySlot();

            // Each slot is wrapped under the key that its body uses as a trace key.
            ScaffoldKt.b(null, ComposableLambdaKt.composableLambda(screenComposer, 2094825362, true, new ScreenChromeSlot()), null, null, null, 0, 0L, 0L, null, ComposableLambdaKt.composableLambda(screenComposer, -1126411171, true, screenBodySlot), screenComposer, 805306416, 509);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        // Re-run this screen with the same arguments when its scope is recomposed
        ScopeUpdateScope updateScope = screenComposer.u();
        // When u() returns null, no retry is registered.
        if (updateScope != null) {

            // This captures resolvedBottomBar, which is the blank body after a drawing run with
            // bit 4 of defaults set, and the raw argument otherwise.
            final Function3 bottom2 = resolvedBottomBar;

            class ScreenRetryLambda extends Lambda implements Function2
            {
                ScreenRetryLambda()
                {
                    super(2);
                }

                public final void renderLayout(Composer restartComposer, int restartChanged)
                {
                    // The rerun gets the original changed with bit 0 set, passed through
                    // RecomposeScopeImplKt.a, rather than the merged i. The slot checks therefore
                    // start again from the caller's values. restartChanged is not read.
                    ScreenLayout.layoutScreen(titleRes, onBackClick, bottom2, content, restartComposer, RecomposeScopeImplKt.a(changed | 1), defaults);
                }

                @Override
                public Object invoke(Object o, Object obj)
                {
                    renderLayout((Composer) o, ((Number) obj).intValue());
                    return Unit.INSTANCE;
                }
            }

            ScreenRetryLambda screenRetryLambda = new ScreenRetryLambda();

            updateScope.a(screenRetryLambda);
        }
    }
}

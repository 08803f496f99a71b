/*
 * Markwon plugin that turns on phone and web linking by requiring CorePlugin and attaching
 * TelLinkInstaller to it. Markwon runs that action once CorePlugin is present, and the action adds
 * TelLinkVisitor as a text listener. Instances come from Companion.create, which MarkdownKt calls
 * in full mode only.
 */
package app.ui.component;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.core.CorePlugin;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TelLinkPlugin extends AbstractMarkwonPlugin {
  public static final Companion Companion = new Companion(null);

  /**
   * The marker parameter gives Companion an accessible route to the private no-argument
   * constructor.
   */
  public /* synthetic */ TelLinkPlugin(DefaultConstructorMarker marker) {
    this();
  }

  @Override
  public void configure(MarkwonPlugin.Registry registry) {
    Intrinsics.checkNotNullParameter(registry, "registry");
    // require makes CorePlugin a dependency of this plugin and runs TelLinkInstaller against it.
    registry.require(CorePlugin.class, TelLinkInstaller.INSTANCE);
  }

  private TelLinkPlugin() {
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final TelLinkPlugin create() {
      return new TelLinkPlugin(null);
    }

    private Companion() {
    }
  }
}

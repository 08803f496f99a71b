/*
 * Markwon action that runs against the CorePlugin required by TelLinkPlugin. It registers a new
 * TelLinkVisitor as that plugin's text-added listener.
 */
package app.ui.component;

import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.core.CorePlugin;

import kotlin.jvm.internal.Intrinsics;

final class TelLinkInstaller implements MarkwonPlugin.Action {
  public static final TelLinkInstaller INSTANCE = new TelLinkInstaller();

  @Override
  public void apply(MarkwonPlugin plugin) {
    // The action is only registered against CorePlugin.class, so the plugin handed in here matches
    // the cast.
    addLinkify((CorePlugin) plugin);
  }

  public final void addLinkify(CorePlugin plugin) {
    Intrinsics.checkNotNullParameter(plugin, "corePlugin");
    plugin.addOnTextAddedListener(new TelLinkVisitor());
  }
}

package app.ui.component

import android.os.Build
import android.util.TypedValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import io.noties.markwon.Markwon
import io.noties.markwon.ext.latex.JLatexMathPlugin
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.ext.tasklist.TaskListPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin

/**
 * Renders Markdown in a TextView; simpleMode uses only the image plugin, while the full mode
 * adds the other plugins, tel links and animated images.
 */
@Composable
fun markdown(modifier: Modifier = Modifier, markdownText: String, simpleMode: Boolean = false) {
    val context = LocalContext.current
    // The Markwon instance is remembered and rebuilt only when simpleMode changes
    val markwon = remember(simpleMode) {
        if (simpleMode) {
            // Uses the context's shared Coil loader with animation off, so animated images stay
            // still.
            Markwon.builder(context)
                .usePlugin(MarkdownImagePlugin.create(context, false))
                .build()
        } else {
            // Animated images: platform ImageDecoder from API 28, GIF decoder below
            val imageLoader = ImageLoader.Builder(context)
                .components {
                    if (Build.VERSION.SDK_INT >= 28) {
                        add(ImageDecoderDecoder.Factory())
                    } else {
                        add(GifDecoder.Factory())
                    }
                }
                .build()
            // Every markdown view in full mode gets tables, task lists, strikethrough, HTML, tel
            // links and LaTeX.
            Markwon.builder(context)
                .usePlugin(TablePlugin.create(context))
                .usePlugin(TaskListPlugin.create(context))
                .usePlugin(MarkdownImagePlugin.createWithImageLoader(context, imageLoader, true))
                .usePlugin(telLinkPlugin())
                .usePlugin(StrikethroughPlugin.create())
                .usePlugin(HtmlPlugin.create())
                .usePlugin(MarkwonInlineParserPlugin.create())
                // 16sp in pixels, the same size as the TextView text
                .usePlugin(
                    JLatexMathPlugin.create(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, context.resources.displayMetrics)
                    ) { builder -> builder.inlinesEnabled(true) }
                )
                .build()
        }
    }
    // The update lambda reruns setMarkdown whenever markdownText changes; the factory runs only
    // once per view.
    AndroidView(
        factory = { MarkdownTextViewFactory.INSTANCE.invoke(it) },
        modifier = modifier,
        update = { textView -> markwon.setMarkdown(textView, markdownText) },
    )
}

// TelLinkPlugin is built through its Java companion field.
private fun telLinkPlugin(): TelLinkPlugin {
    // Each call builds a new plugin, one per remembered Markwon.
    val companion: TelLinkPlugin.Companion = TelLinkPlugin.Companion
    return companion.create()
}

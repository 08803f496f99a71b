/*
 * Loads the images in Markwon-rendered text through a Coil ImageLoader. The plugin registers an
 * ImageSpanFactory for Image nodes and installs one loader that turns each AsyncDrawable's
 * destination into a Coil request. Around every setText it unschedules the old drawables and
 * schedules the new ones, which makes Markwon call load and cancel. The loader tracks in-flight
 * work in two collections. A result reaches its span only while that drawable is still pending and
 * attached.
 */
package app.ui.component

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.widget.TextView
import coil.ImageLoader
import coil.imageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.AsyncDrawableLoader
import io.noties.markwon.image.AsyncDrawableScheduler
import io.noties.markwon.image.DrawableUtils
import io.noties.markwon.image.ImageSpanFactory
import org.commonmark.node.Image

/**
 * Markwon plugin that loads the images of a document with Coil. With animate set, an animated
 * image (GIF, animated WebP) starts playing once it is loaded.
 */
class MarkdownImagePlugin private constructor(
    private val context: Context,
    private val imageLoader: ImageLoader,
    private val animate: Boolean,
) : AbstractMarkwonPlugin() {

    /**
     * One loader per plugin, shared by every text view this plugin's Markwon renders into, so its
     * collections hold the in-flight images of all of them.
     */
    private val loader = CoilDrawableLoader()

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        builder.setFactory(Image::class.java, ImageSpanFactory())
    }

    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        builder.asyncDrawableLoader(loader)
    }

    /**
     * Runs before the new text is set, so the previous text's drawables stop being driven before
     * they leave the view.
     */
    override fun beforeSetText(textView: TextView, markdown: Spanned) {
        AsyncDrawableScheduler.unschedule(textView)
    }

    /**
     * Scheduling the new text's drawables is what leads Markwon to call load for each image.
     */
    override fun afterSetText(textView: TextView) {
        AsyncDrawableScheduler.schedule(textView)
    }

    private inner class CoilDrawableLoader : AsyncDrawableLoader() {
        /**
         * requests lets cancel dispose a running Coil request; pending marks the drawables whose
         * result is still wanted.
         */
        private val requests = HashMap<AsyncDrawable, Disposable>()
        private val pending = HashSet<AsyncDrawable>()

        override fun load(drawable: AsyncDrawable) {
            val request = ImageRequest.Builder(context)
                .data(drawable.destination)
                .target(
                    onSuccess = { result -> deliver(drawable, result) },
                    onError = { error -> if (error != null) deliver(drawable, error) },
                )
                .build()
            // Marked pending before enqueue because the target may be called before enqueue
            // returns; deliver then removes the drawable from pending, and the check below keeps
            // the disposable of an already finished request out of the map.
            pending.add(drawable)
            val disposable = imageLoader.enqueue(request)
            if (drawable in pending) requests[drawable] = disposable
        }

        override fun cancel(drawable: AsyncDrawable) {
            // Leaving pending first makes any later callback for this drawable a no-op, even if
            // dispose does not stop it.
            pending.remove(drawable)
            requests.remove(drawable)?.dispose()
        }

        /**
         * No placeholder, so a span shows nothing until its image arrives.
         */
        override fun placeholder(drawable: AsyncDrawable): Drawable? = null

        private fun deliver(drawable: AsyncDrawable, result: Drawable) {
            // A request cancelled in the meantime, or a span no longer shown, keeps its old state.
            requests.remove(drawable)
            if (pending.remove(drawable) && drawable.isAttached) {
                // Gives the result bounds from its intrinsic size when it has none, so the span
                // can size itself.
                DrawableUtils.applyIntrinsicBoundsIfEmpty(result)
                drawable.result = result
                // Only Animatable results are started, and only when the plugin was built with
                // animate.
                if (animate && result is Animatable) {
                    result.start()
                }
            }
        }
    }

    companion object {
        /**
         * Uses the context's shared Coil loader; createWithImageLoader takes a caller-supplied one
         * instead.
         */
        fun create(context: Context, animate: Boolean): MarkdownImagePlugin =
            MarkdownImagePlugin(context, context.imageLoader, animate)

        fun createWithImageLoader(context: Context, imageLoader: ImageLoader, animate: Boolean): MarkdownImagePlugin =
            MarkdownImagePlugin(context, imageLoader, animate)
    }
}

/*
 * Loads remote images into ImageViews through one shared Picasso setup. initialize installs a
 * Picasso singleton backed by OkHttp with fixed connect, read and write timeouts, and every loader
 * then fetches it through Picasso.get(). Each loader checks the URL, builds a center-cropped
 * request, lets applyOptionalParams attach the placeholder, error image and tag, and then starts
 * the request. Requests that share a tag can be stopped together with cancelTag. initialize should
 * run before any load, since Picasso refuses to set a singleton once one already exists.
 */
package lanmelia.ignrando.Utils

import android.content.Context
import android.widget.ImageView

import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object PicassoHelper {

    /**
     * Guards against a second setSingletonInstance call, which Picasso rejects, so later calls to
     * initialize just return.
     */
    private var isInitialized = false

    @JvmStatic
    fun initialize(context: Context) {
        if (isInitialized) {
            return
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()

        val picasso = Picasso.Builder(context)
            .downloader(OkHttp3Downloader(client))
            .indicatorsEnabled(false)
            .loggingEnabled(false)
            .build()

        Picasso.setSingletonInstance(picasso)
        isInitialized = true
    }

    @JvmOverloads
    @JvmStatic
    fun loadInto(
        url: String?,
        imageView: ImageView,
        placeholder: Int = 0,
        error: Int = 0,
        tag: Any? = null
    ) {
        // A null or blank URL starts no request; the view shows the error drawable if one was
        // given and is otherwise left as it is.
        if (url.isNullOrBlank()) {
            if (error != 0) {
                imageView.setImageResource(error)
            }
            return
        }

        // fit() scales the image to the view's measured size, so the load waits until the view has
        // been laid out.
        val request = Picasso.get().load(url).fit().centerCrop()
        applyOptionalParams(request, placeholder, error, tag)
        request.into(imageView)
    }

    @JvmOverloads
    @JvmStatic
    fun loadInto(
        url: String?,
        imageView: ImageView,
        transformation: Transformation,
        placeholder: Int = 0,
        error: Int = 0,
        tag: Any? = null
    ) {
        if (url.isNullOrBlank()) {
            if (error != 0) {
                imageView.setImageResource(error)
            }
            return
        }

        val request = Picasso.get()
            .load(url)
            .fit()
            .centerCrop()
            .transform(transformation)

        applyOptionalParams(request, placeholder, error, tag)
        request.into(imageView)
    }

    @JvmOverloads
    @JvmStatic
    fun loadIntoWithSize(
        url: String?,
        imageView: ImageView,
        width: Int,
        height: Int,
        placeholder: Int = 0,
        error: Int = 0,
        tag: Any? = null
    ) {
        if (url.isNullOrBlank()) {
            if (error != 0) {
                imageView.setImageResource(error)
            }
            return
        }

        // resize uses the given pixel size instead of the view's, so this works before layout; for
        // example, 200 by 100 crops the image to that box.
        val request = Picasso.get()
            .load(url)
            .resize(width, height)
            .centerCrop()

        applyOptionalParams(request, placeholder, error, tag)
        request.into(imageView)
    }

    @JvmStatic
    fun cancelTag(tag: Any) {
        Picasso.get().cancelTag(tag)
    }

    private fun applyOptionalParams(
        request: RequestCreator,
        placeholder: Int,
        error: Int,
        tag: Any?
    ) {
        // Zero stands for "none" in both resource arguments, so Picasso keeps its defaults.
        if (placeholder != 0) {
            request.placeholder(placeholder)
        }
        if (error != 0) {
            request.error(error)
        }
        // Requests given the same tag form a group that cancelTag can stop at once.
        tag?.let {
            request.tag(it)
        }
    }
}

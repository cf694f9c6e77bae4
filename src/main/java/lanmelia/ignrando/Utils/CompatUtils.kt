/*
 * Converts HTML text to a Spanned and resolves color resources across Android versions. Each
 * helper is static, so Java callers can use it without the object instance.
 */
package lanmelia.ignrando.Utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.text.Spanned

import androidx.core.content.ContextCompat

import kotlin.jvm.JvmStatic

object CompatUtils {

    @JvmStatic
    fun fromHtml(html: String): Spanned {
        // Android N (API 24) added the flags overload; FROM_HTML_MODE_LEGACY keeps the older
        // single-argument parsing behavior.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    @JvmStatic
    fun getColor(resources: Resources, context: Context?, colorRes: Int): Int {
        return if (context != null) {
            ContextCompat.getColor(context, colorRes)
        } else {
            // This fallback is only for a null context; the null theme means theme-dependent color
            // attributes are not resolved.
            resources.getColor(colorRes, null)
        }
    }
}

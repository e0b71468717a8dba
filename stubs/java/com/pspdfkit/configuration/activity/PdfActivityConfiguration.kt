// Stand-in for the commercial PDF viewer SDK (com.pspdfkit), which no registry serves: the viewer's
// settings, with the builder calls that the app makes. The stand-in viewer honours annotation
// editing (a read-only document takes no changes) and sharing; the other switches are kept only.
package com.pspdfkit.configuration.activity

import android.content.Context
import com.pspdfkit.configuration.sharing.ShareFeatures
import java.io.Serializable
import java.util.EnumSet

class PdfActivityConfiguration private constructor(
    val isAnnotationEditingEnabled: Boolean,
    val enabledShareFeatures: EnumSet<ShareFeatures>,
    val isAutosaveEnabled: Boolean,
    val theme: Int,
) : Serializable {

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var annotationEditing = true
        private var shareFeatures = EnumSet.allOf(ShareFeatures::class.java)
        private var autosave = true
        private var theme = 0

        fun autosaveEnabled(enabled: Boolean) = apply { autosave = enabled }
        fun theme(theme: Int) = apply { this.theme = theme }
        fun setEnabledShareFeatures(features: EnumSet<ShareFeatures>) = apply { shareFeatures = EnumSet.copyOf(features) }
        fun disableAnnotationEditing() = apply { annotationEditing = false }
        fun disableDocumentEditor() = this
        fun disablePrinting() = this
        fun disableBookmarkEditing() = this
        fun disableFormEditing() = this
        fun disableOutline() = this
        fun disableDocumentInfoView() = this
        fun disableAnnotationList() = this
        fun disableBookmarkList() = this
        fun build() = PdfActivityConfiguration(annotationEditing, shareFeatures, autosave, theme)
    }
}

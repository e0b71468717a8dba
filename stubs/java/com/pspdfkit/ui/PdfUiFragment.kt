// Stand-in for the commercial PDF viewer SDK (com.pspdfkit), which no registry serves: the viewer
// screen (a fragment built for a document's file Uri), its inner document view, and the share
// menu id of the viewer activity. It opens the file when its view is made, shows the file's name
// and page count, and tells onDocumentLoaded. It renders no pages.
package com.pspdfkit.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.PdfDocument
import java.io.File
import java.util.EnumSet

object PdfActivity {
    const val MENU_OPTION_SHARE = 0x7f0a1001
}

/** The document view inside the viewer screen. */
class PdfFragment internal constructor(val document: PdfDocument) {
    var overlaidAnnotationTypes: EnumSet<AnnotationType> = EnumSet.noneOf(AnnotationType::class.java)
        private set

    fun setOverlaidAnnotationTypes(types: EnumSet<AnnotationType>) {
        overlaidAnnotationTypes = types
    }
}

open class PdfUiFragment : Fragment() {

    var pdfFragment: PdfFragment? = null
        private set

    val document: PdfDocument? get() = pdfFragment?.document

    val configuration: PdfActivityConfiguration
        get() = requireArguments().getSerializable(PdfUiFragmentBuilder.ARG_CONFIGURATION) as PdfActivityConfiguration

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val file = File(Uri.parse(requireArguments().getString(PdfUiFragmentBuilder.ARG_URI)).path!!)
        val document = PdfDocument.open(file, !configuration.isAnnotationEditingEnabled)
        pdfFragment = PdfFragment(document)
        (view as TextView).text = "${file.name}: ${document.pageCount} page(s)"
        onDocumentLoaded(document)
    }

    open fun onDocumentLoaded(document: PdfDocument) {}
}

class PdfUiFragmentBuilder private constructor(private val uri: Uri) {
    companion object {
        internal const val ARG_URI = "pdf.uri"
        internal const val ARG_CONFIGURATION = "pdf.configuration"

        fun fromUri(@Suppress("UNUSED_PARAMETER") context: Context, uri: Uri) = PdfUiFragmentBuilder(uri)
    }

    private var configuration: PdfActivityConfiguration? = null
    private var fragmentClass: Class<out PdfUiFragment> = PdfUiFragment::class.java

    fun configuration(configuration: PdfActivityConfiguration) = apply { this.configuration = configuration }
    fun fragmentClass(fragmentClass: Class<out PdfUiFragment>) = apply { this.fragmentClass = fragmentClass }

    fun build(): PdfUiFragment {
        val args = Bundle()
        args.putString(ARG_URI, uri.toString())
        args.putSerializable(ARG_CONFIGURATION, configuration ?: throw IllegalStateException("No configuration"))
        return fragmentClass.newInstance().apply { arguments = args }
    }
}

// Stand-in for the commercial PDF viewer SDK (com.pspdfkit), which no registry serves: the ways the
// viewer may share a document.
package com.pspdfkit.configuration.sharing

enum class ShareFeatures { DOCUMENT_SHARING, TEXT_SELECTION_SHARING }

// Stand-in for the commercial PDF viewer SDK (com.pspdfkit), which no registry serves: the
// annotation kinds that the app names.
package com.pspdfkit.annotations

enum class AnnotationType { NONE, NOTE, INK, HIGHLIGHT }

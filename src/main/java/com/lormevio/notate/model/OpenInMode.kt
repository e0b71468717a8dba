package com.lormevio.notate.model

/** How notes leave the app: one PDF, one zip (PDF and attachments), or several files. */
enum class OpenInMode { Pdf, Zip, Multiply }

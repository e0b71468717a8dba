package com.lormevio.notate.di

import com.lormevio.notate.screen.splash.SplashViewModel
import com.lormevio.notate.ui.pdfeditor.PdfEditorViewModel
import org.kodein.di.DKodein
import org.kodein.di.generic.instance

fun DKodein.createSplashViewModel() =
    SplashViewModel(instance(), instance(), instance(), instance(), instance(), instance())

fun DKodein.createPdfEditorViewModel() =
    PdfEditorViewModel(instance(), instance(), instance(), instance(), instance())

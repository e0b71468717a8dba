/*
 * Builds each screen's ViewModel straight from the container: every constructor argument comes
 * from `instance()`, and Kotlin infers the type to look up from the parameter's place. Lookups
 * happen when a function is called, not when it is defined, so each parameter type must be bound
 * in the container by then or the call fails. The import screen's function goes further and builds
 * its three use cases in place, each with its own dependencies taken from the same container.
 */
package com.lormevio.notate.di

import com.lormevio.notate.business_card_scanner.scanned_details.ScannedDetailsViewModel
import com.lormevio.notate.business_card_scanner.scanned_details_edit_field.ScannedDetailsEditFieldsViewModel
import com.lormevio.notate.business_card_scanner.settings_scanner.SettingsScannerViewModel
import com.lormevio.notate.contact_settings.SettingsContactsViewModel
import com.lormevio.notate.fragment.SettingsViewModel
import com.lormevio.notate.screen.login.LoginViewModel
import com.lormevio.notate.presentation.screen.folder_list.mvvm.NotesFoldersViewModel
import com.lormevio.notate.presentation.screen.folder_list.mvvm.ProjectListViewModel
import com.lormevio.notate.fragment.TaskListViewModel
import com.lormevio.notate.screen.splash.SplashViewModel
import com.lormevio.notate.ui.pdfeditor.PdfEditorViewModel
import com.lormevio.notate.viewmodel.NoteListViewModel
import com.cyneren.parser.AttachFilesToNoteUseCase
import com.lormevio.notate.domain.usecases.CreatePdfNoteUseCase
import com.lormevio.notate.domain.usecases.CreateSimpleNoteUseCase
import com.lormevio.notate.ui.imports.ImportViewModel
import org.kodein.di.DKodein
import org.kodein.di.generic.instance

fun DKodein.createSplashViewModel() =
    SplashViewModel(instance(), instance(), instance(), instance(), instance(), instance())

fun DKodein.createPdfEditorViewModel() =
    PdfEditorViewModel(instance(), instance(), instance(), instance(), instance())

fun DKodein.createSettingsViewModel() = SettingsViewModel(instance(), instance(), instance(), instance())

fun DKodein.createLoginViewModel() = LoginViewModel(instance())

fun DKodein.createSettingsContactsViewModel() = SettingsContactsViewModel(instance())

fun DKodein.createSettingsScannerViewModel() = SettingsScannerViewModel(instance(), instance(), instance(), instance())

fun DKodein.createScannedDetailsViewModel() = ScannedDetailsViewModel(instance(), instance())

/**
 * Takes nothing from the container, so it never fails on a missing binding.
 */
fun DKodein.createScannedDetailsEditFieldsViewModel() = ScannedDetailsEditFieldsViewModel()

fun DKodein.createNotesFoldersViewModel() =
    NotesFoldersViewModel(instance(), instance())

fun DKodein.createProjectListViewModel() =
    ProjectListViewModel(instance(), instance(), instance(), instance())

fun DKodein.createNoteListViewModel() = NoteListViewModel(instance(), instance())

fun DKodein.createTaskListViewModel() = TaskListViewModel(instance(), instance())

fun DKodein.createNoteEditorViewModel() =
    com.lormevio.notate.viewmodel.NoteEditorViewModel(instance(), instance())

/**
 * The three use cases are not looked up as bindings. Each call makes new ones, so every import
 * ViewModel gets its own, with dependencies resolved at that moment.
 */
fun DKodein.createImportViewModel() = ImportViewModel(instance(), instance(), instance(), instance(),
    CreatePdfNoteUseCase(instance(), instance(), instance(), instance()), CreateSimpleNoteUseCase(instance()),
    AttachFilesToNoteUseCase(instance(), instance(), instance(), instance()))

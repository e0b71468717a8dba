/*
 * Registers a Kodein module that tells the container how to build the app's view models and two
 * use cases. Each view model is bound under a tag, which is the string FPReflect.getSimpleName
 * returns for its class. Every binding is a provider, so Kodein runs the factory again on each
 * retrieval instead of caching one object. Most factories delegate to create… functions. The
 * sharing view model and the use cases are assembled inline from instance() lookups, so their
 * dependencies must be bound elsewhere in the same container.
 */
package com.lormevio.notate.di

import com.valmelix.FPReflect
import com.lormevio.notate.business_card_scanner.scanned_details.ScannedDetailsViewModel
import com.lormevio.notate.business_card_scanner.scanned_details_edit_field.ScannedDetailsEditFieldsViewModel
import com.lormevio.notate.business_card_scanner.settings_scanner.SettingsScannerViewModel
import com.lormevio.notate.contact_settings.SettingsContactsViewModel
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.domain.usecases.CreateNote
import com.lormevio.notate.domain.usecases.ResolveLocalFolderId
import com.lormevio.notate.fragment.SettingsViewModel
import com.lormevio.notate.fragment.TaskListViewModel
import com.lormevio.notate.presentation.screen.folder_list.mvvm.NotesFoldersViewModel
import com.lormevio.notate.presentation.screen.folder_list.mvvm.ProjectListViewModel
import com.lormevio.notate.screen.login.LoginViewModel
import com.lormevio.notate.screen.splash.SplashViewModel
import com.lormevio.notate.sharing.SharingViewModel
import com.lormevio.notate.ui.imports.ImportViewModel
import com.lormevio.notate.ui.pdfeditor.PdfEditorViewModel
import com.lormevio.notate.viewmodel.NoteEditorViewModel
import com.lormevio.notate.viewmodel.NoteListViewModel

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

val viewModelsModule = Kodein.Module{

    // Only an untagged lookup of type Any resolves to this provider, which calls
    // createContextBinding on every retrieval.
    bind<Any>() with provider { createContextBinding() }

    // The tag passed to bindViewModel is the string FPReflect returns for the class, so code
    // retrieving this view model must ask with that same string as well as the type.
    bindViewModel<NoteListViewModel>(FPReflect.getSimpleName(NoteListViewModel::class.java)) with provider { createNoteListViewModel() }
    bindViewModel<NoteEditorViewModel>(FPReflect.getSimpleName(NoteEditorViewModel::class.java)) with provider { createNoteEditorViewModel() }
    bindViewModel<ProjectListViewModel>(FPReflect.getSimpleName(ProjectListViewModel::class.java)) with provider { createProjectListViewModel() }
    bindViewModel<TaskListViewModel>(FPReflect.getSimpleName(TaskListViewModel::class.java)) with provider { createTaskListViewModel() }
    bindViewModel<SplashViewModel>(FPReflect.getSimpleName(SplashViewModel::class.java)) with provider { createSplashViewModel() }
    bindViewModel<SettingsScannerViewModel>(FPReflect.getSimpleName(SettingsScannerViewModel::class.java)) with provider { createSettingsScannerViewModel() }
    bindViewModel<ScannedDetailsViewModel>(FPReflect.getSimpleName(ScannedDetailsViewModel::class.java)) with provider { createScannedDetailsViewModel() }
    bindViewModel<SettingsContactsViewModel>(FPReflect.getSimpleName(SettingsContactsViewModel::class.java)) with provider { createSettingsContactsViewModel() }
    bindViewModel<SettingsViewModel>(FPReflect.getSimpleName(SettingsViewModel::class.java)) with provider { createSettingsViewModel() }
    bindViewModel<LoginViewModel>(FPReflect.getSimpleName(LoginViewModel::class.java)) with provider { createLoginViewModel() }
    bindViewModel<ScannedDetailsEditFieldsViewModel>(FPReflect.getSimpleName(ScannedDetailsEditFieldsViewModel::class.java)) with provider { createScannedDetailsEditFieldsViewModel() }

    //notes
    bindViewModel<NotesFoldersViewModel>(FPReflect.getSimpleName(NotesFoldersViewModel::class.java)) with provider { createNotesFoldersViewModel() }
    bindViewModel<PdfEditorViewModel>(FPReflect.getSimpleName(PdfEditorViewModel::class.java)) with provider { createPdfEditorViewModel() }

    bindViewModel<ImportViewModel>(FPReflect.getSimpleName(ImportViewModel::class.java)) with provider {
        createImportViewModel()
    }

    // Sharing
    bindViewModel<SharingViewModel>(FPReflect.getSimpleName(SharingViewModel::class.java)) with provider {
        // Untyped instance() calls take their type from SharingViewModel's constructor parameter
        // at each position. The explicit SupportExchangeAccountRepository type argument fixes
        // which binding the third argument is looked up from.
        SharingViewModel(
            instance(),
            instance(),
            instance<SupportExchangeAccountRepository>(),
            instance(),
            instance(),
            instance(),
        )
    }

    // bind() with no type argument takes its bound type from what the provider returns, here
    // ResolveLocalFolderId, and builds a fresh one per retrieval.
    bind() from provider {
        ResolveLocalFolderId(
            instance(),
            instance<SupportFoldersRepository>(),
        )
    }
    // Same pattern: CreateNote's three dependencies are resolved by their constructor parameter
    // types each time it is provided.
    bind() from provider {
        CreateNote(
            instance(),
            instance(),
            instance(),
        )
    }
}

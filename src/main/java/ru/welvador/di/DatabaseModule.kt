/*
 * Registers Kodein bindings for a shared SQLite helper built from the App, and for a tagged use
 * case that clears the database.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import ru.welvador.App
import ru.welvador.device.database.SusuOnlineSQLiteOpenHelper
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.ClearDatabaseUseCase

val databaseModule = Kodein.Module {
    // singleton builds one helper that every retrieval shares.
    bind<ManagedSQLiteOpenHelper>() with singleton {
        // The App instance is looked up when the singleton is first created, not when the module
        // is declared.
        SusuOnlineSQLiteOpenHelper(instance<App>())
    }

    // A provider builds a new ClearDatabaseUseCase on every retrieval, and callers reach it only
    // by the "clear_database" tag with the UseCase<out Unit> type.
    bind<UseCase<out Unit>>(tag = "clear_database") with provider { ClearDatabaseUseCase(instance()) }
}

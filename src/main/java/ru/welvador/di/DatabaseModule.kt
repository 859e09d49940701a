package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import ru.welvador.App
import ru.welvador.device.database.SusuOnlineSQLiteOpenHelper
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.ClearDatabaseUseCase

val databaseModule = Kodein.Module {
    // provider builds a new helper on every retrieval, not a shared one.
    bind<ManagedSQLiteOpenHelper>() with provider {
        SusuOnlineSQLiteOpenHelper(instance<App>())
    }

    // Lookups must pass the "clear_database" tag to get this binding.
    bind<UseCase<out Unit>>(tag = "clear_database") with provider { ClearDatabaseUseCase(instance()) }
}

/*
 * Registers the document feature's objects with Kodein. A single Moshi instance tagged "documents"
 * is built once and passed into the singleton DocumentApi. The four use cases are bound as
 * providers, so each lookup builds a new one from an injected dependency.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.*
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.welvador.data.document.CountryJsonAdapter
import ru.welvador.data.document.DocumentApi
import ru.welvador.data.document.DocumentJsonAdapter
import ru.welvador.data.document.FinancialPlanJsonAdapter
import ru.welvador.data.document.PensionJsonFactory
import ru.welvador.data.document.StudentContractJsonFactory
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.GetCountryListUseCase
import ru.welvador.domain.interactor.GetPensionUseCase
import ru.welvador.domain.interactor.GetStudentContractListUseCase
import ru.welvador.domain.interactor.SavePensionUseCase
import ru.welvador.domain.model.Country
import ru.welvador.domain.model.Document
import ru.welvador.domain.model.FinancialPlan
import ru.welvador.domain.model.Pension
import ru.welvador.domain.model.StudentContract

val documentModule = Kodein.Module {
    bind<Moshi>("documents") with singleton {
        // Moshi checks adapters in the order they are added, so the type-specific adapters and
        // factories win. KotlinJsonAdapterFactory goes last as the reflective fallback for any
        // other class.
        instance<Moshi.Builder>()
            .add(Country::class.java, CountryJsonAdapter())
            .add(FinancialPlan::class.java, FinancialPlanJsonAdapter())
            .add(Document::class.java, DocumentJsonAdapter())
            .add(StudentContractJsonFactory())
            .add(PensionJsonFactory())
            .add(KotlinJsonAdapterFactory())
            .build()
    }
    // The arguments follow the constructor's order and are resolved by tag, so swapping tags would
    // hand over the wrong object.
    bind<DocumentApi>() with singleton {
        DocumentApi(
            instance("welvador_mobile_url"),
            instance(),
            instance("documents"),
            instance("private")
        )
    }
    // Callers must ask for both this type and the "get_pension" tag to get this binding.
    bind<UseCase<out Pension>>("get_pension") with provider {
        GetPensionUseCase(instance())
    }
    bind<UseCase<out Boolean>>("save_pension") with provider {
        SavePensionUseCase(instance())
    }
    bind<UseCase<out List<StudentContract>>>("get_student_contracts") with provider {
        GetStudentContractListUseCase(instance())
    }
    bind<UseCase<out List<Country>>>("get_countries") with provider {
        GetCountryListUseCase(instance())
    }
}

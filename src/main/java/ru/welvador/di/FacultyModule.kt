/*
 * Registers the faculty data chain for Kodein: a Moshi tagged "faculty", a singleton FacultyApi
 * that uses it, a cloud FacultyReader over that API, and a use case that reads through the reader.
 * Lookups flow from the use case down to the API. The base URL, OkHttpClient, Moshi.Builder and
 * private Preferences must be bound in another module.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiErrorModel
import ru.welvador.data.api.ApiResponseBodyJsonAdapter
import ru.welvador.data.faculty.CloudFacultyReader
import ru.welvador.data.faculty.FacultyApi
import ru.welvador.data.faculty.FacultyJsonAdapter
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.GetFacultyListUseCase
import ru.welvador.domain.model.Faculty
import ru.welvador.domain.source.FacultyReader

/**
 * With silent override off, rebinding any of these types and tags needs an explicit override.
 */
val facultyModule = Kodein.Module(allowSilentOverride = false) {

    bind<Moshi>("faculty") with singleton {
        // Moshi tries adapters in the order added, so KotlinJsonAdapterFactory is consulted last,
        // as a fallback.
        instance<Moshi.Builder>()
            .add(Faculty::class.java, FacultyJsonAdapter())
            // Wraps responses for Faculty in an API body holding a faculty list or an error
            .add(JsonAdapter.Factory { type, annotations, moshi ->
                if (type != Faculty::class.java) {
                    // Returning null lets Moshi move on to the next factory.
                    null
                } else {
                    ApiResponseBodyJsonAdapter(
                        moshi.adapter<List<Faculty>>(
                            Types.newParameterizedType(List::class.java, Faculty::class.java),
                            annotations
                        ),
                        moshi.adapter(ApiErrorModel::class.java)
                    )
                }
            })
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    bind<FacultyApi>() with singleton {
        FacultyApi(
            baseUrl = instance<String>("welvador_mobile_url"),
            okHttpClient = instance<OkHttpClient>(),
            moshi = instance<Moshi>("faculty"),
            preferences = instance<Preferences>("private")
        )
    }

    bind<FacultyReader>("cloud") with singleton {
        CloudFacultyReader(api = instance())
    }

    // Provider builds a new use case on each lookup, while the reader and API beneath it stay
    // shared singletons.
    bind<UseCase<List<Faculty>>>("get_faculty_list") with provider {
        GetFacultyListUseCase(facultyReader = instance<FacultyReader>("cloud"))
    }

}

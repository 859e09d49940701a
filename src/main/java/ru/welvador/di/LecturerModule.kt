/*
 * Registers the lecturer data stack in a Kodein module, from row and JSON mapping up to use cases.
 * Cursor and ContentValues mappers feed the local SQLite reader and writer. A "lecturer"-tagged
 * Moshi feeds the LecturerApi, which backs the "cloud" reader. The list use cases combine the
 * "local" and "cloud" readers, while the details use case reads only "local" data.
 */
package ru.welvador.di

import android.content.ContentValues
import android.database.Cursor
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.welvador.data.api.ApiErrorModel
import ru.welvador.data.api.ApiResponseBodyJsonAdapter
import ru.welvador.data.lecturer.CloudLecturerReader
import ru.welvador.data.lecturer.LecturerApi
import ru.welvador.data.lecturer.LecturerJsonAdapter
import ru.welvador.data.lecturer.LocalLecturerReader
import ru.welvador.data.lecturer.LocalLecturerWriter
import ru.welvador.data.lecturer.cursorToLecturerListMapper
import ru.welvador.data.lecturer.cursorToLecturerMapper
import ru.welvador.data.lecturer.lecturerToContentValuesMapper
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.GetLecturerDetailsByIdUseCase
import ru.welvador.domain.interactor.GetLecturerListByDepartmentUseCase
import ru.welvador.domain.interactor.GetLecturerListUseCase
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.source.LecturerReader
import ru.welvador.domain.source.LecturerWriter

val lecturerModule = Kodein.Module {

    // Mappers are bound by function type, so the local reader and writer resolve them with
    // untagged instance() calls.
    bind<(Lecturer) -> ContentValues>() with instance(lecturerToContentValuesMapper)

    bind<(Cursor) -> Lecturer>() with instance(cursorToLecturerMapper)

    bind<(Cursor) -> List<Lecturer>>() with instance(cursorToLecturerListMapper)

    bind<Moshi>("lecturer") with singleton {
        with(instance<Moshi.Builder>()) {
            // Moshi consults adapters in the order they are added, so this exact-type adapter is
            // checked before the factory below.
            add(Lecturer::class.java, LecturerJsonAdapter())
            // Lecturer responses are read as a list wrapped in an API response body
            add(JsonAdapter.Factory { type, annotations, moshi ->
                if (type != Lecturer::class.java) {
                    // Returning null lets Moshi move on to later factories, ending with
                    // KotlinJsonAdapterFactory.
                    null
                } else {
                    // The element type Lecturer is resolved again through this Moshi, so list
                    // items use the adapters registered above.
                    val listAdapter = moshi.adapter<List<Lecturer>>(
                            Types.newParameterizedType(List::class.java, Lecturer::class.java), annotations)
                    ApiResponseBodyJsonAdapter(listAdapter, moshi.adapter(ApiErrorModel::class.java))
                }
            })
            // Added last as a reflective fallback for types that nothing earlier handles, such as
            // ApiErrorModel.
            add(KotlinJsonAdapterFactory())
            build()
        }
    }

    // A singleton, so every cloud reader shares one API client built from the tagged URL, the
    // "private" preferences and the lecturer Moshi.
    bind<LecturerApi>() with singleton {
        LecturerApi(
                baseUrl = instance("welvador_mobile_url"),
                client = instance(),
                moshi = instance("lecturer"),
                preferences = instance("private")
        )
    }

    bind<LecturerReader>("cloud") with singleton {
        CloudLecturerReader(api = instance())
    }

    bind<LecturerReader>("local") with singleton {
        LocalLecturerReader(
                sqliteOpenHelper = instance(),
                cursorToLecturerMapper = instance(),
                cursorToLecturerListMapper = instance())
    }

    bind<LecturerWriter>("local") with singleton {
        LocalLecturerWriter(
                sqliteOpenHelper = instance(),
                lecturerToContentValuesMapper = instance())
    }

    // A provider builds a new use case on each request, but the readers it receives are shared
    // singletons.
    bind<UseCase<List<Lecturer>>>("get_lecturer_list") with provider {
        GetLecturerListUseCase(
                localLecturerReader = instance("local"),
                cloudLecturerReader = instance("cloud"))
    }


    // Only the local reader is given here, so details come from data already stored.
    bind<UseCase<Lecturer>>("get_lecturer_details_by_id") with provider {
        GetLecturerDetailsByIdUseCase(localLecturerReader = instance("local"))
    }

    bind<UseCase<List<Lecturer>>>("get_lecturer_list_by_department") with provider {
        GetLecturerListByDepartmentUseCase(
                localLecturerReader = instance("local"),
                cloudLecturerReader = instance("cloud"))
    }
}

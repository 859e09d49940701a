/*
 * Builds the dependency graph for lecturer schedules and session events with Kodein. Cursor and
 * ContentValues mapper functions feed the local SQLite reader and writer. A tagged Moshi instance
 * feeds LecturerEventApi, which in turn backs the cloud reader. Use cases then pick local or cloud
 * sources by tag. Infrastructure is bound as singletons, so it is shared. Use cases are bound as
 * providers, so each lookup builds a new one around those shared sources.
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
import ru.welvador.data.group.GroupJsonAdapter
import ru.welvador.data.lecturer.LecturerJsonAdapter
import ru.welvador.data.lecturerevent.CloudLecturerEventReader
import ru.welvador.data.lecturerevent.LecturerEventApi
import ru.welvador.data.lecturerevent.LecturerEventJsonFactory
import ru.welvador.data.lecturerevent.LecturerSessionEventJsonFactory
import ru.welvador.data.lecturerevent.LocalLecturerEventReader
import ru.welvador.data.lecturerevent.LocalLecturerEventWriter
import ru.welvador.data.lecturerevent.cursorToLecturerEventListMapper
import ru.welvador.data.lecturerevent.cursorToLecturerSessionEventListMapper
import ru.welvador.data.lecturerevent.lecturerEventToContentValuesMapper
import ru.welvador.data.lecturerevent.lecturerSessionEventToContentValuesMapper
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.DeleteLecturerEventListUseCase
import ru.welvador.domain.interactor.GetLecturerEventListUseCase
import ru.welvador.domain.interactor.GetLecturerGroupListUseCase
import ru.welvador.domain.interactor.GetLecturerSessionEventListUseCase
import ru.welvador.domain.interactor.SaveLecturerEventListUseCase
import ru.welvador.domain.interactor.SaveLecturerSessionEventListUseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.source.LecturerEventReader
import ru.welvador.domain.source.LecturerEventWriter

/**
 * With allowSilentOverride set to false, a binding here that reuses an existing type and tag is
 * not allowed to silently replace the earlier one.
 */
val lecturerEventModule = Kodein.Module(allowSilentOverride = false) {

    // The mappers are bound under their full generic function types, which keeps the four bindings
    // apart. That is how the untagged instance() calls in the local reader and writer find them.
    bind<(LecturerEvent) -> ContentValues>() with instance(lecturerEventToContentValuesMapper)

    bind<(Cursor) -> List<LecturerEvent>>() with instance(cursorToLecturerEventListMapper)

    bind<(LecturerSessionEvent) -> ContentValues>() with instance(lecturerSessionEventToContentValuesMapper)

    bind<(Cursor) -> List<LecturerSessionEvent>>() with instance(cursorToLecturerSessionEventListMapper)


    // The tag keeps this configured Moshi separate from any other Moshi binding. It starts from
    // the injected Moshi.Builder. Moshi tries adapters in the order they were added, so
    // KotlinJsonAdapterFactory comes last and only handles types that the earlier adapters and
    // factories decline.
    bind<Moshi>("lecturer_event") with singleton {
        instance<Moshi.Builder>()
                .add(Group::class.java, GroupJsonAdapter())
                .add(Lecturer::class.java, LecturerJsonAdapter())
                .add(LecturerEventJsonFactory())
                .add(LecturerSessionEventJsonFactory())
                // Response bodies carrying a list of the type, with ApiErrorModel's adapter for the error part
                .add(JsonAdapter.Factory {
                    // The factory returns null for every type except LecturerEvent::class.java, so
                    // Moshi moves on to later factories. For LecturerEvent it returns the
                    // response-body adapter instead of a plain object adapter.
                    type, annotations, moshi ->
                    type.takeIf { it == LecturerEvent::class.java }
                            ?.let {
                                // Generics are erased at runtime, so the List<LecturerEvent> type
                                // has to be built explicitly for Moshi to look up its list
                                // adapter.
                                val listType = Types.newParameterizedType(List::class.java, LecturerEvent::class.java)
                                val listMoshiAdapter = moshi.adapter<List<LecturerEvent>>(listType, annotations)
                                // The error part of a response body is read with the ApiErrorModel
                                // adapter from the same Moshi, so it follows the same
                                // configuration.
                                val typeMoshiAdapter = moshi.adapter(ApiErrorModel::class.java)
                                ApiResponseBodyJsonAdapter(listMoshiAdapter, typeMoshiAdapter)
                            }
                } as JsonAdapter.Factory)
                .add(JsonAdapter.Factory {
                    // This mirrors the LecturerEvent factory for LecturerSessionEvent. It returns
                    // null for any other type and a list-plus-error response-body adapter for this
                    // one.
                    type, annotations, moshi ->
                    type.takeIf { it == LecturerSessionEvent::class.java }
                            ?.let {
                                val listType = Types.newParameterizedType(List::class.java, LecturerSessionEvent::class.java)
                                val listMoshiAdapter = moshi.adapter<List<LecturerSessionEvent>>(listType, annotations)
                                val typeMoshiAdapter = moshi.adapter(ApiErrorModel::class.java)
                                ApiResponseBodyJsonAdapter(listMoshiAdapter, typeMoshiAdapter)
                            }
                } as JsonAdapter.Factory)
                .add(KotlinJsonAdapterFactory())
                .build()
    }

    // The bound type is inferred as LecturerEventApi. It is a singleton, so the cloud reader
    // always talks to one shared instance. That instance is built from the tagged base URL, the
    // untagged client, the "lecturer_event" Moshi and the "private" preferences.
    bind() from singleton {
        LecturerEventApi(
                baseUrl = instance("welvador_mobile_url"),
                client = instance(),
                moshi = instance("lecturer_event"),
                preferences = instance("private")
        )
    }

    // Both readers share the LecturerEventReader type, so the "cloud" and "local" tags are the
    // only way consumers can tell them apart.
    bind<LecturerEventReader>("cloud") with singleton {
        CloudLecturerEventReader(
                lecturerEventApi = instance()
        )
    }

    // The local reader receives both cursor mappers, one for regular events and one for session
    // events. It also receives the same untagged sqliteOpenHelper that the writer gets.
    bind<LecturerEventReader>("local") with singleton {
        LocalLecturerEventReader(
                sqliteOpenHelper = instance(),
                cursorToLecturerEventListMapper = instance(),
                cursorToLecturerSessionEventListMapper = instance()
        )
    }

    bind<LecturerEventWriter>("local") with singleton {
        LocalLecturerEventWriter(
                sqliteOpenHelper = instance(),
                lecturerEventToContentValuesMapper = instance(),
                lecturerSessionEventToContentValuesMapper = instance()
        )
    }

    // Consumers request this use case by the "get_lecturer_schedule" tag. It reads from both the
    // local and cloud sources.
    bind<UseCase<List<LecturerEvent>>>("get_lecturer_schedule") with provider {
        GetLecturerEventListUseCase(
                localLecturerEventReader = instance("local"),
                cloudLecturerEventReader = instance("cloud")
        )
    }

    // Each constructor parameter is resolved by its own declared type together with the "local"
    // tag. The two writers can therefore come from different bindings even though they share a
    // tag.
    bind<UseCase<Unit>>("save_lecturer_schedule") with provider {
        SaveLecturerEventListUseCase(
                localLecturerWriter = instance("local"),
                localLecturerEventWriter = instance("local")
        )
    }

    bind<UseCase<Unit>>("delete_lecturer_schedule") with provider {
        DeleteLecturerEventListUseCase(
                localLecturerWriter = instance("local"),
                localLecturerEventWriter = instance("local")
        )
    }

    bind<UseCase<List<LecturerSessionEvent>>>("get_lecturer_session_event_list") with provider {
        GetLecturerSessionEventListUseCase(
                localLecturerEventReader = instance("local"),
                cloudLecturerEventReader = instance("cloud")
        )
    }

    // Only a single local writer is injected here, under the parameter name as it stands.
    bind<UseCase<Unit>>("save_lecturer_session_event_list") with provider {
        SaveLecturerSessionEventListUseCase(
                localStudentEventWriter = instance("local")
        )
    }

    // Group lists are fetched only through the cloud reader; no local source is passed in.
    bind<UseCase<List<Group>>>("get_lecturer_group_list") with provider {
        GetLecturerGroupListUseCase(
                cloudLecturerEventReader = instance("cloud")
        )
    }
}

/*
 * Registers the student-event data layer for dependency injection: row mappers, a dedicated JSON
 * parser, the HTTP API wrapper, local and cloud readers, a local writer and the use cases built on
 * them. Data flows from StudentEventApi through the cloud reader, and from SQLite through the
 * local reader and writer, which turn rows and events into each other with the bound mapper
 * functions. Tags such as "local", "cloud" and "student_event" tell apart bindings of the same
 * type, so each injection site must ask with the matching tag.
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
import ru.welvador.data.studentevent.CloudStudentEventReader
import ru.welvador.data.studentevent.CurrentTermJsonAdapter
import ru.welvador.data.studentevent.LocalStudentEventReader
import ru.welvador.data.studentevent.LocalStudentEventWriter
import ru.welvador.data.studentevent.StudentEventApi
import ru.welvador.data.studentevent.StudentEventJsonFactory
import ru.welvador.data.studentevent.StudentSessionEventJsonFactory
import ru.welvador.data.studentevent.cursorToStudentEventListMapper
import ru.welvador.data.studentevent.cursorToStudentSessionEventListMapper
import ru.welvador.data.studentevent.studentEventToContentValuesMapper
import ru.welvador.data.studentevent.studentSessionEventToContentValuesMapper
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.DeleteStudentEventListUseCase
import ru.welvador.domain.interactor.GetStudentEventListUseCase
import ru.welvador.domain.interactor.GetStudentSessionEventListUseCase
import ru.welvador.domain.interactor.IsEmptyStudentEventListUseCase
import ru.welvador.domain.interactor.SaveStudentEventListUseCase
import ru.welvador.domain.interactor.SaveStudentSessionEventListUseCase
import ru.welvador.domain.model.CurrentTerm
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.source.StudentEventReader
import ru.welvador.domain.source.StudentEventWriter

/**
 * Resolves the Moshi builder, the URL tagged "welvador_mobile_url", the HTTP client, preferences
 * tagged "private" and the SQLite helper from the enclosing Kodein container, so those bindings
 * must be registered there.
 */
val studentEventModule = Kodein.Module {

    // Binds the mappers by their function types, so each reader or writer resolves the right one
    // with a plain instance() call; two bindings of the same function type would clash.
    bind<(StudentEvent) -> ContentValues>() with instance(studentEventToContentValuesMapper)
    bind<(Cursor) -> List<StudentEvent>>() with instance(cursorToStudentEventListMapper)
    bind<(StudentSessionEvent) -> ContentValues>() with instance(studentSessionEventToContentValuesMapper)
    bind<(Cursor) -> List<StudentSessionEvent>>() with instance(cursorToStudentSessionEventListMapper)

    // Builds the Moshi instance once, on first request, as a singleton; Moshi tries factories in
    // the order they are added, so the reflective Kotlin factory at the end only handles types no
    // earlier adapter claims.
    bind<Moshi>("student_event") with singleton {
        instance<Moshi.Builder>()
                .add(CurrentTerm::class.java, CurrentTermJsonAdapter())
                .add(Group::class.java, GroupJsonAdapter())
                .add(Lecturer::class.java, LecturerJsonAdapter())
                .add(StudentEventJsonFactory())
                .add(StudentSessionEventJsonFactory())
                // Wraps the list of the given element type in the API response body
                .add(JsonAdapter.Factory { type, annotations, moshi ->
                    if (type == StudentEvent::class.java) {
                        // For a request of the bare element type, this returns an adapter that
                        // parses a whole response body: the event list in one part and an
                        // ApiErrorModel in the other.
                        ApiResponseBodyJsonAdapter(
                                moshi.adapter<List<StudentEvent>>(
                                        Types.newParameterizedType(List::class.java, StudentEvent::class.java),
                                        annotations),
                                moshi.adapter(ApiErrorModel::class.java))
                    } else {
                        // Returning null makes Moshi go on to the next factory in the chain.
                        null
                    }
                })
                .add(JsonAdapter.Factory { type, annotations, moshi ->
                    if (type == StudentSessionEvent::class.java) {
                        ApiResponseBodyJsonAdapter(
                                moshi.adapter<List<StudentSessionEvent>>(
                                        Types.newParameterizedType(List::class.java, StudentSessionEvent::class.java),
                                        annotations),
                                moshi.adapter(ApiErrorModel::class.java))
                    } else {
                        null
                    }
                })
                .add(KotlinJsonAdapterFactory())
                .build()
    }

    // One StudentEventApi is shared by every reader that asks for it, together with its Moshi
    // instance and preferences.
    bind<StudentEventApi>() with singleton {
        StudentEventApi(
                url = instance("welvador_mobile_url"),
                client = instance(),
                moshi = instance("student_event"),
                preferences = instance("private")
        )
    }

    // The "cloud" and "local" tags keep the two StudentEventReader bindings apart; asking without
    // a tag finds neither.
    bind<StudentEventReader>("cloud") with singleton {
        CloudStudentEventReader(studentEventApi = instance())
    }

    bind<StudentEventReader>("local") with singleton {
        LocalStudentEventReader(
                sqliteOpenHelper = instance(),
                cursorToStudentEventListMapper = instance(),
                cursorToStudentSessionEventListMapper = instance()
        )
    }

    // The writer is bound under the same "local" tag as the reader, but under another type, so
    // Kodein picks by the expected parameter type.
    bind<StudentEventWriter>("local") with singleton {
        LocalStudentEventWriter(
                sqliteOpenHelper = instance(),
                studentEventToContentValuesMapper = instance(),
                studentSessionEventToContentValuesMapper = instance()
        )
    }

    // Use cases are bound as providers, so each retrieval builds a fresh use case while the
    // readers it receives stay shared singletons.
    bind<UseCase<List<StudentEvent>>>("get_student_schedule") with provider {
        GetStudentEventListUseCase(
                localStudentEventReader = instance("local"),
                cloudStudentEventReader = instance("cloud")
        )
    }

    // Arguments are positional here: each instance("local") resolves to a reader or a writer
    // according to the type of its constructor parameter, so reordering the parameters changes
    // what is injected.
    bind<UseCase<Unit>>("save_student_schedule") with provider {
        SaveStudentEventListUseCase(
                instance("local"),
                instance("local"),
                instance("cloud")
        )
    }

    bind<UseCase<Unit>>("delete_student_schedule") with provider {
        DeleteStudentEventListUseCase(
                instance("local"),
                instance("local")
        )
    }

    bind<UseCase<Boolean>>("is_empty_student_schedule") with provider {
        IsEmptyStudentEventListUseCase(
                localStudentEventReader = instance("local"),
                cloudStudentEventReader = instance("cloud")
        )
    }

    bind<UseCase<List<StudentSessionEvent>>>("get_student_session_event_list") with provider {
        GetStudentSessionEventListUseCase(
                local = instance("local"),
                cloud = instance("cloud")
        )
    }

    // Takes a single "local" dependency, which resolves to whichever local type the constructor's
    // parameter declares.
    bind<UseCase<Unit>>("save_student_session_schedule") with provider {
        SaveStudentSessionEventListUseCase(instance("local"))
    }

}

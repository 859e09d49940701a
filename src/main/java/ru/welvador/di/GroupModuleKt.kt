/*
 * Registers the group feature's dependencies in a Kodein module: mapping functions between Group
 * and Cursor or ContentValues, a Moshi instance tagged "group", the GroupApi client, tagged cloud
 * and local readers, a local writer, and the group use cases. Data sources are singletons, while
 * each use case is built fresh from a provider and gets the shared readers and writer by tag.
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
import ru.welvador.data.group.CloudGroupReader
import ru.welvador.data.group.GroupApi
import ru.welvador.data.group.GroupJsonAdapter
import ru.welvador.data.group.LocalGroupReader
import ru.welvador.data.group.LocalGroupWriter
import ru.welvador.data.group.cursorToGroupListMapper
import ru.welvador.data.group.cursorToGroupMapper
import ru.welvador.data.group.groupToContentValuesMapper
import ru.welvador.domain.interactor.CheckGroupIsActiveUseCase
import ru.welvador.domain.interactor.GetGroupDetailsByIdUseCase
import ru.welvador.domain.interactor.GetGroupListByFacultyUseCase
import ru.welvador.domain.interactor.GetGroupListUseCase
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.source.GroupReader
import ru.welvador.domain.source.GroupWriter

val groupModule = Kodein.Module {
    // Mappers are bound under their function types, so consumers must ask with the exact type
    // argument, as the local reader and writer bindings do below.
    bind<(Group) -> ContentValues>() with instance(groupToContentValuesMapper)
    bind<(Cursor) -> Group>() with instance(cursorToGroupMapper)
    bind<(Cursor) -> List<Group>>() with instance(cursorToGroupListMapper)
    // Tagged so this configured Moshi does not clash with other Moshi bindings; GroupApi requests
    // it with the same tag.
    bind<Moshi>(tag = "group") with singleton {
        // Moshi checks adapters in the order they were added, so the explicit Group adapter and
        // the response-body factory come before the reflective KotlinJsonAdapterFactory fallback.
        instance<Moshi.Builder>()
                .add(Group::class.java, GroupJsonAdapter())
                // Wraps a list of groups in the API response body for requests of the Group type
                .add(JsonAdapter.Factory { type, annotations, moshi ->
                    if (type != Group::class.java) {
                        // Returning null lets Moshi move on to the next factory for every type
                        // other than Group.
                        null
                    } else {
                        // Builds the wrapper from two delegates: one for List<Group>, carrying the
                        // request's annotations, and one for ApiErrorModel.
                        ApiResponseBodyJsonAdapter(
                                moshi.adapter<List<Group>>(
                                        Types.newParameterizedType(List::class.java, Group::class.java),
                                        annotations),
                                moshi.adapter(ApiErrorModel::class.java)
                        )
                    }
                })
                .add(KotlinJsonAdapterFactory())
                .build()
    }
    bind<GroupApi>() with singleton {
        GroupApi(
                catalogUrl = instance(tag = "welvador_mobile_url"),
                httpClient = instance(),
                moshi = instance(tag = "group"),
                preferences = instance(tag = "private")
        )
    }
    // Both readers share the GroupReader type, so the "cloud" and "local" tags are the only thing
    // that tells them apart when injected.
    bind<GroupReader>(tag = "cloud") with singleton {
        CloudGroupReader(
                groupApi = instance()
        )
    }
    bind<GroupReader>(tag = "local") with singleton {
        LocalGroupReader(
                sqliteOpenHelper = instance(),
                cursorToGroupMapper = instance<(Cursor) -> Group>(),
                cursorToGroupListMapper = instance<(Cursor) -> List<Group>>()
        )
    }
    bind<GroupWriter>(tag = "local") with singleton {
        LocalGroupWriter(
                helper = instance(),
                mapFromDomain = instance<(Group) -> ContentValues>()
        )
    }
    // A provider builds a new use case on each request, though the readers inside it are the
    // shared singletons.
    bind<UseCase<List<Group>>>(tag = "get_group_list") with provider {
        GetGroupListUseCase(
                localGroupReader = instance(tag = "local"),
                cloudGroupReader = instance(tag = "cloud")
        )
    }
    bind<UseCase<Group>>(tag = "get_group_details_by_id") with provider {
        GetGroupDetailsByIdUseCase(
                localGroupReader = instance(tag = "local")
        )
    }
    bind<UseCase<List<Group>>>(tag = "get_group_list_by_faculty") with provider {
        GetGroupListByFacultyUseCase(
                localGroupReader = instance(tag = "local"),
                cloudGroupReader = instance(tag = "cloud")
        )
    }
    // Each dependency is resolved by the constructor parameter's type plus the "local" or "cloud"
    // tag, so those tagged bindings must exist for this to build.
    bind<UseCase<List<Group>>>(tag = "check_group_is_active") with provider {
        CheckGroupIsActiveUseCase(
                localGroupReader = instance(tag = "local"),
                cloudGroupReader = instance(tag = "cloud"),
                localGroupWriter = instance(tag = "local"),
                localStudentEventWriter = instance(tag = "local")
        )
    }
}

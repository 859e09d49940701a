/*
 * Registers the department data path in a Kodein container: a "department"-tagged Moshi parses
 * departments and list response bodies, DepartmentApi uses it, CloudDepartmentReader wraps that
 * API, and the use case reads through the "cloud" reader. The API and reader are singletons, one
 * per container, while the use case is a provider, so each lookup builds a fresh one.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.welvador.data.api.ApiResponseBodyJsonAdapter
import ru.welvador.data.department.CloudDepartmentReader
import ru.welvador.data.department.DepartmentApi
import ru.welvador.data.department.DepartmentJsonAdapter
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.GetDepartmentListByFacultyUseCase
import ru.welvador.domain.model.Department
import ru.welvador.domain.source.DepartmentReader

val departmentModule = Kodein.Module {
    bind<Moshi>("department") with singleton {
        // Moshi tries adapters in the order they are added, so the Department adapter and list
        // factory win over the reflective KotlinJsonAdapterFactory, which stays last as the
        // fallback.
        instance<Moshi.Builder>()
                .add(Department::class.java, DepartmentJsonAdapter())
                .add(ApiResponseBodyJsonAdapter.newListFactory<Department>())
                .add(KotlinJsonAdapterFactory())
                .build()
    }

    bind<DepartmentApi>() with singleton {
        // The arguments are positional, so their order must match DepartmentApi's constructor.
        DepartmentApi(
                instance("welvador_mobile_url"),
                instance(),
                instance("department"),
                instance("private")
        )
    }

    bind<DepartmentReader>("cloud") with singleton {
        CloudDepartmentReader(
                departmentApi = instance()
        )
    }

    bind<UseCase<List<Department>>>("get_department_list_by_faculty") with provider {
        GetDepartmentListByFacultyUseCase(
                cloudDepartmentReader = instance("cloud")
        )
    }
}

/*
 * Kodein module that wires user-related services: a user-specific Moshi, a shared UserApi that
 * parses with it, and a user-info use case. Data flows from the "user" Moshi into UserApi, which
 * is then passed to GetUserInfoUseCase along with local group and lecturer readers and writers.
 * Each binding resolves its tagged dependencies from the same container when first retrieved.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import ru.welvador.data.user.InstructorJsonAdapter
import ru.welvador.data.user.StudentJsonAdapter
import ru.welvador.data.user.UserApi
import ru.welvador.data.user.UserJsonFactory
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.GetUserInfoUseCase
import ru.welvador.domain.model.Instructor
import ru.welvador.domain.model.Student
import ru.welvador.domain.model.Updates
import ru.welvador.domain.source.GroupReader
import ru.welvador.domain.source.GroupWriter
import ru.welvador.domain.source.LecturerReader
import ru.welvador.domain.source.LecturerWriter

val userModule = Kodein.Module {
    bind<Moshi>("user") with singleton {
        // Moshi consults adapters in the order they were added, so the Student and Instructor
        // adapters win over UserJsonFactory, and KotlinJsonAdapterFactory serves as the reflective
        // fallback.
        instance<Moshi.Builder>()
            .add(Student::class.java, StudentJsonAdapter())
            .add(Instructor::class.java, InstructorJsonAdapter())
            .add(UserJsonFactory())
            .add(KotlinJsonAdapterFactory())
            .build()
    }
    // A singleton is built on first retrieval, so one UserApi is shared by all callers.
    bind<UserApi>() with singleton {
        UserApi(
            instance<String>("welvador_mobile_url"),
            instance<OkHttpClient>(), instance<Moshi>("user"), instance<Preferences>("private")
        )
    }
    
    // A provider creates a new GetUserInfoUseCase on every retrieval. Callers must request exactly
    // UseCase<out Updates> with the "get_user_info" tag to match this binding.
    bind<UseCase<out Updates>>("get_user_info") with provider {
        GetUserInfoUseCase(
            instance<UserApi>(),
            instance<GroupWriter>("local"), instance<LecturerWriter>("local"),
            instance<GroupReader>("local"), instance<LecturerReader>("local"),
            instance<Preferences>("public")
        )
    }
}

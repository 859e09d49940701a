package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.squareup.moshi.Moshi
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.CheckUpdatesUseCase
import ru.welvador.domain.interactor.IsEmptySessionEventListUseCase
import ru.welvador.domain.interactor.UpdateScheduleUseCase
import ru.welvador.domain.interactor.UpdateSessionUseCase
import ru.welvador.domain.model.Updates

/**
 * Модуль, предоставляющий возможность выполнения обновлений
 */
val updatesModule = Kodein.Module(allowSilentOverride = false) {
  // Tagged so it can't clash with other Moshi bindings, since this module rejects silent
  // overrides. As a singleton it is built on first request and then shared.
  bind<Moshi>("updates") with singleton {
    with(instance<Moshi.Builder>()) {
      build()
    }
  }

  // Boolean
  bind<UseCase<Boolean>>("is_empty_session_event_list") with provider {
    // Each provider call builds a new use case and resolves its dependencies again. Event readers
    // here are local, not cloud.
    IsEmptySessionEventListUseCase(
      studentEventReader = instance("local"),
      lecturerEventReader = instance("local"),
      preferences = instance("private")
    )
  }

  // Unit
  bind<UseCase<Unit>>("update_schedule") with provider {
    // Events are read from "cloud" and written to "local". Groups and lecturers touch only local
    // storage.
    UpdateScheduleUseCase(
      groupLocalReader = instance("local"),
      groupLocalWriter = instance("local"),
      lecturerLocalWriter = instance("local"),
      lecturerLocalReader = instance("local"),
      studentEventCloudReader = instance("cloud"),
      studentEventLocalWriter = instance("local"),
      lecturerEventCloudReader = instance("cloud"),
      lecturerEventLocalWriter = instance("local")
    )
  }

  // Updates
  bind<UseCase<Updates>>("check_updates") with provider {
    CheckUpdatesUseCase(
      connectionChecker = instance(),
      groupReader = instance("local"),
      lecturerReader = instance("local"),
      studentEventReader = instance("cloud"),
      lecturerEventReader = instance("cloud")
    )
  }

  // Same bound type as "check_updates". Only the tag tells them apart, so the two tags must stay
  // distinct.
  bind<UseCase<Updates>>("update_session") with provider {
    UpdateSessionUseCase(
      groupLocalReader = instance("local"),
      lecturerLocalReader = instance("local"),
      studentEventCloudReader = instance("cloud"),
      newStudentEventLocalStudentReader = instance("local"),
      newStudentEventLocalWriter = instance("local"),
      lecturerEventCloudReader = instance("cloud"),
      newLecturerEventLocalLecturerReader = instance("local"),
      newLecturerEventLocalWriter = instance("local"),
      preferencePublic = instance("public"),
      preferencePrivate = instance("private")
    )
  }
}

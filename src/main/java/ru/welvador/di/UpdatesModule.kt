/*
 * Registers a Moshi instance and four use cases for checking and applying schedule updates in a
 * Kodein module, each binding keyed by a string tag. Constructor dependencies are looked up by
 * tag: "local" or "cloud" for readers and writers, "private" or "public" for preferences.
 * Everything requested here must be bound in the same Kodein container, or retrieval fails. With
 * allowSilentOverride = false, re-binding the same type and tag elsewhere is rejected unless an
 * override is explicitly requested.
 */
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
  // As a singleton, this is built on first retrieval and then reused; the "updates" tag keeps it
  // apart from other Moshi bindings.
  bind<Moshi>("updates") with singleton {
    with(instance<Moshi.Builder>()) {
      build()
    }
  }

  // Boolean
  bind<UseCase<Boolean>>("is_empty_session_event_list") with provider {
    // A provider builds a new use case on every retrieval, so no state carries over between calls.
    IsEmptySessionEventListUseCase(
      localStudentEventReader = instance("local"),
      localLecturerEventReader = instance("local"),
      privatePreferences = instance("private")
    )
  }

  // Unit
  bind<UseCase<Unit>>("update_schedule") with provider {
    // Arguments are named, so their order is free; only the tag decides which binding each
    // parameter receives.
    UpdateScheduleUseCase(
      localGroupReader = instance("local"),
      localGroupWriter = instance("local"),
      localLecturerWriter = instance("local"),
      localLecturerReader = instance("local"),
      cloudStudentEventReader = instance("cloud"),
      localStudentEventWriter = instance("local"),
      cloudLecturerEventReader = instance("cloud"),
      localLecturerEventWriter = instance("local")
    )
  }

  // Updates
  bind<UseCase<Updates>>("check_updates") with provider {
    // connectionChecker is the only dependency without a tag, so it resolves to the untagged
    // binding of its type.
    CheckUpdatesUseCase(
      connectionChecker = instance(),
      localGroupReader = instance("local"),
      localLecturerReader = instance("local"),
      cloudStudentEventReader = instance("cloud"),
      cloudLecturerEventReader = instance("cloud")
    )
  }

  // This shares the UseCase<Updates> type with "check_updates", so callers must pass the exact tag
  // to get this one.
  bind<UseCase<Updates>>("update_session") with provider {
    UpdateSessionUseCase(
      localGroupReader = instance("local"),
      localLecturerReader = instance("local"),
      cloudStudentEventReader = instance("cloud"),
      localStudentEventReader = instance("local"),
      localStudentEventWriter = instance("local"),
      cloudLecturerEventReader = instance("cloud"),
      localLecturerEventReader = instance("local"),
      localLecturerEventWriter = instance("local"),
      publicPreferences = instance("public"),
      privatePreferences = instance("private")
    )
  }
}

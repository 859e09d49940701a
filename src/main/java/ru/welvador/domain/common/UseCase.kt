/*
 * Contract for use cases that start work and return a Deferred result, with optional Bundle
 * parameters.
 */
package ru.welvador.domain.common

import android.os.Bundle
import kotlinx.coroutines.Deferred

interface UseCase<out R> {
    suspend operator fun invoke(params: Bundle? = null): Deferred<R>
}

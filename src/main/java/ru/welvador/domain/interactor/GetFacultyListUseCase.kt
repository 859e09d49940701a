/*
 * Reads the full faculty list from the faculty reader inside an async job on the default
 * dispatcher, and never reads the Bundle.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Faculty
import ru.welvador.domain.source.FacultyReader

class GetFacultyListUseCase(private val facultyReader: FacultyReader) : UseCase<List<Faculty>> {

    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        facultyReader.readFacultyList()
    }
}

package ru.welvador.data.user

import ru.welvador.domain.model.User
import ru.welvador.domain.source.UserReader

class CloudUserReader(private val userApi: UserApi) : UserReader {

    /**
     * Returns getUserInfo's data regardless of userId.
     */
    override fun readUser(userId: String): User = userApi.getUserInfo().data

}

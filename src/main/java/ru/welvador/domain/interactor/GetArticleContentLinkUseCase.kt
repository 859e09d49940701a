package ru.welvador.domain.interactor

import android.os.Bundle
import android.util.Base64
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.data.feed.FeedApi
import ru.welvador.domain.common.UseCase
import ru.welvador.extensions.BadParamsException

class GetArticleContentLinkUseCase(
    private val feedApi: FeedApi
): UseCase<String> {

    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {

        // Both keys are required; "dark_mode_key" must hold a Boolean or the cast throws.
        val contentLink = (params?.get("content_link_key") ?: throw BadParamsException("${"content_link_key"} is missing or null!")) as String
        val isInDarkMode = (params?.get("dark_mode_key") ?: throw BadParamsException("${"dark_mode_key"} is missing or null!")) as Boolean

        // The link is passed to the API Base64-encoded
        val contentLinkBytes = contentLink.toByteArray(Charset.forName("utf-8"))
        // NO_WRAP keeps padding and adds no line breaks, e.g. "ab" becomes "YWI=", and output is
        // never wrapped.
        val contentLinkPostfix = Base64.encodeToString(contentLinkBytes, Base64.NO_WRAP)

        return@async feedApi.getArticleContentLink(contentLinkPostfix, isInDarkMode)
    }
}

/*
 * Wires the survey feature into Kodein as a chain: a survey-specific Moshi feeds SurveyApi, which
 * backs the "cloud" reader and writer, which back the use cases. Moshi, the API, the reader and
 * the writer are singletons shared by every consumer. The use cases are bound with provider, so
 * each lookup builds a new one over the shared "cloud" source.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.welvador.data.survey.AnswerJsonAdapter
import ru.welvador.data.survey.CloudSurveyReader
import ru.welvador.data.survey.CloudSurveyWriter
import ru.welvador.data.survey.FullSurveyJsonFactory
import ru.welvador.data.survey.OptionJsonAdapter
import ru.welvador.data.survey.QuestionJsonFactory
import ru.welvador.data.survey.SurveyApi
import ru.welvador.data.survey.SurveyJsonAdapter
import ru.welvador.data.survey.SurveyResultJsonAdapter
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.GetFullSurveyUseCase
import ru.welvador.domain.interactor.GetKpiSurveyListUseCase
import ru.welvador.domain.interactor.GetProjectSurveyListUseCase
import ru.welvador.domain.interactor.GetSurveyListUseCase
import ru.welvador.domain.interactor.SaveSurveyAnswersUseCase
import ru.welvador.domain.model.Answer
import ru.welvador.domain.model.FullSurvey
import ru.welvador.domain.model.Option
import ru.welvador.domain.model.Survey
import ru.welvador.domain.model.SurveyResult
import ru.welvador.domain.source.SurveyReader
import ru.welvador.domain.source.SurveyWriter

val surveyModule = Kodein.Module {

    // Moshi tries adapters in the order they were added, so the explicit per-type adapters and
    // factories take precedence over the reflection-based fallback added after them.
    bind<Moshi>("surveys") with singleton {
        instance<Moshi.Builder>()
            .add(Survey::class.java, SurveyJsonAdapter())
            .add(Option::class.java, OptionJsonAdapter())
            .add(Answer::class.java, AnswerJsonAdapter())
            .add(SurveyResult::class.java, SurveyResultJsonAdapter())
            .add(QuestionJsonFactory())
            .add(FullSurveyJsonFactory())
            .add(KotlinJsonAdapterFactory())
            // последним в списке и общим для всех моделей должен идти KotlinJsonAdapterFactory.
            // в других адаптерах, если в них есть конвертация дочерних объектов,  используем адаптер из данного
            // метода, чтобы создание дочерних объектов было через kotlin reflection
            .build()
    }

    // SurveyApi takes the Moshi tagged "surveys", so its JSON goes through the adapters registered
    // above. The other arguments are resolved by tag and type from bindings outside this module.
    bind<SurveyApi>() with singleton {
        SurveyApi(
            instance("welvador_mobile_url"),
            instance(),
            instance("surveys"),
            instance("private"))
    }

    // Reader and writer both take the single untagged SurveyApi. The "cloud" tag is the key the
    // use cases below request.
    bind<SurveyReader>("cloud") with singleton { CloudSurveyReader(instance()) }
    bind<SurveyWriter>("cloud") with singleton { CloudSurveyWriter(instance()) }

    // The three list use cases share the type UseCase<List<Survey>>, so only the tag selects which
    // one is injected.
    bind<UseCase<List<Survey>>>("get_survey_list") with provider {
        GetSurveyListUseCase(instance("cloud"))
    }

    bind<UseCase<List<Survey>>>("get_kpi_survey_list") with provider {
        GetKpiSurveyListUseCase(instance("cloud"))
    }

    bind<UseCase<List<Survey>>>("get_project_survey_list") with provider {
        GetProjectSurveyListUseCase(instance("cloud"))
    }

    bind<UseCase<FullSurvey>>("get_full_survey") with provider {
        GetFullSurveyUseCase(instance("cloud"))
    }

    // The Boolean result is the only result type here produced by the writer rather than the
    // reader.
    bind<UseCase<Boolean>>("save_survey_answers") with provider {
        SaveSurveyAnswersUseCase(instance("cloud"))
    }
}

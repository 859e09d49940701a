/*
 * Holds a complete survey (header fields, its questions and the user's optional answers) and turns
 * it into an Android Parcel and back. writeToParcel writes the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in exactly that order, so both sides must change
 * together. Questions and answers are nested records written by their own writeToParcel and
 * rebuilt by their own CREATOR. Each list is preceded by its count, and answers also get a
 * presence flag.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

/** Полный опрос. */
data class FullSurvey(
    /** [Survey.id] */
    val id: String,

    /** [Survey.surveyType] */
    val surveyType: Int,

    /** [Survey.name] */
    val name: String,

    /** [Survey.foreword] */
    val foreword: String?,

    /** [Survey.startDate] */
    val startDate: Long,

    /** [Survey.endDate] */
    val endDate: Long,

    /** [Survey.reason] */
    val reason: String?,

    /** Вопросы опроса. */
    val questions: List<Question>,

    /** Ответы пользователя на опрос. */
    val answers: List<Answer>?
) : Parcelable {

    /**
     * Returning 0 declares that the parcelled contents carry no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(surveyType)
        parcel.writeString(name)
        parcel.writeString(foreword)
        parcel.writeLong(startDate)
        parcel.writeLong(endDate)
        parcel.writeString(reason)
        // The count comes before the items so the reader knows how many Question records follow.
        // For example, two questions write the int 2 and then two Question records.
        parcel.writeInt(questions.size)
        for (question in questions) {
            question.writeToParcel(parcel, 0)
        }
        // Флаг наличия ответов, затем их количество и сами ответы
        if (answers != null) {
            parcel.writeInt(1)
            parcel.writeInt(answers.size)
            for (answer in answers) {
                answer.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<FullSurvey> {
        override fun createFromParcel(parcel: Parcel): FullSurvey {
            // id and name come from non-null fields, so `!!` throws only if the parcel was not
            // written by writeToParcel.
            val id = parcel.readString()!!
            val surveyType = parcel.readInt()
            val name = parcel.readString()!!
            val foreword = parcel.readString()
            val startDate = parcel.readLong()
            val endDate = parcel.readLong()
            val reason = parcel.readString()
            val questionCount = parcel.readInt()
            // The capacity is preset to the count, and questions are read in the same order the
            // write loop emitted them.
            val questions = ArrayList<Question>(questionCount).apply {
                repeat(questionCount) {
                    add(Question.CREATOR.createFromParcel(parcel))
                }
            }
            // A flag of 0 restores null answers, and any other flag means a count and that many
            // Answer records follow. An empty list is written as 1 then 0, so it reads back as an
            // empty list, not null.
            val answers = if (parcel.readInt() != 0) {
                val answerCount = parcel.readInt()
                ArrayList<Answer>(answerCount).apply {
                    repeat(answerCount) {
                        add(Answer.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
            return FullSurvey(
                id = id,
                surveyType = surveyType,
                name = name,
                foreword = foreword,
                startDate = startDate,
                endDate = endDate,
                reason = reason,
                questions = questions,
                answers = answers
            )
        }

        /**
         * Used by Parcel when it rebuilds arrays of surveys; the slots start out null.
         */
        override fun newArray(size: Int): Array<FullSurvey?> {
            return arrayOfNulls(size)
        }
    }
}

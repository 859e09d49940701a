/*
 * Converts JSON envelopes of the form {"success", "result", "error"} to ApiResponseBody and back
 * with Moshi. The result is decoded by a delegate adapter, and the error by the ApiErrorModel
 * adapter. newObjectFactory and newListFactory build this adapter when Moshi asks for exactly T's
 * class. The first decodes the result as T through the next adapter in the chain, and the second
 * decodes it as List<T>. The nested ObjectWrapperJsonAdapter separately unwraps a value held under
 * one named property.
 */
package ru.welvador.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

internal class ApiResponseBodyJsonAdapter<T>(
    private val dataAdapter: JsonAdapter<T>,
    private val errorAdapter: JsonAdapter<ApiErrorModel>,
) : JsonAdapter<ApiResponseBody<out T>>() {
    /**
     * Keys may come in any order and unknown keys are skipped. A missing success stays false, and
     * a missing result or error stays null.
     */
    override fun fromJson(reader: JsonReader): ApiResponseBody<T> {
        var isSuccess = false
        var data: T? = null
        var error: ApiErrorModel? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.nextName()) {
                SUCCESS -> {
                    isSuccess = reader.nextBoolean()

                }
                RESULT -> {
                    // readJsonValue reads the value as a plain tree of maps, lists and primitives.
                    // A JSON null gives null, so dataAdapter is not called for it; any other value
                    // is converted by fromJsonValue.
                    data = reader.readJsonValue()?.let { dataAdapter.fromJsonValue(it) }
                }
                ERROR -> {
                    error = reader.readJsonValue()?.let { errorAdapter.fromJsonValue(it) }
                }
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        // The cast is unchecked, so an absent or null result reaches ApiResponseBody as null even
        // when T is non-null.
        return ApiResponseBody(
            success = isSuccess,
            result = data as T,
            error = error,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: ApiResponseBody<out T>?,
    ) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name(SUCCESS)
            .value(value.success)
        // Both result and error keys are always written, and any null value is handed to the
        // delegate adapter as is.
        writer.name(RESULT)
        dataAdapter.toJson(writer, value.result)
        writer.name(ERROR)
        errorAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    /**
     * Reads an object and returns only the value under propertyName. For example, with
     * propertyName "items", {"items": [1], "x": 2} decodes [1] and skips "x". If the property is
     * absent, the result is null.
     */
    internal class ObjectWrapperJsonAdapter<T>(
        private val propertyName: String,
        private val dataAdapter: JsonAdapter<T>,
    ) : JsonAdapter<T>() {
        override fun fromJson(reader: JsonReader): T {
            var data: T? = null

            reader.beginObject()

            while (reader.hasNext()) {
                when (reader.nextName()) {
                    propertyName -> {
                        data = reader.readJsonValue()?.let { dataAdapter.fromJsonValue(it) }
                    }
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            @Suppress("UNCHECKED_CAST")
            return data as T
        }

        override fun toJson(writer: JsonWriter, value: T?) {
            if (value == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()
            writer.name(propertyName)
            dataAdapter.toJson(writer, value)
            writer.endObject()
        }
    }

    companion object {
        /**
         * Matches only T's exact class, not subtypes or parameterized types. nextAdapter looks
         * past this factory, so decoding the result does not come back here.
         */
        inline fun <reified T : Any> newObjectFactory(): JsonAdapter.Factory {
            return object : JsonAdapter.Factory {
                override fun create(
                    type: Type,
                    annotations: Set<Annotation?>,
                    moshi: Moshi,
                ): JsonAdapter<*>? {
                    if (type != T::class.java) return null
                    return ApiResponseBodyJsonAdapter(
                        dataAdapter = moshi.nextAdapter<T>(this, type, annotations),
                        errorAdapter = moshi.adapter(ApiErrorModel::class.java),
                    )
                }
            }
        }

        /**
         * The annotations of the requested type are passed on to the List<T> adapter used for the
         * result.
         */
        inline fun <reified T : Any> newListFactory(): JsonAdapter.Factory {
            return object : JsonAdapter.Factory {
                override fun create(
                    type: Type,
                    annotations: Set<Annotation?>,
                    moshi: Moshi,
                ): JsonAdapter<*>? {
                    if (type != T::class.java) return null
                    return ApiResponseBodyJsonAdapter(
                        dataAdapter = moshi.adapter<List<T>>(
                            Types.newParameterizedType(
                                List::class.java,
                                T::class.java,
                            ),
                            annotations,
                        ),
                        errorAdapter = moshi.adapter(ApiErrorModel::class.java),
                    )
                }
            }
        }

        private const val SUCCESS = "success"
        private const val RESULT = "result"
        private const val ERROR = "error"
    }
}

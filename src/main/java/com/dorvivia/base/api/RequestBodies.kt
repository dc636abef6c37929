/*
 * Turns a string-keyed map into a JSON request body with the UTF-8 application/json media type.
 */
package com.dorvivia.base.api

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

object RequestBodies {

    fun toRequestBody(map: Map<String, Any?>): RequestBody {
        val json = JSONObject(map)

        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
    }
}

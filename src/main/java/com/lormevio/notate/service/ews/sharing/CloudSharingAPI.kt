/*
 * Talks to a remote folder-sharing server over HTTP: create, delete, accept and decline shares,
 * and list folders shared by or with a user identified by an EmailHash. Each public call borrows a
 * client from a pool through withHttpClient, builds form fields from the hashes, and passes the
 * request to performRequest. performRequest signs the request, retries it and returns the body
 * text. The caller then parses a JSON object whose "success" flag decides the result. All calls
 * from one instance share the same random userId, the same pool and the credentials captured at
 * construction, and the two single-folder lookups just filter the list calls.
 */
package com.lormevio.notate.service.ews.sharing

import android.text.TextUtils
import com.fenrobex.ews.HttpClientCreator
import com.fenrobex.ews.HttpClientPool
import com.lormevio.notate.model.HttpCredentials
import com.lormevio.notate.model.ISO8601
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.service.ews.HashUtils
import com.lormevio.notate.service.ews.sharing.models.SharedFolder
import com.lormevio.notate.service.ews.sharing.models.SharesFolder
import com.lormevio.notate.service.http.IHttpClient
import com.lormevio.notate.service.http.IHttpUriRequest
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import java.nio.charset.Charset
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * The instance passes itself to its own HttpClientPool as the HttpClientCreator, so pooled clients
 * come from getHttpClient below.
 */
class CloudSharingAPI(private val httpRepository: IHttpRepository) : HttpClientCreator {

    companion object {
        /**
         * Class.toString adds a "class " prefix, so the log tag reads "class
         * com.lormevio.notate.service.ews.sharing.CloudSharingAPI".
         */
        private val TAG = CloudSharingAPI::class.java.toString()

        /**
         * domain is the URL prefix of every endpoint, applicationName is sent as a plain header,
         * and applicationSecret is only ever mixed into the signature hash, never sent by itself.
         */
        private class Credentials(
            val domain: String,
            val applicationName: String,
            val applicationSecret: String
        )

        // development
        private val DEV_CREDENTIALS =
            Credentials(
                "https://api.qa.sharing.example",
                "com.example.sharing-app",
                "YOUR_DEV_APPLICATION_SECRET"
            )
        // production; read when an API is made, so that the setting may change between them
        private val PROD_CREDENTIALS
            get() = Credentials(
                // The host is a setting (system property notate.sharing.host), this address by default.
                System.getProperty("notate.sharing.host", "https://api.sharing.example"),
                "com.example.sharing-app",
                "YOUR_PROD_APPLICATION_SECRET"
            )
    }

    /**
     * Generated once per instance, so every signature from this object carries the same uuid,
     * while a new instance signs with a different one.
     */
    private val userId = UUID.randomUUID()
    private val httpClientPool = HttpClientPool(this, 2)

    /**
     * Read once here because the PROD_CREDENTIALS getter builds a fresh object each time; a later
     * change to the host property only affects instances created afterwards.
     */
    private val credentials = PROD_CREDENTIALS

    /**
     * The client goes back to the pool in finally, so it is returned even when block throws an
     * IOException. The null check covers take() itself failing, when there is nothing to return.
     */
    private fun <T> withHttpClient(block: (httpClient: IHttpClient) -> T): T {
        var httpClient: IHttpClient? = null
        try {
            httpClient = httpClientPool.take()
            return block(httpClient)
        } finally {
            if (httpClient != null) {
                httpClientPool.put(httpClient)
            }
        }
    }

    /**
     * Sends the share as a url-encoded POST body and returns the server's "success" flag. JSON and
     * interruption errors are logged and turned into false, while IOException from performRequest
     * reaches the caller.
     */
    @Throws(IOException::class)
    fun createSharedFolder(
        folderId: String,
        owner: EmailHash,
        recipients: List<EmailHash>,
        shareType: String
    ): Boolean = withHttpClient { httpClient ->
        try {
            val url = "${credentials.domain}/exchange/v4/share"

            // joinToString uses its default ", " separator, so recipient hashes "a1" and "b2" go
            // out as "a1, b2"; an empty list sends an empty string.
            val params = arrayListOf(
                httpClient.createFormField("folder_id", folderId),
                httpClient.createFormField("owner_hash", owner.hash),
                httpClient.createFormField(
                    "recipients_hash",
                    recipients.joinToString(transform = { it.hash })
                ),
                httpClient.createFormField("share_type", shareType)
            )

            val request = httpClient.createPostRequest(url)
            request.setEntity(httpClient.createUrlEncodedEntity(params))

            val response = performRequest(httpClient, request)

            val responseObject = JSONObject(response)
            // getBoolean throws JSONException when "success" is missing or not a boolean, which
            // lands in the catch below and yields false.
            val success = responseObject.getBoolean("success")
            if (!success) {
                // If the failure reply has no "message", getString throws and the catch still
                // returns false, so the result is the same either way.
                val message = responseObject.getString("message")
                Timber.tag(TAG).e(message)
            }
            return@withHttpClient success
        } catch (e: JSONException) {
            Timber.tag(TAG).e(e)
        } catch (e: InterruptedException) {
            Timber.tag(TAG).e(e)
            // Thread.sleep inside performRequest clears the interrupt flag when it throws, so it
            // is set again here for code further up the stack.
            Thread.currentThread().interrupt()
        }
        return@withHttpClient false
    }

    /**
     * Same fields as createSharedFolder without share_type, sent as a query string because this
     * DELETE request is built without a body.
     */
    @Throws(IOException::class)
    fun deleteSharedFolder(
        folderId: String,
        owner: EmailHash,
        recipients: List<EmailHash>
    ): Boolean = withHttpClient { httpClient ->
        try {
            val url = "${credentials.domain}/exchange/v4/share"

            val params = arrayListOf(
                httpClient.createFormField("folder_id", folderId),
                httpClient.createFormField("owner_hash", owner.hash),
                httpClient.createFormField(
                    "recipients_hash",
                    recipients.joinToString(transform = { it.hash })
                )
            )

            // URI parsing checks the assembled address; a malformed result throws
            // URISyntaxException, which is logged and gives false.
            val uri = URI(url + "?" + httpClient.urlEncode(params))
            val response = performRequest(httpClient, httpClient.createDeleteRequest(uri.toString()))

            val responseObject = JSONObject(response)
            val success = responseObject.getBoolean("success")
            if (!success) {
                val message = responseObject.getString("message")
                Timber.tag(TAG).e(message)
            }
            return@withHttpClient success
        } catch (e: JSONException) {
            Timber.tag(TAG).e(e)
        } catch (e: URISyntaxException) {
            Timber.tag(TAG).e(e)
        } catch (e: InterruptedException) {
            Timber.tag(TAG).e(e)
            Thread.currentThread().interrupt()
        }
        return@withHttpClient false
    }

    /**
     * Records one recipient's acceptance with a PATCH whose fields are in the query string, using
     * recipient_hash in the singular, unlike the share calls.
     */
    @Throws(IOException::class)
    fun acceptSharedFolder(
        folderId: String,
        owner: EmailHash,
        recipient: EmailHash
    ): Boolean {
        Timber.tag(TAG).i("acceptSharedFolder($folderId, $owner, $recipient)")
        return withHttpClient { httpClient ->
            val url = "${credentials.domain}/exchange/v4/accept"
            try {
                val params = arrayListOf(
                    httpClient.createFormField("folder_id", folderId),
                    httpClient.createFormField("owner_hash", owner.hash),
                    httpClient.createFormField("recipient_hash", recipient.hash)
                )

                val uri = URI(url + "?" + httpClient.urlEncode(params))
                val response = performRequest(httpClient, httpClient.createPatchRequest(uri.toString()))

                val responseObject = JSONObject(response)
                val success = responseObject.getBoolean("success")
                if (!success) {
                    val message = responseObject.getString("message")
                    Timber.tag(TAG).e(message)
                }
                return@withHttpClient success
            } catch (e: JSONException) {
                Timber.tag(TAG).e(e)
            } catch (e: URISyntaxException) {
                Timber.tag(TAG).e(e)
            } catch (e: InterruptedException) {
                Timber.tag(TAG).e(e)
                Thread.currentThread().interrupt()
            }
            return@withHttpClient false
        }
    }

    /**
     * Mirrors acceptSharedFolder exactly except for the decline endpoint.
     */
    @Throws(IOException::class)
    fun declineSharedFolder(
        folderId: String,
        owner: EmailHash,
        recipient: EmailHash
    ): Boolean {
        Timber.tag(TAG).i("declineSharedFolder($folderId, $owner, $recipient)")
        return withHttpClient { httpClient ->
            val url = "${credentials.domain}/exchange/v4/decline"
            try {
                val params = arrayListOf(
                    httpClient.createFormField("folder_id", folderId),
                    httpClient.createFormField("owner_hash", owner.hash),
                    httpClient.createFormField("recipient_hash", recipient.hash)
                )

                val uri = URI(url + "?" + httpClient.urlEncode(params))
                val response = performRequest(httpClient, httpClient.createPatchRequest(uri.toString()))

                val responseObject = JSONObject(response)
                val success = responseObject.getBoolean("success")
                if (!success) {
                    val message = responseObject.getString("message")
                    Timber.tag(TAG).e(message)
                }
                return@withHttpClient success
            } catch (e: JSONException) {
                Timber.tag(TAG).e(e)
            } catch (e: URISyntaxException) {
                Timber.tag(TAG).e(e)
            } catch (e: InterruptedException) {
                Timber.tag(TAG).e(e)
                Thread.currentThread().interrupt()
            }
            return@withHttpClient false
        }
    }

    /**
     * Returns null for an empty body, a reply with success false, or any parse, URI or
     * interruption error. A successful reply with an empty "shares" array is passed to
     * SharesFolder.fromJson like any other.
     */
    @Throws(IOException::class)
    fun getFoldersListSharedWithMe(
        recipient: EmailHash
    ): List<SharesFolder>? {
        Timber.tag(TAG).i("getFoldersListSharedWithMe($recipient)")
        return withHttpClient { httpClient ->
            val url = "${credentials.domain}/exchange/v4/shares"

            try {
                val params = arrayListOf(
                    httpClient.createFormField("recipient_hash", recipient.hash)
                )

                val uri = URI(url + "?" + httpClient.urlEncode(params))
                val response = performRequest(httpClient, httpClient.createGetRequest(uri.toString()))

                // response is a non-null String, so this only catches a zero-length body, which
                // would otherwise make the JSONObject constructor throw.
                if (TextUtils.isEmpty(response)) {
                    return@withHttpClient null
                }

                val responseObject = JSONObject(response)
                val success = responseObject.getBoolean("success")
                if (!success) {
                    val message = responseObject.getString("message")
                    Timber.tag(TAG).e(message)
                    return@withHttpClient null
                }
                // The list sits under "shares" here but under "shared" in
                // getFoldersListSharedByMe.
                return@withHttpClient SharesFolder.fromJson(responseObject.getJSONArray("shares"))
            } catch (e: JSONException) {
                Timber.tag(TAG).e(e)
            } catch (e: URISyntaxException) {
                Timber.tag(TAG).e(e)
            } catch (e: InterruptedException) {
                Timber.tag(TAG).e(e)
                Thread.currentThread().interrupt()
            }
            return@withHttpClient null
        }
    }

    /**
     * Same flow and null cases as getFoldersListSharedWithMe, keyed by owner_hash instead of
     * recipient_hash.
     */
    @Throws(IOException::class)
    fun getFoldersListSharedByMe(
        owner: EmailHash
    ): List<SharedFolder>? {
        Timber.tag(TAG).i("getFoldersListSharedByMe($owner)")
        return withHttpClient { httpClient ->
            val url = "${credentials.domain}/exchange/v4/shared"

            try {
                val params = arrayListOf(
                    httpClient.createFormField("owner_hash", owner.hash)
                )

                val uri = URI(url + "?" + httpClient.urlEncode(params))
                val response = performRequest(httpClient, httpClient.createGetRequest(uri.toString()))

                if (TextUtils.isEmpty(response)) {
                    return@withHttpClient null
                }

                val responseObject = JSONObject(response)
                val success = responseObject.getBoolean("success")
                if (!success) {
                    val message = responseObject.getString("message")
                    Timber.tag(TAG).e(message)
                    return@withHttpClient null
                }
                return@withHttpClient SharedFolder.fromJson(responseObject.getJSONArray("shared"))
            } catch (e: JSONException) {
                Timber.tag(TAG).e(e)
            } catch (e: URISyntaxException) {
                Timber.tag(TAG).e(e)
            } catch (e: InterruptedException) {
                Timber.tag(TAG).e(e)
                Thread.currentThread().interrupt()
            }
            return@withHttpClient null
        }
    }

    /**
     * Makes at most six attempts (0..5 inclusive) with one HttpContext shared by all of them. A
     * 401 is drained and retried at once, and a body shorter or longer than Content-Length is
     * retried after 400 ms. Any other status with a complete body is returned as UTF-8 text, so
     * callers read error replies as JSON too.
     */
    private fun performRequest(httpClient: IHttpClient, request: IHttpUriRequest): String {
        Timber.tag(TAG).i("performRequest(${request.uri})")
        val context = httpClient.createHttpContext()
        for (attempt in 0..5) {
            // Signed again on every attempt, so each retry carries a fresh timestamp and a
            // matching signature.
            signRequest(request)

            val response = httpClient.execute(request, context)
            if (response.statusLine.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Timber.tag(TAG).w("Retry http request before API server return 401 Unauthorized")
                // The 401 body is consumed so the connection can be reused for the next attempt.
                response.entity?.consumeContent()
                continue
            }

            // Header names are compared in lower case because HTTP header names are
            // case-insensitive. Without the header, length stays null and any body size is
            // accepted.
            val header = response.allHeaders.firstOrNull { it.name.lowercase() == "content-length" }
            val length = header?.let { Integer.parseInt(it.value) }
            val entity = response.entity!!

            val inputStream = entity.content
            val content = inputStream.use { it.readBytes() }
            // With Content-Length 120, a 120-byte body is decoded and returned; if only 80 bytes
            // arrive, the loop sleeps and sends the whole request again.
            if (length == null || content.size == length) {
                entity.consumeContent()
                return String(content, Charset.forName("utf-8"))
            } else {
                // Body arrived incomplete: wait and retry
                Thread.sleep(400)
            }
        }
        // Reached only after all six attempts ended in a 401 or a length mismatch.
        throw IOException("Can't make a request to the sharing server")
    }

    /**
     * The signature is the MD5 of "timestamp:uuid:secret", and the server receives the timestamp
     * and uuid in the clear inside the header to check it. For example, it sends Exchange
     * signature="<hash>", uuid="<userId>", timestamp="<now>".
     */
    private fun signRequest(request: IHttpUriRequest) {
        val timestamp = ISO8601.now()
        val signature = HashUtils.md5("$timestamp:$userId:${credentials.applicationSecret}")

        val applicationName = credentials.applicationName
        val auth = "Exchange signature=\"$signature\", uuid=\"$userId\", timestamp=\"$timestamp\""

        request.setHeader("X-Notate-Exchange-Application", applicationName)
        request.setHeader("X-Notate-Exchange-Authorization", auth)
        request.setHeader("Accept", "application/json, text/javascript, */*; q=0.01")
    }

    /**
     * Clients are created with empty HttpCredentials; authentication for this server comes from
     * the signature headers set in signRequest.
     */
    override fun getHttpClient(): IHttpClient {
        val httpCredentials = HttpCredentials("", "", "")
        return httpRepository.createHttpClient(httpCredentials)
    }

    /**
     * Downloads the whole shared-by-me list and returns the first entry matching both id and
     * shareType. It returns null when nothing matches or the list call itself returned null, and
     * an IOException from the list call passes through.
     */
    @Throws(IOException::class)
    fun getFolderSharedByMe(owner: EmailHash, folderEwsId: String, shareType: String): SharedFolder? {
        val sharedByMeList = getFoldersListSharedByMe(owner)
        sharedByMeList?.forEach { sharedItem ->
            if (sharedItem.id == folderEwsId && sharedItem.shareType == shareType) {
                return sharedItem
            }
        }
        return null
    }

    /**
     * Same matching as getFolderSharedByMe, applied to the list of folders shared with the
     * recipient.
     */
    @Throws(IOException::class)
    fun getFolderSharedWithMe(recipient: EmailHash, folderEwsId: String, shareType: String): SharesFolder? {
        val sharedWithMeList = getFoldersListSharedWithMe(recipient)
        sharedWithMeList?.forEach { sharedItem ->
            if (sharedItem.id == folderEwsId && sharedItem.shareType == shareType) {
                return sharedItem
            }
        }
        return null
    }

}

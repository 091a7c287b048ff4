/* JNI side of com.solvevia.playerads.natives.APIRequest: an HTTP(S) GET with libcurl. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <curl/curl.h>

struct buffer {
    char *data;
    size_t size;
};

static size_t append(char *chunk, size_t size, size_t count, void *userdata) {
    struct buffer *body = userdata;
    size_t length = size * count;
    char *grown = realloc(body->data, body->size + length + 1);
    if (grown == NULL) {
        return 0;
    }
    memcpy(grown + body->size, chunk, length);
    body->data = grown;
    body->size += length;
    body->data[body->size] = '\0';
    return length;
}

/* Returns the body of the answer, or "" on any failure, an HTTP error status included. */
JNIEXPORT jstring JNICALL
Java_com_solvevia_playerads_natives_APIRequest_getRequest(JNIEnv *env, jclass type, jstring request) {
    struct buffer body = {NULL, 0};
    const char *url = (*env)->GetStringUTFChars(env, request, NULL);
    CURL *curl = curl_easy_init();
    CURLcode result = CURLE_FAILED_INIT;
    if (curl != NULL) {
        curl_easy_setopt(curl, CURLOPT_URL, url);
        curl_easy_setopt(curl, CURLOPT_FOLLOWLOCATION, 1L);
        curl_easy_setopt(curl, CURLOPT_FAILONERROR, 1L);
        curl_easy_setopt(curl, CURLOPT_CONNECTTIMEOUT, 8L);
        curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, append);
        curl_easy_setopt(curl, CURLOPT_WRITEDATA, &body);
        result = curl_easy_perform(curl);
        curl_easy_cleanup(curl);
    }
    (*env)->ReleaseStringUTFChars(env, request, url);
    jstring answer = (*env)->NewStringUTF(env, result == CURLE_OK && body.data != NULL ? body.data : "");
    free(body.data);
    return answer;
}

/*
 * Native part of com.eldalia.util.Utils: builds the Flickr REST request links, the strings whose
 * MD5 is the request signature (the secret, then each argument name and value, sorted by name),
 * and the static photo links. The REST and photo bases default to Flickr's own hosts; the Java
 * system property "flickr.url" points both at another server. A null argument counts as empty.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define REST_BASE "https://api.flickr.com/services/rest/"
#define MAX_ARGS 6

typedef struct {
    char *v[MAX_ARGS];
    int n;
} Args;

static void args_get(JNIEnv *env, Args *a, int n, jstring *s) {
    a->n = n;
    for (int i = 0; i < n; i++) {
        const char *c = s[i] ? (*env)->GetStringUTFChars(env, s[i], NULL) : NULL;
        a->v[i] = strdup(c ? c : "");
        if (c) (*env)->ReleaseStringUTFChars(env, s[i], c);
    }
}

static jstring args_done(JNIEnv *env, Args *a, char *out) {
    for (int i = 0; i < a->n; i++) free(a->v[i]);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

/* the "flickr.url" system property, or NULL when it is not set */
static char *setting(JNIEnv *env) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "flickr.url"));
    if (v == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, v, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, v, c);
    return r;
}

static char *rest_base(JNIEnv *env) {
    char *u = setting(env);
    if (u == NULL) return strdup(REST_BASE);
    char *r = malloc(strlen(u) + 16);
    sprintf(r, "%s/services/rest/", u);
    free(u);
    return r;
}

/* percent-encodes everything but the unreserved characters */
static void append_encoded(char *out, const char *s) {
    char *p = out + strlen(out);
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("-_.~", c))
            *p++ = c;
        else
            p += sprintf(p, "%%%02X", c);
    }
    *p = 0;
}

/* names and values alternate; a NULL name ends the list */
static char *signature(const char *secret, const char **pairs) {
    size_t len = strlen(secret) + 1;
    for (int i = 0; pairs[i]; i += 2) len += strlen(pairs[i]) + strlen(pairs[i + 1]);
    char *out = malloc(len);
    strcpy(out, secret);
    for (int i = 0; pairs[i]; i += 2) {
        strcat(out, pairs[i]);
        strcat(out, pairs[i + 1]);
    }
    return out;
}

static char *link(JNIEnv *env, const char **pairs) {
    char *base = rest_base(env);
    size_t len = strlen(base) + 2;
    for (int i = 0; pairs[i]; i += 2) len += strlen(pairs[i]) + 3 * strlen(pairs[i + 1]) + 2;
    char *out = malloc(len);
    strcpy(out, base);
    free(base);
    for (int i = 0; pairs[i]; i += 2) {
        strcat(out, i == 0 ? "?" : "&");
        strcat(out, pairs[i]);
        strcat(out, "=");
        append_encoded(out, pairs[i + 1]);
    }
    return out;
}

static char *photo_link(JNIEnv *env, Args *a, const char *size) {
    /* a: farm, server, photo id, secret */
    char *u = setting(env);
    char *out = malloc((u ? strlen(u) : 64) + strlen(a->v[0]) + strlen(a->v[1]) + strlen(a->v[2]) + strlen(a->v[3]) + 16);
    if (u) sprintf(out, "%s/%s/%s_%s_%s.jpg", u, a->v[1], a->v[2], a->v[3], size);
    else sprintf(out, "https://farm%s.staticflickr.com/%s/%s_%s_%s.jpg", a->v[0], a->v[1], a->v[2], a->v[3], size);
    free(u);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_eldalia_util_Utils_getApiSigGETLIST(JNIEnv *env, jclass c,
        jstring secret, jstring key, jstring token) {
    Args a;
    jstring s[] = {secret, key, token};
    args_get(env, &a, 3, s);
    const char *p[] = {"api_key", a.v[1], "auth_token", a.v[2], "format", "json",
                       "method", "flickr.photosets.getList", NULL};
    return args_done(env, &a, signature(a.v[0], p));
}

JNIEXPORT jstring JNICALL Java_com_eldalia_util_Utils_getLinkPhotoSET(JNIEnv *env, jclass c,
        jstring key, jstring token, jstring sig) {
    Args a;
    jstring s[] = {key, token, sig};
    args_get(env, &a, 3, s);
    const char *p[] = {"method", "flickr.photosets.getList", "api_key", a.v[0], "auth_token", a.v[1],
                       "format", "json", "api_sig", a.v[2], NULL};
    return args_done(env, &a, link(env, p));
}

JNIEXPORT jstring JNICALL Java_com_eldalia_util_Utils_getSigGetPhotoPerpage(JNIEnv *env, jclass c,
        jstring secret, jstring key, jstring token, jstring page, jstring perPage, jstring setId) {
    Args a;
    jstring s[] = {secret, key, token, page, perPage, setId};
    args_get(env, &a, 6, s);
    const char *p[] = {"api_key", a.v[1], "auth_token", a.v[2], "extras", "url_o", "format", "json",
                       "method", "flickr.photosets.getPhotos", "page", a.v[3], "per_page", a.v[4],
                       "photoset_id", a.v[5], NULL};
    return args_done(env, &a, signature(a.v[0], p));
}

JNIEXPORT jstring JNICALL Java_com_eldalia_util_Utils_getLinkPhotosPerPage(JNIEnv *env, jclass c,
        jstring key, jstring token, jstring sig, jstring page, jstring perPage, jstring setId) {
    Args a;
    jstring s[] = {key, token, sig, page, perPage, setId};
    args_get(env, &a, 6, s);
    const char *p[] = {"method", "flickr.photosets.getPhotos", "api_key", a.v[0], "auth_token", a.v[1],
                       "photoset_id", a.v[5], "extras", "url_o", "page", a.v[3], "per_page", a.v[4],
                       "format", "json", "api_sig", a.v[2], NULL};
    return args_done(env, &a, link(env, p));
}

JNIEXPORT jstring JNICALL Java_com_eldalia_util_Utils_getApiSigGETINFO(JNIEnv *env, jclass c,
        jstring secret, jstring key, jstring token, jstring photoId) {
    Args a;
    jstring s[] = {secret, key, token, photoId};
    args_get(env, &a, 4, s);
    const char *p[] = {"api_key", a.v[1], "auth_token", a.v[2], "method", "flickr.photos.getInfo",
                       "photo_id", a.v[3], NULL};
    return args_done(env, &a, signature(a.v[0], p));
}

JNIEXPORT jstring JNICALL Java_com_eldalia_util_Utils_getLinkGetPhotoInfo(JNIEnv *env, jclass c,
        jstring key, jstring token, jstring sig, jstring photoId) {
    Args a;
    jstring s[] = {key, token, sig, photoId};
    args_get(env, &a, 4, s);
    const char *p[] = {"method", "flickr.photos.getInfo", "api_key", a.v[0], "auth_token", a.v[1],
                       "photo_id", a.v[3], "api_sig", a.v[2], NULL};
    return args_done(env, &a, link(env, p));
}

#define PHOTO_LINK(NAME, SIZE) \
JNIEXPORT jstring JNICALL Java_com_eldalia_util_Utils_##NAME(JNIEnv *env, jclass c, \
        jstring farm, jstring server, jstring id, jstring secret) { \
    Args a; \
    jstring s[] = {farm, server, id, secret}; \
    args_get(env, &a, 4, s); \
    return args_done(env, &a, photo_link(env, &a, SIZE)); \
}

/* category cover 150 px square, grid thumbnail 640 px, detail view 1024 px */
PHOTO_LINK(getLinkThumbCategory, "q")
PHOTO_LINK(getLinkThumbMain, "z")
PHOTO_LINK(getLinkThumbDetail, "b")

/* The real key is not part of this source; this placeholder is no valid AES key length, so
 * FlickrHelper.Decode of the blank hidden strings stays undecoded. */
JNIEXPORT jstring JNICALL Java_com_eldalia_util_Utils_getProtection(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "unset");
}

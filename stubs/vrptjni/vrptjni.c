/*
 * Stand-in for the native Reporting Index library vrptjni, which can't be had here.
 * It holds only the three native methods of com.seltenix.mkreport.jni.PIWrapper.
 *
 * A PI is a folder. It keeps a copy of the outline it was made with (outline.xml) and, for
 * each column set, a rows file (<columnSetName>.rows) that grows across runs: one line a row,
 * name=value pairs separated by tabs, null values left out, tabs and newlines inside a value
 * written as \t and \n.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <unistd.h>
#include <sys/stat.h>

#define OUTLINE_NAME "outline.xml"

typedef struct
{
    char *path;
} PI;

static char *joinPath(const char *dir, const char *name, const char *suffix)
{
    size_t len = strlen(dir) + strlen(name) + strlen(suffix) + 2;
    char *path = malloc(len);
    if (path != NULL)
        snprintf(path, len, "%s/%s%s", dir, name, suffix);
    return path;
}

/* copies the open outline into the PI folder; 0 on success */
static int copyOutline(FILE *in, const char *to)
{
    char buf[4096];
    size_t n;
    int err = 0;
    FILE *out = fopen(to, "wb");
    if (out == NULL)
        return -1;
    while ((n = fread(buf, 1, sizeof(buf), in)) > 0)
        if (fwrite(buf, 1, n, out) != n)
            err = -1;
    if (ferror(in))
        err = -1;
    if (fclose(out) != 0)
        err = -1;
    if (err != 0)
        remove(to);
    return err;
}

static void writeEscaped(FILE *out, const char *s)
{
    for (; *s != '\0'; s++)
    {
        if (*s == '\t')
            fputs("\\t", out);
        else if (*s == '\n')
            fputs("\\n", out);
        else
            fputc(*s, out);
    }
}

static void throwReportException(JNIEnv *env, const char *msg)
{
    jclass cls = (*env)->FindClass(env, "com/seltenix/mkreport/ReportException");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, msg);
}

JNIEXPORT jlong JNICALL Java_com_seltenix_mkreport_jni_PIWrapper_callOpenPI
    (JNIEnv *env, jclass cls, jstring piFile, jstring outlineFile)
{
    const char *piPath = (*env)->GetStringUTFChars(env, piFile, NULL);
    const char *outlinePath = (*env)->GetStringUTFChars(env, outlineFile, NULL);
    struct stat st;
    FILE *outline = NULL;
    char *copyPath = NULL;
    PI *pi = NULL;

    /* make the PI folder when it does not exist; it must then be a usable folder */
    if (mkdir(piPath, 0777) != 0 && errno != EEXIST)
        goto done;
    if (stat(piPath, &st) != 0 || !S_ISDIR(st.st_mode) || access(piPath, W_OK | X_OK) != 0)
        goto done;
    if ((outline = fopen(outlinePath, "rb")) == NULL)
        goto done;
    if ((copyPath = joinPath(piPath, OUTLINE_NAME, "")) == NULL)
        goto done;
    /* a new PI takes the outline, an existing one keeps its own */
    if (access(copyPath, F_OK) != 0 && copyOutline(outline, copyPath) != 0)
        goto done;

    pi = malloc(sizeof(PI));
    if (pi != NULL && (pi->path = strdup(piPath)) == NULL)
    {
        free(pi);
        pi = NULL;
    }

done:
    if (outline != NULL)
        fclose(outline);
    free(copyPath);
    (*env)->ReleaseStringUTFChars(env, piFile, piPath);
    (*env)->ReleaseStringUTFChars(env, outlineFile, outlinePath);
    return (jlong) (intptr_t) pi;
}

JNIEXPORT void JNICALL Java_com_seltenix_mkreport_jni_PIWrapper_callPopulate
    (JNIEnv *env, jclass cls, jlong piHandle, jint indexSize, jstring columnSetName,
     jobjectArray docData, jobjectArray locationData)
{
    PI *pi = (PI *) (intptr_t) piHandle;
    const char *setName = (*env)->GetStringUTFChars(env, columnSetName, NULL);
    char *rowsPath = joinPath(pi->path, setName, ".rows");
    FILE *out = rowsPath != NULL ? fopen(rowsPath, "ab") : NULL;
    jsize columns = (*env)->GetArrayLength(env, docData);
    jsize values = (*env)->GetArrayLength(env, locationData);
    jsize i;
    int first = 1;

    (*env)->ReleaseStringUTFChars(env, columnSetName, setName);
    free(rowsPath);
    if (out == NULL)
    {
        throwReportException(env, "Populate fails to open the rows file of the PI");
        return;
    }

    /* the values hold one row after another, each in the order of the column names */
    for (i = 0; i < values; i++)
    {
        jstring value = (jstring) (*env)->GetObjectArrayElement(env, locationData, i);
        if (value != NULL)
        {
            jstring name = (jstring) (*env)->GetObjectArrayElement(env, docData, i % columns);
            const char *nameChars = (*env)->GetStringUTFChars(env, name, NULL);
            const char *valueChars = (*env)->GetStringUTFChars(env, value, NULL);
            if (!first)
                fputc('\t', out);
            writeEscaped(out, nameChars);
            fputc('=', out);
            writeEscaped(out, valueChars);
            first = 0;
            (*env)->ReleaseStringUTFChars(env, name, nameChars);
            (*env)->ReleaseStringUTFChars(env, value, valueChars);
            (*env)->DeleteLocalRef(env, name);
            (*env)->DeleteLocalRef(env, value);
        }
        if (i % columns == columns - 1)
        {
            fputc('\n', out);
            first = 1;
        }
    }
    if (fclose(out) != 0)
        throwReportException(env, "Populate fails to write the rows file of the PI");
}

JNIEXPORT void JNICALL Java_com_seltenix_mkreport_jni_PIWrapper_callClosePI
    (JNIEnv *env, jclass cls, jlong piHandle)
{
    PI *pi = (PI *) (intptr_t) piHandle;
    free(pi->path);
    free(pi);
}

/*
 * Stand-in for the native library "whbstLib" that bst.func and DishesApp load.
 * It is not the maker's library: it holds only the natives that the app calls.
 *   SerialfromJNI  this machine's own code, read from its machine-id
 *   AuthKey        a licence check that always refuses (an empty key)
 *   InterfaceXML   a file's bytes as they stand, or none when there is no file
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_bst_func_SerialfromJNI(JNIEnv *env, jclass cls, jobject context)
{
	static const char *paths[] = { "/etc/machine-id", "/var/lib/dbus/machine-id" };
	char id[128] = "";
	for (size_t i = 0; i < sizeof(paths) / sizeof(paths[0]) && !id[0]; i++) {
		FILE *f = fopen(paths[i], "r");
		if (!f)
			continue;
		if (!fgets(id, sizeof(id), f))
			id[0] = 0;
		fclose(f);
		id[strcspn(id, "\r\n")] = 0;
	}
	return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jstring JNICALL Java_bst_func_AuthKey(JNIEnv *env, jclass cls, jstring appSn, jstring client)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL Java_bst_func_InterfaceXML(JNIEnv *env, jclass cls, jstring path)
{
	const char *name = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	FILE *f = name ? fopen(name, "rb") : NULL;
	char *data = NULL;
	long size = 0;
	if (f) {
		fseek(f, 0, SEEK_END);
		size = ftell(f);
		fseek(f, 0, SEEK_SET);
		data = malloc(size > 0 ? size : 1);
		size = data ? (long)fread(data, 1, size, f) : 0;
		fclose(f);
	}
	if (name)
		(*env)->ReleaseStringUTFChars(env, path, name);
	jbyteArray result = (*env)->NewByteArray(env, (jsize)size);
	if (size > 0)
		(*env)->SetByteArrayRegion(env, result, 0, (jsize)size, (jbyte *)data);
	free(data);
	return result;
}

/*
 * Stand-in for the HySecurity vendor library (libHySecurity, not to be had here) behind the
 * natives of tw.com.jaltetix.core.service.hsm.HySecurity. It does no cryptography itself: each
 * native boxes its arguments into an Object[] and hands them, with its name, to the Java half
 * ps.HySecurityLib.call (stubs/ps/HySecurityLib.java), whose Result it returns.
 * Build: stubs/native/build.sh (gives target/native/libHySecurity.so).
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

/* types: one letter an argument, 'i' an int, 's' a String */
static jobject call(JNIEnv *env, const char *name, const char *types, ...)
{
	jclass lib = (*env)->FindClass(env, "ps/HySecurityLib");
	jclass integer = (*env)->FindClass(env, "java/lang/Integer");
	jclass object = (*env)->FindClass(env, "java/lang/Object");
	if (lib == NULL || integer == NULL || object == NULL)
		return NULL; /* the Java exception is pending */
	jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
	jmethodID libCall = (*env)->GetStaticMethodID(env, lib, "call",
			"(Ljava/lang/String;[Ljava/lang/Object;)Ltw/com/jaltetix/core/service/hsm/Result;");
	if (valueOf == NULL || libCall == NULL)
		return NULL;
	jsize n = (jsize) strlen(types);
	jobjectArray args = (*env)->NewObjectArray(env, n, object, NULL);
	va_list ap;
	va_start(ap, types);
	for (jsize i = 0; i < n; i++) {
		jobject arg = (types[i] == 'i')
				? (*env)->CallStaticObjectMethod(env, integer, valueOf, va_arg(ap, jint))
				: va_arg(ap, jobject);
		(*env)->SetObjectArrayElement(env, args, i, arg);
	}
	va_end(ap);
	return (*env)->CallStaticObjectMethod(env, lib, libCall, (*env)->NewStringUTF(env, name), args);
}

#define NATIVE(name) JNIEXPORT jobject JNICALL Java_tw_com_jaltetix_core_service_hsm_HySecurity_##name
typedef jstring S;

NATIVE(OpenSession)(JNIEnv *e, jobject o)
{ return call(e, "OpenSession", ""); }
NATIVE(CloseSession)(JNIEnv *e, jobject o)
{ return call(e, "CloseSession", ""); }
NATIVE(CryptoDES)(JNIEnv *e, jobject o, jint ses, jint op, S key, jint size, S data, S iv, jint slot, S pw)
{ return call(e, "CryptoDES", "iisissis", ses, op, key, size, data, iv, slot, pw); }
NATIVE(CryptoDES_11)(JNIEnv *e, jobject o, jint ses, jint op, S key, S div, jint size, S data, S iv, jint slot, S pw)
{ return call(e, "CryptoDES_1", "iississis", ses, op, key, div, size, data, iv, slot, pw); }
NATIVE(GenerateMAC)(JNIEnv *e, jobject o, jint ses, jint op, S key, jint size, S data, S iv, jint slot, S pw)
{ return call(e, "GenerateMAC", "iisissis", ses, op, key, size, data, iv, slot, pw); }
NATIVE(GenerateMAC_11)(JNIEnv *e, jobject o, jint ses, jint op, S key, S div, jint size, S data, S iv, jint slot, S pw)
{ return call(e, "GenerateMAC_1", "iississis", ses, op, key, div, size, data, iv, slot, pw); }
NATIVE(CombineDES)(JNIEnv *e, jobject o, jint ses, S key, jint num, S comps, S kcvs, S kcv, jint slot, S pw)
{ return call(e, "CombineDES", "isisssis", ses, key, num, comps, kcvs, kcv, slot, pw); }
NATIVE(ImportDESbyKEK)(JNIEnv *e, jobject o, jint ses, S key, S kek, S prot, S kcv, jint slot, S pw)
{ return call(e, "ImportDESbyKEK", "issssis", ses, key, kek, prot, kcv, slot, pw); }
NATIVE(DeleteDES)(JNIEnv *e, jobject o, jint ses, S key, jint slot, S pw)
{ return call(e, "DeleteDES", "isis", ses, key, slot, pw); }
NATIVE(GenerateKCV)(JNIEnv *e, jobject o, jint ses, S key, jint slot, S pw)
{ return call(e, "GenerateKCV", "isis", ses, key, slot, pw); }
NATIVE(RandomNumber)(JNIEnv *e, jobject o, jint ses, jint size, jint slot)
{ return call(e, "RandomNumber", "iii", ses, size, slot); }
NATIVE(IsKeyExisting)(JNIEnv *e, jobject o, jint ses, S key, jint slot, S pw)
{ return call(e, "IsKeyExisting", "isis", ses, key, slot, pw); }
NATIVE(ExportDES_10_1byKEK_10)(JNIEnv *e, jobject o, jint ses, S key, S kek, S kcv, jint slot, S pw)
{ return call(e, "ExportDES_0_byKEK_0", "isssis", ses, key, kek, kcv, slot, pw); }
NATIVE(ExportDES_10_1byKEK_11)(JNIEnv *e, jobject o, jint ses, S key, S kek, S a, S kcv, jint slot, S pw)
{ return call(e, "ExportDES_0_byKEK_1", "issssis", ses, key, kek, a, kcv, slot, pw); }
NATIVE(ExportDES_10_1byKEK_12)(JNIEnv *e, jobject o, jint ses, S key, S kek, S a, S b, S kcv, jint slot, S pw)
{ return call(e, "ExportDES_0_byKEK_2", "isssssis", ses, key, kek, a, b, kcv, slot, pw); }
NATIVE(ExportDES_11_1byKEK_10)(JNIEnv *e, jobject o, jint ses, S key, S kek, S a, S kcv, jint slot, S pw)
{ return call(e, "ExportDES_1_byKEK_0", "issssis", ses, key, kek, a, kcv, slot, pw); }
NATIVE(ExportDES_11_1byKEK_11)(JNIEnv *e, jobject o, jint ses, S key, S kek, S a, S b, S kcv, jint slot, S pw)
{ return call(e, "ExportDES_1_byKEK_1", "isssssis", ses, key, kek, a, b, kcv, slot, pw); }
NATIVE(ExportDES_11_1byKEK_12)(JNIEnv *e, jobject o, jint ses, S key, S kek, S a, S b, S c, S kcv, jint slot, S pw)
{ return call(e, "ExportDES_1_byKEK_2", "issssssis", ses, key, kek, a, b, c, kcv, slot, pw); }
NATIVE(ExportDES_12_1byKEK_10)(JNIEnv *e, jobject o, jint ses, S key, S kek, S a, S b, S kcv, jint slot, S pw)
{ return call(e, "ExportDES_2_byKEK_0", "isssssis", ses, key, kek, a, b, kcv, slot, pw); }
NATIVE(ExportDES_12_1byKEK_11)(JNIEnv *e, jobject o, jint ses, S key, S kek, S a, S b, S c, S kcv, jint slot, S pw)
{ return call(e, "ExportDES_2_byKEK_1", "issssssis", ses, key, kek, a, b, c, kcv, slot, pw); }
NATIVE(ExportDES_12_1byKEK_12)(JNIEnv *e, jobject o, jint ses, S key, S kek, S a, S b, S c, S d, S kcv, jint slot, S pw)
{ return call(e, "ExportDES_2_byKEK_2", "isssssssis", ses, key, kek, a, b, c, d, kcv, slot, pw); }
NATIVE(DiversifyDES2)(JNIEnv *e, jobject o, jint ses, S key, jint op1, jint op2, S d1, S d2, S iv1, S iv2, jint slot, S pw)
{ return call(e, "DiversifyDES2", "isiissssis", ses, key, op1, op2, d1, d2, iv1, iv2, slot, pw); }

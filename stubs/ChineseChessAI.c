/*
 * Stand-in for the native library "ChineseChessAI" behind com.LorneVia.ChineseChess.ChineseChessAI,
 * whose source is not in the project. The engine work is handed on to Debian's fairy-stockfish in
 * UCCI mode (or to the program that the environment variable CHINESECHESS_ENGINE names); records
 * are read and written as plain bytes. XQF's binary records are not decoded.
 */
#include <jni.h>
#include <ctype.h>
#include <pthread.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

extern char **environ;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *toEngine, *fromEngine;
static char *record;
static long recordLen;

/* Sends one command; for ucci, isready and go, returns the engine's lines up to the closing one. */
static char *command(const char *cmd) {
	const char *end = !strcmp(cmd, "ucci") ? "ucciok" : !strcmp(cmd, "isready") ? "readyok"
		: !strncmp(cmd, "go", 2) && (cmd[2] == ' ' || !cmd[2]) ? "bestmove" : NULL;
	char line[4096], *out = calloc(1, 1);
	size_t len = 0;
	if (!toEngine)
		return out;
	fprintf(toEngine, "%s\n", cmd);
	fflush(toEngine);
	while (end && fgets(line, sizeof line, fromEngine)) {
		line[strcspn(line, "\r\n")] = 0;
		out = realloc(out, len + strlen(line) + 2);
		len += sprintf(out + len, "%s%s", len ? "\n" : "", line);
		if (!strncmp(line, end, strlen(end)))
			break;
	}
	return out;
}

JNIEXPORT jint JNICALL Java_com_LorneVia_ChineseChess_ChineseChessAI_Init(JNIEnv *env, jclass cls, jint listener) {
	pthread_mutex_lock(&lock);
	if (!toEngine) {
		const char *engine = getenv("CHINESECHESS_ENGINE");
		char *argv[] = { (char *)(engine ? engine : "/usr/games/fairy-stockfish"), NULL };
		int in[2], out[2];
		pid_t pid;
		posix_spawn_file_actions_t actions;
		if (pipe(in) == 0 && pipe(out) == 0) {
			posix_spawn_file_actions_init(&actions);
			posix_spawn_file_actions_adddup2(&actions, in[0], 0);
			posix_spawn_file_actions_adddup2(&actions, out[1], 1);
			posix_spawn_file_actions_addclose(&actions, in[1]);
			posix_spawn_file_actions_addclose(&actions, out[0]);
			if (posix_spawn(&pid, argv[0], &actions, NULL, argv, environ) == 0) {
				toEngine = fdopen(in[1], "w");
				fromEngine = fdopen(out[0], "r");
			} else {
				close(in[1]);
				close(out[0]);
			}
			posix_spawn_file_actions_destroy(&actions);
			close(in[0]);
			close(out[1]);
		}
	}
	char *reply = command("ucci");
	jint result = strstr(reply, "ucciok") ? 0 : -1;
	free(reply);
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_LorneVia_ChineseChess_ChineseChessAI_InputCommand(JNIEnv *env, jclass cls, jstring cmd) {
	const char *text = (*env)->GetStringUTFChars(env, cmd, NULL);
	pthread_mutex_lock(&lock);
	char *reply = command(text);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, cmd, text);
	jstring result = (*env)->NewStringUTF(env, reply);
	free(reply);
	return result;
}

JNIEXPORT void JNICALL Java_com_LorneVia_ChineseChess_ChineseChessAI_WritePgn(JNIEnv *env, jclass cls, jstring fileName, jbyteArray pgnInfo) {
	const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
	FILE *f = fopen(name, "wb");
	(*env)->ReleaseStringUTFChars(env, fileName, name);
	if (f) {
		jbyte *bytes = (*env)->GetByteArrayElements(env, pgnInfo, NULL);
		fwrite(bytes, 1, (*env)->GetArrayLength(env, pgnInfo), f);
		(*env)->ReleaseByteArrayElements(env, pgnInfo, bytes, JNI_ABORT);
		fclose(f);
	}
}

static jbyteArray bytes(JNIEnv *env, const char *data, long len) {
	jbyteArray array = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *)data);
	return array;
}

/* Reads the whole file and keeps it as the record; null when it can't be read. */
static jbyteArray load(JNIEnv *env, jstring fileName) {
	const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
	FILE *f = fopen(name, "rb");
	(*env)->ReleaseStringUTFChars(env, fileName, name);
	if (!f)
		return NULL;
	fseek(f, 0, SEEK_END);
	long len = ftell(f);
	rewind(f);
	free(record);
	record = malloc(len + 1);
	recordLen = fread(record, 1, len, f);
	fclose(f);
	return bytes(env, record, recordLen);
}

JNIEXPORT jbyteArray JNICALL Java_com_LorneVia_ChineseChess_ChineseChessAI_LoadPgn(JNIEnv *env, jclass cls, jstring fileName) {
	return load(env, fileName);
}

JNIEXPORT jbyteArray JNICALL Java_com_LorneVia_ChineseChess_ChineseChessAI_LoadXqf(JNIEnv *env, jclass cls, jstring fileName) {
	return load(env, fileName);
}

/* The {...} comment that follows move movestep of the record (0: the one before the first move). */
JNIEXPORT jbyteArray JNICALL Java_com_LorneVia_ChineseChess_ChineseChessAI_ReadPgnComment(JNIEnv *env, jclass cls, jint movestep) {
	long i = 0, j;
	int move = 0;
	while (i < recordLen && move <= movestep) {
		char c = record[i];
		if (c == '[' || c == '{') {
			for (j = i + 1; j < recordLen && record[j] != (c == '[' ? ']' : '}'); j++)
				;
			if (c == '{' && move == movestep)
				return bytes(env, record + i + 1, j - i - 1);
			i = j + 1;
		} else if (isspace((unsigned char)c)) {
			i++;
		} else {
			for (j = i; j < recordLen && !isspace((unsigned char)record[j]) && record[j] != '{'; j++)
				;
			/* a move number such as "1." is no move */
			while (i < j && (isdigit((unsigned char)record[i]) || record[i] == '.'))
				i++;
			if (i < j)
				move++;
			i = j;
		}
	}
	return bytes(env, "", 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_LorneVia_ChineseChess_ChineseChessAI_ReadXqfComment(JNIEnv *env, jclass cls, jint movestep) {
	return bytes(env, "", 0);
}

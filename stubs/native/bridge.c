/*
 * Stand-in for the Windows taskbar and j7goodies' native part, for the tests and the example only.
 * Built by the pom into the test classes under the resource name that Bridge loads. Each native
 * method of Bridge is registered here and hands its arguments to the static method of the same
 * name and parameters in com.velmera.j7goodies.TaskbarStandIn, returning what that returns.
 */
#include <jni.h>

#define UNPAREN(...) __VA_ARGS__

/* X(return type, Call<Type>Method, name, signature, (parameters), (arguments)) */
#define METHODS(X) \
    X(jobject, Object, AppUserModel_currentProcessId, "()Ljava/lang/String;", (), ()) \
    X(jboolean, Boolean, AppUserModel_setCurrentProcessId, "(Ljava/lang/String;)Z", (, jobject a), (, a)) \
    X(jint, Int, TaskbarProgressBar_state, "(JLcom/velmera/j7goodies/TaskbarProgressBar;)I", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, TaskbarProgressBar_setState, "(JLcom/velmera/j7goodies/TaskbarProgressBar;I)V", (, jlong a, jobject b, jint c), (, a, b, c)) \
    X(jlong, Long, TaskbarProgressBar_minimum, "(JLcom/velmera/j7goodies/TaskbarProgressBar;)J", (, jlong a, jobject b), (, a, b)) \
    X(jlong, Long, TaskbarProgressBar_maximum, "(JLcom/velmera/j7goodies/TaskbarProgressBar;)J", (, jlong a, jobject b), (, a, b)) \
    X(jlong, Long, TaskbarProgressBar_value, "(JLcom/velmera/j7goodies/TaskbarProgressBar;)J", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, TaskbarProgressBar_setMinimum, "(JLcom/velmera/j7goodies/TaskbarProgressBar;J)V", (, jlong a, jobject b, jlong c), (, a, b, c)) \
    X(void, Void, TaskbarProgressBar_setMaximum, "(JLcom/velmera/j7goodies/TaskbarProgressBar;J)V", (, jlong a, jobject b, jlong c), (, a, b, c)) \
    X(void, Void, TaskbarProgressBar_setValue, "(JLcom/velmera/j7goodies/TaskbarProgressBar;J)V", (, jlong a, jobject b, jlong c), (, a, b, c)) \
    X(void, Void, delete_TaskbarProgressBar, "(J)V", (, jlong a), (, a)) \
    X(jlong, Long, new_TaskbarButton, "(J)J", (, jlong a), (, a)) \
    X(void, Void, delete_TaskbarButton, "(J)V", (, jlong a), (, a)) \
    X(void, Void, TaskbarButton_setFullscreenWindow, "(JLcom/velmera/j7goodies/TaskbarButton;Z)V", (, jlong a, jobject b, jboolean c), (, a, b, c)) \
    X(jlong, Long, TaskbarButton_progressBar, "(JLcom/velmera/j7goodies/TaskbarButton;)J", (, jlong a, jobject b), (, a, b)) \
    X(jboolean, Boolean, TaskbarButton_isSupported, "()Z", (), ()) \
    X(void, Void, TaskbarButton_setOverlayIconFile, "(JLcom/velmera/j7goodies/TaskbarButton;Ljava/lang/String;)V", (, jlong a, jobject b, jobject c), (, a, b, c)) \
    X(void, Void, TaskbarButton_clearOverlayIcon, "(JLcom/velmera/j7goodies/TaskbarButton;)V", (, jlong a, jobject b), (, a, b)) \
    X(jlong, Long, TaskbarButton_thumbnailToolBar, "(J)J", (, jlong a), (, a)) \
    X(jlong, Long, TaskbarButton_thumbnail, "(J)J", (, jlong a), (, a)) \
    X(jlong, Long, TaskbarButton_tabbedThumbnails, "(J)J", (, jlong a), (, a)) \
    X(jboolean, Boolean, ThumbnailToolBar_isVisible, "(J)Z", (, jlong a), (, a)) \
    X(jint, Int, ThumbnailToolBar_iconSize, "()I", (), ()) \
    X(void, Void, ThumbnailToolBar_create, "(JLjava/lang/Object;[Ljava/lang/Object;)V", (, jlong a, jobject b, jobject c), (, a, b, c)) \
    X(void, Void, ThumbnailToolBar_update, "(J[Ljava/lang/Object;)V", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, Thumbnail_setTitle, "(JLjava/lang/String;)V", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, Thumbnail_setTooltip, "(JLjava/lang/String;)V", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, Thumbnail_setIconFile, "(JLjava/lang/String;)V", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, Thumbnail_setClip, "(JIIII)V", (, jlong a, jint b, jint c, jint d, jint e), (, a, b, c, d, e)) \
    X(void, Void, Thumbnail_sendLivePreviewFile, "(JLjava/lang/String;II)V", (, jlong a, jobject b, jint c, jint d), (, a, b, c, d)) \
    X(void, Void, Thumbnail_sendIconicThumbnailFile, "(JLjava/lang/String;)V", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, Thumbnail_invalidate, "(J)V", (, jlong a), (, a)) \
    X(void, Void, Thumbnail_markAsActive, "(J)V", (, jlong a), (, a)) \
    X(jlong, Long, TabbedThumbnails_addTab, "(JLjava/lang/Object;Ljava/lang/Object;)J", (, jlong a, jobject b, jobject c), (, a, b, c)) \
    X(void, Void, TabbedThumbnails_removeTab, "(JLjava/lang/Object;)V", (, jlong a, jobject b), (, a, b)) \
    X(jboolean, Boolean, WindowStore_setAppUserModelID, "(JLjava/lang/String;)Z", (, jlong a, jobject b), (, a, b)) \
    X(jboolean, Boolean, WindowStore_setRelaunchCommand, "(JLjava/lang/String;)Z", (, jlong a, jobject b), (, a, b)) \
    X(jboolean, Boolean, WindowStore_setRelaunchDisplayName, "(JLjava/lang/String;)Z", (, jlong a, jobject b), (, a, b)) \
    X(jboolean, Boolean, WindowStore_setRelaunchIcon, "(JLjava/lang/String;)Z", (, jlong a, jobject b), (, a, b)) \
    X(jboolean, Boolean, WindowStore_setPreventPinning, "(JZ)Z", (, jlong a, jboolean b), (, a, b)) \
    X(jlong, Long, new_DestinationList, "()J", (), ()) \
    X(void, Void, delete_DestinationList, "(J)V", (, jlong a), (, a)) \
    X(void, Void, DestinationList_addTask, "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)V", (, jlong a, jobject b, jobject c, jobject d, jobject e, jint f, jobject g), (, a, b, c, d, e, f, g)) \
    X(void, Void, DestinationList_addFile, "(JLjava/lang/String;)V", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, DestinationList_addShortcut, "(JLcom/velmera/j7goodies/Shortcut;)V", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, DestinationList_addSeparator, "(J)V", (, jlong a), (, a)) \
    X(jlong, Long, new_JumpList, "()J", (), ()) \
    X(void, Void, delete_JumpList, "(J)V", (, jlong a), (, a)) \
    X(void, Void, JumpList_appendTasks, "(JJ)V", (, jlong a, jlong b), (, a, b)) \
    X(void, Void, JumpList_appendCustomCategory, "(JLjava/lang/String;J)V", (, jlong a, jobject b, jlong c), (, a, b, c)) \
    X(void, Void, JumpList_appendFrequentCategory, "(J)V", (, jlong a), (, a)) \
    X(void, Void, JumpList_appendRecentCategory, "(J)V", (, jlong a), (, a)) \
    X(void, Void, JumpList_setAppId, "(JLjava/lang/String;)V", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, JumpList_reportFileUsage, "(JLjava/lang/String;)V", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, JumpList_reportLinkUsage, "(JLcom/velmera/j7goodies/Shortcut;)V", (, jlong a, jobject b), (, a, b)) \
    X(void, Void, JumpList_removeTasksAndCustomCategories, "(J)V", (, jlong a), (, a)) \
    X(void, Void, JumpList_removeFrequentAndRecentDestinations, "(J)V", (, jlong a), (, a)) \
    X(jboolean, Boolean, JumpList_removeDestination, "(JLjava/lang/String;)Z", (, jlong a, jobject b), (, a, b)) \
    X(jboolean, Boolean, JumpList_removeDestinationLink, "(JLcom/velmera/j7goodies/Shortcut;)Z", (, jlong a, jobject b), (, a, b)) \
    X(jobject, Object, JumpList_frequentDestinations, "(J)Ljava/lang/Object;", (, jlong a), (, a)) \
    X(jobject, Object, JumpList_recentDestinations, "(J)Ljava/lang/Object;", (, jlong a), (, a)) \
    X(jobject, Object, JumpList_userRemovedDestinations, "(J)Ljava/lang/Object;", (, jlong a), (, a)) \
    X(void, Void, JumpList_save, "(J)V", (, jlong a), (, a)) \
    X(void, Void, JumpList_abort, "(J)V", (, jlong a), (, a)) \
    X(void, Void, JumpList_removeAll, "(J)V", (, jlong a), (, a)) \
    X(jlong, Long, getWindowHandle, "(Ljava/awt/Component;)J", (, jobject a), (, a))

static jclass standIn;

#define ID(ret, call, name, sig, params, args) ID_##name,
enum { METHODS(ID) COUNT };

static jmethodID ids[COUNT];

#define FORWARD(ret, call, name, sig, params, args) \
    static ret JNICALL name(JNIEnv *env, jobject self UNPAREN params) { \
        return (ret) (*env)->CallStatic##call##Method(env, standIn, ids[ID_##name] UNPAREN args); \
    }
METHODS(FORWARD)

#define ENTRY(ret, call, name, sig, params, args) { #name, sig, (void *) name },
static JNINativeMethod methods[] = { METHODS(ENTRY) };

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    jclass bridge = (*env)->FindClass(env, "com/velmera/j7goodies/Bridge");
    jclass stub = (*env)->FindClass(env, "com/velmera/j7goodies/TaskbarStandIn");
    if (bridge == NULL || stub == NULL)
        return JNI_ERR;
    standIn = (*env)->NewGlobalRef(env, stub);
    for (int i = 0; i < COUNT; i++)
        if ((ids[i] = (*env)->GetStaticMethodID(env, stub, methods[i].name, methods[i].signature)) == NULL)
            return JNI_ERR;
    return (*env)->RegisterNatives(env, bridge, methods, COUNT) == 0 ? JNI_VERSION_1_6 : JNI_ERR;
}

/*
 * Stands in for three of the app's native video engine libraries, which can't be had:
 * libdynload.so, libWeaverVideoCodec.so and libAVNui.so. The Java side loads them before
 * libTranscodingJni.so (see engine.c, which holds every native method); they are loaded but empty.
 */
typedef int empty_library_unit;

/*
 * The JNI library of DeviceCtrlManager (device ioctl, serial port) and JzsEnvironment (the Jzs
 * folders under one root).
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <stdio.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <sys/ioctl.h>

#define DCM(name) Java_com_pelvenix_internal_manager_DeviceCtrlManager_##name
#define ENV(name) Java_com_pelvenix_internal_os_JzsEnvironment_##name

/* ---- JzsEnvironment: folders under JZS_ROOT_DIR (default /data/jzs) ---- */

static const char *root_dir(void) {
    const char *root = getenv("JZS_ROOT_DIR");
    return root != NULL ? root : "/data/jzs";
}

static jstring path_of(JNIEnv *env, const char *sub, jstring pkg, const char *file) {
    const char *p = pkg != NULL ? (*env)->GetStringUTFChars(env, pkg, NULL) : NULL;
    char path[4096];
    snprintf(path, sizeof(path), "%s%s%s%s%s%s", root_dir(), sub, p ? "/" : "", p ? p : "",
             file ? "/" : "", file ? file : "");
    if (p) (*env)->ReleaseStringUTFChars(env, pkg, p);
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jstring JNICALL ENV(getRootDirectoryPath)(JNIEnv *env, jclass cls) {
    return path_of(env, "", NULL, NULL);
}

JNIEXPORT jstring JNICALL ENV(getIconsDirectoryPath)(JNIEnv *env, jclass cls) {
    return path_of(env, "/icons", NULL, NULL);
}

JNIEXPORT jstring JNICALL ENV(getPluginsDirectoryPath)(JNIEnv *env, jclass cls) {
    return path_of(env, "/plugins", NULL, NULL);
}

JNIEXPORT jstring JNICALL ENV(getPluginSkinFilePath)(JNIEnv *env, jclass cls, jstring pkg) {
    if (pkg == NULL) return NULL;
    return path_of(env, "/plugins", pkg, "jzsskin.apk");
}

JNIEXPORT jstring JNICALL ENV(getPluginTargetDirectory)(JNIEnv *env, jclass cls, jstring pkg) {
    if (pkg == NULL) return NULL;
    return path_of(env, "/plugins", pkg, NULL);
}

/* ---- DeviceCtrlManager: ioctl codes and devices; results or a negative errno ---- */

JNIEXPORT jint JNICALL DCM(native_1code_1io)(JNIEnv *env, jclass cls, jint accmode, jint type,
                                            jint nr, jint dataType, jint flags) {
    unsigned int dir = _IOC_NONE;
    if (accmode & 1) dir |= _IOC_WRITE;
    if (accmode & 2) dir |= _IOC_READ;
    return (jint) _IOC(dir, type, nr, dataType);
}

JNIEXPORT jint JNICALL DCM(native_1open_1device)(JNIEnv *env, jclass cls, jstring devname, jint flags) {
    if (devname == NULL) return -EINVAL;
    const char *path = (*env)->GetStringUTFChars(env, devname, NULL);
    int fd = open(path, flags);
    int err = errno;
    (*env)->ReleaseStringUTFChars(env, devname, path);
    return fd < 0 ? -err : fd;
}

JNIEXPORT jint JNICALL DCM(native_1close_1device)(JNIEnv *env, jclass cls, jint fd) {
    return close(fd) < 0 ? -errno : 0;
}

JNIEXPORT jint JNICALL DCM(native_1set_1ioctl_1int)(JNIEnv *env, jclass cls, jint fd, jint code, jint value) {
    int r = ioctl(fd, (unsigned int) code, (unsigned long) value);
    return r < 0 ? -errno : r;
}

JNIEXPORT jint JNICALL DCM(native_1set_1ioctl_1int_1ptr)(JNIEnv *env, jclass cls, jint fd, jint code, jint value) {
    int v = value;
    int r = ioctl(fd, (unsigned int) code, &v);
    return r < 0 ? -errno : r;
}

JNIEXPORT jint JNICALL DCM(native_1get_1ioctl_1int)(JNIEnv *env, jclass cls, jint fd, jint code) {
    int v = 0;
    int r = ioctl(fd, (unsigned int) code, &v);
    return r < 0 ? -errno : v;
}

JNIEXPORT jint JNICALL DCM(native_1set_1ioctl_1string)(JNIEnv *env, jclass cls, jint fd, jint code, jstring value) {
    if (value == NULL) return -EINVAL;
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    int r = ioctl(fd, (unsigned int) code, s);
    int err = errno;
    (*env)->ReleaseStringUTFChars(env, value, s);
    return r < 0 ? -err : r;
}

JNIEXPORT jint JNICALL DCM(native_1get_1ioctl_1string)(JNIEnv *env, jclass cls, jint fd, jint code,
                                                      jbyteArray result, jint length) {
    if (result == NULL || length <= 0) return -EINVAL;
    char *buf = calloc(1, (size_t) length);
    if (buf == NULL) return -ENOMEM;
    int r = ioctl(fd, (unsigned int) code, buf);
    int err = errno;
    if (r >= 0) (*env)->SetByteArrayRegion(env, result, 0, length, (jbyte *) buf);
    free(buf);
    return r < 0 ? -err : r;
}

/* ---- serial port ---- */

static speed_t baud_of(int baud) {
    switch (baud) {
        case 1200: return B1200;
        case 2400: return B2400;
        case 4800: return B4800;
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        case 230400: return B230400;
        case 460800: return B460800;
        case 921600: return B921600;
        default: return 0;
    }
}

static void throw_io(JNIEnv *env, int err) {
    jclass ex = (*env)->FindClass(env, "java/io/IOException");
    if (ex != NULL) (*env)->ThrowNew(env, ex, strerror(err));
}

JNIEXPORT jint JNICALL DCM(native_1serialport_1open_1fd)(JNIEnv *env, jobject thiz, jstring path,
                                                        jint baudRate, jint bits, jint stop,
                                                        jint checkType, jint minreadbyte) {
    speed_t speed = baud_of(baudRate);
    if (path == NULL || speed == 0) return -EINVAL;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(p, O_RDWR | O_NOCTTY);
    int err = errno;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd < 0) return -err;

    struct termios cfg;
    if (tcgetattr(fd, &cfg) < 0) {
        err = errno;
        close(fd);
        return -err;
    }
    cfmakeraw(&cfg);
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    cfg.c_cflag &= ~CSIZE;
    cfg.c_cflag |= bits == 5 ? CS5 : bits == 6 ? CS6 : bits == 7 ? CS7 : CS8;
    if (stop == 1 || stop == 2) cfg.c_cflag |= CSTOPB; else cfg.c_cflag &= ~CSTOPB;
    cfg.c_cflag &= ~(PARENB | PARODD);
    if (checkType == 'o' || checkType == 'O') cfg.c_cflag |= PARENB | PARODD;
    else if (checkType == 'e' || checkType == 'E') cfg.c_cflag |= PARENB;
    cfg.c_cflag |= CLOCAL | CREAD;
    cfg.c_cc[VMIN] = (cc_t) (minreadbyte < 0 ? 0 : minreadbyte > 255 ? 255 : minreadbyte);
    cfg.c_cc[VTIME] = 0;
    if (tcsetattr(fd, TCSANOW, &cfg) < 0) {
        err = errno;
        close(fd);
        return -err;
    }
    return fd;
}

JNIEXPORT jint JNICALL DCM(native_1serialport_1read_1array)(JNIEnv *env, jobject thiz, jint fd,
                                                           jbyteArray buffer, jint length) {
    jbyte *buf = (*env)->GetByteArrayElements(env, buffer, NULL);
    ssize_t n = read(fd, buf, (size_t) length);
    int err = errno;
    (*env)->ReleaseByteArrayElements(env, buffer, buf, n < 0 ? JNI_ABORT : 0);
    if (n < 0) throw_io(env, err);
    return (jint) n;
}

JNIEXPORT jint JNICALL DCM(native_1serialport_1read_1direct)(JNIEnv *env, jobject thiz, jint fd,
                                                            jobject buffer, jint length) {
    void *buf = (*env)->GetDirectBufferAddress(env, buffer);
    if (buf == NULL) {
        throw_io(env, EINVAL);
        return -1;
    }
    ssize_t n = read(fd, buf, (size_t) length);
    if (n < 0) throw_io(env, errno);
    return (jint) n;
}

static void write_all(JNIEnv *env, int fd, const char *buf, jint length) {
    while (length > 0) {
        ssize_t n = write(fd, buf, (size_t) length);
        if (n < 0) {
            if (errno == EINTR) continue;
            throw_io(env, errno);
            return;
        }
        buf += n;
        length -= (jint) n;
    }
}

JNIEXPORT void JNICALL DCM(native_1serialport_1write_1array)(JNIEnv *env, jobject thiz, jint fd,
                                                            jbyteArray buffer, jint length) {
    jbyte *buf = (*env)->GetByteArrayElements(env, buffer, NULL);
    write_all(env, fd, (const char *) buf, length);
    (*env)->ReleaseByteArrayElements(env, buffer, buf, JNI_ABORT);
}

JNIEXPORT void JNICALL DCM(native_1serialport_1write_1direct)(JNIEnv *env, jobject thiz, jint fd,
                                                             jobject buffer, jint length) {
    void *buf = (*env)->GetDirectBufferAddress(env, buffer);
    if (buf == NULL) {
        throw_io(env, EINVAL);
        return;
    }
    write_all(env, fd, (const char *) buf, length);
}

JNIEXPORT void JNICALL DCM(native_1serialport_1send_1break)(JNIEnv *env, jobject thiz, jint fd) {
    tcsendbreak(fd, 0);
}

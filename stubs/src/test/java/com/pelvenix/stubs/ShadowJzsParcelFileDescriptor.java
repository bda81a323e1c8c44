/*
 * Stand-in for the host's ParcelFileDescriptor.fromFd: the host duplicates a descriptor that native
 * code opened, which Robolectric's own shadow cannot do (its descriptors are files it opened
 * itself). This one takes a fresh descriptor from Robolectric's shadow and duplicates the given one
 * onto it with dup2 (JDK 17's FileDispatcherImpl.dup0, opened to tests in the pom), so the copy
 * shares the original's open file and stays valid after the original is closed. Everything else
 * is Robolectric's ParcelFileDescriptor shadow.
 */
package com.pelvenix.stubs;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Implements(ParcelFileDescriptor.class)
public class ShadowJzsParcelFileDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    protected static ParcelFileDescriptor fromFd(int fd) throws IOException {
        ParcelFileDescriptor copy = ParcelFileDescriptor.open(new File("/dev/null"),
                ParcelFileDescriptor.MODE_READ_WRITE);
        try {
            FileDescriptor original = new FileDescriptor();
            Field fdField = FileDescriptor.class.getDeclaredField("fd");
            fdField.setAccessible(true);
            fdField.setInt(original, fd);
            Method dup2 = Class.forName("sun.nio.ch.FileDispatcherImpl")
                    .getDeclaredMethod("dup0", FileDescriptor.class, FileDescriptor.class);
            dup2.setAccessible(true);
            dup2.invoke(null, original, copy.getFileDescriptor());
            return copy;
        } catch (InvocationTargetException e) {
            copy.close();
            throw (IOException) e.getCause();
        } catch (ReflectiveOperationException e) {
            copy.close();
            throw new IOException(e);
        }
    }
}

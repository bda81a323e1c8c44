/*
 * Gives Java access to device nodes and serial ports through a JNI library loaded when the class
 * initializes, plus device and NVRAM operations that run in the binder service passed to the
 * constructor. Local ioctl calls use one device descriptor held in mDeviceFd, which open_device
 * replaces and close_device releases. Serial I/O uses a separate descriptor in mSerialFd. Both
 * count as open only when positive and go back to -1 when closed. The CODE_* helpers build ioctl
 * request codes natively from an access mode, type, number, data type and signedness flag, and
 * setStereoType feeds one into a service-side ioctl. Service-backed methods return -2 or null when
 * the service is absent or a RemoteException occurs, and argument checks return -22 before any
 * call. No method synchronizes on the instance, so sharing one instance between threads needs
 * outside ordering of the open, close, read and write calls.
 */
package com.pelvenix.internal.manager;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelvenix.common.manager.IDeviceCtrlManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DeviceCtrlManager implements IDeviceCtrlManager {
    static {
        // If the library cannot be loaded, class initialization fails and none of the native
        // methods below can be reached.
        System.loadLibrary("pelvenix_jni");
    }

    /**
     * Access-mode bits passed to native_code_io; the read-write helpers OR them, so
     * _IOC_WRITE|_IOC_READ is 3.
     */
    public final static int _IOC_NONE    = 0;
    public final static int _IOC_WRITE   = 1;
    public final static int _IOC_READ    = 2;

    /**
     * Data-type selectors for the request code; the helpers below pass only these two values.
     */
    public final static int _IO_DTYPE_INT  = 4;
    public final static int _IO_DTYPE_LONG = 8;

    /**
     * Signedness flag passed alongside the data type.
     */
    public final static int _IO_FLAG_SIGNED   = 0;
    public final static int _IO_FLAG_UNSIGNED = 1;

    private final IComplexManagerServ mService;
	/**
	 * -1 means no device is open; open_device sets it and close_device clears it.
	 */
	private int mDeviceFd = -1;
    private int mSerialFd = -1;
    /**
     * The context is not kept; only the service proxy is stored, and it may be null.
     */
    public DeviceCtrlManager(Context context , IComplexManagerServ service) {
        mService = service;
    }

	public int CODE_IO(int type, int nr) {
		// A code with no data direction, so data type and flags are passed as 0.
		return native_code_io(_IOC_NONE , type , nr , 0 , 0);
	}

	public int CODE_IOR(int type, int nr) {
        // The unsuffixed read, write and read-write variants all default to a signed int payload.
        return CODE_IOR_INT(type, nr);
	}

	public int CODE_IOW(int type, int nr) {
        return CODE_IOW_INT(type, nr);
	}
	
	public int CODE_IOWR(int type, int nr) {
        return CODE_IOWR_INT(type, nr);
	}
	
	public int CODE_IOR_INT(int type, int nr) {
		return native_code_io(_IOC_READ , type , nr , _IO_DTYPE_INT , _IO_FLAG_SIGNED);
	}
	
	public int CODE_IOR_UNSIGNED_INT(int type, int nr) {
        return native_code_io(_IOC_READ , type , nr , _IO_DTYPE_INT , _IO_FLAG_UNSIGNED);
	}
	
	public int CODE_IOR_LONG(int type, int nr) {
        return native_code_io(_IOC_READ, type, nr, _IO_DTYPE_LONG, _IO_FLAG_SIGNED);
	}
	
	public int CODE_IOR_UNSIGNED_LONG(int type, int nr) {
        return native_code_io(_IOC_READ, type, nr, _IO_DTYPE_LONG, _IO_FLAG_UNSIGNED);
	}

	public int CODE_IOW_INT(int type, int nr) {
        return native_code_io(_IOC_WRITE, type, nr, _IO_DTYPE_INT, _IO_FLAG_SIGNED);
	}
	
	public int CODE_IOW_UNSIGNED_INT(int type, int nr) {
        return native_code_io(_IOC_WRITE, type, nr, _IO_DTYPE_INT, _IO_FLAG_UNSIGNED);
	}
	
	public int CODE_IOW_LONG(int type, int nr) {
        return native_code_io(_IOC_WRITE, type, nr, _IO_DTYPE_LONG, _IO_FLAG_SIGNED);
	}
	
	public int CODE_IOW_UNSIGNED_LONG(int type, int nr) {
        return native_code_io(_IOC_WRITE, type, nr, _IO_DTYPE_LONG, _IO_FLAG_UNSIGNED);
	}

	public int CODE_IOWR_INT(int type, int nr) {
        // Example: this passes mode 3 (write plus read), data type 4 and flag 0 to the native
        // builder.
        return native_code_io(_IOC_WRITE|_IOC_READ, type, nr, _IO_DTYPE_INT, _IO_FLAG_SIGNED);
    }
	
	public int CODE_IOWR_UNSIGNED_INT(int type, int nr) {
        return native_code_io(_IOC_WRITE|_IOC_READ, type, nr, _IO_DTYPE_INT, _IO_FLAG_UNSIGNED);
	}
	
	public int CODE_IOWR_LONG(int type, int nr) {
        return native_code_io(_IOC_WRITE|_IOC_READ, type, nr, _IO_DTYPE_LONG, _IO_FLAG_SIGNED);
	}
	
	public int CODE_IOWR_UNSIGNED_LONG(int type, int nr) {
        return native_code_io(_IOC_WRITE|_IOC_READ, type, nr, _IO_DTYPE_LONG, _IO_FLAG_UNSIGNED);
	}
	
	public int open_device(final String devname) {
		// 2 = O_RDWR
		return open_device(devname, 2);
	}
	
	public int open_device(final String devname, int flags) {
        // Any open device is closed first, even when the new name is then rejected, so a call with
        // an empty name leaves no device open and returns -22.
        close_device();
        if(TextUtils.isEmpty(devname))
            return -22;
        // The native return is stored as it is, so a failed open leaves a non-positive value that
        // the ioctl methods treat as not open.
        mDeviceFd = native_open_device(devname, flags);
        return mDeviceFd;
	}

	public void close_device() {
		// Descriptor 0 is not passed to native close, but the field is reset to -1 in every case.
		if(mDeviceFd > 0) {
	    	native_close_device(mDeviceFd);
		}
		mDeviceFd = -1;
	}

	public int set_ioctl_int(int io_code, int io_value){
    	// With no device open, the ioctl wrappers return -9 without calling native code.
    	if(mDeviceFd > 0) {
    	    return native_set_ioctl_int(mDeviceFd, io_code, io_value);
        }
    	return -9;
	}

	public int set_ioctl_int_ptr(int io_code, int io_ptr){
        if(mDeviceFd > 0) {
            return native_set_ioctl_int_ptr(mDeviceFd, io_code, io_ptr);
        }
        return -9;
	}

	public int get_ioctl_int(int io_code){
        if(mDeviceFd > 0) {
            return native_get_ioctl_int(mDeviceFd, io_code);
        }
        return -9;
	}
	
	public int set_ioctl_string(int io_code, final String io_value){
    	if(mDeviceFd > 0 && !TextUtils.isEmpty(io_value))
    		return native_set_ioctl_string(mDeviceFd, io_code, io_value);
    	// An empty or null value gives -22 only when a device is open; without an open device the
    	// result is -9 whatever the value.
    	return mDeviceFd > 0 ? -22 : -9;
	}
	
	public int get_ioctl_string(int io_code, byte[] result, int length){
    	if(mDeviceFd > 0)
    		return native_get_ioctl_string(mDeviceFd, io_code , result , length);
    	return -9;
	}

    // serial port control
    public ParcelFileDescriptor serialport_open_file(final String path, int baudRate) throws IOException {
        // The third argument, named timeout here, is forwarded as minreadbyte.
        return serialport_open_file(path, baudRate, 0);
    }

    public ParcelFileDescriptor serialport_open_file(final String path, int baudRate, int timeout) throws IOException {
        // Defaults shared by the shorter overloads: 8 bits, stop 0 and check type 110, with
        // minreadbyte 0 when it is not given.
        return serialport_open_file(path, baudRate, timeout, 8, 0 , 110);
    }

    public ParcelFileDescriptor serialport_open_file(final String path,
            int baudRate, int minreadbyte,
            int bits, int stop, int checkType) throws IOException {
        // Only a positive descriptor is wrapped; a failed open returns null rather than throwing.
        // The manager keeps mSerialFd as well, so a later serialport_open or serialport_close on
        // this instance acts on the same descriptor.
        if (serialport_open(path, baudRate, minreadbyte, bits, stop, checkType) > 0) {
            return ParcelFileDescriptor.fromFd(mSerialFd);
        }
        return null;
    }

    public int serialport_open(final String path, int baudRate) {
        return serialport_open(path, baudRate, 0);
    }

    public int serialport_open(final String path, int baudRate , int minreadbyte) {
        return serialport_open(path, baudRate, minreadbyte, 8, 0 , 110);
    }

    public int serialport_open(final String path,
            int baudRate, int minreadbyte, int bits, int stop, int checkType) {
        // One instance holds at most one serial port; opening another closes the previous one
        // first.
        serialport_close();
        // The argument order differs from this method's signature: minreadbyte goes last to
        // native.
        mSerialFd = native_serialport_open_fd(path, baudRate,
                bits,stop, checkType, minreadbyte);
        return mSerialFd;
    }

    public void serialport_close() {
        // Unlike close_device, the field is reset only when a positive descriptor was open.
        if(mSerialFd > 0){
            native_close_device(mSerialFd);
            mSerialFd = -1;
        }
    }

    /**
     * Reads data from the serial port into a buffer.
     *
     * @param buffer The ByteBuffer to receive the bytes; up to
     *               {@code buffer.remaining()} bytes are read. A heap buffer gets them at its
     *               position, which then moves past them.
     * @return the number of bytes read
     */
    public int serialport_read(ByteBuffer buffer) throws IOException {
        // Reading or writing without an open port throws IllegalArgumentException rather than
        // returning an error code.
        if(mSerialFd <= 0)
            throw new IllegalArgumentException("device not opened");
        // Direct buffers are handed to native as they are. Heap buffers are read through an array
        // of remaining() bytes, which is then put at the buffer's position.
        if (buffer.isDirect()) {
            return native_serialport_read_direct(mSerialFd, buffer, buffer.remaining());
        } else if (buffer.hasArray()) {
            byte[] bytes = new byte[buffer.remaining()];
            int count = native_serialport_read_array(mSerialFd, bytes, bytes.length);
            if (count > 0) {
                // On a count of 0 or below nothing is put, the buffer's position stays where it
                // was, and the count is returned unchanged.
                buffer.put(bytes, 0, count);
            }
            return count;
        } else {
            throw new IllegalArgumentException("buffer is not direct and has no array");
        }
    }

    /**
     * Writes {@code length} bytes from a buffer to the serial port, a heap buffer's from its
     * position.
     *
     * @param buffer The ByteBuffer containing the bytes.
     */
    public void serialport_write(ByteBuffer buffer, int length) throws IOException {
        if(mSerialFd <= 0)
            throw new IllegalArgumentException("device not opened");
        if (buffer.isDirect()) {
            native_serialport_write_direct(mSerialFd, buffer, length);
        } else if (buffer.hasArray()) {
            // Example: a heap buffer with arrayOffset 0, position 4 and length 3 sends array bytes
            // 4 to 6, and this path does not move the position. If start plus length runs past the
            // array, copyOfRange pads the copy with zeros; a start beyond the array throws.
            int start = buffer.arrayOffset() + buffer.position();
            native_serialport_write_array(mSerialFd, Arrays.copyOfRange(buffer.array(), start, start + length), length);
        } else {
            throw new IllegalArgumentException("buffer is not direct and has no array");
        }
    }

    /**
     * Sends a serial break signal. Does nothing if the serial port is not open.
     */
    public void serialport_sendBreak() {
        if(mSerialFd <= 0)
            return;
        native_serialport_send_break(mSerialFd);
    }

    public int global_set_ioctl_int(final String devname, int io_code, int io_value){
        if(mService != null){
            try {
                // The last argument is false here and true in global_set_ioctl_int_ptr, which
                // otherwise makes the same call.
                return mService.device_ioctl_set_int(devname, io_code, io_value,false);
            } catch (RemoteException e) {
            }
        }
        // -2 covers both a missing service and a RemoteException, and a service result of -2 looks
        // the same.
        return -2;
    }

    public int global_set_ioctl_int_ptr(final String devname, int io_code, int io_ptr){
        if(mService != null){
            try {
                return mService.device_ioctl_set_int(devname, io_code, io_ptr,true);
            } catch (RemoteException e) {
            }
        }
        return -2;
    }

    public int global_get_ioctl_int(final String devname, int io_code) {
        if(mService != null){
            try {
                return mService.device_ioctl_get_int(devname, io_code);
            } catch (RemoteException e) {
            }
        }
        return -2;
    }

    public int global_set_ioctl_string(final String devname, int io_code, final String io_value) {
        if(mService != null){
            try {
                return mService.device_ioctl_string(devname, io_code, io_value);
            } catch (RemoteException e) {
            }
        }
        return -2;
    }
	
	public int setStereoType(int stereoType, int pcolor) {
		final String s3d_dev = "/dev/graphics/fb0";
		// The request code is built natively as a write of an unsigned long with type 0x4F and
		// number 0x46. The ioctl runs in the service against the framebuffer node, not through
		// mDeviceFd.
		final int LYCS_SET_3D_TYPE = CODE_IOW_UNSIGNED_LONG(0x4F , 0x46);
		// Example of the packing: stereoType 1 and pcolor 2 give 0x03020001, with stereoType in
		// bits 0-15, pcolor in bits 16-23 and 3 in bits 24-31. Higher bits of each argument are
		// masked off, and the largest result, 0x03FFFFFF, fits in an int, so the cast loses
		// nothing.
		long value = 0;
		value |= stereoType&0xFFFF;
		value |= (pcolor&0xFF)<<16;
		value |= 0x3<<24;
		return global_set_ioctl_int(s3d_dev, LYCS_SET_3D_TYPE, (int)value);
	}
	
    public int nvram_get_lid_by_name(String name) {
        // Null or empty names give -22 before the service is contacted.
        if (name == null || name.length()==0)
            return -22;
        if (mService != null) {
            try {
                return mService.nvram_get_lid_by_name(name);
            } catch (RemoteException e) {
            }
        }
        return -2;
    }
    
    public byte[] nvram_read_by_lid(int file_lid, int size) {
        // A size of 0 is accepted and passed on; only negative sizes and lids of 0 or below return
        // null locally.
        if(file_lid <= 0 || size < 0)
            return null;
        if (mService != null) {
            try {
                return mService.nvram_read_by_lid(file_lid,size);
            } catch (RemoteException e) {
            }
        }
        return null;
    }

    public int nvram_write_by_lid(int file_lid, byte[] buff) {
        return nvram_write_by_lid(file_lid, 0, buff);
    }

    public int nvram_write_by_lid(int file_lid, int offset, byte[] buff) {
        // Validation comes before the service check, so bad arguments give -22 even when no
        // service exists.
        if(file_lid <= 0 || offset < 0 || buff == null)
            return -22;
        if (mService != null) {
            try {
                return mService.nvram_write_by_lid(file_lid, offset, buff);
            } catch (RemoteException e) {
            }
        }
        return -2;
    }

    public NvramFileDesSize nvram_get_file_dessize(int file_lid) {
        if (mService != null && file_lid>0) {
            try {
                int s = mService.nvram_get_file_dessize(file_lid);
                // A non-positive value from the service means no size information, so null is
                // returned.
                if(s<=0)
                    return null;
                // low 16 bits: record size, next 8 bits: record count
                NvramFileDesSize desSize = new NvramFileDesSize();
                desSize.recSize = s&0x0ffff;
                // Example: s = 0x00030040 gives recSize 0x40 (64) and recNum 3. Bits above 23 are
                // dropped, and the Short.MAX_VALUE mask leaves the 8-bit count unchanged.
                desSize.recNum = Short.MAX_VALUE&((s>>16)&0x00ff);
                return desSize;
            } catch (RemoteException e) {
            }
        }
        return null;
    }

    /**
     * Static natives take an explicit descriptor and can be called without an instance; the
     * instance wrappers above pass mDeviceFd.
     */
    public static native int native_open_device(final String devname, int flags);
	public static native int native_close_device(int fd);
	
	public static native int native_set_ioctl_int(int fd , int io_code , int io_value);
	public static native int native_set_ioctl_int_ptr(int fd , int io_code , int io_ptr);
	public static native int native_set_ioctl_string(int fd , int io_code , final String io_value);
	public static native int native_get_ioctl_int(int fd , int io_code);
	public static native int native_get_ioctl_string(int fd , int io_code, byte[] result , int length);
	
    public static native int native_code_io(int accmode , int type, int nr , int dataType , int flags);

    // serial port native
    private native ParcelFileDescriptor native_serialport_open(String path, int baudRate,
                                                               int bits, int stop, int checkType, int minreadbyte);
    /**
     * Returns a raw descriptor, which serialport_open stores in mSerialFd.
     */
    private native int native_serialport_open_fd(String path, int baudRate,
                                                  int bits, int stop, int checkType, int minreadbyte);

    private native int native_serialport_read_array(int fd, byte[] buffer, int length) throws IOException ;

    private native int native_serialport_read_direct(int fd, ByteBuffer buffer, int length) throws IOException ;

    private native void native_serialport_write_array(int fd, byte[] buffer, int length)
            throws IOException ;

    private native void native_serialport_write_direct(int fd, ByteBuffer buffer, int length)
            throws IOException ;

    private native void native_serialport_send_break(int fd);
}

package com.zenvilin.stubs;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the TUN device, which these machines lack: a Robolectric shadow of
 * VpnService.Builder (use it with @Config(shadows = TunDevice.class)). establish() hands back one
 * end of a pair of connected loopback UDP sockets, which keep packet boundaries as a TUN device
 * does; the test holds the other end (peer), writes IPv4 packets into the tunnel and reads what the
 * app writes back. As on a device, establish() gives null while the user's VPN consent is missing.
 */
@Implements(VpnService.Builder.class)
public class TunDevice {
    /** The test's end of the newest tunnel. */
    public static volatile DatagramChannel peer;

    @RealObject
    private VpnService.Builder builder;

    // The String forms parse with Android's InetAddress.parseNumericAddress, which the JVM lacks.
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        // These three String forms go through InetAddress.getByName, which would also resolve a
        // host name. Android's Builder parses the String with InetAddress.parseNumericAddress and
        // throws IllegalArgumentException for anything that is not a numeric address.
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    // The real Builder checks the package with the system's package service, absent here.
    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        // The package is only checked, not recorded in the Builder's configuration. Android's
        // Builder also adds it to the list of disallowed applications.
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) return null;
        InetSocketAddress any = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        DatagramChannel device = DatagramChannel.open().bind(any);
        DatagramChannel test = DatagramChannel.open().bind(any);
        device.connect(test.getLocalAddress());
        test.connect(device.getLocalAddress());
        peer = test;
        return new Descriptor(device, test);
    }

    /** The app's end of the tunnel. */
    static final class Descriptor extends ParcelFileDescriptor {
        private final DatagramChannel device;
        private final DatagramChannel test;

        Descriptor(DatagramChannel device, DatagramChannel test) {
            super((ParcelFileDescriptor) null);
            this.device = device;
            this.test = test;
        }

        /** The socket's own descriptor: the JDK keeps it in the channel's private field fd. */
        @Override
        public FileDescriptor getFileDescriptor() {
            try {
                Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                sun.misc.Unsafe unsafe = (sun.misc.Unsafe) field.get(null);
                return (FileDescriptor) unsafe.getObject(device, unsafe.objectFieldOffset(device.getClass().getDeclaredField("fd")));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * A one-byte packet (too short to be a query) ends a read blocked on the device, as the
         * device going away does; closing the socket alone would not.
         */
        @Override
        public void close() throws IOException {
            try {
                test.write(ByteBuffer.allocate(1));
            } finally {
                device.close();
                test.close();
            }
        }
    }
}

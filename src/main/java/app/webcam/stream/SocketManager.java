/*
 * Turns camera preview frames into JPEG and serves the latest one over TCP, one frame per
 * connection. handleMessage runs on the handler thread: it compresses the NV21 buffer, stores a
 * 12-byte header plus the JPEG in frame and sets frameReady. run accepts a client, writes frame,
 * closes the socket and clears frameReady so the preview side sends the next buffer. Both lock on
 * this object, so frame is not replaced during a write.
 */
package app.webcam.stream;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketManager implements Runnable, Handler.Callback {

    //-------------------------
    //---系统
    //-------------------------
    public String getIpAddress() {
        // When Wi-Fi is off, a fixed fallback string is returned instead of the DHCP address.
        if (wifiManager.isWifiEnabled()) {
            return WifiUtil.formatAddress(wifiManager.getDhcpInfo().ipAddress);
        }else {
            return "192.168.43.1";
        }
    }

    // Synchronized with the send in run, so that a new frame never overwrites one being sent.
    public @Override synchronized boolean handleMessage(Message message) {
        int width=message.arg1;
        int height=message.arg2;
        // jpegBuffer and bounds are not created in this class, so they must be assigned before the
        // first message arrives.
        YuvImage yuvimage = new YuvImage((byte[])message.obj, ImageFormat.NV21, width, height, null);
        bounds.set(0, 0, width, height);
        jpegBuffer.reset();
        yuvimage.compressToJpeg(bounds, 80, jpegBuffer);
        byte[] bytes = jpegBuffer.toByteArray();

        // Twelve header bytes precede the JPEG. A 30000-byte image gives a 30012-byte frame with
        // width at 0, height at 4, length at 8 and the image from 12.
        int length=bytes.length+12;

        // The array is reused while the size is unchanged and reallocated otherwise.
        if(frame==null) {
            frame=new byte[length];
        }else {
            if(frame.length!=length) {
                frame=new byte[length];
            }
        }

        int offset=0;
        // width
        offset=writeInt(offset, width);

        // height
        offset=writeInt(offset, height);

        // length
        offset=writeInt(offset, bytes.length);

        System.arraycopy(bytes, 0, frame, offset, bytes.length);
        frameReady=true;
        // Returning false lets the Handler fall back to its own handleMessage, which a plain
        // Handler leaves empty.
        return false;
    }
    /**
     * Writes value high byte first at offset in frame and returns the next offset: 640 is stored
     * as 0, 0, 2, 128.
     */
    public final int writeInt(int offset, int value) {
        byte[] bytes=new byte[] {
                (byte) ((value>>24)&0xFF),
                (byte) ((value>>16)&0xFF),
                (byte) ((value>>8)&0xFF),
                (byte) (value&0xFF)
        };
        System.arraycopy(bytes, 0, frame, offset, 4);
        return offset+4;
    }

    //-------------------------
    //---Server
    //-------------------------
    public int port;
    public volatile byte[] frame;

    public Thread thread;
    public volatile boolean running=false;
    public ServerSocket serverSocket;

    public WifiManager wifiManager;
    public String address="";

    public ByteArrayOutputStream jpegBuffer;
    public Rect bounds;

    public boolean frameReady;
    public Handler handler;

    public SocketManager(WifiManager wifiManager) {
        this.wifiManager=wifiManager;
    }
    @Override
    public void run() {
        boolean loop=true;
        this.serverSocket = null;
        try {
            // If binding fails, serverSocket stays null and the loop below exits at once.
            this.serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
        }
        while(running) {
            if(loop) {
                ServerSocket serverSocket=this.serverSocket;
                if(serverSocket==null) {
                    break;
                }
                Socket socket=null;
                BufferedOutputStream bos=null;
                try {
                    // No connection is accepted until a first frame exists.
                    if(frame==null) {
                        continue;
                    }
                    // accept blocks until a client connects. Each client gets one frame, and
                    // closing the socket marks the end of the body for the reader.
                    socket = serverSocket.accept();
                    bos = new BufferedOutputStream(socket.getOutputStream());
                    // The lock keeps handleMessage from rebuilding frame in the middle of a write.
                    synchronized (this) {
                        bos.write(frame);
                    }
                    // Clearing the flag lets onPreviewFrame pass on a new buffer.
                    frameReady=false;
                } catch (IOException e) {
                    Log.v("TEST", "E:"+e.toString());
                } finally {
                    try {
                        if(bos!=null)
                            bos.close();

                        if(socket!=null)
                            socket.close();

                        loop=true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed close makes the next iteration skip once before accepting
                        // again.
                        loop=false;
                    }
                }
            }else {
                loop=true;
            }
        }
    }
}

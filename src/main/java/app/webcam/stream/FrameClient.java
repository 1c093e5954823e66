/*
 * Fetches single frames from a server at host and port on its own thread. While running, each loop
 * in which state is 1 opens a fresh connection, reads one framed image and hands it to the
 * listener. It then sets state to 0, so nothing more is fetched until state is set to 1 again. A
 * failed attempt leaves state at 1, so the next loop retries.
 */
package app.webcam.stream;

import android.util.Log;

import app.scene.WebcamScreen;

import core.util.bytes.ByteUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FrameClient implements Runnable {

    //-------------------------
    //---Listener
    //-------------------------
    public WebcamScreen listener;

    /**
     * 1 requests a fetch, and the thread sets it back to 0 after a complete frame.
     */
    public volatile int state;

    public Thread thread;
    public String host;
    public int port;
    public volatile boolean running=false;

    /**
     * Reused for each of the three 4-byte header fields.
     */
    public byte[] header = new byte[4];
    public byte[] buffer = new byte[2048];

    public byte[] frame;
    public int width;
    public int height;

    @Override
    public void run() {

        while(running) {
            if(this.state==1) {
                Socket socket = null;
                BufferedInputStream bis = null;

                try {
                    socket = new Socket();
                    socket.bind(null);
                    socket.setTcpNoDelay(true);
                    // Reads block at most 2 seconds and the connect at most 5, so a silent server
                    // shows up as an IOException and a retry.
                    socket.setSoTimeout(2000);
                    socket.connect((new InetSocketAddress(host, port)), 5000);
                    bis = new BufferedInputStream(socket.getInputStream());

                    if(readFrame(bis)) {
                        listener.onFrame(width, height, frame);
                        state=0;
                    }

                } catch (IOException | IllegalArgumentException e) { // refused, timed out, port out of range
                    e.printStackTrace();
                    // The error text is shown only when the listener's layer is 1 or 2.
                    int mode=listener.layer;
                    if(mode==1||mode==2) {
                        listener.hintLabel.text = e.getMessage();
                        listener.hintLabel.setFrame(6);
                    }
                } finally {
                    try {
                        if(bis!=null)
                            bis.close();

                        if(socket!=null)
                            socket.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Expects width, height and body length as 4-byte fields, then the body until the server
     * closes the connection. It returns true only when the bytes read match the announced length:
     * a length of 45000 with a connection dropped after 30000 bytes gives false.
     */
    public boolean readFrame(BufferedInputStream bis) throws IOException {
        // readFully waits for all four bytes of each header field, however the packets split them.
        DataInputStream dis = new DataInputStream(bis);
        dis.readFully(header);
        width = ByteUtils.toInt(header);

        dis.readFully(header);
        height = ByteUtils.toInt(header);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        dis.readFully(header);
        int length = ByteUtils.toInt(header);

        // 二进制内容
        int count = bis.read(buffer);
        if(count==-1) {
            return false;
        }

        while(count!=-1) {
            baos.write(buffer, 0, count);
            count=bis.read(buffer);
        }
        frame=baos.toByteArray();

        if(length==frame.length)
            return true;
        else {
            Log.v("TEST", "size:"+length+" length:"+frame.length);
            return false;
        }
    }
}

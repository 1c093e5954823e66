/*
 * Turns the thread that runs it into a message loop and publishes a Handler for it in
 * owner.handler, which stays null until run starts. Messages go to callback.
 */
package app.webcam.stream;

import android.os.Handler;
import android.os.Looper;

public class LooperThread implements Runnable {
    public final SocketManager owner;
    public final Handler.Callback callback;
    public LooperThread(SocketManager owner, Handler.Callback callback) {
        this.owner=owner;
        this.callback=callback;
    }
    @Override
    public void run() {
        Looper.prepare();
        owner.handler=new Handler(Looper.myLooper(), callback);
        Looper.loop();
    }
}

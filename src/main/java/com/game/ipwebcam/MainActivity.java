/*
 * Loads saved settings into the application-wide GameBean at creation and fills the resolution
 * spinner and port box that sit over the game view. It starts a fresh render thread on each
 * resume; CoreController.pause saves the settings and stops the thread on pause. Scenes reach the
 * activity only through numbered messages on gameBean.handler, which calls handleMessage on the
 * main thread. The back key is passed to the current scene's resume(). The entry dialog saves
 * through gameBean.addEntry and then tells the scene with key 12.
 */
package com.game.ipwebcam;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.game.core.CoreController;
import com.game.core.GameBean;

import app.layout.DisplaySettings;
import app.layout.UiText;
import app.render.IpAddressFilter;
import app.scene.Point;
import app.scene.PortTextWatcher;
import app.webcam.stream.ConnectionInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Hosts CoreController, runs its render thread while resumed and answers the messages the scenes
 * send through gameBean.handler.
 */
public class MainActivity extends Activity implements Handler.Callback
{
    public GameBean gameBean;
    public String lastPort;
    public EditText extraEdit; // the port box of the create page

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the application class in the manifest to be GameBean.
        gameBean = (GameBean) getApplication();
        gameBean.activity = this;
        // The handler runs on the main looper with this activity as its callback, so messages sent
        // from the render thread are handled on the UI thread, where views may be touched.
        gameBean.handler = new Handler(Looper.getMainLooper(), this);
        // CoreController takes the caches from the bean when it is inflated, so this comes first.
        gameBean.initialize();
        setContentView(R.layout.main);
        gameBean.resolutionSpinner = findViewById(R.id.resolution);
        extraEdit = findViewById(R.id.port);
        int position = 0;
        // Read in the order CoreController.pause writes.
        try (DataInputStream in = new DataInputStream(openFileInput("IP_WEBCAM")))
        {
            position = in.readInt();
            gameBean.previewSizes = new SparseArray<>();
            // The size list starts with its count; a count of zero or less reads no pairs.
            for (int size = in.readInt(); size > 0; size--)
            {
                // Java evaluates arguments left to right, so the key, then the width, then the
                // height are read in the order they were written.
                gameBean.previewSizes.put(in.readInt(), new Point(in.readInt(), in.readInt()));
            }
            gameBean.ipAddress = in.readUTF();
            gameBean.port = in.readUTF();
            gameBean.ipEntries = new Vector<>();
            for (int count = in.readInt(); count > 0; count--)
            {
                ConnectionInfo entry = new ConnectionInfo();
                entry.title = in.readUTF();
                entry.detail = in.readUTF();
                entry.summary = in.readUTF();
                gameBean.ipEntries.add(entry);
            }
            // The selected index is read last, and every field here must follow the writer's order
            // exactly or later reads are shifted.
            gameBean.selectedEntry = in.readInt();
        }
        catch (IOException e)
        {
            gameBean.resetDefaults();
        }
        // This runs on both paths, so the spinner is filled from the saved sizes or from what
        // resetDefaults leaves. position is 0 if the file could not be opened.
        listSizes(position);
        // lastPort starts as the loaded port, and case 6 resets it each time the create page
        // opens.
        lastPort = gameBean.port;
        extraEdit.addTextChangedListener(new PortTextWatcher(this));
        // The viewer saves captures under external storage.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            Toast.makeText(this, UiText.writePermissionText, Toast.LENGTH_LONG).show();
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /** Lists the camera sizes in previewSizes in the resolution spinner, keeping position. */
    public void listSizes(int position)
    {
        ArrayList<String> sizes = new ArrayList<>();
        SparseArray<Point> previewSizes = gameBean.previewSizes;
        // A null previewSizes gives an empty list. SparseArray keeps ascending key order, so
        // spinner positions index the sizes in that order.
        for (int i = 0; previewSizes != null && i < previewSizes.size(); i++)
        {
            sizes.add(previewSizes.valueAt(i).x + "x" + previewSizes.valueAt(i).y);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sizes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gameBean.resolutionSpinner.setAdapter(adapter);
        // An out-of-range position, such as 5 with only 3 sizes, leaves the adapter's default
        // selection, the first item.
        if (position >= 0 && position < sizes.size())
        {
            gameBean.resolutionSpinner.setSelection(position);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CoreController view = findViewById(R.id.core);
        view.running = true;
        // A new Thread is made on each resume because a Java thread cannot be started twice.
        // running is set first so the new thread sees it as true.
        view.renderThread = new Thread(view);
        view.renderThread.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saves the settings and stops the render thread.
        ((CoreController) findViewById(R.id.core)).pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // A scene's resume() is its back action; ignored while a scene switch is pending.
            if (gameBean.currentScene == gameBean.nextScene)
            {
                gameBean.getCurrentScene().resume();
            }
            // Back is consumed in every case, so it never reaches the default handling that would
            // finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1: // promo strip (more apps): the store, searched for the app family
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + getString(R.string.app_name))));
                break;
            case 2: // youtube icon
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/")));
                break;
            case 3: // facebook icon
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")));
                break;
            case 5: // a scene is entered: the keyboard goes and keys return to the game view
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(extraEdit.getWindowToken(), 0);
                // Focus moves to the game view so key events go to it instead of the port box.
                findViewById(R.id.core).requestFocus();
                break;
            case 6: // create page opened: resolution spinner and port box beside their images
                // The sizes are listed again from the current previewSizes while keeping the
                // spinner's current index.
                listSizes(gameBean.resolutionSpinner.getSelectedItemPosition());
                lastPort = gameBean.port;
                extraEdit.setText(lastPort);
                // place turns design rects into pixels: rect {100, 200, 300, 60} at scale 1.5
                // gives a 450x90 view at margins 150, 300.
                place(gameBean.resolutionSpinner, UiText.topBoxRect);
                place(extraEdit, UiText.middleBoxRect);
                break;
            case 7: // create page left
                // GONE hides both views and takes them out of the layout until case 6 places them
                // again.
                gameBean.resolutionSpinner.setVisibility(View.GONE);
                extraEdit.setVisibility(View.GONE);
                break;
            case 10: // the floating window's open-app choice
                // REORDER_TO_FRONT brings an existing MainActivity in the task to the front
                // instead of stacking a new one.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case 11:
            case 14:
                // Messages 11 and 14 go to the current scene's onKey with the same number.
                gameBean.getCurrentScene().onKey(msg.what);
                break;
            case 12: // edit the selected camera entry
                editEntry();
                break;
            case 15: // SelectScene: camera permission
                if (Build.VERSION.SDK_INT >= 23)
                {
                    // Below API 23 nothing is requested, because the permission is granted at
                    // install, and SelectScene's check returns true there.
                    requestPermissions(new String[] {Manifest.permission.CAMERA}, 15);
                }
                break;
            case 16: // SelectScene: draw-over settings
                if (Build.VERSION.SDK_INT >= 23)
                {
                    // The package: URI opens the overlay setting for this app directly.
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                }
                break;
        }
        // Every message reports as handled, and unknown numbers are ignored.
        return true;
    }

    /** Shows view over the design area at rect {x, y, width, height}, scaled to the screen. */
    public void place(View view, int[] rect)
    {
        // The casts drop fractions, so sizes and margins round toward zero.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (rect[2] * DisplaySettings.scaleX), (int) (rect[3] * DisplaySettings.scaleY));
        params.leftMargin = (int) (rect[0] * DisplaySettings.scaleX);
        params.topMargin = (int) (rect[1] * DisplaySettings.scaleY);
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
    }

    public void editEntry()
    {
        // The entry's fields are read right away to fill the form, so a selected entry must exist.
        ConnectionInfo entry = gameBean.getSelectedEntry();
        View form = getLayoutInflater().inflate(R.layout.entry, null);
        final EditText title = form.findViewById(R.id.title);
        final EditText address = form.findViewById(R.id.address);
        final EditText port = form.findViewById(R.id.port);
        address.setFilters(new InputFilter[] {new IpAddressFilter()});
        title.setText(entry.title);
        address.setText(entry.detail);
        port.setText(entry.summary);
        // Cancel passes a null listener and only dismisses the dialog.
        new AlertDialog.Builder(this).setView(form).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The three texts go to addEntry as typed, and onKey(12) then lets the current
                    // scene react to the edit.
                    gameBean.addEntry(title.getText().toString(), address.getText().toString(), port.getText().toString());
                    gameBean.getCurrentScene().onKey(12);
                }).show();
    }
}

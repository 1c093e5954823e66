package app.scene;

import android.text.Editable;
import android.text.TextWatcher;

import com.game.ipwebcam.MainActivity;

public class PortTextWatcher implements TextWatcher {

    public final MainActivity activity;

    public PortTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Writing the normalised text back fires this method again. It then stops because lastPort
     * already equals the text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        if (!activity.lastPort.equals(str)) {

            // Empty input becomes "0". Values of 65535 or more become "65535", as does text that is
            // no int (digits beyond its range, or a pasted non-digit). Leading zeros are removed, so
            // "080" becomes "80".
            if (str.equals("")) {
                activity.lastPort = "0";
            } else {
                int port;
                try {
                    port = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    port = 65535;
                }

                if (port < 65535) {
                    activity.lastPort = ("" + port);
                } else {
                    activity.lastPort = "65535";
                }
            }

            activity.gameBean.port = activity.lastPort;
            activity.extraEdit.setText(activity.lastPort);
            // The caret is placed at the end after the text is replaced.
            activity.extraEdit.setSelection(activity.lastPort.length());
        }
    }
}

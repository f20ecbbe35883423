/*
 * Serves as the main menu: twelve buttons and the keys F2 and 0–9 each lead to one work screen,
 * and F1 or Back asks before closing. Taps and key presses all go through openNextActivity, which
 * disables every button and then starts the activity mapped to a ButtonId code. onResume enables
 * the buttons again when the user comes back. Key handling acts on key release and still passes
 * every event on to the framework.
 */
package com.jalvitro.sussmileandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvitro.sussmileandroid.model.SoundController;
import com.jalvitro.sussmileandroid.model.UserSingleton;

import java.text.MessageFormat;

public class Activity000 extends AppCompatActivity {
    SoundController sound;
    private Button btnArrival;
    private Button btnAllocation;
    private Button btnSupplement;
    private Button btnMovement;
    private Button btnPicking;
    private Button btnConfPicking;
    private Button btnLabelReprint;
    private Button btnStocktaking;
    private ImageButton btnSetting;
    private Button btnBulkArrival;
    private Button btnBulkMovement;
    private Button btnDelivery;
    private TextView tvVersion;

    /**
     * Shared codes that link the click listeners, the digit keys and the switch in
     * openNextActivity. LABEL_REPRINT through CONF_PICKING equal the digit on the key that opens
     * them, so KEYCODE_0 opens code 0 and KEYCODE_9 opens code 9. SETTING and DELIVERY have no
     * digit: DELIVERY is bound to F2, and SETTING is reachable only by its button.
     */
    static class ButtonId {
        static final int LABEL_REPRINT = 0;
        static final int ARRIVAL = 1;
        static final int BULK_ARRIVAL = 2;
        static final int SUPPLEMENT = 3;
        static final int PICKING = 4;
        static final int STOCKTAKING = 5;
        static final int ALLOCATION = 6;
        static final int MOVEMENT = 7;
        static final int BULK_MOVEMENT = 8;
        static final int CONF_PICKING = 9;
        static final int SETTING = 10;
        static final int DELIVERY = 11;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_000);
        sound = new SoundController(this.getApplicationContext());
        tvVersion = findViewById(R.id.tvVersion);
        btnArrival = findViewById(R.id.btnArrival);
        btnAllocation = findViewById(R.id.btnAllocation);
        btnSupplement = findViewById(R.id.btnSupplement);
        btnMovement = findViewById(R.id.btnMovement);
        btnPicking = findViewById(R.id.btnPicking);
        btnConfPicking = findViewById(R.id.btnConfPicking);
        btnLabelReprint = findViewById(R.id.btnLabelReprint);
        btnStocktaking = findViewById(R.id.btnStocktaking);
        btnSetting = findViewById(R.id.btnSetting);
        btnBulkArrival = findViewById(R.id.btnBulkArrival);
        btnBulkMovement = findViewById(R.id.btnBulkMovement);
        btnDelivery = findViewById(R.id.btnDelivery);
        // The version_name resource is used as a MessageFormat pattern, and the literal version
        // string fills its argument 0.
        String ver = UserSingleton.getStr(R.string.version_name);
        tvVersion.setText(MessageFormat.format(ver, "1.02"));

        // Each listener passes only its ButtonId code, so the choice of screen is made in one
        // place, openNextActivity.
        btnArrival.setOnClickListener(v -> openNextActivity(ButtonId.ARRIVAL));
        btnAllocation.setOnClickListener(v -> openNextActivity(ButtonId.ALLOCATION));
        btnSupplement.setOnClickListener(v -> openNextActivity(ButtonId.SUPPLEMENT));
        btnMovement.setOnClickListener(v -> openNextActivity(ButtonId.MOVEMENT));
        btnPicking.setOnClickListener(v -> openNextActivity(ButtonId.PICKING));
        btnConfPicking.setOnClickListener(v -> openNextActivity(ButtonId.CONF_PICKING));
        btnLabelReprint.setOnClickListener(v -> openNextActivity(ButtonId.LABEL_REPRINT));
        btnStocktaking.setOnClickListener(v -> openNextActivity(ButtonId.STOCKTAKING));
        btnSetting.setOnClickListener(v -> openNextActivity(ButtonId.SETTING));
        btnBulkArrival.setOnClickListener(v -> openNextActivity(ButtonId.BULK_ARRIVAL));
        btnBulkMovement.setOnClickListener(v -> openNextActivity(ButtonId.BULK_MOVEMENT));
        btnDelivery.setOnClickListener(v -> openNextActivity(ButtonId.DELIVERY));
    }

    /**
     * Disables all buttons before starting the next screen so that a second tap cannot launch
     * another activity while the first is opening. Key presses call this method directly and are
     * not blocked by the disabled buttons. The switch maps each ButtonId code to exactly one
     * target activity.
     */
    private void openNextActivity(int btnId) {
        enableButton(false);
        Intent intent = null;

        switch(btnId) {
            case ButtonId.ARRIVAL:
                intent = new Intent(this, Activity100.class);
                break;
            case ButtonId.BULK_ARRIVAL:
                intent = new Intent(this, Activity120.class);
                break;
            case ButtonId.ALLOCATION:
                intent = new Intent(this, Activity200.class);
                break;
            case ButtonId.SUPPLEMENT:
                intent = new Intent(this, Activity300.class);
                break;
            case ButtonId.PICKING:
                intent = new Intent(this, Activity500.class);
                break;
            case ButtonId.STOCKTAKING:
                intent = new Intent(this, Activity700.class);
                break;
            case ButtonId.MOVEMENT:
                intent = new Intent(this, Activity400.class);
                break;
            case ButtonId.BULK_MOVEMENT:
                intent = new Intent(this, Activity410.class);
                break;
            case ButtonId.CONF_PICKING:
                intent = new Intent(this, Activity600.class);
                break;
            case ButtonId.SETTING:
                intent = new Intent(this, Activity900.class);
                break;
            case ButtonId.LABEL_REPRINT:
                intent = new Intent(this, Activity800.class);
                break;
            case ButtonId.DELIVERY:
                intent = new Intent(this, Activity420.class);
                break;
        }
        startActivity(intent);
    }

    /**
     * Re-enables the buttons disabled by openNextActivity whenever this menu returns to the
     * foreground. This also runs on the first start, when the buttons were never disabled.
     */
    @Override
    protected void onResume() {
        enableButton(true);
        super.onResume();
    }

    /**
     * Toggles all twelve buttons together. Any button added to the layout must also be added here,
     * or it stays tappable while navigation is under way.
     */
    private void enableButton(boolean val) {
        btnArrival.setEnabled(val);
        btnAllocation.setEnabled(val);
        btnSupplement.setEnabled(val);
        btnMovement.setEnabled(val);
        btnPicking.setEnabled(val);
        btnConfPicking.setEnabled(val);
        btnLabelReprint.setEnabled(val);
        btnStocktaking.setEnabled(val);
        btnSetting.setEnabled(val);
        btnBulkArrival.setEnabled(val);
        btnBulkMovement.setEnabled(val);
        btnDelivery.setEnabled(val);
    }

    /**
     * Back does not close the menu directly. It shows a confirmation dialog, and only that
     * dialog's OK handler calls finish, so cancelling leaves the menu open.
     */
    @Override
    public void onBackPressed() {
        CustomAlertDialog dialog = new CustomAlertDialog(false);
        dialog.title = UserSingleton.getStr(R.string.confirm_termination);
        dialog.message = UserSingleton.getStr(R.string.confirm_termination_msg);
        dialog.onOkClickListener = (d, which) -> finish();
        dialog.show(getSupportFragmentManager(), null);
    }


    /**
     * Acts only on ACTION_UP, so one press, which delivers both a down and an up event, triggers
     * one action. After handling, every event is still handed to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                // F1 behaves like Back and opens the termination confirmation instead of exiting
                // at once.
                case KeyEvent.KEYCODE_F1: // F1
                    onBackPressed();
                    break;
                case KeyEvent.KEYCODE_F2: // F2
                    openNextActivity(ButtonId.DELIVERY);
                    break;
                case KeyEvent.KEYCODE_0:
                    openNextActivity(ButtonId.LABEL_REPRINT);
                    break;
                case KeyEvent.KEYCODE_1:
                    openNextActivity(ButtonId.ARRIVAL);
                    break;
                case KeyEvent.KEYCODE_2:
                    openNextActivity(ButtonId.BULK_ARRIVAL);
                    break;
                case KeyEvent.KEYCODE_3:
                    openNextActivity(ButtonId.SUPPLEMENT);
                    break;
                case KeyEvent.KEYCODE_4:
                    openNextActivity(ButtonId.PICKING);
                    break;
                case KeyEvent.KEYCODE_5:
                    openNextActivity(ButtonId.STOCKTAKING);
                    break;
                case KeyEvent.KEYCODE_6:
                    openNextActivity(ButtonId.ALLOCATION);
                    break;
                case KeyEvent.KEYCODE_7:
                    openNextActivity(ButtonId.MOVEMENT);
                    break;
                case KeyEvent.KEYCODE_8:
                    openNextActivity(ButtonId.BULK_MOVEMENT);
                    break;
                case KeyEvent.KEYCODE_9:
                    openNextActivity(ButtonId.CONF_PICKING);
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}

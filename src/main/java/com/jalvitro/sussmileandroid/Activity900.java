/*
 * Edits printer settings: an address that must be 12 characters or empty, plus three numeric
 * values (position, detach, density), each held to a fixed range. Fields are loaded from
 * UserSingleton's Setting, and scans write into the address field. Back or F1 validates the
 * values, saves them through DBRepository and closes the screen. Invalid input shows a dialog for
 * the first failing value and keeps the screen open; UserSingleton is updated only when the
 * repository reports success.
 */
package com.jalvitro.sussmileandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalvitro.sussmileandroid.model.ApiCallBack;
import com.jalvitro.sussmileandroid.model.DBRepository;
import com.jalvitro.sussmileandroid.model.ScannerReceiver;
import com.jalvitro.sussmileandroid.model.Setting;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.Barcode;

import org.apache.commons.lang3.math.NumberUtils;

public class Activity900 extends AppCompatActivity {

    private EditText txtBdAddr, txtPosition, txtDetach, txtDensity;
    ScannerReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_900);

        txtBdAddr = findViewById(R.id.txtBdAddr);
        txtPosition = findViewById(R.id.txtPosition);
        txtDetach = findViewById(R.id.txtDetach);
        txtDensity = findViewById(R.id.txtDensity);

        displaySetting();
    }

    private void displaySetting() {
        Setting ss = UserSingleton.getSetting();
        txtBdAddr.setText(ss.bdAddress);
        txtPosition.setText(String.valueOf(ss.ppPosition));
        txtDetach.setText(String.valueOf((ss.ppDetach)));
        txtDensity.setText(String.valueOf(ss.ppDensity));
    }

    /**
     * Returns false with nothing saved when validation fails. Otherwise it copies the parsed
     * fields into UserSingleton's Setting, starts the save and returns true without waiting for
     * the callback.
     */
    private boolean updateSetting() {
        if (!areValuesProper()) return false;
        Setting setting = UserSingleton.getSetting();
        setting.bdAddress  = txtBdAddr.getText().toString();
        setting.ppPosition = NumberUtils.toInt(txtPosition.getText().toString());
        setting.ppDetach   = NumberUtils.toInt(txtDetach.getText().toString());
        setting.ppDensity  = NumberUtils.toInt(txtDensity.getText().toString());

        DBRepository repo = DBRepository.getInstance(this);
        repo.setSetting(setting, new ApiCallBack<String>() {
            @Override
            protected void onResponse(String result) {
                // Only a successful save stores the setting back in UserSingleton; an error is
                // ignored.
                UserSingleton.setSetting(setting);
            }
            @Override
            protected void onError(String message) {
            }
        });
        return true;
    }

    /**
     * Checks run in order and stop at the first failure, each with its own message: address length
     * 12 or 0, position -500 to 500, detach -20 to 30, density -30 to 30. Non-numeric text parses
     * to 0, which lies inside every range; for example, position "600" fails while "-500" passes.
     */
    public boolean areValuesProper() {
        int pos, detach, density;

        CustomAlertDialog dialog = new CustomAlertDialog(true);
        dialog.title = UserSingleton.getStr(R.string.err_ht_setting);

        String bdAddr = txtBdAddr.getText().toString();
        if(bdAddr.length() != 12 && bdAddr.length() != 0) {
            dialog.message = UserSingleton.getStr(R.string.err_bdAddr_invalid);
            dialog.show(getSupportFragmentManager(), null);
            return false;
        }

        pos = toInt(txtPosition.getText().toString());
        if(pos > 500 || pos < -500) {
            dialog.message = UserSingleton.getStr(R.string.err_position_invalid);
            dialog.show(getSupportFragmentManager(), null);
            return false;
        }

        detach = toInt(txtDetach.getText().toString());
        if(detach > 30 || detach < -20) {
            dialog.message = UserSingleton.getStr(R.string.err_detach_invalid);
            dialog.show(getSupportFragmentManager(), null);
            return false;
        }

        density = toInt(txtDensity.getText().toString());
        if(density > 30 || density < -30) {
            dialog.message = UserSingleton.getStr(R.string.err_density_invalid);
            dialog.show(getSupportFragmentManager(), null);
            return false;
        }
        return true;
    }

    /**
     * A leading minus removes every '-' and negates the rest, so "-12" gives -12; empty or
     * non-numeric text gives 0.
     */
    private int toInt(String value) {
        boolean isNegative = false;
        String numStr = value;
        if(!value.isEmpty() && value.charAt(0) == '-') {
            isNegative = true;
            numStr = value.replace("-", "");
        }
        int num = NumberUtils.toInt(numStr);
        if(isNegative) num = -num;
        return num;
    }

    /**
     * Accepts only a 12-character value; anything else shows the invalid-address dialog and leaves
     * the field unchanged.
     */
    public void onBarScan(String bdAddr) {
        CustomAlertDialog dialog;
        if(bdAddr.length() != 12) {
            dialog = new CustomAlertDialog(true);
            dialog.title = UserSingleton.getStr(R.string.err_ht_setting);
            dialog.message = UserSingleton.getStr(R.string.err_bdAddr_invalid);
            dialog.show(getSupportFragmentManager(), null);
            return;
        }
        txtBdAddr.setText(bdAddr);
    }

    @Override
    public void onBackPressed() {
        // Invalid values keep the activity open so they can be corrected.
        if (!updateSetting()) return;
        finish();
    }

    private void clear() {
        txtBdAddr.setText("");
        txtPosition.setText("");
        txtDetach.setText("");
        txtDensity.setText("");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return false;
    }

    private void hideKeyboard() {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mainLayout.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_UP) {
            switch (e.getKeyCode()) {
                // F1 goes through onBackPressed, so the same validation and save apply.
                case KeyEvent.KEYCODE_F1: onBackPressed(); break;
            }
        }
        try{
            return super.dispatchKeyEvent(e);
        } catch(Exception ex) {
            hideKeyboard();
            return false;
        }
    }

    private void onScan(Barcode scannedData) {
        if (scannedData == null) return;
        // Unlike onBarScan, this writes the raw value without a length check; areValuesProper
        // catches a wrong length on leaving.
        txtBdAddr.setText(scannedData.value);
    }

    @Override
    protected void onResume() {
        // Registered while the activity is resumed and released in onPause.
        receiver = ScannerReceiver.register2(this, (value) -> onScan(value));
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

}

/*
 * Edits terminal settings: terminal name, place code and base URL. A confirmation dialog appears
 * on opening, and choosing No or dismissing it closes the screen. The End button, back and F1 copy
 * the three fields into UserSingleton's Setting, start a save through DBRepository and close at
 * once. On a successful save the singleton is updated and ApiRepository.rebuild is called, and a
 * scan fills the base URL field.
 */
package com.jalvitro.sussmileandroid;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvitro.sussmileandroid.model.ApiCallBack;
import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.DBRepository;
import com.jalvitro.sussmileandroid.model.ScannerReceiver;
import com.jalvitro.sussmileandroid.model.Setting;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.Barcode;

public class Activity910 extends AppCompatActivity {

    private EditText txtHTID, txtPlaceCd, txtBaseUrl;
    private Button btnEnd;
    DBRepository repo;
    ScannerReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_910);
        repo = DBRepository.getInstance(this);
        txtHTID = findViewById(R.id.txtHTID);
        txtPlaceCd = findViewById(R.id.txtPlaceCd);
        txtBaseUrl = findViewById(R.id.txtBaseUrl);
        btnEnd = findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(v -> onBtnBackClick());

        showDialog();
        displaySetting();
    }

    private void clear() {
        txtHTID.setText("");
        txtPlaceCd.setText("");
        txtBaseUrl.setText("");
    }

    public void displaySetting() {
        Setting ss = UserSingleton.getSetting();
        txtHTID.setText(ss.termName);
        txtPlaceCd.setText(ss.placeCd);
        txtBaseUrl.setText(ss.baseUrl);
    }

    /**
     * Builds a new Setting holding only the three edited fields; updateSetting copies just those
     * into the current one, so other values such as the printer settings are kept.
     */
    private Setting getTerminalInfo() {
        Setting setting = new Setting();
        setting.termName = txtHTID.getText().toString();
        setting.placeCd = txtPlaceCd.getText().toString();
        setting.baseUrl = txtBaseUrl.getText().toString();
        return setting;
    }

    private void showDialog() {
        CustomAlertDialog dialog = new CustomAlertDialog(false);
        dialog.title   = UserSingleton.getStr(R.string.alert_setting_change);
        dialog.message = UserSingleton.getStr(R.string.setting_change_msg);
        // Only the No button and dismissal are wired, and both close the screen.
        dialog.onNoClickListener = (dialog1, which) -> finish();
        dialog.onDismissRunnable = () -> finish();
        dialog.show(getSupportFragmentManager(), null);
    }

    private void onBtnRightClick() {

    }

    private void onBtnBackClick() {
        // Finishes right after starting the save, without waiting for its result.
        updateSetting();
        finish();
    }

    private void updateSetting() {

        Setting terminalSetting = getTerminalInfo();
        Setting currentSetting  = UserSingleton.getSetting();

        currentSetting.termName = terminalSetting.termName;
        currentSetting.placeCd = terminalSetting.placeCd;
        currentSetting.baseUrl = terminalSetting.baseUrl;

        // ApiRepository is rebuilt only after the save succeeds; on error the callback does
        // nothing.
        repo.setSetting(currentSetting,  new ApiCallBack<String>() {
            @Override protected void onResponse(String result) {
                UserSingleton.setSetting(currentSetting);
                ApiRepository.rebuild();
            }
            @Override protected void onError(String message) { }
        });
    }

    @Override
    public void onBackPressed() {
        updateSetting();
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_UP) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_F1: onBackPressed();break;
            }
        }
        return super.dispatchKeyEvent(e);
    }

    @Override
    protected void onResume() {
        receiver = ScannerReceiver.register2(this, (value) -> onScan(value));
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    /**
     * Null or empty scans are ignored; any other value replaces the base URL text.
     */
    private void onScan(Barcode scannedData) {
        if (scannedData == null) return;
        if (TextUtils.isEmpty(scannedData.value)) return;
        txtBaseUrl.setText(scannedData.value);
    }
}

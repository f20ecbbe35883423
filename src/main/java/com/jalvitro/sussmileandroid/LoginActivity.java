/*
 * Runs the login screen. Login starts from the register button, the editor action of either text
 * field or the F4 key. It calls the repository's getUser, then getDefaultLocation, and stores the
 * user and the location in UserSingleton. It then records a login log entry and opens Activity000
 * for a result. When that activity returns, it records a logout entry and closes. The
 * isEventRunning flag is shared by the login chain and the settings button so that repeated
 * triggers are dropped. It stays set until either openNextActivity or showDialog clears it.
 */
package com.jalvitro.sussmileandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalvitro.sussmileandroid.constants.AlertType;
import com.jalvitro.sussmileandroid.constants.SoundType;
import com.jalvitro.sussmileandroid.model.ApiAccessible;
import com.jalvitro.sussmileandroid.model.ApiCallBack;
import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.Setting;
import com.jalvitro.sussmileandroid.model.SoundController;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.DefaultLocation;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;

public class LoginActivity extends AppCompatActivity {
    Setting setting;
    ApiAccessible repo;
    EditText txtUser;
    EditText txtPassword;
    SoundController sound;
    /**
     * Request code used to launch Activity000; onActivityResult matches on it to know the main
     * screen has closed.
     */
    private final int REQ_CODE = 99;
    /**
     * Set when a login starts and cleared only in openNextActivity or showDialog. Every failure
     * path in the chain must reach showDialog, or later logins stay blocked.
     */
    private boolean isEventRunning = false;
    private CustomProgressBar progress = new CustomProgressBar();
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sound = new SoundController(this.getApplicationContext());

        Button btnEnd = findViewById(R.id.btnEnd);
        Button btnRegister = findViewById(R.id.btnRegister);
        Button btnSetting = findViewById(R.id.btnSetting);

        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // startActivity returns at once, so the flag is set and cleared within this handler. It
        // only stops settings from opening while a login is still pending.
        btnSetting.setOnClickListener((event) -> {
            if (isEventRunning){ return; }
            isEventRunning = true;
            openSetting();
            isEventRunning = false;
        });

        // The terminal name and place code read here are sent with getUser and copied into the
        // User built after a successful login.
        setting = UserSingleton.getSetting();

        txtUser = findViewById(R.id.txtUserId);
        txtPassword = findViewById(R.id.txtPassword);

        txtUser.setOnEditorActionListener(textListener);
        txtPassword.setOnEditorActionListener(textListener);
    }

    /**
     * Logs in only when both fields hold text. It returns false so the editor action is not
     * consumed and the default handling of the keyboard action still runs.
     */
    private TextView.OnEditorActionListener textListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (!TextUtils.isEmpty(txtUser.getText().toString())
                && !TextUtils.isEmpty(txtPassword.getText().toString()))
                LoginActivity.this.login();
            return false;
        }
    };

    private boolean isReadyToLogin(){
        if (TextUtils.isEmpty(txtUser.getText().toString())
                || TextUtils.isEmpty(txtPassword.getText().toString()))
            return false;
        return true;
    }

    /**
     * Every login trigger except F4 goes through here.
     */
    private void login(){
        login3();
    }

    private void login3(){
        // Returns silently when a field is empty or a login is still running, so callers need no
        // check of their own.
        if (isEventRunning || !isReadyToLogin()) return;
        isEventRunning = true;
        // The progress indicator stays up across both requests until openNextActivity or
        // showDialog dismisses it.
        progress.show(context, UserSingleton.getStr(R.string.logging_in), false);
        repo = ApiRepository.getInstance();
        // The string passed to onResponse is treated as the user's display name and handed to
        // setAppUser.
        repo.getUser(
                txtUser.getText().toString(),
                txtPassword.getText().toString(),
                setting.termName,
                new ApiCallBack<String>() {
                    @Override
                    protected void onResponse(String response) {
                        setAppUser(response);
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        showDialog(errorMsg);
                    }
                });
    }

    private void openNextActivity(){
        isEventRunning = false;
        progress.dismiss();
        sound.beeper(SoundType.REGISTERED);
        Intent intent = new Intent(this, Activity000.class);
        startActivityForResult(intent, REQ_CODE);
    }

    /**
     * Reads the current app user from UserSingleton, so it gives meaningful values only after
     * setAppUser has stored one. Both the login and the logout entry use this method. The resource
     * pattern is filled with name, place code and terminal name, plus an empty fourth argument.
     * For example, a pattern "{0} at {1}" with name "A" and place "P" gives "A at P".
     */
    private Logger createLogger(boolean isLogin){
        Logger logger = new Logger();
        logger.logDiv = AlertType.LOGGING;
        logger.programName = UserSingleton.getStr(isLogin ? R.string.ctg_login : R.string.ctg_logout);
        User user = UserSingleton.getAppUser();
        logger.userName = user.name;
        logger.termName = user.termName;
        String message = UserSingleton.getStr(isLogin? R.string.log_login : R.string.log_logout);
        Object[] parameters = {user.name, user.placeCd, user.termName, ""};
        message = MessageFormat.format(message, parameters);
        logger.message = message;
        return logger;
    }

    private void openSetting(){
        Intent intent = new Intent(this, Activity910.class);
        startActivity(intent);
    }

    /**
     * The id comes from the text field as typed and the name from the server response. Place and
     * terminal come from the saved setting. The second request, for the default location, starts
     * only after the user is stored.
     */
    private void setAppUser(String userName){
        EditText txtUser = findViewById(R.id.txtUserId);
        User user = new User();
        user.id = txtUser.getText().toString();
        user.placeCd = setting.placeCd;
        user.termName = setting.termName;
        user.name = userName;
        UserSingleton.setUser(user);
        setLocation();
    }

    private void setLocation(){
        repo.getDefaultLocation(new ApiCallBack<DefaultLocation>() {
            @Override
            protected void onResponse(DefaultLocation response) {
                UserSingleton.setLocation(response);
                // The login entry is sent without waiting for its outcome before the next screen
                // opens.
                repo.registerLog(createLogger(true));
                openNextActivity();
            }

            @Override
            protected void onError(String errorMsg) {
                showDialog(errorMsg);
            }
        });
    }

    /**
     * Clears the flag and hides the progress indicator so the user can retry. Failures from both
     * requests end here.
     */
    private void showDialog(String errorMsg){
        isEventRunning = false;
        progress.dismiss();
        sound.beeper(SoundType.ERROR);
        CustomAlertDialog dialog = new CustomAlertDialog(true);
        dialog.title = getResources().getString(R.string.login_error);
        dialog.message = errorMsg;
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For REQ_CODE the logout is logged and this screen finishes. Any other request code
        // returns early without reaching super.
        switch(requestCode){
            case REQ_CODE:
                ApiRepository.getInstance().registerLog(createLogger(false));
                finish();
                break;
            default:
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch on the screen hides the soft keyboard and moves focus to the layout. It returns
        // false so the touch is not consumed.
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mainLayout.requestFocus();
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key releases act, so one press triggers once. Every key event is still passed on to
        // super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_F1:
                    finish();
                    break;
                case KeyEvent.KEYCODE_F4:
                    // Calls login3 directly; login3 itself ignores a press while a login runs.
                    login3();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}

/*
 * Shows one arrival line fetched by the view model for the intent's rowId, lets the operator set
 * the received quantity, label count and case size, and registers the arrival with optional label
 * printing. onCreate connects the view model's LiveData to the screen: arrivalDetail fills the
 * fields, errMsg and retryMsg open dialogs, isWorking and isPrinting drive the shared progress
 * overlay, and hasRegistered plays a sound. Text watchers recompute the label count through
 * calculateBoxCount, which reads the arrivalDetail field that displayArrivalDetail stores. Scans
 * arrive through a receiver registered in onResume and unregistered in onPause. The print button,
 * the F4 key and the over-quantity confirmation all end in vm.registerArrival.
 */
package com.jalvitro.sussmileandroid;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.jalvitro.sussmileandroid.constants.SoundType;
import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.ScannerReceiver;
import com.jalvitro.sussmileandroid.model.SoundController;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.ArrivalDetail;
import com.jalvitro.sussmileandroid.model.entities.ArrivalRegister;
import com.jalvitro.sussmileandroid.model.entities.Barcode;
import com.jalvitro.sussmileandroid.model.entities.BoxInfo;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.ItemBarcode;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.viewModels.VM110;

import java.text.MessageFormat;

import org.apache.commons.lang3.math.NumberUtils;

public class Activity110 extends AppCompatActivity {

    private TextView tvSupplier;
    private TextView tvOrderNo;
    private TextView tvItemNo;
    private TextView tvItemName;
    private Switch swDoPrint;
    private EditText txtArrQty;
    private TextView tvOrderQty;
    private EditText txtPrintQty;
    private EditText txtInCaseQty;
    private TextView tvLotNo;
    private TextView tvLabelDescription;
    private Button btnPrint;
    /**
     * Created in onCreate only when getIntent() is non-null; every observer, watcher and handler
     * below reaches the view model through this field.
     */
    private VM110 vm;

    // バーコード読み取りデータの受信に必要
    ScannerReceiver receiver;
    SoundController sound;
    /** アラートダイアログ表示中はtrue  */
    boolean isDialogShowing = false;
    /**
     * Shared by the isWorking and isPrinting observers, so whichever state turns false dismisses
     * the overlay.
     */
    CustomProgressBar progress = new CustomProgressBar();
    Context context = this;
    /**
     * Null until the view model first emits arrivalDetail; calculateBoxCount, onBtnPrintClick and
     * onScan return early while it is null.
     */
    private ArrivalDetail arrivalDetail;
    /**
     * Lot passed in by the intent; when empty, displayArrivalDetail shows the order number as the
     * lot instead.
     */
    private String scannedLot = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_110);

        sound = new SoundController(getApplicationContext());

        // 画面上のコントロールを取得
        tvSupplier = findViewById(R.id.tvSupplierValue);
        tvOrderNo = findViewById(R.id.tvOrderNoValue);
        tvItemNo = findViewById(R.id.tvItemNoValue);
        tvItemName = findViewById(R.id.tvItemName);
        swDoPrint = findViewById(R.id.swDoPrint);
        txtArrQty = findViewById(R.id.txtArrQty);
        tvOrderQty = findViewById(R.id.tvOrderQtyValue);
        txtPrintQty = findViewById(R.id.txtPrintQty);
        txtInCaseQty = findViewById(R.id.txtInCaseQty);
        tvLotNo = findViewById(R.id.tvLotValue);
        tvLabelDescription = findViewById(R.id.tvLabelDescription);
        btnPrint = findViewById(R.id.btnPrint);

        btnPrint.setOnClickListener(v -> onBtnPrintClick());

        if(getIntent() != null) {
            // A missing extra gives 0, which is still handed to the factory.
            long rowId = getIntent().getLongExtra("rowId", 0);

            // The factory is how rowId reaches the view model; ViewModelProvider keeps the same
            // instance for this activity across configuration changes.
            vm = new ViewModelProvider(this,
                            new VM110.Factory(getApplication(), ApiRepository.getInstance(), rowId)).get(VM110.class);

            // インテントで渡されたロットをセット
            scannedLot = getIntent().getStringExtra("lot");
            // Set before getArrivalDetail is called at the end of onCreate.
            vm.setLot(scannedLot);
        }

        // Any non-null message re-enables the print button. A failure beeps, and only a non-empty
        // failure message opens a dialog; a success closes the screen without a dialog when
        // needsActivityClose is set.
        vm.errMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                if(dm == null) return;

                btnPrint.setEnabled(true);
                if(!dm.isSuccess) {
                    sound.beeper(SoundType.ERROR);
                    if(dm.message.equals("")) return;

                    vm.clearMessage();
                    Log.d("act100", "message received");
                    btnPrint.setEnabled(true);
                    isDialogShowing = true;

                    CustomAlertDialog dialog = new CustomAlertDialog(true);
                    dialog.title = dm.title;
                    dialog.message = dm.message;
                    // Both OK and dismissal close the activity when the message asks for it, so
                    // the screen cannot stay open by backing out of the dialog.
                    dialog.onOkClickListener = (dialog1, which) -> {
                        isDialogShowing = false;

                        if(dm.needsActivityClose) finish();
                    };

                    dialog.onDismissRunnable = () -> {
                        isDialogShowing = false;
                        if(dm.needsActivityClose) finish();
                    };

                    dialog.show(getSupportFragmentManager(), null);
                } else {
                    if(dm.needsActivityClose) finish();
                }
            }
        });

        // Offers a retry after a failed step: OK calls vm.print() again, while No or dismissal
        // closes the activity. The print button is not re-enabled here.
        vm.retryMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                if(dm == null) return;
                sound.beeper(SoundType.ERROR);
                if(dm.message.equals("")) return;

                vm.clearMessage();
                Log.d("act100", "message received");
                isDialogShowing = true;

                CustomAlertDialog dialog = new CustomAlertDialog(false);
                dialog.title = dm.title;
                dialog.message = dm.message;
                dialog.onOkClickListener = (dialog1, which) -> {
                    isDialogShowing = false;
                    vm.print();
                };
                dialog.onNoClickListener  = (dialog1, which) -> finish();

                dialog.onDismissRunnable = () -> {
                    finish();
                };

                dialog.show(getSupportFragmentManager(), null);
            }
        });

        // Each emission refills every field and resets the label count.
        vm.arrivalDetail.observe(this, new Observer<ArrivalDetail>() {
            @Override
            public void onChanged(ArrivalDetail arrivalDetail) {
               displayArrivalDetail(arrivalDetail);
            }
        });

        vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if(isWorking) {
                    // 処理待ちの間はプログレスを表示し、操作をロック
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                } else {
                    // The button is re-enabled when work ends, covering paths that finish without
                    // any errMsg.
                    btnPrint.setEnabled(true);

                    // 待機解除
                    progress.dismiss();
                }
            }
        });

        vm.isPrinting.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPrinting) {
                if(isPrinting) {
                    // 印刷中はプログレスを表示し、操作をロック
                    progress.show(context, UserSingleton.getStr(R.string.printing), true);
                } else {
                    // 待機解除
                    progress.dismiss();
                    btnPrint.setEnabled(true);
                }
            }
        });

        vm.hasRegistered.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasRegistered) {
                if(hasRegistered) {
                    sound.beeper(SoundType.REGISTERED);
                    // Resetting to false stops the sound replaying, because LiveData hands its
                    // latest value to a re-attached observer (for example after rotation). The
                    // false value re-enters this observer and does nothing.
                    vm.hasRegistered.setValue(false);
                }
            }
        });

        // Tapping the progress overlay asks the view model to stop printing.
        progress.clickListener = v -> vm.stopPrinting();

        // TextChangedリスナー
        txtArrQty.addTextChangedListener(arrQtyWatcher);
        txtPrintQty.addTextChangedListener(printQtyWatcher);
        txtInCaseQty.addTextChangedListener(inCaseQtyWatcher);

        // Starts the load; the result comes back through the arrivalDetail observer.
        vm.getArrivalDetail();
    }

    /**
     * Resets the fields, putting "0" in both quantity boxes and blanking the rest.
     */
    private void clear() {
        tvSupplier.setText("");
        tvOrderNo.setText("");
        tvItemNo.setText("");
        tvItemName.setText("");
        txtArrQty.setText("0");
        tvOrderQty.setText("");
        txtPrintQty.setText("0");
        txtInCaseQty.setText("");
        tvLotNo.setText("");
        tvLabelDescription.setText("");
    }

    private void displayArrivalDetail(ArrivalDetail detail) {
        // Stored before any setText below, because those calls fire the watchers, which read this
        // field.
        arrivalDetail = detail;

        tvSupplier.setText(detail.supplier);
        tvOrderNo.setText(detail.orderNo);
        tvItemNo.setText(detail.itemNo);
        tvItemName.setText(detail.itemName);
        swDoPrint.setChecked(true);
        // The remaining quantity is prefilled as the received quantity and also shown as the order
        // quantity.
        txtArrQty.setText(String.valueOf(detail.remainQty));
        // プリントQtyの初期表示は"0"
        txtPrintQty.setText("0");
        // Selecting the prefilled value lets the first keystroke replace it.
        txtArrQty.selectAll();
        tvOrderQty.setText(String.valueOf(detail.remainQty));

        // The "-" fires inCaseQtyWatcher, which parses it to 0, so boxQty stays 0; for 12 the
        // watcher writes 12 back.
        if(detail.boxQty == 0)
            txtInCaseQty.setText("-");
        else
            txtInCaseQty.setText(String.valueOf(detail.boxQty));

        if(TextUtils.isEmpty(scannedLot)) {
            // ロット未読取の場合はオーダーNOをセット
            tvLotNo.setText(detail.orderNo);
        } else {
            tvLotNo.setText(scannedLot);
        }


        // Runs after all fields are set so the label count and description reflect the final
        // quantity and case size.
        calculateBoxCount(false);
    }

    private TextWatcher arrQtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputes the label count on every quantity edit, overwriting the print quantity
            // field.
            calculateBoxCount(false);
        }
    };

    /**
     * When calculateBoxCount(false) writes txtPrintQty, this watcher runs a nested
     * calculateBoxCount(true) with the new count; that call never writes txtPrintQty, so the chain
     * stops there.
     */
    private TextWatcher printQtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            calculateBoxCount(true);
        }
    };

    private TextWatcher inCaseQtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // NumberUtils.toInt returns 0 for blank or non-numeric text, so clearing the field
            // switches to the single-label path. The edited boxQty is the value onBtnPrintClick
            // later sends.
            int inCaseQty = NumberUtils.toInt(s.toString());
            arrivalDetail.boxQty = inCaseQty;
            calculateBoxCount(false);
        }
    };

    /** 印刷枚数を変更した時はtrue、それ以外の変更時はfalseで呼び出す  */
    private void calculateBoxCount(boolean hasPrintQtyChanged) {
        if(arrivalDetail == null) return;

        // 画面上の入荷数と印刷枚数
        int arrQty = NumberUtils.toInt(txtArrQty.getText().toString());
        int printQty = NumberUtils.toInt(txtPrintQty.getText().toString());

        // 印刷枚数が変更されていない場合は-1を渡す
        if(!hasPrintQtyChanged) printQty = -1;

        // With no case size, one label is printed unless the operator typed a count: boxQty 0 and
        // quantity 50 gives "1", and the description is cleared.
        if(arrivalDetail.boxQty == 0) {
            if(!hasPrintQtyChanged) txtPrintQty.setText(String.valueOf(1));
            tvLabelDescription.setText("");
            return;
        }

        BoxInfo bi = CommonUtils.getBoxInfo(arrQty, arrivalDetail.boxQty, printQty, false);

        // Only the edits of other fields overwrite the label count, so a count the operator types
        // is kept while its description is refreshed.
        if(!hasPrintQtyChanged) txtPrintQty.setText(String.valueOf(bi.qty));

        tvLabelDescription.setText(bi.description);
    }

    private void onBtnPrintClick() {
        // This blocks a second submission. The errMsg, isWorking and isPrinting observers, and
        // declining or dismissing the over-order question, enable the button again.
        btnPrint.setEnabled(false);

        // 画面上の入荷数を取得
        int qty = NumberUtils.toInt(txtArrQty.getText().toString());
        int printQty = NumberUtils.toInt(txtPrintQty.getText().toString());

        // ------------- バリデーションチェック --------------------------
        if(qty == 0) {
            createErrorMsg(UserSingleton.getStr(R.string.arr_qty_missing));
            return;
        }

        if(arrivalDetail == null) return;

        ArrivalRegister ar = new ArrivalRegister();
        // Only quantity and user go into the register; label count, print switch and case size are
        // passed separately.
        ar.arrQty = qty;
        ar.user = UserSingleton.getAppUser();

        // Receiving more than remains needs confirmation: remainQty 10 with quantity 12 asks
        // first, while quantity 10 registers at once.
        if(qty > arrivalDetail.remainQty) {
            isDialogShowing = true;
            CustomAlertDialog dialog = new CustomAlertDialog(false);
            dialog.title = UserSingleton.getStr(R.string.arrival);
            dialog.message = UserSingleton.getStr(R.string.arr_qty_excess);
            dialog.onOkClickListener = (dialog1, which) -> {
                isDialogShowing = false;
                // qty and printQty were read at click time, but the switch and boxQty are read
                // when OK is pressed, so edits made while the dialog is open affect only those
                // two.
                vm.registerArrival(ar, printQty, swDoPrint.isChecked(), arrivalDetail.boxQty);
            };
            dialog.onNoClickListener = (dialog1, which) -> {
                isDialogShowing = false;
                btnPrint.setEnabled(true);
            };
            dialog.onDismissRunnable = () -> {
                isDialogShowing = false;
                btnPrint.setEnabled(true);
            };
            dialog.show(getSupportFragmentManager(), null);
        } else{
            vm.registerArrival(ar, printQty, swDoPrint.isChecked(), arrivalDetail.boxQty);
        }

    }


    /**
     * Every parseable barcode is logged, even before the detail has loaded. A matching item number
     * replaces the lot on screen and in the view model; a different one reports expected and
     * scanned item numbers.
     */
    private void onScan(Barcode scannedData) {
        if(scannedData == null) return;

        ItemBarcode bar = ItemBarcode.getBarInfo(scannedData.value);
        if(bar == null) return;

        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_arrival));
        vm.registerLog(logger);

        if(arrivalDetail == null) return;

        if (bar.itemNo.equals(arrivalDetail.itemNo)) {
            tvLotNo.setText(bar.lot);
            vm.setLot(bar.lot);
        } else {
            DialogMessage dm = new DialogMessage();
            dm.message = MessageFormat.format(UserSingleton.getStr(R.string.wrong_item), arrivalDetail.itemNo, bar.itemNo);
            dm.title = "エラー";
            // Routed through errMsg so it gets the same beep and dialog as view model errors.
            vm.errMsg.setValue(dm);
        }
    }

    private void createErrorMsg(String message) {
        DialogMessage dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = message;
        vm.errMsg.setValue(dm);
    }

    @Override
    protected void onResume() {
        // Puts input focus on the received quantity whenever the screen returns.
        txtArrQty.requestFocus();
        // Registering here and unregistering in onPause limits scans to while this screen is in
        // the foreground.
        receiver = ScannerReceiver.register(this, value -> onScan(value));
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // 登録・画面クローズなど アクションを実行するボタンについてここで処理する
        if (e.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = e.getKeyCode();
            switch (keyCode) {
                // F1: 画面を閉じる
                case KeyEvent.KEYCODE_F1:
                    finish();
                    break;

                // F4: 印刷
                case KeyEvent.KEYCODE_F4:
                    // Like the button, F4 does nothing while the button is disabled.
                    if (btnPrint.isEnabled()) onBtnPrintClick();
                    break;
            }
        }

        try {
            // Keys still go to super so typing in the fields keeps working; an exception there is
            // swallowed, the keyboard is hidden and the event is reported as not handled.
            return super.dispatchKeyEvent(e);
        } catch (Exception ex) {
            hideKeyboard();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 画面上のタッチでソフトキーボードを閉じる
        hideKeyboard();
        // Returning false leaves the touch unconsumed.
        return false;
    }

    private void hideKeyboard() {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Moving focus to the layout takes it off the edit text whose keyboard was just hidden.
        mainLayout.requestFocus();
    }
}

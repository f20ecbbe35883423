/*
 * Records a counted quantity for one item at one location. The location, typed or scanned, is
 * checked through VM700; once it is accepted, vm.location locks the field. Entering or scanning an
 * item loads its previous count into invQty, which fills the case and quantity fields.
 * caseQtyWatcher keeps the quantity equal to cases × box size while the case count changes.
 * Registration needs an accepted location and a quantity. Back and F1 step back in stages, first
 * from the item, then from the location, then out of the screen.
 */
package com.jalvitro.sussmileandroid;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.jalvitro.sussmileandroid.model.entities.Barcode;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.InvQty;
import com.jalvitro.sussmileandroid.model.entities.ItemBarcode;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.viewModels.VM700;

import java.text.MessageFormat;

import org.apache.commons.lang3.math.NumberUtils;

public class Activity700 extends AppCompatActivity {

    private VM700 vm;
    SoundController sound;
    private EditText txtLocation, txtItemNo, txtQty, txtCaseQty;
    private Button btnRegister;
    private TextView tvMonth, tvInCaseQty;
    ScannerReceiver receiver;
    boolean isDialogShowing = false;
    CustomProgressBar progress = new CustomProgressBar();
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_700);

        sound=new SoundController(getApplicationContext());
        this.txtLocation=findViewById(R.id.txtLocation);
        // AllCaps upper-cases typed text in the location and item fields.
        this.txtLocation.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        this.txtItemNo=findViewById(R.id.txtItemNo);
        this.txtItemNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        this.txtCaseQty=findViewById(R.id.txtCaseQty);
        this.txtQty=findViewById(R.id.txtQty);
        this.tvMonth =findViewById(R.id.tvMonthValue);
        this.tvInCaseQty=findViewById(R.id.tvInCaseQtyValue);
        this.btnRegister=findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener((view)->onBtnRegisterClick());

        vm=new ViewModelProvider(this, new VM700.Factory(this.getApplication(), ApiRepository.getInstance())).get(VM700.class);
        vm.errMsg.observe(this, new Observer<DialogMessage>(){
            @Override
            public void onChanged(DialogMessage dm){
                if(dm==null)return;

                // Success beeps, clears the message and returns before any dialog, even if it has
                // text. A failure with an empty message returns silently, with no error beep.
                if(dm.isSuccess)  { sound.beeper(SoundType.REGISTERED); vm.clearMessage(); return; }
                else if(dm.message.equals(""))return;
                sound.beeper(SoundType.ERROR);

                vm.clearMessage();
                Log.d("act100", "message received");
                isDialogShowing = true;
                CustomAlertDialog dialog=new CustomAlertDialog(true);
                dialog.title = dm.title;
                dialog.message=dm.message;
                dialog.onOkClickListener=(DialogInterface dialogInterface, int which)->{
                    isDialogShowing = false;
                    // A message flagged needsActivityClose closes the screen after its dialog,
                    // whether the user taps OK or dismisses it.
                    if(dm.needsActivityClose) finish();
                };
                dialog.onDismissRunnable =()->{
                    isDialogShowing = false;
                    if(dm.needsActivityClose) finish();
                };
                dialog.show(getSupportFragmentManager(), null);
            }
        });

        // An empty location resets the whole form. A non-empty one is shown and the field is
        // disabled, and onBtnRegisterClick reads that disabled state as "location accepted".
        vm.location.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if(TextUtils.isEmpty(s))clear();
                else{
                    txtLocation.setText(s);
                    txtLocation.setEnabled(false);
                }
            }
        });
        vm.invMonth.observe(this, (invMonths)->{
            // Only the first entry of the list is shown, so the list must not be empty.
            tvMonth.setText(invMonths.get(0).invMonth);
        });
        vm.invQty.observe(this, new Observer<InvQty>() {
            @Override
            public void onChanged(InvQty invQty) {
                if(invQty==null)itemClear();
                else{
                    // A box size of 0 means no case unit. With no previous entry (empty
                    // entryUser), cases show 1 and quantity is blank; otherwise both fields show
                    // prevQty. Setting txtCaseQty fires caseQtyWatcher, so txtQty must be written
                    // afterwards to keep its value.
                    if(invQty.boxQty==0){
                        txtCaseQty.setText(String.valueOf(TextUtils.isEmpty(invQty.entryUser)?1:invQty.prevQty));
                        tvInCaseQty.setText("-");
                        txtQty.setText(TextUtils.isEmpty(invQty.entryUser)?"":String.valueOf(invQty.prevQty));
                    }
                    else {
                        tvInCaseQty.setText(String.valueOf(invQty.boxQty));
                        // Rounds partial cases up, for example prevQty 25 and boxQty 12 give
                        // ceil(2.08) = 3 cases. The watcher first writes 36, then the next lines
                        // set the quantity back to 25. A prevQty of 0 gives 0 cases, which becomes
                        // 1 case of boxQty if there is no previous entry, or 0 and 0 if there is
                        // one.
                        int caseQty = (int) Math.ceil((double)invQty.prevQty / (double) invQty.boxQty) ;
                        if(caseQty == 0){
                            txtCaseQty.setText(String.valueOf(TextUtils.isEmpty(invQty.entryUser)?1:0));
                            txtQty.setText(String.valueOf(TextUtils.isEmpty(invQty.entryUser)?invQty.boxQty:0));
                        }else{
                            txtCaseQty.setText(String.valueOf(caseQty));
                            txtQty.setText(String.valueOf(invQty.prevQty));
                        }
                    }
                    // Selecting the case count lets the next digit typed replace it.
                    txtCaseQty.selectAll();
                }

            }
        });
        this.vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if(isWorking){
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                }else {
                    progress.dismiss();
                    // Re-enables the button that onBtnRegisterClick disabled, once the request
                    // finishes.
                    btnRegister.setEnabled(true);
                }
            }
        });
        this.txtItemNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)return;
                String itemNo=txtItemNo.getText().toString();
                if(TextUtils.isEmpty(itemNo))return;

                // When ItemBarcode.getBarInfo returns a result for the typed text, its itemNo
                // replaces the field and is used for the lookup; otherwise the text is used as
                // typed.
                ItemBarcode bar=ItemBarcode.getBarInfo(txtItemNo.getText().toString());
                if(bar!=null){
                    txtItemNo.setText(bar.itemNo);
                    itemNo = bar.itemNo;
                }
                vm.getInvQty(itemNo);
            }
        });
        this.txtLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)return;
                String location=txtLocation.getText().toString();
                if(TextUtils.isEmpty(location))return;
                // The result arrives through vm.location, which either locks the field or resets
                // the form.
                vm.isLocationValid(location);
            }
        });
        this.txtCaseQty.addTextChangedListener(caseQtyWatcher);
        vm.getInvMonth();
    }

    /**
     * Resets every field and unlocks the location. txtQty is cleared after txtCaseQty because
     * clearing the case count fires the watcher, which writes a quantity while invQty is still
     * set.
     */
    private void clear(){
        Log.d("act700", "clear");
        System.out.println("Throwable#getStackTrace()を利用してスタックトレース情報を取得");
        StackTraceElement[] ste = new Throwable().getStackTrace();
        for( int i=0; i<ste.length; i++ ) {
            System.out.println(ste[i]);
        }
        this.txtLocation.setEnabled(true);
        this.txtLocation.setText("");
        this.txtItemNo.setText("");
        this.txtCaseQty.setText("");
        this.txtQty.setText("");
        this.tvInCaseQty.setText("");
        this.txtCaseQty.requestFocus();
    }

    /**
     * Clears only the item fields and keeps the accepted location; the order matters here as it
     * does in clear.
     */
    private void itemClear(){
        this.txtItemNo.setText("");
        this.txtCaseQty.setText("");
        this.txtQty.setText("");
        this.tvInCaseQty.setText("");
    }

    private void onBtnRegisterClick(){

        // Registration needs the view model to be ready and the location field to be locked. toInt
        // returns -1 for blank or non-numeric text, which leads to the error; "0" is accepted.
        if(!vm.isRegistrationReady())return;
        if(txtLocation.isEnabled())return;
        int qty = NumberUtils.toInt(this.txtQty.getText().toString(), -1);
        if(qty<0){
            createErrorMsg(UserSingleton.getStr(R.string.qty_missing));
            return;
        }
        // The button stays disabled until isWorking turns false, so one press sends a single
        // request.
        btnRegister.setEnabled(false);
        vm.registerStocktaking(qty);
    }

    private void onScan(Barcode scannedData){
        if(scannedData==null)return;
        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_stocktaking));
        vm.registerLog(logger);

        // Barcodes with no item info are treated as locations and ignored once a location is set.
        // An item barcode loads its count when none is loaded, adds one case when it matches the
        // loaded item, and otherwise shows an error naming both item numbers.
        ItemBarcode bar=ItemBarcode.getBarInfo(scannedData.value);
        if(bar==null){
            if(!TextUtils.isEmpty(vm.location.getValue()))return;
            vm.isLocationValid(scannedData.value);
        }else{
            if(vm.invQty.getValue() == null){
                txtItemNo.setText(bar.itemNo);
                vm.getInvQty(bar.itemNo);
            }
            else if(vm.itemNo.equals(bar.itemNo)) countUp();
            else {
                DialogMessage dm=new DialogMessage();
                String msg = UserSingleton.getStr(R.string.wrong_item);
                dm.message = MessageFormat.format(msg, vm.itemNo, bar.itemNo);
                dm.title="エラー";
                vm.errMsg.setValue(dm);
            }
        }
    }

    private void createErrorMsg(String message){
        DialogMessage dm=new DialogMessage();
        dm.title="エラー";
        dm.message=message;
        vm.errMsg.setValue(dm);
    }

    /**
     * Adds one case of boxQty and does nothing for items with no case unit. For example 2 cases
     * and 24 become 3 and 36. Setting the case count fires the watcher, but the next line writes
     * qty from the previous field value, so a manual 25 becomes 37.
     */
    private void countUp(){
        InvQty iq=vm.invQty.getValue();
        if(iq==null||iq.boxQty==0)return;
        int caseQty=NumberUtils.toInt(txtCaseQty.getText().toString());
        int qty=NumberUtils.toInt(txtQty.getText().toString());
        qty+=iq.boxQty>0?iq.boxQty:1;
        caseQty++;
        this.txtCaseQty.setText(String.valueOf(caseQty));
        this.txtQty.setText(String.valueOf(qty));
    }

    @Override
    protected void onResume() {
        // Focus starts in the case field, and the scanner receiver registered here is released in
        // onPause.
        txtCaseQty.requestFocus();
        receiver = ScannerReceiver.register(this, (barcode)->{ onScan(barcode); });

        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return false;
    }

    private void hideKeyboard(){
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mainLayout.requestFocus();
    }

    // F4キーで登録、F1キーで戻る
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_F4) {
                // Like the button, F4 does nothing while the button is disabled.
                if (btnRegister.isEnabled()) onBtnRegisterClick();
            } else if (keyCode == KeyEvent.KEYCODE_F1) {
                // F1 steps back in the same stages as the Back key.
                onBackPressed();
            }
        }
        try {
            return super.dispatchKeyEvent(e);
        }catch(Exception ex){
            hideKeyboard();
            return false;
        }
    }

    /**
     * Whenever the case count changes, including through setText, this sets the quantity to cases
     * × boxQty, with a boxQty of 0 counting as 1. For example "3" with boxQty 12 gives 36, and
     * blank text gives 0. Nothing happens while no item is loaded.
     */
    private TextWatcher caseQtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            InvQty iq=vm.invQty.getValue();
            if(iq==null)return;
            int caseQty=NumberUtils.toInt(txtCaseQty.getText().toString());
            int boxQty=iq.boxQty==0?1:(iq.boxQty);
            int qty=caseQty*boxQty;
            txtQty.setText(String.valueOf(qty));
        }
    };

    @Override
    public void onBackPressed(){
        if(vm.invQty.getValue()!=null)vm.itemClear();
        else if(!TextUtils.isEmpty(vm.location.getValue()))vm.locationClear();
        else this.finish();
    }
}

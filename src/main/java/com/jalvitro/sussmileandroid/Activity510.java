/*
 * Runs one picking screen: it loads the pick details for the pick number and location passed in
 * the intent, lists them, and lets the user pick one by typing or scanning an item, then fill in
 * quantities and register the pick through VM510. The view model drives the screen through
 * LiveData observed in onCreate: the list, the selected detail, the location, progress for working
 * and printing, error and retry dialogs, and a sound on registration. Scans arrive through a
 * ScannerReceiver that is registered in onResume and removed in onPause. The fields pickDetail,
 * isLoading, hasDetailRead and scannedLot carry state between the observers, text watchers, scan
 * handler and key handler.
 */
package com.jalvitro.sussmileandroid;

import android.content.Context;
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.adapter.ItemLocationAdapter;
import com.jalvitro.sussmileandroid.constants.SoundType;
import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.ScannerReceiver;
import com.jalvitro.sussmileandroid.model.SoundController;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.Barcode;
import com.jalvitro.sussmileandroid.model.entities.BoxInfo;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.ItemBarcode;
import com.jalvitro.sussmileandroid.model.entities.ItemLocation;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.PickDetail;
import com.jalvitro.sussmileandroid.viewHolders.ItemViewHolder;
import com.jalvitro.sussmileandroid.viewModels.VM510;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class Activity510 extends AppCompatActivity implements ItemViewHolder.ItemClickListener {
    private EditText txtLocation;
    private EditText txtItemNo;
    private EditText txtPicQty;
    private TextView tvItemName;
    private TextView tvOrderQty;
    private EditText txtInCaseQty;
    private Switch swDoPrint;
    private EditText txtPrintQty;
    private TextView tvDestination;
    private Button btnRegister;
    private TextView tvRowsCount;
    private RecyclerView recyclerView;
    private ItemLocationAdapter adapter;
    private VM510 vm;
    private String location;
    /**
     * Last detail given to displayDetail, or null when none is selected; its boxQty is overwritten
     * whenever the in-case field is edited.
     */
    PickDetail pickDetail;
    /**
     * Lets the automatic first count-up run only once per selected detail; clear() resets it.
     */
    private boolean hasDetailRead = false;
    /**
     * Set to true when a dialog opens here and back to false when it is answered or dismissed.
     */
    boolean isDialogShowing = false;
    CustomProgressBar progress = new CustomProgressBar();
    Context context = this;
    ScannerReceiver receiver;
    /**
     * Lot from an item barcode read before a detail was selected; displayDetail consumes it and
     * empties it.
     */
    String scannedLot = "";

    /**
     * While true, both text watchers ignore changes, so text set by the code does not start a
     * recalculation; it starts true and clear() sets it true again.
     */
    private boolean isLoading = true;

    SoundController sound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_510);
        sound = new SoundController(getApplicationContext());

        txtLocation = findViewById(R.id.txtLocation);
        // setFilters replaces any filters from the layout; AllCaps upper-cases both typed and
        // scanned text.
        txtLocation.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        txtItemNo = findViewById(R.id.txtItemNo);
        txtItemNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        txtPicQty = findViewById(R.id.txtPicQty);
        tvItemName = findViewById(R.id.tvItemName);
        tvOrderQty = findViewById(R.id.tvOrderQtyValue);
        txtInCaseQty = findViewById(R.id.txtInCaseQty);
        swDoPrint = findViewById(R.id.swDoPrint);
        txtPrintQty = findViewById(R.id.txtPrintQty);
        tvDestination = findViewById(R.id.tvDestination);
        btnRegister = findViewById(R.id.btnRegister);
        tvRowsCount = findViewById(R.id.tvRvRowsCount);
        recyclerView = findViewById(R.id.rvItem);

        adapter = new ItemLocationAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        // A span count of 1 with vertical orientation gives a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));

        btnRegister.setOnClickListener(x -> onBtnRegisterClick());

        // The factory hands the application and the repository singleton to VM510; the provider
        // keeps the same instance across configuration changes.
        vm = new ViewModelProvider(this, new VM510.Factory(getApplication(), ApiRepository.getInstance())).get(VM510.class);
        vm.errMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                if(dm == null) return;
                // Any non-null message re-enables the button, so a failed registration can be
                // tried again.
                btnRegister.setEnabled(true);

                // Success messages play no sound and open no dialog; they only close the screen
                // when needsActivityClose is set.
                if(dm.isSuccess) {
                    if(dm.needsActivityClose) finish();
                    return;
                }

                sound.beeper(SoundType.ERROR);

                // An empty message still beeps but shows no dialog.
                if (dm.message.equals(""))return;
                vm.clearMessage();
                Log.d("act100", "message received");
                isDialogShowing = true;
                CustomAlertDialog dialog = new CustomAlertDialog(true);
                dialog.title = dm.title;
                dialog.message = dm.message;
                // Both OK and dismiss close the screen when the message asks for it.
                dialog.onOkClickListener = (dialog1, which) -> {
                    isDialogShowing = false;
                    if(dm.needsActivityClose) finish();
                };

                dialog.onDismissRunnable = () -> {
                    isDialogShowing = false;
                    if(dm.needsActivityClose) finish();
                };

                dialog.show(getSupportFragmentManager(), null);


            }
        });

        vm.retryMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                if(dm == null) return;
                btnRegister.setEnabled(true);

                sound.beeper(SoundType.ERROR);

                if (dm.message.equals(""))return;
                vm.clearMessage();
                Log.d("act100", "message received");
                isDialogShowing = true;
                CustomAlertDialog dialog = new CustomAlertDialog(false);
                dialog.title = dm.title;
                dialog.message = dm.message;
                // OK in the retry dialog prints again; No or dismissing the dialog clears the form
                // state in the view model.
                dialog.onOkClickListener = (dialog1, which) -> {
                    isDialogShowing = false;
                    vm.print();
                };
                dialog.onNoClickListener = (dialog1, which) -> {
                    isDialogShowing = false;
                    vm.clear();
                };
                dialog.onDismissRunnable = () -> {
                    isDialogShowing = false;
                    vm.clear();
                };

                dialog.show(getSupportFragmentManager(), null);


            }
        });

        vm.pickDetails.observe(this, pickDetails -> {
            setItemToAdapter(pickDetails);
        });

        vm.detail.observe(this, detail -> {
            displayDetail(detail);
        });

        vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if(isWorking){
                    // When work ends, the progress closes and the button is enabled again, so a
                    // registration that finishes without a message does not leave it disabled.
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                }
                else{
                    progress.dismiss();
                    btnRegister.setEnabled(true);
                }
            }
        });

        vm.isPrinting.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPrinting) {
                if(isPrinting){
                    progress.show(context, UserSingleton.getStr(R.string.printing), true);
                }
                else{
                    progress.dismiss();
                    btnRegister.setEnabled(true);
                }
            }
        });

        vm.hasRegistered.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasRegistered) {
               if(hasRegistered){
                   sound.beeper(SoundType.REGISTERED);
                   // Resetting to false stops a re-attached observer, for example after
                   // recreation, from replaying the stored true and beeping again.
                   vm.hasRegistered.setValue(false);
               }
            }
        });

        vm.pickLocation.observe(this, s -> {
            txtLocation.setText(s);
        });


        txtItemNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the item field, an item barcode in the text is replaced by its item
                // number and its lot is held. The list is then filtered by the result. Empty text
                // does nothing.
                if(hasFocus) return;

                String value = txtItemNo.getText().toString();
                if(TextUtils.isEmpty(value)) return;

                ItemBarcode bar = ItemBarcode.getBarInfo(txtItemNo.getText().toString());
                if(bar != null) {
                    txtItemNo.setText(bar.itemNo);
                    value = bar.itemNo;

                    scannedLot = bar.lot;
                }

                vm.filterByItemNo(value);
            }
        });

        txtLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The location is applied whenever the field loses focus, even when it is empty.
                if(hasFocus) return;
                String value = txtLocation.getText().toString();
                vm.setLocation(value);
            }
        });

        txtPicQty.addTextChangedListener(pickQtyWatcher);
        txtInCaseQty.addTextChangedListener(inCaseQtyWatcher);
        // Tapping the progress view while printing asks the view model to stop printing.
        progress.clickListener = view -> vm.stopPrinting();

        if (getIntent() != null) {
            // pickNo falls back to 0 and location to null when the extras are absent.
            long pickNo = getIntent().getLongExtra("pickNo", 0);
            location = getIntent().getStringExtra("location");
            vm.getPickDetail(pickNo, location);
        }
        else{
            finish();
        }


    }

    private void clear() {
        // isLoading is set before the fields are emptied so the watchers skip these changes.
        isLoading = true;
        hasDetailRead = false;

        txtLocation.setText("");
        txtItemNo.setText("");
        txtItemNo.setEnabled(true);
        txtPicQty.setText("");
        tvItemName.setText("");
        tvOrderQty.setText("");
        txtInCaseQty.setText("");
        txtPrintQty.setText("");
        tvDestination.setText("");
        tvRowsCount.setText("0件");
    }

    public void setItemToAdapter(List<PickDetail> pickDetails) {
        // Each detail becomes an ItemLocation whose qty is the remaining quantity; a null or empty
        // list shows an empty list and a count of 0.
        if (CommonUtils.isNullOrEmpty(pickDetails)) pickDetails = new ArrayList<>();

        List<ItemLocation> items = new ArrayList<>();
        for (PickDetail pd : pickDetails) {
            ItemLocation item = new ItemLocation();
            item.itemName = pd.itemName;
            item.itemNo = pd.itemNo;
            item.qty = pd.remainQty;

            items.add(item);
        }

        adapter.setItems(items);

        String countStr = String.valueOf(items.size()) + "件";
        tvRowsCount.setText(countStr);
    }

    private void displayDetail(PickDetail pd) {
        pickDetail = pd;
        // A null detail, such as after vm.clear(), resets the whole form.
        if(pd == null){
            clear();
            return;
        }

        // The item field stays locked while a detail is selected and only clear() unlocks it.
        txtItemNo.setEnabled(false);
        tvItemName.setText(pd.itemName);
        tvOrderQty.setText(String.valueOf(pd.remainQty));

        if (!TextUtils.isEmpty(pd.destination)) {
            String message = UserSingleton.getStr(R.string.serve_destination);
            Object[] parameters = {pd.destination};
            tvDestination.setText(MessageFormat.format(message, parameters));
        }

        // scannedLot comes from the item field or a scan made before a detail was selected. It is
        // stacked once, so it goes neither onto a later item nor twice onto this one.
        vm.stackLot(scannedLot);
        scannedLot = "";

        // Label printing can only be switched on when the detail has a destination.
        if (TextUtils.isEmpty(pd.destination)) {
            swDoPrint.setChecked(false);
            swDoPrint.setEnabled(false);
        } else {
            swDoPrint.setChecked(true);
            swDoPrint.setEnabled(true);
        }

        // With a box quantity of 0 the in-case field shows "-", one label is set, the pick
        // quantity is left empty and no count-up happens.
        if (pd.boxQty == 0) {
            txtInCaseQty.setText("-");
            txtPrintQty.setText("1");
            txtPicQty.setText("");
            isLoading = false;
            return;
        }
        // Without isLoading set here, inCaseQtyWatcher would copy the box quantity into the pick
        // quantity.
        isLoading = true;
        txtInCaseQty.setText(String.valueOf(pd.boxQty));
        isLoading = false;
        calculateBoxCount();

        // First selection example: boxQty 12, remainQty 30 and empty fields give pick 12 and print
        // 1 through countUp.
        if (!hasDetailRead) countUp();
        hasDetailRead = true;
    }

    private final View.OnFocusChangeListener qtyListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) return;

            calculateBoxCount();
        }
    };

    /**
     * Parses both fields, with non-numbers read as 0, and replaces the print quantity with the qty
     * from CommonUtils.getBoxInfo; nothing changes without a detail or with boxQty 0.
     */
    private void calculateBoxCount() {
            PickDetail item = pickDetail;

        if (item == null) return;
        if (item.boxQty == 0) return;

        int qty = NumberUtils.toInt(txtPicQty.getText().toString());
        int printQty = NumberUtils.toInt(txtPrintQty.getText().toString());
        BoxInfo bi = CommonUtils.getBoxInfo(qty, item.boxQty, printQty, false);
        txtPrintQty.setText(String.valueOf(bi.qty));
    }

    private void onBtnRegisterClick() {
        // A default of -1 separates an empty or non-numeric pick quantity, which is rejected, from
        // 0, which is allowed; an unreadable print quantity is passed on as -1.
        int qty = NumberUtils.toInt(txtPicQty.getText().toString(), -1);
        int printQty = NumberUtils.toInt(txtPrintQty.getText().toString(), -1);

        if(qty < 0){
            createErrorMsg(UserSingleton.getStr(R.string.move_qty_missing));
            return;
        }

        // The remaining-quantity check uses the view model's detail, while boxQty comes from
        // pickDetail, which may hold a value typed into the in-case field.
        PickDetail detail = vm.detail.getValue();
        if(detail == null) return;

        // Example: with remainQty 30, entering 36 asks for confirmation first. OK disables the
        // button and registers; No or dismiss leave the form as it is.
        if(qty > detail.remainQty){
            isDialogShowing = true;
            CustomAlertDialog dialog = new CustomAlertDialog(false);
            dialog.title = UserSingleton.getStr(R.string.title_picking);
            dialog.message = UserSingleton.getStr(R.string.excess_order_qty);
            dialog.onOkClickListener = (dialog1, which) -> {
                isDialogShowing = false;
                btnRegister.setEnabled(false);
                vm.registerPicking(qty,printQty,swDoPrint.isChecked(),pickDetail.boxQty);
            };
            dialog.onNoClickListener = (dialog1, which) -> {
                isDialogShowing = false;
            };
            dialog.onDismissRunnable = () -> {
                isDialogShowing = false;
            };

            dialog.show(getSupportFragmentManager(), null);
        }
        else{
            // The button stays disabled until a message arrives or the working or printing state
            // ends.
            btnRegister.setEnabled(false);
            vm.registerPicking(qty,printQty,swDoPrint.isChecked(),pickDetail.boxQty);
        }
    }

    private void createErrorMsg(String message){
        DialogMessage dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = message;
        // Sending the error through errMsg gives it the same beep and dialog as errors from the
        // view model.
        vm.errMsg.setValue(dm);
    }

    private final TextWatcher inCaseQtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(pickDetail == null) return;
            if(isLoading) return;
            // Non-numeric text becomes 0, after which calculateBoxCount and countUp return early
            // for this detail.
            int inCaseQty = NumberUtils.toInt(s.toString());
            // This set triggers pickQtyWatcher, so the print quantity is recalculated there as
            // well as on the line below.
            txtPicQty.setText(String.valueOf(inCaseQty));
            pickDetail.boxQty = inCaseQty;
            calculateBoxCount();
        }
    };

    private final TextWatcher pickQtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(pickDetail == null) return;
            if(isLoading) return;
            // Every edit of the pick quantity recalculates the print quantity once a detail is
            // shown and not being loaded.
            calculateBoxCount();
        }
    };

    private void onScan(Barcode scannedData){
        if (scannedData == null) return;

        // Every scan is logged before it is interpreted.
        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_pic_loc));
        vm.registerLog(logger);

        ItemBarcode bar = ItemBarcode.getBarInfo(scannedData.value);
        // A barcode that is not an item barcode is taken as a location.
        if (bar == null) {
            vm.setLocation(scannedData.value);
        } else {
            PickDetail detail = vm.detail.getValue();
            // With no detail selected, the scan acts like typing the item number: it fills the
            // field, holds the lot and filters the list.
            if(detail == null){
                txtItemNo.setText(bar.itemNo);
                scannedLot = bar.lot;
                vm.filterByItemNo(bar.itemNo);
            }
            else{
                // A scan of the selected item adds one box and stacks its lot; any other item
                // produces an error naming the expected and the scanned item.
                if(bar.itemNo.equals(detail.itemNo)){
                    countUp();
                    vm.stackLot(bar.lot);
                }
                else{
                    DialogMessage dm = new DialogMessage();
                    String message = UserSingleton.getStr(R.string.wrong_item);
                    Object[] parameters = { detail.itemNo, bar.itemNo };
                    dm.message = MessageFormat.format(message, parameters);
                    dm.title = "エラー";
                    vm.errMsg.setValue(dm);
                }
            }
        }
    }

    /**
     * Adds one box to the pick quantity and one label to the print quantity. Example: box 12,
     * remaining 30, pick 24 gives 36, which is over 30 while 24 is under it, so pick becomes 30
     * and print goes from 2 to 3. A pick already at 30 or more still grows by a full box.
     */
    private void countUp(){
        PickDetail detail = pickDetail;
        if(detail == null) return;
        if(detail.boxQty == 0) return;

        int pickQty = NumberUtils.toInt(txtPicQty.getText().toString());
        int printQty = NumberUtils.toInt(txtPrintQty.getText().toString());

        int boxQty;
        // boxQty 0 has already returned above, so the step of 1 only applies to a negative box
        // quantity.
        if(detail.boxQty > 0) boxQty = detail.boxQty;
        else boxQty = 1;

        if(pickQty + boxQty > detail.remainQty && pickQty < detail.remainQty){
            pickQty = detail.remainQty;
        }
        else pickQty += boxQty;

        printQty += 1;
        txtPicQty.setText(String.valueOf(pickQty));
        txtPrintQty.setText(String.valueOf(printQty));
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    protected void onResume() {
        // The receiver is created again on each resume and removed in onPause, so scans reach
        // onScan only while the screen is in the foreground.
        txtPicQty.requestFocus();
        receiver = ScannerReceiver.register(this, scanData -> {
            Activity510.this.onScan(scanData);
        });
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    //タッチイベント関連
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //ソフトキーボード以外をタッチしたときにソフトキーボードを非表示とする
        hideKeyboard();
        // Returning false leaves the touch unconsumed.
        return false;
    }

    private void hideKeyboard() {
        // Focusing the main layout takes focus from the current field, which runs its focus
        // listener, such as the item filtering or location update.
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        //ソフトキーボードを非表示に
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        //フォーカスを外す
        mainLayout.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {

        // Only key-up events trigger the F1 and F4 actions, so each press acts once; every event
        // still goes through default dispatch below.
        if (e.getAction() == KeyEvent.ACTION_UP) {

            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_F1:
                    onBackPressed();
                    break;
                case KeyEvent.KEYCODE_F4:
                    // The print quantity is recalculated before registering so the register call
                    // reads the updated value.
                    calculateBoxCount();
                    // Like the button, F4 does nothing while the button is disabled.
                    if (btnRegister.isEnabled()) onBtnRegisterClick();
                    break;
                default:
                    break;
            }
        }

        // If default dispatch throws, the exception is logged, the keyboard is hidden and false is
        // returned, so the key counts as unhandled.
        try {
            return super.dispatchKeyEvent(e);
        } catch (Exception ex) {
            Log.d("focus","next is not focusable");
            hideKeyboard();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With a detail selected, back returns to the list and drops any held lot; otherwise it
        // closes the screen.
        if(vm.detail.getValue() != null){
            scannedLot = "";
            vm.clear();
        }
        else finish();
    }
}

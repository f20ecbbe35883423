/*
 * Screen for registering stock moves into inventory. The item number and location come from typing
 * or a barcode scan, and each is sent to the view model when its field loses focus or a scan
 * arrives. The view model's item, stocks, errMsg and isWorking values are observed to fill the
 * labels and list, show errors and drive the progress overlay. Register disables its button until
 * a failed message or the end of work enables it again. The scanner receiver lives only between
 * onResume and onPause.
 */
package com.jalvitro.sussmileandroid;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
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

import com.jalvitro.sussmileandroid.adapter.StockAdapter;
import com.jalvitro.sussmileandroid.constants.SoundType;
import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.ScannerReceiver;
import com.jalvitro.sussmileandroid.model.SoundController;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.Barcode;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.IO;
import com.jalvitro.sussmileandroid.model.entities.Item;
import com.jalvitro.sussmileandroid.model.entities.ItemBarcode;
import com.jalvitro.sussmileandroid.model.entities.ItemLocation;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.viewHolders.ItemViewHolder;
import com.jalvitro.sussmileandroid.viewModels.VM200;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;

public class Activity430 extends AppCompatActivity implements ItemViewHolder.ItemClickListener{
    /**
     * Row taps in the stock list are passed here and ignored.
     */
    @Override
    public void onItemClick(View view, int position) {}

    private VM200 vm;
    private Button btnRegister;
    private EditText txtItemNo;
    private EditText txtLocation;
    private EditText txtMoveQty;

    private TextView tvRackAddrs;
    private TextView tvItemName;
    private TextView tvLocLeftQty;
    private TextView tvInCaseQty;
    private Switch swAdjust;
    private TextView tvRowsCount;
    private StockAdapter adapter;
    private RecyclerView recyclerView;

    SoundController sound;
    /**
     * Set true when an error dialog opens and false again when it is confirmed or dismissed.
     */
    boolean isDialogShowing = false;
    CustomProgressBar progress = new CustomProgressBar();
    /**
     * Kept as a field because inside the anonymous observers "this" is the observer, not the
     * activity.
     */
    Context context = this;
    ScannerReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_430);
        sound = new SoundController(getApplicationContext());
        txtItemNo = findViewById(R.id.txtItemNo);
        // setFilters replaces the whole filter array, so upper-casing is the only filter on this
        // field.
        txtItemNo.setFilters(new InputFilter[] {new InputFilter.AllCaps() });
        txtLocation = findViewById(R.id.txtLocation);
        txtLocation.setFilters(new InputFilter[] {new InputFilter.AllCaps() });

        txtMoveQty = findViewById(R.id.txtMoveQty);
        tvItemName = findViewById(R.id.tvItemName);
        tvLocLeftQty = findViewById(R.id.tvLocLeftQtyValue);
        tvInCaseQty = findViewById(R.id.tvInCaseQtyValue);
        tvRackAddrs = findViewById(R.id.tvRackAddr);

        swAdjust = findViewById(R.id.swAdjust);
        tvRowsCount = findViewById(R.id.tvRvRowsCount);
        btnRegister = findViewById(R.id.btnRegister);

        recyclerView = findViewById(R.id.rvItem);
        adapter = new StockAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        // A span count of 1 in vertical orientation makes the grid a plain single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL ,false));

        btnRegister.setOnClickListener(v -> onBtnRegisterClick());

        // The view model is scoped to this activity, so it outlives configuration changes that
        // rebuild the views.
        vm = new ViewModelProvider(this, new VM200.Factory(this.getApplication(), ApiRepository.getInstance(), 3))
                .get(VM200.class);
        vm.isToInventory = true;

        vm.errMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                // A null message carries nothing to show.
                if (dm == null) return;

                // On success the form is reset so the next move starts empty.
                if (dm.isSuccess){
                    sound.beeper(SoundType.REGISTERED);
                    vm.clearMessage();
                    //利用者にフィードバック
                    clear();
                }
                else {
                    // A failure re-enables the button that a register click disabled. This happens
                    // even when the message is empty, in which case no sound or dialog follows.
                    btnRegister.setEnabled(true);

                    if (dm.message.equals("")) return;
                    sound.beeper(SoundType.ERROR);
                    vm.clearMessage();

                    Log.d("act100", "message received");
                    isDialogShowing = true;
                    CustomAlertDialog dialog = new CustomAlertDialog(true);
                    dialog.title = dm.title;
                    dialog.message = dm.message;
                    dialog.onOkClickListener = (dialogInterface, which) -> {
                        isDialogShowing = false;
                    };
                    dialog.onDismissRunnable = () -> {
                        isDialogShowing = false;
                    };
                    dialog.show(getSupportFragmentManager(), null);
                }
            }
        });
        vm.stocks.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> stocks) {
                // Every emission, null included, rebuilds the whole list and the count label.
                setItemsToRvAdapter(stocks);
            }
        });
        vm.item.observe(this, new Observer<Item>() {
            @Override
            public void onChanged(Item item) {
                if (item == null) return;
                displayItemInfo(item);
            }
        });
        vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                // The button is enabled again only when work ends, so it stays disabled for the
                // whole request.
                if (isWorking) progress.show(context, UserSingleton.getStr(R.string.working), false);
                else {
                    progress.dismiss();
                    btnRegister.setEnabled(true);
                }
            }
        });

        txtItemNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The item is looked up only when the field loses focus with some text in it.
                if (hasFocus) return;
                String value = txtItemNo.getText().toString();
                if (TextUtils.isEmpty(value)) return;
                // Scanned barcode text is replaced by its item number, so getItem receives a plain
                // number. Text that does not parse as a barcode is passed on as typed, already
                // upper-cased.
                ItemBarcode bar = ItemBarcode.getBarInfo(txtItemNo.getText().toString());
                if (bar != null) txtItemNo.setText(bar.itemNo);
                vm.getItem(txtItemNo.getText().toString());
            }
        });

        txtLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) return;
                // Unlike the item field, the location is sent even when empty.
                vm.setTargetLocation(txtLocation.getText().toString());
            }
        });

        tvRowsCount.setText("0件");
    }

    /**
     * The adjust switch is left as it was. Focus returns to the quantity field, as in onResume.
     */
    private void clear(){
        txtItemNo.setText("");
        txtLocation.setText("");
        txtMoveQty.setText("");
        tvItemName.setText("");
        tvLocLeftQty.setText("");
        tvInCaseQty.setText("");
        tvRackAddrs.setText("");
        tvRowsCount.setText("0件");

        txtMoveQty.requestFocus();
    }

    private void displayItemInfo(Item item){
        tvItemName.setText(item.name);

        // A quantity of zero or less empties the field, so no earlier item's quantity stays.
        tvLocLeftQty.setText(item.qtyInLoc > 0 ? String.valueOf(item.qtyInLoc) : "");

        // A missing case quantity shows "-", while a missing location quantity shows blank.
        tvInCaseQty.setText(item.boxQty > 0 ? String.valueOf(item.boxQty) : "-");

        String rackStr = "";
        // Rack addresses are shown one per line, and a null or empty list leaves the label blank.
        if (!CommonUtils.isNullOrEmpty(item.rackAddrs)) rackStr = item.rackAddrs.stream().collect(Collectors.joining("\n"));
        tvRackAddrs.setText(rackStr);
    }

    /**
     * Each Stock is copied into an ItemLocation, with nowQty used as qty. A null list gives zero
     * rows, so three stocks show "3件" and none show "0件".
     */
    private void setItemsToRvAdapter(List<Stock> stocks){
        final List<ItemLocation> items = new ArrayList<>();
        if (!CommonUtils.isNullOrEmpty(stocks)){
            for (Stock s : stocks){
                ItemLocation item = new ItemLocation();
                item.location = s.location;
                item.itemName = s.itemName;
                item.itemNo = s.itemNo;
                item.qty = s.nowQty;
                items.add(item);
            }
        }
        adapter.setItems(items);
        String countStr = String.valueOf(items.size()) + "件";
        tvRowsCount.setText(countStr);
    }

    private void onBtnRegisterClick() {
        // Disabling first keeps a second click or an F4 press from sending a duplicate while one
        // is pending.
        btnRegister.setEnabled(false);
        registerIO();
    }

    private void registerIO() {
        IO io =  new IO();

        // toInt returns 0 for empty or unparseable text, so "", "abc" and "1.5" all fail the check
        // below.
        int qty = NumberUtils.toInt(txtMoveQty.getText().toString());
        if (qty <= 0){
            // The error goes through the errMsg observer, which plays the error sound, shows the
            // dialog and enables the button again.
            createErrorMsg(UserSingleton.getStr(R.string.qty_missing));
            return;
        }

        io.qty = qty;
        io.user = UserSingleton.getAppUser();
        // Only quantity, user and the adjust flag are set on io here. The item and location reach
        // the view model only through getItem and setTargetLocation.
        io.isAdjusting = swAdjust.isChecked();
        vm.registerIO(io);
    }

    private void createErrorMsg(String message){
        DialogMessage dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = message;
        vm.errMsg.setValue(dm);
    }

    private void onScan(Barcode scannedData) {
        if (scannedData == null) return;
        // Every scan is logged before it is classified.
        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_to_inventory));
        vm.registerLog(logger);
        // Any scan that does not parse as an item barcode is treated as a location.
        ItemBarcode bar = ItemBarcode.getBarInfo(scannedData.value);
        //Scanデータの種類にかかわらず、txtItemNoかtxtLocationにセット
        if (bar == null) {
            txtLocation.setText(scannedData.value);
            vm.setTargetLocation(scannedData.value);
        }
        else {
            txtItemNo.setText(bar.itemNo);
            vm.getItem(bar.itemNo);
        }
    }


    @Override
    protected void onResume() {
        txtMoveQty.requestFocus();
        // Registered here and unregistered in onPause, so scans reach only the visible screen. A
        // new receiver replaces the field on each resume.
        receiver = ScannerReceiver.register(this, v-> onScan(v));
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called for touches that no child view handled. Returning false leaves the event
        // unconsumed.
        hideKeyboard();
        return false;
    }

    private void hideKeyboard() {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Moving focus to the layout makes the text fields lose focus, which fires their item and
        // location lookups.
        mainLayout.requestFocus();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only key release is acted on, so each press triggers one action.
        if (e.getAction() == KeyEvent.ACTION_UP) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_F4:
                    // Like the button, F4 does nothing while the button is disabled.
                    if (btnRegister.isEnabled()) onBtnRegisterClick();
                    break;
                // F1 closes the screen.
                case KeyEvent.KEYCODE_F1 : finish(); break;
            }
        }
        // Any exception from the default key dispatch is swallowed, the keyboard is hidden and the
        // key is reported as unhandled.
        try{
            return super.dispatchKeyEvent(e);
        }
        catch (Exception ex){
            hideKeyboard();
        }
        return false;
    }

}

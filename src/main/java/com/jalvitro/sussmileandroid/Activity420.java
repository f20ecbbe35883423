/*
 * Registers a delivery movement of one item to a target location through VM200, built with
 * MovementType.DELIVERY and flagged isToSatellite. The item number is typed or scanned and
 * resolved through ItemBarcode.getBarInfo to an item number for vm.getItem. The loaded item fills
 * the detail labels through vm.item. A scan that is not an item barcode is taken as the location
 * and handed to vm.setTargetLocation. Register validates the typed quantity, wraps it with the app
 * user in an IO and calls vm.registerIO. Success on vm.errMsg plays a sound and clears the form.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.adapter.StockAdapter;
import com.jalvitro.sussmileandroid.constants.MovementType;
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

/**
 * Row clicks are received but ignored (onItemClick is empty).
 */
public class Activity420 extends AppCompatActivity implements ItemViewHolder.ItemClickListener
{
    /**
     * Assigned in onResume and unregistered in onPause.
     */
    ScannerReceiver receiver;

    private EditText txtItemNo;
    private EditText txtLocation;
    private EditText txtMoveQty;
    private StockAdapter adapter;
    private RecyclerView recyclerView;
    
    private Button btnRegister;
    
    private TextView tvItemName;
    private TextView tvLocLeftQty;
    private TextView tvInCaseQty;
    private TextView tvRackAddrs;
    private TextView tvRowsCount;

    private VM200 vm;
    SoundController sound;
    boolean isDialogShowing = false;
    CustomProgressBar progress = new CustomProgressBar();
    /**
     * Lets the anonymous observers pass the activity to the progress dialog.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_420);

        sound = new SoundController(getApplicationContext());

        txtItemNo = findViewById(R.id.txtItemNo);
        // AllCaps also covers setText, so item numbers and locations set from scans are uppercased
        // too.
        txtItemNo.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtLocation = findViewById(R.id.txtLocation);
        txtLocation.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        txtMoveQty = findViewById(R.id.txtMoveQty);

        tvItemName = findViewById(R.id.tvItemName);
        tvLocLeftQty = findViewById(R.id.tvLocLeftQtyValue);
        tvInCaseQty = findViewById(R.id.tvInCaseQtyValue);
        tvRackAddrs = findViewById(R.id.tvRackAddr);
        tvRowsCount = findViewById(R.id.tvRvRowsCount);

        btnRegister = findViewById(R.id.btnRegister);

        recyclerView = findViewById(R.id.rvItem);
        adapter = new StockAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));

        // register listeners
        btnRegister.setOnClickListener(v -> onBtnRegisterClick());

        // isToSatellite is set on every onCreate, including when the provider returns an existing
        // VM.
        ViewModelProvider.Factory factory = new VM200.Factory(getApplication(), ApiRepository.getInstance(), MovementType.DELIVERY);
        vm = new ViewModelProvider(this, factory).get(VM200.class);
        vm.isToSatellite = true;
        // On success, beep and reset the form. Otherwise re-enable Register, which
        // onBtnRegisterClick disabled, and show any non-empty message with an error beep.
        vm.errMsg.observe(this, new Observer<DialogMessage>()
            {
                @Override
                public void onChanged(DialogMessage dm)
                {
                    if (dm == null) return;

                    if (dm.isSuccess)
                    {
                        sound.beeper(SoundType.REGISTERED);
                        vm.clearMessage();
                        clear();
                        return;
                    }

                    btnRegister.setEnabled(true);

                    // An empty message leaves the button enabled but shows nothing.
                    if (dm.message.equals("")) return;
                    sound.beeper(SoundType.ERROR);
                    vm.clearMessage();

                    Log.d("act100", "message received");
                    isDialogShowing = true;
                    CustomAlertDialog dialog = new CustomAlertDialog(true);
                    dialog.title = dm.title;
                    dialog.message = dm.message;
                    dialog.onOkClickListener = (dialog1, which) -> isDialogShowing = false;
                    dialog.onDismissRunnable = () ->  isDialogShowing = false;

                    dialog.show(getSupportFragmentManager(), null);
                }
            }
        );

        // Here stocks only refill the list; the fields are not locked or unlocked.
        vm.stocks.observe(this, new Observer<List<Stock>>()
            {
                @Override
                public void onChanged(List<Stock> stocks)
                {
                    setItemsToRvAdapter(stocks);
                }
            }
        );

        // A null item is ignored, so the labels keep their previous values.
        vm.item.observe(this, new Observer<Item>()
            {
                @Override
                public void onChanged(Item item)
                {
                    if (item == null) return;
                    displayItemInfo(item);
                }
            }
        );

        vm.isWorking.observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean isWorking)
            {
                if (isWorking) {
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                }
                else {
                    progress.dismiss();
                    // Ending work re-enables Register whatever the outcome.
                    btnRegister.setEnabled(true);
                }
            }
        });

        // On leaving the item field, text that parses as a known item barcode is replaced by its
        // item number. Then the field's current text, replaced or as typed, is looked up with
        // vm.getItem.
        txtItemNo.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) return;
                String value = txtItemNo.getText().toString();
                if (TextUtils.isEmpty(value)) return;

                ItemBarcode bar = ItemBarcode.getBarInfo(txtItemNo.getText().toString());
                if (bar != null) {
                    txtItemNo.setText(bar.itemNo);
                }

                vm.getItem(txtItemNo.getText().toString());
            }
        });

        // The location is passed on each focus loss, even when the field is empty.
        txtLocation.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) return;
                vm.setTargetLocation(txtLocation.getText().toString());
            }
        });

        tvRowsCount.setText("0件");
    }

    /**
     * After the reset, focus goes to the quantity field, ready for the next entry.
     */
    private void clear()
    {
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

    /**
     * Fills the labels from the item. The location quantity is written only when it is above 0,
     * and is otherwise left unchanged. The case quantity shows "-" unless it is positive. Rack
     * addresses go one per line, so ["A-1","B-2"] shows as "A-1\nB-2".
     */
    private void displayItemInfo(Item item)
    {
        tvItemName.setText(item.name);

        if (item.qtyInLoc > 0) {
            tvLocLeftQty.setText(String.valueOf(item.qtyInLoc));
        }

        tvInCaseQty.setText(item.boxQty > 0 ? String.valueOf(item.boxQty) : "-");

        String rackStr = "";
        if (!CommonUtils.isNullOrEmpty(item.rackAddrs)) {
            rackStr = item.rackAddrs.stream()
                    .collect(Collectors.joining("\n"));
        }

        tvRackAddrs.setText(rackStr);
    }

    /**
     * Maps each Stock to a row, taking qty from nowQty. A null or empty list gives no rows and
     * "0件".
     */
    private void setItemsToRvAdapter(List<Stock> stocks)
    {
        List<ItemLocation> items = new ArrayList<>();

        if (!CommonUtils.isNullOrEmpty(stocks))
        {
            ItemLocation item;
            for (Stock stock : stocks)
            {
                item = new ItemLocation();
                item.location = stock.location;
                item.itemName = stock.itemName;
                item.itemNo = stock.itemNo;
                item.qty = stock.nowQty;

                items.add(item);
            }
        }

        adapter.setItems(items);

        String countStr = String.valueOf(items.size()) + "件";
        tvRowsCount.setText(countStr);
    }

    private void onBtnRegisterClick()
    {
        // Disabled before validation. A quantity error goes through errMsg, whose observer
        // re-enables the button.
        btnRegister.setEnabled(false);
        registerIO();
    }

    private void registerIO()
    {
        IO io = new IO();

        // NumberUtils.toInt returns 0 for empty or unparsable text, so "" or "abc" fails the check
        // the same way "0" does, while "12" gives 12.
        int qty = NumberUtils.toInt(txtMoveQty.getText().toString());
        if (qty <= 0) {
            createErrorMsg(UserSingleton.getStr(R.string.move_qty_missing));
            return;
        }

        io.qty = qty;
        io.user = UserSingleton.getAppUser();
        // Item and location are not set on io here; the VM works from what getItem and
        // setTargetLocation gave it.
        vm.registerIO(io);
    }

    /**
     * Posts the message on errMsg with the エラー title, so the error observer shows it and
     * re-enables Register.
     */
    private void createErrorMsg(String message)
    {
        DialogMessage dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = message;
        vm.errMsg.setValue(dm);
    }

    /**
     * Each scan is logged, then classified by ItemBarcode.getBarInfo.
     */
    private void onScan(Barcode scannedData) {
        if (scannedData == null) return;
        // loggerに保存
        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_movement));
        vm.registerLog(logger);

        ItemBarcode bar = ItemBarcode.getBarInfo(scannedData.value);

        // itembarcodeに無い場合はlocationだとみなす
        if (bar == null) {
            txtLocation.setText(scannedData.value);
            vm.setTargetLocation(scannedData.value);
        }
        else {
            txtItemNo.setText(bar.itemNo);
            // Uses the resolved item number directly, not the scanned value.
            vm.getItem(bar.itemNo);
        }
    }

    @Override
    protected void onResume() {
        // Runs before the scanner is registered, so the quantity field holds focus when scans
        // start arriving.
        txtMoveQty.requestFocus();
        receiver = ScannerReceiver.register(this, value -> onScan(value));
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

    private void hideKeyboard()
    {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mainLayout.requestFocus();
    }

    @Override
    public void onItemClick(View view, int position)
    {
    }

    /**
     * Acts on key-up only: F1 closes the screen and F4 registers. Every event still goes to super,
     * and an exception from super is caught: the keyboard is hidden and false is returned.
     */
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_UP) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_F1:
                    finish();
                    break;
                case KeyEvent.KEYCODE_F4:
                    // Like the button, F4 does nothing while the button is disabled.
                    if (btnRegister.isEnabled()) onBtnRegisterClick();
            }
        }

        try {
            return super.dispatchKeyEvent(e);
        } catch (Exception ex) {
            hideKeyboard();
            return false;
        }
    }
}

/*
 * Drives an allocation screen where an item and a target location are entered, by typing or by
 * scanning, and a quantity is registered against them. Typed item numbers are resolved on focus
 * loss and scans are sorted into item or location by ItemBarcode.getBarInfo; both paths call
 * vm.getItem or vm.setTargetLocation, and the view model publishes the item details and stock rows
 * shown here. Register (button or F4) disables the button, checks the quantity and sends it with
 * the app user to the view model, whose errMsg reply either beeps and clears the form or
 * re-enables the button and may show an error dialog.
 */
package com.jalvitro.sussmileandroid;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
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

import org.apache.commons.lang3.math.NumberUtils;

public class Activity200 extends AppCompatActivity implements
        ItemViewHolder.ItemClickListener {

    private VM200 vm;
    private EditText txtItemNo;
    private EditText txtLocation;
    private EditText txtAllocQty;
    private TextView tvItemName;
    private TextView tvArrLeftQty;
    private TextView tvInCaseQty;
    private TextView tvRowsCount;
    private Button btnRegister;
    boolean isDialogShowing = false;

    CustomProgressBar progress = new CustomProgressBar();
    Context context = this;
    ScannerReceiver receiver;

    private RecyclerView recyclerView;
    private StockAdapter adapter;
    SoundController sound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_200);
        sound = new SoundController(getApplicationContext());

        txtItemNo = findViewById(R.id.txtItemNo);
        txtItemNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtLocation = findViewById(R.id.txtLocation);
        txtLocation.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtAllocQty = findViewById(R.id.txtAllocQty);
        tvItemName = findViewById(R.id.tvItemName);
        tvArrLeftQty = findViewById(R.id.tvArrLeftQtyValue);
        tvInCaseQty = findViewById(R.id.tvInCaseQtyValue);
        tvRowsCount = findViewById(R.id.tvRvRowsCount);
        btnRegister = findViewById(R.id.btnRegister);
        recyclerView = findViewById(R.id.rvItem);
        adapter = new StockAdapter(getApplicationContext(), this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));

        btnRegister.setOnClickListener(v -> onBtnRegisterClick());

        // The view model is built for the allocation movement type; the factory also gets the
        // application and the shared ApiRepository instance.
        vm = new ViewModelProvider(this, new VM200.Factory(getApplication(), ApiRepository.getInstance(), MovementType.ALLOCATION)).get(VM200.class);
        vm.errMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                if (dm == null)
                    return;
                // This branch does not touch the button; the isWorking observer re-enables it
                // whenever work ends.
                if (dm.isSuccess) {
                    sound.beeper(SoundType.REGISTERED);
                    vm.clearMessage();
                    clear();
                    return;
                }
                // Any non-success message re-enables the button; an empty message stops here with
                // no sound and no dialog.
                btnRegister.setEnabled(true);
                if (dm.message.equals(""))
                    return;
                sound.beeper(SoundType.ERROR);
                vm.clearMessage();
                Log.d("act200", "message received");
                isDialogShowing = true;
                CustomAlertDialog dialog = new CustomAlertDialog(true);
                dialog.title = dm.title;
                dialog.message = dm.message;
                dialog.onOkClickListener = (dialogInterface, which) -> isDialogShowing = false;
                dialog.onDismissRunnable = () -> isDialogShowing = false;
                dialog.show(getSupportFragmentManager(), null);
            }
        });
        vm.stocks.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> stocks) {
                // Null or empty stock lists are accepted and show an empty list with 0件.
                setItemsToRvAdapter(stocks);
            }
        });
        vm.item.observe(this, new Observer<Item>() {
            @Override
            public void onChanged(Item item) {
                if (item == null)
                    return;
                displayItemInfo(item);
            }
        });
        vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if (isWorking)
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                else {
                    progress.dismiss();
                    // Re-enabling here as well means the button comes back after every finished
                    // request, whatever errMsg carries.
                    btnRegister.setEnabled(true);
                }
            }
        });

        txtItemNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Works only on focus loss. If the typed text parses as an item barcode, the field
                // is replaced with its item number before the lookup, so both raw barcodes and
                // plain item numbers can be typed.
                if (hasFocus)
                    return;

                ItemBarcode bar = ItemBarcode.getBarInfo(txtItemNo.getText().toString());
                if (bar != null)
                    txtItemNo.setText(bar.itemNo);
                vm.getItem(txtItemNo.getText().toString());

            }
        });
        txtLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    return;
                // The location is handed to the view model on focus loss, the same call a location
                // scan makes.
                vm.setTargetLocation(txtLocation.getText().toString());
            }
        });

        tvRowsCount.setText("0件");
    }

    /**
     * Empties every input, the item details and the count text, then puts focus on the quantity
     * field, the field onResume also focuses.
     */
    private void clear() {
        txtItemNo.setText("");
        txtLocation.setText("");
        txtAllocQty.setText("");

        tvItemName.setText("");
        tvArrLeftQty.setText("");
        tvInCaseQty.setText("");
        tvRowsCount.setText("0件");
        txtAllocQty.requestFocus();
    }

    private void displayItemInfo(Item item) {
        tvItemName.setText(item.name);
        tvArrLeftQty.setText(String.valueOf(item.qtyInLoc));
        // A box quantity of 0 or less shows a dash, e.g. 12 shows 12 and 0 shows -.
        tvInCaseQty.setText(item.boxQty > 0 ? String.valueOf(item.boxQty) : "-");

    }
    /**
     * Maps each stock row to an ItemLocation with location, item name, item number and current
     * quantity, then shows the row count with 件, e.g. two rows give 2件.
     */
    private void setItemsToRvAdapter(List<Stock> stocks) {
        List<ItemLocation> items = new ArrayList<>();
        if (!CommonUtils.isNullOrEmpty(stocks)) {
            for (Stock stock : stocks) {
                ItemLocation item = new ItemLocation();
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

    @Override
    public void onItemClick(View view, int position) {

    }

    private void onBtnRegisterClick () {
        // The button is disabled before validation; a rejected quantity posts a message to errMsg,
        // whose observer re-enables the button for any non-success message.
        btnRegister.setEnabled(false);
        registerIO();
    }

    private void registerIO() {
        IO io = new IO();

        // NumberUtils.toInt returns 0 for empty or non-numeric text, so an empty field and abc
        // both fail the check below, as does -3; 12 goes through.
        int qty = NumberUtils.toInt(txtAllocQty.getText().toString());
        if (qty <= 0) {
            createErrorMsg(UserSingleton.getStr(R.string.alloc_qty_missing));
            return;
        }
        io.qty = qty;
        // Only the quantity and the app user are filled in here before vm.registerIO receives the
        // record.
        io.user = UserSingleton.getAppUser();
        vm.registerIO(io);
    }

    /**
     * Logs every non-null scan under the allocation category, then routes it: a value that
     * getBarInfo parses as an item barcode sets the item number and looks the item up, and
     * anything else is taken as the target location.
     */
    private void onScan(Barcode scannedData) {
        if (scannedData == null)
            return;

        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_allocation));
        vm.registerLog(logger);

        ItemBarcode bar = ItemBarcode.getBarInfo(scannedData.value);

        if (bar == null) {
            txtLocation.setText(scannedData.value);
            vm.setTargetLocation(scannedData.value);
        }
        else {
            txtItemNo.setText(bar.itemNo);
            vm.getItem(bar.itemNo);
        }
    }

    /**
     * Posts through errMsg so local validation errors reach the user by the same observer as
     * view-model errors.
     */
    private void createErrorMsg(String message) {
        DialogMessage dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = message;
        vm.errMsg.setValue(dm);
    }

    @Override
    protected void onResume() {
        // Focuses the quantity field and registers a scanner receiver on each resume; onPause
        // unregisters it, so scans reach this screen only while it is in front.
        txtAllocQty.requestFocus();
        receiver = ScannerReceiver.register(this, this::onScan);
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    private void hideKeyboard() {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mainLayout.requestFocus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Hiding the keyboard and focusing the main layout takes focus off the text fields, which
        // also fires their focus-loss lookups; returning false leaves the touch unhandled.
        hideKeyboard();
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Acts on key release only: F4 registers and F1 closes the screen. The event still reaches
        // super, and an exception there is caught, the keyboard hidden and false returned.
        if (e.getAction() == KeyEvent.ACTION_UP) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_F4:
                    // Like the button, F4 does nothing while the button is disabled.
                    if (btnRegister.isEnabled()) onBtnRegisterClick();
                    break;
                case KeyEvent.KEYCODE_F1:
                    this.finish();
                    break;
            }
        }
        try {
            return super.dispatchKeyEvent(e);
        }
        catch (Exception ex) {
            hideKeyboard();
            return false;
        }
    }
}

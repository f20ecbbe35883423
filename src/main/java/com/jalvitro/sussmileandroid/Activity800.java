/*
 * Runs a label reprint screen built around an item number. The number is either typed into
 * txtItemNo and checked when the field loses focus, or read by the scanner. ItemBarcode.getBarInfo
 * splits a combined code into item number and lot, VM800.getItem looks the item up, and the item
 * observer fills in the name and box quantity. Each rack list emission rebuilds the destination
 * spinner; the reprint button or F4 collects lot, box quantity, rack address, destination and
 * print quantity into an ItemLabel for VM800.getLabelPattern. The view model's isWorking and
 * isPrinting flags drive one shared progress dialog whose cancel button calls stopPrinting, errMsg
 * drives error dialogs, and the scanner receiver exists only between onResume and onPause.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.jalvitro.sussmileandroid.model.entities.Item;
import com.jalvitro.sussmileandroid.model.entities.ItemBarcode;
import com.jalvitro.sussmileandroid.model.entities.ItemLabel;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.Rack;
import com.jalvitro.sussmileandroid.viewModels.VM800;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class Activity800 extends AppCompatActivity {

    /**
     * Assigned in every onResume and unregistered in onPause, so onPause depends on onResume
     * having run first.
     */
    ScannerReceiver receiver;
    private VM800 vm;
    private EditText txtLot, txtItemNo, txtQty, txtPrintQty;
    private TextView tvRackAddr, tvItemName;
    private Spinner spDestination;
    private Button btnLabelReprint;
    SoundController sound;
    boolean isDialogShowing = false;
    /**
     * One instance serves both the working and the printing state; its show call does nothing
     * while a dialog is already visible.
     */
    CustomProgressBar progress = new CustomProgressBar();
    /**
     * Holds the activity so the anonymous observers below can hand it to progress.show, where this
     * would mean the observer itself.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_800);

        sound = new SoundController(getApplicationContext());

        txtLot = findViewById(R.id.txtLot);
        txtItemNo = findViewById(R.id.txtItemNo);
        // Typed item numbers are upper-cased as they are entered, so the lookup on focus loss
        // receives upper-case text.
        txtItemNo.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtQty = findViewById(R.id.txtQty);
        txtPrintQty = findViewById(R.id.txtPrintQty);
        tvItemName = findViewById(R.id.tvItemName);
        tvRackAddr = findViewById(R.id.tvRackAddr);
        spDestination = findViewById(R.id.spDestination);
        btnLabelReprint = findViewById(R.id.btnLabelReprint);
        btnLabelReprint.setOnClickListener(v -> onBtnLabelReprintClick());

        vm = new ViewModelProvider(this, new VM800.Factory(this.getApplication(), ApiRepository.getInstance())).get(VM800.class);

        vm.errMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                // A null value is ignored; an empty message only re-enables the reprint button,
                // with no beep and no dialog.
                if(dm == null) return;
                btnLabelReprint.setEnabled(true);
                if (dm.message.equals("")) return;

                sound.beeper(SoundType.ERROR);
                // The message is cleared in the view model before the dialog opens; the local dm
                // still holds the title and text to show.
                vm.clearMessage();
                Log.d("act100", "message received");
                isDialogShowing = true;

                CustomAlertDialog dialog = new CustomAlertDialog(true);
                dialog.title = dm.title;
                dialog.message = dm.message;
                dialog.onOkClickListener = (dialog1, which) -> {
                    isDialogShowing = false;
                };
                dialog.onDismissRunnable = () -> {
                    isDialogShowing = false;
                };
                dialog.show(getSupportFragmentManager(), null);
            }
        });

        vm.item.observe(this, new Observer<Item>() {
            @Override
            public void onChanged(Item item) {
                // Nulls are dropped here, so displayItemInfo never reaches its clear branch from
                // this observer.
                if(item == null) return;
                displayItemInfo(item);
            }
        });

        // Each rack list emission replaces the spinner adapter with a fresh one that has an extra
        // unselected entry at the front.
        vm.racks.observe(this, names -> setSpinner(names));

        vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                // The working state shows the progress dialog without a cancel button and the
                // printing state shows it with one; either flag turning false dismisses the shared
                // dialog and re-enables the reprint button.
                if(isWorking){
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                } else {
                    progress.dismiss();
                    btnLabelReprint.setEnabled(true);
                }
            }
        });

        vm.isPrinting.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPrinting) {
                if(isPrinting){
                    progress.show(context, UserSingleton.getStr(R.string.printing), true);
                } else {
                    progress.dismiss();
                    btnLabelReprint.setEnabled(true);
                }
            }
        });

        txtItemNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                // The lookup runs only on focus loss and only for non-empty text. If getBarInfo
                // recognises a combined barcode, the item and lot fields are rewritten first, and
                // the lookup reads the field again so it uses the rewritten item number.
                if (hasFocus) return;
                String value = txtItemNo.getText().toString();
                if (TextUtils.isEmpty(value)) return;
                ItemBarcode bar = ItemBarcode.getBarInfo(txtItemNo.getText().toString());
                if (bar != null) {
                    txtItemNo.setText(bar.itemNo);
                    txtLot.setText(bar.lot);
                }
                vm.getItem(txtItemNo.getText().toString());
            }
        });

        spDestination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder at index 0 is a bare Rack, so selecting it shows whatever
                // address a new Rack holds.
                Rack item = (Rack) parent.getSelectedItem();
                tvRackAddr.setText(item.address);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Must be set before progress.show runs with a button, because show attaches whatever
        // listener is current at that moment.
        progress.clickListener = v -> vm.stopPrinting();
    }

    /**
     * Resets lot, item number, name and rack address, and sets box quantity to "0"; print quantity
     * and the spinner selection keep their values.
     */
    private void clear() {
        txtLot.setText("");
        txtItemNo.setText("");
        txtQty.setText("0");
        tvItemName.setText("");
        tvRackAddr.setText("");
    }

    /**
     * Shows each rack's placeName in both the closed spinner and its drop-down instead of the
     * ArrayAdapter default text; the spinner_default layout must be a TextView because the views
     * from super are cast to one.
     */
    static class RackAdapter extends ArrayAdapter<Rack> {
        RackAdapter(Context context, List<Rack> contents) {
            super(context, R.layout.spinner_default, contents);
            setDropDownViewResource(R.layout.spinner_default);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setText(getItem(position).placeName);
            return textView;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
            textView.setText(getItem(position).placeName);
            return textView;
        }
    }

    /**
     * Adds an "unselected" entry at index 0 of a copy of the caller's list.
     * onBtnLabelReprintClick recognises that entry by its text.
     */
    private void setSpinner(List<Rack> racks) {

        // Copies the list so the placeholder is not inserted into the list the view model emitted.
        List<Rack> rks = new ArrayList<>(racks);
        Rack rack = new Rack();
        rack.placeName = UserSingleton.getStr(R.string.unselected_item);
        rks.add(0, rack);

        RackAdapter rackAdapter = new RackAdapter(this, rks);
        spDestination.setAdapter(rackAdapter);
    }

    private void displayItemInfo(Item item) {
        if (item == null) {
            clear();
            return;
        };
        tvItemName.setText(item.name);
        txtQty.setText(String.valueOf(item.boxQty));
    }

    private void onBtnLabelReprintClick() {
        // With no item loaded, a click or F4 does nothing, not even an error.
        if (vm.item.getValue() == null) return;

        // NumberUtils.toInt yields 0 for empty or non-numeric text, so blank, "abc" and "0" all
        // raise the missing-quantity error, while "3" gives 3; negative numbers pass this check.
        int printQty = NumberUtils.toInt(txtPrintQty.getText().toString());
        if (printQty == 0) {
            createErrorMsg(UserSingleton.getStr(R.string.print_qty_missing));
            return;
        }

        // Stays disabled until an errMsg emission, or isWorking or isPrinting turning false,
        // re-enables it; until then F4, which checks isEnabled, and taps cannot send a second
        // request.
        btnLabelReprint.setEnabled(false);
        ItemLabel il = new ItemLabel();
        il.lot = txtLot.getText().toString();
        // A blank or non-numeric box quantity becomes 0 here.
        il.boxQty = NumberUtils.toInt(txtQty.getText().toString());
        il.rackAddr = tvRackAddr.getText().toString();
        Rack selectedItem = (Rack)spDestination.getSelectedItem();
        // The placeholder is recognised by its text, so choosing it sends an empty destination.
        il.destination = selectedItem.placeName.equals(UserSingleton.getStr(R.string.unselected_item)) ? "" : selectedItem.placeName;
        il.printQty = printQty;

        vm.getLabelPattern(il);
    }

    /**
     * Every non-null scan is logged under the label reprint category before parsing; a plain code
     * becomes the item number, and a combined one fills both item and lot.
     */
    private void onScan(Barcode scannedData) {
        if (scannedData == null) return;
        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_label_reprint));
        vm.registerLog(logger);
        ItemBarcode bar = ItemBarcode.getBarInfo(scannedData.value);
        if (bar == null) {
            txtItemNo.setText(scannedData.value);
            vm.getItem(scannedData.value);
        } else {
            txtItemNo.setText(bar.itemNo);
            txtLot.setText(bar.lot);
            vm.getItem(bar.itemNo);
        }
    }

    /**
     * Writes straight into the view model's errMsg, so local validation errors get the same beep
     * and dialog as errors from the view model.
     */
    private void createErrorMsg(String message) {
        DialogMessage dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = message;
        vm.errMsg.setValue(dm);
    }

    @Override
    protected void onResume() {
        txtQty.requestFocus();
        // Scans are handled only while the activity is resumed; onPause releases this receiver.
        receiver = ScannerReceiver.register(this, (value) -> onScan(value));
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    /**
     * Touches not taken by child views hide the keyboard; returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return false;
    }

    private void hideKeyboard() {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // If the layout accepts focus, the field that held it loses it, which for txtItemNo
        // triggers the item lookup.
        mainLayout.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Shortcuts act on key release: F1 closes the screen and F4 reprints only while the button
        // is enabled; the event is still passed to the superclass afterwards.
        if (e.getAction() == KeyEvent.ACTION_UP) {
            switch(e.getKeyCode()) {
                case KeyEvent.KEYCODE_F1: finish(); break;
                case KeyEvent.KEYCODE_F4: if (btnLabelReprint.isEnabled()) onBtnLabelReprintClick();break;
            }
        }
        try{
            return super.dispatchKeyEvent(e);
        } catch(Exception ex) {
            hideKeyboard();
            return false;
        }
    }

}

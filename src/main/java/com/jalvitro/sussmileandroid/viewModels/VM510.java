/*
 * Drives a picking screen: loads the pick lines for one pick number and location, selects a line
 * by item number, confirms the location and its stock, registers the picked quantity and prints
 * item labels. Calls follow a set order: getPickDetail, then filterByItemNo or setLocation, both
 * ending in getStock, then registerPicking, which may chain getLabelPattern, preparePrintInfo and
 * print. Fields carry state between these callbacks: pdBuff holds a line until its stock check
 * succeeds, and piBuff keeps the print job for retries. After a finished pick or print, clear
 * reloads the same pick, which closes the screen once no lines remain.
 */
package com.jalvitro.sussmileandroid.viewModels;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvitro.sussmileandroid.R;
import com.jalvitro.sussmileandroid.constants.AlertType;
import com.jalvitro.sussmileandroid.constants.PrintOrderFrom;
import com.jalvitro.sussmileandroid.model.ApiAccessible;
import com.jalvitro.sussmileandroid.model.ApiCallBack;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.ItemLabel;
import com.jalvitro.sussmileandroid.model.entities.LabelPattern;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.PickDetail;
import com.jalvitro.sussmileandroid.model.entities.PickingRegister;
import com.jalvitro.sussmileandroid.model.entities.PrintInfo;
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.SerializationUtils;

public class VM510  extends AndroidViewModel {

    private ApiAccessible repo;
    /**
     * Location the pick lines were loaded for; clear and a failed stock check fall back to it.
     */
    private String orderedLocation;
    /**
     * Pick number of the last load that returned lines, reused by clear to reload.
     */
    private long pickNo;
    /**
     * First stock record for the selected item at pickLocation, or null; registerPicking needs it
     * unless the location is a rack address, and its nowQty caps the picked quantity.
     */
    private Stock stock;
    /**
     * Stays true until a load returns lines, so an empty result means an unknown location on the
     * first load and a finished pick afterwards.
     */
    private boolean isFirstRead = true;
    /**
     * Lots from stackLot in scan order; preparePrintInfo matches them to labels by index.
     */
    private List<String> scannedLots = new ArrayList<>();
    /**
     * Last built print job, kept until clear so print can be called again for a retry.
     */
    private PrintInfo piBuff;
    /**
     * Pick line waiting for its stock check; getStock publishes it to detail only on success.
     */
    private PickDetail pdBuff;
    /**
     * Current print job, held so stopPrinting can cancel it.
     */
    private CompletableFuture<String> runningTask;

    /**
     * True when the current location is a rack address, where a missing stock record does not
     * block picking.
     */
    private boolean isLocationRackAddr = false;

    /**
     * Location the user is working at, which may differ from orderedLocation after setLocation.
     */
    public MutableLiveData<String> pickLocation = new MutableLiveData<>();
    private MutableLiveData<List<PickDetail>> dtls = new MutableLiveData<>();
    public LiveData<List<PickDetail>> pickDetails = dtls;

    private MutableLiveData<PickDetail> dtl = new MutableLiveData<>();
    public LiveData<PickDetail> detail = dtl;
    public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
    public MutableLiveData<DialogMessage> retryMsg = new MutableLiveData<>();
    public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> isPrinting = new MutableLiveData<>(false);

    /**
     * Set once any picking has been registered on this screen; this class never sets it back to
     * false.
     */
    public MutableLiveData<Boolean> hasRegistered = new MutableLiveData<>(false);
    /**
     * Per-box quantity passed to registerPicking; 0 or less means one box holds the whole picked
     * quantity.
     */
    private int changedInCaseQty = 0;

    /**
     * Records a screen-transition log entry for the current user and terminal when the model is
     * created.
     */
    public VM510(@NonNull Application application, @NonNull ApiAccessible repository) {
        super(application);
        repo = repository;

        Logger log = new Logger();
        log.logDiv = AlertType.TRANSITION;
        log.programName = UserSingleton.getStr(R.string.ctg_pic_loc);
        User user = UserSingleton.getAppUser();
        log.userName = user.name;
        log.termName = user.termName;
        log.message = MessageFormat.format(UserSingleton.getStr(R.string.log_pic_loc), user.termName);
        registerLog(log);
    }

    /**
     * Loads the pick lines for a pick number and location. Both empty outcomes set
     * needsActivityClose, so the screen ends either way: as an error on the first load, as a
     * success after lines were loaded before.
     */
    public void getPickDetail(long pickNoInput, String locationInput) {
        isWorking.setValue(true);
        repo.getPickDetail(pickNoInput, locationInput, new ApiCallBack<List<PickDetail>>() {
            @Override
            protected void onResponse(List<PickDetail> result) {
                isWorking.setValue(false);

                if(CommonUtils.isNullOrEmpty(result)) {

                    DialogMessage dialogMessage = new DialogMessage();
                    dialogMessage.needsActivityClose = true;

                    if(isFirstRead) {
                        dialogMessage.title = "エラー";
                        dialogMessage.message = MessageFormat.format(UserSingleton.getStr(R.string.loc_not_found), locationInput);
                        errMsg.setValue(dialogMessage);
                    }
                    else {
                        dialogMessage.isSuccess = true;
                        dialogMessage.title = UserSingleton.getStr(R.string.pic_loc);
                        dialogMessage.message = UserSingleton.getStr(R.string.pick_loc_complete);
                        errMsg.setValue(dialogMessage);
                    }

                }
                else {
                    // Pick number and location are stored only when lines come back, so clear
                    // always reloads the last location that had lines.
                    dtls.setValue(result);
                    pickNo = pickNoInput;
                    orderedLocation = locationInput;
                    // The first line's isAllocate decides the location kind: 1 marks a non-rack
                    // location, any other value a rack address.
                    isLocationRackAddr = result.get(0).isAllocate == 1 ? false : true;
                    pickLocation.setValue(locationInput);
                    isFirstRead = false;
                }

            }
            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                DialogMessage dialogMessage = new DialogMessage();
                dialogMessage.needsActivityClose = true;
                dialogMessage.title = "エラー";
                dialogMessage.message = message;
                errMsg.setValue(dialogMessage);
            }
        });
    }

    /**
     * Checks stock for an item at a location and, on success, publishes the buffered line pdBuff
     * as detail and moves pickLocation to that location. setLocation has already turned isWorking
     * on when it calls here; filterByItemNo has not.
     */
    private void getStock(String inputItemNo, final String inputLocation){
        if(!isWorking.getValue()) isWorking.setValue(true);
        final DialogMessage dialogMsg = new DialogMessage();

        repo.getStock(inputItemNo, inputLocation, new ApiCallBack<List<Stock>>() {
            @Override
            protected void onResponse(List<Stock> result) {
                isWorking.setValue(false);
                Log.d("act500", "stock received");
                // An empty stock result is an error only for a non-rack location. A rack address
                // may have no stock record and still continues, with no stock record held.
                if(CommonUtils.isNullOrEmpty(result) && !isLocationRackAddr){
                    Log.d("act500", "stock empty");
                    dialogMsg.title = "エラー";
                    dialogMsg.message = UserSingleton.getStr(R.string.no_item_in_loc);
                    stock = null;
                    errMsg.setValue(dialogMsg); //set dialogMsg to notify with dialog
                    pickLocation.setValue(orderedLocation); //set pickLocation MutableLiveData using previous value
                    return;
                }
                else stock = CommonUtils.isNullOrEmpty(result) ? null : result.get(0);

                dtl.setValue(pdBuff);
                pdBuff = null;
                pickLocation.setValue(inputLocation);

            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                // The buffered line is dropped, so detail keeps its previous value.
                pdBuff = null;

                dialogMsg.title = "エラー";
                dialogMsg.message = message;

                stock = null;
                errMsg.setValue(dialogMsg);
            }
        });
    }

    /**
     * Selects the first loaded line with the given item number and checks its stock at the current
     * pickLocation; nothing happens before any lines are loaded.
     */
    public void filterByItemNo(String itemNo) {
        List<PickDetail> pds = pickDetails.getValue();
        if(pds == null) return;
        PickDetail pd = pds.stream().filter(d -> d.itemNo.equals(itemNo)).findFirst().orElse(null);
        if(pd == null) {
            pdBuff = null;
            DialogMessage msg = new DialogMessage();
            msg.title = UserSingleton.getStr(R.string.err_picking);
            msg.message = MessageFormat.format(UserSingleton.getStr(R.string.item_not_found), itemNo);
            errMsg.setValue(msg);
        }
        else {
            pdBuff = pd;
            getStock(itemNo, pickLocation.getValue());

        }

    }

    /**
     * Switches to a scanned location. The selected line is read before the server call, so the
     * stock check uses the line selected at scan time. A rack address skips the stock check; other
     * locations, and any failure of the rack check itself, are handled as non-rack locations.
     */
    public void setLocation(String locationInput) {
        final PickDetail pd = detail.getValue();
        isWorking.setValue(true);
        repo.isLocationRackAddr(locationInput, UserSingleton.getAppUser().placeCd, new ApiCallBack<Boolean>() {
            @Override
            protected void onResponse(Boolean result) {
                if(result) {
                    //実棚バーコードと判断されたらノーダイアログ
                    isWorking.setValue(false);
                    pickLocation.setValue(locationInput);
                    isLocationRackAddr = true;
                    // Stock read at the previous location no longer applies.
                    stock = null;
                }
                else {
                    //実棚ではない場所バーコードなので、明細選択済みならその場所の在庫を確認する
                    if(pd != null) {
                        isLocationRackAddr = false;
                        pdBuff = pd;
                        getStock(pd.itemNo, locationInput);

                    }
                    else {
                        isLocationRackAddr = false;
                        isWorking.setValue(false);
                        pickLocation.setValue(locationInput);
                    }
                }
            }
            @Override
            protected void onError(String message) {
                isLocationRackAddr = false;
                if(pd != null) {
                    pdBuff = pd;
                    getStock(pd.itemNo, locationInput);
                } else {
                    isWorking.setValue(false);
                    pickLocation.setValue(locationInput);
                }
            }
        });
    }

    /**
     * Registers the picked quantity for the selected line, then prints labels when doPrint is set
     * and the line has a destination. It returns silently with no selected line, or with no stock
     * record at a non-rack location. Example: nowQty 8 and pickQty 10 stop with an excess error
     * before any server call.
     */
    public void registerPicking(final int pickQty, final int printQty, final boolean doPrint, int inCaseQty) {

        PickDetail pd = detail.getValue();
        if(pd == null) return;
        if(stock == null && !isLocationRackAddr) return;

        final DialogMessage dialogMessage = new DialogMessage();
        if(stock != null && stock.nowQty < pickQty) {
            dialogMessage.title = UserSingleton.getStr(R.string.err_picking);
            dialogMessage.message = UserSingleton.getStr(R.string.excess_stock_qty);
            errMsg.setValue(dialogMessage);
            return;
        }

        // Saved before the server call so preparePrintInfo can split the quantity into boxes.
        changedInCaseQty = inCaseQty;
        isWorking.setValue(true);
        PickingRegister pickingRegister = new PickingRegister();
        pickingRegister.rowId = pd.rowId;
        pickingRegister.user = UserSingleton.getAppUser();
        pickingRegister.qty = pickQty;
        pickingRegister.lastUpdated = new Date();
        pickingRegister.pickLocation = pickLocation.getValue();

        repo.registerPicking(pickingRegister, new ApiCallBack<String>() {
            @Override
            protected void onResponse(String result) {

                //ピッキング実績のみ登録成功。以降のエラーはいわゆる半端な状態になる

                hasRegistered.setValue(true);
                // With nothing to print, showMessage(null) takes the success path, which clears
                // and reloads the pick.
                if(TextUtils.isEmpty(pd.destination) || !doPrint) {
                    isWorking.setValue(false);
                    showMessage(null);
                }
                else getLabelPattern(pickQty, printQty);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                dialogMessage.title = UserSingleton.getStr(R.string.err_picking);
                dialogMessage.message = message;
                errMsg.setValue(dialogMessage);
            }
        });
    }

    /**
     * Fetches label patterns of kind ITEM and hands them to preparePrintInfo; on failure the
     * registered pick stays and the screen is cleared and reloaded.
     */
    private void getLabelPattern(final int pickQty, final int printQty) {
        DialogMessage dialogMessage = new DialogMessage();
        repo.getLabelPattern("ITEM", new ApiCallBack<List<LabelPattern>>() {
            @Override
            protected void onResponse(List<LabelPattern> result) {
                preparePrintInfo(pickQty, printQty, result);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                // Nothing can be printed without the pattern, so no print retry is offered.
                dialogMessage.title = "エラー";
                dialogMessage.message = message + UserSingleton.getStr(R.string.but_pick_registered);
                errMsg.setValue(dialogMessage);
                clear();
            }
        });
    }

    /**
     * Builds one label per requested copy from the selected line, buffers them with the patterns
     * and starts printing.
     */
    private void preparePrintInfo(int pickQty, int printQty, List<LabelPattern> ptn) {

        PickDetail pd = detail.getValue();
        if(pd == null) {
            isWorking.setValue(false);
            return;
        }
        ItemLabel tmpl = new ItemLabel();
        tmpl.destination = pd.destination;
        tmpl.rackAddr = pd.rackAddr;
        tmpl.itemNo = pd.itemNo;
        tmpl.itemName = pd.itemName;
        tmpl.printDate = new Date();

        boolean mismatched = false;
        int adjQty = 0;
        int copies = printQty;

        // Example: pickQty 25 and changedInCaseQty 10 give copies 3 and adjQty 5, so with printQty
        // 3 the labels hold 10, 10 and 5. With pickQty 20, adjQty is 0 and every label holds 10.
        if(changedInCaseQty > 0) {

            copies = (int) Math.ceil((double) pickQty / (double) changedInCaseQty);
            adjQty = pickQty % changedInCaseQty;

        }
        // When the requested label count differs, e.g. printQty 2 against copies 3, every label
        // holds the full box quantity.
        if(printQty != copies) {
            mismatched = true;
            adjQty = 0;
        }
        tmpl.boxQty = changedInCaseQty > 0 ? changedInCaseQty : pickQty;
        tmpl.printQty = 1;
        // When mismatched, every label takes the first lot; otherwise label i takes lot i, which
        // this size check keeps in range.
        if(scannedLots.size() != printQty) mismatched = true;

        //最初のロットが登録されていない場合は、一番最初にだけ伝票No.をロットとして登録
        if(mismatched && scannedLots.size() == 0) {
            scannedLots.add(pd.orderNo);
        }

        List<ItemLabel> labels = new ArrayList<>();
        for (int i = 0; i < printQty; i++) {
            // Each label is a deep copy made through serialization, so setting its lot and box
            // quantity leaves the template unchanged.
            ItemLabel tmp = SerializationUtils.clone(tmpl);
            tmp.lot = scannedLots.get(mismatched ? 0 : i);
            // Only the last label carries the remainder; a count mismatch has already set adjQty
            // to 0.
            if(i == printQty - 1 && adjQty > 0) tmp.boxQty = adjQty;
            labels.add(tmp);
        }
        PrintInfo printInfo = new PrintInfo();
        printInfo.labels = labels;
        printInfo.pattern = ptn;
        // Buffered so print can resend the same labels on a retry.
        piBuff = printInfo;
        isWorking.setValue(false);
        print();
    }

    /**
     * Sends piBuff to the printer on its own single-thread executor and reports the outcome
     * through showMessage. Being public, it is also the retry entry point after retryMsg, and it
     * needs piBuff to be set.
     */
    public void print() {

        if(!isPrinting.getValue()) isPrinting.setValue(true);
        // A no-argument Handler binds to the calling thread's looper, so showMessage and its
        // LiveData updates run back on that thread.
        final Handler handler = new Handler();
        ExecutorService execService = Executors.newSingleThreadExecutor();
        runningTask = CompletableFuture.supplyAsync(() -> CommonUtils.printSupplier(piBuff.labels, piBuff.pattern, PrintOrderFrom.PICKING), execService);
        // shutdown lets the queued print finish and then ends the executor's thread.
        execService.shutdown();
        runningTask.whenCompleteAsync((ret, ex) -> {
            Log.d("act800", "finished");
            // A failed or cancelled job reports its exception message; a normal run reports the
            // returned string, where empty means success.
            if(ex != null) handler.post(() -> showMessage(ex.getMessage()));
            else handler.post(() -> showMessage(ret));
        });
    }

    //結果が空なら成功としてバッファをクリアし、そうでなければ印刷の再試行を促す。ピッキング実績登録は既に完了している。
    private void showMessage(String printingResult) {
        isPrinting.setValue(false);
        DialogMessage dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = printingResult;
        if(TextUtils.isEmpty(printingResult)) {
            dm.isSuccess = true;
            clear();
            errMsg.setValue(dm);
        }
        else {
            // On failure piBuff and the pick lines stay, so the user can retry through print.
            dm.message += UserSingleton.getStr(R.string.but_pick_registered) + UserSingleton.getStr(R.string.print_retry);
            retryMsg.setValue(dm);
        }
    }

    /**
     * Empty scans are ignored.
     */
    public void stackLot(String scannedLot) {
        if(TextUtils.isEmpty(scannedLot)) return;
        scannedLots.add(scannedLot);
    }

    public void clearScanHistory() {
        //for re-scanning
        if(scannedLots.isEmpty()) return;

        // The first entry is kept, which may be the order number that preparePrintInfo added when
        // no lot was scanned.
        String firstLot = scannedLots.get(0);
        scannedLots.clear();
        scannedLots.add(firstLot);
    }

    /**
     * Resets the line selection, lots and print buffer, then reloads the same pick and location;
     * since isFirstRead is false by then, an empty reload shows the completion message and closes
     * the screen.
     */
    public void clear() {
        dtl.setValue(null);
        scannedLots.clear();
        piBuff = null;
        pickLocation.setValue(orderedLocation);
        runningTask = null;
        getPickDetail(pickNo, orderedLocation);
    }

    /**
     * Cancelling completes runningTask exceptionally, which fires the completion handler in print;
     * the print call already running on the executor is not interrupted, because CompletableFuture
     * ignores the interrupt flag.
     */
    public void stopPrinting() {
        if(runningTask != null) runningTask.cancel(true);
    }

    public void clearMessage() {
        errMsg.setValue(null);
    }

    public void registerLog(Logger log) { repo.registerLog(log); }

    /**
     * Builds VM510 with the given repository; create always returns a VM510, whatever modelClass
     * asks for.
     */
    public static class Factory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;
        private ApiAccessible repo;

        public Factory(@NonNull Application application, @NonNull ApiAccessible repository) {
            super(application);
            this.application = application;
            repo = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new VM510(application, repo);
        }
    }
}

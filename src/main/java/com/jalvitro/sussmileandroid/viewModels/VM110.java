/*
 * Drives arrival registration and label printing for the one arrival row named by rowId.
 * getArrivalDetail loads that row into arrivalDetail; registerArrival needs it loaded, sends the
 * registration and, when printing is asked for, chains getLabelPattern, printLabel and print.
 * printLabel builds the labels from the detail, the lot given to setLot and the per-case quantity
 * stored by registerArrival, and keeps them in piBuff so print can be called again as a retry.
 * Printing runs on a worker thread and reports back on the calling thread, ending in a closing
 * success dialog on errMsg or a retry prompt on retryMsg.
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
import com.jalvitro.sussmileandroid.model.entities.ArrivalDetail;
import com.jalvitro.sussmileandroid.model.entities.ArrivalRegister;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.ItemLabel;
import com.jalvitro.sussmileandroid.model.entities.LabelPattern;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.PrintInfo;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.SerializationUtils;

public class VM110 extends AndroidViewModel {
    private ApiAccessible repo;
    private MutableLiveData<ArrivalDetail> ad = new MutableLiveData<>();
    public LiveData<ArrivalDetail> arrivalDetail = ad;
    public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> isPrinting = new MutableLiveData<>(false);
    public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
    public MutableLiveData<DialogMessage> retryMsg = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasRegistered = new MutableLiveData<>(false);
    /**
     * Identifies the arrival row for both the detail fetch and the registration.
     */
    private long rowId;
    /**
     * Lot text for the labels; when left empty the order number is used instead.
     */
    private String itemLot = "";
    /**
     * Quantity per case captured at registration; zero or less means labels are not split by case.
     */
    private int changedInCaseQty = 0;
    /**
     * Labels and pattern from the last printLabel, reused by every print call including retries.
     */
    private PrintInfo piBuff;
    /**
     * Future of the current print job, kept so stopPrinting can cancel it.
     */
    private CompletableFuture<String> runningTask;

    public VM110(@NonNull Application app, ApiAccessible repository, long rowId) {
        super(app);

        this.repo = repository;
        this.rowId = rowId;

        Logger log = new Logger();
        log.logDiv = AlertType.TRANSITION;
        log.programName = UserSingleton.getStr(R.string.ctg_arrival);
        User user = UserSingleton.getAppUser();
        log.userName = user.name;
        log.termName = user.termName;
        log.message = MessageFormat.format(UserSingleton.getStr(R.string.log_arrival_print), user.termName);
        registerLog(log);
    }

    public void getArrivalDetail() {
        isWorking.setValue(true);
        repo.getArrivalDetail(UserSingleton.getAppUser(), rowId, new ApiCallBack<ArrivalDetail>() {
            @Override
            protected void onResponse(ArrivalDetail result) {
                isWorking.setValue(false);

                if (result == null) {
                    return;
                }
                ad.setValue(result);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                final DialogMessage dm = new DialogMessage();
                dm.title = "エラー";
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    public void registerArrival(ArrivalRegister ar, int printQty, boolean doPrint, int inCaseQty) {
        // Does nothing until the detail has loaded, since the item number is taken from it.
        if(arrivalDetail.getValue() == null) {
            return;
        }

        isWorking.setValue(true);
        // Stored before the request because printLabel reads it later, after the registration and
        // pattern requests have completed.
        this.changedInCaseQty = inCaseQty;
        // Any rowId or itemNo the caller set is replaced by this screen's own values.
        ar.rowId = this.rowId;
        ar.itemNo = arrivalDetail.getValue().itemNo;
        

        final DialogMessage dm = new DialogMessage();
        repo.registerArrival(ar, new ApiCallBack<String>() {
            @Override
            protected void onResponse(String result) {
                // hasRegistered turns true before any printing, so it stays true even if the
                // pattern fetch or the print fails; without printing, an empty message reports
                // success.
                hasRegistered.setValue(true);
                if (doPrint) {
                    getLabelPattern(printQty, ar.arrQty);
                } else {
                    showMessage("");
                }
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                dm.title = UserSingleton.getStr(R.string.err_arr_registration);
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    private void getLabelPattern(int printQty, int arrivalQty) {
        isWorking.setValue(true);
        repo.getLabelPattern("ITEM", new ApiCallBack<List<LabelPattern>>() {
            @Override
            protected void onResponse(List<LabelPattern> result) {
                isWorking.setValue(false);
                printLabel(printQty, result, arrivalQty);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                // Nothing can be printed without the pattern, so no print retry is offered.
                DialogMessage dm = new DialogMessage();
                dm.needsActivityClose = true;
                dm.title = "エラー";
                dm.message = message + UserSingleton.getStr(R.string.but_arrival_completed);
                errMsg.setValue(dm);
            }
        });
    }

    /**
     * Builds two label entries: whole-case labels and one entry for a partly filled last case.
     */
    private void printLabel(int qty, List<LabelPattern> ptn, int arrivalQty){
        ArrivalDetail ad = arrivalDetail.getValue();
        if (ad == null) {
            return;
        }

        ItemLabel itemLbl = new ItemLabel();
        // Uses the lot from setLot when one was given, otherwise the order number.
        if (TextUtils.isEmpty(this.itemLot)) {
            itemLbl.lot = ad.orderNo;
        } else{
            itemLbl.lot = this.itemLot;
        }
        itemLbl.itemNo = ad.itemNo;
        itemLbl.itemName = ad.itemName;
        itemLbl.printDate = new Date();
        itemLbl.destination = ad.destination;
        itemLbl.rackAddr = ad.rackAddr;

        int printQty = qty;
        boolean selectedBoxQtyisAvailable = true;
        int remainderQty = 0;
        // Example: 25 arrived at 10 per case gives 3 boxes and remainder 5; if the chosen qty is
        // also 3 the split is kept, otherwise the chosen qty is printed as whole-case labels and
        // the remainder is dropped.
        if(this.changedInCaseQty > 0) {
            printQty = (int) Math.ceil((double) arrivalQty / this.changedInCaseQty);
            remainderQty = (arrivalQty % this.changedInCaseQty);
            if(qty != printQty) {
                selectedBoxQtyisAvailable = false;
                printQty = qty;
                remainderQty = 0;
            }
        }

        //例えば2500を1000で案分すると、3箱だが、1000が2箱、残り・500が1箱となり、実際必要な印刷枚数が2枚となってしまうため。
        if (selectedBoxQtyisAvailable && remainderQty > 0) {
            // With 25 at 10 per case the count falls from 3 to 2 because the last box gets its own
            // label below; with 30 at 10 the remainder is 0 and all 3 stay.
            printQty -= 1;
        }

        // Without a case quantity the box quantity is the whole arrival, so qty 2 with 25 arrived
        // prints 2 labels showing 25.
        itemLbl.boxQty = this.changedInCaseQty > 0 ? this.changedInCaseQty : arrivalQty;
        itemLbl.printQty = printQty;

        // The remainder entry is a copy of the first with its own box quantity; it is always
        // added, with print quantity 0 when there is no remainder.
        ItemLabel itemLbl2 = SerializationUtils.clone(itemLbl);
        itemLbl2.boxQty = remainderQty;
        itemLbl2.printQty = remainderQty > 0? 1: 0;

        List<ItemLabel> labels = new ArrayList<>(Arrays.asList(itemLbl, itemLbl2));

        PrintInfo pi = new PrintInfo();
        pi.labels = labels;
        pi.pattern = ptn;

        // Kept so print can resend the same job after a failure.
        this.piBuff = pi;
        print();
    }

    /**
     * Also the retry entry point: it reads piBuff, so printLabel must have run first.
     */
    public void print() {
        if(!isPrinting.getValue()) {
            isPrinting.setValue(true);
        }

        // The Handler binds to the calling thread's looper, so results are posted back to that
        // thread, where the LiveData setValue calls run.
        Handler handler = new Handler();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        runningTask = CompletableFuture.supplyAsync(
                () -> CommonUtils.printSupplier(piBuff.labels, piBuff.pattern, PrintOrderFrom.ARRIVAL),
                executor);
        // shutdown lets the submitted job finish and then ends the single worker thread, so each
        // print call gets a fresh executor.
        executor.shutdown();

        // Runs whether the job succeeded, failed or was cancelled; the exception's message or the
        // returned text goes to showMessage, where empty text means success.
        runningTask.whenCompleteAsync((ret, ex) -> {
            Log.d("act800", "finished");
            if(ex != null) {
                handler.post(() -> {
                    showMessage(ex.getMessage());
                });
            } else {
                handler.post(() -> {showMessage(ret);});
            }
        });
    }

    /**
     * Ends printing; empty text posts a success dialog that closes the screen, any other text
     * posts a retry prompt on retryMsg noting the arrival is already registered.
     */
    private void showMessage(String msg) {
        isPrinting.setValue(false);
        DialogMessage dm = new DialogMessage();
        dm.needsActivityClose = true;
        dm.title = "エラー";

        if(TextUtils.isEmpty(msg)){
            dm.isSuccess = true;
            errMsg.setValue(dm);
        } else {
            dm.message = msg + UserSingleton.getStr(R.string.but_arrival_completed) + UserSingleton.getStr(R.string.print_retry);
            retryMsg.setValue(dm);
        } 
    }

    public void setLot(String text) {
        itemLot = text;
    }

    /**
     * Cancelling completes runningTask with a CancellationException, so the completion callback in
     * print still posts a message.
     */
    public void stopPrinting() {
        if(runningTask != null) {
            runningTask.cancel(true);
        }
    }

    /**
     * Clears only errMsg; retryMsg keeps its last value.
     */
    public void clearMessage() { errMsg.setValue(null); }

    public void registerLog(Logger log) {
        repo.registerLog(log);
    }

    /**
     * Passes the rowId into each VM110 it creates; create ignores modelClass.
     */
    public static class Factory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;
        private ApiAccessible repo;
        private long rowId;

        public Factory(@NonNull Application application, ApiAccessible repository, long rowId) {
            super(application);
            this.application = application;
            this.repo = repository;
            this.rowId = rowId;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new VM110(application, repo, rowId);
        }
    }
}

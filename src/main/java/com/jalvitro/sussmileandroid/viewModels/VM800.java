/*
 * Backs a label reprint screen. It looks up an item and its racks, then fetches label patterns and
 * prints one label for the loaded item on a background thread. getItem chains into getRack, so
 * isWorking stays true across both requests. Printing runs as a CompletableFuture held in
 * runningTask. Its result or exception is posted through a Handler to showMessage, which clears
 * isPrinting and turns any non-empty text into an error dialog.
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
import com.jalvitro.sussmileandroid.model.entities.Item;
import com.jalvitro.sussmileandroid.model.entities.ItemLabel;
import com.jalvitro.sussmileandroid.model.entities.LabelPattern;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.Rack;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

public class VM800 extends AndroidViewModel {
    private ApiAccessible repo;

    private MutableLiveData<Item> itm = new MutableLiveData<>();
    public LiveData<Item> item = itm;
    private MutableLiveData<List<Rack>> rks = new MutableLiveData<>();
    public LiveData<List<Rack>> racks = rks;

    public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
    /**
     * isWorking covers repository calls and isPrinting covers the print task; each is set and
     * cleared separately.
     */
    public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> isPrinting = new MutableLiveData<>(false);
    /**
     * Latest print task, kept so stopPrinting can cancel it; each new print replaces it.
     */
    private CompletableFuture<String> runningTask;

    public VM800(@NonNull Application application, ApiAccessible repository) {
        super(application);
        repo = repository;

        //log
        var log = new Logger();
        log.logDiv = AlertType.TRANSITION;
        log.programName = UserSingleton.getStr(R.string.ctg_label_reprint);
        var user = UserSingleton.getAppUser();
        log.userName = user.name;
        log.termName = user.termName;
        log.message = MessageFormat.format(UserSingleton.getStr(R.string.log_label_reprint),
                user.termName);
        registerLog(log);
    }

    public void getItem(String inputItemNo) {
        isWorking.setValue(true);
        var dm = new DialogMessage();
        repo.getItem(inputItemNo, UserSingleton.getAppUser().placeCd, new ApiCallBack<Item>() {
            @Override
            protected void onResponse(Item result) {
                itm.setValue(result);

                // isWorking is not cleared here; getRack clears it when its rack list or its error
                // arrives.
                getRack(result.no);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                dm.title = "エラー";
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    private void getRack(String itemNo) {
        repo.getRack(itemNo, new ApiCallBack<List<Rack>>() {
            @Override
            protected void onResponse(List<Rack> result) {
                isWorking.setValue(false);
                rks.setValue(result);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                var dm = new DialogMessage();
                dm.title = "エラー";
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    public void getLabelPattern(ItemLabel il) {
        isWorking.setValue(true);
        DialogMessage dm = new DialogMessage();
        // Patterns of the ITEM kind are requested, and on success they go straight to printLabel
        // with the caller's label object.
        repo.getLabelPattern("ITEM", new ApiCallBack<List<LabelPattern>>() {
            @Override
            protected void onResponse(List<LabelPattern> result) {
                isWorking.setValue(false);
                printLabel(il, result);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                showMessage(message);
            }
        });
    }

    /**
     * Fills the caller's label in place with the loaded item's number, name and the current time.
     * With no item loaded it returns without printing and without a message.
     */
    private void printLabel(ItemLabel il, List<LabelPattern> ptn) {
        var item0 = item.getValue();
        if (item0 == null) return;
        il.itemNo = item0.no;
        il.itemName = item0.name;
        il.printDate = new Date();

        isPrinting.setValue(true);
        // A no-argument Handler binds to the calling thread's Looper, so the results below run on
        // that thread, where showMessage calls setValue.
        var handler = new Handler();
        var executor = Executors.newSingleThreadExecutor();
        // The label is wrapped in a one-element list and printed with the REPRINT origin on its
        // own single-thread executor.
        runningTask = CompletableFuture.supplyAsync(() -> CommonUtils.printSupplier(new ArrayList<>(Collections.singletonList(il)),
                ptn, PrintOrderFrom.REPRINT), executor);
        // shutdown only refuses new tasks; the submitted print still runs, and the thread ends
        // after it.
        executor.shutdown();
        // Runs once printing ends. An exception shows its message, otherwise the returned string
        // is shown, and an empty string only clears isPrinting.
        runningTask.whenCompleteAsync((ret, ex) -> {
            Log.d("act800", "finished");
            if (ex != null)
                handler.post(() -> showMessage(ex.getMessage()));
            else
                handler.post(() -> showMessage(ret));
        });
    }

    /**
     * Clears isPrinting before the empty check, so an empty or null message ends printing without
     * a dialog.
     */
    private void showMessage(String msg) {
        isPrinting.setValue(false);
        if (TextUtils.isEmpty(msg)) return;

        var dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = msg;
        errMsg.setValue(dm);
    }

    public void stopPrinting() {
        // Cancelling completes runningTask with a CancellationException, so the completion handler
        // still posts showMessage and isPrinting is cleared.
        if (runningTask != null) runningTask.cancel(true);
    }

    public void clearMessage() {
        errMsg.setValue(null);
    }

    public void registerLog(Logger logger) {
        repo.registerLog(logger);
    }

    //ViewModelにRepositoryを渡すためにはこのようなクラスを使う
    public static class Factory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;
        private ApiAccessible repo;

        public Factory(@NonNull Application application, ApiAccessible repository) {
            super(application);
            this.application = application;
            this.repo = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always returns a new VM800 built from the stored application
            // and repository.
            return (T) new VM800(application, repo);
        }
    }
}

/*
 * Backs a stocktaking screen. It loads the stocktaking month list, checks a scanned location
 * against that list, looks up the previous quantity of an item at that location and registers the
 * counted quantity. Each step needs the LiveData filled by the one before it: getInvMonth, then
 * isLocationValid, then getInvQty, then registerStocktaking. Every repository call toggles
 * isWorking, and errMsg carries both failures and the registration success notice.
 */
package com.jalvitro.sussmileandroid.viewModels;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvitro.sussmileandroid.R;
import com.jalvitro.sussmileandroid.constants.AlertType;
import com.jalvitro.sussmileandroid.model.ApiAccessible;
import com.jalvitro.sussmileandroid.model.ApiCallBack;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.InvMonth;
import com.jalvitro.sussmileandroid.model.entities.InvQty;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.StocktakingRegister;

import java.text.MessageFormat;
import java.util.List;

public class VM700 extends AndroidViewModel {
    /**
     * Repository passed in by Factory; every network call and the log write go through it.
     */
    private ApiAccessible repo;

    /**
     * Item number from the latest getInvQty call, which registerStocktaking reads and itemClear
     * resets.
     */
    public String itemNo;
    /**
     * Each private mutable holder is paired with a read-only LiveData view, so only this class can
     * change location, the month list and the quantity.
     */
    private MutableLiveData<String> loc = new MutableLiveData<>();
    public LiveData<String> location = loc;
    private MutableLiveData<List<InvMonth>> im = new MutableLiveData<>();
    public LiveData<List<InvMonth>> invMonth = im;
    private MutableLiveData<InvQty> iq = new MutableLiveData<>();
    public LiveData<InvQty> invQty = iq;
    /**
     * Carries error dialogs and, after a registration, the success notice; observers reset it with
     * clearMessage.
     */
    public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
    public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);

    /**
     * Writes a screen-transition log as soon as the ViewModel is built, with the terminal name
     * filled into the message template.
     */
    public VM700(@NonNull Application application, ApiAccessible repository) {
        super(application);
        repo = repository;

        //log
        var log = new Logger();
        log.logDiv = AlertType.TRANSITION;
        log.programName = UserSingleton.getStr(R.string.ctg_stocktaking);
        var user = UserSingleton.getAppUser();
        log.userName = user.name;
        log.termName = user.termName;
        log.message = MessageFormat.format(UserSingleton.getStr(R.string.log_stocktaking),
                user.termName);
        registerLog(log);
    }

    public void getInvMonth() {
        isWorking.setValue(true);
        repo.getInvMonth(new ApiCallBack<List<InvMonth>>() {
            @Override
            protected void onResponse(List<InvMonth> result) {
                isWorking.setValue(false);
                im.setValue(result);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                var dm = new DialogMessage();
                dm.title = "エラー";
                // A failed month load is flagged to close the screen, because every later step
                // needs the month list.
                dm.needsActivityClose = true;
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    public void isLocationValid(String locationInput) {
        var months = invMonth.getValue();
        // Until the month list arrives the check does nothing and leaves location unchanged.
        if (CommonUtils.isNullOrEmpty(months)) return;

        // A location is accepted only if some month entry has exactly that location. With entries
        // for A-01 and B-02, input A-01 is published, while C-03 clears location and raises the
        // location error.
        var mon = months.stream().filter(m -> m.location.equals(locationInput))
                .findFirst()
                .orElse(null);
        if (mon == null) {
            var dm = new DialogMessage();
            dm.title = UserSingleton.getStr(R.string.err_stocktaking);
            dm.message = UserSingleton.getStr(R.string.err_stocktaking_location);
            errMsg.setValue(dm);
            loc.setValue(null);
        } else loc.setValue(locationInput);
    }

    public void getInvQty(String itemNoInput) {
        var months = invMonth.getValue();
        // Stored before the guards, so it is set even when no lookup is made.
        itemNo = itemNoInput;
        if (CommonUtils.isNullOrEmpty(months)) return;
        if (TextUtils.isEmpty(location.getValue())) return;

        isWorking.setValue(true);
        // Only the first month entry's month is sent, together with the item and the validated
        // location.
        repo.getInvQty(months.get(0).invMonth,
                itemNoInput,
                location.getValue(),
                new ApiCallBack<InvQty>() {
                    @Override
                    protected void onResponse(InvQty result) {
                        isWorking.setValue(false);
                        iq.setValue(result);
                    }

                    @Override
                    protected void onError(String message) {
                        isWorking.setValue(false);
                        var dm = new DialogMessage();
                        dm.title = "エラー";
                        dm.message = message;
                        errMsg.setValue(dm);
                        // Clearing the quantity makes isRegistrationReady false until a later
                        // lookup succeeds.
                        itemClear();
                    }
                }
        );
    }

    /**
     * True only when the month list, location and quantity are all present.
     */
    public boolean isRegistrationReady() {
        var months = invMonth.getValue();
        if (CommonUtils.isNullOrEmpty(months)) return false;
        if (TextUtils.isEmpty(location.getValue())) return false;
        if (invQty.getValue() == null) return false;
        return true;
    }

    /**
     * Reads months and invQty without null checks, so it relies on isRegistrationReady having
     * returned true.
     */
    public void registerStocktaking(int qty) {
        isWorking.setValue(true);
        var months = invMonth.getValue();
        var iq = invQty.getValue();
        var sr = new StocktakingRegister();
        sr.actualQty = qty;
        sr.prevQty = iq.prevQty;
        sr.invMonth = months.get(0).invMonth;
        sr.itemNo = itemNo;
        sr.location = location.getValue();
        sr.user = UserSingleton.getAppUser();

        var dm = new DialogMessage();
        repo.registerStocktaking(sr, new ApiCallBack<String>() {
            @Override
            protected void onResponse(String result) {
                isWorking.setValue(false);
                // Success is a dialog with isSuccess set and no title or message; the item is
                // cleared but the location is kept for the next item.
                dm.isSuccess = true;
                errMsg.setValue(dm);
                itemClear();
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                dm.title = UserSingleton.getStr(R.string.err_stocktaking);
                dm.message = message;
                // The item stays loaded, so the same count can be sent again.
                errMsg.setValue(dm);
            }
        });
    }

    public void itemClear() {
        iq.setValue(null);
        itemNo = null;
    }

    public void locationClear() {
        loc.setValue(null);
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
            // Ignores modelClass and always builds a VM700 from the stored application and
            // repository.
            return (T) new VM700(this.application, this.repo);
        }
    }
}

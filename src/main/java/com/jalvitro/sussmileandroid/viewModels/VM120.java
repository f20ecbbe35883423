/*
 * Loads the arrival status list for bulk arrival, narrows it to one table number, and sends a bulk
 * registration for a table number and location. asDataStore takes each successful non-empty load,
 * asOrigin only the first load or a requested reload, and isFirstRead chooses between the "none
 * exist" error and the "all registered" success when a load comes back empty; both close the
 * screen. A successful bulk registration posts a success dialog and then reloads the list with a
 * refresh of asOrigin. Every outcome reaches the screen as a DialogMessage on errMsg, and
 * isWorking tracks the pending request.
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
import com.jalvitro.sussmileandroid.model.entities.ArrivalStatus;
import com.jalvitro.sussmileandroid.model.entities.BulkArrivalRegister;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VM120 extends AndroidViewModel {
    private ApiAccessible repo;
    /**
     * True until a non-empty list has loaded and set true again by a failed load; an empty result
     * while true is reported as no arrivals existing.
     */
    private boolean isFirstRead = true;

    /**
     * Snapshot from the first load or from reloads made with needsTableNoReload, such as the one
     * after a bulk registration.
     */
    public MutableLiveData<List<ArrivalStatus>> asOrigin = new MutableLiveData<>();
    public MutableLiveData<List<ArrivalStatus>> asDataStore = new MutableLiveData<>();
    public MutableLiveData<List<ArrivalStatus>> as = new MutableLiveData<>();
    public LiveData<List<ArrivalStatus>> arrivalStatus = as;
    public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
    public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);

    public VM120(@NonNull Application app, ApiAccessible repository) {
        super(app);

        this.repo = repository;

        Logger log = new Logger();
        log.logDiv = AlertType.TRANSITION;
        log.programName = UserSingleton.getStr(R.string.ctg_bulk_arrival);
        User user = UserSingleton.getAppUser();
        log.userName = user.name;
        log.termName = user.termName;
        log.message = MessageFormat.format(UserSingleton.getStr(R.string.log_bulk_arrival), user.termName);
        registerLog(log);
    }

    /**
     * The result arrives only through the callbacks below, never as a return value.
     */
    public void getArrivalList(boolean needsTableNoReload) {
        isWorking.setValue(true);
        repo.getArrivalStatus(UserSingleton.getAppUser(), new ApiCallBack<List<ArrivalStatus>>() {
            @Override
            protected void onResponse(List<ArrivalStatus> result) {
                isWorking.setValue(false);

                // An empty or null result closes the screen: an error on a first read, a success
                // that everything is registered after an earlier non-empty read.
                if (CommonUtils.isNullOrEmpty(result)) {
                    isWorking.setValue(false);
                    final DialogMessage dm = new DialogMessage();
                    dm.needsActivityClose = true;
                    if (isFirstRead) {
                        dm.title = "エラー";
                        dm.message = UserSingleton.getStr(R.string.no_arrival_exist);
                        errMsg.setValue(dm);
                    } else {
                        dm.isSuccess = true;
                        dm.title = UserSingleton.getStr(R.string.arrival);
                        dm.message = UserSingleton.getStr(R.string.all_arrival_registered);
                        errMsg.setValue(dm);
                    }
                } else {
                    // Example: a first load of 8 rows sets both lists; a later plain load of 6
                    // rows updates only asDataStore.
                    if (needsTableNoReload || isFirstRead) {
                        isFirstRead = false;
                        asOrigin.setValue(result);
                    }
                    asDataStore.setValue(result);
                }
            }

            @Override
            protected void onError(String message) {
                // The next empty result after a failure is treated as a first read again.
                isFirstRead = true;
                isWorking.setValue(false);
                final DialogMessage dm = new DialogMessage();
                dm.title = "エラー";
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    /**
     * Shows nothing until a table number is given, and leaves the list as it was if no data has
     * loaded; otherwise keeps rows whose tableNo equals it exactly, so "12" does not match "012".
     */
    public void filterArrivals(String tableNo) {
        List<ArrivalStatus> ads = asDataStore.getValue();
        if(CommonUtils.isNullOrEmpty(ads)) {
            return;
        }

        if(TextUtils.isEmpty(tableNo)) {
            as.setValue(new ArrayList<>());
            return;
        }

        Stream<ArrivalStatus> stream = ads.stream();
        if(!TextUtils.isEmpty(tableNo)) {
            stream = stream.filter(a -> tableNo.equals(a.tableNo));
        }

        List<ArrivalStatus> filtered = stream.collect(Collectors.toList());
        as.setValue(filtered);
    }

    public void registerBulkArrival(String tableNo, String location) {
        final DialogMessage dm = new DialogMessage();
        // Table number is checked before location, so with both empty only the missing table
        // number is reported, and no request is sent.
        if(TextUtils.isEmpty(tableNo)) {
            dm.title = UserSingleton.getStr(R.string.title_bulk_arrival);
            dm.message = UserSingleton.getStr(R.string.table_no_missing);
            errMsg.setValue(dm);
            return;
        } else if(TextUtils.isEmpty(location)) {
            dm.title = UserSingleton.getStr(R.string.title_bulk_arrival);
            dm.message = UserSingleton.getStr(R.string.location_missing);
            errMsg.setValue(dm);
            return;
        }

        isWorking.setValue(true);
        BulkArrivalRegister br = new BulkArrivalRegister();
        br.tableNo = tableNo;
        br.location = location;
        br.user = UserSingleton.getAppUser();

        repo.registerBulkArrival(br, new ApiCallBack<String>() {
            @Override
            protected void onResponse(String result) {
                isWorking.setValue(false);
                // The success dialog reuses dm, whose title and message stay unset here; it is
                // marked only as a success.
                dm.isSuccess = true;
                errMsg.setValue(dm);

                // Reloads with needsTableNoReload so asOrigin is replaced too; if nothing is left
                // and an earlier load succeeded, this reports that all arrivals are registered and
                // closes the screen.
                getArrivalList(true);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                // A new DialogMessage is built for failures, so the dm captured above is not
                // reused.
                final DialogMessage dm = new DialogMessage();
                dm.title = "エラー";
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    public void clearMessage() { errMsg.setValue(null); }

    public void registerLog(Logger log) {
        repo.registerLog(log);
    }

    /**
     * Builds VM120 with the given repository; create ignores modelClass and returns a VM120 for
     * whatever class is requested.
     */
    public static class Factory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;
        private ApiAccessible repo;

        public Factory(@NonNull Application application, ApiAccessible repository) {
            super(application);
            this.application = application;
            this.repo = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new VM120(application, repo);
        }
    }
}

/*
 * Loads the current user's arrival status list from the repository and exposes it as LiveData for
 * a screen to observe and narrow down. Each successful non-empty read goes to asDataStore, while
 * asOrigin is set only on the first read or when the caller asks for a reload, so it can lag
 * behind the latest data. filterArrivals builds the visible list in as, observed through
 * arrivalStatus, from asDataStore, so getArrivalList must have succeeded before filtering shows
 * anything. End states and errors reach the screen as dialog messages on errMsg, and isWorking
 * tracks the pending call.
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
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VM100 extends AndroidViewModel {
    private ApiAccessible repo;
    /**
     * True until a non-empty list has loaded, and set true again by a failed load; it decides
     * whether an empty result means nothing exists or everything has been registered.
     */
    private boolean isFirstRead = true;

    /**
     * Snapshot from the first read or from reads made with needsTableNoReload; later plain reads
     * leave it unchanged.
     */
    public MutableLiveData<List<ArrivalStatus>> asOrigin = new MutableLiveData<>();
    /**
     * Latest successful non-empty result, the source that filterArrivals narrows.
     */
    public MutableLiveData<List<ArrivalStatus>> asDataStore = new MutableLiveData<>();
    public MutableLiveData<List<ArrivalStatus>> as = new MutableLiveData<>();
    public LiveData<List<ArrivalStatus>> arrivalStatus = as;
    public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
    public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);

    /**
     * Writes a transition log entry through the repository as soon as the view model is built; the
     * app user's name and terminal name are read directly, so a user must be set before creation.
     */
    public VM100(@NonNull Application app, ApiAccessible repository) {
        super(app);

        this.repo = repository;

        Logger log = new Logger();
        log.logDiv = AlertType.TRANSITION;
        log.programName = UserSingleton.getStr(R.string.ctg_arrival);
        User user = UserSingleton.getAppUser();
        log.userName = user.name;
        log.termName = user.termName;
        log.message = MessageFormat.format(UserSingleton.getStr(R.string.log_arrival), user.termName);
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

                // An empty or null result closes the screen: on a first read it is an error that
                // no arrivals exist, after an earlier non-empty read it is a success because all
                // arrivals have been registered.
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
                    // Example: a first read of 5 rows sets both asOrigin and asDataStore; a later
                    // read of 4 rows with needsTableNoReload false updates only asDataStore.
                    if (needsTableNoReload || isFirstRead) {
                        isFirstRead = false;
                        asOrigin.setValue(result);
                    }
                    asDataStore.setValue(result);
                }
            }

            @Override
            protected void onError(String message) {
                // After a failure the next empty result is treated as a first read again.
                isFirstRead = true;
                isWorking.setValue(false);
                final DialogMessage dm = new DialogMessage();
                dm.title = "エラー";
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    public void filterArrivals(String tableNo, String itemNo, String orderNo) {
        List<ArrivalStatus> ads = asDataStore.getValue();
        // With no data loaded yet the visible list is left as it was.
        if(CommonUtils.isNullOrEmpty(ads)) {
            return;
        }

        // With no criteria at all the visible list is emptied rather than showing every row.
        if(TextUtils.isEmpty(tableNo) && TextUtils.isEmpty(itemNo) && TextUtils.isEmpty(orderNo)) {
            as.setValue(new ArrayList<>());
            return;
        }

        // Each non-empty criterion adds an exact-match filter, so criteria combine with AND;
        // tableNo "3" and orderNo "A1" keep only rows matching both, and a row whose field is null
        // never matches.
        Stream<ArrivalStatus> stream = ads.stream();
        if(!TextUtils.isEmpty(tableNo)) {
            stream = stream.filter(a -> tableNo.equals(a.tableNo));
        }

        if(!TextUtils.isEmpty(itemNo)) {
            stream = stream.filter(a -> itemNo.equals(a.itemNo));
        }

        if(!TextUtils.isEmpty(orderNo)) {
            stream = stream.filter(a -> orderNo.equals(a.orderNo));
        }

        List<ArrivalStatus> filtered = stream.collect(Collectors.toList());
        as.setValue(filtered);
    }

    /**
     * Posts null so observers see no pending dialog message.
     */
    public void clearMessage() { errMsg.setValue(null); }

    public void registerLog(Logger log) {
        repo.registerLog(log);
    }

    /**
     * Builds VM100 with the given repository; create ignores modelClass and returns a VM100 for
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
            return (T) new VM100(application, repo);
        }
    }
}

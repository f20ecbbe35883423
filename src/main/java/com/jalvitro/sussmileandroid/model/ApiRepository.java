/*
 * Wraps the Retrofit service from RetrofitGenerator behind one shared repository that
 * ApiAccessible callers use to query and register warehouse data. Each public method builds a
 * request body or arguments, wraps the service call in a Supplier and hands it to one of the
 * shared dispatchers: getData for Result-wrapped JSON, execute for plain-string register calls, or
 * an inline Callback for raw bodies. Results always come back asynchronously through ApiCallBack
 * as onResponse or onError, with Japanese user-facing messages for transport failures.
 * Handler-driven timers count one-second ticks and cancel a call once its limit is reached, which
 * the failure handlers then interpret. Calling rebuild swaps in a new repository bound to a
 * freshly built service.
 */
package com.jalvitro.sussmileandroid.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvitro.sussmileandroid.model.entities.AndroidVersion;
import com.jalvitro.sussmileandroid.model.entities.ArrivalDetail;
import com.jalvitro.sussmileandroid.model.entities.ArrivalRegister;
import com.jalvitro.sussmileandroid.model.entities.ArrivalStatus;
import com.jalvitro.sussmileandroid.model.entities.BulkArrivalRegister;
import com.jalvitro.sussmileandroid.model.entities.DefaultLocation;
import com.jalvitro.sussmileandroid.model.entities.IO;
import com.jalvitro.sussmileandroid.model.entities.InvMonth;
import com.jalvitro.sussmileandroid.model.entities.InvQty;
import com.jalvitro.sussmileandroid.model.entities.Item;
import com.jalvitro.sussmileandroid.model.entities.LabelPattern;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.PickDetail;
import com.jalvitro.sussmileandroid.model.entities.PickOrder;
import com.jalvitro.sussmileandroid.model.entities.PickedOrder;
import com.jalvitro.sussmileandroid.model.entities.PickingRegister;
import com.jalvitro.sussmileandroid.model.entities.Rack;
import com.jalvitro.sussmileandroid.model.entities.Result;
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.model.entities.StocktakingRegister;
import com.jalvitro.sussmileandroid.model.entities.SupplyOrder;
import com.jalvitro.sussmileandroid.model.entities.SupplyRegister;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.math.NumberUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiRepository implements ApiAccessible {

    /**
     * Shared repository returned by getInstance; rebuild replaces it, so references fetched
     * earlier keep pointing at the old object and its old service.
     */
    private static ApiRepository instance = null;

    /**
     * Set once in the constructor from RetrofitGenerator; every request in this class is created
     * from it.
     */
    private SqlServerService service;

    public static ApiRepository getInstance() {
        // Created lazily on the first call and reused afterwards.
        if(instance != null) return instance;
        return instance = new ApiRepository();
    }

    private ApiRepository() {
        this.service = RetrofitGenerator.getService();
    }

    //apiconfigを再生成
    public static void rebuild() {
        // Order matters. The constructor reads RetrofitGenerator.getService(), so the generator
        // must be rebuilt before the new instance is created. Callers still holding the old
        // instance keep its old service.
        RetrofitGenerator.rebuild();
        // If the constructor below throws, instance stays null and the next getInstance call tries
        // to create it again.
        instance = null;
        instance = new ApiRepository();
    }

    @Override
    public void rebuildRepo() {
        // Lets code that only holds the ApiAccessible interface trigger the static rebuild.
        rebuild();
    }

    //返り値があり同期処理が必要な場合
    private <T> void getData(Supplier<Call<Result<T>>> method, ApiCallBack<T> callBack) {
        // The Supplier is invoked only here, so the Call is created at dispatch time against this
        // instance's service.
        Call<Result<T>> call = method.get();
        call.enqueue(new Callback<Result<T>>() {
            @Override
            public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
                // Retrofit leaves body() null for non-2xx responses and for bodies that could not
                // be converted, so both end up with the generic connection error.
                Result<T> res = response.body();
                if (res == null) {
                    callBack.onError("接続中にエラーが発生しました");
                } else if (!TextUtils.isEmpty(res.errorMsg)) {
                    callBack.onError(res.errorMsg);
                } else {
                    callBack.onResponse(res.data);
                }
            }
            @Override
            public void onFailure(Call<Result<T>> call, Throwable t) {
                // Exact class comparison, so only a plain SocketTimeoutException gets the timeout
                // message; any subclass or other Throwable gets the generic one.
                boolean isTimeout = t.getClass() == SocketTimeoutException.class;
                callBack.onError(isTimeout? "接続がタイムアウトしました" : "接続中にエラーが発生しました");
            }
        });
    }

    //返り値があり同期処理が必要でタイムアウト制限を設けたい場合
    private <T> void getDataWithTimeLimit(Supplier<Call<Result<T>>> method, int timeout, ApiCallBack<T> callBack) {
        // One-element arrays let the anonymous Runnable and Callback mutate state captured from
        // this method.
        int[] time = new int[] {0};
        // The no-argument Handler binds to the calling thread's Looper, so this method has to be
        // called from a thread that has one, typically the UI thread.
        Handler handler = new Handler();

        Call<Result<T>> call = method.get();
        call.enqueue(new Callback<Result<T>>() {
            @Override
            public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
                Result<T> res = response.body();
                if (res == null) {
                    callBack.onError("接続中にエラーが発生しました");
                } else if (!TextUtils.isEmpty(res.errorMsg)) {
                    callBack.onError(res.errorMsg);
                } else {
                    callBack.onResponse(res.data);
                }
            }
            @Override
            public void onFailure(Call<Result<T>> call, Throwable t) {
                // Any cancellation, including the one the timer below triggers, is reported as a
                // timeout whatever Throwable Retrofit passed.
                if (call.isCanceled()) {
                    callBack.onError("接続がタイムアウトしました");
                    return;
                }
                boolean isTimeout = t.getClass() == SocketTimeoutException.class;
                callBack.onError(isTimeout? "接続がタイムアウトしました" : "接続中にエラーが発生しました");
            }
        });

        Runnable timeKeeper = new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself before checking the limit, and removeCallbacks
                // then drops that pending repost. With timeout 5, the first run happens
                // immediately (tick 1), then ticks 2 to 5 follow at about one-second intervals, so
                // the call is cancelled roughly 4 seconds after dispatch. The timer is not stopped
                // when a response arrives.
                handler.postDelayed(this, 1000);
                time[0]++;
                if (time[0] >= timeout) {
                    handler.removeCallbacks(this);
                    call.cancel();
                }
            }
        };
        handler.post(timeKeeper);
    }

    //返り値が文字列で同期処理が必要な場合
    private <T> void execute(Supplier<Call<String>> method, ApiCallBack<String> callBack) {
        int[] time = new int[] {0};
        // Bound to the main Looper, so this timer works regardless of which thread calls execute.
        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] expectedTimePassed = new boolean[] {false};

        Call<String> call = method.get();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null callback is allowed (registerLog passes one), making the request
                // fire-and-forget.
                if (callBack == null) return;
                String res = response.body();
                if (res == null) {  //バックエンド側でエラーが発生 or nullを返すケース
                    callBack.onError("");
                } else if (!res.equals("") && NumberUtils.toInt(res, -1) == -1) {    //数値以外の文字列はエラーメッセージとして扱う
                    callBack.onError(res);
                } else {    //正しく受け取れたケース
                    callBack.onResponse(res);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callBack == null) return;
                // When the 10-tick limit cancelled the call, the caller gets onResponse with an
                // empty string instead of an error, which a caller can tell apart from a numeric
                // success.
                if (expectedTimePassed[0]) {    //予想される時間内にレスポンスがないケース
                    callBack.onResponse("");
                    return;
                }
                boolean isTimeout = t.getClass() == SocketTimeoutException.class;
                callBack.onError(isTimeout? "接続がタイムアウトしました" : "接続中にエラーが発生しました");
            }
        });

        Runnable timeKeeper = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 1000);
                time[0]++;
                // Fixed limit of 10 ticks; the first tick runs immediately, so cancellation comes
                // about 9 seconds after dispatch.
                if (time[0] >= 10) {
                    handler.removeCallbacks(this);
                    expectedTimePassed[0] = true;
                    call.cancel();
                }
            }
        };
        handler.post(timeKeeper);
    }

    @Override
    public void registerLog(Logger logger) {
        Supplier<Call<String>> sup = () -> service.registerLog(Logger.createLoggerBody(logger));
        // No callback, so the server's reply and any failure are discarded.
        execute(sup, null);
    }

    @Override
    public void getUser(String userId, String password, String termName, ApiCallBack<String> apiCallBack) {
        // The password goes in the body, not in the URL that servers and proxies log.
        HashMap<String, String> body = new HashMap<>();
        // Field names sent in the request body: user, password and term_name.
        body.put("user", userId);
        body.put("password", password);
        body.put("term_name", termName);
        Supplier<Call<Result<String>>> sup = () -> service.findUser(body);
        getData(sup, apiCallBack);
    }

    @Override
    public void getDefaultLocation(ApiCallBack<DefaultLocation> apiCallBack) {
        Supplier<Call<Result<DefaultLocation>>> sup = () -> service.getDefaultLocation();
        getData(sup, apiCallBack);
    }

    @Override
    public void getLatestVersion(ApiCallBack<AndroidVersion> apiCallBack) {
        Supplier<Call<Result<AndroidVersion>>> sup = () -> service.getLatestVersion();
        getData(sup, apiCallBack);
    }

    @Override
    public void getNumber(String type, ApiCallBack<Long> apiCallBack) {
        Supplier<Call<Result<Long>>> sup = () -> service.getNumber(type);
        getData(sup, apiCallBack);
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void getArrivalStatus(User user, ApiCallBack<List<ArrivalStatus>> apiCallBack) {
        Supplier<Call<Result<List<ArrivalStatus>>>> sup = () -> service.getArrivalStatus(User.createUserBody(user));
        getData(sup, apiCallBack);
    }

    @Override
    public void getArrivalDetail(User user, long rowId, ApiCallBack<ArrivalDetail> apiCallBack) {
        // The user fields from createUserBody are extended with row_id, written as the decimal
        // string of rowId.
        HashMap<String, String> body = User.createUserBody(user);
        body.put("row_id", String.valueOf(rowId));
        Supplier<Call<Result<ArrivalDetail>>> sup = () -> service.getArrivalDetail(body);
        getData(sup, apiCallBack);
    }

    @Override
    public void registerArrival(ArrivalRegister ar, ApiCallBack<String> apiCallBack) {
        // Register calls go through execute, so they are subject to its 10-tick limit and report
        // the server's plain-string reply.
        Supplier<Call<String>> sup = () -> service.registerArrival(ArrivalRegister.createArrivalRegisterBody(ar));
        execute(sup, apiCallBack);
    }

    @Override
    public void registerBulkArrival(BulkArrivalRegister br, ApiCallBack<String> apiCallBack) {
        Supplier<Call<String>> sup = () -> service.registerBulkArrival(BulkArrivalRegister.createArrivalRegisterBody(br));
        execute(sup, apiCallBack);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void getStock(String itemNo, String location, ApiCallBack<List<Stock>> apiCallBack) {
        Supplier<Call<Result<List<Stock>>>> sup = () -> service.getStock(itemNo, location);
        getData(sup, apiCallBack);
    }

    @Override
    public void getItem(String itemNo, String placeCd, ApiCallBack<Item> apiCallBack) {
        Supplier<Call<Result<Item>>> sup = () -> service.getItem(itemNo, placeCd);
        getData(sup, apiCallBack);
    }

    @Override
    public void registerIO(IO io, ApiCallBack<String> apiCallBack) {
        Supplier<Call<String>> sup = () -> service.registerIO(IO.createIOBody(io));
        execute(sup, apiCallBack);
    }

    @Override
    public void registerBulkIO(IO io, ApiCallBack<String> apiCallBack) {
        Supplier<Call<String>> sup = () -> service.registerBulkIO(IO.createIOBody(io));
        execute(sup, apiCallBack);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void getRackAddr(String itemNo, String placeCd, ApiCallBack<List<String>> apiCallBack) {
        Supplier<Call<Result<List<String>>>> sup = () -> service.findRackAddrByItemNo(itemNo, placeCd);
        getData(sup, apiCallBack);
    }

    @Override
    public void getSupplyQty(String itemNo, String rackAddr, ApiCallBack<Integer> apiCallBack) {
        Supplier<Call<Result<Integer>>> sup = () -> service.getSupplyQty(itemNo, rackAddr);
        getData(sup, apiCallBack);
    }

    @Override
    public void getSupplyOrder(ApiCallBack<List<SupplyOrder>> apiCallBack) {
        Supplier<Call<Result<List<SupplyOrder>>>> sup = () -> service.getSupplyOrder();
        getData(sup, apiCallBack);
    }

    @Override
    public void registerSupply(SupplyRegister sr, ApiCallBack<String> apiCallBack) {
        Supplier<Call<String>> sup = () -> service.registerSupply(SupplyRegister.createSupplyRegisterBody(sr));
        execute(sup, apiCallBack);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void getPickOrder(long pickNo, ApiCallBack<List<PickOrder>> apiCallBack) {
        Supplier<Call<Result<List<PickOrder>>>> sup = () -> service.getPickOrder(pickNo);
        getData(sup, apiCallBack);
    }

    @Override
    public void getPickDetail(long pickNo, String location, ApiCallBack<List<PickDetail>> apiCallBack) {
        Supplier<Call<Result<List<PickDetail>>>> sup = () -> service.getPickDetail(pickNo, location);
        getData(sup, apiCallBack);
    }

    @Override
    public void registerPicking(PickingRegister pr, ApiCallBack<String> apiCallBack) {
        Supplier<Call<String>> sup = () -> service.registerPicking(PickingRegister.createPickingRegisterBody(pr));
        execute(sup, apiCallBack);
    }

    @Override
    public void getPickedOrder(long pickNo, ApiCallBack<List<PickedOrder>> apiCallBack) {
        Supplier<Call<Result<List<PickedOrder>>>> sup = () -> service.getPickedOrder(pickNo);
        getData(sup, apiCallBack);
    }

    @Override
    public void confirmPicking(long pickNo, User user, ApiCallBack<String> apiCallBack) {
        HashMap<String, String> body = User.createUserBody(user);
        // pick_no is added as a decimal string next to the user fields.
        body.put("pick_no", String.valueOf(pickNo));
        Supplier<Call<String>> sup = () -> service.confirmPicking(body);
        execute(sup, apiCallBack);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void getInvMonth(ApiCallBack<List<InvMonth>> apiCallBack) {
        Supplier<Call<Result<List<InvMonth>>>> sup = () -> service.getInvMonth();
        getData(sup, apiCallBack);
    }

    @Override
    public void getInvQty(String invMonth, String itemNo, String location, ApiCallBack<InvQty> apiCallBack) {
        // The service takes the arguments in a different order than this method (itemNo, location,
        // invMonth), so keep the mapping when changing either signature.
        Supplier<Call<Result<InvQty>>> sup = () -> service.getInvQty(itemNo, location, invMonth);
        getData(sup, apiCallBack);
    }

    @Override
    public void registerStocktaking(StocktakingRegister sr, ApiCallBack<String> apiCallBack) {
        Supplier<Call<String>> sup = () -> service.registerStocktaking(StocktakingRegister.createStocktakingRegisterBody(sr));
        execute(sup, apiCallBack);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void getRack(String itemNo, ApiCallBack<List<Rack>> apiCallBack) {
        Supplier<Call<Result<List<Rack>>>> sup = () -> service.getRack(itemNo);
        getData(sup, apiCallBack);
    }

    @Override
    public void getLabelPattern(String pattern, ApiCallBack<List<LabelPattern>> apiCallBack) {
        Supplier<Call<Result<List<LabelPattern>>>> sup = () -> service.getLabelPattern(pattern);
        getData(sup, apiCallBack);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    public void getLabelPattern2(String pattern, ApiCallBack<List<LabelPattern>> callBack) {

    }

    @Override
    public void isLocationRackAddr(String location, String placeCd, ApiCallBack<Boolean> apiCallBack) {
        Supplier<Call<Result<Boolean>>> sup = () -> service.isLocationRackAddr(location, placeCd);
        getData(sup, apiCallBack);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void downloadFile(ApiCallBack<ResponseBody> apiCallBack) {
        // Unlike the Result-based calls, there is no timer and no body check here.
        Call<ResponseBody> call = service.downloadFile();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // response.body() is forwarded as is, so a non-2xx response reaches onResponse as
                // null.
                apiCallBack.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Throwable.getMessage may be null, in which case onError receives null.
                apiCallBack.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getLatestVersion2(ApiCallBack<String> apiCallBack) {
        Call<ResponseBody> call = service.getLatestVersion2();
        int[] time = new int[] {0};
        // Bound to the calling thread's Looper, as in getDataWithTimeLimit, so this must be called
        // from a thread with one.
        Handler handler = new Handler();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    apiCallBack.onError("通信に失敗しました");
                    return;
                }
                // With a successful status but no body, neither callback is invoked.
                if (response.body() == null) return;
                String value = null;
                try {
                    String readStr = response.body().string();
                    // Only the text before the first CRLF is kept: "2.0\r\nnotes" yields "2.0". A
                    // body without CRLF is returned whole.
                    value = readStr.split("\r\n")[0];
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If reading the body throws IOException, value is still null here and onResponse
                // receives null.
                apiCallBack.onResponse(value);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onError(t.getMessage());
            }
        });
        Runnable timeKeeper = new Runnable() {
            @Override
            public void run() {
                // Same self-rescheduling 10-tick timer as in execute; cancelling the call routes
                // to onFailure above, which reports the Throwable's message rather than a timeout
                // text.
                handler.postDelayed(this, 1000);
                time[0]++;
                if (time[0] >= 10) {
                    handler.removeCallbacks(this);
                    call.cancel();
                }
            }
        };
        handler.post(timeKeeper);
    }
}

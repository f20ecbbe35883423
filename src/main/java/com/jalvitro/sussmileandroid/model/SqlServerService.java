/*
 * Declares the HTTP endpoints the app calls on its server; Retrofit builds the implementation of
 * this interface. Each method names a script path relative to the configured base URL and returns
 * a Call that the caller executes or enqueues. Lookups send query parameters, and most of them
 * return a Result wrapper around the decoded payload. Register and confirm calls post a string map
 * as a JSON body and get the reply back as a String. Two methods step up out of the base path to
 * fetch the current version text and the APK file.
 */
package com.jalvitro.sussmileandroid.model;

import com.jalvitro.sussmileandroid.model.entities.AndroidVersion;
import com.jalvitro.sussmileandroid.model.entities.ArrivalDetail;
import com.jalvitro.sussmileandroid.model.entities.ArrivalStatus;
import com.jalvitro.sussmileandroid.model.entities.DefaultLocation;
import com.jalvitro.sussmileandroid.model.entities.InvMonth;
import com.jalvitro.sussmileandroid.model.entities.InvQty;
import com.jalvitro.sussmileandroid.model.entities.Item;
import com.jalvitro.sussmileandroid.model.entities.LabelPattern;
import com.jalvitro.sussmileandroid.model.entities.PickDetail;
import com.jalvitro.sussmileandroid.model.entities.PickOrder;
import com.jalvitro.sussmileandroid.model.entities.PickedOrder;
import com.jalvitro.sussmileandroid.model.entities.Rack;
import com.jalvitro.sussmileandroid.model.entities.Result;
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.model.entities.SupplyOrder;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SqlServerService {
    @GET("get_place_rack.php")
    Call<Result<List<Rack>>> getRack(@Query("item_no") String itemNo);

    /**
     * Long numbers are sent as their decimal text.
     */
    @GET("get_pick_order.php")
    Call<Result<List<PickOrder>>> getPickOrder(@Query("pick_no") long orderNo);

    @GET("get_picked_order.php")
    Call<Result<List<PickedOrder>>> getPickedOrder(@Query("pick_no") long pickNo);

    @GET("get_pick_detail.php")
    Call<Result<List<PickDetail>>> getPickDetail(@Query("pick_no") long pickNo,
                                                 @Query("location") String defaultLocation);

    /**
     * The headers declare JSON for both request and response. The configured converter serialises
     * the HashMap body into a JSON object of string keys and values.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("get_arrival_status.php")
    Call<Result<List<ArrivalStatus>>> getArrivalStatus(@Body HashMap<String, String> o_data);

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("get_arrival_detail.php")
    Call<Result<ArrivalDetail>> getArrivalDetail(@Body HashMap<String, String> o_data);

    /**
     * The return type is Call<String>, so the reply comes back as one String instead of a Result
     * wrapper.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("register_arrival.php")
    Call<String> registerArrival(@Body HashMap<String, String> o_data);

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("register_supply_order.php")
    Call<String> registerSupply(@Body HashMap<String, String> o_data);

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("register_bulk_arrival.php")
    Call<String> registerBulkArrival(@Body HashMap<String, String> o_data);

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("register_stocktaking.php")
    Call<String> registerStocktaking(@Body HashMap<String, String> o_data);

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("register_picking.php")
    Call<String> registerPicking(@Body HashMap<String, String> o_data);

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("register_bulk_io.php")
    Call<String> registerBulkIO(@Body HashMap<String, String> o_data);

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("register_io.php")
    Call<String> registerIO(@Body HashMap<String, String> o_data);

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("register_picking_as_completed.php")
    Call<String> confirmPicking(@Body HashMap<String, String> o_data);

    @GET("get_supply_order.php")
    Call<Result<List<SupplyOrder>>> getSupplyOrder();

    /**
     * Although these are sent as POST, both arguments travel in the query string and no request
     * body is declared; getItem and findRackAddrByItemNo below work the same way.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("get_stock.php")
    Call<Result<List<Stock>>> getStock(@Query("item_no") String itemNo,
                                       @Query("location") String location);

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("get_item.php")
    Call<Result<Item>> getItem(@Query("item_no") String itemNo,
                               @Query("place_cd") String placeCd);

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("register_log.php")
    Call<String> registerLog(@Body HashMap<String, String> o_data);

    @GET("get_version.php")
    Call<Result<AndroidVersion>> getLatestVersion();

    /**
     * The leading ../ resolves against the base URL, so a base ending in a directory such as api/
     * fetches apk/current_version.txt from its parent. ResponseBody leaves the plain text
     * unparsed.
     */
    @GET("../apk/current_version.txt")
    @Headers("Content-type: text/plain")
    Call<ResponseBody> getLatestVersion2();

    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("get_rack_addr.php")
    Call<Result<List<String>>> findRackAddrByItemNo(@Query("item_no") String itemNo,
                                                     @Query("place_cd") String placeCd);

    /**
     * ResponseBody gives raw access to the APK bytes; the caller reads the stream and must close
     * it.
     */
    @GET("../apk/susSmileAndroid.apk")
    @Headers("Content-type: application/vnd.android.package-archive")
    Call<ResponseBody> downloadFile();

    @GET("get_label_pattern.php")
    Call<Result<List<LabelPattern>>> getLabelPattern(@Query("label_ptn") String labelPtn);

    @GET("get_inv_qty.php")
    Call<Result<InvQty>> getInvQty(@Query("item_no") String itemNo,
                                   @Query("location") String location,
                                   @Query("inv_month") String invMonth);

    @GET("get_supply_qty.php")
    Call<Result<Integer>> getSupplyQty(@Query("item_no") String itemNo,
                                       @Query("rack_addr") String rackAddr);

    @GET("get_inv_month.php")
    Call<Result<List<InvMonth>>> getInvMonth();

    @GET("get_default_location.php")
    Call<Result<DefaultLocation>> getDefaultLocation();

    /**
     * The requested type is sent as a query parameter, and a single Long comes back inside Result.
     */
    @GET("get_number.php")
    Call<Result<Long>> getNumber(@Query("type") String type);

    /**
     * The Boolean answer arrives inside Result rather than as a bare value.
     */
    @GET("check_is_location_rack_addr.php")
    Call<Result<Boolean>> isLocationRackAddr(@Query("location") String location,
                                             @Query("place_cd") String placeCd);

    /**
     * Posts its criteria as a JSON map and gets a single String back inside Result.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("get_user.php")
    Call<Result<String>> findUser(@Body HashMap<String, String> o_data);
}

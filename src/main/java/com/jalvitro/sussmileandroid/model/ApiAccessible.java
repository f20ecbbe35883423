/*
 * Contract for the app's server calls, grouped into registrations, lookups by key, label patterns,
 * logging and maintenance. Every method is void: a call that yields data passes it to the
 * ApiCallBack argument, whose type parameter gives the result type. registerLog and rebuildRepo
 * take no callback, so the caller gets no result from them.
 */
package com.jalvitro.sussmileandroid.model;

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
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.model.entities.StocktakingRegister;
import com.jalvitro.sussmileandroid.model.entities.SupplyOrder;
import com.jalvitro.sussmileandroid.model.entities.SupplyRegister;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.util.List;

import okhttp3.ResponseBody;

public interface ApiAccessible {
	//Action update
	void registerArrival(ArrivalRegister arrival, ApiCallBack<String> callBack);
	/**
	 * Takes the requesting user as well as the arrival id, and delivers a single ArrivalDetail.
	 */
	void getArrivalDetail(User user, long arrivalId, ApiCallBack<ArrivalDetail> callBack);

	/**
	 * The bulk forms take one aggregate object instead of single records; like the other register
	 * calls, they report back with a String.
	 */
	void registerBulkArrival(BulkArrivalRegister arrival, ApiCallBack<String> callBack);
	void registerBulkIO(IO io, ApiCallBack<String> callBack);
	void registerIO(IO io, ApiCallBack<String> callBack);
	void registerPicking(PickingRegister picking, ApiCallBack<String>callBack);
	void getArrivalStatus(User user, ApiCallBack<List<ArrivalStatus>> callBack);
	/**
	 * Confirms a picking job by its numeric id on behalf of the given user.
	 */
	void confirmPicking(long pickId, User user, ApiCallBack<String> callBack);

	void registerStocktaking(StocktakingRegister stocktaking, ApiCallBack<String> callBack);
	void registerSupply(SupplyRegister supply, ApiCallBack<String> callBack);

	//Get by Id
	void getUser(String userId, String password, String termName, ApiCallBack<String> callBack);
	void getDefaultLocation(ApiCallBack<DefaultLocation> callBack);
	void getItem(String itemNo, String placeCd, ApiCallBack<Item> callBack);
	/**
	 * Returns a Long for a number code, so a caller can use it as an id.
	 */
	void getNumber(String numberCd, ApiCallBack<Long> callBack);
	void getInvQty(String invMonth, String itemNo, String location, ApiCallBack<InvQty> callBack);
	void getInvMonth(ApiCallBack<List<InvMonth>> callBack);
	void getSupplyOrder(ApiCallBack<List<SupplyOrder>> callBack);
	/**
	 * Quantity for one item at one rack address, delivered as an Integer.
	 */
	void getSupplyQty(String itemNo, String rackAddr, ApiCallBack<Integer> callBack);

	void getRack(String itemNo, ApiCallBack<List<Rack>> callBack);
	void getRackAddr(String itemNo, String placeCd, ApiCallBack<List<String>> callBack);
	/**
	 * Yields a Boolean telling whether the given location counts as a rack address within the
	 * place.
	 */
	void isLocationRackAddr(String location, String placeCd, ApiCallBack<Boolean> callBack);
	void getStock(String itemNo, String location, ApiCallBack<List<Stock>> callBack);
	/**
	 * These three calls are keyed by the same picking id; getPickDetail also narrows the result to
	 * one location.
	 */
	void getPickOrder(long pickingId, ApiCallBack<List<PickOrder>> callBack);
	void getPickDetail(long pickingId, String location, ApiCallBack<List<PickDetail>> callBack);
	void getPickedOrder(long pickingId, ApiCallBack<List<PickedOrder>> callBack);

	//Get Label pattern
	void getLabelPattern(String labelName, ApiCallBack<List<LabelPattern>> callBack);

	//Logger
	void registerLog(Logger log);

	//Other
	void rebuildRepo();
	/**
	 * There are two version lookups: one returns a parsed AndroidVersion, the other the raw
	 * String.
	 */
	void getLatestVersion(ApiCallBack<AndroidVersion> callBack);
	void getLatestVersion2(ApiCallBack<String> callBack);
	/**
	 * Hands over an OkHttp ResponseBody, which the receiver must read and close to release the
	 * connection.
	 */
	void downloadFile(ApiCallBack<ResponseBody> callBack);
}

/*
 * The stand-in server's tables (see StubServer), read from the seed file with snake_case keys
 * and changed in memory by its requests.
 */
package com.jalvitro.sussmileandroid.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Data {
    static class User { String userId, password, userName; }
    static class DefaultLocation { String arrivalLocation, shipLocation; }
    static class Item { String itemNo, itemName, itemSpec; int boxQty; }
    static class Location { String location, placeCd; }
    static class Rack { String rackAddr, placeCd, placeName; }
    static class RackItem { String rackAddr, itemNo; }
    static class Arrival { long rowId; String orderNo, tableNo, itemNo, placeCd, supplier, rackAddr, placeName; int orderQty, remainQty; }
    static class PickHeader { long pickNo; boolean completed; String completedBy, completedAt; }
    static class PickDetail { long rowId, pickNo; String orderNo, location, itemNo, rackAddr, placeName, updateDate; int orderQty, resultQty, remainQty, isAllocate; }
    static class SupplyOrder { String rackAddr, itemNo, userName, termName, updatedAt; int qty; }
    static class InvMonth { String invMonth, location; }
    static class InvCount { String invMonth, location, itemNo, entryUser, entryAt; int actualQty, prevQty; }
    static class LabelPattern { String labelPtn; int ctrlNo; String sendCmd; }

    static class Stock {
        String location, itemNo;
        int startQty, inQty, outQty, adjustQty;

        int now() { return startQty + inQty - outQty + adjustQty; }
    }

    List<User> users = new ArrayList<>();
    DefaultLocation defaultLocation = new DefaultLocation();
    List<Item> items = new ArrayList<>();
    List<Location> locations = new ArrayList<>();
    List<Rack> racks = new ArrayList<>();
    List<RackItem> rackItems = new ArrayList<>();
    List<Stock> stock = new ArrayList<>();
    List<Arrival> arrivals = new ArrayList<>();
    List<PickHeader> pickHeaders = new ArrayList<>();
    List<PickDetail> pickDetails = new ArrayList<>();
    List<SupplyOrder> supplyOrders = new ArrayList<>();
    List<InvMonth> invMonths = new ArrayList<>();
    List<InvCount> invCounts = new ArrayList<>();
    List<LabelPattern> labelPatterns = new ArrayList<>();
    List<Map<String, Object>> ioHistory = new ArrayList<>();
    List<Map<String, Object>> logs = new ArrayList<>();
    Map<String, Long> numbers = new HashMap<>();
}

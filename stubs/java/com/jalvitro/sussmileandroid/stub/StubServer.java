/*
 * Stand-in for the app's backend (PHP pages over SQL Server), which can't be had: serves every
 * SqlServerService endpoint under /api/ and the update files under /apk/, doing the work on
 * in-memory tables (Data) loaded from a seed file such as stubs/seed.json.
 * Run: java StubServer <port> [seed file] [apk file]; the APK path may also be given as -Dstub.apk
 * (target/resources.ap_, which the build makes, stands in for it: this app's manifest and resources,
 * unsigned), and the served version (default 1.02) as -Dstub.version.
 */
package com.jalvitro.sussmileandroid.stub;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

public class StubServer {
    private static final String VERSION = "1.02";
    private static final int IO_ARRIVAL = 1, IO_SHIPMENT = 2, IO_IN = 3, IO_OUT = 4;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /** A refusal: sent as error_msg in a JSON reply, or as the text itself in a plain reply. */
    private static class Refused extends RuntimeException {
        Refused(String message) { super(message); }
    }

    /** Query and body parameters together; a missing one reads as "". */
    private static class Params extends HashMap<String, String> {
        @Override
        public String get(Object key) { return getOrDefault(key, ""); }

        int num(String key) { return (int) lng(key); }

        long lng(String key) {
            try {
                return Long.parseLong(get(key).trim());
            } catch (NumberFormatException e) {
                throw new Refused(key + " が数値ではありません: " + get(key));
            }
        }
    }

    private final Data db;
    private final HttpServer http;
    private final Map<String, Function<Params, Object>> jsonPages = new HashMap<>();
    private final Map<String, Function<Params, String>> textPages = new HashMap<>();

    private StubServer(int port, Data db) throws IOException {
        this.db = db;
        jsonPages.put("get_user.php", this::getUser);
        jsonPages.put("get_default_location.php", p -> db.defaultLocation);
        jsonPages.put("get_version.php", p -> row("version", VERSION, "folder", "apk"));
        jsonPages.put("get_number.php", p -> db.numbers.merge(p.get("type"), 1L, Long::sum));
        jsonPages.put("get_arrival_status.php", this::getArrivalStatus);
        jsonPages.put("get_arrival_detail.php", this::getArrivalDetail);
        jsonPages.put("get_item.php", this::getItem);
        jsonPages.put("get_stock.php", this::getStock);
        jsonPages.put("check_is_location_rack_addr.php", p -> isRack(p.get("location"), p.get("place_cd")));
        jsonPages.put("get_place_rack.php", p -> racksOf(p.get("item_no"), "")
                .map(r -> row("rack_addr", r.rackAddr, "place_name", r.placeName)).toList());
        jsonPages.put("get_rack_addr.php", p -> racksOf(p.get("item_no"), p.get("place_cd")).map(r -> r.rackAddr).toList());
        jsonPages.put("get_supply_order.php", this::getSupplyOrder);
        jsonPages.put("get_supply_qty.php", p -> db.supplyOrders.stream()
                .filter(s -> s.itemNo.equals(p.get("item_no")) && s.rackAddr.equals(p.get("rack_addr")))
                .mapToInt(s -> s.qty).sum());
        jsonPages.put("get_pick_order.php", this::getPickOrder);
        jsonPages.put("get_pick_detail.php", this::getPickDetail);
        jsonPages.put("get_picked_order.php", this::getPickedOrder);
        jsonPages.put("get_inv_month.php", this::getInvMonth);
        jsonPages.put("get_inv_qty.php", this::getInvQty);
        jsonPages.put("get_label_pattern.php", p -> db.labelPatterns.stream().filter(l -> l.labelPtn.equals(p.get("label_ptn")))
                .map(l -> row("ctrl_no", l.ctrlNo, "send_cmd", l.sendCmd)).toList());
        textPages.put("register_log.php", this::registerLog);
        textPages.put("register_arrival.php", this::registerArrival);
        textPages.put("register_bulk_arrival.php", this::registerBulkArrival);
        textPages.put("register_io.php", this::registerIO);
        textPages.put("register_bulk_io.php", this::registerBulkIO);
        textPages.put("register_supply_order.php", this::registerSupplyOrder);
        textPages.put("register_picking.php", this::registerPicking);
        textPages.put("register_picking_as_completed.php", this::registerPickingAsCompleted);
        textPages.put("register_stocktaking.php", this::registerStocktaking);
        // One dispatcher thread (no executor), so requests never run at the same time.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) with fresh tables from the seed file. */
    public static StubServer start(int port, Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            return new StubServer(port, GSON.fromJson(reader, Data.class));
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 2) System.setProperty("stub.apk", args[2]);
        StubServer server = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/seed.json"));
        System.out.println("stub server on http://127.0.0.1:" + server.port() + "/api/");
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), page = path.startsWith("/api/") ? path.substring(5) : path;
        int status = 200;
        String type = "text/plain";
        byte[] body;
        try {
            Params p = params(ex);
            Path apk = Path.of(System.getProperty("stub.apk", ""));
            if (path.equals("/apk/current_version.txt")) {
                body = utf8(System.getProperty("stub.version", VERSION));
            } else if (path.equals("/apk/susSmileAndroid.apk") && Files.isRegularFile(apk)) {
                type = "application/vnd.android.package-archive";
                body = Files.readAllBytes(apk);
            } else if (jsonPages.containsKey(page)) {
                Map<String, Object> reply = row("data", null, "count", 0, "error_msg", "");
                try {
                    Object data = jsonPages.get(page).apply(p);
                    reply.put("data", data);
                    reply.put("count", data instanceof List<?> list ? list.size() : 1);
                } catch (Refused e) {
                    reply.put("error_msg", e.getMessage());
                }
                type = "application/json";
                body = utf8(GSON.toJson(reply));
            } else if (textPages.containsKey(page)) {
                String text;
                try {
                    text = textPages.get(page).apply(p);
                } catch (Refused e) {
                    text = e.getMessage();
                }
                body = utf8(text);
            } else {
                status = 404;
                body = utf8("not found: " + path);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = utf8(e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (ex) {
            ex.getResponseBody().write(body);
        }
    }

    private static Params params(HttpExchange ex) throws IOException {
        Params p = new Params();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // ---- login and logging ------------------------------------------------------------------

    private Object getUser(Params p) {
        return db.users.stream().filter(u -> u.userId.equals(p.get("user")) && u.password.equals(p.get("password")))
                .map(u -> u.userName).findFirst()
                .orElseThrow(() -> new Refused("ユーザーIDまたはパスワードが正しくありません"));
    }

    private String registerLog(Params p) {
        db.logs.add(stamped(p));
        return "1";
    }

    // ---- arrival ----------------------------------------------------------------------------

    private Object getArrivalStatus(Params p) {
        return db.arrivals.stream().filter(a -> a.remainQty > 0 && samePlace(a.placeCd, p.get("place_cd")))
                .map(a -> row("row_id", a.rowId, "order_no", a.orderNo, "table_no", a.tableNo, "item_cd", a.itemNo,
                        "item_name", item(a.itemNo).itemName, "remain_qty", a.remainQty)).toList();
    }

    private Object getArrivalDetail(Params p) {
        Data.Arrival a = arrival(p.lng("row_id"));
        Data.Item i = item(a.itemNo);
        return row("order_no", a.orderNo, "remain_qty", a.remainQty, "box_qty", i.boxQty, "rack_addr", a.rackAddr,
                "place_name", a.placeName, "item_cd", i.itemNo, "item_name", i.itemName, "item_spec", i.itemSpec,
                "supplier", a.supplier);
    }

    private String registerArrival(Params p) {
        Data.Arrival a = arrival(p.lng("row_id"));
        int qty = p.num("arr_qty");
        if (qty < 1) throw new Refused("入荷数は1以上で入力してください");
        if (!p.get("item_no").isEmpty() && !p.get("item_no").equals(a.itemNo)) throw new Refused("品番が入荷予定と一致しません");
        String dest = db.defaultLocation.arrivalLocation;
        a.remainQty = Math.max(0, a.remainQty - qty);
        stock(a.itemNo, dest).inQty += qty;
        history(IO_ARRIVAL, a.itemNo, "", dest, qty, a.orderNo, p);
        return "1";
    }

    private String registerBulkArrival(Params p) {
        String dest = p.get("location");
        checkLocation(dest);
        List<Data.Arrival> open = db.arrivals.stream().filter(a -> a.remainQty > 0 && a.tableNo.equals(p.get("table_no"))
                && samePlace(a.placeCd, p.get("place_cd"))).toList();
        if (open.isEmpty()) throw new Refused("テーブル " + p.get("table_no") + " に未入荷の予定がありません");
        for (Data.Arrival a : open) {
            stock(a.itemNo, dest).inQty += a.remainQty;
            history(IO_ARRIVAL, a.itemNo, "", dest, a.remainQty, a.orderNo, p);
            a.remainQty = 0;
        }
        return "1";
    }

    // ---- items, stock, I/O ------------------------------------------------------------------

    private Object getItem(Params p) {
        Data.Item i = item(p.get("item_no"));
        return row("item_cd", i.itemNo, "item_name", i.itemName, "box_qty", i.boxQty,
                "rack_addrs", racksOf(i.itemNo, p.get("place_cd")).map(r -> r.rackAddr).toList());
    }

    private Object getStock(Params p) {
        String itemNo = p.get("item_no"), location = p.get("location");
        return db.stock.stream().filter(s -> s.now() > 0 && (itemNo.isEmpty() || itemNo.equals(s.itemNo))
                        && (location.isEmpty() || location.equals(s.location)))
                .map(s -> row("location", s.location, "item_cd", s.itemNo, "item_name", item(s.itemNo).itemName,
                        "start_qty", s.startQty, "in_qty", s.inQty, "out_qty", s.outQty, "adjust_qty", s.adjustQty,
                        "now_qty", s.now())).toList();
    }

    private String registerIO(Params p) {
        Data.Item i = item(p.get("item_no"));
        String origin = p.get("origin_location"), dest = p.get("dest_location");
        int qty = p.num("io_qty");
        if (qty < 1) throw new Refused("数量は1以上で入力してください");
        Data.Stock from = stock(i.itemNo, origin);
        if (from.now() < qty) throw new Refused("在庫数が不足しています（" + origin + " の在庫 " + from.now() + "）");
        if (!dest.isEmpty()) checkLocation(dest);
        from.outQty += qty;
        if (!dest.isEmpty()) stock(i.itemNo, dest).inQty += qty;
        history(dest.isEmpty() ? IO_SHIPMENT : IO_IN, i.itemNo, origin, dest, qty, p.get("order_no"), p);
        return "1";
    }

    private String registerBulkIO(Params p) {
        String origin = p.get("origin_location"), dest = p.get("dest_location");
        if (dest.equals(origin)) throw new Refused("移動元と移動先が同じです");
        checkLocation(dest);
        List<Data.Stock> rows = db.stock.stream().filter(s -> s.location.equals(origin) && s.now() > 0).toList();
        if (rows.isEmpty()) throw new Refused(origin + " に在庫がありません");
        for (Data.Stock s : rows) {
            int qty = s.now();
            s.outQty += qty;
            stock(s.itemNo, dest).inQty += qty;
            history(IO_IN, s.itemNo, origin, dest, qty, "", p);
        }
        return "1";
    }

    // ---- supply -----------------------------------------------------------------------------

    private Object getSupplyOrder(Params p) {
        return db.supplyOrders.stream().map(s -> row("rack_addr", s.rackAddr, "item_cd", s.itemNo,
                "item_name", item(s.itemNo).itemName, "box_qty", item(s.itemNo).boxQty, "QTY", s.qty)).toList();
    }

    private String registerSupplyOrder(Params p) {
        Data.Item i = item(p.get("item_no"));
        String rackAddr = p.get("rack_addr");
        int qty = p.num("qty");
        if (racksOf(i.itemNo, "").noneMatch(r -> r.rackAddr.equals(rackAddr))) throw new Refused("棚番 " + rackAddr + " はこの品番の棚ではありません");
        if (qty < 0) throw new Refused("数量が正しくありません");
        Data.SupplyOrder s = db.supplyOrders.stream().filter(o -> o.itemNo.equals(i.itemNo) && o.rackAddr.equals(rackAddr))
                .findFirst().orElse(null);
        if (s == null) {
            s = new Data.SupplyOrder();
            s.rackAddr = rackAddr;
            s.itemNo = i.itemNo;
            db.supplyOrders.add(s);
        }
        s.qty = qty;
        s.userName = p.get("user_name");
        s.termName = p.get("term_name");
        s.updatedAt = now();
        return "1";
    }

    // ---- picking ----------------------------------------------------------------------------

    private Stream<Data.PickDetail> openPickRows(long pickNo) {
        return db.pickDetails.stream().filter(d -> d.pickNo == pickNo && d.remainQty > 0);
    }

    private Object getPickOrder(Params p) {
        Map<String, List<Data.PickDetail>> byLocation = new LinkedHashMap<>();
        openPickRows(p.lng("pick_no")).forEach(d -> byLocation.computeIfAbsent(d.location, k -> new ArrayList<>()).add(d));
        return byLocation.values().stream().map(rows -> row("location", rows.get(0).location, "item_count", rows.size(),
                "remain_qty", rows.stream().mapToInt(d -> d.remainQty).sum(), "destination", rows.get(0).placeName,
                "is_allocate", rows.get(0).isAllocate)).toList();
    }

    private Object getPickDetail(Params p) {
        return openPickRows(p.lng("pick_no")).filter(d -> d.location.equals(p.get("location")))
                .map(d -> row("row_id", d.rowId, "order_no", d.orderNo, "remain_qty", d.remainQty,
                        "box_qty", item(d.itemNo).boxQty, "rack_addr", d.rackAddr, "place_name", d.placeName,
                        "item_cd", d.itemNo, "item_name", item(d.itemNo).itemName, "is_allocate", d.isAllocate)).toList();
    }

    private String registerPicking(Params p) {
        Data.PickDetail d = db.pickDetails.stream().filter(r -> r.rowId == p.lng("row_id")).findFirst()
                .orElseThrow(() -> new Refused("ピッキング明細が見つかりません: " + p.get("row_id")));
        int qty = p.num("qty");
        String location = p.get("pick_location");
        if (qty < 0) throw new Refused("数量が正しくありません");
        if (!location.isEmpty() && !isRack(location, p.get("place_cd"))) {
            Data.Stock s = stock(d.itemNo, location);
            if (s.now() < qty) throw new Refused("在庫数が不足しています（" + location + " の在庫 " + s.now() + "）");
            s.outQty += qty;
            history(IO_OUT, d.itemNo, location, "", qty, d.orderNo, p);
        }
        d.resultQty += qty;
        d.remainQty = Math.max(0, d.remainQty - qty);
        d.updateDate = now();
        return "1";
    }

    private Object getPickedOrder(Params p) {
        pickHeader(p.lng("pick_no"));
        return db.pickDetails.stream().filter(d -> d.pickNo == p.lng("pick_no") && d.resultQty > 0)
                .map(d -> row("item_cd", d.itemNo, "item_name", item(d.itemNo).itemName, "result_qty", d.resultQty,
                        "place_name", d.placeName)).toList();
    }

    private String registerPickingAsCompleted(Params p) {
        Data.PickHeader h = pickHeader(p.lng("pick_no"));
        if (h.completed) throw new Refused("ピッキングNo " + h.pickNo + " は確定済みです");
        h.completed = true;
        h.completedBy = p.get("user_name");
        h.completedAt = now();
        return "1";
    }

    // ---- stocktaking ------------------------------------------------------------------------

    private Object getInvMonth(Params p) {
        if (db.invMonths.isEmpty()) throw new Refused("棚卸の対象がありません");
        return db.invMonths.stream().map(m -> row("inv_month", m.invMonth, "location", m.location)).toList();
    }

    private Object getInvQty(Params p) {
        Data.Item i = item(p.get("item_no"));
        Data.InvCount c = invCount(p.get("inv_month"), p.get("location"), i.itemNo);
        return row("actual_qty", c == null ? 0 : c.actualQty, "box_qty", i.boxQty, "entry_user", c == null ? null : c.entryUser);
    }

    private String registerStocktaking(Params p) {
        Data.Item i = item(p.get("item_no"));
        String month = p.get("inv_month"), location = p.get("location");
        int qty = p.num("actual_qty");
        if (db.invMonths.stream().noneMatch(m -> m.invMonth.equals(month) && m.location.equals(location))) {
            throw new Refused(location + " は " + month + " の棚卸対象ではありません");
        }
        if (qty < 0) throw new Refused("数量が正しくありません");
        Data.InvCount c = invCount(month, location, i.itemNo);
        if (c == null) {
            c = new Data.InvCount();
            c.invMonth = month;
            c.location = location;
            c.itemNo = i.itemNo;
            db.invCounts.add(c);
        }
        c.actualQty = qty;
        c.prevQty = p.num("prev_qty");
        c.entryUser = p.get("user_name");
        c.entryAt = now();
        return "1";
    }

    // ---- lookups ----------------------------------------------------------------------------

    private Data.Item item(String itemNo) {
        return db.items.stream().filter(i -> i.itemNo.equals(itemNo)).findFirst()
                .orElseThrow(() -> new Refused("品番が見つかりません: " + itemNo));
    }

    private Data.Arrival arrival(long rowId) {
        return db.arrivals.stream().filter(a -> a.rowId == rowId).findFirst()
                .orElseThrow(() -> new Refused("入荷予定が見つかりません: " + rowId));
    }

    private Data.PickHeader pickHeader(long pickNo) {
        return db.pickHeaders.stream().filter(h -> h.pickNo == pickNo).findFirst()
                .orElseThrow(() -> new Refused("ピッキングNoが見つかりません: " + pickNo));
    }

    private Data.InvCount invCount(String month, String location, String itemNo) {
        return db.invCounts.stream().filter(c -> c.invMonth.equals(month) && c.location.equals(location)
                && c.itemNo.equals(itemNo)).findFirst().orElse(null);
    }

    /** The stock row of an item at a location, made with zero quantities if there is none. */
    private Data.Stock stock(String itemNo, String location) {
        return db.stock.stream().filter(s -> s.itemNo.equals(itemNo) && s.location.equals(location)).findFirst()
                .orElseGet(() -> {
                    Data.Stock s = new Data.Stock();
                    s.itemNo = itemNo;
                    s.location = location;
                    db.stock.add(s);
                    return s;
                });
    }

    private Stream<Data.Rack> racksOf(String itemNo, String placeCd) {
        return db.racks.stream().filter(r -> samePlace(r.placeCd, placeCd)
                && db.rackItems.stream().anyMatch(ri -> ri.itemNo.equals(itemNo) && ri.rackAddr.equals(r.rackAddr)));
    }

    private boolean isRack(String location, String placeCd) {
        return db.racks.stream().anyMatch(r -> r.rackAddr.equals(location) && samePlace(r.placeCd, placeCd));
    }

    private void checkLocation(String location) {
        if (db.locations.stream().noneMatch(l -> l.location.equals(location))) {
            throw new Refused("ロケーションが見つかりません: " + location);
        }
    }

    private static boolean samePlace(String rowPlace, String asked) {
        return asked.isEmpty() || asked.equals(rowPlace);
    }

    private void history(int ioDiv, String itemNo, String origin, String dest, int qty, String orderNo, Params p) {
        db.ioHistory.add(row("io_div", ioDiv, "item_no", itemNo, "origin", origin, "dest", dest, "qty", qty,
                "order_no", orderNo, "user_name", p.get("user_name"), "term_name", p.get("term_name"), "ts", now()));
    }

    private static Map<String, Object> stamped(Params p) {
        Map<String, Object> r = new LinkedHashMap<>(p);
        r.put("ts", now());
        return r;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) r.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return r;
    }
}

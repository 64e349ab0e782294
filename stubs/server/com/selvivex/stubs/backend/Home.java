/*
 * Backend stand-in, start-up and home endpoints (HomeService), the service cities and the city of a point
 * (AddressService /city/*), categories and goods (LeaseService), and the published app version (VersionService).
 * Everything it answers comes from the tables below, which start empty: seed() loads the sample data, and
 * tests add or change rows directly. Goods keep their prices here; ordering prices from Home.goods.
 */
package com.selvivex.stubs.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Home {

    /** A service city: the point its area is centred on and how far (km) it reaches; hot cities head the picker. */
    public static class City {
        public final String code, name, initial;
        public final double lat, lng, radiusKm;
        public final boolean hot;

        public City(String code, String name, String initial, double lat, double lng, double radiusKm, boolean hot) {
            this.code = code;
            this.name = name;
            this.initial = initial;
            this.lat = lat;
            this.lng = lng;
            this.radiusKm = radiusKm;
            this.hot = hot;
        }

        Map<String, Object> bean() {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("code", code);
            bean.put("name", name);
            bean.put("initial", initial);
            return bean;
        }
    }

    public static final Map<String, City> cities = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Banners {imgUrl, url}, in showing order. */
    public static final List<Map<String, Object>> banners = Collections.synchronizedList(new ArrayList<>());
    /** Categories {cid, pid, name, categoryStatus}; first-level ones have pid "1". */
    public static final List<Map<String, Object>> categories = Collections.synchronizedList(new ArrayList<>());
    /** Goods by goodsId: the GoodsBean fields, their numeric price (hour), spanPrice, monthPrice, cityCode, categoryPath "1-pid-cid", recommended. */
    public static final Map<String, Map<String, Object>> goods = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The published version {version, minVersion, enforceStatus, versionDesc, downloadLinks}, or null. */
    public static Map<String, Object> version;
    /** The file served at a published version's download link. */
    public static byte[] apk;

    /** Clears the tables and loads the sample data (the start command and tests call this). */
    public static void seed() {
        cities.clear();
        banners.clear();
        categories.clear();
        goods.clear();
        version = null;
        apk = null;
        addCity(new City("510100", "成都市", "C", 30.657, 104.066, 60, true));
        addCity(new City("110100", "北京市", "B", 39.904, 116.407, 60, true));
        addCity(new City("500100", "重庆市", "C", 29.563, 106.551, 80, false));
        addCity(new City("510700", "绵阳市", "M", 31.468, 104.679, 40, false));
        addBanner("/banner/spring.png", "");
        addCategory("2", "1", "机械");
        addCategory("3", "1", "材料");
        addCategory("21", "2", "挖掘机");
        addCategory("22", "2", "装载机");
        addCategory("31", "3", "钢管");
        addGoods("510100", "1-2-21", "卡特320挖掘机", 300, 2400, 60000, 1, true);
        addGoods("510100", "1-2-21", "三一SY75挖掘机", 200, 1600, 42000, 1, false);
        addGoods("510100", "1-2-22", "柳工ZL50装载机", 260, 2000, 50000, 1, true);
        addGoods("510100", "1-3-31", "脚手架钢管", 0, 0, 3000, 3, false);
        addGoods("110100", "1-2-21", "小松PC200挖掘机", 320, 2500, 62000, 1, true);
    }

    public static void addCity(City city) {
        cities.put(city.code, city);
    }

    public static void addBanner(String imgUrl, String url) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("imgUrl", imgUrl);
        banner.put("url", url);
        banners.add(banner);
    }

    public static void addCategory(String cid, String pid, String name) {
        Map<String, Object> category = new LinkedHashMap<>();
        category.put("cid", cid);
        category.put("pid", pid);
        category.put("name", name);
        category.put("categoryStatus", "1");
        categories.add(category);
    }

    /** A goods row; prices in yuan per hour, per shift (span) and per month, 0 for a way it is not leased. */
    public static Map<String, Object> addGoods(String cityCode, String categoryPath, String model, int price, int spanPrice,
                                               int monthPrice, int valuationMethod, boolean recommended) {
        Map<String, Object> row = new LinkedHashMap<>();
        String id = String.valueOf(1000 + goods.size() + 1);
        row.put("goodsId", id);
        row.put("goodsImgUrl", "/goods/" + id + ".png");
        row.put("goodsModel", model);
        row.put("priceDesc", price > 0 ? price + "元/小时" : "");
        row.put("spanPriceDesc", spanPrice > 0 ? spanPrice + "元/台班" : "");
        row.put("monthPriceDesc", monthPrice > 0 ? monthPrice + "元/月" : "");
        row.put("quantityDesc", "可租");
        row.put("quantity", 1);
        row.put("valuationMethod", valuationMethod);
        row.put("attrs", Collections.singletonList(model));
        row.put("price", price);
        row.put("spanPrice", spanPrice);
        row.put("monthPrice", monthPrice);
        row.put("cityCode", cityCode);
        row.put("categoryPath", categoryPath);
        row.put("recommended", recommended);
        goods.put(id, row);
        return row;
    }

    /** Publishes a version whose download link serves the given file from this stand-in's file server. */
    public static void publishVersion(int code, int minVersion, int enforceStatus, String desc, byte[] file) throws IOException {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("version", code);
        v.put("minVersion", minVersion);
        v.put("enforceStatus", enforceStatus);
        v.put("versionDesc", desc);
        v.put("downloadLinks", fileServer() + "download/app-" + code + ".apk");
        apk = file;
        version = v;
    }

    private static HttpServer files;

    /** The download links are plain files, not API envelopes: a second small server on loopback serves them. */
    private static synchronized String fileServer() throws IOException {
        if (files == null) {
            files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            files.createContext("/download/", exchange -> {
                byte[] body = apk;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) out.write(body);
                }
            });
            files.start();
        }
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/";
    }

    private static List<Map<String, Object>> goodsOf(String cityCode, String categoryPath, boolean recommendedOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (goods) {
            for (Map<String, Object> row : goods.values()) {
                if (!row.get("cityCode").equals(cityCode)) continue;
                if (categoryPath != null && !row.get("categoryPath").equals(categoryPath)) continue;
                if (recommendedOnly && !Boolean.TRUE.equals(row.get("recommended"))) continue;
                out.add(row);
            }
        }
        return out;
    }

    /** Whether the city has goods under the category (a first-level one holds the paths "1-cid-...", others end in "-pid-cid"). */
    private static boolean offered(Map<String, Object> category, String cityCode) {
        String path = "1".equals(category.get("pid")) ? "1-" + category.get("cid") + "-" : "-" + category.get("pid") + "-" + category.get("cid");
        for (Map<String, Object> row : goodsOf(cityCode, null, false)) {
            String rowPath = (String) row.get("categoryPath");
            if (path.endsWith("-") ? rowPath.startsWith(path) : rowPath.endsWith(path)) return true;
        }
        return false;
    }

    private static int intParam(Backend.Call call, String name, int otherwise) {
        String value = call.param(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static void register(Backend backend) {
        // app init registers the device: its ids must arrive
        backend.route("GET", "/app/v1/index/init", call -> {
            call.required("androidId");
            call.required("userSource");
            return null;
        });
        backend.route("GET", "/app/v1/banner", call -> {
            call.required("source");
            return new ArrayList<>(banners);
        });
        backend.route("GET", "/app/v1/index", call -> goodsOf(call.required("cityCode"), null, true));
        backend.route("POST", "/app/v1/goods", call -> {
            List<Map<String, Object>> rows = goodsOf(call.required("cityCode"), call.required("categoryPath"), false);
            int pageNum = Math.max(1, intParam(call, "pageNum", 1)), pageSize = Math.max(1, intParam(call, "pageSize", 10));
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("current", pageNum);
            page.put("pages", (rows.size() + pageSize - 1) / pageSize);
            page.put("records", rows.subList(Math.min(rows.size(), (pageNum - 1) * pageSize), Math.min(rows.size(), pageNum * pageSize)));
            return page;
        });
        backend.route("POST", "/category/get", call -> {
            String pid = call.required("pid"), cityCode = call.param("cityCode");
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (categories) {
                for (Map<String, Object> category : categories) {
                    if (pid.equals(category.get("pid")) && (cityCode == null || offered(category, cityCode))) list.add(category);
                }
            }
            int pageNum = Math.max(1, intParam(call, "pageNum", 1)), pageSize = Math.max(1, intParam(call, "pageSize", 30));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", list.size());
            data.put("categoryList", list.subList(Math.min(list.size(), (pageNum - 1) * pageSize), Math.min(list.size(), pageNum * pageSize)));
            return data;
        });
        backend.route("GET", "/city/list", call -> {
            List<Map<String, Object>> hot = new ArrayList<>();
            Map<String, List<Map<String, Object>>> byInitial = new TreeMap<>();
            synchronized (cities) {
                for (City city : cities.values()) {
                    if (city.hot) hot.add(city.bean());
                    byInitial.computeIfAbsent(city.initial, k -> new ArrayList<>()).add(city.bean());
                }
            }
            List<Map<String, Object>> cityList = new ArrayList<>();
            byInitial.forEach((initial, list) -> {
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("init", initial);
                group.put("cities", list);
                cityList.add(group);
            });
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hot", hot);
            data.put("cityList", cityList);
            return data;
        });
        // the service city whose area holds the point, the nearest centre first
        backend.route("POST", "/city/code", call -> {
            double lat = Double.parseDouble(call.required("lat")), lng = Double.parseDouble(call.required("lng"));
            City found = null;
            double best = Double.MAX_VALUE;
            synchronized (cities) {
                for (City city : cities.values()) {
                    double d = km(lat, lng, city.lat, city.lng);
                    if (d <= city.radiusKm && d < best) {
                        best = d;
                        found = city;
                    }
                }
            }
            if (found == null) throw new Backend.ApiError(1, "当前位置不在服务城市内");
            return found.bean();
        });
        backend.route("POST", "/version/get", call -> {
            call.required("appType");
            if (version != null) return version;
            Map<String, Object> none = new LinkedHashMap<>();
            none.put("version", 0);
            return none;
        });
        backend.route("GET", "/app/v1/index/log", call -> {
            backend.accounts.current(call);
            call.required("version");
            return null;
        });
    }
}

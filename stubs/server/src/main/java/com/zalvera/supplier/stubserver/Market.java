package com.zalvera.supplier.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The market's store and its endpoints (ApiService), each answer computed from the request and the store. */
class Market {

    /** A refused request: answered with success 0, this message and errorCode. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The parameters of a request, read from the one place its ApiService method puts them. */
    static class P {
        final Map<String, String> m = new HashMap<>();
        byte[] file;
        String fileName;

        String s(String k) {
            String v = m.get(k);
            if (v == null || v.isEmpty()) throw fail("缺少参数" + k);
            return v;
        }

        String o(String k) {
            String v = m.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            String v = o(k);
            try {
                return v.isEmpty() ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw fail("参数" + k + "格式不正确");
            }
        }
    }

    interface H {
        Object run(P p);
    }

    private final Map<String, H> routes = new HashMap<>();
    private final Map<String, Character> sources = new HashMap<>();
    private final JsonObject d;
    private final Map<String, JsonObject> goods, classifies, brands, banners, customers, areas;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final List<JsonObject> cart = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int seq = 2000;

    Market(InputStream data) {
        d = JsonParser.parseReader(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
        goods = index("goods", "goodsId");
        classifies = index("classifies", "classifyId");
        brands = index("brands", "brandId");
        banners = index("banners", "rollPictureId");
        customers = index("customers", "customerId");
        areas = index("areas", "areaId");
        for (JsonObject u : customers.values()) {
            u.addProperty("smallImage", pic("avatar", id(u), "small"));
            u.addProperty("bigImage", pic("avatar", id(u), "big"));
        }
        for (JsonElement e : d.getAsJsonArray("orders")) {
            JsonObject src = e.getAsJsonObject();
            JsonArray lines = new JsonArray();
            for (Map.Entry<String, JsonElement> l : src.getAsJsonObject("goods").entrySet())
                lines.add(line(good(l.getKey()), l.getValue().getAsInt(), ""));
            src.remove("goods");
            JsonObject o = order(customer(s(src, "userId")), src, lines);
            orders.put(s(o, "orderId"), o);
        }
        for (JsonElement e : d.getAsJsonArray("cart")) cart.add(e.getAsJsonObject());
        routes();
    }

    private void routes() {
        on("GET", "commonApi/sendMessage", 'Q', p -> sendMessage(p.s("phone")));
        on("GET", "commonApi/getAgreeMent", 'Q', p -> {
            JsonElement a = d.getAsJsonObject("agreements").get(p.s("type"));
            if (a == null) throw fail("协议不存在");
            return a;
        });
        on("GET", "commonApi/getFisrtClassifyList", 'Q', p -> classifyList(""));
        on("GET", "commonApi/getSecondClassifyList", 'Q', p -> {
            String first = p.s("firstClassifyId");
            if (!classifies.containsKey(first)) throw fail("分类不存在");
            return classifyList(first);
        });
        on("GET", "commonApi/listGoodsType", 'Q', p -> types(good(p.s("goodsId"))));
        on("GET", "commonApi/listBrandByClassify", 'Q', p -> {
            JsonArray a = new JsonArray();
            for (JsonObject b : brands.values())
                if (!filter(p.o("firstClassify"), p.o("secondClassify"), id(b), "").isEmpty()) a.add(brand(b));
            return a;
        });
        on("GET", "commonApi/relevantName", 'Q', p -> relevantName(p.o("searchName").trim()));
        on("POST", "commonApi/listGoodsByConditions", 'B', p -> {
            List<JsonObject> found = filter(p.o("firstClassify"), p.o("secondClassify"), p.o("brandId"), p.o("searchName").trim());
            int size = size(p.i("size", 20)), from = (Math.max(p.i("page", 1), 1) - 1) * size;
            return obj("list", products(found, from, size), "hasNextPage", from + size < found.size());
        });
        on("GET", "commonApi/getCustomerInfo", 'Q', p -> userInfo(customer(p.s("customerId"))));
        on("GET", "commonApi/customerDetail", 'Q', p -> {
            JsonObject u = customer(p.s("customerId"));
            return obj("areaName", s(area(s(u, "areaId")), "areaName"), "shopName", s(u, "shopName"), "userAddress", s(u, "userAddress"),
                    "userImage", s(u, "smallImage"), "userName", s(u, "userName"), "userPhone", s(u, "phone"));
        });
        on("GET", "commonApi/getDeliveryDetail", 'Q', p -> {
            JsonObject a = area(p.s("areaId"));
            return obj("address", s(a, "address"), "areaName", s(a, "areaName"), "money", a.get("money"));
        });
        on("GET", "commonApi/getGoodsDetail", 'Q', p -> detail(good(p.s("goodsId"))));
        on("GET", "commonApi/validateToken", 'Q', p -> {
            String customerId = tokens.get(p.s("token"));
            if (customerId == null) throw new Fail(201, "登录已失效，请重新登录");
            return customerId;
        });
        on("POST", "commonApi/updateCustomerImage", 'B', p -> {
            JsonObject u = customer(p.s("customerId"));
            u.addProperty("smallImage", p.s("smallImage"));
            u.addProperty("bigImage", p.s("bigImage"));
            return s(u, "bigImage");
        });
        on("GET", "commonApi/getInformation", 'Q', p -> d.get("information"));
        on("POST", "commonApi/login", 'B', p -> login(p.s("phone"), p.o("code")));
        on("POST", "app/feedback/saveFeedback", 'F', p -> {
            customer(p.s("userId"));
            if (p.o("feedbackContent").trim().isEmpty()) throw fail("请填写反馈内容");
            String id = "fb" + (++seq);
            feedback.add(obj("feedbackId", id, "userId", p.o("userId"), "feedbackContent", p.o("feedbackContent"),
                    "feedbackPhone", p.o("feedbackPhone"), "createTime", now()));
            return id;
        });
        on("POST", "app/order/getOrderCarList", 'F', p -> {
            String user = id(customer(p.s("userId")));
            JsonArray a = new JsonArray();
            for (JsonObject c : cart) if (user.equals(s(c, "userId"))) a.add(cartRow(c));
            return a;
        });
        on("POST", "app/order/getOrderCarInfo", 'F', p -> cartRow(cartItem(p.s("carId"))));
        on("POST", "app/order/deleteOrderCarGoods", 'F', p -> {
            List<String> ids = new ArrayList<>();
            for (String id : p.s("orderCarGoodsIds").split(",")) ids.add(id.trim());
            int before = cart.size();
            cart.removeIf(c -> ids.contains(s(c, "carId")));
            if (cart.size() == before) throw fail("进货单中没有这些商品");
            return String.join(",", ids);
        });
        on("POST", "app/order/updateOrderCar", 'F', p -> saveCart(p, cartItem(p.s("carId"))));
        on("POST", "app/order/addOrderCar", 'F', p -> saveCart(p, null));
        on("POST", "app/operate/selectOperateGoodsList", 'F', p -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("recommendGoods")) list.add(good(e.getAsString()));
            return page(list, p);
        });
        on("POST", "app/operate/getBannerGoodsList", 'F', p -> {
            JsonObject b = banners.get(p.s("rollPictureId"));
            if (b == null) throw fail("活动不存在");
            return page(bannerGoods(b), p);
        });
        on("POST", "app/operate/operateBannerList", 'F', p -> {
            int type = p.i("type", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : banners.values()) if (n(b, "type", 0) == type) list.add(b);
            list.sort((a, b) -> n(a, "rollPictureSort", 0) - n(b, "rollPictureSort", 0));
            JsonArray a = new JsonArray();
            for (JsonObject b : list) a.add(banner(b));
            return a;
        });
        on("POST", "app/order/getDeliveryInfo", 'Q', p -> {
            JsonObject a = area(p.s("areaId"));
            JsonArray times = new JsonArray();
            for (JsonElement t : a.getAsJsonArray("times")) {
                JsonObject time = t.getAsJsonObject().deepCopy();
                time.addProperty("deliveryId", s(a, "deliveryId"));
                times.add(time);
            }
            return obj("deliveryId", s(a, "deliveryId"), "deliveryAddress", s(a, "deliveryAddress"), "mobile", s(a, "mobile"),
                    "deliveryTimeList", times);
        });
        on("POST", "app/order/addOrderInfo", 'F', this::addOrder);
        on("POST", "app/order/cancelOrder", 'F', p -> {
            JsonObject o = orders.get(p.s("orderId"));
            if (o == null || !s(o, "userId").equals(p.s("userId"))) throw fail("订单不存在");
            int status = n(o, "orderStatus", 0);
            if (status != 0) throw fail(status == 5 ? "订单已取消" : "订单已出库，无法取消");
            o.addProperty("orderStatus", 5);
            o.addProperty("cancelTime", now());
            o.add("updateTime", o.get("cancelTime"));
            return s(o, "orderId");
        });
        on("POST", "app/order/getOrderInfoList", 'F', p -> {
            String user = id(customer(p.s("userId")));
            int tab = p.i("orderStatus", 4);
            if (tab < 1 || tab > 4) throw fail("订单状态不正确");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : orders.values()) {
                int st = n(o, "orderStatus", 0);
                if (user.equals(s(o, "userId")) && (tab == 1 ? st <= 2 : tab == 2 ? st == 3 : tab == 3 ? st == 4 : true)) list.add(o);
            }
            list.sort((a, b) -> (s(b, "createTime") + s(b, "orderId")).compareTo(s(a, "createTime") + s(a, "orderId")));
            int size = size(p.i("pageSize", 20)), from = Math.max(p.i("page", 0), 0) * size;
            JsonArray a = new JsonArray();
            for (int i = from; i < Math.min(from + size, list.size()); i++) a.add(list.get(i));
            return a;
        });
        on("POST", "app/order/getOrderInfo", 'Q', p -> {
            JsonObject o = orders.get(p.s("orderId"));
            if (o == null) throw fail("订单不存在");
            return o;
        });
        on("POST", "app/operate/selectOperateBrandList", 'Q', p -> {
            JsonArray a = new JsonArray();
            int sort = 0;
            for (JsonElement e : d.getAsJsonArray("recommendBrands")) {
                JsonObject b = brands.get(e.getAsString());
                sort++;
                a.add(obj("operateBrandId", "ob" + sort, "operateBrandSort", sort, "brandId", id(b), "brandName", s(b, "brandName"),
                        "brandSmallUrl", pic("brand", id(b), "small"), "brandBigUrl", pic("brand", id(b), "big")));
            }
            return a;
        });
        on("GET", "commonApi/searchGoodsByCode", 'Q', p -> {
            String code = p.s("code");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : goods.values()) if (g.has("codes") && g.getAsJsonArray("codes").contains(new JsonPrimitive(code))) found.add(g);
            if (found.isEmpty()) return null;
            if (found.size() == 1) return obj("isSingle", 0, "detail", detail(found.get(0)));
            return obj("isSingle", 1, "list", products(found, 0, found.size()));
        });
        on("POST", "commonPhoto/upload", 'M', p -> {
            if (p.file == null) throw fail("没有收到图片");
            String name = p.fileName == null ? "" : p.fileName, ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
            String base = "upload/" + (++seq);
            uploads.put(base + "_big" + ext, p.file);
            uploads.put(base + "_small" + ext, p.file);
            return obj("bigName", base + "_big" + ext, "smallName", base + "_small" + ext);
        });
    }

    private void on(String method, String path, char source, H h) {
        routes.put(method + " " + path, h);
        sources.put(method + " " + path, source);
    }

    /** Calls of the sign-in screen, answered whatever token the app still holds. */
    private static final List<String> SIGN_IN = Arrays.asList("commonApi/sendMessage", "commonApi/login", "commonApi/validateToken",
            "commonApi/getAgreeMent");

    /** Answers one request to the API: an HTTP status and the envelope. */
    synchronized Object[] handle(String method, String path, String token, String query, String contentType, byte[] body) {
        String key = method + " " + path;
        H h = routes.get(key);
        try {
            if (h == null) return new Object[]{404, envelope(0, "接口不存在", 404, null)};
            if (token != null && !token.isEmpty() && !tokens.containsKey(token) && !SIGN_IN.contains(path))
                throw new Fail(201, "登录已失效，请重新登录");
            P p = new P();
            char source = sources.get(key);
            String text = new String(body, StandardCharsets.UTF_8);
            if (source == 'Q') form(query, p.m);
            else if (source == 'F') form(text, p.m);
            else if (source == 'M') multipart(body, contentType == null ? "" : contentType, p);
            else if (!text.trim().isEmpty())
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                    if (!e.getValue().isJsonNull())
                        p.m.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            Object data = h.run(p);
            return new Object[]{200, envelope(1, "成功", 0, data)};
        } catch (Fail f) {
            return new Object[]{200, envelope(0, f.getMessage(), f.code, null)};
        } catch (RuntimeException e) {
            return new Object[]{200, envelope(0, "请求格式不正确", 400, null)};
        }
    }

    private static JsonObject envelope(int success, String message, int code, Object data) {
        return obj("meta", obj("success", success, "message", message, "errorCode", code), "data", data);
    }

    // ---- sign-in ----

    private Object sendMessage(String phone) {
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
        customerByPhone(phone);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码：" + code);
        return null;
    }

    private Object login(String phone, String code) {
        JsonObject u = customerByPhone(phone);
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw fail("验证码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id(u));
        return obj("customerId", id(u), "areaId", s(u, "areaId"), "token", token, "headImg", s(u, "smallImage"), "shopName", s(u, "shopName"));
    }

    private JsonObject customerByPhone(String phone) {
        for (JsonObject u : customers.values()) if (phone.equals(s(u, "phone"))) return u;
        throw fail("该手机号未开通账号");
    }

    // ---- goods ----

    private JsonArray classifyList(String parent) {
        JsonArray a = new JsonArray();
        for (JsonObject c : classifies.values())
            if (parent.equals(s(c, "parentId")))
                a.add(obj("classifyId", id(c), "classifyName", s(c, "classifyName"),
                        "smallPhotoUrl", pic("classify", id(c), "small"), "bigPhotoUrl", pic("classify", id(c), "big")));
        return a;
    }

    private JsonObject brand(JsonObject b) {
        return obj("brandId", id(b), "brandName", s(b, "brandName"), "smallPhotoUrl", pic("brand", id(b), "small"), "bigPhotoUrl", pic("brand", id(b), "big"));
    }

    /** Goods matching every non-empty filter, in the store's order. */
    private List<JsonObject> filter(String first, String second, String brandId, String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods.values())
            if ((first.isEmpty() || first.equals(s(g, "firstClassifyId"))) && (second.isEmpty() || second.equals(s(g, "secondClassifyId")))
                    && (brandId.isEmpty() || brandId.equals(s(g, "brandId"))) && s(g, "goodsName").toLowerCase().contains(name.toLowerCase()))
                list.add(g);
        return list;
    }

    private JsonArray relevantName(String text) {
        Set<String> names = new LinkedHashSet<>();
        if (text.isEmpty()) for (JsonElement e : d.getAsJsonArray("hotWords")) names.add(e.getAsString());
        else for (JsonObject g : filter("", "", "", text)) if (n(g, "goodsStatus", 1) == 1) names.add(s(g, "goodsName"));
        JsonArray a = new JsonArray();
        for (String name : names) a.add(obj("name", name));
        return a;
    }

    private List<JsonObject> bannerGoods(JsonObject b) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("goods")) list.add(good(e.getAsString()));
        return list;
    }

    private JsonObject banner(JsonObject b) {
        String id = id(b);
        return obj("rollPictureId", id, "rollPictureName", s(b, "rollPictureName"), "rollPictureSort", b.get("rollPictureSort"),
                "rollPictureType", b.get("rollPictureType"), "type", b.get("type"), "rollPicturePhoto", pic("banner", id, "photo"),
                "rollPicturePhotoDetail", pic("banner", id, "detail"), "photoContent", pic("banner", id, "content"),
                "list", products(bannerGoods(b), 0, Integer.MAX_VALUE));
    }

    /** Pages counted from 1, a page below 1 being the first. */
    private JsonArray page(List<JsonObject> list, P p) {
        int size = size(p.i("pageSize", 20));
        return products(list, (Math.max(p.i("page", 1), 1) - 1) * size, size);
    }

    private static int size(int size) {
        return size > 0 ? size : 20;
    }

    private JsonArray products(List<JsonObject> list, int from, int size) {
        JsonArray a = new JsonArray();
        for (int i = from; i < list.size() && i - from < size; i++) a.add(product(list.get(i)));
        return a;
    }

    /** A good with the field names of bean/Product (lists read the goods* names, the detail the others). */
    private JsonObject product(JsonObject g) {
        String id = id(g), names = "";
        for (JsonElement t : types(g)) names += (names.isEmpty() ? "" : "/") + s(t.getAsJsonObject(), "typeName");
        JsonObject b = brands.get(s(g, "brandId"));
        JsonObject p = obj("goodsId", id, "brandName", b == null ? "" : s(b, "brandName"), "typeName", names,
                "typeList", types(g), "typeNum", g.has("types") ? 1 : 0,
                "smallPhoto", pic("goods", id, "small"), "bigPhoto", pic("goods", id, "big"),
                "goodsSmallPhoto", pic("goods", id, "small"), "goodsBigPhoto", pic("goods", id, "big"),
                "salePrice", g.get("salePrice"), "oldSalePrice", g.get("oldSalePrice"),
                "goodsSalePrice", g.get("salePrice"), "goodsOldSalePrice", g.get("oldSalePrice"),
                "stockStatus", n(g, "stockStatus", 1), "goodsStockStatus", n(g, "stockStatus", 1), "goodsStatus", n(g, "goodsStatus", 1),
                "isLimit", n(g, "limitNum", 0) > 0 ? 1 : 0, "limitNum", n(g, "limitNum", 0));
        for (String k : new String[]{"goodsName", "goodsUnit", "goodsPackUnit", "packNum", "goodsSpecs", "goodsGuarantee", "goodsArea",
                "firstClassifyId", "secondClassifyId"})
            p.add(k, g.get(k));
        return p;
    }

    /** The detail; a good without types shows its own picture as the one entry of typeList. */
    private JsonObject detail(JsonObject g) {
        JsonObject p = product(g);
        if (!g.has("types")) {
            String id = id(g);
            p.add("typeList", arr(obj("typeId", id, "typeName", s(g, "goodsName"), "name", s(g, "goodsName"),
                    "smallPhoto", pic("goods", id, "small"), "bigPhoto", pic("goods", id, "big"),
                    "typeStatus", n(g, "goodsStatus", 1), "typeStockStatus", n(g, "stockStatus", 1))));
        }
        return p;
    }

    private JsonArray types(JsonObject g) {
        JsonArray a = new JsonArray();
        if (g.has("types"))
            for (JsonElement e : g.getAsJsonArray("types")) {
                JsonObject t = e.getAsJsonObject();
                a.add(obj("typeId", id(t), "typeName", s(t, "typeName"), "name", s(g, "goodsName") + "（" + s(t, "typeName") + "）",
                        "smallPhoto", pic("goods", id(t), "small"), "bigPhoto", pic("goods", id(t), "big"),
                        "typeStatus", n(g, "goodsStatus", 1), "typeStockStatus", n(t, "typeStockStatus", 1)));
            }
        return a;
    }

    // ---- cart ----

    private JsonObject cartItem(String carId) {
        for (JsonObject c : cart) if (carId.equals(s(c, "carId"))) return c;
        throw fail("进货单中没有该商品");
    }

    /** Adds a row (or replaces the user's row of that good) or updates the given row; answers its carId. */
    private Object saveCart(P p, JsonObject row) {
        String user = id(customer(p.s("userId")));
        JsonObject g = good(p.s("goodsId"));
        int num = p.i("goodsNum", 0);
        JsonArray details = new JsonArray();
        if (!p.o("carDetails").isEmpty()) {
            num = 0;
            Set<String> typeIds = new LinkedHashSet<>();
            for (JsonElement t : types(g)) typeIds.add(id(t.getAsJsonObject()));
            for (JsonElement e : JsonParser.parseString(p.o("carDetails")).getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                if (!typeIds.contains(s(f, "goodsTypeId"))) throw fail("商品型号不存在");
                num += n(f, "carDetailNum", 0);
                details.add(obj("goodsTypeId", s(f, "goodsTypeId"), "carDetailNum", n(f, "carDetailNum", 0)));
            }
        }
        if (num <= 0) throw fail("商品数量须大于0");
        if (n(g, "goodsStatus", 1) == 0) throw fail("商品已下架");
        if (n(g, "stockStatus", 1) == 0) throw fail("商品补货中");
        int limit = n(g, "limitNum", 0);
        if (limit > 0 && num > limit) throw fail("该商品限购" + limit + s(g, "goodsUnit"));
        if (row != null && !user.equals(s(row, "userId"))) throw fail("进货单中没有该商品");
        if (row == null) for (JsonObject c : cart) if (user.equals(s(c, "userId")) && id(g).equals(s(c, "goodsId"))) row = c;
        if (row == null) {
            row = obj("carId", "car" + (++seq), "userId", user);
            cart.add(row);
        }
        row.add("goodsId", g.get("goodsId"));
        row.addProperty("goodsNum", num);
        row.addProperty("remark", p.o("remark"));
        row.addProperty("carGoodsRemark", p.o("carGoodsRemark"));
        row.addProperty("remarkType", p.i("remarkType", g.has("types") ? 2 : 1));
        row.addProperty("goodsClassify", p.o("goodsClassify").isEmpty() ? s(g, "firstClassifyId") : p.o("goodsClassify"));
        row.add("carDetails", details);
        return s(row, "carId");
    }

    /** A row with the field names of bean/CartGoods. */
    private JsonObject cartRow(JsonObject c) {
        JsonObject g = good(s(c, "goodsId"));
        String carId = s(c, "carId"), id = id(g);
        JsonArray details = new JsonArray();
        if (c.has("carDetails")) for (JsonElement e : c.getAsJsonArray("carDetails")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("carId", carId);
            f.addProperty("carDetailId", carId + "-" + s(f, "goodsTypeId"));
            details.add(f);
        }
        JsonObject classify = classifies.get(s(g, "firstClassifyId"));
        return obj("carId", carId, "userId", s(c, "userId"), "goodsId", id, "goodsName", s(g, "goodsName"), "goodsUnit", s(g, "goodsUnit"),
                "goodsMoney", g.get("salePrice"), "goodsNum", c.get("goodsNum"), "goodsCount", c.get("goodsNum"),
                "goodsSmallPictureUrl", pic("goods", id, "small"), "goodsBigPictureUrl", pic("goods", id, "big"),
                "goodsClassify", c.has("goodsClassify") ? s(c, "goodsClassify") : s(g, "firstClassifyId"),
                "classfyName", classify == null ? "" : s(classify, "classifyName"), "remark", s(c, "remark"), "goodsRemark", s(c, "remark"),
                "carGoodsRemark", s(c, "carGoodsRemark"), "remarkType", n(c, "remarkType", 1),
                "goodsStockStatus", n(g, "stockStatus", 1), "goodsStatus", n(g, "goodsStatus", 1), "carDetailList", details);
    }

    // ---- orders ----

    private Object addOrder(P p) {
        JsonObject u = customer(p.s("userId"));
        int postWay = p.i("postWay", -1);
        if (postWay != 0 && postWay != 1) throw fail("配送方式不正确");
        String timeId = p.o("deliveryTimeId");
        JsonObject slot = null;
        for (JsonElement t : area(s(u, "areaId")).getAsJsonArray("times")) if (timeId.equals(id(t.getAsJsonObject()))) slot = t.getAsJsonObject();
        if (postWay == 1 && (slot == null || n(slot, "timeStatus", 1) == 0)) throw fail("该配送时段不可选");
        JsonArray lines = new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : cart) {
            JsonObject g = good(s(c, "goodsId"));
            if (id(u).equals(s(c, "userId")) && n(g, "goodsStatus", 1) == 1 && n(g, "stockStatus", 1) == 1) {
                rows.add(c);
                lines.add(line(g, n(c, "goodsNum", 0), s(c, "remark")));
            }
        }
        if (rows.isEmpty()) throw fail("进货单中没有可下单的商品");
        JsonObject src = obj("orderId", "o" + (++seq), "postWay", postWay, "deliveryTimeId", timeId, "postTime", p.s("postTime"),
                "remark", p.o("remark"), "address", p.o("address"), "consigneeName", p.o("consigneeName"), "consigneeMobile", p.o("consigneeMobile"));
        JsonObject o = order(u, src, lines);
        orders.put(s(o, "orderId"), o);
        cart.removeAll(rows);
        return s(o, "orderId");
    }

    private JsonObject line(JsonObject g, int num, String remark) {
        return obj("goodsId", id(g), "goodsName", s(g, "goodsName"), "goodsSalePrice", g.get("salePrice"), "goodsNumber", num,
                "goodsRemark", remark, "goodsSmallPictureUrl", pic("goods", id(g), "small"));
    }

    /** An order with the field names of bean/Order: the customer's defaults, then src, then its goods. */
    private JsonObject order(JsonObject u, JsonObject src, JsonArray lines) {
        String now = now();
        JsonObject o = obj("userId", id(u), "userName", s(u, "userName"), "userShopName", s(u, "shopName"), "userAddressId", id(u),
                "mixQueryUser", "", "consigneeName", s(u, "userName"), "consigneeMobile", s(u, "phone"), "address", s(u, "userAddress"),
                "orderStatus", 0, "payType", 0, "postWay", 1, "postTime", "", "deliveryTimeId", "", "remark", "",
                "createTime", now, "updateTime", now, "cancelTime", "", "settleTime", "", "deliveryTime", "");
        for (Map.Entry<String, JsonElement> e : src.entrySet()) o.add(e.getKey(), e.getValue());
        if (n(o, "postWay", 1) == 0) o.addProperty("address", s(area(s(u, "areaId")), "deliveryAddress"));
        if (!src.has("updateTime")) o.add("updateTime", o.get("createTime"));
        double money = 0;
        for (JsonElement l : lines) money += l.getAsJsonObject().get("goodsSalePrice").getAsDouble() * n(l.getAsJsonObject(), "goodsNumber", 0);
        o.addProperty("money", Math.round(money * 100) / 100.0);
        o.addProperty("goodsNum", lines.size());
        o.add("orderDetailVOS", lines);
        o.addProperty("orderNum", s(o, "createTime").replaceAll("\\D", "") + s(o, "orderId").replaceAll("\\D", ""));
        return o;
    }

    private JsonObject userInfo(JsonObject u) {
        int[] count = new int[6];
        for (JsonObject o : orders.values()) if (id(u).equals(s(o, "userId"))) count[n(o, "orderStatus", 0)]++;
        return obj("shopName", s(u, "shopName"), "smallImage", s(u, "smallImage"), "bigImage", s(u, "bigImage"),
                "jxzNum", count[0] + count[1] + count[2], "djsNum", count[3], "ywcNum", count[4],
                "allNum", count[0] + count[1] + count[2] + count[3] + count[4] + count[5]);
    }

    // ---- store look-ups and helpers ----

    private JsonObject good(String id) {
        JsonObject g = goods.get(id);
        if (g == null) throw fail("商品不存在");
        return g;
    }

    private JsonObject customer(String id) {
        JsonObject u = customers.get(id);
        if (u == null) throw fail("用户不存在");
        return u;
    }

    private JsonObject area(String id) {
        JsonObject a = areas.get(id);
        if (a == null) throw fail("区域不存在");
        return a;
    }

    private Map<String, JsonObject> index(String list, String key) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonElement e : d.getAsJsonArray(list)) m.put(s(e.getAsJsonObject(), key), e.getAsJsonObject());
        return m;
    }

    /** The picture name of a thing, served by the image host. */
    private static String pic(String kind, String id, String size) {
        return kind + "/" + id + "_" + size + ".png";
    }

    /** The id of anything in the store: its first field. */
    private static String id(JsonObject o) {
        return o.entrySet().iterator().next().getValue().getAsString();
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int n(JsonObject o, String k, int def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private static Fail fail(String message) {
        return new Fail(400, message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** A JSON object of key/value pairs; values are JSON elements, strings, numbers, booleans or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, (String) v);
        }
        return o;
    }

    private static void form(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        try {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void multipart(byte[] body, String contentType, P p) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) return;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                p.file = bytes;
                p.fileName = file.group(1);
            } else if (name.find()) p.m.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }
}

/*
 * The stand-in server's public list routes: recommended and featured activities per city, the
 * home categories and carousel, search, shop pages and their activities, posters, the counters
 * and the ads per position. Part of the stand-in server (see StubServer).
 */
package com.evnonor.bsyq.stub;

import static com.evnonor.bsyq.stub.StubServer.API;
import static com.evnonor.bsyq.stub.StubServer.fail;
import static com.evnonor.bsyq.stub.StubServer.ok;
import static com.evnonor.bsyq.stub.StubServer.page;

import com.evnonor.bsyq.stub.StubServer.Req;
import com.evnonor.bsyq.stub.StubServer.Resp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class LandingRoutes extends RouteGroup {
    static final String LANDING = API + "LandingPage/";
    /** the shop's business cycle as GetShopInformation names it (ShopManager/GetAll gives the number) */
    static final String[] CYCLES = {"EveryDay", "MondayToFriday", "MondayToSaturday"};

    LandingRoutes(Routes r) {
        super(r);
    }

    void register(StubServer s) {
        s.on("POST", LANDING + "RecommendList", req -> {
            r.user(req);
            return ok(page(activityItems(activitiesIn(req.param("cityCode"), req.param("filter"))), req));
        });
        s.on("POST", LANDING + "ChoicenessList", req -> ok(page(activityItems(flagged("choiceness")), req)));
        s.on("POST", LANDING + "StartActivity", req -> ok(page(activityItems(flagged("poster")), req)));

        s.on("POST", LANDING + "Index", req -> {
            List<JSONObject> categories = store.list("categories");
            sortBy(categories, "priority");
            return ok(obj("topCategoryList", array(categories), "carouselActivityList", carousel("")));
        });
        s.on("GET", LANDING + "GetCarousel", req -> ok(carousel(req.param("CityCode"))));

        s.on("GET", LANDING + "GetVitalCoefficients", req -> {
            int participants = 0;
            int views = 0;
            for (JSONObject a : store.list("activities")) {
                participants += a.optInt("orderTotalOfFree");
                views += a.optInt("views");
            }
            return ok(obj("totalNumberOfParticipants", participants, "totalBrowsingVolume", views));
        });

        s.on("POST", LANDING + "IndexSearch", req -> search(req, req.param("cityCode")));
        s.on("GET", LANDING + "GetMoreList", req -> search(req, req.param("CityCode")));

        s.on("GET", LANDING + "GetShopInformation", req -> {
            String userId = r.user(req);
            JSONObject shop = shop(req.param("Id"));
            if (shop == null) return fail("店铺不存在");
            JSONObject o = new JSONObject(shop.toString());
            for (String hidden : new String[] {"managerId", "verifyCode"}) o.remove(hidden);
            int cycle = shop.optInt("businessCycle");
            set(o, "businessCycle", cycle >= 0 && cycle < CYCLES.length ? CYCLES[cycle] : CYCLES[0]);
            set(o, "isCollected", UserRoutes.favorite(store, userId, shop.opt("id"), "1") != null);
            return ok(o);
        });
        s.on("GET", LANDING + "GetAllActivityByShopId", req -> {
            r.user(req);
            List<JSONObject> found = where("activities", "shopId", req.param("Filter"));
            sortDesc(found, "creationTime");
            return ok(page(activityItems(found), req));
        });

        s.on("GET", API + "AdFrontEnd/GetAdByPositionName", req -> {
            String city = req.param("CityCode");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject ad : where("ads", "positionName", req.param("positionName"))) {
                String adCity = ad.optString("cityCode");
                if (adCity.isEmpty() || adCity.equals(city)) found.add(obj("id", ad.opt("id"),
                        "pictureUrl", ad.optString("pictureUrl"), "jumpUrl", ad.optString("jumpUrl"), "priority", ad.optInt("priority")));
            }
            sortBy(found, "priority");
            return ok(array(found));
        });
    }

    Resp search(Req req, String city) throws Exception {
        return ok(page(activityItems(activitiesIn(city, req.param("filter"))), req));
    }

    /** The activities with that flag set, newest first. */
    List<JSONObject> flagged(String flag) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : store.list("activities")) {
            if (a.optBoolean(flag)) out.add(a);
        }
        sortDesc(out, "creationTime");
        return out;
    }

    /** The carousel activities (of one city, or all when the code is empty), by priority. */
    JSONArray carousel(String city) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : store.list("activities")) {
            if (a.optInt("carouselPriority") > 0 && (city.isEmpty() || city.equals(a.optString("cityCode")))) {
                found.add(obj("activityId", a.optInt("activityId"), "activityUrl", a.optString("activityUrl"),
                        "logoPicture", a.optString("logoPicture"), "priority", a.optInt("carouselPriority")));
            }
        }
        sortBy(found, "priority");
        return array(found);
    }

    static void sortBy(List<JSONObject> list, final String intKey) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt(intKey), b.optInt(intKey));
            }
        });
    }
}

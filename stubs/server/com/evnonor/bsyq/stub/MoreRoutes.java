/*
 * The stand-in backend's routes beyond the core ones (accounts, lists, favourites, coupons,
 * merchant, sharing, mall). Part of the stand-in server (see StubServer).
 */
package com.evnonor.bsyq.stub;

public class MoreRoutes {

    static void register(StubServer s, Routes r) {
        RouteGroup[] groups = {new AccountRoutes(r), new LandingRoutes(r), new UserRoutes(r),
                new MerchantRoutes(r), new ShareRoutes(r), new MallRoutes(r)};
        for (RouteGroup g : groups) g.register(s);
    }
}

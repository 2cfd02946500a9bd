/*
 * The stand-in backend's routes beyond the core ones (lists, favourites, coupons, merchant,
 * mall). Part of the stand-in server (see StubServer).
 */
package com.evnonor.bsyq.stub;

public class MoreRoutes {

    static void register(StubServer s, Routes r) {
    }
}

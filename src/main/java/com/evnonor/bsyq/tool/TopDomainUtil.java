package com.evnonor.bsyq.tool;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the top (registrable) domain of a url's host: "https://www.a.example/x" gives "a.example",
 * "http://m.shop.com.cn/" gives "shop.com.cn". The result is always a part of the url text, so
 * callers may look it up with indexOf.
 */
public class TopDomainUtil {

    /**
     * Second-level suffixes under which a domain takes three labels instead of two.
     */
    private static final Set<String> SECOND_LEVEL = new HashSet<>(Arrays.asList(
            "com.cn", "net.cn", "org.cn", "gov.cn", "edu.cn", "ac.cn", "mil.cn",
            "com.hk", "com.tw", "com.mo", "co.uk", "org.uk", "co.jp", "co.kr", "com.au", "com.sg"));

    public TopDomainUtil() {
    }

    /**
     * @return the top domain of the url's host; the whole host when it is an IP address or has a
     * single label; "" when the url has no host
     */
    public String getTopDomain(String url) {
        String host = getHost(url);
        if (host.length() == 0 || isIp(host)) {
            return host;
        }
        String[] labels = host.split("\\.");
        int count = labels.length;
        if (count <= 2) {
            return host;
        }
        int keep = 2;
        String lastTwo = (labels[count - 2] + "." + labels[count - 1]).toLowerCase();
        if (SECOND_LEVEL.contains(lastTwo)) {
            keep = 3;
        }
        int start = 0;
        for (int i = 0; i < count - keep; i++) {
            start += labels[i].length() + 1;
        }
        return host.substring(start);
    }

    private static String getHost(String url) {
        if (url == null) {
            return "";
        }
        String rest = url.trim();
        int scheme = rest.indexOf("://");
        if (scheme != -1) {
            rest = rest.substring(scheme + 3);
        }
        int end = rest.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i != -1 && i < end) {
                end = i;
            }
        }
        rest = rest.substring(0, end);
        int at = rest.lastIndexOf('@');
        if (at != -1) {
            rest = rest.substring(at + 1);
        }
        int port = rest.indexOf(':');
        if (port != -1) {
            rest = rest.substring(0, port);
        }
        while (rest.endsWith(".")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        return rest;
    }

    private static boolean isIp(String host) {
        return host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }
}

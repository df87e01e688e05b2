// Stand-in for the LanreVan payment SDK's ClientHelper (billing): makes transaction ids.
package com.lanrevan.pay;

import java.util.concurrent.atomic.AtomicLong;

public class ClientHelper {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    public static String generateTid() {
        return String.valueOf(NEXT.getAndIncrement());
    }
}

// Stand-in for the LanreVan payment SDK's init callback (billing).
package com.lanrevan.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String loginResult, String resultDesc);
}

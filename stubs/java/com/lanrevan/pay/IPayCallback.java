// Stand-in for the LanreVan payment SDK's pay callback (billing).
package com.lanrevan.pay;

public abstract class IPayCallback {
    public abstract void onFinished(BlueMessage msg);

    public String onPrepared() {
        return null;
    }
}

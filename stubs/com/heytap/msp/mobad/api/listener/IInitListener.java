// Stand-in for OPPO's ad SDK (not served here): hears whether the SDK started.
package com.heytap.msp.mobad.api.listener;

public interface IInitListener {
    void onSuccess();

    void onFailed(String reason);
}

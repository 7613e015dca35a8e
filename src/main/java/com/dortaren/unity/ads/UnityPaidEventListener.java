package com.dortaren.unity.ads;

/**
 * Receives paid-event reports; valueInMicros is millionths of the currency unit, so 1500000 with
 * "USD" means 1.50 USD.
 */
public interface UnityPaidEventListener {
    /**
     * Called when an ad triggers an OnPaidEvent.
     *
     * @param precision precision code
     * @param valueInMicros micro currency
     * @param currencyCode currency code as ISO 4217 three-letter code
     */
    void onPaidEvent(
            int precision,
            long valueInMicros,
            String currencyCode
    );
}

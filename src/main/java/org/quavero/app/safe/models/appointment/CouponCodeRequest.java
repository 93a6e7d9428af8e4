/*
 * Carries a single coupon code; the setter returns this so the request can be built inline.
 */
package org.quavero.app.safe.models.appointment;

public class CouponCodeRequest {
    private String couponCode;

    public CouponCodeRequest setCouponCode(String couponCode) {
        this.couponCode = couponCode;
        return this;
    }
}

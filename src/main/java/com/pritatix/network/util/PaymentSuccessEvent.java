package com.pritatix.network.util;

/**
 * EventBus event posted by VipActivity once an order is reported paid or pending.
 */
public class PaymentSuccessEvent {
}

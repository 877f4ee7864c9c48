package com.intel.context.service;

/**
 * Describes a subscription a source is activated for.
 */
public class SubscriptionTuplet {
}

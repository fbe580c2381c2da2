package com.brideno.helper;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drip content: the ids of the items that are not released to the customer yet, as the drip rules
 * API gave them.
 */
public class DataProvider {
    private static final java.util.Set<String> lockedItemIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static boolean dripRulesReceived = false;

    public static void setDripLockedItemIds(Collection<String> itemIds) {
        lockedItemIds.clear();
        lockedItemIds.addAll(itemIds);
        dripRulesReceived = true;
    }

    public static boolean dripRulesAPIReceived() {
        return dripRulesReceived;
    }

    public static boolean isEmptySet() {
        return lockedItemIds.isEmpty();
    }

    public static boolean isSetContainItemId(String itemId) {
        return itemId != null && lockedItemIds.contains(itemId);
    }

    public static void clearData() {
        lockedItemIds.clear();
        dripRulesReceived = false;
    }
}

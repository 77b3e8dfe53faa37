/*
 * Builds, per placement id, a list of priority entries from app-supplied SDKPriority values,
 * sorted by the entries' own ordering, for IntegrationSDK.setLocalPriority to hand over. Both add
 * overloads build the same list, and a later add for the same placement replaces the earlier one.
 */
package com.jalnotia.ads;

import android.text.TextUtils;

import com.jalnotia.d.PriorityParser;
import com.jalnotia.f.AdLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPriority {
    private Map<String, List<PriorityParser.PriorityEntry>> priorities = new HashMap<>();

    /**
     * Returns the live map, not a copy, so changes made through it show up here.
     */
    protected Map<String, List<PriorityParser.PriorityEntry>> getPriorities() {
        return priorities;
    }

    public LocalPriority add(String placementId, List<SDKPriority> sdkPriorities) {
        // An empty placement id or no priorities leaves the map untouched and returns this for
        // chaining.
        if (TextUtils.isEmpty(placementId) || sdkPriorities == null || sdkPriorities.size() <= 0) {
            return this;
        }

        List<PriorityParser.PriorityEntry> entries = new ArrayList<>();
        for (SDKPriority priority: sdkPriorities) {
            // Null elements are skipped; if all are null, an empty list is still stored for the
            // placement.
            if (priority != null) {
                // The constructor takes priority before the pid, the reverse of SDKPriority's
                // order, and adds the placement id.
                PriorityParser.PriorityEntry entry = new PriorityParser.PriorityEntry(
                        priority.sdkName, priority.priority, priority.thirdPartyPid, placementId, priority.sdkId);
                entries.add(entry);
                AdLogger.log("LocalPriority", "placementId:" + placementId + "," + priority.toString());
            }
        }
        // Sorting uses PriorityEntry's compareTo, so the stored order need not match the order
        // given.
        Collections.sort(entries);
        priorities.put(placementId, entries);

        return this;
    }

    /**
     * Same as the List overload, for callers that pass the entries as arguments.
     */
    public LocalPriority add(String placementId, SDKPriority... sdkPriorities) {
        if (TextUtils.isEmpty(placementId) || sdkPriorities == null || sdkPriorities.length <= 0) {
            return this;
        }

        List<PriorityParser.PriorityEntry> entries = new ArrayList<>();
        for (SDKPriority priority: sdkPriorities) {
            if (priority != null) {
                PriorityParser.PriorityEntry entry = new PriorityParser.PriorityEntry(
                        priority.sdkName, priority.priority, priority.thirdPartyPid, placementId, priority.sdkId);
                entries.add(entry);
                AdLogger.log("LocalPriority", "placementId:" + placementId + "," + priority.toString());
            }
        }
        Collections.sort(entries);
        priorities.put(placementId, entries);

        return this;
    }

    public static class SDKPriority {
        private String sdkName;
        private String thirdPartyPid;
        private int priority;
        private int sdkId;

        /**
         * The fields are private but read directly by LocalPriority, which Java allows within the
         * enclosing class.
         */
        public SDKPriority(String sdkName, String thirdPartyPid, int priority, int sdkId) {
            this.sdkName = sdkName;
            this.thirdPartyPid = thirdPartyPid;
            this.priority = priority;
            this.sdkId = sdkId;
        }

        @Override
        public String toString() {
            return "SDKPriority{" +
                    "sdkName='" + sdkName + '\'' +
                    ", thirdPartyPid='" + thirdPartyPid + '\'' +
                    ", priority=" + priority +
                    ", sdkId=" + sdkId +
                    '}';
        }
    }
}

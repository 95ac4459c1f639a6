/*
 * Holds one version record: an optional code version, an optional resource version and a list of
 * named items, each with its own version. parse reads it from JSON with keys code, res and other,
 * where other is one object or an array of objects with name and version; toString writes the same
 * shape back, so a record saved with toString can be read again by parse. makeDifferent keeps only
 * what a target record has that needs updating, and the updaters test that result for emptiness to
 * decide whether a download is needed.
 */
package com.lanvavex.frameworks.update;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUpdateCluster {
    /**
     * A named entry from the other list; either field is null when its key was missing.
     */
    public static class UpdateItem {
        public String name;
        public VersionIssue version;
    }

    private List<UpdateItem>  mListItems = new ArrayList<>();
    private VersionIssue      mCodeVersion = null;
    private VersionIssue      mResVersion = null;

    /**
     * Linear search by exact name; null or empty names never match, and with duplicate names the
     * first entry wins.
     */
    public UpdateItem findItem(String name) {
        if(name == null || name.length() == 0) return null;
        for(int i=0; i<mListItems.size(); i++) {
            UpdateItem item = mListItems.get(i);
            if(name.equals(item.name))
                return item;
        }
        return null;
    }

    /**
     * Versions are copied into new VersionIssue objects, but the UpdateItem objects are added as
     * the same instances, so a change to an item shows in both clusters.
     */
    public void flushCluster(CUpdateCluster cluster) {
        if(cluster == null) return;
        mCodeVersion = cluster.mCodeVersion != null ? new VersionIssue(cluster.mCodeVersion) : null;
        mResVersion = cluster.mResVersion != null ? new VersionIssue(cluster.mResVersion) : null;
        mListItems.clear();
        for (int i=0; i<cluster.mListItems.size(); i++)
            mListItems.add(cluster.mListItems.get(i));
    }

    public void flushCodeVersion(VersionIssue version) {
        if(version == null) return;
        mCodeVersion = new VersionIssue(version);
    }

    public void flushResVersion(VersionIssue version) {
        if(version == null) return;
        mResVersion = new VersionIssue(version);
    }

    public VersionIssue getCodeVersion() {
        return mCodeVersion;
    }

    public int getCount() {
        return mListItems.size();
    }

    public UpdateItem getItem(int idx) {
        if(idx < 0 || idx >= mListItems.size()) return null;
        return mListItems.get(idx);
    }

    public VersionIssue getResVersion() {
        return mResVersion;
    }

    /**
     * True only when nothing was parsed or set; parsing null, empty or invalid JSON from the start
     * yields an empty cluster.
     */
    public boolean isEmpty() {
        return mCodeVersion == null
                && mResVersion == null
                && (mListItems == null || mListItems.size() == 0);
    }

    /**
     * Builds a cluster with the parts of to for which VersionIssue.NeedUpdate holds against this
     * cluster: its code and res versions, plus every item whose name is missing here or whose
     * version needs updating; items are added as shared references, not copies.
     */
    public CUpdateCluster makeDifferent(CUpdateCluster to) {
        CUpdateCluster result = new CUpdateCluster();
        if(VersionIssue.NeedUpdate(mCodeVersion, to.mCodeVersion))
            result.mCodeVersion = new VersionIssue(to.mCodeVersion);
        if(VersionIssue.NeedUpdate(mResVersion, to.mResVersion))
            result.mResVersion = new VersionIssue(to.mResVersion);

        for(int i=0; i<to.mListItems.size(); i++) {
            UpdateItem item = to.mListItems.get(i);
            UpdateItem localItem = findItem(item.name);
            if( localItem == null || VersionIssue.NeedUpdate(localItem.version, item.version))
                result.mListItems.add(item);
        }
        return result;
    }

    public void parse(String cjson) {
        // All fields are reset first, so parse replaces rather than merges, and a JSONException
        // part way through leaves whatever was read before it.
        mListItems.clear();
        mCodeVersion = null;
        mResVersion = null;
        if(cjson == null || cjson.isEmpty()) return;
        try {
            JSONObject version_table = new JSONObject(cjson);

            if( version_table.has("code") )
                mCodeVersion = new VersionIssue( version_table.getString("code") );

            if( version_table.has("res") )
                mResVersion = new VersionIssue( version_table.getString("res") );

            if( version_table.has("other") ) {
                List<JSONObject> root_list = new ArrayList<>();
                Object cObj = version_table.get("other");
                // other is accepted both as an array and as a single object, matching toString,
                // which writes a lone item without brackets.
                if( cObj instanceof JSONArray ) {
                    for(int i=0; i<((JSONArray) cObj).length(); i++)
                        root_list.add((JSONObject)((JSONArray) cObj).opt(i));
                } else if( cObj instanceof JSONObject ) {
                    root_list.add((JSONObject)cObj);
                }
                UpdateItem item;
                for(JSONObject each_item : root_list ) {
                    item = new UpdateItem();
                    item.name = (each_item.has("name") ? each_item.getString("name") : null);
                    item.version = (each_item.has("version") ? new VersionIssue(each_item.getString("version")) : null);
                    mListItems.add(item);
                }
            }
        } catch (JSONException jSE) { }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append('{');
        // bSplit records whether a field was already written, so commas go only between fields.
        boolean bSplit = false;

        if(mCodeVersion != null) {
            bSplit = true;
            result.append("\"code\":\"");
            result.append(mCodeVersion.toString());
            result.append('\"');
        }

        if(mResVersion != null) {
            if(bSplit) result.append(',');
            bSplit = true;
            result.append("\"res\":\"");
            result.append(mResVersion.toString());
            result.append('\"');
        }

        if(mListItems != null && mListItems.size() != 0)
        {
            if(bSplit) result.append(',');
            result.append("\"other\":");
            // With one item the output is "other":{"name":...,"version":...}; with two or more it
            // is "other":[{...},{...}].
            if( 1 < mListItems.size() )
                result.append('[');
            UpdateItem each_item;
            for(int i=0; i<mListItems.size(); i++){
                each_item = mListItems.get(i);
                if(i != 0) result.append(',');
                result.append('{');
                // An item missing its name or version is written as {}, which parse reads back as
                // an item with both fields null.
                if(each_item.name != null
                        && each_item.version != null) {
                    result.append("\"name\":\"");
                    result.append(each_item.name);
                    result.append("\",\"version\":\"");
                    result.append(each_item.version.toString());
                    result.append('\"');
                }
                result.append('}');
            }
            if( 1 < mListItems.size() )
                result.append(']');
        }

        result.append('}');

        return result.toString();
    }
}

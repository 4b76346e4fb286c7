// Stand-in for the game server's API: the loaded assets of one type by id, each with a fixed index.
package com.hypixel.hytale.server.core.asset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssetMap<T> {
    private final Map<String, T> assets = new LinkedHashMap<>();
    private final Map<String, Integer> indices = new HashMap<>();
    private final List<T> byIndex = new ArrayList<>();

    void add(String id, T asset) {
        if (assets.containsKey(id)) throw new IllegalStateException("asset " + id + " is defined twice");
        assets.put(id, asset);
        indices.put(id, byIndex.size());
        byIndex.add(asset);
    }

    public Map<String, T> getAssetMap() { return assets; }

    public int getIndex(String id) { return getIndexOrDefault(id, Integer.MIN_VALUE); }

    public int getIndexOrDefault(String id, int fallback) { return indices.getOrDefault(id, fallback); }

    public T getAsset(String id) { return assets.get(id); }

    public T getAsset(int index) { return index >= 0 && index < byIndex.size() ? byIndex.get(index) : null; }
}

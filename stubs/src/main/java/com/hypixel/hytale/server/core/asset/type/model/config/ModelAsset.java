// Stand-in for the game server's API: a model an entity can look like.
package com.hypixel.hytale.server.core.asset.type.model.config;

import com.hypixel.hytale.server.core.asset.AssetMap;
import com.hypixel.hytale.server.core.asset.AssetStore;

public class ModelAsset {
    public static AssetMap<ModelAsset> getAssetMap() { return AssetStore.models; }
}

// Stand-in for the Cocos Play runtime bridge interface (absent in the Unity build).
package com.cocos.play.bridge;

public interface ICocosPlayBridge {
}

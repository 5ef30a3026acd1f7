package org.cocos2dx.lua;

public class KyPlatformCreator {
	/**
	 * The platform of this build. Runs before the activity has a base context, so the platform
	 * must not touch resources here.
	 */
	public static KyPlatform createSDK(Cocos2dxActivity activity) {
		// YybPlatform's constructor only stores the activity, so this call reaches no resources.
		return new YybPlatform(activity);
	}
}

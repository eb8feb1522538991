/*
 * Stand-in for the channel plugin's (sign-in service) login callback.
 */
package com.talritia.chlplugins;

import com.talritia.chlplugins.common.UserInfo;

public interface IPluginsCallback {

	void onSuccess(UserInfo user);

	void onFailed(String reson);

	void onSelfLogin();
}

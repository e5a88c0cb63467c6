/*
 * Declares the injection method that fills a BaseChat's dependencies.
 */
package com.drarimex.contact2.modules;

import com.drarimex.contact2.activity.baseactivities.BaseChat;

public interface UiComponent {

	void inject(BaseChat baseChat);

}

/*
 * Declares the one injection method that fills an App's fields.
 */
package com.drarimex.contact2.modules;

import com.drarimex.contact2.App;

public interface AppComponent {

	void inject(App app);

}

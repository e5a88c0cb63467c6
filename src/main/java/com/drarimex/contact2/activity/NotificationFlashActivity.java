/*
 * Shows the plain text passed in the "content" extra, as MainActivity sends for FLASH
 * notifications, inside a scrolling text view under the shared action bar.
 */
package com.drarimex.contact2.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.baseactivities.ActionBarActivity;

public class NotificationFlashActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_flash);
		Bundle b = getIntent().getExtras();
		String content = b.getString("content");

		TextView htmlTextView = findViewById(R.id.scrollview_content);
		htmlTextView.setText(content);

	}

}

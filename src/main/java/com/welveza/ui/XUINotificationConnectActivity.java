package com.welveza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welveza.XDMServiceManager;
import com.welveza.ui.notification.manager.NotificationType;
import com.welveza.ui.progress.XUIProgressActivity;

/**
 * A tapped update notification: a progress opens its screen; any other takes the update up again where it
 * stands (XDMService).
 */
public class XUINotificationConnectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object type = getIntent().getSerializableExtra("com.sec.android.fotaprovider.NOTIFICATION_TYPE_KEY");
        if (type == NotificationType.XUI_INDICATOR_DOWNLOAD_PROGRESS) {
            startActivity(new Intent(this, XUIProgressActivity.class));
        } else if (type == NotificationType.XUI_INDICATOR_COPY_PROGRESS) {
            startActivity(new Intent(this, XUICopyProgressActivity.class));
        } else {
            XDMServiceManager.getInstance().xdmDoStartInitService();
        }
        finish();
    }
}

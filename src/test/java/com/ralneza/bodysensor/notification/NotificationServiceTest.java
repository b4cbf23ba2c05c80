/*
 * A Robolectric test of the notification listener. A package labelled "Chat" is installed and
 * saved as a chosen app, and two notifications with the same ticker are posted: one from an
 * unchosen package and one from Chat. Only Chat's notification reaches the band, once, as its
 * label, a newline and the text, with the chunks joined back into one message.
 */
package com.ralneza.bodysensor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.ixvanix.bluetooth.FakeBand;
import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.data.DBProgramData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends BandApp {

    @Test
    public void aChosenAppsNotificationReachesTheBandInChunksUnderItsName() throws Exception {
        FakeBand band = connect("B001");
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        // Installing the package lets the service look up the label "Chat" for the message header.
        shadowOf(app().getPackageManager()).installPackage(chat);
        // Only this package is saved, so the notification from the other package is not sent.
        DBProgramData.getInstance().saveApplicationInfoData(chat.packageName);

        // setupService creates the service through its lifecycle so that onNotificationPosted can
        // be called on it directly.
        NotificationService service = Robolectric.setupService(NotificationService.class);
        // 46 UTF-8 bytes: three chunks, with one character split between two of them
        String text = "Ann: dinner at seven? 今晚七點吃飯好嗎";
        service.onNotificationPosted(posted("com.example.other", text));
        service.onNotificationPosted(posted(chat.packageName, text));
        assertTrue(FakeBand.idleUntil(() -> !band.getMessages().isEmpty(), 5000));
        // A single entry proves the unchosen package was dropped and the three chunks arrived as
        // one message.
        assertEquals(Collections.singletonList("Chat\n" + text), band.getMessages());
    }

    private static StatusBarNotification posted(String app, String ticker) {
        Notification notification = new Notification.Builder(app(), "chat").setTicker(ticker).build();
        // The notification has no tag, id 1 and a post time of 0, and is posted for the current
        // user.
        return new StatusBarNotification(app, app, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }
}

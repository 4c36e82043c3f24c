/*
 * Runs as a foreground service whose only work is keeping a persistent notification up; tapping
 * the notification brings MenuActivity forward.
 */
package com.evrolor.clubbususer;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class LoadGpsService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent noty = new Intent(this, MenuActivity.class);
        noty.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with an immutable flag; SINGLE_TOP reuses MenuActivity if it is already
        // at the top of the stack.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, noty,PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"clubbus channel")
                .setContentTitle("CLUBBUS")
                .setContentText("실행중...")
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher)).setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        // Notification id 1 is used on every start command, so repeated starts update one
        // notification instead of adding more.
        startForeground(1,builder.build());

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification when the service is destroyed.
        stopForeground(true);
    }

}

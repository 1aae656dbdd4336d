/*
 * Builds the app's user-facing messages: system notifications for resort alerts, a themed dialog,
 * and toasts that share one custom layout, plus Analytics logging. sendNotification records the
 * notification in Snow2dayApp, posts it on a high-importance channel and logs a Notification
 * event. Every toast is held back while PermissionUtils.isAnyEnabled reports a pending permission
 * request. showMessage, showAlert and showError are shorthands for the text toast, the permission
 * toast and the dialog.
 */
package com.jalnonex.Snow2day.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.StringUtils;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.notifications.NotificationToShow;
import com.jalnonex.Snow2day.screens.ScreenResort;
import com.jalnonex.Snow2day.screens.Snow2day;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class AppMessages {

    /**
     * Used both by the builder and by the channel created on API 26 and above. The two must match,
     * or the notification has no channel to appear in.
     */
    private static String channelId = "CHANNEL_ID_001";


    /**
     * Stores the resort id and notification id as an IntPair in the app-wide list kept by
     * Snow2dayApp.
     */
    private static void recordShownNotification(int resId, int notifId) {
        IntPair pair = new IntPair();
        pair.setFirst(resId);
        pair.setSecond(notifId);
        Snow2dayApp.addShownNotification(pair);
    }
    /**
     * The body is empty, so every log call in this class discards its message.
     */
    public static void log(String msg) {
    }

    /**
     * The notification id from dataNotif is both the PendingIntent request code and the notify id,
     * so a later notification with the same id replaces the earlier one. service is used only for
     * its context when logging to Analytics.
     */
    public static void sendNotification(Context context, Service service, final NotificationToShow dataNotif, boolean isUrgentTopic) {
        log("CheckFavoritesNotificationsService.sendNotification("+dataNotif.getId()+","+dataNotif.getTicker()+")");

        boolean firstLayer = (dataNotif.getCategoryId()==1003);

        // A tap opens the Snow2day screen with the resort id under idresNotification. NEW_TASK is
        // needed because context may be a service. CLEAR_TOP brings an existing instance forward
        // and closes the screens above it.
        Intent resultIntent = new Intent(context, Snow2day.class);
        resultIntent.putExtra("idresNotification", dataNotif.getId());

        // The notification is recorded as shown when this method runs, before notify is called.
        recordShownNotification(dataNotif.getId(), dataNotif.getNotifId());

        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);


        if (firstLayer) // Categoría 1003: abrir accesos
            resultIntent.putExtra("openAcceso", 1);
        else
            resultIntent.putExtra("openAcceso", 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notifId as request code keeps one PendingIntent per notification. Without an update flag, an
        // existing PendingIntent for the same code and intent is reused with its old extras, so a
        // shared code would open every notification with the first one's idresNotification.
        PendingIntent notificationIntent = PendingIntent.getActivity(context, dataNotif.getNotifId(), resultIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentIntent(notificationIntent);
        builder.setSmallIcon(R.drawable.ic_s2d);
        // The urgent branch differs only by its vibration pattern: wait 1000 ms, vibrate 500 ms,
        // pause 500 ms.
        if (isUrgentTopic) {
            builder.setTicker(dataNotif.getTicker());
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentTitle(dataNotif.getTitle());
            builder.setVibrate(new long[]{1000, 500, 500});
        }else{
            builder.setTicker(dataNotif.getTicker());
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentTitle(dataNotif.getTitle());
        }

        // The light is on for 6000 ms and off for 3000 ms. On API 26 and above, the channel's
        // settings govern lights and vibration instead.
        builder.setLights(Color.WHITE, 6000, 3000);
        builder.setContentText(dataNotif.getDescription());

        Notification notif = builder.build();
        // The channel is created on every call. Creating an existing channel id again keeps the
        // user's changes to that channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "CHANNEL_MOLON", NotificationManager.IMPORTANCE_HIGH));
        }
        notificationManager.notify(dataNotif.getNotifId(), notif);


        // registramos la notificación en Analytics
        Bundle params = new Bundle();
        // The item name comes from StringUtils.filterKeyFor on the category id. The Analytics
        // instance is taken from the service's context, so service must not be null.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,  StringUtils.filterKeyFor(dataNotif.getCategoryId()));
        params.putString("full_text", "(Show) "+dataNotif.getResortName());
        FirebaseAnalytics.getInstance(service.getApplicationContext()).logEvent("Notification", params);

    }

    /*
     * Display the dialog, using the modal theme
     * (includes action button at bottom of dialog)
     */
    public static void showDialog(final String title, final String msg, final Context context) {
        // The wrapper applies CustomThemeModal to the dialog without changing the caller's
        // context.
        final PrettyDialog dialog = new PrettyDialog(new ContextThemeWrapper(context,R.style.CustomThemeModal));

        dialog.setIcon(R.drawable.big_foot_3x);
        dialog.setIconTint(R.color.v2_blue_1);




        // The single button only dismisses the dialog; no result is passed back to the caller.
        dialog.addButton(context.getString(R.string.continue_title), R.color.pdlg_color_white, R.color.pdlg_color_gray,
                new PrettyDialogCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                }
        );
        // A null title or message leaves the dialog's default in place; showError relies on this
        // by passing a null title.
        if (title != null) dialog.setTitle(title);
        if (msg != null) dialog.setMessage(msg);
        dialog.show();
    }


    /**
     * Mostramos un Toast explicando un permiso
     */
    public static void showToastPermission(String str, final Context context) {
        log("Snow2day.showToastPermissionExplanation(" + str + ")");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast_01, null);
        TextView tv = layout.findViewById(R.id.tvToastCustom);
        tv.setText(str);
        Toast toast = new Toast(context.getApplicationContext());
        // getDimension already returns pixels. Dividing by density turns them back into dp before
        // dipToPixelsFloat converts them again; for example, 48 px at density 2.0 goes in as 24.
        toast.setGravity(Gravity.BOTTOM, 0, // <- offset
                (int) (UnitConverter.dipToPixelsFloat(context, context.getResources().getDimension(R.dimen.toast_position_from_bottom) / context.getResources().getDisplayMetrics().density))
        );
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        // si algún flag de la app está activo, no mostramos Toast
        if (!PermissionUtils.isAnyEnabled( context )) toast.show();
        else log("##### TOAST NO MOSTRADO !");
    }


    /**
     * Mostramos Toast de publicidad
     * @param str Texto a mostrar
     * @param url Enlace que se abre al tocar el Toast
     */
    public static void showToastPromo(String str,final String url, final Context context) {

        log("Snow2day.showToastPubli(" + str + ")");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast_01, null);

        final TextView tv = layout.findViewById(R.id.tvToastCustom);
        // A tap on the text logs Open_Resort_Publi, sets ScreenResort.promoLinkOpened and opens
        // url in a browsable activity. No NEW_TASK flag is added, so context must be able to start
        // activities itself.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // registramos
                Bundle params = new Bundle();
                // The link goes in item_name; an event name takes only letters, digits and "_".
                params.putString("item_name", url);
                FirebaseAnalytics.getInstance(context).logEvent("Open_Resort_Publi", params);

                ScreenResort.promoLinkOpened = true;
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                // If no installed app can open url, startActivity throws
                // ActivityNotFoundException.
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });
        tv.setText(str);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, // <- offset
                (int) (UnitConverter.dipToPixelsFloat(context, context.getResources().getDimension(R.dimen.toast_position_from_bottom) / context.getResources().getDisplayMetrics().density))
        );
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        if (!PermissionUtils.isAnyEnabled(context)) toast.show();
        else log("##### TOAST NO MOSTRADO !");
    }


    /**
     * Mostramos un Toast estándar
     * @param str Data a mostrar
     */
    public static void showToastInfo(String str, final Context context) {

        log("Snow2day.showToastStandard(" + str + ")");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast_01, null);
        TextView tv = layout.findViewById(R.id.tvToastCustom);
        tv.setText(str);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0,
                (int) (UnitConverter.dipToPixelsFloat(context, context.getResources().getDimension(R.dimen.toast_position_from_bottom) / context.getResources().getDisplayMetrics().density))
        );
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        if (!PermissionUtils.isAnyEnabled(context)) toast.show();
        else log("##### TOAST NO MOSTRADO !");
    }


    /**
     * Muestra un Toast estándar
     * @param message
     * @param context
     */
    public static void showToastText(String message, final Context context) {
        // showToastInfo and showToastText build the same toast and differ only in their parameter
        // name.
        log("Snow2day.showToastStandard(" + message + ")");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast_01, null);
        TextView tv = layout.findViewById(R.id.tvToastCustom);
        tv.setText(message);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0,
                (int) (UnitConverter.dipToPixelsFloat(context, context.getResources().getDimension(R.dimen.toast_position_from_bottom) / context.getResources().getDisplayMetrics().density))
        );
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        if (!PermissionUtils.isAnyEnabled( context )) toast.show();
        else log("##### TOAST NO MOSTRADO !");
    }


    /**
     * Shows a plain message as the standard toast.
     */
    public static void showMessage(String message, final Context context) {
        showToastText(message, context);
    }


    /**
     * Shows a warning, such as a denied permission, as the permission toast.
     */
    public static void showAlert(String message, final Context context) {
        showToastPermission(message, context);
    }


    /**
     * Shows an error in a dialog with a single continue button.
     */
    public static void showError(String message, final Context context) {
        showDialog(null, message, context);
    }


    /**
     * Registra un mensaje en Analytics con el evento "QS"
     * @param message
     * @param context
     */
    public static void logEvent(Context context,String message) {

        // Logs the same QS event that ApiClient.reportTimeout logs. It uses the application
        // context's own Analytics instance, so it works before any ApiClient exists.
        Bundle params = new Bundle();
        params.putString("item_name", message);
        FirebaseAnalytics.getInstance(context.getApplicationContext()).logEvent("QS", params);

    }



}

/*
 * Turns incoming push messages into system notifications. handleIntent reads the "type" extra on
 * the main thread and copies the extras it needs into a small message object, which one send
 * method turns into a notification that opens the matching screen when tapped. A chat message with
 * a sender photo first loads the photo through Picasso, and photoTargets holds the pending Target
 * until a callback posts the notification. Each send method follows the same steps: it builds the
 * tap PendingIntent, fills a Notification.Builder, posts with an id derived from the message, and
 * on Android O and later creates the "yazo" channel. The choice of id decides whether a later
 * message replaces an earlier notification or stacks beside it.
 */
package br.com.beltebex.project.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import br.com.beltebex.project.Activity.Pages.ChatActivity;
import br.com.beltebex.project.Activity.Pages.NotificationInfoActivity;
import br.com.beltebex.project.Activity.Pages.NotificationsActivity;
import br.com.beltebex.project.Activity.Pages.ParticipantesActivity;
import br.com.beltebex.project.Activity.Pages.PostagemActivity;
import br.com.beltebex.project.Activity.Pages.QuizActivity;
import br.com.beltebex.project.POJO.NotificationChatFirebase;
import br.com.beltebex.project.POJO.NotificationPostFirebase;
import br.com.beltebex.project.POJO.NotificationQuizFirebase;
import br.com.beltebex.project.POJO.NotificationRequestFirebase;
import br.com.beltebex.project.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Picasso holds Target objects weakly and this service may stop before a photo loads, so each
     * sender photo's Target is kept here until one of its callbacks runs.
     */
    private static final Set<Target> photoTargets = new HashSet<>();

    /**
     * The message intent is not handled on the calling thread; the work is posted to the main
     * looper and this method returns at once.
     */
    @Override
    public void handleIntent(final Intent intent) {
        // An intent without extras carries no message and is skipped.
        if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {

            // Picasso's into(Target) must be called on the main thread and delivers its Target
            // callbacks there too, so photoTargets is read and changed only on that thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    Bundle bundle = intent.getExtras();


                    // A message without a type key posts nothing, and a type that matches none of
                    // the cases below is ignored as well.
                    if(bundle.containsKey("type")){

                        switch (intent.getStringExtra("type")){

                            case "chat":

                                // The id extra must be a decimal integer string, because
                                // sendNotifyChat parses it for both the request code and the
                                // notification id; id "42" gives 42 for both, and a null or
                                // non-numeric id throws NumberFormatException before anything is
                                // posted.
                                final NotificationChatFirebase notify = new NotificationChatFirebase();

                                notify.type = intent.getStringExtra("type");
                                notify.id = intent.getStringExtra("id");
                                notify.name = intent.getStringExtra("name");
                                notify.token = intent.getStringExtra("token");
                                notify.photo = intent.getStringExtra("userPhoto");
                                notify.mesage = intent.getStringExtra("message");
                                notify.chat_name = intent.getStringExtra("chat_name");
                                notify.chat_token = intent.getStringExtra("chat_token");

                                // A null or empty photo URL skips the download, and the
                                // notification is posted at once with the launcher icon as its
                                // large icon.
                                if(notify.photo != null && !notify.photo.isEmpty()){

                                    // The Target is kept in photoTargets until it is called,
                                    // as Picasso holds it only weakly.
                                    Target target = new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            photoTargets.remove(this);
                                            // Exactly one of the two callbacks ends a load, so the
                                            // notification is posted once: with the photo on
                                            // success, or with the launcher icon when the load
                                            // fails.
                                            sendNotifyChat(notify, bitmap);
                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {
                                            photoTargets.remove(this);
                                            sendNotifyChat(notify, null);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                        }

                                    };
                                    // The Target is added before into() is called, because Picasso
                                    // calls onBitmapLoaded from inside into() when the photo is
                                    // already in its memory cache; adding it afterwards would
                                    // leave an already-called Target in the set.
                                    photoTargets.add(target);
                                    Picasso.with(MyFirebaseMessagingService.this)
                                            .load(notify.photo)
                                            .into(target);


                                }else{
                                    sendNotifyChat(notify, null);
                                }



                                break;

                            case "request":

                                // Request messages carry only a title and a body, and the type is
                                // copied along with them.
                                final NotificationRequestFirebase requestFirebase = new NotificationRequestFirebase();

                                requestFirebase.type = intent.getStringExtra("type");
                                requestFirebase.title = intent.getStringExtra("title");
                                requestFirebase.body = intent.getStringExtra("body");

                                sendNotifyRequest(requestFirebase);


                            break;

                            case "quiz":

                                // quiz_id must parse as an integer, because sendNotifyQuiz
                                // multiplies it by 300 to get its ids.
                                final NotificationQuizFirebase quizFirebase = new NotificationQuizFirebase();

                                quizFirebase.type = intent.getStringExtra("type");
                                quizFirebase.title = intent.getStringExtra("title");
                                quizFirebase.body = intent.getStringExtra("body");

                                quizFirebase.id = intent.getStringExtra("quiz_id");

                                sendNotifyQuiz(quizFirebase);


                            break;

                            case "qrcode_info":

                                // QR code info messages reuse the quiz message class with
                                // qrcode_info_id as the id, and are sent to sendNotifyProduto,
                                // which opens the info screen.
                                final NotificationQuizFirebase notificationQuizFirebase = new NotificationQuizFirebase();

                                notificationQuizFirebase.type = intent.getStringExtra("type");
                                notificationQuizFirebase.title = intent.getStringExtra("title");
                                notificationQuizFirebase.body = intent.getStringExtra("body");

                                notificationQuizFirebase.id = intent.getStringExtra("qrcode_info_id");

                                sendNotifyProduto(notificationQuizFirebase);

                            break;

                            case "post":
                                // post_id must parse as an integer, because sendNotifyPost derives
                                // its ids from it.
                                final NotificationPostFirebase notificationPostFirebase = new NotificationPostFirebase();

                                notificationPostFirebase.type = intent.getStringExtra("type");
                                notificationPostFirebase.title = intent.getStringExtra("title");
                                notificationPostFirebase.body = intent.getStringExtra("body");
                                notificationPostFirebase.id = intent.getStringExtra("post_id");
                                sendNotifyPost(notificationPostFirebase);

										break;
										// A plain notification carries only a title and a body, so
										// no id reaches defaultNotify.
										case "notification":
											defaultNotify(intent.getStringExtra("title"), intent.getStringExtra("body"));

										break;

                        }

                    }

                }
            });

        }
    }

    /**
     * Posts a notification that opens NotificationsActivity. With no message id, every call uses
     * request code 0, and its notification id comes from the clock.
     */
    private void defaultNotify(String title, String body) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				android.app.Notification.Builder builder = new Notification.Builder(getApplicationContext());

				Intent act;
				act = new Intent(getApplicationContext(), NotificationsActivity.class);

				// Request code 0 and FLAG_UPDATE_CURRENT make every plain notification share one
				// PendingIntent; a new call updates it instead of creating another.
				PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, act, PendingIntent.FLAG_UPDATE_CURRENT);

				builder.setContentIntent(pendingIntent);


				builder.setSmallIcon(R.drawable.ic_stat);

				builder.setContentText(body);
				builder.setContentTitle(title);
				builder.setAutoCancel(true);

				// Vibration and lights use the system defaults, and the sound is set separately to
				// the default notification ringtone.
				builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

				// The channel id set here must be the same as the id of the channel created at the
				// end of the method.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						builder.setChannelId("yazo");
				}

				// The notification is built and posted only on Jelly Bean and later; on older
				// releases this method posts nothing.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {


						Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
						bigTextStyle.bigText(body);


						builder.setStyle(bigTextStyle);

						Notification notification = builder.build();
						notification.flags |= Notification.FLAG_AUTO_CANCEL;

						// The id is the current time in milliseconds cut to its low 32 bits, so
						// notifications posted in different milliseconds usually get different ids
						// and stay side by side instead of replacing each other.
						mNotificationManager.notify((int) Calendar.getInstance().getTime().getTime(), notification);
				}

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

						int importance = NotificationManager.IMPORTANCE_DEFAULT;

						// Creating a channel whose id already exists only updates its name and
						// description, so the "yazo" channel ends up named after the title of the
						// latest message.
						NotificationChannel notificationChannel = new NotificationChannel("yazo", title, importance);
						notificationChannel.setDescription(body);
						notificationChannel.setShowBadge(true);

						mNotificationManager.createNotificationChannel(notificationChannel);

				}
		}

    /**
     * Posts a chat notification with the sender's name as its title and the message as its text,
     * which opens ChatActivity on that conversation. bitmap is the loaded sender photo, or null to
     * fall back to the launcher icon.
     */
    private void sendNotifyChat(NotificationChatFirebase notify, Bitmap bitmap){

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent act;
        act = new Intent(getApplicationContext(),ChatActivity.class);
        // If a ChatActivity already sits on top of the task it is reused; if one sits lower in the
        // back stack, the activities above it are closed first, so taps do not pile up chat
        // screens.
        act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // ChatActivity receives the sender id and the chat's name and token through these three
        // extras.
        act.putExtra("UsuarioId", notify.id);
        act.putExtra("chat_name", notify.chat_name);
        act.putExtra("chat_token", notify.chat_token);

        // The sender id is the request code, so each sender's notification keeps its own
        // PendingIntent; a newer message from the same sender replaces it.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(notify.id), act, PendingIntent.FLAG_CANCEL_CURRENT);

        if(bitmap != null){
            builder.setLargeIcon(bitmap);
        }else {
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),  R.mipmap.ic_launcher));
        }

        builder.setContentIntent(pendingIntent);


        builder.setSmallIcon(R.drawable.ic_stat);

        builder.setContentText(notify.mesage);
        builder.setContentTitle(notify.name);
        builder.setAutoCancel(true);

        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            builder.setChannelId("yazo");
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {


            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(notify.mesage);


            builder.setStyle(bigTextStyle);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The notification id is also the sender id, so a new message replaces the shown
            // notification from the same sender, while messages from different senders stack.
            mNotificationManager.notify(Integer.parseInt(notify.id), notification);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // IMPORTANCE_HIGH takes effect only if this call is the first to create the channel.
            // The other send methods use the same "yazo" id with IMPORTANCE_DEFAULT, and creating
            // an existing channel again never raises its importance.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel("yazo", notify.name, importance);
            notificationChannel.setDescription(notify.mesage);
            notificationChannel.setShowBadge(true);

            mNotificationManager.createNotificationChannel(notificationChannel);

        }
    }

    /**
     * Posts a notification with the message's title and body that opens ParticipantesActivity with
     * the boolean extra request set to true.
     */
    private void sendNotifyRequest(NotificationRequestFirebase firebase){

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent act;
        act = new Intent(getApplicationContext(),ParticipantesActivity.class);
        act.putExtra("request", true);

        // Every request notification uses request code 0 with identical extras, so all of them
        // share one PendingIntent; it does not clash with defaultNotify's because the two intents
        // name different activities.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, act, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),  R.mipmap.ic_launcher));

        builder.setContentIntent(pendingIntent);


        builder.setSmallIcon(R.drawable.ic_stat);

        builder.setContentText(firebase.body);
        builder.setContentTitle(firebase.title);
        builder.setAutoCancel(true);

        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            builder.setChannelId("yazo");
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {


            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(firebase.body);


            builder.setStyle(bigTextStyle);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The clock-based id keeps each request notification on screen alongside earlier ones
            // rather than replacing them.
            mNotificationManager.notify((int)Calendar.getInstance().getTime().getTime(), notification);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel("yazo", firebase.title, importance);
            notificationChannel.setDescription(firebase.body);
            notificationChannel.setShowBadge(true);

            mNotificationManager.createNotificationChannel(notificationChannel);

        }
    }

    /**
     * Posts a notification that opens QuizActivity on the quiz named by firebase.id, with quiz id
     * × 300 as both its request code and its notification id.
     */
    private void sendNotifyQuiz(NotificationQuizFirebase firebase){

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent act;
        act = new Intent(getApplicationContext(),QuizActivity.class);
        act.putExtra("quiz_id", firebase.id);

        // Quiz "7" gives 2100, so a repeat message for quiz 7 cancels its old PendingIntent and
        // replaces its notification. A non-numeric id throws NumberFormatException, and ids above
        // 7158278 overflow int when multiplied, wrapping to a negative number.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.valueOf(firebase.id) * 300, act, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),  R.mipmap.ic_launcher));

        builder.setContentIntent(pendingIntent);


        builder.setSmallIcon(R.drawable.ic_stat);

        builder.setContentText(firebase.body);
        builder.setContentTitle(firebase.title);
        builder.setAutoCancel(true);

        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            builder.setChannelId("yazo");
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {


            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(firebase.body);


            builder.setStyle(bigTextStyle);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Using the same derived number as the request code means the notification and its tap
            // intent are replaced together.
            mNotificationManager.notify(Integer.valueOf(firebase.id) * 300, notification);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel("yazo", firebase.title, importance);
            notificationChannel.setDescription(firebase.body);
            notificationChannel.setShowBadge(true);

            mNotificationManager.createNotificationChannel(notificationChannel);

        }
    }

    /**
     * Posts a notification that opens NotificationInfoActivity with the id as the produtoId extra.
     * The parsed id is the request code, but the notification id comes from the clock.
     */
    private void sendNotifyProduto(NotificationQuizFirebase firebase){

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent act;
        act = new Intent(getApplicationContext(),NotificationInfoActivity.class);
        act.putExtra("produtoId", firebase.id);

        // With the parsed id as the request code and FLAG_UPDATE_CURRENT, repeated messages for
        // the same id share one PendingIntent, while each message still shows as its own
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(firebase.id), act, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),  R.mipmap.ic_launcher));

        builder.setContentIntent(pendingIntent);


        builder.setSmallIcon(R.drawable.ic_stat);

        builder.setContentText(firebase.body);
        builder.setContentTitle(firebase.title);
        builder.setAutoCancel(true);

        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            builder.setChannelId("yazo");
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {


            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(firebase.body);


            builder.setStyle(bigTextStyle);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The clock-based id means a repeat message for the same product adds a notification
            // rather than replacing the earlier one.
            mNotificationManager.notify((int)Calendar.getInstance().getTime().getTime(), notification);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel("yazo", firebase.title, importance);
            notificationChannel.setDescription(firebase.body);
            notificationChannel.setShowBadge(true);

            mNotificationManager.createNotificationChannel(notificationChannel);

        }
    }

    /**
     * Post notification that opens the post; ids are derived as for quizzes, plus one.
     */
    private void sendNotifyPost(NotificationPostFirebase firebase){

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent act;
        // PostagemActivity receives the post id as the string extra post_id.
        act = new Intent(getApplicationContext(),PostagemActivity.class);
        act.putExtra("post_id", firebase.id);

        // Id × 300 + 1 never equals a quiz's id × 300, so a quiz and a post with the same id keep
        // their own notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.valueOf(firebase.id) * 300 + 1, act, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),  R.mipmap.ic_launcher));

        builder.setContentIntent(pendingIntent);


        builder.setSmallIcon(R.drawable.ic_stat);

        builder.setContentText(firebase.body);
        builder.setContentTitle(firebase.title);
        builder.setAutoCancel(true);

        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            builder.setChannelId("yazo");
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {


            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(firebase.body);


            builder.setStyle(bigTextStyle);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Post "7" gets 2101 as both its notification id and its request code, so a repeat
            // message for post 7 replaces its own notification, and quiz 7 keeps 2100.
            mNotificationManager.notify(Integer.valueOf(firebase.id) * 300 + 1, notification);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel("yazo", firebase.title, importance);
            notificationChannel.setDescription(firebase.body);
            notificationChannel.setShowBadge(true);

            mNotificationManager.createNotificationChannel(notificationChannel);

        }
    }
}

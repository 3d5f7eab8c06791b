/*
 * Receives Firebase push messages and device tokens for the driver app. Each data message is
 * cleaned up and stored through AppBBDD. When the signed-in user matches the message's user, it is
 * shown as a system notification that either plays a sound or is read aloud by a TextToSpeech
 * engine, and three assignment types also open CustomNotificationDialog. Token registration and
 * removal run as AsyncTasks: each posts a SOAP request on a background thread and judges the reply
 * on the main thread with readOperationResult. The speech text reaches onInit through a field,
 * because the engine speaks only after its asynchronous start-up.
 */
package quaretor.taxistapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import seltafen.quaretor.bbdd.AppBBDD;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.GfaInfraestructure;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;

public class TaxistaFirebaseMessageService extends FirebaseMessagingService
    implements TextToSpeech.OnInitListener {

  /**
   * Fixed id used for every notify call, so each new message replaces the notification already
   * shown instead of adding another.
   */
  public static final int APP_ID_NOTIFICATION_GCM = 5231;

  /**
   * Fields of the message being handled; onMessageReceived fills them from the data payload, then
   * turns null or empty values into "" so the later equals calls work on them.
   */
  private String subject;
  private String message;
  private String user;
  private String attachedService;
  private String attachedUser;
  private String datetime;
  private String type;
  private String isFuture;

  private TextToSpeech textToSpeech;
  /**
   * Text waiting for the TextToSpeech engine; showNotification sets it and onInit reads it once
   * the engine is ready.
   */
  private String speachMessage;

  /**
   * Called when Firebase issues a new token; the token is sent to the server for the user id
   * stored under "DETAIL_GFA_ID" in the auth details.
   */
  @Override public void onNewToken(String token) {
    super.onNewToken(token);
    registerDeviceOnCloud(this,
        UserSettings.getAuthDetails(this).get("DETAIL_GFA_ID"), token);
  }

  /**
   * Starts an asynchronous registration and returns at once; on success the task's onPostExecute
   * saves the token in UserSettings.
   */
  public static void registerDeviceOnCloud(Context context, String user, String token) {
    RegisterDeviceInteractor interactor = new RegisterDeviceInteractor(context);
    interactor.execute(user, token);
  }

  /**
   * Starts an asynchronous unregistration; on success the task clears the stored profile details.
   */
  public static void unregisterDeviceOnCloud(Context context, String user, String token) {
    UnregisterDeviceInteractor interactor = new UnregisterDeviceInteractor(context);
    interactor.execute(user, token);
  }

  /**
   * Turns a raw server reply into success or failure. The two transport failure codes give false.
   * Otherwise the code extracted by HttpConnections.getServerResponse must parse as an int equal
   * to ResultCodes.OK. A code that is not numeric throws in parseInt and also gives false.
   */
  private static boolean readOperationResult(String serverResponse) {
    /*retornara true si la operación se ha ejecutado en el servidor sin errores*/
    int operationCode;

    if (serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))) {
      return false;
    } else if (serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))) {
      return false;
    } else {
      try {
        operationCode = Integer.parseInt(HttpConnections.getServerResponse(serverResponse));
        return operationCode == ResultCodes.OK;
      } catch (Exception err) {
        return false;
      }
    }
  }

  @Override public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    long idNotification;

    // Only key/value data is read here; any notification part of the RemoteMessage is not used.
    if (remoteMessage.getData().size() > 0) {
      Log.d("Message recived", "Message data payload: " + remoteMessage.getData());

      Map <String, String > dataMessage = remoteMessage.getData();

      subject = dataMessage.get(GfaInfraestructure.MessagePushNotificationModel.Subject);
      message = dataMessage.get(GfaInfraestructure.MessagePushNotificationModel.Message);
      type = dataMessage.get(GfaInfraestructure.MessagePushNotificationModel.Type);
      user = dataMessage.get(GfaInfraestructure.MessagePushNotificationModel.User);
      attachedService = dataMessage.get(GfaInfraestructure.MessagePushNotificationModel.AttachedService);
      attachedUser = dataMessage.get(GfaInfraestructure.MessagePushNotificationModel.AttachedUser);
      datetime = dataMessage.get(GfaInfraestructure.MessagePushNotificationModel.DateTime);
      isFuture = dataMessage.get(GfaInfraestructure.MessagePushNotificationModel.IsFuture);
    }

    // Each field becomes "" when null or empty and is otherwise trimmed. The message is also
    // passed through Html.fromHtml, so markup and entities become plain text; for example,
    // "<b>Go</b> &amp; wait" becomes "Go & wait".
    subject = (Common.isNullOrEmpty(subject) ? "" : subject.trim());
    message = (Common.isNullOrEmpty(message) ? "" : Html.fromHtml(message.trim()).toString());
    type = (Common.isNullOrEmpty(type) ? "" : type.trim());
    user = (Common.isNullOrEmpty(user) ? "" : user.trim());
    attachedService = (Common.isNullOrEmpty(attachedService) ? "" : attachedService.trim());
    attachedUser = (Common.isNullOrEmpty(attachedUser) ? "" : attachedUser.trim());
    datetime = (Common.isNullOrEmpty(datetime) ? "" : datetime.trim());
    isFuture = (Common.isNullOrEmpty(isFuture) ? "" : isFuture.trim());

    // The message is stored before the user check, so it is kept even when no notification is
    // shown.
    idNotification =
        saveNotification(this, subject, message, user, attachedService, attachedUser, datetime,
            type, isFuture);

    Map <String, String > authDetails = UserSettings.getAuthDetails(this);

    // A notification is shown only when the auth and profile details are valid and the logged-in
    // id equals the message's user.
    if (UserSettings.validateAuthDetails(this) && UserSettings.validateProfileDetails(this) && (
        authDetails.get("DETAIL_GFA_ID").equals(user))) {

      showNotification(this, idNotification, message, type);

      // ASSIGN_SERVICE, ASSIGN_SERVICE_WITHOUT_STRATEGY and FUTURE_CONFIRMATION also open the
      // dialog; closeOnReject is true only for ASSIGN_SERVICE_WITHOUT_STRATEGY.
      if (type.equals(String.valueOf(GfaInfraestructure.enumNotificationTypes.ASSIGN_SERVICE)) || (
          type.equals(
              String.valueOf(GfaInfraestructure.enumNotificationTypes.ASSIGN_SERVICE_WITHOUT_STRATEGY)))
          || (type.equals(
          String.valueOf(GfaInfraestructure.enumNotificationTypes.FUTURE_CONFIRMATION)))) {

        launchCustomNotificationDialog(this, idNotification,
            type.equals(String.valueOf(
                GfaInfraestructure.enumNotificationTypes.ASSIGN_SERVICE_WITHOUT_STRATEGY)));
      }
    }
  }

  /**
   * Called by the engine created in speechText. It speaks only when start-up succeeded and Spanish
   * reports exactly LANG_AVAILABLE; QUEUE_FLUSH drops anything the engine was still saying.
   */
  @Override public void onInit(final int status) {
    if (status == TextToSpeech.SUCCESS
        && textToSpeech.isLanguageAvailable(new Locale("spa")) == TextToSpeech.LANG_AVAILABLE) {
      textToSpeech.setLanguage(new Locale("spa"));
      textToSpeech.speak(speachMessage, TextToSpeech.QUEUE_FLUSH, null, null);
    }
  }

  private void showNotification(Context context, long idNotification, String msg, String type) {

    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    Notification mNotification;

    this.speachMessage = msg;

    // Tapping opens NotificationsDetails with the stored id as a String; CLEAR_TOP closes any
    // activities above an instance that is already running.
    Intent onClickIntent = new Intent(context, NotificationsDetails.class);
    onClickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    onClickIntent.putExtra("notificationID", String.valueOf(idNotification));

    // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier PendingIntent, so only the
    // latest message's id is delivered. FLAG_IMMUTABLE is required for apps targeting Android 12
    // or higher.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, onClickIntent,
        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Notification.Builder mNotifyBuilder;
    // From Android O on, notifications need a channel, and vibration and lights are set on that
    // channel. Older versions set defaults and vibration on the builder instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String CHANNEL_ID = "notifications chanel";
      String CHANNEL_NAME = "notifications chanel";

      NotificationChannel channel =
          new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
      channel.setShowBadge(false);
      channel.enableVibration(true);
      channel.enableLights(true);
      channel.setLightColor(Color.RED);
      channel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});

      notificationManager.createNotificationChannel(channel);

      mNotifyBuilder =
          new Notification.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.icon_taxistas)
              .setContentTitle(getString(R.string.app_name))
              .setContentText(getString(R.string.notificationsNewMessage))
              .setAutoCancel(true)

      ;
    } else {
      mNotifyBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.icon_taxistas)
          .setContentTitle(getString(R.string.app_name))
          .setContentText(getString(R.string.notificationsNewMessage))
          .setAutoCancel(true)
          .setDefaults(Notification.DEFAULT_ALL)
          .setVibrate(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400})

      ;
    }

    // When reading aloud is off, ASSIGN_SERVICE uses the bundled new_service sound and other types
    // use the default sound. When it is on, the message is spoken and no sound is set on the
    // builder.
    if (!UserSettings.getConfigReadNotifications(context)) {
      if (type.equals(String.valueOf(GfaInfraestructure.enumNotificationTypes.ASSIGN_SERVICE))) {
        mNotifyBuilder.setSound(
            Uri.parse("android.resource://" + getPackageName() + "/raw/new_service"));
      } else {
        mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
      }
    } else {
      speechText();
    }

    mNotifyBuilder.setContentIntent(contentIntent);

    mNotification = mNotifyBuilder.build();
    notificationManager.notify(APP_ID_NOTIFICATION_GCM, mNotification);
  }

  private void speechText() {
    Bundle ttsParams = new Bundle();

    ttsParams.putLong("streamType", AudioManager.STREAM_NOTIFICATION);

    try {
      // A new engine is made for each message, and onInit speaks once it is ready; the previous
      // message's engine is shut down first.
      if (textToSpeech != null) textToSpeech.shutdown();
      textToSpeech = new TextToSpeech(getApplicationContext(), this);
    } catch (Exception exception) {
      /*se omiten errores*/
    }
  }

  /**
   * Inserts the cleaned fields, with the literal "NO" between type and isFuture. It returns the
   * row id from insertNotification and closes the connection before returning.
   */
  private long saveNotification(Context context, String subject, String message, String user,
      String attachedService, String attachedUser, String datetime, String type, String isFuture) {
    long idNotification;

    AppBBDD myBBDD = new AppBBDD(context);
    idNotification = myBBDD.insertNotification(subject, message, user, attachedService, attachedUser,
        datetime, type, "NO", isFuture);
    myBBDD.closeConnection();

    return idNotification;
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is needed because a service context has no task to start an activity
   * into. The id goes in as a long extra here, while showNotification stores it as a String.
   */
  public void launchCustomNotificationDialog(Context context, long idNotification,
      boolean closeOnReject) {
    Intent customNotificationIntent = new Intent(context, CustomNotificationDialog.class);
    customNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    customNotificationIntent.putExtra("notificationID", idNotification);
    customNotificationIntent.putExtra("closeOnReject", closeOnReject);

    context.startActivity(customNotificationIntent);
  }

  /**
   * Runs registration off the main thread; execute takes the user id and then the token. The
   * Context is held weakly so a pending request does not keep it alive.
   */
  private static class RegisterDeviceInteractor extends AsyncTask <String, Void, String > {

    private WeakReference <Context> context;
    private String gfaId;
    private String token;

    private RegisterDeviceInteractor(Context context) {
      this.context = new WeakReference <>(context);
    }

    /**
     * Builds a SOAP request with service credentials, business code, app id, user id, token and
     * device type, and posts it with its SOAPAction. The raw reply string goes to onPostExecute.
     */
    @Override protected String doInBackground(String... params) {
      gfaId = params[0];
      token = params[1];

      SoapObject object = new SoapObject("http://tempuri.org/",
          "RegisterDeviceParamPost");
      object.addProperty("_loginService",
          "LOGIN_SERVICE_PLACEHOLDER");
      object.addProperty("_passwordService",
          "PASSWORD_SERVICE_PLACEHOLDER");
      object.addProperty("_businessCode",
          "0020");
      object.addProperty("_appId", "Taxistapp");
      object.addProperty("_gfaUserCode", gfaId);
      object.addProperty("_device", token);
      object.addProperty("_typeDevice", "ANDROIDFCM");

      return HttpConnections.doPostHttpConnection(context.get(),
          "https://taxi.example/TAXI/Wss/PushNotifications.svc/basic",
          "http://tempuri.org/PushNotifications/RegisterDeviceParamPost",
          object);
    }

    /**
     * Runs on the main thread; the token is saved only when readOperationResult reports OK.
     */
    @Override protected void onPostExecute(String result) {
      super.onPostExecute(result);

      if (readOperationResult(result)) {
        Log.d("FCM", "Registro WS: OK.");
        UserSettings.saveTokenFcm(context.get(), token);
      } else {
        Log.d("FCM", "Registro WS: NOK.");
      }
    }
  }

  /**
   * Builds the same request as RegisterDeviceInteractor but calls UnregisterDeviceParamPost; on
   * success it clears the profile details instead of saving a token.
   */
  private static class UnregisterDeviceInteractor extends AsyncTask <String, Void, String > {

    private WeakReference <Context> context;
    private String gfaId;
    private String token;

    private UnregisterDeviceInteractor(Context context) {
      this.context = new WeakReference <>(context);
    }

    @Override protected String doInBackground(String... params) {
      gfaId = params[0];
      token = params[1];

      SoapObject object = new SoapObject("http://tempuri.org/",
          "UnregisterDeviceParamPost");
      object.addProperty("_loginService",
          "LOGIN_SERVICE_PLACEHOLDER");
      object.addProperty("_passwordService",
          "PASSWORD_SERVICE_PLACEHOLDER");
      object.addProperty("_businessCode",
          "0020");
      object.addProperty("_appId", "Taxistapp");
      object.addProperty("_gfaUserCode", gfaId);
      object.addProperty("_device", token);
      object.addProperty("_typeDevice", "ANDROIDFCM");

      return HttpConnections.doPostHttpConnection(context.get(),
          "https://taxi.example/TAXI/Wss/PushNotifications.svc/basic",
          "http://tempuri.org/PushNotifications/UnregisterDeviceParamPost",
          object);
    }

    @Override protected void onPostExecute(String result) {
      super.onPostExecute(result);

      if (readOperationResult(result)) {
        Log.d("FCM", "Desregistro WS: OK.");
        UserSettings.clearProfileDetails(context.get());
      } else {
        Log.d("FCM", "Desregistro WS: NOK.");
      }
    }
  }
}

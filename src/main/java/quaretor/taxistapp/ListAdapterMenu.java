/*
 * Supplies the rows of the sliding side menu (profile, settings and logout) and carries out the
 * action of the tapped row. Each row click first toggles the menu through the hosting
 * SlidingActivityBase, then opens Profile or Configuration or, for logout, asks for confirmation.
 * Logout is refused while Main holds a geolocation pending intent. Otherwise it cancels the app
 * notification, calls TaxistaFirebaseMessageService.unregisterDeviceOnCloud with the GFA id and
 * FCM token, waits AppConfig.logoutTimeout behind a progress dialog, and then opens Splash and
 * finishes the host activity.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.AppSharedPreferences;
import seltafen.quaretor.helpers.UserSettings;

/** Class Adapter for use in menu.*/
public class ListAdapterMenu extends BaseAdapter implements Filterable
{
    private LayoutInflater mInflater;
    private Context mContext;
    private List<MenuItemModel> mMenuItems;
    /**
     * Progress dialog shown during logout; the delayed runnable in logout dismisses it.
     */
    private ProgressDialog mDialog;

    /**
     * The context must be the host Activity and implement SlidingActivityBase, since row clicks
     * cast it to both; all three rows are created enabled.
     */
    ListAdapterMenu(Context context)
    {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mMenuItems = new ArrayList<MenuItemModel>();
        mMenuItems.add(new MenuItemModel(R.drawable.menu_profile, R.string.menu_profile, intentMenuActions.PROFILE, true));
        mMenuItems.add(new MenuItemModel(R.drawable.menu_settings, R.string.menu_settings, intentMenuActions.SETTINGS, true));
        mMenuItems.add(new MenuItemModel(R.drawable.menu_logout, R.string.menu_logout, intentMenuActions.LOGOUT, true));
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolderMenu holder;
        // Recycled rows reuse the holder from the tag, so the lookups run only when a row is first
        // inflated.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.menu_row, null);
            holder = new ViewHolderMenu();
            holder.icon = (ImageView) convertView.findViewById(R.id.row_icon);
            holder.title = (TextView) convertView.findViewById(R.id.row_title);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolderMenu) convertView.getTag();
        }

        holder.icon.setImageResource(((MenuItemModel) getItem(position)).getIcon());
        holder.title.setText(((MenuItemModel) getItem(position)).getLabel());

        // Rebound on every getView, so a recycled row acts on its current position.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startActivity(((MenuItemModel) getItem(position)).getAction(), ((MenuItemModel) getItem(position)).getIsEnabled());
            }
        });

        return convertView;
    }

    private void startActivity(intentMenuActions action, boolean isEnabled)
    {
        SlidingActivityBase act = (SlidingActivityBase) mContext;
        // toggle runs before the enabled check, so even a disabled row moves the menu.
        act.toggle();

        if (isEnabled == false)
        {
            return;
        }

        switch (action)
        {
            case PROFILE:
                Intent profile = new Intent(mContext, Profile.class);
                mContext.startActivity(profile);
                break;

            case SETTINGS:
                Intent settings = new Intent(mContext, Configuration.class);
                mContext.startActivity(settings);
                break;

            case LOGOUT:
                // Logout goes ahead only when Main holds no geolocation pending intent; otherwise
                // a message explains why it is refused.
                if (Main.m_pendingIntentGeolocationService == null)
                {
                    answerToLogout();
                }
                else
                {
                    showMessage(mContext.getResources().getString(
                            R.string.errorLocalizationServiceEnable_logout));
                }
                break;
        }
    }


    static class ViewHolderMenu
    {
        ImageView icon;
        TextView title;
    }

    @Override
    public int getCount()
    {
        return mMenuItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0; rows are told apart by position.
        return 0;
    }

    @Override
    public Filter getFilter()
    {
        return null;
    }

    public enum intentMenuActions
    {
        PROFILE, SETTINGS, LOGOUT
    }

    /**
     * Describes one menu row: drawable and string resource ids, the action to run and whether a
     * tap runs it.
     */
    public class MenuItemModel
    {
        private int mIcon;
        private int mLabel;
        private intentMenuActions mAction;
        private boolean mIsEnabled;

        MenuItemModel(int icon, int label, intentMenuActions action, boolean isEnabled)
        {
            mIcon = icon;
            mLabel = label;
            mAction = action;
            mIsEnabled = isEnabled;
        }

        public int getIcon()
        {
            return mIcon;
        }

        public int getLabel()
        {
            return mLabel;
        }

        public intentMenuActions getAction()
        {
            return mAction;
        }

        boolean getIsEnabled()
        {
            return mIsEnabled;
        }
    }

    /**
     * Shows an alert with an specific message.
     * @param message Message to show.
     */
    private void showMessage(String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(mContext.getResources().getString(R.string.dialogMessageAttention));
        dialog.setMessage(message);
        dialog.setPositiveButton(mContext.getResources().getString(R.string.commandOk), null);
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }

//#########################################################
//#region Logout
    /**
     * Shows an alert to answer the logout.
     */
    private void answerToLogout()
    {
        DialogInterface.OnClickListener dialogClickListener =
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the Yes button starts logout; No has no listener and just closes
                        // the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            logout();
                        }
                    }
                };

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(mContext.getResources().getString(R.string.dialogMessageAttention));
        dialog.setMessage(mContext.getResources().getString(R.string.logoutApplication));
        dialog.setPositiveButton(mContext.getResources().getString(R.string.commandYes), dialogClickListener);
        dialog.setNegativeButton(mContext.getResources().getString(R.string.commandNo), null);
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * Starts the logout on cloud.
     */
    private void logout()
    {
        // The notification is cancelled and the unregister call made before the progress dialog
        // appears; the wait that follows is a fixed delay, not a reply from that call.
        hideAppIcon();
        String m_token_fcm = UserSettings.getTokenFcm(mContext);
        Map<String, String> authDetails = UserSettings.getAuthDetails(mContext);
        TaxistaFirebaseMessageService.unregisterDeviceOnCloud(mContext,
                authDetails.get("DETAIL_GFA_ID"), m_token_fcm);

        mDialog = ProgressDialog
                .show(mContext, mContext.getResources().getString(R.string.dialogMessagePleaseWait),
                        mContext.getResources().getString(R.string.connectingServer), true, false);

        // The Handler binds to the calling thread's looper, the main thread for a row click, and
        // the delay is AppConfig.logoutTimeout milliseconds.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mDialog.dismiss();
                redirectToSplash();
            }
        }, AppConfig.logoutTimeout);
    }

    /**
     * Hides the apps icon in the top bar.
     */
    private void hideAppIcon()
    {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, in which case no notification is cancelled.
        if (notificationManager != null)
        {
            // Id of the app's notification
            notificationManager.cancel(AppSharedPreferences.APP_ID_NOTIFICATION);
        }
    }

    /**
     * Starts a new activitiy: Splash and finalize this activity.
     */
    private void redirectToSplash()
    {
        Intent splash = new Intent(mContext, Splash.class);
        // Finishing the host after starting Splash removes it from the back stack, so Back from
        // Splash does not return to this menu's activity.
        mContext.startActivity(splash);
        ((Activity) mContext).finish();
    }
}
//#endregion

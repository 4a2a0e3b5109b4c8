/*
 * Turns a tap on one of the app's notifications into a start of MainActivity. An "Action" extra
 * tells MainActivity which notification was tapped, and the notification shade is closed first.
 */
package at.app.aas.taxAtHome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import at.app.aas.taxAtHome.MainActivity;

public class ActionBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        Intent launch = new Intent(context, MainActivity.class);

        // The three checks are independent. An unknown action still starts MainActivity, just
        // without an "Action" extra.
        if (action.equalsIgnoreCase("at.app.aas.taxAtHome.receiver.ACTION_CM")) {
            launch.putExtra("Action", "CMessage");
        }

        if (action.equalsIgnoreCase("at.app.aas.taxAtHome.receiver.ACTION_IMAGE")) {
            launch.putExtra("Action", "TakeImage");
        }

        if (action.equalsIgnoreCase("at.app.aas.taxAtHome.receiver.ACTION_ANV")) {
            launch.putExtra("Action", "Report");
        }

        //close the drawer
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Needed because a receiver's context is not an Activity, so the start must run in a new
        // or existing task.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}

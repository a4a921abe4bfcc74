package br.com.beltebex.project.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import br.com.beltebex.project.API.External_Lead_API;
import br.com.beltebex.project.POJO.MiniExternalLead;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.TinyDB;

import com.pierfrancescosoffritti.androidyoutubeplayer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Background service that regularly sends leads kept in local storage to the server, then empties
 * that storage.
 */
public class SyncLeadsService extends Service {

    private final long serviceTimer = 90000; // 90000 milliseconds = 1:30 (90 seconds).

    private ArrayList<MiniExternalLead> deviceStorage = new ArrayList<>(); // In-memory copy of the leads kept in local storage.

    private TinyDB tinydb;

    private Timer timer;

    public SyncLeadsService() {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void syncLeads() {
        final int sent = deviceStorage.size();

        ServiceGenerator
            .retrofit()
            .create(External_Lead_API.class)
            .createListExternalLead(ServiceGenerator.getHeaders(this), deviceStorage)
            .enqueue(new Callback<HashMap<String, String>>() {

                @Override
                public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                    // When the leads have been successfully synchronized.
                    if (response.body() != null) {
                        // Only the leads sent are taken off storage (they are its first entries),
                        // so leads stay queued when the request fails and leads stored meanwhile
                        // are kept.
                        deviceStorage = tinydb.removeFirstMiniExternalLeads("miniExternaLeads", sent);
                        Toast.makeText(SyncLeadsService.this, "Leads sincronizado com sucesso!", Toast.LENGTH_SHORT).show();
                        Log.d("syncService", "Synchronization successful!");
                    } else {
                        // Failed to synchronize leads: any error status keeps them for the next run.
                        Log.d("syncService", "Synchronization failed.");
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                    Log.d("syncService", "Synchronization failed.");
                }

            });

    }

    private void callSync() {
        if (timer != null)
            return;
        timer = new Timer();
        timer.scheduleAtFixedRate(new MyTimerTask(), 0, serviceTimer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The service syncs only if ServiceGenerator.context is already set; otherwise it starts but
        // does nothing. Each run checks that the device is online.
        if (ServiceGenerator.context != null) {
            tinydb = new TinyDB(ServiceGenerator.context);
            callSync();
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
        Log.d("syncService", "STOP LEADS SYNC SERVICE.");
        Intent broadcastIntent = new Intent();
        // Broadcasting on destroy asks Restarter to start the service again.
        broadcastIntent.setAction("restartservice");
        broadcastIntent.setClass(this, Restarter.class);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Task to be executed inside the service..
     * <p>
     * In short, sync the leads on the device's local storage with the server every 90 seconds.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            Log.d("syncService", "- - - - - - - - - - - - -");

            Log.d("syncService", "Check if device has unsynchronized leads...\n");
            // Each run replaces the in-memory list with what is stored, so the next sync sends the
            // latest leads.
            deviceStorage = tinydb.getListMiniExternalLeads("miniExternaLeads");

            Log.d("syncService", "Current device storage size: " + deviceStorage.size());

            if (deviceStorage.size() != 0 && Utils.isOnline(SyncLeadsService.this)) {
                Log.d("syncService", "Found unsynchronized leads, starting synchronization...");
                syncLeads();
            } else {
                Log.d("syncService", "No leads were found to be synced, another check will be done in 90s...");
            }

            Log.d("syncService", "- - - - - - - - - - - - -");

        }
    }
}

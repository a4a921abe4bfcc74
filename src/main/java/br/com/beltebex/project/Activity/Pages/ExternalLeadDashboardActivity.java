/*
 * Shows the exhibitor's lead dashboard with two tabs, Dashboard and Leads, each hosted as a
 * fragment in one container. onCreate picks the starting tab from the "startType" extra and starts
 * SyncLeadsService unless it is already running; onDestroy stops it. onStart binds the views and
 * listeners, then fetches the dashboard over Retrofit. The answer fills the profile and clicks the
 * chosen tab's button, so both tabs open through the same handlers, which read fragmentType and
 * mLeadDashboard. The fragments call back onClick, which uploads the leads kept on the device and,
 * on success, restarts the activity on the Leads tab.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.External_Lead_API;
import br.com.beltebex.project.Classes.ExternalLeadDashboard;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.OnClickInterface;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.MiniExternalLead;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Services.SyncLeadsService;
import br.com.beltebex.project.TabFragment.External_lead_fragment;
import br.com.beltebex.project.TabFragment.External_lead_leads_fragment;
import br.com.beltebex.project.Utils.AnimateUtils;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.TinyDB;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class ExternalLeadDashboardActivity extends AppBaseActivity implements OnClickInterface {

    private LinearLayout progressBar;
    private LinearLayout btOpenCollector;
    private LinearLayout header;
    private NestedScrollView scrollView;
    private FrameLayout fragment;

    private TextView btDashboard;
    private TextView btLeads;
    private TextView exhibitorName;
    private TextView exhibitorRole;
    private TextView btSeeAllLeads;

    private ImageView profileImage;
    private ImageView btQrcode;

    private External_lead_leads_fragment leadsFragment;
    private External_lead_fragment dashboardFragment;

    /**
     * Tab codes held in fragmentType. It is set by the start extra and by each tab click, and read
     * by the scroll paging, the dashboard answer and the sync result.
     */
    private final int DASHBOARD_FRAGMENT = 1;
    private final int LEADS_FRAGMENT = 2;
    private int fragmentType = DASHBOARD_FRAGMENT;

    /**
     * Track the header and collector button states so showHeader and hideHeader animate only when
     * the state flips. They start with the header shown and the collector button hidden.
     */
    private Boolean headerVisibility = true;
    private Boolean btOpenCollectorVisibility = false;

    private Usuario mUsuario;
    /**
     * Null until fetchDashboardData gets a body; the tab handlers return early while it is null,
     * and fillProfileData and addDashboardIntents read it.
     */
    private ExternalLeadDashboard mLeadDashboard;

    /**
     * Leads kept on the device under the "miniExternaLeads" key, reloaded by checkDeviceStorage
     * just before each upload.
     */
    private ArrayList<MiniExternalLead> deviceStorage = new ArrayList<MiniExternalLead>();
    private TinyDB tinyDB;
    /**
     * Minimum scroll jump, recomputed on every scroll event from the scroll view's height.
     */
    private int scrollForce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_external_lead_dashboard);

        // VERIFICA SE EXISTE UM PARAMETRO PARA INICIAR COM QUAL ABA
        if(getIntent().getStringExtra("startType") != null){
            // Any other non-null value falls back to the dashboard tab; without the extra the
            // field keeps its default, which is also the dashboard.
            if(getIntent().getStringExtra("startType").equals("leadsTab")){
                fragmentType = LEADS_FRAGMENT;
            } else{
                fragmentType = DASHBOARD_FRAGMENT;
            }
        }

        // VERIFICA SE HÁ ALGUM SERVIÇO DE SINCRONIZAÇÃO RODANDO!
        // CASO NÃO TENHA, INICIE UM!
        if(!isMyServiceRunning(SyncLeadsService.class)){
            Log.d("syncService", "SYNC SERVICE STATUS: NOT RUNNING...");
            startSyncLeadsService();
        }else{
            Log.d("syncService", "SYNC SERVICE STATUS: RUNNING...");
        }
    }

    @Override
    protected void onStart() {
        // constructor runs on every start, so views are looked up and listeners set again each
        // time the activity becomes visible, before the fetch that uses progressBar.
        super.onStart();

        // MONTA O LAYOUT
        constructor();
        // SOLICITA DADOS AO SERVIDOR
        fetchDashboardData();
    }

    @Override
    protected void onDestroy() {

        // STOP SYNC SERVICE
        stopService(new Intent(this, SyncLeadsService.class));

        super.onDestroy();
    }

    private void startSyncLeadsService(){
        Log.d("syncService", "STARTING SYNC SERVICE...");
        startService(new Intent(this, SyncLeadsService.class));
    }

    /**
     * Walks the running services reported by ActivityManager and matches them by fully qualified
     * class name; returns false when none matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the layout views and attaches listeners; the collector button and the QR icon both
     * open ExternalQrcodeActivity.
     */
    private void constructor() {
        // FINDVIEW (XML)
        btOpenCollector = (LinearLayout) findViewById(R.id.bt_open_collector);
        header = (LinearLayout) findViewById(R.id.ll_header);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        btDashboard = (TextView) findViewById(R.id.bt_dashboard);
        btLeads = (TextView) findViewById(R.id.bt_leads);
        exhibitorName = (TextView) findViewById(R.id.tv_exhibitor_name);
        exhibitorRole = (TextView) findViewById(R.id.tv_exhibitor_role);
        btSeeAllLeads = (TextView) findViewById(R.id.bt_see_all_leads);
        profileImage = (ImageView) findViewById(R.id.iv_profile);
        btQrcode = (ImageView) findViewById(R.id.bt_qrcode);
        fragment = (FrameLayout) findViewById(R.id.layout_fragment);

        // SETTING ON CLICK
        btOpenCollector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExternalLeadDashboardActivity.this, ExternalQrcodeActivity.class);
                startActivity(intent);
            }
        });

        // SETTING ON SCROLL CHANGE LISTENER (HEADER ANIMATION)
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // A shorter scroll view needs a bigger jump: below 1200 px of height, a scroll
                // must move more than 150 px in one event, otherwise more than 50. Example: height
                // 1000, oldScrollY 100, scrollY 260 gives 260 > 250, so showHeader runs.
                if (scrollView.getHeight() < 1200){
                    scrollForce = 150;
                }else{
                    scrollForce = 50;
                }

                // Only downward moves are tested; scrolling back up does nothing until the top,
                // where scrollY 0 calls hideHeader.
                if (scrollY > oldScrollY + scrollForce) {
                    showHeader();
                }

                // HEADER VISIBILITY
                if(scrollY == 0){
                    hideHeader();
                }

                // REQUEST NEXT PAGE
                View view = scrollView.getChildAt(0);
                // Distance from the visible bottom to the content bottom. Example: child bottom
                // 3000, view height 1000, scrollY 2000 gives 0, so the end is reached and the
                // active tab pages or stops paging.
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                if (diff <= 0) {
                    // A tab's fragment exists only once the dashboard showed a lead.
                    if(fragmentType == LEADS_FRAGMENT){
                        if (leadsFragment != null) leadsFragment.nextPage();
                    }else if (dashboardFragment != null){
                        dashboardFragment.stopPagination();
                    }
                }
            }
        });

        // SETTING ON CLICK LISTENER
        btSeeAllLeads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLeadsTab();
            }
        });

        btDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDashboardTab();
            }
        });

        btLeads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLeadsTab();
            }
        });

        btQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExternalLeadDashboardActivity.this, ExternalQrcodeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Takes the header to height 0 and the collector button to 150, but only while the header is
     * marked shown. The flags flip so that repeated scroll events do not restart the animations.
     */
    private void showHeader() {
        if (headerVisibility == true) {
            AnimateUtils.animateHeightTo(header, 0, 300);
            headerVisibility = !headerVisibility;

            if (btOpenCollectorVisibility == false) {
                AnimateUtils.animateHeightTo(btOpenCollector, 150, 300);
                btOpenCollectorVisibility = !btOpenCollectorVisibility;
            }
        }
    }

    /**
     * Reverse of showHeader: the header goes back to 380 and the collector button to 0. It runs
     * only while the header is marked hidden.
     */
    private void hideHeader() {
        if (headerVisibility == false) {
            AnimateUtils.animateHeightTo(header, 380, 300);
            headerVisibility = !headerVisibility;

            if (btOpenCollectorVisibility == true) {
                AnimateUtils.animateHeightTo(btOpenCollector, 0, 300);
                btOpenCollectorVisibility = !btOpenCollectorVisibility;
            }
        }
    }

    /**
     * Colors the tab labels before the null check, so a click made before the dashboard arrives
     * still marks the chosen tab. When there is a last lead, each call creates a fresh leads
     * fragment, makes this activity its click target, and swaps the see-all link for the collector
     * button.
     */
    private void callLeadsTab() {
        fragmentType = LEADS_FRAGMENT;

        btLeads.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        btDashboard.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteHint));

        // APENAS SE HOUVER UM LEAD NA LISTA
        // Until the dashboard arrives, its answer opens the tab chosen here.
        if (mLeadDashboard == null) return;

        if (mLeadDashboard.LastLead == null) {
            findViewById(R.id.tv_no_leads).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.tv_no_leads).setVisibility(View.GONE);

            leadsFragment = External_lead_leads_fragment.newInstance();
            leadsFragment.setOnClickInterface(this);

            btSeeAllLeads.setVisibility(View.GONE);
            btOpenCollector.setVisibility(View.VISIBLE);
            replaceFragment(leadsFragment);
        }
    }

    /**
     * Mirror of callLeadsTab for the dashboard tab. The new fragment gets its arguments from
     * addDashboardIntents before replaceFragment commits it.
     */
    private void callDashboardTab() {
        fragmentType = DASHBOARD_FRAGMENT;

        btDashboard.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        btLeads.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteHint));

//        APENAS SE HÁ UM LEAD NA LISTA
        // Until the dashboard arrives, its answer opens the tab chosen here.
        if (mLeadDashboard == null) return;

        if(mLeadDashboard.LastLead == null){
            findViewById(R.id.tv_no_leads).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.tv_no_leads).setVisibility(View.GONE);
            dashboardFragment = External_lead_fragment.newInstance();
            dashboardFragment.setOnClickInterface(this);

            addDashboardIntents();
            btSeeAllLeads.setVisibility(View.VISIBLE);
            btOpenCollector.setVisibility(View.GONE);
            replaceFragment(dashboardFragment);
        }


    }

    /**
     * Must run after mLeadDashboard is set, since the photo comes from its Partner. The name and
     * role come from the authenticated user, not from the server answer.
     */
    private void fillProfileData(){
        // DADOS DA TELA (EMPRESA LOGADA NA MAQUINA)
        mUsuario = Authentication.getAuthenticated(this);
        ImageUtils.LoadImageByUrl(this, mLeadDashboard.Partner.Photo, profileImage);
        exhibitorName.setText(mUsuario.Nome);
        exhibitorRole.setText(mUsuario.Cargo);
    }

    /**
     * Requests the dashboard asynchronously with the session headers; the callback hides the
     * progress bar on every outcome.
     */
    private void fetchDashboardData() {
        progressBar.setVisibility(View.VISIBLE);
        External_Lead_API External_lead_dashboard_api = ServiceGenerator.retrofit(ExternalLeadDashboard.class).create(External_Lead_API.class);
        Call<ExternalLeadDashboard> call = External_lead_dashboard_api.fetchLeadDashboard(ServiceGenerator.getHeaders(this));
        call.enqueue(new Callback<ExternalLeadDashboard>() {
            @Override
            public void onResponse(Call<ExternalLeadDashboard> call, Response<ExternalLeadDashboard> response) {

                if (response.body() != null) {
                    mLeadDashboard = response.body();

                    fillProfileData();

                    // performClick goes through the tab listeners, so the tab remembered in
                    // fragmentType is built by the same code as a user click.
                    if(fragmentType == DASHBOARD_FRAGMENT){
                        btDashboard.performClick();
                    }else{
                        btLeads.performClick();
                    }

                    progressBar.setVisibility(View.GONE);
                } else {
                    // ERROR
                    progressBar.setVisibility(View.GONE);
                    // A response with no body, such as an error status, is parsed into an APIError
                    // whose message is shown.
                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(ExternalLeadDashboardActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ExternalLeadDashboard> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ExternalLeadDashboardActivity.this, "Erro no servidor...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passes the counts and the last lead's time to the dashboard fragment as string arguments. It
     * must run after dashboardFragment is created and before it is committed. The hour and date
     * are left out when there is no last lead.
     */
    private void addDashboardIntents() {
        // AQUI È FEITO UMA GAMBIARRA ESPIRITUAL, MANDANDO OS INTENTS
        // (COMO NO STARTACTIVITY) PARA O FRAGMENT;

        Bundle bundle = new Bundle();

        bundle.putString("LeadsTodayCount", Integer.toString(mLeadDashboard.LeadsTodayCount));
        bundle.putString("LeadsTotalCount", Integer.toString(mLeadDashboard.LeadsTotalCount));

        if(mLeadDashboard.LastLead != null){
            bundle.putString("LastLeadHour", mLeadDashboard.LastLead.Hour);
            bundle.putString("LastLeadDate", mLeadDashboard.LastLead.Date);
        }

        dashboardFragment.setArguments(bundle);
    }

    /**
     * Puts the fragment in layout_fragment with a fade; commit only schedules the change, which is
     * applied after this method returns.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.layout_fragment, fragment);
        ft.commit();
    }

    /**
     * Reloads the stored list and keeps the TinyDB instance in tinyDB, which the sync callback
     * uses to trim the list.
     */
    private void checkDeviceStorage() {
        // VERIFICA SE HÁ QUALQUER INFORMAÇÃO NO SHAREDPREFERENCES
        tinyDB = new TinyDB(this);
        deviceStorage = tinyDB.getListMiniExternalLeads("miniExternaLeads");
    }

    private void syncLeads() {
        progressBar.setVisibility(View.VISIBLE);

        // HANDLER
        final Handler handler = new Handler();

        checkDeviceStorage();
        // The count is taken before the upload so that the callback removes exactly the leads that
        // were sent. Example: 3 stored at send time and 5 by the time the answer arrives; the
        // first 3 are removed and the 2 newer ones stay.
        final int sent = deviceStorage.size();
        External_Lead_API External_lead_sync_api = ServiceGenerator.retrofit().create(External_Lead_API.class);
        Call<HashMap<String,String>> call = External_lead_sync_api.createListExternalLead(ServiceGenerator.getHeaders(this), deviceStorage);

        call.enqueue(new Callback<HashMap<String,String>>() {
            @Override
            public void onResponse(Call<HashMap<String,String>> call, Response<HashMap<String,String>> response) {
                if (response.body() != null) {

                    // SUCCESS: ONLY THE LEADS SENT (THE FIRST ONES) LEAVE THE STORAGE
                    deviceStorage = tinyDB.removeFirstMiniExternalLeads("miniExternaLeads", sent);

                    Toast.makeText(ExternalLeadDashboardActivity.this, "Seus leads foram sincronizados com sucesso!", Toast.LENGTH_LONG).show();

                    progressBar.setVisibility(View.GONE);

                    if (fragmentType == DASHBOARD_FRAGMENT) {
                        // SHOW A DASHBOARD SUCCESS MESSAGE
                        dashboardFragment.showSuccessSyncMessage();

                        // The 2000 delay leaves the success message on screen. Then the activity
                        // finishes and starts again with startType leadsTab, so the new instance
                        // opens the Leads tab and fetches fresh data.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                finish();
                                startActivity(getIntent().putExtra("startType", "leadsTab"));
                            }
                        }, 2000);

                    } else {
                        // SHOW THE LEADS SUCCESS MESSAGE
                        leadsFragment.showSuccessSyncMessage();

                        // Same restart as the dashboard branch, so both branches reopen on the
                        // Leads tab.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                finish();
                                startActivity(getIntent().putExtra("startType", "leadsTab"));
                            }
                        }, 2000);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    APIError error = ErrorUtils.parseError(response);
                    // ANY ERROR STATUS KEEPS THE LEADS ON THE DEVICE FOR ANOTHER TRY
                    Toast.makeText(ExternalLeadDashboardActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
                    Log.d("syncLeads", "Syncing Error...");
                }
            }

            @Override
            public void onFailure(Call<HashMap<String,String>> call, Throwable t) {
                // A network failure also leaves the stored leads untouched, so a later sync sends
                // them again.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ExternalLeadDashboardActivity.this, "Falha na conexão...", Toast.LENGTH_SHORT).show();
                Log.d("syncLeads", "Syncing Failure...");
            }
        });
    }

    /**
     * Click callback the tab fragments get through setOnClickInterface; it starts the upload.
     */
    @Override
    public void onClick() {
        syncLeads();
    }
}

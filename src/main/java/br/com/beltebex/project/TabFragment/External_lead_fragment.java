/*
 * Shows a dashboard of external leads made of three parts: four counts passed in the fragment
 * arguments, a sync banner for leads kept on the device, and the server's first page of leads with
 * the device-stored ones placed on top. onCreateView runs its steps in a fixed order. Views are
 * bound first, then the arguments fill the counts, the stored leads are read and converted, the
 * banner is set from them, and only then is the server asked for leads. The list is built in the
 * response callback, and tapping a row opens an edit dialog for that lead. Taps on the banner are
 * passed to the OnClickInterface given by setOnClickInterface.
 */
package br.com.beltebex.project.TabFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.External_Lead_API;
import br.com.beltebex.project.Activity.Pages.EditExternalLeadActivity;
import br.com.beltebex.project.Activity.Pages.ExternalQrcodeActivity;
import br.com.beltebex.project.Adapter.ExternalLeadsAdapter;
import br.com.beltebex.project.Classes.ExternalLeadDashboard;
import br.com.beltebex.project.Classes.External_Lead;
import br.com.beltebex.project.Interface.ExternalLeadsAdapterListener;
import br.com.beltebex.project.Interface.OnClickInterface;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.MiniExternalLead;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.TinyDB;

import com.pierfrancescosoffritti.androidyoutubeplayer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class External_lead_fragment extends Fragment implements ExternalLeadsAdapterListener {

    private View view;
    private LinearLayout btOpenCollector;
    private TextView fragmentTitle, currentLead, lastLeadDate, lastLeadHour, totalLeads;

    /**
     * Raw strings taken from the arguments; they stay null when no arguments were set.
     */
    private String leadsTodayCountData, leadsTotalCountData, lastLeadsHourData, lastLeadsDateData;
    private List<External_Lead> mList;
    private RecyclerView mRecycler;
    private ExternalLeadsAdapter mAdapter;
    EditExternalLeadActivity editExternalLeadModal;

    /**
     * Device-stored leads converted to External_Lead, filled by checkDeviceStorage and later
     * prepended to the server list.
     */
    private List<External_Lead> convertedDeviceStoage = new ArrayList<>();
    /**
     * Replaced by the TinyDB read; checkDeviceStorage and setSyncMessageStatus check that result
     * for null before using it.
     */
    private ArrayList<MiniExternalLead> deviceStorage = new ArrayList<>();
    private TinyDB tinyDB;

    private LinearLayout syncAlertShape;
    private TextView syncMessage, syncTryAgain;

    /**
     * Must be set through setOnClickInterface before the sync banner is tapped, as the banner's
     * listener calls it directly.
     */
    private OnClickInterface onClickInterface;

    public static External_lead_fragment newInstance() {
        return new External_lead_fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_fragment_external_lead, container, false);
        // Binding views comes first because each later step writes to those views or uses view's
        // context.
        constructor();
        getIntents();
        checkDeviceStorage();
        setSyncMessageStatus();
        // Runs after checkDeviceStorage, so convertedDeviceStoage is already full when the
        // response prepends it.
        fetchLastLeads();
        return view;
    }

    public void setOnClickInterface(OnClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }


    private void checkDeviceStorage() {
        tinyDB = new TinyDB(view.getContext());
        // Reads the leads saved on the device under the miniExternaLeads key; each one is logged
        // by its Description and converted.
        deviceStorage = tinyDB.getListMiniExternalLeads("miniExternaLeads");
        if (deviceStorage != null) {
            for (MiniExternalLead miniExternalLead : deviceStorage) {
                Log.d("sync", miniExternalLead.Description + "");
                convertedDeviceStoage.add(miniExternalLead.toExternalLead(miniExternalLead));
            }
        }

    }

    private void setSyncMessageStatus() {
        // The banner appears only when at least one lead is stored: online it shows the count, and
        // offline it shows the error text with the try-again text.
        if (deviceStorage != null && deviceStorage.size() > 0) {
            syncAlertShape.setVisibility(View.VISIBLE);
            if (Utils.isOnline(view.getContext())) showAlertSyncMessage();
            else showErrorSyncMessage();

        }
    }

    /**
     * Switches the banner to success_message with success_color and hides the try-again text.
     */
    public void showSuccessSyncMessage() {
        syncMessage.setText(R.string.success_message);
        syncTryAgain.setVisibility(View.GONE);
        syncAlertShape.setBackgroundColor(view.getResources().getColor(R.color.success_color));
    }

    public void showErrorSyncMessage() {
        syncMessage.setText(R.string.error_message);
        syncTryAgain.setVisibility(View.VISIBLE);
        syncAlertShape.setBackgroundColor(view.getResources().getColor(R.color.error_color));
    }

    public void showAlertSyncMessage() {
        // With 3 stored leads the text is alert_message1, then " 3 ", then alert_message2.
        String message = view.getResources().getString(R.string.alert_message1) + " " + deviceStorage.size() + " " + view.getResources().getString(R.string.alert_message2);
        syncMessage.setText(message);
        syncTryAgain.setVisibility(View.VISIBLE);
        syncAlertShape.setBackgroundColor(view.getResources().getColor(R.color.alert_color));
    }

    private void constructor() {
        btOpenCollector = (LinearLayout) view.findViewById(R.id.ll_open_collector);

        fragmentTitle = (TextView) view.findViewById(R.id.tv_fragment_title);
        currentLead = (TextView) view.findViewById(R.id.curent_lead);
        lastLeadDate = (TextView) view.findViewById(R.id.last_lead_date);
        lastLeadHour = (TextView) view.findViewById(R.id.last_lead_hour);
        totalLeads = (TextView) view.findViewById(R.id.total_leads);

        syncAlertShape = (LinearLayout) view.findViewById(R.id.tv_sync_alert_shape);
        syncMessage = (TextView) view.findViewById(R.id.tv_sync_message);
        syncTryAgain = (TextView) view.findViewById(R.id.tv_message_try_again);

        syncAlertShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInterface.onClick();
            }
        });

        btOpenCollector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), ExternalQrcodeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getIntents() {
        // Without arguments the four count fields stay null and only a toast shows; fillData runs
        // only when arguments exist.
        if (getArguments() != null) {
            leadsTodayCountData = getArguments().getString("LeadsTodayCount");
            leadsTotalCountData = getArguments().getString("LeadsTotalCount");
            lastLeadsHourData = getArguments().getString("LastLeadHour");
            lastLeadsDateData = getArguments().getString("LastLeadDate");
            fillData();
        } else {
            Toast.makeText(view.getContext(), "Algo deu errado!", Toast.LENGTH_SHORT).show();
        }
    }

    private void fillData() {
        currentLead.setText(leadsTodayCountData);
        totalLeads.setText(leadsTotalCountData);
        lastLeadDate.setText(lastLeadsDateData);
        lastLeadHour.setText(lastLeadsHourData);
    }

    private void fetchLastLeads() {
        External_Lead_API external_lead_api = ServiceGenerator.retrofit(ExternalLeadDashboard.class).create(External_Lead_API.class);
        // Page 1 is fixed; this class never asks for another page.
        external_lead_api.fetchExternalLeads(ServiceGenerator.getHeaders(view.getContext()), 1).enqueue(new Callback<List<External_Lead>>() {
            @Override
            public void onResponse(Call<List<External_Lead>> call, Response<List<External_Lead>> response) {
                // A null body is taken as an error: ErrorUtils turns the response into an APIError
                // whose text is toasted, and the list is not built.
                if (response.body() == null) {
                    APIError error = ErrorUtils.parseError(response);
                    view.findViewById(R.id.loading).setVisibility(View.GONE);
                    Toast.makeText(view.getContext(), error.getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
                mList = response.body();
                // Stored leads go in at index 0, so with 10 server leads and 2 stored ones the
                // list holds 12, with the stored two first.
                if (convertedDeviceStoage != null)
                    mList.addAll(0, convertedDeviceStoage);
                createRecyclerView();
                // The loading view is hidden on every outcome: here, on a null body, and on
                // failure.
                view.findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<External_Lead>> call, Throwable t) {
                view.findViewById(R.id.loading).setVisibility(View.GONE);
                Toast.makeText(view.getContext(), "Erro no servidor...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void createRecyclerView() {
        mRecycler = (RecyclerView) view.findViewById(R.id.rv_leads);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false) {
            // Vertical scrolling of the list itself is turned off.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(layoutManager);
        // The third argument is false here, where the leads tab passes true.
        mAdapter = new ExternalLeadsAdapter(view.getContext(), mList, false);
        mAdapter.setExternalLeadsAdapterListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    public void stopPagination() {
        // Does nothing until the first response has created mAdapter; after that it hands the
        // adapter an empty list.
        if (mAdapter != null) {
            mAdapter.addList(new ArrayList<>());
        }
    }

    private void createModal(External_Lead externalLead) {
        // A new dialog is made for each tap and replaces the one kept in editExternalLeadModal.
        editExternalLeadModal = new EditExternalLeadActivity(view.getContext(), externalLead);
        editExternalLeadModal.show();
    }

    @Override
    public void editExternalLead(View v, int position) {
        // Looks the lead up through the adapter by the tapped position, so it matches the list the
        // adapter holds, stored leads included.
        External_Lead externalLead = mAdapter.getExternalLead(position);
        createModal(externalLead);
    }
}

/*
 * Shows the full list of external leads page by page, with leads kept on the device placed ahead
 * of the first page and a sync banner when any are stored. The first fetchLeads builds the
 * RecyclerView, and each later call, started by nextPage, appends the returned page through the
 * adapter. page and firstLoading are the state shared by nextPage, fetchLeads and its callbacks.
 * nextPage raises page, and a failure or a null body lowers it again. Tapping a row opens an edit
 * dialog for that lead, and banner taps go to the OnClickInterface set by setOnClickInterface.
 */
package br.com.beltebex.project.TabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.External_Lead_API;
import br.com.beltebex.project.Activity.Pages.EditExternalLeadActivity;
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

public class External_lead_leads_fragment extends Fragment implements ExternalLeadsAdapterListener {
    private List<External_Lead> mList;
    private RecyclerView mRecycler;
    private ExternalLeadsAdapter mAdapter;
    EditExternalLeadActivity editExternalLeadModal;
    private View view;
    /**
     * Page to request next; it starts at 1 and is forced back to 1 while firstLoading is true.
     */
    private int page = 1;
    /**
     * True until the first successful reply builds the list; it decides between creating the list
     * and appending to it.
     */
    private Boolean firstLoading = true;
    private LinearLayout syncAlertShape;
    private TextView syncMessage, syncTryAgain;
    private List<External_Lead> convertedDeviceStoage = new ArrayList<>();
    private ArrayList<MiniExternalLead> deviceStorage = new ArrayList<>();
    private OnClickInterface onClickInterface;
    private TinyDB tinyDB;

    public static External_lead_leads_fragment newInstance() {
        return new External_lead_leads_fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_fragment_external_lead_leads, container, false);
        constructor();
        // Must run before fetchLeads so the stored leads are ready to prepend when the first reply
        // arrives.
        checkDeviceStorage();
        setSyncMessageStatus();
        fetchLeads();
        return view;
    }

    public void setOnClickInterface(OnClickInterface onClickInterface){
        this.onClickInterface = onClickInterface;
    }

    private void constructor(){
        syncAlertShape = (LinearLayout) view.findViewById(R.id.tv_sync_alert_shape);
        syncMessage = (TextView) view.findViewById(R.id.tv_sync_message);
        syncTryAgain = (TextView) view.findViewById(R.id.tv_message_try_again);

        syncAlertShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClickInterface must be set before the banner is tapped, since it is called
                // here directly.
                onClickInterface.onClick();
            }
        });
    }

    private void checkDeviceStorage(){
        tinyDB = new TinyDB(view.getContext());
        deviceStorage = tinyDB.getListMiniExternalLeads("miniExternaLeads");
        if (deviceStorage != null) {
            for (MiniExternalLead miniExternalLead : deviceStorage) {
                convertedDeviceStoage.add(miniExternalLead.toExternalLead(miniExternalLead));
            }
        }
    }

    private void setSyncMessageStatus() {
        // Shown only when at least one lead is stored: online with the stored count, offline with
        // the error text.
        if (deviceStorage != null && deviceStorage.size() > 0) {
            syncAlertShape.setVisibility(View.VISIBLE);
            if (Utils.isOnline(view.getContext())) showAlertSyncMessage();
            else showErrorSyncMessage();

        }
    }

    public void showSuccessSyncMessage(){
        syncMessage.setText(R.string.success_message);
        syncTryAgain.setVisibility(View.GONE);
        syncAlertShape.setBackgroundColor(view.getResources().getColor(R.color.success_color));
    }

    public void showErrorSyncMessage(){
        syncMessage.setText(R.string.error_message);
        syncTryAgain.setVisibility(View.VISIBLE);
        syncAlertShape.setBackgroundColor(view.getResources().getColor(R.color.error_color));
    }

    public void showAlertSyncMessage(){
        // With 5 stored leads this reads alert_message1, then " 5 ", then alert_message2.
        String message = view.getResources().getString(R.string.alert_message1) + " " + deviceStorage.size() + " " + view.getResources().getString(R.string.alert_message2);
        syncMessage.setText(message);
        syncTryAgain.setVisibility(View.VISIBLE);
        syncAlertShape.setBackgroundColor(view.getResources().getColor(R.color.alert_color));
    }

    private void fetchLeads() {
        // Until a first page succeeds, the request is for page 1. If the first load fails, page
        // drops to 0, and the next nextPage raises it to 1 and asks for page 1 again.
        if(firstLoading) page = 1;
        External_Lead_API external_lead_api = ServiceGenerator.retrofit(ExternalLeadDashboard.class).create(External_Lead_API.class);
        external_lead_api.fetchExternalLeads(ServiceGenerator.getHeaders(view.getContext()), page).enqueue(new Callback<List<External_Lead>>() {
            @Override
            public void onResponse(Call<List<External_Lead>> call, Response<List<External_Lead>> response) {
                if(response.body() == null){
                    // Undoes nextPage's increment so the same page is asked for again; the list is
                    // left as it was.
                    page -= 1;
                    view.findViewById(R.id.loading).setVisibility(View.GONE);
                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(view.getContext(), error.getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
                mList = response.body();
                // Stored leads are prepended only on the first page, so they appear once, at the
                // top.
                if (convertedDeviceStoage != null && firstLoading)
                    mList.addAll(0, convertedDeviceStoage);
                if (firstLoading){
                    createRecyclerView();
                    firstLoading = false;
                } else if (mAdapter != null){
                    // Later pages go to the existing adapter's addList, and mList now points at
                    // just that page.
                    mAdapter.addList(response.body());
                }
                view.findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<External_Lead>> call, Throwable t) {
                page -= 1;
                view.findViewById(R.id.loading).setVisibility(View.GONE);
                Toast.makeText(view.getContext(), "Erro no servidor...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void createRecyclerView() {

        mRecycler = (RecyclerView) view.findViewById(R.id.rv_leads);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(),LinearLayoutManager.VERTICAL, false) {
            // The list itself does not scroll vertically; more rows come only through nextPage.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(layoutManager);

        // The third argument is true here, where the dashboard tab passes false.
        mAdapter = new ExternalLeadsAdapter(view.getContext(), mList, true);
        mAdapter.setExternalLeadsAdapterListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    private void createModal(External_Lead externalLead){
        editExternalLeadModal = new EditExternalLeadActivity(view.getContext(), externalLead);
        editExternalLeadModal.show();
    }

    /**
     * Public entry point for loading more; each call requests the page after the last one asked
     * for.
     */
    public void nextPage(){
        // The page is raised before the request; fetchLeads rolls it back if the request fails.
        page += 1;
        fetchLeads();
    }

    @Override
    public void editExternalLead(View v, int position) {
        // The lead comes from the adapter by position, and a new dialog replaces any earlier one
        // in editExternalLeadModal.
        External_Lead externalLead = mAdapter.getExternalLead(position);
        createModal(externalLead);
    }

}

/*
 * Shows one speaker's schedule as a sectioned list and lets the user open a session or mark it as
 * a favorite. newInstance stores the Palestrante in the arguments and onCreate reads it back.
 * onCreateView sets up the list, then onRefresh fetches the schedule by the speaker's Id. Each key
 * of the returned map becomes a section header over its list of Agenda rows, and a progress bar in
 * the host activity is shown while the request is out. Row taps come back through
 * onAdapterOnClickListener, which either opens the session screen or flips the session's favorite
 * flag and sends the matching add or remove request.
 */
package br.com.beltebex.project.TabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Agenda_API;
import br.com.beltebex.project.API.Palestrante_API;
import br.com.beltebex.project.Activity.Pages.AgendaActivity;
import br.com.beltebex.project.Classes.Agenda;
import br.com.beltebex.project.Classes.Palestrante;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Section.AgendaSection;
import br.com.beltebex.project.Utils.ServiceGenerator;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each AgendaSection built in onRefresh gets this fragment as its click listener, so taps on any
 * row land in onAdapterOnClickListener.
 */
public class Speaker_tab_schedule extends Fragment implements SectionOnClickListener {


    /**Variables**/
    private Palestrante mPalestrante;
    private RecyclerView mRecycle;
    private View vw;
    private SectionedRecyclerViewAdapter mAdapter;
    /**
     * Keys are section titles and each value holds that section's sessions. LinkedHashMap iterates
     * in insertion order, so sections appear in the order the entries were put into the map.
     */
    private LinkedHashMap<String, List<Agenda>> mList;

    /**Methods**/
    public static Speaker_tab_schedule newInstance(Palestrante palestrante){
        Speaker_tab_schedule speaker_tab_schedule = new Speaker_tab_schedule();
        Bundle bundle = new Bundle();
        // The speaker is passed as a Serializable argument under the key "Palestrante", which
        // onCreate reads back with the same key.
        bundle.putSerializable("Palestrante", palestrante);
        speaker_tab_schedule.setArguments(bundle);
        return speaker_tab_schedule;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, so the fragment must be created through
        // newInstance.
        mPalestrante = (Palestrante) getArguments().getSerializable("Palestrante");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.tab_fragment_speaker_schedule,container,false);
        mRecycle = (RecyclerView) vw.findViewById(R.id.rv_users);
        mRecycle.hasFixedSize();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycle.setLayoutManager(linearLayoutManager);
        // The fetch starts only after the layout manager is set, so the response callback can
        // attach its adapter to a list that is ready.
        onRefresh();
        return vw;
    }

    private void onRefresh() {
        // The progress bar belongs to the host activity's layout, not to this fragment's view, so
        // it is looked up through getActivity().
        getActivity().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        Palestrante_API mService = ServiceGenerator.retrofit().create(Palestrante_API.class);
        // The request sends the headers built by ServiceGenerator and the speaker Id read in
        // onCreate.
        Call<LinkedHashMap<String, List<Agenda>>> call = mService.GetSpeakerSchedule(ServiceGenerator.getHeaders(getContext()), mPalestrante.Id);
        call.enqueue(new Callback<LinkedHashMap<String, List<Agenda>>>() {
            @Override
            public void onResponse(Call<LinkedHashMap<String, List<Agenda>>> call, Response<LinkedHashMap<String, List<Agenda>>> response) {
                // A schedule that arrives after the fragment left its screen is dropped.
                if (getActivity() == null) return;
                if (response.isSuccessful()){
                    // A new adapter is built on every successful load, so the sections replace
                    // what was shown before instead of being appended.
                    mAdapter = new SectionedRecyclerViewAdapter();
                    mList = response.body();
                    // An empty map adds no sections. The empty adapter is still attached and the
                    // progress bar is still hidden.
                    if (mList.size() > 0) {
                        for (Map.Entry<String, List<Agenda>> entry : mList.entrySet()) {
                            // Example: a map with two keys gives two sections, each showing its
                            // key in section_header above its sessions, which use the item_agenda
                            // layout.
                            AgendaSection agendaSection = new AgendaSection(getActivity(), entry.getKey(), entry.getValue(), R.layout.section_header, R.layout.item_agenda);
                            agendaSection.setmAdapterOnClickListener(Speaker_tab_schedule.this);
                            mAdapter.addSection(agendaSection);
                        }
                    }
                    mRecycle.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    getActivity().findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<LinkedHashMap<String, List<Agenda>>> call, Throwable t) {
                if (getActivity() == null) return;
                getActivity().findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // A network failure hides the progress bar and shows a short toast; the list keeps
                // whatever it showed before.
                Toast.makeText(getActivity(), "Falha ao carregar agenda", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setTexto(TextView textView, String texto){
        // Only non-empty text is applied and colored gray; with null or empty text the TextView
        // keeps its current text and color.
        if (texto != null && !texto.isEmpty()){
            textView.setText(texto);
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray6666));
        }
    }

    @Override
    public void onAdapterOnClickListener(View v, int position, Object object) {
        // The clicked object is cast to Agenda, and a null object does nothing.
        Agenda agenda = (Agenda) object;
        if (agenda != null) {
            // Any view other than the favorite icon opens the session screen for that Agenda.
            if (v.getId() != R.id.img_favorite) {
                AgendaActivity.launch(getActivity(), agenda);
            } else {
                Agenda_API mService = ServiceGenerator.retrofit().create(Agenda_API.class);
                ImageView favorite = (ImageView) v;
                // The flag and the icon color change at once, before the server replies. The add
                // and remove callbacks are empty, so the local state stays as set here whatever
                // the server answers.
                if (agenda.Favorito) {
                    agenda.Favorito = false;
                    RemoveFavorito(mService, agenda);
                    favorite.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray7373));
                } else {
                    agenda.Favorito = true;
                    // Only adding a favorite asks the adapter to rebind the row at this position.
                    mAdapter.notifyItemChanged(position);
                    AddFavorito(mService, agenda);
                    favorite.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
                }
            }
        }
    }

    private void AddFavorito(Agenda_API mService, Agenda agenda) {
        // Sends the add request for the session Id; the response is not read.
        Call<Agenda> call =  mService.AddFavorite(ServiceGenerator.getHeaders(getActivity()), agenda.Id);
        call.enqueue(new Callback<Agenda>() {
            @Override
            public void onResponse(Call<Agenda> call, Response<Agenda> response) {
            }

            @Override
            public void onFailure(Call<Agenda> call, Throwable t) {
            }
        });
    }

    private void RemoveFavorito(Agenda_API mService, Agenda agenda) {
        // Sends the remove request for the session Id; as with the add request, the result is
        // ignored.
        Call<Agenda> call =  mService.RemoveFavorite(ServiceGenerator.getHeaders(getActivity()), agenda.Id);
        call.enqueue(new Callback<Agenda>() {
            @Override
            public void onResponse(Call<Agenda> call, Response<Agenda> response) {
            }

            @Override
            public void onFailure(Call<Agenda> call, Throwable t) {
            }
        });
    }
}

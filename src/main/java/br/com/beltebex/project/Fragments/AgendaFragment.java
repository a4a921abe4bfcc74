/*
 * Shows a searchable agenda list for one category, grouped into sections whose titles are the keys
 * of the map the server returns. onCreateView sets up the list and calls onRefresh, which loads
 * page 1 and builds a new sectioned adapter. A scroll listener calls onNextPage when the last row
 * comes into view, and that merges the next page into mList and the same adapter. The fields page
 * and search are shared by both loaders, and isLoading stops the listener from starting a second
 * next-page request. The toolbar SearchView sets search and reloads, and a tap on a row either
 * toggles a favourite on the server or opens the item.
 */
package br.com.beltebex.project.Fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.beltebex.project.API.Agenda_API;
import br.com.beltebex.project.Activity.Pages.AgendaActivity;
import br.com.beltebex.project.Activity.Pages.AgendaControllerActivity;
import br.com.beltebex.project.Classes.Agenda;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Section.AgendaSection;
import br.com.beltebex.project.Utils.ServiceGenerator;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgendaFragment extends MainFragment implements SectionOnClickListener, SearchView.OnQueryTextListener {

    private SectionedRecyclerViewAdapter mAdapter;
    /**
     * Section title to its items, kept in server order by LinkedHashMap; replaced on each refresh
     * and extended by onNextPage. The scroll listener counts rows from it, so it must match what
     * the adapter shows.
     */
    private LinkedHashMap<String, List<Agenda>> mList;
    /**
     * Set only through newInstance and not saved in the arguments, so a fragment built another way
     * keeps 0, and with 0 onNextPage never loads more pages.
     */
    private int categoryId;
    private AgendaControllerActivity mActivity;
    private RecyclerView mRecycle;
    private List<Integer> places = new ArrayList<>();


    private RecyclerView.OnScrollListener scrollListener;
    /**
     * True from the moment a next-page request is sent until its callback runs, whether it
     * succeeds or fails.
     */
    private boolean isLoading = false;
    /**
     * Page last requested; onRefresh resets it to 1 and onNextPage increments it before sending.
     */
    private int page = 1;
    /**
     * Query text sent with every list request; newInstance, a submitted query or the close button
     * sets it.
     */
    private String search = "";
    private View vw;


    /**
     * Returns a fragment for the given category and starting query, both held only in fields.
     */
    public static AgendaFragment newInstance(int categoryId, String search) {
        AgendaFragment agendaFragment = new AgendaFragment();
        agendaFragment.categoryId = categoryId;
        agendaFragment.search = search;

        return agendaFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called, which is where the toolbar search gets
        // wired up.
        setHasOptionsMenu(true);
        // The host activity must be an AgendaControllerActivity, or this cast throws
        // ClassCastException.
        mActivity = (AgendaControllerActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vw = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);

        mRecycle = (RecyclerView) vw.findViewById(R.id.rv_users);

        mRecycle.hasFixedSize();
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycle.getLayoutManager();

                // one header row per section plus its items
                int count = mList.size();
                for (List<Agenda> agendas : mList.values()) {
                    count += agendas.size();
                }

                // Pages once the last visible position is the last row. With two sections of 3 and
                // 4 items, count is 2 + 7 = 9, so reaching position 8 calls onNextPage, unless a
                // page is already loading.
                if (!isLoading) {
                    if (count == layoutManager.findLastVisibleItemPosition() + 1) {
                        onNextPage();
                    }
                }
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycle.setLayoutManager(layoutManager);
        mRecycle.addOnScrollListener(scrollListener);

        // Loads the first page as soon as the view exists, so the list fills without any user
        // action.
        onRefresh();

        return vw;
    }

    /**
     * Reloads from page 1 with the current search, the category and the activity's static places
     * filter, replacing the whole list.
     */
    public void onRefresh() {

        ShowProgressBar();
        page = 1;
        Agenda_API service = ServiceGenerator.retrofit(Agenda.class).create(Agenda_API.class);
        Call<LinkedHashMap<String, List<Agenda>>> call = service.GetAllAgenda(ServiceGenerator.getHeaders(getActivity()), categoryId, page, search, AgendaControllerActivity.places);

        call.enqueue(new Callback<LinkedHashMap<String, List<Agenda>>>() {
            @Override
            public void onResponse(Call<LinkedHashMap<String, List<Agenda>>> call, Response<LinkedHashMap<String, List<Agenda>>> response) {
                if (response.isSuccessful()) {
                    // A fresh adapter drops every section of the earlier result; it is attached
                    // even when the map is empty, which clears the list.
                    mAdapter = new SectionedRecyclerViewAdapter();
                    mList = response.body();

                    if (mList.size() > 0) {

                        for (Map.Entry<String, List<Agenda>> item : mList.entrySet()) {
                            AgendaSection section = new AgendaSection(getActivity(), item.getKey(), item.getValue(), R.layout.section_header, R.layout.item_agenda);
                            // Row clicks come back to onAdapterOnClickListener.
                            section.setmAdapterOnClickListener(AgendaFragment.this);
                            mAdapter.addSection(section);
                        }

                    }
                    mRecycle.setAdapter(mAdapter);

                    mAdapter.notifyDataSetChanged();

                }


                // Also runs for unsuccessful replies, which leave the old list on screen.
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<LinkedHashMap<String, List<Agenda>>> call, Throwable t) {
                // On a network failure the old list and adapter stay as they were.
                HiddenProgressBar();
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The SearchView belongs to the activity's toolbar, not to this menu, so it is looked up
        // on the activity each time the menu is prepared.
        final SearchView searchView = (SearchView) getActivity().findViewById(R.id.toolbar_searchview);
        searchView.setQueryHint(getContext().getResources().getString(R.string.look_for_the_schedule));

        final ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchView.setOnQueryTextListener(this);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false sets the text without submitting it, so onQueryTextSubmit does not
                // run; the reload with an empty search is done here instead.
                searchView.setQuery("", false);
                search = "";
                onRefresh();
            }
        });

    }

    /**
     * Appends the next page for the current category and search to the sections already shown.
     */
    private void onNextPage() {
        // Only lists with a category id other than 0 are paged.
        if (categoryId == 0) {
            return;
        }
        Agenda_API service = ServiceGenerator.retrofit(Agenda.class).create(Agenda_API.class);
        page++;
        // Set before the request goes out, so further scroll events do not send it again.
        isLoading = true;
        Call<LinkedHashMap<String, List<Agenda>>> call = service.GetAllAgenda(ServiceGenerator.getHeaders(getActivity()), categoryId, page, search, AgendaControllerActivity.places);
        call.enqueue(new Callback<LinkedHashMap<String, List<Agenda>>>() {
            @Override
            public void onResponse(Call<LinkedHashMap<String, List<Agenda>>> call, Response<LinkedHashMap<String, List<Agenda>>> response) {

                if (response.isSuccessful()) {
                    LinkedHashMap<String, List<Agenda>> listaAgenda = response.body();


                    if (listaAgenda.size() > 0) {

                        for (Map.Entry<String, List<Agenda>> item : listaAgenda.entrySet()) {
                            // Items for a title already present are appended to that title's list
                            // in mList; only a new title becomes a new section, added after the
                            // existing ones.
                            if (mList.containsKey(item.getKey())) {
                                mList.get(item.getKey()).addAll(item.getValue());

                            } else {
                                mList.put(item.getKey(), item.getValue());
                                AgendaSection section = new AgendaSection(getActivity(), item.getKey(), item.getValue(), R.layout.section_header, R.layout.item_agenda);
                                section.setmAdapterOnClickListener(AgendaFragment.this);
                                mAdapter.addSection(section);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared after any reply. Because page was already incremented, the next scroll
                // to the end asks for the following page even if this one failed or came back
                // empty.
                isLoading = false;
            }

            @Override
            public void onFailure(Call<LinkedHashMap<String, List<Agenda>>> call, Throwable t) {
                isLoading = false;
            }
        });
    }


    @Override
    public void onAdapterOnClickListener(final View v, final int position, final Object object) {
        // The section passes the clicked Agenda as object; a null item is ignored.
        final Agenda agenda = (Agenda) object;

        if (agenda != null) {
            // The favourite icon toggles the favourite; a tap on any other view id opens the item
            // in AgendaActivity.
            switch (v.getId()) {
                case R.id.img_favorite:
                    Agenda_API service = ServiceGenerator.retrofit().create(Agenda_API.class);
                    ImageView imgFavorito = (ImageView) v;
                    // The local flag and the tint change at once and are never rolled back, since
                    // the add and remove callbacks ignore the reply.
                    if (agenda.Favorito) {
                        agenda.Favorito = false;
                        RemoveFavorito(service, agenda);
                        imgFavorito.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray7373));

                    } else {
                        agenda.Favorito = true;
                        mAdapter.notifyItemChanged(position);
                        AddFavorito(service, agenda);
                        imgFavorito.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
                    }
                    break;
                default:
                    AgendaActivity.launch(getActivity(), agenda);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // onRefresh sets page back to 1 before it sends the request, so this 0 is never sent.
        page = 0;
        search = query;
        onRefresh();
        // Returning false lets the SearchView run its default action after the submit.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        return false;
    }

    /**
     * Sends the item id to mark it as a favourite; the reply and any failure are ignored.
     */
    private void AddFavorito(Agenda_API service, Agenda agenda) {
        Call<Agenda> call = service.AddFavorite(ServiceGenerator.getHeaders(getActivity()), agenda.Id);

        call.enqueue(new Callback<Agenda>() {
            @Override
            public void onResponse(Call<Agenda> call, Response<Agenda> response) {
            }

            @Override
            public void onFailure(Call<Agenda> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the item id to unmark it; as with AddFavorito, the outcome is not checked.
     */
    private void RemoveFavorito(Agenda_API service, Agenda agenda) {
        Call<Agenda> call = service.RemoveFavorite(ServiceGenerator.getHeaders(getActivity()), agenda.Id);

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

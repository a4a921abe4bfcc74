/*
 * Lists meetings grouped into titled sections, fetched page by page from a Retrofit API with the
 * category, page, search text and a pending flag. onCreateView picks the layout and mode from
 * categoryId, wires a scroll listener and calls onRefresh, which replaces the adapter and mList
 * with page 1. The scroll listener compares the row count derived from mList with the last visible
 * row and calls onNextPage, which merges later pages into that same mList and adapter, so
 * onRefresh must have succeeded first. Search submits and the search close button rerun onRefresh
 * with the new text. Row buttons accept or decline a meeting, and a tap elsewhere on a row opens
 * it.
 */
package br.com.beltebex.project.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.beltebex.project.API.Reuniao_API;
import br.com.beltebex.project.Activity.Pages.ReuniaoActivity;
import br.com.beltebex.project.Activity.Pages.ReunioesActivity;
import br.com.beltebex.project.Activity.Pages.UserListActivity;
import br.com.beltebex.project.Classes.Agenda;
import br.com.beltebex.project.Classes.Reuniao;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Section.ReuniaoSection;
import br.com.beltebex.project.Section.SolicitacaoReuniaoSection;
import br.com.beltebex.project.Utils.ServiceGenerator;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReunioesFragment extends MainFragment implements SectionOnClickListener, SearchView.OnQueryTextListener {
  private View vw;
  private SectionedRecyclerViewAdapter mAdapter;
  /**
   * Section titles mapped to their meetings, with sections shown in the map's insertion order;
   * onNextPage appends to these same lists and keys.
   */
  private LinkedHashMap<String, List<Reuniao>> mList;
  private RecyclerView mRecycle;
  private RecyclerView.OnScrollListener scrollListener;
  private LinearLayout add_reuniao;

  /**
   * Set while a next-page request is in flight, so repeated scroll events at the bottom do not
   * start a second request.
   */
  private boolean isLoading = false;
  /**
   * Last page requested; onRefresh resets it to 1 and onNextPage advances it.
   */
  private int page = 1;
  private int categoryId;
  private String search = "";
  /**
   * Sent with every request; onCreateView sets it to true exactly when categoryId is nonzero.
   */
  private Boolean pending = false;

  public ReunioesFragment() {
  }

  /**
   * Fields are set directly on the new instance. A categoryId of 0 selects the meeting list with
   * the add button, and any other value selects the pending-request list.
   */
  public static ReunioesFragment newInstance(int categoryId, String search) {
    ReunioesFragment mFragment = new ReunioesFragment();
    mFragment.categoryId = categoryId;
    mFragment.search = search;
    return mFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Only this mode has the add button, which opens the user list. onNextPage returns at once in
    // this mode, so only the first page is ever loaded here.
    if (categoryId == 0) {
      this.vw = inflater.inflate(R.layout.tab_reunioes_fragment, container, false);
      pending = false;
      add_reuniao = vw.findViewById(R.id.add_reuniao);
      add_reuniao.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getContext(), UserListActivity.class);
          startActivity(intent);
        }
      });
    } else {
      this.vw = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);
      pending = true;
    }

    Log.d("category", "categoryId = " + categoryId);
    mRecycle = vw.findViewById(R.id.rv_users);
    mRecycle.hasFixedSize();

    scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager mLayout = (LinearLayoutManager) mRecycle.getLayoutManager();

        // one row per section header plus one per item
        int count = mList.size();
        for (List reunioes : mList.values())
          count += reunioes.size();


        // Fires when the last row is on screen. For example, two sections of 3 and 4 meetings give
        // 2 + 7 = 9 rows, which matches when the last visible position is 8.
        if (!isLoading && count == (mLayout.findLastVisibleItemPosition() + 1)) {
          onNextPage();
        }
      }
    };

    LinearLayoutManager mLayout = new LinearLayoutManager(getActivity());
    mLayout.setOrientation(LinearLayoutManager.VERTICAL);
    mRecycle.setLayoutManager(mLayout);
    mRecycle.addOnScrollListener(scrollListener);
    onRefresh();
    return vw;
  }

  /**
   * Reloads from page 1 and builds a new adapter, so earlier pages and sections are dropped rather
   * than merged.
   */
  private void onRefresh() {
    this.ShowProgressBar();
    this.page = 1;

    ServiceGenerator.retrofit(Agenda.class).create(Reuniao_API.class)
            .GetMeet(ServiceGenerator.getHeaders(getActivity()), categoryId, page, search, pending)
            .enqueue(new Callback<LinkedHashMap<String, List<Reuniao>>>() {
              @Override
              public void onResponse(Call<LinkedHashMap<String, List<Reuniao>>> call, Response<LinkedHashMap<String, List<Reuniao>>> response) {
                if (response.isSuccessful()) {
                  mAdapter = new SectionedRecyclerViewAdapter();
                  mList = response.body();

                  // An empty body still installs an empty adapter, clearing the rows left by a
                  // previous search.
                  if (mList.size() > 0) {

                    Iterator it = mList.entrySet().iterator();
                    while (it.hasNext()) {
                      Map.Entry<String, List<Reuniao>> entry = (Map.Entry) it.next();

                      // Pending requests get the accept/decline item layout and section type;
                      // otherwise the plain meeting item is used.
                      if (pending) {
                        SolicitacaoReuniaoSection section = new SolicitacaoReuniaoSection(getActivity(), entry.getKey(), entry.getValue(), R.layout.section_header, R.layout.item_solicitacao_reuniao);
                        section.setmAdapterOnClickListener(ReunioesFragment.this);
                        mAdapter.addSection(section);
                      } else {
                        ReuniaoSection section = new ReuniaoSection(getActivity(), entry.getKey(), entry.getValue(), R.layout.section_header, R.layout.item_reuniao);
                        section.setmAdapterOnClickListener(ReunioesFragment.this);
                        mAdapter.addSection(section);
                      }
                    }
                  }
                  mRecycle.setAdapter(mAdapter);
                  mAdapter.notifyDataSetChanged();
                }
                // Runs on unsuccessful responses too, and in that case the previous adapter and
                // mList stay in place.
                HiddenProgressBar();
              }

              @Override
              public void onFailure(retrofit2.Call<LinkedHashMap<String, List<Reuniao>>> call, Throwable t) {
                Toast.makeText(getContext(), "Falha ao carregar reuniões", Toast.LENGTH_SHORT).show();
                HiddenProgressBar();
              }
            });
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // The search view belongs to the host activity's toolbar, so this fragment sets its hint and
    // listeners each time the menu is prepared.
    final SearchView searchView = getActivity().findViewById(R.id.toolbar_searchview);
    searchView.setQueryHint(getContext().getResources().getString(R.string.look_for_the_schedule));
    ImageView iconCloseSearchView = searchView.findViewById(R.id.search_close_btn);
    searchView.setOnQueryTextListener(this);

    iconCloseSearchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passing false does not submit, so onQueryTextSubmit is not called; the explicit
        // onRefresh below reloads the unfiltered list.
        searchView.setQuery("", false);
        search = "";
        onRefresh();
      }
    });

  }

  private void onNextPage() {
    // In the non-pending mode the list is never extended beyond its first page.
    if (categoryId == 0) return;

    Reuniao_API api = ServiceGenerator.retrofit(Agenda.class).create(Reuniao_API.class);
    // page is incremented before the request and rolled back on failure, so a failed page is
    // asked for again.
    page++;
    isLoading = true;

    api.GetMeet(ServiceGenerator.getHeaders(getActivity()), categoryId, page, search, pending).enqueue(new Callback<LinkedHashMap<String, List<Reuniao>>>() {
      @Override
      public void onResponse(Call<LinkedHashMap<String, List<Reuniao>>> call, Response<LinkedHashMap<String, List<Reuniao>>> response) {
        if (response.isSuccessful()) {

          LinkedHashMap<String, List<Reuniao>> mPageList = response.body();

          // An empty page leaves page advanced. The next scroll at the bottom therefore asks for
          // the following number; for example, an empty page 3 leads to a request for page 4.
          if (mPageList.size() > 0) {

            for (Map.Entry<String, List<Reuniao>> entry : mPageList.entrySet()) {
              // Items for a day already present are merged into its existing list, which the
              // existing section shows once notified. New keys are kept in mList, so the scroll
              // check counts them, and become pending-request sections like onRefresh's.
              if (mList.containsKey(entry.getKey())) {
                mList.get(entry.getKey()).addAll(entry.getValue());
              } else {
                mList.put(entry.getKey(), entry.getValue());
                SolicitacaoReuniaoSection section = new SolicitacaoReuniaoSection(getActivity(), entry.getKey(), entry.getValue(), R.layout.section_header, R.layout.item_solicitacao_reuniao);
                section.setmAdapterOnClickListener(ReunioesFragment.this);
                mAdapter.addSection(section);
              }
            }

            mAdapter.notifyDataSetChanged();
          }
        } else {
          page--;
        }
        isLoading = false;
      }

      @Override
      public void onFailure(retrofit2.Call<LinkedHashMap<String, List<Reuniao>>> call, Throwable t) {
        page--;
        isLoading = false;
      }
    });

  }

  @Override
  public void onAdapterOnClickListener(View viw, int position, Object object) {
    Reuniao mReuniao = (Reuniao) object;

    // A null item is ignored.
    if (mReuniao != null) {
      final Reuniao_API api = ServiceGenerator.retrofit().create(Reuniao_API.class);

      switch (viw.getId()) {
        case R.id.bt_aceitar: {
          // On success the host activity reloads the list, which requires the host to be a
          // ReunioesActivity. A non-success response shows no message.
          api.ChangeStatus(ServiceGenerator.getHeaders(getContext()), mReuniao.Id, true).enqueue(new Callback<Reuniao>() {
            @Override
            public void onResponse(retrofit2.Call<Reuniao> call, retrofit2.Response<Reuniao> response) {
              if (response.isSuccessful()) {
                Toast.makeText(getContext(), "Reunião Confirmada", Toast.LENGTH_LONG).show();
                ((ReunioesActivity) getActivity()).RefreshList();
              }
            }

            @Override
            public void onFailure(retrofit2.Call<Reuniao> call, Throwable t) {
              Toast.makeText(getContext(), "Erro ao aceitar reunião, verifique sua conexão", Toast.LENGTH_LONG).show();
            }
          });
          break;
        }

        case R.id.bt_recusar: {
          // Same flow as accepting, but with status false.
          api.ChangeStatus(ServiceGenerator.getHeaders(getContext()), mReuniao.Id, false).enqueue(new Callback<Reuniao>() {
            @Override
            public void onResponse(retrofit2.Call<Reuniao> call, retrofit2.Response<Reuniao> response) {
              if (response.isSuccessful()) {
                Toast.makeText(getContext(), "Reunião cancelada", Toast.LENGTH_LONG).show();
                ((ReunioesActivity) getActivity()).RefreshList();
              }
            }

            @Override
            public void onFailure(retrofit2.Call<Reuniao> call, Throwable t) {
              Toast.makeText(getContext(), "Erro ao aceitar reunião, verifique sua conexão", Toast.LENGTH_LONG).show();
            }
          });
          break;
        }



        default: {
          // Any other view opens the meeting's detail screen.
          ReuniaoActivity.launch(getActivity(), mReuniao);
        }
      }



    }
  }


  @Override
  public boolean onQueryTextSubmit(String query) {
    page = 0;
    search = query;

    onRefresh();
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Typing alone sends no request; only submitting does.
    return false;
  }
}

/*
 * Shows every exhibitor tag fetched from Expositor_API so the user can check the ones to filter
 * by, with the incoming "tagsFiltered" ids already checked. The chosen ids go back to the caller
 * under "tags". The tag list arrives asynchronously, and setupTagsChecked marks the matching tags
 * before TagAdapter displays them. The favorites checkbox travels in the same id list as the
 * reserved id 0.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import br.com.beltebex.project.API.Expositor_API;
import br.com.beltebex.project.Adapter.TagAdapter;
import br.com.beltebex.project.Classes.Tag;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FilterTagsActivity extends BaseActivity {

    private TagAdapter mAdapter;
    private RecyclerView mRecycler;
    private List<Tag> mList = new ArrayList<>();
    /**
     * Starts empty, so with no incoming extra the loop in setupTagsChecked does nothing and all
     * boxes stay unchecked.
     */
    private List<Integer> tagsFiltered = new ArrayList<>();
    private CheckBox cb_favorite;

    /**
     * Same value as in the other filter screens.
     */
    public static int _REQUESTCODE = 4840;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cb_favorite = findViewById(R.id.cb_favorite);

        // Without this extra nothing starts checked.
        if (getIntent().hasExtra("tagsFiltered"))
            tagsFiltered = (List<Integer>) getIntent().getSerializableExtra("tagsFiltered");

        this.mRecycler = findViewById(R.id.rv_tags);

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        flexboxLayoutManager.setAlignItems(AlignItems.CENTER);
        this.mRecycler.setLayoutManager(flexboxLayoutManager);
        this.mRecycler.setHasFixedSize(true);

        Retrofit retrofit = ServiceGenerator.retrofit();
        Expositor_API api = retrofit.create(Expositor_API.class);

        api.GetTags(ServiceGenerator.getHeaders(this)).enqueue(new Callback<List<Tag>>() {
            @Override
            public void onResponse(Call<List<Tag>> call, Response<List<Tag>> response) {
                // Only a non-null body replaces mList; a non-success status or onFailure leaves
                // the list empty with no message to the user.
                if (response.body() != null) {
                    mList = response.body();
                    // Runs before the adapter exists so the flags set on each Tag are in place for
                    // its first bind.
                    setupTagsChecked();
                    mAdapter = new TagAdapter(FilterTagsActivity.this, mList);
                    mRecycler.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<List<Tag>> call, Throwable t) {
            }
        });
    }

    /**
     * Repeated ids are harmless and just set the same flag again. The inner break stops at the
     * first tag whose id matches, and 0 is never looked up among the tags.
     */
    private void setupTagsChecked() {
        for (Integer id: tagsFiltered) {
            if (id == 0)
                cb_favorite.setChecked(true);
            else {
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).id == id) {
                        mList.get(i).checked = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads each tag's checked flag as it stands at save time; if the fetch failed the result is
     * either empty or just [0].
     */
    private List<Integer> getTagsChecked() {
        List<Integer> tags = new ArrayList<>();

        for (Tag item : mList) {
            if (item.checked)
                tags.add(item.id);
        }

        if (cb_favorite.isChecked())
            tags.add(0);

        return tags;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Home returns with no result set, so the caller receives RESULT_CANCELED; true is returned
       // for every item.
       switch (item.getItemId()) {
           case android.R.id.home:
               onBackPressed();
               break;

           case R.id.action_save:
               Intent it = new Intent();
               it.putExtra("tags", (Serializable) getTagsChecked());
               setResult(RESULT_OK, it);
               finish();
               break;
       }
       return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_filter_tags;
    }
}

package br.com.beltebex.project.Adapter;

import android.content.Context;

import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.POJO.FeedCategory;

import java.util.List;

/**
 * Community and profile timeline: the rows, composer header and loading footer of
 * FeedCategoryAdapter, whose header here always offers the composer and never the subscribe area.
 */
public class FeedAdapter extends FeedCategoryAdapter {

    public FeedAdapter(Context context, List<Publicacao> list, boolean havePost) {
        super(context, list, havePost, openFeed());
    }

    // A category the user belongs to and may post in, so the header shows only the composer.
    private static FeedCategory openFeed() {
        FeedCategory feed = new FeedCategory();
        feed.Subscribed = true;
        feed.AllowFeed = true;
        return feed;
    }
}

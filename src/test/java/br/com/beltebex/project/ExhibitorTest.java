/*
 * Drives the exhibitor, product, tag-filter, favourite and map screens under Robolectric against
 * the test server held in the inherited server field, then checks rendered text, started intents
 * and the JSON records in the server's store. Most tests reach a screen the way a user does:
 * drawer signs in, opens the event page and taps a menu item, open checks which class the returned
 * Intent targets, and launch creates, lays out and resumes it. row and scrollToEnd poll a list's
 * text through waitFor. Several tests stop that server, start a new one or sign in with another
 * token partway through, so later steps depend on that order.
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import br.com.beltebex.project.Activity.Pages.AboutEventActivity;
import br.com.beltebex.project.Activity.Pages.ExpositorActivity;
import br.com.beltebex.project.Activity.Pages.ExpositoresActivity;
import br.com.beltebex.project.Activity.Pages.FilterTagsActivity;
import br.com.beltebex.project.Activity.Pages.FilterTagsProductActivity;
import br.com.beltebex.project.Activity.Pages.MapaActivity;
import br.com.beltebex.project.Activity.Pages.ProdutoActivity;
import br.com.beltebex.project.Classes.Expositor;
import br.com.beltebex.project.Activity.Pages.ProdutosActivity;
import br.com.beltebex.project.Adapter.ProdutoAdapter;
import br.com.beltebex.project.Classes.Produto;
import br.com.beltebex.project.Classes.Tag;
import br.com.beltebex.project.POJO.Authentication;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exhibitors, products, their tag filters and favourites, and the event map. */
public class ExhibitorTest extends AppTest {

    /** Opens the drawer item of a signed-in screen (its header shows the cached user) and returns the screen it starts. */
    private static Intent drawer(int functionId) throws Exception {
        // The user returned by signIn is cached before the host activity is built, so the drawer
        // header already finds a signed-in user when the screen is created.
        Authentication.setAuthenticated(context(), signIn("ana@evento.example", "tok-ana"));
        AboutEventActivity host = launch(AboutEventActivity.class, new Intent(context(), AboutEventActivity.class));
        android.view.Menu menu = ((android.support.design.widget.NavigationView) host.findViewById(R.id.navigation_view)).getMenu();
        // The menu item is polled for because findItem returns null until the drawer's menu has
        // been filled in after the screen starts.
        waitFor(() -> menu.findItem(functionId) != null);
        // The click must report itself handled; the Intent it started is then taken from the
        // shadow, which gives null when nothing was started.
        assertTrue(host.onMenuItemClick(menu.findItem(functionId)));
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * A drawer id that opens the wrong screen fails here, because the Intent's component must name
     * exactly the expected class before anything is launched.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Starts the screen, laying its drawer out before the drawer menu's answer is let in, as a device does. */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Only create() runs at first, so layout can happen before start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // Giving the window its size between create and start means the drawer is already laid out
        // when the later lifecycle steps run.
        layOutOnScreen(controller.get().getWindow().getDecorView());
        // postCreate gets null because there is no saved state, and visible() attaches the window
        // so that taps and scrolls reach real views.
        return controller.start().postCreate(null).resume().visible().get();
    }

    /**
     * First waits until the name appears anywhere in the list, then scans only the children
     * currently attached to the RecyclerView.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, String name) throws Exception {
        // A child matches only when its first text line is exactly the name. "Alfa
        // Sistemas\nSoftware\n" matches "Alfa Sistemas", but a section block that starts "Ouro\n"
        // does not.
        waitFor(() -> texts(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).startsWith(name + "\n"))
                return list.getChildViewHolder(list.getChildAt(i));
        // The message carries the whole list text, so a missing or mis-ordered row can be seen at
        // once.
        throw new AssertionError(name + " not in " + texts(list));
    }

    /** Scrolls the list down to its end, the pages loading on the way. */
    private static void scrollToEnd(RecyclerView list, String last) throws Exception {
        // The scroll happens inside the condition, so each poll moves the list another 40 px down
        // and pulls in pages until the last expected name is rendered.
        waitFor(() -> {
            list.scrollBy(0, 40);
            return texts(list).contains(last);
        });
    }

    /** The width of the picture the view shows once Picasso has brought it (its batches wait 200 ms of the clock). */
    private static int imageWidth(ImageView view) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // Returns 0 while no bitmap has arrived, so callers can keep polling for an exact width:
        // 96 for the map and 48 for the full-screen picture.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * Looks up a stored record by its numeric id in one named list, for example stored("partners",
     * 3). Tests use it to copy seeded records and to check the favourite arrays the app writes.
     */
    private static JsonObject stored(String list, int id) {
        return server.getStore().find(list, "id", id);
    }

    /**
     * Menu id 30 opens the exhibitor list, which is grouped into category sections and can be
     * searched. A row opens that exhibitor's detail, and the detail leads on to the exhibitor's
     * products.
     */
    @Test
    public void exhibitorsInSectionsOpenTheirDetailAndProducts() throws Exception {
        ExpositoresActivity screen = open(ExpositoresActivity.class, drawer(30));
        RecyclerView list = screen.findViewById(R.id.rv_expositores);
        row(list, "Alfa Sistemas");
        // Each section header (Ouro, Prata) comes before its exhibitors, and each exhibitor is
        // followed by its category line, so this single prefix check covers the order of both
        // sections and rows.
        assertTrue(texts(list).startsWith("Ouro\nAlfa Sistemas\nSoftware\nBio Saúde\nSaúde\nPrata\nCursos Delta"));
        scrollToEnd(list, "Lume Software");
        assertFalse(texts(screen).contains("Mercado Nova")); // another list (d32)

        SearchView search = screen.findViewById(R.id.toolbar_searchview);
        // Passing submit as true runs the search. It has taken effect once "Bio Saúde", which does
        // not match "sistemas", has left the list.
        search.setQuery("sistemas", true);
        waitFor(() -> !texts(list).contains("Bio Saúde"));
        row(list, "Alfa Sistemas").itemView.performClick();
        ExpositorActivity detail = open(ExpositorActivity.class, shadowOf(screen).getNextStartedActivity());
        // The detail text reads in this order: name, subtitle, category, the "Sobre" block, then
        // the "Contato" block with phone, e-mail and site.
        assertTrue(texts(detail).contains("Alfa Sistemas\nSoftware de gestão\nSoftware\nSobre\nSistemas de gestão para eventos.\n"
                + "Contato\n(11) 3000-0001\ncontato@alfa.example\nalfa.example\n"));
        detail.findViewById(R.id.bt_linkedin).performClick();
        // The LinkedIn button starts a view Intent whose data is the exhibitor's stored profile
        // URL. The Twitter button stays hidden for this exhibitor.
        assertEquals("http://linkedin.com/company/alfa", shadowOf(detail).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, detail.findViewById(R.id.bt_twitter).getVisibility());

        detail.findViewById(R.id.bt_products).performClick();
        ProdutosActivity products = open(ProdutosActivity.class, shadowOf(detail).getNextStartedActivity());
        RecyclerView productList = products.findViewById(R.id.rv_produtos);
        waitFor(() -> texts(productList).contains("Alfa Relatórios"));
        // The product list shows a "Produtos" header, then each of the exhibitor's two products
        // followed by its tag line.
        assertEquals("Produtos\nAlfa Check-in\nLançamento\nAlfa Relatórios\nServiço\n", texts(productList));
    }

    /**
     * Checks that a page which failed while the server was down is asked for again, and that
     * exhibitors added in a new category arrive on the later pages.
     */
    @Test
    public void exhibitorPagesComeAfterAFailedPageAndANewSectionJoinsTheCount() throws Exception {
        Intent exhibitors = drawer(30);
        ExpositoresActivity screen = open(ExpositoresActivity.class, exhibitors);
        RecyclerView list = screen.findViewById(R.id.rv_expositores);
        View progress = screen.findViewById(R.id.progress_bar);
        row(list, "Alfa Sistemas");
        // The port is kept so a new server can start at the same address the app is already using.
        // With no server running, scrolling asks for page 2 and that request fails.
        int port = server.getPort();
        server.stop();
        server = null;
        scrollToEnd(list, "Jota Clínicas"); // page 2 fails
        // A failed page must still hide the progress bar; otherwise the loader would stay on
        // screen.
        waitFor(() -> progress.getVisibility() == View.GONE);

        // Again with nine exhibitors more, in a category of their own: pages 2 and 3 bring it.
        server = StandInServer.start(port);
        // Adds nine copies of partner 3 with ids 101 to 109, category 3 and the names "Zeta 01" to
        // "Zeta 09". deepCopy leaves the seeded record itself unchanged.
        for (int i = 1; i <= 9; i++) {
            JsonObject partner = stored("partners", 3).deepCopy();
            partner.addProperty("id", 100 + i);
            partner.addProperty("category_id", 3);
            partner.addProperty("name", "Zeta 0" + i);
            server.getStore().list("partners").add(partner);
        }
        // Scrolling back up and then down again reaches the bottom once more, which is what asks
        // for the page that failed before.
        list.scrollBy(0, -200);
        scrollToEnd(list, "Lume Software");
        scrollToEnd(list, "Zeta 09");
        waitFor(() -> progress.getVisibility() == View.GONE); // after the empty page 4
        // 3 + 10 + 9 = 22 adapter items, the nine added exhibitors included, once the empty page 4
        // has ended the loading.
        assertEquals(3 + 10 + 9, list.getAdapter().getItemCount());
        // The server this test started itself is stopped, and the field is cleared, before the
        // test returns.
        server.stop();
        server = null;
    }


    /**
     * Menu id 52 opens the product list. The test pages it to the end, then opens a product's
     * detail from its row.
     */
    @Test
    public void productsListPageToTheEndAndOpenTheDetail() throws Exception {
        ProdutosActivity screen = open(ProdutosActivity.class, drawer(52));
        RecyclerView list = screen.findViewById(R.id.rv_produtos);
        row(list, "Alfa Check-in");
        scrollToEnd(list, "Lume Agenda");
        // A product filed under another menu_key must not appear even after every page has loaded.
        assertFalse(texts(list).contains("Nova Caixa")); // another menu_key

        // The list goes back to the top first, because row only scans children that are currently
        // attached.
        list.scrollToPosition(0);
        row(list, "Alfa Check-in").itemView.performClick();
        ProdutoActivity detail = open(ProdutoActivity.class, shadowOf(screen).getNextStartedActivity());
        assertTrue(texts(detail).contains("Alfa Check-in\nLançamento\nTelefone\n(11) 3000-0001\nE-mail\ncontato@alfa.example\n"
                + "Site\nalfa.example\n"));
        // The detail's flexbox holds one chip per tag, two for this product.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.flexbox_produtos)).getChildCount());
        detail.findViewById(R.id.bt_facebook).performClick();
        assertEquals("http://facebook.com/alfa", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /**
     * Built with setup() and no extras, the filter screen has nothing chosen, so saving returns an
     * empty ArrayList under "tags".
     */
    @Test
    public void productTagFilterOpensWithNothingChosen() throws Exception {
        signIn("ana@evento.example", "tok-ana");
        FilterTagsProductActivity filter = Robolectric.buildActivity(FilterTagsProductActivity.class).setup().get();
        waitFor(() -> texts(filter).contains("Serviço"));
        shadowOf(filter).clickMenuItem(R.id.action_save);
        assertEquals(new java.util.ArrayList<>(), shadowOf(filter).getResultIntent().getSerializableExtra("tags"));
    }

    /**
     * Binds a ProdutoAdapter row directly, with no RecyclerView involved, for a product whose tags
     * have an invalid or missing colour.
     */
    @Test
    public void aProductTagWithoutAUsableColourStillShows() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Tag named = new Tag(), missing = new Tag();
        named.name = "Solar";
        // "verde" is not a hex colour and the second tag has no colour at all, yet each must still
        // produce a chip, so the flexbox holds 2 children.
        named.hexColor = "verde";
        missing.name = "Sem cor";
        Produto painel = new Produto();
        painel.Nome = "Painel";
        painel.favorite = false;
        painel.tags = java.util.Arrays.asList(named, missing);
        ProdutoAdapter section = new ProdutoAdapter(host, "Produtos", java.util.Arrays.asList(painel), R.layout.section_header, R.layout.item_expositor);
        View card = android.view.LayoutInflater.from(host).inflate(R.layout.item_expositor, new android.widget.FrameLayout(host), false);
        section.onBindItemViewHolder(section.getItemViewHolder(card), 0);
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.flexboxLayout)).getChildCount());
        // An empty Expositor is attached before the product is passed as the "produto" extra to
        // its own screen.
        painel.expositor = new Expositor(); // and on the product's own screen
        Activity detail = Robolectric.buildActivity(ProdutoActivity.class, new Intent().putExtra("produto", painel)).setup().get();
        assertTrue(texts(detail).contains("Sem cor"));
    }

    /**
     * Checks that a product page refused for a bad token is requested again once the token is
     * valid.
     */
    @Test
    public void aRefusedPageOfProductsIsAskedForAgain() throws Exception {
        ProdutosActivity screen = open(ProdutosActivity.class, drawer(52));
        RecyclerView list = screen.findViewById(R.id.rv_produtos);
        row(list, "Alfa Check-in");
        signIn("ana@evento.example", "tok-errado"); // the second page is refused
        android.support.v7.widget.LinearLayoutManager rows = (android.support.v7.widget.LinearLayoutManager) list.getLayoutManager();
        waitFor(() -> {
            list.scrollBy(0, 40);
            return rows.findLastVisibleItemPosition() >= 7; // the page's last product but one asks for the next
        });
        // Waits one second of wall-clock time so that the refused answer has come back before the
        // valid token is restored.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);

        signIn("ana@evento.example", "tok-ana");
        // Going back to the top and then scrolling to the end must request the refused page again;
        // otherwise "Lume Agenda" would never appear.
        list.scrollToPosition(0);
        waitFor(() -> rows.findFirstVisibleItemPosition() == 0);
        scrollToEnd(list, "Lume Agenda");
    }

    /**
     * Menu id 10 opens the event map. With an "imageUrl" extra, the same activity instead shows
     * that single picture with a close button.
     */
    @Test
    public void eventMapAndFullScreenImage() throws Exception {
        MapaActivity map = open(MapaActivity.class, drawer(10));
        waitFor(() -> map.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        ImageView image = map.findViewById(R.id.img_publicacao);
        // The map picture is 96 px wide once it has loaded.
        waitFor(() -> imageWidth(image) == 96);

        Intent it = new Intent(context(), MapaActivity.class).putExtra("imageUrl", image.getContext().getString(R.string.base_url) + "images/produto.png");
        MapaActivity full = Robolectric.buildActivity(MapaActivity.class, it).setup().get();
        ImageView fullImage = full.findViewById(R.id.img_publicacao);
        waitFor(() -> imageWidth(fullImage) == 48);
        // The close button finishes the full-screen picture.
        full.findViewById(R.id.bt_close_img).performClick();
        assertTrue(full.isFinishing());
    }

    /**
     * Checks that a tag filter can leave the exhibitor list empty, and that the favourites filter
     * lists only favourited exhibitors.
     */
    @Test
    public void aTagFilterCanLeaveNothingAndFavouritesFilterToo() throws Exception {
        ExpositoresActivity screen = open(ExpositoresActivity.class, drawer(30));
        RecyclerView list = screen.findViewById(R.id.rv_expositores);
        row(list, "Alfa Sistemas");
        screen.findViewById(R.id.iv_filter).performClick();
        Intent toFilter = shadowOf(screen).getNextStartedActivity();
        FilterTagsActivity filter = open(FilterTagsActivity.class, toFilter);
        RecyclerView tags = filter.findViewById(R.id.rv_tags);
        waitFor(() -> texts(tags).contains("Varejo"));
        tags.getChildAt(3).findViewById(R.id.cb_tag).performClick(); // Varejo: only list 3 has it
        shadowOf(filter).clickMenuItem(R.id.action_save);
        // The filter's result is handed back to the list screen as the answer to the same Intent
        // that started the filter.
        shadowOf(screen).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // No exhibitor carries the chosen tag, so not even a section header remains and the count
        // is 0.
        waitFor(() -> list.getAdapter().getItemCount() == 0);

        // Favourites only (tag 0): none yet for Diego, then the one he keeps.
        signIn("diego@evento.example", "tok-diego");
        Intent favourites = new Intent().putExtra("tags", new java.util.ArrayList<>(java.util.Arrays.asList(0)));
        // At first the new user has no favourites, so the list is empty.
        shadowOf(screen).receiveResult(toFilter, Activity.RESULT_OK, favourites);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Marks partner 9 as favourited by user id 4. Delivering the same result again makes the
        // list fetch once more, and only Kappa Escolas under Prata is left.
        stored("partners", 9).add("favorited_by", new com.google.gson.JsonParser().parse("[4]"));
        shadowOf(screen).receiveResult(toFilter, Activity.RESULT_OK, favourites);
        waitFor(() -> texts(list).equals("Prata\nKappa Escolas\nEducação\n"));

        // Opened without a selection, it lists the tags all the same.
        FilterTagsActivity bare = launch(FilterTagsActivity.class, new Intent(context(), FilterTagsActivity.class));
        RecyclerView bareTags = bare.findViewById(R.id.rv_tags);
        waitFor(() -> texts(bareTags).contains("Varejo"));
    }

    /**
     * Checks that a refused first page stops the loading on both the exhibitor list and the
     * product list.
     */
    @Test
    public void refusedFirstPagesOfExhibitorsAndProductsStopLoading() throws Exception {
        // Both drawer Intents are taken while the token is still valid, because drawer signs in
        // again each time; only afterwards is the bad token set, so that the first pages are
        // refused.
        Intent exhibitors = drawer(30), it = drawer(52);
        signIn("ana@evento.example", "tok-errado");
        ExpositoresActivity partners = open(ExpositoresActivity.class, exhibitors);
        RecyclerView partnerList = partners.findViewById(R.id.rv_expositores);
        // Waits both for the adapter to exist and for the progress bar to hide, so the empty count
        // is read only after the refused answer has arrived.
        waitFor(() -> partnerList.getAdapter() != null && partners.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(0, partnerList.getAdapter().getItemCount());

        ProdutosActivity screen = open(ProdutosActivity.class, it);
        RecyclerView list = screen.findViewById(R.id.rv_produtos);
        waitFor(() -> list.getAdapter() != null);
        // The product list is given a size and scrolled so that its paging runs at all; even then
        // the progress bar must hide and nothing may be listed.
        layOut(list, 1080, 1920);
        list.scrollBy(0, 40);
        waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Checks that a favourite can be set and then cleared on the server, first from the exhibitor
     * list and then from the product detail.
     */
    @Test
    public void favouritesGoBothWaysOnTheServer() throws Exception {
        ExpositoresActivity screen = open(ExpositoresActivity.class, drawer(30));
        RecyclerView list = screen.findViewById(R.id.rv_expositores);
        // The first tap adds user 1 to partner 2's favorited_by array, and the second tap leaves
        // that array empty.
        View heart = row(list, "Bio Saúde").itemView.findViewById(R.id.img_favorite);
        heart.performClick();
        waitFor(() -> stored("partners", 2).getAsJsonArray("favorited_by").toString().equals("[1]"));
        heart.performClick();
        waitFor(() -> stored("partners", 2).getAsJsonArray("favorited_by").size() == 0);

        // The product detail's heart, and the favourite flag the next read shows.
        Intent byId = new Intent(context(), ProdutoActivity.class).putExtra("produtoId", 3);
        ProdutoActivity product = Robolectric.buildActivity(ProdutoActivity.class, byId).setup().get();
        waitFor(() -> texts(product).contains("Bio Exames"));
        product.findViewById(R.id.img_favorite).performClick();
        waitFor(() -> stored("products", 3).getAsJsonArray("favorited_by").toString().equals("[1]"));
        // A second detail is opened after the favourite was saved, so the state it reads from the
        // server is already "favourite". Its tap therefore removes the favourite again.
        ProdutoActivity again = Robolectric.buildActivity(ProdutoActivity.class, byId).setup().get();
        waitFor(() -> texts(again).contains("Bio Exames"));
        again.findViewById(R.id.img_favorite).performClick();
        waitFor(() -> stored("products", 3).getAsJsonArray("favorited_by").size() == 0);
    }

    @Test
    public void anExhibitorDetailOpensByIdAlone() throws Exception {
        signIn("ana@evento.example", "tok-ana");
        // With only "expositorId" set, the exhibitor detail loads from the server, and the Contato
        // block shows just the e-mail for this exhibitor.
        Intent byId = new Intent(context(), ExpositorActivity.class).putExtra("expositorId", 2);
        ExpositorActivity detail = Robolectric.buildActivity(ExpositorActivity.class, byId).setup().get();
        waitFor(() -> texts(detail).contains("Bio Saúde"));
        assertTrue(texts(detail).contains("Contato\nola@bio.example\n"));

        // For an id the server does not know, the screen finishes instead of showing anything.
        ExpositorActivity missing = Robolectric.buildActivity(ExpositorActivity.class,
                new Intent(context(), ExpositorActivity.class).putExtra("expositorId", 999)).setup().get();
        waitFor(missing::isFinishing);
    }
}

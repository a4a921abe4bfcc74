/*
 * Drives the event app's screens under Robolectric against a local server whose Store holds users,
 * leads and external leads, then checks the results both on screen and in that Store. The camera's
 * detector is never run: each scan calls the scanner activity's private handler (Request or
 * RequestUser) by reflection with the decoded text. The test then waits for the toast, dialog or
 * started intent that follows. The sign-in helpers store a token and profile through
 * Authentication, and the token in place when a request is made decides whether the server refuses
 * it, so several tests switch tokens partway through a flow. Offline collection goes through the
 * TinyDB list under QUEUE, which the dashboard's sync banner and SyncLeadsService both drain.
 */
package br.com.beltebex.project;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import br.com.beltebex.project.Activity.Pages.AppBaseActivity;
import br.com.beltebex.project.Activity.Pages.ExpositorActivity;
import br.com.beltebex.project.Activity.Pages.ExternalLeadDashboardActivity;
import br.com.beltebex.project.Activity.Pages.ExternalQrcodeActivity;
import br.com.beltebex.project.Activity.Pages.LeadActivity;
import br.com.beltebex.project.Activity.Pages.LeadsActivity;
import br.com.beltebex.project.Activity.Pages.NotificationInfoActivity;
import br.com.beltebex.project.Activity.Pages.ProdutoActivity;
import br.com.beltebex.project.Activity.Pages.QRCodeActivity;
import br.com.beltebex.project.Activity.Pages.QRCodeEntranceActivity;
import br.com.beltebex.project.Activity.Pages.QuizActivity;
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Adapter.ExternalLeadsAdapter;
import br.com.beltebex.project.Classes.External_Lead;
import br.com.beltebex.project.Classes.Expositor;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.EntranceType;
import br.com.beltebex.project.POJO.MiniExternalLead;
import br.com.beltebex.project.Services.SyncLeadsService;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.TinyDB;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR scanner, entrance check-in, exhibitor leads, external lead collector and lead sync. The
 * camera is a device these machines lack: each scan starts where the screen's code receives the
 * decoded text.
 */
public class LeadsTest extends AppTest {

    /**
     * TinyDB key of the leads the collector could not send. Tests read it to see what is still
     * pending and write it to simulate a collection made while offline.
     */
    private static final String QUEUE = "miniExternaLeads";

    /**
     * Runs before each test so every scanner finds the camera permission already granted. The
     * permission test denies it first and then calls this method again to grant it partway
     * through.
     */
    @Before
    public void allowCamera() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Scans the same stand code twice. The first scan shows and credits 30 points and continues to
     * the exhibitor screen. The second hands request code 1970 back as its result, so the drawer
     * toasts that the code was already used and the points stay as they were.
     */
    @Test
    public void pointsCodeScoresOnceThenReportsItWasUsed() throws Exception {
        signInAs("ana@evento.example", "tok-ana", "Ana Souza");
        // Points are read before the scan so the check below compares a change, whatever value the
        // seed gives the user.
        int before = store().userById(1).get("points").getAsInt();
        AppBaseActivity drawer = Robolectric.buildActivity(LeadsActivity.class).setup().get();
        // Launching through the drawer's own helper lets the test capture the exact intent and
        // later feed a result back to the same drawer.
        AppBaseActivity.onLaunchAcitivtyWithResult(drawer, QRCodeActivity.class, 1970); // drawer function 6
        ShadowActivity.IntentForResult launch = shadowOf(drawer).getNextStartedActivityForResult();
        // The scanner is built from the captured intent, so it runs as started for a result, just
        // as the drawer starts it.
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, launch.intent).setup().get();
        scan(qr, "Request", "qrcode#estande-alves");
        waitFor(() -> qr.findViewById(R.id.result_frame).getVisibility() == View.VISIBLE);
        assertEquals("30", ((TextView) qr.findViewById(R.id.tv_ponto)).getText().toString());
        // Checked in the Store, so the credit is proven on the server and not only in the label; a
        // seed of 100 points must become 130.
        assertEquals(before + 30, store().userById(1).get("points").getAsInt());
        qr.findViewById(R.id.bt_continuar).performClick();
        Intent next = shadowOf(qr).getNextStartedActivity();
        assertEquals(ExpositorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Alves Consultoria", ((Expositor) next.getSerializableExtra("expositor")).Nome);

        // A second scanner built from the same intent acts as reopening the scanner from the
        // drawer.
        QRCodeActivity again = Robolectric.buildActivity(QRCodeActivity.class, launch.intent).setup().get();
        scan(again, "Request", "qrcode#estande-alves");
        // For a used code the scanner sets its result code to the 1970 it was launched with
        // instead of opening the exhibitor screen.
        waitFor(() -> shadowOf(again).getResultCode() == 1970);
        // Robolectric does not route results back on its own, so the result is handed to the
        // drawer by hand; the drawer's handling of it raises the toast.
        shadowOf(drawer).receiveResult(launch.intent, shadowOf(again).getResultCode(), null);
        assertEquals("Você já pontuou utilizando esse QRCode.", ShadowToast.getTextOfLatestToast());
        // An unchanged total proves the repeat scan was not credited again.
        assertEquals(before + 30, store().userById(1).get("points").getAsInt());
    }

    /**
     * The prefix before '#' picks the destination: user, lead, product, quiz and info each open
     * their own screen with the payload in an extra. A session:login code answers with a toast
     * instead of a screen.
     */
    @Test
    public void eachKindOfCodeOpensItsScreen() throws Exception {
        signIn("carla@evento.example", "tok-carla");
        assertEquals("Diego Alves", ((Usuario) opened("user#hash-diego", UserProfileActivity.class).getSerializableExtra("usuario")).Nome);
        assertEquals("Alves Consultoria", ((Expositor) opened("lead#contato-alves", ExpositorActivity.class).getSerializableExtra("expositor")).Nome);
        // Scanning the lead code also stores a lead on the server; the test expects one under user
        // id 3.
        assertNotNull(lead(3));
        // The product screen is really started from the captured intent, to check it loads and
        // shows the product's name.
        Activity product = Robolectric.buildActivity(ProdutoActivity.class, opened("product#produto-painel", ProdutoActivity.class)).setup().get();
        assertTrue(texts(product).contains("Alfa Check-in"));
        assertEquals("4", opened("quiz#4", QuizActivity.class).getStringExtra("quiz_id"));
        assertEquals("9", opened("info#9", NotificationInfoActivity.class).getStringExtra("produtoId"));

        // A session code starts no activity, so it does not go through opened, which would wait
        // for one forever.
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        scan(qr, "Request", "session:login#sala-7");
        waitFor(() -> "Pronto! Carla Mendes, a transmissão foi liberada.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Codes with an unknown prefix, an empty payload after '#' or no '#' at all each raise the
     * error dialog. Pressing OK closes it, and reusing one screen across the loop proves that
     * scanning resumes.
     */
    @Test
    public void unknownOrIncompleteCodeShowsTheErrorDialogAndOkScansAgain() throws Exception {
        signIn("carla@evento.example", "tok-carla");
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        for (String code : new String[]{"cupom#10", "quiz#", "texto solto"}) {
            scan(qr, "Request", code);
            // Each pass waits for a dialog that is showing; the one before was seen closed at the
            // end of the previous pass.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(qr.getString(R.string.tittle_error_qrcode)));
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !dialog.isShowing());
        }
        // No code in the loop may have started another screen.
        assertNull(shadowOf(qr).getNextStartedActivity());
    }

    /**
     * Reaches the check-in desk through its own launcher entry, picks a room and scans one badge
     * several times. The first scan succeeds, the next is blocked, and the badge is still blocked
     * after that dialog is dismissed with back.
     */
    @Test
    public void frontDeskRegistersABadgeOnceAtAnEntrance() throws Exception {
        signIn("carla@evento.example", "tok-carla");
        // The entrance activity is found among this package's launcher activities by its label, so
        // the test does not depend on its class name.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        Intent entrance = null;
        for (ResolveInfo entry : context().getPackageManager().queryIntentActivities(launcher, 0))
            if (context().getString(R.string.entrance_launcher).equals(entry.loadLabel(context().getPackageManager()).toString()))
                entrance = new Intent(launcher).setClassName(context(), entry.activityInfo.name);
        // The class is loaded by the resolved name and started with the launcher intent, as a home
        // screen would start it.
        Activity types = Robolectric.buildActivity(Class.forName(entrance.getComponent().getClassName()).asSubclass(Activity.class), entrance).setup().get();
        waitFor(() -> texts(types).contains("Auditório principal"));
        click(types.getWindow().getDecorView(), "Auditório principal");
        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(QRCodeEntranceActivity.class.getName(), next.getComponent().getClassName());

        QRCodeEntranceActivity desk = Robolectric.buildActivity(QRCodeEntranceActivity.class, next).setup().get();
        // The desk's handler is RequestUser, not Request.
        scan(desk, "RequestUser", "user#hash-bruno");
        assertEquals("O visitante foi registrado com sucesso!", dialogText(desk, "Sucesso!"));
        scan(desk, "RequestUser", "user#hash-bruno");
        assertEquals("Bruno Lima já entrou em Auditório principal.", dialogText(desk, "Entrada bloqueada"));
        scan(desk, "RequestUser", "user#hash-bruno");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog blocked = ShadowDialog.getLatestDialog();
        // Dismissing with back instead of a button checks that the desk still takes scans
        // afterwards and still blocks the same badge.
        blocked.onBackPressed();
        waitFor(() -> !blocked.isShowing());
        scan(desk, "RequestUser", "user#hash-bruno");
        assertEquals("Bruno Lima já entrou em Auditório principal.", dialogText(desk, "Entrada bloqueada"));
    }

    /**
     * A visitor scans the stand's lead code. The stand owner's leads list then shows that visitor,
     * and tapping the row opens the visitor's lead page.
     */
    @Test
    public void exhibitorSeesTheVisitorsWhoLeftTheirContact() throws Exception {
        signIn("bruno@evento.example", "tok-bruno");
        opened("lead#contato-alves", ExpositorActivity.class);
        // The session switches to the stand's owner only after the visitor has scanned, so the
        // list loads that stand's leads.
        signInExhibitor();
        Activity leads = Robolectric.buildActivity(LeadsActivity.class).setup().get();
        waitFor(() -> texts(leads).contains("Bruno Lima"));
        click(leads.getWindow().getDecorView(), "Bruno Lima");
        Intent next = shadowOf(leads).getNextStartedActivity();
        assertEquals(LeadActivity.class.getName(), next.getComponent().getClassName());
        Activity lead = Robolectric.buildActivity(LeadActivity.class, next).setup().get();
        assertTrue(texts(lead).contains("Respondeu NÃO à pergunta de ouro"));
    }

    /**
     * Seeds the stand with enough leads to need more than one page. A wrong token makes the first
     * load and a next-page load fail. The test checks that the spinner hides after a failure and
     * that the list fetches the missing pages once the token works again.
     */
    @Test
    public void refusedLeadPagesLeaveNoSpinnerAndAreAskedForAgain() throws Exception {
        int total = 0;
        // Holds the Store's lock while adding, so the server does not read the leads list while it
        // is changing.
        synchronized (store()) {
            for (int i = 0; i < 12; i++) {
                JsonObject lead = new JsonObject();
                lead.addProperty("id", store().nextId("leads"));
                lead.addProperty("stand_id", 1); // Diego's stand
                lead.addProperty("user_id", 2);
                lead.addProperty("date", "18/12/2026");
                lead.addProperty("time", "10:00");
                lead.addProperty("points", "0");
                store().list("leads").add(lead);
            }
            // Counts every lead of stand 1, seeded ones included, because the expected list size
            // depends on the real total.
            for (com.google.gson.JsonElement e : store().list("leads"))
                total += e.getAsJsonObject().get("stand_id").getAsInt() == 1 ? 1 : 0;
        }
        signInAs("diego@evento.example", "tok-errado", "Diego Alves"); // the first page is refused
        LeadsActivity leads = Robolectric.buildActivity(LeadsActivity.class).setup().get();
        RecyclerView list = leads.findViewById(R.id.rv_leads);
        waitFor(() -> list.getAdapter() != null);
        // Gives the list a real size so the scroll below runs on a laid-out list after the refused
        // first load.
        layOutOnScreen(list);
        list.scrollBy(0, 40);

        signInExhibitor();
        // Refreshing with a valid token retries the first page.
        leads.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 11); // the header and a page of 10
        signInAs("diego@evento.example", "tok-errado", "Diego Alves"); // the second page is refused
        scrollTo(list, 9); // the page's last lead but one shown last asks for the next page
        // The spinner shows while the refused page request is pending.
        assertEquals(View.VISIBLE, leads.findViewById(R.id.progress_bar).getVisibility());
        // It must hide again after the refusal, or the list would stay stuck loading.
        waitFor(() -> leads.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        signInExhibitor();
        // The header plus at most two pages of 10. With 13 leads of stand 1 the list expects 14
        // rows; with 25 it expects 21.
        int shown = 1 + Math.min(total, 20);
        // Scrolling up and back down on each poll asks for the next page again, so a page refused
        // earlier is fetched once the token is valid.
        waitFor(() -> {
            scrollTo(list, 0);
            scrollTo(list, 9);
            return list.getAdapter().getItemCount() == shown;
        });
    }

    /**
     * Lays the list out again after scrolling so the rows at the new position are actually bound.
     */
    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layOutOnScreen(list);
    }

    /**
     * The collector reads a badge, rates it three stars with a note and saves it; the server then
     * holds rate 3 and the collector moves to the dashboard. Saving the same badge again only
     * toasts a duplicate. Editing the lead from the dashboard's leads tab raises its rate to 5.
     */
    @Test
    public void collectorRatesABadgeAndEditsItFromTheDashboard() throws Exception {
        signInExhibitor();
        Activity dashboard = Robolectric.buildActivity(ExternalLeadDashboardActivity.class).setup().get();
        // The dashboard's first load must finish before the QR button is used.
        waitFor(() -> dashboard.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        dashboard.findViewById(R.id.bt_qrcode).performClick();
        assertEquals(ExternalQrcodeActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        ExternalQrcodeActivity collector = Robolectric.buildActivity(ExternalQrcodeActivity.class).setup().get();
        Dialog modal = collect(collector, "TCK1001", R.id.star_03, "Quer uma proposta");
        modal.findViewById(R.id.save_bt).performClick();
        waitFor(() -> externalLead("TCK1001") != null);
        assertEquals(3, externalLead("TCK1001").get("rate").getAsInt());
        assertEquals(ExternalLeadDashboardActivity.class.getName(), shadowOf(collector).getNextStartedActivity().getComponent().getClassName());
        // Collecting a badge that is already stored is answered with a toast that names the lead's
        // owner.
        collect(collector, "TCK1001", R.id.star_01, "").findViewById(R.id.save_bt).performClick();
        waitFor(() -> "Fernanda Rocha já está entre os seus leads.".equals(ShadowToast.getTextOfLatestToast()));

        // The startType extra opens the dashboard on its leads tab.
        Activity leadsTab = Robolectric.buildActivity(ExternalLeadDashboardActivity.class,
                new Intent().putExtra("startType", "leadsTab")).setup().get();
        waitFor(() -> texts(leadsTab).contains("Fernanda Rocha"));
        click(leadsTab.getWindow().getDecorView(), "Fernanda Rocha");
        // Tapping a row opens an edit dialog, which loads the lead's details before the company
        // name appears in it.
        Dialog edit = ShadowDialog.getLatestDialog();
        waitFor(() -> texts(edit.getWindow().getDecorView()).contains("Rocha Tech"));
        edit.findViewById(R.id.star_05).performClick();
        edit.findViewById(R.id.save_bt).performClick();
        waitFor(() -> !edit.isShowing());
        assertEquals(5, externalLead("TCK1001").get("rate").getAsInt());
    }

    /**
     * A lead saved while the server cannot be reached stays in the device queue and appears on the
     * dashboard by its code. Tapping the sync banner sends it, and the queue is empty afterwards.
     */
    @Test
    public void leadKeptOfflineIsSentFromTheBanner() throws Exception {
        signInExhibitor();
        ExternalQrcodeActivity collector = Robolectric.buildActivity(ExternalQrcodeActivity.class).setup().get();
        // A lead collected while online first, so the dashboard has a stored lead besides the
        // queued one.
        collect(collector, "TCK1003", R.id.star_04, "").findViewById(R.id.save_bt).performClick();
        waitFor(() -> externalLead("TCK1003") != null);

        // Pointing ServiceGenerator at offline() makes requests resolve base_url to a port with no
        // listener, so the next save fails.
        ServiceGenerator.context = offline();
        collect(collector, "TCK1002", R.id.star_02, "Ligar amanhã").findViewById(R.id.save_bt).performClick();
        waitFor(() -> new TinyDB(context()).getListMiniExternalLeads(QUEUE).size() == 1);
        // Restored as soon as the lead is queued, so the later steps reach the server again.
        ServiceGenerator.context = context();
        assertNull(externalLead("TCK1002"));

        Activity dashboard = Robolectric.buildActivity(ExternalLeadDashboardActivity.class).setup().get();
        waitFor(() -> texts(dashboard).contains("Helena Prado"));
        assertTrue(texts(dashboard).contains("TCK1002"));
        dashboard.findViewById(R.id.tv_sync_alert_shape).performClick();
        waitFor(() -> externalLead("TCK1002") != null);
        // The rate sent is the two stars chosen while offline.
        assertEquals(2, externalLead("TCK1002").get("rate").getAsInt());
        waitFor(() -> new TinyDB(context()).getListMiniExternalLeads(QUEUE).isEmpty());
    }

    /**
     * SyncLeadsService, started on its own, sends a lead placed in the queue and then empties the
     * queue.
     */
    @Test
    public void syncServiceSendsTheQueuedLeads() throws Exception {
        signInExhibitor();
        MiniExternalLead queued = new MiniExternalLead();
        queued.Code = "TCK1004";
        queued.Date = new java.util.Date().toString();
        queued.Rate = 4;
        queued.Description = "Visitou o estande";
        java.util.ArrayList<MiniExternalLead> queue = new java.util.ArrayList<>();
        queue.add(queued);
        // Writing the list under QUEUE does what the collector does when a save fails.
        new TinyDB(context()).putListMiniExternalLead(QUEUE, queue);

        org.robolectric.android.controller.ServiceController<SyncLeadsService> service =
                Robolectric.buildService(SyncLeadsService.class).create().startCommand(0, 1);
        waitFor(() -> externalLead("TCK1004") != null);
        waitFor(() -> new TinyDB(context()).getListMiniExternalLeads(QUEUE).isEmpty());
        // Destroyed only after both checks, so its work is not cut short.
        service.destroy();
    }

    /**
     * With the permission denied, both scanners ask for it during setup. Granting it through
     * onRequestPermissionsResult must then start the camera path on each screen.
     */
    @Test
    public void scannersStartTheCameraOnceTheUserAllowsIt() throws Exception {
        signIn("carla@evento.example", "tok-carla");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<QRCodeActivity> qr = Robolectric.buildActivity(QRCodeActivity.class).setup();
        ActivityController<ExternalQrcodeActivity> collector = Robolectric.buildActivity(ExternalQrcodeActivity.class).setup();
        // Only the QR screen's request is checked, through the last permission request recorded
        // for it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(qr.get()).getLastRequestedPermission().requestedPermissions[0]);
        allowCamera();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // The grant is delivered by hand with request code 200, since Robolectric shows no system
        // permission dialog.
        qr.get().onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, granted);
        collector.get().onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, granted);
        // Runs the work the grant posted to the main looper before any view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        qr.get().findViewById(R.id.bt_confirmar).performClick();
        assertEquals(View.GONE, qr.get().findViewById(R.id.info).getVisibility());
        // One registered surface callback on the collector shows that its preview was hooked up
        // once after the grant.
        assertEquals(1, surface(collector.get()).getCallbacks().size());
    }

    /**
     * For each of the three scanners, the surface callback opens the camera when the surface
     * exists and releases it when the surface goes away. It opens the camera again and previews
     * when the surface returns, and releases it once more when the activity is destroyed.
     */
    @Test
    public void scannersLetGoOfTheCameraWhenLeftAndClosed() throws Exception {
        signIn("carla@evento.example", "tok-carla");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera with the shadow so the screens have a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        Intent desk = new Intent().putExtra("entranceType", new EntranceType());
        for (ActivityController<? extends Activity> screen : java.util.Arrays.asList(
                Robolectric.buildActivity(QRCodeActivity.class).setup(),
                Robolectric.buildActivity(ExternalQrcodeActivity.class).setup(),
                Robolectric.buildActivity(QRCodeEntranceActivity.class, desk).setup())) {
            ShadowSurfaceView.FakeSurfaceHolder holder = surface(screen.get());
            // The first registered callback is taken as the screen's preview callback.
            SurfaceHolder.Callback preview = holder.getCallbacks().iterator().next();
            preview.surfaceCreated(holder);
            // Read before the surface is destroyed, since a new Camera may be opened when the
            // surface comes back.
            Camera left = camera(screen.get());
            preview.surfaceDestroyed(holder); // the screen goes to the background
            assertTrue(shadowOf(left).isReleased());
            preview.surfaceCreated(holder); // and comes back
            Camera again = camera(screen.get());
            assertTrue(shadowOf(again).isPreviewing());
            screen.pause().stop().destroy();
            assertTrue(shadowOf(again).isReleased());
        }
    }

    /**
     * A wrong token gets a 401 from both the sync banner and the service, and each leaves the
     * queued lead on the device. A valid token then lets the banner send it.
     */
    @Test
    public void refusedSyncKeepsTheLeadsOnTheDevice() throws Exception {
        // Restarts from the seed so TCK1003 and TCK1002 are not already stored by earlier tests.
        freshStore();
        signInExhibitor();
        ExternalQrcodeActivity collector = Robolectric.buildActivity(ExternalQrcodeActivity.class).setup().get();
        collect(collector, "TCK1003", R.id.star_04, "").findViewById(R.id.save_bt).performClick();
        waitFor(() -> externalLead("TCK1003") != null);
        queue("TCK1002");
        Activity dashboard = Robolectric.buildActivity(ExternalLeadDashboardActivity.class).setup().get();
        waitFor(() -> texts(dashboard).contains("TCK1002"));

        // A wrong token is refused (401) by the dashboard's sync and by the service's.
        signIn("diego@evento.example", "tok-expirado");
        // The toast count is taken first, so the wait below sees the refusal's toast and not an
        // older one.
        int toasts = ShadowToast.shownToastCount();
        dashboard.findViewById(R.id.tv_sync_alert_shape).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(1, new TinyDB(context()).getListMiniExternalLeads(QUEUE).size());
        org.robolectric.android.controller.ServiceController<SyncLeadsService> service =
                Robolectric.buildService(SyncLeadsService.class).create().startCommand(0, 1);
        // The service's outcome shows either as a log under syncService or as a further toast,
        // whichever comes first.
        waitFor(() -> ShadowLog.getLogsForTag("syncService").stream().anyMatch(log -> log.msg.startsWith("Synchronization"))
                || ShadowToast.shownToastCount() > toasts + 1);
        service.destroy();
        assertEquals(1, new TinyDB(context()).getListMiniExternalLeads(QUEUE).size());
        assertNull(externalLead("TCK1002"));

        signInExhibitor();
        dashboard.findViewById(R.id.tv_sync_alert_shape).performClick();
        waitFor(() -> externalLead("TCK1002") != null);
    }

    /**
     * A lead queued after the service has sent its batch, but before it reports success, must not
     * be cleared along with that batch.
     */
    @Test
    public void leadStoredWhileTheServiceSyncsStaysQueued() throws Exception {
        freshStore();
        signInExhibitor();
        queue("TCK1004");
        org.robolectric.android.controller.ServiceController<SyncLeadsService> service =
                Robolectric.buildService(SyncLeadsService.class).create().startCommand(0, 1);
        // Polls the Store directly with a 20-second limit, so TCK1004 is stored on the server
        // while the service's completion is still pending.
        long end = System.currentTimeMillis() + 20000;
        while (externalLead("TCK1004") == null && System.currentTimeMillis() < end)
            Thread.sleep(20); // the answer waits on the main looper
        // Queued in that gap, before the success toast.
        queue("TCK1002");
        waitFor(() -> "Leads sincronizado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        service.destroy();
        java.util.List<MiniExternalLead> left = new TinyDB(context()).getListMiniExternalLeads(QUEUE);
        // Only the lead added after the send may remain.
        assertEquals(1, left.size());
        assertEquals("TCK1002", left.get(0).Code);
    }

    /**
     * With no leads, the empty message shows and both tabs can scroll. With the server stopped,
     * the dashboard toasts a server error and its tabs still switch.
     */
    @Test
    public void dashboardWithoutLeadsOrAnswerTakesTabsAndScrolling() throws Exception {
        freshStore();
        signInExhibitor();
        Activity dashboard = Robolectric.buildActivity(ExternalLeadDashboardActivity.class).setup().get();
        waitFor(() -> dashboard.findViewById(R.id.tv_no_leads).getVisibility() == View.VISIBLE);
        scrollToEnd(dashboard);
        dashboard.findViewById(R.id.bt_leads).performClick();
        scrollToEnd(dashboard);

        // Stopping and clearing the server makes every later request in this test fail.
        server.stop();
        server = null;
        Activity offline = Robolectric.buildActivity(ExternalLeadDashboardActivity.class).setup().get();
        waitFor(() -> "Erro no servidor...".equals(ShadowToast.getTextOfLatestToast()));
        offline.findViewById(R.id.bt_leads).performClick();
        offline.findViewById(R.id.bt_dashboard).performClick();
    }

    // ---- helpers ----

    /** The stand-in server started again from its seed: no lead collected yet. */
    private void freshStore() throws Exception {
        // Stopped and cleared before startServer, so a new server starts from the seed.
        server.stop();
        server = null;
        startServer();
    }

    /** Appends a lead to the device's queue, as the collector does while offline. */
    private static void queue(String code) {
        MiniExternalLead lead = new MiniExternalLead();
        lead.Code = code;
        lead.Date = new java.util.Date().toString();
        lead.Rate = 2;
        lead.Description = "";
        // The current list is read first so leads already queued are kept; writing only the new
        // lead would drop them.
        java.util.ArrayList<MiniExternalLead> queue = new TinyDB(context()).getListMiniExternalLeads(QUEUE);
        queue.add(lead);
        new TinyDB(context()).putListMiniExternalLead(QUEUE, queue);
    }

    /** Lays the dashboard's list out shorter than its content and scrolls it to the end. */
    private static void scrollToEnd(Activity dashboard) {
        View scroll = dashboard.findViewById(R.id.scrollView);
        // A 480 by 40 layout is shorter than the content, so the view has room to scroll.
        layOut(scroll, 480, 40);
        // The oversized target is clamped to the furthest scroll, and a scroll position above zero
        // proves the content is taller than the view.
        scroll.scrollTo(0, 100000);
        assertTrue(scroll.getScrollY() > 0);
    }

    /** What the scanner's detector hands on: the decoded text, to the screen's own handler. */
    @Test
    public void aLeadRowRebindsToTheSyncedLeadsStateAndRating() {
        // One row holder is bound first to an unsynced lead rated 1 and then to a synced lead with
        // id 7 rated 5. The checks then show the row reflects the last binding: the cloud icon is
        // visible, the fifth star's drawable is not a BitmapDrawable, and a click reports position
        // 1.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        External_Lead offline = new External_Lead(), synced = new External_Lead();
        offline.User.addProperty("name", "Diego Alves");
        offline.Rate = 1;
        synced.User.addProperty("name", "Carla Mendes");
        synced.Id = 7;
        synced.Rate = 5;
        ExternalLeadsAdapter leads = new ExternalLeadsAdapter(host, new java.util.ArrayList<>(java.util.Arrays.asList(offline, synced)), false);
        final int[] edited = {-1};
        // The listener records the clicked position; -1 means no click yet.
        leads.setExternalLeadsAdapterListener((v, position) -> edited[0] = position);
        ExternalLeadsAdapter.LeadsHolder row = leads.createViewHolder(new android.widget.FrameLayout(host), 1);
        // Binding twice on the same holder checks that the first lead's state is replaced by the
        // second's.
        leads.bindViewHolder(row, 0);
        leads.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iv_clound_online).getVisibility());
        assertFalse(((android.widget.ImageView) row.itemView.findViewById(R.id.star_05)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        row.itemView.findViewById(R.id.external_lead).performClick();
        assertEquals(1, edited[0]);
    }

    /**
     * getDeclaredMethod searches only the screen's own class, not its superclasses, so the handler
     * must be declared there. Calling it directly takes the place of the camera detector.
     */
    private static void scan(Activity screen, String handler, String text) throws Exception {
        Method method = screen.getClass().getDeclaredMethod(handler, String.class);
        // Needed to call a handler that is not public.
        method.setAccessible(true);
        method.invoke(screen, text);
    }

    private static ShadowSurfaceView.FakeSurfaceHolder surface(Activity screen) {
        // The SurfaceView with id cameraView exposes Robolectric's fake holder, whose callbacks
        // the tests drive by hand.
        return shadowOf((SurfaceView) screen.findViewById(R.id.cameraView)).getFakeSurfaceHolder();
    }

    /** The camera the screen's CameraSource has open. */
    private static Camera camera(Activity screen) throws Exception {
        // The screen keeps its CameraSource in mCamera. The Camera inside it is found by field
        // type, so no field name is relied on.
        java.lang.reflect.Field source = screen.getClass().getDeclaredField("mCamera");
        source.setAccessible(true);
        Object cameraSource = source.get(screen);
        for (java.lang.reflect.Field field : cameraSource.getClass().getDeclaredFields())
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                return (Camera) field.get(cameraSource);
            }
        // Returns null if the source declares no field of type Camera.
        return null;
    }

    /** Scans the code on a fresh QR screen and returns the screen it opens. */
    private static Intent opened(String code, Class<?> screen) throws Exception {
        // A new scanner for each code keeps one scan's started intent from being taken by the
        // next.
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        scan(qr, "Request", code);
        Intent[] next = new Intent[1];
        // The array slot lets the lambda keep the intent it found, since a lambda cannot assign a
        // local variable.
        waitFor(() -> (next[0] = shadowOf(qr).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The external collector's modal for the badge, rated and annotated. */
    private static Dialog collect(ExternalQrcodeActivity collector, String badge, int star, String note) throws Exception {
        // The modal appears once the badge has been looked up, so the wait ends when it is
        // showing.
        scan(collector, "Request", badge);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog modal = ShadowDialog.getLatestDialog();
        // Clicking a star view selects that rating before the caller presses save.
        modal.findViewById(star).performClick();
        ((EditText) modal.findViewById(R.id.lead_observation)).setText(note);
        return modal;
    }

    /** The message of the dialog with this title, once shown; its button then closes it. */
    private static String dialogText(Activity screen, String title) throws Exception {
        // Matching the title avoids reading an older dialog that is still recorded as the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        // Cast to the support library's AlertDialog, unlike the framework dialog that the
        // error-dialog test uses.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        (button.getVisibility() == View.VISIBLE ? button : dialog.getButton(DialogInterface.BUTTON_NEGATIVE)).performClick();
        waitFor(() -> !dialog.isShowing());
        return message;
    }

    /** Diego runs the Alves stand. */
    private static void signInExhibitor() {
        signInAs("diego@evento.example", "tok-diego", "Diego Alves");
    }

    /** Signs in and caches the user's profile, as the splash does before any drawer screen. */
    private static void signInAs(String email, String token, String name) {
        // The name is added to what signIn returns and stored again, so screens that read the
        // cached profile find it.
        Authentication user = signIn(email, token);
        user.Nome = name;
        Authentication.setAuthenticated(context(), user);
    }

    /** The app's context with the server's address swapped for a closed port: the network is down. */
    private static Context offline() throws IOException {
        int port;
        // Port 0 asks the system for a free port. Once the socket closes nothing listens there, so
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://localhost:" + port + "/";
        Resources base = context().getResources();
        // Only base_url is overridden; every other string comes from the app's own resources.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.base_url ? url : super.getString(id);
            }
        };
        // Wrapping the app's context leaves everything else, including the package, unchanged.
        return new ContextWrapper(context()) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    /** Clicks the row that shows the text. */
    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs from the matched text to the nearest ancestor with a click listener, since a row
        // rather than its label usually takes the click.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Depth-first search that checks each view before its children and returns the first TextView
     * whose whole text equals the target, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static Store store() {
        // The server's Store is read and changed directly, so tests can check what the app's
        // requests stored.
        return server.getStore();
    }

    private static JsonObject lead(int userId) {
        // Looks a lead up by user, since lead ids come from the Store's counter.
        return store().find("leads", "user_id", userId);
    }

    private static JsonObject externalLead(String code) {
        // External leads are looked up by badge code, the value the collector scans.
        return store().find("external_leads", "code", code);
    }
}

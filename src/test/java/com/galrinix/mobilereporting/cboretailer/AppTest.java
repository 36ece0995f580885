/*
 * Drives the real activities under Robolectric against a local ReportServer, started on port 8085
 * before each test and stopped after it. Screens are reached the way the app reaches them:
 * splash() runs Splash and returns the intent it started, and start() checks that intent's target
 * before building the activity from it. CboServices answers on its own thread, so waitFor() polls
 * with real sleeps while draining the main looper; that lets the handler's message be delivered.
 * Preferences are written directly to steer Splash, and ShadowAlertDialog shows what the user was
 * told.
 */
package com.galrinix.mobilereporting.cboretailer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrinix.mobilereporting.cboretailer.services.Custom_Variables_And_Method;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ReportServer;

/** Runs the app from Splash against the stand-in reporting server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Same singleton and same application preferences file the activities use, so its writes are
     * what they read.
     */
    Custom_Variables_And_Method prefs = Custom_Variables_And_Method.getInstance();
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The port must match the address in the app's service_url resource, since CboServices
        // builds every request URL from it.
        server = ReportServer.start(8085, "stubs/data.csv");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round so posted
     * messages run. The final assert fails the test if done is still false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Starts Splash, waits its second and returns what it opened. */
    Intent splash() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks the intent names the expected class, so a wrong screen fails here rather than
        // later in setup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A Dashboard of company 1 once its rows have come. */
    Dashboard dashboard() throws Exception {
        // A stored company makes Splash open Dashboard, and the name is what the toolbar must
        // show.
        prefs.setDataInTo_FMCG_PREFRENCE(app, "COMPANY_ID", "1");
        prefs.setDataInTo_FMCG_PREFRENCE(app, "COMPANY_NAME", "Acme Depot");
        Dashboard dashboard = start(Dashboard.class, splash());
        // The progress dialog must be up right after setup, proving Dashboard sent its request.
        // Its closing marks the reply or the error arriving.
        assertTrue(ShadowDialog.getShownDialogs().contains(dashboard.progress1));
        waitFor(() -> !dashboard.progress1.isShowing());
        return dashboard;
    }

    static AlertDialog alert() throws Exception {
        // ProgressDialog is an AlertDialog subclass and can be the latest one, so it is skipped to
        // reach the message box.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void splashOpensLoginWithoutCompanyAndDashboardWithOne() {
        // With no COMPANY_ID stored Splash goes to Login; any stored id, here 7, sends it to
        // Dashboard.
        assertEquals(Login.class.getName(), splash().getComponent().getClassName());
        prefs.setDataInTo_FMCG_PREFRENCE(app, "COMPANY_ID", "7");
        assertEquals(Dashboard.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void dashboardShowsRowsAndSideMenuFromServer() throws Exception {
        Dashboard dashboard = dashboard();
        assertEquals("Acme Depot", ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle());
        ListView list = (ListView) dashboard.findViewById(R.id.dashboard);
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        TextView head = (TextView) row.findViewById(R.id.particulars), records = (TextView) row.findViewById(R.id.dr);
        assertEquals("Sales", head.getText().toString());
        assertEquals(0xff104c6c, ((ColorDrawable) head.getBackground()).getColor());
        assertEquals(0xffffffff, head.getCurrentTextColor());
        // Group header rows: white text on dark blue with the record count hidden.
        assertEquals(View.GONE, records.getVisibility());
        // Row 0's view is passed back as convertView. The adapter must therefore reset colour and
        // visibility when it reuses a view, or the header styling would carry into this head row.
        list.getAdapter().getView(1, row, list);
        assertEquals("Cash Sales 2", head.getText() + " " + records.getText());
        assertEquals(0xff000000, head.getCurrentTextColor());
        assertEquals(View.VISIBLE, records.getVisibility());

        // One side-menu item per group, in the server's order.
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Sales", menu.getItem(0).getTitle());
        assertEquals("Purchase", menu.getItem(1).getTitle());
    }

    @Test
    public void dashboardReportsNoServerAndMissingField() throws Exception {
        // With the server stopped the connect fails, and CboServices reports it as error 99
        // carrying the exception's text.
        server.stop(0);
        dashboard();
        assertTrue(shadowOf(alert()).getMessage().toString().contains("Connection refused"));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8085), 0);
        // A parent row lacking every other field, plus an empty menu array, makes Dashboard's
        // parsing throw; its list must then stay without an adapter.
        server.createContext("/", exchange -> ReportServer.send(exchange, 200, "application/json", "{\"Tables0\":[{\"P_C\":\"P\"}],\"Tables1\":[]}"));
        server.start();
        // Reset so alert() cannot return the dialog from the first half.
        ShadowAlertDialog.reset();
        Dashboard dashboard = dashboard();
        assertEquals("Missing field error", shadowOf(alert()).getTitle());
        assertNull(((ListView) dashboard.findViewById(R.id.dashboard)).getAdapter());
    }

    @Test
    public void loginSignsInAndOpensTheCompanysDashboard() throws Exception {
        Login login = start(Login.class, splash());
        ((EditText) login.findViewById(R.id.user_name)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        // STK_CODE is one of the five fields Login copies from the reply row, so its value proves
        // they were stored.
        assertEquals("northwind", prefs.getDataFrom_FMCG_PREFRENCE(app, "STK_CODE", ""));

        // Dashboard started straight from Login's intent must load its six rows without Splash in
        // between.
        Dashboard dashboard = start(Dashboard.class, shadowOf(login).getNextStartedActivity());
        ListView list = (ListView) dashboard.findViewById(R.id.dashboard);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPassword() throws Exception {
        Login login = start(Login.class, splash());
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter the user name", shadowOf(alert()).getMessage());
        // Only the message box was shown: the empty-field check returns before any progress dialog
        // or request.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ShadowAlertDialog.reset();
        ((EditText) login.findViewById(R.id.user_name)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        assertEquals("Wrong user name or password", shadowOf(alert()).getMessage());
        assertFalse(login.isFinishing());
        // The default comes back, so a rejected sign-in stores no company.
        assertEquals("0", prefs.getDataFrom_FMCG_PREFRENCE(app, "COMPANY_ID", "0"));
    }

    @Test
    public void drawerItemOpensItsReport() throws Exception {
        Dashboard dashboard = dashboard();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(2, 0);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("Purchase", intent.getStringExtra("Title"));
        // The report address names the same host and port the request went to, with the company
        // and group in its query.
        assertEquals("http://127.0.0.1:8085/report?COMPANY_ID=1&GROUP=Purchase", intent.getStringExtra("A_TP"));

        DrRegistrationView report = start(DrRegistrationView.class, intent);
        assertEquals("Purchase", report.getTitle());
        assertEquals(intent.getStringExtra("A_TP"), shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void backClosesDrawerAndLogOutReturnsToLogin() throws Exception {
        Dashboard dashboard = dashboard();
        DrawerLayout drawer = (DrawerLayout) dashboard.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, Back must only close it and leave Dashboard running.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the closing slide
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(dashboard.isFinishing());

        ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The toolbar's action_settings item finishes Dashboard. A later Splash then opens Login,
        // so whatever Splash checks was cleared.
        assertTrue(dashboard.isFinishing());
        assertEquals(Login.class.getName(), splash().getComponent().getClassName());
    }
}

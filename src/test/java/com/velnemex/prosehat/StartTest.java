package com.velnemex.prosehat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch, with and without a link. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        AppDriver.startServer();
        // Every SharedPreference key below is read through this application, so key() and the
        // launched screens see the same stored values.
        app = RuntimeEnvironment.getApplication();
    }

    private String key(int id) {
        return app.getString(id);
    }

    @Test
    public void launchWithStoredUserRefreshesProfileThenOpensHome() {
        // The sign-in gives the profile refresh a session on the server, whose record replaces the
        // stale name and email saved next.
        AppDriver.signIn("siti@prosehat.example", "sehat123");
        User stale = new User();
        stale.name = "nama lama";
        stale.email = "siti@prosehat.example";
        SharedPreference.Save(app, key(R.string.user_data), stale);
        // With this value stored the launch is no first launch, so the stored user is refreshed;
        // firstLaunchWipesTheSession leaves it out and gets the wipe instead.
        SharedPreference.Save(app, key(R.string.must_logout), "must login false");

        // The package's launch intent starts the app as the launcher would.
        AppDriver.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Polls until the stored user's name has changed from "nama lama" to the server's "Siti
        // Rahmawati", with a limit of 10000.
        AppDriver.idleUntil("profile refresh", () -> "Siti Rahmawati".equals(
                ((User) SharedPreference.Get(app, key(R.string.user_data), User.class)).name), 10000);
        User fresh = SharedPreference.Get(app, key(R.string.user_data), User.class);
        assertEquals("081234567801", fresh.phone);
        // The refreshed user's uuid must match the identifier Utilities reports.
        assertEquals(fresh.uuid, Utilities.getIdentifier());
        assertNull("Home waits for the timer", AppDriver.nextStarted(0));

        // Moving the main looper's clock four seconds ahead lets the splash timer fire, after
        // which Home is the next start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = AppDriver.nextStarted(0);
        assertEquals(Home_Activity.class.getName(), next.getComponent().getClassName());
        assertNotNull(AppDriver.launch(next));
    }

    @Test
    public void firstLaunchWipesTheSession() {
        User old = new User();
        old.name = "sisa instalasi lama";
        SharedPreference.Save(app, key(R.string.user_data), old);
        SharedPreference.Save(app, "token", "t-lama");

        AppDriver.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertNull(SharedPreference.Get(app, key(R.string.user_data), User.class));
        assertNull(SharedPreference.Get(app, "token", String.class));
        assertNotNull(SharedPreference.Get(app, key(R.string.must_logout), String.class));
    }

    @Test
    public void launchWithLinkOpensTheResolvedLinkFromHome() {
        Intent home = homeAfterLaunchWith("https://www.shop.example/promo");
        String link = home.getStringExtra("link");
        // The shop link resolves to a catalog link with the promo query.
        assertEquals("prosehat://catalog?title=Promo&promo=true", link);

        AppDriver.launch(home);
        Intent opened = AppDriver.nextStarted(5000);
        assertNotNull("Home opened nothing", opened);
        assertEquals(CatalogDetailActivity.class.getName(), AppDriver.launch(opened).getClass().getName());
    }

    @Test
    public void launchWithUnknownLinkOpensHomeWithoutIt() {
        assertNull(homeAfterLaunchWith("https://www.shop.example/tidak/ada/di/sini").getStringExtra("link"));
    }

    /** Launches the app with link as its data, as a browser does, and returns the Home screen Splash starts. */
    private Intent homeAfterLaunchWith(String link) {
        // The launch intent turned into ACTION_VIEW with the link as data, the form a browser
        // sends.
        Intent view = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        AppDriver.launch(view);
        Intent home = AppDriver.nextStarted(10000);
        assertNotNull("Splash started nothing", home);
        assertEquals(Home_Activity.class.getName(), home.getComponent().getClassName());
        return home;
    }
}

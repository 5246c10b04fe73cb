package tech.belnetro.abrino.backup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tech.belnetro.abrino.backup.activity.IntroductionPageActivity;
import tech.belnetro.abrino.backup.activity.MainActivity;
import tech.belnetro.abrino.backup.activity.MyIntro;
import tech.belnetro.scs_sdk.account.SignIn;
import tech.belnetro.scs_sdk.account.activities.LoginPage;

/**
 * The README's start command (not part of the test run): Robolectric is the phone. The local
 * server comes up, the phone gets its Android id, and the host starts the manifest's LAUNCHER
 * activity and every screen the app opens, printing each and saving a screenshot to
 * target/screens. With -Dphone=NUMBER the user goes on from the intro: "go to app", the phone
 * number typed on the sign-in page, then the intro's done button, ending on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        Host host = new Host();
        SignIn.startApp(host.app);
        host.screenshots = new File("target/screens");
        host.launch();
        Activity intro = host.waitFor(IntroductionPageActivity.class);
        String phone = System.getProperty("phone");
        if (phone != null && intro != null) {
            LocalServer.start().addUser(phone);
            ViewGroup pager = (ViewGroup) intro.findViewById(R.id.helpViewpager);
            ((android.support.v4.view.ViewPager) pager).setCurrentItem(1);
            host.run(noDone());
            shownView(pager, R.id.txtGoToApp).performClick();
            LoginPage page = host.waitFor(LoginPage.class);
            SignIn.onPage((WebView) page.findViewById(tech.belnetro.scs_sdk.R.id.wv_login), phone);
            MyIntro slides = host.waitFor(MyIntro.class);
            slides.findViewById(R.id.done).performClick();
            host.waitFor(MainActivity.class);
        }
        System.out.println("ends on: " + (host.top() == null ? "(closed)" : host.top().getClass().getName()));
    }

    private static Host.Done noDone() {
        return new Host.Done() {
            public boolean done() {
                return false;
            }
        };
    }

    private static View shownView(View view, int id) {
        if (view.getId() == id && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }
}

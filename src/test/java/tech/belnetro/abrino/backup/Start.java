/*
 * Starts the app under Robolectric against the local server, has a Host launch it and wait for the
 * intro page, and only when a phone number is given adds that user on the server and drives the
 * intro through to the main screen. It then prints the class of the screen left on top.
 */
package tech.belnetro.abrino.backup;

import android.app.Activity;

import java.io.File;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tech.belnetro.abrino.backup.activity.IntroductionPageActivity;
import tech.belnetro.scs_sdk.account.SignIn;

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
        // With no -Dphone property, or no intro activity returned by waitFor, sign-in is skipped
        // and the run ends on whatever screen the host has on top.
        if (phone != null && intro != null) {
            LocalServer.start().addUser(phone);
            AppLayerTest.introToMain(host, intro, phone);
        }
        System.out.println("ends on: " + (host.top() == null ? "(closed)" : host.top().getClass().getName()));
    }
}

package com.fennolix.nitroid;

import static org.junit.Assert.assertTrue;

import com.fennolix.stubs.exchange.ActiveSyncServer;
import com.fennolix.stubs.exchange.Mailbox;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's first run (README, "Start") against the stand-in ActiveSync server: quick
 * config's result goes back to the home, which refreshes and lists the server's mails as unread,
 * and the push service the app starts pings the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest
{
    @Test
    public void quickConfigResultReachesTheHomeWhichListsTheMails() throws Exception
    {
        Mailbox mb = new Mailbox("user", "password", "user@example.com", "Example User");
        String inbox = mb.folderOfType(Mailbox.TYPE_INBOX).id;
        // A minute older than the second mail.
        mb.addItem(inbox, mb.newMail("anna@example.com", "user@example.com", null, "Welcome to the team", "Hello", false, System.currentTimeMillis() - 60000));
        mb.addItem(inbox, mb.newMail("ben@example.com", "user@example.com", null, "Agenda for Monday", "1. Budget", false, System.currentTimeMillis()));
        ActiveSyncServer srv = new ActiveSyncServer(mb).start(0);
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // txtServer takes host and port; doStep splits at the first ':' only, so the port stays
        // part of the value.
        System.setProperty("start.steps", "click:button1;click:btnQConfig;type:txtUserID=user;"
                + "type:txtEmailAddress=user@example.com;type:txtPassword=password;type:txtServer=127.0.0.1:" + srv.port()
                + ";click:btnGo;click:button1;until:lbl_resultmsg;click:btnClose;click:chkSymEULA;click:continueButton;wait:5");
        try
        {
            // Autoflush writes each printed line straight into the buffer.
            System.setOut(new PrintStream(out, true));
            new StartApp().start();
        }
        finally
        {
            System.setOut(stdout);
            // Cleared even on failure, so later runs of StartApp get no steps.
            System.clearProperty("start.steps");
            srv.stop();
        }
        String text = out.toString();
        System.out.print(text);
        assertTrue(text.contains("Finished com.fennolix.nitroid.EZConfig with result 101"));
        // the push service the app started waits for new mail
        assertTrue(srv.log.contains("Ping"));
        // Only the last printed screen, the one the steps end on.
        String home = text.substring(text.lastIndexOf("==== Screen after"));
        assertTrue(home.contains("Activity: com.fennolix.nitroid.sym.SYMTodayHomeActivity"));
        // Both mails must be listed after the Unread emails heading.
        int unread = home.indexOf("Unread emails");
        assertTrue(unread >= 0 && home.indexOf("Welcome to the team", unread) > 0 && home.indexOf("Agenda for Monday", unread) > 0);
    }
}

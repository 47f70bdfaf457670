package com.fennolix.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolix.stubs.exchange.EwsServer;
import com.fennolix.stubs.exchange.Mailbox;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NTLM sign-in as the app's HTTP clients do it: NDNTLMAuthSchemeFactory registered for "NTLM" (JCIFSEngine over the
 * bundled jcifs), against the stand-in Exchange server, which checks the answer to its challenge.
 */
@RunWith(RobolectricTestRunner.class)
public class NTLMSignInTest
{
    private EwsServer mServer;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 fixes no port; the test reaches the server only through url().
        mServer = new EwsServer(new Mailbox("user", "secret", "user@example.com", "Example User")).start(0);
    }

    @After
    public void stopServer()
    {
        mServer.stop();
    }

    private HttpResponse post(String password) throws Exception
    {
        DefaultHttpClient client = new DefaultHttpClient();
        // AuthScope.ANY lets these credentials answer a challenge from any host and port, since
        // the server's port is only known at run time.
        client.getCredentialsProvider().setCredentials(AuthScope.ANY, new NTCredentials("user", password, "Windroid", "EXAMPLE"));
        // Registering under "NTLM" puts the app's factory in place of the client's own scheme for
        // that name.
        client.getAuthSchemes().register("NTLM", new NDNTLMAuthSchemeFactory());
        ArrayList<String> prefs = new ArrayList<String>();
        prefs.add("NTLM");
        prefs.add(AuthPolicy.BASIC);
        // NTLM is listed before Basic, so when the server offers both, the client answers with the
        // scheme registered above.
        client.getParams().setParameter("http.auth.scheme-priority", prefs);
        HttpPost post = new HttpPost(mServer.url());
        post.setEntity(new StringEntity("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\"><soap:Body>"
                + "<m:GetUserOofSettingsRequest/></soap:Body></soap:Envelope>"));
        return client.execute(post);
    }

    @Test
    public void signsInWithTheAccountPassword() throws Exception
    {
        HttpResponse r = post("secret");
        assertEquals(200, r.getStatusLine().getStatusCode());
        assertTrue(EntityUtils.toString(r.getEntity()).contains("OofSettings"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception
    {
        HttpResponse r = post("guess");
        assertEquals(401, r.getStatusLine().getStatusCode());
        // Besides the 401, the refused sign-in must leave nothing in the server's log.
        assertTrue(mServer.log.isEmpty());
    }
}
